// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;

/** Puts an arrow head's tip (its left edge) on the end point, pointing out of the line. */
public class GFArrowLineEndPolicy extends GFAbstractLineEndPolicy {
    public GF2DGO computeDisplayedGO(GF2DGO aGO) {
        return placeEdgeAt(aGO);
    }
}
