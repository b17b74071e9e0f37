// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.tool.GFTool;

/** A mouse event as a tool passes it on to its listeners. */
public class GFToolMouseEvent extends GFToolEvent {
    protected final GFDrawingMouseEvent mouseEvent;

    public GFToolMouseEvent(GFTool tool, GFDrawingMouseEvent mouseEvent) {
        super(tool);
        this.mouseEvent = mouseEvent;
    }

    public GFDrawingMouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public GFDrawingManager getManager() {
        return mouseEvent.getManager();
    }

    public GF2DPoint getWorldLocation() {
        return mouseEvent.getWorldLocation();
    }
}
