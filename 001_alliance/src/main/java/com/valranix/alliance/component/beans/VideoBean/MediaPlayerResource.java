package com.valranix.alliance.component.beans.VideoBean;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides the runtime utilities for example, reading the resource
 * file corresponding to the current locale.
 */
public class MediaPlayerResource {

	/**
	 * Stays null when the bundle cannot be found; getString then falls back for every key.
	 */
	static public ResourceBundle resourceBundle;
	static {
		try {
			resourceBundle = ResourceBundle.getBundle("javax.media.bean.playerbean.MediaPlayerInfoResBundle", Locale.getDefault());
		} catch (MissingResourceException mre) {
		}
	}

	/**
	 * This method returns the text value specified in the PlayerInfo resource
	 * file for a given name
	 * <p>
	 * 
	 * @param s
	 *            is the name of an <name,value> pair in a resource bundle
	 */
	static public String getString(String s) {

		String rs = null;

		try {
			rs = resourceBundle.getString(s);
		} catch (MissingResourceException e) {
			// Missing keys, and any other failure including a null bundle, yield the key wrapped
			// in asterisks, such as "*play*".
			rs = '*' + s + '*';
		} catch (Throwable t) {
			rs = '*' + s + '*';
		}
		return rs;

	}
}
