/*
 * Extends Indirect with remote lookups that report, for both the object and the resolved object,
 * its OID and its workspace, either as a ServiceID or as a Workspace. The remaining members act on
 * the resolved object only: calling one of its methods by name, testing its type against a named
 * container, and reading its class name or ClassID.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.workspace.Workspace;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

public interface IndirectObject<T> extends Indirect<T> {

  public OID<? extends T> getObjectOID () throws RemoteException;

  public OID getResolvedObjectOID () throws RemoteException;

  public ServiceID getObjectWorkspaceID () throws RemoteException;

  public Workspace getObjectWorkspace () throws RemoteException;

  public ServiceID getResolvedObjectWorkspaceID () throws RemoteException;

  public Workspace getResolvedObjectWorkspace () throws RemoteException;

  /**
   * Takes no parameter types, unlike the next overload, which names them as strings; both are
   * generic in their result, so the caller's assignment decides P.
   */
  public <P> P invokeResolvedObjectMethod (String methodName,
    Object[] args) throws NoSuchMethodException,
      InvocationTargetException, IllegalAccessException,
        ClassNotFoundException, RemoteException;

  public <P> P invokeResolvedObjectMethod (String methodName,
    String[] parameterTypes, Object[] args) throws NoSuchMethodException,
      InvocationTargetException, IllegalAccessException,
        ClassNotFoundException, RemoteException;

  /**
   * Declares ClassNotFoundException because the type to test against arrives as a name, not a
   * Class.
   */
  public boolean isResolvedObjectInstanceOf (String containerName)
    throws ClassNotFoundException, RemoteException;;

  public String getResolvedObjectClassName () throws RemoteException;

  public ClassID getResolvedObjectClassID () throws RemoteException;

}
