// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GFLocator;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Moves its owner: dragging it translates the owner by the mouse's movement since the press. It is drawn as a
 * small square (or as its display object) where its locator points.
 */
public class GF2DXlateHandle extends GFHandle {
    protected float xRatio, yRatio;
    protected String description;
    protected Dimension handleExtent = new Dimension(defaultSize, defaultSize);
    protected boolean limit, snapToGrid;
    protected GFGO displayGO;
    protected transient GF2DDimension handleWorldExtent;
    protected transient GF2DPoint lastPoint, startLeftTop;

    public GF2DXlateHandle(GFLocator newLocator) {
        this(newLocator, 0, 0);
    }

    public GF2DXlateHandle(GFLocator newLocator, float newXRatio, float newYRatio) {
        this(newLocator, newXRatio, newYRatio, null, null, false, false);
    }

    public GF2DXlateHandle(GFLocator newLocator, float newXRatio, float newYRatio, String newDescription, Dimension newExtent, boolean newLimit, boolean newSnapToGrid) {
        if (newLocator != null) {
            locator = newLocator;
            owner = newLocator.getTarget();
        }
        xRatio = newXRatio;
        yRatio = newYRatio;
        description = newDescription;
        if (newExtent != null)
            handleExtent = newExtent;
        limit = newLimit;
        snapToGrid = newSnapToGrid;
        handleColor = Color.black;
    }

    public GF2DWorldViewTransform getWorldViewTransform() {
        GFDrawingManager m = getManager();
        return m != null ? m.getWorldViewTransform() : new GF2DWorldViewTransform();
    }

    public GF2DRectangle displayBox() {
        GF2DDimension e = displayExtent();
        GF2DPoint p = location();
        return new GF2DRectangle(p.x - e.width / 2, p.y - e.height / 2, e.width, e.height);
    }

    public GF2DDimension displayExtent() {
        if (displayGO != null)
            return displayGO.displayExtent();
        if (handleWorldExtent == null)
            handleWorldExtent = getWorldViewTransform().view2World(handleExtent);
        return handleWorldExtent;
    }

    public void display(GFGraphics g) {
        GF2DRectangle b = displayBox();
        basicDisplayAt(g, b.x, b.y);
    }

    /** Draws the handle with its top left at the world point (x, y). */
    protected void basicDisplayAt(GFGraphics g, float x, float y) {
        Point p = g.getWorldViewTransform().world2View(x, y);
        Dimension d = g.getWorldViewTransform().world2View(displayExtent());
        g.getGraphics().setColor(handleColor);
        g.getGraphics().fillRect(p.x, p.y, d.width, d.height);
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        lastPoint = anEvent.getWorldLocation();
        startLeftTop = owner instanceof GF2DGO ? ((GF2DGO) owner).displayLeftTop() : null;
        anEvent.setHandled(true);
    }

    /** The owner goes where the press found it plus the mouse's movement since (so constraints never add up). */
    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        if (lastPoint == null)
            processMouseDown(anEvent);
        if (startLeftTop != null)
            ((GF2DGO) owner).translateLeftTop(startLeftTop.add(anEvent.getWorldLocation().subtract(lastPoint)));
        anEvent.setHandled(true);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        if (lastPoint != null)
            processMouseDrag(anEvent);
        lastPoint = null;
    }

    public GFHandle copyForOwner(GFGO newOwner) {
        return copyForOwnerInto(new GF2DXlateHandle(null), newOwner);
    }

    public GFHandle copyForOwnerInto(GF2DXlateHandle aHandle, GFGO newOwner) {
        aHandle.owner = newOwner;
        aHandle.locator = locator == null ? null : locator.copyForTarget(newOwner);
        aHandle.xRatio = xRatio;
        aHandle.yRatio = yRatio;
        aHandle.description = description;
        aHandle.handleExtent = handleExtent;
        aHandle.limit = limit;
        aHandle.snapToGrid = snapToGrid;
        aHandle.handleColor = handleColor;
        aHandle.displayGO = displayGO;
        return aHandle;
    }
}
