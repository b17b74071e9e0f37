package com.valranix.alliance.service.beans;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * The stub of an applet made as a bean. The applet counts as active once BeanFactory sets
 * {@link #active}; it has no parameters.
 */
public class BeansAppletStub implements AppletStub {
	transient boolean active;
	transient Applet target;
	transient AppletContext context;
	transient URL codeBase;
	transient URL docBase;

	public BeansAppletStub(Applet target, AppletContext context, URL codeBase, URL docBase) {
		this.target = target;
		this.context = context;
		this.codeBase = codeBase;
		this.docBase = docBase;
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return docBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return context;
	}

	/**
	 * Applet.resize has already sized the applet; nothing else holds it.
	 */
	public void appletResize(int width, int height) {
	}
}
