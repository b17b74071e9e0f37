/*
 * Drives a step-by-step install or uninstall wizard. main reads archive arguments and the
 * launching jar's manifest, picks an install or uninstall sequence of activity class names, builds
 * a property set and opens a frame around the wizard panel. The interpreter creates each activity
 * from its class name, and the NEXT, BACK and CANCEL buttons move an index through the sequence.
 * Install and uninstall work runs on a background thread that unpacks archives, records every path
 * it creates in an uninstall journal, and honours pause and cancel flags set from the event
 * thread. Failures go through abort, which records an error and jumps to the last step.
 */
package com.valranix.alliance.installer;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;
import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.activity.AllianceInstallerActivity;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.SystemUtil;
import com.valranix.alliance.util.io.CountedInputStream;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Holds the state that the wizard activities and the worker thread share: the step index and
 * direction, the named properties, the journal of created paths, and the byte counters used for
 * progress.
 */
public class AllianceInstaller
		implements Serializable {

	static final long serialVersionUID = -6243266862254338783L;

	/**
	 * Product identity used by the about dialog and copied into the properties given to each
	 * wizard; an anonymous subclass sets its fields in an instance initializer.
	 */
	final static AllianceProductInfo productInfo;

	static {
		productInfo = new AllianceProductInfo() {
			private static final long serialVersionUID = 0L;
			{
				productID = "nouveaualliance";
				productName = "Nouveau Alliance Collaboration Suite";
				shortProductName = "Nouveau Alliance";
			}
		};
	}

	/**
	 * Ratio applied in main to the summed archive sizes to estimate unpacked disk space; for
	 * example 200,000,000 bytes gives (int)(1 + 1.5 × 200) = 301, stored as "301MB".
	 */
	protected static float compressionFactor = 1.5f;

	/**
	 * totalBytes is the denominator for unpack progress; totalBytesRead adds up the bytes consumed
	 * by archives already finished, so progress keeps rising across several archives instead of
	 * restarting at zero for each one.
	 */
	protected long totalBytes = 0;
	protected long totalBytesRead = 0;

	/**
	 * Created on first use; while null, the getters return an empty list.
	 */
	protected List<String> informMessages = null;
	protected List<String> errorMessages = null;
	/**
	 * Volatile because the event thread sets these while the worker thread polls them between
	 * unpacked entries and between journal lines.
	 */
	protected volatile boolean cancelled;
	protected volatile boolean paused;
	protected volatile boolean aborted = false;

	/**
	 * Worker running install or uninstall. cancel uses it to decide whether to hand the confirm
	 * answer to the worker, and also as the monitor the worker waits on while paused. It is
	 * transient because Thread is not serializable.
	 */
	protected transient Thread installerThread = null;

	/**
	 * percentComplete is a fraction where 1 means done, not a value out of 100.
	 */
	public static interface ProgressListener {
		public void updateProgress(String fileName, float percentComplete);
	}

	protected ProgressListener progressListener = null;

	/**
	 * Paths of every file, directory, link, shortcut and starter the install creates;
	 * writeUninstallJournal saves it, and uninstall deletes what it lists.
	 */
	protected List<String> uninstallJournal = new ArrayList<String>();

	protected JWizardPanel wizPanel;

	/**
	 * Fully qualified class names of activities, run in order. Index -1 means nothing has started
	 * yet, so the constructor's first forward step lands on index 0.
	 */
	protected String[] installSequence = null;
	protected Properties installProps = null;

	protected int installSequenceIndex = -1;
	/**
	 * +1 moves forward, -1 moves back, and 0 ends the interpreter loop after the activity it just
	 * started. With +1 or -1 the interpreter keeps chaining activities, so an activity that does
	 * not call pause while starting is passed through automatically.
	 */
	protected int stepDirection = +1;

	protected AllianceInstallerActivity curActivity = null;

	/**
	 * Read once; each platform check tests a prefix of it, such as "Win" or "Mac".
	 */
	protected final static String osName = System.getProperty("os.name");

	/**
	 * Filled on first request by the static icon getters and reused after that.
	 */
	static ImageIcon unselectedCheckBoxIcon = null;
	static ImageIcon selectedCheckBoxIcon = null;

	/**
	 * Raw list of ArchiveEntry objects that main builds from command-line archives; null in
	 * uninstall mode.
	 */
	protected List externalEntries = null;
	/**
	 * The jar the installer runs from; its manifest lists embedded archives that carry an Order
	 * attribute. It is null in uninstall mode, and installJarFileEntries then does nothing.
	 */
	protected JarFile archiveJarFile = null;

	protected transient String chmodPath = null;

	/**
	 * Manifest attribute giving a location. In the main section it supplies the default install
	 * directory; in a per-entry section it is either absolute or relative to the install
	 * directory.
	 */
	static final String MANIFEST_LOCATION_ATTRIBUTE = "Install-Location";

	/**
	 * A null sequence or null properties become empty ones, so later length checks and lookups
	 * need no null test. The constructor ends by running the interpreter once with direction +1,
	 * which shows the activity at index 0; with an empty sequence that step is out of range and
	 * the process exits with status 0.
	 */
	public AllianceInstaller(String[] installSequence, Properties installProps, JarFile archiveJarFile, List externalEntries, long totalBytes) {

		this.installSequence = (installSequence != null ? installSequence : new String[0]);
		this.installProps = (installProps != null ? installProps : new Properties());
		this.archiveJarFile = archiveJarFile;
		this.externalEntries = externalEntries;

		this.totalBytes = totalBytes;

		wizPanel = new JWizardPanel();

		// The panel's button commands drive navigation: NEXT and BACK rerun the interpreter in
		// that direction, and CANCEL goes through the quit confirmation.
		wizPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String actionCommand = event.getActionCommand();
				if ("NEXT".equals(actionCommand)) {
					stepActivity();
				} else if ("BACK".equals(actionCommand)) {
					stepBackActivity();
				} else if ("CANCEL".equals(actionCommand)) {
					cancel();
				}
			}
		});

		runInterpreter();
	}

	public JWizardPanel getWizardPanel() {
		return wizPanel;
	}

	public int getStepDirection() {
		return stepDirection;
	}

	public int getInstallSequenceIndex() {
		return installSequenceIndex;
	}

	public int getInstallSequenceSize() {
		return installSequence.length;
	}

	public List<String> getUninstallJournal() {
		return uninstallJournal;
	}

	/**
	 * Called from the macOS about handler registered in showFrame; the wizard name goes into both
	 * the title and the first line.
	 */
	public void showAboutDialog(String wizardName) {
		JOptionPane.showMessageDialog(getWizardPanel(),
				"Nouveau Alliance " + wizardName + '\n' + productInfo.getProductVersion() + '\n' + productInfo.getCopyrightString(), "About " + wizardName, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Before the last step the user is asked to confirm. While a worker runs, paused is set first
	 * so the worker blocks at its next check during the dialog; the answer goes into cancelled and
	 * the worker is woken, and the worker itself stops. With no worker and a yes answer, or when
	 * already at the last step, the index jumps to the last step and one more forward step runs
	 * past the end, which exits with status 0.
	 */
	public void cancel() {

		if (installSequenceIndex < installSequence.length - 1) {

			if (installerThread != null) {
				paused = true;
			}
			int response = JOptionPane.showConfirmDialog(wizPanel, "Quit Installation Wizard?", "Installation Wizard", JOptionPane.YES_NO_OPTION);
			if (installerThread != null) {

				cancelled = (response == JOptionPane.YES_OPTION);

				// Synchronizing on the thread object matches the worker's wait on
				// Thread.currentThread(), so notifyAll reaches it; paused is cleared inside the
				// lock so the worker's wait loop can end.
				synchronized (installerThread) {
					paused = false;
					installerThread.notifyAll();
				}
				return;
			}

			if (response != JOptionPane.YES_OPTION) {
				return;
			}
		}

		installSequenceIndex = installSequence.length - 1;
		stepActivity();
	}

	public void stepActivity() {
		stepDirection = +1;
		runInterpreter();
	}

	public void stepBackActivity() {
		stepDirection = -1;
		runInterpreter();
	}

	/**
	 * Sets the direction to 0, so the runInterpreter loop ends after the activity it just started
	 * and that activity stays current until NEXT or BACK.
	 */
	public void pause() {
		stepDirection = 0;
	}
	
	/**
	 * The activity now shown; runInterpreter stops and destroys it before creating the next one.
	 */
	AllianceInstallerActivity currentActivity = null;
	/**
	 * Synchronized so that button events and steps queued by gotoStep run one at a time. Each pass
	 * stops the current activity, moves the index by the direction, creates the named class as a
	 * bean through this class's loader, gives it this installer, then calls init and start.
	 * Running off either end exits with status 0. Any throwable, such as an unknown class name or
	 * a failed cast, shows an error dialog and exits with status 1. For example, at index 3 with
	 * direction -1 the activity at index 2 is created.
	 */
	protected synchronized void runInterpreter() {
		try {

			do {

				if (currentActivity != null) {

					currentActivity.stop();
					currentActivity.destroy();
					currentActivity = null;
				}

				// Reinitialize state when moving backwards

				if (stepDirection < 0) {
					// Going back clears the errors and the aborted flag, so a step revisited after
					// a failure starts clean.
					errorMessages = null;
					aborted = false;
				}

				// After gotoStep the direction is 0, so the index stays where gotoStep put it;
				// exactly that step runs and the loop ends.
				installSequenceIndex += stepDirection;
				if (installSequenceIndex < 0 || installSequenceIndex >= installSequence.length) {
					System.exit(0);
				}

				// Beans.instantiate works from a class name, so each sequence string must name a
				// class that implements AllianceInstallerActivity and that Beans can create,
				// normally through a public no-argument constructor.
				currentActivity = (AllianceInstallerActivity)Beans.instantiate(getClass().getClassLoader(), installSequence[installSequenceIndex]);
				currentActivity.setAllianceInstaller(this);

				currentActivity.init();
				currentActivity.start();

			} while (stepDirection != 0);

		} catch (Throwable ex) {

			String errmsg = "Unrecoverable error: " + ex.getClass().getName();
			String reason = ex.getMessage();
			if (reason != null) {
				errmsg += ":\n" + reason;
			}

			JOptionPane.showMessageDialog(wizPanel, errmsg, "Installation Wizard", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * Removes the property with the specified key.
	 */
	public Object removeProperty(String propertyName) {
		return installProps.remove(propertyName);
	}

	/**
	 * Sets the specified property value.
	 */
	public Object setProperty(String propertyName, String propertyValue) {
		return installProps.setProperty(propertyName, propertyValue);
	}

	/**
	 * Gets the specified property value.
	 */
	public String getProperty(String propertyName) {
		return installProps.getProperty(propertyName);
	}

	/**
	 * Gets the specified property value.
	 */
	public String getProperty(String propertyName, String defaultValue) {
		return installProps.getProperty(propertyName, defaultValue);
	}

	/**
	 * Returns an enumeration of all the property names in these properties.
	 */
	public Enumeration propertyNames() {
		return installProps.propertyNames();
	}

	/**
	 * Returns an empty immutable list until the first message is recorded, so callers can iterate
	 * without a null check.
	 */
	public List<String> getInformMessages() {
		return (informMessages == null ? Collections.<String> emptyList() : informMessages);
	}

	public List<String> getErrorMessages() {
		return (errorMessages == null ? Collections.<String> emptyList() : errorMessages);
	}

	public boolean isAborted() {
		return aborted;
	}

	/**
	 * Wraps the stream so the bytes consumed can be read for progress. Before each entry the
	 * listener blocks while paused, returns false if cancelled, and reports progress as (bytes
	 * from finished archives + bytes read here) / totalBytes. For example, 30 MB already done plus
	 * 10 MB read here, out of 80 MB, gives 0.5. The absolute path of each unpacked file goes into
	 * the journal.
	 */
	public void unpackZipFile(final InputStream in, File unpackDir)
			throws IOException {

		CountedInputStream cin = new CountedInputStream(in);

		try {
			AllianceIOUtil.unpackZipFile(cin, unpackDir, new AllianceIOUtil.UnpackProgressListener() {

				public boolean aboutToUnpack(String fileName) {

					// Waits on the current thread as its monitor, matching cancel's notifyAll on
					// installerThread; an interrupt ends the wait early, and paused is cleared
					// anyway.
					if (paused) {
						synchronized (Thread.currentThread()) {
							try {
								while (paused) {
									Thread.currentThread().wait();
								}
							} catch (InterruptedException ex) {
							}
						}
						paused = false;
					}

					if (cancelled) {
						return false;
					}

					float percent = 0.0f;
					if (totalBytes > 0) {
						float bytesRead = totalBytesRead + cin.getBytesRead();
						percent = bytesRead / totalBytes;
					}
					updateProgress(fileName, percent);

					return true;
				}

				public void unpacked(File file) {
					String fileStr = file.getAbsolutePath();
					uninstallJournal.add(fileStr);
				}
			});

		} catch (IOException ex) {

			// An IOException raised while cancelled is reported as a user cancellation rather than
			// with its own message.
			if (cancelled) {
				throw new IOException("Installation cancelled by user.");
			}
			throw ex;

		} finally {
			// cancelled is reset after every archive, whether it succeeded or failed. The bytes
			// this archive consumed are added to totalBytesRead so the next archive's percentages
			// continue from here.
			cancelled = false;
			totalBytesRead += cin.getBytesRead();
		}
	}

	/**
	 * Unpacks a tar file.
	 */
	public void unpackTarFile(final InputStream in, final boolean gzipCompressed, File unpackDir)
			throws IOException {

		// Handles pause, cancel, progress and the journal the same way as unpackZipFile;
		// gzipCompressed is passed through to AllianceIOUtil.unpackTarFile, and callers set it
		// true for gzipped tar names.
		final CountedInputStream cin = new CountedInputStream(in);

		try {
			AllianceIOUtil.unpackTarFile(cin, gzipCompressed, unpackDir, new AllianceIOUtil.UnpackProgressListener() {

				public boolean aboutToUnpack(String fileName) {

					if (paused) {
						synchronized (Thread.currentThread()) {
							try {
								while (paused) {
									Thread.currentThread().wait();
								}
							} catch (InterruptedException ex) {
							}
						}
						paused = false;
					}

					if (cancelled) {
						return false;
					}

					float percent = 0.0f;
					if (totalBytes > 0) {
						float bytesRead = totalBytesRead + cin.getBytesRead();
						percent = bytesRead / totalBytes;
					}
					updateProgress(fileName, percent);

					return true;
				}

				public void unpacked(File file) {
					String fileStr = file.getAbsolutePath();
					uninstallJournal.add(fileStr);
				}
			});

		} catch (IOException ex) {

			if (cancelled) {
				throw new IOException("Installation cancelled by user.");
			}
			throw ex;

		} finally {
			cancelled = false;
			totalBytesRead += cin.getBytesRead();
		}
	}

	/**
	 * The link path is journaled only on success; the target it points to is never recorded.
	 */
	public boolean createSymlink(String filePath, String symlinkPath)
			throws IOException {

		boolean status = SystemUtil.createSymlink(filePath, symlinkPath);
		if (status) {
			uninstallJournal.add(symlinkPath);
		}

		return status;
	}

	/**
	 * Creates only the last path component. On false nothing is journaled, which includes a
	 * directory that already existed, so uninstall leaves such a directory alone.
	 */
	public boolean mkdir(File dirPath)
			throws IOException {

		boolean status = dirPath.mkdir();
		if (status) {
			uninstallJournal.add(dirPath.toString());
		}
		return status;
	}

	/**
	 * Windows only. The journal gets the path the utility returns, which can differ from the
	 * requested shortcut name.
	 */
	public String createURLShortcut(String shortcut, String target, String icon)
			throws IOException {

		if (!osName.startsWith("Win")) {
			throw new UnsupportedOperationException();
		}

		shortcut = SystemUtil.Windows.createURLShortcut(shortcut, target, icon);
		uninstallJournal.add(shortcut);

		return shortcut;
	}

	/**
	 * Windows only; a null result from the utility is not journaled.
	 */
	public void createFileShortcut(String shortcut, String target, String parameters, String workingDir, int runStyle, String icon, int hotkey, String description)
			throws IOException {

		if (!osName.startsWith("Win")) {
			throw new UnsupportedOperationException();
		}

		shortcut = SystemUtil.Windows.createFileShortcut(shortcut, target, parameters, workingDir, runStyle, icon, hotkey, description);
		if (shortcut != null) {
			uninstallJournal.add(shortcut);
		}
	}

	public void createGnomeStarter(boolean currentUserOnly, String starter, String categories, String exec, String icon)
			throws IOException {

		createGnomeStarter(currentUserOnly, starter, categories, exec, icon, null);
	}

	/**
	 * Only Windows and Mac are rejected, so any other os.name is treated as a Unix desktop. Each
	 * starter path returned is journaled as an absolute path.
	 */
	public void createGnomeStarter(boolean currentUserOnly, String starter, String categories, String exec, String icon, String comment)
			throws IOException {

		if (osName.startsWith("Win") || osName.startsWith("Mac")) {
			throw new UnsupportedOperationException();
		}

		Set starters = SystemUtil.Unix.createGnomeStarter(currentUserOnly, starter, categories, exec, icon, comment);

		Iterator itr = starters.iterator();
		while (itr.hasNext()) {
			File starterFile = new File((String)itr.next());
			uninstallJournal.add(starterFile.getAbsolutePath());
		}
	}

	/**
	 * Neither registry method writes to the journal; both throw UnsupportedOperationException
	 * outside Windows.
	 */
	public boolean deleteRegistryEntry(String keyName)
			throws IOException {

		if (osName.startsWith("Win")) {
			return SystemUtil.Windows.deleteRegistryEntry(keyName);
		}

		throw new UnsupportedOperationException();
	}

	public void addRegistryEntry(String keyName, String valueName, String dataType, String data)
			throws IOException {

		if (osName.startsWith("Win")) {
			SystemUtil.Windows.addRegistryEntry(keyName, valueName, dataType, data);
			return;
		}

		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the utility's status and journals nothing, since changing permissions creates no
	 * paths.
	 */
	public boolean chmod(String chmodPattern, String[] fileList)
			throws IOException {

		if (osName.startsWith("Win")) {
			throw new UnsupportedOperationException();
		}

		return SystemUtil.Unix.chmod(chmodPattern, fileList);
	}

	/**
	 * Stores f as given, without making it absolute; readUninstallJournal makes paths absolute
	 * when it reads them back.
	 */
	public void addToUninstallJournal(File f) {
		uninstallJournal.add(f.toString());
	}

	/**
	 * With no listener set, progress is dropped silently.
	 */
	public void updateProgress(String fileName, float percentComplete) {

		if (progressListener != null) {
			progressListener.updateProgress(fileName, percentComplete);
		}
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Makes two passes. The first walks the manifest's per-entry sections, resolves each target
	 * directory from Install-Location (absolute as given, relative under installDir, blank or
	 * missing means installDir), and keeps only entries that have an Order attribute, keyed by
	 * that integer. Because the keys are integers, Order values 2, 1 and 10 unpack as 1, 2, 10.
	 * The second pass unpacks each entry according to its name suffix. Returns true when there is
	 * no jar or every entry succeeds; otherwise it calls abort and returns false.
	 */
	public boolean installJarFileEntries(String installDir) {

		if (archiveJarFile == null) {
			return true;
		}

		File effectiveInstallDir = new File(installDir);
		InputStream in = null;
		// Kept outside the loops so the catch-all message names the entry that was being handled
		// when the exception occurred.
		String entryName = "";

		try {

			Manifest mf = archiveJarFile.getManifest();
			Map<Integer, JarEntry> jarEntries = new TreeMap<Integer, JarEntry>();
			Map<String, File> entryInstallDirs = new TreeMap<String, File>();

			Iterator itr = mf.getEntries().entrySet().iterator();
			while (itr.hasNext()) {

				Map.Entry mfEntry = (Map.Entry)itr.next();

				entryName = ((String)mfEntry.getKey()).trim();
				Attributes mfAttrs = (Attributes)mfEntry.getValue();

				// ---------- Override install location ----------

				effectiveInstallDir = new File(installDir);
				// effectiveInstallDir is reset on every section, so one entry's location never
				// carries over to the next.
				if (mfAttrs.containsKey(new Attributes.Name(MANIFEST_LOCATION_ATTRIBUTE))) {

					String relativeInstallDir = mfAttrs.getValue(MANIFEST_LOCATION_ATTRIBUTE).trim();
					if (relativeInstallDir.length() > 0) {

						File relativeInstallDirFile = new File(relativeInstallDir);
						if (relativeInstallDirFile.isAbsolute()) {
							effectiveInstallDir = new File(relativeInstallDir);
						} else {
							effectiveInstallDir = new File(installDir, relativeInstallDir);

							// Add to journal so that it is deleted during uninstall.

							if (!uninstallJournal.contains(effectiveInstallDir)) {
								// Journaled with a trailing separator; readUninstallJournal later
								// passes each line through File, which normalizes the path.
								uninstallJournal.add(effectiveInstallDir + "/");
							}
						}
					}
				}

				// The lookup happens before the Order check, so a manifest section with no
				// matching jar entry aborts even when it has no Order.
				JarEntry entry = archiveJarFile.getJarEntry(entryName);
				if (entry == null) {

					abort("Cannot get entry " + entryName);
					return false;
				}

				Attributes entryAttrs = mf.getAttributes(entryName);
				String orderString = entryAttrs.getValue("Order");
				if (orderString != null) {
					// A non-numeric Order throws NumberFormatException, which falls to the general
					// catch and aborts.
					int order = Integer.parseInt(orderString.trim());
					jarEntries.put(order, entry);
					entryInstallDirs.put(entry.getName(), effectiveInstallDir);
				}
			}

			for (JarEntry entry : jarEntries.values()) {

				entryName = entry.getName();
				effectiveInstallDir = entryInstallDirs.get(entryName);

				in = archiveJarFile.getInputStream(entry);
				if (in == null) {

					abort("Cannot get input stream for entry " + entryName);
					return false;
				}

				// The name suffix picks the unpacker; any other suffix aborts the whole install.
				if (entryName.endsWith(".zip")) {

					try {
						unpackZipFile(in, effectiveInstallDir);
					} catch (IOException ex) {

						abort("Unpacking internal ZIP archive entry failed : "
								+ entryName, ex);
						return false;
					}
				} else if (entryName.endsWith(".tar")) {

					try {
						unpackTarFile(in, false, effectiveInstallDir);
					} catch (IOException ex) {

						abort("Unpacking internal TAR archive entry failed : "
								+ entryName, ex);
						return false;
					}
				} else if (entryName.endsWith(".tar.gzip") || entryName.endsWith("tgz")) {

					try {
						unpackTarFile(in, true, effectiveInstallDir);
					} catch (IOException ex) {

						abort("Unpacking internal GZipped TAR archive entry failed : "
								+ entryName, ex);
						return false;
					}
				} else {

					abort("Unknown external archive entry: " + entryName);
					return false;
				}

				// The stream is closed here on success and set to null, so the finally block
				// closes it only when an earlier exit left it open.
				try {
					in.close();
				} catch (Exception ex) {
				}
				in = null;
			}

			return true;

		} catch (Exception ex) {

			String msg = ex.getMessage();
			if (msg == null) {
				msg = ex.getClass().getName();
			}

			abort("Exception while installing internal archive "
					+ entryName + " -- " + msg);
			return false;

		} finally {

			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Installs the archives named on the command line, in list order, reading each from its file.
	 * The target directory comes from the entry's -installdir value, resolved as in the manifest
	 * case. The suffix selects zip, plain tar or gzipped tar, and here .tar.gz and .taz are
	 * accepted too. The first failure calls abort and returns false; the stream is closed in
	 * finally for every entry.
	 */
	public boolean installExternalEntries(String installDir) {

		if (externalEntries == null) {
			return true;
		}

		InputStream in = null;
		String entryName = "";

		Iterator itr = externalEntries.iterator();
		while (itr.hasNext()) {

			in = null;
			entryName = "";

			try {

				// The cast expects ArchiveEntry objects; any other element throws into the catch
				// below and aborts.
				ArchiveEntry archiveEntry = (ArchiveEntry)itr.next();

				File entryFile = archiveEntry.archiveFile;
				entryName = entryFile.toString();

				String relativeInstallDir = archiveEntry.relativeInstallDir;
				File effectiveInstallDir = new File(installDir);
				if (relativeInstallDir != null) {

					File relativeInstallDirFile = new File(relativeInstallDir);
					if (relativeInstallDirFile.isAbsolute()) {
						effectiveInstallDir = new File(relativeInstallDir);
					} else {
						effectiveInstallDir = new File(installDir, relativeInstallDir);

						// Add to journal so that it is deleted during uninstall.

						if (!uninstallJournal.contains(effectiveInstallDir)) {
							uninstallJournal.add(effectiveInstallDir + "/");
						}
					}
				}

				in = new FileInputStream(entryFile);

				if (entryName.endsWith(".zip")) {

					try {
						unpackZipFile(in, effectiveInstallDir);
					} catch (IOException ex) {

						abort("Unpacking external ZIP archive entry failed : "
								+ entryName, ex);
						return false;
					}
				} else if (entryName.endsWith(".tar")) {

					try {
						unpackTarFile(in, false, effectiveInstallDir);
					} catch (IOException ex) {

						abort("Unpacking external TAR archive entry failed : "
								+ entryName, ex);
						return false;
					}
				} else if (entryName.endsWith(".tar.gzip") || entryName.endsWith(".tgz") || entryName.endsWith(".tar.gz") || entryName.endsWith(".taz")) {

					try {
						unpackTarFile(in, true, effectiveInstallDir);
					} catch (IOException ex) {

						abort("Unpacking external GZipped TAR archive entry failed : "
								+ entryName, ex);
						return false;
					}
				} else {

					abort("Unknown external archive entry: " + entryName);
					return false;
				}

			} catch (Exception ex) {

				abort("Exception while installing external archive " + entryName, ex);
				return false;

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return true;
	}

	/**
	 * Runs the install off the event thread. It loads any existing journal, starting empty if that
	 * fails. If the target exists and the user agrees, it moves each top-level item except the
	 * backup folder into backup/<timestamp>, and aborts if any move fails. It then journals the
	 * target and each missing parent, unpacks jar entries and then external archives, and on
	 * success calls completed to advance the wizard. Each failure calls abort and ends the thread.
	 */
	public synchronized void install() {

		installerThread = new Thread(new Runnable() {

			public void run() {

				try {
					readUninstallJournal();

				} catch (IOException ex) {
					uninstallJournal.clear();
				}

				String installDir = getProperty("installDirectory");
				if (installDir == null) {
					abort("Cannot get install directory name");
					return;
				}

				File installDirFile = new File(installDir);

				if (installDirFile.exists()) {

					// The dialog is shown from the worker thread; any answer other than yes
					// aborts.
					int response = JOptionPane.showConfirmDialog(wizPanel,
							"Installation directory \"" + installDir + "\" already exists. Backup existing files and continue?", "InstallationWizard", JOptionPane.YES_NO_OPTION);
					if (response != JOptionPane.YES_OPTION) {
						abort("Installation directory already exists.");
						return;
					}

					String backDirName = "backup";

					// The pattern gives year, month, day, then hours, minutes and seconds, so
					// installs run at different seconds get separate subfolders that sort by time.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US);
					String backSubdirName = backDirName + File.separator + dateFormat.format(new Date());

					File backSubdir = new File(installDirFile, backSubdirName);

					// mkdirs creates the backup folder and the timestamped subfolder together; a
					// false result aborts before any file has moved.
					if (!backSubdir.mkdirs()) {
						abort("Unable to backup existing files. Make sure you have permission to modify installation directory.");
						return;
					}

					Set<String> filesNotBackedUp = new TreeSet<String>();
					int backupCount = 0;

					// Move all files, excluding the backup directory, to the backup directory.
					for (String fname : installDirFile.list()) {
						// Skipping the backup folder keeps earlier backups in place and stops the
						// new subfolder from being moved into itself.
						if (!fname.equals(backDirName)) {
							File fromFile = new File(installDir, fname);
							File toFile = new File(backSubdir, fname);
							if (fromFile.renameTo(toFile)) {
								backupCount++;
							} else {
								filesNotBackedUp.add(fname);
							}
						}
					}

					//
					// Abort installation if any file could not be backed up.
					//
					if (!filesNotBackedUp.isEmpty()) {

						StringBuffer sb = new StringBuffer();
						sb.append("Unable to backup the following files to \""
								+ backSubdir + "\".");
						for (String fname : filesNotBackedUp) {
							sb.append('\n');
							sb.append(fname);
						}

						abort(sb.toString());
						return;
					}

					// When nothing was moved, the empty timestamped subfolder is deleted; the
					// backup parent folder stays.
					if (backupCount > 0) {
						inform("Existing files backed up to \"" + backSubdirName
								+ "\".\n"
								+ "After installation is complete, restore files you want to "
								+ "retain from this directory.");

					} else {
						backSubdir.delete();
					}
				}

				//
				// Add the install directory and those of its parents which do
				// not exist yet, and so are created by the install, to the
				// uninstall journal.
				//
				while (installDirFile != null && !installDirFile.exists()) {
					// Walks upward to the first existing ancestor, journaling each missing level.
					// For /opt/app/suite where only /opt exists, /opt/app/suite and /opt/app are
					// added; the loop also ends if it reaches a null parent.
					uninstallJournal.add(installDirFile.getAbsolutePath());
					installDirFile = installDirFile.getParentFile();
				}

				// Jar entries always unpack before external archives. A false status means abort
				// has already queued the last step, so the thread just returns.
				boolean status = installJarFileEntries(installDir);
				if (!status) {
					return;
				}

				status = installExternalEntries(installDir);
				if (!status) {
					return;
				}

				completed();
			}
		});
		// Replaces the default "Thread" prefix, so a thread named "Thread-3" becomes
		// "AllianceInstaller-3".
		installerThread.setName("AllianceInstaller" + installerThread.getName().substring("Thread".length()));
		installerThread.start();
	}

	public synchronized void uninstall() {

		installerThread = new Thread(new Runnable() {

			public void run() {

				try {
					readUninstallJournal();

				} catch (IOException ex) {
					abort("Cannot read uninstall journal -- nothing to uninstall");
					return;
				}

				int totalLines = uninstallJournal.size();
				if (totalLines == 0) {
					abort("Empty uninstall journal -- nothing to uninstall.");
					return;
				}

				int curLine = 1;

				Iterator itr = uninstallJournal.iterator();
				while (itr.hasNext()) {

					if (paused) {
						synchronized (Thread.currentThread()) {
							try {
								while (paused) {
									Thread.currentThread().wait();
								}
							} catch (InterruptedException ex) {
							}
						}
						paused = false;
					}

					if (cancelled) {
						abort("Installation canceled by user.");
						return;
					}

					String line = (String)itr.next();

					if (progressListener != null) {
						float percent = (float)curLine / (float)totalLines;
						progressListener.updateProgress(line, percent);
					}

					File entryFile = new File(line);
					// File.delete fails on a non-empty directory, so this relies on the reverse
					// order set up by readUninstallJournal to reach files before the directories
					// that hold them.
					if (!entryFile.exists()) {
						itr.remove();
					} else if (entryFile.delete()) {
						itr.remove();
					}

					curLine++;
				}

				completed();
			}
		});
		// Renames the thread the same way as install, with a different prefix.
		installerThread.setName ("Create WorkflowInstanceSession" + installerThread.getName().substring("Thread".length()));
		installerThread.start();
	}

	/**
	 * Resolves the journal path from uninstallJournalPath (default uninstall.jnl) relative to
	 * installDirectory. Throws IOException when the property is unset or the file is missing.
	 * Otherwise it replaces the in-memory journal with the file's lines as absolute paths.
	 */
	public void readUninstallJournal()
			throws IOException {

		String installDir = getProperty("installDirectory");
		if (installDir == null) {
			throw new IOException("\"installDirectory\" property not set.");
		}

		String uninstallJournalPath = getProperty("uninstallJournalPath", "uninstall.jnl");
		File uninstallJournalFile = new File(uninstallJournalPath);
		if (!uninstallJournalFile.isAbsolute()) {
			uninstallJournalFile = new File(installDir, uninstallJournalPath);
		}

		if (!uninstallJournalFile.exists()) {

			throw new IOException("Cannot access uninstall journal \""
					+ uninstallJournalFile.getAbsolutePath() + "\"");
		}

		// In reverse string order a path comes before any path that is its prefix, so contents
		// come before their directories, and duplicates collapse. For example, /opt/app and
		// /opt/app/bin/run read back as /opt/app/bin/run, then /opt/app.
		SortedSet<String> journalSet = new TreeSet<String>(Collections.reverseOrder());
		BufferedReader br = null;

		try {

			br = new BufferedReader(new FileReader(uninstallJournalFile));

			String line;
			while ((line = br.readLine()) != null) {
				journalSet.add(new File(line).getAbsolutePath());
			}

		} catch (IOException ex) {

			throw ex;

		} catch (Exception ex) {

			IOException ex2 = new IOException("Error reading uninstall journal \""
					+ uninstallJournalFile.getAbsolutePath() + "\"");
			ex2.initCause(ex);

			throw ex2;

		} finally {
			try {
				br.close();
			} catch (Exception ex) {
			}
		}

		uninstallJournal.clear();
		uninstallJournal.addAll(journalSet);
	}

	/**
	 * Refuses an empty journal. Creates any missing parent directories of the journal file from
	 * the top down and journals each one, then journals the journal file itself so uninstall
	 * removes it too. Writes the entries in ascending order, duplicates merged, one per line.
	 */
	public void writeUninstallJournal()
			throws IOException {

		if (uninstallJournal.size() == 0) {

			throw new IOException("empty uninstall journal");
		}

		String installDir = getProperty("installDirectory");
		if (installDir == null) {
			throw new IOException("\"installDirectory\" property not set.");
		}

		String uninstallJournalPath = getProperty("uninstallJournalPath", "uninstall.jnl");
		File uninstallJournalFile = new File(uninstallJournalPath);
		if (!uninstallJournalFile.isAbsolute()) {
			uninstallJournalFile = new File(installDir, uninstallJournalPath);
		}

		PrintStream ps = null;

		try {

			//
			// Create parent directories if they don't exist, but make sure
			// each one created is added to the uninstall journal so that it
			// will be deleted when the time comes.
			//
			Stack<File> dirsToCreate = new Stack<File>();
			// The stack reverses the upward walk, so directories are created outermost first; for
			// example, if the install directory exists but bin does not, only bin is pushed and
			// created.
			File parentDir = uninstallJournalFile.getParentFile();
			while (!parentDir.exists()) {
				dirsToCreate.push(parentDir);
				parentDir = parentDir.getParentFile();
			}

			while (!dirsToCreate.isEmpty()) {

				File dirToCreate = dirsToCreate.pop();
				if (!dirToCreate.mkdir()) {

					throw new IOException("Error creating uninstall journal \""
							+ uninstallJournalFile.getAbsolutePath() + "\"");
				}

				uninstallJournal.add(dirToCreate.getAbsolutePath());
			}

			// Add the uninstall journal to the uninstall journal so that it
			// will be deleted when the time comes.

			String uninstallJournalName = uninstallJournalFile.getAbsolutePath();
			uninstallJournal.add(uninstallJournalName);

			//
			// Sort the lines in the uninstall journal. The journal is read
			// back in reverse order, so contents are deleted before their
			// directories.
			//
			SortedSet<String> journalSet = new TreeSet<String>();
			// The ascending order written here is turned around by readUninstallJournal, so the
			// file itself need not be in deletion order.
			for (String entry : uninstallJournal) {
				journalSet.add(entry);
			}

			// Writes to the absolute path that was just journaled; an existing file there is
			// overwritten.
			ps = new PrintStream(new FileOutputStream(uninstallJournalName));

			for (String entry : journalSet) {
				ps.println(entry);
			}

		} catch (IOException ex) {

			throw ex;

		} catch (Exception ex) {

			IOException ex2 = new IOException("Error writing uninstall journal \""
					+ uninstallJournalFile.getAbsolutePath() + "\"");
			ex2.initCause(ex);

			throw ex2;

		} finally {
			try {
				ps.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Messages are collected for later display; the list is created on first use.
	 */
	public void inform(String informMsg) {

		if (informMessages == null) {
			informMessages = new ArrayList<String>();
		}

		informMessages.add(informMsg);
	}

	public void error(String errMsg) {
		error(errMsg, null);
	}

	public void error(Throwable errEx) {
		error(null, errEx);
	}

	/**
	 * Builds one line from the message and the cause. A null message becomes empty, and a cause
	 * adds its message in parentheses, or its class name when it has none. For example, ("Copy
	 * failed", new IOException("disk full")) gives "Copy failed (disk full)".
	 */
	public void error(String errMsg, Throwable errEx) {

		errMsg = (errMsg == null ? "" : errMsg);
		if (errEx != null) {
			String errorDetail = errEx.getMessage();
			if (errorDetail == null) {
				errorDetail = "Error type: " + errEx.getClass().getName();
			}
			errMsg += " (" + errorDetail + ")";
		}

		if (errorMessages == null) {
			errorMessages = new ArrayList<String>();
		}

		errorMessages.add(errMsg);
	}

	public void abort(String reason) {
		abort(reason, null);
	}

	public void abort(Throwable cause) {
		abort(null, cause);
	}

	/**
	 * Records the error, drops the worker reference so a later cancel no longer treats a thread as
	 * running, sets aborted, and queues the last step. gotoStep only queues that step, so the
	 * calling worker keeps running until it returns; every caller here returns right after abort.
	 */
	public void abort(String reason, Throwable cause) {

		error(reason, cause);

		installerThread = null;
		aborted = true;

		gotoStep(installSequence.length - 1);
	}

	/**
	 * Sets the index and a direction of 0 now, and runs the interpreter later on the event thread,
	 * which starts exactly step i and leaves it shown.
	 */
	public void gotoStep(int i) {

		if (i < 0 || i >= installSequence.length) {

			abort("Step " + i + " is out of range.");
			return;
		}

		installSequenceIndex = i;

		stepDirection = 0;
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				runInterpreter();
			}
		});
	}

	/**
	 * Called by the worker on success. It clears the thread reference and steps forward once,
	 * running the interpreter directly on the calling thread rather than queuing it as gotoStep
	 * does.
	 */
	public void completed() {

		installerThread = null;

		stepActivity();
	}

	public static void usage(String msg) {
		System.out.println(msg);
		System.out.println("Usage:");
		System.out.println("[-installdir <target>] archiveFile ... [-installdir <target>] archivefile...");
		System.out.println("-installdir <target>");
	}

	/**
	 * Archive arguments (.zip, .tar, .tar.gz, .taz) are resolved against the archivebase system
	 * property, or the working directory, and each is tagged with the latest -installdir value.
	 * -installerjar names the jar; otherwise the jar holding this class is used. If the summed
	 * size of the archives and the ordered jar entries is nonzero, the install sequence runs;
	 * otherwise the uninstall sequence runs, which needs an absolute -installdir. The frame is
	 * shown last.
	 */
	public static void main(String[] args) {

		List<ArchiveEntry> externalEntries = new ArrayList<ArchiveEntry>();

		String installDir = null;

		long totalBytes = 0;
		
		String archiveBaseStr = System.getProperty("com.valranix.alliance.installer.archivebase", System.getProperty("user.dir"));
		
		File archiveBase = new File(archiveBaseStr);

		String relativeInstallDir = null;
		String jarFileName = null;
			
		for (int i=0; i < args.length; i++) {
			
			if ("-installdir".equalsIgnoreCase(args[i])) {
				// The value applies to every archive named after it until the next -installdir; in
				// uninstall mode it is the directory to remove. For example, "-installdir a x.zip
				// y.tar -installdir b z.zip" puts x and y under a and z under b.
				relativeInstallDir = args[++i];
				continue;
			}
			else if ("-help".equalsIgnoreCase(args[i])) {
				System.out.println ("Usage:");
				System.out.println ("[-javahome <javahome>] [-installdir <target>] archiveFile ... [-installdir <target>] archivefile...");
				System.out.println ("-uninstalldir <target>");
				System.out.println ("Archive files can be in ZIP (.zip), TAR, (.tar) or GZipped TAR (.gtar) format.");
				System.exit(0);
			}
			else if ("-installerjar".equalsIgnoreCase(args[i])) {
				jarFileName = args[++i];
			}
			else {

				// Any other name, including .tgz, prints a message and exits with status 1.
				if (!args[i].endsWith(".zip") && !args[i].endsWith(".tar") && !args[i].endsWith(".tar.gz") && !args[i].endsWith(".taz")) {
					System.out.println ("Unrecognized archive: " + args[i]);
					System.exit(1);
				}

				File entryFile = new File(args[i]);
				if (!entryFile.isAbsolute()) {
					entryFile = new File(archiveBase, args[i]);
				}

				if (!entryFile.exists()) {
					System.out.println ("Archive file does not exist: " + args[i]);
					System.exit(1);
				}

				// Adds the compressed file size; the disk-space estimate later scales the total by
				// compressionFactor.
				totalBytes += entryFile.length();

				ArchiveEntry archiveEntry =
					new ArchiveEntry(entryFile, relativeInstallDir);
				externalEntries.add(archiveEntry);
			}
		}

		JarFile jarFile = null;
		if (jarFileName == null) {
			jarFileName = AllianceClassUtil.getJarFileName(AllianceInstaller.class);
		}

		if (jarFileName != null) {

			try {
				jarFile = new JarFile(jarFileName);

				Manifest mf = jarFile.getManifest();
				// installDir has no value yet at this point, so the main section's
				// Install-Location supplies the default whenever it is present.
				if (installDir == null) {
					Attributes mfAttrs = mf.getMainAttributes();
					Attributes.Name name = new Attributes.Name (MANIFEST_LOCATION_ATTRIBUTE);
					if (mfAttrs.containsKey (name)) {
						installDir = mfAttrs.getValue (name).trim();
					}
				}

				Iterator<Map.Entry<String, Attributes>> itr = mf.getEntries().entrySet().iterator();
				while (itr.hasNext()) {

					Map.Entry<String, Attributes> mfEntry = itr.next();
                    Attributes mfAttrs = mfEntry.getValue();
                    
                    // Only sections with Order add to totalBytes, the same entries
                    // installJarFileEntries unpacks; getSize gives the entry's uncompressed size
                    // as the jar records it.
                    String orderString = mfAttrs.getValue("Order");
                    if (orderString != null) {
                    	String entryName = mfEntry.getKey();
                    	JarEntry entry = jarFile.getJarEntry(entryName);
                    	totalBytes += entry.getSize(); 
                    }
                }
				
			} catch (Exception ex) {

				String msg = ex.getMessage();
				if (msg == null) {
					msg = ex.getClass().getName();
				}
				System.out.println ("Error reading archive: " + msg);

				System.exit(1);
			}
		}

		URL imageURL;

		imageURL = AllianceInstaller.class.getClassLoader().getResource("com/valranix/alliance/installer/images/spirals.gif");
		InstallerContentPanel.setLeftPanelIconURL(imageURL);

		AllianceInstaller installer = null;
		String wizardName = "Unknown Wizard";

		// A zero total, meaning no archives and no ordered jar entries, selects uninstall mode.
		if (totalBytes != 0) {

			String[] sequence = {
				"com.valranix.alliance.installer.activity.VerifyArchitecture",
				"com.valranix.alliance.installer.activity.ShowInstallWelcomePanel",
				"com.valranix.alliance.installer.activity.ShowLicensePanel",
				"com.valranix.alliance.installer.activity.ShowInstallLocationPanel",
				"com.valranix.alliance.installer.activity.ShowAllianceConfigPanel",
				"com.valranix.alliance.installer.activity.ShowInstallInfoPanel",
				"com.valranix.alliance.installer.activity.ShowInstallProgressPanel",
				"com.valranix.alliance.installer.activity.StartInstall",
				"com.valranix.alliance.installer.activity.UnpackCompressedJARFiles",
				"com.valranix.alliance.installer.activity.ChmodDirs",
				"com.valranix.alliance.installer.activity.ChmodConfigFiles",
				"com.valranix.alliance.installer.activity.ChmodBinDirFiles",
				"com.valranix.alliance.installer.activity.ConfigureWebStart",
				"com.valranix.alliance.installer.activity.InstallAllianceShortcuts",
				"com.valranix.alliance.installer.activity.LocateSystemResources",
				"com.valranix.alliance.installer.activity.EditAllianceConfigFile",
				"com.valranix.alliance.installer.activity.ConfigureMacOS",
				"com.valranix.alliance.installer.activity.WriteUninstallJournal",
				"com.valranix.alliance.installer.activity.RegisterUninstaller",
				"com.valranix.alliance.installer.activity.SetAllianceServerSecurity",
				"com.valranix.alliance.installer.activity.InstallAllianceService",
				"com.valranix.alliance.installer.activity.StartNouveauAllianceServer",
				"com.valranix.alliance.installer.activity.RegisterNotifyUpdates",
				"com.valranix.alliance.installer.activity.ShowInstallSummaryPanel"
			};

			Properties props = new Properties();
			props.put("productName", productInfo.getProductName());
			props.put("shortProductName", productInfo.getShortProductName());
			props.put("productURL", productInfo.getProductURLString());
			props.put("productVersion", productInfo.getProductVersion());
			// The path is relative to the install directory: an .ico file on Windows and a .gif
			// file elsewhere.
			props.put("productIcon", ("bin" + File.separator + (osName.startsWith("Win") ? "nouveau32x32.ico" : "nouveau32x32.gif")));
			props.put("productComment", "Collaborative Process Management for the Enterprise");
			props.put("companyName", "Example Software Corp.");
			props.put("companyURL", "http://www.examplesoftware.example");
			props.put("readmeFile", "README.html");
			props.put("productManual", "UsingFlowSpace.pdf");
			props.put("diskSpaceRequired", ("" + (int)(1.0f + compressionFactor * totalBytes / 1000000.0f) + "MB"));
			props.put("uninstaller", (osName.startsWith("Win") ? "bin\\uninstall.bat" : "bin/uninstall"));
			props.put("uninstallJournalPath", "bin" + File.separator + "uninstall.jnl");

			String[] installBaseDirs;
			// On other Unix systems the root user gets several system base directories. The first
			// entry is the default, and the whole list is used below to split the chosen path.
			if (osName.startsWith("Windows")) {
				installBaseDirs = new String[]{"C:\\Program Files"};
			} else if (osName.startsWith("Mac")) {
				installBaseDirs = new String[]{"/Applications"};
			} else if ("root".equals(System.getProperty("user.name"))) {
				installBaseDirs = new String[]{"/opt", "/var", "/usr/local", "/usr"};
			} else {
				installBaseDirs = new String[]{System.getProperty("user.home")};
			}

			// A relative directory goes under the first base; for example, a non-root Linux user's
			// "Suite" becomes the home directory followed by the separator and "Suite".
			if (installDir == null) {
				installDir = installBaseDirs[0] + File.separator + props.get("shortProductName");
			} else if (!new File(installDir).isAbsolute()) {
				installDir = installBaseDirs[0] + File.separator + installDir;
			}
			props.put("installDirectory", installDir);
			
			// Also published as a system property, so code that reads it sees the chosen root.
			System.setProperty("com.valranix.alliance.rootdir", installDir);

			//
			// Separate install directory name into base portion containing
			// the hierarchy from the file system root through the parent
			// of the install directory, and the subdirectory portion below
			// the base directory.
			//
			
			String installBaseDir = installDir;
			// Takes the first base that prefixes the path and splits after the separator, so list
			// order matters. For "/usr/local/app", /usr/local matches before /usr and gives
			// locationDirectory "/usr/local" and locationSubdirectory "app". With no match,
			// locationDirectory is the full path and no subdirectory is set.
			for (int i = 0; i < installBaseDirs.length; i++) {

				if (installDir.startsWith(installBaseDirs[i])) {

					installBaseDir = installBaseDirs[i];
					props.put("locationSubdirectory", installDir.substring(installBaseDirs[i].length() + 1));
					break;
				}
			}
			props.put("locationDirectory", installBaseDir);

			if (jarFile != null) {
				JarEntry entry;
				
				// Checks license.txt, then license.html, then license.rtf; the first one found
				// sets the content type, and its text is read below.
				if ((entry = jarFile.getJarEntry("license.txt")) != null ) {
					props.put("licenseContentType", "text/plain");
				} else if ((entry = jarFile.getJarEntry("license.html")) != null ) {
					props.put("licenseContentType", "text/html");
				} else if ((entry = jarFile.getJarEntry("license.rtf")) != null ) {
					props.put("licenseContentType", "text/rtf");
				}
				
				if (entry != null) {
				
					try {
						InputStream in = jarFile.getInputStream(entry);
						// Decodes with the platform default charset and ends each line with '\n';
						// any read failure is ignored, and licenseText stays unset.
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						StringBuffer buf = new StringBuffer();
						String s;
						while ((s=br.readLine()) != null) {
							buf.append(s);
							buf.append('\n');
						}
						props.put("licenseText", buf.toString());

					}
					catch (Exception ex) {}
				}
			}
			
			installer = new AllianceInstaller(sequence, props, jarFile, externalEntries, totalBytes);
			wizardName = "Installation Wizard";
			
		} else {

			// Uninstall mode needs -installdir as the directory whose journal will be read.
			if (relativeInstallDir == null) {
				usage("No archives specified");
				System.exit(1);
			}

			if (!(new File(relativeInstallDir)).isAbsolute()) {
				usage("Installation directory must be absolute path.");
				System.exit(1);
			}

			String[] sequence = {
				"com.valranix.alliance.installer.activity.VerifyAllianceServerNotRunning",
				"com.valranix.alliance.installer.activity.ShowUninstallWelcomePanel",
				"com.valranix.alliance.installer.activity.ShowUninstallInfoPanel",
				"com.valranix.alliance.installer.activity.ShowUninstallProgressPanel",
				"com.valranix.alliance.installer.activity.UninstallAllianceService",
				"com.valranix.alliance.installer.activity.StartUninstall",
				"com.valranix.alliance.installer.activity.ShowUninstallRemainderPanel",
				"com.valranix.alliance.installer.activity.UnregisterUninstaller",
				"com.valranix.alliance.installer.activity.ShowUninstallSummaryPanel"
			};

			Properties props = new Properties();
			props.put("productName", productInfo.getProductName());
			props.put("shortProductName", productInfo.getShortProductName());
			props.put("productURL", productInfo.getProductURLString());
			props.put("productVersion", productInfo.getProductVersion());
			props.put("copyright", productInfo.getCopyrightString());
			props.put("companyName", productInfo.getCompanyName());
			props.put("shortCompanyName", productInfo.getShortCompanyName());
			props.put("companyURL", productInfo.getCompanyURLString());
			props.put("installDirectory", relativeInstallDir);
			props.put("uninstallJournalPath", "bin" + File.separator + "uninstall.jnl");
			
			System.setProperty("com.valranix.alliance.rootdir", (new File (relativeInstallDir)).getAbsolutePath());

			// There is no jar, no external archive list and zero bytes, so the install-side unpack
			// methods have nothing to do.
			installer = new AllianceInstaller(sequence, props, null, null, 0);
			wizardName = "Uninstallation Wizard";
		}

		if (installer != null) {

			JWizardPanel wizPanel = installer.wizPanel;

			URL backgroundImageURL = AllianceInstaller.class.getClassLoader().getResource("com/valranix/alliance/installer/images/installerTexture.gif");
			wizPanel.setBackgroundImage(backgroundImageURL);
			wizPanel.setBackgroundImageFill(JWizardPanel.TILE);
		}

		showFrame(installer, wizardName);

		// With installer.boot=true the main thread sleeps indefinitely after the frame appears;
		// otherwise main returns and the non-daemon AWT event thread keeps the process running.
		if (System.getProperty("installer.boot", "false").equalsIgnoreCase("true")) {

			// Keep the main thread alive indefinitely.
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException ex) {
			}
		}
	}

	public static void processInstall (String installDir, JarFile jarFile, List externalEntries, long totalBytes) {
	}

	/**
	 * On macOS it sets look-and-feel system properties and registers about and quit handlers that
	 * post to the event thread, with quit going to cancel. Closing the window clicks the panel's
	 * CANCEL button, so it follows the same confirmation path as that button. The 700 by 450 frame
	 * is centred on the screen.
	 */
	protected static void showFrame (final AllianceInstaller installer, String wizardName) {

		JWizardPanel wizPanel = installer.wizPanel;

		String appProductName = wizardName + " - " + installer.getProperty("productName", "");
		if (osName.startsWith("Mac")) {

			// Set Mac OS X specific properties.

			System.setProperty("apple.awt.brushMetalLook", "true");
			// Set before the frame is created below.
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name",
					appProductName);
			System.setProperty("apple.awt.showGrowBox", "true");
			System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");

			MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {

				public void handleAbout() {

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							installer.showAboutDialog(wizardName);
						}
					});
				}
			});
			MRJApplicationUtils.registerQuitHandler(new MRJQuitHandler() {

				public void handleQuit() {

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							installer.cancel();
						}
					});
				}
			});
		}

		JFrame frame = new JFrame(appProductName);
		frame.getRootPane().setContentPane(wizPanel);
		frame.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				// Going through the button keeps closing the window and pressing CANCEL on the
				// same single path.
				wizPanel.getButton("CANCEL").doClick();
			}
		});

		URL imageURL = AllianceInstaller.class.getClassLoader().getResource("com/valranix/alliance/component/client/images/icon_spirals.gif");
		if (imageURL != null) {
			frame.setIconImage(new ImageIcon(imageURL).getImage());
		}

		frame.setSize(700, 450);
		/* Center the window on the screen. */

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// The size is clamped so the centring formula never gives a negative position; on a 1024
		// by 768 screen the frame is placed at (162, 159).
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	/**
	 * Loaded from the class path on the first call and kept in the static field; later calls
	 * return that same instance.
	 */
	public static Icon getUnselectedCheckBoxIcon() {

		if (unselectedCheckBoxIcon != null) {
			return unselectedCheckBoxIcon;
		}

		URL unselectedCheckBoxIconURL;

		unselectedCheckBoxIconURL = AllianceInstaller.class.getClassLoader().getResource("com/valranix/alliance/installer/images/box16x16.gif");
		unselectedCheckBoxIcon = new ImageIcon(unselectedCheckBoxIconURL);

		return unselectedCheckBoxIcon;
	}

	public static Icon getSelectedCheckBoxIcon() {

		if (selectedCheckBoxIcon != null) {
			return selectedCheckBoxIcon;
		}

		URL selectedCheckBoxIconURL;

		selectedCheckBoxIconURL = AllianceInstaller.class.getClassLoader().getResource("com/valranix/alliance/installer/images/check16x16.gif");
		selectedCheckBoxIcon = new ImageIcon(selectedCheckBoxIconURL);

		return selectedCheckBoxIcon;
	}

	/**
	 * One command-line archive, with the -installdir value in effect when it was named, or null if
	 * none was given.
	 */
	protected static class ArchiveEntry {

		public final File archiveFile;
		public final String relativeInstallDir;

		public ArchiveEntry(File archiveFile, String relativeInstallDir) {
			this.archiveFile = archiveFile;
			this.relativeInstallDir = relativeInstallDir;
		}
	}
}
