// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Shapes a new 2-D object by dragging: the press point is one corner (anchor), the mouse the
 * other (corner). A click without drag leaves the object as placed at the press point.
 */
public class GF2DReshapeCreationHandle extends GFAbstractCreationHandle {
    protected transient GF2DPoint anchor, corner;
    protected transient Point viewAnchor, viewCorner;
    protected transient boolean moved;

    public GF2DReshapeCreationHandle(GF2DGO owner, String newDescription, Dimension newExtent, boolean newLimit, boolean newSnapToGrid) {
        super(owner, newDescription, newExtent, newLimit, newSnapToGrid);
    }

    public GF2DReshapeCreationHandle(GF2DGO owner) {
        this(owner, null, null, false, false);
    }

    public GF2DGO get2DOwner() {
        return (GF2DGO) owner;
    }

    public void beginCreation(GFCreationTool tool, GFDrawingManager manager, GFDrawingMouseEvent anEvent) {
        super.beginCreation(tool, manager, anEvent);
        initializeCreationTarget(manager, anEvent);
    }

    /** Puts the new object's top left at the press point. */
    public void initializeCreationTarget(GFDrawingManager aManager, GFDrawingMouseEvent anEvent) {
        GF2DGO o = get2DOwner();
        if (o != null)
            o.translateLeftTop(anEvent.getWorldLocation());
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        anchor = corner = anEvent.getWorldLocation();
        viewAnchor = viewCorner = anEvent.getViewLocation();
        moved = false;
        anEvent.setHandled(true);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        corner = anEvent.getWorldLocation();
        viewCorner = anEvent.getViewLocation();
        moved = true;
        GF2DRectangle r = new GF2DRectangle(anchor, corner);
        beginDamage();
        computeLocator();
        get2DOwner().reshape(r.x, r.y, r.width, r.height);
        endDamage();
        anEvent.setHandled(true);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        if (moved)
            processMouseDrag(anEvent);
        complete();
        anEvent.setHandled(true);
    }

    /** The handle sits on the dragged corner. */
    public void computeLocator() {
        handlePoint = corner;
    }

    public GFHandle copyForOwner(GFGO newOwner) {
        return copyForOwnerInto(new GF2DReshapeCreationHandle((GF2DGO) newOwner));
    }

    public GFHandle copyForOwnerInto(GF2DReshapeCreationHandle aHandle) {
        return copySettingsInto(aHandle);
    }
}
