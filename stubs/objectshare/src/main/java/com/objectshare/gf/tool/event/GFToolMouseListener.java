// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Told of each click (press and release at one place) a tool gets. */
public interface GFToolMouseListener extends EventListener {
    void toolMouseClick(GFToolMouseEvent anEvent);
}
