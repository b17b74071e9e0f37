// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * Maps world coordinates (floats) to view pixels: the world port is shown in the view port.
 * Until both have a size the scale is 1, so only the origins shift.
 */
public class GF2DWorldViewTransform implements Serializable {
    protected GF2DRectangle worldPort = new GF2DRectangle();
    protected Rectangle viewPort = new Rectangle();

    public void setViewPort(int x, int y, int width, int height) {
        viewPort = new Rectangle(x, y, width, height);
    }

    public Rectangle getViewPort() {
        return new Rectangle(viewPort);
    }

    public void setWorldPort(GF2DRectangle r) {
        worldPort = new GF2DRectangle(r.x, r.y, r.width, r.height);
    }

    public GF2DRectangle getWorldPort() {
        return new GF2DRectangle(worldPort.x, worldPort.y, worldPort.width, worldPort.height);
    }

    public float getScaleX() {
        return worldPort.width > 0 && viewPort.width > 0 ? viewPort.width / worldPort.width : 1;
    }

    public float getScaleY() {
        return worldPort.height > 0 && viewPort.height > 0 ? viewPort.height / worldPort.height : 1;
    }

    public Point world2View(float x, float y) {
        return new Point(Math.round(viewPort.x + (x - worldPort.x) * getScaleX()),
            Math.round(viewPort.y + (y - worldPort.y) * getScaleY()));
    }

    public Point world2View(GF2DPoint p) {
        return world2View(p.x, p.y);
    }

    public Dimension world2View(GF2DDimension d) {
        return new Dimension(Math.round(d.width * getScaleX()), Math.round(d.height * getScaleY()));
    }

    public Rectangle world2View(GF2DRectangle r) {
        Point p = world2View(r.x, r.y);
        return new Rectangle(p, world2View(r.extent()));
    }

    public GF2DPoint view2World(int x, int y) {
        return new GF2DPoint(worldPort.x + (x - viewPort.x) / getScaleX(), worldPort.y + (y - viewPort.y) / getScaleY());
    }

    public GF2DPoint view2World(Point p) {
        return view2World(p.x, p.y);
    }

    public GF2DDimension view2World(Dimension d) {
        return new GF2DDimension(d.width / getScaleX(), d.height / getScaleY());
    }

    public GF2DRectangle view2World(Rectangle r) {
        return new GF2DRectangle(view2World(r.x, r.y), view2World(r.getSize()));
    }

    /** The same mapping for Java 2D: world coordinates in, view pixels out. */
    public AffineTransform getAffineTransform() {
        AffineTransform t = AffineTransform.getTranslateInstance(viewPort.x, viewPort.y);
        t.scale(getScaleX(), getScaleY());
        t.translate(-worldPort.x, -worldPort.y);
        return t;
    }
}
