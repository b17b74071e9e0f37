/*
 * A link info policy that ties a link's label visibility to the link's selection state, through an
 * OnSelectionListener added on start and removed on stop.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.objectshare.gf.go.event.GFGOSelectionListener;

public class OnSelectionLinkInfoPolicy extends LinkInfoPolicyAdapter {
	transient GFGOSelectionListener selectionListener = null;
	boolean show;
	
	public OnSelectionLinkInfoPolicy() {
		this(true);
	}
	/**
	 * @param show whether the link info is shown (true) or hidden (false) while the link is selected
	 */
	public OnSelectionLinkInfoPolicy(boolean show) {
		super();
		this.show = show;
	}

	@Override
	public void startLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
		if (selectionListener == null)
			selectionListener = new OnSelectionListener(show, linkLabelGUI);
		aGO.addSelectionListener(selectionListener);
		// The label shows when show matches the selection state. With show true, a selected link
		// shows its label and an unselected one hides it; with show false it is the reverse.
		aGO.setLinkInfoShowing(linkLabelGUI, (show == aGO.isSelected()));
	}

	@Override
	public void stopLinkPolicy(AllianceLinkGO aGO, LinkLabelGUI linkLabelGUI) {
		aGO.removeSelectionListener(selectionListener);
		aGO.setLinkInfoShowing(linkLabelGUI, (show == aGO.isSelected()));
	}
}
