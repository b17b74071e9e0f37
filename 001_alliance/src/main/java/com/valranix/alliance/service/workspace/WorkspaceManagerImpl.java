package com.valranix.alliance.service.workspace;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.AccessorImpl;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.util.AllianceProductInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.lookup.ServiceID;

/**
 * Base implementation of a <code>WorkspaceManager</code>.
 */
public class WorkspaceManagerImpl extends UnicastRemoteObject
                                  implements WorkspaceManager, Serializable
{
  //****************************************************************************
  // Object Constant Section
  //****************************************************************************
  static final long serialVersionUID = 3139705869713384313L;

  //****************************************************************************
  // Object Variable Section
  //****************************************************************************
  /**
   * The <code>Workspace</code> the manager is in use by.
   */
  protected WorkspaceImpl workspace;

  /**
   * The <code>Accessor</code> for this <code>WorkspaceManager</code>.
   */
  protected AccessorImpl managerListenerAccessor = null;

  /**
   * The ID referencing this manager; created on first use.
   */
  protected WorkspaceManagerID managerID = null;

  //****************************************************************************
  // Constructor Section
  //****************************************************************************
  /** Constructor */
  public WorkspaceManagerImpl(final WorkspaceImpl workspace)
    throws RemoteException
  {
    this.workspace = workspace;
  }

  /** Constructor */
  public WorkspaceManagerImpl(final WorkspaceImpl workspace,
                              final int port)
    throws RemoteException
  {
    // Port 0 exports the object on an anonymous port chosen by RMI.
    super(port);
    this.workspace = workspace;
  }

  /** Constructor */
  public WorkspaceManagerImpl(final WorkspaceImpl workspace,
                              final RMIClientSocketFactory csf,
                              final RMIServerSocketFactory ssf)
    throws RemoteException
  {
    // Exports on an anonymous port (0) with the given socket factories.
    this(workspace, 0, csf, ssf);
  }

  /** Constructor */
  protected WorkspaceManagerImpl(final WorkspaceImpl workspace,
                                 final int port,
                                 final RMIClientSocketFactory csf,
                                 final RMIServerSocketFactory ssf)
    throws RemoteException
  {
    super(port, csf, ssf);
    this.workspace = workspace;
  }

  //**************************************************************************
  // Serialization Section
  //**************************************************************************

  /** readObject implementation. */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }

  /** writeObject implementation. */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }

  //**************************************************************************
  // Public API Section
  //**************************************************************************
  /**
   * Returns the <code>AllianceProductInfo</code> for the Alliance server.
   *
   * @return The <code>AllianceProductInfo</code> for the Alliance server.
   */
  public AllianceProductInfo getProductInfo()
  {
    return (getWorkspaceServer().getServerProductInfo());
  }

  /**
   * Returns the <code>License</code> that applies to the product created
   * by this <code>WorkspaceManager</code>.
   *
   * @return The <code>License</code> that applies to the product created
   * by this <code>WorkspaceManager</code>.
   */
  public License getLicense()
  {
    // The license is looked up on each call, keyed by the product ID of the server's product info.
    String licenseName = getProductInfo().getProductID();
    License license = LicenseManager.getLicense(licenseName);
    return (license);
  }

  /**
   * Initializes the <code>WorkspaceManager</code> such that it
   * can manage a workspace. Does nothing here; subclasses may override.
   */
  public void initialize()
    throws RemoteException
  {}

  /**
   * Returns the <code>WorkspaceServerImpl</code> for the Alliance server.
   *
   * @return The <code>WorkspaceServerImpl</code> for the Alliance server.
   */
  public WorkspaceServerImpl getWorkspaceServer()
  {
    return (WorkspaceServerImpl.getWorkspaceServer());
  }

  /**
   * Returns the <code>ServiceID</code> of the <code>WorkspaceServerImpl</code>
   * for the Alliance server.
   *
   * @return The <code>ServiceID</code> of the <code>WorkspaceServerImpl</code>
   * for the Alliance server.
   */
  public ServiceID getWorkspaceServerID()
  {
    return (WorkspaceServerImpl.getWorkspaceServer().getWorkspaceServerID());
  }

  /**
   * Returns the <code>Workspace</code> managed by this
   * <code>WorkspaceManager</code>.
   */
  public WorkspaceImpl getWorkspace()
  {
    return workspace;
  }

  /**
   * Returns the <code>ServiceID</code> of the <code>Workspace</code> managed
   * by this <code>WorkspaceManager</code>.
   */
  public ServiceID getWorkspaceID()
  {
    // The ID comes through getManagerID, so this throws IllegalStateException if the workspace has
    // no name for this manager, even though the workspace field is set.
    return getManagerID().getObjectWorkspaceID();
  }

  /**
   * Returns the <code>Accessor</code> used to manage access to this object.
   */
  public Accessor getAccessor()
  {
    return managerListenerAccessor;
  }

  /**
   * Returns the manager with the specified name.  A null or empty name
   * returns this manager; names containing '/' are resolved through
   * nested sub-managers.
   *
   * @return The manager with the specified name, or null if none was found.
   */
  public WorkspaceManagerImpl getManager(final String managerName)
  {
    WorkspaceManagerImpl mgr = null;

    // A null or empty name resolves to this manager.
    if ((managerName == null) || (managerName.equals("")))
    {
      mgr = this;
    }
    else
    {
      // Check to see if it is a registered manager.
      mgr = workspace.getRegisteredManager(managerName, this);
      // A manager registered under the full name takes precedence over both getter lookup and
      // nested navigation.
      if (mgr != null)
        return mgr;

      // The split is at the first '/', so "a/b/c" resolves "a" here and passes "b/c" down
      // recursively. A leading '/' gives an empty child name, which resolves to this manager.
      int i = managerName.indexOf('/');
      // Not a nested name: check for a "get" method that returns the manager.
      if (i < 0)
      {
        try
        {
          // "Foo" maps to a public no-argument getFoo(), and the case is kept as given. Any
          // failure, such as no such method, the wrong return type or an exception during
          // invocation, leaves the result null.
          String methodName = "get" + managerName;
          Method method = this.getClass().getMethod(methodName);
          mgr = (WorkspaceManagerImpl)method.invoke(this);
        }
        catch (Exception ex)
        {
        }
      }
      // Assume the current manager is comprised of sub-managers and try
      // to navigate down the chain of sub-managers.
      else
      {
        try
        {
          String childManagerName = managerName.substring(0, i);
          WorkspaceManagerImpl childManager =
            this.getManager(childManagerName);
          String remainingManagerName = managerName.substring(i + 1);
          // If the child lookup returned null, the NullPointerException is caught and the whole
          // lookup yields null.
          mgr = childManager.getManager(remainingManagerName);
        }
        catch (Exception ex)
        {
        }
      }
    }
    return mgr;
  }

  /**
   * Returns the <code>WorkspaceManagerID</code> associated with this manager.
   *
   * @throws IllegalStateException if the manager name cannot be determined.
   */
  public WorkspaceManagerID getManagerID()
  {
    // The ID is built once and cached, so the name used stays fixed for later calls. If the
    // workspace has no name for this manager, IllegalStateException is thrown and nothing is
    // cached.
    if (managerID == null)
    {
      ServiceID workspaceID = workspace.getWorkspaceID();
      String managerName = workspace.getManagerName(this);
      if (managerName == null)
        throw new IllegalStateException("Cannot get manager name");
      managerID = new WorkspaceManagerID(workspaceID, managerName);
    }
    return managerID;
  }

  /**
   * Returns the name by which this manager is registered with its workspace.
   *
   * @return The name by which this manager is registered.
   */
  public String getManagerName()
  {
    // Before the ID exists, the workspace is asked each time and the result may be null. Unlike
    // getManagerID, this does not throw.
    return managerID != null
           ? managerID.getObjectName()
           : workspace.getManagerName(this);
  }

  /**
   * Marks the workspace in which this manager resides as modified.
   */
  protected void markModified()
  {
    workspace.setModified(true);
  }
}
