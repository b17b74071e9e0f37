package com.valranix.alliance.component.client.swing;

import java.net.URL;

/**
 * This interface specifies the an embeddable visual component that is document-aware.
 */
public interface DocumentReferenceSubcomponent {
	/**
	 * Returns the MIME encoding.
	 * 
	 * @return a String specifying the MIME string being viewed (ex. 'text/html')
	 */
	public String getMIMEString();
	/**
	 * Sets the MIME encoding.
	 * 
	 * @param MIMETypeString a String as the new MIME Type (ex. 'text/html')
	 */
	public void setMIMEString(String MIMETypeString);
	/**
	 * Get the URL of the content that the component is currently handling.
	 * @return URL the URL of the document that is currently being handled by the component.
	 */
	public URL getUrl();
	/**
	 *	This method set the represented document.
	 *
	 *  @param url a URL specifying the new document to display.
	 */
	public void setUrl(URL url);

}
