// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFDrawingSelectListener;
import com.objectshare.gf.base.event.GFDrawingXFormListener;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.GFSelectionTool;
import com.objectshare.gf.tool.GFTool;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ties a drawing to the canvas that shows it: keeps the selection (and shows the handles of the
 * selected objects), the current tool, the world port (the world point shown at the canvas's top
 * left; one world unit is one pixel) and turns canvas events into drawing events for the tool.
 */
public class GFDrawingManager {
    protected final GFDrawingCanvas canvas;
    protected GFDrawing drawing;
    protected GFTool tool;
    protected final Set<GFGO> selection = new LinkedHashSet<GFGO>();
    protected float worldX, worldY;
    protected int redrawDisabled;
    protected boolean redrawPending;
    protected final List<GFDrawingSelectListener> selectListeners = new ArrayList<GFDrawingSelectListener>();
    protected final List<GFDrawingXFormListener> transformListeners = new ArrayList<GFDrawingXFormListener>();

    public GFDrawingManager(GFDrawingCanvas canvas) {
        this.canvas = canvas;
        setDrawing(new GFDrawing());
        setTool(new GFSelectionTool());
    }

    public GFDrawingManager getManager() {
        return this;
    }

    public GFDrawingCanvas getCanvas() {
        return canvas;
    }

    // ---- drawing

    public GFDrawing getDrawing() {
        return drawing;
    }

    public void setDrawing(GFDrawing aDrawing) {
        unselectAll();
        if (drawing != null)
            drawing.setManager(null);
        drawing = aDrawing;
        drawing.setManager(this);
        redraw();
    }

    public GFDrawingLayer getActiveLayer() {
        return drawing.getActiveLayer();
    }

    public GFHandleLayer getHandleLayer() {
        return drawing.getHandleLayer();
    }

    /** Adds go on top of the active layer; a creation that made no object (null) adds nothing. */
    public void add(GFGO go) {
        if (go != null)
            drawing.add(go);
    }

    /** Puts go into the active layer just above after. */
    public void addAfter(GFGO go, GFGO after) {
        GFDrawingLayer layer = getActiveLayer();
        int i = layer.indexOf(after);
        layer.insert(i < 0 ? layer.getChildren().size() : i + 1, go);
    }

    /** Shows more handles (a GFGOArray of them) in the handle layer. */
    public void addAll(Object handles) {
        GFGOArray a = (GFGOArray) handles;
        for (int i = 0; i < a.size(); i++)
            getHandleLayer().add(a.elementAt(i));
    }

    public void removeHandlesFor(GFGO go) {
        getHandleLayer().removeAllFor(go);
    }

    public Collection getChildren() {
        return drawing.getChildren();
    }

    public boolean includes(GFGO go) {
        return drawing.includes(go);
    }

    public GF2DGO firstGO() {
        return (GF2DGO) getActiveLayer().firstGO();
    }

    public GF2DGO lastGO() {
        return (GF2DGO) getActiveLayer().lastGO();
    }

    public void bringToFront(GF2DGO go) {
        parentOf(go).bringToFront(go);
    }

    public void sendToBack(GF2DGO go) {
        parentOf(go).sendToBack(go);
    }

    public void bringForward(GF2DGO go) {
        parentOf(go).bringForward(go);
    }

    public void sendBackward(GF2DGO go) {
        parentOf(go).sendBackward(go);
    }

    private GFCompositeGO parentOf(GFGO go) {
        return go.getParent() instanceof GFCompositeGO ? (GFCompositeGO) go.getParent() : getActiveLayer();
    }

    // ---- hit tests

    public GFGO graphicObjectContaining(GF2DPoint p) {
        return drawing.graphicObjectContaining(p);
    }

    /** Every object at p, top-most first; the line the tool is still drawing to a connection is none of them yet. */
    public GFGOArray graphicObjectsContaining(GF2DPoint p) {
        GFGOArray a = drawing.graphicObjectsContaining(p);
        if (tool instanceof GFConnectionTool)
            a.remove(((GFConnectionTool) tool).getConnectingGO());
        return a;
    }

    public GFHandle handleContaining(GF2DPoint p) {
        return getHandleLayer().handleContaining(p);
    }

    // ---- selection

    /** A copy of the selected objects, in the order they were selected. */
    public Set getSelectedGOs() {
        return new LinkedHashSet<GFGO>(selection);
    }

    public void select(GFGO go) {
        if (basicSelect(go))
            fireSelectionChanged();
    }

    public void unselect(GFGO go) {
        if (basicUnselect(go))
            fireSelectionChanged();
    }

    public void selectAll(Collection gos) {
        boolean changed = false;
        for (Object go : new ArrayList<Object>(gos))
            changed |= basicSelect((GFGO) go);
        if (changed)
            fireSelectionChanged();
    }

    public void unselectAll() {
        unselectAll(getSelectedGOs());
    }

    public void unselectAll(Set gos) {
        boolean changed = false;
        for (Object go : new ArrayList<Object>(gos))
            changed |= basicUnselect((GFGO) go);
        if (changed)
            fireSelectionChanged();
    }

    protected boolean basicSelect(GFGO go) {
        if (selection.contains(go) || !go.triggerAboutToSelect())
            return false;
        selection.add(go);
        go.setSelected(true);
        if (selection.contains(go))
            addAll(go.getHandles());
        return true;
    }

    protected boolean basicUnselect(GFGO go) {
        if (!selection.remove(go))
            return false;
        removeHandlesFor(go);
        go.setSelected(false);
        return true;
    }

    public void addSelectionListener(GFDrawingSelectListener l) {
        selectListeners.add(l);
    }

    public void removeSelectionListener(GFDrawingSelectListener l) {
        selectListeners.remove(l);
    }

    protected void fireSelectionChanged() {
        GFDrawingEvent e = new GFDrawingEvent(this);
        for (GFDrawingSelectListener l : new ArrayList<GFDrawingSelectListener>(selectListeners))
            l.drawingSelectionChanged(e);
        redraw();
    }

    // ---- tool

    public GFTool getTool() {
        return tool;
    }

    public void setTool(GFTool aTool) {
        if (tool == aTool)
            return;
        if (tool != null)
            tool.deactivated(this);
        tool = aTool;
        if (tool != null)
            tool.activated(this);
    }

    /** Hands a mouse event of the canvas to the tool. */
    public void processMouseEvent(MouseEvent e) {
        if (tool != null)
            tool.processMouseEvent(new GFDrawingMouseEvent(this, e));
    }

    public void processKeyEvent(KeyEvent e) {
        if (tool != null)
            tool.processKeyEvent(new GFDrawingKeyEvent(this, e));
    }

    // ---- world and view

    /** The transform from world to canvas pixels, sized to the canvas as it is now. */
    public GF2DWorldViewTransform getWorldViewTransform() {
        GF2DWorldViewTransform t = new GF2DWorldViewTransform();
        int w = canvas.getWidth(), h = canvas.getHeight();
        t.setViewPort(0, 0, w, h);
        t.setWorldPort(new GF2DRectangle(worldX, worldY, w, h));
        return t;
    }

    public GF2DRectangle getWorldPort() {
        return new GF2DRectangle(worldX, worldY, canvas.getWidth(), canvas.getHeight());
    }

    public void setWorldPortOrigin(float x, float y) {
        if (x == worldX && y == worldY)
            return;
        worldX = x;
        worldY = y;
        GFDrawingEvent e = new GFDrawingEvent(this);
        for (GFDrawingXFormListener l : new ArrayList<GFDrawingXFormListener>(transformListeners))
            l.drawingTransformChanged(e);
        redraw();
    }

    public void setWorldPortOrigin(GF2DPoint p) {
        setWorldPortOrigin(p.x, p.y);
    }

    public void addTransformListener(GFDrawingXFormListener l) {
        transformListeners.add(l);
    }

    public void removeTransformListener(GFDrawingXFormListener l) {
        transformListeners.remove(l);
    }

    public Point worldToView(float x, float y) {
        return new Point(Math.round(x - worldX), Math.round(y - worldY));
    }

    public Point worldToView(GF2DPoint p) {
        return worldToView(p.x, p.y);
    }

    public Dimension worldToView(GF2DDimension d) {
        return new Dimension(Math.round(d.width), Math.round(d.height));
    }

    public GF2DPoint viewToWorld(int x, int y) {
        return new GF2DPoint(x + worldX, y + worldY);
    }

    public GF2DPoint viewToWorld(Point p) {
        return viewToWorld(p.x, p.y);
    }

    // ---- painting

    /** Repaints the canvas, or marks that it is due while redraw is disabled. */
    public void redraw() {
        if (redrawDisabled > 0)
            redrawPending = true;
        else
            canvas.repaint();
    }

    public void disableRedraw() {
        redrawDisabled++;
    }

    public void enableRedraw() {
        if (redrawDisabled > 0 && --redrawDisabled == 0 && redrawPending) {
            redrawPending = false;
            canvas.repaint();
        }
    }

    /** Paints the drawing (handles on top) on the canvas's Graphics. */
    public void display(java.awt.Graphics g) {
        drawing.display(new GFGraphics(g, getWorldViewTransform()));
    }
}
