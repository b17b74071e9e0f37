/*
 * Remote interface for acting on an object through reflection-style calls: invoking one of its
 * methods by name, with or without parameter type names, testing its type against a named
 * container, and reading its class name or whether it exists.
 */
package com.valranix.alliance.service.object;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

public interface Invokable extends java.rmi.Remote {

  public <P> P invokeObjectMethod (String methodName,
    Object[] args) throws NoSuchMethodException,
      InvocationTargetException, IllegalAccessException,
        ClassNotFoundException, RemoteException;

  public <P> P invokeObjectMethod (String methodName,
    String[] parameterTypes, Object[] args) throws NoSuchMethodException,
      InvocationTargetException, IllegalAccessException,
        ClassNotFoundException, RemoteException;

  public boolean isObjectInstanceOf (String containerName)
    throws ClassNotFoundException, RemoteException;;

  public String getObjectClassName () throws RemoteException;

  public boolean objectExists () throws RemoteException;

}
