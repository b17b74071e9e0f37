package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.InvokableObject;
import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/**
 * Interface representing a managed object reference.
 * 
 * <P>An object reference itself is a managed object but serves to provide an indirect
 * pointer to a managed object whose true location is maintained by its OID.</P>
 *
 */
public interface ObjectReference
	extends ManagedObject, IndirectObject<Object>, InvokableObject
{
	/**
	 * Gets the OID of the object that should be considered the organizer of
	 *	this object reference instance.
	 */
	public OID getOrganizerOID()
			throws RemoteException;

	/**
	 * Gets an Organizer interface to this reference's defined organizer.
	 */
	public Organizer getOrganizer()
			throws RemoteException;

}
