package com.valranix.alliance.service.workspace;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.util.AllianceProductInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

/**
 * Provides the interface that any object which manages a workspace
 * should implement.
 */
public interface WorkspaceManager extends Remote
{
  /**
   * @return The <code>Workspace</code> in use by this
   * <code>WorkspaceManager</code>.
   */
  public Workspace getWorkspace() throws RemoteException;

  /**
   * @return The <code>ServiceID</code> of the <code>Workspace</code>
   * managed by this <code>WorkspaceManager</code>.
   */
  public ServiceID getWorkspaceID() throws RemoteException;

  /**
   * Returns the <code>WorkspaceManagerID</code> for this
   * <code>WorkspaceManager</code>.
   *
   * @return The <code>WorkspaceManagerID</code> for this
   *         <code>WorkspaceManager</code>.
   */
  public WorkspaceManagerID getManagerID() throws RemoteException;

  /**
   * Returns the <code>Accessor</code> that manages the reference to
   * to the <code>WorkspaceManager</code> object.
   *
   * @return The <code>Accessor</code> that manages access to the object.
   * May return null if no such <code>Accessor</code> exists.
   */
  public Accessor getAccessor() throws RemoteException;

  /**
   * Returns the <code>License</code> that applies to the product created
   * by this <code>WorkspaceManager</code>.
   *
   * @return The <code>License</code> that applies to the product created
   * by this <code>WorkspaceManager</code>.
   */
  public License getLicense() throws RemoteException;

  /**
   * Returns the <code>AllianceProductInfo</code> for the Alliance server.
   *
   * @return The <code>AllianceProductInfo</code> for the Alliance server.
   */
  public AllianceProductInfo getProductInfo() throws RemoteException;

  /**
   * Returns the <code>WorkspaceServerImpl</code> for the Alliance server.
   *
   * @return The <code>WorkspaceServerImpl</code> for the Alliance server.
   */
  public WorkspaceServerImpl getWorkspaceServer() throws RemoteException;

  /**
   * Returns the <code>ServiceID</code> of the <code>WorkspaceServerImpl</code>
   * for the Alliance server.
   *
   * @return The <code>ServiceID</code> of the <code>WorkspaceServerImpl</code>
   * for the Alliance server.
   */
  public ServiceID getWorkspaceServerID() throws RemoteException;
}
