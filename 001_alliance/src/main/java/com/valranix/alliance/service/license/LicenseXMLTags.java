/*
 * Holds string constants for element and field names in license XML, so code that builds or reads
 * license documents shares one spelling of each name.
 */
package com.valranix.alliance.service.license;

/**
 * Tag names used in license XML.
 */

public class LicenseXMLTags {
	/**
	 * Root element name; it matches the empty "<licenses/>" document that
	 * LicenseManager.revalidateLicense validates when a license file disappears.
	 */
	public static final String LICENSES = "licenses";

	public static final String LICENSE = "license";

	public static final String NOUVEAU = "Nouveau Systems";

	public static final String TYPE = "license-type";

	public static final String EXPIRES = "license-expires";

	public static final String SERVERID = "license-serverid";

	public static final String ID = "license-id";

	public static final String HOST = "license-host";

	public static final String USER = "license-user";

	public static final String MAXWORKSPACES = "max-workspaces";
	
	public static final String NAME = "name";
	
	public static final String VERSION = "license-version";
}
