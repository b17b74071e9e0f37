// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFUIEventListener;
import com.objectshare.gf.tool.event.GFToolDelegate;
import com.objectshare.gf.tool.event.GFToolEvent;
import com.objectshare.gf.tool.event.GFToolListener;
import com.objectshare.gf.tool.event.GFToolMouseEvent;
import com.objectshare.gf.tool.event.GFToolMouseListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * A tool gets the mouse and key events of the drawing its manager shows. Each event goes to the
 * basicProcess* hook; an event the tool leaves unhandled goes on to the sub tool. For the rest of
 * a gesture a tool may hand its events to a delegate (a handle, or another tool).
 */
public class GFTool extends GFToolPaletteElement implements GFUIEventListener {
    protected transient GFDrawingManager manager;
    protected GFTool subTool;
    protected transient GFTool parent;
    public transient GFUIEventListener toolDelegate;
    protected transient boolean active;
    public transient KeyListener keyListener;
    public transient GFToolMouseListener mouseListener;
    public transient GFToolListener toolListener;

    public GFDrawingManager getManager() {
        return manager != null || parent == null ? manager : parent.getManager();
    }

    public boolean isActive() {
        return active;
    }

    /** Called when the tool becomes the manager's tool (or a sub tool of it). */
    public void activated(GFDrawingManager aManager) {
        manager = aManager;
        active = true;
        basicActivated(aManager);
        if (subTool != null)
            subTool.activated(aManager);
    }

    public void deactivated(GFDrawingManager aManager) {
        if (subTool != null)
            subTool.deactivated(aManager);
        basicDeactivated(aManager);
        active = false;
        toolDelegate = null;
    }

    protected void basicActivated(GFDrawingManager aManager) {
    }

    protected void basicDeactivated(GFDrawingManager aManager) {
    }

    // ---- sub tool and delegation

    public GFTool getSubTool() {
        return subTool;
    }

    /** Puts aTool below this one and answers this tool, so tool stacks can be written in one line. */
    public GFTool setSubTool(GFTool aTool) {
        if (subTool != null && active)
            subTool.deactivated(manager);
        subTool = aTool;
        if (subTool != null && active)
            subTool.activated(manager);
        return this;
    }

    /** The tool this one works for while it is that tool's delegate. */
    public GFTool getParent() {
        return parent;
    }

    public void beginDelegationFor(GFTool host) {
        parent = host;
        host.toolDelegate = this;
        if (manager == null)
            manager = host.getManager();
    }

    public void endDelegationFor(Object host) {
        if (host instanceof GFTool && ((GFTool) host).toolDelegate == this)
            ((GFTool) host).toolDelegate = null;
        if (parent == host)
            parent = null;
    }

    public boolean hasDelegates() {
        return toolDelegate != null;
    }

    public boolean hasDelegate(GFTool aTool) {
        return toolDelegate == aTool;
    }

    /** Hands this press, and the rest of the gesture, to aDelegate. */
    public void processMouseDownInDelegate(GFUIEventListener aDelegate, GFDrawingMouseEvent anEvent) {
        toolDelegate = aDelegate;
        if (aDelegate instanceof GFTool)
            ((GFTool) aDelegate).beginDelegationFor(this);
        aDelegate.processMouseDown(anEvent);
        anEvent.setHandled(true);
    }

    /** Hands this press, and the rest of the gesture, to all of the delegates. */
    public void processMouseDownInDelegates(final GFToolDelegate[] delegates, GFDrawingMouseEvent anEvent) {
        toolDelegate = delegates.length == 1 ? delegates[0] : new GFUIEventListener() {
            public void processMouseDown(GFDrawingMouseEvent e) {
                for (GFToolDelegate d : delegates)
                    d.processMouseDown(e);
            }

            public void processMouseDrag(GFDrawingMouseEvent e) {
                for (GFToolDelegate d : delegates)
                    d.processMouseDrag(e);
            }

            public void processMouseUp(GFDrawingMouseEvent e) {
                for (GFToolDelegate d : delegates)
                    d.processMouseUp(e);
            }

            public void processMouseMove(GFDrawingMouseEvent e) {
                for (GFToolDelegate d : delegates)
                    d.processMouseMove(e);
            }
        };
        toolDelegate.processMouseDown(anEvent);
        anEvent.setHandled(true);
    }

    protected void processMouseDownInDelegates(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null)
            toolDelegate.processMouseDown(anEvent);
    }

    protected void processMouseDragInDelegates(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null)
            toolDelegate.processMouseDrag(anEvent);
    }

    protected void processMouseUpInDelegates(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null)
            toolDelegate.processMouseUp(anEvent);
    }

    protected void processMouseMoveInDelegates(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null)
            toolDelegate.processMouseMove(anEvent);
    }

    // ---- mouse events

    public void processMouseEvent(GFDrawingMouseEvent anEvent) {
        switch (anEvent.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            processMouseDown(anEvent);
            break;
        case MouseEvent.MOUSE_RELEASED:
            processMouseUp(anEvent);
            break;
        case MouseEvent.MOUSE_DRAGGED:
            processMouseDrag(anEvent);
            break;
        case MouseEvent.MOUSE_MOVED:
            processMouseMove(anEvent);
            break;
        case MouseEvent.MOUSE_EXITED:
            processMouseExit(anEvent);
            break;
        case MouseEvent.MOUSE_CLICKED:
            processMouseClick(anEvent);
            break;
        default:
            break;
        }
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        basicProcessMouseDown(anEvent);
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processMouseDown(anEvent);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        basicProcessMouseUp(anEvent);
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processMouseUp(anEvent);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        basicProcessMouseDrag(anEvent);
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processMouseDrag(anEvent);
    }

    public void processMouseMove(GFDrawingMouseEvent anEvent) {
        basicProcessMouseMove(anEvent);
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processMouseMove(anEvent);
    }

    public void processMouseExit(GFDrawingMouseEvent anEvent) {
        basicProcessMouseExit(anEvent);
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processMouseExit(anEvent);
    }

    /** A click (press and release at one place) is told to the mouse listeners, then passed on. */
    public void processMouseClick(GFDrawingMouseEvent anEvent) {
        if (mouseListener != null)
            mouseListener.toolMouseClick(new GFToolMouseEvent(this, anEvent));
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processMouseClick(anEvent);
    }

    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null) {
            processMouseDownInDelegates(anEvent);
            anEvent.setHandled(true);
        }
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null) {
            processMouseDragInDelegates(anEvent);
            anEvent.setHandled(true);
        }
    }

    /** Ends the gesture of a handle delegate; a tool delegate stays until it completes. */
    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null) {
            processMouseUpInDelegates(anEvent);
            anEvent.setHandled(true);
            if (!(toolDelegate instanceof GFTool))
                toolDelegate = null;
        }
    }

    protected void basicProcessMouseMove(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null) {
            processMouseMoveInDelegates(anEvent);
            anEvent.setHandled(true);
        }
    }

    protected void basicProcessMouseExit(GFDrawingMouseEvent anEvent) {
    }

    // ---- key events

    public void processKeyEvent(GFDrawingKeyEvent anEvent) {
        KeyEvent k = (KeyEvent) anEvent.getInputEvent();
        switch (anEvent.getID()) {
        case KeyEvent.KEY_PRESSED:
            if (keyListener != null)
                keyListener.keyPressed(k);
            basicProcessKeyDown(anEvent);
            break;
        case KeyEvent.KEY_RELEASED:
            if (keyListener != null)
                keyListener.keyReleased(k);
            basicProcessKeyUp(anEvent);
            break;
        case KeyEvent.KEY_TYPED:
            if (keyListener != null)
                keyListener.keyTyped(k);
            basicProcessKeyTyped(anEvent);
            break;
        default:
            break;
        }
        GFTool t = getSubTool();
        if (!anEvent.isHandled() && t != null)
            t.processKeyEvent(anEvent);
    }

    protected void basicProcessKeyDown(GFDrawingKeyEvent anEvent) {
    }

    protected void basicProcessKeyUp(GFDrawingKeyEvent anEvent) {
    }

    protected void basicProcessKeyTyped(GFDrawingKeyEvent anEvent) {
    }

    // ---- listeners and completion

    public void addToolListener(GFToolListener l) {
        toolListener = GFToolMulticaster.add(toolListener, l);
    }

    public void removeToolListener(GFToolListener l) {
        toolListener = GFToolMulticaster.remove(toolListener, l);
    }

    public void addToolMouseListener(GFToolMouseListener l) {
        mouseListener = GFToolMulticaster.add(mouseListener, l);
    }

    public void removeToolMouseListener(GFToolMouseListener l) {
        mouseListener = GFToolMulticaster.remove(mouseListener, l);
    }

    public void triggerCompletedEvent() {
        if (toolListener != null)
            toolListener.toolCompleted(new GFToolEvent(this));
    }

    /**
     * The tool has done its work: its listeners are told, and a tool working as a delegate hands
     * control back to its host, whose work is then done too.
     */
    public void complete() {
        toolDelegate = null;
        triggerCompletedEvent();
        GFTool host = parent;
        if (host != null) {
            endDelegationFor(host);
            host.complete();
        }
    }
}
