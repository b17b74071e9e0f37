// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteListener;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The tool categories offered for a drawing manager: one category and one tool are selected, and
 * the selected tool is the manager's tool. Listeners hear of every change.
 */
public class GFToolPalette implements Serializable {
    protected transient GFDrawingManager manager;
    protected Vector categories = new Vector();
    protected GFToolCategory activeCategory;
    protected GFTool activeTool;
    protected transient List<GFPaletteListener> listeners = new ArrayList<GFPaletteListener>();

    public GFToolPalette() {
    }

    public GFToolPalette(GFDrawingManager aManager) {
        manager = aManager;
    }

    public void setManager(GFDrawingManager aManager) {
        manager = aManager;
    }

    public void addToolPaletteListener(GFPaletteListener l) {
        listeners.add(l);
    }

    public Vector getCategories() {
        return new Vector(categories);
    }

    public void addCategory(GFToolCategory aCategory) {
        if (categories.contains(aCategory))
            return;
        categories.add(aCategory);
        aCategory.palette = this;
        GFPaletteCategoryEvent e = new GFPaletteCategoryEvent(this, aCategory);
        for (GFPaletteListener l : new ArrayList<GFPaletteListener>(listeners))
            l.toolCategoryAdded(e);
        for (Object t : aCategory.getTools())
            toolAdded(aCategory, (GFTool) t);
    }

    public void removeCategory(GFToolCategory aCategory) {
        if (!categories.remove(aCategory))
            return;
        aCategory.palette = null;
        for (Object t : aCategory.getTools()) {
            GFPaletteToolEvent e = new GFPaletteToolEvent(this, aCategory, (GFTool) t);
            for (GFPaletteListener l : new ArrayList<GFPaletteListener>(listeners))
                l.toolRemoved(e);
        }
        GFPaletteCategoryEvent e = new GFPaletteCategoryEvent(this, aCategory);
        for (GFPaletteListener l : new ArrayList<GFPaletteListener>(listeners))
            l.toolCategoryRemoved(e);
        if (activeCategory == aCategory)
            activeCategory = null;
    }

    void toolAdded(GFToolCategory aCategory, GFTool aTool) {
        GFPaletteToolEvent e = new GFPaletteToolEvent(this, aCategory, aTool);
        for (GFPaletteListener l : new ArrayList<GFPaletteListener>(listeners))
            l.toolAdded(e);
    }

    public GFToolCategory getCategory() {
        return activeCategory;
    }

    /** Selects a category; unless the selected tool is one of its tools, its default tool is selected. */
    public void setCategory(GFToolCategory aCategory) {
        activeCategory = aCategory;
        GFPaletteCategoryEvent e = new GFPaletteCategoryEvent(this, aCategory);
        for (GFPaletteListener l : new ArrayList<GFPaletteListener>(listeners))
            l.toolCategorySelected(e);
        if (aCategory != null && aCategory.getDefaultTool() != null && !aCategory.getTools().contains(activeTool))
            setTool(aCategory.getDefaultTool());
    }

    public GFTool getTool() {
        return activeTool;
    }

    /** Selects a tool and makes it the manager's tool. */
    public void setTool(GFTool aTool) {
        activeTool = aTool;
        if (manager != null && aTool != null)
            manager.setTool(aTool);
        GFToolCategory c = activeCategory;
        for (Object o : categories)
            if (((GFToolCategory) o).getTools().contains(aTool) && (c == null || !c.getTools().contains(aTool)))
                c = (GFToolCategory) o;
        GFPaletteToolEvent e = new GFPaletteToolEvent(this, c, aTool);
        for (GFPaletteListener l : new ArrayList<GFPaletteListener>(listeners))
            l.toolSelected(e);
    }

    public GFTool getDefaultTool() {
        return activeCategory == null ? null : activeCategory.getDefaultTool();
    }
}
