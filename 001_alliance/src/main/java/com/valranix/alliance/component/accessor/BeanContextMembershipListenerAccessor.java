package com.valranix.alliance.component.accessor;

import java.beans.beancontext.BeanContextMembershipEvent;
import java.rmi.RemoteException;

/**
* BeanContextMembershipListener defines the event model that Accessors must
* implement. As far as an Accessor is concerned the event
* is just an BeanContextMembershipEvent and all managerial responsibility
* is left to the Accessor. <p>
*
* An Accessor or VirtualTable (a subtype of accessor) that adds itself as a
* listener MUST implement this interface. Practically speaking this
* means that these Accessor and VirtualTable classes must have both 1)
* an IDL interface definition which extends this interface and 2) implements
* the classes fired method.
*/

public interface BeanContextMembershipListenerAccessor extends Accessor {

	/**
	 * Called when children have been added to the BeanContext.
	 */

	public void childrenAdded (BeanContextMembershipEvent contextMembershipEvt)
			throws RemoteException;

	/**
	 * Called when children have been removed from the BeanContext.
	 */

	public void childrenRemoved (BeanContextMembershipEvent contextMembershipEvt)
			throws RemoteException;

}
