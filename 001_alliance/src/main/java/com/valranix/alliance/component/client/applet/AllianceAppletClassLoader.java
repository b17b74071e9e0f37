package com.valranix.alliance.component.client.applet;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an applet's classes and resources from its archives (the ARCHIVE attribute, a comma
 * separated list relative to the code base) and then from the code base itself.
 */
public class AllianceAppletClassLoader extends URLClassLoader {
	protected final URL codeBase;

	public AllianceAppletClassLoader(URL codeBase, String jarFiles, ClassLoader parent) throws MalformedURLException {
		super(urls(codeBase, jarFiles), parent);
		this.codeBase = codeBase;
	}

	static URL[] urls(URL codeBase, String jarFiles) throws MalformedURLException {
		List<URL> urls = new ArrayList<URL>();
		if (jarFiles != null) {
			for (String jar : jarFiles.split(",")) {
				if (jar.trim().length() > 0) {
					urls.add(new URL(codeBase, jar.trim()));
				}
			}
		}
		urls.add(codeBase);
		return urls.toArray(new URL[urls.size()]);
	}
}
