// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.GFUnsortedGOArray;

/**
 * Asks listeners for the handles of an object. It starts with the object's default handles (or
 * its one default handle); listeners may add, replace or clear them.
 */
public class GFGOHandleEvent extends GFGOEvent {
    protected GFGOArray handles;

    public GFGOHandleEvent(GFGO go, GFGOArray handles) {
        super(go);
        this.handles = handles != null ? handles : new GFUnsortedGOArray();
    }

    public GFGOArray getHandles() {
        return handles;
    }

    public void setHandles(GFGOArray handles) {
        this.handles = handles != null ? handles : new GFUnsortedGOArray();
    }

    public void addHandle(GFHandle h) {
        handles.add(h);
    }

    /** Makes h the only handle; null leaves none. */
    public void setHandle(GFHandle h) {
        handles = new GFUnsortedGOArray();
        if (h != null)
            handles.add(h);
    }

    /** The one handle asked for by goNeedsPositionHandle, or null. */
    public GFHandle getHandle() {
        return handles.size() > 0 ? (GFHandle) handles.elementAt(0) : null;
    }
}
