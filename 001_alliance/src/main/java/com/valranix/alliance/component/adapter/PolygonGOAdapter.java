package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.go.GFPolylineGO;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

/** <p>A controller for closed polylines (a.k.a. polygons). The polyline is closed when creation
* completes with more than two points.</p>
*
* @see com.valranix.alliance.component.adapter.AbstractPathGOAdapter
*/
public class PolygonGOAdapter extends PolylineGOAdapter
{
    static final long serialVersionUID = 7105943038667856338L;
    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////
    /** Construction by default constructor.
     */
    public PolygonGOAdapter() throws RemoteException
    {
        super();
    }

    ////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////
    /** Last stop for the go.
    */
    public void toolCreatedGO(GFCreationToolEvent anEvent)
    {
        // Adds nothing to the superclass behavior.
        super.toolCreatedGO(anEvent);
    }

    /** Closes the polyline if it has more than two points.
    *
    * @param anEvent the creation tool event fired at the termination of creation.
    */
    public void toolGOCreationCompleted(GFCreationToolEvent anEvent)
    {
        // Assumes the created GO is a GFPolylineGO.
        GFPolylineGO polylineGO = (GFPolylineGO) anEvent.getGraphicObject();
        GF2DPolygon polygon = polylineGO.getPolygon();

        // A shape with two points or fewer stays open and nothing is sent to the model. Three or
        // more points close it and tell the model closed=true.
        if(polygon.getNumPoints() > 2)
        {
            polylineGO.makeClosed();
            sendComponentPropertyChangeToModel("closed", new Boolean(true));
        }
    }
}
