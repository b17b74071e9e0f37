/*
 * A freehand polyline creation handle. Each drag moves the trailing point of the owner's polygon
 * to follow the mouse, then decides whether to fix it by appending a new trailing point. Segments
 * shorter than the threshold are thinned through skipCount. Each press resets skipCount, so each
 * stroke starts the same way.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.go.GFPolylineGO;

import java.awt.Dimension;

public class AllianceFreeformCreationHandle extends AlliancePolylineCreationHandle {

    static final long serialVersionUID = -1864722480758378130L ;

    /**
     * Counts short segments since the last appended point; noSkip (-1) after a press makes the
     * first short segment roll over to 0 and add a point. It is not serialized.
     */
    transient int skipCount = noSkip ;
    static final int noSkip = -1 ;
    static final int maxSkipCount = 5 ;
    static final double segmentLengthThreshold = 7.0 ;

    public GFHandle copyForOwner(GFGO newOwner) {
        return copyForOwnerInto(new AllianceFreeformCreationHandle((GFPolylineGO) newOwner)) ;
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        GFPolylineGO owner = getPolyOwner();
        if (owner != null) {
            // The new point is initialPoint moved by the mouse's offset from the press, so the
            // trailing point follows relative movement.
            GF2DPoint delta = anEvent.getWorldLocation().subtract(mouseDownEvent.getWorldLocation());
            GF2DPoint newPoint = initialPoint.add(delta);

            owner.setPoint(owner.getNumPoints()-1, newPoint);

            // Decide if this segment collapses with the last segment.
            GF2DPolygon polygon = owner.getPolygon() ;
            // The trailing point was just moved to newPoint, so the point before it is the last
            // fixed one; this needs at least two points in the polygon.
            GF2DPoint   lastPoint = polygon.points[polygon.getNumPoints() - 2] ;

            // No movement relative to the last fixed point appends nothing and leaves skipCount
            // unchanged.
            if (lastPoint.equals(newPoint)) {
                anEvent.setHandled(true) ;
                return ;
            }

            double deltax = lastPoint.x - newPoint.x ;
            double deltay = lastPoint.y - newPoint.y ;

            double segmentLength = Math.sqrt(deltax * deltax + deltay * deltay) ;

            if (segmentLength < segmentLengthThreshold) {
                // this segment is 'too short'.
                skipCount = (skipCount + 1) % maxSkipCount ;

                if (skipCount != 0) {
                    // don't create an extra point.
                    anEvent.setHandled(true) ;
                    return ;
                }
            } else {
                // Good segment.
                skipCount = 0 ;
            }

            // Add the next point in to the polygon.

            GF2DPolygon newPolygon = polygon.addPoint(newPoint);

            // newPoint is already the trailing point, so appending it again fixes it and leaves a
            // fresh trailing copy for the next drag to move.
            owner.setPolygon(newPolygon) ;

            anEvent.setHandled(true);

            // The locator is recomputed between beginDamage and endDamage so the handle's old and
            // new areas are both repainted.
            beginDamage();
            computeLocator();
            endDamage();
        }
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        super.processMouseDown(anEvent) ;
        skipCount = noSkip ;
    }

    public AllianceFreeformCreationHandle(GFPolylineGO owner, String newDescription, Dimension newExtent,
                                       boolean newLimit, boolean newSnapToGrid) {
        super(owner, newDescription, newExtent, newLimit, newSnapToGrid);
    }

    public AllianceFreeformCreationHandle(GFPolylineGO owner) {
        super(owner);
    }

    public AllianceFreeformCreationHandle() {
        super();
    }

}
