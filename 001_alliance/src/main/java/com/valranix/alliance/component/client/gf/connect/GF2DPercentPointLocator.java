/*
 * Finds the point that lies a given fraction of the way along a target's whole polyline, measured
 * from its first vertex, and then shifts it by fixed x and y offsets. The fraction is pinned to
 * the range 0 to 1 at construction. toPoint walks the segments twice: first to sum their lengths,
 * then to find the segment that contains the wanted distance and interpolate within it. Equality
 * and copying carry the fraction along with the superclass state.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.connect.GF2DIndexedPointLocator;
import com.objectshare.gf.connect.GFLocator;
import com.objectshare.gf.go.GF2DIndexedPointGO;

public class GF2DPercentPointLocator extends GF2DIndexedPointLocator {
	/**
	 * The fraction used by constructors that take none; zero places the point on the first vertex.
	 */
	public static float defaultPercentOffset = 0;

	protected float percentOffset;

	public GF2DPercentPointLocator(GF2DIndexedPointGO newTarget, float newPercentOffset) {
		this(newTarget, defaultXOffset, defaultYOffset, newPercentOffset);
	}
	
	public GF2DPercentPointLocator(GF2DIndexedPointGO newTarget, float newXOffset, float newYOffset) {
		this(newTarget, newXOffset, newYOffset, defaultPercentOffset);
	}
	
	public GF2DPercentPointLocator(GF2DIndexedPointGO newTarget, float newXOffset, float newYOffset, float newPercentOffset) {
		// The point index is fixed at 0, because the position comes from the whole polyline rather
		// than from one vertex.
		super(newTarget, 0, newXOffset, newYOffset);
		// Pinned to 0..1. For example, -5 becomes 0.
		percentOffset = Math.min(1.0f, Math.max(0.0f, newPercentOffset));
	}
	
	public GF2DPoint toPoint() {
		int nPoints = target.getNumPoints();
		if (nPoints == 0) {
			// With no vertices, the result is just the offsets, as if the point were placed at the
			// origin.
			return new GF2DPoint(xOffset, yOffset);
		} else if (nPoints == 1 || percentOffset == 0) {
			// With a single vertex or a zero fraction, the result is the first vertex plus the
			// offsets, without measuring any segment.
			return target.getPoint(0).add(xOffset, yOffset);
		} else if (percentOffset == 1) {
		  // A fraction of 1 lands exactly on the last vertex without summing lengths.
		  return target.getPoint(nPoints - 1).add(xOffset, yOffset);	
		} else {
			// find total length of multi-polyline
			float length = 0;
			GF2DPoint afterPoint = target.getPoint(0);
			for (int i = 1; i < nPoints; i++) {
				GF2DPoint beforePoint = afterPoint;
				afterPoint = target.getPoint(i);
				float length_x = afterPoint.x - beforePoint.x;
				float length_y = afterPoint.y - beforePoint.y;
				// Math.sqrt returns a double, and the compound assignment narrows it back to
				// float. Example: vertices (0,0), (3,4) and (3,10) give segment lengths 5 and 6,
				// for a total of 11.
				length += Math.sqrt(length_x * length_x + length_y * length_y);
			}
			float percentDistance = length * percentOffset;
			// A zero total length, for example when all vertices coincide, returns the first
			// vertex here instead of entering the interpolation below.
			if (percentDistance == 0) {
				return target.getPoint(0).add(xOffset, yOffset);
			}
			// now find the x, y at the distance
			length = 0;
			GF2DPoint beforePoint;
			beforePoint = afterPoint = target.getPoint(0);
			// A placeholder value that the loop replaces once a segment reaches the wanted
			// distance.
			float percentFromPoint = 100;
			for (int i = 1; i < nPoints; i++) {
				beforePoint = afterPoint;
				afterPoint = target.getPoint(i);
				float lengthX = afterPoint.x - beforePoint.x;
				float lengthY = afterPoint.y - beforePoint.y;
				float newLength = length + (float)Math.sqrt(lengthX * lengthX + lengthY * lengthY);
				// newLength - length is positive at this point, because length was still below the
				// distance. Example: with the vertices above and a fraction of 0.5, the distance
				// is 5.5. The first segment ends at 5 and the second at 11, so percentFromPoint is
				// (5.5-5)/6, about 0.083, and the point is (3, 4.5) plus the offsets.
				if (newLength >= percentDistance) {
					percentFromPoint = (percentDistance - length) / (newLength - length);
					break;
				}
				length = newLength;
			}
			float x, y;
			x = beforePoint.x + (afterPoint.x - beforePoint.x) * percentFromPoint + xOffset;
			y = beforePoint.y + (afterPoint.y - beforePoint.y) * percentFromPoint + yOffset;
			return new GF2DPoint(x, y);
		}
	}
	
	/**
	 * Only another GF2DPercentPointLocator can match; it needs superclass equality and an exactly
	 * equal fraction.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GF2DPercentPointLocator) {
			if (!super.equals(obj)) {
				return false;
			} else {
				GF2DPercentPointLocator locator = (GF2DPercentPointLocator) obj;
				if (percentOffset == locator.percentOffset) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * The superclass copies its part first, and then the fraction is set. Any locator that is not
	 * of this class throws ClassCastException at the cast.
	 */
	protected GFLocator copyForTargetInto(GFLocator aLocator) {
		GF2DPercentPointLocator pointLocator = (GF2DPercentPointLocator) aLocator;
		super.copyForTargetInto(aLocator);
		pointLocator.percentOffset = percentOffset;
		return aLocator;
	}

	
	/**
	 * The int pointIndex binds to the constructor that takes a float fraction. copyForTargetInto
	 * then overwrites that fraction, so the copy ends up with this locator's value.
	 */
	public GFLocator copyForTarget(GFGO newTarget) {
		return copyForTargetInto(new GF2DPercentPointLocator((GF2DIndexedPointGO) newTarget, pointIndex));
	}

}
