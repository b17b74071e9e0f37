// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.geometry;

import java.io.Serializable;

/** A line segment from p1 to p2. */
public class GF2DVector implements Serializable, Cloneable {
    public GF2DPoint p1, p2;

    public GF2DVector(GF2DPoint p1, GF2DPoint p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public GF2DVector(GF2DVector v) {
        this(new GF2DPoint(v.p1.x, v.p1.y), new GF2DPoint(v.p2.x, v.p2.y));
    }

    /** The left-most end; of two at the same x, the higher one. */
    public GF2DPoint leftMostAndHighest() {
        return p1.x < p2.x || (p1.x == p2.x && p1.y <= p2.y) ? p1 : p2;
    }

    /** The other end: right-most, and of two at the same x, the lower one. */
    public GF2DPoint rightMostAndLowest() {
        return leftMostAndHighest() == p1 ? p2 : p1;
    }

    public GF2DVector translateBy(float dx, float dy) {
        return new GF2DVector(p1.add(dx, dy), p2.add(dx, dy));
    }

    public GF2DVector translateBy(GF2DPoint d) {
        return translateBy(d.x, d.y);
    }

    public boolean equals(Object o) {
        return o instanceof GF2DVector && p1.equals(((GF2DVector) o).p1) && p2.equals(((GF2DVector) o).p2);
    }

    public int hashCode() {
        return p1.hashCode() * 31 + p2.hashCode();
    }

    public Object clone() {
        return new GF2DVector(this);
    }

    public String toString() {
        return p1 + "->" + p2;
    }
}
