// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Keeps the target centred on the connection point. */
public class GF2DCenteringPlug extends GF2DPlug {
    public GF2DCenteringPlug(GF2DGO target) {
        super(target);
    }

    public void plugTo(GF2DPoint p) {
        if (!p.equals(target.displayCenter()))
            target.translateCenter(p);
    }
}
