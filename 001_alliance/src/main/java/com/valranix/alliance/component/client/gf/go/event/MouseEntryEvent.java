package com.valranix.alliance.component.client.gf.go.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.go.event.GFGOEvent;

/** A MouseEntryEvent is sent when the mouse enters or exits a GO.
	It carries the GO and the underlying drawing mouse event.
  */
public class MouseEntryEvent extends GFGOEvent {

	/**
	 * This is set once in the constructor and never replaced. It is stored as given, so it is null
	 * if the caller passed null.
	 */
	final GFDrawingMouseEvent evt;

	/** Creates a MouseEntryEvent.
	  */
	public MouseEntryEvent(GFGO aGO, GFDrawingMouseEvent theEvent) {
		super(aGO);
		this.evt = theEvent;
	}


	public GFDrawingMouseEvent getMouseEvent() {
		return evt;
	}

}
