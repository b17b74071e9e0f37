// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.go.GFToolPaletteGO;

/** Works the buttons of a tool palette object: a click on one selects its tool or category. */
public class GFGOActionTool extends GFTool {
    protected final GFToolPaletteGO paletteGO;

    public GFGOActionTool(GFToolPaletteGO aPaletteGO) {
        paletteGO = aPaletteGO;
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        GFGO go = anEvent.getGraphicObject();
        Object element = go == null ? null : go.getMetaObject();
        GFToolPalette palette = paletteGO.getPalette();
        if (element instanceof GFTool)
            palette.setTool((GFTool) element);
        else if (element instanceof GFToolCategory)
            palette.setCategory((GFToolCategory) element);
        else
            return;
        anEvent.setHandled(true);
    }
}
