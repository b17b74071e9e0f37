/*
 * Returns the bounding box of the given rectangles after each one is grown by aRect's width on its
 * left and right sides and by aRect's height on its top and bottom. When the collection is empty,
 * it returns aRect's own bounds. The class has no fields, so serialization only uses the default
 * mechanism.
 */
package com.valranix.alliance.component.client.gf.connect;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class OverlapBoundedConstraintRect  implements ConstraintRect, Serializable {
	static final long serialVersionUID = -4497368830326202818L;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	public GF2DRectangle getConstraintRect(GF2DRectangle aRect, Collection theRects) {
		float minX, minY, maxX, maxY;
		if (theRects.size() != 0) {
			minX = Float.MAX_VALUE;
			minY = Float.MAX_VALUE;
			maxX = -Float.MAX_VALUE;
			maxY = -Float.MAX_VALUE;
			for (Iterator i = theRects.iterator(); i.hasNext(); ) {
				GF2DRectangle theRect = (GF2DRectangle) i.next();
				// Example: aRect of size 4x2 and a single rectangle (10,10,6,6) give minX 6, minY
				// 8, maxX 20 and maxY 18, so the result is (6,8,14,10). aRect's position is used
				// only in the empty case.
				minX = Math.min(minX, theRect.x - aRect.width);
				minY = Math.min(minY, theRect.y - aRect.height);
				maxX = Math.max(maxX, theRect.x + theRect.width + aRect.width);
				maxY = Math.max(maxY, theRect.y + theRect.height + aRect.height);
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
