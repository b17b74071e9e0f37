/*
 * Appends installer-chosen settings to etc/config.ini under the install directory, one option per
 * line after a marker comment. It does nothing when the step direction is negative,
 * installDirectory is unset or config.ini is missing. Most values are installer properties read
 * with an empty default and trimmed, so a missing or blank property just omits its lines; mail and
 * proxy settings are also set as system properties in this JVM as they are written. Any exception
 * stops writing silently, and the writer is closed in finally.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 *  Edits the Nouveau Alliance config.ini file
 *
 */
public class EditAllianceConfigFile extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = 2371916637122461439L;

	protected void performActivity() {
		if (installer.getStepDirection() < 0)
			return;

		String installDir = installer.getProperty("installDirectory");
		if (installDir == null)
			return;
		File entry = new File(installDir + File.separator + "etc" + File.separator + "config.ini");
		if ( !entry.exists())
			return;

		installer.updateProgress("Modifying configuration...", 1);
		try {Thread.sleep(2000);} catch (InterruptedException ie) {}

		// some elementary configuration
		PrintWriter pw = null;
		try {
			// The true flag opens config.ini in append mode, so existing lines are kept and
			// running the step twice adds the block twice.
			pw = new PrintWriter(new FileOutputStream(entry, true));
			if (pw != null) {
				pw.println("# Configuration added by Nouveau Alliance Installation Wizard");

				// check for a local JRE packaged with the installer and use if present
				File localJRE = new File(installDir, "jre");
				String javaHome;
				// A jre folder bundled inside the install directory wins over the Java home found
				// by SystemUtil; if neither gives a path the user is warned to set it by hand and
				// writing continues.
				if (localJRE.exists()) {
					javaHome = localJRE.getAbsolutePath();
				} else {
					javaHome = SystemUtil.getJavaHome();
				}
				if (javaHome != null) {
					pw.print("launcher       -javahome       ");
					pw.println("\"" + javaHome + "\"");
					pw.print("administrator  -javahome       ");
					pw.println("\"" + javaHome + "\"");
				} else {
					JWizardPanel wizPanel = installer.getWizardPanel();
					JOptionPane.showMessageDialog(wizPanel, "Cannot add Java path to configuration file. Please set this manually.", "Modify Configuration", JOptionPane.WARNING_MESSAGE);
				}

				// A port is read only when its host is non-empty, so a port alone is ignored; the
				// SMTP values go only to serverJVM lines.
				String smtpHost = installer.getProperty("smtpHost", "").trim();
				if (smtpHost.length() > 0) {
					System.setProperty("mail.smtp.host", smtpHost);
					pw.print("serverJVM      -Dmail.smtp.host=");
					pw.println(smtpHost);
					String smtpPort = installer.getProperty("smtpPort", "").trim();
					if (smtpPort.length() > 0) {
						System.setProperty("mail.smtp.port", smtpPort);
						pw.print("serverJVM      -Dmail.smtp.port=");
						pw.println(smtpPort);
					}
				}

				// Each proxy host and port is written twice, as a serverJVM and a clientJVM -D
				// option, and also set in this JVM; host proxy with port 8080 yields serverJVM
				// -Dhttp.proxyHost=proxy, the matching clientJVM line, and the same pair for the
				// port.
				String httpProxyHost = installer.getProperty("httpProxyHost", "").trim();
				if (httpProxyHost.length() > 0) {
					System.setProperty("http.proxyHost", httpProxyHost);
					pw.print("serverJVM      -Dhttp.proxyHost=");
					pw.println(httpProxyHost);
					pw.print("clientJVM      -Dhttp.proxyHost=");
					pw.println(httpProxyHost);
					String httpProxyPort = installer.getProperty("httpProxyPort", "").trim();
					if (httpProxyPort.length() > 0) {
						System.setProperty("http.proxyPort", httpProxyPort);
						pw.print("serverJVM      -Dhttp.proxyPort=");
						pw.println(httpProxyPort);
						pw.print("clientJVM      -Dhttp.proxyPort=");
						pw.println(httpProxyPort);
					}
					// The HTTP non-proxy list is reused for the FTP non-proxy property and is read
					// only when an HTTP proxy host is set.
					String httpNonProxyHosts = installer.getProperty("httpNonProxyHosts", "").trim();
					if (httpNonProxyHosts.length() > 0) {
						System.setProperty("http.nonProxyHosts", httpNonProxyHosts);
						pw.print("serverJVM      -Dhttp.nonProxyHosts=");
						pw.println(httpNonProxyHosts);
						pw.print("clientJVM      -Dhttp.nonProxyHosts=");
						pw.println(httpNonProxyHosts);
						System.setProperty("ftp.nonProxyHosts", httpNonProxyHosts);
						pw.print("serverJVM      -Dftp.nonProxyHosts=");
						pw.println(httpNonProxyHosts);
						pw.print("clientJVM      -Dftp.nonProxyHosts=");
						pw.println(httpNonProxyHosts);
					}
				}
				String ftpProxyHost = installer.getProperty("ftpProxyHost", "").trim();
				if (ftpProxyHost.length() > 0) {
					System.setProperty("ftp.proxyHost", ftpProxyHost);
					pw.print("serverJVM      -Dftp.proxyHost=");
					pw.println(ftpProxyHost);
					pw.print("clientJVM      -Dftp.proxyHost=");
					pw.println(ftpProxyHost);
					String ftpProxyPort = installer.getProperty("ftpProxyPort", "").trim();
					if (ftpProxyPort.length() > 0) {
						System.setProperty("ftp.proxyPort", ftpProxyPort);
						pw.print("serverJVM      -Dftp.proxyPort=");
						pw.println(ftpProxyPort);
						pw.print("clientJVM      -Dftp.proxyPort=");
						pw.println(ftpProxyPort);
					}
				}
				String socksProxyHost = installer.getProperty("socksProxyHost", "").trim();
				if (socksProxyHost.length() > 0) {
					System.setProperty("socksProxyHost", socksProxyHost);
					pw.print("serverJVM      -DsocksProxyHost=");
					pw.println(socksProxyHost);
					pw.print("clientJVM      -DsocksProxyHost=");
					pw.println(socksProxyHost);
					String socksProxyPort = installer.getProperty("socksProxyPort", "").trim();
					if (socksProxyPort.length() > 0) {
						System.setProperty("socksProxyPort", socksProxyPort);
						pw.print("serverJVM      -DsocksProxyPort=");
						pw.println(socksProxyPort);
						pw.print("clientJVM      -DsocksProxyPort=");
						pw.println(socksProxyPort);
					}
				}
				String sslProxyHost = installer.getProperty("sslProxyHost", "").trim();
				if (sslProxyHost.length() > 0) {
					System.setProperty("ssl.proxyHost", sslProxyHost);
					pw.print("serverJVM      -Dssl.proxyHost=");
					pw.println(sslProxyHost);
					pw.print("clientJVM      -Dssl.proxyHost=");
					pw.println(sslProxyHost);
					String sslProxyPort = installer.getProperty("sslProxyPort", "").trim();
					if (sslProxyPort.length() > 0) {
						System.setProperty("ssl.proxyPort", sslProxyPort);
						pw.print("serverJVM      -Dssl.proxyPort=");
						pw.println(sslProxyPort);
						pw.print("clientJVM      -Dssl.proxyPort=");
						pw.println(sslProxyPort);
					}
				}

				// The display value is written inside double quotes, as are the server name and
				// group below, while -D values are written bare.
				String xserverDisplayName = installer.getProperty("xserverDisplayName", "").trim();
				if (xserverDisplayName.length() != 0) {
				    pw.print("server       -display      ");
					pw.println("\"" + xserverDisplayName + "\"");
				}

				String serverName = installer.getProperty("allianceServerName", "").trim();
				if (serverName.length() > 0) {
					pw.print("server       -serverName      ");
					pw.println("\"" + serverName + "\"");
				}

				String adminEmail = installer.getProperty("allianceServerAdminEmail", "").trim();
				// The e-mail is written only when it has @ after at least one character:
				// admin@host has @ at index 5 and is kept, while @host (index 0) and a value
				// without @ (index -1) are skipped.
				if ((serverName != null) && (adminEmail.indexOf("@") > 0)) {
					pw.print("serverJVM       -Dcom.valranix.alliance.server.adminEmail=");
					pw.println(adminEmail);
				}

				String osName = System.getProperty("os.name");
				if (osName.startsWith("Mac")) {
					pw.println("# Additional Apple-specific classes");
					pw.print("clientJVM      -Dcom.valranix.alliance.boot=");
					pw.println("/System/Library/Java");
					pw.print("serverJVM      -Dcom.valranix.alliance.boot=");
					pw.println("/System/Library/Java");
				}

				String autoOpenLastWorkspace = installer.getProperty("autoOpenLastWorkspace");
				// The comparison is exact and case-sensitive, so TRUE or a padded value adds no
				// workspace line.
				if ("true".equals(autoOpenLastWorkspace)) {
				    pw.println("client       -workspace      +");
				}

				// Encryption and authentication default to Never and are written in upper case, so
				// never becomes NEVER; a non-Never encryption with no server password only prompts
				// the user and does not stop the step.
				String encryption = installer.getProperty("allianceServerEncryption", "Never").trim();
				pw.print("server       -encryption      ");
				pw.println(encryption.toUpperCase());
				if (!encryption.equalsIgnoreCase("Never") && installer.getProperty("allianceServerPassword", "").equals(""))
					installer.inform("Set a server password using \"alliance -admin\" to complete setting up the content encryption option.");
				String authentication = installer.getProperty("allianceServerAuthentication", "Never").trim();
				pw.print("server       -authentication      ");
				pw.println(authentication.toUpperCase());

				// This line is always written, with false when the property is absent.
				String disableDirectoryBrowsing = installer.getProperty("disableDirectoryBrowsing", "false").trim();
				pw.print("serverJVM      -Dcom.valranix.alliance.web.disableDirectoryBrowsing=");
				pw.println(disableDirectoryBrowsing);

				String serverGroup = installer.getProperty("allianceServerGroup", "").trim();
				if (serverGroup.length() > 0) {
					pw.print("launcher       -jiniGroup      ");
					pw.println("\"" + serverGroup + "\"");
					pw.print("administrator  -jiniGroup      ");
					pw.println("\"" + serverGroup + "\"");
				}

				// The mozillaHome path is written unquoted and only when non-blank.
				String mozHome = installer.getProperty("mozillaHome", "").trim();
				if (mozHome.length() > 0) {
					pw.print("clientJVM    -Dcom.valranix.alliance.jdicWebBrowser.enginePath=");
					pw.println(mozHome);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				// If opening the writer failed, pw is still null here and the resulting exception
				// is swallowed by the inner catch.
				pw.close();
			} catch (Exception ex1) {}
		}
	}
}
