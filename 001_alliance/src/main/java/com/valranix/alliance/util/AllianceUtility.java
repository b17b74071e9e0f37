package com.valranix.alliance.util;

import com.valranix.alliance.service.language.AllianceClassLoader;
import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.sun.jini.thread.StreamPlugThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;

/**
 * Provides common methods necessary to start RMI, JINI, servers and clients.
 **/
public class AllianceUtility {

    //flags used by sub classes
    static public final int NULL_INTEGER = -1;
    /**
     * This shares the value -1 with NULL_INTEGER.
     */
    static public final int NO_ADMIN_OPERATION = NULL_INTEGER;
    static public final int ALL_OPS = 0;
    static public final int ALL_ADMIN = 1;
    static public final int SET_PASSWORD = 2;
    static public final int CHANGE_PASSWORD = 3;
    static public final int REMOVE_PASSWORD = 4;
    static public final int EXPORT = 5;
    static public final int IMPORT = 6;
    static public final int ENCRYPT = 7;
    static public final int DECRYPT = 8;
    static public final int START_JINI = 9;
    static public final int CREATE_WORKSPACE = 10;
    static public final int START_SERVER = 11;
    static public final int STOP_SERVER = 12;
    static public final int START_CLIENT = 13;
    static public final int COMMON_OPS = 14;

    /**
     * This array is indexed by constant + 1, because NO_ADMIN_OPERATION is -1.
     * operations[NO_ADMIN_OPERATION + 1] is "No Operation" and operations[START_SERVER + 1] is
     * "Start Server". A new constant needs its entry at the matching position.
     */
    static public final String[] operations ={
        "No Operation", "All Operations","All Administrator Operations", "Set Password",
        "Change Password", "Remove Password", "Export", "Import",
        "Encrypt", "Decrypt", "Start JINI", "Create Workspace",
        "Start Server", "Stop Server", "Start Client", "Common Operations"
        };

    /**
     * Default values for ports:
     **/
    static public final int DEFAULT_SERVER_PORT = 8081;
    /**
     * These defaults are repeated as literals in the usage text.
     */
    static public final int DEFAULT_SERVER_SECURE_PORT = 8082;
    static public final int DEFAULT_JDBC_PORT = 1527;
    static public final int DEFAULT_JINI_PORT = 4160;

    /**
     * Default values for time intervals:
     **/
    static public final int DEFAULT_WORKSPACE_SAVE_INTERVAL = 60;   // in seconds
    static public final int DEFAULT_WORKSPACE_UPDATE_INTERVAL = 300;  // in seconds
    static public final int DEFAULT_JINI_WAIT = 10;  // in seconds

    /**
     * Default values for notifier pooling
     **/
    static public final int DEFAULT_NUMBER_NOTIFIER_THREADS = 50;

    /**
     * This is built by the first usageError call.
     */
    static public Map<Object, List<String>> usageMessages = null;

    // Shared arguments.
    static String JINIGroup = null;
    static String JINIHost = null;
    /**
     * -1 and null mean unset until makeFinalSettings fills them.
     */
    static int JINIPort = -1;
    static int JINIWait = -1;

    static String allianceRootDirectoryName = null;
    static URL allianceRootPath = null;

    static String javahome = null;
    static String configFileName = null;
    static String operatingSystemName = System.getProperty("os.name");

    static Thread timeThread = null;

    //process selectors
    static boolean client = false;
    static boolean jini = false;
    static boolean server = false;
    static boolean admin = true;


    static boolean hostFlag = false;
    static boolean portFlag = false;
    static boolean sportFlag = false;

    // arguments values (may need to be saved)
    static String serverName = null;
    static String clientClassName = null;
    static String serverClassName = null;
    static String workspaceName = null;
    static boolean useGUI = false;
    static boolean noTrayIcon = false;
    static boolean noWindow = false;
    static String clientMessage = null;
    static String hostAddress = null;
    static String hostName = null;
    static int port = -1;
    static int sport = -1;

    // Configuration maps (set from the configuration file)
    static Map<String, String> launcherConfigurationAppArgs = new HashMap<>();
    static Map<String, String> clientConfigurationJVMArgs = new HashMap<>();
    static Map<String, String> clientConfigurationAppArgs = new HashMap<>();
    static Map<String, String> serverConfigurationJVMArgs = new HashMap<>();
    static Map<String, String> serverConfigurationAppArgs = new HashMap<>();
    static Map<String, String> administratorConfigurationAppArgs = new HashMap<>();
    /**
     * Keys are ordered and matched by CaseIndependentStringComparator rather than by equals.
     */
    public static Map<String, String> aliasMap = new TreeMap<>(new CaseIndependentStringComparator());
    static boolean echoFlag = false;

    // local configuration resources cache. used when runnning under
    // java web start.
    static Map<String, String> localFileMap = null;

    /** Creates a new instance of AllianceUtility. */
    public AllianceUtility() {
        // The thread has no task, so it ends right after starting. Its object serves only as the
        // monitor for the timed waits in the execute methods.
        timeThread = new Thread("AllianceUtility-Timer");
        timeThread.setPriority(Thread.currentThread().getPriority()-2);
        timeThread.start();
    }

    /**
     * Get the current copyright notice.
     * This is typically used for copyright notices in the about box,
     * console tool and startup banner.
     *
     * @return String containing the copyright notice.
     */
    public static String getCopyrightNotice() {
        // Change the copyright year to the appropriate dates.
        final int initialCopyrightYear = 1999;
        // The end year is read from the clock on every call.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // change the company name
        return "Copyright " + initialCopyrightYear + "-" + thisYear +
        " Example Vendor, Inc.  All rights reserved.";
    }

    /** Get the user's vendor home directory in the user's system directory.
     * This is typically used to get a directory to store client-specific user information
     * such as client settings, user information, etc.
     *
     * @return File representing the user's vendor home directory. If the
     * result is non-null, the directory is created.
     */
    public static File getAllianceUserDirectory() {
        String userHome = System.getProperty("user.home");
        String osName = System.getProperty("os.name");
        // On Windows the result is "<home>\Application Data\Nouveau Systems", on Mac
        // "<home>/Library/Nouveau Systems", and elsewhere the hidden "<home>/.Nouveau Systems".
        if (osName.startsWith("Windows")) {
            userHome += File.separator + "Application Data" + File.separator + "Nouveau Systems";
        }
        else if (osName.startsWith("Mac")) {
            userHome += File.separator + "Library" + File.separator + "Nouveau Systems";
        }
        else
            userHome += File.separator + ".Nouveau Systems";
        File userDir = new File(userHome);
        // The mkdirs result is not checked, so the returned directory may not exist.
        userDir.mkdirs();
        return userDir;
    }

    /** Get the user's vendor home subdirectory in the user's system directory.
     * This is typically used to get a directory to store client-specific user information
     * such as client settings, user information, etc.
     *
     * @param userSubDir String containing name of the subdirectory in the user's home
     * directory to be located.
     * @return File representing the user's vendor home directory. If the
     * result is non-null, the directory is created.
     */
    public static File getAllianceUserDirectory(String userSubDir) {
        File userDir = getAllianceUserDirectory();
        if (userSubDir != null) {
            userDir = new File(userDir, userSubDir);
            userDir.mkdirs();
        }
        return userDir;
    }

    /**
     * Return the URL path of a resource which is relative
     * to the Alliance root directory, and also is relative to
     * a given directory starting from the Alliance root directory.
     *
     * @param relativeFilePath String containing path of resource's parent directory
     * relative to the Alliance root directory
     * @param fileName String containing file name of the resource relative
     * to relativeFilePath path. May also contain a relative directory path.
     * @return String containing the URL path of the file, or null if the
     * root path cannot be determined.
     */
    public static String getAllianceFilePath(String relativeFilePath, String fileName) {

        String relativeFileName = fileName;

        // File joins the parts with the platform separator, which is converted to a slash later.
        if (relativeFilePath != null)
            relativeFileName = (new File(relativeFilePath, fileName)).toString();

        return getAllianceFilePath(relativeFileName);
    }

    /**
     * Return the URL path of a resource which is relative to the Alliance root directory.
     *
     * @param relativeFileName String containing file name of the resource relative
     * to the Alliance root path directory.
     * @return URL of the file contained by the Alliance root path, or null if the
     * root path cannot be determined.
     */
    public static String getAllianceFilePath(String relativeFileName) {

        URL rootPath = getAllianceRootPath();
        // No separator is inserted, so the relative name must start with one: "/etc/config.ini"
        // gives "file:/opt/alliance/etc/config.ini". Backslashes become slashes.
        if (rootPath != null)
            return rootPath + relativeFileName.replace(File.separatorChar, '/');
        else
            return null;
    }

    /**
     * Return a local file name for a resource which is relative
     * to the Alliance root directory, and also is relative to
     * a given directory starting from the Alliance root directory.
     *
     * @param relativeFilePath String containing path of resource's parent directory
     * relative to the Alliance root directory
     * @param fileName String containing file name of the resource relative
     * to relativeFilePath path. May also contain a relative directory path.
     * @return String containing path of the file locally, or null if the
     * file path cannot be determined.
     */
    public static String getLocalAllianceFile(String relativeFilePath, String fileName) {

        String relativeFileName = fileName;

        if (relativeFilePath != null)
            relativeFileName = (new File(relativeFilePath, fileName)).toString();

        return getLocalAllianceFile(relativeFileName);
    }

    /**
     * Return a local file name for a resource which is relative
     * to the Alliance root directory.  This method will attempt to copy the
     * file locally if the Alliance root directory is not
     * available locally (i.e., running under web start).
     *
     * @param relativeFileName String containing file name of the resource relative
     * to the Alliance root path directory.
     * @return String containing path of the file locally, or null if the
     * file path cannot be determined.
     */
    public static String getLocalAllianceFile(String relativeFileName) {

        // return cached value, if possible
        if (localFileMap != null && localFileMap.containsKey(relativeFileName)) {
            return localFileMap.get(relativeFileName);
        }

        // A path under a local root is returned without checking that the file exists.
        String rootDir = getAllianceRootDirectory();
        if (rootDir != null)
           return rootDir + File.separator + relativeFileName;
        else if (System.getProperty("javawebstart.version") == null) {
           // With no local root and no Java Web Start, there is no way to produce a file.
           return null;
        }

        try {
            // if running under java web start, return a temp file for the file
            String webstartPath = "/webstart/" + AlliancePlatformInfo.getOSArchName() + "/" + relativeFileName.replace(File.separatorChar, '/');
            URL webStartURL = new URL(allianceRootPath, webstartPath);
            File webStartFile = AllianceIOUtil.createFile(webStartURL);

            if (webStartFile == null) {
                webstartPath = "/webstart/common/" + relativeFileName.replace(File.separatorChar, '/');
                webStartURL = new URL(allianceRootPath, webstartPath);
                webStartFile = AllianceIOUtil.createFile(webStartURL);

                if (webStartFile == null) {
                    webstartPath = relativeFileName.replace(File.separatorChar, '/');
                    webStartURL = new URL(allianceRootPath, webstartPath);
                    webStartFile = AllianceIOUtil.createFile(webStartURL);

                    if (webStartFile == null) {
                        return null;
                    }
                }
            }

            // The copy is removed at JVM exit, so a cached name is valid only for this process.
            webStartFile.deleteOnExit();
            String webStartFileName = webStartFile.toString();
            // initialize map and remember
            if (localFileMap == null)
                localFileMap = new HashMap<>();
            localFileMap.put(relativeFileName, webStartFileName);
            return webStartFileName;
        } catch (MalformedURLException ex) {
           return null;
        }
    }

    /**
     * Returns the root directory of the Alliance distribution.
     * This directory must not be referenced directly by the server since
     * the distribution may be accessed from a WAR, JAR, etc.
     **/
    public static String getAllianceRootDirectory() {

        // don't use the root directory if root path is not a file URL
        String rootDir = null;
        // A root directory is reported only once the root path resolves. That call may itself set
        // the rootdir property.
        if (getAllianceRootPath() != null)
            rootDir = System.getProperty("com.valranix.alliance.rootdir");
        return rootDir;
    }

    /**
     * Returns the root path of the Alliance distribution.
     * This directory must not be referenced directly by the server since
     * the distribution may be accessed from a WAR, JAR, etc.
     **/
    public static URL getAllianceRootPath() {

        // Resolution order is: the cached value, then the rootpath property, then the rootdir
        // property, then the location of this class file. Only a validated result is cached and
        // published as a property. A null return leaves the cache empty, so the next call tries
        // again. Derived roots never end with a slash, and callers depend on that when they append
        // "/etc/config.ini" or "/server.lck".
        if (allianceRootPath != null)
            return allianceRootPath;
        String rootPathStr = System.getProperty("com.valranix.alliance.rootpath");
        String rootDir = System.getProperty("com.valranix.alliance.rootdir");

        if (rootPathStr == null) {
            if (rootDir != null) {
                // build a file URL from the root directory
                String protoPrepend = "file:/";
                if (!operatingSystemName.startsWith("Windows"))
                    protoPrepend += "/";
                rootPathStr = protoPrepend + rootDir.replace(File.separatorChar, '/');

            } else {

             /**
              * Derive the root path from the location of this class file.
              **/
                String referenceClassName = AllianceUtility.class.getName();
                String knownJarPathName = referenceClassName.replace('.', '/') + ".class";
                ClassLoader cl = AllianceUtility.class.getClassLoader();
                URL classURL = cl.getResource(knownJarPathName);
                if (classURL == null) {
                    return null;
                }
                String classURLStr = classURL.toExternalForm();

                if (classURLStr.startsWith("file:")) {
                // class file in a directory: root is the parent of lib/ or of the class directory
                    int ind = classURLStr.lastIndexOf("/lib/");
                    if (ind >= 0) {
                        rootPathStr = classURLStr.substring(0, ind);
                    } else {
                        // "file:/opt/alliance/classes/com/valranix/alliance/util/AllianceUtility.class"
                        // is first cut before the package path to give
                        // "file:/opt/alliance/classes". Its parent "file:/opt/alliance" is then
                        // taken as the root.
                        String pathToClass = classURLStr.substring(0, classURLStr.lastIndexOf(knownJarPathName) - 1);
                        rootPathStr = pathToClass.substring(0, pathToClass.lastIndexOf("/"));
                    }
                } else if (classURLStr.startsWith("jar:")) {
                // class file inside an archive: root is the path before /lib/
                    // (a trailing "/dist" is removed as well)
                    int ind = classURLStr.lastIndexOf("/lib/");
                    if (ind < 0) {
                        MessageHandler.error("Unexpected jar file location: " + classURLStr);
                        return null;
                    }
                    // "jar:file:/opt/alliance/dist/lib/alliance.jar!/..." loses the "jar:" prefix
                    // and everything from "/lib/" on, giving "file:/opt/alliance/dist". The
                    // trailing "/dist" is then removed, leaving "file:/opt/alliance".
                    rootPathStr = classURLStr.substring("jar:".length(), ind);
                    if (rootPathStr.endsWith("/dist")) {
                        rootPathStr = rootPathStr.substring(0, rootPathStr.length() - "/dist".length());
                    }
                } else if (classURLStr.startsWith("http:")) {
                // classURLStr: "http://host.example:port/server/classes/alliance/serverclientlibs/ClassInfo.class"
                    int ind = classURLStr.indexOf("/server/classes/");
                    if (ind < 0) {
                        MessageHandler.error("Unexpected class file location: " + classURLStr);
                        return null;
                    }
                    rootPathStr = classURLStr.substring(0, ind);
                } else {
                    MessageHandler.error("Unknown protocol for classURL: "  + classURLStr);
                    return null;
                }
            }
        }
        /**
         * now validate the root path URL
         **/
        try {
            String etcStr = rootPathStr + "/etc/config.ini";
            URL configURL = new URL(etcStr);
            configURL.openConnection();
            // The root is cached and published only after the config URL built from it parses. A
            // malformed root string therefore leaves no cached value or property behind.
            allianceRootPath = new URL(rootPathStr);
            System.setProperty("com.valranix.alliance.rootpath", rootPathStr);
            if (allianceRootPath.getProtocol().equals("file")) {
                // on Windows the leading slash before the drive letter is removed
                int offset = 0;
                String osName = System.getProperty("os.name");
                if (osName.startsWith("Windows"))
                    offset = 1;
                // On Windows the URL path "/C:/Alliance" loses its leading slash to become
                // "C:/Alliance". Percent escapes such as %20 are then decoded and slashes become
                // the platform separator. The rootdir property is set only for file roots.
                allianceRootDirectoryName = URLDecoder.decode(allianceRootPath.getPath().substring(offset).replace("+", "%2B"), "UTF8").replace('/', File.separatorChar);
                System.setProperty("com.valranix.alliance.rootdir", allianceRootDirectoryName);
            }
            return allianceRootPath;
        } catch (Exception ex) {
            MessageHandler.error(ex, "Cannot validate alliance root path: " + rootPathStr);
            return null;
        }
    }

    /*
     * Utility method to determine if the <code>Process</code> task is
     * represents running client
     *
     * @param proc <code>Process</code> representing the client task
     * @return boolean true if the client process is running, false otherwise.
     */
    public static boolean isClientRunning(Process proc) {
        // exitValue throws IllegalThreadStateException while the process runs. Any exit counts as
        // not running, whatever its status.
        try {
            proc.exitValue();
            // an exit value means the process has terminated
            return false;
        } catch (IllegalThreadStateException ex) {
            return true;
        }
    }

    /**
     * Determines the server's service ID.  This is done by
     * finding the workspace server's unique lock file. The
     * lock file's contents is the service ID (as a string).
     * Note, the lock file does not necessarily point to an active
     * workspace server.
     *
     * @return ServiceID of the workspace server, or null if it cannot be read
     */
    public static ServiceID getLocalWorkspaceServerID() {
        // Only the first line of the lock file is read. A missing or unreadable file, or a line
        // that fails to parse, gives null.
        BufferedReader reader = null;
        ServiceID workspaceServerID = null;

        URL rootpath = getAllianceRootPath();
        if (rootpath != null) {
            try {
                URL lockFileURL = new URL(rootpath + "/server.lck");
                reader = new BufferedReader(new InputStreamReader(lockFileURL.openStream()));
                String lockStr = reader.readLine();
                workspaceServerID = WorkspaceServerManager.parseServiceID(lockStr);
            } catch (Exception e) {
                // process "no lock" condition
            } finally {
                try {
                    // Close failures are ignored, including when the stream was never opened.
                    reader.close();
                } catch (Exception e) {
                // ignore
                }
            }
        }
        return workspaceServerID;
    }

    /**
     * Determines if the workspace server is running on this host.
     * This is done by finding the workspace server's unique lock
     * file and verifies if the server is running at this host.
     *
     * @return boolean true if the server is running at this host, false otherwise
     */
    public static boolean isServerRunning() {
        // The lock file can outlive the server, so a lookup by ID confirms it. An unavailable
        // server gives false.
        ServiceID workspaceServerID = getLocalWorkspaceServerID();

        if (workspaceServerID != null) {
            try {
                WorkspaceServerManager.getWorkspaceServerByID(workspaceServerID);
                return true;
            } catch (WorkspaceServerUnavailableException e) {
                // server shutdown improperly.
            }
        }

        return false;
    }

    /**
     * Configure the static LookupDiscoveryManager (LUS <-> Alliance communication) objects.
     * The groups and locators are set as specified by the command
     * line options.
     *
     */
    public static void initializeLookupService() throws java.io.IOException {
        // initialize browse lookup discovery manager
        Lookups lookupSpec = WorkspaceServerManager.getBrowseLookupDiscoveryManager();
        // The JINI group, host and port are used as they stand, so this should run after
        // makeFinalSettings has filled their defaults.
        lookupSpec.setGroups(new String[]{JINIGroup});
        lookupSpec.setLocators(new LookupLocator[]{new LookupLocator(JINIHost, JINIPort)});
    }

    /**
     * Every required file is checked, and each missing one is reported. Windows also requires
     * javaw.exe. An unset javahome is taken from SystemUtil, and surrounding quotes are stripped.
     */
    public static boolean isJavaHomeValid() {
        boolean rstatus = true;
        if (operatingSystemName == null) {
            MessageHandler.information(" *** ERROR: Unknown operating system. Cannot determine javahome validity.");
            return false;
        }

        // Create a list of needed components
        List<String> elements = new ArrayList<>();
        if (operatingSystemName.startsWith("Windows")) {
            elements.add("bin" + File.separator + "rmid.exe");
            elements.add("bin" + File.separator + "java.exe");
            elements.add("bin" + File.separator + "javaw.exe");
        } else {
            elements.add("bin" + File.separator + "rmid");
            elements.add("bin" + File.separator + "java");
        }

        if (javahome == null)
            javahome = SystemUtil.getJavaHome();
        else
            if (javahome.startsWith("\"") && javahome.endsWith("\""))
                javahome = javahome.substring(1, javahome.length() - 1);
        // Verify the components are present.
        for (String elementName : elements) {
            String fileName = javahome + File.separator + elementName;

            if (!new File(fileName).exists()) {
                MessageHandler.information(" *** ERROR: Cannot locate '" + fileName + "'. Please use the -javahome option to specify a valid JDK or JRE directory.");
                rstatus = false;
            }
        }
        return rstatus;
    }

    public static String getAllianceClassPath() {
        ClassLoader cl = AllianceUtility.class.getClassLoader();
        // Returns an empty string when this class was not loaded by an AllianceClassLoader.
        if (cl instanceof AllianceClassLoader)
            return getAllianceClassPath((AllianceClassLoader)cl);
        else
            return "";
    }

    /**
     * Returns the list of class directories and archives for the given
     * alliance class loader, relative to the alliance root directory.
     *
     * @param loader &lt;AllianceClassLoader&gt; top-level alliance class loader
     * @return String containing list of class directories and archives in the
     * alliance class path, relative to the alliance root path.
     */
    public static String getAllianceClassPath(AllianceClassLoader loader) {

        // When this property is set, it replaces the computed class path entirely.
        String allianceJavaClassPathProperty = System.getProperty("com.valranix.alliance.java.class.path");
        if (allianceJavaClassPathProperty != null)
            return allianceJavaClassPathProperty;

        String classPath = "";
        boolean firstPath = true;
        String rootDirPath = getAllianceRootDirectory() + File.separator;
        int rootDirPathLength = rootDirPath.length();

        AllianceClassLoader classLoader = loader;
        // Loaders are walked from the given one up through its AllianceClassLoader parents. Per
        // loader, directories come before archives. An entry under the root becomes relative, so
        // "/opt/alliance/lib/a.jar" with root "/opt/alliance" becomes "lib/a.jar". Other entries
        // stay absolute.
        while (classLoader != null) {

            Collection<String> loaderRootDirPaths = classLoader.getRootDirPaths();
            for (String rootDirName : loaderRootDirPaths) {
                if (rootDirName.startsWith(rootDirPath)) {
                    rootDirName = rootDirName.substring(rootDirPathLength);
                }
                if (firstPath) {
                    classPath = rootDirName;
                    firstPath = false;
                }
                else {
                    classPath += File.pathSeparator + rootDirName;
                }
            }

            Set<String> loaderArchiveFilePaths = classLoader.getArchiveRegistrySet();
            for (String archiveFileName : loaderArchiveFilePaths) {
                if (archiveFileName.startsWith(rootDirPath)) {
                    archiveFileName = archiveFileName.substring(rootDirPathLength);
                }
                if (firstPath) {
                    classPath = archiveFileName;
                    firstPath = false;
                }
                else {
                    classPath += File.pathSeparator + archiveFileName;
                }
            }

            ClassLoader parentClassLoader = classLoader.getParent();
            if (parentClassLoader instanceof AllianceClassLoader) {
                classLoader = (AllianceClassLoader)parentClassLoader;
            }
            else {
                classLoader = null;
            }
        }

        // The boot property is always appended last.
        String allianceBootProperty = System.getProperty("com.valranix.alliance.boot");
        if (allianceBootProperty != null) {
            classPath += File.pathSeparator + allianceBootProperty;
        }

        return classPath;
    }

    public boolean checkBasicSettings() {
        // The OS name is re-read so isJavaHomeValid sees the current value.
        operatingSystemName = System.getProperty("os.name");
        if (operatingSystemName == null) {
            MessageHandler.information(" *** ERROR: Problems in determining the operating system name. Terminating...");
            return false;
        }
        if (!isJavaHomeValid()) {
            MessageHandler.information(" *** ERROR: Cannot locate the JDK or JRE '" + javahome + "'. Terminating...");
            return false;
        }
        return true;
    }

    /**
     * @param startString The command prefix used to launch the batch file. (e.g.
     *                    start "Hello")
     * @param cmdString   The java command line to be added to the end of the batch file.
     * @returns A &lt;Process&gt; object which represents the started application.
     * @throws IOException If an I/O error occurs.
     */
    public Process executeAsBatchFile(String startString, String cmdString) throws IOException, Exception {
        // The script echoes off, cds to the root, sets one variable per lib group and builds
        // CLASSPATH from %group% references, so a "jini" group yields "set jini=lib\jini\a.jar"
        // and a CLASSPATH of "%jini%;...". It then runs cmdString and exits. startString is a
        // prefix such as start "Title", and the quoted batch path is appended to it. Process
        // output is piped to System.out and System.err.
        Process proc;
        File batchFile = File.createTempFile("Example", ".bat");
        PrintStream pstr = new PrintStream(new FileOutputStream(batchFile));

        pstr.println("@echo off");

        // setlocal keeps the variables set below local to this script.
        if (!operatingSystemName.equals("Windows 95") && !operatingSystemName.equals("Windows 98") && !operatingSystemName.equals("Windows NT") && operatingSystemName.startsWith("Windows")) {
            // setlocal is only written for Windows versions other than 95, 98 and NT
            pstr.println("setlocal");
        }

        pstr.println("cd \"" + getAllianceRootDirectory() + "\"");

        // Get full list of properties relative to the root directory
        Map<String, String> pathMap = getRelativeClassPathMap("lib");

        String cumulativeClassPath = null;
        for (Map.Entry<String, String> entry : pathMap.entrySet()) {

            // Get the property name and value
            String propertyName = entry.getKey();
            String propertyValue = entry.getValue();
            pstr.println("set " + propertyName + "=" + propertyValue);

            if (cumulativeClassPath == null)
                cumulativeClassPath = "%" + propertyName + "%";
            else
                cumulativeClassPath += File.pathSeparator + "%" + propertyName + "%";
        }

        pstr.println("set CLASSPATH=\"" + cumulativeClassPath + "\"");

        pstr.println(cmdString);
        // exit ends the cmd session, so a window opened by start closes when the command finishes.
        pstr.println("exit");
        pstr.flush();
        pstr.close();

        String command = startString + "\"" + batchFile.getAbsolutePath() + "\"";
        proc = Runtime.getRuntime().exec(command);

        StreamPlugThread.plugTogether(proc.getInputStream(), System.out);
        StreamPlugThread.plugTogether(proc.getErrorStream(), System.err);

        // This pauses up to 5 seconds so the started shell can begin before the method returns. An
        // interrupt just ends the pause early.
        try {
            synchronized(timeThread) {
                timeThread.wait(5000);
            }
        } catch (InterruptedException ex) {
        // ignore
        }

        // delete this temporary file on exit
        batchFile.deleteOnExit();
        return proc;
    }

    public Process executeAsCompositeCommand(String cmdString) throws IOException, Exception {
        Process proc;

        // "&" makes cmd run the command after the cd on one line, and /c ends cmd when the command
        // finishes. No class path variables are set, and there is no pause.
        String execString = "cd \"" + getAllianceRootDirectory() + "\"&";
        execString += cmdString;
        String[] commands = new String[] {"cmd", "/c", execString};
        proc = Runtime.getRuntime().exec(commands);

        StreamPlugThread.plugTogether(proc.getInputStream(), System.out);
        StreamPlugThread.plugTogether(proc.getErrorStream(), System.err);

        return proc;
    }

    /**
     * This is the csh counterpart of executeAsBatchFile: groups are referenced as ${name} and
     * joined with the platform path separator. The script is deleted when the JVM exits.
     */
    public Process executeAsShellScript(String cmdString) throws IOException, Exception {
        Process proc;

        File scriptFile = File.createTempFile("Example", ".csh");
        PrintStream pstr = new PrintStream(new FileOutputStream(scriptFile));

        pstr.println("#!/bin/csh");
        pstr.println("cd \"" + getAllianceRootDirectory() + "\"");

        // Get full list of properties relative to the root directory
        Map<String, String> pathMap = getRelativeClassPathMap("lib");

        String cumulativeClassPath = null;
        for (Map.Entry<String, String> entry : pathMap.entrySet()) {

            // Get the property name and value
            String propertyName = entry.getKey();
            String propertyValue = entry.getValue();
            pstr.println("set " + propertyName + "=" + propertyValue);

            if (cumulativeClassPath == null)
                cumulativeClassPath = "${" + propertyName + "}";
            else
                cumulativeClassPath += File.pathSeparator +  "${" + propertyName + "}";
        }

        pstr.println("setenv CLASSPATH \"" + cumulativeClassPath + "\"");

        pstr.println(cmdString);
        pstr.flush();
        pstr.close();

        String startCommand = "/bin/csh ";
        String command = startCommand + scriptFile.getAbsolutePath() + " &";

        proc = Runtime.getRuntime().exec(command);
        StreamPlugThread.plugTogether(proc.getInputStream(), System.out);
        StreamPlugThread.plugTogether(proc.getErrorStream(), System.err);

        try {
            synchronized(timeThread) {
                timeThread.wait(5000);
            }
        } catch (InterruptedException ex) {
        // ignore
        }

        // delete this temporary file on exit
        scriptFile.deleteOnExit();
        return proc;
    }

    /**
     * Processes the configuration file.  Note, proper operation does NOT
     * depend on an existing configuration file.
     * Each line holds a keyword (alias, launcher, client, clientJVM, clientMessage,
     * noTrayIcon, noWindow, server, serverJVM, administrator) followed by an
     * argument and an optional value.
     */
    public static boolean setArgumentsFromConfigurationFile() {
        // Returns true once the whole file is read, and false if it cannot be opened or read.
        // Entries stored before a read failure stay in the maps.
        BufferedReader in = null;
        URL configURL;

        try {

            // The default name is built from the allianceRootPath field, not from
            // getAllianceRootPath(), so the root path must already be resolved. With a null root
            // the string "null/etc/config.ini" fails to parse, and the method returns false.
            // configFileName must be a URL, not a plain path.
            if (configFileName == null)
                configFileName = allianceRootPath + "/etc/config.ini";

            configURL = new URL(configFileName);
            in = new BufferedReader(new InputStreamReader(configURL.openStream()));

            MessageHandler.information("Processing the configuration file '" + configFileName + "'...");

            String aline = in.readLine();
            while (aline != null) {

                // skip empty lines
                if (aline.length() == 0) {
                   aline = in.readLine();
                   continue;
                }

                // skip lines that start with '#' char, as they are comments
                if (aline.startsWith("#")) {
                    aline = in.readLine();
                    continue;
                }

                // Now process tokens in order.
                // Do not assume that tokens are 0-3.
                String keyword = null;
                String argument = null;
                String value = null;
                String copy = aline;
                StringTokenizer st = new StringTokenizer(copy);
                String token = null;
                int actualNumberTokens = 0;

                while (st.hasMoreTokens()) {
                    token = st.nextToken();

                    // StringTokenizer never yields an empty token, so charAt(0) is in range. In
                    // the line client -clientMessage "hello there", the value is "hello there"
                    // with its quotes kept. A token that is a single quote character both starts
                    // and ends with a quote, so it is taken as it stands.
                    if ((token.charAt(0) == '"') && (token.charAt(token.length() - 1) != '"')) {
                    // this is a multiword token, concatenate tokens until
                    // ending double-quote
                        boolean gotCloseQuote = false;
                        String quotedToken = token;
                        while (st.hasMoreTokens()) {
                            token = st.nextToken();
                            quotedToken += " " + token;
                            if (token.charAt(token.length() - 1) == '"') {
                                gotCloseQuote = true;
                                break;
                            }
                        }
                        // An unclosed quote runs to the end of the line and receives a closing
                        // quote here.
                        if (!gotCloseQuote)
                            quotedToken += "\"";
                        token = quotedToken;
                    }

                    // Only the first three tokens are kept. Each extra token logs a warning, but
                    // the line is still stored.
                    switch (actualNumberTokens++) {
                        case 0:
                            keyword = token;
                            break;
                        case 1:
                            argument = token;
                            break;
                        case 2:
                            value = token;
                            break;
                        default:
                            MessageHandler.warning(" *** WARNING: Wrong number of arguments on line. (" + actualNumberTokens + ") \nLine=" + aline);
                    }
                }

                // A line holding only a keyword is skipped. Once argument is set, keyword is
                // always set too.
                if (argument == null) {
                    MessageHandler.warning(" *** WARNING: Wrong number of arguments on line. (" + actualNumberTokens + ")\nLine=" + aline);
                   aline = in.readLine(); // to prvent infinite loop
                    continue;
                }

                // "-Dname=" alone gets an empty value; a value token after it is kept.
                if (argument.endsWith("=") && value == null) {
                    value = "";
                }

                Map<String, String> selectedMap = null;

                // Keywords are matched case-sensitively. clientMessage, noTrayIcon and noWindow
                // all land in the client application map, keyed by their argument token.
                if (keyword.equals("alias")) {
                    selectedMap = aliasMap;
                } else if (keyword.equals("launcher")) {
                    selectedMap = launcherConfigurationAppArgs;
                } else if ((keyword.equals("launcherJVM")) || (keyword.equals("administratorJVM"))) {
                // No longer parsed from a config.ini file
                    aline = in.readLine();
                    continue;
                } else if (keyword.equals("clientMessage")) {
                    selectedMap = clientConfigurationAppArgs;
                } else if (keyword.equals("noTrayIcon")) {
                    selectedMap = clientConfigurationAppArgs;
                } else if (keyword.equals("noWindow")) {
                     selectedMap = clientConfigurationAppArgs;
                } else if (keyword.equals("client")) {
                     selectedMap = clientConfigurationAppArgs;
                } else if (keyword.equals("clientJVM")) {
                     selectedMap = clientConfigurationJVMArgs;
                } else if (keyword.equals("server")) {
                     selectedMap = serverConfigurationAppArgs;
                } else if (keyword.equals("serverJVM")) {
                     selectedMap = serverConfigurationJVMArgs;
                } else if (keyword.equals("administrator")) {
                    selectedMap = administratorConfigurationAppArgs;
                } else {
                    MessageHandler.warning(" *** WARNING: ignoring unknown keyword, keyword=" + keyword);
                    aline = in.readLine(); // to prevent infinite loop
                    continue;
                }

                // A two-token line stores a null value. A repeated argument overwrites the earlier
                // value, so the last line wins. applyAlias treats a null value as the end of a
                // chain.
                selectedMap.put(argument, value);

                aline = in.readLine();
            }

            in.close();
            return true;
        } catch (FileNotFoundException ex) {
            MessageHandler.error(ex);
            return false;
        } catch (IOException ex) {
            MessageHandler.error(ex);
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
               // ignore
            }
        }
    }

    /**
     * Returns the full class path for a given directory, relative to the
     * alliance root directory.
     *
     * @param fullLibPath String containing <b>complete</b> path to the lib directory.
     * @return Map containing range of groups with keywords (e.g., properties) and their values.
     * The group pathnames start with the name of the lib directory.
     */
    public static Map<String, String> getRelativeClassPathMap(String fullLibPath) {

        Map<String, String> classPathMap = new HashMap<>();
        File dir = new File(fullLibPath);

        // A missing directory logs an error and yields an empty map.
        if (!dir.exists()) {
            MessageHandler.error("Cannot open the specified directopry '" + fullLibPath + "'.");
            return classPathMap;
        }

        // Values start with the lib directory's own name, not with the full path passed in.
        String lib = dir.getName(); // should be "lib"
        File[] contents = dir.listFiles();

        // Each subdirectory of lib becomes one key. lib/jini/a.jar and lib/jini/b.jar give "jini"
        // the value "lib/jini/a.jar:lib/jini/b.jar" (":" on Unix). Files directly in lib are
        // ignored. listFiles has no guaranteed order, so the order within a value is unspecified.
        for (int i=0; i<contents.length; ++i) {
            if (contents[i].isDirectory()) {
                boolean gotSubDirectory = false;
                String subdirectoryName = contents[i].getName();
                File[] subdirectoryContents = contents[i].listFiles();

                for (int j=0; j<subdirectoryContents.length; ++j) {
                    String subdirectoryContentName = subdirectoryContents[j].getName();

                    if (subdirectoryContentName.endsWith(".jar") || subdirectoryContentName.endsWith(".zip")) {
                        String relativeFilePath = lib + File.separator + subdirectoryName + File.separator + subdirectoryContentName;

                        if (!classPathMap.containsKey(subdirectoryName))
                            classPathMap.put(subdirectoryName, relativeFilePath);
                        else {
                            String currentValue = classPathMap.get(subdirectoryName);
                            classPathMap.put(subdirectoryName, currentValue + File.pathSeparator + relativeFilePath);
                        }
                    }
                    else if (!gotSubDirectory) {

                        // The subdirectory itself is added at most once, and only when it holds
                        // .class files or nested directories. gotSubDirectory enforces that limit.
                        if (subdirectoryContentName.endsWith(".class") || subdirectoryContents[j].isDirectory()) {
                            String relativeDirectoryPath = lib + File.separator + subdirectoryName;

                            if (!classPathMap.containsKey(subdirectoryName))
                                classPathMap.put(subdirectoryName, relativeDirectoryPath);
                            else {
                                String currentValue = classPathMap.get(subdirectoryName);
                                classPathMap.put(subdirectoryName, currentValue + File.pathSeparator + relativeDirectoryPath);
                            }

                            gotSubDirectory = true;
                        }
                    }
                }
            }
        }
        return classPathMap;
    }

    /**
     * Returns the class path for a given directory, relative to the
     * lib directory.
     *
     * @param fullLibPath String containing <b>complete</b> path to the lib directory.
     * @return String containing relative class path.
     *
     * @see #getRelativeClassPathMap(String)
     */
    public static String getRootRelativeClassPath(String fullLibPath) {

        // Returns null when the map is empty. Groups are joined in HashMap order, which is
        // unspecified.
        String relativeClassPath = null;
        Map<String, String> pathMap = getRelativeClassPathMap(fullLibPath);

        for (String propertyValue : pathMap.values()) {

            if (relativeClassPath == null) {
                relativeClassPath = propertyValue;
            }
            else {
                relativeClassPath += File.pathSeparator + propertyValue;
            }
        }
        return relativeClassPath;
    }

    /**
     * Processes constant command line arguments.  Common arguments are:
     *  -jiniGroup <jini group name>
     *  -jiniHost <jini host name>
     *  -jiniPort <jini port>
     *  -jiniWait <jini wait>
     *  -javahome <java home>
     *  -config <config file>
     * Unknown arguments are returned.
     */
    protected static String[] processCommonCommandLineArguments(String[] args) {

        List<String> remainingArgs = new ArrayList<>();

        try {
            // Options are matched case-insensitively. An option that takes a value consumes the
            // next argument through ++i. A value missing at the end throws, which reaches
            // usageError(ALL_OPS); that prints the usage and exits. Unknown arguments are returned
            // in their original order.
            for (int i=0; i<args.length; ++i) {

                String arg = args[i];

                if (arg.compareToIgnoreCase("-jiniGroup") == 0) {
                    JINIGroup = args[++i];

                    // Surrounding quotes are stripped, so "\"My Group\"" becomes "My Group".
                    if ((JINIGroup.charAt(0) == '"') && (JINIGroup.charAt(JINIGroup.length() - 1) == '"'))
                        JINIGroup = JINIGroup.substring(1, JINIGroup.length() - 1);
                } else if (arg.compareToIgnoreCase("-jiniHost") == 0)
                    JINIHost = args[++i];
                else if (arg.compareToIgnoreCase("-jiniPort") == 0)
                    JINIPort = Integer.parseInt(args[++i]);
                else if (arg.compareToIgnoreCase("-jiniWait") == 0)
                    JINIWait = Integer.parseInt(args[++i]);
                else if (arg.compareToIgnoreCase("-javahome") == 0) {
                    javahome = args[++i];

                    if ((javahome.charAt(0) == '"') && (javahome.charAt(javahome.length() - 1) == '"'))
                        javahome = javahome.substring(1, javahome.length() - 1);
                } else if (arg.compareToIgnoreCase("-config") == 0) {
                    // The name is stored as given, unlike main_common, which prepends "file:/".
                    configFileName = args[++i];
                } else if (arg.compareToIgnoreCase("-echo") == 0) {
                    echoFlag = true;
                } else if (arg.compareToIgnoreCase("-useGUI") == 0) {
                    useGUI = true;
                } else if (arg.compareToIgnoreCase("-noTrayIcon") == 0){
                    noTrayIcon = true;
                } else if (arg.compareToIgnoreCase("-noWindow") == 0) {
                    noWindow = true;
                } else if (arg.compareToIgnoreCase("-clientMessage") == 0) {
                    clientMessage = args[++i];
                } else if (arg.compareToIgnoreCase("-client") == 0) {
                    client = true;
                    // With no name after -client, or with another option next, the alias of
                    // "client.DEFAULT" is used. That literal is returned unchanged if it has no
                    // alias, so aliases should be loaded before this runs. This default overwrites
                    // any earlier name, while an explicit name is kept only if none was set yet.
                    if ( (i+1 == args.length) || (args[i+1].startsWith("-")) ) {
                        clientClassName = applyAlias("client.DEFAULT");
                        // fallback if client class name cannot be obtained
                        if (clientClassName == null) {
                            clientClassName = "???";
                        }
                    } else {
                        arg = args[++i];
                        if (clientClassName == null)
                            clientClassName = arg;
                    }
                } else if (arg.compareToIgnoreCase("-server") == 0) {
                    server = true;
                    if ( (i+1 == args.length) || (args[i+1].startsWith("-")) ) {
                        serverClassName = applyAlias("server.DEFAULT");
                        // fallback if server class name cannot be obtained
                        if (serverClassName == null) {
                            serverClassName = "???";
                        }
                    } else {
                        arg = args[++i];
                        if (serverClassName == null)
                            serverClassName = arg;
                    }
                } else if (arg.compareToIgnoreCase("-serverName") == 0) {
                    serverName = args[++i];

                    if ((serverName.charAt(0) == '"') && (serverName.charAt(serverName.length() - 1) == '"'))
                        serverName = serverName.substring(1, serverName.length() - 1);
                } else if (arg.compareToIgnoreCase("-host") == 0) {
                    hostFlag = true;
                    hostName = args[++i];
                } else if (arg.compareToIgnoreCase("-port") == 0) {
                    portFlag = true;
                    port = Integer.parseInt(args[++i]);
                } else if (arg.compareToIgnoreCase("-sport") == 0) {
                    sportFlag = true;
                    sport = Integer.parseInt(args[++i]);
                } else if (arg.compareToIgnoreCase("-debuglevel") == 0){
                    MessageHandler.m_level = Integer.parseInt(args[++i]);
                } else
                // unknown option
                    remainingArgs.add(args[i]);
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            usageError(ALL_OPS);
        }

        String[] remainingStrings = new String[remainingArgs.size()];
        remainingArgs.toArray(remainingStrings);
        return remainingStrings;
    }

    /**
     * Sets values to default, if missing.  Note, default values are, for the most part,
     * contained in static constants.
     */
    protected static void makeFinalSettings() {

        // set JINI default values
        if (JINIGroup == null) {
            // -1 and null are the unset markers, and only those are filled here, so command-line
            // values take precedence.
            JINIGroup = "NouveauAlliance";
        }
        if (JINIPort == -1) {
            JINIPort = DEFAULT_JINI_PORT;
        }
        if (JINIWait == -1) {
            JINIWait = DEFAULT_JINI_WAIT;
        }
        if (JINIHost == null) {
            // The fallback is hostAddress, which main_common sets, so main_common must run before
            // this.
            JINIHost = hostAddress;
        }
        if (serverName == null) {
         // The server name was not given on the command line; check the configuration file.
            String serverNameFromConfig = serverConfigurationAppArgs.get("-serverName");
            if (serverNameFromConfig != null) {
                serverName = serverNameFromConfig;

                if ((serverName.charAt(0) == '"') && (serverName.charAt(serverName.length() - 1) == '"'))
                    serverName = serverName.substring(1, serverName.length() - 1);
            } else {
            // Server name not explicitly set. Use the default value.
                try {
                    InetAddress localHost = InetAddress.getLocalHost();
                    if (localHost != null)
                        serverName = localHost.getHostName();
                    else
                        MessageHandler.error("Unable to set the default server name as localhost.");
                } catch (UnknownHostException ex) {
                    MessageHandler.error(ex);
                } catch (SecurityException ex) {
                // host name lookup not permitted: fall back to the host address
                    serverName = hostAddress;
                }
            }
        }
    }

    /*
     * Replaces each argument with its alias, if any.
     *
     * Aliases can be chained, e.g., "foo=bar" and "bar=mud" will make
     * the final alias for "foo" to be "mud".
     */
    public static String[] applyAliases(String[] args) {
        if (aliasMap == null) {
            return args;
        }

        // The array is changed in place, and the same array is returned.
        for (int i=0; i<args.length; i++) {
            args[i] = applyAlias(args[i]);
        }
        return args;
    }

    public static String applyAlias(String arg) {
        // Aliases chain: with "foo" mapped to "bar" and "bar" mapped to "mud", "foo" gives "mud".
        // An argument with no alias is returned unchanged. A chain must not lead back to an
        // earlier key, because the loop stops only at a missing key or a null value.
        String rval = arg;
        if (aliasMap == null) {
            return rval;
        }

        // set initial argument to be checked
        String arg2Check = arg;
        // continue until there are no aliases
        while (aliasMap.containsKey(arg2Check)) {
            String alias = aliasMap.get(arg2Check);
            if (alias == null) {
                break;
            } else {
                // set the next alias to be checked
                arg2Check = alias;
                // remember the last non-null alias
                rval = alias;
            }
        }
        return rval;
    }

    /**
     * Find the key given the alias.
     * @param aliasValue String containing the alias value
     * @return <CODE>String</CODE> containing the key whose alias is
     * the aliasValue, or the aliasValue if no match is found.
     */
    public String findAlias(String aliasValue)
    {
        if (aliasMap == null) {
            return aliasValue;
        }

        String rval = aliasValue;
        // The first key, in the comparator's order, whose value exactly equals aliasValue is
        // returned. The comparison is case-sensitive and reverses one step of a chain only.
        for (Map.Entry<String, String> entry : aliasMap.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null && value.compareTo(aliasValue) == 0)
            {
                rval = key;
                break;
            }
        }
        return rval;
    }

    /*
     * arg[] include the config file name
     */
    public static void main_common(String[] args) {

        // Register our handler to handle logging
        Handler handler = new MessageLoggingHandler();
        // Every root logger handler is removed first, so java.util.logging records go only to
        // MessageLoggingHandler and not also to the default console handler.
        Logger l = Logger.getLogger("");
        Handler[] handlers = l.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            l.removeHandler(handlers[i]);
        }
        l.addHandler(handler);

        /**
         * Check if configuration file is specifed from the command line.
         * Use the default config file if none is specified.
         **/
        for (int i=0; i<args.length; i++) {
            String arg = args[i];

            if (arg.compareToIgnoreCase("-config") == 0) {
                // "file:/" is prepended so the name can be opened as a URL: "C:/conf/config.ini"
                // becomes "file:/C:/conf/config.ini", and "/etc/config.ini" becomes
                // "file:/etc/config.ini". The index is advanced past the value.
                String configArg = args[++i];
                configFileName = (configArg.startsWith("/") ? "file:" : "file:/") + configArg;
            }
        }

        /*
         * Set the default alliance root path from the config file sequence or the class file location, as appropriate
         */
        URL rootPath = getAllianceRootPath();
        if (rootPath == null) {
            MessageHandler.information("*** ERROR: Problems in determining the Alliance root path. Terminating...");
            System.exit(-1);
        }

        /*
         * Wait for the network being up and running and have the access to its own ip-address
         */
        InetAddress localHost = null;
        // The wait defaults to 300000 ms (5 minutes) and is polled every 20 seconds, so a host
        // stuck on a loopback address is retried about 15 times. An address that is only loopback
        // counts as no network.
        long waitTime = Long.getLong("com.valranix.alliance.waitForNetwork", 300000L).longValue();
        long maxTime = System.currentTimeMillis() + waitTime;
        boolean waiting = false;

        do {
            try {
                localHost = InetAddress.getLocalHost();
                if (!localHost.isLoopbackAddress())
                    break;
            } catch (UnknownHostException ex) {
            // ignore
            }

            try {
                if (!waiting) {
                    MessageHandler.information("Locating network...");
                    waiting = true;
                }
                Thread.sleep(20000);
            } catch (InterruptedException ex) {
            // ignore
            }
        } while (System.currentTimeMillis() < maxTime);
        // The process exits unless a non-loopback address was found. hostAddress is set only here,
        // and makeFinalSettings relies on it as the JINI host default.
        if ((localHost == null) || (localHost.isLoopbackAddress())) {
            MessageHandler.information("Cannot locate network.  Make sure your network is configured.");
            System.exit(-1);
        } else {
            if (waiting)
                System.out.println("Found network at: " + localHost);
            hostAddress = localHost.getHostAddress();
        }
    }

    /**
     *  Create the usage messages for use by the common code
     */
    private static void initializeUsageMessages() {
        // Keys are Integer topic constants. Each list holds the specific options first, then the
        // JINI options, then the common ones. Defaults in the text (8081, 8082, 4160, 60, 300, 50,
        // "NouveauAlliance") are literals, so they must be kept in step with the constants.
        usageMessages = new HashMap<>();
        
        // Very first, list the common porarameters (used by all forms)
        List<String> commonFlags = new ArrayList<>();
        commonFlags.add(" [ -javahome <JDK/JREDirectory> ]  > JDK/JRE directory (default=\"root" + File.separator + "jre\")");
        commonFlags.add(" [ -config <configFileName> ]      > Location of configuration file (default=\"config.ini\")");
        
        // JINI parameters
        List<String> jiniFlags = new ArrayList<>();
        jiniFlags.add(" [ -jiniGroup <groupName> ]      > JINI service group name (default=\"NouveauAlliance\")");
        jiniFlags.add(" [ -jiniHost <hostName> ]        > JINI reggie host name (default=\"localhost\")");
        jiniFlags.add(" [ -jiniPort <portNumber> ]      > JINI reggie port number (default=4160)");
        jiniFlags.add(" [ -jiniWait <wait(sec)> ]       > JINI reggie muiticast wait (default=10 sec)");

        //Server flags
        List<String> serverFlags = new ArrayList<>();
        serverFlags.add(" [ -server [<serverClassName>]]  > Start a new server & JINI (default serverClassName=server.default)");
        serverFlags.add(" [ -serverName <serverName> ]    > Server's JINI lookup name (default serverName=\"localhost\")");
        serverFlags.add(" [ -port <port> ]                > Local server port (default=8081)");
        serverFlags.add(" [ -sport <port> ]               > Local secure server port (default=8082)");
        serverFlags.add(" [ -save <secs> ]                > Save workspace interval (default=60  sec)");
        serverFlags.add(" [ -update <secs> ]              > Update workspace class loader interval (default=300  sec)");
        serverFlags.add(" [ -notifiers <#> ]              > Number of client updating server threads (default=50)");
        serverFlags.add(" [ -license <code> ]             > License specifier.");
        serverFlags.add(" [ -log [<logFileName>]]         > Enables server message logging (default=no logging)");
        serverFlags.add(" [ -verbose ]                    > Prints file names as they are served to the client (default=off)");
        serverFlags.add(" [ -noverify ]                   > Do not verify server has started");
        serverFlags.add(" [ -version ]                    > Provides the product name and version number then exits");
        serverFlags.add(" [ -display Xdisplay ]           > Specifies the X Windows display (X Windows platforms only");
        serverFlags.add(" [ -password <password> ]        > Server password (default=no password)");
        serverFlags.add(" [ -enryption ALWAYS|NEVER|OPTIONAL ]      > Sets encryption policy (default=NEVER)");
        serverFlags.add(" [ -authentication ALWAYS|NEVER|OPTIONAL ] > Sets authentication policy (default=NEVER)");

        serverFlags.addAll(jiniFlags);
        serverFlags.addAll(commonFlags);

        usageMessages.put(START_SERVER, serverFlags);
        
        // Client flags
        List<String> clientFlags = new ArrayList<>();
        clientFlags.add(" [ -client [<clientClassName>}]  > Start a new client ONLY (default clientClassName=client.default)");
        clientFlags.add(" [ -log [<logFileName>]]         > Enables client message logging (default=no logging)");
        clientFlags.add(" [ -version ]                    > Provides the product name and version number then exits");
        clientFlags.add(" [ -noverify ]                   > Do not verify client has started");
        clientFlags.add(" [ -noTrayIcon ]                 > Does not create a tray icon, and client exits when last window closes");
        clientFlags.add(" [ -noWindow ]                   > If a tray icon specified, do not automatically create a window");
        clientFlags.add(" [ -clientMessage <message> ]    > Send message to new or existing client");
        clientFlags.add(" [ -display Xdisplay ]           > Specifies the X Windows display (X Windows platforms only");
        clientFlags.add(" [ -workspace [<host>[:<port>]/]<workspaceName>  |");
        clientFlags.add("              [[<groupName>|*]/][<serverName>|*]/<workspaceName>  |");
        clientFlags.add("              <serviceID> |");
        clientFlags.add("              + | - ]                > Specifies workspace to open.");

        clientFlags.addAll(jiniFlags);
        clientFlags.addAll(commonFlags);

        usageMessages.put(new Integer(START_CLIENT), clientFlags);

        //JINI only flags
        List<String> jiniONLYFlags = new ArrayList<>();
        jiniONLYFlags.add(" -jini                           > start JINI ONLY (if not running)");
        jiniONLYFlags.addAll(jiniFlags);
        usageMessages.put(new Integer(START_JINI), jiniONLYFlags);
        
        // admin operation usage errors

        //setPassword
        List<String> setPasswordFlags = new ArrayList<>();
        setPasswordFlags.add(" -admin setPassword              > Specifies the set password operation");
        setPasswordFlags.add("   -newpassword <password>       > Password to be set");
        setPasswordFlags.add("   -verifypassword <password>    > Re-specifies password to be set");
        usageMessages.put(new Integer(SET_PASSWORD), setPasswordFlags);

        //changePassword
        List<String> changePasswordFlags = new ArrayList<>();
        changePasswordFlags.add(" -admin changePassword           > Specifies the change password operation");
        changePasswordFlags.add("   -oldpassword <password>       > Current password to be changed");
        changePasswordFlags.add("   -newpassword <password>       > Password to be set");
        changePasswordFlags.add("   -verifypassword <password>    > Re-specifies password to be set");
        usageMessages.put(new Integer(CHANGE_PASSWORD), changePasswordFlags);

        // removePassword
        List<String> removePasswordFlags = new ArrayList<>();
        removePasswordFlags.add(" -admin removePassword           > Specifies the remove password operation");
        removePasswordFlags.add("   -password password            > Protects operation from unauthorized users");
        usageMessages.put(new Integer(REMOVE_PASSWORD), removePasswordFlags);

        // stopServer
        List<String> stopServerFlags = new ArrayList<>();
        stopServerFlags.add(" -admin stopServer                 > Specifies the stop server operation");
        stopServerFlags.add("   [ -serverName <serverName> OR]  > Stop the named server (default name=\"localhost\"");
        stopServerFlags.add("   [ -host <host> [-port <port> ]] > Stop the server on the host (default port=\"8081\"");
        usageMessages.put(new Integer(STOP_SERVER), stopServerFlags);

        // export
        List<String> exportFlags = new ArrayList<>();
        exportFlags.add(" -admin export                   > Specifies the export operation");
        exportFlags.add("   -workspace workspaceName        > Targets a workspace to export");
        exportFlags.add("   -password password            > Protects operation from unauthorized users");
        usageMessages.put(new Integer(EXPORT), exportFlags);

        // import
        List<String> importFlags = new ArrayList<>();
        importFlags.add(" -admin import                   > Specifies the import operation");
        importFlags.add("   -workspace workspaceName      > Targets a workspace to import");
        importFlags.add("   -password password            > Protects operation from unauthorized users");
        usageMessages.put(new Integer(IMPORT), importFlags);

        // encrypt
        List<String> encryptFlags = new ArrayList<>();
        encryptFlags.add(" -admin encrypt                  > Specifies the document encryption operation");
        encryptFlags.add("   [-workspace workspaceName OR] > Targets a workspace or template, or");
        encryptFlags.add("   [-template templateName]      > ALL workspaces and templates to encrypt");
        encryptFlags.add("   -password password            > Protects operation from unauthorized users");
        usageMessages.put(new Integer(ENCRYPT), encryptFlags);

        // decrypt
        List<String> decryptFlags = new ArrayList<>();
        decryptFlags.add(" -admin decrypt                  > Specifies the document decryption operation");
        decryptFlags.add("   [-workspace workspaceName OR] > Targets a workspace or template, or");
        decryptFlags.add("   [-template templateName]      > ALL workspaces and templates to decrypt");
        decryptFlags.add("   -password password            > Protects operation from unauthorized users");
        usageMessages.put(new Integer(DECRYPT), decryptFlags);

        // create workspace
        List<String> createWorkspaceFlags = new ArrayList<>();
        createWorkspaceFlags.add(" -admin createWorkspace          > Specifies the create workspace operation");
        createWorkspaceFlags.add("   -workspace workspaceName      > Specifies the name of the workspace to create");
        createWorkspaceFlags.add("   -application applicationName  > Specifies the template application context");
        createWorkspaceFlags.add("   -template templateName        > Specifies the template for the workspace");
        createWorkspaceFlags.add("   -password password            > Protects operation from unauthorized users");
        usageMessages.put(new Integer(CREATE_WORKSPACE), createWorkspaceFlags);

        // list all administrator options
        List<String> allAdminFlags = new ArrayList<>();
        allAdminFlags.add(" -admin setPassword <option>...     > Specifies the set password operation");
        allAdminFlags.add(" -admin changepassword <option>...  > Specifies the change password operation");
        allAdminFlags.add(" -admin removepassword <option>...  > Specifies the remove password operation");
        allAdminFlags.add(" -admin stopServer <option>...      > Specifies the stop server operation");
        allAdminFlags.add(" -admin import <option>...          > Specifies the import operation");
        allAdminFlags.add(" -admin export <option>...          > Specifies the export operation");
        allAdminFlags.add(" -admin encrypt <option>...         > Specifies the document encryption operation");
        allAdminFlags.add(" -admin decrypt <option>...         > Specifies the document decryption operation");
        allAdminFlags.add(" -admin createWorkspace <option>... > Specifies the create workspace operation");
        allAdminFlags.add("(You can specify the -help option for a list of other help options)");
        usageMessages.put(new Integer(ALL_ADMIN), allAdminFlags);

        // final: all possible flags
        List<String> allFlags = new ArrayList<>();
        allFlags.add(" <option>...                    > Starts JINI, Server and Client (as needed)");
        allFlags.add(" -jini <option>...              > Starts JINI ONLY");
        allFlags.add(" -server <option>...            > Starts the server (and JINI if needed)");
        allFlags.add(" -client <option>...            > Starts the client ONLY");
        allFlags.add(" -admin operation <option>...   > Specifies an administrative operation");
        allFlags.add("(You can specify the -help option for a list of other help options)");
        usageMessages.put(new Integer(ALL_OPS), allFlags);
    }

    /**
     * The messages are built on first use, printed, and then the JVM exits with -1. A topic with
     * no list, such as COMMON_OPS or NO_ADMIN_OPERATION, prints a notice and returns without
     * exiting, so the caller carries on. Vector entries are expanded one level.
     */
    public static void usageError(int topic) {
        if (usageMessages == null) {
            initializeUsageMessages();
        }

        Object key = new Integer(topic);
        List messages = (List)usageMessages.get(key);

        if (messages == null) {
            MessageHandler.information("No usage available for topic (" + topic + ")");
            return;
        }

        for (Iterator itr = messages.iterator(); itr.hasNext();) {

            Object entry = itr.next();

            if (entry instanceof String)
                MessageHandler.information((String)entry);
            else if (entry instanceof Vector) {
                for (Iterator subitr = ((Vector)entry).iterator(); subitr.hasNext();) {

                    Object subentry = subitr.next();

                    if (subentry instanceof String)
                        MessageHandler.information((String)subentry);
                    else
                        MessageHandler.information("ERROR: Unknown message type '" + subentry.getClass().getName() + "'");
                }
            } else {
                MessageHandler.information("ERROR: Unknown message type '" + entry.getClass().getName() + "'");
            }
        }
        System.exit(-1);
    }
}
