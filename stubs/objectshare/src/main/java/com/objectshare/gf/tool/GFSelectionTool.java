// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.tool.event.GFToolDelegate;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Selects and moves objects: a press on a handle hands the gesture to the handle; a press on an
 * object selects it (shift adds or removes it) and drags every selected object along; a press on
 * empty space clears the selection and is left to the sub tool.
 */
public class GFSelectionTool extends GFTool {
    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        manager = anEvent.getManager();
        GFHandle h = anEvent.getHandle();
        if (h != null) {
            processMouseDownInDelegate(h, anEvent);
            return;
        }
        GFGO go = anEvent.getGraphicObject();
        if (go != null) {
            processMouseDownInGO(go, anEvent);
        } else if (!isShiftDown(anEvent)) {
            manager.unselectAll();
        }
    }

    protected void processMouseDownInGO(GFGO aGO, GFDrawingMouseEvent anEvent) {
        selectGO(aGO, anEvent);
        GFToolDelegate[] handles = translationHandlesFor(manager.getSelectedGOs());
        if (handles != null)
            processMouseDownInDelegates(handles, anEvent);
        else
            anEvent.setHandled(true);
    }

    /** Without shift: aGO becomes the selection unless it is already in it; with shift it toggles. */
    public void selectGO(GFGO aGO, GFDrawingMouseEvent anEvent) {
        GFDrawingManager m = anEvent.getManager();
        if (isShiftDown(anEvent)) {
            if (aGO.isSelected())
                m.unselect(aGO);
            else
                m.select(aGO);
        } else if (!aGO.isSelected()) {
            m.unselectAll();
            m.select(aGO);
        }
    }

    /** One delegate per movable object: its position handle, or a handle that moves it. */
    public GFToolDelegate[] translationHandlesFor(Set gos) {
        List<GFToolDelegate> l = new ArrayList<GFToolDelegate>();
        for (Object o : gos) {
            if (!(o instanceof GF2DGO))
                continue;
            GFHandle h = ((GFGO) o).getPositionHandle();
            if (h == null)
                h = new GF2DXlateHandle(GFDisplayBoxLocator.centerOf((GFGO) o));
            l.add(new GFToolDelegate(h));
        }
        return l.isEmpty() ? null : l.toArray(new GFToolDelegate[l.size()]);
    }

    static boolean isShiftDown(GFDrawingMouseEvent anEvent) {
        return (anEvent.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
    }
}
