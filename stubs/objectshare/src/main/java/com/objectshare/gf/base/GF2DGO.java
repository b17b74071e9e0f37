// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.go.event.GF2DGORotatingEvent;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A graphic object with 2-D geometry. translate, reshape and rotate tell the location listeners
 * before (they may change the move) and after; the basic* methods only change the geometry.
 */
public class GF2DGO extends GFGO {
    protected transient List<GF2DGOLocationListener> locationListeners;

    public void addLocationListener(GF2DGOLocationListener l) {
        if (locationListeners == null)
            locationListeners = new ArrayList<GF2DGOLocationListener>();
        locationListeners.add(l);
    }

    public void removeLocationListener(GF2DGOLocationListener l) {
        if (locationListeners != null)
            locationListeners.remove(l);
    }

    // ---- moving

    public void translate(float dx, float dy) {
        GF2DGOTranslatingEvent e = new GF2DGOTranslatingEvent(this, new GF2DPoint(dx, dy));
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.aboutToTranslateGO(e);
        GF2DPoint t = e.getTranslation();
        if (t != null && (t.x != 0 || t.y != 0))
            basicTranslate(t.x, t.y);
        GF2DGOEvent done = new GF2DGOEvent(this);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.goTranslated(done);
        redraw();
    }

    public void translate(GF2DPoint d) {
        translate(d.x, d.y);
    }

    public void translateLeftTop(float x, float y) {
        GF2DRectangle b = displayBox();
        translate(x - b.x, y - b.y);
    }

    public void translateLeftTop(GF2DPoint p) {
        translateLeftTop(p.x, p.y);
    }

    public void translateCenter(GF2DPoint p) {
        translate(p.subtract(displayBox().center()));
    }

    public void translateRightTop(GF2DPoint p) {
        GF2DRectangle b = displayBox();
        translate(p.x - b.right(), p.y - b.y);
    }

    public void translateRightBottom(GF2DPoint p) {
        GF2DRectangle b = displayBox();
        translate(p.x - b.right(), p.y - b.bottom());
    }

    public void translateLeftBottom(GF2DPoint p) {
        GF2DRectangle b = displayBox();
        translate(p.x - b.x, p.y - b.bottom());
    }

    public void basicTranslate(float dx, float dy) {
    }

    // ---- reshaping

    public void reshape(GF2DRectangle r) {
        reshape(r.x, r.y, r.width, r.height);
    }

    public void reshape(float x, float y, float width, float height) {
        GF2DRectangle box = new GF2DRectangle(x, y, width, height);
        GF2DGOReshapingEvent e = new GF2DGOReshapingEvent(this, box, reshapedPoints(box));
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.aboutToReshapeGO(e);
        if (e.getPointsChanged() && e.getPoints() != null)
            basicSetPoints(e.getPoints());
        else {
            GF2DRectangle r = e.getBoundingBox();
            basicReshape(r.x, r.y, r.width, r.height);
        }
        GF2DGOEvent done = new GF2DGOEvent(this);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.goReshaped(done);
        redraw();
    }

    public void basicReshape(float x, float y, float width, float height) {
    }

    /** For objects made of points: the points after a reshape to box; others answer null. */
    protected GF2DPoint[] reshapedPoints(GF2DRectangle box) {
        return null;
    }

    /** For objects made of points: takes new points. */
    protected void basicSetPoints(GF2DPoint[] points) {
    }

    /** Changes the geometry through set, then tells the listeners that the object reshaped. */
    protected void reshaped(Runnable set) {
        set.run();
        GF2DGOEvent done = new GF2DGOEvent(this);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.goReshaped(done);
        redraw();
    }

    // ---- rotating

    /** Turns the object by theta (radians, clockwise on the screen) around center. */
    public void rotate(float theta, GF2DPoint center) {
        GF2DGORotatingEvent e = new GF2DGORotatingEvent(this, theta, center);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.aboutToRotateGO(e);
        basicRotate(theta, center);
        GF2DGOEvent done = new GF2DGOEvent(this);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.goRotated(done);
        redraw();
    }

    /** Objects kept as boxes only turn their centre; objects made of points turn them all. */
    public void basicRotate(float theta, GF2DPoint center) {
        GF2DPoint c = displayCenter(), n = c.rotateBy(theta, center);
        basicTranslate(n.x - c.x, n.y - c.y);
    }

    /** The handle a creation tool sizes a new copy of this object with. */
    public GFHandle defaultCreationHandle() {
        return new com.objectshare.gf.tool.GF2DReshapeCreationHandle(this);
    }

    /** The corner handles that reshape the object. */
    public GFGOArray defaultHandles() {
        return GF2DBoxHandle.cornersOf(this);
    }

    // ---- display, order, removal

    /** Paints a copy of this object centred at p (for drag images). */
    public void displayCenteredAt(GFGraphics g, GF2DPoint p) {
        GF2DGO c = (GF2DGO) copyForCreation();
        GF2DPoint d = p.subtract(c.displayCenter());
        c.basicTranslate(d.x, d.y);
        c.display(g);
    }

    public GF2DGO getPrevGO() {
        return sibling(-1);
    }

    public GF2DGO getNextGO() {
        return sibling(1);
    }

    private GF2DGO sibling(int d) {
        if (!(parent instanceof GFCompositeGO))
            return null;
        List<GFGO> c = ((GFCompositeGO) parent).children;
        int i = c.indexOf(this) + d;
        return i >= 0 && i < c.size() && c.get(i) instanceof GF2DGO ? (GF2DGO) c.get(i) : null;
    }

    public void bringToFront() {
        if (parent instanceof GFCompositeGO)
            ((GFCompositeGO) parent).bringToFront(this);
    }

    /** Takes the object out of its parent (and so out of the drawing). */
    public void remove() {
        if (parent instanceof GFCompositeGO)
            ((GFCompositeGO) parent).remove(this);
    }

    /** Unselects, removes and drops the listeners and connectors. */
    public void releaseAllResources() {
        unselect();
        remove();
        for (Object c : new ArrayList<Object>(getConnectors()))
            ((com.objectshare.gf.connect.GFConnector) c).disconnect();
        locationListeners = null;
        selectionListeners = null;
        handleListeners = null;
    }

    public GFGO copyForCreation() {
        GF2DGO c = (GF2DGO) super.copyForCreation();
        c.locationListeners = null;
        return c;
    }
}
