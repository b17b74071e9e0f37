// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import java.awt.Point;

/** Scrolls the view: the drawing follows the mouse while the button is held. */
public class GFPanningGrabTool extends GFTool {
    protected transient Point grabPoint;
    protected transient GF2DPoint grabOrigin;

    public void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        grabPoint = anEvent.getViewLocation();
        grabOrigin = anEvent.getManager().getWorldPort().leftTop();
        anEvent.setHandled(true);
    }

    public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
        if (grabPoint != null) {
            GFDrawingManager m = anEvent.getManager();
            Point p = anEvent.getViewLocation();
            m.setWorldPortOrigin(grabOrigin.x - (p.x - grabPoint.x), grabOrigin.y - (p.y - grabPoint.y));
        }
        anEvent.setHandled(true);
    }

    public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        basicProcessMouseDrag(anEvent);
        grabPoint = null;
    }
}
