// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import java.io.Serializable;

/** The moved side of a connector: brings (a part of) its target to a point. */
public abstract class GF2DPlug implements Serializable {
    protected GF2DGO target;

    protected GF2DPlug(GF2DGO target) {
        this.target = target;
    }

    public GF2DGO getTarget() {
        return target;
    }

    /** Moves the target so that its plugged part is at p. */
    public abstract void plugTo(GF2DPoint p);
}
