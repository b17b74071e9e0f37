package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

import javax.swing.JButton;

/**
 * Component adapter that hosts a JButton using this adapter as its model.
 */
public class JButtonModelAdapter extends AbstractButtonAdapterImpl
{
    static final long serialVersionUID = 1345582520064400425L;

    public JButtonModelAdapter() throws RemoteException
    {
    }

    /**
     * Creates the default representation in the view: a button backed by this model.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
    	JButton component = new JButton("button");
		// The button's model is this adapter, so button state is held by the adapter.
		component.setModel(this);
		// Fixed 75 by 35 box; there is no later resize to the button's preferred size.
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

}
