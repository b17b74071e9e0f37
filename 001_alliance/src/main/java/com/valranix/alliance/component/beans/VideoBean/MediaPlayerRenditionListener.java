package com.valranix.alliance.component.beans.VideoBean;

import java.util.EventListener;

/**
 * Notified once a component has been rendered.
 */
public interface MediaPlayerRenditionListener extends EventListener {

	/**
	 * This method is called when a component has been rendered
	 * 
	 */
	public void componentRendered(MediaPlayerRenditionEvent event);
}
