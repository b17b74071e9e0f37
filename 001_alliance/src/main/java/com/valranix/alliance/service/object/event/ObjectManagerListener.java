package com.valranix.alliance.service.object.event;

import java.rmi.RemoteException;

/**
 * Listeners that are notified when objects are added to or removed from
 * an object manager.
 *
 */
public interface ObjectManagerListener extends ObjectManagerObjectListener {
    /**
     * Removal comes from ObjectManagerObjectListener; this adds the addition callback.
     */
    void objectAdded(ManagedEvent me) throws RemoteException;
}
