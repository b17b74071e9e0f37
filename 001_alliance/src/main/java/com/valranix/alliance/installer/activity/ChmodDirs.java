package com.valranix.alliance.installer.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Task which sets permissions on directories.
 */
public class ChmodDirs extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -8802173323679431505L;

	protected void performActivity() {
		// A negative step direction or a Windows system makes this task do nothing.
		if (installer.getStepDirection() < 0)
			return;

		String osName = System.getProperty("os.name");
		if (osName.startsWith("Win"))
			return;

		installer.updateProgress("Modifying directory permissions...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}

		// chmod all the directories we've written
		try {
			List fileList = new ArrayList();

			String filePath;
			File file;

			// Only journal entries are considered.
			for (Iterator itr = installer.getUninstallJournal().iterator(); itr.hasNext();) {
				filePath = (String)itr.next();
				file = new File(filePath);

				// Only entries that exist as directories at this moment are kept. Paths since
				// removed fail isDirectory and are skipped.
				if (file.isDirectory()) {
					fileList.add(file.getAbsolutePath());
				}
			}

			if (fileList.size() > 0) {
				String[] files = (String[])fileList.toArray(new String[fileList.size()]);
				// Plus mode adds read for all users and leaves any existing permission
				// bits in place.
				installer.chmod("a+r", files);
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
