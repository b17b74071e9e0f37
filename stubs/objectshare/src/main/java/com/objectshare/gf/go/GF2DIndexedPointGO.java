// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;

/**
 * A path through numbered points. Every change of the points goes through basicSetPolygon and
 * tells the location listeners (before, with the new points, and after).
 */
public class GF2DIndexedPointGO extends GFAbstractPathGO {
    protected GF2DPolygon polygon = new GF2DPolygon(new GF2DPoint[0]);

    /** Point i; a negative i counts from the end (-1 is the last point). */
    public GF2DPoint getPoint(int i) {
        GF2DPoint p = polygon.points[i < 0 ? polygon.points.length + i : i];
        return new GF2DPoint(p.x, p.y);
    }

    public void setPoint(int i, GF2DPoint p) {
        GF2DPoint[] a = polygon.points.clone();
        a[i < 0 ? a.length + i : i] = new GF2DPoint(p.x, p.y);
        changePolygon(new GF2DPolygon(a));
    }

    public int getNumPoints() {
        return polygon.getNumPoints();
    }

    public GF2DPolygon getPolygon() {
        return new GF2DPolygon(polygon.points);
    }

    public void setPolygon(GF2DPolygon p) {
        changePolygon(p);
    }

    /** Lets the location listeners adjust the new points, then takes them. */
    protected void changePolygon(GF2DPolygon p) {
        GF2DRectangle box = p.getBoundingBox();
        GF2DGOReshapingEvent e = new GF2DGOReshapingEvent(this, box, new GF2DPolygon(p.points).points);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.aboutToReshapeGO(e);
        if (e.getPointsChanged() && e.getPoints() != null)
            p = new GF2DPolygon(e.getPoints());
        else if (!box.equals(e.getBoundingBox()))
            p = new GF2DPolygon(scaled(p, e.getBoundingBox()));
        basicSetPolygon(p);
        GF2DGOEvent done = new GF2DGOEvent(this);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.goReshaped(done);
        redraw();
    }

    protected void basicSetPolygon(GF2DPolygon p) {
        polygon = p;
        polygonChanged();
    }

    /** Called after every change of the points. */
    protected void polygonChanged() {
    }

    private static GF2DPoint[] scaled(GF2DPolygon p, GF2DRectangle to) {
        GF2DRectangle o = p.getBoundingBox();
        float sx = o.width == 0 ? 1 : to.width / o.width, sy = o.height == 0 ? 1 : to.height / o.height;
        GF2DPoint[] a = new GF2DPoint[p.points.length];
        for (int i = 0; i < a.length; i++)
            a[i] = new GF2DPoint(to.x + (p.points[i].x - o.x) * sx, to.y + (p.points[i].y - o.y) * sy);
        return a;
    }

    public GF2DRectangle displayBox() {
        return polygon.getBoundingBox();
    }

    protected GF2DPoint[] reshapedPoints(GF2DRectangle box) {
        return scaled(polygon, box);
    }

    protected void basicSetPoints(GF2DPoint[] points) {
        basicSetPolygon(new GF2DPolygon(points));
    }

    public void basicReshape(float x, float y, float width, float height) {
        basicSetPoints(scaled(polygon, new GF2DRectangle(x, y, width, height)));
    }

    public void basicTranslate(float dx, float dy) {
        basicSetPolygon(polygon.translateBy(dx, dy));
    }

    public void basicRotate(float theta, GF2DPoint center) {
        GF2DPoint[] a = new GF2DPoint[polygon.points.length];
        for (int i = 0; i < a.length; i++)
            a[i] = polygon.points[i].rotateBy(theta, center);
        basicSetPolygon(new GF2DPolygon(a));
    }

    /** Near one of the segments (within 3 units, or the line width). */
    public boolean containsPoint(GF2DPoint p) {
        float tol = Math.max(3, lineWidth / 2 + 1);
        GF2DPoint[] a = polygon.points;
        for (int i = 0; i + 1 < a.length; i++)
            if (java.awt.geom.Line2D.ptSegDist(a[i].x, a[i].y, a[i + 1].x, a[i + 1].y, p.x, p.y) <= tol)
                return true;
        return a.length == 1 && a[0].distance(p) <= tol;
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GF2DIndexedPointGO c = (GF2DIndexedPointGO) super.copyForCreationInto(aGO);
        c.polygon = getPolygon();
        return c;
    }
}
