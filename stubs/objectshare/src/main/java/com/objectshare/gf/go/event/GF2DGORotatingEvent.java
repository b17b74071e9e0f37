// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Sent before a rotation by an angle (radians) around a centre. */
public class GF2DGORotatingEvent extends GF2DGOEvent {
    protected float theta;
    protected GF2DPoint center;

    public GF2DGORotatingEvent(GF2DGO go, float theta, GF2DPoint center) {
        super(go);
        this.theta = theta;
        this.center = center;
    }

    public float getTheta() {
        return theta;
    }

    public GF2DPoint getCenter() {
        return center;
    }
}
