/*
 * A polyline creation handle in which the polygon's last point floats with the mouse until the
 * shape is finished. Mouse moves drag that floating point. On mouse up the shape is closed, and
 * the handle completed, when the first and last points meet on screen. completed() drops the
 * floating point before the superclass finishes.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.go.GFPolylineGO;
import com.objectshare.gf.tool.GFPolylineCreationHandle;

import java.awt.Dimension;
import java.awt.Point;

public class AlliancePolylineCreationHandle extends GFPolylineCreationHandle {

    static final long serialVersionUID = -7413516164569033181L ;
    /**
     * If the first and last point of the polygon are located
     * within closeThreshold of each other (in view coordinates),
     * and the polyline is not currently closed, we should create a closed
     * polyline.
     */
    protected static final int closeThreshold = 4 ;

    public GFHandle copyForOwner(GFGO newOwner) {
        return copyForOwnerInto(new AlliancePolylineCreationHandle((GFPolylineGO) newOwner)) ;
    }

    public void processMouseMove(GFDrawingMouseEvent anEvent) {
        GFPolylineGO owner = getPolyOwner();
        if (owner != null) {
            // The floating point is placed at initialPoint moved by the mouse's offset from the
            // press; unlike the freeform subclass, no point is added here.
            GF2DPoint delta = anEvent.getWorldLocation().subtract(mouseDownEvent.getWorldLocation());
            GF2DPoint newPoint = initialPoint.add(delta);

            owner.setPoint(owner.getNumPoints()-1, newPoint);

            anEvent.setHandled(true);
        }
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        GFPolylineGO owner = getPolyOwner();
        if (owner != null) {

            GF2DPolygon polygon = owner.getPolygon();
            int         npoints = polygon.getNumPoints() ;

            // See if we have enough points to create a closed
            // region -- the first and last points are co-located.
            if (!owner.isClosed()) {
                GFDrawingManager mgr = owner.getManager() ;
                // The end points are compared in view coordinates, so closeThreshold is a pixel
                // distance that stays the same at any zoom.
                Point firstPoint = mgr.worldToView(polygon.points[0]) ;
                Point lastPoint  = mgr.worldToView(polygon.points[npoints-1]) ;

                // Both offsets must be strictly below 4. End points 3 pixels apart on each axis
                // close the shape, while a 4-pixel gap on either axis does not.
                if ((Math.abs(firstPoint.x - lastPoint.x) < closeThreshold)
                 && (Math.abs(firstPoint.y - lastPoint.y) < closeThreshold)) {
                    // Fix the last two points -- close the polyline.

                    owner.setPolygon(new GF2DPolygon(polygon.points, npoints - 2).addPoint(polygon.points[0])
                                                                                 .addPoint(polygon.points[0]));
                 }
            }

            // isClosed is read again after the possible setPolygon, so closing in this same
            // release completes the handle at once; an open polyline keeps collecting points.
            if (owner.isClosed()) {
                complete();
            }
        }

        // The release is marked handled even when there is no owner.
        anEvent.setHandled(true);
    }

    protected void completed() {
        GFPolylineGO owner = getPolyOwner();
        if (owner != null) {
            GF2DPolygon polygon = owner.getPolygon();
            int         npoints = polygon.getNumPoints() ;

            beginDamage();
            // The locator is computed for the last real point before the floating point is
            // removed. For 5 points it uses index 3, and setPolygon then leaves 4 points.
            computeLocator(npoints - 2);
            endDamage();

            owner.setPolygon(polygon.removePoint(npoints-1));
        }

        // The superclass runs only after the polygon has been trimmed, so it sees the final
        // points.
        super.completed() ;
    }

    public AlliancePolylineCreationHandle(GFPolylineGO owner, String newDescription, Dimension newExtent,
                                          boolean newLimit, boolean newSnapToGrid) {
        super(owner, newDescription, newExtent, newLimit, newSnapToGrid);
    }

    public AlliancePolylineCreationHandle(GFPolylineGO owner) {
        super(owner);
    }

    public AlliancePolylineCreationHandle() {
        super();
    }

}
