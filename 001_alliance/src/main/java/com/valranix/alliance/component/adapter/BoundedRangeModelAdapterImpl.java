/*
 * Exposes an adapter's model as a Swing BoundedRangeModel. Each getter reads a model property by
 * name ("minimum", "maximum", "value", "extent", "valueIsAdjusting"), and each setter writes one
 * with the flag false. Any failure surfaces as UnsupportedOperationException. setContext adds a
 * change-listener accessor to the model, and changes reaching stateChanged are passed on to the
 * listeners registered here.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;

import java.rmi.RemoteException;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class BoundedRangeModelAdapterImpl extends ComponentAdapterImpl
	implements BoundedRangeModelAdapter, ChangeListener, BoundedRangeModel
{
	/**
	 * THE CONSTANTS
	 */
	static final long	serialVersionUID = 8794776097903232211L;

	/**
	 * Holds listeners from addChangeListener; being transient, it is left out of serialization.
	 */
	protected transient EventListenerList changeListenerList =	new EventListenerList();

	public BoundedRangeModelAdapterImpl() throws RemoteException
	{
		super();
	}

	public BoundedRangeModelAdapterImpl(GF2DGO component,OID objectViewOID,OID objectReferenceOID)
		throws RemoteException
	{
		super(component,objectViewOID,objectReferenceOID);
	}

	public void setContext(OID objectViewOID,OID objectReferenceOID)
		throws RemoteException, UnsupportedOperationException
	{
		// The inherited context is set first; a missing accessor class is then reported rather
		// than thrown.
		super.setContext(objectViewOID,objectReferenceOID);
		try
		{
			addModelAccessor("com.valranix.alliance.component.accessor.ChangeListenerAccessorImpl");
		}
		catch (ClassNotFoundException ex) { MessageHandler.error(ex); }
	}

	public int getMinimum()
	{
		try
		{
			// A null or non-Integer property value fails the cast, and the catch turns that into
			// UnsupportedOperationException without a cause.
			int min = ((Integer)getModelProperty("minimum")).intValue();
			return(min);
		}
		catch (Exception ex) { throw new UnsupportedOperationException();	}
	}

	public void setMinimum(int newMinimum)
	{
		try { setModelProperty("minimum", new Integer(newMinimum), false); }
		catch (Exception ex) { throw new UnsupportedOperationException();	}
	}

	public int getMaximum()
	{
		try
		{
			int max = ((Integer)getModelProperty("maximum")).intValue();
			return(max);
		}
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public void setMaximum(int newMaximum)
	{
		try { setModelProperty("maximum", new Integer(newMaximum), false); }
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public int getValue()
	{
		try
		{
			int value = ((Integer)getModelProperty("value")).intValue();
			return(value);
		}
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public void setValue(int newValue)
	{
		try { setModelProperty("value", new Integer(newValue),false); }
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public boolean getValueIsAdjusting()
	{
		try
		{
			boolean adj = ((Boolean)getModelProperty("valueIsAdjusting")).booleanValue();
			return(adj);
		}
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public void setValueIsAdjusting(boolean b)
	{
		try { setModelProperty("valueIsAdjusting", new Boolean(b),false); }
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public int getExtent()
	{
		try
		{
			int ext = ((Integer)getModelProperty("extent")).intValue();
			return(ext);
		}
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public void setExtent(int newExtent)
	{
		try { setModelProperty("extent", new Integer(newExtent),false); }
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	/**
	 * Writes five properties one at a time with no range check. For example, (5, 2, 0, 10, false)
	 * sets value 5, extent 2, minimum 0, maximum 10. If a later write fails, the earlier ones stay
	 * written.
	 */
	public void setRangeProperties(int value, int extent, int min, int max,
							  			 boolean adjusting)
	{
		try
		{
			setModelProperty("value", new Integer(value), false);
			setModelProperty("extent", new Integer(extent), false);
			setModelProperty("minimum", new Integer(min), false);
			setModelProperty("maximum", new Integer(max), false);
			setModelProperty("valueIsAdjusting", new Boolean(adjusting), false);
		}
		catch (Exception ex) { throw new UnsupportedOperationException(); }
	}

	public void addChangeListener(ChangeListener cl)
	{
		changeListenerList.add(ChangeListener.class, cl);
	}

	public void removeChangeListener(ChangeListener cl)
	{
		changeListenerList.remove(ChangeListener.class, cl);
	}

	/**
	 * EventListenerList stores class/listener pairs, so the walk steps by two from the end and
	 * notifies the most recently added listener first. The try sits inside the loop, so one
	 * failing listener is only logged at debug level and the rest are still called.
	 */
	public void stateChanged(ChangeEvent ce)
	{
		Object[] listeners = changeListenerList.getListenerList();
		for (int i=listeners.length-2; i>=0; i-=2)
		try
		{
			if (listeners[i] == ChangeListener.class)
				((ChangeListener)listeners[i+1]).stateChanged(ce);
		}
		catch (Exception e) { MessageHandler.debug(e.toString()); }
	}
}
