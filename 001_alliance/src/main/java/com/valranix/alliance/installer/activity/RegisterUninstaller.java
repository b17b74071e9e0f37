/*
 * Adds an uninstall entry for the product to the Windows registry, under the key that lists
 * installed programs. performActivity checks the step direction and the OS, then
 * registerWindowsUninstaller reads the product, company and path properties and writes the values
 * under one key named after the product.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;
import java.io.IOException;

public class RegisterUninstaller
    extends AllianceInstallerActivityImpl {
  protected void performActivity() {
    if (installer.getStepDirection() < 0) return;
    installer.updateProgress("Registering uninstaller...", 1.0f);
    
    try { Thread.sleep(2000); } catch (InterruptedException e) {}

    String osName = System.getProperty("os.name");
    // Only Windows gets an entry; any exception from the registration is dropped.
    if (osName.startsWith("Win")) {
      try { registerWindowsUninstaller(); } catch (Exception e) {}
    }
  }
  
  protected void registerWindowsUninstaller() throws IOException {
    String uninstaller = installer.getProperty("uninstaller");
    // Without an uninstaller property no registry values are written.
    if (uninstaller == null) return;
    String productName = installer.getProperty("productName");
    String productURL = installer.getProperty("productURL");
    String productComment = installer.getProperty("productComment");
    String companyName = installer.getProperty("companyName");
    String companyURL = installer.getProperty("companyURL");    
    String installDir = installer.getProperty("installDirectory");
    String productIcon = installer.getProperty("productIcon");

    // One subkey per product name under the machine-wide Uninstall key; the name comes straight
    // from productName.
    final String productKey = "hklm\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + productName;
    File uninstallerPath = new File(uninstaller);
    if (!uninstallerPath.isAbsolute()) {
      uninstaller = new File(installDir, uninstaller).getAbsolutePath();
    }
    // These four values are always written; the three below are added only when their property is
    // set.
    installer.addRegistryEntry(productKey, "UninstallString", "reg_sz", uninstaller);
    installer.addRegistryEntry(productKey, "InstallLocation", "reg_sz", installDir);
    installer.addRegistryEntry(productKey, "DisplayName","reg_sz", productName);
    installer.addRegistryEntry(productKey, "Publisher", "reg_sz", companyName);
    if (companyURL != null) installer.addRegistryEntry(productKey, "URLInfoAbout", "reg_sz", companyURL);
    if (productURL != null) installer.addRegistryEntry(productKey, "URLUpdateInfo", "reg_sz", productURL);
    if (productComment != null) installer.addRegistryEntry(productKey, "Comment", "reg_sz", productComment);
    // The icon is resolved the same way before it is stored as DisplayIcon.
    if (productIcon != null) {
      File productIconPath = new File(productIcon);
      if (!productIconPath.isAbsolute()) {
        productIcon = new File(installDir, productIcon).getAbsolutePath();
      }
      installer.addRegistryEntry(productKey, "DisplayIcon", "reg_sz", productIcon);      
    }
  }
}
