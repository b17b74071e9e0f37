// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.tool.GFTool;
import java.util.EventObject;

/** An event of a tool (for instance: it has completed its work). */
public class GFToolEvent extends EventObject {
    public GFToolEvent(GFTool tool) {
        super(tool);
    }

    public GFTool getTool() {
        return (GFTool) getSource();
    }
}
