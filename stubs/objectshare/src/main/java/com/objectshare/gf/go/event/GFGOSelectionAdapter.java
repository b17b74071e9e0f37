// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.io.Serializable;

public class GFGOSelectionAdapter implements GFGOSelectionListener, Serializable {
    public void aboutToSelectGO(GFGOSelectingEvent e) {
    }

    public void goSelected(GFGOEvent e) {
    }

    public void goUnselected(GFGOEvent e) {
    }
}
