/*
 * Removes the product's entry from the Windows uninstall registry when moving forward. On other
 * systems, only the progress message and the delay happen.
 */
package com.valranix.alliance.installer.activity;

import java.io.IOException;

/** Unregisters the uninstaller with the OS uninstall repository. */
public class UnregisterUninstaller extends AllianceInstallerActivityImpl{

  @Override
  protected void performActivity(){
    if (installer.getStepDirection() < 0)
      return;

    installer.updateProgress("Unregistering uninstaller...", 1.0F);
    try{Thread.sleep(2000);}catch(InterruptedException ie){}

    String osName = System.getProperty("os.name");
    if (osName.startsWith("Win")){
      try{
        unregisterWindowsUninstaller();
      }catch(Exception ex){}
    }
  }

  /**
   * The key is the Uninstall branch under HKLM plus the productName property. Any exception from
   * the delete is discarded by performActivity.
   */
  protected void unregisterWindowsUninstaller() throws IOException{
    String productName = installer.getProperty("productName");
    String productKey = "hklm\\Software\\Microsoft\\Windows\\CurrentVersion"
            + "\\Uninstall\\" + productName;
    installer.deleteRegistryEntry(productKey);
  }
}
