/*
 * Remote interface that exposes an object and a resolved object, each with a getter and an
 * existence check; every call may throw RemoteException.
 */
package com.valranix.alliance.service.object;

import java.rmi.RemoteException;

public interface Indirect<T> extends java.rmi.Remote {

  public T getObject () throws RemoteException;

  public boolean objectExists () throws RemoteException;

  public <R> R getResolvedObject () throws RemoteException;

  public boolean resolvedObjectExists () throws RemoteException;

}
