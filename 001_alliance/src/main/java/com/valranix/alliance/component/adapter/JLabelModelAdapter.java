package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.JLabel;

/**
 * A JLabelModelAdapter enables an unbounded number of jlabels to be bound to an unbounded number of models. It maps
 * the text property of the label to the text property of the model.
 */
public class JLabelModelAdapter extends ComponentAdapterImpl
{
    static final long serialVersionUID = 7740081234817161283L;

    public JLabelModelAdapter() throws RemoteException
    {
    }

    /**
     * Only "text" is bound; other label properties follow the defaults from the superclass.
     */
    public void initializeProperties()
    {
        super.initializeProperties();

        // The text property is bound to the model rather than to the view.
        ignoreComponentPropertiesForView.add("text");

        ComponentProperty cp;
        // Unlike the ellipse property, no converter is given, so text passes between component and
        // model as is.
        cp = new ComponentProperty("text", "text");
        // The same instance is placed in both maps, so component and model lookups of "text" share
        // one property.
        cProperties.put("text", cp);
        mProperties.put("text", cp);
    }

    /**
     * Creates the default representation in the view: a plain label.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        JLabel component = new JLabel("label");
        // Starting size only; toolGOCreationCompleted resizes the label to its preferred size.
        GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0f, 0.0f, 75, 35));
        anEvent.setGraphicObject(aGO);
    }

    public void toolCreatedGO(GFCreationToolEvent anEvent)
    {
        // Validate the parent so that the added component is laid out
        GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
        // The host component must already have a parent here, or getParent() returns null.
        docGO.getHostComponent().getParent().validate();
    }

    /**
     * Resize the component to its preferred size now that it has been created.
     */
    public void toolGOCreationCompleted(GFCreationToolEvent anEvent)
    {
        GFHostGO hostGO = (GFHostGO) anEvent.getGraphicObject();
        JLabel component = (JLabel) hostGO.getHostComponent();
        Dimension componentSize = component.getPreferredSize();
        // Converts the preferred size from view pixels to world units; the box keeps its x and y,
        // and only its size changes.
        GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);
        GF2DRectangle hostGOBox = hostGO.displayBox();
        hostGO.reshape(hostGOBox.x, hostGOBox.y, adjustedComponentSize.width, adjustedComponentSize.height);
    }

}
