// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

public class GFPaletteAdapter implements GFPaletteListener {
    public void toolCategoryAdded(GFPaletteCategoryEvent anEvent) {
    }

    public void toolCategoryRemoved(GFPaletteCategoryEvent anEvent) {
    }

    public void toolCategorySelected(GFPaletteCategoryEvent anEvent) {
    }

    public void toolAdded(GFPaletteToolEvent anEvent) {
    }

    public void toolRemoved(GFPaletteToolEvent anEvent) {
    }

    public void toolSelected(GFPaletteToolEvent anEvent) {
    }
}
