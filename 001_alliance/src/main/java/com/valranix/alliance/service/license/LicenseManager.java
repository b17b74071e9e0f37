/*
 * Keeps a static registry of named licenses, each tied to the URL its file was read from, the key
 * used to read it and the file's last-modified stamp. validateLicense turns a file name into a
 * URL, reads the file through RSAKeyUtil with the key, hands the text to License.validate and
 * registers the result. revalidateLicense compares the stored stamp with the file's current one,
 * re-reads a changed file or resets the license when the file disappears, and then notifies
 * listeners. A license must be registered through validateLicense before it can be revalidated or
 * watched. Adding the first listener starts a shared Timer that polls watched licenses, and
 * removing the last listener stops it.
 */
package com.valranix.alliance.service.license;

import com.valranix.alliance.service.license.event.LicenseChangeEvent;
import com.valranix.alliance.service.license.event.LicenseChangeListener;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.RSAKeyUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class LicenseManager {

	/**
	 * Per-license record; licenseFileModTime is the stamp seen at the last read, where 0 means the
	 * stamp was unknown or the file was absent.
	 */
	private static class LicenseInfo {
		public final URL licenseURL;
		public long licenseFileModTime = 0L;
		public final Key key;
		public final License license;

		public LicenseInfo(URL licenseURL, Key key, License license) {
			this.licenseURL = licenseURL;
			this.key = key;
			this.license = license;
			// If the connection fails the stamp stays 0, so the next revalidateLicense that sees a
			// real stamp treats the file as changed and reads it.
			try {
				this.licenseFileModTime = licenseURL.openConnection()
						.getLastModified();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Insertion-ordered, so getLicenseNames and revalidateLicenses visit licenses in the order
	 * they were registered.
	 */
	private static final Map<String, LicenseInfo> licenses = new LinkedHashMap<String, LicenseInfo>();
	/**
	 * A name has an entry only while it has at least one listener; removeLicenseChangeListener
	 * drops emptied lists, which is what lets the timer stop.
	 */
	private static final Map<String, List<LicenseChangeListener>> licenseChangeListeners = new HashMap<String, List<LicenseChangeListener>>();
	/**
	 * Shared poll body; a TimerTask instance can be scheduled only once, so each new Timer gets a
	 * wrapper that delegates here.
	 */
	private static final TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Copies the names so the loop does not walk the live map while listener calls on
			// other threads change it.
			List<String> licenseNames = new ArrayList<String>(
					licenseChangeListeners.keySet());
			for (String licenseName : licenseNames) {
				try {
					// Swallowing the error lets the remaining licenses still be polled and keeps
					// the exception off the Timer thread, which would otherwise stop the timer for
					// good.
					revalidateLicense(licenseName);
				} catch (LicenseValidationException e) {
					// ignore errors here
				}
			}
		}
	};
	/**
	 * Created by the first listener registration and cancelled when the last one is removed; read
	 * and written under the licenseChangeListeners lock.
	 */
	private static Timer timer = null;
	/**
	 * Poll period in seconds from a system property, default 60.
	 */
	private static final long timerPeriodProperty = Long
			.getLong(
					"com.valranix.alliance.service.license.timerPeriod",
					60);
	/**
	 * Zero turns polling off; any other value is raised to at least 60, so 10 becomes 60, -5
	 * becomes 60 and 120 stays 120.
	 */
	private static final long timerPeriod = (timerPeriodProperty == 0) ? 0 : Math
			.max(60, timerPeriodProperty);

	private static void fireChangeNotification(License license) {
		LicenseChangeEvent evt = new LicenseChangeEvent(LicenseManager.class,
				license);
		String licenseName = license.getLicenseName();
		List<LicenseChangeListener> listeners = licenseChangeListeners
				.get(licenseName);
		if (listeners != null) {
			// Iterates a copy so a listener may add or remove listeners during notification.
			List<LicenseChangeListener> copyListeners = new ArrayList<LicenseChangeListener>(
					listeners);
			for (LicenseChangeListener listener : copyListeners) {
				listener.licenseChanged(evt);
			}
		}
	}

	public static Set<String> getLicenseNames() {
		return (licenses == null) ? Collections.<String> emptySet() : Collections.unmodifiableSet(licenses.keySet());
	}

	public static URL getLicensePath() {
		try {
			URL allianceRoot = AllianceUtility.getAllianceRootPath();
			// Any exception, including a malformed result when the root cannot be found, makes
			// this return null.
			URL licensePath = new URL(allianceRoot + "/etc/licenses");
			return licensePath;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * @param licenseFileName
	 *            if the license is not prefixed with a scheme /protocol, it is
	 *            assumed to be a local file path
	 */
	public static boolean validateLicense(String licenseFileName,
			License license, String encodedLicenseKey,
			boolean registerDefaultLicense) throws LicenseValidationException {
		Key key = null;
		try {
			// Any decoding failure is rethrown as a LicenseValidationException with the original
			// as its cause.
			key = RSAKeyUtil.decodeKey(encodedLicenseKey);
		} catch (Exception ex) {
			LicenseValidationException ex2 = new LicenseValidationException(
					"Error decoding key");
			ex2.initCause(ex);
			throw ex2;
		}
		return validateLicense(licenseFileName, license, key,
				registerDefaultLicense);
	}

	/**
	 * @param licenseFileName
	 *            if the license is not prefixed with a scheme /protocol, it is
	 *            assumed to be a local file path
	 */
	public static boolean validateLicense(String licenseFileName,
			License license, Key key, boolean registerDefaultLicense)
			throws LicenseValidationException {
		String licenseName = license.getLicenseName();
		// A name can be registered only once; later file changes go through revalidateLicense.
		if (licenses != null && licenses.containsKey(licenseName)) {
			throw new LicenseValidationException(license,
					"License already exists for: " + licenseName);
		}
		URL licenseURL = null;
		try {
			// A string with a scheme is used as a URL unchanged; anything else falls back to a
			// file path below.
			licenseURL = new URL(licenseFileName);
		} catch (MalformedURLException ex) {
			try {
				// try a file
				File licenseFile = new File(licenseFileName);
				if (licenseFile.isAbsolute()) {
					licenseURL = licenseFile.toURI().toURL();
				} else {
					// fully qualify the the licenseFile
					URL licensePath = getLicensePath();
					// Relative names resolve under the license directory, e.g. "sub\demo" on
					// Windows becomes <licensePath>/sub/demo.lic; if getLicensePath returned null
					// the string starts with "null/" and fails parsing into the catch below.
					String licenseFilePath = licensePath
							+ "/"
							+ licenseFileName
									.replace(File.separatorChar, '/');
					if (!licenseFilePath.endsWith(".lic")) {
						licenseFilePath = licenseFilePath + ".lic"; // if file
																	// doesn't have
																	// the lic
																	// suffix,
																	// append it
					}
					licenseURL = new URL(licenseFilePath);
				}
			} catch (MalformedURLException ex2) {
				// With registerDefaultLicense set, resolution and read errors are swallowed and
				// the license is still registered further down, leaving isValid to decide the
				// result.
				if (!registerDefaultLicense) {
					LicenseValidationException ex3 = new LicenseValidationException(
							"Cannot access file for license " + licenseName);
					ex3.initCause(ex2);
					throw ex3;
				}
			}
		}
		if (licenseURL != null) {
			BufferedReader reader = null;
			try {
				InputStream in = licenseURL.openStream();
				reader = new BufferedReader(new InputStreamReader(in));
				reader = new BufferedReader(new InputStreamReader(in));
				String licenseText = new String(RSAKeyUtil.readEncodedFile(
						reader, key));
				// License.validate receives the text read with the key and itself sets the state
				// that isValid reports.
				license.validate(licenseText);
			} catch (LicenseValidationException ex) {
				if (!registerDefaultLicense) {
					throw ex;
				}
			} catch (IOException ex) {
				if (!registerDefaultLicense) {
					LicenseValidationException ex2 = new LicenseValidationException(
							"Cannot read license file for license: "
									+ licenseName);
					ex2.initCause(ex);
					throw ex2;
				}
			} catch (GeneralSecurityException ex) {
				if (!registerDefaultLicense) {
					LicenseValidationException ex2 = new LicenseValidationException(
							"Cannot read license file for license: "
									+ licenseName);
					ex2.initCause(ex);
					throw ex2;
				}
			} finally {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}
		// Registration happens even when the license is invalid; the constructor records the
		// file's stamp, so an immediate revalidateLicense on an unchanged file returns false.
		LicenseInfo licenseInfo = new LicenseInfo(licenseURL, key, license);
		licenses.put(licenseName, licenseInfo);

		boolean isValid = license.isValid();
		if (!isValid) {
			MessageHandler.logMessage("Invalid fields for license: '"
					+ licenseName + "':");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			license.printLicense(new PrintStream(bos));
			MessageHandler.logMessage(bos.toString());
		}

		return isValid;
	}

	public static Map<String, LicenseValidationException> revalidateLicenses() {
		Map<String, LicenseValidationException> errors = null;
		// Collects failures per name instead of stopping at the first; an empty immutable map
		// means every license revalidated.
		for (String licenseName : licenses.keySet()) {
			try {
				revalidateLicense(licenseName);
			} catch (LicenseValidationException ex) {
				if (errors == null) {
					errors = new LinkedHashMap<String, LicenseValidationException>();
				}
				errors.put(licenseName, ex);
			}
		}
		return (errors == null) ? Collections
				.<String, LicenseValidationException> emptyMap() : errors;
	}

	/**
	 * @return true if the license file changed since the last check
	 */
	public static boolean revalidateLicense(String licenseName)
			throws LicenseValidationException {
		LicenseInfo licenseInfo = licenses.get(licenseName);
		if (licenseInfo == null) {
			throw new LicenseValidationException("License does not exist: \""
					+ licenseName + "\"");
		}
		// Locking the record keeps the timer thread and direct callers from reading the same file
		// at once or racing on licenseFileModTime.
		synchronized (licenseInfo) {
			BufferedReader reader = null;
			try {
				URLConnection connection = licenseInfo.licenseURL
						.openConnection();
				long licenseFileTS = connection.getLastModified();
				if (licenseFileTS == 0) { // unsupported type or does not exist
											// or not found
					if (licenseInfo.licenseFileModTime != 0) {
						// the file existed and now it doesn't; clear the
						// license
						licenseInfo.license.validate("<licenses/>");
					}
				} else
				// has the file changed since our last validation?
				if (licenseInfo.licenseFileModTime < licenseFileTS) {
					reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					String licenseText = new String(RSAKeyUtil
							.readEncodedFile(reader, licenseInfo.key));
					licenseInfo.license.validate(licenseText);
				}
				// Worked cases: stored 100, now 150 means re-read, stamp 150, notify, true; stored
				// 150, now 150 means false with no read; stored 150, now 0 means reset to an empty
				// document, stamp 0, notify, true; stored 0, now 0 means false.
				if (licenseInfo.licenseFileModTime == licenseFileTS) {
					return false;
				}
				licenseInfo.licenseFileModTime = licenseFileTS;
				// notify that the license state has changed
				fireChangeNotification(licenseInfo.license);
			} catch (IOException ex) {
				// The stamp is only updated after a successful read, so a failed read is retried
				// on the next call.
				LicenseValidationException ex2 = new LicenseValidationException(
						"Cannot read license file for license: " + licenseName);
				ex2.initCause(ex);
				throw ex2;
			} catch (GeneralSecurityException ex) {
				LicenseValidationException ex2 = new LicenseValidationException(
						"Cannot read license file for license: " + licenseName);
				ex2.initCause(ex);
				throw ex2;
			} finally {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}
		return true;
	}

	public static boolean hasLicense(String licenseName) {
		// A plain registry lookup with no file access, unlike getLicense.
		return (licenses == null) ? false : licenses.containsKey(licenseName);
	}

	public static License getLicense(String licenseName) {
		License license = null;
		// Every lookup revalidates first, so callers see file changes even without a listener;
		// errors are logged rather than thrown, and unknown names give null.
		LicenseInfo licenseInfo = licenses.get(licenseName);
		if (licenseInfo != null) {
			license = licenseInfo.license;
			try {
				if (revalidateLicense(licenseName)) {
					MessageHandler.logMessage("Invalid fields for license: '"
							+ licenseName + "':");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					license.printLicense(new PrintStream(bos));
					MessageHandler.logMessage(bos.toString());
				}
			} catch (Exception ex) {
				MessageHandler.error(ex.toString());
			}
		}
		return license;
	}

	public static void addLicenseChangedListener(String licenseName,
			LicenseChangeListener listener) {
		// The license must already be registered; when timerPeriod is 0 the listener is accepted
		// but not stored, so it is never notified.
		if (!licenses.containsKey(licenseName)) {
			throw new IllegalArgumentException("Unknown license: " + licenseName);
		}
		if (timerPeriod > 0) {
			synchronized (licenseChangeListeners) {
				List<LicenseChangeListener> listeners = licenseChangeListeners
						.get(licenseName);
				if (listeners == null) {
					listeners = new ArrayList<LicenseChangeListener>();
					licenseChangeListeners.put(licenseName, listeners);
				}
				// Duplicates by equals are stored once, so a listener added twice is notified once
				// per change.
				if (!listeners.contains(listener)) {
					listeners.add(listener);
					if (timer == null) {
						// The first period passes before the first poll, so a change is noticed at
						// most about one period late.
						timer = new Timer();
						// a TimerTask can only be scheduled once, so wrap it
						// for each new timer
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								timerTask.run();
							}
						}, timerPeriod * 1000,
								timerPeriod * 1000);
					}
				}
			}
		}
	}

	public static void removeLicenseChangeListener(String licenseName,
			LicenseChangeListener listener) {
		synchronized (licenseChangeListeners) {
			List<LicenseChangeListener> listeners = licenseChangeListeners
					.get(licenseName);
			if (listeners != null) {
				// Unknown names or listeners are ignored; once nothing is left the timer is
				// cancelled and a later add starts a fresh Timer.
				if (listeners.remove(listener) && listeners.isEmpty()) {
					licenseChangeListeners.remove(licenseName);
					if (licenseChangeListeners.isEmpty()) {
						timer.cancel();
						timer = null;
					}
				}
			}
		}
	}
}
