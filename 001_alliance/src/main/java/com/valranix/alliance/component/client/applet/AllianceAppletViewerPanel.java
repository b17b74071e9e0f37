package com.valranix.alliance.component.client.applet;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.SwingUtilities;

/*
 * Applet panel is a panel which displays the applet.
 */

class AllianceAppletViewerPanel extends AllianceAppletPanel {

	/** The URL of the document this applet is in. */
	URL documentURL;

	/** The codebase URL. */
	URL baseURL;

	/** The tag attributess. */
	Map attributes;


	/* Constructs an applet viewer panel.
	 */
	AllianceAppletViewerPanel() {
		// With a null URL, documentURL and baseURL stay null until setDocumentURL gets a URL.
		this(null,null);
	}


    /**
     * Constructs an applet viewer panel.
     * @param docURL document URL.
     * @param atts attributes.
     */
	AllianceAppletViewerPanel(URL docURL, Map atts) {
		setAttributes(atts);
		setDocumentURL(docURL);
	}


	/** Set the document URL.
	 */
	public void setDocumentURL(URL docURL) {
		documentURL = docURL;
        // A null URL leaves baseURL as it was.
        if (documentURL == null) {
            return;
        }

		// initialize baseURL
		baseURL = null;
		String att = getParameter("codebase");
		if (att != null) {
			if (!att.endsWith("/")) {
				att = att+"/";
			}
			// A malformed codebase is skipped, leaving baseURL unchanged so the fallbacks below
			// can apply.
			try {
				baseURL = new URL(documentURL,att);
			} catch (MalformedURLException e) {
				// ok to ignore
			}
		}
		if (baseURL == null) {
			String file = documentURL.getPath();
			int i = file.lastIndexOf('/');
			// Falls back to the document's directory, so /a/page.html gives /a/. A path with no
			// slash, or one ending in '/', skips this and uses the document URL itself.
			if (i >= 0 && i < file.length() - 1) {
				try {
					baseURL = new URL(documentURL,file.substring(0,i+1));
				} catch (MalformedURLException e) {
					// this should not happen
				}
			}
		}
		if (baseURL == null) {
			baseURL = documentURL;
		}
	}


    /**
     * Set the tag attributes for the applet.
     * @param atts attributes.
     */
	public void setAttributes(Map atts) {
		attributes = atts;
	}


	/** If the tag contains the specified parameter
   		return its value, otherwise return null.
   	 */
	public String getParameter(String name) {

		if (attributes != null) {
			// Names are looked up in lower case, so the map must hold lower-case keys.
			return(String)attributes.get(name.toLowerCase());
		}

		return null;
	}


	/** Applet interface: get URL of document.
	 */
	public URL getDocumentBase() {
		return documentURL;
	}


	/** Applet interface: get URL of codebase.
	 */
	public URL getCodeBase() {
		return baseURL;
	}


	/** Return value of WIDTH attribute, or 0.
	 */
	public int getWidth() {

		int width = 0;
		String w = getParameter("width");

		if (w != null) {
			// A non-numeric value throws NumberFormatException.
			width = Integer.valueOf(w);
		}

		return width;
	}


	/** Return value of HEIGHT attribute, or 0.
	 */
	public int getHeight() {

		int height = 0;
		String h = getParameter("height");

		if (h != null) {
			height = Integer.valueOf(h);
		}

		return height;
	}


	/** Return value of initial applet class name.
	 */
	public String getCode() {
		return getParameter("code");
	}


	/** Return value of the initial jar files for this applet.
	 */
	public String getJarFiles() {
		String jarFiles = getParameter("archive");
		if (jarFiles == null) {
			// Check for obsolete name
			jarFiles = getParameter("cache_archive");
		}
		return jarFiles;
	}


	/** Return value of the initial serialized applet name.
	 */
	public String getSerializedObject() {
		return getParameter("object");
	}


	/**
	 * Return AppletContext for this applet, which is the nearest
	 * ancestor container implementing AppletContext.
	 */
	public AppletContext getAppletContext() {
		// This is null when no ancestor implements AppletContext.
		return (AppletContext)SwingUtilities.getAncestorOfClass(AppletContext.class, this);
	}

}
