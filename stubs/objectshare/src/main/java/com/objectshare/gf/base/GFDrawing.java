// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The document shown by a manager: a stack of layers, bottom first, with the active layer (where
 * new objects go) and the handle layer always on top.
 */
public class GFDrawing extends GF2DGO {
    protected Vector<GFDrawingLayer> layers = new Vector<GFDrawingLayer>();
    protected GFDrawingLayer activeLayer;
    protected GFHandleLayer handleLayer;

    public GFDrawing() {
        activeLayer = new GFDrawingLayer();
        handleLayer = new GFHandleLayer();
        addLayer(activeLayer);
        addLayer(handleLayer);
    }

    /** Called by the manager that shows this drawing; every object learns the manager. */
    public void setManager(GFDrawingManager m) {
        basicSetManager(m);
    }

    public void basicSetManager(GFDrawingManager m) {
        super.basicSetManager(m);
        for (GFDrawingLayer l : new ArrayList<GFDrawingLayer>(layers))
            l.basicSetManager(m);
    }

    private void addLayer(GFDrawingLayer l) {
        layers.add(l);
        l.basicSetParent(this);
        l.basicSetManager(getManager());
    }

    /** Puts a layer below all others. */
    public void addFirst(GFDrawingLayer l) {
        layers.remove(l);
        layers.add(0, l);
        l.basicSetParent(this);
        l.basicSetManager(getManager());
        redraw();
    }

    /** Puts a layer just below the handle layer. */
    public void addLast(GFDrawingLayer l) {
        layers.remove(l);
        layers.add(layers.indexOf(handleLayer), l);
        l.basicSetParent(this);
        l.basicSetManager(getManager());
        redraw();
    }

    public List<GFDrawingLayer> getLayers() {
        return new ArrayList<GFDrawingLayer>(layers);
    }

    public GFDrawingLayer getActiveLayer() {
        return activeLayer;
    }

    public void setActiveLayer(GFDrawingLayer l) {
        if (!layers.contains(l))
            addLast(l);
        activeLayer = l;
    }

    public GFHandleLayer getHandleLayer() {
        return handleLayer;
    }

    /** Adds go on top of the active layer. */
    public void add(GFGO go) {
        activeLayer.add(go);
    }

    /** The objects of the active layer, bottom first. */
    public Collection getChildren() {
        return activeLayer.getChildren();
    }

    /** True when go is in one of the layers (handles do not count). */
    public boolean includes(GFGO go) {
        for (GFDrawingLayer l : layers)
            if (l != handleLayer && l.isContainerFor(go))
                return true;
        return false;
    }

    /** The top-most object at p in the layers below the handles, or null. */
    public GFGO graphicObjectContaining(GF2DPoint p) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i) == handleLayer)
                continue;
            GFGO go = layers.get(i).graphicObjectContaining(p);
            if (go != null)
                return go;
        }
        return null;
    }

    /** Every object at p, top-most first (handles left out). */
    public GFGOArray graphicObjectsContaining(GF2DPoint p) {
        GFGOArray a = new GFUnsortedGOArray();
        for (int i = layers.size() - 1; i >= 0; i--)
            if (layers.get(i) != handleLayer)
                a.addAll(layers.get(i).graphicObjectsContaining(p));
        return a;
    }

    public GF2DRectangle displayBox() {
        GF2DRectangle r = null;
        for (GFDrawingLayer l : layers)
            if (l != handleLayer && !l.children.isEmpty())
                r = r == null ? l.displayBox() : r.union(l.displayBox());
        return r != null ? r : new GF2DRectangle();
    }

    public void display(GFGraphics g) {
        for (GFDrawingLayer l : new ArrayList<GFDrawingLayer>(layers))
            l.display(g);
    }

    public Dimension worldToView(GF2DDimension d) {
        GFDrawingManager m = getManager();
        return m != null ? m.worldToView(d) : new Dimension(Math.round(d.width), Math.round(d.height));
    }
}
