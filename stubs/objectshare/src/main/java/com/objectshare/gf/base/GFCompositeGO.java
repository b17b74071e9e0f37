// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GFCompositeGOAdapter;
import com.objectshare.gf.go.event.GFCompositeGOChildEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A group of child objects, painted first to last (the last one on top). Adding a child that is
 * already here moves it to the front; such reorderings tell the listeners aboutToAddGO and
 * goAdded only. In group mode the group answers hit tests as one object.
 */
public class GFCompositeGO extends GF2DGO {
    protected Vector<GFGO> children = new Vector<GFGO>();
    protected boolean groupMode;
    protected transient List<GFCompositeGOAdapter> compositeListeners;

    public void addCompositeListener(GFCompositeGOAdapter l) {
        if (compositeListeners == null)
            compositeListeners = new ArrayList<GFCompositeGOAdapter>();
        compositeListeners.add(l);
    }

    public void removeCompositeListener(GFCompositeGOAdapter l) {
        if (compositeListeners != null)
            compositeListeners.remove(l);
    }

    public void add(GFGO go) {
        insert(children.size(), go);
    }

    /** Puts go at position index (0 is the bottom). */
    public void insert(int index, GFGO go) {
        GFCompositeGOChildEvent e = new GFCompositeGOChildEvent(this, go);
        for (GFCompositeGOAdapter l : copy(compositeListeners))
            l.aboutToAddGO(e);
        int old = children.indexOf(go);
        if (old >= 0) {
            children.remove(old);
            children.add(Math.min(old < index ? index - 1 : index, children.size()), go);
        } else {
            if (go.getParent() instanceof GFCompositeGO)
                ((GFCompositeGO) go.getParent()).remove(go);
            children.add(Math.min(index, children.size()), go);
            go.basicSetParent(this);
            if (go.getManager() != getManager())
                go.basicSetManager(getManager());
        }
        for (GFCompositeGOAdapter l : copy(compositeListeners))
            l.goAdded(e);
        redraw();
    }

    public void remove(GFGO go) {
        if (!children.contains(go))
            return;
        GFCompositeGOChildEvent e = new GFCompositeGOChildEvent(this, go);
        for (GFCompositeGOAdapter l : copy(compositeListeners))
            l.aboutToRemoveGO(e);
        if (go.isSelected())
            go.unselect();
        children.remove(go);
        go.basicSetParent(null);
        go.basicSetManager(null);
        for (GFCompositeGOAdapter l : copy(compositeListeners))
            l.goRemoved(e);
        redraw();
    }

    public void removeAll() {
        for (GFGO go : new ArrayList<GFGO>(children))
            remove(go);
    }

    public Collection getChildren() {
        return Collections.unmodifiableList(new ArrayList<GFGO>(children));
    }

    public int indexOf(GFGO go) {
        return children.indexOf(go);
    }

    public GFGO firstGO() {
        return children.isEmpty() ? null : children.firstElement();
    }

    public GFGO lastGO() {
        return children.isEmpty() ? null : children.lastElement();
    }

    /** True when go is a child here or inside a child group. */
    public boolean isContainerFor(GFGO go) {
        for (GFGO c : children)
            if (c == go || (c instanceof GFCompositeGO && ((GFCompositeGO) c).isContainerFor(go)))
                return true;
        return false;
    }

    public boolean includes(GFGO go) {
        return isContainerFor(go);
    }

    public void setGroupMode(boolean b) {
        groupMode = b;
    }

    public boolean getGroupMode() {
        return groupMode;
    }

    // ---- order

    public void bringToFront(GFGO go) {
        if (children.contains(go))
            insert(children.size(), go);
    }

    public void sendToBack(GFGO go) {
        if (children.contains(go))
            insert(0, go);
    }

    public void bringForward(GFGO go) {
        int i = children.indexOf(go);
        if (i >= 0 && i < children.size() - 1)
            insert(i + 2, go);
    }

    public void sendBackward(GFGO go) {
        int i = children.indexOf(go);
        if (i > 0)
            insert(i - 1, go);
    }

    // ---- hit tests

    /** The top-most object at p: a child, or inside a child that is not in group mode. */
    public GFGO graphicObjectContaining(GF2DPoint p) {
        for (int i = children.size() - 1; i >= 0; i--) {
            GFGO c = children.get(i);
            if (c instanceof GFCompositeGO && !((GFCompositeGO) c).groupMode) {
                GFGO in = ((GFCompositeGO) c).graphicObjectContaining(p);
                if (in != null)
                    return in;
            } else if (c.containsPoint(p))
                return c;
        }
        return null;
    }

    /** Every object at p, top-most first. */
    public GFGOArray graphicObjectsContaining(GF2DPoint p) {
        GFGOArray a = new GFUnsortedGOArray();
        for (int i = children.size() - 1; i >= 0; i--) {
            GFGO c = children.get(i);
            if (c instanceof GFCompositeGO && !((GFCompositeGO) c).groupMode)
                a.addAll(((GFCompositeGO) c).graphicObjectsContaining(p));
            else if (c.containsPoint(p))
                a.add(c);
        }
        return a;
    }

    public boolean containsPoint(GF2DPoint p) {
        for (GFGO c : children)
            if (c.containsPoint(p))
                return true;
        return false;
    }

    // ---- geometry and display

    public GF2DRectangle displayBox() {
        GF2DRectangle r = null;
        for (GFGO c : children)
            r = r == null ? c.displayBox() : r.union(c.displayBox());
        return r != null ? r : new GF2DRectangle();
    }

    /** Moves every child, each through its own translate, so what hangs on them follows. */
    public void basicTranslate(float dx, float dy) {
        for (GFGO c : new ArrayList<GFGO>(children))
            if (c instanceof GF2DGO)
                ((GF2DGO) c).translate(dx, dy);
    }

    /** Scales the children's boxes from the old box to the new one. */
    public void basicReshape(float x, float y, float width, float height) {
        GF2DRectangle o = displayBox();
        float sx = o.width == 0 ? 1 : width / o.width, sy = o.height == 0 ? 1 : height / o.height;
        for (GFGO c : new ArrayList<GFGO>(children))
            if (c instanceof GF2DGO) {
                GF2DRectangle b = c.displayBox();
                ((GF2DGO) c).reshape(x + (b.x - o.x) * sx, y + (b.y - o.y) * sy, b.width * sx, b.height * sy);
            }
    }

    public void display(GFGraphics g) {
        for (GFGO c : new ArrayList<GFGO>(children))
            c.display(g);
    }

    public void basicSetManager(GFDrawingManager m) {
        super.basicSetManager(m);
        for (GFGO c : new ArrayList<GFGO>(children))
            c.basicSetManager(m);
    }

    public GFGO copyForCreation() {
        GFCompositeGO c = (GFCompositeGO) super.copyForCreation();
        c.compositeListeners = null;
        return c;
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFCompositeGO c = (GFCompositeGO) super.copyForCreationInto(aGO);
        c.children = new Vector<GFGO>();
        for (GFGO child : children) {
            GFGO cc = child.copyForCreation();
            c.children.add(cc);
            cc.basicSetParent(c);
        }
        c.groupMode = groupMode;
        return c;
    }
}
