// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.adapter;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.go.event.GF2DGORotatingEvent;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;
import java.io.Serializable;

/**
 * A location listener that keeps objects on a grid: a translation is changed so that the
 * object's left-top lands on the nearest grid point, a reshape so that the box's corners do.
 */
public class GF2DGridConstraint implements GF2DGOLocationListener, Serializable {
    protected GF2DDimension gridSpacing = new GF2DDimension(10, 10);
    protected GF2DPoint gridOrigin = new GF2DPoint(0, 0);
    protected boolean constrainTranslation = true;
    protected boolean constrainReshaping = true;

    public void setGridSpacing(GF2DDimension d) {
        gridSpacing = d;
    }

    public GF2DDimension getGridSpacing() {
        return gridSpacing;
    }

    public void setGridOrigin(GF2DPoint p) {
        gridOrigin = p;
    }

    public GF2DPoint getGridOrigin() {
        return gridOrigin;
    }

    public boolean getConstrainTranslation() {
        return constrainTranslation;
    }

    public void setConstrainTranslation(boolean b) {
        constrainTranslation = b;
    }

    public boolean getConstrainReshaping() {
        return constrainReshaping;
    }

    public void setConstrainReshaping(boolean b) {
        constrainReshaping = b;
    }

    /** The grid point nearest to p (a spacing of 0 leaves that axis free). */
    public GF2DPoint constrainToGrid(GF2DPoint p) {
        return new GF2DPoint(snap(p.x, gridOrigin.x, gridSpacing.width), snap(p.y, gridOrigin.y, gridSpacing.height));
    }

    private static float snap(float v, float origin, float step) {
        return step <= 0 ? v : origin + Math.round((v - origin) / step) * step;
    }

    public void aboutToTranslateGO(GF2DGOTranslatingEvent e) {
        if (!constrainTranslation)
            return;
        GF2DPoint leftTop = e.getGraphicObject().displayLeftTop();
        e.setTranslation(constrainToGrid(leftTop.add(e.getTranslation())).subtract(leftTop));
    }

    public void aboutToReshapeGO(GF2DGOReshapingEvent e) {
        if (!constrainReshaping)
            return;
        GF2DRectangle b = e.getBoundingBox();
        e.setBoundingBox(new GF2DRectangle(constrainToGrid(b.leftTop()), constrainToGrid(b.rightBottom())));
    }

    public void goTranslated(GF2DGOEvent e) {
    }

    public void goReshaped(GF2DGOEvent e) {
    }

    public void aboutToRotateGO(GF2DGORotatingEvent e) {
    }

    public void goRotated(GF2DGOEvent e) {
    }
}
