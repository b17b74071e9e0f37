package com.valranix.alliance.component.client.applet;

import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.SystemUtil;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/**
 * Bean that shows an applet of an HTML page inside a workspace: set the page (documentURL) and the
 * applet's tag attributes and parameters (attributes, names in lower case, as parse gives them)
 * and the applet is loaded and started. The viewer is the applet's context and fires "applet"
 * when the applet runs or is deleted.
 */
public class AllianceAppletViewer extends JPanel implements AppletContext {
	static final Pattern APPLET_TAG = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern PARAM_TAG = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	protected URL documentURL = null;
	protected Map attributes = null;
	protected AllianceAppletViewerPanel panel = null;
	protected Applet applet = null;
	protected final Map<String, InputStream> streams = new HashMap<String, InputStream>();

	public AllianceAppletViewer() {
		super(new BorderLayout());
	}

	/**
	 * The applets of an HTML page: for each applet tag, keyed by its CODE (or OBJECT) attribute,
	 * a map of its attributes and parameters with names in lower case.
	 */
	public static Map parse(URL url) throws IOException {
		String page;
		try (InputStream in = url.openStream()) {
			page = new String(in.readAllBytes(), "ISO-8859-1");
		}
		Map<String, Map<String, String>> applets = new LinkedHashMap<String, Map<String, String>>();
		Matcher tag = APPLET_TAG.matcher(page);
		while (tag.find()) {
			Map<String, String> atts = attributes(tag.group(1), new HashMap<String, String>());
			Matcher param = PARAM_TAG.matcher(tag.group(2));
			while (param.find()) {
				Map<String, String> p = attributes(param.group(1), new HashMap<String, String>());
				if (p.get("name") != null) {
					atts.put(p.get("name").toLowerCase(), p.get("value"));
				}
			}
			String code = atts.get("code") != null ? atts.get("code") : atts.get("object");
			if (code != null) {
				applets.put(code, atts);
			}
		}
		return applets;
	}

	static Map<String, String> attributes(String tagText, Map<String, String> atts) {
		Matcher m = ATTRIBUTE.matcher(tagText);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			atts.put(m.group(1).toLowerCase(), value);
		}
		return atts;
	}

	public URL getDocumentURL() {
		return documentURL;
	}

	public void setDocumentURL(URL documentURL) {
		this.documentURL = documentURL;
		createApplet();
	}

	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
		createApplet();
	}

	public Applet getApplet() {
		return applet;
	}

	/**
	 * Starts the applet once both the page and the attributes are known.
	 */
	protected void createApplet() {
		if (documentURL == null || attributes == null || panel != null) {
			return;
		}
		panel = new AllianceAppletViewerPanel(documentURL, attributes);
		panel.addPropertyChangeListener("applet", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Applet old = applet;
				applet = (Applet) evt.getNewValue();
				firePropertyChange("applet", old, applet);
			}
		});
		add(panel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(panel.getWidth(), panel.getHeight()));
		revalidate();
		panel.startApplet();
	}

	/**
	 * Stops and removes the applet.
	 */
	public void deleteApplet() {
		if (panel != null) {
			panel.destroyApplet();
			remove(panel);
			panel = null;
		}
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/** This viewer's applet if its NAME attribute is the name. */
	public Applet getApplet(String name) {
		return applet != null && name != null && name.equalsIgnoreCase((String) attributes.get("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		Vector<Applet> applets = new Vector<Applet>();
		if (applet != null) {
			applets.add(applet);
		}
		return applets.elements();
	}

	public void showDocument(URL url) {
		if (!SystemUtil.openDocument(url.toExternalForm(), "text/html")) {
			MessageHandler.error(this, "Cannot show " + url);
		}
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public void showStatus(String status) {
		MessageHandler.debug(status);
	}

	public void setStream(String key, InputStream stream) throws IOException {
		if (stream == null) {
			streams.remove(key);
		} else {
			streams.put(key, stream);
		}
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return Collections.unmodifiableSet(streams.keySet()).iterator();
	}
}
