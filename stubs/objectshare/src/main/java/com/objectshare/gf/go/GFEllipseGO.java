// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DEllipse;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.geom.Ellipse2D;

public class GFEllipseGO extends GFClosedPathGO {
    protected GF2DEllipse ellipse;

    public GFEllipseGO() {
        this(new GF2DEllipse());
    }

    public GFEllipseGO(GF2DEllipse e) {
        ellipse = e;
    }

    public GFEllipseGO(float x, float y, float width, float height) {
        this(new GF2DEllipse(x, y, width, height));
    }

    public GF2DEllipse getEllipse() {
        return (GF2DEllipse) ellipse.clone();
    }

    public void setEllipse(GF2DEllipse e) {
        reshape(e.getBoundingBox());
    }

    public GF2DRectangle displayBox() {
        return ellipse.getBoundingBox();
    }

    public boolean containsPoint(GF2DPoint p) {
        return ellipse.contains(p);
    }

    public void basicTranslate(float dx, float dy) {
        ellipse = ellipse.translateBy(dx, dy);
    }

    public void basicReshape(float x, float y, float width, float height) {
        ellipse = new GF2DEllipse(x, y, width, height);
    }

    public void display(GFGraphics g) {
        GF2DRectangle b = displayBox();
        paint(g, new Ellipse2D.Float(b.x, b.y, b.width, b.height), fillColor);
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFEllipseGO c = (GFEllipseGO) super.copyForCreationInto(aGO);
        c.ellipse = getEllipse();
        return c;
    }
}
