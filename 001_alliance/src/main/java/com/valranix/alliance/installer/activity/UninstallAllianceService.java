package com.valranix.alliance.installer.activity;

import java.io.File;

/**
 * Activity that attempts to uninstall a Nouveau Alliance service, named
 * <code>alliancesvc</code> or <code>alliancesvc.bat</code>, as appropriate
 * for this operating system. No attempt is made to stop the service.
 * Nothing is done when stepping backwards or when no installDirectory
 * property is set.
 */
public class UninstallAllianceService extends AllianceInstallerActivityImpl{
  private static final long serialVersionUID = -5405027511490201211L;

  /** Executes this activity. */
  @Override
  protected void performActivity(){
    if (installer.getStepDirection() < 0)
      return;
    String installDir = installer.getProperty("installDirectory");
    if (installDir == null)
      return;

    // Decide which executable to invoke
    String cmd = installDir + File.separator + "bin" + File.separator;
    String osName = System.getProperty("os.name");
    // The "Win" prefix selects the .bat script. The launch branch below tests for "Windows"
    // instead.
    if (osName.startsWith("Win"))
      cmd += "alliancesvc.bat";
    else
      cmd += "alliancesvc";

    // Be sure that file exists
    if (! new File(cmd).exists())
      return;

    installer.updateProgress("Uninstalling as service...",1.f);
    try{Thread.sleep(2000);}catch(InterruptedException ie){}

    try {
      // Run the service script with the uninstall argument
      ProcessBuilder pb;
      // The script path is quoted in both branches so spaces in the install directory survive.
      // Elsewhere, sh -c runs it.
      if(osName.startsWith("Windows"))
        pb = new ProcessBuilder(cmd, "uninstall");
      else
        pb = new ProcessBuilder(new String[]{"/bin/sh", "-c","\"$0\" uninstall", cmd});
      Process proc = pb.start();
      // Only exit codes above 1 are reported; 0 and 1 count as success.
      if (proc.waitFor() > 1)
        installer.error("Could not uninstall service");
    } catch(Exception ex){
      // Any failure to start or wait is reported through installer.error and not rethrown.
      installer.error("Uninstall as service failed");
    }
  }
}
