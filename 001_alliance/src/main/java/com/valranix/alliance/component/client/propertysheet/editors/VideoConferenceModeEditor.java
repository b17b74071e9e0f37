package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class VideoConferenceModeEditor extends PropertyEditorSupport {

	/**
	 * Keys are the stored values and map values are the display names. For example, "unicast" is
	 * shown as "Unicast-RTP".
	 */
	static Map videoConferenceModes = null;
	String DEFAULT_VALUE = "unicast";

	static {
		videoConferenceModes = new TreeMap();
		videoConferenceModes.put("unicast", "Unicast-RTP");
		videoConferenceModes.put("multicast", "Multicast-RTP");
		videoConferenceModes.put("peer2peer", "Peer2Peer-H.323");
		videoConferenceModes.put("server", "Server-H.323");
	}

	public String[] getTags() {
     	Collection values = videoConferenceModes.values();

     	// The default mode is listed first.
     	ArrayList list = new ArrayList(values);
		// DEFAULT_VALUE must be a key of the map, or indexOf gives -1 and remove throws. Key order
		// yields Multicast, Peer2Peer, Server, Unicast, and this moves Unicast-RTP to the front.
		list.add(0, list.remove(list.indexOf(videoConferenceModes.get(DEFAULT_VALUE))));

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
	 * Return the display name of the current mode.
	 *
	 * @return member variable value
	 */

	public String getAsText(){
		return (String)videoConferenceModes.get(getValue());
	}

	/**
	 * Static lookup for callers without an editor. Unknown keys give null.
	 */
	public static String getAsText(Object value){
		return (String)videoConferenceModes.get(value);
	}

	/**
	 * Set the PropertyEditor's value using a string passed by
	 * simple GUI. Unknown strings select the default mode.
	 *
	 * @param s String representation of new value.
	 */

	public void setAsText(String s) {

		if (videoConferenceModes.containsValue(s)) {
			Iterator itr = videoConferenceModes.entrySet().iterator();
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

		// Unknown or null text never throws. It selects "unicast" instead.
		setValue(DEFAULT_VALUE);
	}
}
