package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.go.AlliancePolylineGO;
import com.valranix.alliance.service.type.Converter;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFPolylineGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

/** <p>A controller for polylines, what is drawn when that lame pencil tool is dragged around on
* the drawing canvas. For now, polygon and polyline are both children of an abstract path GO.</p>
*
* @see com.valranix.alliance.component.client.gf.go.AlliancePolylineGO
* @see com.valranix.alliance.component.adapter.AbstractPathGOAdapter
* @see com.valranix.alliance.component.adapter.PolygonGOAdapter
*/
public class PolylineGOAdapter extends AbstractPathGOAdapter
{
    static final long serialVersionUID = 6926083723188856106L;
    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////
    /** Construction by default constructor.
     */
    public PolylineGOAdapter() throws RemoteException
    {
        super();
    }

    ////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////
    /**
     * Set up the component property conversion descriptors, and initialize any instance variables.
     */
    public void initializeProperties()
    {
        // Hidden properties stay out of the view's property list. The mappings below still sync
        // polygon, fillColor, closed and both line ends between component and model. borderColor
        // and borderWidth are hidden here but get no mapping in this method.
        super.initializeProperties();

        // AlliancePolylineGO properties

        // hide these
        ignoreComponentPropertiesForView.add("polygon");
        ignoreComponentPropertiesForView.add("fillColor");
        ignoreComponentPropertiesForView.add("closed");
        ignoreComponentPropertiesForView.add("startPointLineEnd");
        ignoreComponentPropertiesForView.add("endPointLineEnd");
        ignoreComponentPropertiesForView.add("borderColor");
        ignoreComponentPropertiesForView.add("borderWidth");

        // bidirectional
        Converter converter =
            setDefaultConverter("com.objectshare.gf.base.geometry.GF2DPolygon", "com.objectshare.gf.base.geometry.GF2DPolygon",
                "ModelPolygon", "GOPolygon");
        // Polygon values pass through the GF2DPolygon converter in both directions. The other
        // properties map by the same name with no converter.
        ComponentProperty cp = new ComponentProperty("polygon", "polygon", converter);
        cProperties.put("polygon", cp);
        mProperties.put("polygon", cp);

        cp = new ComponentProperty("fillColor", "fillColor");
        cProperties.put("fillColor", cp);
        mProperties.put("fillColor", cp);

        cp = new ComponentProperty("closed", "closed");
        cProperties.put("closed", cp);
        mProperties.put("closed", cp);

        cp = new ComponentProperty("startPointLineEnd", "startPointLineEnd");
        cProperties.put("startPointLineEnd", cp);
        mProperties.put("startPointLineEnd", cp);

        cp = new ComponentProperty("endPointLineEnd", "endPointLineEnd");
        cProperties.put("endPointLineEnd", cp);
        mProperties.put("endPointLineEnd", cp);
    }

    // from GFTool
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        super.toolCreatingGO(anEvent);

        // start the polyline with a single point at the origin
        GF2DPoint [] points = new GF2DPoint[1];
        // A one-point polyline at the origin is the starting shape.
        points[0] = new GF2DPoint(0.0F,0.0F);

        AlliancePolylineGO polylineGO = new AlliancePolylineGO(points);
        anEvent.setGraphicObject(polylineGO);
    }

    public void toolCreatedGO(GFCreationToolEvent anEvent)
    {
        // re-apply the end point line end to the last point
        AlliancePolylineGO polylineGO = (AlliancePolylineGO) getComponent();
        // Nothing is done when no component has been set.
        if(polylineGO != null)
            polylineGO.setLineEnd(-1, polylineGO.getEndPointLineEnd());
    }

    /** Overridden to make controller changes to shape and model in response to changes in the GO
    * reshape. This is the handler for local GO changes.
    *
    * @param aGO The GO that is the view for this controller.
    * @exception UnsupportedOperationException if this operation is unsupported.
    */
    public void setComponent(GF2DGO aGO) throws UnsupportedOperationException
    {
        // Each call adds a new reshape listener, and only GFPolylineGO instances get one.
        super.setComponent(aGO);

        // Add reshape listener that sends the GO points to the model.
        if(aGO instanceof GFPolylineGO)
        {
            GF2DGOLocationAdapter locationAdapter = new GF2DGOLocationAdapter()
            {
                public void goReshaped(GF2DGOEvent anEvent)
                {
                    // Update model

                    // get the GO points
                    GFPolylineGO polylineGO = (GFPolylineGO) anEvent.getGraphicObject();
                    GF2DPolygon polygon = polylineGO.getPolygon();

                    // A reshape reaches the model only when both model and component accessors are
                    // enabled. Otherwise the change stays local to the GO.
                    if(!modelAccessorsEnabled)
                        return;

                    if(!componentAccessorsEnabled)
                        // No propagating to the model while component accessors are disabled.
                        return;

                    // set the model points (they might have changed on the ends AND in betweens)
                    sendComponentPropertyChangeToModel("polygon", polygon);
                }
            };

            // add the listener to the new component GO
            ((GFPolylineGO)aGO).addLocationListener(locationAdapter);
        }
    }
    //--------------------------------------------------------------------------------------
    /** Gets a rectangle representing the bounding box of the component
     */
    //--------------------------------------------------------------------------------------
    public GF2DRectangle getBoundingBox()
    {
        GFPolylineGO aGO = (GFPolylineGO) getComponent();
        // With no component, an empty rectangle at the origin is returned instead of null.
        return (aGO == null) ? new GF2DRectangle(0.0F,0.0F,0.0F,0.0F) : aGO.getPolygon().getBoundingBox();
    }
    

}
