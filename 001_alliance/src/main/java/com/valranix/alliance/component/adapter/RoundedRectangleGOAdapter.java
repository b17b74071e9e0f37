package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.go.GFRoundedRectangleGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

/** <p>A controller for curvy corner rectangles, which are supported
* with the GFRoundedRectangleGO class.</p>
*
* @see com.valranix.alliance.component.adapter.RectangleGOAdapter
*/
public class RoundedRectangleGOAdapter extends RectangleGOAdapter
{
    static final long serialVersionUID = -8456320844739053960L;
    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////
    /** Default constructor.
     */
    public RoundedRectangleGOAdapter() throws RemoteException
    {
        super();
    }

    ////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////
    /** Set up the component property conversion descriptors, and initialize any instance variables.
    */
    public void initializeProperties()
    {
        // cornerEllipse is hidden but synced both ways by name without a converter. Reading it
        // relies on getCornerEllipse below.
        super.initializeProperties();
        
        // RoundedRectangleGO properties
        // -----------------------------
        ignoreComponentPropertiesForView.add("cornerEllipse");

        // bidirectional
        ComponentProperty cp = new ComponentProperty("cornerEllipse", "cornerEllipse");
        cProperties.put("cornerEllipse", cp);
        mProperties.put("cornerEllipse", cp);
    }

    // from GFTool
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        // The superclass method is not called, so only this rounded GO is installed and the
        // ancestors' toolCreatingGO setup is skipped.
        GFRoundedRectangleGO rectangleGO = new AllianceGFRoundedRectangleGO(0,0,0,0);
        anEvent.setGraphicObject(rectangleGO);
    }

    /** A rounded rectangle GO that exposes its corner ellipse as a readable property.
    */
    public class AllianceGFRoundedRectangleGO extends GFRoundedRectangleGO
    {
        /**
         * This is an inner (non-static) class, so each instance holds a reference to its adapter.
         */
        public AllianceGFRoundedRectangleGO(float x, float y, float width, float height)
        {
            super(x,y,width,height);
        }

        public GF2DDimension getCornerEllipse()
        {
            // Returns the protected corner field itself, not a copy.
            return corner;
        }
    }
}
