// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFGO;

/** Sent before an object is selected; a listener may veto. */
public class GFGOSelectingEvent extends GFGOEvent {
    protected boolean vetoed;

    public GFGOSelectingEvent(GFGO go) {
        super(go);
    }

    public void veto() {
        vetoed = true;
    }

    public boolean isVetoed() {
        return vetoed;
    }
}
