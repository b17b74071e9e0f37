// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/** A rectangle whose corners are quarter ellipses of the size corner. */
public class GFRoundedRectangleGO extends GFRectangleGO {
    public static GF2DDimension defaultCorner = new GF2DDimension(10, 10);

    protected GF2DDimension corner = (GF2DDimension) defaultCorner.clone();

    public GFRoundedRectangleGO() {
    }

    public GFRoundedRectangleGO(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    protected Shape shape() {
        return new RoundRectangle2D.Float(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
            corner.width, corner.height);
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFRoundedRectangleGO c = (GFRoundedRectangleGO) super.copyForCreationInto(aGO);
        c.corner = (GF2DDimension) corner.clone();
        return c;
    }
}
