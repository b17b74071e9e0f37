package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.type.Converter;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DEllipse;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFEllipseGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

/**
 * An EllipseGOAdapter enables an unbounded number of ellipses to be
 * bound to an unbounded number of models.  It maps the ellipse
 * property of the graphic object to the ellipse property of the model,
 * using a default converter between the two.
 */
public class EllipseGOAdapter extends ClosedPathGOAdapter {

    static final long serialVersionUID = -5270454196901621415L;

    public EllipseGOAdapter()
        throws RemoteException {
    }

    public void initializeProperties() {

        super.initializeProperties();

        // The ellipse is kept out of the view properties; it is synchronised through the
        // converter-backed property registered below instead.
        ignoreComponentPropertiesForView.add("ellipse");

        // Both sides are GF2DEllipse, so this converter maps the type onto itself; the last two
        // arguments label the model and graphic object sides.
        Converter converter = setDefaultConverter(
            "com.objectshare.gf.base.geometry.GF2DEllipse",
            "com.objectshare.gf.base.geometry.GF2DEllipse",
            "ModelEllipse",
            "GOEllipse");

        // The same instance goes into both maps, so lookups of "ellipse" from the component side
        // and the model side resolve to one property.
        ComponentProperty cp = new ComponentProperty("ellipse", "ellipse", converter);
        cProperties.put("ellipse", cp);
        mProperties.put("ellipse", cp);
    }

    /**
     * Supplies the graphic object the creation tool places: an ellipse GO around a
     * default-constructed GF2DEllipse.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
        GFEllipseGO ellipseGO = new GFEllipseGO(new GF2DEllipse());
        anEvent.setGraphicObject(ellipseGO);
    }

    /**
     * Sets the component and, for ellipses, forwards reshapes to the model.
     */
    public void setComponent(GF2DGO aGO)
        throws UnsupportedOperationException {

        super.setComponent(aGO);

        // Only ellipse GOs get reshape forwarding; any other GO is handled by super.setComponent
        // alone.
        if (aGO instanceof GFEllipseGO) {

            GF2DGOLocationAdapter locationAdapter = new GF2DGOLocationAdapter() {

                public void goReshaped(GF2DGOEvent anEvent) {

                    GFEllipseGO ellipseGO = (GFEllipseGO) anEvent.getGraphicObject();
                    GF2DEllipse ellipse = ellipseGO.getEllipse();

                    // A reshape reaches the model only while both model and component accessors
                    // are enabled; otherwise it stays local.
                    if (!EllipseGOAdapter.this.modelAccessorsEnabled) return;
                    if (!EllipseGOAdapter.this.componentAccessorsEnabled) return;

                    EllipseGOAdapter.this.sendComponentPropertyChangeToModel("ellipse", ellipse);
                }
            };

            ((GFEllipseGO) aGO).addLocationListener(locationAdapter);
        }
    }

    /**
     * Return the bounding box of the ellipse, or an empty rectangle
     * when there is no component.
     */
    public GF2DRectangle getBoundingBox() {
        GF2DRectangle rect;
        GFEllipseGO aGO;

        // The component must be a GFEllipseGO or null; any other GO type throws ClassCastException
        // here.
        aGO = (GFEllipseGO) getComponent();

        // With no component, a zero-size rectangle at the origin is returned rather than null.
        if (aGO == null)
            rect = new GF2DRectangle(0.0f, 0.0f, 0.0f, 0.0f);
        else
            rect = aGO.getEllipse().getBoundingBox();

        return rect;
    }
}
