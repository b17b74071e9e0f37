package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Principal;
import java.util.Date;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

/**
 * Stores the <code>ServiceID</code> and start-up properties for a
 * <code>Workspace</code>.  All fields are transient, so the
 * <code>Workspace</code> itself is not serialized.
 *
 */
public class WorkspaceEntryImpl extends UnicastRemoteObject
                                implements WorkspaceEntry
{
  //****************************************************************************
  // Object Variable Section
  //****************************************************************************
  static final long serialVersionUID = -7900830547168252687L;

  /**
   * The workspace.
   */
  protected transient WorkspaceImpl workspace;

  /**
   * The local workspace server.
   */
  protected transient WorkspaceServerImpl workspaceServer;

  /**
   * Service ID for the <code>Workspace</code>.
   */
  protected transient ServiceID workspaceID;

  /**
   * Lock object; recreated after deserialization.
   */
  protected transient Boolean workspaceIDSemaphore = new Boolean(true);

  /**
   * The properties with which the workspace was started.
   */
  protected transient Map<String, Object> startupProperties = null;

  //****************************************************************************
  // Constructor Section
  //****************************************************************************
  /** Constructor */
  protected WorkspaceEntryImpl() throws RemoteException {}

  /** Constructor */
  public WorkspaceEntryImpl(final ServiceID workspaceID, final Map<String, Object> startupProperties) throws RemoteException
  {
    // Only construction records the server. All fields are transient, so after deserialization
    // this reference is null, and getWorkspace can no longer look the workspace up by ID.
    workspaceServer = WorkspaceServerImpl.getWorkspaceServer();
    this.workspaceID = workspaceID;
    this.startupProperties = startupProperties;
  }

  //**************************************************************************
  // Serialization Section
  //**************************************************************************

  /** readObject implementation. */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Since every field is transient, this restores nothing. The workspace, server, ID and startup
    // properties all come back null.
    in.defaultReadObject();
    // Initializers of transient fields do not run on deserialization, so without this line the
    // lock would be null after a read.
    workspaceIDSemaphore = new Boolean(true);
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
   * Returns the <code>Workspace</code> that this <code>WorkspaceEntry</code>
   * represents.  If no workspace reference is held, it is looked up by ID
   * through the workspace server.
   *
   * @return The <code>Workspace</code> that this <code>WorkspaceEntry</code>
   *         represents.
   * @throws WorkspaceUnavailableException
   */
  public Workspace getWorkspace() throws WorkspaceUnavailableException
  {
    // The server is asked only when no direct reference is held and both the server and the ID are
    // known. Otherwise the held reference is returned, even if it is null. A looked-up workspace
    // is not stored, so each call asks the server again.
    if ((workspace == null) &&
        (workspaceServer != null) &&
        (workspaceID != null))
      return workspaceServer.getWorkspaceByID(workspaceID);
    else return workspace;
  }

  /**
   * Returns the server for this workspace.
   */
  public WorkspaceServerImpl getWorkspaceServer()
  {
    return workspaceServer;
  }

  /**
   * Returns the <code>ServiceID</code> of the workspace that this
   * <code>WorkspaceEntry</code> represents.
   *
   * @return The <code>ServiceID</code> of the workspace
   */
  public ServiceID getWorkspaceID()
  {
    return workspaceID;
  }

  /**
   * Returns the codebase used to start the workspace
   */
  public String getCodeBase()
  {
    String codebase = null;
    // A null map, a missing key, or a value that is not a String all give null.
    Object obj = (startupProperties == null
                  ? null
                  : startupProperties.get("codeBase"));
    if (obj instanceof String)
      codebase = (String)obj;
    return codebase;
  }

  /**
   * Returns the creator of the workspace
   */
  public Principal getCreator()
  {
    Principal creator = null;
    Object obj = (startupProperties == null
                  ? null
                  : startupProperties.get("creator"));
    if (obj instanceof Principal)
      creator = (Principal)obj;
    return creator;
  }

  /**
   * Returns the host name on which the workspace was created
   */
  public String getCreatedByHost()
  {
    String createdByHost = null;
    // This reads the same "creator" key as getCreator but accepts only a String. A String is never
    // a Principal, so the two methods never both return non-null for the same map.
    Object obj = (startupProperties == null
                  ? null
                  : startupProperties.get("creator"));
    if (obj instanceof String)
      createdByHost = (String)obj;
    return createdByHost;
  }

  /**
   * Returns the creation date of the workspace
   */
  public Date getCreationDate()
  {
    Date creationDate = null;
    Object obj = (startupProperties == null
                  ? null
                  : startupProperties.get("creationDate"));
    if (obj instanceof Date)
      creationDate = (Date)obj;
    return creationDate;
  }

  /**
   * Returns the name of the workspace.
   */
  public String getWorkspaceName()
  {
    String workspaceName = null;
    try
    {
      WorkspaceServerImpl workspaceServer = getWorkspaceServer();
      // Only WorkspaceUnavailableException is turned into a null name. Other exceptions propagate
      // to the caller.
      workspaceName = workspaceServer.getWorkspaceName(getWorkspaceID());
    }
    catch (WorkspaceUnavailableException ex)
    {
    }
    return workspaceName;
  }

  /**
   * Sets the new name of the workspace to <code>newWorkspaceName</code>.
   *
   * @param newWorkspaceName The new name for the workspace.
   *
   * @throws IllegalStateException if it is not possible to set the name
   */
  public void setWorkspaceName(String newWorkspaceName)
  {
    WorkspaceServerImpl workspaceServer = getWorkspaceServer();
    // The current name is fetched by ID first because the rename is keyed by name. A false result
    // becomes an IllegalStateException that names both the old and the new name.
    String workspaceName = getWorkspaceName();
    boolean result = workspaceServer.renameWorkspace(workspaceName, newWorkspaceName);
    if (!result)
      throw new IllegalStateException("Cannot rename workspace \"" +
                                      workspaceName +
                                      "\" to \"" +
                                      newWorkspaceName + "\"");
  }

  /**
   * Returns the description for the workspace.
   */
  public String getWorkspaceDescription()
  {
    String workflowDescription = "";
    WorkspaceServerImpl workspaceServer = getWorkspaceServer();
    // The lookup is by name, so it depends on getWorkspaceName and receives null if that call
    // failed.
    workflowDescription =
      workspaceServer.getWorkspaceDescription(getWorkspaceName());
    return workflowDescription;
  }

  /**
   * Returns URL for the description for the workspace.
   */
  public URL getWorkspaceDescriptionURL()
  {
    URL descriptionURL = null;
    WorkspaceServerImpl workspaceServer = getWorkspaceServer();
    descriptionURL =
      workspaceServer.getWorkspaceDescriptionURL(getWorkspaceName());
    return descriptionURL;
  }

  /**
   * Whether this workspace's data is encrypted.
   */
  public boolean isEncrypted()
  {
    WorkspaceServerImpl workspaceServer = getWorkspaceServer();
    // This uses the ServiceID overload, so it works without resolving the workspace name.
    return workspaceServer.isWorkspaceEncrypted(workspaceID);
  }

  /**
   * Gets this workspace's modification status; false if the workspace
   * is not active.
   */
  public boolean isModified()
  {
    boolean modified = false;

    try
    {
      WorkspaceServerImpl workspaceServer = getWorkspaceServer();
      // The activity check comes first, so an inactive workspace reports false without being
      // fetched. An unavailable workspace also reports false.
      if (workspaceServer.isWorkspaceActive(workspaceID))
      {
        modified = workspaceServer.getWorkspaceByID(workspaceID).isModified();
      }
    }
    catch (WorkspaceUnavailableException ex)
    {
    }
    return modified;
  }

  /**
   * Sets the new description for the target workspace.
   *
   * @param contents The new description for the workspace.
   */
  public void setWorkspaceDescription(String contents)
  {
    WorkspaceServerImpl workspaceServer = getWorkspaceServer();
    workspaceServer.setWorkspaceDescription(getWorkspaceName(), contents);
  }

  /**
   * Returns the properties used when starting the workspace.
   */
  public Map<String, Object> getStartupProperties()
  {
    return (startupProperties);
  }
}
