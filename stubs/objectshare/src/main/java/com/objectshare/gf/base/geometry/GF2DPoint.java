// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.geometry;

import java.io.Serializable;

/** A point in world coordinates (floats). The arithmetic answers new points. */
public class GF2DPoint implements Serializable, Cloneable {
    public float x, y;

    public GF2DPoint() {
    }

    public GF2DPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public GF2DPoint add(float dx, float dy) {
        return new GF2DPoint(x + dx, y + dy);
    }

    public GF2DPoint add(GF2DPoint p) {
        return add(p.x, p.y);
    }

    public GF2DPoint subtract(float dx, float dy) {
        return new GF2DPoint(x - dx, y - dy);
    }

    public GF2DPoint subtract(GF2DPoint p) {
        return subtract(p.x, p.y);
    }

    public GF2DPoint translateBy(float dx, float dy) {
        return add(dx, dy);
    }

    public GF2DPoint translateBy(GF2DPoint p) {
        return add(p.x, p.y);
    }

    /** The distance to another point. */
    public float distance(GF2DPoint p) {
        return (float) Math.hypot(p.x - x, p.y - y);
    }

    /** Rotates by theta (radians) around the centre c. */
    public GF2DPoint rotateBy(float theta, GF2DPoint c) {
        double cos = Math.cos(theta), sin = Math.sin(theta), dx = x - c.x, dy = y - c.y;
        return new GF2DPoint((float) (c.x + dx * cos - dy * sin), (float) (c.y + dx * sin + dy * cos));
    }

    // World y grows downwards: the highest of two coordinates is the smaller one.
    public static float leftMost(float a, float b) {
        return Math.min(a, b);
    }

    public static float rightMost(float a, float b) {
        return Math.max(a, b);
    }

    public static float highest(float a, float b) {
        return Math.min(a, b);
    }

    public static float lowest(float a, float b) {
        return Math.max(a, b);
    }

    public boolean equals(Object o) {
        return o instanceof GF2DPoint && ((GF2DPoint) o).x == x && ((GF2DPoint) o).y == y;
    }

    public int hashCode() {
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }

    public Object clone() {
        return new GF2DPoint(x, y);
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
