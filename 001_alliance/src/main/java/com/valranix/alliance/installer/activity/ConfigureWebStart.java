/*
 * Adapts the WebStart descriptors under the install directory's webstart folder to the running
 * Java, then links the install's lib directory into webstart/common. It runs only with a
 * non-negative step direction and an existing install directory that contains webstart. Each .jnlp
 * file is read whole, rewritten and replaced; a failure on one file is reported through
 * installer.error and the loop moves on to the next.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.util.AllianceIOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

/**
 * Copies and configures the WebStart files for Nouveau Alliance
 */
public class ConfigureWebStart extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -2431729988845043149L;

	protected void performActivity() {
		if (installer.getStepDirection() < 0)
			return;

		String installDir = installer.getProperty("installDirectory");
		if (installDir == null)
			return;
		File installDirFile = new File(installDir);
		if ( !installDirFile.exists())
			return;

		// WebStart stuff
		File webstart = new File(installDir, "webstart");
		if ( !webstart.isDirectory()) {
			return;
		}

		installer.updateProgress("Configuring WebStart...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}

		File[] jnlpFiles = webstart.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().endsWith(".jnlp");
			}
		});

		// get the java specification version
		String javaSpecVersion = System.getProperty("java.specification.version");

		// change the jnlp files with this specification version
		BufferedReader reader = null;
		PrintWriter writer = null;
		String text = null;
		for (File jnlpFile : jnlpFiles) {
			try {
				reader = new BufferedReader(new FileReader(jnlpFile));
				text = AllianceIOUtil.getText(reader);
				reader.close();

				// Only the first j2se version attribute changes: whatever its quoted value, it
				// becomes the running JVM's specification version followed by an asterisk.
				text = text.replaceFirst("<j2se version=\"[^\"]*\"", "<j2se version=\"" + javaSpecVersion + "*\"");
				jnlpFile.delete();
				writer = new PrintWriter(new FileOutputStream(jnlpFile));
				writer.write(text);
				writer.close();
			} catch (Throwable ex) {
				installer.error("Error configuring webstart file: " + jnlpFile.getName());
			}
		}
		try {
			File comm = new File(webstart, "common");
			// The directory is created both directly and through the installer before the lib link
			// is requested; an error here is reported without undoing the rewritten files.
			comm.mkdir();
			installer.mkdir(comm);
			installer.createSymlink(installDir + File.separator + "lib", comm + File.separator + "lib");
		} catch (Exception ex) {
			installer.error("Configuring 'webstart/common/lib directory'", ex);
		}
	}
}
