/*
 * Registers the installed server as a system service by running the alliancesvc script from the
 * install directory's bin folder, optionally passing the server password. It runs when the step
 * direction is non-negative, installDirectory is set and installAsService is true ignoring case,
 * true being the default. The outcome is stored as the serviceInstalled property, and on failure
 * the user is told to ask an administrator to set up automatic start.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *  Task which installs Nouveau Alliance as a service.
 */
public class InstallAllianceService extends AllianceInstallerActivityImpl {
	private static final long serialVersionUID = -5405027511490201211L;

	/**
	 * Wraps a value in double quotes for cmd.exe and doubles each embedded quote, so ab"c becomes
	 * "ab""c".
	 */
	private static String quoteForCmd(String s) {
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	protected void performActivity() {
		if (installer.getStepDirection() < 0)
			return;
		String installDir = installer.getProperty("installDirectory");
		if (installDir == null)
			return;

		// install as service unless otherwise specified
		String installAsService = installer.getProperty("installAsService", "true");
		if ( !installAsService.equalsIgnoreCase("true"))
			return;

		// determine the command path
		File cmdPath = new File(installDir, "bin");

		// determine the "install service" command line
		String osName = System.getProperty("os.name");
		String password = installer.getProperty("allianceServerPassword", "");
		ProcessBuilder pb;
		if (osName.startsWith("Win")) {
			String cmdString = "alliancesvc.bat install";
			if (password.length() > 0)
				cmdString += " -password " + quoteForCmd(password);
			String[] command = new String[] {
					"cmd.exe", "/c", cmdString};
			pb = new ProcessBuilder(command);
			pb.directory(cmdPath);
			pb.redirectErrorStream(true);
		} else {
			// Outside Windows no shell is involved: each argument is its own list element, so the
			// password needs no quoting and the process keeps the current working directory.
			List<String> cmdList = new ArrayList<String>();
			cmdList.add(cmdPath + File.separator + "alliancesvc");
			cmdList.add("install");
			if (password.length() > 0) {
				cmdList.add("-password");
				cmdList.add(password);
			}
			pb = new ProcessBuilder(cmdList);
		}

		installer.updateProgress("Installing as service...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}

		// finally try to install the service
		boolean serviceInstalled = false;
		try {
			Process proc = pb.start();
			int status = proc.waitFor();
			serviceInstalled = (status == 0);
			// double-check for Windows by examining the command output
			if (serviceInstalled && osName.startsWith("Win")) {
				InputStream in = proc.getInputStream();
				// Because stderr is merged into stdout, any output already buffered after a zero
				// exit counts as failure on Windows.
				serviceInstalled = in.available() == 0;
				in.close();
			}
			// This property stays unset if starting or waiting on the process throws.
			installer.setProperty("serviceInstalled", serviceInstalled+"");
		} catch (Throwable t) {
		}
		if ( !serviceInstalled) {
			installer.inform(
					"Ask your system administrator to configure Nouveau Alliance to start automatically when your computer starts up.");
		}
	}
}
