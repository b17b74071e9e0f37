// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFTool;

/** A connection has started from an object (and the connection handle pressed on it). */
public class GFConnectionStartingEvent extends GFToolEvent {
    protected final GFDrawingMouseEvent mouseEvent;
    protected final GFGO startGO;
    protected final GFConnectionHandle startHandle;

    public GFConnectionStartingEvent(GFTool tool, GFDrawingMouseEvent mouseEvent, GFGO startGO, GFConnectionHandle startHandle) {
        super(tool);
        this.mouseEvent = mouseEvent;
        this.startGO = startGO;
        this.startHandle = startHandle;
    }

    public GFDrawingMouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public GFGO getStartGO() {
        return startGO;
    }

    public GFConnectionHandle getConnectionStartHandle() {
        return startHandle;
    }
}
