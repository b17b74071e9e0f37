// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import java.util.EventObject;

/** A category was added to, removed from or selected in a tool palette. */
public class GFPaletteCategoryEvent extends EventObject {
    protected final GFToolCategory category;

    public GFPaletteCategoryEvent(GFToolPalette palette, GFToolCategory category) {
        super(palette);
        this.category = category;
    }

    public GFToolPalette getPalette() {
        return (GFToolPalette) getSource();
    }

    public GFToolCategory getCategory() {
        return category;
    }
}
