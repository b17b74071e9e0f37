/*
 * Adapts a JScrollTextArea, a scroll pane around a JTextArea, to the text component adapter it
 * extends. getJTextComponent unwraps the inner text area, and the scroll pane parts are kept out
 * of the object view. Creation makes a 300 by 75 host and focuses the text. When creation
 * completes, it resizes the box to fit unwrapped, non-empty text, capped at 500 world units per
 * side and kept centred on its old position.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.swing.JScrollTextArea;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Container;
import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class JScrollTextAreaAdapter extends JTextComponentAdapterImpl
{
	static final long serialVersionUID = 3216051556638810924L;

public JScrollTextAreaAdapter() throws RemoteException {
	super();
}
/*======================================================================*/
public void initializeProperties() {
	// Keeps the inherited ignored names and adds the scroll pane parts and "document" so they are
	// not sent to the object view.
	super.initializeProperties();
	// add some ignored properties for view
	ignoreComponentPropertiesForView.add("columnHeader");
	ignoreComponentPropertiesForView.add("rowHeader");
	ignoreComponentPropertiesForView.add("document");
	ignoreComponentPropertiesForView.add("viewport");
	ignoreComponentPropertiesForView.add("horizontalScrollBar");
	ignoreComponentPropertiesForView.add("verticalScrollBar");
}
/*======================================================================*/
public JTextComponent getJTextComponent(GFHostGO hostGO) {
	// Text operations go to the inner JTextArea, not to the scroll wrapper.
	JScrollTextArea component = (JScrollTextArea) hostGO.getHostComponent();
	return component.getJTextArea();
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	// create textArea
	JScrollTextArea component = new JScrollTextArea();	
	// Default box is 300 by 75 world units at the origin.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 300.0F, 75.0F));
	// assign GO to event
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
public void toolCreatedGO(GFCreationToolEvent anEvent) {
	GFHostGO hostGO = (GFHostGO) anEvent.getGraphicObject();
	JScrollTextArea component = (JScrollTextArea) hostGO.getHostComponent();
	// layout
	Container parent = component.getParent();
	// The parent is checked here, unlike the other adapters, so a component without a parent skips
	// layout instead of failing.
	if (parent != null) {
		parent.validate();	
	}
	// Gives keyboard focus to the inner text area, not the wrapper, so typing can begin right
	// after creation.
	component.getJTextArea().requestFocusInWindow();
}
/*======================================================================*/
public void toolGOCreationCompleted(GFCreationToolEvent theEvent) {
	// Note: Does not call super.
	if (!isCreatingComponentAdapter) {
		return;
	}
	// Runs only while this adapter is creating the component, and leaves super's version uncalled.
	GFGO aGO = theEvent.getGraphicObject();
	// if it is a GFHostGO
	// then find its size and resize to fit text
	if (aGO instanceof GFHostGO) {
		GFHostGO hostGO = (GFHostGO) aGO;
		JScrollTextArea area = (JScrollTextArea) hostGO.getHostComponent();
		JTextArea component = area.getJTextArea();
		// Empty text keeps the default box.
		if (component.getText().length() == 0) {
			return;
		}
		// With line wrap on, the preferred width follows the current width, so fitting to it would
		// not settle; the box is left as is.
		if (component.getLineWrap()) {
			return;	
		}
		Dimension componentSize = component.getPreferredSize();
		
		// adjust to accommodate scrollbar/policy
		JScrollBar verticalSB = area.getVerticalScrollBar();
		JScrollBar horizontalSB = area.getHorizontalScrollBar();
		int sbWidth = (verticalSB != null)?verticalSB.getWidth():0;
		int sbHeight = (horizontalSB != null)?horizontalSB.getHeight():0;
		// Pads by 10 plus the larger scroll bar thickness; with both bars 15 thick, adjust is 25,
		// so a 200 by 40 preferred size becomes 225 by 65 view pixels.
		int adjust = 10 + Math.max(sbWidth, sbHeight);
		Dimension adjustedComponentSize = new Dimension(componentSize.width + adjust, componentSize.height + adjust);
		GF2DRectangle hostGOBox = hostGO.displayBox();
		GF2DDimension worldComponentSize = hostGO.viewToWorld(adjustedComponentSize);
		// adjust for JScrollBar policy & center 
		float adjustedWorldHeight;
		// When vertical scrolling is never allowed, the height stays as it is; otherwise it fits
		// the text, up to 500 world units.
		if (area.getVerticalScrollBarPolicy() == JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
			adjustedWorldHeight = hostGOBox.height;
		} else {
			adjustedWorldHeight = Math.min(worldComponentSize.height, 500.0F);	
		}
		float adjustedWorldWidth;
		// Same rule for the width against the horizontal scroll bar policy.
		if (area.getHorizontalScrollBarPolicy() == JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
			adjustedWorldWidth = hostGOBox.width;
		} else {
			adjustedWorldWidth = Math.min(worldComponentSize.width, 500.0F);	
		}
		// Half the growth moves the origin back so the box stays centred; e.g. a width going from
		// 300 to 400 gives deltaX 50 and x moves left by 50.
		float deltaX = (float) ((adjustedWorldWidth - hostGOBox.width)/2.0);
		float deltaY = (float) ((adjustedWorldHeight - hostGOBox.height)/2.0);
		// The cast to int drops fractions, so the new corner can sit up to one unit off exact
		// centring.
		int newX = (int) (hostGOBox.x - deltaX);
		int newY = (int) (hostGOBox.y - deltaY);
		// set new size
		hostGO.reshape(newX, newY, adjustedWorldWidth, adjustedWorldHeight);
		// layout
		area.getParent().validate();
	}
}
/*======================================================================*/
}
