// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Shows a real AWT/Swing component in the drawing: while the object is in a drawing shown by a
 * manager, the component is a child of the manager's canvas, kept on the object's box.
 */
public class GFHostGO extends GF2DGO {
    protected Component component;
    protected GF2DRectangle box;

    /** The box starts at 0,0 with the component's preferred size. */
    public GFHostGO(Container c) {
        this(c, new GF2DRectangle(0, 0, c.getPreferredSize().width, c.getPreferredSize().height));
    }

    public GFHostGO(Component c, GF2DRectangle box) {
        component = c;
        this.box = new GF2DRectangle(box.x, box.y, box.width, box.height);
    }

    public Component getHostComponent() {
        return component;
    }

    public GF2DRectangle displayBox() {
        return (GF2DRectangle) box.clone();
    }

    public float displayLeft() {
        return box.x;
    }

    public float displayTop() {
        return box.y;
    }

    public void basicTranslate(float dx, float dy) {
        box = box.translateBy(dx, dy);
        place();
    }

    public void basicReshape(float x, float y, float width, float height) {
        box = new GF2DRectangle(x, y, width, height);
        place();
    }

    protected GF2DWorldViewTransform transform() {
        GFDrawingManager m = getManager();
        return m != null ? m.getWorldViewTransform() : new GF2DWorldViewTransform();
    }

    public GF2DDimension viewToWorld(Dimension d) {
        return transform().view2World(d);
    }

    public GF2DRectangle viewToWorld(Rectangle r) {
        return transform().view2World(r);
    }

    /** The component's preferred size in world units. */
    public GF2DDimension getPreferredSize() {
        return viewToWorld(component.getPreferredSize());
    }

    /** Joins the component to the new manager's canvas (on top) and leaves the old one. */
    public void basicSetManager(GFDrawingManager m) {
        GFDrawingManager old = getManager();
        if (old != null && old != m && old.getCanvas() != null && component.getParent() == old.getCanvas())
            old.getCanvas().remove(component);
        super.basicSetManager(m);
        if (m != null && m.getCanvas() != null && component.getParent() != m.getCanvas()) {
            m.getCanvas().add(component, 0);
            place();
        }
    }

    /** Puts the component on the view rectangle of the box. */
    protected void place() {
        GFDrawingManager m = getManager();
        if (m != null && component.getParent() == m.getCanvas()) {
            Rectangle r = m.getWorldViewTransform().world2View(box);
            if (!r.equals(component.getBounds())) {
                component.setBounds(r);
                component.doLayout(); // validate leaves out a component whose isValid answers a property of its own (a signature's)
                component.validate();
            }
        }
    }

    /**
     * In a drawing shown on a canvas Swing paints the component, once it has joined the canvas (an
     * object may be added off the event thread, as a link's label is, and be drawn before that);
     * elsewhere (drag images) it is painted here.
     */
    public void display(GFGraphics g) {
        if (getManager() != null) {
            place();
            return;
        }
        Rectangle r = g.getWorldViewTransform().world2View(box);
        if (r.width <= 0 || r.height <= 0)
            return;
        component.setSize(r.width, r.height);
        Graphics cg = g.getGraphics().create(r.x, r.y, r.width, r.height);
        try {
            component.paint(cg);
        } finally {
            cg.dispose();
        }
    }

    protected com.objectshare.gf.base.GFGO copyForCreationInto(com.objectshare.gf.base.GFGO aGO) {
        GFHostGO c = (GFHostGO) super.copyForCreationInto(aGO);
        c.box = displayBox();
        return c;
    }
}
