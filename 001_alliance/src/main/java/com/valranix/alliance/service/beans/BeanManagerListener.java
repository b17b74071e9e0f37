package com.valranix.alliance.service.beans;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * This interface is used to listen to certain bean manager events and get
 * notifications of changes to the bean managers collection/list of beans and
 * bean models.
 *
 */
public interface BeanManagerListener extends EventListener, java.rmi.Remote {
	public void beanAdded(BeanManagerEvent event) throws RemoteException;

	public void beanRemoved(BeanManagerEvent event) throws RemoteException;

}
