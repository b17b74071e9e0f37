/*
 * Aborts the uninstall when a server.lck file exists in the install directory, treating that file
 * as a sign of a running server. When no installDirectory property is set, the check is skipped.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;

public class VerifyAllianceServerNotRunning extends AllianceInstallerActivityImpl{

  private static final long serialVersionUID = -559597171339148459L;

  @Override
  protected void performActivity(){
    // Check for server.lck file in existing installation directory
    String installDirectoryName = installer.getProperty("installDirectory");
    if (installDirectoryName != null){
      File serverLockFile = new File(installDirectoryName + File.separator + "server.lck");
      if (serverLockFile.exists()){
        // Terminate the uninstall with an informative message.
        installer.abort("The Nouveau Alliance server is still running (or a server.lck "
                        + "file exists). Please stop the server (or remove the server.lck "
                        + "file if the server process is not running) and try again.");
      }
    }
  }
}
