/*
 * A connection tool that draws its default connecting line dashed and can snap mouse events to the
 * nearest connection handle in the manager's handle layer. When any connection handle exists, a
 * press is not handled at once. It is stored in mouseDown and mouseDownDefered is set. A following
 * drag replays the stored press through the superclass, snapped if enabled, before the drag
 * itself. A release with no drag in between fires the about-to-start event for the stored press
 * and completes an active tool. The delegate and connecting-phase paths hand on a possibly snapped
 * copy and copy its handled flag back to the original event.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFUIEventListener;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class AllianceConnectionTool extends GFConnectionTool {


    /**
     * Dash pattern applied in every constructor to the default connecting object when it is a
     * GFLineGO; processMouseUpConnecting removes the dash from the connecting line when no
     * prototype is set.
     */
    static protected final float[] lineDash = {4,4} ;
    /**
     * When true, press, drag and connecting-phase release events are replaced by copies moved to
     * the nearest connection handle before the superclass or delegate sees them; every constructor
     * starts it as false.
     */
    protected boolean			   snapToHandle ;
    /**
     * Set only by basicProcessMouseDown when it stores a press; cleared by whichever of the next
     * drag or release comes first, so a stored press is replayed or finished at most once.
     */
    protected boolean              mouseDownDefered ;



    /**
     * Every constructor repeats the same steps after super: dash the default connecting object
     * only if it is a GFLineGO, turn snapping off and clear any deferred press; a new constructor
     * should keep all three.
     */
    public AllianceConnectionTool() {
        super();

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(GFGO connectingGO) {
        super(connectingGO);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(Image anImage) {
        super(anImage);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(String anImage) {
        super(anImage);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(GFGO connectingGO, GFHandle creationHandle) {
        super(connectingGO, creationHandle);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(GFGO connectingGO, Image anImage) {
        super(connectingGO, anImage);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(GFGO connectingGO, String anImage) {
        super(connectingGO, anImage);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;
        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(GFGO connectingGO, GFHandle creationHandle, String anImage) {
        super(connectingGO, creationHandle, anImage);

        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;

        mouseDownDefered = false ;
    }

    public AllianceConnectionTool(GFGO connectingGO, GFHandle creationHandle, Image anImage) {
        super(connectingGO, creationHandle, anImage);


        if (defaultConnectingGO instanceof GFLineGO)
            ((GFLineGO) defaultConnectingGO).setLineDash(lineDash) ;

        snapToHandle     = false ;

        mouseDownDefered = false ;
    }

    /**
     * Returns a copy of the event moved to the GFConnectionHandle nearest
     * to it, unless that handle is the startHandle; otherwise returns the
     * event unchanged.
     */
    protected GFDrawingMouseEvent snapEventToHandle(GFDrawingMouseEvent anEvent) {
        float newX = anEvent.getWorldX() ;
        float newY = anEvent.getWorldY() ;

        // Find the GFConnectionHandle nearest the desired drop position.

        GFGO hitHandle  = null ;
        // Starting at Float.MAX_VALUE lets the first connection handle found always win. With no
        // connection handles hitHandle stays null and the event comes back unchanged. A handle
        // replaces the current one only at a strictly smaller distance, so on a tie the earlier
        // handle is kept.
        float hitRadius = Float.MAX_VALUE ;

        Enumeration e = anEvent.getManager().getHandleLayer().contentElements() ;

        while (e.hasMoreElements()) {
            GFGO h = (GFGO) e.nextElement() ;

            if (h instanceof GFConnectionHandle) {
                float handleX = h.displayCenter().x ;
                float handleY = h.displayCenter().y ;
                float diffX   = handleX - newX ;
                float diffY   = handleY - newY ;
                // Straight-line distance from the event to the handle centre. For an event at
                // (10,10), a handle at (13,14) gives 5 and one at (10,20) gives 10, so the first
                // is chosen. There is no maximum distance, so the nearest handle wins however far
                // away it is.
                float newRadius = (float) Math.sqrt(diffX * diffX + diffY * diffY) ;

                if (newRadius < hitRadius) {
                    hitHandle = h ;
                    hitRadius = newRadius ;
                }

            }
        }

        // Snap the event to that handle, if not the startHandle.

        if (hitHandle != null) {
            // If the nearest handle is the one the connection started from, nothing is snapped,
            // even when another handle is almost as close.
            if (hitHandle != startHandle) {
                // The handle centre is converted with worldToView because the rebuilt MouseEvent
                // takes view coordinates. Time, modifiers, click count, popup flag and button are
                // taken from the original event.
                Point hitPoint = anEvent.getManager().worldToView (hitHandle.displayCenter()) ;
                MouseEvent mevt = new MouseEvent(anEvent.getComponent(), anEvent.getID(), anEvent.getWhen(),
                                                  anEvent.getModifiers()|anEvent.getModifiersEx(),
                                                  hitPoint.x, hitPoint.y,
                                                  anEvent.getClickCount(), anEvent.isPopupTrigger (),anEvent.getButton());
                // This is a new event object, so a handled flag set on it does not reach the
                // caller's event; every caller copies isHandled back itself.
                anEvent = new GFDrawingMouseEvent(anEvent.getManager(), mevt) ;
            }
        }

        return anEvent ;
    }

    /**
     * Get if dropping near a handle will snap the connection
     * to that handle.
     */
    public boolean getSnapToHandle() {
        return snapToHandle ;
    }

    /**
     * Control if the dropping near a handle on the GFLine
     * that is being drawn causes that line to snap to the
     * nearest handle.
     */
    public void setSnapToHandle(boolean snapToHandle) {
        this.snapToHandle = snapToHandle ;
    }

    protected void processMouseDragInDelegates(GFDrawingMouseEvent anEvent) {
        GFUIEventListener l = toolDelegate ;
        if (l!=null){
            GFDrawingMouseEvent snapToHandleEvent = snapToHandle ? snapEventToHandle(anEvent) : anEvent ;

            l.processMouseDrag(snapToHandleEvent);
            anEvent.setHandled(snapToHandleEvent.isHandled()) ;//Get any changes of state back to original event!
        }
    }

    protected void processMouseDownInDelegates(GFDrawingMouseEvent anEvent) {
        GFUIEventListener l = toolDelegate ;
        if (l!=null){
            GFDrawingMouseEvent snapToHandleEvent = snapToHandle ? snapEventToHandle(anEvent) : anEvent ;

            l.processMouseDown(snapToHandleEvent);
            anEvent.setHandled(snapToHandleEvent.isHandled()) ;//Get any changes of state back to original event!
        }
    }

    /**
     * If a mouse down was deferred, process it now (snapped to a handle if
     * appropriate) before handling the drag.
     */
    public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
        // A press stored by basicProcessMouseDown is replayed here on the first drag, so the
        // connection starts only once the user really drags.
        if (mouseDownDefered) {
            mouseDownDefered = false ;

            // The stored press is snapped at replay time, using the handle positions present now
            // rather than at the moment of the press.
            GFDrawingMouseEvent snapToHandleEvent = snapToHandle ? snapEventToHandle(mouseDown) : mouseDown ;
            
            super.basicProcessMouseDown(snapToHandleEvent);
            // If no creationTool exists after the replayed press, the drag is marked handled and
            // is not passed to the superclass.
            if (creationTool == null) {
                anEvent.setHandled(true) ;
                return ;
            }
        }

        super.basicProcessMouseDrag(anEvent) ;
    }

    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        // If any GFConnectionHandle is present, defer our work until
        // we receive a drag event.  This aids snapToHandle functionality.
        Enumeration e = anEvent.getManager().getHandleLayer().contentElements() ;

        while (e.hasMoreElements()) {
            GFGO h = (GFGO) e.nextElement() ;

            if (h instanceof GFConnectionHandle) {
                mouseDown = anEvent ;
                mouseDownDefered = true ;
                anEvent.setHandled(true) ;
                return ;
            }
        }

        GFDrawingMouseEvent snapToHandleEvent = snapToHandle ? snapEventToHandle(anEvent) : anEvent ;
        super.basicProcessMouseDown(snapToHandleEvent);
        anEvent.setHandled(snapToHandleEvent.isHandled()) ;
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        // A release with no drag between it and a stored press never reaches the superclass. The
        // stored press gets the about-to-start event, and an active tool is completed instead.
        if (mouseDownDefered) {
            mouseDownDefered = false ;
            mouseDown.setHandled(false) ;//Our standard super classes will process this event, so make sure any lingering 'handled' state is removed
            triggerConnectionAboutToStartEvent(mouseDown) ;
            anEvent.setHandled(true) ;

            if (isActive()) complete() ;
            return ;
        }

        super.basicProcessMouseUp(anEvent) ;
    }

    /**
     * Snap to a handle during the connection phase, if appropriate.
     */
    protected void processMouseUpConnecting(GFDrawingMouseEvent anEvent) {
        // Snaps the release point of the connecting phase so that the connection ends on the
        // nearest handle rather than at the raw mouse position.
        GFDrawingMouseEvent snapToHandleEvent = snapToHandle ? snapEventToHandle(anEvent) : anEvent ;

        // Only when there is no prototype and the connecting object is a line does it lose its
        // dash pattern, before super.processMouseUpConnecting runs.
        if((connectingGOPrototype == null) && (connectingGO instanceof GFLineGO))
        {
            ((GFLineGO) connectingGO).setLineDash(null) ;
        }

        super.processMouseUpConnecting(snapToHandleEvent) ;
        anEvent.setHandled(snapToHandleEvent.isHandled()) ;
    }

    /**
     * Bring the created GF2DGO to the front and signal that the connection started.
     */
    public void toolCreatedGO(GFCreationToolEvent anEvent) {
        // Only a GF2DGO is brought to the front; other kinds of created object are left where they
        // are.
        GFGO go = anEvent.getGraphicObject() ;

        if (go instanceof GF2DGO) {
           ((GF2DGO) go).bringToFront();
        }

        // The started event carries the stored press in mouseDown, not anEvent, so it reports
        // where the connection began.
        triggerConnectionStartedEvent(mouseDown);
    }

}
