/*
 * Supplies a JScrollBar backed by this bounded-range adapter as the creation tool's new graphic
 * object, and validates its parent once the object is created.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

import javax.swing.JScrollBar;

public class JScrollBarBoundedRangeModelAdapter extends BoundedRangeModelAdapterImpl
{
	static final long serialVersionUID = -244581369515458551L;
public JScrollBarBoundedRangeModelAdapter() throws RemoteException {
	super();
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	JScrollBar component = new JScrollBar();
	// The scroll bar's value, extent and range come from this adapter as its BoundedRangeModel.
	component.setModel(this);
	// A no-argument JScrollBar is vertical, so the box is 30 wide and 200 tall.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 30.0F, 200.0F));
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
public void toolCreatedGO(GFCreationToolEvent anEvent) {
	// layout component
	GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
	// Assumes the host component already has a parent to lay it out.
	docGO.getHostComponent().getParent().validate();
}
/*======================================================================*/
}
