// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.geometry;

import java.io.Serializable;
import java.util.Vector;

/** A list of points (a polyline or polygon). addPoint and removePoint answer new polygons. */
public class GF2DPolygon implements Serializable, Cloneable {
    public GF2DPoint[] points;

    public GF2DPolygon(GF2DPoint[] points, int n) {
        this.points = new GF2DPoint[n];
        for (int i = 0; i < n; i++)
            this.points[i] = new GF2DPoint(points[i].x, points[i].y);
    }

    public GF2DPolygon(GF2DPoint[] points) {
        this(points, points.length);
    }

    public GF2DPolygon(GF2DPoint a, GF2DPoint b) {
        this(new GF2DPoint[] {a, b});
    }

    /** A Vector of GF2DPoints. */
    public GF2DPolygon(Vector v) {
        this((GF2DPoint[]) v.toArray(new GF2DPoint[v.size()]));
    }

    public GF2DPolygon(float[] xs, float[] ys, int n) {
        points = new GF2DPoint[n];
        for (int i = 0; i < n; i++)
            points[i] = new GF2DPoint(xs[i], ys[i]);
    }

    public int getNumPoints() {
        return points.length;
    }

    public GF2DPolygon addPoint(GF2DPoint p) {
        GF2DPoint[] a = new GF2DPoint[points.length + 1];
        System.arraycopy(points, 0, a, 0, points.length);
        a[points.length] = p;
        return new GF2DPolygon(a);
    }

    public GF2DPolygon removePoint(int i) {
        GF2DPoint[] a = new GF2DPoint[points.length - 1];
        System.arraycopy(points, 0, a, 0, i);
        System.arraycopy(points, i + 1, a, i, points.length - i - 1);
        return new GF2DPolygon(a);
    }

    public GF2DRectangle getBoundingBox() {
        if (points.length == 0)
            return new GF2DRectangle();
        float l = points[0].x, t = points[0].y, r = l, b = t;
        for (GF2DPoint p : points) {
            l = Math.min(l, p.x);
            r = Math.max(r, p.x);
            t = Math.min(t, p.y);
            b = Math.max(b, p.y);
        }
        return new GF2DRectangle(l, t, r - l, b - t);
    }

    public GF2DPolygon translateBy(float dx, float dy) {
        GF2DPoint[] a = new GF2DPoint[points.length];
        for (int i = 0; i < a.length; i++)
            a[i] = points[i].add(dx, dy);
        return new GF2DPolygon(a);
    }

    public GF2DPolygon translateBy(GF2DPoint d) {
        return translateBy(d.x, d.y);
    }

    public boolean equals(Object o) {
        return o instanceof GF2DPolygon && java.util.Arrays.equals(points, ((GF2DPolygon) o).points);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(points);
    }

    public Object clone() {
        return new GF2DPolygon(points);
    }

    public String toString() {
        return java.util.Arrays.toString(points);
    }
}
