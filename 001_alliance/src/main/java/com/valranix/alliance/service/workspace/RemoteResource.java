package com.valranix.alliance.service.workspace;

import java.rmi.RemoteException;

/**
 * An interface marking the receiver as a remote or more precisely distributed object reference.  The resourceID
 * groups the resources that belong to the same remote context.
 */
public interface RemoteResource extends java.rmi.Remote {
	/**
	 * Return an object that identifies the remote context of this
	 * particular distributed object resource.  Resources returning equal IDs are
	 * tracked together, and may be removed together.
	 */
	public Object getResourceID() throws RemoteException;
}
