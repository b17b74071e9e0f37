/*
 * Creates launch shortcuts for the installed product, choosing how by the operating system name.
 * On Windows it builds a Start Menu category with documentation and administration subfolders and
 * fills them with file and URL shortcuts. On Mac it only links the two command-line launchers into
 * /usr/bin; on any other system it writes desktop starters and then makes the same links. Every
 * path is built from the installDirectory property, and exceptions inside each platform branch are
 * caught and dropped, so a failure here does not stop the installation.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;
import java.util.List;

public class InstallAllianceShortcuts
    extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -2431729988845043149L;

  protected void performActivity() {
    // Returns at once when the step direction is negative, so nothing is created while the
    // installer steps the other way.
    if (installer.getStepDirection() < 0) return;
    String installDir = installer.getProperty("installDirectory");
    // Without an existing install directory there is nothing for shortcuts to point at, so the
    // activity ends quietly.
    if (installDir == null || !(new File(installDir)).exists()) { return; }
    installer.updateProgress("Creating shortcuts...", 1.0f);
    
    // Pauses two seconds after the progress update; an interruption only cuts the pause short.
    try { Thread.sleep(2000); } catch (InterruptedException e) {}
    
    String startFlowSpace = "FlowSpace Workflow Developer";
    String startFlowSpaceDesc = "Create, edit, and run workflow automations using FlowSpace";
    String startFlowSpaceClient = "FlowSpace Workflow Developer Client";
    String startFlowSpaceClientDesc = "Create, edit, and run workflow automations using FlowSpace";
    String startServer = "Start Nouveau Alliance Server";
    String startServerDesc = startServer;
    String stopServer = "Stop Nouveau Alliance Server";
    String stopServerDesc = stopServer;
    String usingFlowSpace = "FlowSpace Users' Guide";
    String managingSecurity = "Managing Security User's Guide";
    String readme = "Read Me";
    String uninstall = "Uninstall Nouveau Alliance Collaboration Suite";
    String uninstallDesc = uninstall;
    String serverInfo = "Nouveau Alliance Server Information";
    String uninstallScript = installer.getProperty("uninstaller");
    if (uninstallScript != null) {
      File uninstallScriptFile = new File(uninstallScript);
      if (!uninstallScriptFile.isAbsolute()) {
        uninstallScript = (new File(installDir, uninstallScript)).getAbsolutePath();
      }
    }
    // The icon path is resolved the same way; a null icon is passed on as null.
    String icon = installer.getProperty("productIcon");
    if (icon != null) {
      File iconFile = new File(icon);
      if (!iconFile.isAbsolute()) {
        icon = (new File(installDir, icon)).getAbsolutePath();
      }
    }

    // Ends with a separator so executable names can be appended directly.
    String binDir = installDir + File.separator + "bin" + File.separator;
    String osName = System.getProperty("os.name");
    // Matches any name beginning with Windows, such as Windows 10.
    if (osName.startsWith("Windows")) {
      try {
        String docDir = installDir + File.separator + "doc" + File.separator;
        String serverInfoFile = docDir + File.separator + "server" + File.separator + "index.html";
        String starter = binDir + "alliance.exe";
        String usingGuide = docDir + File.separator + "UsingFlowSpace.pdf";
        String securityGuide = docDir + File.separator + "ManagingSecurity.pdf";
        String readmeFile = docDir + File.separator + "README.html";
        String category = "Nouveau Alliance";
        String docCategory = category + File.separator + "Documentation";
        String enterpriseCategory = category + File.separator + "Administration";
        File userDir = new File(System.getProperty("user.home"));
        String userProgramMenuDir = userDir + File.separator + "Start Menu" + File.separator + "Programs";
        File allUsersDir = new File(userDir.getParentFile() + File.separator + "All Users");
        String allUsersProgramMenuDir = allUsersDir + File.separator + "Start Menu" + File.separator + "Programs";
        // Tries the all-users menu first, found beside the user's home folder under All Users; if
        // the category folder is missing and cannot be created there, it falls back to the current
        // user's Programs menu, and if that fails too no shortcuts are made.
        String programMenuDir = allUsersProgramMenuDir;
        String categoryDir = programMenuDir + File.separator + category + File.separator;
        File menuDirFile = new File(categoryDir);
        if (!menuDirFile.exists()) {
          if (!menuDirFile.mkdirs()) {
            programMenuDir = userProgramMenuDir;
            categoryDir = programMenuDir + File.separator + category + File.separator;
            menuDirFile = new File(categoryDir);
            if (!menuDirFile.exists() && !menuDirFile.mkdirs()) {
              return;
            }
          }
        }
        // Both subfolders hang off whichever menu root was chosen above.
        String docCategoryDir = programMenuDir + File.separator + docCategory + File.separator;
        String enterpriseCategoryDir = programMenuDir + File.separator + enterpriseCategory + File.separator;
        (new File(docCategoryDir)).mkdirs();
        (new File(enterpriseCategoryDir)).mkdirs();
        // add created dirs to uninstall journal for Windows
    	  List<String> uninstallJournal = installer.getUninstallJournal();
    	  // Skipped when the installer provides no journal.
    	  if (uninstallJournal != null) {
    	    uninstallJournal.add(categoryDir);
    	    uninstallJournal.add(docCategoryDir);
    	    uninstallJournal.add(enterpriseCategoryDir);
    	  }
        // Each shortcut path is the folder plus a display name; the launcher shortcuts all run the
        // same executable and differ only in their arguments, while the documentation shortcuts
        // point straight at the files.
        installer.createFileShortcut(categoryDir + startFlowSpace, starter, "-useGUI", null, 7, icon, 0, startFlowSpaceDesc);
        installer.createFileShortcut(enterpriseCategoryDir + startFlowSpaceClient, starter, "-client FlowSpace", null, 7, icon, 0, startFlowSpaceClientDesc);
        installer.createFileShortcut(enterpriseCategoryDir + startServer, starter, "-server -useGUI", null, 7, icon, 0, startServerDesc);
        installer.createFileShortcut(enterpriseCategoryDir + stopServer, starter, "-admin stopServer -useGUI", null, 7, icon, 0, stopServerDesc);
        if (uninstallScript != null) installer.createFileShortcut(enterpriseCategoryDir + uninstall, uninstallScript, null, null, 7, null, 0, uninstallDesc);
        installer.createFileShortcut(docCategoryDir + usingFlowSpace, usingGuide, null, null, 1, null, 0, usingFlowSpace);
        installer.createFileShortcut(docCategoryDir + managingSecurity, securityGuide, null, null, 1, null, 0, managingSecurity);
        installer.createFileShortcut(docCategoryDir + readme, readmeFile, null, null, 1, null, 0, readme);
        // The website shortcut is added only when productURL is set.
        String productURL = installer.getProperty("productURL");
        if (productURL != null) {
          String productURLDesc = "Example Software Product Website";
          installer.createURLShortcut(docCategoryDir + productURLDesc, productURL, null);
        }
        installer.createFileShortcut(docCategoryDir + serverInfo, serverInfoFile, null, null, 1, null, 0, serverInfo);
      } catch (Exception e) {}
    } else {
      // On Mac only the command-line links are made; an exception from either link is dropped.
      if (osName.startsWith("Mac")) {
        try {
          installer.createSymlink(binDir + "alliance", "/usr/bin/alliance");
          installer.createSymlink(binDir + "runworkflow", "/usr/bin/runworkflow");
        } catch (Exception e) {}
      } else {
        try {
          // Every starter gets the same categories, and the executable path is quoted so an
          // install directory containing spaces still forms one argument; the client entry is the
          // only one created with false as the first argument.
          String categories = "Application;Development;X-Red-Hat-Base;";
          String exec = "\"" + binDir + "alliance\" -useGUI";
          installer.createGnomeStarter(true, startFlowSpace, categories, exec, icon, startFlowSpaceDesc);
          exec = "\"" + binDir + "alliance\" -client FlowSpace";
          installer.createGnomeStarter(false, startFlowSpaceClient, categories, exec, icon, startFlowSpaceClientDesc);
          exec = "\"" + binDir + "alliance\" -server -useGUI";
          installer.createGnomeStarter(true, startServer, categories, exec, icon, startServerDesc);
          exec = "\"" + binDir + "alliance\" -admin stopServer -useGUI";
          installer.createGnomeStarter(true, stopServer, categories, exec, icon, stopServerDesc);
          if (uninstallScript != null) installer.createGnomeStarter(true, uninstall, categories, "\"" + uninstallScript + "\"", icon, uninstallDesc);
        } catch (Exception e) {}
        // The links sit in their own try block so a failed starter does not prevent them.
        try {
          installer.createSymlink(binDir + "alliance", "/usr/bin/alliance");
          installer.createSymlink(binDir + "runworkflow", "/usr/bin/runworkflow");
        } catch (Exception e) {}
      }
    }
  }
}
