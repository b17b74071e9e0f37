/*
 * Connects a line graphic object to its model. It registers the line vector and both line-end
 * properties under the same name in the component and model property tables, and keeps raw
 * geometry out of the view. A creation tool gets a zero-length line. Each later reshape of that
 * line is pushed back to the model as the "line" property. The bounding box is derived from the
 * line's extreme points.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.go.AllianceLineGO;
import com.valranix.alliance.service.type.Converter;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

public class LineGOAdapter extends AbstractPathGOAdapter
{
	static final long serialVersionUID = -6907869694621500856L;
	
	public LineGOAdapter() throws RemoteException {	};

	public void initializeProperties()
	{
		super.initializeProperties();

		// Add property names of components properties that should
		// be ignored for the view
		ignoreComponentPropertiesForView.add("startPoint");
		ignoreComponentPropertiesForView.add("endPoint");
		ignoreComponentPropertiesForView.add("line");

		// Startpoint and endpoint line end properties
		ignoreComponentPropertiesForView.add("startPointLineEnd");
		ignoreComponentPropertiesForView.add("endPointLineEnd");

		ComponentProperty cp;

		// The source and target types are both GF2DVector, and the converter returned here is
		// attached only to the "line" property; the two line-end properties get none.
		Converter vectorConverter = setDefaultConverter(
			"com.objectshare.gf.base.geometry.GF2DVector",
			"com.objectshare.gf.base.geometry.GF2DVector",
			"ModelVector",
			"GOVector");
		// One ComponentProperty instance is stored under the same key in both maps, so lookups
		// from the component side and the model side resolve to the same object.
		cp = new ComponentProperty("line", "line", vectorConverter);
		cProperties.put("line", cp);
		mProperties.put("line", cp);
		
		cp = new ComponentProperty("startPointLineEnd", "startPointLineEnd");
		cProperties.put("startPointLineEnd", cp);
		mProperties.put("startPointLineEnd", cp);
		
		cp = new ComponentProperty("endPointLineEnd", "endPointLineEnd");
		cProperties.put("endPointLineEnd", cp);
		mProperties.put("endPointLineEnd", cp);
	}

	public void toolCreatingGO(GFCreatingGOEvent anEvent)
	{
		// Create a new line GO
		GFLineGO lineGO = new AllianceLineGO(0f, 0f, 0f, 0f);
		// Set the graphic object as creation result for the event
		anEvent.setGraphicObject(lineGO);
	}

	public void setComponent(GF2DGO aGO)throws UnsupportedOperationException
	{
		super.setComponent(aGO);
		// Only line GOs get the reshape listener; any other GO is still passed to
		// super.setComponent but reports no geometry changes.
		if(aGO instanceof GFLineGO)
		{
			GF2DGOLocationAdapter locationAdapter = new GF2DGOLocationAdapter()
			{
				public void goReshaped(GF2DGOEvent anEvent)
				{
					// Reshape events are dropped unless both the model and component accessor
					// flags are on at the moment the event fires.
					if(!LineGOAdapter.this.modelAccessorsEnabled)return;
					if(!LineGOAdapter.this.componentAccessorsEnabled)return;

					// Send view change to model
					GFLineGO lineGO = (GFLineGO) anEvent.getGraphicObject();
					GF2DVector line = lineGO.getLine();
					LineGOAdapter.this.sendComponentPropertyChangeToModel("line", line);
				}
			};
			((GFLineGO)aGO).addLocationListener(locationAdapter);
		}
	}

	public GF2DRectangle getBoundingBox()
	{
		GFLineGO aGO = (GFLineGO)this.getComponent();
		// With no component attached yet, an empty rectangle at the origin is returned instead of
		// failing on the cast result.
		if(aGO == null)
		{
			return new GF2DRectangle(0f, 0f, 0f, 0f);
		}

		GF2DVector vector = aGO.getLine();
		// Taking the two extreme points of the vector gives corners that enclose both endpoints
		// whichever way the line points.
		GF2DPoint leftTop = vector.leftMostAndHighest();
		GF2DPoint rightBottom = vector.rightMostAndLowest();
		return new GF2DRectangle(leftTop, rightBottom);
	}
}
