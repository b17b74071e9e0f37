// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import java.util.EventListener;

/** Whatever takes the mouse events of a drawing in place of a tool: a sub tool or a handle. */
public interface GFUIEventListener extends EventListener {
    void processMouseDown(GFDrawingMouseEvent anEvent);

    void processMouseDrag(GFDrawingMouseEvent anEvent);

    void processMouseUp(GFDrawingMouseEvent anEvent);

    void processMouseMove(GFDrawingMouseEvent anEvent);
}
