/*
 * Checks that GF2DGridCenterConstraint, added as a location listener with a 10 by 10 grid, snaps a
 * moved object so that its center sits on the nearest grid point.
 */
package com.valranix.alliance.component.client.gf.go.adapter;

import static org.junit.Assert.assertEquals;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFRectangleGO;
import org.junit.Test;

public class GF2DGridCenterConstraintTest {
    @Test
    public void movedObjectLandsWithItsCenterOnTheNearestGridPoint() {
        GFRectangleGO go = new GFRectangleGO(2, 2, 10, 10);
        go.addLocationListener(new GF2DGridCenterConstraint(10, 10));
        // centre (7,7) dragged by (5,0) would be (12,7); the grid point nearest to it is (10,10)
        go.translate(5, 0);
        assertEquals(new GF2DPoint(10, 10), go.displayCenter());
    }
}
