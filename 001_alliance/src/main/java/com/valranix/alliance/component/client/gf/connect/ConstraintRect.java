/*
 * Declares a single operation that derives a constraint rectangle from one rectangle and a
 * collection of rectangles.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.util.Collection;

public interface ConstraintRect {
	public GF2DRectangle getConstraintRect(GF2DRectangle aRect, Collection theRects);
}
