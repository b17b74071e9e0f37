// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFPolylineGO;

/**
 * Shapes a new polyline by dragging one of its points: the press puts every point at the press
 * point, the drag moves the point of the given index.
 */
public class GF2DPointCreationHandle extends GFAbstractCreationHandle {
    protected int pointIndex;

    public GF2DPointCreationHandle(GFPolylineGO owner, int pointIndex) {
        super(owner, null, null, false, false);
        this.pointIndex = pointIndex;
    }

    public GFPolylineGO getPolyOwner() {
        return (GFPolylineGO) owner;
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        GFPolylineGO o = getPolyOwner();
        GF2DPoint p = anEvent.getWorldLocation();
        beginDamage();
        for (int i = 0; i < o.getNumPoints(); i++)
            o.setPoint(i, new GF2DPoint(p.x, p.y));
        endDamage();
        anEvent.setHandled(true);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        beginDamage();
        getPolyOwner().setPoint(pointIndex, anEvent.getWorldLocation());
        handlePoint = anEvent.getWorldLocation();
        endDamage();
        anEvent.setHandled(true);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        processMouseDrag(anEvent);
        complete();
    }

    public GFHandle copyForOwner(GFGO newOwner) {
        return copySettingsInto(new GF2DPointCreationHandle((GFPolylineGO) newOwner, pointIndex));
    }
}
