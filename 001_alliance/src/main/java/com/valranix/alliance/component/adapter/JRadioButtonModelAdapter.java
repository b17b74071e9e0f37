/*
 * Creates a transparent JRadioButton backed by this toggle button adapter for the creation tool.
 * After placement it validates the parent, and when creation completes it shrinks or grows the
 * host box to the button's preferred size while keeping its top-left corner.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.JRadioButton;

public class JRadioButtonModelAdapter extends JToggleButtonModelAdapter
{
	static final long serialVersionUID = -5489438553047925973L;

public JRadioButtonModelAdapter() throws RemoteException {
	super();
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	// Starts with the label "radio"; non-opaque so whatever lies under the host shows through
	// around the button.
	JRadioButton component = new JRadioButton("radio");
	component.setOpaque(false);
	// Selection state lives in this adapter, which serves as the button's model.
	component.setModel(this);
	// This 75 by 35 box is only provisional; toolGOCreationCompleted replaces its size.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 75.0F, 35.0F));
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
public void toolCreatedGO(GFCreationToolEvent anEvent) {
	// layout component
	GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
	docGO.getHostComponent().getParent().validate();
}
/*======================================================================*/
public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
	// resize to preferredSize
	GFHostGO hostGO = (GFHostGO) anEvent.getGraphicObject();
	JRadioButton component = (JRadioButton) hostGO.getHostComponent();
	Dimension componentSize = component.getPreferredSize();
	// The preferred size is in view pixels and is converted to world units before reshaping the
	// host.
	GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);
	GF2DRectangle hostGOBox = hostGO.displayBox();
	// Keeps x and y from the current display box and replaces only the width and height.
	hostGO.reshape(hostGOBox.x, hostGOBox.y, adjustedComponentSize.width, adjustedComponentSize.height);
}
}
