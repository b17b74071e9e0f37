// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Listener of a connection tool, with empty methods to override. */
public class GFConnectionToolAdapter implements EventListener {
    public void toolConnectionAboutToStart(GFConnectionPreStartEvent anEvent) {
    }

    public void toolConnectionStarting(GFConnectionStartingEvent anEvent) {
    }

    public void toolConnectionEnding(GFConnectionEndingEvent anEvent) {
    }
}
