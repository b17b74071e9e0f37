/*
 * Acts as the button model for a JToggleButton. When a creation tool builds a graphic object, it
 * wraps a new toggle button in a 75 by 35 host graphic object. After creation it revalidates the
 * button's parent container.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

import javax.swing.JToggleButton;

public class JToggleButtonModelAdapter extends AbstractButtonAdapterImpl
{
	static final long serialVersionUID = -4653844233481994997L;
	
	public JToggleButtonModelAdapter() throws RemoteException{ }

	public void toolCreatingGO(GFCreatingGOEvent anEvent)
	{
		JToggleButton component = new JToggleButton("toggle");
		// The adapter itself becomes the button's model, so the button's selected state is read
		// from and written to this object.
		component.setModel(this);

		// Create the new host GO and set it as result for event
		GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0f, 0f, 75f, 35f));
		anEvent.setGraphicObject(aGO);
	}

	public void toolCreatedGO(GFCreationToolEvent anEvent)
	{
		final GFHostGO docGO = (GFHostGO)anEvent.getGraphicObject();
		docGO.getHostComponent().getParent().validate();
	}
 }
