/*
 * Sets the server password by running the installed launcher with admin arguments, then reminds
 * the user about authentication and encryption settings that still need setting up. If the
 * password cannot be set, it is removed from the installer properties and the user is told.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;

public class SetAllianceServerSecurity
    extends AllianceInstallerActivityImpl {
	private static final long serialVersionUID = -5405027511490201211L;

  protected void performActivity() {
    if (installer.getStepDirection() < 0) return;
    String installDir = installer.getProperty("installDirectory");
    if (installDir == null) return;
    String password = installer.getProperty("allianceServerPassword", "");
    // An empty password skips the command but not the notices below.
    if (password.length() > 0) {  
      String cmd = installDir + File.separator + "bin" + File.separator;
      String osName = System.getProperty("os.name");
      if (osName.startsWith("Win")) {
      	cmd += "alliance.exe";
      } else {
        cmd += "alliance";
      }
      try {
        // A missing launcher and a nonzero exit code both throw so they reach the same failure
        // handling.
        if (!(new File(cmd)).exists()) throw new IllegalStateException();
        installer.updateProgress("Setting server security...", 1.0f);
        
        try { Thread.sleep(2000); } catch (InterruptedException e) {}
        
        // The password is passed as both the new and the verification value; waitFor blocks until
        // the command exits.
        ProcessBuilder pb = new ProcessBuilder(cmd, "-admin", "setPassword", "-newpassword", password, "-verifypassword", password);
        Process proc = pb.start();
        int ret = proc.waitFor();
        if (ret != 0) throw new IllegalStateException();
      } catch (Exception ex) {
        installer.removeProperty("allianceServerPassword");
        installer.inform("Unable to set server password during installation. See \"Managing Security\" for information on setting a password.");
      }
    }
    // Both settings default to Never and are compared ignoring case; the second notice appears if
    // either one is not Never.
    String authentication = installer.getProperty("allianceServerAuthentication", "Never");
    String encryption = installer.getProperty("allianceServerEncryption", "Never");
    if (!authentication.equalsIgnoreCase("Never")) 
      installer.inform("Configure authentication providers to complete "
      		+ " setting up user authentication.");

    if (!encryption.equalsIgnoreCase("Never") || !authentication.equalsIgnoreCase("Never"))
    	installer.inform("See \"Managing Security\" for information on encryption, authentication, and other security options.");
  }
}
