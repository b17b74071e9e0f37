// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFTool;

/** The object under the mouse changed (it may now be null). */
public class GFHoverEvent extends GFToolEvent {
    protected final GFGO graphicObject;
    protected final GFDrawingMouseEvent mouseEvent;

    public GFHoverEvent(GFTool tool, GFGO graphicObject, GFDrawingMouseEvent mouseEvent) {
        super(tool);
        this.graphicObject = graphicObject;
        this.mouseEvent = mouseEvent;
    }

    public GFGO getGraphicObject() {
        return graphicObject;
    }

    public GFDrawingMouseEvent getMouseEvent() {
        return mouseEvent;
    }
}
