package com.valranix.alliance.service.workspace;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote Resource Manager is a remote object manages listener collections for remote resource events.
 *
 * @see java.rmi.server.UnicastRemoteObject
 * @see RemoteResource
 */

public interface RemoteResourceManager extends Remote {
    /**
     * Logs both resource tables at debug level; nothing is returned.
     */
    public void dump() throws RemoteException;

}
