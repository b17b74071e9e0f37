package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.util.AllianceProductInfo;

import java.io.File;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import net.jini.core.lookup.ServiceID;

/**
 * Provides service host-specific management of <code>Workspaces</code>.
 *
 */
public interface WorkspaceServer extends Remote
{
  //****************************************************************************
  // Object Constant Section
  //****************************************************************************
  /** Document files directory */
  String    DOC_DIRECTORY_NAME      = "doc";

  /** Workspaces within server directory */
  String    WORKSPACES_DIRECTORY_NAME       = "workspaces";

  /** Workspace templates directory */
  String    TEMPLATES_DIRECTORY_NAME = "templates";

  /** Server directory */
  String    SERVER_DIRECTORY_NAME = "server";

  /** HTML directory name */
  String HTML_DIRECTORY_NAME = "html";

  /** Workspace description template within templates directory */
  String    TEMPLATES_WORKSPACE_DIRECTORY_NAME   =
                                      TEMPLATES_DIRECTORY_NAME +
                                      File.separator +
                                      "workspace";

  /** HTML Workspaces description template within templates directory */
  String    TEMPLATES_HTML_WORKSPACES_DIRECTORY_NAME   =
                                      TEMPLATES_DIRECTORY_NAME +
                                      File.separator +
                                      "html" +
                                      File.separator +
                                      "workspaces";

  /** HTML Templates description template within templates directory */
  String    TEMPLATES_HTML_TEMPLATES_DIRECTORY_NAME   =
                                      TEMPLATES_DIRECTORY_NAME +
                                      File.separator +
                                      "html" +
                                      File.separator +
                                      "templates";

  /** HTML Servers description template within templates directory */
  String    TEMPLATES_HTML_SERVER_DIRECTORY_NAME   =
                                      TEMPLATES_DIRECTORY_NAME +
                                      File.separator +
                                      "html" +
                                      File.separator +
                                      "server";

  /** Directory in which language templates are found. */
  String    LANGUAGE_TEMPLATES_DIRECTORY_NAME   =
                                      TEMPLATES_DIRECTORY_NAME +
                                      File.separator +
                                      "language";

  /** Language templates workflow directory */
  String    WORKFLOW_LANGUAGE_DIRECTORY_NAME = "workflow";

  /** Bean instances directory */
  String    BEANS_DIRECTORY_NAME             = "beans";

  /** Library directory */
  String    LIB_DIRECTORY_NAME               = "lib";

  /** Repository directory */
  String    REPOSITORY_DIRECTORY_NAME        = "repository";

  /** Activities directory */
  String    ACTIVITIES_DIRECTORY_NAME        = "activities";

  /** Known good classes directory */
  String    KNOWN_GOOD_DIRECTORY_NAME        = "good";

  /** Tag marking classes. */
  String CLASSES_TAG = "classes";
  /** Tag marking a server. */
  String SERVER_TAG = "server";
  /** <code>ClassLoader</code> name for the server classloader. */
  String SERVER_CLASS_LOADER_NAME = "<server>";

  /** Data storage is never to be encrypted. */
  int NEVER_ENCRYPT = 0;

  /** Data storage is always to be encrypted. */
  int ALWAYS_ENCRYPT = 1;

  /** Data storage is optionally encrypted. */
  int OPTIONALLY_ENCRYPT = 2;

  /** Never authenticate. */
  int NEVER_AUTHENTICATE = 0;

  /** Always authenticate. */
  int ALWAYS_AUTHENTICATE = 1;

  /** Optionally authenticate. */
  int OPTIONALLY_AUTHENTICATE = 2;

  //****************************************************************************
  // Workspace Creation and Destruction Section
  //****************************************************************************
  /**
   * Returns the workspace server's name.
   *
   * @return The workspace server name.
   */
  String getWorkspaceServerName()
    throws RemoteException;

  /**
   * Creates a new workspace with the specified name and description.
   *
   * @param workspaceName the workspace's name.
   * @param description a description for the new workspace.
   * @param templateName the template for the new workspace.
   * @param useDiffieHellman whether authentication should be used.
   * @param startupProperties the properties with which the workspace
   * is started.
   * @param initProperties initialization properties for the workspace.
   *
   * @return The new workspace.
   */
  Workspace createWorkspace(String workspaceName,
                            String description,
                            String templateName,
                            boolean useDiffieHellman,
                            Map<String, Object> startupProperties,
                            Map<String, Object> initProperties)
      throws RemoteException;

  /**
   * Creates a new workspace with the specified name and description.
   *
   * @param workspaceName the workspace's name.
   * @param description a description for the new workspace.
   * @param templateName the template for the new workspace.
   * @param useDiffieHellman whether authentication should be used.
   * @param startupProperties the properties with which the workspace
   * is started.
   *
   * @return The new workspace.
   */
  Workspace createWorkspace(String workspaceName,
                            String description,
                            String templateName,
                            boolean useDiffieHellman,
                            Map<String, Object> startupProperties)
    throws RemoteException;

  /**
   * Destroys the specified workspace.
   * @param workspaceName the workspace's name.
   */
  void destroyWorkspace(String workspaceName)
    throws RemoteException;

  /**
   * Destroys a workspace template.
   *
   * @param workspaceName the workspace name.
   * @param templateName the template name.
   */
  void destroyWorkspaceTemplate(String workspaceName,
                                String templateName)
    throws RemoteException;

  /**
   * Renames the specified workspace.
   *
   * @param workspaceName the workspace's current name.
   * @param newWorkspaceName the new workspace's name.
   *
   * @return true if successful; false otherwise.
   */
  boolean renameWorkspace(String workspaceName, String newWorkspaceName)
    throws RemoteException;

  /**
   * Renames the specified workspace template.
   *
   * @param workspaceName the workspace's name.
   * @param templateName the workspace template's current name.
   * @param newTemplateName the new workspace template's name.
   *
   * @return true if successful; false otherwise.
   */
  boolean renameWorkspaceTemplate(String workspaceName,
                                  String templateName,
                                  String newTemplateName)
    throws RemoteException;

  //****************************************************************************
  // Workspace Query Section
  //****************************************************************************
  /**
   * Returns the <code>Workspace</code> associated with the specified
   * <code>ServiceID</code>.
   *
   * @param workspaceID the workspace's service ID.
   *
   * @return The <code>Workspace</code> associated with the specified
   * <code>ServiceID</code>.
   */
  Workspace getWorkspaceByID(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns the <code>Workspace</code> associated with the specified
   * name.
   *
   * @param workspaceName The workspace name for which a
   * <code>Workspace</code> is to be returned.
   *
   * @return The <code>Workspace</code> with the specified name.
   */
  Workspace getWorkspaceByName(String workspaceName)
    throws RemoteException;

  /**
   * Returns the codebase for the Alliance server.
   */
  String getCodeBase()
    throws RemoteException;

  /**
   * Returns the URL relative to the Alliance server directory.
   *
   * @param fileName a file name relative to the Alliance server directory.
   *
   * @return a workspace server-specific file URL.
   */
  URL getWorkspaceServerFileURL(String fileName)
    throws RemoteException;

  /**
   * Returns a URL for the workspace server description.
   *
   * @return The URL for the workspace server description.
   */
  URL getWorkspaceServerDescriptionURL()
    throws RemoteException;

  /**
   * Returns a URL for the specified workspace's description.
   *
   * @param workspaceName the workspace name whose description is to be
   * returned.
   *
   * @return A URL for the specified workspace's description.
   */
  URL getWorkspaceDescriptionURL(String workspaceName)
    throws RemoteException;

  /**
   * Returns a URL for the specified workspace template's description.
   *
   * @param workspaceName the workspace name.
   * @param templateName the template name.
   *
   * @return A URL for the specified template's description.
   */
  URL getWorkspaceTemplateDescriptionURL(String workspaceName,
                                         String templateName)
    throws RemoteException;

  /**
   * Returns the description of the specified workspace.
   *
   * @param workspaceName the workspace name for which a description is
   * to be returned.
   *
   * @return The description for the workspace with the specified name.
   */
  String getWorkspaceDescription(String workspaceName)
    throws RemoteException;

  /**
   * Returns the description of the specified workspace template.
   *
   * @param workspaceName the workspace name.
   * @param templateName the template name for which a description is
   * to be returned.
   *
   * @return The description for the template with the specified name.
   */
  String getWorkspaceTemplateDescription(String workspaceName,
                                         String templateName)
    throws RemoteException;

  /**
   * Sets the description for the specified workspace.
   *
   * @param workspaceName the workspace name.
   * @param description the description.
   */
  void setWorkspaceDescription(String workspaceName, String description)
    throws RemoteException;

  /**
   * Sets the description for the specified workspace template.
   *
   * @param workspaceName the workspace name.
   * @param templateName the template name.
   * @param description the description.
   */
  void setWorkspaceTemplateDescription(String workspaceName,
                                       String templateName,
                                       String description)
    throws RemoteException;

  //****************************************************************************
  // Workspace WorkspaceServer-Global Section
  //****************************************************************************
  /**
   * Whether the specified license name is one of the licenses managed
   * by this workspace server.
   *
   * @param licenseName the license's name.
   *
   * @return true if this workspace server has the specified license;
   * false otherwise.
   */
  boolean hasLicense(String licenseName)
    throws RemoteException;

  /**
   * Returns the specified server-wide <code>License</code>.
   *
   * @param licenseName the license name.
   *
   * @return The <code>License</code> managed by this workspace server.
   */
  License getLicense(String licenseName)
    throws RemoteException;

  /**
   * Revalidates the licenses used by this workspace server.
   *
   * @return a map of license names and their validation exceptions.
   */
  Map<String, LicenseValidationException> revalidateLicenses()
    throws RemoteException;

  /**
   * Returns the server-wide license.
   *
   * @return The server-wide license.
   */
  WorkspaceServerLicense getLicense()
    throws RemoteException;

  /**
   * Returns the IDs of all workspaces this server is managing.
   *
   * @return IDs of the managed workspaces.
   */
  Collection getManagedWorkspaceIDs()
    throws RemoteException;

  /**
   * Returns the number of managed workspaces.
   *
   * @return The number of managed workspaces.
   */
  int getManagedWorkspaceCount()
    throws RemoteException;

  /**
   * Returns whether the workspace with the specified <code>ServiceID</code> is
   * under this workspace server's management.
   *
   * @param workspaceID the workspace ID to check for management.
   *
   * @return true if this workspace server is managing the workspace;
   * false otherwise.
   */
  boolean isWorkspaceManaged(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns whether the workspace with the specified name is
   * under this server's management.
   *
   * @param workspaceName the workspace name.
   *
   * @return true if this server is managing the workspace;
   * false otherwise.
   */
  boolean isWorkspaceManaged(String workspaceName)
    throws RemoteException;

  /**
   * Returns the IDs of all active workspaces this server is managing.
   *
   * @return IDs of the active workspaces.
   */
  Collection<ServiceID> getActiveWorkspaceIDs()
    throws RemoteException;

  /**
   * Returns the number of active workspaces managed.
   *
   * @return The number of active workspaces managed.
   */
  int getActiveWorkspaceCount()
    throws RemoteException;

  /**
   * Returns whether the workspace with the specified <code>ServiceID</code> is
   * under this workspace server's management and has been activated.
   *
   * @param workspaceID the workspace <code>ServiceID</code>.
   *
   * @return true if this workspace server is managing the workspace and
   * it has been activated; false otherwise.
   */
  boolean isWorkspaceActive(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns whether the workspace with the specified name is
   * under this server's management and is active.
   *
   * @param workspaceName the workspace name.
   *
   * @return true if this server is managing the workspace and the workspace
   * is active; false otherwise.
   */
  boolean isWorkspaceActive(String workspaceName)
    throws RemoteException;

  /**
   * Returns the IDs of all inactive workspaces this server is managing.
   *
   * @return IDs of the inactive workspaces.
   */
  Collection<ServiceID> getInactiveWorkspaceIDs()
    throws RemoteException;

  /**
   * Returns the number of inactive workspaces managed.
   *
   * @return The number of inactive workspaces managed.
   */
  int getInactiveWorkspaceCount()
    throws RemoteException;

  /**
   * Returns whether the workspace with the specified <code>ServiceID</code> is
   * under this workspace server's management but has not been activated.
   *
   * @param workspaceID the workspace <code>ServiceID</code>.
   *
   * @return true if this workspace server is managing the workspace and
   * it has not been activated; false otherwise.
   */
  boolean isWorkspaceInactive(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns whether the workspace with the specified name is
   * under this server's management and is inactive.
   *
   * @param workspaceName the workspace name.
   *
   * @return true if this server is managing the workspace and the workspace
   * is inactive; false otherwise.
   */
  boolean isWorkspaceInactive(String workspaceName)
    throws RemoteException;

  /**
   * Returns a map of all workspace names and their associated
   * <code>WorkspaceEntry</code> objects.
   *
   * @return a map of all workspace names and their associated
   *         <code>WorkspaceEntry</code> objects.
   */
  Map<String, WorkspaceEntry> getWorkspaceNamesAndEntries()
    throws RemoteException;

  /**
   * Returns the <code>ServiceID</code> of the workspace with the specified
   * name.
   *
   * @param workspaceName the workspace name.
   *
   * @return The <code>ServiceID</code> associated with the
   * specified workspace name.
   */
  ServiceID getWorkspaceIDByName(String workspaceName)
    throws RemoteException;

  /**
   * Returns the <code>WorkspaceEntry</code> for the workspace with the
   * specified workspace ID.
   *
   * @param workspaceID the workspace ID.
   *
   * @return The <code>WorkspaceEntry</code> associated with the
   * specified workspace ID.
   */
  WorkspaceEntry getWorkspaceEntryByID(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns the <code>WorkspaceEntry</code> for the workspace with the
   * specified workspace name.
   *
   * @param workspaceName the workspace name.
   *
   * @return The <code>WorkspaceEntry</code> associated with the
   * specified workspace name.
   */
  WorkspaceEntry getWorkspaceEntryByName(String workspaceName)
    throws RemoteException;

  /**
   * Returns a collection of names for all workspaces known
   * to this server.
   *
   * @return A collection of names for all workspaces known to this server.
   */
  Collection<String> getWorkspaceNames()
    throws RemoteException;

  /**
   * Returns a collection of names for all workspace templates
   * for the specified workspace.
   *
   * @param workspaceName the workspaceName.
   *
   * @return A collection of names for the workspace templates.
   */
  Collection<String> getWorkspaceTemplateNames(String workspaceName)
    throws RemoteException;

  /**
   * Returns the name of the workspace with the specified <code>ServiceID</code>.
   *
   * @param workspaceID the workspace ID.
   *
   * @return The <code>Workspace</code> name associated with the specified
   * workspace ID.
   */
  String getWorkspaceName(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Whether the data persisted for this workspace is encrypted.
   *
   * @param workspaceName the workspace name.
   *
   * @return true if the workspace is encrypted; false otherwise.
   */
  boolean isWorkspaceEncrypted(String workspaceName)
    throws RemoteException;

  /**
   * Whether the data persisted for this workspace is encrypted.
   *
   * @param workspaceID the workspace ID.
   *
   * @return true if the workspace is encrypted; false otherwise.
   */
  boolean isWorkspaceEncrypted(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns whether the workspace name is a name of a workspace
   * managed by this server.
   *
   * @param workspaceName the workspace name.
   */
  boolean isWorkspace(String workspaceName)
    throws RemoteException;

  /**
   * Returns whether the workspace+template names are the names of a template
   * managed by this server.
   *
   * @param workspaceName the workspace name.
   * @param templateName the template name.
   */
  boolean isWorkspaceTemplate(String workspaceName, String templateName)
    throws RemoteException;

  /**
   * Returns whether the workspace ID is that of a workspace
   * managed by this server.
   */
  boolean isWorkspace(ServiceID workspaceID)
    throws RemoteException;

  /**
   * Returns the ServiceID of this workspace server.
   *
   * @return The ServiceID of this workspace server.
   */
  ServiceID getWorkspaceServerID()
    throws RemoteException;

  /**
   * Returns the <code>RemoteResourceManager</code> for the workspace
   * server.
   *
   * @return The <code>RemoteResourceManager</code> for the workspace
   * server.
   */
  RemoteResourceManager getRemoteResourceManager()
    throws RemoteException;

  /**
   * Returns the workspace server's encryption flag value.
   *
   * @return one of {NEVER_ENCRYPT, ALWAYS_ENCRYPT, OPTIONALLY_ENCRYPT}
   */
  int getEncryptionMode()
    throws RemoteException;

  /**
   * Returns the workspace server's authentication flag value.
   *
   * @return one of {NEVER_AUTHENTICATE, ALWAYS_AUTHENTICATE,
   * OPTIONALLY_AUTHENTICATE}
   */
  int getAuthenticationMode()
    throws RemoteException;

  /**
   * Returns the http port used by Alliance.
   */
  int getHttpPort()
    throws RemoteException;

  /**
   * Returns the https port used by Alliance.
   */
  int getHttpsPort()
    throws RemoteException;

  /**
   * Returns the jdbc port used by Alliance.
   */
  int getJDBCPort()
    throws RemoteException;

  /**
   * Returns array of service groups
   */
  String[] getServiceGroups()
    throws RemoteException;

  /**
   * Returns the host name on which this server resides.
   */
  String getHostName()
    throws UnknownHostException, RemoteException;

  /**
   * Returns the server's system properties.
   */
  Properties getSystemProperties()
    throws RemoteException;

  /**
   * Returns the system property associated with the specified name,
   * or the default value.
   */
  String getSystemProperty(String name, String defaultValue)
    throws RemoteException;

  /**
   * Sets the system properties with values contained in the
   * specified <code>Properties</code>.
   */
  void setSystemProperties(Properties properties)
    throws RemoteException;

  /**
   * Associates the property value with the specified key.
   *
   * @param key the property key whose associated value is to be
   * added.
   * @param value the value to add.
   */
  void setSystemProperty(String key, String value)
    throws RemoteException;

  /**
   * Indicates that remote resources held for the specified object may
   * be released.
   *
   * @param remoteObj The object reference for which no more method calls
   * are expected.
   */
  void releaseRemoteResources(Object remoteObj)
    throws RemoteException;

  /**
   * Removes the value associated with the specified key.
   *
   * @param name the property key whose associated value is to be
   * removed.
   *
   * @return true if a value was removed; false otherwise.
   */
  boolean removeSystemProperty(String name)
    throws RemoteException;

  /**
   * Starts the client exit storage thread.
   */
  void startClientExitStorageThread()
    throws RemoteException;

  /**
   * Closes this workspace server.
   */
  void close()
    throws RemoteException;

  /**
   * Dumps information about workspace server state.
   */
  void dump()
    throws RemoteException;

  /**
   * Invokes the Java runtime garbage collector.
   */
  void gc()
    throws RemoteException;

  /**
   * @return the AllianceProductInfo of the server.
   *
   * @throws RemoteException
   */
  AllianceProductInfo getServerProductInfo()
    throws RemoteException;
}
