// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.go.GFLineGO;

/** Shapes a new line by dragging its end: the press puts both ends there, the end follows the mouse to the release. */
public class GFLineCreationHandle extends GFAbstractCreationHandle {
    public GFLineCreationHandle(GFLineGO owner) {
        super(owner, null, null, false, false);
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        handlePoint = anEvent.getWorldLocation();
        moveEnd(new GF2DVector(handlePoint, handlePoint));
        anEvent.setHandled(true);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        handlePoint = anEvent.getWorldLocation();
        moveEnd(new GF2DVector(((GFLineGO) owner).getLine().p1, handlePoint));
        anEvent.setHandled(true);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        processMouseDrag(anEvent);
        complete();
    }

    private void moveEnd(GF2DVector line) {
        beginDamage();
        ((GFLineGO) owner).setLine(line);
        endDamage();
    }

    public GFHandle copyForOwner(GFGO newOwner) {
        return copySettingsInto(new GFLineCreationHandle((GFLineGO) newOwner));
    }
}
