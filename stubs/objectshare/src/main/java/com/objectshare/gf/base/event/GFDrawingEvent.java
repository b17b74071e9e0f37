// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import com.objectshare.gf.base.GFDrawingManager;
import java.util.EventObject;

/** An event about a drawing manager: its selection or its world-to-view transform changed. */
public class GFDrawingEvent extends EventObject {
    public GFDrawingEvent(GFDrawingManager manager) {
        super(manager);
    }

    public GFDrawingManager getManager() {
        return (GFDrawingManager) getSource();
    }
}
