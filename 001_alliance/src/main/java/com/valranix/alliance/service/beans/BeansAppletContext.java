/*
 * Serves one bean applet's context requests. Images are cached per URL and streams are kept by
 * key, both guarded by this object's lock. Document and status calls do nothing, and only the
 * target applet is listed.
 */
package com.valranix.alliance.service.beans;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The context of an applet made as a bean: it knows only that applet, keeps its streams and
 * images, and shows no documents or status.
 */
public class BeansAppletContext implements AppletContext {
	private Applet target;
	private final Map<URL, Image> imageCache = new HashMap<URL, Image>();
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

	public BeansAppletContext(Applet target) {
		this.target = target;
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public synchronized Image getImage(URL url) {
		// The first request for a URL creates the image through the default Toolkit; later
		// requests return that same Image.
		Image image = imageCache.get(url);
		if (image == null) {
			image = Toolkit.getDefaultToolkit().createImage(url);
			imageCache.put(url, image);
		}
		return image;
	}

	public Applet getApplet(String name) {
		// Name lookups return null, even for the target applet.
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singleton(target));
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public synchronized void setStream(String key, InputStream stream) {
		// A null stream removes the key, so getStream then returns null for it.
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
	}

	public synchronized InputStream getStream(String key) {
		return streams.get(key);
	}

	public synchronized Iterator<String> getStreamKeys() {
		// Iterates over a copy of the keys, so later setStream calls cannot disturb a caller's
		// iteration.
		return new HashMap<String, InputStream>(streams).keySet().iterator();
	}
}
