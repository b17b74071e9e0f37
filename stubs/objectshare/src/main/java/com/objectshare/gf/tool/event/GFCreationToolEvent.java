// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.tool.GFTool;

/** A creation tool has created an object, or finished creating it. */
public class GFCreationToolEvent extends GFToolEvent {
    protected GFGO graphicObject;

    public GFCreationToolEvent(GFTool tool, GFGO graphicObject) {
        super(tool);
        this.graphicObject = graphicObject;
    }

    public GFGO getGraphicObject() {
        return graphicObject;
    }
}
