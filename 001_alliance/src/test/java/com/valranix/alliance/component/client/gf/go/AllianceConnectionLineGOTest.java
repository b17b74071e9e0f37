/*
 * Checks connection lines against the GF framework's connectors. Each GF2DConnector pairs a
 * locator, which reads a point from one object, with a plug, which writes that point into another
 * object, so moving the located object moves the plugged end. The tests also check that a percent
 * locator holds a label at a share of a line, that a copied link keeps its label info, and that
 * the Bezier routing passes through the joint between its curves.
 */
package com.valranix.alliance.component.client.gf.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GF2DCenteringPlug;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DFinalPointPlug;
import com.objectshare.gf.connect.GF2DIndexedPointPlug;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.go.GFRectangleGO;
import com.valranix.alliance.component.client.gf.connect.ConnectConstraintConnector;
import com.valranix.alliance.component.client.gf.connect.GF2DPercentPointLocator;
import java.util.Arrays;
import org.junit.Test;

public class AllianceConnectionLineGOTest {
    @Test
    public void connectedLineFollowsTheObjectsItIsAttachedTo() {
        GFRectangleGO source = new GFRectangleGO(0, 0, 20, 20);
        GFRectangleGO target = new GFRectangleGO(100, 0, 20, 20);
        AllianceConnectionLineGO line = new AllianceConnectionLineGO(0, 0, 50, 50);
        // Plug index 0 drives the line's first point and the final-point plug drives its last
        // point. The box (0,0,20,20) has its center at (10,10) and the box (100,0,20,20) at
        // (110,10).
        line.setSourceConnector(new GF2DConnector(GFDisplayBoxLocator.centerOf(source), new GF2DIndexedPointPlug(line, 0)));
        line.setTargetConnector(new GF2DConnector(GFDisplayBoxLocator.centerOf(target), new GF2DFinalPointPlug(line)));
        assertEquals(new GF2DPoint(10, 10), line.getStartPoint());
        assertEquals(new GF2DPoint(110, 10), line.getEndPoint());

        // Shifting the target down by 40 moves only the end, to (110,50); the source connector
        // keeps the start at (10,10).
        target.translate(0, 40);
        assertEquals(new GF2DPoint(110, 50), line.getEndPoint());
        assertEquals(new GF2DPoint(10, 10), line.getStartPoint());
    }

    @Test
    public void labelStaysAtItsShareOfTheLineWhenTheLineMoves() {
        GFRectangleGO target = new GFRectangleGO(90, -10, 20, 20);
        AllianceConnectionLineGO line = new AllianceConnectionLineGO(0, 0, 50, 0);
        // The target center (100,0) pulls the line end from (50,0) to (100,0), so half way along
        // the line is (50,0).
        new GF2DConnector(GFDisplayBoxLocator.centerOf(target), new GF2DFinalPointPlug(line));
        GFRectangleGO label = new GFRectangleGO(0, 0, 4, 4);
        // A share of 0.5 places the label's center half way along the line's current length,
        // through the centering plug.
        new ConnectConstraintConnector(new GF2DPercentPointLocator(line, 0.5f), new GF2DCenteringPlug(label));
        assertEquals(new GF2DPoint(50, 0), label.displayCenter());

        // The target center moves to (200,0), so the end follows and half way becomes (100,0); the
        // label is moved again through the connector chain.
        target.translate(100, 0);
        assertEquals(new GF2DPoint(100, 0), label.displayCenter());
    }

    @Test
    public void linkCopiedForCreationIsALinkWithItsLabels() {
        AllianceLinkGO copy = (AllianceLinkGO) new AllianceLinkGO(0, 0, 50, 0).copyForCreation();
        // The copy must be an AllianceLinkGO whose type label info carries a share of exactly 0.5.
        assertEquals(0.5f, copy.getTypeLinkLabelInfo().getOffsetPercent(), 0f);
    }

    @Test
    public void curvedLinePassesThroughTheJointBetweenItsCurves() {
        // The routed Z runs (10,10),(10,60),(50,60),(50,110); the two curves meet at (30,60).
        GF2DPolygon curve = BezierLineConnection.getPolygon(new GF2DRectangle(0, 0, 100, 20), new GF2DPoint(10, 10),
                new GF2DRectangle(40, 100, 20, 20), new GF2DPoint(50, 110));
        assertTrue(Arrays.asList(curve.points).contains(new GF2DPoint(30, 60)));
    }
}
