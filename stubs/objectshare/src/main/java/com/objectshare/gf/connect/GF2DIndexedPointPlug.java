// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GF2DIndexedPointGO;

/** Moves the point number index of its target (a line made of points). */
public class GF2DIndexedPointPlug extends GF2DPlug {
    protected int index;

    public GF2DIndexedPointPlug(GF2DIndexedPointGO target, int index) {
        super(target);
        this.index = index;
    }

    protected int pointIndex() {
        return index;
    }

    public void plugTo(GF2DPoint p) {
        GF2DIndexedPointGO go = (GF2DIndexedPointGO) target;
        int i = pointIndex();
        if (!p.equals(go.getPoint(i)))
            go.setPoint(i, p);
    }
}
