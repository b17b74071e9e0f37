package com.valranix.alliance.service.object;

import java.rmi.Remote;

/**
 * <b>ManagedObject</b> is the remote interface for managed objects.
 * <p>
 * It extends the RMI Remote interface to allow distributed access to the
 * object.
 */
public interface ManagedObject extends Managed, Remote {
}
