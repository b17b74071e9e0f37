package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.type.Converter;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

/**
 * <p>A controller for rectangles.</p>
 *
 * @see com.valranix.alliance.component.adapter.ClosedPathGOAdapter
 */
public class RectangleGOAdapter extends ClosedPathGOAdapter
{
	static final long serialVersionUID = -4901722753031283028L;
	///////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////

	/**
	 * Default constructor.
	 */
	public RectangleGOAdapter() throws RemoteException
	{
		super();
	}

	///////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////
	/** Set up the component property conversion descriptors, and initialize any instance variables.
	*/
	public void initializeProperties()
	{
		super.initializeProperties();

		// The rectangle is hidden from the view but still synced both ways with the model through
		// the GF2DRectangle converter.
		ignoreComponentPropertiesForView.add("rectangle");

		Converter converter =
			setDefaultConverter("com.objectshare.gf.base.geometry.GF2DRectangle", "com.objectshare.gf.base.geometry.GF2DRectangle",
					"ModelRectangle", "ComponentRectangle");
		ComponentProperty cp = new ComponentProperty("rectangle", "rectangle", converter);
		cProperties.put("rectangle", cp);
		mProperties.put("rectangle", cp);
	}

	// from GFTool
	public void toolCreatingGO(GFCreatingGOEvent anEvent)
	{
		super.toolCreatingGO(anEvent);

		// The rectangle starts at zero size at the origin.
		GFRectangleGO rectangleGO = new GFRectangleGO(0.0F,0.0F,0.0F,0.0F);
		anEvent.setGraphicObject(rectangleGO);
	}

	/**
	 * Overridden to make controller changes to shape and model in response to changes in the
	 * GO reshape. This is the handler for local GO changes.
	 *
	 * @param  aGO The GO that is the view for this controller.
	 * @exception UnsupportedOperationException if this operation is unsupported.
	 */
	public void setComponent(GF2DGO aGO) throws UnsupportedOperationException
	{
		// Each call adds a new reshape listener to the given GO.
		super.setComponent(aGO);

		// Add reshape listener that sends the GO rectangle to the model.

		if(aGO instanceof GFRectangleGO) // true for RectangleGO subclasses also
		{
			GF2DGOLocationAdapter locationAdapter = new GF2DGOLocationAdapter()
			{
				public void goReshaped(GF2DGOEvent anEvent)
				{
					GFRectangleGO rectangleGO = (GFRectangleGO) anEvent.getGraphicObject();

					// Only the component flag is checked here, not the model one.
					if(!RectangleGOAdapter.this.componentAccessorsEnabled)
					    // No propagating to the model while component accessors are disabled.
						return;

                    GF2DRectangle rectangle = rectangleGO.getRectangle();
					sendComponentPropertyChangeToModel("rectangle", rectangle);
				}
			};

			// add the listener to the new component GO
			((GFRectangleGO)aGO).addLocationListener(locationAdapter);
		}
	}
	//--------------------------------------------------------------------------------------
	/**
	 * Gets a rectangle representing the bounding box of the component
	 */
	//--------------------------------------------------------------------------------------
	public GF2DRectangle getBoundingBox()
	{
		GFRectangleGO aGO = (GFRectangleGO) getComponent();
		// Returns an empty rectangle at the origin when no component is set, so callers never get
		// null.
		return (aGO == null) ? new GF2DRectangle(0.0F,0.0F,0.0F,0.0F) : aGO.getRectangle();
	}

}
