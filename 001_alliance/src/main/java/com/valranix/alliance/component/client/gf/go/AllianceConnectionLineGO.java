/*
 * A polyline figure whose point list is rebuilt from its connector style each time its polygon is
 * set: cut down to its two ends for straight, or computed by the routed or curved helper between
 * the two ends. setConnectorStyle and setLine both go through the inherited setPolygon, whose call
 * into the overridden basicSetPolygon picks the adjust method for the current style. The routed
 * and curved shapes are given display boxes taken from the source and target connectors, or a
 * 3-by-3 box at the end point when a connector is null. Only the first and last points accept
 * setPoint or carry handles.
 */
package com.valranix.alliance.component.client.gf.go;

import com.valranix.alliance.component.client.gf.connect.GF2DPercentPointLocator;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.connect.GFConnector;
import com.objectshare.gf.go.GFPolylineGO;
import com.objectshare.gf.go.lineend.GFLineEnd;
import com.objectshare.gf.tool.GF2DPointCreationHandle;
import com.objectshare.gf.tool.GF2DPointHandle;

public class AllianceConnectionLineGO extends GFPolylineGO 
{

	/**
	 * Style codes read by basicSetPolygon; setConnectorStyle ignores any other value.
	 */
	public static final int STRAIGHT_CONNECTOR = 0;
	public static final int ROUTED_CONNECTOR = 1;
	public static final int CURVED_CONNECTOR = 2;

	/**
	 * Read on every reshape to pick the adjust method; straight until changed.
	 */
	protected int connectorStyle = STRAIGHT_CONNECTOR;
	/**
	 * Either connector may be null, in which case a small box around that end point stands in for
	 * its display box.
	 */
	GFConnector  sourceConnector;
	GFConnector  targetConnector;

	public AllianceConnectionLineGO(float x1, float y1, float x2, float y2)
	{
		this(new GF2DPoint(x1, y1), new GF2DPoint(x2, y2));
	}

	public AllianceConnectionLineGO(GF2DPoint start, GF2DPoint end)
	{
		super(start, end);
	}

	public AllianceConnectionLineGO(GF2DVector line)
	{
		this(line.p1, line.p2);
	}

	protected AllianceConnectionLineGO()
	{
	}



	//---- Public methods ----

	public void setConnectorStyle(int style) 
	{
		switch (style) 
		{
			case STRAIGHT_CONNECTOR:
			case ROUTED_CONNECTOR:
			case CURVED_CONNECTOR:
				// Must be assigned before the reshape below, because basicSetPolygon reads
				// connectorStyle to choose the shape.
				connectorStyle = style;
				// This is the way to force shape change (invoke basicSetPolygon())
				super.setPolygon(polygon);
			break;
			// An unknown code changes neither the style nor the shape.
			default:
 				;
		}
	}

	public int getConnectorStyle()
	{
		return connectorStyle;
	}


	/**
   * Copies the connector style along with the inherited state.
   */
	protected GFGO copyForCreationInto(GFGO aGO)
	{
		// The cast assumes aGO is an AllianceConnectionLineGO, as copyForCreation supplies; any
		// other type throws ClassCastException.
		super.copyForCreationInto(aGO);
		AllianceConnectionLineGO poly = (AllianceConnectionLineGO) aGO;
		poly.connectorStyle = connectorStyle;
		return aGO;
	}

	public GFHandle defaultCreationHandle() 
	{
		return new GF2DPointCreationHandle(this, 1);
	}

	public GFHandle defaultPositionHandle() 
	{
		return null;
	}

	public GFGO copyForCreation() 
	{
		return copyForCreationInto(new AllianceConnectionLineGO());
	}


	/* 
   * The optional line end display at the start and end points.
   */
	public void setStartPointLineEnd(GFLineEnd lineEnd)
	{
		// A null argument is stored as null.
		GFLineEnd myLineEnd = null;
		if (lineEnd != null)
			myLineEnd = lineEnd.copyForLine();
		setLineEnd(0, myLineEnd);
	}


	public GFLineEnd getStartPointLineEnd()
	{
		GFLineEnd lineEnd = getLineEnd(0);
		if (lineEnd != null) 
			lineEnd = lineEnd.copyForLine();
		return lineEnd;
	}


	public void setEndPointLineEnd(GFLineEnd lineEnd)
	{
		GFLineEnd myLineEnd = null;
		if (lineEnd != null)
			myLineEnd = lineEnd.copyForLine();
		setLineEnd(-1, myLineEnd);
	}

	  
	public GFLineEnd getEndPointLineEnd()
	{
		GFLineEnd lineEnd = getLineEnd(-1);
		if (lineEnd != null) 
			lineEnd = lineEnd.copyForLine();
		return lineEnd;
	}


	/**
   * Only the start and end points can be set.
   */
	public void setPoint(int i, GF2DPoint p)
	{
		// Other indexes are ignored, since interior points are derived from the style whenever the
		// polygon is reshaped.
		if (i == 0 || i == getNumPoints() - 1)
			super.setPoint(i, p);
	}


	public GF2DPoint getPoint(int i)
	{
		// Indexes past the end are clamped, so getPoint(5) on a 4-point routed line returns point
		// 3; negative indexes pass through unchanged.
		if (i >= getNumPoints()) 
			i = getNumPoints() - 1;
		return super.getPoint(i);
	}


	/**
   * The polygon cannot be set directly.
   */
	public void setPolygon(GF2DPolygon polygon) {}


	public GF2DVector getLine() 
	{
		// Built from the two end points only, so routed or curved interior points are left out.
		return new GF2DVector(getStartPoint(), getEndPoint());
	}


	public void setLine(GF2DVector v) 
	{
		// Only v's two points are kept; the reshape then adds interior points again for the routed
		// and curved styles.
		super.setPolygon(new GF2DPolygon(v.p1, v.p2));
	}


	public void setSourceConnector(GFConnector c)
	{
		// Setting a connector does not reshape the line; its box is only used at the next reshape.
		sourceConnector = c;
	}


	public void setTargetConnector(GFConnector c)
	{
		targetConnector = c;
	}


	/**
   * Handles at the start and end points only.
   */
	public GFGOArray defaultHandles() 
	{
		GFUnsortedGOArray answer = new GFUnsortedGOArray(2);
		// One handle at 0% and one at 100% along the line, editing point index 0 and the last
		// index.
		answer.add(new GF2DPointHandle(new GF2DPercentPointLocator(this, 0.0f), 0, 1.0f, 1.0f));
		answer.add(new GF2DPointHandle(new GF2DPercentPointLocator(this, 1.0f), getNumPoints() - 1, 1.0f, 1.0f));
		return answer;
	}


	public GF2DPoint getEndPoint() 
	{
		// Returns the stored array element itself, so changing it changes this line's polygon.
		return polygon.points[polygon.getNumPoints() - 1];
	}


	public GF2DPoint getStartPoint() 
	{
		return polygon.points[0];
	}


	/**
   * Reshapes the polygon according to the connector style.
   */
	protected void basicSetPolygon(GF2DPolygon polygon) 
	{
		// The parameter shadows the polygon field; it is the adjusted value that reaches super.
		switch (connectorStyle) 
		{
			case STRAIGHT_CONNECTOR:
				polygon = adjustPolygonForStraightLineStyle(polygon);
			break;
			case ROUTED_CONNECTOR:
				polygon = adjustPolygonForRoutedLineStyle(polygon);
			break;
			case CURVED_CONNECTOR:
				polygon = adjustPolygonForCurvedLineStyle(polygon);
			break;
			// An unknown style passes the polygon through unchanged.
			default:				
		}
		super.basicSetPolygon(polygon);
	}


	protected GF2DPolygon adjustPolygonForStraightLineStyle(GF2DPolygon aPolygon) 
	{
		// A longer polygon keeps only its ends, e.g. points p0, p1, p2, p3 become p0, p3, which
		// undoes a routed or curved shape.
		if (aPolygon.getNumPoints() == 2)
			return aPolygon;
		return new GF2DPolygon(new GF2DPoint[] 
		{
			aPolygon.points[0], 
			aPolygon.points[aPolygon.getNumPoints() - 1]
		});
	}


	protected GF2DPolygon adjustPolygonForCurvedLineStyle(GF2DPolygon aPolygon) 
	{
		GF2DPoint startPt=null;
		GF2DRectangle sourceDis=null;
		GF2DPoint endPt=null;
		GF2DRectangle targetDis=null;

		startPt = aPolygon.points[0];
		// Without a connector the box starts at (x-1, y-1) and is 3 wide and high, e.g. from (9,
		// 19) for a start at (10, 20).
		if (sourceConnector != null)
			sourceDis = sourceConnector.getSource().displayBox();
		else
			sourceDis = new GF2DRectangle(startPt.x - 1, startPt.y - 1, 3, 3);
		endPt = aPolygon.points[aPolygon.getNumPoints() - 1];
		if (targetConnector != null)
			targetDis = targetConnector.getSource().displayBox();
		else 
			targetDis = new GF2DRectangle(endPt.x - 1, endPt.y - 1, 3, 3);
		// Only the first and last input points are used; the curved point list is built from them
		// and the two boxes.
		return BezierLineConnection.getPolygon(sourceDis, startPt, targetDis, endPt);
	}


	protected GF2DPolygon adjustPolygonForRoutedLineStyle(GF2DPolygon aPolygon) 
	{
		GF2DPoint startPt=null;
		GF2DRectangle sourceDis=null;
		GF2DPoint endPt=null;
		GF2DRectangle targetDis=null;

		startPt = aPolygon.points[0];
		if (sourceConnector != null)
			sourceDis = sourceConnector.getSource().displayBox();
		else
			sourceDis = new GF2DRectangle(startPt.x - 1, startPt.y - 1, 3, 3);
		endPt = aPolygon.points[aPolygon.getNumPoints() - 1];
		if (targetConnector != null)
			targetDis = targetConnector.getSource().displayBox();
		else 
			targetDis = new GF2DRectangle(endPt.x - 1, endPt.y - 1, 3, 3);
		// Same inputs as the curved style; only the helper that builds the point list differs.
		return RoutedLineConnection.getPolygon(sourceDis, startPt, targetDis, endPt);
	}


}
