// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class GFRectangleGO extends GFClosedPathGO {
    protected GF2DRectangle rectangle;

    public GFRectangleGO() {
        this(0, 0, 0, 0);
    }

    public GFRectangleGO(GF2DRectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    public GFRectangleGO(float x, float y, float width, float height) {
        rectangle = new GF2DRectangle(x, y, width, height);
    }

    public GF2DRectangle getRectangle() {
        return (GF2DRectangle) rectangle.clone();
    }

    /** The bean property the adapters map to the model: reshapes the object to r. */
    public void setRectangle(GF2DRectangle r) {
        reshape(r);
    }

    public GF2DRectangle displayBox() {
        return getRectangle();
    }

    public void basicTranslate(float dx, float dy) {
        rectangle = rectangle.translateBy(dx, dy);
    }

    public void basicReshape(float x, float y, float width, float height) {
        rectangle = new GF2DRectangle(x, y, width, height);
    }

    protected Shape shape() {
        return new Rectangle2D.Float(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    public void display(GFGraphics g) {
        paint(g, shape(), fillColor);
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFRectangleGO c = (GFRectangleGO) super.copyForCreationInto(aGO);
        c.rectangle = getRectangle();
        return c;
    }
}
