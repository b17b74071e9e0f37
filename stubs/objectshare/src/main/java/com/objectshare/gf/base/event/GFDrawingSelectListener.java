// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import java.util.EventListener;

/** Told when the selection of a drawing manager changes. */
public interface GFDrawingSelectListener extends EventListener {
    void drawingSelectionChanged(GFDrawingEvent anEvent);
}
