// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GF2DGO;

/** Tells that a 2-D object was translated, reshaped or rotated. */
public class GF2DGOEvent extends GFGOEvent {
    public GF2DGOEvent(GF2DGO go) {
        super(go);
    }

    public GF2DGO getGraphicObject() {
        return (GF2DGO) getSource();
    }
}
