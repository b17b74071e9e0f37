package com.valranix.alliance.installer.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Task which sets permissions on configuration files.
 */
public class ChmodConfigFiles extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -8802173323679431505L;
	/**
	 * This is a substring match, so startup.config in any directory qualifies, and so do names
	 * that only begin with it.
	 */
	static final String[] patterns = {"/startup.config"};

	protected void performActivity() {
		// A negative step direction makes this task do nothing.
		if (installer.getStepDirection() < 0)
			return;

		String osName = System.getProperty("os.name");
		// Windows has no chmod, so the task stops here.
		if (osName.startsWith("Win"))
			return;

		installer.updateProgress("Modifying configuration file permissions...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}
		// chmod all the files we've written
		try {
			List<String> fileList = new ArrayList<String>();

			String filePath;
			File file;

			// Only files recorded in the uninstall journal are candidates. Directories are
			// skipped.
			for (Iterator itr = installer.getUninstallJournal().iterator(); itr.hasNext();) {
				filePath = (String)itr.next();
				file = new File(filePath);

				if (!file.isDirectory()) {
					for (int i = 0; i < patterns.length; i++) {
						if (filePath.indexOf(patterns[i]) >= 0) {
							fileList.add(file.getAbsolutePath());
						}
					}
				}
			}

			// chmod is only called with a non-empty list. Any exception here is ignored.
			if (fileList.size() > 0) {
				String[] files = fileList.toArray(new String[fileList.size()]);
				// u+rw,go+r gives every user read access and only the owner write access to the matched files.
				installer.chmod("u+rw,go+r", files);
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
