/*
 * Hosts a Swing JComboBox in a graphic view and makes this adapter the combo box's data model.
 * Every query or edit the combo box makes is passed by name to the bound model through
 * invokeModelMethod or getModelProperty, so no items are stored here. setContext registers three
 * listener accessors on the model. The listener methods take action, item and list data events and
 * fan them out to listeners registered locally, such as the combo box itself. Model call failures
 * are logged through MessageHandler and then surface as UnsupportedOperationException.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.awt.dnd.FileDropListener;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Component adapter that hosts a JComboBox using this adapter as its model and forwards model calls and events
 * between the combo box and the bound model.
 */
public class JComboBoxModelAdapterImpl extends ComponentAdapterImpl implements JComboBoxModelAdapter, MutableComboBoxModel, ActionListener, ItemListener, ListDataListener
{
    /**
     * Fixed so that serialized adapters stay compatible with this class; listenerList is transient
     * and is not part of that form.
     */
    static final long serialVersionUID = 5936284241147555113L;

    /**
     * Local listeners to which incoming events are distributed.
     */
    protected transient EventListenerList listenerList = new EventListenerList();

    public JComboBoxModelAdapterImpl() throws RemoteException
    {
    }

    /**
     * Calls super first so the inherited entries stay, then adds the combo box properties that are
     * to be left out of ignoreComponentPropertiesForView handling for the view.
     */
    public void initializeProperties()
    {
        super.initializeProperties();
        ignoreComponentPropertiesForView.add("editor");
        ignoreComponentPropertiesForView.add("renderer");
        ignoreComponentPropertiesForView.add("keySelectionManager");
        // The combo box's model is this adapter, set in toolCreatingGO.
        ignoreComponentPropertiesForView.add("model");
        ignoreComponentPropertiesForView.add("_KeyboardBindings");
    }

    /**
     * Creates the default representation in the view: a combo box backed by this model, with file drop support on
     * its sub components.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
	     // The combo box starts at the origin with a width of 75 and a height of 24 in world
	     // units.
	     final int width = 75;
	     final int height = 24;
		JComboBox component = new JComboBox();
		// Setting this adapter as the model makes JComboBox read items through getSize and
		// getElementAt, which go to the bound model. It also makes JComboBox register itself
		// through addListDataListener, which puts it in listenerList.
		component.setModel(this);
		GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0f, 0.0f, width, height));

		// Constructs a new DropTarget to associate with the data model.
	    FileDropListener dtlistener = new FileDropListener(this);
	    // Each child of the combo box that exists at this moment gets its own DropTarget, and all
	    // of them share one FileDropListener bound to this adapter. Children added later get none,
	    // and the combo box itself gets none.
	    Component[] subComponents = component.getComponents();
	    for ( int i = 0; i < subComponents.length; i++)
	    {
	    	// The DropTarget constructor attaches itself to the component, so the object need not
	    	// be kept. It allows copy or move and is active at once.
	    	new DropTarget( subComponents[i], DnDConstants.ACTION_COPY_OR_MOVE, dtlistener, true );
	    }
		anEvent.setGraphicObject(aGO);
    }

    public void toolCreatedGO(GFCreationToolEvent anEvent)
    {
        // Validate the parent so that the added component is laid out
        GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
        docGO.getHostComponent().getParent().validate();
    }

    /**
     * Sets the context and registers the listener accessors on the model.
     */
    public void setContext(OID objectViewOID, OID objectReferenceOID)
        throws RemoteException, UnsupportedOperationException
    {
        // The superclass context is set before any accessor is added to the model.
        super.setContext(objectViewOID, objectReferenceOID);

        // Each accessor is tried on its own, so a missing class is reported and the remaining
        // accessors are still registered.
        try {
            addModelAccessor("com.valranix.alliance.component.accessor.ActionListenerAccessorImpl");
        } catch (java.lang.ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }

        try {
            addModelAccessor("com.valranix.alliance.component.accessor.ItemListenerAccessorImpl");
        } catch (java.lang.ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }

        try {
            addModelAccessor("com.valranix.alliance.component.accessor.ListDataListenerAccessorImpl");
        } catch (java.lang.ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * From: MutableComboBoxModel interface
     */
    public void addElement(Object obj) {
        // A null element is ignored without any call. The type name array must match the model
        // method's signature, here addElement(Object).
        try
        {
            if (obj == null) return;
			String[] paramTypeNames = new String[1];
			paramTypeNames[0] = Object.class.getName();
			Object[] args = new Object[1];
			args[0] = obj;
			invokeModelMethod("addElement", paramTypeNames, args);
        }
        catch (Exception ex)
        {
            // Any failure, including from the remote call, is logged and then rethrown as
            // UnsupportedOperationException without its cause.
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
    }

    /**
     * From: MutableComboBoxModel interface
     */
    public void removeElement(Object obj) {
        try
        {
            if (obj == null) return;
			String[] paramTypeNames = new String[1];
			paramTypeNames[0] = Object.class.getName();
			Object[] args = new Object[1];
			args[0] = obj;
			invokeModelMethod("removeElement", paramTypeNames, args);
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
    }

    /**
     * From: MutableComboBoxModel interface
     */
    public void insertElementAt(Object obj, int index) {
        try
        {
            if (obj == null) return;
			String[] paramTypeNames = new String[2];
			paramTypeNames[0] = Object.class.getName();
			// A primitive parameter is named "int" while its value travels boxed. For example,
			// insertElementAt("x", 2) sends the types {Object's name, "int"} and the values {"x",
			// Integer 2}.
			paramTypeNames[1] = "int";
			Object[] args = new Object[2];
			args[0] = obj;
			args[1] = new Integer(index);
			invokeModelMethod("insertElementAt", paramTypeNames, args);
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
    }

    /**
     * From: MutableComboBoxModel interface
     */
    public void removeElementAt(int index) {
        try
        {
			// Unlike the object-based methods, there is no null check here; any index is passed on
			// and the bound model decides what is valid.
			String[] paramTypeNames = new String[1];
			paramTypeNames[0] = "int";
			Object[] args = new Object[1];
			args[0] = new Integer(index);
			invokeModelMethod("removeElementAt", paramTypeNames, args);
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
    }

    /**
     * From: MutableComboBoxModel interface
     */
    public void setSelectedItem(Object anItem) {
        try
        {
            // A null item returns early, so clearing the selection through this model never
            // reaches the bound model.
            if (anItem == null) return;
			String[] paramTypeNames = new String[1];
			paramTypeNames[0] = Object.class.getName();
			Object[] args = new Object[1];
			args[0] = anItem;
			invokeModelMethod("setSelectedItem", paramTypeNames, args);
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
    }

    /**
     * From: ComboBoxModel interface
     */
    public Object getSelectedItem() {
        Object selectedItem;
        try
        {
            // Read fresh from the model on every call; nothing is cached here.
            selectedItem = getModelProperty("selectedItem");
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
        return selectedItem;
    }

    /**
     * From: ListModel interface
     */
    public int getSize() {
        int size;
        try
        {
            // The model's size property must be an Integer. A null or another type fails the cast
            // or unboxing, which is caught and turned into UnsupportedOperationException.
            size = ((Integer) getModelProperty("size")).intValue();
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
        return size;
    }

    /**
     * From: ListModel interface
     */
    public Object getElementAt(int index)
    {
	    Object obj;
        try
        {
			String[] paramTypeNames = new String[1];
			paramTypeNames[0] = "int";
			Object[] args = new Object[1];
			args[0] = new Integer(index);
			// Called once per index the combo box asks for, and returns whatever the model's
			// getElementAt returns.
			obj = invokeModelMethod("getElementAt", paramTypeNames, args);
        }
        catch (Exception ex)
        {
            MessageHandler.error(ex);
            throw new UnsupportedOperationException();
        }
        return obj;
    }

    /**
     * Listeners are kept only in the local listenerList under their listener class; none of them
     * is passed to the bound model.
     */
    public void addActionListener(ActionListener l) { listenerList.add(ActionListener.class, l); }

    public void removeActionListener(ActionListener l) { listenerList.remove(ActionListener.class, l); }

    public void addItemListener(ItemListener l) { listenerList.add(ItemListener.class, l); }

    public void removeItemListener(ItemListener l) { listenerList.remove(ItemListener.class, l); }

    public void addListDataListener(ListDataListener l) { listenerList.add(ListDataListener.class, l); }

    public void removeListDataListener(ListDataListener l) { listenerList.remove(ListDataListener.class, l); }

    /**
     * From ActionListener interface
     */
    public void actionPerformed(ActionEvent e)
    {
        // getListenerList returns pairs of class and listener, so stepping by two from length-2
        // visits each pair. For example, with two listeners the array has four slots and i takes
        // the values 2 and then 0, so the most recently added listener is notified first.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested about this event.
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            // Each listener's failure is caught and logged, so the listeners after it are still
            // notified.
            try {
                if (listeners[i] == ActionListener.class) ((ActionListener) listeners[i+1]).actionPerformed(e);
            } catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    }

    /**
     * From ItemListener interface
     */
    public void itemStateChanged(ItemEvent evt)
    {
        // Walks the same class and listener pairs as actionPerformed and notifies only the
        // ItemListener entries.
        Object[] listeners = listenerList.getListenerList();

        ItemEvent e = new ItemEvent( (ItemSelectable) evt.getSource(), evt.getID(), this, evt.getStateChange());

        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            try {
                if (listeners[i] == ItemListener.class) ((ItemListener) listeners[i+1]).itemStateChanged(evt);
            } catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    }

    /**
     * From ListDataListener interface
     */
    public void intervalAdded(ListDataEvent e)
    {
        // The combo box registered through setModel is among the ListDataListener entries, so it
        // learns here of rows added in the bound model.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested about this event.
        for ( int i = listeners.length-2; i>=0; i-=2)
        {
            try {
                if ( listeners[i] == ListDataListener.class ) ((ListDataListener) listeners[i+1]).intervalAdded(e);
            } catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    }

    /**
     * From ListDataListener interface
     */
    public void intervalRemoved(ListDataEvent e) {
        // Same pair walk as intervalAdded, but for removed rows; each listener's failure is logged
        // without stopping the loop.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested about this event.
        for ( int i = listeners.length-2; i>=0; i-=2) {
            try {
                if (listeners[i] == ListDataListener.class) ((ListDataListener) listeners[i+1]).intervalRemoved(e);
            } catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    }

    /**
     * From ListDataListener interface
     */
    public void contentsChanged(ListDataEvent e) {
        // Forwards a general change, such as a new selected item, to every ListDataListener in
        // last-to-first order.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested about this event.
        for (int i = listeners.length-2; i>=0; i-=2) {
            try {
                if (listeners[i] == ListDataListener.class) ((ListDataListener) listeners[i+1]).contentsChanged(e);
            } catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    }

}
