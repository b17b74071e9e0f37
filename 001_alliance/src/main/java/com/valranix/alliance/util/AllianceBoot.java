/*
 * Resolves the installation root and starts a named main class under a class loader built from
 * that root. getAllianceRootPath takes the root from the rootpath property, else from the rootdir
 * property, else from the place this class was loaded from. It checks the root by building a URL
 * for etc/config.ini and writes both properties back. main must call it first, because it then
 * reads rootdir to list the lib subdirectories and chains a boot-jar loader to a container loader
 * created by reflection. It makes that loader the context loader and invokes the main method of
 * args[0] with the remaining arguments.
 */
package com.valranix.alliance.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class AllianceBoot {
	public static final String LIB_DIRECTORY_NAME = "lib";

	public static final String CONTAINER_CLASS_LOADER_NAME = "<server>";

	/**
	 * Returns null only when this class's own .class resource cannot be found; an unrecognised
	 * location or a failed check throws IllegalStateException instead.
	 */
	public static URL getAllianceRootPath() {
		URL allianceRootPath = null;

		String rootPathStr = System.getProperty("com.valranix.alliance.rootpath");
		String rootDir = System.getProperty("com.valranix.alliance.rootdir");

		if (rootPathStr == null) {
			if (rootDir != null) {
				String protoPrepend = "file:/";

				String osName = System.getProperty("os.name");
				if (!osName.startsWith("Windows")) {
					protoPrepend += "/";
				}

				rootPathStr = protoPrepend + rootDir.replace(File.separatorChar, '/');
			} else {
				// The class's own resource path is looked up so the root can be worked out from
				// where the running code lives.
				String referenceClassName = AllianceBoot.class.getName();
				String knownJarPathName = referenceClassName.replace('.', '/') + ".class";

				ClassLoader cl = AllianceBoot.class.getClassLoader();
				URL classURL = cl.getResource(knownJarPathName);
				String classURLStr = null;

				if (classURL == null) {
					return null;
				}

				classURLStr = classURL.toExternalForm();
				if (classURLStr.startsWith("file:")) {
					// For file:/opt/app/lib/x/com/valranix/alliance/util/AllianceBoot.class the
					// root is everything before the last /lib/, here file:/opt/app.
					int ind = classURLStr.lastIndexOf("/lib/");
					if (ind >= 0) {
						rootPathStr = classURLStr.substring(0, ind);
					} else {
						// For loose classes outside lib, stepping back over the package path and
						// one more directory turns
						// file:/opt/app/classes/com/valranix/alliance/util/AllianceBoot.class into
						// file:/opt/app.
						String pathToClass = classURLStr.substring(0, classURLStr.lastIndexOf(knownJarPathName) - 1);
						rootPathStr = pathToClass.substring(0, pathToClass.lastIndexOf("/"));
					}
				} else if (classURLStr.startsWith("jar:")) {
					int ind = classURLStr.lastIndexOf("/lib/");
					if (ind < 0) {
						throw new IllegalStateException("Unexpected jar file location: " + classURLStr);
					}
					// jar:file:/opt/app/dist/lib/Nouveau/alliance_boot.jar!/... loses the jar:
					// prefix and everything from the last /lib/, then a trailing /dist, giving
					// file:/opt/app.
					rootPathStr = classURLStr.substring("jar:".length(), ind);
					if (rootPathStr.endsWith("/dist")) {
						rootPathStr = rootPathStr.substring(0, rootPathStr.length() - "/dist".length());
					}
				} else if (classURLStr.startsWith("http:")) {
					// For classes served over http the root is everything before /server/classes/.
					int ind = classURLStr.indexOf("/server/classes/");
					if (ind < 0) {
						throw new IllegalStateException("Unexpected jar file location: " + classURLStr);
					}
					rootPathStr = classURLStr.substring(0, ind);
				} else {
					throw new IllegalStateException("Unknown protocol for classURL: " + classURLStr);
				}
			}
		}

		try {
			// The root is accepted only if a URL for etc/config.ini beneath it can be built and
			// given a connection object; any exception there is rethrown as IllegalStateException
			// naming the root.
			URL configURL = new URL(rootPathStr + "/etc/config.ini");
			configURL.openConnection();

			allianceRootPath = new URL(rootPathStr);
			// Storing the result makes a later call take the first branch and reuse the same root.
			System.setProperty("com.valranix.alliance.rootpath", rootPathStr);

			if (allianceRootPath.getProtocol().equals("file")) {
				int offset = 0;
				String osName = System.getProperty("os.name");
				// On Windows the URL path looks like /C:/app, so the leading slash is dropped to
				// leave a drive path.
				if (osName.startsWith("Windows")) {
					offset = 1;
				}

				// Encoding + as %2B keeps a literal plus in the directory name, which URLDecoder
				// would otherwise turn into a space.
				String allianceRootDirectoryName = URLDecoder.decode(allianceRootPath.getPath().substring(offset).replace("+", "%2B"), "UTF8");
				allianceRootDirectoryName = allianceRootDirectoryName.replace('/', File.separatorChar);

				System.setProperty("com.valranix.alliance.rootdir", allianceRootDirectoryName);
			}

			return allianceRootPath;
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot validate alliance root path: '" + rootPathStr + "'", ex);
		}
	}

	/**
	 * Any exception, including one thrown inside the invoked main, is printed and ends the JVM
	 * with status 1; a missing boot class name also exits with 1 after the usage line.
	 */
	public static void main(final String[] args) {
		try {
			if (args.length == 0) {
				System.out.println("Usage: bootClass [bootClass arguments]");
				System.exit(1);
			}

			ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
			// Parenting the boot jar loader on the system loader's parent keeps classes on the
			// application class path out of its delegation.
			ClassLoader extClassLoader = systemClassLoader.getParent();

			URL rootPath = AllianceBoot.getAllianceRootPath();

			URL bootJarURL = new URL(rootPath + "/" + AllianceBoot.LIB_DIRECTORY_NAME + "/Nouveau/alliance_boot.jar");
			URLClassLoader baseClassLoader = new URLClassLoader(new URL[] { bootJarURL }, extClassLoader);

			List rootDirPaths = new Vector();

			// Directories from the boot property, split on the platform path separator, are added
			// first, ahead of the lib subdirectories, and the list keeps that order.
			String allianceBoot = System.getProperty("com.valranix.alliance.boot");
			if (allianceBoot != null) {
				StringTokenizer st = new StringTokenizer(allianceBoot, File.pathSeparator);
				while (st.hasMoreTokens()) {
					String pathTok = st.nextToken();
					rootDirPaths.add(pathTok);
				}
			}

			// rootdir is read after getAllianceRootPath, which sets it only for file roots;
			// otherwise it holds whatever the property already had, and a lib path that does not
			// exist adds nothing.
			String rootDir = System.getProperty("com.valranix.alliance.rootdir");
			String containerLibPath = rootDir + File.separator + AllianceBoot.LIB_DIRECTORY_NAME;
			File libDir = new File(containerLibPath);
			if (libDir.exists()) {
				File[] dirs = libDir.listFiles();
				for (int i = 0; i < dirs.length; i++) {
					// Only subdirectories of lib are added; plain files lying directly in lib are
					// skipped.
					if (dirs[i].isDirectory()) {
						rootDirPaths.add(dirs[i].getPath());
					}
				}
			}

			// The container loader class is loaded through the boot jar loader and built by
			// reflection with the directory list, the boot jar loader, the name <server> and
			// false.
			Class containerClassLoaderClass = Class
					.forName("com.valranix.alliance.service.language.AllianceClassLoader", true, baseClassLoader);
			Class[] constructorParameterTypes = new Class[] { Collection.class, ClassLoader.class, String.class,
					boolean.class };
			Object[] arguments = new Object[] { rootDirPaths, baseClassLoader, CONTAINER_CLASS_LOADER_NAME, Boolean.FALSE };
			Constructor aclClassConstructor = containerClassLoaderClass.getConstructor(constructorParameterTypes);

			Object obj = aclClassConstructor.newInstance(arguments);

			ClassLoader containerClassLoader = (ClassLoader) obj;

			// Set before the target class is loaded and initialised, so its static initialisation
			// already sees the container loader as context loader.
			Thread.currentThread().setContextClassLoader(containerClassLoader);

			Class mainClass = Class.forName(args[0], true, containerClassLoader);
			// For arguments Foo a b, Foo is the class loaded and its main receives {a, b}.
			String[] mainClassArgs = new String[args.length - 1];
			for (int i = 0; i < mainClassArgs.length; ++i) {
				mainClassArgs[i] = args[i + 1];
			}

			Class[] parameterTypes = new Class[] { String[].class };
			Method mainMethod = mainClass.getMethod("main", parameterTypes);
			mainMethod.invoke(null, new Object[] { mainClassArgs });
			return;
		} catch (Exception ex) {
			System.err.println(ex.toString());
			ex.printStackTrace();
			System.exit(1);
		}
	}
}
