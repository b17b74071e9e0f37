package com.valranix.alliance.component.client.gf.go.event;

import java.util.EventListener;

/** The MouseEntryListener interface is used by
	classes that listen for the mouse entering or exiting a GO.
*/
public interface MouseEntryListener extends EventListener {

	/** Called when the mouse enters a GO.
	 */
	public void mouseEnter(MouseEntryEvent anEvent);

	/** Called when the mouse exits a GO.
	 */
	public void mouseExit(MouseEntryEvent anEvent);

}
