package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.io.Serializable;
import java.util.Collection;

/**
 * No constraint: the rectangle returned covers the whole drawing plane, so an annotation may move
 * anywhere. Its edges are at +/- Float.MAX_VALUE/2, so that x + width does not overflow.
 */
public class UnboundedConstraintRect implements ConstraintRect, Serializable {
	static final long serialVersionUID = -2236512405528366981L;

	public GF2DRectangle getConstraintRect(GF2DRectangle aRect, Collection theRects) {
		return new GF2DRectangle(-Float.MAX_VALUE / 2, -Float.MAX_VALUE / 2, Float.MAX_VALUE, Float.MAX_VALUE);
	}
}
