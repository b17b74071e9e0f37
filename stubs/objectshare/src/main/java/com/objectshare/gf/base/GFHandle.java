// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFUIEventListener;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GFLocator;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A small square attached to an owner object, shown in the handle layer while the owner is
 * selected. It sits at its locator's point (or the owner's centre). Tools pass it the mouse
 * events that start on it; subclasses act on them.
 */
public class GFHandle extends GFGO implements GFUIEventListener {
    /** Side of the square, in view pixels. */
    public static int defaultSize = 7;

    protected GFGO owner;
    protected GFLocator locator;
    protected Color handleColor = Color.black;

    public GFHandle() {
    }

    public GFHandle(GFGO owner) {
        this.owner = owner;
    }

    public GFHandle(GFLocator locator) {
        this.locator = locator;
        owner = locator.getTarget();
    }

    public GFGO getOwner() {
        return owner;
    }

    public void setOwner(GFGO owner) {
        this.owner = owner;
    }

    public GFLocator getLocator() {
        return locator;
    }

    public void setLocator(GFLocator locator) {
        this.locator = locator;
    }

    public GFDrawingManager getManager() {
        GFDrawingManager m = super.getManager();
        return m != null || owner == null ? m : owner.getManager();
    }

    /** True for handles a connection may start or end at. */
    public boolean isConnectionHandle() {
        return false;
    }

    /** The world point the handle sits on. */
    public GF2DPoint location() {
        if (locator != null)
            return locator.toPoint();
        return owner != null ? owner.displayCenter() : new GF2DPoint();
    }

    public GF2DRectangle displayBox() {
        GF2DPoint p = location();
        GFDrawingManager m = getManager();
        float w = defaultSize, h = defaultSize;
        if (m != null) {
            com.objectshare.gf.base.geometry.GF2DDimension d =
                m.getWorldViewTransform().view2World(new Dimension(defaultSize, defaultSize));
            w = d.width;
            h = d.height;
        }
        return new GF2DRectangle(p.x - w / 2, p.y - h / 2, w, h);
    }

    /** A filled square of the handle colour, drawn in view pixels. */
    public void display(GFGraphics g) {
        Point p = g.getWorldViewTransform().world2View(location());
        Graphics gr = g.getGraphics();
        Color c = gr.getColor();
        gr.setColor(handleColor);
        gr.fillRect(p.x - defaultSize / 2, p.y - defaultSize / 2, defaultSize, defaultSize);
        gr.setColor(c);
    }

    /** The same handle for another owner. */
    public GFHandle copyForOwner(GFGO newOwner) {
        GFHandle c = (GFHandle) copyForCreation();
        c.owner = newOwner;
        if (locator != null)
            c.locator = locator.copyForTarget(newOwner);
        return c;
    }

    public void processMouseDown(GFDrawingMouseEvent e) {
    }

    public void processMouseDrag(GFDrawingMouseEvent e) {
    }

    public void processMouseUp(GFDrawingMouseEvent e) {
    }

    public void processMouseMove(GFDrawingMouseEvent e) {
    }
}
