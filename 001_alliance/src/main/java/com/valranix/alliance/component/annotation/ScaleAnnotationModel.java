/*
 * Turns changes of a javax.swing.BoundedRangeModel source into a relative scale factor.
 * setSourceContext checks the source type, subscribes this model's OID to the source's change and
 * property-change accessors, and records the current value. Each later stateChanged reads the new
 * value through the property accessor and divides it by the previous one. It publishes the result
 * as a scaleFactor property change on the model's own PropertyChangeSupport, which
 * addPropertyChangeListener and removePropertyChangeListener manage.
 */
package com.valranix.alliance.component.annotation;

import com.valranix.alliance.component.accessor.ChangeListenerAccessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.organizer.ObjectReferenceContext;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.rmi.RemoteException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A model that can be used by a Renderer to create a visual object that responds
  * to state changes of another object.
  */
public class ScaleAnnotationModel extends AnnotationModelImpl
implements ChangeListener {
	static final long serialVersionUID = 6449703007231619775L;
	/**
	 * Value seen at the last update; a 0 is treated as 1 when dividing.
	 */
	protected int lastValue = 0;
	protected float scaleFactor = 1;
	protected PropertyChangeSupport pcl = new PropertyChangeSupport(this);
	protected ChangeListenerAccessor changeListenerAccessor;
	protected PropertyChangeListenerAccessor propertyChangeListenerAccessor;
	
	public ScaleAnnotationModel() throws RemoteException {
	}
	
	/** Set the source context for this ScaleAnnotationModel.
	  * The leaf object of the given context must reference
	  * a javax.swing.BoundedRangeModel instance.
	  */
	public void setSourceContext(ObjectReferenceContext sourceReferenceContext) {
		OID sourceObjectOID;
		boolean isBoundedRangeModel;
		try {
			// The type check runs before any state changes: a lookup failure is logged and leaves
			// the model untouched, while a wrong type throws to the caller because that check lies
			// outside the try blocks.
			sourceObjectOID = sourceReferenceContext.getLeafOID().getResolvedObjectOID();
			isBoundedRangeModel =
			sourceObjectOID.isObjectInstanceOf("javax.swing.BoundedRangeModel");
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
			return;
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
			return;
		}
		if (!isBoundedRangeModel) {
			throw new IllegalArgumentException("source must be a javax.swing.BoundedRangeModel");
		}
		try {
			OID<ScaleAnnotationModel> thisOID = getOID();
			OID oldSourceObjectOID = getSourceObjectOID();
			// set new source object; a source that is already set cannot be reset, and this throws
			// before the old source's listeners are removed
			super.setSourceContext(sourceReferenceContext);
			// deregister old source object
			if (oldSourceObjectOID != null) {
				ObjectManager om = oldSourceObjectOID.getObjectWorkspace().getObjectManager();
				// Both accessor fields are overwritten here and again below, so after a successful
				// call they belong to the new source, which stateChanged relies on to read value.
				changeListenerAccessor = (ChangeListenerAccessor)
				om.getObjectAccessor(
					oldSourceObjectOID,
					"com.valranix.alliance.component.accessor.ChangeListenerAccessorImpl");
				changeListenerAccessor.removeListener(thisOID);
				propertyChangeListenerAccessor = 
				(PropertyChangeListenerAccessor)
				om.getObjectAccessor(
					oldSourceObjectOID,
					"com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
				propertyChangeListenerAccessor.removeListener(thisOID);
			}
			// register new source object
			if (sourceObjectOID != null) {
				ObjectManager om = sourceObjectOID.getObjectWorkspace().getObjectManager();
				changeListenerAccessor = (ChangeListenerAccessor)
				om.getObjectAccessor(
					sourceObjectOID,
					"com.valranix.alliance.component.accessor.ChangeListenerAccessorImpl");
				changeListenerAccessor.addListener(thisOID);
				propertyChangeListenerAccessor = 
				(PropertyChangeListenerAccessor)
				om.getObjectAccessor(
					sourceObjectOID,
					"com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
				propertyChangeListenerAccessor.addListener(thisOID);
				// Seeds lastValue so the first stateChanged ratio is relative to the value at
				// registration time.
				this.lastValue = ((Integer) propertyChangeListenerAccessor.getPropertyByName("value")).intValue();
			}
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
	
	public void stateChanged(ChangeEvent changeEvent) {
		try {
			// Until a source is registered the accessor is null; the resulting exception is only
			// logged and no event fires.
			int value = ((Integer) propertyChangeListenerAccessor.getPropertyByName("value")).intValue();
			float oldScaleFactor = scaleFactor;
			// Each factor is relative to the previous step, not to the starting value: values 50,
			// 75, 150 give 1.5 then 2.0; with lastValue 0 and a new value of 20 the factor is
			// 20.0.
			scaleFactor = (float) value / (lastValue == 0 ? 1 : lastValue);
			lastValue = value;
			// PropertyChangeSupport skips the event when the old and new factors are equal, so
			// values 50, 100, 200 fire 2.0 only once.
			pcl.firePropertyChange("scaleFactor", new Float(oldScaleFactor), new Float(scaleFactor));
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcl.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcl.removePropertyChangeListener(l);
	}
}
