/*
 * Turns the JVM's os.name and os.arch into a short platform tag, returning null for any system not
 * listed.
 */
package com.valranix.alliance.util;

public class AlliancePlatformInfo {
	
	public static String getOSArchName() {
		// Both values are lowercased first, so SunOS matches sunos and HP-UX matches hp-ux.
		String osArch = System.getProperty("os.arch").toLowerCase();
		String osName = System.getProperty("os.name").toLowerCase();
		
		String osArchName = null;
		if (osName.startsWith("windows")) {
			osArchName = "win32";			
		} else if (osName.equals("sunos")) {
		    if (osArch.equals("sparc")) {
		        osArchName =  "solaris";				
			} else {
				osArchName = "solx86";
			}
		} else if (osName.startsWith("mac")) {
			osArchName = "macos_x";
		} else if (osName.toLowerCase().startsWith("linux")) { 
			// An os.arch starting with ia selects the 64-bit tag: Linux on ia64 gives lini64,
			// while Linux on amd64 gives linux.
			if (osArch.startsWith("ia")) {
				osArchName = "lini64";
			} else {
				osArchName = "linux";
			}
		} else if (osName.equals("hp-ux")) {
			if (osArch.startsWith("ia")) {
				osArchName = "hpuxi64";
			} else {
				osArchName = "hpux";
			}
		} else if (osName.startsWith("tru64")) {
		    osArchName = "hptru64";
		}
		return osArchName;
	}
}
