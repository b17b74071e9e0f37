package com.valranix.alliance.util;

import java.util.HashSet;

import javax.media.MediaLocator;

/**
 * A class that controls allocations and deallocations of JMF resources
 * according to application-specific requirements.
 */
public class JmfManager {

	/**
	 * The set holds at most the dsound: marker and serves as a single in-use flag for DirectSound.
	 */
	static HashSet hs = new HashSet();

	static final String dsoundString = "dsound:";

	/**
	 * Determine if the Media Locator is for the DirectSound driver
	 * @param ml The Media Locator to check
	 * @return True if the URL of the Media Locator is for the DirectSound driver
	 */
	private static boolean isDsound(MediaLocator ml) {

		String source = ml.toString().toLowerCase();
		return source.startsWith(dsoundString);

	}

	/**
	 * Allocate JMF resources for a device, if necessary
	 * @param ml The Media Locator for the device
	 * @return True if allocation is successful, false otherwise
	 */
	public static boolean allocate(MediaLocator ml) {

		// Other devices always succeed and are not tracked.
		if(!isDsound(ml))
			return true;

		// A second allocate before a deallocate returns false.
		if(!hs.contains(dsoundString)) {
			hs.add(dsoundString);
			return true;
		} else
			return false;
	}

	/**
	 * Deallocate JMF resources for a device, if necessary
	 * @param ml The Media Locator for the device
	 */
	public static void deallocate(MediaLocator ml) {

		if(!isDsound(ml))
			return;

		if(hs.contains(dsoundString)) {
			hs.remove(dsoundString);
			return;
		}

	}

}
