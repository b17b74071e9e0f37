/*
 * Adds to Invokable a typed ClassID for the object's class, read remotely.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.service.language.ClassID;

import java.rmi.RemoteException;

public interface InvokableObject<T> extends Invokable {

  public ClassID<T> getObjectClassID () throws RemoteException;

}
