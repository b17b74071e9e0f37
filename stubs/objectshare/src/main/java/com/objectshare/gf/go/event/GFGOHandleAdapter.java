// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.io.Serializable;

public class GFGOHandleAdapter implements GFGOHandleListener, Serializable {
    public void goNeedsHandles(GFGOHandleEvent e) {
    }

    public void goNeedsPositionHandle(GFGOHandleEvent e) {
    }

    public void goNeedsStartConnectionHandles(GFGOHandleEvent e) {
    }

    public void goNeedsEndConnectionHandles(GFGOHandleEvent e) {
    }
}
