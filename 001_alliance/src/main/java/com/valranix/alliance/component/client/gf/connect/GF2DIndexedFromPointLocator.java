/*
 * Places a point between one indexed vertex of a target shape and a neighbouring vertex, then
 * shifts it by fixed x and y offsets. percentOffset scales the vector to the next vertex when it
 * is zero or positive, and the vector to the previous vertex when it is negative. Equality and
 * copying carry this fraction along with the state the superclass handles.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.connect.GF2DIndexedPointLocator;
import com.objectshare.gf.connect.GFLocator;
import com.objectshare.gf.go.GF2DIndexedPointGO;

public class GF2DIndexedFromPointLocator extends GF2DIndexedPointLocator {
	/**
	 * The fraction used by constructors that take none; zero puts the point on the indexed vertex
	 * itself.
	 */
	public static float defaultPercentOffset = 0;

	protected float percentOffset;

	public GF2DIndexedFromPointLocator(GF2DIndexedPointGO newTarget, int newPointIndex) {
		this(newTarget, newPointIndex, defaultXOffset, defaultYOffset);
	}
	public GF2DIndexedFromPointLocator(GF2DIndexedPointGO newTarget, int newPointIndex, float newXOffset, float newYOffset) {
		this(newTarget, newPointIndex, newXOffset, newYOffset, defaultPercentOffset);
	}
	public GF2DIndexedFromPointLocator(GF2DIndexedPointGO newTarget, int newPointIndex, float newXOffset, float newYOffset, float newPercentOffset) {
		super(newTarget, newPointIndex, newXOffset, newYOffset);
		percentOffset = newPercentOffset;
	}
	
	public GF2DPoint toPoint() {
		GF2DPoint p1 = target.getPoint(pointIndex);
		// Example: with index 2, percentOffset 0.5, vertex 2 at (0,0), vertex 3 at (10,4) and zero
		// offsets, the result is (5,2). The neighbouring index is not range-checked here.
		GF2DPoint p2 = target.getPoint(pointIndex + (percentOffset >= 0 ? 1 : -1));
		float x, y;
		x = p1.x + (p2.x - p1.x) * percentOffset + xOffset;
		y = p1.y + (p2.y - p1.y) * percentOffset + yOffset;
		return new GF2DPoint(x, y);
	}
	
	/**
	 * Superclass equality must hold first. Between two instances of this class, the fractions must
	 * then be exactly equal as floats.
	 */
	public boolean equals(Object obj) {
		if (!(super.equals(obj))) {
			return false;
		} else {
			// a plain indexed point locator matches only when there is no percent offset
			if (!(obj instanceof GF2DIndexedFromPointLocator)) {
				if (percentOffset == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				GF2DIndexedFromPointLocator locator = (GF2DIndexedFromPointLocator) obj;
				if (percentOffset == locator.percentOffset) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Casts the target locator to this class, lets the superclass copy its state, and then adds
	 * the fraction. Passing a locator of another type throws ClassCastException.
	 */
	protected GFLocator copyForTargetInto(GFLocator aLocator) {
		GF2DIndexedFromPointLocator pointLocator = (GF2DIndexedFromPointLocator) aLocator;
		super.copyForTargetInto(aLocator);
		pointLocator.percentOffset = percentOffset;
		return aLocator;
	}

	
	/**
	 * Creates a locator for the new target with the same point index, then has copyForTargetInto
	 * fill in the remaining state, including the fraction. newTarget must be a GF2DIndexedPointGO.
	 */
	public GFLocator copyForTarget(GFGO newTarget) {
		return copyForTargetInto(new GF2DIndexedFromPointLocator((GF2DIndexedPointGO) newTarget, pointIndex));
	}

}
