/*
 * Specializes the list adapter for a JScrollList host, a scroll pane around a JList. It overrides
 * the two list lookups to reach the inner JList, so the inherited selection accessor and model
 * calls work through the wrapper. The scroll pane's own parts are hidden from the object view, and
 * creation builds the wrapper with this adapter as its model, without the drop target the base
 * class adds.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.swing.JScrollList;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;

public class JScrollListModelAdapterImpl extends JListModelAdapterImpl implements JScrollListModelAdapter {
	static final long serialVersionUID = 7524917171872059949L;
	/**
	 * Declares its own listenerList, separate from the field of the same name in
	 * JListModelAdapterImpl.
	 */
	protected transient EventListenerList listenerList = new EventListenerList();

public JScrollListModelAdapterImpl() throws RemoteException {
	super();
}

/*======================================================================*/
public void initializeProperties() {
	// Calls super first to keep the inherited ignored names, then adds the scroll pane's parts so
	// they are not sent to the object view.
	super.initializeProperties();
	// add some ignored properties for view
	ignoreComponentPropertiesForView.add("columnHeader");
	ignoreComponentPropertiesForView.add("rowHeader");
	ignoreComponentPropertiesForView.add("model");
	ignoreComponentPropertiesForView.add("viewport");
	ignoreComponentPropertiesForView.add("horizontalScrollBar");
	ignoreComponentPropertiesForView.add("verticalScrollBar");
}
/*======================================================================*/
public ListModel getModel(GFHostGO aHostGO) {
	JScrollList component = (JScrollList) aHostGO.getHostComponent();
	return component.getModel();	
}
/*======================================================================*/
public JList getJListComponent(GFHostGO aHostGO) {
	JScrollList scrollList = (JScrollList) aHostGO.getHostComponent();
	// Returns the inner list, so the selection accessor set up in setComponent listens to the
	// JList and not the scroll wrapper.
	return scrollList.getJList();	
}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	JScrollList component = new JScrollList();	
	// The wrapper passes this adapter on as its list model; layout after creation comes from the
	// inherited toolCreatedGO.
	component.setModel(this);
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 150.0F, 70.0F));
	anEvent.setGraphicObject(aGO);
}
}
