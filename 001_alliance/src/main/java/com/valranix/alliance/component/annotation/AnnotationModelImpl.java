package com.valranix.alliance.component.annotation;

import com.valranix.alliance.component.link.LinkImpl;
import com.valranix.alliance.component.organizer.ObjectReferenceContext;
import com.valranix.alliance.service.link.LinkManagerImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Map;

/** The type of model that represents the ObjectReference of another object.
  */
public class AnnotationModelImpl extends LinkImpl
implements AnnotationModel {
	static final long serialVersionUID = 8493731290362777612L;
	/**
	 * New models render as CONNECT until setAnnotationStyle is called.
	 */
	protected int annotationStyle = CONNECT;
	
	public AnnotationModelImpl() throws RemoteException {
	}
	
	/**
	 * Only the default field serialization; nothing extra is read or written.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/** Set the source context for this model. The leaf object of the context
	  * is dereferenced and used as the sourceObject in the model.
	  *
	  * @param sourceReferenceContext a context containing the leaf object
	  * that will be used
	  * as the sourceObject for the model.
	  */
	public void setSourceContext(ObjectReferenceContext sourceReferenceContext) {
		// The source can be set only once. A second call throws, whatever the argument.
		ObjectReferenceContext oldSourceReferenceContext = getSourceContext();
		if (oldSourceReferenceContext != null) {
			throw new UnsupportedOperationException("Cannot reset source");
		}
		// An empty context has no leaf to use as the source. A null context throws
		// NullPointerException here.
		if (sourceReferenceContext.size() == 0) {
			throw new IllegalArgumentException("Empty sourceReferencContext");
		}
		super.setSourceContext(sourceReferenceContext);
	}

	/** Set the className of a new object used as the sourceObject of this model.
	  **/
	public void setSourceClassName(String sourceClassName, Map args)
	throws RemoteException, ClassNotFoundException, IOException {
		// Same single-assignment rule as setSourceContext.
		if (getSourceContext() != null) {
			throw new UnsupportedOperationException("Cannot reset source");
		}
		ObjectManagerImpl om = getWorkspace().getObjectManager();
		OID sourceObjectOID = om.addObject(sourceClassName, args);
		// If the object manager creates nothing, the source stays unset and no error is raised.
		if (sourceObjectOID == null) {
			return;
		}
		setSourceObjectOID(sourceObjectOID);
	}

	/** Set the className of a new object used as the sourceObject of this model.
	  **/
	public void setSourceClassName(String sourceClassName)
	throws RemoteException, ClassNotFoundException, IOException {
		// Same as the two-argument form with null args.
		setSourceClassName(sourceClassName, null);
	}
	
	/** Return an integer code used by renderers to help specify how to render
	  * the model subclass.
	  **/
	public int getAnnotationStyle() {
		return(annotationStyle);
	}

	/** Set an integer code used by renderers to help specify how to render
	  * the model subclass.
	  **/
	public void setAnnotationStyle(int annotationStyle) {
		int oldAnnotationStyle = this.annotationStyle;
		this.annotationStyle = annotationStyle;
		firePropertyChange("annotationStyle", oldAnnotationStyle, annotationStyle);
	}
	
	/** Set the type name of this model and register it as an annotation type
	  * for this class with the link manager.
	  *
	  * @param typeName the name of the annotation type
	  */
	public void setTypeName(String typeName) {
		// The type is registered with the link manager before the field changes. On
		// RemoteException the name stays as it was and IllegalStateException is thrown.
		try {
			LinkManagerImpl lm = getWorkspace().getLinkManager();
			String annotationClassName = getClass().getName();
			lm.addAnnotationType(typeName, annotationClassName);
		} catch (RemoteException ex) {
			throw new IllegalStateException(
				"Error defining type \""+typeName+"\": "+ex.getMessage());
		}
		String oldTypeName = this.typeName;
		this.typeName = typeName;
		firePropertyChange("typeName", oldTypeName, typeName);
	}

	public void clear() throws RemoteException {
		OID sourceObjectReferenceOID = getSourceObjectOID();
		if (sourceObjectReferenceOID != null) {
			try {
				// Clearing deletes the source object itself. An object that is already gone is
				// ignored, so clear can run again.
				sourceObjectReferenceOID.removeObject();
			} catch (ObjectNotFoundException ex) {
			}
		}
		super.clear();
	}
}
