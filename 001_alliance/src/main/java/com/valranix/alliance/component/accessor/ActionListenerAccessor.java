package com.valranix.alliance.component.accessor;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

/**
 * A secondary event listener for ActionListeners.
 */

public interface ActionListenerAccessor extends Accessor {
	public void actionPerformed(ActionEvent actionEvt) throws RemoteException;

}
