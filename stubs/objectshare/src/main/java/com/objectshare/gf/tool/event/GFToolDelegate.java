// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFUIEventListener;

/** Something a tool hands its mouse events to for a while, such as a handle. */
public class GFToolDelegate implements GFUIEventListener {
    protected final GFUIEventListener target;

    public GFToolDelegate(GFUIEventListener target) {
        this.target = target;
    }

    public GFUIEventListener getTarget() {
        return target;
    }

    public void processMouseDown(GFDrawingMouseEvent anEvent) {
        target.processMouseDown(anEvent);
    }

    public void processMouseDrag(GFDrawingMouseEvent anEvent) {
        target.processMouseDrag(anEvent);
    }

    public void processMouseUp(GFDrawingMouseEvent anEvent) {
        target.processMouseUp(anEvent);
    }

    public void processMouseMove(GFDrawingMouseEvent anEvent) {
        target.processMouseMove(anEvent);
    }
}
