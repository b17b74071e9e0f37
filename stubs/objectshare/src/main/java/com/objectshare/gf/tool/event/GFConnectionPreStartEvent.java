// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFTool;

/** Sent on the press that may start a connection; a veto stops it. */
public class GFConnectionPreStartEvent extends GFToolEvent {
    protected final GFDrawingMouseEvent mouseEvent;
    protected final GFGO goUnderCursor;
    protected final GFConnectionHandle startHandle;
    protected boolean vetoed;

    public GFConnectionPreStartEvent(GFTool tool, GFDrawingMouseEvent mouseEvent, GFGO goUnderCursor, GFConnectionHandle startHandle) {
        super(tool);
        this.mouseEvent = mouseEvent;
        this.goUnderCursor = goUnderCursor;
        this.startHandle = startHandle;
    }

    public GFDrawingMouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public GFGO getGraphicObjectUnderCursor() {
        return goUnderCursor;
    }

    public GFConnectionHandle getConnectionStartHandle() {
        return startHandle;
    }

    public void vetoConnection() {
        vetoed = true;
    }

    public boolean isVetoed() {
        return vetoed;
    }
}
