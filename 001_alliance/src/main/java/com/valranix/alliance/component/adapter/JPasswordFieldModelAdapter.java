/*
 * Provides a JPasswordField as a new host graphic object for the creation tool, taking all other
 * behaviour from the text field adapter it extends, and lays the field out once placed.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

import javax.swing.JPasswordField;

public class JPasswordFieldModelAdapter extends JTextFieldModelAdapter
{
	static final long serialVersionUID = -6579771445293387385L;

public JPasswordFieldModelAdapter() throws RemoteException {
	super();
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	JPasswordField component = new JPasswordField();
	// Starts as a 75 by 35 world-unit box at the origin.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 75.0F, 35.0F));
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
public void toolCreatedGO(GFCreationToolEvent anEvent) {
	// layout component
	GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
	// Validates the parent so the new field gets its layout; this assumes the host component has a
	// parent.
	docGO.getHostComponent().getParent().validate();
}
/*======================================================================*/
}
