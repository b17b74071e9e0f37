package com.valranix.alliance.util;

import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.sun.jini.start.ServiceStarter;
import com.sun.jini.thread.StreamPlugThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;

/**
 * AllianceLauncher provides the command line interface to launching the Alliance server/client.
 */
public class AllianceLauncher
    extends AllianceUtility {

  /**
   * These static options are set by processArguments. Null means not given, and the matching
   * server argument is then left out.
   */
  static String notifiers = null;
  static String saveInterval = null;
  static String updateInterval = null;
  static String password = null;
  static String encryptionModeString = null;
  static String authenticationModeString = null;
  static String  licenseString = null;
  static boolean verbose = false;
  /**
   * Cleared by -noverify on the command line or in a configuration file; once false it stays
   * false.
   */
  static boolean verify = true;
  /**
   * Set by startServer to the server log file and cleared by startClient; read when reporting a
   * failed start.
   */
  String  logFileName = null;
  /**
   * Shared by startServer and startClient, so whichever resolves it first fixes it for both on
   * systems other than Windows and Mac.
   */
  static String display = null;
  /**
   * Set once startReggie has run the lookup service in this JVM: with no rmid to hand it to
   * (Java 17), the launcher keeps running while it does.
   */
  static boolean reggieStarted = false;

  /**
   * add a hook so that the (server) child process will definitiely
   * be destroyed
   * @param childProcess Process
   */
  protected void terminateChildProcessOnShutdown(final Process
                                                 childProcess) {
    // Exceptions are swallowed because nothing useful can be done with them during JVM shutdown.
    Runnable shutdownRunnable = new Runnable() {
      public void run() {
        try {
          childProcess.destroy();
        }
        catch (Exception e) {
          // do nothing
        }
      }
    };

    Thread shutdownThread = new Thread(shutdownRunnable,
                                       "AllianceLauncher-Shutdown");
    Runtime.getRuntime().addShutdownHook(shutdownThread);
  }

  public AllianceLauncher() {
  }

  /**
   * Launches the processes that server / client requires. At the
   * end, every required process should be launched for the
   * selected server/client to work properly. returns true if no
   * errors are detected, otherwise returns false.
   */
  public boolean launchProcesses() {
    Process serverProcess;

    SecurityUtilities.initializeSecuritySettings();

    try {
      // With no mode chosen, all three are enabled.
      if (! (jini) && ! (server) && ! (client)) {
        client = true;
        server = true;
        jini = true;
      }

      // Start lookup service (Reggie).
      if ( (jini) && ! (isReggieRunning())) {
        MessageHandler.setContextTitle(
            "Nouveau Alliance Launcher - Starting Reggie...");
        // RMID is checked and started before Reggie, and only when Reggie itself has to be
        // started.
        if (!isRMIDRunning()) {
          MessageHandler.information("......Starting RMID server.");
          if (startRMID() == null) {
            MessageHandler.information(
                " *** ERROR: Cannot start RMID. Terminating...");
            return false; // failed to run rmid
          }
        }

        MessageHandler.information("......Reggie discovery service.");
        if (!startReggie()) {
          MessageHandler.information(
              " *** ERROR: Cannot start Reggie. Terminating...");
          return false; // failed to run reggie
        }

      }

      // Stays null unless a server is started here; only then can the launcher wait on it.
      serverProcess = null;

      // Start server
      if (server) {
        // An already running server is left alone and serverProcess stays null, so the launcher
        // never waits on it.
        if (! (isServerRunning())) {
          if (useGUI) {
            MessageHandler.setGUILogging(true);
          }
          MessageHandler.setContextTitle(
              "Nouveau Alliance Launcher - Starting Server...");
          serverProcess = startServer();
          if (serverProcess == null) {
            MessageHandler.information(
                " *** ERROR: Cannot start a server. Terminating...");
            MessageHandler.setContextTitle(
                "Nouveau Alliance Launcher - Server Start Failed.");
            return false;
          }
          else {
            MessageHandler.setContextTitle(
                "Nouveau Alliance Launcher - Server Started.");
          }

        }
        else { // server running
          MessageHandler.setContextTitle(
              "Nouveau Alliance Launcher - Server Already Running.");
        }

      }

      // Start client
      if (client) {
        MessageHandler.setContextTitle(
            "Nouveau Alliance Launcher - Starting a Client...");
        if (startClient() == null) {
          MessageHandler.setContextTitle(
              "Nouveau Alliance Launcher - Client Start Failed.");

          MessageHandler.information(
              " *** ERROR: Cannot start a client. Terminating...");
          return false;
        }
        else {
          MessageHandler.setContextTitle(
              "Nouveau Alliance Launcher - Client Started.");
        }
      }

      // All done !!!...
      MessageHandler.information("Nouveau Alliance Launcher completed successfully.");

      // use a system property to control whether the launcher exits after
      // starting the processes or waits for the server to exit
      if ((serverProcess != null) &&
          Boolean.getBoolean(
              "com.valranix.alliance.util.launcher.waitForServer")) {
        // The shutdown hook is added only when waiting, so ending the launcher while it waits also
        // destroys the server.
        terminateChildProcessOnShutdown(serverProcess);
        try {
          // An interrupt ends the wait and the launch still reports success.
          serverProcess.waitFor();
        }
        catch (InterruptedException e) {
          // ignore
        }
      }
    }

    catch (Exception ex) {
      MessageHandler.setContextTitle(
          "Nouveau Alliance Launcher - Configuration Error.");
      MessageHandler.information(new StringBuilder(" *** CONFIGURATION ERROR: ").
                                append(ex).toString());
      return false; // configuration error
    }
    return true; // all is well
  }

  /**
   * This method will return true if RMID is running on the localhost
   * machine or the network. If RMID is running, then it returns
   * true, otherwise it returns false.
   */
  public boolean isRMIDRunning() {
    MessageHandler.information(new StringBuilder(
        "...Checking if RMID is running on '").append(JINIHost).
                                append("' or the network...").toString());

    // ActivationGroup.getSystem throws ActivationException when no activation system can be
    // reached.
    try {
      // the activation system is only available if RMID is running
      ActivationGroup.
          getSystem();
    }
    catch (ActivationException ex) {
      return false; // failed to get activation system
    }
    return true; // got activation system
  }

  /**
   * This method starts the RMID activation system daemon with the
   * appropriate arguments on the localhost machine. This method
   * assumes that there is no existing RMID process on the localhost
   * and/or the network.
   */
  public Process startRMID() {
    MessageHandler.information(new StringBuilder("......Starting RMID on '").
                                append(hostAddress).
                                append("'...").toString());

    try {
      // Delete the previous log directory
      File rmidLogDirectory = getLogDirectory("rmid");
      // rmid restores its activation state from its -log directory. Deleting the directory makes
      // it start with no previous registrations, and a failed delete aborts rather than reuse old
      // state.
      if (rmidLogDirectory.exists()) {
        if (! (AllianceIOUtil.deleteDirectory(rmidLogDirectory))) {
          MessageHandler.information(new StringBuilder(
              " *** ERROR: Cannot delete rmid log directory '").append(
              rmidLogDirectory).append("'.").toString());
          return null; // error; cannot delete directory
        }
      }
      rmidLogDirectory.mkdirs();

      String command1 = "";
      String command2 = "";
      String cmdString = "";
      String policyFileName = allianceRootPath + "/etc/policy.all";

      // On Windows, "start /min" runs rmid in its own minimized window and cmd returns. On other
      // systems rmid is backgrounded with '&'. Either way the returned Process is the shell, not
      // rmid, so destroying it does not stop rmid.
      if(operatingSystemName.startsWith("Windows")) {
        command1 = "cmd";
        command2 = "/c";
        cmdString = "start \"Java RMI Activation System Daemon (rmid)\" /min " +
        '"' + javahome + File.separator + "bin" + File.separator + 
        "rmid.exe\" "
        +
        "-J-Dsun.activation.execPolicy=none "
        +
        "\"-J-Djava.security.policy=" + policyFileName + "\" "
        +
        "-log " + '"' + rmidLogDirectory + '"';
      }
      else {
        command1 = "/bin/sh";
        command2 = "-c";
        cmdString = "'" + javahome + File.separator + "bin" + File.separator + "rmid' "
        +
        "-J-Dsun.activation.execPolicy=none "
        +
        "'-J-Djava.security.policy=" + policyFileName + "' "
        +
        "-log  '" + rmidLogDirectory + "' "
        +
        " > /dev/null 2>&1 &";
      }

      if (echoFlag) {
        MessageHandler.information(new StringBuilder("Executing=").append(
            command1).append(" ").append(command2).
                                   append(" ").append(cmdString).
                                   toString());
      }
      String[] cmdArray = new String[] {
          command1, command2, cmdString};
      // The whole command is one array element, so the shell, not Runtime.exec, splits and
      // interprets the quotes.
      Process proc = Runtime.getRuntime().exec(cmdArray);

      // plug process output/err to AllianceLauncher output/err
      StreamPlugThread.plugTogether(proc.getInputStream(), System.out);
      StreamPlugThread.plugTogether(proc.getErrorStream(), System.err);

      MessageHandler.information(new StringBuilder(
          ".........RMID Started on '").
                                 append(hostAddress).append("'.").toString());
      return proc; // RMID started

    }
    catch (IOException ex) {
      MessageHandler.error(ex);
    }
    return null; // failed
  }

  /**
   * Checks if a JINI lookup service for the current group is running
   * on the localhost or the network. Returns true if the lookup service
   * is running, else returns false.
   */
  public boolean isReggieRunning() {
    MessageHandler.information(new StringBuilder(
        "Checking if JINI lookup service with group '").append(JINIGroup).
                                append("' is running on '").append(JINIHost).
                                append("' or the network (searching for ").append(
                                    JINIWait).
                                append(" seconds)...").toString());

    try {
      // get a list of available registrars
      ServiceRegistrar[] registrars = null;

      Lookups lookupSpec = WorkspaceServerManager.
          getJoinLookupDiscoveryManager();
      registrars = lookupSpec.waitForRegistrars();

      // Only the first registrar found is used. Its host and port replace JINIHost and JINIPort,
      // which are later passed on as -jiniHost and -jiniPort.
      int i = 0;
      // An empty array means no registrar answered within the discovery wait.
      if (i >= registrars.length) {
        return false; // Service is not currently running!!!
      }

      // getLocator can throw RemoteException, which is an IOException and is handled below.
      LookupLocator locator = registrars[i].getLocator();
      JINIHost = locator.getHost();
      JINIPort = locator.getPort();
    }
    catch (IOException ex) {
      MessageHandler.error(ex);
      return false;
    }
    MessageHandler.information(new StringBuilder(
        "...JINI lookup service with group '").append(JINIGroup).
                                append("' is running on host '").append(JINIHost).
                                append("' and port ").append(JINIPort).
                                append(".").toString());

    return true; // Service is currently running!!!
  }

  /**
   * This method starts the lookup service using reggie. Parameters
   * sent are those specified in the start-reggie.config file. This
   * method runs the ServiceStarter class and sends the
   * configuration file as an argument. This method assumes that
   * there is no existing lookup service on the local machine
   * and/or the network that uses the same group. After starting
   * reggie, returns true if reggie started, otherwise it returns
   * false.
   */
  public boolean startReggie() {
    // Get codebase for service

    String codebasePathName = allianceRootDirectoryName.replace(' ', '+') +
        File.separator + "lib" + File.separator + "JINI" +
        File.separator + "reggie-dl.jar";
    String codebase = "file:///" + codebasePathName.replace(File.separatorChar,
        '/');
    try {
      new URL(codebase);
    }
    catch (MalformedURLException e) {
      MessageHandler.information("The codebase contains malformed URL: " +
                                 codebase);
      return false;
    }

    // policy files

    String policyFileName = allianceRootDirectoryName + File.separator +
        "etc" + File.separator + "policy.all";
    String policy = policyFileName.replace(File.separatorChar, '/');
    File pf = new File(policy);
    if (!pf.exists()) {
      MessageHandler.information("The policy file " + policy +
                                 " does not exist");
      return false;
    }

    // A relative policy path is made absolute before use.
    if (!pf.isAbsolute()) {
      // policy needs to be an absolute pathname
      policy = pf.getAbsolutePath();
      MessageHandler.information("Using absolute policy path: " + policy);
    }

    // Delete the previous log directory
    File logDirectory = getLogDirectory("reggie");
    if (logDirectory.exists()) {
      if (! (AllianceIOUtil.deleteDirectory(logDirectory))) {
        MessageHandler.information(new StringBuilder(
            " *** ERROR: Cannot delete rmid log directory '").
                                   append(logDirectory).append("'.").toString());
        return false; // error; cannot delete directory
      }
    }
    logDirectory.mkdirs();

    // start the reggie

    int retries = Integer.getInteger(
        "com.valranix.alliance.util.launcher.serverRetries",
        6).intValue();
    long period = Integer.getInteger(
        "com.valranix.alliance.util.launcher.serverPeriod",
        10000).intValue();

    while (true) {
      try {
        String config_file = allianceRootDirectoryName + File.separator +
            "config" + File.separator + "start-reggie.config";
        String[] args = new String[] {
            config_file};
        // ServiceStarter runs in this JVM. Any exception counts as a failed attempt; with the
        // default 6 retries that is up to 7 attempts and 6 waits of 10 seconds.
        ServiceStarter.main(args);
        break;
      }
      catch (Exception e) {
        if (--retries < 0) {
          return false;
        }

        try {
          // The monitor must be held to call wait. Used as a timed sleep; a notify on timeThread
          // ends the wait early.
          synchronized (AllianceUtility.timeThread) {
            AllianceUtility.timeThread.wait(period);
          }
        }
        catch (InterruptedException ie) {
          return false;
        }

        MessageHandler.information(
            new StringBuilder(
            "......Verifying JINI lookup service with group '").append(
            JINIGroup).append("' has started on '").append(hostAddress).append(
            "'...").toString());

      }
    }

    MessageHandler.information(
        new StringBuilder("......JINI lookup service with group '").append(
        JINIGroup).append("' Started on '").append(hostAddress).append(
        "'.").toString());

    reggieStarted = true;
    return true; // started reggie successfully
  }

  /**
   * Returns the absolute file path of the image named
   * <code>imgpath</code>/<code>imgname</code><code>extension</code>, or
   * <code>null</code> if a file cannot be found.
   */
  String getImageName(String imgpath, String imgname) {
    // Extensions are tried in this order and the first readable file wins.
    for (String ext: new String[] { ".gif", ".jpg", ".png" }) {
      String iconFileName =
          getLocalAllianceFile(imgpath, imgname + ext);
      if (iconFileName != null) {
        if (new File(iconFileName).canRead()) {
          return iconFileName;
        }
      }
    }
    return null;
  }

  /**
   * JVM specification for Dock Icon on Mac OS X.
   *
   * @param appClassName The application class being started.
   *
   * @param jvmmap The map of JVM specifications.
   */
  protected void addDockSpec(String appClassName, Map<String, String> jvmmap) {
    if (operatingSystemName.startsWith("Mac")) {
      String appAlias = findAlias(appClassName);
      // The key ends in '=', so the quoted alias is appended directly, as in -Xdock:name="App".
      jvmmap.put("-Xdock:name=", "\"" + appAlias + "\"");
      String imgpath = "doc" + File.separator + "images";

      // use application image, if provided, otherwise the default alliance dock image
      String iconFileName = getImageName(imgpath,
                                         appAlias.toLowerCase() + "-dock");
      if (iconFileName == null) {
        iconFileName = getImageName(imgpath, "alliance-dock");
      }

      if (iconFileName != null) {
        jvmmap.put("-Xdock:icon=", "\"" + iconFileName + "\"");
      }
    }
  }

  /**
   * JVM specification for SplashScreen option.
   * Ignored in pre-1.6 JVMs and on Linux.
   *
   * @param appClassName The application class being started.
   *
   * @param jvmmap The map of JVM specifications.
   */
  protected void addSplashScreenSpec(String appClassName, Map<String, String> jvmmap) {
    // The specification version is parsed as a float, so "1.5" fails this test and "1.8" or "11"
    // passes it.
    if ( Float.valueOf(System.getProperty("java.specification.version")).floatValue() >= 1.6 ) {
      String osname = System.getProperty("os.name").toLowerCase();
      if ( osname.startsWith("linux") ) {
        return;
      }
      
      String appAlias = findAlias(appClassName).toLowerCase();
      String imgpath = "doc" + File.separator + "images";

      // use application image, if provided, otherwise the default alliance splash image
      String iconFileName = getImageName(imgpath, appAlias + "-splash");
      if (iconFileName == null) {
        iconFileName = getImageName(imgpath, "alliance-splash");
      }

      if (iconFileName != null) {
        // The whole option is in the key with a null value, so it is emitted alone.
        jvmmap.put("-splash:\"" + iconFileName + "\"", null);
      }
    }
    return;
  }

  /**
   * This method starts a server JVM through the AllianceBoot class with
   * the appropriate arguments on the localhost machine and verifies that
   * the server has started. Returns the Process object created as a
   * result of starting the server, or null if a problem occurred.
   */
  public Process startServer() {
    // Start a new server
    Process proc;

    // Check if another instance of server exists.

    if (isServerRunning()) {
      MessageHandler.information(
          "Another server is already running using this port (" + port +
          "). Terminating" +
          "Please locate and stop this other server, then restart this server."
          );
      return null;
    }

    // The prompt appears only when no password was given and this install has a server password;
    // without a GUI, startup stops instead.
    if (password == null && SecurityUtilities.hasServerPassword(allianceRootDirectoryName)) {
      if (!useGUI) {
        MessageHandler.information("Nouveau Alliance server not started: password required.");
        return null;
      }
      
      javax.swing.JPasswordField passwordField = new javax.swing.JPasswordField();
      java.awt.Component parentComponent = null;
      final javax.swing.JOptionPane pane =
        new javax.swing.JOptionPane(passwordField,
                                    javax.swing.JOptionPane.QUESTION_MESSAGE,
                                    javax.swing.JOptionPane.OK_CANCEL_OPTION,
                                    null,
                                    null,
                                    null);
      pane.setComponentOrientation(
        (parentComponent == null ? javax.swing.JOptionPane.getRootFrame() : parentComponent).
                                   getComponentOrientation());
      final javax.swing.JDialog dialog = pane.createDialog(parentComponent,
        "Server Password");
      
      // add a thread to sleep for 60 seconds then exit the dialog
      Thread timerThread = new Thread("AllianceLauncher-PasswordDialog") {
        public void run() {
          try {
            sleep(60000);
            dialog.setVisible(false);
          }
          catch (InterruptedException e) {
          }
        }
      };
      timerThread.start();
      
      pane.selectInitialValue();
      // The dialog from createDialog is modal, so this blocks until a button is pressed, the
      // dialog is closed, or the timer hides it.
      dialog.setVisible(true);
      dialog.dispose();
      
      Object selectedValue = pane.getValue();
      password = new String(passwordField.getPassword());
      // 0 is JOptionPane.OK_OPTION. A blank or whitespace-only password counts as a refusal.
      if (selectedValue instanceof Integer &&
          ((Integer) selectedValue).intValue() == 0 &&
          password != null &&
          password.trim().length() != 0) {
        // OK button was pressed and password not blank
      } else {
        MessageHandler.information("Nouveau Alliance server not started: password required.");
        return null;
      }
    }
    
    MessageHandler.information(new StringBuilder("...Starting a Nouveau Alliance Server '")
                               .append(serverName).append("' on '")
                               .append(hostAddress).append("'...").toString());
    try {
      // Each key is the option text. A key ending in '=' gets its value glued on, a null value
      // emits the key alone, and any other value follows after a space. HashMap gives no order, so
      // options reach the command line in no fixed order.
      Map<String, String> jvmmap = new HashMap<String, String>();
      jvmmap.put("-DJINI.group=", JINIGroup);
      
      // Backslashes become '/'. Paths are wrapped in double quotes for Windows and single quotes
      // for sh so spaces survive.
      String policyFileName =
      allianceRootDirectoryName.replace('\\', '/') + "/etc/policy.all";
      String keyfileName =
      allianceRootDirectoryName.replace('\\', '/') + "/etc/keyfile";

      if (operatingSystemName.startsWith("Windows")) {
        jvmmap.put("-Djava.security.policy=", "\"" + policyFileName + "\"");
        jvmmap.put("-Dcom.valranix.alliance.rootdir=", "\"" + allianceRootDirectoryName + "\"");
        jvmmap.put("-Djavax.net.ssl.trustStore=", "\"" + keyfileName + "\"");
      } else {
        jvmmap.put("-Djava.security.policy=", "'" + policyFileName + "'");
        jvmmap.put("-Dcom.valranix.alliance.rootdir=", "'" + allianceRootDirectoryName + "'");
        jvmmap.put("-Djavax.net.ssl.trustStore=", "'" + keyfileName + "'");
      }
      
      if (portFlag == false) {
        jvmmap.put("-Djava.rmi.server.codebase=",
                     "http://" + hostAddress + "/");
      }
      else {
        jvmmap.put("-Djava.rmi.server.codebase=",
                     "http://" + hostAddress + ":" + port + "/");
      }
      
      // Configuration-file JVM arguments are put after the defaults above, so a configured key
      // replaces the default with the same key.
      Set<Map.Entry<String,String>> entrySet = serverConfigurationJVMArgs.entrySet();
      Iterator JVMItr = entrySet.iterator();
      while (JVMItr.hasNext()) {
        Map.Entry<String,String> entry = (Map.Entry) JVMItr.next();
        String arg1 = entry.getKey();
        String arg2 = entry.getValue();
        jvmmap.put(arg1, arg2);
      }
      
      // Dock and splash entries are added after the configuration arguments and replace any
      // configured entry with the same key.
      addDockSpec(serverClassName, jvmmap);
      addSplashScreenSpec(serverClassName, jvmmap);
      
      Map<String, String> appmap = new HashMap<String, String>();

      // Set up arguments specific to the server.

      String rootDir = getAllianceRootDirectory();
      logFileName = MessageHandler.getLogFileName(rootDir +
                                                  File.separator + "logs");
      appmap.put("-log", logFileName);
      
      // first handle any -display arguments
      String configDisplay = serverConfigurationAppArgs.remove("-display");
      
      // Use the DISPLAY environment variable unless set on the command line,
      // otherwise the value from the configuration file.
      if(operatingSystemName.startsWith("Windows") || operatingSystemName.startsWith("Mac")) {
        display = null;
      } else {
        if (display == null) {
          if (System.getenv("DISPLAY") != null) {
            display = System.getenv("DISPLAY");
          } else {
            display = configDisplay;
          }
          if( display == null ) {
            jvmmap.put("-Djava.awt.headless=", "true");
          }
        }
      }

      // A -noverify entry in the configuration turns off start verification for the rest of the
      // run and is removed so the server never receives it.
      String configVerify = serverConfigurationAppArgs.remove("-noverify");
      verify = verify && (configVerify == null);

      Set<Map.Entry<String,String>> AppentrySet = serverConfigurationAppArgs.entrySet();
      Iterator AppItr = AppentrySet.iterator();
      while (AppItr.hasNext()) {
        Map.Entry<String,String> entry = (Map.Entry) AppItr.next();
        String arg1 = entry.getKey();
        String arg2 = entry.getValue();
        appmap.put(arg1, arg2);
      }
      
      // Launcher options are added after the configuration arguments, so they replace configured
      // values with the same key.
      if (portFlag == true) {
        appmap.put("-port", String.valueOf(port));
      }
      if (sportFlag == true) {
        appmap.put("-sport", String.valueOf(sport));
      }
      if (notifiers != null) {
        appmap.put("-notifiers", notifiers);
      }
      if (licenseString != null) {
        appmap.put("-license", licenseString);
      }
      if (saveInterval != null) {
        appmap.put("-save", saveInterval);
      }
      if (updateInterval != null) {
        appmap.put("-update", updateInterval);
      }
      if (verbose) {
        appmap.put("-verbose", null);
      }
      if (JINIHost != null) {
        appmap.put("-jiniHost", JINIHost);
      }
      if (JINIPort != -1) {
        appmap.put("-jiniPort", new Integer(JINIPort).toString());
      }
      if (encryptionModeString != null) {
        appmap.put("-encryption", encryptionModeString);
      }
      if (authenticationModeString != null) {
        appmap.put("-authentication", authenticationModeString);
      }
      if (serverName != null) {
        // A name with a space is wrapped in double quotes unless it already starts with one.
        // quoteArgumentWithSpaces later leaves such a value alone.
        if ((serverName.indexOf(' ') == -1) ||
            (serverName.charAt(0) == '"')) {
          appmap.put("-serverName", serverName);
        }
        else {
          appmap.put("-serverName", "\"" + serverName + "\"");
        }
      }
      // A given password is forwarded only if the install has a server password and the password
      // matches; a wrong password aborts before any process is created. If the install has no
      // server password, the given one is dropped with a warning.
      if ( password != null ) {
        if ( !SecurityUtilities.hasServerPassword(allianceRootDirectoryName) ) {
          MessageHandler.information(
            "The server does not have a password -- ignored.");
          MessageHandler.information(
            "Use the 'alliance -admin setPassword' tool to set a password.");
        } else if ( !SecurityUtilities.
                    isServerPassword(allianceRootDirectoryName, password) ) {
          MessageHandler.information(
            "ERROR: Incorrect server password. Please recheck the password" +
            " and retry.");
          return null;
        } else {
          // Outside Windows, sh -c reads the command line, so the password goes in single quotes;
          // a quote of its own closes them, is escaped and reopens them.
          appmap.put("-password", operatingSystemName.startsWith("Windows") ? password
              : "'" + inSingleQuotes(password) + "'");
        }
      } else {
        if ( SecurityUtilities.hasServerPassword(allianceRootDirectoryName) ) {
          MessageHandler.information(
            "ERROR: The server requires a password to start. Please use the -password"
            + " option.");
          return null;
        }
      }
      
      String command1 = "";
      String command2 = "";
      String cmdString = "";

      // The class path is relative and resolves against the working directory set below to the
      // Alliance root.
      String classPath = "lib" + File.separator + "Nouveau" + File.separator + "alliance_boot.jar";
      // On Windows command1 and command2 stay empty and javaw is used, which opens no console
      // window.
      if( operatingSystemName.startsWith("Windows") ) {
        cmdString = "\"" + javahome + File.separator + "bin" + File.separator + "javaw.exe\" "
        + "-classpath \"" + classPath + "\"";
      } else {
        command1 = "/bin/sh";
        command2 = "-c";
        cmdString = "'" + javahome + File.separator + "bin" + File.separator + "java' " +
          "-classpath \"" + classPath + "\"" ;
      }

      Set<Map.Entry<String,String>> jvmEntrySet = jvmmap.entrySet();
      Iterator JVMItr1 = jvmEntrySet.iterator();
      while (JVMItr1.hasNext()) {
        Map.Entry<String,String> entry = (Map.Entry) JVMItr1.next();
        String arg1 = entry.getKey();
        String arg2 = entry.getValue();
        if ( arg1.endsWith("=") ) {
          cmdString += " " + arg1 + arg2;
        } else if ( arg2 == null ) {
          cmdString += " " + arg1;
        } else {
          cmdString += " " + arg1 + " " + arg2;
        }
      }
      
      cmdString += " com.valranix.alliance.util.AllianceBoot";
      cmdString += " " + serverClassName;

      
      Set<Map.Entry<String,String>> appEntrySet = appmap.entrySet();
      Iterator AppItr1 = appEntrySet.iterator();
      while (AppItr1.hasNext()) {
        Map.Entry<String,String> entry = (Map.Entry) AppItr1.next();
        String arg1 = entry.getKey();
        String argval = quoteArgumentWithSpaces(entry.getValue());
        if ( arg1.endsWith("=") ) {
          cmdString += " " + arg1 + argval;
        } else if ( argval == null ) {
          cmdString += " " + arg1;
        } else {
          cmdString += " " + arg1 + " " + argval;
        }
      }
      
      File rootDirectory = new File(allianceRootDirectoryName);

      ProcessBuilder pb;
      if( operatingSystemName.startsWith("Windows") ) {
        // trim drops the leading spaces left by the empty command1 and command2.
        String cumString = (command1 + " " + command2 + " " + cmdString).trim();
        if (echoFlag) { MessageHandler.information(maskPassword(cumString));}
        pb = new ProcessBuilder(cumString);
      }
      else {
        if( operatingSystemName.equals("SunOS") ) {
          // The command runs through sh -c, so environment variables are set by shell assignments
          // prefixed to the command string.
          cmdString = "THREADS_FLAG=native;export THREADS_FLAG;" + cmdString;
        }
        if (display != null) {
          cmdString = "DISPLAY=" + display + ";export DISPLAY;" + cmdString;
        }
        if (echoFlag) {
          MessageHandler.information(maskPassword((command1 + " " + command2 + " " +
                                      cmdString).trim()));
        }
        pb = new ProcessBuilder(command1, command2, cmdString);
      }
      pb.directory(rootDirectory);
      // stderr is merged into stdout so the single stream read in the failure report holds both.
      pb.redirectErrorStream(true);
      proc = pb.start();

      MessageHandler.setContextTitle(
          "Nouveau Alliance Launcher - Verifying Server Started.");

      int retries = Integer.getInteger(
          "com.valranix.alliance.util.launcher.serverRetries",
          6).intValue();
      long period = Integer.getInteger(
          "com.valranix.alliance.util.launcher.serverPeriod",
          10000).intValue();

      // Verification is skipped entirely when retries is 0 or less or -noverify was given; the
      // process is then returned unchecked.
      boolean gotServer = (retries <= 0) || !verify;
      // With the defaults of 6 retries and a 10000 ms period, the server is polled at most 6 times
      // over about 60 seconds.
      while (!gotServer && (retries > 0)) {
        String newMessage = new StringBuilder(
            "......Verifying the Nouveau Alliance Server '").append(serverName).append(
            "' has started on '").append(hostAddress).append("'...").
            toString();
        MessageHandler.information(newMessage);

        if (isServerRunning()) {
          gotServer = true;
        }
        else {
          try {
            // exitValue throws while the child is alive. If it returns, the child has already
            // exited, so further polling is pointless.
            int returnValue = proc.exitValue();
            break;
          }
          catch (IllegalThreadStateException ex) {
            // this exception raised by exitValue() means the process is running
          }

          retries--;
          try {
            synchronized (AllianceUtility.timeThread) {
              AllianceUtility.timeThread.wait(period);
            }
          }
          catch (InterruptedException ie) {
            break;
          }
        }
      }

      // If the child has exited, the server log is shown when it exists, otherwise its merged
      // output. If it is still running but never answered, it is only reported. Both cases return
      // null.
      if (!gotServer) {
        String message;
        try {
          int exitValue = proc.exitValue();

          message = new StringBuilder("......Nouveau Alliance Server '").append(
              serverName).append("' was not started.").toString();
          MessageHandler.information(message);

          File serverLogFile = null;
          if ((logFileName != null) &&
              (serverLogFile = new File(logFileName)).exists()) {
            message = AllianceIOUtil.getText(new java.io.FileReader(
                serverLogFile));
          }
          else {
            message = AllianceIOUtil.getText(new java.io.InputStreamReader(proc.
                getInputStream()));
          }
          if (message != null) {
            MessageHandler.information(
                "Server reports the following error:\n");
            MessageHandler.information(message);
          }
        }
        catch (IllegalThreadStateException ex) {
          // this exception raised by exitValue() means the process is running
          message = new StringBuilder("......Cannot verify Nouveau Alliance Server '").
              append(serverName).append("' was started.").toString();
          MessageHandler.information(message);
          MessageHandler.information("See server log file for details.");
        }
        return null;
      }

      String newMessage = new StringBuilder(
          "......Nouveau Alliance Server '").append(serverName).append("' started on '")
          .append(hostAddress).append("'.").toString();
      MessageHandler.information(newMessage);
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
      return null; // failed to start server
    }
    return proc; // started server successfully
  }

  /**
   * Hides the server password in a command line that is written to the log.
   */
  private String maskPassword(String command) {
    // The empty check matters: replacing an empty string would insert the mask between every
    // character. Every occurrence of the password is masked, including any that are part of other
    // text.
    if (password == null || password.length() == 0) {
      return command;
    }
    // A password with a quote stands in the sh -c command line in its escaped form.
    return command.replace(password, "********").replace(inSingleQuotes(password), "********");
  }

  /** The text as it stands between single quotes of a sh command line. */
  private static String inSingleQuotes(String text) {
    return text.replace("'", "'\\''");
  }

  /**
   * This method first asks an already running client to open through its
   * local web port. If none answers, it starts a client JVM through the
   * AllianceBoot class with the appropriate arguments on the localhost
   * machine and verifies that the client has started. Returns the Process
   * object created as a result of starting the client, or null if a
   * problem occurred.
   */
  public Process startClient() {

    String appname = findAlias(clientClassName).toLowerCase();

    // if tray icon is on ...
    if( !noTrayIcon) {
      
      // find client web service port to use,
      // first with system property, then the client configuration JVM arguments,
      // then by app name + user hash

      String webPortStr = System.getProperty("com.valranix.alliance.client.webPort");
      if(webPortStr == null) {
        // try clientConfigurationJVMArgs
        webPortStr = clientConfigurationJVMArgs.get("-Dcom.valranix.alliance.client.webPort=");
      }

      // default web port to open connection
      int webport = 0;
      if(webPortStr != null) {
        // convert port string to port number
        try {
          // A negative value is clamped to 0, which like a missing or unparsable value means the
          // port is derived from the base port below.
          webport = Math.max(0, Integer.parseInt(webPortStr));
        }
        catch (NumberFormatException e) {
          // use default value
        }
      }

      if(webport == 0) {
        // find the web app base port
        String basePortStr = System.getProperty("com.valranix.alliance.client.webBasePort");
        if(basePortStr == null) {
          // try clientConfigurationJVMArgs
          basePortStr = clientConfigurationJVMArgs.get("-Dcom.valranix.alliance.client.webBasePort=");
        }

        // default port number
        int basePort = 8100;
        if(basePortStr != null) {
          
          // convert port range number to value
          try {
            int i = Integer.parseInt(basePortStr);
            // round down to nearest hundreadth
            if( i >= 1000) {
              // Rounds down to a multiple of 100, so 8123 becomes 8100. Values below 1000 are
              // ignored and the default 8100 stays.
              basePort = i - i % 100;
            }
          }
          catch (NumberFormatException e) {
            // use default value
          }
        }
        // compute unique port number based on app and system property user.name
        webport =
            basePort + 
              ((appname + System.getProperty("user.name")).hashCode() % 100);
      }

      // try to open a web connection to port
      try {
        String msg = (clientMessage == null) ? "openclient" : clientMessage;
        String urlStr =
            "http://" + "localhost" + ":" + webport + "/" + appname + "/" + msg;
        if(workspaceName != null) {
          urlStr += "?workspaceName=" +  java.net.URLEncoder.encode(workspaceName, "UTF-8");
        }
        java.net.URL url = new java.net.URL(urlStr);
        // If the connection opens, a client is already listening, so the message is handed to it
        // and no JVM is started. The stub Process lets callers treat this as success. If it fails,
        // the catch below drops the base-port argument and pins the computed webPort, so the new
        // client listens where the next launcher will look.
        url.openStream().close();
        return new Process() {
          public void destroy() {
          }
          public int exitValue() {
            return 0;
          }
          public InputStream getErrorStream() {
            return null;
          }
          public InputStream getInputStream() {
            return null;
          }
          public OutputStream getOutputStream() {
            return null;
          }
          public int waitFor() throws InterruptedException {
            return 0;
          }
        };
      }
      catch (Exception ex) {
        // no web process available on port
        // enter a property in the jvm arguments so that the client knows the port to use
        
        // clean up arguments that were not used
        clientConfigurationJVMArgs.remove("-Dcom.valranix.alliance.client.webBasePort=");

        // put the port number in a property of the JVM arguments so client will use it
        clientConfigurationJVMArgs.put("-Dcom.valranix.alliance.client.webPort=", String.valueOf(webport));
      }
    }
    
    // Start a new client
    Process proc = null;
    String command1;
    String command2;
    String cmdString;
    try {

      // On systems other than Windows and Mac the client needs a display. With none from the
      // command line, environment or configuration, client startup is abandoned.
      String configDisplay = clientConfigurationAppArgs.remove("-display");
      // Use the DISPLAY environment variable unless set on the command line,
      // otherwise the value from the configuration file.
      if (operatingSystemName.startsWith("Windows") || operatingSystemName.startsWith("Mac")) {
        display = null;
      } else {
        if (display == null) {
          if (System.getenv("DISPLAY") != null) {
            display = System.getenv("DISPLAY");
          }
          else {
            display = configDisplay;
          }
          if (display == null) {
            MessageHandler.information("Alliance Client: DISPLAY is not set.");
            return null; // DISPLAY not set; abort client startup
          }
        }
      }

      String configVerify = clientConfigurationAppArgs.remove("-noverify");
      verify = verify && (configVerify == null);

      Map<String, String> jvmmap = new HashMap<String, String>();

      command1 = "";
      command2 = "";
      cmdString = "";

      String policyFileName =
        allianceRootDirectoryName.replace('\\', '/') + "/etc/policy.all";
      String keyfileName =
        allianceRootDirectoryName.replace('\\', '/') + "/etc/keyfile";

      if (operatingSystemName.startsWith("Windows")) {
        jvmmap.put("-Djava.security.policy=", "\"" + policyFileName + "\"");
        jvmmap.put("-Dcom.valranix.alliance.rootdir=", "\"" + allianceRootDirectoryName + "\"");
        jvmmap.put("-Djavax.net.ssl.trustStore=", "\"" + keyfileName + "\"");
      } else {
        jvmmap.put("-Djava.security.policy=", "'" + policyFileName + "'");
        jvmmap.put("-Dcom.valranix.alliance.rootdir=", "'" + allianceRootDirectoryName + "'");
        jvmmap.put("-Djavax.net.ssl.trustStore=", "'" + keyfileName + "'");
      }

      jvmmap.put("-DJINI.group=", JINIGroup);

      for ( Map.Entry<String, String> entry : clientConfigurationJVMArgs.entrySet() ) {
          String arg1 = entry.getKey();
          String arg2 = entry.getValue();
          jvmmap.put(arg1, arg2);
      }

      Map<String, String> appmap = new HashMap<String, String>();

      // Set up arguments specific to the client.

      appmap.put("-log", null);
      // Cleared so the failure report reads the client's output instead of a server log file name
      // left by startServer.
      logFileName = null;

      for ( Map.Entry<String, String> entry : clientConfigurationAppArgs.entrySet() ) {
          String arg1 = entry.getKey();
          String arg2 = entry.getValue();
          appmap.put(arg1, arg2);
      }

      addDockSpec(clientClassName, jvmmap);
      addSplashScreenSpec(clientClassName, jvmmap);
      
      if (workspaceName != null) {
        appmap.put("-workspace", workspaceName);
      }
      if (noTrayIcon) {
        appmap.put("-noTrayIcon", null);
      }
      if (noWindow) {
        appmap.put("-noWindow", null);
      }
      if (clientMessage != null) {
        appmap.put("-message", clientMessage);
      }
      if (JINIHost != null) {
        appmap.put("-jiniHost", JINIHost);
      }
      if (JINIPort != -1) {
        appmap.put("-jiniPort", new Integer(JINIPort).toString());
      }

      String classPath = "lib" + File.separator + "Nouveau" + File.separator + "alliance_boot.jar";
      if( operatingSystemName.startsWith("Windows") ) {
        cmdString = "\"" + javahome + File.separator + "bin" + File.separator + "javaw.exe\" "
        + "-classpath \"" + classPath + "\"";
      } else {
        command1 = "/bin/sh";
        command2 = "-c";
        cmdString = "'" + javahome + File.separator + "bin" + File.separator + "java' " +
          "-classpath '" + classPath + "'";
      }

      Set<Map.Entry<String,String>> jvmEntrySet = jvmmap.entrySet();
      Iterator JVMItr = jvmEntrySet.iterator();
      while (JVMItr.hasNext()) {
        Map.Entry<String,String> entry = (Map.Entry) JVMItr.next();
        String arg1 = entry.getKey();
        String arg2 = entry.getValue();
        if ( arg1.endsWith("=") ) {
          cmdString += " " + arg1 + arg2;
        } else if ( arg2 == null ) {
          cmdString += " " + arg1;
        } else {
          cmdString += " " + arg1 + " " + arg2;
        }
      }
       
      cmdString += " com.valranix.alliance.util.AllianceBoot";
      cmdString += " " + clientClassName;
      
      Set<Map.Entry<String,String>> appEntrySet = appmap.entrySet();
      Iterator AppItr = appEntrySet.iterator();
      while (AppItr.hasNext()) {
        Map.Entry<String,String> entry = (Map.Entry) AppItr.next();
        String arg1 = entry.getKey();
        String argval = quoteArgumentWithSpaces(entry.getValue());
        if ( arg1.endsWith("=") ) {
          cmdString += " " + arg1 + argval;
        } else if ( argval == null ) {
          cmdString += " " + arg1;
        } else {
          cmdString += " " + arg1 + " " + argval;
        }
      }

      MessageHandler.information(new StringBuilder("Starting an Alliance Client on '").
                                  append(hostAddress).append("'...").
                                  toString());

      File rootDirectory = new File(allianceRootDirectoryName);

      ProcessBuilder pb;
      if (operatingSystemName.startsWith("Windows")) {
        String cumString = (command1 + " " + command2 + " " + cmdString).trim();
        if (echoFlag) {
          MessageHandler.information(cumString);
        }
        pb = new ProcessBuilder(cmdString);
      } else {
        if (operatingSystemName.equals("SunOS")) {
          cmdString = "THREADS_FLAG=native;export THREADS_FLAG;set LD_LIBRARY_PATH=lib/JMF;export LD_LIBRARY_PATH;" + cmdString;
        }
        if (display != null) {
          cmdString = "DISPLAY=" + display +  ";export DISPLAY;" + cmdString;
        }
        if (echoFlag) {
          MessageHandler.information((command1 + " " + command2 + " " +
                                      cmdString).trim());
        }
        pb = new ProcessBuilder(command1, command2, cmdString);
      }
      pb.directory(rootDirectory);
      pb.redirectErrorStream(true);
      proc = pb.start();


      // The client defaults to 4 retries of 10000 ms, about 40 seconds.
      int retries = Integer.getInteger(
          "com.valranix.alliance.util.launcher.clientRetries",4).intValue();
      long period = Integer.getInteger(
          "com.valranix.alliance.util.launcher.clientPeriod",10000).intValue();

      // Same rule as for the server: verification is skipped when retries is 0 or less or verify
      // is false.
      boolean gotClient = (retries <= 0) || !verify;
      while (!gotClient && (retries > 0)) {
        if (isClientRunning(proc)) {
          gotClient = true;
        }
        else {
          try {
            int returnValue = proc.exitValue();
            break;
          }
          catch (IllegalThreadStateException ex) {
            // this exception raised by exitValue() means the process is running
          }

          retries--;
          try {
            synchronized (AllianceUtility.timeThread) {
              AllianceUtility.timeThread.wait(period);
            }
          }
          catch (InterruptedException ie) {
            break;
          }
        }
      }

      if (!gotClient) {
        String message;
        try {
          int exitValue = proc.exitValue();
          message = "......Nouveau Alliance Client did not start.";
          MessageHandler.information(message);
          File serverLogFile = null;
          if ((logFileName != null) &&
              (serverLogFile = new File(logFileName)).exists()) {
            message = AllianceIOUtil.getText(new java.io.FileReader(
                serverLogFile));
          }
          else {
            message = AllianceIOUtil.getText(new java.io.InputStreamReader(proc.
                getInputStream()));
          }
          if (message != null) {
            MessageHandler.information("The Client reports the following error:\n");
            MessageHandler.information(message);
          }
        }
        catch (IllegalThreadStateException ex) {
          // this exception raised by exitValue() means the process is running
          message = "......Cannot verify Nouveau Alliance Client was started.";
          MessageHandler.information(message);
          MessageHandler.information("See client log file for details.");
        }
        return null;
      }

      String newMessage = new StringBuilder(
          "......Nouveau Alliance Client Started on '").append(hostAddress).append(
          "'.").toString();
      MessageHandler.information(newMessage);
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
      return null; // failed to start client
    }
    return proc; // started client successfully
  }

  /**
   * method core to putting additional arguments in quotes because of white space.
   */
  private String quoteArgumentWithSpaces(String input) {
    // Double quotes are added only when the value has a space and is not already wrapped in
    // matching double or single quotes; null passes through. For example, My Space becomes "My
    // Space".
    String output = input;
    if (input != null && input.indexOf(' ') != -1 &&
        !(input.startsWith("\"") && input.endsWith("\"")) &&
        !(input.startsWith("'") && input.endsWith("'"))) {
      output = "\"" + input + "\"";
    }
    return output;
  }

  /**
   * process arguments, set requested flags and processes, etc
   *
   * @param args the arguments
   */
  protected static void processArguments(String[] args) {

    String[] remainingArgs = processCommonCommandLineArguments(args);

    boolean helpOrErrorEncountered = false;
    boolean versionEncountered = false;
    try {
      // Options that take a value consume it with ++i. A missing value runs past the end, and the
      // catch below treats that as a help/usage request. Option names match case-insensitively.
      for (int i = 0, arg_count = remainingArgs.length; i < arg_count; ) {
        String arg = remainingArgs[i];

        if (arg.compareToIgnoreCase("-jini") == 0) {
          jini = true;
        }
        else if (arg.compareToIgnoreCase("-port") == 0) {
          portFlag = true;
          // A non-numeric port is not caught here and propagates out of this method.
          port = Integer.parseInt(remainingArgs[++i]);
        }
        else if (arg.compareToIgnoreCase("-sport") == 0) {
          sportFlag = true;
          sport = Integer.parseInt(remainingArgs[++i]);
        }
        else if (arg.compareToIgnoreCase("-password") == 0) {
          password = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-notifiers") == 0) {
          notifiers = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-license") == 0) {
          licenseString = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-workspace") == 0) {
          workspaceName = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-save") == 0) {
          saveInterval = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-update") == 0) {
          updateInterval = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-log") == 0) {
          // The -log value is skipped; the server log name is computed in startServer.
          ++i;
        }
        else if (arg.compareToIgnoreCase("-verbose") == 0) {
          verbose = true;
        }
        else if (arg.compareToIgnoreCase("-noverify") == 0) {
          verify = false;
        }
        else if (arg.compareToIgnoreCase("-display") == 0) {
          display = remainingArgs[++i];
        }
        else if (arg.compareToIgnoreCase("-encryption") == 0) {
          ++i;
          if ("NEVER".compareToIgnoreCase(remainingArgs[i]) != 0 &&
              "ALWAYS".compareToIgnoreCase(remainingArgs[i]) != 0 &&
              "OPTIONAL".compareToIgnoreCase(remainingArgs[i]) != 0) {
            MessageHandler.information("ERROR: Unknown -encryption option '" +
                remainingArgs[i] + "'");
            usageError(START_SERVER);
          }
          else {
            encryptionModeString = remainingArgs[i];
          }
        }
        else if (arg.compareToIgnoreCase("-authentication") == 0) {
          ++i;
          if ("NEVER".compareToIgnoreCase(remainingArgs[i]) != 0 &&
              "ALWAYS".compareToIgnoreCase(remainingArgs[i]) != 0 &&
              "OPTIONAL".compareToIgnoreCase(remainingArgs[i]) != 0) {
            MessageHandler.information(
                "ERROR: Unknown -authentication option '" +
                remainingArgs[i] + "'");
            usageError(START_SERVER);
          }
          else {
            authenticationModeString = remainingArgs[i];
          }
        }
        else if (arg.compareToIgnoreCase("-version") == 0) {
          versionEncountered = true;
        }
        else if (arg.compareToIgnoreCase("-help") == 0) {
          helpOrErrorEncountered = true;
        }
        else {
          MessageHandler.information("Unknown argument: " + arg);
          helpOrErrorEncountered = true;
        }
        i++;
      }
    }
    catch (ArrayIndexOutOfBoundsException ae) {
      helpOrErrorEncountered = true;
    }
    // Default to client/server connection, if neither client nor server
    // set. JINI flag must be explicitly set, if needed.
    if ( (!jini) && (!client) && (!server) ) {
        client = true;
        clientClassName = applyAlias("client.DEFAULT");
        server = true;
        serverClassName = applyAlias("server.DEFAULT");
    }
    if (versionEncountered) {
      if( client ) {
        String productVersion = "???";
        String productName = clientClassName;
        try {
          // Calls a static getProductInfo on the class. Any failure, including a missing class or
          // method, leaves the class name and "???".
          Class cls = Class.forName(clientClassName);
          java.lang.reflect.Method productNameMethod = 
            cls.getMethod("getProductInfo", null);
          AllianceProductInfo info =
            (AllianceProductInfo) productNameMethod.invoke(null, null);
          productVersion = info.getProductVersion();
          productName = info.getProductName();
        } catch (Throwable e) {
          // leave values ???
        }
        System.out.println(productName + " - Version " + productVersion);
      }
      if( server ) {
        String productVersion = "???";
        String productName = serverClassName;
        try {
          Class cls = Class.forName(serverClassName);
          java.lang.reflect.Method productNameMethod = 
            cls.getMethod("getProductInfo", null);
          AllianceProductInfo info =
            (AllianceProductInfo) productNameMethod.invoke(null, null);
          productVersion = info.getProductVersion();
          productName = info.getProductName();
        } catch (Throwable e) {
          // leave values ???
        }
        System.out.println(productName + " - Version " + productVersion);
      }
      // display only the version information and exit
      exitLauncher(0);
    }

    // The usage code depends on the mode, with server taking precedence over client, then jini.
    if (helpOrErrorEncountered) {
      if (server) {
        usageError(START_SERVER);
      }
      else if (client) {
        usageError(START_CLIENT);
      }
      else if (jini) {
        usageError(START_JINI);
      }
      else {
        usageError(ALL_OPS);
      }
    }

  }

  public static void setArgumentsFromConfigurationFileAndCommandLine(
      String[] mainargs) {

    // Process command line arguments/flags.

    setArgumentsFromConfigurationFile();
    
    ArrayList<String> argList = new ArrayList<String>();

    // Configuration-file arguments come first and command-line arguments after them, so for
    // single-valued options the command line wins. A null key or value is simply left out.
    for ( Map.Entry<String,String> entry : launcherConfigurationAppArgs.entrySet() ) {
        String arg1 = entry.getKey();
        String arg2 = entry.getValue();

        if (arg1 != null) {
          argList.add(arg1);
        }
        if(arg2 != null) {
          argList.add(arg2);
        }
    }

    String[] args = new String[argList.size() + mainargs.length];

    int i = 0;
    for (String arg: argList) {
      args[i++] = arg;
    }

    for (int j=0; j<mainargs.length; j++) {
      args[i+j] = mainargs[j];
    }

    args = applyAliases(args);
    processArguments(args);

    makeFinalSettings();
  }

  static void exitLauncher(int status) {
    // In GUI mode, pending messages are shown before exit.
    if (useGUI) {
      MessageHandler.messageWait();
    }
    System.exit(status);
  }

  /**
   * Returns the File object representing the directory used for locating
   * any log files -- by default, this is the logs/<logDirName> directory,
   * however, the logs directory can be specified using the system property
   * 'com.valranix.alliance.logDirPath'.
   * @param logDirName the name of the service/utility for which to return the log dir File.
   */
  public File getLogDirectory(String logDirName) {
    // The system property replaces only the logs root; the service name is always appended. For
    // example, getLogDirectory("rmid") gives <root>/logs/rmid by default.
    String logDirPath = System.getProperty("com.valranix.alliance.logDirPath");

    if(logDirPath == null) {
      logDirPath = getAllianceRootDirectory() + File.separator + "logs";
    }
    return new File(logDirPath, logDirName);
  }

  public static void main(String[] args) {
    main_common(args);
    // Settings must be in place before the lookup service is initialized and before
    // launchProcesses queries registrars.
    setArgumentsFromConfigurationFileAndCommandLine(args);

    // initialize the JINI service (if necessary)
    if (server || jini) {
      try {
        initializeLookupService();
      }
      catch (Exception ex) {
        MessageHandler.error(ex);
        exitLauncher(1);
      }
    }

    AllianceLauncher launcher = new AllianceLauncher();

    // Check for ports to start server on, and default values.
    // Launch whichever processes are requested.
    if (launcher.checkBasicSettings()) {
      // Exit status is 0 only when every requested process started; any failure exits with -1.
      if (launcher.launchProcesses()) {
        if (reggieStarted) {
          return; // the lookup service's threads keep this JVM running
        }
        exitLauncher(0);
      }
    }

    exitLauncher( -1);
  }
}
