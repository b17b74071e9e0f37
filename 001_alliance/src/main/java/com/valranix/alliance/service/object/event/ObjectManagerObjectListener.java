package com.valranix.alliance.service.object.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Listeners that can register for notifications of events on a specific object
 * that is managed by an object manager.
 *
 */
public interface ObjectManagerObjectListener extends EventListener, java.rmi.Remote {
    /**
     * Listeners may be remote, so delivering a notification can fail with RemoteException.
     */
    void objectRemoved(ManagedEvent me) throws RemoteException;
}
