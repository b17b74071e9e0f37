// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.util.EventListener;

public interface GFGOHandleListener extends EventListener {
    void goNeedsHandles(GFGOHandleEvent e);

    void goNeedsPositionHandle(GFGOHandleEvent e);

    void goNeedsStartConnectionHandles(GFGOHandleEvent e);

    void goNeedsEndConnectionHandles(GFGOHandleEvent e);
}
