// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GF2DIndexedPointLocator;
import com.objectshare.gf.connect.GFConnector;
import com.objectshare.gf.go.lineend.GFLineEnd;
import com.objectshare.gf.tool.GF2DPointHandle;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * An open or closed line through points, with a line end (arrow head) at each end of an open
 * line and the connectors that hold its first and last points.
 */
public class GFPolylineGO extends GF2DIndexedPointGO {
    protected boolean closed;
    protected Color fillColor;
    protected GFLineEnd[] lineEnds = new GFLineEnd[2];
    protected GFConnector sourceConnector, targetConnector;

    public GFPolylineGO() {
    }

    public GFPolylineGO(GF2DPoint start, GF2DPoint end) {
        this(new GF2DPolygon(start, end));
    }

    public GFPolylineGO(GF2DPoint[] points) {
        this(new GF2DPolygon(points));
    }

    public GFPolylineGO(GF2DPoint[] points, int n) {
        this(new GF2DPolygon(points, n));
    }

    public GFPolylineGO(Polygon p) {
        this(new GF2DPolygon(toFloats(p.xpoints, p.npoints), toFloats(p.ypoints, p.npoints), p.npoints));
    }

    /** A Vector of GF2DPoints. */
    public GFPolylineGO(Vector points) {
        this(new GF2DPolygon(points));
    }

    public GFPolylineGO(GF2DPolygon p) {
        polygon = new GF2DPolygon(p.points);
    }

    private static float[] toFloats(int[] a, int n) {
        float[] f = new float[n];
        for (int i = 0; i < n; i++)
            f[i] = a[i];
        return f;
    }

    /** A closed triangle pointing left: its tip at (0,0), its base of the given height at x = width. */
    public static GFPolylineGO newArrow(float height, float width) {
        GFPolylineGO a = new GFPolylineGO(new GF2DPoint[] {
            new GF2DPoint(width, -height / 2), new GF2DPoint(0, 0), new GF2DPoint(width, height / 2)});
        a.makeClosed();
        return a;
    }

    /** Closed by makeClosed, or when at least 3 points end where they start. */
    public boolean isClosed() {
        GF2DPoint[] a = polygon.points;
        return closed || (a.length >= 3 && a[0].equals(a[a.length - 1]));
    }

    public void makeClosed() {
        closed = true;
        redraw();
    }

    public void makeOpen() {
        closed = false;
        redraw();
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color c) {
        fillColor = c;
        redraw();
    }

    // ---- line ends

    /** 0 is the start; any other index (-1 by custom) the end. null removes it. */
    public void setLineEnd(int i, GFLineEnd end) {
        int k = i == 0 ? 0 : 1;
        lineEnds[k] = end;
        if (end != null) {
            end.basicSetLine(this, i == 0 ? 0 : -1);
            end.lineChanged();
        }
        redraw();
    }

    public GFLineEnd getLineEnd(int i) {
        return lineEnds[i == 0 ? 0 : 1];
    }

    protected void polygonChanged() {
        for (GFLineEnd e : lineEnds)
            if (e != null)
                e.lineChanged();
    }

    // ---- connectors

    public void setSourceConnector(GFConnector c) {
        sourceConnector = c;
    }

    public void setTargetConnector(GFConnector c) {
        targetConnector = c;
    }

    // ---- handles

    /** One handle per point. */
    public GFGOArray defaultHandles() {
        GFGOArray a = new GFUnsortedGOArray(getNumPoints());
        for (int i = 0; i < getNumPoints(); i++)
            a.add(new GF2DPointHandle(new GF2DIndexedPointLocator(this, i), i, 1.0f, 1.0f));
        return a;
    }

    /** The corner handles of the box around the points. */
    public GFGOArray defaultReshapeHandles() {
        return super.defaultHandles();
    }

    // ---- display

    public boolean containsPoint(GF2DPoint p) {
        if (super.containsPoint(p))
            return true;
        if (!isClosed() || polygon.points.length < 3)
            return false;
        if (fillColor != null && path().contains(p.x, p.y))
            return true;
        GF2DPoint a = polygon.points[0], b = polygon.points[polygon.points.length - 1];
        return java.awt.geom.Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= Math.max(3, lineWidth / 2 + 1);
    }

    protected GeneralPath path() {
        GeneralPath path = new GeneralPath();
        GF2DPoint[] a = polygon.points;
        for (int i = 0; i < a.length; i++) {
            if (i == 0)
                path.moveTo(a[i].x, a[i].y);
            else
                path.lineTo(a[i].x, a[i].y);
        }
        if (isClosed() && a.length > 0)
            path.closePath();
        return path;
    }

    public GF2DRectangle displayBox() {
        GF2DRectangle r = super.displayBox();
        for (GFLineEnd e : lineEnds)
            if (e != null && !isClosed())
                r = r.union(e.displayBox());
        return r;
    }

    public void display(GFGraphics g) {
        if (polygon.points.length == 0)
            return;
        paint(g, path(), isClosed() ? fillColor : null);
        if (!isClosed())
            for (GFLineEnd e : lineEnds)
                if (e != null)
                    e.display(g);
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFPolylineGO c = (GFPolylineGO) super.copyForCreationInto(aGO);
        c.closed = closed;
        c.fillColor = fillColor;
        c.sourceConnector = null;
        c.targetConnector = null;
        c.lineEnds = new GFLineEnd[2];
        for (int k = 0; k < 2; k++)
            if (lineEnds[k] != null)
                c.setLineEnd(k == 0 ? 0 : -1, lineEnds[k].copyForLine());
        return c;
    }
}
