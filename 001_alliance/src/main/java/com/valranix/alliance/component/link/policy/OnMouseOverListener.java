/*
 * A mouse entry listener for a link graphic object. On entry it sets the bound label's visibility
 * to show and on exit to the opposite, restarting or stopping an optional Swing timer at the same
 * time. The event's graphic object is cast to AllianceLinkGO, so the listener works only on such
 * objects.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.gf.go.event.MouseEntryEvent;
import com.valranix.alliance.component.client.gf.go.event.MouseEntryListener;

import javax.swing.Timer;

public class OnMouseOverListener implements MouseEntryListener {
	/**
	 * Supplied only by the three-argument constructor; the other constructors leave it null, and
	 * the timer calls are then skipped.
	 */
	Timer timer;
	boolean show;
	LinkLabelGUI linkLabelGUI;
	
	public OnMouseOverListener() {
		// Defaults to showing the label on entry, with no label GUI bound.
		this(true, null);
	} 
	public OnMouseOverListener(boolean show, LinkLabelGUI linkLabelGUI) {
		this(show, null, linkLabelGUI);
	} 

	public OnMouseOverListener(boolean show, Timer timer, LinkLabelGUI linkLabelGUI) {
		this.show = show;
		this.timer = timer;
		this.linkLabelGUI = linkLabelGUI;
	}

	/**
	 * @see com.valranix.alliance.component.client.gf.go.event.MouseEntryListener#mouseEnter(com.valranix.alliance.component.client.gf.go.event.MouseEntryEvent)
	 */
	public void mouseEnter(MouseEntryEvent anEvent) {
		((AllianceLinkGO)anEvent.getGraphicObject()).setLinkInfoShowing(linkLabelGUI, show);
		if (timer != null)
			timer.restart();
	}

	/**
	 * @see com.valranix.alliance.component.client.gf.go.event.MouseEntryListener#mouseExit(com.valranix.alliance.component.client.gf.go.event.MouseEntryEvent)
	 */
	public void mouseExit(MouseEntryEvent anEvent) {
		((AllianceLinkGO)anEvent.getGraphicObject()).setLinkInfoShowing(linkLabelGUI, !show);
		if (timer != null)
			timer.stop();
	}
}
