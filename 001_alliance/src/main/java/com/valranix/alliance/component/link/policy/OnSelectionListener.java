/*
 * A selection listener that shows or hides the bound label when its link graphic object, cast to
 * AllianceLinkGO, is selected or unselected, and restarts or stops an optional Swing timer along
 * with it.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;

import javax.swing.Timer;

public class OnSelectionListener extends GFGOSelectionAdapter {
	/**
	 * Null unless given to the three-argument constructor; when set, selection restarts it and
	 * unselection stops it.
	 */
	Timer timer;
	boolean show;
	LinkLabelGUI linkLabelGUI;
	
	public OnSelectionListener() {
		// Defaults to showing the label on selection, with no label GUI bound.
		this(true, null);
	} 
	public OnSelectionListener(boolean show, LinkLabelGUI linkLabelGUI) {
		this(show, null, linkLabelGUI);
	} 

	public OnSelectionListener(boolean show, Timer timer, LinkLabelGUI linkLabelGUI) {
		this.show = show;
		this.timer = timer;
		this.linkLabelGUI = linkLabelGUI;
	}
	
	/* (non-Javadoc)
	 * @see com.objectshare.gf.go.event.GFGOSelectionAdapter#goSelected(com.objectshare.gf.go.event.GFGOEvent)
	 */
	@Override
	public void goSelected(GFGOEvent anEvent) {
		((AllianceLinkGO)anEvent.getGraphicObject()).setLinkInfoShowing(linkLabelGUI, show);
		if (timer != null)
			timer.restart();		
	}
	
	/* (non-Javadoc)
	 * @see com.objectshare.gf.go.event.GFGOSelectionAdapter#goUnselected(com.objectshare.gf.go.event.GFGOEvent)
	 */
	@Override
	public void goUnselected(GFGOEvent anEvent) {
		((AllianceLinkGO)anEvent.getGraphicObject()).setLinkInfoShowing(linkLabelGUI, !show);	
		if (timer != null)
			timer.stop();		
	}


}
