// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GF2DIndexedPointGO;

/** The point number pointIndex of an object made of points, moved by the offsets. */
public class GF2DIndexedPointLocator extends GFLocator {
    public static float defaultXOffset = 0, defaultYOffset = 0;

    protected GF2DIndexedPointGO target;
    protected int pointIndex;
    protected float xOffset, yOffset;

    public GF2DIndexedPointLocator(GF2DIndexedPointGO target, int pointIndex, float xOffset, float yOffset) {
        this.target = target;
        this.pointIndex = pointIndex;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public GF2DIndexedPointLocator(GF2DIndexedPointGO target, int pointIndex) {
        this(target, pointIndex, defaultXOffset, defaultYOffset);
    }

    public GF2DPoint toPoint() {
        return target.getPoint(pointIndex).add(xOffset, yOffset);
    }

    public GFGO getTarget() {
        return target;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public GFLocator copyForTarget(GFGO newTarget) {
        return copyForTargetInto(new GF2DIndexedPointLocator((GF2DIndexedPointGO) newTarget, pointIndex));
    }

    protected GFLocator copyForTargetInto(GFLocator aLocator) {
        GF2DIndexedPointLocator l = (GF2DIndexedPointLocator) aLocator;
        l.pointIndex = pointIndex;
        l.xOffset = xOffset;
        l.yOffset = yOffset;
        return l;
    }

    public boolean equals(Object o) {
        if (!(o instanceof GF2DIndexedPointLocator))
            return false;
        GF2DIndexedPointLocator l = (GF2DIndexedPointLocator) o;
        return l.target == target && l.pointIndex == pointIndex && l.xOffset == xOffset && l.yOffset == yOffset;
    }

    public int hashCode() {
        return System.identityHashCode(target) + pointIndex;
    }
}
