// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.go.GFPolylineGO;
import java.awt.Dimension;

/**
 * Builds a new polyline point by point: the first press fixes the first point, the last point
 * follows the mouse, each further press fixes it and starts a new one; a double click ends.
 */
public class GFPolylineCreationHandle extends GFAbstractCreationHandle {
    protected transient GFDrawingMouseEvent mouseDownEvent;
    protected transient GF2DPoint initialPoint;

    public GFPolylineCreationHandle(GFPolylineGO owner, String newDescription, Dimension newExtent, boolean newLimit, boolean newSnapToGrid) {
        super(owner, newDescription, newExtent, newLimit, newSnapToGrid);
    }

    public GFPolylineCreationHandle(GFPolylineGO owner) {
        this(owner, null, null, false, false);
    }

    public GFPolylineCreationHandle() {
        this(null);
    }

    public GFPolylineGO getPolyOwner() {
        return (GFPolylineGO) owner;
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        anEvent.setHandled(true);
        GFPolylineGO o = getPolyOwner();
        GF2DPoint p = anEvent.getWorldLocation();
        if (mouseDownEvent != null && anEvent.getClickCount() > 1) {
            complete();
            return;
        }
        beginDamage();
        if (mouseDownEvent == null)
            o.setPolygon(new GF2DPolygon(p, new GF2DPoint(p.x, p.y)));
        else
            o.setPolygon(o.getPolygon().addPoint(p));
        mouseDownEvent = anEvent;
        initialPoint = p;
        computeLocator();
        endDamage();
    }

    /** The last point follows the mouse. */
    public void processMouseMove(GFDrawingMouseEvent anEvent) {
        GFPolylineGO o = getPolyOwner();
        if (o == null || mouseDownEvent == null)
            return;
        GF2DPoint d = anEvent.getWorldLocation().subtract(mouseDownEvent.getWorldLocation());
        beginDamage();
        o.setPoint(o.getNumPoints() - 1, initialPoint.add(d));
        computeLocator();
        endDamage();
        anEvent.setHandled(true);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        processMouseMove(anEvent);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        anEvent.setHandled(true);
    }

    /** The handle sits on the last point. */
    public void computeLocator() {
        computeLocator(getPolyOwner().getNumPoints() - 1);
    }

    public void computeLocator(int index) {
        handlePoint = getPolyOwner().getPolygon().points[index];
    }

    public GFHandle copyForOwner(GFGO newOwner) {
        return copyForOwnerInto(new GFPolylineCreationHandle((GFPolylineGO) newOwner));
    }

    public GFHandle copyForOwnerInto(GFPolylineCreationHandle aHandle) {
        return copySettingsInto(aHandle);
    }
}
