/*
 * Gives empty bodies for both listener callbacks, so subclasses override only what they need.
 */
package com.valranix.alliance.service.object.event;

import java.io.Serializable;

/**
 * Default, empty implementation of <tt>ObjectManagerListener</tt>.
 *
 */
public class ObjectManagerListenerAdapter implements ObjectManagerListener, Serializable {
    static final long serialVersionUID = -5535908573871375974L;

    /**
     * Omits RemoteException from the throws clause, which an override may do.
     */
    public void objectAdded(ManagedEvent me) {
    }

    public void objectRemoved(ManagedEvent me) {
    }
}
