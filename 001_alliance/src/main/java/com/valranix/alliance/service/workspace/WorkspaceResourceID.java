package com.valranix.alliance.service.workspace;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

/**
 * A generalized reference interface for referencing
 * resources within workspaces.
 */
public interface WorkspaceResourceID<T>
{
  /**
   * Returns the <code>ServiceID</code> of the <code>Workspace</code> (or
   * <code>WorkspaceServer</code>) for this object.
   *
   * @return The <code>ServiceID</code> of the <code>Workspace</code> (or
   * <code>WorkspaceServer</code>) for this object.
   */
  public ServiceID getObjectWorkspaceID()
    throws RemoteException;

  /**
   * Returns the <code>Workspace</code> (or <code>WorkspaceServer</code>) for
   * this object.
   *
   * @return The <code>Workspace</code> (or <code>WorkspaceServer</code>) for
   * this object.
   *
   * @throws RemoteException On RMI error.
   */
  public Workspace getObjectWorkspace()
    throws RemoteException;

  /**
   * @return The name of the resource being referenced.
   *
   * @throws RemoteException On RMI error.
   */
  public String getObjectName()
    throws RemoteException;

  /**
   * Returns the resource referenced by this ID.
   *
   * @return The resource referenced by this ID.
   *
   * @throws RemoteException On RMI error.
   */
  public T getObject()
    throws RemoteException;

  /**
   * @return true if the object exists in the workspace or server;
   * false otherwise.
   *
   * @throws RemoteException On RMI error.
   */
  public boolean objectExists()
    throws RemoteException;
}
