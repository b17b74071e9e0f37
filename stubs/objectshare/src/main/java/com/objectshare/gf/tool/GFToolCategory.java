// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import java.util.Vector;

/** A named group of tools in a palette; its default tool is the first one added unless set. */
public class GFToolCategory extends GFToolPaletteElement {
    protected Vector tools = new Vector();
    protected GFTool defaultTool;
    protected transient GFToolPalette palette;

    public GFToolCategory() {
    }

    public GFToolCategory(String aDescription) {
        description = aDescription;
    }

    public Vector getTools() {
        return new Vector(tools);
    }

    public void addTool(GFTool aTool) {
        tools.add(aTool);
        if (defaultTool == null)
            defaultTool = aTool;
        if (palette != null)
            palette.toolAdded(this, aTool);
    }

    public GFTool getDefaultTool() {
        return defaultTool;
    }

    public void setDefaultTool(GFTool aTool) {
        defaultTool = aTool;
    }
}
