package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class VideoRecordFormatEditor extends PropertyEditorSupport {

	/**
	 * Keys are the stored values and map values are the display names. For example,
	 * "video.x_msvideo" is shown as "AVI".
	 */
	static Map videoRecordFormats = null;
	String DEFAULT_VALUE = "video.x_msvideo";

	static {
		videoRecordFormats = new TreeMap();
		videoRecordFormats.put("video.x_msvideo", "AVI");
		videoRecordFormats.put("video.quicktime", "Quicktime");
	}

	public String[] getTags() {
     	Collection values = videoRecordFormats.values();

     	// The default format is listed first.
     	ArrayList list = new ArrayList(values);
		// DEFAULT_VALUE must be a key of the map, or indexOf gives -1 and remove throws. Key order
		// yields Quicktime, AVI, and this turns it into AVI, Quicktime.
		list.add(0, list.remove(list.indexOf(videoRecordFormats.get(DEFAULT_VALUE))));

     	return (String[])list.toArray(new String[0]);
	}

	/**
	 * Return the result of the getAsText Method
	 *
	 * @return java initialization string
	 */
	public String getJavaInitializationString(){
		return(getAsText());
	}

	/**
	 * Return the display name of the current format.
	 *
	 * @return member variable value
	 */

	public String getAsText(){
		return (String)videoRecordFormats.get(getValue());
	}

	public static String getAsText(Object value){
		return (String)videoRecordFormats.get(value);
	}

	/**
	 * Set the PropertyEditor's value using a string passed by
	 * simple GUI. Unknown strings select the default format.
	 *
	 * @param s String representation of new value.
	 */

	public void setAsText(String s) {

		if (videoRecordFormats.containsValue(s)) {
			Iterator itr = videoRecordFormats.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry)itr.next();
				String mode = (String)entry.getValue();
				if(mode.equals(s)){
					String newValue = (String) entry.getKey();
					setValue(newValue);
					return;
				}
			}
		}

		// Unknown or null text never throws. It selects "video.x_msvideo" instead.
		setValue(DEFAULT_VALUE);
	}
}
