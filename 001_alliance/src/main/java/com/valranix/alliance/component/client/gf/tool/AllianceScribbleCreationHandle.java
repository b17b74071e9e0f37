/*
 * A freeform handle that ends the shape when the mouse is released, whether or not the stroke was
 * closed.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.go.GFPolylineGO;

import java.awt.Dimension;

public class AllianceScribbleCreationHandle extends AllianceFreeformCreationHandle {

    static final long serialVersionUID = 2249666127934395689L ;

    public GFHandle copyForOwner(GFGO newOwner) {
        return copyForOwnerInto(new AllianceScribbleCreationHandle((GFPolylineGO) newOwner)) ;
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        // The superclass completes the handle only when the polyline is closed, so this completes
        // only open ones; with an owner, each release therefore completes it once.
        super.processMouseUp(anEvent) ;

        GFPolylineGO owner = getPolyOwner();
        if (owner != null) {
            if (!owner.isClosed()) {
                complete() ;
            }
        }
    }

    public AllianceScribbleCreationHandle(GFPolylineGO owner, String newDescription, Dimension newExtent,
                                       boolean newLimit, boolean newSnapToGrid) {
        super(owner, newDescription, newExtent, newLimit, newSnapToGrid);
    }

    public AllianceScribbleCreationHandle(GFPolylineGO owner) {
        super(owner);
    }

    public AllianceScribbleCreationHandle() {
        super();
    }

}
