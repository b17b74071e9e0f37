// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects by dragging a rectangle over empty space: every object whose box lies inside it is
 * selected when the button is released (added to the selection with shift).
 */
public class GFRubberSelectionTool extends GFSelectionTool {
    protected transient GF2DPoint anchor;
    protected transient Point viewAnchor, viewCorner;

    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        if (anEvent.getHandle() != null || anEvent.getGraphicObject() != null) {
            super.basicProcessMouseDown(anEvent);
            return;
        }
        manager = anEvent.getManager();
        if (!isShiftDown(anEvent))
            manager.unselectAll();
        anchor = anEvent.getWorldLocation();
        viewAnchor = viewCorner = anEvent.getViewLocation();
        anEvent.setHandled(true);
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
        if (anchor == null) {
            super.basicProcessMouseDrag(anEvent);
            return;
        }
        drawBand();
        viewCorner = anEvent.getViewLocation();
        drawBand();
        anEvent.setHandled(true);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        if (anchor == null) {
            super.basicProcessMouseUp(anEvent);
            return;
        }
        drawBand();
        GF2DRectangle band = new GF2DRectangle(anchor, anEvent.getWorldLocation());
        List<GFGO> inside = new ArrayList<GFGO>();
        for (Object o : manager.getChildren()) {
            GF2DRectangle b = ((GFGO) o).displayBox();
            if (band.contains(b.leftTop()) && band.contains(new GF2DPoint(b.x + b.width, b.y + b.height)))
                inside.add((GFGO) o);
        }
        anchor = null;
        manager.selectAll(inside);
        manager.redraw();
        anEvent.setHandled(true);
    }

    /** Draws (or, drawn twice, wipes out) the band in XOR mode straight on the canvas. */
    protected void drawBand() {
        Graphics g = manager.getCanvas().getGraphics();
        if (g == null)
            return;
        g.setXORMode(Color.white);
        g.drawRect(Math.min(viewAnchor.x, viewCorner.x), Math.min(viewAnchor.y, viewCorner.y),
            Math.abs(viewCorner.x - viewAnchor.x), Math.abs(viewCorner.y - viewAnchor.y));
        g.dispose();
    }
}
