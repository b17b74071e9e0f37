/*
 * Marks a canvas as a page; it adds no state or behaviour of its own, and its serialization hooks
 * only run the default mechanism for this class level.
 */
package com.valranix.alliance.component.organizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * A canvas that serves as one page of a page section.
 */
public class PageImpl extends CanvasImpl implements Page {

	static final long serialVersionUID = -1360841509387316655L;

	public PageImpl()
	throws RemoteException {
		super();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
