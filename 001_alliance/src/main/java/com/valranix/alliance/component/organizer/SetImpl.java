/*
 * Organizer that does not add duplicates. addObject first looks for a matching reference and, if
 * it finds one, returns that reference's OID instead of adding another.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;

public class SetImpl extends OrganizerImpl implements Set {

	static final long serialVersionUID = -5491932404189031385L;
	
	public SetImpl()
	throws RemoteException {
		super();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	/**
	 * Wraps the element in a reference and calls find with it. If find returns anything, the OID
	 * of the first match is returned and nothing is added. The cast requires
	 * getObjectReferenceFromObject to return an ObjectReferenceImpl.
	 */
	public OID addObject(Object element)
	throws RemoteException {

		ObjectReference ref = (ObjectReferenceImpl) getObjectReferenceFromObject(element);
		
		Collection found = find(ref);
		if (!found.isEmpty()) {
			ref = (ObjectReference) found.iterator().next();
			return (OID) ref.getOID();
		}

		return super.addObject(ref);
	}

}
