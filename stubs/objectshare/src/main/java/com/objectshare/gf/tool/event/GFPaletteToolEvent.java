// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;

/** A tool of a palette category was added, removed or selected. */
public class GFPaletteToolEvent extends GFPaletteCategoryEvent {
    protected final GFTool tool;

    public GFPaletteToolEvent(GFToolPalette palette, GFToolCategory category, GFTool tool) {
        super(palette, category);
        this.tool = tool;
    }

    public GFTool getTool() {
        return tool;
    }
}
