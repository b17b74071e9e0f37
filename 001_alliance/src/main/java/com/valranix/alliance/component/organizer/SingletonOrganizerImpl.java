/*
 * Unordered organizer that holds one element at a time. Adding an element that is not already
 * present first removes the current one, then the superclass adds the new element.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SingletonOrganizerImpl extends UnorderedOrganizerImpl implements SingletonOrganizer {

	static final long serialVersionUID = -6111072854337698940L;
	
	public SingletonOrganizerImpl()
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
	 * If find matches the element, the OID of its existing reference is returned unchanged.
	 * Otherwise the first entry from iterator, if there is one, is removed before super.addObject
	 * runs.
	 */
	public OID addObject(Object element) throws RemoteException {
		
		// check to see if we already have an element of this type
		Iterator itr = find(element).iterator();
		if (itr.hasNext()) {
			// The element already exists, so just return its OID
			ObjectReference objRef = (ObjectReference) itr.next();
			return (OID) objRef.getOID();
		}
		
		itr = iterator();
		if (itr.hasNext()) {
			// remove the old element in this case.
			ObjectReference objRef = (ObjectReference) itr.next();
			removeObject(objRef);
		}
		
		return super.addObject(element);
	}
	
	/**
	 * Returns a copy of the input with the added element taken out. Only the first element is
	 * passed to addObject. A RemoteException is swallowed and leaves that element in the returned
	 * collection.
	 */
	public Collection addAllObjects(Collection elements) {
		Collection objectsNotAdded = new ArrayList(elements);
		
		Iterator itr = elements.iterator();
		if (itr.hasNext()) {
			Object element = itr.next();
			try {
				addObject(element);
				objectsNotAdded.remove(element);
			}
			catch (RemoteException e) {}
		}
		
		return objectsNotAdded;
	}
	
}
