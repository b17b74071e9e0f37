/*
 * Returns the part of a resource name after its last dot, or the whole name when there is none;
 * the flag is ignored.
 */
package com.valranix.alliance.component.beans.VideoBean;

class JMFI18N {
	private static String substr(String s) {
		int i = s.lastIndexOf('.');
		if (i == -1 && (i + 1) != s.length())
			return s;
		return s.substring(i + 1);
	}

	static String getResource(String name) {
		return substr(name);
	}

	static String getResource(String name, boolean flag) {
		return substr(name);
	}
}
