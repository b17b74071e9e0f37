/*
 * On Mac OS, installs a contextual menu plugin into the current user's Library and writes its
 * preferences plist with paths pointing at the chosen install directory. Nothing happens when the
 * step direction is negative or installDirectory is unset or missing on disk. The plugin is
 * unpacked from a zip under etc only when its folder is absent, any existing plist is renamed
 * aside, and the new plist is recorded in the uninstall journal. Each failure informs the user and
 * ends the step.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.util.AllianceIOUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Copies and configures the contextual menu plugin for Mac OS X
 */
public class ConfigureMacOS extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -2431729988845043149L;

	protected void performActivity() {
		if (installer.getStepDirection() < 0)
			return;

		// Mac stuff
		String osName = System.getProperty("os.name");
		if (!osName.startsWith("Mac"))
			return;

		String installDir = installer.getProperty("installDirectory");
		if (installDir == null)
			return;
		File installDirFile = new File(installDir);
		if ( !installDirFile.exists())
			return;

		installer.updateProgress("Configuring Mac OS X...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}

		// The Library path is built from user.name under /Users, not from user.home.
		File home = new File("/Users/" + System.getProperty("user.name") + "/Library");
		File cm = new File(home, "Contextual Menu Items");
		InputStream in = null;
		Reader reader = null;
		BufferedWriter writer = null;

		// An existing plugin folder is left as it is and is not unpacked again.
		if (!(new File(cm, "OnMyCommandCM.plugin")).isDirectory())
			try {
				in = new FileInputStream(installDir + "/etc/OnMyCommandCM.plugin.zip");
				installer.unpackZipFile(in, cm);
			} catch (IOException ex) {
				try {
					in.close();
				}
				catch (Exception e) {}
				installer.inform("Could not install context menu support");
				return;
			}
		// add the com.abracode.OnMyCommandCMPrefs.plist file
		File to_plist = new File(home, "Preferences/com.abracode.OnMyCommandCMPrefs.plist");
		if (to_plist.exists()) {
			// If renaming to the .save name fails, the old plist stays in place and nothing is
			// written.
			if ( !to_plist.renameTo(new File(to_plist + ".save"))) {
				installer.inform("Could not install context menu support");
				return;
			} else
				installer.inform("Saved existing \"com.abracode.OnMyCommandCMPrefs.plist\" file as \"com.abracode.OnMyCommandCMPrefs.plist.save\"");
		}
		try {
			reader = new FileReader(installDir + "/etc/com.abracode.OnMyCommandCMPrefs.plist");
			String text = AllianceIOUtil.getText(reader);
			// The template's built-in default path is replaced by the real install directory
			// wherever it occurs, and only when the two differ.
			if ( !installDir.equals("/Applications/Nouveau Systems/alliance"))
				text = text.replace("/Applications/Nouveau Systems/alliance", installDir);

			writer = new BufferedWriter(new FileWriter(to_plist));
			writer.write(text);
			installer.addToUninstallJournal(to_plist);
		}
		catch (IOException ex) {
			installer.inform("Could not install context menu support");
			return;
		}
		finally {
			try {
				if (reader != null)
					reader.close();
			}
			catch (IOException ex1) {}
			try {
				if (writer != null)
					writer.close();
			}
			catch (IOException ex1) {}
		}
	}
}
