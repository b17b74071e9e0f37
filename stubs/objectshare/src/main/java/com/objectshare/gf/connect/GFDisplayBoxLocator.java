// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/**
 * A point relative to the target's display box: left + width * xRatio + xOffset, and the same
 * downwards.
 */
public class GFDisplayBoxLocator extends GFLocator {
    protected GFGO target;
    protected float xRatio, yRatio, xOffset, yOffset;

    public GFDisplayBoxLocator(GFGO target, float xRatio, float yRatio, float xOffset, float yOffset) {
        this.target = target;
        setRatiosAndOffsets(xRatio, yRatio, xOffset, yOffset);
    }

    public static GFLocator centerOf(GFGO go) {
        return new GFDisplayBoxLocator(go, 0.5f, 0.5f, 0, 0);
    }

    public static GFLocator topCenterOf(GFGO go) {
        return new GFDisplayBoxLocator(go, 0.5f, 0, 0, 0);
    }

    public static GFLocator bottomCenterOf(GFGO go) {
        return new GFDisplayBoxLocator(go, 0.5f, 1, 0, 0);
    }

    public static GFLocator leftCenterOf(GFGO go) {
        return new GFDisplayBoxLocator(go, 0, 0.5f, 0, 0);
    }

    public static GFLocator rightCenterOf(GFGO go) {
        return new GFDisplayBoxLocator(go, 1, 0.5f, 0, 0);
    }

    public GF2DPoint toPoint() {
        GF2DRectangle b = target.displayBox();
        return new GF2DPoint(b.x + b.width * xRatio + xOffset, b.y + b.height * yRatio + yOffset);
    }

    public GFGO getTarget() {
        return target;
    }

    public void setRatiosAndOffsets(float xRatio, float yRatio, float xOffset, float yOffset) {
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public float getXRatio() {
        return xRatio;
    }

    public float getYRatio() {
        return yRatio;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public GFLocator copyForTarget(GFGO newTarget) {
        return copyForTargetInto(new GFDisplayBoxLocator(newTarget, xRatio, yRatio, xOffset, yOffset));
    }

    public boolean equals(Object o) {
        if (!(o instanceof GFDisplayBoxLocator))
            return false;
        GFDisplayBoxLocator l = (GFDisplayBoxLocator) o;
        return l.target == target && l.xRatio == xRatio && l.yRatio == yRatio && l.xOffset == xOffset
            && l.yOffset == yOffset;
    }

    public int hashCode() {
        return System.identityHashCode(target) + Float.floatToIntBits(xRatio) * 7 + Float.floatToIntBits(yRatio) * 31;
    }
}
