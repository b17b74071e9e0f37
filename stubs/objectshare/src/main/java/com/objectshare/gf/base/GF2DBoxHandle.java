// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GFDisplayBoxLocator;

/**
 * The default handles of a 2-D object: one at each corner of its box. Dragging one reshapes the
 * owner with the opposite corner kept in place.
 */
public class GF2DBoxHandle extends GFHandle {
    protected float xRatio, yRatio;
    protected transient GF2DPoint fixed;

    public GF2DBoxHandle(GF2DGO owner, float xRatio, float yRatio) {
        super(new GFDisplayBoxLocator(owner, xRatio, yRatio, 0, 0));
        this.xRatio = xRatio;
        this.yRatio = yRatio;
    }

    /** The four corner handles of go. */
    public static GFGOArray cornersOf(GF2DGO go) {
        GFGOArray a = new GFUnsortedGOArray(4);
        for (int i = 0; i < 4; i++)
            a.add(new GF2DBoxHandle(go, i % 2, i / 2));
        return a;
    }

    public void processMouseDown(GFDrawingMouseEvent e) {
        GF2DRectangle b = owner.displayBox();
        fixed = new GF2DPoint(b.x + b.width * (1 - xRatio), b.y + b.height * (1 - yRatio));
        e.setHandled(true);
    }

    public void processMouseDrag(GFDrawingMouseEvent e) {
        if (fixed == null)
            processMouseDown(e);
        GF2DRectangle r = new GF2DRectangle(fixed, e.getWorldLocation());
        ((GF2DGO) owner).reshape(r.x, r.y, r.width, r.height);
        e.setHandled(true);
    }

    public void processMouseUp(GFDrawingMouseEvent e) {
        fixed = null;
        e.setHandled(true);
    }
}
