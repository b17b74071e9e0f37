/*
 * Builds a JProgressBar backed by this bounded-range adapter when the creation tool asks for a
 * graphic object, then lays it out through its parent once created.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

import javax.swing.JProgressBar;

public class JProgressBarBoundedRangeModelAdapter extends BoundedRangeModelAdapterImpl
{
	static final long serialVersionUID = 6486273893802062152L;
public JProgressBarBoundedRangeModelAdapter() throws RemoteException {
	super();
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	// Once a component is attached, no new bar is built and the event's graphic object is left
	// untouched.
	if (getComponent() != null) {
		return;
	}
	JProgressBar component = new JProgressBar();
	// The bar reads its value and range through this adapter as its BoundedRangeModel.
	component.setModel(this);
	// Default box is 200 by 30 world units, wider than tall for a horizontal bar.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 200.0F, 30.0F));
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
public void toolCreatedGO(GFCreationToolEvent anEvent) {
	// layout component
	GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
	docGO.getHostComponent().getParent().validate();
}
/*======================================================================*/
}
