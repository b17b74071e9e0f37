// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;

/** Puts the object's edge on the end point, lying along the line. */
public class GFEdgeLineEndPolicy extends GFAbstractLineEndPolicy {
    public GF2DGO computeDisplayedGO(GF2DGO aGO) {
        return placeEdgeAt(aGO);
    }
}
