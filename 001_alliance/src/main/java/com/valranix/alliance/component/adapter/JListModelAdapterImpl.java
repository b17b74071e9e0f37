/*
 * Presents a Swing JList hosted in a graphics object as a list model whose data lives behind the
 * inherited model accessors. Reads and edits go to the model through getModelProperty or
 * invokeModelMethod by method name, and any failure is logged and rethrown as
 * UnsupportedOperationException. setContext registers a list data accessor by class name,
 * setComponent wraps the host's JList in a selection accessor, and toolCreatingGO builds the JList
 * with this adapter as its model plus a file drop target. List data and selection events are
 * relayed to registered listeners, and settled selections also reach the object view as a
 * "selectedIndices" property change.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.ListSelectionListenerAccessorImpl;
import com.valranix.alliance.component.client.awt.dnd.FileDropListener;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JListModelAdapterImpl extends ComponentAdapterImpl implements JListModelAdapter, MutableComboBoxModel, ListDataListener, ListSelectionListener {
	static final long serialVersionUID = 2101440921861302792L;
	/**
	 * Holds the ListDataListeners added through addListDataListener, which the relay methods walk;
	 * transient, so it is not serialized with the adapter.
	 */
	protected transient EventListenerList listenerList = new EventListenerList();

public JListModelAdapterImpl() throws RemoteException {
	super();
}

/*======================================================================*/
public void setContext(OID objectViewOID, OID objectReferenceOID) throws RemoteException, UnsupportedOperationException {
	// The inherited context is set before the accessor is added by class name; if that class
	// cannot be found, the error is only reported through MessageHandler and not rethrown.
	super.setContext(objectViewOID, objectReferenceOID);
	try {
		addModelAccessor("com.valranix.alliance.component.accessor.ListDataListenerAccessorImpl");
	} catch (ClassNotFoundException ex) {
		MessageHandler.error(ex);
	}
}
/*======================================================================*/
public ListModel getModel(GFHostGO aHostGO) {
	// Assumes the host component is the JList itself; subclasses whose host wraps the list
	// override this and getJListComponent.
	JList component = (JList) aHostGO.getHostComponent();
	return component.getModel();	
}
/*======================================================================*/
public JList getJListComponent(GFHostGO aHostGO) {
	return (JList) aHostGO.getHostComponent();	
}
/*======================================================================*/
public void setComponent(GF2DGO aGO) throws UnsupportedOperationException {
	super.setComponent(aGO);
	try {
		// getJListComponent is overridable, so a wrapping subclass hands the inner JList to the
		// selection accessor; RemoteException is rethrown as IllegalStateException carrying only
		// its message.
		ListSelectionListenerAccessorImpl selectionAccessor = new ListSelectionListenerAccessorImpl(getJListComponent((GFHostGO)aGO));
		addComponentAccessor(selectionAccessor);
	} catch (RemoteException ex) {
		throw new IllegalStateException(ex.getMessage());
	}

}
/*======================================================================*/
public void toolCreatingGO(GFCreatingGOEvent anEvent) {
	// create list
	JList component = new JList();	
	// With this adapter as the JList's model, every size and element lookup made while painting
	// goes through getSize and getElementAt to the remote model.
	component.setModel(this);
	// Initial host box is 150 by 70 world units at the origin.
	GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F, 0.0F, 150.0F, 70.0F));
	// add dropListener
	FileDropListener dtlistener = new FileDropListener(this);
	// The DropTarget registers itself on the component, so no reference needs to be kept; it
	// accepts copy or move drops, is active at once, and routes them to FileDropListener.
	new DropTarget(component, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE, dtlistener, true); 
	// assign GO to event
	anEvent.setGraphicObject(aGO);
}
/*======================================================================*/
public void toolCreatedGO(GFCreationToolEvent anEvent) {
	// layout component
	GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
	// Lays out the newly placed component through its parent; this assumes the host component
	// already has a parent.
	docGO.getHostComponent().getParent().validate();
}
/*======================================================================*/
public int getSize() {
	try {
		// A null or non-Integer "size" value also ends here, as a NullPointerException or
		// ClassCastException turned into UnsupportedOperationException.
		return ((Integer)getModelProperty("size")).intValue();
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public Object getElementAt(int index) {
	try {
		// The model method is found by parameter type names, so the primitive is named "int" and
		// the index is boxed to match.
		String[] paramTypeNames = new String[]{"int"};
		Object[] args = new Object[]{new Integer(index)};
		return invokeModelMethod("getElementAt", paramTypeNames, args);		
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public void addElement(Object obj) {
	try {
		// A null element is dropped silently and the model is never called.
		if (obj == null) {
			return;
		}
		// The parameter type is named "java.lang.Object" regardless of the element's real class,
		// so the Object-typed model method is the one matched.
		String[] paramTypeNames = new String[]{Object.class.getName()};
		Object[] args = new Object[]{obj};
		invokeModelMethod("addElement", paramTypeNames, args);		
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public void removeElement(Object obj) {
	try {
		if (obj == null) {
			return;
		}
		// As in addElement, null is ignored and the element is matched under the Object parameter
		// type.
		String[] paramTypeNames = new String[]{Object.class.getName()};
		Object[] args = new Object[]{obj};
		invokeModelMethod("removeElement", paramTypeNames, args);		
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public void insertElementAt(Object obj, int index) {
	try {
		if (obj == null) {
			return;
		}
		// Type names and arguments must line up in order: Object first, then int, e.g. ("x", 2)
		// calls insertElementAt(Object, int).
		String[] paramTypeNames = new String[]{Object.class.getName(), "int"};
		Object[] args = new Object[]{obj, new Integer(index)};
		invokeModelMethod("insertElementAt", paramTypeNames, args);		
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public void removeElementAt(int index) {
	try {
		String[] paramTypeNames = new String[]{"int"};
		Object[] args = new Object[]{new Integer(index)};
		// The index is passed unchecked; an out-of-range index fails in the model and comes back
		// as UnsupportedOperationException.
		invokeModelMethod("removeElementAt", paramTypeNames, args);		
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public void setSelectedItem(Object anItem) {
	try {
		// A null selection is ignored rather than clearing the model's selection.
		if (anItem == null) {
			return;
		}
		String[] paramTypeNames = new String[]{Object.class.getName()};
		Object[] args = new Object[]{anItem};
		invokeModelMethod("setSelectedItem", paramTypeNames, args);		
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public Object getSelectedItem() {
	try {
		// Read as the model's "selectedItem" property, which may itself be null.
		return getModelProperty("selectedItem");	
	} catch (Exception ex) {
		MessageHandler.error(ex);
		throw new UnsupportedOperationException ();
	}
}
/*======================================================================*/
public void addListDataListener(ListDataListener l) {
	// Only these two methods fill listenerList, and both use the ListDataListener key.
	listenerList.add(ListDataListener.class, l);
}
/*======================================================================*/
public void removeListDataListener(ListDataListener l) {
	listenerList.remove(ListDataListener.class, l);
}
/*======================================================================*/
/**
* ListDataListener
*/
public void intervalAdded(ListDataEvent evt) {
	// getListenerList returns pairs of key class and listener, so i starts at the last key and
	// steps by two; with two listeners the array has 4 slots and i visits 2 then 0.
	Object[] listeners = listenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
		// Each listener is guarded on its own, so one that throws is logged and the rest are still
		// notified.
		try {
			if (listeners[i] == ListDataListener.class) {
				((ListDataListener)listeners[i+1]).intervalAdded(evt);
			}
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}	
}
/*======================================================================*/
/**
* ListDataListener
*/
public void intervalRemoved(ListDataEvent evt) {
 	Object[] listeners = listenerList.getListenerList();
 	// Process the listeners last to first, notifying
 	// those that are interested in this event
 	for (int i = listeners.length-2; i>=0; i-=2) {
 		try {
 			// Same pair walk as intervalAdded, forwarding removals.
 			if (listeners[i] == ListDataListener.class) {
 				((ListDataListener)listeners[i+1]).intervalRemoved(evt);
 			}
  		} catch (Exception ex) {
  			MessageHandler.error(ex);
  		}
  	 }	
}
/*======================================================================*/
/**
* ListDataListener
*/
public void contentsChanged(ListDataEvent evt) {
	 	Object[] listeners = listenerList.getListenerList();
	 	// Process the listeners last to first, notifying
	 	// those that are interested in this event
	 	for (int i = listeners.length-2; i>=0; i-=2) {
	 		try {
	 			// Same pair walk, forwarding content changes.
	 			if (listeners[i] == ListDataListener.class) {
	 				((ListDataListener)listeners[i+1]).contentsChanged(evt);
	 			}
	  		} catch (Exception ex) {
	  			MessageHandler.error(ex);
	  		}
	  	 }	
}
/*======================================================================*/
/**
* ListSelectionListener
*/
public void valueChanged(ListSelectionEvent evt) {
	// Events fired while the user is still dragging the selection are skipped, so listeners and
	// the object view see only the settled selection once.
	if (evt.getValueIsAdjusting()) {
		return;
	}
 	Object[] listeners = listenerList.getListenerList();
 	// Process the listeners last to first, notifying
 	// those that are interested in this event
 	for (int i = listeners.length-2; i>=0; i-=2) {
 		try {
 			// Only entries keyed as ListSelectionListener are called here, unlike the
 			// ListDataListener keys the data relays match.
 			if (listeners[i] == ListSelectionListener.class) {
 				((ListSelectionListener)listeners[i+1]).valueChanged(evt);
 			}
  		} catch (Exception ex) {
  			MessageHandler.error(ex);
  		}
  	 }	
	// create new event with relevant info and send to object view
	JList jlist = (JList) evt.getSource();
	// Holds every selected row, e.g. rows 0 and 3 selected gives [0, 3], and an empty array when
	// nothing is selected.
	int[] selection = jlist.getSelectedIndices();
	// Looks up the accessor that setComponent added, by its class name.
	ListSelectionListenerAccessorImpl cAccessor = (ListSelectionListenerAccessorImpl) getExistingComponentAccessor("com.valranix.alliance.component.accessor.ListSelectionListenerAccessorImpl");
	// The old value is null, so the event carries only the new indices.
	PropertyChangeEvent newevt = new PropertyChangeEvent(this,"selectedIndices",null,selection);
	// The selection accessor travels with the event as its propagation id.
	newevt.setPropagationId(cAccessor);
	sendComponentPropertyChangeToObjectView(newevt);
}
/*======================================================================*/

}
