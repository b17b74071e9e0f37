// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import java.util.EventListener;

public interface GFCreationToolListener extends EventListener {
    void toolCreatingGO(GFCreatingGOEvent anEvent);

    void toolCreatedGO(GFCreationToolEvent anEvent);

    void toolGOCreationCompleted(GFCreationToolEvent anEvent);
}
