package com.valranix.alliance.component.client.gf.tool.event;

import com.valranix.alliance.component.client.gf.go.AlliancePolylineGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.event.GFToolMouseAdapter;
import com.objectshare.gf.tool.event.GFToolMouseEvent;

/**
 * Tracks at most one polyline for editing. Clicking anything else turns editing off on the one
 * held before.
 */
public class PolylineEditMouseAdapter extends GFToolMouseAdapter {
    /**
     * The GO that the user selected to edit.
     */
    protected AlliancePolylineGO editGO = null;

    /**
     * Select the polyline in question to edit. Do not veto the event.
     */
    public void toolMouseClick(GFToolMouseEvent anEvent) {
        GFDrawingMouseEvent mouseEvent = anEvent.getMouseEvent();
        GFGO aGO = mouseEvent.getGraphicObject();
        if (aGO != null && aGO == editGO) {
            // A second click on the tracked polyline starts editing only when it is the only
            // selected GO.
            if (!editGO.isEditing() && anEvent.getManager().getSelectedGOs().size() == 1) editGO.setEditing(true);
        } else {
            boolean editing = false;
            if (editGO != null) {
                // If they clicked on a new object, then this one should turn off
                editing = editGO.isEditing();
                if (editing) editGO.setEditing(false);

                // Clear the member
                editGO = null;
            }
            if (aGO != null && aGO instanceof AlliancePolylineGO) {
                editGO = (AlliancePolylineGO) aGO;
                // We want to retain the visibility state, not go hide and show all their
                // selected polylines
                if (anEvent.getManager().getSelectedGOs().size() == 1) editGO.setEditing(editing);
            }
        }
    }
}
