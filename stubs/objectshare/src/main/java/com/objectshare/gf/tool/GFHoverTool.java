// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.event.GFHoverEvent;
import com.objectshare.gf.tool.event.GFHoverListener;

/** Tells its listeners when the object under the mouse changes (null once the mouse leaves). */
public class GFHoverTool extends GFTool {
    protected transient GFHoverListener hoverListener;
    protected transient GFGO hoverGO;

    public void addHoverListener(GFHoverListener l) {
        hoverListener = GFToolMulticaster.add(hoverListener, l);
    }

    protected void basicProcessMouseMove(GFDrawingMouseEvent anEvent) {
        GFGO go = anEvent.getGraphicObject();
        if (go != hoverGO)
            fireHoverChanged(go, anEvent);
    }

    protected void basicProcessMouseExit(GFDrawingMouseEvent anEvent) {
        fireHoverChanged(null, anEvent);
    }

    private void fireHoverChanged(GFGO go, GFDrawingMouseEvent anEvent) {
        hoverGO = go;
        if (hoverListener != null)
            hoverListener.hoverChanged(new GFHoverEvent(this, go, anEvent));
    }
}
