/*
 * Computes the bounding box that encloses every rectangle in a collection. When the collection is
 * empty, it falls back to the given rectangle's own bounds. The class has no fields, so its custom
 * serialization hooks only run the default mechanism.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class EnclosedBoundedConstraintRect implements ConstraintRect, Serializable {
	static final long serialVersionUID = -4155523731362556029L;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	public GF2DRectangle getConstraintRect(GF2DRectangle aRect, Collection theRects) {
		float minX, minY, maxX, maxY;
		// Each element is cast to GF2DRectangle. aRect is read only when the collection is empty.
		// Example: the rectangles (0,0,10,10) and (20,5,5,5) give minX 0, minY 0, maxX 25 and maxY
		// 10, so the result is (0,0,25,10).
		if (theRects.size() != 0) {
			// The bounds start at the opposite float extremes so that the first rectangle replaces
			// all four of them.
			minX = Float.MAX_VALUE;
			minY = Float.MAX_VALUE;
			maxX = -Float.MAX_VALUE;
			maxY = -Float.MAX_VALUE;
			for (Iterator i = theRects.iterator(); i.hasNext(); ) {
				GF2DRectangle theRect = (GF2DRectangle) i.next();
				minX = Math.min(minX, theRect.x);
				minY = Math.min(minY, theRect.y);
				maxX = Math.max(maxX, theRect.x + theRect.width);
				maxY = Math.max(maxY, theRect.y + theRect.height);
			}
		} else {
			minX = aRect.x;
			minY = aRect.y;
			maxX = aRect.x + aRect.width;
			maxY = aRect.y + aRect.height;
		}
		return new GF2DRectangle(minX, minY, maxX - minX, maxY - minY);
	}
	
}
