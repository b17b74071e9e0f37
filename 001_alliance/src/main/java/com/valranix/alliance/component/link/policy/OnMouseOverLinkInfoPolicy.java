/*
 * A link info policy that toggles a link's label as the mouse enters and leaves the link graphic
 * object. Starting registers one OnMouseOverListener and puts the label in its mouse-outside
 * state; stopping unregisters the listener and restores that state.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.gf.go.event.MouseEntryListener;

public class OnMouseOverLinkInfoPolicy extends LinkInfoPolicyAdapter {
	/**
	 * Not serialized; built on the first start and reused afterwards, so it stays bound to the
	 * label GUI passed to that first start.
	 */
	transient MouseEntryListener mouseOverListener = null;
	boolean show;
	
	public OnMouseOverLinkInfoPolicy() {
		this(true);
	}
	/**
	 * @param show whether the link info is shown (true) or hidden (false) while the mouse is over the link
	 */
	public OnMouseOverLinkInfoPolicy(boolean show) {
		super();
		this.show = show;
	}

	@Override
	public void startLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
		if (mouseOverListener == null)
			mouseOverListener = new OnMouseOverListener(show, linkLabelGUI);
		aGO.addMouseEntryListener(mouseOverListener);
		aGO.setLinkInfoShowing(linkLabelGUI, !show);
	}

	@Override
	public void stopLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
		aGO.removeMouseEntryListener(mouseOverListener);
		aGO.setLinkInfoShowing(linkLabelGUI, !show);
	}

}
