/*
 * A free-form polyline figure that can be opened or closed and switched between two handle sets.
 * With editing on it shows the inherited default handles, otherwise the reshape handles, and
 * setEditing swaps the handles held by the drawing manager while the figure is selected. Line ends
 * at the start and end are passed through copyForLine on set and on get.
 */
package com.valranix.alliance.component.client.gf.go;

import com.valranix.alliance.component.client.gf.tool.AlliancePolylineCreationHandle;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.go.GFPolylineGO;
import com.objectshare.gf.go.lineend.GFLineEnd;

import java.awt.Polygon;
import java.util.Vector;

public class AlliancePolylineGO extends GFPolylineGO
{

	static final long serialVersionUID = -4938672817302164542L;

	/**
	 * Transient, so a deserialized figure starts with editing false.
	 */
	protected transient boolean editing = false;

	protected AlliancePolylineGO()
	{
	}

	public AlliancePolylineGO(GF2DPoint start, GF2DPoint end)
	{
		super(start, end);
	}

	public AlliancePolylineGO(GF2DPoint[] points)
	{
		super(points);
	}

	public AlliancePolylineGO(GF2DPoint[] points, int npoints)
	{
		super(points, npoints);
	}

	public AlliancePolylineGO(Polygon polygon)
	{
		super(polygon);
	}

	public AlliancePolylineGO(GF2DPolygon polygon)
	{
		super(polygon);
	}

	public AlliancePolylineGO(Vector points)
	{
		super(points);
	}

	/**
   * Creation uses the Alliance polyline creation handle.
   */
	public GFHandle defaultCreationHandle() 
	{
		return new AlliancePolylineCreationHandle(this);
	}


	/* 
   * The optional line end display at the start and end points.
   */
	public void setStartPointLineEnd(GFLineEnd lineEnd)
	{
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
   * Closes or opens the line.
   */
	public void setClosed(boolean isClosed)
	{
		if (isClosed)
			makeClosed();
		else
			makeOpen();
	}


	public void setEditing(boolean b)
	{
		GFDrawingManager mgr = getManager();
		// The old handles are removed before the flag changes and the new ones added after, since
		// defaultHandles picks its set from editing; an unselected or unmanaged figure only gets
		// the new flag.
		if (isSelected() && mgr != null)
			mgr.removeHandlesFor(this);
		editing = b;
		if (isSelected() && mgr != null)
			mgr.addAll(getHandles());
	}


	public boolean isEditing()
	{
  		return editing;
	}


	public GFGOArray defaultHandles() 
	{
  		// true gives the inherited default handles, false the reshape handles.
  		return editing ? super.defaultHandles() : defaultReshapeHandles();
	}



}
