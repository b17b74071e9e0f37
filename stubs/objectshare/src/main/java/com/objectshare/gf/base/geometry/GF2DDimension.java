// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.geometry;

import java.io.Serializable;

/** A width and height in world coordinates. */
public class GF2DDimension implements Serializable, Cloneable {
    public float width, height;

    public GF2DDimension() {
    }

    public GF2DDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public GF2DDimension divide(float d) {
        return new GF2DDimension(width / d, height / d);
    }

    public GF2DDimension subtract(float w, float h) {
        return new GF2DDimension(width - w, height - h);
    }

    public boolean equals(Object o) {
        return o instanceof GF2DDimension && ((GF2DDimension) o).width == width
            && ((GF2DDimension) o).height == height;
    }

    public int hashCode() {
        return Float.floatToIntBits(width) * 31 + Float.floatToIntBits(height);
    }

    public Object clone() {
        return new GF2DDimension(width, height);
    }

    public String toString() {
        return width + "x" + height;
    }
}
