// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Base of the placing policies: centres the object on the end point and turns it with the line. */
public class GFAbstractLineEndPolicy extends GFGOLineEndPolicy {
    /** Copies this policy's settings into p (of this class) and answers it. */
    protected GFGOLineEndPolicy copyForLineEndInto(GFAbstractLineEndPolicy p) {
        return p;
    }

    public GF2DGO computeDisplayedGO(GF2DGO aGO) {
        GF2DGO d = (GF2DGO) aGO.copyForCreation();
        GF2DPoint p = getLineEnd().getPoint();
        d.translateCenter(p);
        d.rotate(getTangentialTheta(), p);
        return d;
    }

    /** The object with its left edge on the end point, turned to lie along the line. */
    protected GF2DGO placeEdgeAt(GF2DGO aGO) {
        GF2DGO d = (GF2DGO) aGO.copyForCreation();
        GF2DPoint p = getLineEnd().getPoint();
        d.translateCenter(p.add(d.displayExtent().width / 2, 0));
        d.rotate(getTangentialTheta(), p);
        return d;
    }
}
