package com.valranix.alliance.component.client.gf.go.adapter;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.adapter.GF2DGridConstraint;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;

/**
 * Uses the center of a GF2DGO to constrain it to a grid.  This class
 * functions like its superclass except that it uses the displayCenter of the
 * GF2DGO to constrain to grid.
 */
public class GF2DGridCenterConstraint extends GF2DGridConstraint {
	
/**
 * The spacing and origin are not set here, so they keep whatever values the superclass constructor
 * gives them.
 */
public GF2DGridCenterConstraint() {
	
}

public GF2DGridCenterConstraint(GF2DDimension grid) {
	// The grid origin defaults to (0,0).
	this(grid, new GF2DPoint(0,0));
}

public GF2DGridCenterConstraint(float gridX, float gridY) {
	this(new GF2DDimension(gridX, gridY));
}

public GF2DGridCenterConstraint(float gridX, float gridY, float originX, float originY) {
	this(new GF2DDimension(gridX, gridY), new GF2DPoint(originX, originY));
}

public GF2DGridCenterConstraint(GF2DDimension grid, GF2DPoint origin) {
	setGridSpacing(grid);
	setGridOrigin(origin);
}

	/**
	 * Overridden because we want to use the center of the GF2DGO, rather than its
	 * origin, in order to constrain it.  The translation is adjusted so that the
	 * new center of the object lands on the closest point of the grid.
	 */
	public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
		// nothing to do if translations are not constrained
		if (!getConstrainTranslation())
			return;
		
		// both size and location of the object are available, so we can query that		
		GF2DGO go = anEvent.getGraphicObject();
				
		// these inquiries return coordinates in the "projected" reference system of the underlying	
		// system
		GF2DPoint oldCenter = go.displayCenter();
		// The translation is an offset relative to the current position, not a target point.
		GF2DPoint oldTranslation = anEvent.getTranslation();

		// the new center, if translation is allowed, is
		GF2DPoint newCenter = oldCenter.translateBy(oldTranslation);

		// translate the newCenter to the nearest grid point
		GF2DPoint constrainedCenter = constrainToGrid(newCenter);

		// determine how far the center got constrained and 
		// revise the translation offset accordingly
		GF2DPoint centerTranslation = constrainedCenter.subtract(oldCenter);
		
		// The new translation is measured from the old center, so it stays an offset. For example,
		// with the center at (12,7) and a drag of (5,0), the new center is (17,7). If the grid
		// snaps that to (20,10), the translation becomes (8,3).
		anEvent.setTranslation(centerTranslation);
	}

}
