// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.tool.GFTool;

/**
 * Sent before a creation tool puts a new object into the drawing: listeners may replace the
 * object or its creation handle, or veto the creation.
 */
public class GFCreatingGOEvent extends GFCreationToolEvent {
    protected GFHandle creationHandle;
    protected final GFToolMouseEvent mouseEvent;
    protected boolean vetoed;

    public GFCreatingGOEvent(GFTool tool, GFGO graphicObject, GFHandle creationHandle, GFToolMouseEvent mouseEvent) {
        super(tool, graphicObject);
        this.creationHandle = creationHandle;
        this.mouseEvent = mouseEvent;
    }

    public void setGraphicObject(GFGO graphicObject) {
        this.graphicObject = graphicObject;
    }

    public GFHandle getCreationHandle() {
        return creationHandle;
    }

    public void setCreationHandle(GFHandle creationHandle) {
        this.creationHandle = creationHandle;
    }

    /** The mouse event that started the creation; null when the creation was run without one. */
    public GFToolMouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public void veto() {
        vetoed = true;
    }

    public boolean isVetoed() {
        return vetoed;
    }
}
