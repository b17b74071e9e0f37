/*
 * Remote callbacks that tell listeners an activity was added, updated or removed. Each gets an
 * ActivityManagerEvent, and updates also get the old class name.
 */
package com.valranix.alliance.service.activity.event;

import java.rmi.RemoteException;
import java.util.EventListener;

public interface ActivityManagerListener extends EventListener, java.rmi.Remote {
	public void activityAdded(ActivityManagerEvent ame) throws RemoteException;

	public void activityUpdated(ActivityManagerEvent ame, String oldClassName) throws RemoteException;

	public void activityRemoved(ActivityManagerEvent ame) throws RemoteException;
}
