package com.valranix.alliance.component.client.swing;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * This class provides a component to display the MIME icon for a document reference.
 */
public class DocumentIcon extends JLabel implements DocumentReferenceSubcomponent {
	URL url = null;
	String MIMETypeString = null;
	/**
	 * These are arbitrary named values. getProperties returns this map itself, so callers' changes
	 * show up here.
	 */
	Map properties = new HashMap();
	
	/**
	 * Constructor.
	 */
	public DocumentIcon() {
		super();
		// Make the background transparent for the look-through icon effect.
		this.setOpaque(false);
	}
	
	public void setPropertyByName(String propertyName, Object object) {
		properties.put(propertyName, object);
	}
	
	public Map getProperties() {
		return properties;
	}
	
	 /**
     * Returns the MIME encoding.
     *  
     * @return a String specifying the MIME string being viewed (ex. "text/html")
     */
    public String getMIMEString() {
		return MIMETypeString;
	}
    
    /**
     * Sets the MIME encoding.
     * 
     * @param MIMETypeString a String as the new MIME Type (ex. "text/html")
     */
    public void setMIMEString(String MIMETypeString) {
		// A null is ignored, so the MIME string cannot be cleared, and an equal value fires no
		// event.
		if ((MIMETypeString != null) && (!MIMETypeString.equals(this.MIMETypeString))) {
			String oldMIMEString = this.MIMETypeString;
			this.MIMETypeString = MIMETypeString;
			firePropertyChange("MIMEString", oldMIMEString, MIMETypeString);
		}
	}
    
    
	/**
	 * Get the URL of the content that the browser is currently viewing.
     * @return URL the URL of the document that is currently being viewed by the component.
	 */
	public URL getUrl() {
		return url;
	}
	
	/**
	 *	This method set the represented document.    
	 *  @param url a URL specifying the new document to display.
	 */

	public void setUrl(URL url) {
		// Same rule as setMIMEString: null is ignored and an equal URL fires nothing. URL.equals
		// may resolve host names.
		if ((url != null) && (!url.equals(this.url))) {
			URL oldurl = this.url;
			this.url = url;
			
			firePropertyChange("url", oldurl, url);
		}
	}
}
