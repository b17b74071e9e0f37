// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;
import com.objectshare.gf.tool.event.GFToolMouseEvent;
import java.util.Map;

/**
 * Creates objects: a press copies the prototype, lets the listeners see (replace or veto) the
 * copy, puts it into the drawing and hands the gesture to its creation handle, which shapes it.
 * When the handle is done the new object is selected and the tool completes.
 */
public class GFCreationTool extends GFTool {
    protected GFGO prototype;
    protected GFHandle creationHandle;
    protected Object cursor;
    public transient GFCreationToolListener creationToolListener;
    protected transient GFGO creatingGO;

    public void addCreationToolListener(GFCreationToolListener l) {
        creationToolListener = GFToolMulticaster.add(creationToolListener, l);
    }

    public void removeCreationToolListener(GFCreationToolListener l) {
        creationToolListener = GFToolMulticaster.remove(creationToolListener, l);
    }

    public GFGO getPrototype() {
        return prototype;
    }

    public void setPrototype(GFGO aPrototype) {
        prototype = aPrototype;
    }

    /** The handle (without owner) copied for each new object; null uses the object's own. */
    public GFHandle getCreationHandle() {
        return creationHandle;
    }

    public void setCreationHandle(GFHandle aHandle) {
        creationHandle = aHandle;
    }

    public Object getCursor() {
        return cursor;
    }

    public void setCursor(Object aCursor) {
        cursor = aCursor;
    }

    protected void basicActivated(GFDrawingManager aManager) {
        if (cursor instanceof java.awt.Cursor)
            aManager.getCanvas().setCursor((java.awt.Cursor) cursor);
    }

    protected void basicDeactivated(GFDrawingManager aManager) {
        if (cursor instanceof java.awt.Cursor)
            aManager.getCanvas().setCursor(null);
    }

    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null)
            super.basicProcessMouseDown(anEvent);
        else
            processMouseDownCreatingGO(anEvent);
    }

    /** Keeps the creation handle as delegate over several clicks, until it completes. */
    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null) {
            processMouseUpInDelegates(anEvent);
            anEvent.setHandled(true);
        }
    }

    protected void processMouseDownCreatingGO(GFDrawingMouseEvent anEvent) {
        anEvent.setHandled(true);
        GFDrawingManager m = anEvent.getManager();
        GFCreatingGOEvent e = triggerCreatingGOEvent(prototype == null ? null : prototype.copyForCreation(), creationHandle, anEvent);
        GFGO go = e.getGraphicObject();
        if (e.isVetoed() || go == null) {
            complete();
            return;
        }
        GFHandle h = e.getCreationHandle();
        if (h != null && h.getOwner() != go)
            h = h.copyForOwner(go);
        if (h == null)
            h = go.defaultCreationHandle();
        if (go instanceof GFDrawing)
            m.setDrawing((GFDrawing) go);
        else
            m.add(go);
        creatingGO = go;
        triggerCreatedGOEvent(go);
        if (h instanceof GFCreationHandle) {
            ((GFCreationHandle) h).beginCreation(this, m, anEvent);
            toolDelegate = h;
            h.processMouseDown(anEvent);
        } else {
            if (go instanceof GF2DGO)
                ((GF2DGO) go).translateLeftTop(anEvent.getWorldLocation());
            creationHandleCompleted();
        }
    }

    /** The object is shaped: it gets selected, listeners are told, and the tool completes. */
    void creationHandleCompleted() {
        GFGO go = creatingGO;
        creatingGO = null;
        toolDelegate = null;
        if (go != null) {
            GFDrawingManager m = go.getManager();
            if (m != null && !(go instanceof GFDrawing))
                m.select(go);
            triggerGOCreationCompletedEvent(go);
        }
        complete();
    }

    public GFCreatingGOEvent triggerCreatingGOEvent(GFGO aGO, GFHandle aHandle, GFDrawingMouseEvent anEvent) {
        GFCreatingGOEvent e = new GFCreatingGOEvent(this, aGO, aHandle, anEvent == null ? null : new GFToolMouseEvent(this, anEvent));
        if (creationToolListener != null)
            creationToolListener.toolCreatingGO(e);
        return e;
    }

    /** The same, with a new object of the named GFGO class (none when the name is null). */
    public GFCreatingGOEvent triggerCreatingGOEvent(String className, Map args, GFDrawingMouseEvent anEvent) {
        GFGO go = null;
        if (className != null) {
            try {
                go = (GFGO) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(className, ex);
            }
        }
        return triggerCreatingGOEvent(go, null, anEvent);
    }

    /** Listeners hear of created objects only: a creation with no object (null) finishes quietly. */
    public void triggerCreatedGOEvent(GFGO aGO) {
        if (creationToolListener != null && aGO != null)
            creationToolListener.toolCreatedGO(new GFCreationToolEvent(this, aGO));
    }

    public void triggerGOCreationCompletedEvent(GFGO aGO) {
        if (creationToolListener != null && aGO != null)
            creationToolListener.toolGOCreationCompleted(new GFCreationToolEvent(this, aGO));
    }
}
