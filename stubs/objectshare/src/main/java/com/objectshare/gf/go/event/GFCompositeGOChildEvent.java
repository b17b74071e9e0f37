// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFGO;

/** Names a composite and the child being added to it or removed from it. */
public class GFCompositeGOChildEvent extends GFGOEvent {
    protected GFGO child;

    public GFCompositeGOChildEvent(GFCompositeGO composite, GFGO child) {
        super(composite);
        this.child = child;
    }

    public GFCompositeGO getCompositeGO() {
        return (GFCompositeGO) getSource();
    }

    public GFGO getChildGO() {
        return child;
    }
}
