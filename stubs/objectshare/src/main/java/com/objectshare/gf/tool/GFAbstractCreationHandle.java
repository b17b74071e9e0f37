// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Dimension;

/** What the creation handles share: their settings, damage bracketing and completion. */
abstract class GFAbstractCreationHandle extends GFHandle implements GFCreationHandle {
    protected String description;
    protected Dimension extent;
    protected boolean limit, snapToGrid;
    protected transient GFCreationTool creationTool;
    protected transient boolean isComplete;
    protected transient GF2DRectangle damaged;
    protected transient GF2DPoint handlePoint;

    GFAbstractCreationHandle(GFGO owner, String description, Dimension extent, boolean limit, boolean snapToGrid) {
        super(owner);
        this.description = description;
        this.extent = extent;
        this.limit = limit;
        this.snapToGrid = snapToGrid;
    }

    public void beginCreation(GFCreationTool tool, GFDrawingManager manager, GFDrawingMouseEvent anEvent) {
        creationTool = tool;
        isComplete = false;
    }

    /** Where the handle sits while it shapes its owner. */
    public GF2DPoint location() {
        return handlePoint != null ? handlePoint : super.location();
    }

    /** Remembers the owner's box before a change, so endDamage repaints old and new area. */
    public void beginDamage() {
        damaged = owner.displayBox();
    }

    public void endDamage() {
        GF2DRectangle now = owner.displayBox();
        owner.damageRegion(damaged == null ? now : damaged.union(now));
        damaged = null;
    }

    /** Ends the creation (once): completed() runs, then the creation tool is told. */
    public void complete() {
        if (isComplete)
            return;
        isComplete = true;
        completed();
        GFCreationTool t = creationTool;
        creationTool = null;
        if (t != null)
            t.creationHandleCompleted();
    }

    protected void completed() {
    }

    GFHandle copySettingsInto(GFAbstractCreationHandle h) {
        h.description = description;
        h.extent = extent;
        h.limit = limit;
        h.snapToGrid = snapToGrid;
        return h;
    }
}
