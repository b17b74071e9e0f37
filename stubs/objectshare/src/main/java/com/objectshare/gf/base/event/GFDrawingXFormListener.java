// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import java.util.EventListener;

/** Told when the world port (scrolling) of a drawing manager changes. */
public interface GFDrawingXFormListener extends EventListener {
    void drawingTransformChanged(GFDrawingEvent anEvent);
}
