package com.valranix.alliance.service.beans;

import com.valranix.alliance.service.language.AllianceClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads a bean jar: makes its entries known to the beans class loader and lists the beans its
 * manifest names (sections with "Java-Bean: True").
 */
public class AllianceJarLoader {
	private String jarFileName;
	private AllianceClassLoader loader;

	public AllianceJarLoader(String jarFileName, AllianceClassLoader loader) {
		this.jarFileName = jarFileName;
		this.loader = loader;
	}

	/**
	 * @return the AllianceJarInfo of the jar
	 */
	public Object loadJar() throws IOException {
		File jar = new File(jarFileName);
		List<String> beanNames = new ArrayList<String>();
		JarFile jarFile = new JarFile(jar);
		try {
			// Entries the loader does not know yet (the jar came after the loader scanned its
			// directories) are registered with the jar as their container.
			if (loader != null) {
				for (Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					if (!entry.isDirectory() && !loader.isResourceRegistered(entry.getName()))
						loader.registerResource(entry.getName(), jar.getAbsolutePath(), jar.getAbsoluteFile().getParentFile());
				}
			}
			Manifest manifest = jarFile.getManifest();
			if (manifest != null) {
				for (Map.Entry<String, Attributes> section : manifest.getEntries().entrySet()) {
					String isBean = section.getValue().getValue("Java-Bean");
					if (isBean != null && isBean.equalsIgnoreCase("True")) {
						String name = section.getKey();
						// "a/b/C.class" and "a/b/C.ser" both name the bean "a.b.C".
						if (name.endsWith(".class") || name.endsWith(".ser"))
							name = name.substring(0, name.lastIndexOf('.'));
						beanNames.add(name.replace('/', '.'));
					}
				}
			}
		} finally {
			jarFile.close();
		}
		return new AllianceJarInfo(jar.getName(), beanNames.toArray(new String[beanNames.size()]));
	}
}
