package com.valranix.alliance.installer.activity;

import com.valranix.alliance.util.AllianceUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Launches the server as a separate JVM unless startServer is not "true" or a server already
 * answers on port 8081. The launch counts as confirmed only when server.lck appears.
 */
public class StartNouveauAllianceServer
extends AllianceInstallerActivityImpl{

  private static final long serialVersionUID = 6809530700181330737L;
  transient File   lockFile = null;
  transient String serverName = null;

  /**
   * Falls back to the IP address when host name lookup is denied by a SecurityException.
   */
  public static String getLocalHostName() throws UnknownHostException{
    InetAddress localHost = InetAddress.getLocalHost();
    String serverName;
    try{
      serverName = localHost.getHostName();
    } catch (SecurityException ex){
      serverName = localHost.getHostAddress();
    }
    return serverName;
  }

  @Override
  protected void performActivity(){
    // Fixed port that is probed for an existing server.
    int httpPort = AllianceUtility.DEFAULT_SERVER_PORT;
    // If the install directory is unknown, something is seriously wrong
    String installDir = installer.getProperty("installDirectory");
    if (installDir == null)
      return;

    // Determine whether the server should be started
    String startServer = installer.getProperty("startServer","true");
    // Any value other than "true" (any case) skips the start. An absent property counts as "true".
    if (! startServer.equalsIgnoreCase("true"))
      return;

    // Determine if an instance of the NouveauAlliance server is currently
    // running on the default http port (serving the server.lck file)
    InputStream is = null;
    try {
      // If fetching server.lck succeeds, a server is already running, so only a message is shown.
      // Any exception, such as a refused connection, leads to starting a new server.
      URL defaultServerURL =
        new URL("http://"+getLocalHostName() + ":" + httpPort + "/server.lck");
      is = defaultServerURL.openStream();
      String running = "An existing Nouveau Alliance server was detected on "
          + "port " + httpPort + "." + " The server failed to start during "
          + "installation. Ask your" + " system administrator to review the "
          + "server configuration.";
      installer.inform(running);
    } catch (Exception e){
      try{is.close();} catch (Exception e1){}

      // Start the Nouveau Alliance Server as a forked process
      ProcessBuilder pb = null;
      serverName = installer.getProperty("allianceServerName");
      String starting;

      String operatingSystemName = System.getProperty("os.name");
      // The old lock file is removed first, so its presence afterwards shows that this launch
      // created it.
      lockFile = new File(installDir, "server.lck");
      lockFile.delete();

      starting = "Starting the Nouveau Alliance Server '" + serverName
          + "'...";
      installer.updateProgress(starting, 0.0F);
      try{Thread.sleep(2000);}catch(InterruptedException ie){}

      // The launcher needs the product's class loader and JVM options, which bin/alliance gives it
      String args[] = new String[]{installDir + File.separator + "bin" + File.separator
              + ((operatingSystemName.startsWith("Windows"))?"alliance.exe":"alliance"), "-server"};
      // A server given a password (SetAllianceServerSecurity) starts only with it
      String password = installer.getProperty("allianceServerPassword", "");
      if (password.length() > 0)
        args = new String[]{args[0], "-server", "-password", password};

      pb = new ProcessBuilder(args);

      try{
        pb.redirectErrorStream(true);
        final Process p = pb.start();

        // Read the merged output so the server never blocks on a full pipe
        final Thread drain = new Thread(new Runnable(){
            @Override
			public void run(){
              try{
                InputStream out = p.getInputStream();
                byte[] buf = new byte[4096];
                while (out.read(buf) != -1){}
                out.close();
              } catch(IOException ignore){}
            }
          });
        drain.setDaemon(true);
        drain.start();

        // Show progress while waiting for the server process to finish
        final Thread t = new Thread(new Runnable(){
            @Override
			public void run(){
              // Progress cycles through 0.1 to 0.9 and then restarts at 0.1, because retry resets
              // to 1 on reaching 10. It advances one step every 6 seconds.
              int retry = 0;
              int maxRetries = 10;
              String msg = "Verifying the Nouveau Alliance Server '"
                  + serverName + "' has started...";
              while (! Thread.currentThread().isInterrupted()){
                retry = ((++retry) >= maxRetries)?1:retry;
                installer.updateProgress(msg, 1.0F * retry / maxRetries);
                try{Thread.sleep(6000);} catch(InterruptedException ex){Thread.currentThread().interrupt();}
              }
            }
          });
          t.start();

        try{
          // Block until the server process exits
          p.waitFor();
        } catch(InterruptedException ignore){}

        // Causing thread to complete
        t.interrupt();

        // Confirm that the server's lock file exists; otherwise, the
        // server did not start successfully
        if(lockFile.exists()){
          // The first line of server.lck, trimmed, becomes serverID. An empty file leaves serverID
          // unset and shows no success message.
          BufferedReader reader = null;
          try{
            reader = new BufferedReader(new FileReader(lockFile));
            String serverID = reader.readLine();
            if(serverID != null){
              serverID = serverID.trim();
              installer.setProperty("serverID", serverID);
              String msg = "Nouveau Alliance Server '"+serverName+"' started.";
              installer.updateProgress(msg, 1.0F);
            }
          } catch(Exception ex){
          } finally{
            try{reader.close();}catch(Exception ignore){}
          }
        } else{
          // A missing lock file after the process exits is reported to the user but does not stop
          // the install.
          String noconfirm = "Installer could not confirm Nouveau "
                  + "Alliance server has started. Check server log "
                  + "file for a problem report. Start the server manually"
                  + " if not currently running.";
          installer.inform(noconfirm);
        }
      } catch(IOException ex){
        installer.inform("Installer could not start the Nouveau Alliance server '"
            + serverName + "'. Start the server manually.");
      }
    } finally{
      try{is.close();} catch (Exception ignore){}
    }
  }
}
