/*
 * Finds a browser component home on systems other than Windows and Mac and stores it in the
 * mozillaHome property. A MOZILLA_FIVE_HOME value is kept only if its folder name starts with
 * MOZILLA_CMPNT_DIR; otherwise fixed SunOS locations and then folders under /usr/lib and /opt are
 * checked for the xpcom library.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;

public class LocateSystemResources
    extends AllianceInstallerActivityImpl {
	private static final long serialVersionUID = 8022636777446021350L;
	private static final String MOZILLA_CMPNT_DIR = "mozilla";


	@Override
	protected void performActivity() {
    if (installer.getStepDirection() < 0) return;
    installer.updateProgress("Locating system resources...", 1.0f);
    
    try { Thread.sleep(2000); } catch (InterruptedException e) {}
    
    String osName = System.getProperty("os.name");
    if (osName.startsWith("Win") || osName.startsWith("Mac")) return;
    String mozHome = System.getenv("MOZILLA_FIVE_HOME");
    if(mozHome != null && !(new File(mozHome)).getName().startsWith(MOZILLA_CMPNT_DIR)) mozHome = null;
    if(mozHome == null) {
      if(osName.equals("SunOS")) {
        if((new File("/usr/sfw/lib/mozilla/libxpcom.so")).exists()) {
          mozHome = "/usr/sfw/lib/mozilla";
        } else if((new File("/usr/dt/appconfig/SUNWns/libxpcom.so")).exists()) {
          mozHome = "/usr/dt/appconfig/SUNWns";
        }
      }
      // HP-UX names the shared library with .sl, other systems with .so.
      String xpcom = osName.equals("HP-UX") ? "libxpcom.sl" : "libxpcom.so";
      String[] searchdirs = {"/usr/lib", "/opt"};
      for(String s : searchdirs) {
        String[] subs = (new File(s)).list();
        // skip search directories that are missing or unreadable
        if(subs == null) continue;
        for(String sub : subs) {
          if(sub.startsWith(MOZILLA_CMPNT_DIR)) {
            File mozdir = new File(s, sub);
            if(mozdir.isDirectory() && (new File(mozdir, xpcom)).exists()) {
              // The most recently modified candidate wins: if /opt/mozilla2 was modified later
              // than /usr/lib/mozilla, it replaces that earlier match, and likewise a SunOS
              // preset.
              if(mozHome == null || (new File(mozHome)).lastModified() < mozdir.lastModified()) {
                mozHome = mozdir.toString();
              }
            }
          }
        }
      }
    }
    // Nothing is set when no home is found.
    if(mozHome != null) installer.setProperty("mozillaHome", mozHome);
  }
}
