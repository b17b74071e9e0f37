/*
 * A two-point line figure with start and end line-end accessors; each setter passes a non-null
 * line end through copyForLine before storing it, each getter does the same before returning, and
 * null passes through as null in both directions.
 */
package com.valranix.alliance.component.client.gf.go;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.go.lineend.GFLineEnd;

public class AllianceLineGO extends GFLineGO
{

	protected AllianceLineGO()
	{
	}

	public AllianceLineGO(float x1, float y1, float x2, float y2)
	{
		super(x1, y1, x2, y2);
	}

	public AllianceLineGO(GF2DPoint start, GF2DPoint end)
	{
		super(start, end);
	}

	public AllianceLineGO(GF2DVector line)
	{
		super(line);
	}

	/* 
   * The optional line end display at the start and end points.
   */
	public void setStartPointLineEnd(GFLineEnd lineEnd)
	{
		GFLineEnd myLineEnd = null;
		if (lineEnd != null)
			myLineEnd = lineEnd.copyForLine();
		// Index 0 is used for the start point here, and -1 for the end point in the setter and
		// getter below.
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





}
