package com.valranix.alliance.component.organizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * An organizer whose references have no order; the hash-set backing store of OrganizerImpl serves.
 */
public class UnorderedOrganizerImpl extends OrganizerImpl implements UnorderedOrganizer {

	static final long serialVersionUID = -2290757063129461860L;

	public UnorderedOrganizerImpl()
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
