// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;

/** Centres the object on the end point without turning it. */
public class GFSimpleLineEndPolicy extends GFAbstractLineEndPolicy {
    public GF2DGO computeDisplayedGO(GF2DGO aGO) {
        GF2DGO d = (GF2DGO) aGO.copyForCreation();
        d.translateCenter(getLineEnd().getPoint());
        return d;
    }
}
