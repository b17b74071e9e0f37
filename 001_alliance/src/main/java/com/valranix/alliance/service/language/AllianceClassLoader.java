package com.valranix.alliance.service.language;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

/**
 * The container class loader. It loads classes and resources from a set of root directories:
 * loose files below each root (the resource name is the path under the root) and the entries of
 * every jar or zip file found there. All of them are registered at construction in a resource
 * registry, in root order, so the first registration of a name wins. The parent is asked first.
 * <p>
 * A versionable loader serves archives that are rewritten while the server runs: a new version
 * of "a.jar" is written beside it as "a.jar.1", "a.jar.2", ..., and the latest version is read.
 * Since a class loader cannot define a class twice, changed classes are loaded by a new version
 * of the loader (newVersion, or the copy constructor), which replaces the old one.
 * <p>
 * This class is loaded from the boot jar, so it uses nothing of the product but ResourceProfile.
 */
public class AllianceClassLoader extends ClassLoader {
	private static final Logger logger = Logger.getLogger(AllianceClassLoader.class.getName());

	private final boolean versionable;

	private final List<String> rootDirPaths;

	/**
	 * Resource name -> profiles of the files containing it, in registration order.
	 */
	private final Map<String, List<ResourceProfile>> resourceRegistryMap = new LinkedHashMap<String, List<ResourceProfile>>();

	/**
	 * Full names of the registered jar and zip files (their base names, not versions).
	 */
	private final Set<String> archiveRegistrySet = new LinkedHashSet<String>();

	/**
	 * Registered container file -> last modified time of its latest version when registered (0
	 * if it did not exist). Compared with the disk by isResourceRegistryUpToDate.
	 */
	private final Map<String, Long> containerTimes = new HashMap<String, Long>();

	/**
	 * Archive -> file name of the version this loader read first; a loader keeps reading that
	 * version, and each read opens and closes it.
	 */
	private final Map<String, String> archiveVersions = new HashMap<String, String>();

	private final Map<String, Manifest> manifests = new HashMap<String, Manifest>();

	private final Map<CodeSource, ProtectionDomain> domains = new HashMap<CodeSource, ProtectionDomain>();

	/**
	 * Builds a loader over the given root directories and registers everything in them.
	 * 
	 * @param rootDirPaths directories searched, in order; missing ones are kept but hold nothing
	 * @param parent the loader asked first
	 * @param name the loader name, such as "&lt;server&gt;" or a library directory name
	 * @param versionable whether the archives of this loader may be rewritten as new versions
	 */
	public AllianceClassLoader(Collection<String> rootDirPaths, ClassLoader parent, String name, boolean versionable) {
		super(name, parent);
		this.versionable = versionable;
		this.rootDirPaths = new Vector<String>(rootDirPaths);
		scan();
	}

	/**
	 * A new version of a loader, with the same roots, parent, name and versionability.
	 * 
	 * @param oldLoader the loader replaced
	 * @param copyRegistry true to take over the old registry as it stands (all resources not
	 *            loaded yet), false to register the root directories afresh
	 */
	public AllianceClassLoader(AllianceClassLoader oldLoader, boolean copyRegistry) {
		super(oldLoader.getName(), oldLoader.getParent());
		this.versionable = oldLoader.versionable;
		this.rootDirPaths = new Vector<String>(oldLoader.rootDirPaths);
		if (copyRegistry) {
			synchronized (oldLoader.resourceRegistryMap) {
				for (Map.Entry<String, List<ResourceProfile>> entry : oldLoader.resourceRegistryMap.entrySet()) {
					List<ResourceProfile> profiles = new ArrayList<ResourceProfile>();
					for (ResourceProfile old : entry.getValue()) {
						ResourceProfile profile = new ResourceProfile(old.getFullContainingFileName(), old.getManifest(),
								old.getCodeSource());
						profile.setModificationDate(old.getModificationDate());
						profiles.add(profile);
					}
					resourceRegistryMap.put(entry.getKey(), profiles);
				}
				archiveRegistrySet.addAll(oldLoader.archiveRegistrySet);
				containerTimes.putAll(oldLoader.containerTimes);
				manifests.putAll(oldLoader.manifests);
			}
		} else {
			scan();
		}
	}

	/**
	 * @return a new version of this loader holding a copy of its registry
	 */
	public AllianceClassLoader newVersion() {
		return new AllianceClassLoader(this, true);
	}

	public boolean isVersionable() {
		return versionable;
	}

	public Collection<String> getRootDirPaths() {
		return Collections.unmodifiableList(rootDirPaths);
	}

	/**
	 * @return the registered jar and zip files, in registration order
	 */
	public Set<String> getArchiveRegistrySet() {
		synchronized (resourceRegistryMap) {
			return new LinkedHashSet<String>(archiveRegistrySet);
		}
	}

	/**
	 * @return a snapshot of the registry, sorted by resource name
	 */
	public Map<String, List<ResourceProfile>> getResourceRegistryMap() {
		synchronized (resourceRegistryMap) {
			return new TreeMap<String, List<ResourceProfile>>(resourceRegistryMap);
		}
	}

	public boolean isResourceRegistered(String resourceName) {
		synchronized (resourceRegistryMap) {
			return resourceRegistryMap.containsKey(resourceName);
		}
	}

	public boolean isClassRegistered(String fullClassName) {
		return isResourceRegistered(fullClassName.replace('.', '/') + ".class");
	}

	/**
	 * @return the profile of the file the resource is taken from, or null if it is not registered
	 */
	public ResourceProfile getRegisteredResourceProfile(String resourceName) {
		synchronized (resourceRegistryMap) {
			List<ResourceProfile> profiles = resourceRegistryMap.get(resourceName);
			return (profiles == null || profiles.isEmpty()) ? null : profiles.get(0);
		}
	}

	/**
	 * Registers a resource held in the given file, which need not exist yet: a loose file, or a
	 * jar or zip file holding an entry of that name.
	 * 
	 * @param resourceName the name with '/' separators, such as "a/b/C.class"
	 * @param containingFileName the full name of the loose file or the archive
	 * @param rootDir the root directory a loose file lies under (its code source)
	 */
	public void registerResource(String resourceName, String containingFileName, File rootDir) {
		File container = new File(containingFileName);
		boolean archive = isArchiveName(containingFileName);
		URL location = toURL(archive ? container : rootDir);
		ResourceProfile profile = new ResourceProfile(containingFileName, null, new CodeSource(location, (Certificate[]) null));
		File latest = new File(getLatestContainerFileName(containingFileName));
		if (latest.exists()) {
			profile.setModificationDate(new java.util.Date(latest.lastModified()));
		}
		synchronized (resourceRegistryMap) {
			List<ResourceProfile> profiles = resourceRegistryMap.get(resourceName);
			if (profiles == null) {
				profiles = new ArrayList<ResourceProfile>();
				resourceRegistryMap.put(resourceName, profiles);
			}
			if (!profiles.contains(profile)) {
				profiles.add(profile);
			}
			if (archive) {
				archiveRegistrySet.add(containingFileName);
			}
			if (!containerTimes.containsKey(containingFileName)) {
				containerTimes.put(containingFileName, latest.lastModified());
			}
		}
	}

	/**
	 * True while no file under the roots was added, removed or changed (a new archive version
	 * counts as a change) since it was registered.
	 */
	public boolean isResourceRegistryUpToDate() {
		Map<String, Long> now = new HashMap<String, Long>();
		for (String root : rootDirPaths) {
			collectContainers(new File(root), now);
		}
		synchronized (resourceRegistryMap) {
			for (Map.Entry<String, Long> entry : now.entrySet()) {
				Long then = containerTimes.get(entry.getKey());
				if (then == null || then.longValue() != entry.getValue().longValue()) {
					return false;
				}
			}
			for (Map.Entry<String, Long> entry : containerTimes.entrySet()) {
				// Registered files that did not exist then and still do not are no change.
				if (!now.containsKey(entry.getKey()) && entry.getValue().longValue() != 0L
						&& !new File(getLatestContainerFileName(entry.getKey())).exists()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return the name of the latest version of the container file: "a.jar.N" for the highest N
	 *         present, else the name itself
	 */
	public String getLatestContainerFileName(String containerFileName) {
		int version = latestVersion(containerFileName);
		return version == 0 ? containerFileName : containerFileName + "." + version;
	}

	/**
	 * @return the name of the next version of the container file, one above the latest present
	 */
	public String createLatestContainerFileName(String containerFileName) {
		return containerFileName + "." + (latestVersion(containerFileName) + 1);
	}

	/**
	 * Logs the roots, archives and registry at INFO level.
	 */
	public void dump() {
		StringBuilder sb = new StringBuilder();
		sb.append("    AllianceClassLoader '").append(getName()).append("' versionable=").append(versionable).append('\n');
		for (String root : rootDirPaths) {
			sb.append("      root: ").append(root).append('\n');
		}
		for (String archive : getArchiveRegistrySet()) {
			sb.append("      archive: ").append(archive).append('\n');
		}
		for (Map.Entry<String, List<ResourceProfile>> entry : getResourceRegistryMap().entrySet()) {
			sb.append("      ").append(entry.getKey()).append(" -> ").append(entry.getValue()).append('\n');
		}
		logger.info(sb.toString());
	}

	@Override
	public String toString() {
		return "AllianceClassLoader[" + getName() + "]";
	}

	//----------------------------------------------------------------------
	//	CLASS LOADING
	//----------------------------------------------------------------------

	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException {
		String resourceName = className.replace('.', '/') + ".class";
		ResourceProfile profile = getRegisteredResourceProfile(resourceName);
		if (profile == null) {
			throw new ClassNotFoundException(className);
		}
		byte[] bytes;
		try {
			bytes = readResource(resourceName, profile);
		} catch (IOException ex) {
			throw new ClassNotFoundException(className, ex);
		}
		if (bytes == null) {
			throw new ClassNotFoundException(className);
		}
		int lastDot = className.lastIndexOf('.');
		if (lastDot > 0) {
			String packageName = className.substring(0, lastDot);
			if (getDefinedPackage(packageName) == null) {
				Manifest manifest;
				synchronized (resourceRegistryMap) {
					manifest = manifests.get(profile.getFullContainingFileName());
				}
				try {
					if (manifest != null) {
						Attributes main = manifest.getMainAttributes();
						definePackage(packageName, main.getValue(Attributes.Name.SPECIFICATION_TITLE),
								main.getValue(Attributes.Name.SPECIFICATION_VERSION), main.getValue(Attributes.Name.SPECIFICATION_VENDOR),
								main.getValue(Attributes.Name.IMPLEMENTATION_TITLE), main.getValue(Attributes.Name.IMPLEMENTATION_VERSION),
								main.getValue(Attributes.Name.IMPLEMENTATION_VENDOR), null);
					} else {
						definePackage(packageName, null, null, null, null, null, null, null);
					}
				} catch (IllegalArgumentException ex) {
					// Defined meanwhile by another thread.
				}
			}
		}
		Class<?> c = defineClass(className, bytes, 0, bytes.length, getProtectionDomain(profile.getCodeSource()));
		profile.setLoaded(true);
		return c;
	}

	@Override
	protected URL findResource(String resourceName) {
		ResourceProfile profile = getRegisteredResourceProfile(resourceName);
		return profile == null ? null : toResourceURL(resourceName, profile);
	}

	@Override
	protected Enumeration<URL> findResources(String resourceName) {
		List<URL> urls = new ArrayList<URL>();
		List<ResourceProfile> profiles;
		synchronized (resourceRegistryMap) {
			List<ResourceProfile> registered = resourceRegistryMap.get(resourceName);
			profiles = registered == null ? new ArrayList<ResourceProfile>() : new ArrayList<ResourceProfile>(registered);
		}
		for (ResourceProfile profile : profiles) {
			URL url = toResourceURL(resourceName, profile);
			if (url != null) {
				urls.add(url);
			}
		}
		return Collections.enumeration(urls);
	}

	/**
	 * Reads a registered resource from this loader's version of its container; null if the
	 * container does not hold it (for example a source registered before it is written).
	 */
	private byte[] readResource(String resourceName, ResourceProfile profile) throws IOException {
		String container = profile.getFullContainingFileName();
		InputStream in;
		JarFile jar = null;
		if (isArchiveName(container)) {
			jar = openArchive(container);
			JarEntry entry = jar.getJarEntry(resourceName);
			if (entry == null) {
				jar.close();
				return null;
			}
			in = jar.getInputStream(entry);
		} else {
			File file = new File(container);
			if (!file.isFile()) {
				return null;
			}
			in = new FileInputStream(file);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			try {
				in.close();
			} finally {
				if (jar != null) {
					jar.close();
				}
			}
		}
	}

	private URL toResourceURL(String resourceName, ResourceProfile profile) {
		String container = profile.getFullContainingFileName();
		try {
			if (isArchiveName(container)) {
				JarFile jar = openArchive(container);
				try {
					if (jar.getJarEntry(resourceName) == null) {
						return null;
					}
					return new URL("jar:" + new File(jar.getName()).toURI().toURL() + "!/" + resourceName);
				} finally {
					jar.close();
				}
			}
			File file = new File(container);
			return file.exists() ? file.toURI().toURL() : null;
		} catch (IOException ex) {
			return null;
		}
	}

	private JarFile openArchive(String container) throws IOException {
		String fileName;
		synchronized (archiveVersions) {
			fileName = archiveVersions.get(container);
			if (fileName == null) {
				fileName = getLatestContainerFileName(container);
				archiveVersions.put(container, fileName);
			}
		}
		return new JarFile(fileName);
	}

	private ProtectionDomain getProtectionDomain(CodeSource codeSource) {
		synchronized (domains) {
			ProtectionDomain domain = domains.get(codeSource);
			if (domain == null) {
				domain = new ProtectionDomain(codeSource, null, this, null);
				domains.put(codeSource, domain);
			}
			return domain;
		}
	}

	//----------------------------------------------------------------------
	//	REGISTRATION OF THE ROOT DIRECTORIES
	//----------------------------------------------------------------------

	private void scan() {
		for (String root : rootDirPaths) {
			File rootDir = new File(root);
			scanDirectory(rootDir, rootDir, "");
		}
	}

	private void scanDirectory(File rootDir, File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				scanDirectory(rootDir, file, prefix + file.getName() + "/");
			} else if (isArchiveName(file.getName())) {
				registerArchive(file);
			} else if (!isArchiveVersion(file)) {
				registerResource(prefix + file.getName(), file.getPath(), rootDir);
			}
		}
	}

	private void registerArchive(File archive) {
		String archiveName = archive.getPath();
		try {
			JarFile jar = new JarFile(getLatestContainerFileName(archiveName));
			try {
				Manifest manifest = jar.getManifest();
				if (manifest != null) {
					synchronized (resourceRegistryMap) {
						manifests.put(archiveName, manifest);
					}
				}
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					if (!entry.isDirectory()) {
						registerResource(entry.getName(), archiveName, archive.getParentFile());
					}
				}
			} finally {
				jar.close();
			}
		} catch (IOException ex) {
			logger.warning("Cannot read archive '" + archiveName + "': " + ex);
		}
	}

	/**
	 * Adds each container file under dir (archives by base name) with the last modified time of
	 * its latest version.
	 */
	private void collectContainers(File dir, Map<String, Long> containers) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collectContainers(file, containers);
			} else if (!isArchiveVersion(file)) {
				String fileName = file.getPath();
				containers.put(fileName, new File(getLatestContainerFileName(fileName)).lastModified());
			}
		}
	}

	private static boolean isArchiveName(String fileName) {
		String lower = fileName.toLowerCase();
		return lower.endsWith(".jar") || lower.endsWith(".zip");
	}

	/**
	 * True for "a.jar.N" when "a.jar" exists beside it.
	 */
	private static boolean isArchiveVersion(File file) {
		String fileName = file.getName();
		int lastDot = fileName.lastIndexOf('.');
		if (lastDot <= 0 || lastDot == fileName.length() - 1 || !isArchiveName(fileName.substring(0, lastDot))) {
			return false;
		}
		for (int i = lastDot + 1; i < fileName.length(); i++) {
			if (!Character.isDigit(fileName.charAt(i))) {
				return false;
			}
		}
		return new File(file.getParentFile(), fileName.substring(0, lastDot)).exists();
	}

	private static int latestVersion(String containerFileName) {
		File container = new File(containerFileName);
		File dir = container.getAbsoluteFile().getParentFile();
		String[] names = dir == null ? null : dir.list();
		int latest = 0;
		if (names != null) {
			String prefix = container.getName() + ".";
			for (String fileName : names) {
				if (fileName.startsWith(prefix) && fileName.length() > prefix.length()) {
					try {
						latest = Math.max(latest, Integer.parseInt(fileName.substring(prefix.length())));
					} catch (NumberFormatException ex) {
						// Not a version.
					}
				}
			}
		}
		return latest;
	}

	private static URL toURL(File file) {
		try {
			return file == null ? null : file.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException ex) {
			return null;
		}
	}
}
