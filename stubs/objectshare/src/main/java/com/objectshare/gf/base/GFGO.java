// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOHandleEvent;
import com.objectshare.gf.go.event.GFGOHandleListener;
import com.objectshare.gf.go.event.GFGOSelectingEvent;
import com.objectshare.gf.go.event.GFGOSelectionListener;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A graphic object: it knows its parent, the manager of the drawing it is in, its display box,
 * its selection state and listeners, the connectors attached to it and an application object.
 */
public class GFGO implements Serializable, Cloneable {
    protected GFGO parent;
    protected transient GFDrawingManager manager;
    protected Object metaObject;
    protected transient boolean selected;
    protected transient List<GFGOSelectionListener> selectionListeners;
    protected transient List<GFGOHandleListener> handleListeners;
    /** Every connector this object is the source or the target of. */
    protected transient Vector connectors;
    /** The connectors that move this object (it is their target). */
    protected transient Vector targetConnectors;

    public GFGO getParent() {
        return parent;
    }

    public void basicSetParent(GFGO parent) {
        this.parent = parent;
    }

    public GFDrawingManager getManager() {
        return manager;
    }

    /** Called when the object joins (or, with null, leaves) a drawing shown by a manager. */
    public void basicSetManager(GFDrawingManager manager) {
        this.manager = manager;
    }

    public Object getMetaObject() {
        return metaObject;
    }

    public void setMetaObject(Object metaObject) {
        this.metaObject = metaObject;
    }

    // ---- geometry and display

    public GF2DRectangle displayBox() {
        return new GF2DRectangle();
    }

    public GF2DDimension displayExtent() {
        return displayBox().extent();
    }

    public GF2DPoint displayCenter() {
        return displayBox().center();
    }

    public GF2DPoint displayLeftTop() {
        return displayBox().leftTop();
    }

    public boolean containsPoint(GF2DPoint p) {
        return displayBox().contains(p);
    }

    /** Paints the object; the base object has nothing to paint. */
    public void display(GFGraphics g) {
    }

    public Point worldToView(GF2DPoint p) {
        GFDrawingManager m = getManager();
        return m != null ? m.worldToView(p) : new Point(Math.round(p.x), Math.round(p.y));
    }

    /** Asks the manager to repaint. */
    public void redraw() {
        GFDrawingManager m = getManager();
        if (m != null)
            m.redraw();
    }

    public void damageRegion(GF2DRectangle r) {
        redraw();
    }

    // ---- connectors

    public Vector getConnectors() {
        if (connectors == null)
            connectors = new Vector();
        return connectors;
    }

    public Vector getTargetConnectors() {
        if (targetConnectors == null)
            targetConnectors = new Vector();
        return targetConnectors;
    }

    // ---- selection

    public boolean isSelected() {
        return selected;
    }

    public void select() {
        GFDrawingManager m = getManager();
        if (m != null)
            m.select(this);
        else if (!selected && triggerAboutToSelect())
            setSelected(true);
    }

    public void unselect() {
        GFDrawingManager m = getManager();
        if (m != null)
            m.unselect(this);
        else
            setSelected(false);
    }

    /** Asks the selection listeners; false when one of them vetoes. */
    public boolean triggerAboutToSelect() {
        GFGOSelectingEvent e = new GFGOSelectingEvent(this);
        for (GFGOSelectionListener l : copy(selectionListeners))
            l.aboutToSelectGO(e);
        return !e.isVetoed();
    }

    /** Sets the flag and tells the listeners when it changes. */
    public void setSelected(boolean b) {
        if (selected == b)
            return;
        selected = b;
        GFGOEvent e = new GFGOEvent(this);
        for (GFGOSelectionListener l : copy(selectionListeners)) {
            if (b)
                l.goSelected(e);
            else
                l.goUnselected(e);
        }
        redraw();
    }

    public void addSelectionListener(GFGOSelectionListener l) {
        if (selectionListeners == null)
            selectionListeners = new ArrayList<GFGOSelectionListener>();
        selectionListeners.add(l);
    }

    public void removeSelectionListener(GFGOSelectionListener l) {
        if (selectionListeners != null)
            selectionListeners.remove(l);
    }

    // ---- handles

    public void addHandleListener(GFGOHandleListener l) {
        if (handleListeners == null)
            handleListeners = new ArrayList<GFGOHandleListener>();
        handleListeners.add(l);
    }

    public void removeHandleListener(GFGOHandleListener l) {
        if (handleListeners != null)
            handleListeners.remove(l);
    }

    /** The handles shown while selected: the default ones, as the handle listeners leave them. */
    public GFGOArray getHandles() {
        GFGOHandleEvent e = new GFGOHandleEvent(this, defaultHandles());
        for (GFGOHandleListener l : copy(handleListeners))
            l.goNeedsHandles(e);
        return e.getHandles();
    }

    public GFGOArray defaultHandles() {
        return new GFUnsortedGOArray();
    }

    /** The handle that moves the object, or null. */
    public GFHandle getPositionHandle() {
        GFGOHandleEvent e = new GFGOHandleEvent(this, null);
        e.setHandle(defaultPositionHandle());
        for (GFGOHandleListener l : copy(handleListeners))
            l.goNeedsPositionHandle(e);
        return e.getHandle();
    }

    /** The handle a creation tool sizes a new copy with; none here. */
    public GFHandle defaultCreationHandle() {
        return null;
    }

    public GFHandle defaultPositionHandle() {
        return null;
    }

    /** The handles a connection may start from. */
    public GFGOArray getStartConnectionHandles() {
        GFGOHandleEvent e = new GFGOHandleEvent(this, null);
        for (GFGOHandleListener l : copy(handleListeners))
            l.goNeedsStartConnectionHandles(e);
        return e.getHandles();
    }

    /** The handles a connection may end at. */
    public GFGOArray getEndConnectionHandles() {
        GFGOHandleEvent e = new GFGOHandleEvent(this, null);
        for (GFGOHandleListener l : copy(handleListeners))
            l.goNeedsEndConnectionHandles(e);
        return e.getHandles();
    }

    // ---- copying

    /** A copy for a creation tool: same shape and look, no parent, listeners or connectors. */
    public GFGO copyForCreation() {
        GFGO c;
        try {
            c = (GFGO) clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        c.parent = null;
        c.manager = null;
        c.selected = false;
        c.selectionListeners = null;
        c.handleListeners = null;
        c.connectors = null;
        c.targetConnectors = null;
        c.metaObject = null;
        return copyForCreationInto(c);
    }

    /** Copies this object's own state into aGO (which is of this class); subclasses add theirs. */
    protected GFGO copyForCreationInto(GFGO aGO) {
        return aGO;
    }

    protected static <T> List<T> copy(List<T> l) {
        return l == null ? new ArrayList<T>() : new ArrayList<T>(l);
    }
}
