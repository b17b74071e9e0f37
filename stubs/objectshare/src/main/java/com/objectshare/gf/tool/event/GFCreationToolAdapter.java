// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

public class GFCreationToolAdapter implements GFCreationToolListener {
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    }

    public void toolCreatedGO(GFCreationToolEvent anEvent) {
    }

    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
    }
}
