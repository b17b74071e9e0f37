/*
 * Adds a one-second Swing timer to the selection show policy. Start creates the timer and its
 * selection listener when none exists, records the link and label, runs the parent start, and
 * starts the timer if the link is selected. Each tick hides this label's info.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;

import java.awt.event.ActionEvent;

public class FlashOnSelectionLinkInfoPolicy extends ShowOnSelectionLinkInfoPolicy
	implements java.awt.event.ActionListener {
	
	transient AllianceLinkGO aGO = null;
	transient LinkLabelGUI linkLabelGUI = null;
	transient javax.swing.Timer timer = null;
	
    public void startLinkPolicy(AllianceLinkGO aGO,
            LinkLabelGUI linkLabelGUI) {
    	if (timer == null) {
    		timer = new javax.swing.Timer(1000, this);
    		selectionListener = new OnSelectionListener(true, timer, linkLabelGUI);
    	}
		this.aGO = aGO;
		this.linkLabelGUI = linkLabelGUI;
		super.startLinkPolicy(aGO, linkLabelGUI);
		if (aGO.isSelected())
			timer.start();
	}


	public void stopLinkPolicy(
		AllianceLinkGO aGO,
		LinkLabelGUI linkLabelGUI) {
			timer.stop();
			// Dropping the timer makes the next start build a new timer and listener.
			timer = null;
			super.stopLinkPolicy(aGO, linkLabelGUI);
			this.aGO = null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// aGO is cleared on stop, so a late tick does nothing.
		if (aGO != null)
			aGO.setLinkInfoShowing(linkLabelGUI, false);
	}

}
