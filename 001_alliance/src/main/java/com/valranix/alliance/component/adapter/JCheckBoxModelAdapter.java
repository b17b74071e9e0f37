package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.JCheckBox;

/**
 * Component adapter that hosts a JCheckBox using this adapter as its model.
 */
public class JCheckBoxModelAdapter extends JToggleButtonModelAdapter
{
    static final long serialVersionUID = 466495312153579975L;

    public JCheckBoxModelAdapter() throws RemoteException
    {
    }

    /**
     * Creates the default representation in the view: a transparent check box backed by this model.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
    	JCheckBox component = new JCheckBox();
            // Not opaque, so the canvas shows around the check box.
            component.setOpaque(false);
        // This adapter is the check box's toggle model, so its selected state is held by the
        // adapter.
        component.setModel(this);
		// Starting size only; toolGOCreationCompleted resizes to the preferred size.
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
        JCheckBox component = (JCheckBox) hostGO.getHostComponent();
        Dimension componentSize = component.getPreferredSize();
        // Converts the preferred size from view pixels to world units; the box keeps its x and y,
        // and only its size changes.
        GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);
        GF2DRectangle hostGOBox = hostGO.displayBox();
        hostGO.reshape(hostGOBox.x, hostGOBox.y, adjustedComponentSize.width, adjustedComponentSize.height);
    }

}
