/*
 * On systems whose os.name does not start with Win, marks as executable for all users each
 * non-directory path in the installer's uninstall journal that contains one of the fragments
 * below. It runs only when the step direction is not negative, shows progress, pauses two seconds,
 * then passes all matches to the installer's chmod in one call; any exception is swallowed.
 */
package com.valranix.alliance.installer.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Task which sets permissions on files
 */
public class ChmodBinDirFiles extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -8802173323679431505L;
	/**
	 * Matching is a plain substring test, so /opt/x/bin/run matches the first fragment while
	 * /usr/binary matches none.
	 */
	static final String[] patterns = {"/bin/", "/lib/", ".app/Contents/MacOS/JavaApplicationStub"};

	protected void performActivity() {
		if (installer.getStepDirection() < 0)
			return;

		String osName = System.getProperty("os.name");
		if (osName.startsWith("Win"))
			return;

		installer.updateProgress("Modifying file permissions...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}

		// chmod all the files we've written
		try {
			List fileList = new ArrayList();

			String filePath;
			File file;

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

			if (fileList.size() > 0) {
				String[] files = (String[])fileList.toArray(new String[fileList.size()]);
				installer.chmod("a+x", files);
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
