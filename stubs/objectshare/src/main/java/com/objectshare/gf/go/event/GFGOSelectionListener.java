// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.util.EventListener;

public interface GFGOSelectionListener extends EventListener {
    void aboutToSelectGO(GFGOSelectingEvent e);

    void goSelected(GFGOEvent e);

    void goUnselected(GFGOEvent e);
}
