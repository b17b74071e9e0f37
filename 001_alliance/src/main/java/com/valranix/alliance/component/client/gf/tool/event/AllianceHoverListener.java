package com.valranix.alliance.component.client.gf.tool.event;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.event.GFHoverEvent;
import com.objectshare.gf.tool.event.GFHoverListener;

import java.awt.event.MouseEvent;

/**
 * Keeps one adapter in the entered state at a time. Each change first clears the previous adapter,
 * then marks the new one.
 */
public class AllianceHoverListener implements GFHoverListener {
    /**
     * The last ComponentAdapter that raised a HOVER event.
     */
    protected ComponentAdapterImpl lastHoverCA = null;

    /**
     * Constructor for AllianceHoverListener.
     */
    public AllianceHoverListener() {
        super();
    }

    /**
     * @see GFHoverListener#hoverChanged(GFHoverEvent)
     */
    public void hoverChanged(GFHoverEvent aHoverEvent) {
        // Get the mouse hover event
        GFDrawingMouseEvent aMouseEvent = aHoverEvent.getMouseEvent();
        // Unset the previous hover GO
        if (lastHoverCA != null) lastHoverCA.setMouseEntered(false, aMouseEvent);

        // Get the GO to activate
        GFGO hoverGO = aHoverEvent.getGraphicObject();
        // If a GO was not supplied, use the drawing unless the mouse exited
        if (hoverGO == null && aMouseEvent.getID() != MouseEvent.MOUSE_EXITED) {
            // With no GO, a hover inside the canvas falls back to the drawing itself. On mouse
            // exit hoverGO stays null, so lastHoverCA is cleared below.
            GFDrawingManager mgr = aHoverEvent.getMouseEvent().getManager();
            if (mgr != null) hoverGO = mgr.getDrawing();
        }

        // If a GO has been found then activate the appropriate adapter
        if (hoverGO != null) {
            // This may be null when the GO has no adapter. The next call then skips the unset.
            lastHoverCA = ComponentAdapterImpl.getComponentAdapterForComponent(hoverGO);
            if (lastHoverCA != null) lastHoverCA.setMouseEntered(true, aMouseEvent);
        } else {
            // Otherwise null out the last reference
            lastHoverCA = null;
        }
    }
}
