// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import java.io.Serializable;

/** Finds a point on (or relative to) a target object. */
public abstract class GFLocator implements Serializable {
    public abstract GF2DPoint toPoint();

    public abstract GFGO getTarget();

    /** The same locator on another object. */
    public abstract GFLocator copyForTarget(GFGO newTarget);

    /** Copies this locator's settings into aLocator (of this class) and answers it. */
    protected GFLocator copyForTargetInto(GFLocator aLocator) {
        return aLocator;
    }
}
