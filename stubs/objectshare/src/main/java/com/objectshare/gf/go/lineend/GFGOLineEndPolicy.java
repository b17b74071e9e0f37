// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;
import java.io.Serializable;

/** Decides where and how a GO line end's object is shown at the end of its line. */
public class GFGOLineEndPolicy implements Serializable, Cloneable {
    protected transient GFLineEnd lineEnd;

    public GFLineEnd getLineEnd() {
        return lineEnd;
    }

    public void setLineEnd(GFLineEnd lineEnd) {
        this.lineEnd = lineEnd;
    }

    /** Radians from the end point back along the line. */
    public float getTangentialTheta() {
        return lineEnd == null ? 0 : lineEnd.getTangentialTheta();
    }

    /** A copy of aGO centred on the end point. */
    public GF2DGO computeDisplayedGO(GF2DGO aGO) {
        GF2DGO d = (GF2DGO) aGO.copyForCreation();
        if (lineEnd != null)
            d.translateCenter(lineEnd.getPoint());
        return d;
    }

    /** The same policy for another line end. */
    public GFGOLineEndPolicy copyForLineEnd() {
        try {
            GFGOLineEndPolicy c = (GFGOLineEndPolicy) clone();
            c.lineEnd = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
