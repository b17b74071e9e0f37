package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.language.AllianceClassLoader;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.license.ValraNixLicenseInfo;
import com.valranix.alliance.service.license.event.LicenseChangeEvent;
import com.valranix.alliance.service.license.event.LicenseChangeListener;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.service.network.AllianceURLStreamHandlerFactory;
import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.network.NamedSocketFactory;
import com.valranix.alliance.service.security.MalformedUserIDException;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.web.AllianceClassServer;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MIMETypeLookup;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.MessageLoggingHandler;
import com.valranix.alliance.util.SystemUtil;
import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.start.NonActivatableServiceDescriptor;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.rmi.MarshalledObject;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import net.jini.admin.JoinAdmin;
import net.jini.config.ConfigurationFile;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.DiscoveryAdmin;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

import org.apache.derby.drda.NetworkServerControl;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WorkspaceServerImpl extends UnicastRemoteObject implements WorkspaceServer, Serializable {
    static final long serialVersionUID = 4894151403425089217L;

    static final AllianceProductInfo productInfo = new AllianceProductInfo() {
        private static final long serialVersionUID = 0;
        {
            productID = "allianceserver";
            productName = "Nouveau Alliance Collaboration Server";
            shortProductName = "Nouveau Alliance Server";
            productURLString = "http://www.product.example/products/collaboration_server";
        }
    };

    @Override
    public AllianceProductInfo getServerProductInfo() { return getProductInfo(); }

    /**
     * Returns the product information for the Alliance server.
     * @return the product information
     */
    public static AllianceProductInfo getProductInfo() {
        return productInfo;
    }

    public static final Entry workspaceServiceInfoEntry = new ServiceInfo(
        productInfo.getProductName(),   // Name
        productInfo.getCompanyName(),   // manufacturer
        productInfo.getCompanyName(),   // vendor
        productInfo.getProductVersion(),// Version
        "", // model
        ""); // serialNumber
    protected static final Entry workspaceServerServiceInfoEntry = WorkspaceServerImpl.workspaceServiceInfoEntry;

    /**
     * The current versionID, used for Serializable upgrade programming.
     * A custom <code>readObject(ObjectInputStream in)</code> method should be defined as follows:
     * <pre><code>
     * private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
     *     String iclassname = in.getClass().getName();
     *     if (iclassname.equals("net.jini.io.MarshalledInstance$MarshalledInstanceInputStream"))
     *         throw new WorkspaceServerUnavailableException(); // push this beast back into the closet
     *     in.defaultReadObject();
     *     switch(versionID) {
     *     case 0:
     *         versionID++;
     *         <b>your first upgrade code here</b>
     *     case 1:
     *         versionID++;
     *         <b>your second upgrade code here</b> for reading in older hierarchy
     *     case 2:
     *         versionID++;
     *         <b>your third upgrade code here</b> for reading in older hierarchy
     *     }
     * }
     * </code></pre>
     * Also, the upgrade code might need to be placed in the <code>Workspace</code> hierarchy
     * as well.
     */
    private  int versionID = 3;

    /**
     * Maximum time to try to open a workspace.  90 seconds by default.
     */
    protected static final long maxWorkspaceTimeout =
        Long.getLong("com.valranix.alliance.server.maxWorkspaceTimeout",90).longValue() * 1000;

    /**
     * Static reference to the workspace server instance.
     * @see #getWorkspaceServer
     */
    protected static transient WorkspaceServerImpl workspaceServer = null;

    /**
     * The URL string pointing to the workspace server instance.
     * @see #getDefaultServerURLString
     */
    private static transient String defaultServerURLString = null;

    /**
     * Server ID. (Serializable)
     */
    protected ServiceID serverID = null;

    /**
     * Who created the server? (Serializable)
     */
    protected Object createdBy;

    /**
     * When was the server created? (Serializable)
     */
    protected Date createdOn;

    /**
     * What host created the server? (Serializable)
     */
    protected String createdHost;

    /**
     * Is the server being shut down? (Serializable)
     */
    protected boolean shuttingDown = false;

    /**
     * Server name.
     */
    static transient String serverName = null;

    /**
     * Server class name.
     */
    static transient String serverClassName = null;

    /**
     * HTTP port.
     */
    public static transient int httpPort = Integer.getInteger("com.valranix.alliance.server.httpPort", AllianceUtility.DEFAULT_SERVER_PORT);

    /**
     * HTTPS port.
     */
    public static transient int httpsPort = 0;

    /**
     * JDBC port.
     */
    public static transient int jdbcPort = 0;

    /**
     * Boolean value for verbose logging, FALSE by default.
     */
    static transient boolean verbose = false;

    /**
     * Store interval, in seconds. 60 seconds by default.
     */
    static transient int saveInterval = 60;

    /**
     * Update interval, in seconds. 300 seconds (5 minutes) by default.
     */
    static transient int updateInterval = 300;

    /**
     * Maximum number of notifier threads to have.
     */
    static transient int notifiers = 50;

    /**
     * Host for Jini.
     */
    static transient String jiniHost = null;

    /**
     * Port for Jini.
     */
    static transient int jiniPort = Integer.getInteger("com.valranix.alliance.server.jiniPort",
                                                       AllianceUtility.DEFAULT_JINI_PORT);

    /**
     * Display for Swing.
     */
    public static transient String display = null;

    /**
     * License key used on start of server.
     */
    static transient String license = null;

    /**
     * JVM version list to provide support to the platforms mentioned in a system property
     */

    public static final List<String> JVM_VERSION_LIST = initializeJvmVersionList();

    /**
     * Registrar used on start of server.
     */
    private static transient NonActivatableServiceDescriptor.Created registrar = null;

    private static final Boolean generatedServiceIDSemaphore = new Boolean(true);

    /**
     * This map maintains the workspace to workspace name entries.
     */
    protected transient Map<WorkspaceEntryImpl,String> workspaces =
        Collections.synchronizedMap(new HashMap<WorkspaceEntryImpl,String>());

    /**
     * This map maintains the names of the workspaces.
     */
    protected transient Map<String, WorkspaceEntryImpl> workspaceNames =
        new HashMap<String, WorkspaceEntryImpl>();

    /**
     * This map maintains the workspace to Join Manager entries.
     */
    protected transient Map<WorkspaceEntryImpl,JoinManager> workspaceJoinManagers =
        new HashMap<WorkspaceEntryImpl,JoinManager>();

    /**
     * This map maintains the ServiceID to workspace name map.
     */
    protected transient Map<ServiceID,String> workspaceID2Names =
        new HashMap<ServiceID,String>();

    /**
     * The lease manager for all Jini registration.
     */
    protected static final LeaseRenewalManager leaseRenewalManager = new LeaseRenewalManager();

    /**
     * The Join Manager for the registration of the server.
     */
    protected transient JoinManager serverJoinManager = null;

    /**
     * A collection of workspace IDs whose startup properties need update.
     * If a workspace needs its startup properties updated (missing creator, for example),
     * it will appear in the set. Updating a workspace removes the workspaceID from the set.
     * @see #updateStartupProperties
     */
    protected transient HashSet<ServiceID> startupPropertiesNeedUpdate= new HashSet<ServiceID>();

    /**
     * A collection of the currently opening workspaces.
     * When a workspace is being opened (only the first call to getWorkspaceByName), the
     * workspace name is placed in this collection. When the workspace exits getWorkspaceByName,
     * the workspace name is removed (using finally block) and all threads waiting on this
     * collection are notified.
     * @see #getWorkspaceByName
     */
    protected transient Set<String> openingWorkspaceNames = new HashSet<String>();

    /**
     * Static reference to the Alliance class server instance.
     * @see #getClassServer
     */
    protected static transient AllianceClassServer classServer = null;


    /**
     * Static reference to the secure Alliance class server instance.
     * @see #getSecureClassServer
     */
    protected static transient AllianceClassServer secureClassServer = null;

    /**
     * Reference to the Alliance class loader.
     */
    protected static transient AllianceClassLoader loader = null;

    /**
     * Encryption mode, either ALWAYS, OPTIONAL, or NEVER.  Defaults to NEVER.
     */
    static transient int encryptionMode = NEVER_ENCRYPT;

    /**
     * Authentication mode, either ALWAYS, OPTIONAL, or NEVER.  Defaults to NEVER.
     */
    static transient int authenticationMode = NEVER_AUTHENTICATE;

    /**
     * The password used for the server.
     */
    static transient String serverPassword = null;

    public WorkspaceServerImpl() throws RemoteException, IOException {
        super();

        this.createdOn = new Date();
        this.createdBy = WorkspaceServerManager.getLocalUserName();
        this.createdHost = WorkspaceServerManager.getLocalHostName();
    }

    /**
     * Read the object from persistent storage.
     *
     * Deserialization from a Jini <code>MarshalledInstance</code> stream is refused.
     * Older serialized versions are upgraded and stored again.
     *
     * @param in the <code>ObjectInputStream</code> from which to read
     *        the Java object
     * @exception IOException if an I/O error occurs
     * @exception ClassNotFoundException if the Java object class is
     *            not found
     * @see     #generateServiceObject(Object)
     */
    private void readObject(ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException {

        String iclassname = in.getClass().getName();
        if (iclassname.equals("net.jini.io.MarshalledInstance$MarshalledInstanceInputStream"))
            throw new WorkspaceServerUnavailableException(); // push this beast back into the closet

        in.defaultReadObject();

        int oldVersionID = this.versionID;
        switch (this.versionID) {

        case 0:
            this.versionID++;
            this.createdOn = new Date();
            this.createdBy = WorkspaceServerManager.getLocalUserName();
            this.createdHost = WorkspaceServerManager.getLocalHostName();

        case 1:
            Map<String,Object> profile = Collections.emptyMap();
            this.storeServerDescription(profile);
            this.versionID++;
            
        case 2:
            String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
            File workspacesDir = new File(rootDirectoryName + File.separator + "workspaces");
            File templatesDir = new File(rootDirectoryName + File.separator +
                                         WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME);
            List<File> dirs = new ArrayList<File>();
            if (workspacesDir.isDirectory())
                dirs.addAll(Arrays.asList(workspacesDir.listFiles()));
            if (templatesDir.isDirectory())
                dirs.addAll(Arrays.asList(templatesDir.listFiles()));
            
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    // if <dir>/etc is not a directory
                    File etcDir = new File(dir, "etc");
                    if (!etcDir.isDirectory()) {
                        // and if <dir> contains one or more *.config files
                        File[] configFiles = dir.listFiles(new FilenameFilter() {
                                public boolean accept(File dir, String name) {
                                    return name.endsWith(".config");
                                }
                            });
                        if (configFiles.length > 0) {
                            // create <dir>/etc
                            etcDir.mkdir();
                            // and transfer configuration files from <dir> to <dir>/etc 
                            for (File configFile : configFiles) {
                                configFile.renameTo(new File(etcDir, configFile.getName()));
                            }
                        }
                    }
                    // if <dir>/doc is not a directory
                    File docDir = new File(dir, "doc");
                    if (!docDir.isDirectory()) {
                        // and if <dir> contains workspace.html file
                        File workspaceDocFile = new File(dir, "workspace.html");
                        if (workspaceDocFile.exists()) {
                            // create <dir>/doc
                            docDir.mkdir();
                            // and transfer documentation file from <dir> to <dir>/doc
                            workspaceDocFile.renameTo(new File(docDir, "workspace.html"));
                        }
                    }
                }
            }
            this.versionID++;
            break;

        default:
            break;
        }

        if (oldVersionID != this.versionID)
            this.store();

        this.workspaces = Collections.synchronizedMap(new HashMap<WorkspaceEntryImpl,String>());
        this.workspaceNames = new HashMap<String, WorkspaceEntryImpl>();
        this.workspaceJoinManagers = new HashMap<WorkspaceEntryImpl,JoinManager>();
        this.workspaceID2Names = new HashMap<ServiceID,String>();
        this.startupPropertiesNeedUpdate = new HashSet<ServiceID>();
        this.openingWorkspaceNames = new HashSet<String>();
    }

    /**
     * Set the system properties for this server.
     *
     */
    private void initSystemProperties() {
        System.setProperty("com.valranix.alliance.server.serverName", serverName);
        System.setProperty("com.valranix.alliance.server.serverID", this.serverID.toString());
        System.setProperty("com.valranix.alliance.server.createdHost", this.createdHost);
        System.setProperty("com.valranix.alliance.server.createdBy", this.createdBy.toString());
        System.setProperty("com.valranix.alliance.server.createdOn", this.createdOn.toString());
    }

    /**
     * Write the object to persistent storage.
     *
     * @param out the <code>ObjectOutputStream</code> to which the
     *        Java object is written
     * @exception IOException if an I/O error occurs
     * @see #store
     */
    private void writeObject(ObjectOutputStream out)
        throws java.io.IOException {

        out.defaultWriteObject();
    }

    /**
        Initialize the list containing the names of JVMs to be supported. A system property supplies which JVM versions
        to be supported.
     */
    public static List<String> initializeJvmVersionList() {
        String JvmValue = System.getProperty("com.valranix.alliance.service.workspace.JvmCompatList");
        if (JvmValue == null) {
            return Collections.singletonList(System.getProperty("java.specification.version"));
        }
        else {
            StringTokenizer st = new StringTokenizer(JvmValue, ",");
            int n = st.countTokens();
            String s;
            if (n == 0)
                return null;
            List<String> JvmVersionList = new ArrayList<String>();

            while(st.hasMoreTokens()) {
                s = st.nextToken();
                JvmVersionList.add(s);
            }

         return JvmVersionList;

        }
    }



    /**
     * This method deregisters the services and serialize workspaces.
     */
    protected void setShutdownHook() {
        Runnable shutdownRunnable = new Runnable() {
                public void run() {

                    // Mark the server as shutting down
                    WorkspaceServerImpl.this.shuttingDown = true;

                    // Save modified workspaces
                    MessageHandler.information("Shutting down Nouveau Alliance server '" +
                                               WorkspaceServerImpl.serverName +
                                               "'...");
                    MessageHandler.information("...Saving modified workspaces as soon as possible (request)");
                    storeWorkspaces();

                    // Terminate all workspace registrations
                    if( WorkspaceServerImpl.this.workspaceJoinManagers != null) {
                        MessageHandler.information("...Unregistering workspaces");
                        Iterator i = WorkspaceServerImpl.this.workspaceJoinManagers.values().iterator();

                        while( i.hasNext()) {
                            JoinManager mgr = (JoinManager)i.next();

                            try {
                                mgr.terminate();
                            } catch(Exception ex) {
                                MessageHandler.debug(ex);
                                MessageHandler.debug("Continuing...");

                            }
                        }
                    }
                    if( WorkspaceServerImpl.this.serverJoinManager != null) {
                        try {
                            MessageHandler.information("...Unregistering server");
                            WorkspaceServerImpl.this.serverJoinManager.terminate();
                        } catch(Exception ex) {
                            MessageHandler.debug(ex);
                            MessageHandler.debug("Continuing...");

                        }
                    }

                    // Terminate the service registrar
                    if( WorkspaceServerImpl.registrar != null) {
                        try {
                            MessageHandler.information("...Shutting down service registar");
                            ((DestroyAdmin)WorkspaceServerImpl.registrar.impl).destroy();
                        } catch(Exception ex) {
                            MessageHandler.debug(ex);
                            MessageHandler.debug("Continuing...");

                        }
                    }

                    // Shutdown databases
                    MessageHandler.information("...Shutting down databases");
                    shutdownDatabases();

                    // Turn off the lights :-)
                    MessageHandler.information("...Nouveau Alliance server '"+
                                               WorkspaceServerImpl.serverName +
                                               "' is shut down.");
                }
            };

        Thread shutdownThread = new Thread(shutdownRunnable);
        shutdownThread.setName("WorkspaceServer-ShutdownHook");
        Runtime.getRuntime().addShutdownHook(shutdownThread);
    }

    /**
     * Read the workspace startup properties from a file.
     * @param workspaceDir the directory
     * @return the startup properties
     * @throws IOException if unable to read the startup properties
     */
    protected Map<String,Object> readWorkspaceStartupProperties(File workspaceDir)
        throws IOException {

        BufferedReader br = null;
        Map<String,Object> startupProperties = new HashMap<String,Object>();

        try {
            File propFile = new File(workspaceDir, "etc" + File.separator + "startup.config");
            br = new BufferedReader(new FileReader(propFile));
            String aline;
            while((aline = br.readLine()) != null) {
                // handle comments
                aline = aline.trim();
                if (aline.length() == 0 || aline.startsWith("#"))
                    continue;
                // first, parse the key
                int index = 0;
                int len = aline.length();
                while (index < len) {
                    char c = aline.charAt(index);
                    if (c == ' ' || c == '\t')
                        break;
                    ++index;
                }
                String key = aline.substring(0, index);
                // ignore the whitespace between key and value
                while (index < len) {
                    char c = aline.charAt(index);
                    if (c != ' ' && c != '\t')
                        break;
                    ++index;
                }
                // now, parse the value or default it to null
                Object value = null;
                if (index < len) {
                    value = aline.substring(index, len);
                    if ("workspaceID".equals(key)) {
                        try {
                            value = WorkspaceServerManager.parseServiceID((String)value);
                        }
                        catch (ParseException ex) {
                            IOException ex2 = new IOException(ex.getMessage());
                            ex2.initCause(ex);
                            throw ex2;
                        }
                    }
                    else if ("creator".equals(key)) {
                        try {
                            value = new UserID((String)value);
                        }
                        catch (MalformedUserIDException ex) {
                            // convert old creator data
                            value = new UserID(null, (String)value, null);
                        }
                    }
                    else if ("creationDate".equals(key)) {
                        try {
                            value = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                                   DateFormat.SHORT).parse((String)value);
                        }
                        catch (ParseException ex) {
                            // ignore parsing the date
                            continue;
                        }
                    }
                }
                startupProperties.put(key, value);
            }
        }
        catch (FileNotFoundException ex) { // if startup.config missing
            // backward compatibility
            ObjectInput in = null;
            File workspaceJVMFile = new File(workspaceDir, "workspaceJVM.txt");
            if (workspaceJVMFile.exists()) {
                try {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(workspaceJVMFile)));
                    String ver = br.readLine();
                    startupProperties.put("workspaceJVM", ver);

                    in = BeanFactory.getObjectInput(workspaceDir, "workspaceID");
                    if (in != null) {
                        ServiceID workspaceID = (ServiceID)in.readObject();
                        startupProperties.put("workspaceID", workspaceID);
                    }
                } catch (ClassNotFoundException ex2) {
                    MessageHandler.error(ex2);
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (Exception e) { }
                }
            }
        } finally {
            try {
                br.close();
            } catch (Exception e) { }
        }

        return startupProperties;
    }

    /**
     * Write the workspace startup properties.
     * @param workspaceDirectory the directory
     * @param startupProperties the startup properties
     * @throws IOException if unable to write the startup properties
     */
    protected void writeWorkspaceStartupProperties(File workspaceDirectory, Map<String,Object> startupProperties)
        throws IOException {

        BufferedWriter bw = null;
        try{
            File workspaceConfigDirectory = new File(workspaceDirectory, "etc");
            workspaceConfigDirectory.mkdir();
            File propFile = new File(workspaceConfigDirectory, "startup.config");

            bw = new BufferedWriter(new FileWriter(propFile));
            for (Iterator itr = startupProperties.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry)itr.next();
                
                bw.write(((String)entry.getKey()));
                Object value = entry.getValue();
                if (value instanceof Date)
                    value = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                           DateFormat.SHORT).format((Date)value);
                if (value != null) {
                    bw.write('\t');
                    bw.write(value.toString());
                }
                bw.newLine();
            }
        }
        finally {
            try {
                bw.close();
            } catch (Exception e) { }
        }
    }

    /**
     * Start the system databases.
     */
    protected void startDatabases() {
        resetDatabases();

        String aDerbyHome = AllianceUtility.getAllianceRootDirectory() + File.separator +
            "databases" + File.separator + "derby";

        System.setProperty("derby.system.home", aDerbyHome);

        WorkspaceServerLicense serverLicense = getLicense();
        if (!LicenseType.personal.equals(serverLicense.getLicenseType())) {
            enableRemoteDatabaseAccess();
        }
    }

    /**
     * Start the database networking server if not already started.
     */
    protected void enableRemoteDatabaseAccess() {
        NetworkServerControl serverControl = (NetworkServerControl)AllianceProperties.remove("derbyNeworkServerControl");
        if (serverControl == null) {
            try {
                WorkspaceServerImpl.jdbcPort =
                    Integer.getInteger("com.valranix.alliance.server.jdbcPort", NetworkServerControl.DEFAULT_PORTNUMBER);

                serverControl = new NetworkServerControl(InetAddress.getByName("0.0.0.0"), WorkspaceServerImpl.jdbcPort);
                serverControl.start(null);
                AllianceProperties.put("derbyNeworkServerControl", serverControl);
            } catch(Exception ex) {
                MessageHandler.error(ex, "Starting Derby Database NetworkServerControl");
            }
        }
    }

    /**
     * Shutdown the system database.
     */
    protected void shutdownDatabases() {
        disableRemoteDatabaseAccess();
        resetDatabases();
    }

    /**
     * Shutdown the database networking server if started.
     */
    protected void disableRemoteDatabaseAccess() {
        NetworkServerControl serverControl = (NetworkServerControl)AllianceProperties.remove("derbyNeworkServerControl");
        if (serverControl != null) {
            try {
                serverControl.shutdown();
            } catch(Exception ex) {
                MessageHandler.error(ex, "Shutting down Derby Database NetworkServerControl");
            }
        }
    }

    /**
     * Reset the symlinked databases (delete the symlinks).
     */
    protected void resetDatabases() {
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();

        File systemDBDir = new File(rootDirectoryName, "databases");
        File systemDerbyDir = new File(systemDBDir, "derby");

        systemDerbyDir.mkdirs();

        File[] dbdirs = systemDerbyDir.listFiles();
        for(int i = 0; i < dbdirs.length; i++) {
            try {
                // systemDerbyDir/workspace
                String dbDirPath = dbdirs[i].getAbsolutePath();
                if (SystemUtil.isSymlink(dbDirPath)) {
                    if (!dbdirs[i].delete())
                        MessageHandler.debug("Cound not remove symlink: \"" + dbdirs[i].getAbsolutePath() + "\"");
                }
            } catch(IOException ex) {
                MessageHandler.debug(ex, "Resetting database: \"" +
                                     dbdirs[i].getAbsolutePath() + "\"");
            }
        }
    }

    /**
     * Rename the workspace database.
     * @param oldWorkspaceName the old workspace name
     * @param newWorkspaceName the new workspace name
     * @return <code>true</code> if successful; <code>false</code> otherwise
     */
    protected boolean renameWorkspaceDatabases(String oldWorkspaceName, String newWorkspaceName) {
        boolean status = true;
        if (unmountWorkspaceDatabases(oldWorkspaceName))
            status = mountWorkspaceDatabases(newWorkspaceName);

        return status;
    }

    /**
     * Mount the workspace databases symlink.
     * @param workspaceName the workspace name
     * @return <code>true</code> if successful; <code>false</code> otherwise
     */
    protected boolean mountWorkspaceDatabases(String workspaceName) {
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();

        File systemDBDir = new File(rootDirectoryName, "databases");
        String workspaceDirectoryName = rootDirectoryName + File.separator + "workspaces" + File.separator + workspaceName;
        File workspaceDir = new File(workspaceDirectoryName);
        if (!workspaceDir.exists())
            return false;
        File workspaceDBDir = new File(workspaceDir, "databases");

        boolean status = true;
        File systemDerbyDir = new File(systemDBDir, "derby");
        if (systemDerbyDir.exists()) {
            // workspaceDir/databases/derby
            File workspaceDerbyDir = new File(workspaceDBDir, "derby");
            workspaceDerbyDir.mkdirs();

            try {
                // systemDerbyDir/workspace
                // workspaceDir/databases/derby
                String workspaceDerbyPath = workspaceDerbyDir.getAbsolutePath();
                String systemWorkspaceDerbyPath = new File(systemDerbyDir, workspaceName).getAbsolutePath();
                (new File(systemWorkspaceDerbyPath)).delete();
                status = SystemUtil.createSymlink(workspaceDerbyPath, systemWorkspaceDerbyPath);
            } catch(IOException ex) {
                status = false;
            }

            File workspaceDataSourceConfFile =
                new File(workspaceDirectoryName + File.separator + "etc" + File.separator + "datasource.config");
            if (!workspaceDataSourceConfFile.exists()) {
                File templateDataSourceConfFile =
                    new File(rootDirectoryName + File.separator + "etc" + File.separator + "datasource.config");

                if (templateDataSourceConfFile.exists() && templateDataSourceConfFile.canRead()) {
                    try {
                        AllianceIOUtil.copyFile(templateDataSourceConfFile, workspaceDataSourceConfFile);
                    }
                    catch (IOException e) { }
                }
            }
        }

        return status;
    }

    /**
     * Unmount the workspace databases.
     * @param workspaceName the workspace name
     * @return <code>true</code> if successful; <code>false</code> otherwise
     */
    protected boolean unmountWorkspaceDatabases(String workspaceName) {
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();

        File systemDBDir = new File(rootDirectoryName, "databases");

        boolean status = true;
        File systemDerbyDir = new File(systemDBDir, "derby");
        if (systemDerbyDir.exists()) {
            // systemDerbyDir/workspace
            File workspaceDerbyDir = new File(systemDerbyDir, workspaceName);
            status = workspaceDerbyDir.delete();
        }

        return status;
    }

    /**
     * Initialize the workspaces in the workspaces directory.
     */
    protected void initializeWorkspaces() {
        resetDatabases();

        Set<String> activateOnStartupSet = new HashSet<String>();
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
        String workspacesDirPath = rootDirectoryName + File.separator + "workspaces";
        String serverPassword = WorkspaceServerImpl.getWorkspaceServerPassword();

        File workspacesDir = new File(workspacesDirPath);
        if (workspacesDir.exists()) {
            int maxWorkspaces = getLicense().getActiveWorkspaceLimit();
            int nWorkspaces = 0;

            // Separate workspace directories into a workspace map and deferred map.
            Map<File,Map<String,Object>> workspaceMap = new LinkedHashMap<File,Map<String,Object>>();
            Map<File,Map<String,Object>> deferredWorkspaceMap = new LinkedHashMap<File,Map<String,Object>>();

            File[] workspaceDirs = workspacesDir.listFiles();
            for(int i = 0; i < workspaceDirs.length; i++) {
                if( workspaceDirs[i].isDirectory() &&
                    workspaceDirs[i].canRead() &&
                    workspaceDirs[i].canWrite())
                {
                    // Read the startup properties for this file
                    Map<String,Object> startupProps;
                    try {
                        startupProps = readWorkspaceStartupProperties(workspaceDirs[i]);
                    } catch(IOException ex) {
                        MessageHandler.information(
                                      "Error reading configuration for \"" +
                                      workspaceDirs[i] +
                                      "\" -- skipping \n  " +
                                      ex.getMessage());
                        continue;
                    }

                    // Discriminate based on whether workspaceID is defined
                    ServiceID workspaceID = (ServiceID)startupProps.get("workspaceID");
                    (workspaceID == null ? deferredWorkspaceMap : workspaceMap).put(workspaceDirs[i], startupProps);
                }
            }

            // Cycle through workspace entries first and then the deferred workspace entries.
            workspaceMap.putAll(deferredWorkspaceMap);
            for (Iterator iterator = workspaceMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<File,Map<String,Object>> entry = (Map.Entry<File,Map<String,Object>>)iterator.next();
                File workspaceDir = entry.getKey();
                Map<String,Object> startupProps = entry.getValue();

                // Get only the workspace name portion of the file
                String workspaceName = workspaceDir.getName();

                startupProps.put("codeBase", WorkspaceImpl.getCodeBase(workspaceName));
                
                // Let's see if we have workspace ID and template name & app name
                ServiceID workspaceID = (ServiceID)startupProps.get("workspaceID");
                if (workspaceID == null) {
                    // if no workspace ID then it is a template
                    // and we need to have template name defined
                    String workspaceTemplate = (String)startupProps.get("workspaceTemplate");
                    if (workspaceTemplate == null) {
                        MessageHandler.information("Missing workspaceTemplate for \"" +
                                                   workspaceName + "\" -- skipping");
                        continue;
                    }

                    String applicationName = (String)startupProps.get("applicationName");
                    if (applicationName == null) {
                        MessageHandler.information("Missing applicationName for \"" +
                                                   workspaceName + "\" -- skipping");
                        continue;
                    }

                    // we need to check if workspace file exists.
                    // If so that means that the workspace already has been created.
                    // Otherwise we have to create workspace from template.
                    try {
                        BeanFactory.getExistingFile(workspaceDir, "workspace");
                        MessageHandler.information("Workspace already exists for \"" +
                                                   workspaceName + "\" -- skipping");
                        continue;
                    }
                    catch (FileNotFoundException e) { /* OK */ }
                }
                else { // if workspace ID defined
                    // if only licensed to a certain version of JVM
                    // check that version first
                    String ver = (String)startupProps.get("workspaceJVM");
                    if (ver == null) {
                        // if no version is specified, we assume that this
                        // workspace does not have to run on a specific JVM
                        // and should work in any task VM
                        MessageHandler.debug("No version of Java specified for \"" +
                                             workspaceName +
                                             "\" -- assuming OK");
                    } else if (!JVM_VERSION_LIST.contains(ver)) {
                        // If this task VM will never be licensed to run
                        // a workspace that was licensed for some other
                        // version of JVM, skip this workspace.
                        MessageHandler.information("Incompatible version of Java (" + ver +
                                                   ") for \"" + workspaceName +
                                                   "\" -- skipping");
                        continue;
                    }

                    if( this.serverID.equals(workspaceID)) {
                        MessageHandler.information("Duplicate entry: workspaceID: " +
                                                   workspaceID +
                                                   " workspaceName: \"" +
                                                   workspaceName +
                                                   "\" conflicts with serverID -- skipping");
                        continue;
                    }

                    if( this.workspaceID2Names.containsKey(workspaceID)) {
                        MessageHandler.information("Duplicate entry: workspaceID: " +
                                                   workspaceID +
                                                   " new workspaceName: \"" +
                                                   workspaceName +
                                                   "\" registered workspaceName: \"" +
                                                   this.workspaceID2Names.get(workspaceID) +
                                                   "\" -- skipping");
                        continue;
                    }

                    // if server has a password and this workspace is encrypted
                    if ((serverPassword != null) &&
                        BeanFactory.isExistingFile(workspaceDir, "opendocumentkey"))
                    {
                        // try to import the workspace credential,
                        // which was encrypted with the old server password
                        // and decrypted upon import with the current server password
                        if (!SecurityUtilities.importWorkspace("workspaces",
                                                               workspaceName,
                                                               rootDirectoryName,
                                                               serverPassword))
                        {
                            MessageHandler.information("Unable to import workspace \"" +
                                                       workspaceName +
                                                       "\" -- skipping");
                            continue;
                        }
                    }

                    // Workspace OK so far.
                    // Need to update startup properties if creator, creation date, etc. is missing
                    if ((startupProps.get("creator") == null) ||
                        (startupProps.get("createdByHost") == null) ||
                        (startupProps.get("creationDate") == null))
                    {
                        synchronized (startupPropertiesNeedUpdate) {
                            startupPropertiesNeedUpdate.add(workspaceID);
                        }
                    }
                }
                
                try {
                    WorkspaceEntryImpl workspaceEntry = new WorkspaceEntryImpl(workspaceID, startupProps);

                    JoinManager workspaceJoinManager = registerWorkspaceWithJINI(workspaceEntry, workspaceID, workspaceName);
                    MessageHandler.information("Managing \"" + workspaceName + "\" workspaceID=" + workspaceID);

                    if (!manageWorkspace(workspaceEntry, workspaceName, workspaceJoinManager)) {
                        MessageHandler.information("-- Cannot manage \"" + workspaceName + "\" workspaceID=" + workspaceID);
                        continue;
                    }
                    // Schedule the workspace entry for activation if activateOnStartup has been set
                    String activateOnStartupProp = (String)startupProps.get("activateOnStartup");
                    boolean activateOnStartup = Boolean.valueOf(activateOnStartupProp).booleanValue();
                    if (activateOnStartup) {
                        // don't exceed active workspace license
                        if (nWorkspaces < maxWorkspaces) {
                            activateOnStartupSet.add(workspaceName);
                            ++nWorkspaces;
                        }
                        else
                            MessageHandler.information("-- Cannot activate \"" + workspaceName +
                                                       "\" workspaceID=" + workspaceID +
                                                       ": licensed workspaces exceeded");
                    }
                } catch(IOException ex) {
                    MessageHandler.information("-- Cannot register \"" + workspaceName +
                                               "\" -- skipping\n    " + ex.getMessage());
                    // No change needed in the startupPropertiesUpdate set
                    synchronized (startupPropertiesNeedUpdate) {
                        startupPropertiesNeedUpdate.remove(workspaceID);
                    }
                }
            }

            // activate all workspaces that require an activation on startup
            for (Iterator itr = activateOnStartupSet.iterator(); itr.hasNext(); ) {
                final String workspaceName = (String)itr.next();
                // Schedule to avoid excessive time at startup.
                Thread thread = new Thread() {
                        public void run() {
                            try {
                                getWorkspaceByName(workspaceName);
                            } catch (Throwable t) {
                                MessageHandler.error(t, workspaceName);
                            }
                        }
                    };
                thread.setName("WorkspaceServer-Activate[" + workspaceName + "]");
                thread.start();
            }
        }
    }

    /**
     * Return a reference to the static workspace server.
     * @return the static workspace server reference
     * @see #workspaceServer
     */
    public static WorkspaceServerImpl getWorkspaceServer() {
        return workspaceServer;
    }

    /**
     * Return the current Java system properties.
     * @return the system properties
     */
    public Properties getSystemProperties()
     {
        return System.getProperties();
    }

    /**
     * Set the supplied properties as system properties.
     * @param props the new system properties
     */
    public void setSystemProperties(Properties props)
     {
        System.setProperties(props);
    }

    /**
     * Return the system property matching the key or default value.
     * @param key the key for the system property
     * @param def the default value to return
     * @return value of the system property
     */
    public String getSystemProperty(String key, String def)
     {
        return System.getProperty(key, def);
    }

    /**
     * Remove the system property matching the key.
     * @param key the key for the system property
     * @return <code>true</code> if the property was removed; <code>false</code> otherwise
     */
    public boolean removeSystemProperty(String key)
    {
        Properties props = System.getProperties();
        if (props.remove(key) != null) {
            System.setProperties(props);
            return true;
        }
        return false;
    }

    /**
     * Set the system property matching the key.
     * @param key the key for the system property
     */
    public void setSystemProperty(String key, String value)
     {
        System.setProperty(key, value);
    }

    /**
     * Generate the service object to be registered with Jini.
     * A <code>UnicastRemoteObject</code> is replaced by the object obtained
     * by passing it through a <code>MarshalledObject</code>.
     * @param serviceObject the object to be prepared
     * @return the service object
     * @see WorkspaceImpl
     * @see WorkspaceServerImpl
     * @see AllianceClassServer
     */
    public static Object generateServiceObject(Object serviceObject) {
        if (serviceObject instanceof UnicastRemoteObject) {
            try {
                serviceObject = new MarshalledObject(serviceObject).get();
            } catch (Exception ex) {
                IllegalStateException ex2 = new IllegalStateException(serviceObject.getClass().getName());
                ex2.initCause(ex);
                throw ex2;
            }
        }

        return serviceObject;
    }

    /**
     * Return the workspace server name.
     *
     * @return the workspace server name
     */
    public String getWorkspaceServerName()
    {
        return WorkspaceServerImpl.serverName;
    }

    /**
     * Return the current class server instance.
     * @return the current class server instance
     * @see #classServer
     */
    public AllianceClassServer getClassServer() {
        return WorkspaceServerImpl.classServer;
    }

    /**
     * Return the current secure class server instance.
     * @return the current secure class server instance
     * @see #secureClassServer
     */
    public AllianceClassServer getSecureClassServer() {
        return WorkspaceServerImpl.secureClassServer;
    }

    /**
     * Create a workspace <code>WorkspaceImpl</code> instance in the server.
     * @param workspaceName the workspace name
     * @param typeName the type name
     * @param encrypted encrypt the workspace using a new password for the workspace?
     * @param profile the profile
     * @return a workspace instance if successful
     * @throws RemoteException if a remote exception occurs
     */
    public WorkspaceImpl createWorkspace(String workspaceName,
                                         String applicationName,
                                         String typeName,
                                         boolean encrypted,
                                         Map<String,Object> profile)
        throws RemoteException
    {
        return createWorkspace(workspaceName, applicationName, typeName, encrypted, null, profile);
    }

    /**
     * Create a workspace <code>WorkspaceImpl</code> instance in the server.
     * @param workspaceName the workspace name
     * @param typeName the type name
     * @param encrypted encrypt the workspace using a new password for the workspace?
     * @param args the arguments passed to the workspace constructor
     * @param profile the profile
     * @return a workspace instance if successful
     * @throws RemoteException if a remote exception occurs
     */
    public WorkspaceImpl createWorkspace(String workspaceName,
                                         String applicationName,
                                         String typeName,
                                         boolean encrypted,
                                         Map<String,Object> args,
                                         Map<String,Object> profile)
        throws RemoteException
    {
        return createWorkspace(null, workspaceName, applicationName, typeName, encrypted, args, profile);
    }

    /**
     * Create a workspace <code>WorkspaceImpl</code> instance in the server.
     * @param workspaceID the workspace ID
     * @param workspaceName the workspace name
     * @param typeName the type name
     * @param encrypted encrypt the workspace using a new password for the workspace?
     * @param args the arguments passed to the workspace constructor
     * @param profile the profile
     * @return a workspace instance if successful
     * @throws RemoteException if a remote exception occurs
     */
    protected WorkspaceImpl createWorkspace(ServiceID workspaceID,
                                            String workspaceName,
                                            String applicationName,
                                            String typeName,
                                            boolean encrypted,
                                            Map<String,Object> args,
                                            Map<String,Object> profile)
        throws RemoteException
    {
        // See if the user has already given this workspace a name
        WorkspaceEntryImpl workspaceEntry = this.workspaceNames.get(workspaceName);
        
        if (workspaceEntry != null) { // workspace with given name already exists
            // only an inactive entry still waiting for creation from its template may be created
            Map startupProps = workspaceEntry.getStartupProperties();
            if (workspaceEntry instanceof WorkspaceImpl ||
                startupProps == null || startupProps.containsKey("workspaceID")) {
                // in that case we will throw illegal argument exception
                throw new IllegalArgumentException("Workspace named \"" + workspaceName + "\" already exists.");
            }
        }

        if( !isDirectoryName(workspaceName))
            throw new IllegalArgumentException("Workspace name \"" + workspaceName + "\" is not valid.");

        if( !isDirectoryName(applicationName) || !isDirectoryName(typeName))
            throw new IllegalArgumentException("Workspace template name \"" + typeName + "\" is not valid.");

        JoinManager workspaceJoinManager;
        if( workspaceID == null) {
            // if no workspace ID defined for workspace entry,
            // create a new workspace ID
            workspaceEntry = new WorkspaceEntryImpl();
            workspaceJoinManager = registerWorkspaceWithJINI(workspaceEntry, null, workspaceName);
            workspaceID = workspaceEntry.getWorkspaceID();
        }
        else {
            workspaceJoinManager = workspaceJoinManagers.get(workspaceEntry);
        }
        
        WorkspaceImpl workspace = null;

        if( !profile.containsKey("NAME")) profile.put("NAME", workspaceName);
        if( !profile.containsKey("CREATED_ON")) profile.put("CREATED_ON", new Date());

        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();

        String templateDirectoryName = rootDirectoryName + File.separator +
            WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator +
            applicationName + File.separator + typeName;

        String fullTemplateClassFileName = templateDirectoryName + File.separator + "className.txt";

        boolean createFromTemplate = BeanFactory.isExistingFile(templateDirectoryName, "workspace");

        if( createFromTemplate) {
            profile.put("CREATED_FROM", "Template named " + typeName);
            try {
                workspace = (WorkspaceImpl)createWorkspaceFromTemplate(workspaceID, workspaceName, applicationName, typeName);
            }
            catch (IllegalStateException ex) {
                throw ex;
            }
            catch( Exception ex) {
                IllegalStateException ex2 = new IllegalStateException("Error creating workspace for template " + typeName);
                ex2.initCause(ex);
                throw ex2;
            }
        } else {
            try {
                File classFile = new File(fullTemplateClassFileName);
                if( !classFile.exists()) throw new IllegalStateException("Cannot locate template data or type name for template '" + typeName + "'");

                BufferedReader in = new BufferedReader(new FileReader(classFile));
                String className = null;

                if( (className = in.readLine()) != null);
                in.close();

                profile.put("CREATED_FROM", "Template named " + typeName + " (" + className + ")");

                workspace = (WorkspaceImpl)createWorkspaceFromTypeName(workspaceID, workspaceName, className, encrypted, args);

                if (!workspace.storeWorkspace(workspace.getWorkspaceName()))
                    throw new IllegalStateException("Error storing workspace " + workspaceName);
                
            } catch (IllegalStateException ex) {
                throw ex;
            } catch (Exception ex) {
                IllegalStateException ex2 = new IllegalStateException("Error reading template named " + typeName);
                ex2.initCause(ex);
                throw ex2;
            }
        }

        // Copy over login configuration if workspace specific
        String serverRootDir = AllianceUtility.getAllianceRootDirectory();
        String workspaceDir = serverRootDir + File.separator + "workspaces" + File.separator + workspaceName;
        File workspaceLoginConfFile = new File(workspaceDir + File.separator +
                                               "etc" + File.separator + "login.config");

        // workspace created successfully so try to see if we need
        // to copy login config file from template
        if (!workspaceLoginConfFile.exists()) {
            File templateLoginConfFile = new File(serverRootDir + File.separator + "etc" + File.separator + "login.config");
            if (templateLoginConfFile.exists() && templateLoginConfFile.canRead()) {
                try {
                    workspaceLoginConfFile.getParentFile().mkdirs();
                    AllianceIOUtil.copyFile(templateLoginConfFile, workspaceLoginConfFile);
                }
                catch (IOException ex) {
                    IllegalStateException ex2 = new IllegalStateException("Error copying loginin configuration file for template " + typeName);
                    ex2.initCause(ex);
                    throw ex2;
                }
            }
        }

        // a new workspace has been created so store it in the storage
        workspace.storeWorkspaceDescription(workspaceName, profile);

        // Register the service.
        // this method automatically replaces existing registrations!
        workspace.start();
        workspaceJoinManager.replaceRegistration(WorkspaceServerImpl.generateServiceObject(workspace));

        workspaceID = workspace.getWorkspaceID();
        WorkspaceServerManager.setWorkspaceByID(workspaceID, workspace);

        File templateDirectory = new File(templateDirectoryName);
        File workspaceDirectory = new File(rootDirectoryName + File.separator + "workspaces" + File.separator + workspaceName);

        Map<String,Object> workspaceStartupProps;
        try {
            workspaceStartupProps = readWorkspaceStartupProperties(templateDirectory);
        } catch(IOException ex) {
            // start with empty startup properties
            workspaceStartupProps = new HashMap<String,Object>();
        }
        workspaceStartupProps.put("workspaceID", workspaceID);
        workspaceStartupProps.put("workspaceJVM", System.getProperty("java.specification.version"));
        workspaceStartupProps.put("workspaceTemplate", typeName);
        workspaceStartupProps.put("createdByHost", workspace.getCreatedByHost());
        workspaceStartupProps.put("creationDate", workspace.getCreationDate());
        Object creator = workspace.getCreator();
        if (creator != null)
            workspaceStartupProps.put("creator", creator);
        else {
            synchronized(this.startupPropertiesNeedUpdate) {
                this.startupPropertiesNeedUpdate.add(workspace.getWorkspaceID());
            }
        }
        try {
            writeWorkspaceStartupProperties(workspaceDirectory, workspaceStartupProps);
        } catch(IOException ex) {
            IllegalStateException ex2 = new IllegalStateException("Cannot write workspace startup configuration");
            ex2.initCause(ex);
            throw ex2;
        }

        manageWorkspace(workspace, workspaceName, workspaceJoinManager);

        return workspace;
    }

    /**
     * Update the workspace startup properties from the workspace.
     * @param workspaceID the workspaceID
     * @throws WorkspaceUnavailableException if workspace not available
     */
    protected void updateStartupProperties(ServiceID workspaceID) throws WorkspaceUnavailableException {
        WorkspaceEntryImpl workspaceEntry = getWorkspaceEntryByID(workspaceID);
        if (workspaceEntry instanceof WorkspaceImpl) {
            WorkspaceImpl workspace = (WorkspaceImpl)workspaceEntry;
            if ((workspace.getCreator() != null) &&
                (workspace.getCreatedByHost()) != null &&
                workspace.getCreationDate() != null)
            {
                String workspaceName = this.workspaceID2Names.get(workspaceID);
        
                String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
                File workspaceDirectory = new File(rootDirectoryName + File.separator +
                                                   "workspaces" + File.separator + workspaceName);

                try {
                    Map<String,Object> workspaceStartupProps = readWorkspaceStartupProperties(workspaceDirectory);
                    workspaceStartupProps.put("creator", workspace.getCreator());
                    workspaceStartupProps.put("createdByHost", workspace.getCreatedByHost());
                    workspaceStartupProps.put("creationDate", workspace.getCreationDate());
                    writeWorkspaceStartupProperties(workspaceDirectory, workspaceStartupProps);
                    synchronized(this.startupPropertiesNeedUpdate) {
                        this.startupPropertiesNeedUpdate.remove(workspaceID);
                    }
                } catch(IOException ex) {
                    MessageHandler.error(ex, "Cannot update workspace startup configuration");
                }
            }
        }
    }

    /**
     * Create a workspace <code>WorkspaceImpl</code> instance from a class name.
     * @param workspaceID the workspace ID
     * @param workspaceName the workspace name
     * @param typeName the class name
     * @param encrypted encrypt the workspace using a new password for the workspace?
     * @param args the arguments passed to the workspace constructor
     * @return the workspace if success
     * @see WorkspaceImpl
     * @throws IllegalStateException if the capacity of the server is exceeded
     */
    protected Workspace createWorkspaceFromTypeName(ServiceID workspaceID, String workspaceName,
                                                    String typeName, boolean encrypted, Map<String,Object> args)
    {
        //Check for the workspace count
        if (getActiveWorkspaceCount() >= getLicense().getActiveWorkspaceLimit())
            throw new IllegalStateException("Cannot create \"" + workspaceName + "\": licensed server capacity reached");

        WorkspaceImpl workspace = null;

        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            synchronized(this)
            {
                ClassLoader serverClassLoader = this.getClass().getClassLoader();
                String workspaceURLSpecifier = WorkspaceServerImpl.getDefaultServerURLString() +
                                               "workspaces" + "/" + workspaceName + "/" + "classes" + "/";
                URL urls[] = { new URL(workspaceURLSpecifier) };
                URLClassLoader workspaceLoader = new URLClassLoader(urls, serverClassLoader);
                Thread.currentThread().setContextClassLoader(workspaceLoader);

                workspace = new WorkspaceImpl(workspaceName, typeName, encrypted, args);
                workspace.setWorkspaceID(workspaceID);
            }
        } catch(Exception ex) {
            IllegalStateException ex2 = new IllegalStateException("Error creating workspace from template: " + workspaceName);
            ex2.initCause(ex);
            throw ex2;
        } finally {
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }

        return workspace;
    }

    /**
     * Create a workspace <code>WorkspaceImpl</code> instance from a template.
     * The template directory is copied to the workspace directory.
     * @param workspaceID the workspace ID
     * @param workspaceName the workspace name
     * @param applicationName the application name of the template
     * @param templateName the template name
     * @return the workspace if success
     * @see WorkspaceImpl
     * @throws IllegalStateException if the capacity of the server is exceeded
     */
    protected Workspace createWorkspaceFromTemplate(ServiceID workspaceID, String workspaceName,
                                                    String applicationName, String templateName) throws Exception {

        //Check for the workspace count
        if (getActiveWorkspaceCount() >= getLicense().getActiveWorkspaceLimit())
            throw new IllegalStateException("Cannot create \"" + workspaceName + "\": licensed server capacity reached");

        ObjectInput objIn = null;
        WorkspaceImpl workspace = null;
        try{
            // First, copy the template directory to a workspace directory
            String sourceTemplateDirectoryName = 
                AllianceUtility.getAllianceRootDirectory() + File.separator +
                WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator +
                applicationName + File.separator + templateName;
            String targetWorkspaceDirectoryName = 
                AllianceUtility.getAllianceRootDirectory() + File.separator + 
                "workspaces" + File.separator + workspaceName;
            AllianceIOUtil.copyDirectory(new File(sourceTemplateDirectoryName), 
                                         new File(targetWorkspaceDirectoryName), 
                                         null);

            // Next, read in the workspace from the template - first initialize ...                
            String workspacesDirName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;
            
            File filepath = new File(AllianceUtility.getAllianceRootDirectory() + File.separator + workspacesDirName + File.separator + templateName);
            
            InputStream in = null;
            File workspaceFile = null;

            // Find workspace file in the template directory
            workspaceFile = BeanFactory.getExistingFile(filepath, "workspace");
            // Get input stream for reading workspace file
            in = new FileInputStream(workspaceFile);

            // if encryption is specified, then we need to obtain a decrypting input stream
            String dir = AllianceUtility.getAllianceRootDirectory();
            if (SecurityUtilities.hasDocumentKey(workspacesDirName, templateName, dir)) {
                MessageHandler.debug("Decrypting template: " + templateName);
                String serverPassword = getWorkspaceServerPassword();
                in = SecurityUtilities.getCipherInputStream((FileInputStream)in,
                                                            workspacesDirName,
                                                            templateName, dir, serverPassword);
            }

            
            // Get the class loader from the class server
            ClassLoader serverClassLoader = this.getClass().getClassLoader();

            // Now read in the workspace
            int format = BeanFactory.getFormatForFileName(workspaceFile.getName());
            objIn = BeanFactory.getObjectInput(in, format, serverClassLoader);
            if (objIn instanceof AllianceInput) {
                // for correct id mapping
                AllianceInput ain = (AllianceInput)objIn;
                ain.getInputInfo().setMappingWorkspace(true);
                ain.getInputInfo().setNewWorkspaceName(workspaceName);
                ain.getInputInfo().setNewWorkspaceID(workspaceID);
            }
            workspace = (WorkspaceImpl)objIn.readObject();
                
            // no need for spinning cache
            if (objIn instanceof AllianceInput) {
                AllianceInput ain = (AllianceInput)objIn;
                ain.getInputInfo().fireAllianceInputCompleted();
            }
            else
                workspace.setWorkspaceName(workspaceName);
        }
        finally {
            try {
                if (objIn != null)
                    objIn.close();
            }
            catch (Exception e) { }
        }

        // the workspace has been created from template
        // so it needs to be stored as a new workspace
        workspace.setModified(true);

        return workspace;
    }

    /**
     * Remove an workspace <code>WorkspaceImpl</code> instance from the server.
     * @param workspaceName the workspace name
     */
    public void destroyWorkspace(String workspaceName) {
        if( !isDirectoryName(workspaceName))
            throw new IllegalArgumentException("Workspace name \"" + workspaceName + "\" is not valid.");

        String directoryName = "workspaces";
        String workspaceDirectoryName = AllianceUtility.getAllianceRootDirectory() + File.separator + directoryName + File.separator + workspaceName;

        try{
            File workspaceDir = new File(workspaceDirectoryName);
            if( workspaceDir.isDirectory()) {

                WorkspaceEntryImpl workspace = this.workspaceNames.get(workspaceName);
                if (workspace != null) {
                    if (workspace instanceof WorkspaceImpl) {
                        ((WorkspaceImpl) workspace).setModified(false);
                        ((WorkspaceImpl) workspace).stop();
                    }
                    unmanageWorkspace(workspace);
                }
                if (!AllianceIOUtil.deleteDirectory(workspaceDir)) {
                    MessageHandler.error("Cannot delete workspace directory '" +
                                         workspaceDirectoryName + "'");
                }
            }
        } catch(Exception ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Remove a workspace template directory from the server.
     * @param applicationName the application name
     * @param workspaceTemplateName the workspace template name
     */
    public void destroyWorkspaceTemplate(String applicationName, String workspaceTemplateName) {
        if( !isDirectoryName(applicationName) || !isDirectoryName(workspaceTemplateName))
            throw new IllegalArgumentException("Workspace template name \"" + workspaceTemplateName + "\" is not valid.");

        String directoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;
        String workspaceTemplateDirectoryName =
            AllianceUtility.getAllianceRootDirectory() + File.separator +
            directoryName + File.separator + workspaceTemplateName;

        try{
            File workspaceTemplateDir = new File(workspaceTemplateDirectoryName);
            if( workspaceTemplateDir.isDirectory()) {
                if (!AllianceIOUtil.deleteDirectory(workspaceTemplateDir)) {
                    MessageHandler.error("Cannot delete workspace template directory '" +
                                         workspaceTemplateDirectoryName + "'");
                }
            }
        } catch(Exception ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Return the workspace name for the specified service id.
     * @param workspaceID the service id
     * @return the workspace name if success
     */
    public String getWorkspaceName(ServiceID workspaceID) throws WorkspaceUnavailableException {
        if( !this.workspaceID2Names.containsKey(workspaceID))
            throw new WorkspaceUnavailableException(workspaceID.toString());

        return this.workspaceID2Names.get(workspaceID);
    }

    /**
     * Rename the specified workspace.
     * @param oldName the name of the old workspace
     * @param newName the name of the new workspace
     * @return <code>false</code> if unsucessful; <code>true</code> if success
     */
    public boolean renameWorkspace(String oldName, String newName) {
        JoinManager workspaceJoinManager = null;

        if( oldName.equals(newName)) {
            MessageHandler.debug("Old name equals new name -- nothing to do.");
            return true;
        }

        if( !isDirectoryName(oldName) || !isDirectoryName(newName)) {
            MessageHandler.debug("The workspace name is not valid.");
            return false;
        }

        WorkspaceEntryImpl workspace = this.workspaceNames.get(oldName);
        if( workspace != null) {
            if( this.workspaceNames.containsKey(newName)) {
                MessageHandler.debug("The new name '" + newName + "' is already in use.");
                return false;
            }

            workspaceJoinManager = this.workspaceJoinManagers.get(workspace);
            if( workspaceJoinManager == null) {
                MessageHandler.debug("No join manager for workspace.");
                return false;
            }
        }

        String subDirectoryName = "workspaces";
        String oldDirectoryName = AllianceUtility.getAllianceRootDirectory() + File.separator + subDirectoryName + File.separator + oldName;
        String newDirectoryName = AllianceUtility.getAllianceRootDirectory() + File.separator + subDirectoryName + File.separator + newName;
        try{
            File oldDir = new File(oldDirectoryName);

            if( !oldDir.isDirectory()) {
                MessageHandler.debug("Old directory does not exist.");
                return false;
            }

            File newDir = new File(newDirectoryName);

            if( newDir.exists()) {
                MessageHandler.debug("New directory does not exist.");
                return false;
            }

            if( !oldDir.renameTo(newDir)) {
                MessageHandler.debug("Unable to rename the workspace directory.");
                return false;
            }

            workspace = this.workspaceNames.remove(oldName);

            // This may be a little paranoid, but it is important to have
            // the three collections completely in sync.
            if( workspace != null) {
                synchronized(this.workspaceNames)
                {
                    this.workspaceNames.put(newName, workspace);
                    this.workspaces.put(workspace, newName);
                    this.workspaceID2Names.put(workspace.getWorkspaceID(), newName);
                }
            }

            if(workspaceJoinManager != null) {
                workspaceJoinManager.modifyAttributes(new Entry[] { new Name(oldName) }, new Entry[] { new Name(newName) });
            }

            renameWorkspaceDatabases(oldName, newName);

            return true;
        } catch(Exception ex) {
            MessageHandler.error(ex);
            return false;
        }
    }


    /**
     * Rename the specified workspace template.
     * @param applicationName the application name
     * @param oldName the name of the old workspace template
     * @param newName the name of the new workspace template
     * @return <code>false</code> if unsucessful; <code>true</code> if success
     */
    public boolean renameWorkspaceTemplate(String applicationName, String oldName, String newName) {
        if( oldName.equals(newName)) {
            return true;
        }

        if( !isDirectoryName(applicationName) || !isDirectoryName(oldName) || !isDirectoryName(newName)) {
            return false;
        }

        String subDirectoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;
        String oldDirectoryName = AllianceUtility.getAllianceRootDirectory() + File.separator + subDirectoryName + File.separator + oldName;
        String newDirectoryName = AllianceUtility.getAllianceRootDirectory() + File.separator + subDirectoryName + File.separator + newName;
        try{
            File oldDir = new File(oldDirectoryName);

            if( !oldDir.isDirectory()) {
                return false;
            }

            File newDir = new File(newDirectoryName);
            if( newDir.exists()) {
                return false;
            }

            return oldDir.renameTo(newDir);
        } catch(Exception ex) {
            MessageHandler.error(ex);
            return false;
        }
    }

    /**
     * Register the workspace name.
     * The <code>manageWorkspace</code> method is supposed to be called
     * by the <code>createWorkspace</code> method or after the workspace
     * is registered with Jini.
     * @param workspace the workspace
     * @param workspaceName the workspace name
     * @param workspaceJoinManager the join manager of the workspace
     * @return <code>true</code> if the workspace is managed; <code>false</code> otherwise
     * @see #createWorkspace
     */
    protected boolean manageWorkspace(WorkspaceEntryImpl workspace, String workspaceName,
                                      JoinManager workspaceJoinManager)
    {
        boolean mountDatabases;
        WorkspaceEntryImpl managedWorkspace = this.workspaceNames.get(workspaceName);
        if (managedWorkspace != null) {
            // check if this managed workspace is active
            if (managedWorkspace instanceof WorkspaceImpl)
                return false;
            // check if the workspace that was activated
            if (!(workspace instanceof WorkspaceImpl))
                return false;
            // if the workspace we are trying to manage is not yet activated
            Map startupProps = managedWorkspace.getStartupProperties();
            mountDatabases = !startupProps.containsKey("workspaceID");
        }
        else {
            // is the workspace already managed?
            if (this.workspaces.containsKey(workspace))
                return false;
            // check if the join manager is already set for this workspace
            if (this.workspaceJoinManagers.containsKey(workspace))
                return false;
            // mount database if this is not a template workspace entry
            mountDatabases = ((workspace instanceof WorkspaceImpl) ||
                              workspace.getStartupProperties().containsKey("workspaceID"));
        }
        // we mount the databases only when
        // workspace is activated or
        // inactive workspace representatives are brought into management, and
        // if this is not a template workspace entry
        // (i.e., if it is an activated workspace representative or
        //  if it is a workspace representative for inactive entry with workspaceID)
        if (mountDatabases && !mountWorkspaceDatabases(workspaceName)) {
            MessageHandler.information("Unable to mount databases for workspace \"" +
                                       workspaceName +
                                       "\"");
            return false;
        }
        else {
            ServiceID workspaceID = workspace.getWorkspaceID();

            // This may be a little paranoid, but it is important to have
            // the three collections completely in sync.
            synchronized(this.workspaceNames)
            {
                this.workspaceID2Names.put(workspaceID, workspaceName);
                Object oldWorkspace = this.workspaceNames.put(workspaceName, workspace);
                if (oldWorkspace != null)
                    this.workspaces.remove(oldWorkspace);
                this.workspaces.put(workspace, workspaceName);
            }
            if (managedWorkspace != null)
                this.workspaceJoinManagers.remove(managedWorkspace);
            this.workspaceJoinManagers.put(workspace, workspaceJoinManager);
            
            return true;
        }
    }

    /**
     * Remove the workspace from management.
     * @param workspace the workspace
     */
    public void unmanageWorkspace(WorkspaceEntryImpl workspace) {
        JoinManager workspaceJoinManager = this.workspaceJoinManagers.remove(workspace);
        if( workspaceJoinManager != null) {
            workspaceJoinManager.terminate();
        }

        String workspaceName = this.workspaces.remove(workspace);
        if (workspaceName != null) {
            this.workspaceNames.remove(workspaceName);
            ServiceID workspaceID = workspace.getWorkspaceID();
            this.workspaceID2Names.remove(workspaceID);

            if (workspace instanceof WorkspaceImpl && ((WorkspaceImpl)workspace).isModified())
                ((WorkspaceImpl)workspace).storeWorkspace(workspaceName);

            unmountWorkspaceDatabases(workspaceName);
        }
    }

    /**
     * Return the workspace service id for this workspace server.
     * @return the workspace service id for this workspace server
     */
    public ServiceID getWorkspaceServerID()  {
        return this.serverID;
    }

    /**
     * Return whether there is a managed workspace for the specified service id.
     * @param workspaceID the service id
     * @return <code>true</code> if workspace is managed; <code>false</code> otherwise
     * @see #isWorkspaceManaged(String)
     */
    public boolean isWorkspaceManaged(ServiceID workspaceID)
     {
        String workspaceName = this.workspaceID2Names.get(workspaceID);
        if( workspaceName == null) return false;
        return isWorkspaceManaged(workspaceName);
    }

    /**
     * Return whether there is a managed workspace for the specified workspace name.
     * @param workspaceName the workspace name
     * @return <code>true</code> if workspace is managed; <code>false</code> otherwise
     * @see #isWorkspaceManaged(ServiceID)
     */
    public boolean isWorkspaceManaged(String workspaceName)  {
        return this.workspaceNames.containsKey(workspaceName);
    }

    /**
     * Return a collection of the service ids for all the managed workspaces.
     * @return the collection of service ids for all the managed workspaces
     * @see #getManagedWorkspaceCount()
     */
    public Collection getManagedWorkspaceIDs()  {
        Collection<ServiceID> managedWorkspaceIDs = new HashSet<ServiceID>();
        for (Iterator i = this.workspaces.keySet().iterator(); i.hasNext(); ) {
            WorkspaceEntryImpl workspace = (WorkspaceEntryImpl)i.next();
            managedWorkspaceIDs.add(workspace.getWorkspaceID());
        }
        return managedWorkspaceIDs;
    }

    /**
     * Return the count of the all managed workspaces.
     * @return the count of the managed workspaces
     * @see #getManagedWorkspaceIDs()
     */
    public int getManagedWorkspaceCount()  {
        return this.workspaces.size();
    }

    /**
     * Return whether there is a active workspace for the specified service id.
     * @param workspaceID the service id
     * @return <code>true</code> if workspace is active; <code>false</code> otherwise
     * @see #isWorkspaceActive(String)
     */
    public boolean isWorkspaceActive(ServiceID workspaceID)  {
        String workspaceName = this.workspaceID2Names.get(workspaceID);
        return isWorkspaceActive(workspaceName);
    }

    /**
     * Return whether the workspace is active for the specified workspace name.
     * @param workspaceName the workspace name
     * @return <code>true</code> if workspace is active; <code>false</code> otherwise
     * @see #isWorkspaceActive(ServiceID)
     */
    public boolean isWorkspaceActive(String workspaceName)  {
        WorkspaceEntryImpl workspace = this.workspaceNames.get(workspaceName);
        return (workspace != null && (workspace instanceof WorkspaceImpl));
    }

    /**
     * Return a collection of the service ids for all the active workspaces.
     * @return the collection of service ids for all the active workspaces
     * @see #getActiveWorkspaceCount()
     */
    public Collection<ServiceID> getActiveWorkspaceIDs()  {
        Collection<ServiceID> activeWorkspaceIDs = new HashSet<ServiceID>();
        for (Iterator<WorkspaceEntryImpl> i = this.workspaces.keySet().iterator(); i.hasNext(); ) {
            WorkspaceEntryImpl workspace = i.next();
            if (workspace instanceof WorkspaceImpl) 
                activeWorkspaceIDs.add(workspace.getWorkspaceID());
        }
        return activeWorkspaceIDs;
    }

    /**
     * Return the active workspace count.
     * @return the active workspace count
     * @see #getActiveWorkspaceIDs()
     */
    public int getActiveWorkspaceCount()  {
        int count = 0;
        for (Iterator<WorkspaceEntryImpl> i = this.workspaces.keySet().iterator(); i.hasNext(); ) {
            WorkspaceEntryImpl workspace = i.next();
            if (workspace instanceof WorkspaceImpl) 
                count += 1;
        }
        return count;
    }

    /**
     * Return the service ids for all the inactive workspaces.
     * @return the collection of service ids for all the inactive workspaces
     * @see #getInactiveWorkspaceCount()
     */
    public Collection<ServiceID> getInactiveWorkspaceIDs()  {
        Collection<ServiceID> inactiveWorkspaceIDs = new HashSet<ServiceID>();
        for (Iterator<WorkspaceEntryImpl> i = this.workspaces.keySet().iterator(); i.hasNext(); ) {
            WorkspaceEntryImpl workspace = i.next();
            if (!(workspace instanceof WorkspaceImpl)) 
                inactiveWorkspaceIDs.add(workspace.getWorkspaceID());
        }
        return inactiveWorkspaceIDs;
    }

    /**
     * Return the inactive workspace count.
     * @return the inactive workspace count
     * @see #getInactiveWorkspaceIDs()
     */
    public int getInactiveWorkspaceCount()  {
        int count = 0;
        for (Iterator<WorkspaceEntryImpl> i = this.workspaces.keySet().iterator(); i.hasNext(); ) {
            WorkspaceEntryImpl workspace = i.next();
            if (!(workspace instanceof WorkspaceImpl)) 
                count += 1;
        }
        return count;
    }

    /**
     * Return whether there is an inactive workspace for the specified service id.
     * @param workspaceID the service id
     * @return <code>true</code> if workspace is inactive; <code>false</code> otherwise
     * @see #isWorkspaceInactive(String)
     */
    public boolean isWorkspaceInactive(ServiceID workspaceID)  {
        String workspaceName = this.workspaceID2Names.get(workspaceID);
        return isWorkspaceInactive(workspaceName);
    }

    /**
     * Return whether the workspace is inactive for the specified workspace name.
     * @param workspaceName the workspace name
     * @return <code>true</code> if workspace is inactive; <code>false</code> otherwise
     * @see #isWorkspaceInactive(ServiceID)
     */
    public boolean isWorkspaceInactive(String workspaceName)  {
        WorkspaceEntryImpl workspace = this.workspaceNames.get(workspaceName);
        return (workspace != null && !(workspace instanceof WorkspaceImpl));
    }

    /**
     * Return the remote resource manager.
     * @return the remote resource manager
     */
    public RemoteResourceManager getRemoteResourceManager()  {
        return RemoteResourceManagerImpl.getRemoteResourceManager();
    }

    /**
     * Release all references to remote resources owned by the remoteID.
     * @param remoteID the remote ID
     */
    public void releaseRemoteResources(Object remoteID)  {
        RemoteResourceManagerImpl rrm = (RemoteResourceManagerImpl)getRemoteResourceManager();
        rrm.removeRemoteResources(remoteID);
    }

    /**
     * Is the workspace file encrypted?
     * @return a boolean flag
     */
    public boolean isWorkspaceEncrypted(String workspaceName)  {
        String directoryName = "workspaces";
        String dir = AllianceUtility.getAllianceRootDirectory();
        return SecurityUtilities.hasDocumentKey(directoryName, workspaceName, dir);
    }

    /**
     * Is the workspace file encrypted?
     * @return a boolean flag
     */
    public boolean isWorkspaceEncrypted(ServiceID workspaceID)  {
        String workspaceName = this.workspaceID2Names.get(workspaceID);
        if (workspaceName == null) return false;
        return isWorkspaceEncrypted(workspaceName);
    }

    /**
     * Is the name a registered workspace?
     * @return a boolean flag
     */
    public boolean isWorkspace(String name)  {
        return getWorkspaceNames().contains(name);
    }

    /**
     * Is the name a registered workspace template?
     * @return a boolean flag
     */
    public boolean isWorkspaceTemplate(String name, String applicationName)  {
        return getWorkspaceTemplateNames(applicationName).contains(name);
    }

    /**
     * Is the workspace id a registered workspace?
     * @return a boolean flag
     */
    public boolean isWorkspace(ServiceID workspaceID)  {
        return this.workspaceID2Names.containsKey(workspaceID);
    }

    /**
     * Return a map of the names and workspace entries for all the managed workspaces.
     * @return a map of the names and workspace entries
     */
    public Map<String,WorkspaceEntry> getWorkspaceNamesAndEntries() {
        return new HashMap<String,WorkspaceEntry>(this.workspaceNames);
    }

    /**
     * Return the names of the managed workspaces.
     * @return the workspace names
     */
    public Collection<String> getWorkspaceNames()  {
        Collection<String> names = new HashSet<String>();
        names.addAll(this.workspaceNames.keySet());
        return names;
    }

    /**
     * Return the workspace template names from the workspace templates directory.
     * @return the workspace template names
     */
    public Collection<String> getWorkspaceTemplateNames(String applicationName)  {
        Collection<String> names = new HashSet<String>();

        String directoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;
        String repositoryPath = AllianceUtility.getAllianceRootDirectory() + File.separator + directoryName;

        try {
            File repoDir = new File(repositoryPath);
            if( !repoDir.isDirectory())
                return names;
            if( !repoDir.canRead() || !repoDir.canWrite())
                return names;

            // the filter collects the names; no files are returned
            repoDir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        names.add(name);
                        return false;
                    }
                });
        } catch(SecurityException ex) {
            // just return the names collected so far
        }
        return names;
    }

    /**
     * Return the workspace for the specified service id.
     * @param the workspace service id
     * @return the workspace for the specified service id
     * @throws WorkspaceUnavailableException if workspace is not available
     */
    public WorkspaceImpl getWorkspaceByID(ServiceID workspaceID) throws WorkspaceUnavailableException {
        if( !this.workspaceID2Names.containsKey(workspaceID))
            throw new WorkspaceUnavailableException(workspaceID.toString());

        String workspaceName = this.workspaceID2Names.get(workspaceID);

        return getWorkspaceByName(workspaceName);
    }

    /**
     * Return the workspace entry for the specified service id.
     * @param the workspace service id
     * @return the workspace for the specified service id
     * @throws WorkspaceUnavailableException if workspace is not available
     */
    public WorkspaceEntryImpl getWorkspaceEntryByID(ServiceID workspaceID) throws WorkspaceUnavailableException {
        if( !this.workspaceID2Names.containsKey(workspaceID))
            throw new WorkspaceUnavailableException(workspaceID.toString());

        String workspaceName = this.workspaceID2Names.get(workspaceID);

        return getWorkspaceEntryByName(workspaceName);
    }

    public ServiceID getWorkspaceIDByName(String workspaceName) throws WorkspaceUnavailableException {
        // Check for the workspace in the managed workspace hash map
        WorkspaceEntryImpl workspaceEntry = this.workspaceNames.get(workspaceName);
        if (workspaceEntry != null)
            return workspaceEntry.getWorkspaceID();

        throw new WorkspaceUnavailableException(workspaceName);
    }
    /**
     * Return the workspace entry for the specified workspace name.
     * @param workspaceName the workspace name
     * @return the workspace entry for the specified name
     * @throws WorkspaceUnavailableException if workspace is not available
     */
    public WorkspaceEntryImpl getWorkspaceEntryByName(String workspaceName) throws WorkspaceUnavailableException {
        
        // Check for the workspace in the managed workspace hash map
        WorkspaceEntryImpl workspaceEntry = this.workspaceNames.get(workspaceName);
        if (workspaceEntry != null)
            return workspaceEntry;

        throw new WorkspaceUnavailableException(workspaceName);
    }

    /**
     * Return the workspace for the specified name.
     *
     * @param workspaceName the workspace name.
     * @return a workspace instance if it is found,
     *         otherwise <code>WorkspaceUnavailableException</code> is thrown
     * @exception WorkspaceUnavailableException if unable to restore the
     *            workspace
     * @see #workspaces
     */
    public WorkspaceImpl getWorkspaceByName(String workspaceName)
        throws WorkspaceUnavailableException
    {
        // First, see if somebody else is opening this same workspace. If, so wait.
        // This is to prevent repeatedly opening the same workspace over and over.
        if (this.openingWorkspaceNames.contains(workspaceName)) {
            synchronized (this.openingWorkspaceNames) {
                // Make sure we are not waiting for too long
                long startTimeMillis = System.currentTimeMillis();
                while (this.openingWorkspaceNames.contains(workspaceName)) {
                    try {
                        this.openingWorkspaceNames.wait(WorkspaceServerImpl.maxWorkspaceTimeout);
                    }
                    catch (InterruptedException e) { }
                    // Make sure we are not waiting for too long
                    if (System.currentTimeMillis() - startTimeMillis > WorkspaceServerImpl.maxWorkspaceTimeout)
                        break;
                }

                // just make sure that the workspace is registered and loaded
                WorkspaceEntryImpl workspaceEntry = this.workspaceNames.get(workspaceName);
                if (workspaceEntry != null && workspaceEntry instanceof WorkspaceImpl) {
                    return (WorkspaceImpl)workspaceEntry;
                }

                throw new WorkspaceUnavailableException(workspaceName);
            }
        }

        // Mark the workspace as being opened
        synchronized (this.openingWorkspaceNames) {
            this.openingWorkspaceNames.add(workspaceName);
        }

        try {
            // Next, check for the workspace in the managed workspace hash map
            WorkspaceEntryImpl workspaceEntry = this.workspaceNames.get(workspaceName);
            if (workspaceEntry != null) {
                if (workspaceEntry instanceof WorkspaceImpl) {
                    return (WorkspaceImpl)workspaceEntry;
                }

                // if not yet activated, try to get workspace ID and workspace template
                Map startupProps = workspaceEntry.getStartupProperties();
                if (startupProps != null && !startupProps.containsKey("workspaceID")) {
                    ServiceID workspaceID = workspaceEntry.getWorkspaceID();

                    String templateName = (String)startupProps.get("workspaceTemplate");
                    String appName = (String)startupProps.get("applicationName");
                    Map<String,Object> profile = new HashMap<String,Object>();
                    String localHost;

                    try {
                        localHost = WorkspaceServerManager.getLocalHostName();
                    }
                    catch (UnknownHostException ex) {
                        localHost = "localhost";
                    }
                    profile.put("CREATED_HOST", localHost);
                    profile.put("CREATED_BY", WorkspaceServerManager.getLocalUserFullName());

                    // Create the workspace from its template
                    try {
                        return createWorkspace(workspaceID, workspaceName, appName, templateName, false, null, profile);
                    } catch (RemoteException ex) {
                        throw new WorkspaceUnavailableException(workspaceName, ex);
                    }
                }
            }

            String directoryName = "workspaces";
            String workspaceDir = AllianceUtility.getAllianceRootDirectory() + File.separator +
                                  directoryName + File.separator + workspaceName;

            // if not yet read even as workspace entry, let's read it
            WorkspaceImpl workspace = restoreWorkspace(directoryName, workspaceDir, workspaceName, true);

            // Now that we have the workspace object, we can replace the workspace
            // and join manager's registration of the new workspace
            JoinManager workspaceJoinManager = this.workspaceJoinManagers.get(workspaceEntry);
            if (workspaceJoinManager == null)
                throw new WorkspaceUnavailableException(workspaceName);
            workspaceJoinManager.replaceRegistration(WorkspaceServerImpl.generateServiceObject(workspace));

            ServiceID workspaceID = workspace.getWorkspaceID();
            try {
                WorkspaceServerManager.setWorkspaceByID(workspaceID, workspace);
            }
            catch(WorkspaceVetoException ex) {
                throw new WorkspaceUnavailableException(workspaceID.toString(), ex);
            }

            // Reset the workspaceID mapping so this method works next time
            manageWorkspace(workspace, workspaceName, workspaceJoinManager);

            // don't forget to start the workspace before returning
            workspace.start();

            return workspace;
        }
        finally {
            // Inform potentially waiting consumers ...
            synchronized (this.openingWorkspaceNames) {
                this.openingWorkspaceNames.remove(workspaceName);
                this.openingWorkspaceNames.notifyAll();
            }
        }
    }

    /**
     * Restore a workspace from the specified files.
     * @param directoryName the subdirectory name in the installation directory
     * @param workspaceDir the workspace directory
     * @param workspaceName the workspace name
     * @param firstCall revert to the last good workspace file if reading fails?
     * @return the workspace if found
     * @throws WorkspaceUnavailableException if workspace is not available
     */
    private WorkspaceImpl restoreWorkspace(String directoryName, String workspaceDir,
                                           String workspaceName, boolean firstCall)
        throws WorkspaceUnavailableException
    {
        if (getActiveWorkspaceCount() >= getLicense().getActiveWorkspaceLimit())
            throw new IllegalStateException("Cannot open \"" + workspaceName + "\": licensed server capacity reached");

        WorkspaceImpl workspace = null;

        ObjectInput objIn = null;

        try {
            InputStream in = null;
            File workspaceFile = null;

            // Find workspace file
            try {
                workspaceFile = BeanFactory.getExistingFile(workspaceDir, "workspace");
               
                // Get input stream for reading workspace file
                in = new FileInputStream(workspaceFile);
                
            } catch(IOException ex) {
                if( firstCall) {
                    MessageHandler.information("Error detected in restoring workspace '" + workspaceName + 
                                               "' from file. Reverting to the previously opened version.");
                    workspace = restoreKnownGoodWorkspace(workspaceFile, directoryName, workspaceDir, workspaceName);
                    if( workspace != null) return workspace;
                }

                throw new WorkspaceUnavailableException("Cannot open workspace file for '" + workspaceName + "'. Reason: " + ex);
            }

            // if encryption is specified, then we need to obtain a decrypting input stream
            String dir = AllianceUtility.getAllianceRootDirectory();
            if (SecurityUtilities.hasDocumentKey(directoryName, workspaceName, dir)) {
                MessageHandler.debug("Decrypting workspace: " + workspaceName);
                String serverPassword = getWorkspaceServerPassword();
                in = SecurityUtilities.getCipherInputStream((FileInputStream)in,
                                                            directoryName,
                                                            workspaceName,
                                                            dir, serverPassword);
            }
            
            // Now read in the workspace
            try {
                synchronized(this) {
                    // Get the class loader from the class server
                    ClassLoader serverClassLoader = this.getClass().getClassLoader();

                    int format = BeanFactory.getFormatForFileName(workspaceFile.getName());
                    objIn = BeanFactory.getObjectInput(in, format, serverClassLoader);
                    workspace = (WorkspaceImpl)objIn.readObject();
                }
            } catch(Exception ex) {
                if (in != null) in.close();
                if (objIn != null) objIn.close();

                if( firstCall) {
                    workspace = restoreKnownGoodWorkspace(workspaceFile, directoryName, workspaceDir, workspaceName);
                    if( workspace != null) return workspace;
                }

                throw new WorkspaceUnavailableException("Cannot open workspace file for '" + workspaceName + "'.", ex);
            }

            String workspaceFileName = workspaceFile.getAbsolutePath();
            String suffix = workspaceFileName.substring(workspaceFileName.lastIndexOf('.'));

            String goodFileName = workspaceDir + File.separator + "workspace_good" + suffix;
            AllianceIOUtil.copyFile(new File(workspaceFileName), new File(goodFileName));

            // everything should be fine
            // cleanup data from cache files
            AllianceInput ain = (AllianceInput)objIn;
            ain.getInputInfo().fireAllianceInputCompleted();
            return workspace;
        } catch(WorkspaceUnavailableException wue) {
            throw wue;
        } catch(Exception ex) {
            // unmanage workspace if error reading workspace
            WorkspaceEntryImpl workspaceMgr = this.workspaceNames.get(workspaceName);
            if( workspaceMgr != null)
                unmanageWorkspace(workspaceMgr);

            throw new WorkspaceUnavailableException("Error reading workspace: " + workspaceName, ex);
        } finally {
            try {
                if (objIn != null)
                    objIn.close();
            }
            catch (Throwable e) { }
        }
    }

    private WorkspaceImpl restoreKnownGoodWorkspace(File workspaceFile, String directoryName, String workspaceDir, String workspaceName) throws WorkspaceUnavailableException, IOException {
        WorkspaceImpl workspace = null;

        if( BeanFactory.isExistingFile(workspaceDir, "workspace_good")) {
            String workspaceFileName = workspaceFile.getAbsolutePath();
            String suffix = workspaceFileName.substring(workspaceFileName.lastIndexOf('.'));

            String badFileName = workspaceDir + File.separator + "workspace_bad" + suffix;
            File badFile = new File(badFileName);
            if( badFile.exists())
                if( !badFile.delete()) 
                    throw new WorkspaceUnavailableException("Cannot delete old bad file '" + badFileName + "'.");

            if( !workspaceFile.renameTo(badFile))
                throw new WorkspaceUnavailableException("Unable to rename '" + workspaceFileName + "' to '" + badFileName + "'.");

            String goodFileName = workspaceDir + File.separator + "workspace_good" + suffix;
            File goodFile = new File(goodFileName);
            if( workspaceFile.exists())
                if( !workspaceFile.delete()) 
                    throw new WorkspaceUnavailableException("Cannot delete workspace file '" + workspaceFileName + "'.");

            if( !goodFile.renameTo(workspaceFile))
                throw new WorkspaceUnavailableException("Unable to rename '" + goodFileName + "' to '" + workspaceFileName + "'.");

            workspace = restoreWorkspace(directoryName, workspaceDir, workspaceName, false);
        }

        return workspace;
    }

    /**
     * Register with Jini.
     * @throws WorkspaceServerUnavailableException
     */
    private static JoinManager registerWorkspaceServerWithJINI(WorkspaceServerImpl workspaceServer)
        throws WorkspaceServerUnavailableException
    {
        try {

            List<Entry> aeAttributesList = new ArrayList<Entry>();
            aeAttributesList.add(new Name(WorkspaceServerImpl.serverName));
            aeAttributesList.add(WorkspaceServerManager.workspaceServerServiceEntry);
            aeAttributesList.add(WorkspaceServerImpl.workspaceServerServiceInfoEntry);
            for (Iterator itr = JVM_VERSION_LIST.iterator(); itr.hasNext(); ) {
                aeAttributesList.add(new JREVersion((String)itr.next()));
            }
            Entry[] aeAttributes = aeAttributesList.toArray(new Entry[aeAttributesList.size()]);

            workspaceServer.serverJoinManager =
                new JoinManager(WorkspaceServerImpl.generateServiceObject(workspaceServer),
                                aeAttributes,
                                workspaceServer.serverID,
                                WorkspaceServerManager.getJoinLookupDiscoveryManager(),
                                WorkspaceServerImpl.leaseRenewalManager);

            return workspaceServer.serverJoinManager;

        } catch(Exception ex) {
            throw new WorkspaceServerUnavailableException(WorkspaceServerImpl.serverName, ex);
        }
    }

    /**
     * Register with Jini.
     * @throws WorkspaceUnavailableException
     */
    private static JoinManager registerWorkspaceWithJINI(final WorkspaceEntryImpl workspace,
                                                         ServiceID workspaceID,
                                                         String workspaceName)
        throws WorkspaceUnavailableException
    {
        JoinManager workspaceJoinManager = null;
        try {
            final List<Entry> aeAttributesList = new ArrayList<Entry>();
            aeAttributesList.add(new Name(workspaceName));
            aeAttributesList.add(WorkspaceServerManager.workspaceServiceEntry);
            aeAttributesList.add(WorkspaceServerImpl.workspaceServiceInfoEntry);
            for (Iterator itr = JVM_VERSION_LIST.iterator(); itr.hasNext(); ) {
                aeAttributesList.add(new JREVersion((String)itr.next()));
            }

            Entry[] aeAttributes = aeAttributesList.toArray(new Entry[aeAttributesList.size()]);

            if( workspaceID == null) {
                ServiceIDListener listener = new ServiceIDListener() {
                        public void serviceIDNotify(ServiceID serviceID) {
                            workspace.workspaceID = serviceID;
                            synchronized(WorkspaceServerImpl.generatedServiceIDSemaphore) {
                                WorkspaceServerImpl.generatedServiceIDSemaphore.notifyAll();
                            }
                        }
                    };

                // if no workspace ID specified, we will use a ServiceIDListener
                workspaceJoinManager = new JoinManager(WorkspaceServerImpl.generateServiceObject(workspace),
                                                       aeAttributes, listener,
                                                       WorkspaceServerManager.getJoinLookupDiscoveryManager(),
                                                       WorkspaceServerImpl.leaseRenewalManager);

                // wait until the generated service ID has been assigned
                synchronized(WorkspaceServerImpl.generatedServiceIDSemaphore) {
                    try {
                        while( workspace.workspaceID == null)
                            WorkspaceServerImpl.generatedServiceIDSemaphore.wait();
                    } catch(InterruptedException ex) {
                        // Do nothing
                    }
                }
            } else {
                workspaceJoinManager = new JoinManager(WorkspaceServerImpl.generateServiceObject(workspace),
                                                       aeAttributes, workspaceID,
                                                       WorkspaceServerManager.getJoinLookupDiscoveryManager(),
                                                       WorkspaceServerImpl.leaseRenewalManager);
            }
        } catch(Exception ex) {
            throw new WorkspaceUnavailableException(workspaceName, ex);
        }

        return workspaceJoinManager;
    }

    /**
     * Return the URL for the workspace server description.
     *
     * @return the URL of the workspace server description
     */
    public URL getWorkspaceServerDescriptionURL()
     {
        try {
            String hostAddress = InetAddress.getLocalHost().getHostAddress();

            String urlString = "http://" + hostAddress + ":" + WorkspaceServerImpl.httpPort + "/" + "doc".replace(File.separatorChar, '/') + "/server" + "/" + "server.html";
            return new URL(urlString);
        } catch(UnknownHostException ex) {
            MessageHandler.error(ex);
        } catch(MalformedURLException ex) {
            MessageHandler.error(ex);
        }

        return null;
    }

    /**
     * Return the URL for the workspace description.
     *
     * @param name the workspace name
     * @return the URL of the workspace description
     */
    public URL getWorkspaceDescriptionURL(String name)
     {
        try {
            String hostAddress = InetAddress.getLocalHost().getHostAddress();

            String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
            String subdirectoryName = "workspaces";

            String descriptionDirName = rootDirectoryName + File.separator + subdirectoryName + File.separator + name;
            String workspaceFileName = descriptionDirName + File.separator + "doc" + File.separator + "workspace.html";
            String classFileName = descriptionDirName + File.separator + "class.html";
            String encName = URLEncoder.encode(name, "UTF-8");

            File descriptionFile = new File(workspaceFileName);

            String urlString = "http://" + hostAddress + ":" + WorkspaceServerImpl.httpPort + "/";

            if (descriptionFile.exists()) {
                urlString += subdirectoryName + "/" + encName + "/doc/workspace.html";
            }
            else {
                descriptionFile = new File(classFileName);
                if (descriptionFile.exists()) {
                    urlString += subdirectoryName + "/" + encName + "/class.html";
                }
                else {
                    WorkspaceEntryImpl workspaceEntry = this.workspaceNames.get(name);
                    if (workspaceEntry != null) {
                        Map<String,Object> startupProps = workspaceEntry.getStartupProperties();
                        if (startupProps != null) {
                            String templateName = (String)startupProps.get("workspaceTemplate");
                            String applicationName = (String)startupProps.get("applicationName");
                            if (templateName != null && applicationName != null)
                                return getWorkspaceTemplateDescriptionURL(applicationName, templateName);
                        }
                    }

                    return null;
                }
            }

            return new URL(urlString);
        } catch(UnsupportedEncodingException ex) {
            MessageHandler.error(ex);
        } catch(UnknownHostException ex) {
            MessageHandler.error(ex);
        } catch(MalformedURLException ex) {
            MessageHandler.error(ex);
        }

        return null;
    }

    /**
     * Return the URL for the workspace template description.
     *
     * @param applicationName the application name
     * @param name the workspace template name
     * @return the URL of the workspace template description
     */
    public URL getWorkspaceTemplateDescriptionURL(String applicationName, String name)
     {
        try {
            String hostAddress = InetAddress.getLocalHost().getHostAddress();

            String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
            String subdirectoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;

            String descriptionDirName = rootDirectoryName + File.separator + subdirectoryName + File.separator + name;
            String workspaceFileName = descriptionDirName + File.separator + "doc" + File.separator + "workspace.html";
            String classFileName = descriptionDirName + File.separator + "class.html";

            File descriptionFile = new File(workspaceFileName);

            String urlString = "http://" + hostAddress + ":" + WorkspaceServerImpl.httpPort + "/";

            if( descriptionFile.exists()) {
                urlString += subdirectoryName + "/" + name + "/doc/workspace.html";
            } else {
                descriptionFile = new File(classFileName);
                if( descriptionFile.exists()) {
                    urlString += subdirectoryName + "/" + name + "/class.html";
                } else {
                    return null;
                }
            }

            return new URL(urlString);
        } catch(UnknownHostException ex) {
            MessageHandler.error(ex);
        } catch(MalformedURLException ex) {
            MessageHandler.error(ex);
        }

        return null;
    }

    /**
     * Return the URL for the workspace server file.
     *
     * @param path the workspace server file path of the description
     * @return the URL of the workspace server file
     */
    public URL getWorkspaceServerFileURL(String path)
     {
        try {
            String hostAddress = InetAddress.getLocalHost().getHostAddress();

            String urlString = "http://" + hostAddress + ":" + WorkspaceServerImpl.httpPort + "/" + path;

            return new URL(urlString);
        } catch(UnknownHostException ex) {
            MessageHandler.error(ex);
        } catch(MalformedURLException ex) {
            MessageHandler.error(ex);
        }

        return null;
    }

    /**
     * Return the encryption mode.
     *
     * @return the encryption mode: 0 (NEVER), 1 (ALWAYS) or 2 (OPTIONAL)
     */
    public int getEncryptionMode() {
        return WorkspaceServerImpl.encryptionMode;
    }

    /**
     * Return the authentication mode.
     *
     * @return the authentication mode: 0 (NEVER), 1 (ALWAYS) or 2 (OPTIONAL)
     */
    public int getAuthenticationMode() {
        return WorkspaceServerImpl.authenticationMode;
    }

    /**
     * Return the workspace server password.
     *
     * @return the server password
     */
    public static String getWorkspaceServerPassword() {
        return WorkspaceServerImpl.serverPassword;
    }

    /**
     * Return the HTTP port.
     *
     * @return the HTTP port of the workspace server
     */
    public int getHttpPort()
     {
        return WorkspaceServerImpl.httpPort;
    }

    /**
     * Return the HTTPs port.
     *
     * @return the HTTPs port of the workspace server. Return 0 if
     *         the workspace server is not listening for secure connections.
     */
    public int getHttpsPort()
     {
        return WorkspaceServerImpl.httpsPort;
    }

    /**
     * Return the JDBC port.
     *
     * @return the JDBC port of the workspace server. Return 0 if
     *         the database network server has not been started.
     */
    public int getJDBCPort()
     {
        return WorkspaceServerImpl.jdbcPort;
    }

    /**
     * Return the Jini service groups for the this workspace server.
     *
     * @return the service groups as an array of Strings
     */
    public String[] getServiceGroups()
     {
        return WorkspaceServerManager.getDefaultGroups();
    }

    /**
     * Return the workspace server host name.
     * @return the canonical name of the workspace server host
     * @throws UnknownHostException if the local host name cannot be found
     */
    public String getHostName() throws java.net.UnknownHostException
     {
        return WorkspaceServerManager.getLocalHostName();
    }
    
    /**
     * Returns an HTML description of the workspace.
     * 
     * @param workspaceName the workspace name
     * @return the workspace description
     */
    public String getWorkspaceDescription(String workspaceName) {
        String description = "";
        URL descriptionURL = getWorkspaceDescriptionURL(workspaceName);
        if (descriptionURL != null) {
            Reader reader = null;
            try { 
                reader = new InputStreamReader(descriptionURL.openStream()); 
                description = AllianceIOUtil.getText(reader);
            }
            catch (IOException e) {
            }
            finally {
                try { reader.close(); } catch (Exception e) { }
            }
        }

        return description;
    }

    /**
     * Returns an HTML description of the workspace template.
     * 
     * @param applicationName the application name
     * @param workspaceTemplateName the workspace template name
     * @return the workspace description
     */
    public String getWorkspaceTemplateDescription(String applicationName, String workspaceTemplateName) {
        String description = "";
        URL descriptionURL = getWorkspaceTemplateDescriptionURL(applicationName, workspaceTemplateName);
        if (descriptionURL != null) {
            Reader reader = null;
            try { 
                reader = new InputStreamReader(descriptionURL.openStream()); 
                description = AllianceIOUtil.getText(reader);
            }
            catch (IOException e) {
            }
            finally {
                try { reader.close(); } catch (Exception e) { }
            }
        }

        return description;
    }

    /**
     * Save an HTML description of the workspace to the installation directory.
     *
     * @param workspaceName the workspace name
     * @param contents string containing the workspace description
     */
    public void setWorkspaceDescription(String workspaceName, String contents) {
        if( !isDirectoryName(workspaceName))
            throw new IllegalArgumentException("Workspace name \"" + workspaceName + "\" is not valid.");

        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
        String subdirectoryName = "workspaces";

        String workspaceDirName = rootDirectoryName + File.separator + subdirectoryName + File.separator + workspaceName;
        String workspaceFileName = workspaceDirName + File.separator + "doc" + File.separator + "workspace.html";

        File workspaceDocDir = new File(workspaceDirName + File.separator + "doc");
        if (!workspaceDocDir.exists())
            workspaceDocDir.mkdirs();

        FileWriter fw = null;
        try {
            fw = new FileWriter(workspaceFileName);
            fw.write(contents, 0, contents.length());
            fw.flush();
        }
        catch (java.io.IOException ex) {
            MessageHandler.error(ex);
        }
        finally {
            try { fw.close(); } catch (Exception e) { }
        }
    }

    /**
     * Save an HTML description of the workspace template to the installation directory.
     *
     * @param applicationName the application name
     * @param workspaceTemplateName the workspace template name
     * @param contents string containing the workspace description
     */
    public void setWorkspaceTemplateDescription(String applicationName, String workspaceTemplateName, String contents) {
        if( !isDirectoryName(applicationName) || !isDirectoryName(workspaceTemplateName))
            throw new IllegalArgumentException("Workspace template name \"" + workspaceTemplateName + "\" is not valid.");

        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
        String subdirectoryName = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + File.separator + applicationName;

        String workspaceTemplateDirName = 
            rootDirectoryName + File.separator + subdirectoryName + File.separator + workspaceTemplateName;
        String workspaceTemplateFileName = 
            workspaceTemplateDirName + File.separator + "doc" + File.separator + "workspace.html";

        File workspaceTemplateDocDir = new File(workspaceTemplateDirName + File.separator + "doc");
        if (!workspaceTemplateDocDir.exists())
            workspaceTemplateDocDir.mkdirs();

        try {
            FileWriter fw = new FileWriter(workspaceTemplateFileName);
            fw.write(contents, 0, contents.length());
            fw.flush();
            fw.close();
        }
        catch (java.io.IOException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Is the name a single directory name inside its parent directory?
     * @param name the name
     * @return <code>true</code> if the name denotes a direct child directory; <code>false</code> otherwise
     */
    private static boolean isDirectoryName(String name) {
        return name != null && name.length() > 0 &&
            !".".equals(name) && !"..".equals(name) &&
            name.equals(new File(name).getName());
    }

    /**
     * Fill the server properties into the HTML files of the server documentation directory.
     *
     * @param profile a map of properties for a templatization
     */

    public void storeServerDescription(Map<String,?> profile) {
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
        File docServerDirectory = new File(rootDirectoryName + File.separator + "doc" + File.separator + "server");
        if (!docServerDirectory.isDirectory())
            return;
        // add workspace parameters to the profile
        Map<String,Object> localProfile = new HashMap<String,Object>(profile);
        localProfile.put("SERVER_NAME", WorkspaceServerImpl.serverName);
        localProfile.put("SERVER_ID", this.serverID);
        localProfile.put("CREATED_HOST", this.createdHost);
        localProfile.put("CREATED_BY", this.createdBy);
        localProfile.put("CREATED_ON", this.createdOn);
        localProfile.put("OS_ARCH", System.getProperty("os.arch"));
        localProfile.put("OS_NAME", System.getProperty("os.name"));
        localProfile.put("ADMIN_EMAIL", System.getProperty("com.valranix.alliance.server.adminEmail", ""));
        // go through all *.html and *.htm files 
        // and output templetized text files
        File[] htmlFiles = 
            docServerDirectory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if (!name.endsWith(".html") && !name.endsWith(".htm"))
                            return false;
                        return true;
                    }
                }
                                         );
        for (File htmlFile : htmlFiles) {
            File tmpFile = null; 
            BufferedReader br = null;
            BufferedWriter bw = null;
            try {
                tmpFile = File.createTempFile("server", ".html");
                AllianceIOUtil.copyFile(htmlFile, tmpFile);
                br = new BufferedReader(new FileReader(tmpFile));
                bw = new BufferedWriter(new FileWriter(htmlFile));
                StorageManagerImpl.translate(br, bw, localProfile);
            }
            catch (IOException e) { /* ignore errors */ }
            finally {
                try { br.close(); bw.close(); tmpFile.delete(); } catch (Exception e) { }
            }
        }
    }

    /**
     * Save the workspace server into persistent storage.
     * @see WorkspaceServerImpl#readObject
     */
    public void store() {
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
        ObjectOutput out = null;

        try{
            out = BeanFactory.getObjectOutput(rootDirectoryName, "server");
            out.writeObject(this);
            out.flush();
        } catch(IOException ex) {
            MessageHandler.error(ex);
        } finally {
            try {
                if (out != null)
                    out.close();
            }
            catch(Throwable e) {}
        }
    }

    /**
     * Start a timing thread for storing workspaces.
     *
     */
    public void startStorageThread() {
        if (saveInterval > 0) {
            StoreThread storeTask = new StoreThread(saveInterval);
            storeTask.startStorage("WorkspaceServer Store");
        }
    }

    /**
     * Start a timing thread for just-in-time storing of workspaces.
     *
     */
    public void startClientExitStorageThread() {
        StoreThread storeTask = new StoreThread(0);
        storeTask.startStorage("WorkspaceServer.ClientExitStorageThread");
    }

    /**
     * Store the workspaces that have been modified and
     * and update startup properties.
     */
    public void storeWorkspaces() {
        Set<WorkspaceEntryImpl> workspaceSet = Collections.<WorkspaceEntryImpl>emptySet();
        
        synchronized(this.workspaces)
        {
            workspaceSet = new HashSet(this.workspaces.keySet());
        }

        // Go through all of the workspaces of only active workspaces
        for (WorkspaceEntryImpl workspaceEntry : workspaceSet) {
            if (workspaceEntry instanceof WorkspaceImpl) {
                WorkspaceImpl workspace = (WorkspaceImpl )workspaceEntry;
                // Store a workspace's serialization directly.
                workspace.update();

                // Update workpace's startup properties, if needed
                ServiceID workspaceID = workspace.getWorkspaceID();
                if (this.startupPropertiesNeedUpdate.contains(workspaceID)) {
                    try {
                        updateStartupProperties(workspaceID);
                    } catch(WorkspaceUnavailableException ex) {
                        MessageHandler.error(ex, workspaceID.toString());
                    }
                }
            }
        }
    }

    /**
     * Start a timing thread for updating workspaces class loaders.
     *
     */
    public void startUpdateThread() {
        if (updateInterval > 0) {
            UpdateClassLoaderThread updateTask = new UpdateClassLoaderThread(updateInterval);
            updateTask.startUpdate("WorkspaceServer-ClassLoaderUpdate");
        }
    }

    /**
     * Update the class loaders of the active workspaces.
     */
    public void updateWorkspaces() {
        try {
            // Update the workspaces
            // Note: we clone the workspace map
            for (WorkspaceEntryImpl workspaceEntry : new HashSet<WorkspaceEntryImpl>(this.workspaces.keySet())) {
                // Update one workspace at a time for currently active workspaces
                if (workspaceEntry instanceof WorkspaceImpl) {
                    WorkspaceImpl workspace = (WorkspaceImpl)workspaceEntry;
        
                    LanguageManagerImpl lmi = workspace.getLanguageManager();
                    // Cycle through the class loaders of the workspace
                    for (Iterator clnItr = lmi.getClassLoaderNames().iterator(); clnItr.hasNext(); ) {
                        String classLoaderName = (String)clnItr.next();
                        if (!lmi.isClassLoaderUpToDate(classLoaderName)) {
                            MessageHandler.debug(100, "Updating class loader '" + classLoaderName + "'.");
                            lmi.updateClassLoader(classLoaderName);
                        }
                    }
                }
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Terminate the server JVM.
     */
    public void close() {
        System.exit(0);
    }

    /**
     * The automatic storage class.
     *
     */
    public class StoreThread implements Runnable {
        int storeInterval = 0;
        Thread timeThread = null;

        /**
	 * Create an <code>StoreThread</code> instance.
	 *
	 * @param interval the store interval
	 */
        public StoreThread(int interval) {
            this.storeInterval = interval;
        }

        /**
	 * Start periodic storing.
	 *
	 * @param threadName the name of new thread
	 */
        public void startStorage(String threadName) {
            this.timeThread = new Thread(this, threadName);
            this.timeThread.setPriority(Thread.currentThread().getPriority() - 2);
            this.timeThread.start();
        }

        /**
	 * Run this thread to do the storing periodically.
	 */
        public void run() {
            boolean running = true;
            boolean printOnce = true;
            while(running) {
                try {
                    synchronized(this.timeThread) {
                        Thread.sleep(1000 * this.storeInterval);
                    }

                    if( this.storeInterval == 0) {
                        MessageHandler.debug("Saving modified workspaces as soon as possible (request)");
                        storeWorkspaces();
                        running = false;
                    } else {
                        if( printOnce) {
                            MessageHandler.debug("Saving modified workspaces (interval = " + this.storeInterval + " seconds)");
                            printOnce = false;
                        }
                        storeWorkspaces();
                    }
                } catch (Throwable t) {
                    MessageHandler.error(t);
                    MessageHandler.information("An exception was encountered, continuing the storage thread.");
                }
            }
        }
    }

    /**
     * The automatic class loaders update class.
     *
     */
    public class UpdateClassLoaderThread implements Runnable {
        int updateInterval = 0;
        Thread timeThread = null;

        /**
	 * Create an <code>UpdateClassLoaderThread</code> instance.
	 *
	 * @param interval the update interval
	 */
        public UpdateClassLoaderThread(int interval) {
            this.updateInterval = interval;
        }

        /**
	 * Start periodic updating.
	 *
	 * @param threadName the name of new thread
	 */
        public void startUpdate(String threadName) {
            this.timeThread = new Thread(this, threadName);
            this.timeThread.setPriority(Thread.currentThread().getPriority() - 2);
            this.timeThread.start();
        }

        /**
	 * Run this thread to do the class loader updates periodically.
	 */
        public void run() {
            boolean running = true;
            boolean printOnce = true;
            while(running) {
                try {
                    synchronized(this.timeThread) {
                        Thread.sleep(1000 * this.updateInterval);
                    }

                    if( this.updateInterval == 0) {
                        MessageHandler.debug("Updating workspace class loaders as soon as possible (request)");
                        updateWorkspaces();
                        running = false;
                    } else {
                        if( printOnce) {
                            MessageHandler.debug("Updating workspace class loaders (interval = " + this.updateInterval + " seconds)");
                            printOnce = false;
                        }
                        updateWorkspaces();
                    }
                } catch (Throwable t) {
                    MessageHandler.error(t);
                    MessageHandler.information("An exception was encountered, continuing the workspace class loader update thread.");
                }
            }
        }
    }

    /**
     * Generate a request to run the garbage collector.
     */
    public void gc() {
        Runnable gcRunnable = new Runnable() {
                public void run() {
                    System.gc();
                }
            };

        Thread t = new Thread(gcRunnable, "WorkspaceServer-GC");
        t.start();
    }

    /**
     * Start a class server on the specified socket.
     * @param socket the server socket
     * @param verbose use verbose messages?
     * @param isSecure is the socket a secure socket?
     * @return the class server if success; <code>null</code> otherwise
     * @see #main(String[])
     */
    public static AllianceClassServer startClassServer(ServerSocket socket, boolean verbose, boolean isSecure) {
        try {
            AllianceClassServer classServer = new AllianceClassServer(socket, verbose, isSecure);
            classServer.setName("AllianceClassServer" + classServer.getName().substring("Thread".length()));
            classServer.start();
            return classServer;
        } catch(IOException e) {
            MessageHandler.error(e);
        }

        return null;
    }

    /**
     * Debugging:  Send all internal collections to the log.
     */
    public void dump() {
        MessageHandler.debug("WorkspaceServer Internals:");
        MessageHandler.debug("Workspaces:");
        Iterator i = this.workspaces.keySet().iterator();
        while( i.hasNext()) {
            WorkspaceEntryImpl workspace = (WorkspaceEntryImpl)i.next();
            ServiceID workspaceID = workspace.getWorkspaceID();
            String workspaceName = this.workspaces.get(workspace);

            MessageHandler.debug((workspace instanceof WorkspaceImpl ? "(W)" : "(X)") +
                                 " workspaceID: " + workspaceID + " workspaceName: " + workspaceName);
        }

        MessageHandler.debug("Workspace Names:");
        i = this.workspaceNames.keySet().iterator();
        while( i.hasNext()) {
            String workspaceName = (String)i.next();
            WorkspaceEntryImpl workspace = this.workspaceNames.get(workspaceName);
            ServiceID workspaceID = workspace == null ? null : workspace.getWorkspaceID();

            MessageHandler.debug((workspace instanceof WorkspaceImpl ? "(W)" : "(X)") +
                                 " workspaceID: " + workspaceID + " workspaceName: " + workspaceName);
        }

        MessageHandler.debug("Join Managers:");
        i = this.workspaceJoinManagers.keySet().iterator();
        while( i.hasNext()) {
            WorkspaceEntryImpl workspace = (WorkspaceEntryImpl)i.next();
            JoinManager joinMgr = this.workspaceJoinManagers.get(workspace);
            String workspaceName = this.workspaces.get(workspace);
            ServiceID workspaceID = workspace.getWorkspaceID();

            Entry[] entries = joinMgr.getAttributes();

            MessageHandler.debug((workspace instanceof WorkspaceImpl ? "(W)" : "(X)") +
                                 " workspaceID: " + workspaceID + " workspaceName: " + workspaceName);
            MessageHandler.debug("  Registered with " + joinMgr.getJoinSet().length + " name service(s).");
            MessageHandler.debug("  Entries:");
            for( int j = 0; j < entries.length; j++) {
                MessageHandler.debug("    " + j + ": " + entries[j]);
            }
        }
    }

    /**
     * Query to see if the workspace server is running.
     *
     * @return <code>true</code> if there is a workspace server running;
     *         <code>false</code> otherwise
     */
    public static boolean isServerRunning() {
        // Return true if we are running the class locally
        if (WorkspaceServerImpl.workspaceServer != null)
            return true;

        if (WorkspaceServerImpl.defaultServerURLString != null) {
            //If this is started from the command line we need to check for another one
            InputStream is = null;
            try {
                URL defaultServerURL =  new URL("http://" + WorkspaceServerManager.getLocalHostName()
                                                + ":" + WorkspaceServerImpl.httpPort + "/" + "server.lck");
                is = defaultServerURL.openStream();
            } catch(Exception ex) {
                return false;
            } finally {
                try { is.close(); } catch(Exception ex) {}
            }
            return true;
        } else {
            return AllianceUtility.isServerRunning();
        }
    }

    public static boolean writeLockFile(ServiceID serverID) {
        // Write a lock file for this workspace server
        String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
        String lockFileName = rootDirectoryName + File.separator + "server.lck";
        File lockFile = new File(lockFileName);

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(lockFile));
            writer.println(serverID.toString());
            lockFile.deleteOnExit();
        } catch(IOException ex) {
            MessageHandler.error(ex);
            return false;
        } finally {
            try{ writer.close(); } catch(Exception ex) {}
        }

        return true;
    }

    public static boolean startReggie() {
        try {
            // Attempt to start reggie internally.
            String jiniDir = AllianceUtility.getAllianceRootDirectory() + File.separator + "lib" + File.separator + "JINI" + File.separator;

            String classpath = jiniDir + "reggie.jar";
            String codebase = System.getProperty("java.rmi.server.codebase");  // java.rmi.server.codebase
            String configDir = AllianceUtility.getAllianceRootDirectory() + File.separator + "etc";
            String mypolicy = configDir + File.separator + "policy.all";

            File f = null;
            f = File.createTempFile("jrmp-reggie" , ".config");
            PrintStream ps = new PrintStream(new FileOutputStream(f));
            // reggie keeps its default exporter (Jini ERI): Java 17 has no rmic stubs, and its JRMP
            // proxies refuse the methods reggie's admin interfaces declare outside Remote
            ps.println("com.sun.jini.reggie {");
            String[] groups = WorkspaceServerManager.getDefaultGroups();
            if (groups != null) {
                ps.print(" initialMemberGroups = new String[] {");
                if(groups.length > 0) {
                    ps.print("\"");
                    ps.print(groups[0]);
                    ps.print("\"");
                    for (int i=1;i<groups.length;i++) {
                        ps.print(",\"");
                        ps.print(groups[i]);
                        ps.print("\"");
                    }
                }
                ps.println("};");
            }
            ps.println(" initialUnicastDiscoveryPort = " + jiniPort + ";");
            ps.println("}");
            ps.close();

            String configFile = f.getPath();

            String[] myconfig = {configFile};

            NonActivatableServiceDescriptor nasd = new NonActivatableServiceDescriptor(
                                                                                       // the codebase
                                                                                       codebase,
                                                                                       // the policy file to set the java.security.policy property to.
                                                                                       mypolicy,
                                                                                       // this is the classpath
                                                                                       classpath,
                                                                                       // this is the main class file (impl)
                                                                                       "com.sun.jini.reggie.TransientRegistrarImpl",
                                                                                       // this is the configuration file array we made above
                                                                                       myconfig);

            String[] noOpts = new String[0];
            ConfigurationFile cf = new ConfigurationFile(noOpts);
            WorkspaceServerImpl.registrar = (NonActivatableServiceDescriptor.Created)nasd.create(cf);
            f.deleteOnExit();
        } catch(Exception ex) {
            MessageHandler.error(ex, "Error starting reggie");
            return false;
        }

        return true;
    }

    /**
     * Returns the default server URL String -- there is currently only one default server per class server.
     * @return the default URL String for the server
     */

    public static String getDefaultServerURLString() {
        return defaultServerURLString;
    }

    /**
     * Return the code base statically or non-statically.
     * @return the code base
     */
    public String getCodeBase() { return WorkspaceServerImpl.getCodeBaseStatically(); }
    
    public static String getCodeBaseStatically() {
        return WorkspaceServerImpl.getDefaultServerURLString() + "server" + "/" + "classes" + "/";
    }

    /**
     * Return the default server name, the local host name.
     * @return the default server name
     */
    protected static String getDefaultServerName() {
        String serverName = null;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            if (localHost != null)
                serverName = localHost.getHostName();
        } catch (UnknownHostException ex) {
            serverName = "localhost";
        }
        return serverName;
    }

    /**
     * Initialize the security policy and security manager for RMI and reggie.
     */
    protected static void initSecurityForRMIandReggie() {
        // Need to set the securityPolicy property before setting a RMISecurityManager
        String securityPolicyProp = System.getProperty("java.security.policy");
        if( securityPolicyProp == null) {
            securityPolicyProp = AllianceUtility.getAllianceRootDirectory() + File.separator +
                                 "etc" + File.separator + "policy.all";
            System.setProperty("java.security.policy", securityPolicyProp);
        }

        // Set up the security manager
        System.setSecurityManager(new RMISecurityManager());
    }

    /**
     * Does the server have this license?
     * @param licenseName the license name
     * @return <code>true</code> if the server has the license; <code>false</code> otherwise
     */
    public boolean hasLicense(String licenseName) {
        return LicenseManager.hasLicense(licenseName);
    }

    /**
     * Return the license for the specifed product.
     * @param licenseName the license name
     * @return the license
     */
    public License getLicense(String licenseName) {
        return LicenseManager.getLicense(licenseName);
    }

    /**
     * Return the license for the specifed product.
     * @return the license
     */
    public WorkspaceServerLicense getLicense() {
        return (WorkspaceServerLicense)getLicense(WorkspaceServerImpl.productInfo.getProductID());
    }

    /**
     * Revalidate all licenses that are about to expire.
     * @return a mapping of the still unvalidated licenses and exceptions
     */
    public Map<String,LicenseValidationException> revalidateLicenses() {
        return LicenseManager.revalidateLicenses();
    }


    /**
     * Initialize the look and feel attributes.
     */
    protected static void initLAF() {
        // Assign custom UI delegates, also when running headless
        UIManager.put("LabelUI", "com.valranix.alliance.component.client.swing.plaf.BasicLabelUI");
        UIManager.put("OptionPaneUI", "com.valranix.alliance.component.client.swing.plaf.BasicOptionPaneUI");
        UIManager.put("ToolBarUI", "com.valranix.alliance.component.client.swing.plaf.BasicToolBarUI");

        if (!GraphicsEnvironment.isHeadless()) {
            // Mac
            String aquaLookAndFeel = "apple.laf.AquaLookAndFeel";

            // Motif
            String motifLookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

            // Windows
            String windowsLookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

            // Set the default to motif.
            String currentLookAndFeel = motifLookAndFeel;

            // Determine which L&F to use
            String osName = System.getProperty("os.name");
            if (osName != null) {
                if (osName.startsWith("Windows")) {
                    currentLookAndFeel = windowsLookAndFeel;
                } else {
                    if (osName.startsWith("Mac")) {
                        currentLookAndFeel = aquaLookAndFeel;
                        String productString = productInfo.getProductName();
                        System.setProperty("apple.awt.brushMetalLook", "true");
                        System.setProperty("apple.laf.useScreenMenuBar", "true");
                        System.setProperty("com.apple.mrj.application.apple.menu.about.name", productString);
                        System.setProperty("apple.awt.showGrowBox","true");
                        System.setProperty("com.apple.mrj.application.growbox.intrudes","false");
                        System.setProperty("javax.swing.adjustPopupLocationToFit", "false");
                    }
                }
            }

            try {
                UIManager.setLookAndFeel(currentLookAndFeel);
            } catch (Exception ex) {
                MessageHandler.error(ex, "Failed loading L&F: " + currentLookAndFeel);
            }
        }
    }

    /**
     * Start a workspace server.  This method decodes the command line
     * arguments and fires up the workspace server.
     *
     * @param args command line arguments
     */
    public static void main(String args[]) {
        initLAF();

        Handler handler = new MessageLoggingHandler();
        Logger logger = Logger.getLogger("");
        Handler[] handlers = logger.getHandlers();
        for (int i = 0; i < handlers.length; i++)
            logger.removeHandler(handlers[i]);
        logger.addHandler(handler);
        handler.setLevel(Level.ALL);

        String rootDir = AllianceUtility.getAllianceRootDirectory();
        if (rootDir == null) {
            MessageHandler.information("\"com.valranix.alliance.rootdir\" Java property is required.");
            System.exit(-1);
        }

        WorkspaceServerImpl.initSecurityForRMIandReggie();

        boolean logging = false;
        String logFileName = null;

        // Process command line aguments for logging first
        for(int i = 0; i < args.length; i++) {
            if( args[i].compareToIgnoreCase("-log") == 0) {
                logging = true;
                if( i+1 == args.length || args[i+1].startsWith("-"))
                    // default log file name
                    logFileName = MessageHandler.getLogFileName(rootDir + File.separator + "logs");
                else
                    // user supplied log file name
                    logFileName = args[++i];
                break;
            }
        }

        // Enable logging
        // enable logging if it is specified on command line
        if (logging && !MessageHandler.enableLogging(logFileName)) {
            MessageHandler.information("Cannot enable logging -- may be running as the wrong user");
            System.exit(1);    // terminate with error status
        }

        String jiniGroupProp = System.getProperty("JINI.group", "NouveauAlliance");
        try {
            for(int i = 0; i < args.length; i++) {
                if( args[i].compareToIgnoreCase("-port") == 0)
                    WorkspaceServerImpl.httpPort = Integer.parseInt(args[++i]);
                else if( args[i].compareToIgnoreCase("-sport") == 0)
                    WorkspaceServerImpl.httpsPort = Integer.parseInt(args[++i]);
                else if( args[i].compareToIgnoreCase("-server") == 0) {
                    if( i+1 == args.length || args[i+1].startsWith("-")) {
                        WorkspaceServerImpl.serverClassName =
                            AllianceUtility.aliasMap.get("server.default");
                        if( WorkspaceServerImpl.serverClassName == null)
                            MessageHandler.information("The -server option alias 'server.DEFAULT' not secified.");
                    } else {
                        ++i;
                        if( WorkspaceServerImpl.serverClassName == null)
                            WorkspaceServerImpl.serverClassName = args[i];
                    }
                } else if( args[i].compareToIgnoreCase("-serverName") == 0)
                    WorkspaceServerImpl.serverName = args[++i];
                else if( args[i].compareToIgnoreCase("-save") == 0)
                    WorkspaceServerImpl.saveInterval = Integer.parseInt(args[++i]);
                else if( args[i].compareToIgnoreCase("-update") == 0)
                    WorkspaceServerImpl.updateInterval = Integer.parseInt(args[++i]);
                else if( args[i].compareToIgnoreCase("-notifiers") == 0)
                    WorkspaceServerImpl.notifiers = Integer.parseInt(args[++i]);
                else if( args[i].compareToIgnoreCase("-license") == 0) {
                    WorkspaceServerImpl.license = args[++i];
                } else if( args[i].compareToIgnoreCase("-jiniHost") == 0)
                    WorkspaceServerImpl.jiniHost = args[++i];
                else if( args[i].compareToIgnoreCase("-jiniPort") == 0)
                    WorkspaceServerImpl.jiniPort = Integer.parseInt(args[++i]);
                else if( args[i].compareToIgnoreCase("-jiniGroup") == 0)
                    jiniGroupProp = args[++i];
                else if( args[i].compareToIgnoreCase("-password") == 0)
                    WorkspaceServerImpl.serverPassword = args[++i];
                else if( args[i].compareToIgnoreCase("-encryption") == 0) {
                    i++;
                    if( "NEVER".compareToIgnoreCase(args[i]) == 0)
                        WorkspaceServerImpl.encryptionMode = NEVER_ENCRYPT;
                    else if( "ALWAYS".compareToIgnoreCase(args[i]) == 0)
                        WorkspaceServerImpl.encryptionMode = ALWAYS_ENCRYPT;
                    else if( "OPTIONAL".compareToIgnoreCase(args[i]) == 0)
                        WorkspaceServerImpl.encryptionMode = OPTIONALLY_ENCRYPT;
                    else
                        AllianceUtility.usageError(AllianceUtility.START_SERVER);
                } else if( args[i].compareToIgnoreCase("-authentication") == 0) {
                    i++;
                    if( "NEVER".compareToIgnoreCase(args[i]) == 0)
                        WorkspaceServerImpl.authenticationMode = NEVER_AUTHENTICATE;
                    else if( "ALWAYS".compareToIgnoreCase(args[i]) == 0)
                        WorkspaceServerImpl.authenticationMode = ALWAYS_AUTHENTICATE;
                    else if( "OPTIONAL".compareToIgnoreCase(args[i]) == 0)
                        WorkspaceServerImpl.authenticationMode = OPTIONALLY_AUTHENTICATE;
                    else
                        AllianceUtility.usageError(AllianceUtility.START_SERVER);
                } else if( args[i].compareToIgnoreCase("-log") == 0) {
                    if( i+1 == args.length || args[i+1].startsWith("-"))
                        ;
                    else
                        ++i;    // we already saw the logfile name above
                } else if( args[i].compareToIgnoreCase("-verbose") == 0)
                    WorkspaceServerImpl.verbose = true;
                else if( args[i].compareToIgnoreCase("-version") == 0) {
                    System.out.println(productInfo.getProductName() + " - Version " +
                                       productInfo.getProductVersion());
                    System.exit(0);
                } else if( args[i].compareToIgnoreCase("-help") == 0)
                    AllianceUtility.usageError(AllianceUtility.START_SERVER);
                else {
                    MessageHandler.information("Unknown option '" + args[i] + "'");
                    AllianceUtility.usageError(AllianceUtility.START_SERVER);
                }
            }

        } catch( ArrayIndexOutOfBoundsException ae) {
            AllianceUtility.usageError(AllianceUtility.START_SERVER);
        }

        AsyncCallback.fNumNotifiers = WorkspaceServerImpl.notifiers;
        // If server name was not set, then set default server name
        if( WorkspaceServerImpl.serverName == null)
            WorkspaceServerImpl.serverName = WorkspaceServerImpl.getDefaultServerName();

        MessageHandler.initializeDefaultLevel();

        // Define the default server URL string to be used for class loading (only one served per class-server)
        WorkspaceServerImpl.defaultServerURLString = "http://" + WorkspaceServerImpl.getDefaultServerName() +
                                                     ":" + WorkspaceServerImpl.httpPort + "/";

        // Put in our default JNDI properties by default
        if( System.getProperty("javax.naming.factory.initial") == null) {
            System.setProperty("javax.naming.factory.initial",
                               "com.valranix.alliance.component.naming.workspace.AllianceInitialContextFactoryImpl");
            System.setProperty("java.naming.provider.url",
                               WorkspaceServerImpl.defaultServerURLString + "/" + "server");
        }

        // Set the trustStore from the installation directory
        if( System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", AllianceUtility.getAllianceRootDirectory() +
                               File.separator + "etc" + File.separator + "keyfile");
        }

        SecurityUtilities.initializeSecuritySettings();
        SecurityUtilities.initializeClientSecuritySettings();

        // init to codebase system property or based on the default Url string - must be passed as property
        String codebase = System.getProperty("java.rmi.server.codebase");
        if( codebase == null) {
            codebase = WorkspaceServerImpl.getCodeBaseStatically();
            System.setProperty("java.rmi.server.codebase", codebase);
        }

        // Get the URL to work with directly
        URL.setURLStreamHandlerFactory(new AllianceURLStreamHandlerFactory());

        try {
            // Tell the AllianceClassServer about the secure socket factory
            NamedSocketFactory.setSocketFactory(new NamedSocketFactory());

            // Now initialize the class server
            if( WorkspaceServerImpl.isServerRunning()) {
                MessageHandler.information("Another server is already running using this port (" +
                                           WorkspaceServerImpl.httpPort + "). Terminating. " +
                                           "Please locate and stop this other server, then restart this server.");
                System.exit(-1);
            }

            ServerSocket socket = new ServerSocket(WorkspaceServerImpl.httpPort ,
                                                   0, InetAddress.getLocalHost());
            WorkspaceServerImpl.classServer = WorkspaceServerImpl.startClassServer(socket, WorkspaceServerImpl.verbose, false);
            if( WorkspaceServerImpl.classServer == null) {
                MessageHandler.information("Cannot start the Alliance Class Server. Terminating.");
                System.exit(-1);
            }

            // If we want to use secure connections, then we need to use the secure socket factory
            String JSSEProviderEnabled =
                System.getProperty("com.valranix.alliance.security.JSSEProviderEnabled",Boolean.TRUE.toString());
            if ((WorkspaceServerImpl.httpsPort > 0) ||
                (WorkspaceServerImpl.authenticationMode != NEVER_AUTHENTICATE &&
                 JSSEProviderEnabled.compareToIgnoreCase(Boolean.TRUE.toString())==0))
            {
                MessageHandler.debug("JSSE is enabled for starting secure class server");
                if (WorkspaceServerImpl.httpsPort == 0)
                    WorkspaceServerImpl.httpsPort =
                        Integer.getInteger("com.valranix.alliance.server.httpsPort", AllianceUtility.DEFAULT_SERVER_SECURE_PORT);
                ServerSocket ssocket = SecurityUtilities.getSecureServerSocket(WorkspaceServerImpl.httpsPort ,
                                                                               0, InetAddress.getLocalHost());
                WorkspaceServerImpl.secureClassServer = WorkspaceServerImpl.startClassServer(ssocket,
                                                                                             WorkspaceServerImpl.verbose, true);

                if( WorkspaceServerImpl.secureClassServer == null) {
                    MessageHandler.information("Cannot start the Secure Alliance Class Server. Terminating.");
                    System.exit(-1);
                }

            } else {
                MessageHandler.debug("JSSE is disabled for starting secure class server");
            }

            // Initialize the mime types
            String MIMETypesPath = AllianceUtility.getAllianceRootDirectory() + File.separator + "etc" + File.separator + "mime.types";
            try {
                MIMETypeLookup.setMIMETypesFile(new File(MIMETypesPath).toURL());
            } catch (MalformedURLException ex) {
                MessageHandler.error(ex, "Error initializing MIME types.");
            } catch (java.io.IOException ex) {
                MessageHandler.error(ex, "Error initializing MIME types.");
            }

        } catch(Exception e) {
            MessageHandler.error(e);
            System.exit(-1);
        }

        // Initialize the Reggie compatibility flag
        String jini2compat = System.getProperty("com.sun.jini.reggie.enableImplToStubReplacement");
        if( jini2compat == null)
            System.setProperty("com.sun.jini.reggie.enableImplToStubReplacement", Boolean.TRUE.toString());

        // Initialize the jini host if necessary.
        if( WorkspaceServerImpl.jiniHost == null) {
            WorkspaceServerImpl.jiniHost = System.getProperty("com.valranix.alliance.server.jiniHost");

            if( WorkspaceServerImpl.jiniHost == null) {
                // Set the host running jini to the be the local host
                try {
                    WorkspaceServerImpl.jiniHost = WorkspaceServerManager.getLocalHostName();
                } catch(UnknownHostException ex) {
                    MessageHandler.error(ex, "Cannot get local host name");
                    System.exit(-1);
                }
            }
        }


        ObjectInput in = null;
        try {
            // Recreate or create a new workspace server instance
            in = BeanFactory.getObjectInput(rootDir, "server");
            if (in == null) {
                WorkspaceServerImpl.workspaceServer = new WorkspaceServerImpl();
                WorkspaceServerImpl.workspaceServer.serverID = WorkspaceServerManager.newServiceID();
                WorkspaceServerImpl.workspaceServer.store();

                Map<String, Object> profile = Collections.emptyMap();
                WorkspaceServerImpl.workspaceServer.storeServerDescription(profile);
            }
            else {
                WorkspaceServerImpl.workspaceServer =
                    (WorkspaceServerImpl)in.readObject();
                if (WorkspaceServerImpl.workspaceServer.serverID == null) {
                    MessageHandler.information("Cannot locate serverID for this server. Terminating.");
                    System.exit(-1);
                }
            }

            MessageHandler.information("Server starting. ServerID: " + WorkspaceServerImpl.workspaceServer.serverID);

            // check if the server has a password
            String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
            if (WorkspaceServerImpl.serverPassword != null) {
                if (SecurityUtilities.hasServerPassword(rootDirectoryName)) {
                    MessageHandler.debug("Checking server password ...");
                    if (!SecurityUtilities.isServerPassword(rootDirectoryName, WorkspaceServerImpl.serverPassword)) {
                        MessageHandler.information("Terminating the Alliance server due to incorrect server password.");
                        MessageHandler.information("Please re-check and re-enter your server password.");
                        System.exit(-1);
                    }
                    else {
                        MessageHandler.debug("... server password is correct.");
                    }
                }
                else {
                    MessageHandler.information("The server does not have a password -- ignored.");
                    MessageHandler.information("Use the 'alliance -admin setPassword' tool to set a password.");
                    WorkspaceServerImpl.serverPassword = null;
                }
            }
            else {
                if (SecurityUtilities.hasServerPassword(rootDirectoryName)) {
                    MessageHandler.information("The Nouveau Alliance server requires a password to be given.");
                    MessageHandler.information("Please use the '-password' option to specify a password when starting the server.");
                    System.exit(-1);
                }
            }

            //Validate the server license
            WorkspaceServerLicense serverLicense = null;

            try {
                serverLicense = new WorkspaceServerLicense(WorkspaceServerImpl.productInfo.getProductID());
                serverLicense.setWorkspaceServerID(WorkspaceServerImpl.workspaceServer.getWorkspaceServerID());
                LicenseManager.validateLicense("ValraNix", serverLicense, ValraNixLicenseInfo.key, true);

                MessageHandler.information(serverLicense.getLicenseType().toExternalForm());
                if( MessageHandler.getDebugLevel() < 99)
                    MessageHandler.information("License type: " + serverLicense.getLicenseType());
                else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    serverLicense.printLicense(new PrintStream(bos));
                    MessageHandler.debug(99, bos.toString());
                }
            } catch(Exception ex) {
                MessageHandler.error(ex, "Error validating license for " + WorkspaceServerImpl.productInfo.getProductID());
            }

            // For a personal license, restore the requested security modes, secure class server
            // and Jini groups once the license changes to another license type.
            LicenseType licenseType = serverLicense.getLicenseType();
            if( licenseType.equals(LicenseType.personal)) {
                final int f_encryptionMode = WorkspaceServerImpl.encryptionMode;
                final int f_authenticationMode = WorkspaceServerImpl.authenticationMode;
                final String f_jiniGroupProp = jiniGroupProp;
                LicenseManager.addLicenseChangedListener(WorkspaceServerImpl.productInfo.getProductID(),
                                                         new LicenseChangeListener() {
                        public void licenseChanged(LicenseChangeEvent evt) {
                            WorkspaceServerImpl server = WorkspaceServerImpl.getWorkspaceServer();
                            if (server.shuttingDown)
                                return;

                            LicenseType licenseType = evt.getLicense().getLicenseType();
                            if (licenseType.equals(LicenseType.personal))
                                return;

                            WorkspaceServerImpl.encryptionMode = f_encryptionMode;
                            WorkspaceServerImpl.authenticationMode = f_authenticationMode;

                            // If we want to use secure connections then
                            // start the SSL secure socket server for class service
                            // if it has not started already.
                            String JSSEProviderEnabled =
                                System.getProperty("com.valranix.alliance.security.JSSEProviderEnabled",Boolean.TRUE.toString());
                            if (WorkspaceServerImpl.secureClassServer == null &&
                                (WorkspaceServerImpl.httpsPort > 0 ||
                                 (WorkspaceServerImpl.authenticationMode != 0 &&
                                  JSSEProviderEnabled.compareToIgnoreCase(Boolean.TRUE.toString())==0)))
                            {
                                MessageHandler.debug("JSSE is enabled for starting secure class server");
                                if (WorkspaceServerImpl.httpsPort == 0)
                                    WorkspaceServerImpl.httpsPort =
                                        Integer.getInteger("com.valranix.alliance.server.httpsPort", 8082);

                                try {
                                    ServerSocket ssocket = SecurityUtilities.getSecureServerSocket(WorkspaceServerImpl.httpsPort,
                                                                                                   0, InetAddress.getLocalHost());
                                    WorkspaceServerImpl.secureClassServer = WorkspaceServerImpl.startClassServer(ssocket,
                                                                                                                 WorkspaceServerImpl.verbose,
                                                                                                                 true);
                                } catch(UnknownHostException ex) {
                                }

                                if( WorkspaceServerImpl.secureClassServer == null) {
                                    MessageHandler.information("Cannot start the Secure Alliance Class Server. Terminating.");
                                }
                            }

                            String jiniGroupProp = f_jiniGroupProp;
                            if (!jiniGroupProp.equals(""))
                                jiniGroupProp += ",";
                            jiniGroupProp += server.getWorkspaceServerID();
                            System.setProperty("JINI.group", jiniGroupProp);

                            String[] groups = WorkspaceServerManager.parseGroups(f_jiniGroupProp);
                            try {
                                Lookups mgr = WorkspaceServerManager.getJoinLookupDiscoveryManager();
                                mgr.addGroups(groups);
                                mgr = WorkspaceServerManager.getBrowseLookupDiscoveryManager();
                                mgr.addGroups(groups);
                                if (registrar != null) {
                                    ((DiscoveryAdmin)registrar.impl).addMemberGroups(groups);
                                    ((JoinAdmin)registrar.impl).addLookupGroups(groups);
                                }
                            }
                            catch (Exception ex) {
                                MessageHandler.debug(ex, "Adding \"" +
                                                     f_jiniGroupProp +
                                                     "\" group(s) for discovery");
                            }

                            server.enableRemoteDatabaseAccess();

                            LicenseManager.removeLicenseChangeListener(WorkspaceServerImpl.productInfo.getProductID(),
                                                                       this);
                        }
                    });
            }

            // Turn off encryption/authentication for personal footprint
            if( serverLicense.getLicenseType().equals(LicenseType.personal)) {
                WorkspaceServerImpl.encryptionMode = 0;
                WorkspaceServerImpl.authenticationMode = 0;
                // we need an unique jini group for personal configuration
                System.setProperty("JINI.group", WorkspaceServerImpl.workspaceServer.serverID.toString());
            }
            else {
                if (!jiniGroupProp.equals(""))
                    jiniGroupProp += ",";
                jiniGroupProp += WorkspaceServerImpl.workspaceServer.serverID;
                System.setProperty("JINI.group", jiniGroupProp);
            }

            WorkspaceServerImpl.workspaceServer.initSystemProperties();

            try {
                if ( !startReggie())
                    MessageHandler.debug("Reggie not started internally.");

                WorkspaceServerManager.getFindLookupDiscoveryManager();
                WorkspaceServerManager.getJoinLookupDiscoveryManager();
            } catch(Exception ex) {
                MessageHandler.error(ex);
                System.exit(-1);
            }

            // Without an internal registrar, wait for registrars of the join groups
            if( WorkspaceServerImpl.registrar == null) {
                Lookups joinMgr = WorkspaceServerManager.getJoinLookupDiscoveryManager();
                String[] groups = joinMgr.getGroups();
                if( groups != null && groups.length > 0) {
                    String s = WorkspaceServerManager.groupsAsString(groups);
                    MessageHandler.information("Looking for registrars (" + s + ")...");
                    ServiceRegistrar[] registrars = joinMgr.waitForRegistrars();
                    if( registrars.length == 0) {
                        MessageHandler.information("No registrars found. Terminating.");
                        System.exit(-1);
                    }
                }
            }

            // Register the workspace server
            MessageHandler.information("Registering server \"" + WorkspaceServerImpl.workspaceServer.getWorkspaceServerName() + "\"...");
            WorkspaceServerImpl.registerWorkspaceServerWithJINI(WorkspaceServerImpl.workspaceServer);

            WorkspaceServerImpl.workspaceServer.setShutdownHook();

            if( !WorkspaceServerImpl.writeLockFile(WorkspaceServerImpl.workspaceServer.serverID))
                System.exit(-1);

            WorkspaceServerImpl.workspaceServer.startStorageThread();
            WorkspaceServerImpl.workspaceServer.startUpdateThread();
            WorkspaceServerManager.setWorkspaceServerByID(WorkspaceServerImpl.workspaceServer);

            WorkspaceServerImpl.workspaceServer.startDatabases();
            WorkspaceServerImpl.workspaceServer.initializeWorkspaces();

            MessageHandler.information("Nouveau Alliance Server '" +
                                       WorkspaceServerImpl.serverName +
                                       "' started.");

        } catch (Exception e) {
            MessageHandler.error(e);
            System.exit(-1);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch(Exception e) { }
        }
    }
}
