// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.GFToolPaletteElement;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteListener;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.AbstractButton;

/**
 * A tool palette shown in a drawing: a row of category buttons and, below it, a row of the
 * selected category's tools. paletteMap maps each element to its button object and back.
 */
public class GFToolPaletteGO extends GFCompositeGO implements GFPaletteListener {
    protected GFToolPalette palette;
    protected Hashtable paletteMap = new Hashtable();
    protected int buttonWidth = 24, buttonHeight = 24;

    public GFToolPaletteGO(GFToolPalette palette) {
        this.palette = palette;
        palette.addToolPaletteListener(this);
        buildGOs();
    }

    public GFToolPalette getPalette() {
        return palette;
    }

    /** Buttons for every category and for the tools of the selected one. */
    protected void buildGOs() {
        int x = 0;
        for (Object c : palette.getCategories()) {
            buildGO((GFToolPaletteElement) c);
            place(c, x, 0);
            x += buttonWidth;
        }
        buildTools();
    }

    protected void buildTools() {
        GFToolCategory c = palette.getCategory();
        if (c == null)
            return;
        int x = 0;
        for (Object t : c.getTools()) {
            buildGO((GFToolPaletteElement) t);
            place(t, x, buttonHeight);
            x += buttonWidth;
        }
        selectTool(palette.getTool());
    }

    private void place(Object element, float x, float y) {
        GF2DGO go = (GF2DGO) paletteMap.get(element);
        if (go != null)
            go.translateLeftTop(x, y);
    }

    /** A button object for one palette element. */
    protected void buildGO(GFToolPaletteElement element) {
        GFButtonGO go = new GFButtonGO(new GF2DRectangle(0, 0, buttonWidth, buttonHeight));
        go.setMetaObject(element);
        paletteMap.put(element, go);
        paletteMap.put(go, element);
        add(go);
    }

    /** Shows tool as the pressed button. */
    public void selectTool(GFTool tool) {
        for (Object o : new ArrayList<Object>(paletteMap.keySet())) {
            if (!(o instanceof GFTool))
                continue;
            Object go = paletteMap.get(o);
            if (go instanceof GFButtonGO)
                ((GFButtonGO) go).setState(o == tool);
            else if (go instanceof GFHostGO) {
                Component c = ((GFHostGO) go).getHostComponent();
                if (c instanceof AbstractButton)
                    ((AbstractButton) c).setSelected(o == tool);
            }
        }
    }

    /** Takes the buttons of all tools away. */
    public void releaseTools() {
        for (Object o : new ArrayList<Object>(paletteMap.keySet()))
            if (o instanceof GFTool)
                release(o);
    }

    private void release(Object element) {
        Object go = paletteMap.remove(element);
        if (go != null) {
            paletteMap.remove(go);
            if (go instanceof GFHostGO)
                paletteMap.remove(((GFHostGO) go).getHostComponent());
            remove((GF2DGO) go);
        }
    }

    /** A canvas of its own (with its own manager) that shows this palette. */
    public GFDrawingCanvas newDrawingCanvas() {
        GFDrawingCanvas c = new GFDrawingCanvas();
        c.getManager().add(this);
        GF2DRectangle b = displayBox();
        c.setPreferredSize(Math.max(buttonWidth, (int) Math.ceil(b.right())) + 1,
            Math.max(buttonHeight * 2, (int) Math.ceil(b.bottom())) + 1);
        return c;
    }

    public void toolCategoryAdded(GFPaletteCategoryEvent e) {
        buildGO(e.getCategory());
        place(e.getCategory(), palette.getCategories().indexOf(e.getCategory()) * buttonWidth, 0);
    }

    public void toolCategoryRemoved(GFPaletteCategoryEvent e) {
        release(e.getCategory());
    }

    public void toolCategorySelected(GFPaletteCategoryEvent e) {
        releaseTools();
        buildTools();
    }

    public void toolAdded(GFPaletteToolEvent e) {
        if (e.getCategory() == palette.getCategory()) {
            buildGO(e.getTool());
            place(e.getTool(), e.getCategory().getTools().indexOf(e.getTool()) * buttonWidth, buttonHeight);
        }
    }

    public void toolRemoved(GFPaletteToolEvent e) {
        release(e.getTool());
    }

    public void toolSelected(GFPaletteToolEvent e) {
        selectTool(e.getTool());
    }
}
