/*
 * Contract for a component adapter that organizes child objects. Children are added, removed or
 * replaced by object-reference OID, and bean-context membership events deliver batches of joins
 * and leaves. childReshaped and stateChanged receive updates. Every method declares
 * RemoteException.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;

import java.beans.beancontext.BeanContextMembershipEvent;
import java.rmi.RemoteException;

import javax.swing.event.ChangeEvent;

public interface OrganizerAdapter extends ComponentAdapter
{
	public void addChild(OID<? extends ObjectReference> childOID)
		throws RemoteException;

	public void removeChild(OID<? extends ObjectReference> childOID)
		throws RemoteException;

	public void replaceChild(OID<? extends ObjectReference> childOID)
		throws RemoteException;
		
	void childrenAdded(BeanContextMembershipEvent evt)
		throws RemoteException;
	
	void childrenRemoved(BeanContextMembershipEvent evt)
		throws RemoteException;
	
	public void childReshaped(
		ComponentAdapterImpl adapter, Object property, int id)
	 	throws RemoteException;

	public void stateChanged(final ChangeEvent evt)
		throws RemoteException;

}
