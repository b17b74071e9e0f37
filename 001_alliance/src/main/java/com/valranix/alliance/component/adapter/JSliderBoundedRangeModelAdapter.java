/*
 * Supplies a JSlider backed by this bounded-range adapter as the creation tool's new graphic
 * object, and keeps its model property out of the object view.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

import javax.swing.JSlider;

public class JSliderBoundedRangeModelAdapter extends BoundedRangeModelAdapterImpl
{
	static final long serialVersionUID = 424827921508880809L;

public JSliderBoundedRangeModelAdapter() throws RemoteException {
	super();
}
/*======================================================================*/
public void initializeProperties() {
	// Keeps the inherited ignored names and adds "model", since the slider's model is this adapter
	// itself.
	super.initializeProperties();
	// add additional ignored properties for view
	ignoreComponentPropertiesForView.add("model");
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	JSlider component = new JSlider();
	// The slider's value and range are read from and written to this adapter as its
	// BoundedRangeModel.
	component.setModel(this);
	// Default box is 200 by 30 world units, matching the slider's default horizontal orientation.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 200.0F, 30.0F));
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
}
