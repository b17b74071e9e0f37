package com.valranix.alliance.component.client.applet;

import com.valranix.alliance.util.MessageHandler;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Panel;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Panel that runs one applet and is its stub. Subclasses tell where the applet comes from (code,
 * archives, code base, serialized object) and its size; startApplet loads it on a thread of its
 * own, then places, initializes and starts it on the event thread and fires the property
 * "applet"; destroyApplet stops and removes it.
 */
public abstract class AllianceAppletPanel extends Panel implements AppletStub {
	protected Applet applet = null;
	protected AllianceAppletClassLoader loader = null;
	protected boolean active = false;

	public AllianceAppletPanel() {
		super(null);
	}

	/** Class name of the applet (with or without ".class"), or null for a serialized one. */
	public abstract String getCode();

	/** Comma separated archives relative to the code base, or null. */
	public abstract String getJarFiles();

	/** Resource name of a serialized applet, or null. */
	public abstract String getSerializedObject();

	/** Width the applet asks for. */
	public abstract int getWidth();

	/** Height the applet asks for. */
	public abstract int getHeight();

	public Applet getApplet() {
		return applet;
	}

	public boolean isActive() {
		return active;
	}

	public void startApplet() {
		Thread thread = new Thread("applet " + getCode()) {
			public void run() {
				try {
					final Applet newApplet = createApplet();
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							runApplet(newApplet);
						}
					});
				} catch (Throwable ex) {
					MessageHandler.error(ex, "Cannot load applet " + getCode() + " from " + getCodeBase());
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	protected Applet createApplet() throws IOException, ReflectiveOperationException {
		loader = new AllianceAppletClassLoader(getCodeBase(), getJarFiles(), getClass().getClassLoader());
		String serialized = getSerializedObject();
		if (serialized != null) {
			InputStream in = loader.getResourceAsStream(serialized);
			if (in == null) {
				throw new FileNotFoundException(serialized);
			}
			try (ObjectInputStream objects = new AllianceAppletObjectInputStream(in, loader)) {
				return (Applet) objects.readObject();
			}
		}
		String code = getCode();
		if (code == null) {
			throw new ClassNotFoundException("The applet has neither code nor object");
		}
		if (code.endsWith(".class")) {
			code = code.substring(0, code.length() - 6);
		}
		return (Applet) loader.loadClass(code.replace('/', '.')).getDeclaredConstructor().newInstance();
	}

	protected void runApplet(Applet newApplet) {
		applet = newApplet;
		applet.setStub(this);
		applet.setBounds(0, 0, getWidth(), getHeight());
		add(applet);
		// A serialized applet was initialized before it was saved.
		if (getSerializedObject() == null) {
			applet.init();
		}
		active = true;
		applet.start();
		validate();
		firePropertyChange("applet", null, applet);
	}

	public void destroyApplet() {
		Applet old = applet;
		if (old != null) {
			active = false;
			old.stop();
			old.destroy();
			remove(old);
			applet = null;
			firePropertyChange("applet", old, null);
		}
		if (loader != null) {
			try {
				loader.close();
			} catch (IOException ignore) {
			}
			loader = null;
		}
	}

	/**
	 * The applet's new size goes to the applet and, as preferred and actual size, to the component
	 * showing this panel.
	 */
	public void appletResize(int width, int height) {
		if (applet != null) {
			applet.setSize(width, height);
		}
		Component host = getParent() != null ? getParent() : this;
		host.setPreferredSize(new Dimension(width, height));
		host.setSize(width, height);
	}
}
