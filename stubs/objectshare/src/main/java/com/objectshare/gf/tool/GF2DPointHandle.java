// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.connect.GF2DIndexedPointLocator;
import com.objectshare.gf.go.GF2DIndexedPointGO;

/** Drags one point (by index) of its owner's point list. */
public class GF2DPointHandle extends GFHandle {
    protected int pointIndex;
    protected float xRatio, yRatio;

    public GF2DPointHandle(GF2DIndexedPointLocator aLocator, int aPointIndex, float newXRatio, float newYRatio) {
        super(aLocator);
        pointIndex = aPointIndex;
        xRatio = newXRatio;
        yRatio = newYRatio;
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        anEvent.setHandled(true);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        ((GF2DIndexedPointGO) owner).setPoint(pointIndex, anEvent.getWorldLocation());
        anEvent.setHandled(true);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        processMouseDrag(anEvent);
    }
}
