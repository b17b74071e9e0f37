package com.valranix.alliance.service.workspace;

import net.jini.entry.AbstractEntry;

/**
 * JREVersion is a Jini entry carrying a JRE version string.
 */
public class JREVersion extends AbstractEntry {

	private static final long serialVersionUID = 7138608904371928208L;
	
	/**
	 * Public field as Jini entries require; null in a template matches any version.
	 */
	public String version;

	public JREVersion() {
		// no-args constructor required
		// by convention
	}

	public JREVersion(String version) {
		this.version = version;
	}
}
