package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.accessor.event.AccessorEvent;

import java.rmi.RemoteException;

/**
* AccessorListener defines the event model that Accessors must
* implement. As far as an Accessor is concerned the event
* is just an AccessorEvent and all managerial responsibility
* is left to the Accessor. <p>
*
* An Accessor or VirtualTable (a subtype of accessor) that adds itself as a
* listener MUST implement this interface. Practically speaking this
* means that these Accessor and VirtualTable classes must have both 1)
* an IDL interface definition which extends this interface and 2) implements
* the classes fired method.
*/

public interface AccessorListenerAccessor extends Accessor {

	public void accessorFired (AccessorEvent accessorEvt) throws RemoteException;

}
