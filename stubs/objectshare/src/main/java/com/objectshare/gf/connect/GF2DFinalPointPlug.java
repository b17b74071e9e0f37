// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.go.GF2DIndexedPointGO;

/** Moves the last point of its target. */
public class GF2DFinalPointPlug extends GF2DIndexedPointPlug {
    public GF2DFinalPointPlug(GF2DIndexedPointGO target) {
        super(target, -1);
    }

    protected int pointIndex() {
        return ((GF2DIndexedPointGO) target).getNumPoints() - 1;
    }
}
