// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import java.util.EventListener;

public interface GFPaletteListener extends EventListener {
    void toolCategoryAdded(GFPaletteCategoryEvent anEvent);

    void toolCategoryRemoved(GFPaletteCategoryEvent anEvent);

    void toolCategorySelected(GFPaletteCategoryEvent anEvent);

    void toolAdded(GFPaletteToolEvent anEvent);

    void toolRemoved(GFPaletteToolEvent anEvent);

    void toolSelected(GFPaletteToolEvent anEvent);
}
