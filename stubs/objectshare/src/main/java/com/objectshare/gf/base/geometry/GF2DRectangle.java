// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.geometry;

import java.io.Serializable;

/** A rectangle in world coordinates: left-top x, y and width, height. */
public class GF2DRectangle implements Serializable, Cloneable {
    public float x, y, width, height;

    public GF2DRectangle() {
    }

    public GF2DRectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The rectangle spanned by two corners, in any order. */
    public GF2DRectangle(GF2DPoint a, GF2DPoint b) {
        this(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
    }

    public GF2DRectangle(GF2DPoint leftTop, GF2DDimension extent) {
        this(leftTop.x, leftTop.y, extent.width, extent.height);
    }

    public float left() {
        return x;
    }

    public float top() {
        return y;
    }

    public float right() {
        return x + width;
    }

    public float bottom() {
        return y + height;
    }

    public GF2DPoint leftTop() {
        return new GF2DPoint(x, y);
    }

    public GF2DPoint rightBottom() {
        return new GF2DPoint(right(), bottom());
    }

    public GF2DPoint center() {
        return new GF2DPoint(x + width / 2, y + height / 2);
    }

    public GF2DPoint leftCenter() {
        return new GF2DPoint(x, y + height / 2);
    }

    public GF2DPoint rightCenter() {
        return new GF2DPoint(right(), y + height / 2);
    }

    public GF2DPoint topCenter() {
        return new GF2DPoint(x + width / 2, y);
    }

    public GF2DPoint bottomCenter() {
        return new GF2DPoint(x + width / 2, bottom());
    }

    public GF2DDimension extent() {
        return new GF2DDimension(width, height);
    }

    /** Edges count as inside. */
    public boolean contains(GF2DPoint p) {
        return p.x >= x && p.x <= right() && p.y >= y && p.y <= bottom();
    }

    public boolean intersects(GF2DRectangle r) {
        return r.x <= right() && x <= r.right() && r.y <= bottom() && y <= r.bottom();
    }

    /** The smallest rectangle holding both. */
    public GF2DRectangle union(GF2DRectangle r) {
        float l = Math.min(x, r.x), t = Math.min(y, r.y);
        return new GF2DRectangle(l, t, Math.max(right(), r.right()) - l, Math.max(bottom(), r.bottom()) - t);
    }

    public GF2DRectangle translateBy(float dx, float dy) {
        return new GF2DRectangle(x + dx, y + dy, width, height);
    }

    public GF2DRectangle expandBy(float d) {
        return new GF2DRectangle(x - d, y - d, width + 2 * d, height + 2 * d);
    }

    public boolean equals(Object o) {
        if (!(o instanceof GF2DRectangle))
            return false;
        GF2DRectangle r = (GF2DRectangle) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    public int hashCode() {
        return ((Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31
            + Float.floatToIntBits(width)) * 31 + Float.floatToIntBits(height);
    }

    public Object clone() {
        return new GF2DRectangle(x, y, width, height);
    }

    public String toString() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
