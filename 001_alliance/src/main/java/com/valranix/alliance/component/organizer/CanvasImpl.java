package com.valranix.alliance.component.organizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * A drawing canvas organizer. Its children have no order: where each one stands is kept by its
 * view, not here.
 */
public class CanvasImpl extends OrganizerImpl implements Canvas {

	static final long serialVersionUID = 8802514790143375962L;

	public CanvasImpl()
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
