// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.geometry;

import java.io.Serializable;

/** An axis-parallel ellipse given by its bounding box. */
public class GF2DEllipse implements Serializable, Cloneable {
    protected float x, y, width, height;

    public GF2DEllipse() {
    }

    public GF2DEllipse(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public GF2DRectangle getBoundingBox() {
        return new GF2DRectangle(x, y, width, height);
    }

    public GF2DDimension extent() {
        return new GF2DDimension(width, height);
    }

    public GF2DEllipse translateBy(float dx, float dy) {
        return new GF2DEllipse(x + dx, y + dy, width, height);
    }

    public boolean contains(GF2DPoint p) {
        if (width <= 0 || height <= 0)
            return false;
        float dx = (p.x - x - width / 2) / (width / 2), dy = (p.y - y - height / 2) / (height / 2);
        return dx * dx + dy * dy <= 1;
    }

    public boolean equals(Object o) {
        return o instanceof GF2DEllipse && getBoundingBox().equals(((GF2DEllipse) o).getBoundingBox());
    }

    public int hashCode() {
        return getBoundingBox().hashCode();
    }

    public Object clone() {
        return new GF2DEllipse(x, y, width, height);
    }

    public String toString() {
        return "ellipse" + getBoundingBox();
    }
}
