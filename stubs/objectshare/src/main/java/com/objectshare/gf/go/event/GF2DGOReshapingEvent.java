// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/**
 * Sent before a reshape with the new bounding box and, for objects made of points, the new
 * points; listeners may change either. Points set by a listener win over the box.
 */
public class GF2DGOReshapingEvent extends GF2DGOEvent {
    protected GF2DRectangle boundingBox;
    protected GF2DPoint[] points;
    protected boolean pointsChanged;

    public GF2DGOReshapingEvent(GF2DGO go, GF2DRectangle boundingBox, GF2DPoint[] points) {
        super(go);
        this.boundingBox = boundingBox;
        this.points = points;
    }

    public GF2DRectangle getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(GF2DRectangle boundingBox) {
        this.boundingBox = boundingBox;
    }

    public GF2DPoint[] getPoints() {
        return points;
    }

    public void setPoints(GF2DPoint[] points) {
        this.points = points;
        pointsChanged = true;
    }

    public boolean getPointsChanged() {
        return pointsChanged;
    }
}
