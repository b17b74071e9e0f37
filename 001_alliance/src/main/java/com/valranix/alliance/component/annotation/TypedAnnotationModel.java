package com.valranix.alliance.component.annotation;

import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.ObjectReferenceContext;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/** A Model that creates new annotation type names by listening to the "text"
  * property change events of the source object.
  */
public class TypedAnnotationModel extends AnnotationModelImpl
implements Link, PropertyChangeListener {
	static final long serialVersionUID = 328115483116777451L;
	
	public TypedAnnotationModel() throws RemoteException {
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	public void setSourceContext(ObjectReferenceContext sourceReferenceContext) {
		try {
			OID<TypedAnnotationModel> thisOID = getOID();
			// This model's own property accessor; the source is registered on it, so the source
			// hears this model's changes.
			PropertyChangeListenerAccessor thisAccessor =
				thisOID.getObjectPropertyAccessor();
			OID sourceObjectOID = getSourceObjectOID();
			// set new source object; a source that is already set cannot be reset, and this throws
			// before the old source's listeners are removed
			super.setSourceContext(sourceReferenceContext);
			// deregister old source object
			if (sourceObjectOID != null) {
				if (thisAccessor != null) {
					thisAccessor.removeListener(sourceObjectOID);
				}
				PropertyChangeListenerAccessor sourceAccessor =
					sourceObjectOID.getResolvedObjectPropertyAccessor();
				if (sourceAccessor != null) {
					sourceAccessor.removeListener(thisOID);
				}
			}
			// register new source object
			sourceObjectOID = getSourceObjectOID();
			if (sourceObjectOID != null) {
				if (thisAccessor != null) {
					thisAccessor.addListener(sourceObjectOID);
					// A null old value lets the current typeName reach the newly registered
					// source.
					firePropertyChange("typeName",null,typeName);
				}
				PropertyChangeListenerAccessor sourceAccessor =
					sourceObjectOID.getResolvedObjectPropertyAccessor();
				if (sourceAccessor != null) {
					// This model hears the source's property changes, and its text drives
					// propertyChange below.
					sourceAccessor.addListener(thisOID);
				}
			}
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
	
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getPropertyName().equals("text")) {
			Object newValue = pce.getNewValue();
			// Null or non-String text is ignored. Any String becomes the type name and is
			// registered as an annotation type.
			if (newValue != null && newValue instanceof String) {
				setTypeName((String)newValue);
			}
		}
	}
}
