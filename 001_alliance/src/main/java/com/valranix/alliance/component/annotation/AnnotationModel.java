package com.valranix.alliance.component.annotation;

import com.valranix.alliance.component.link.Link;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

/** The type of model that represents the ObjectReference of another object.
  */
public interface AnnotationModel extends Link {

	/**
	 * Style codes returned by getAnnotationStyle for renderers; implementations start with
	 * CONNECT.
	 */
	public static final int ATTACH = 0;
	
	public static final int CONNECT = 1;
	
	public static final int OVERLAY = 2;
	
	public static final int POPUP = 3;
		
	/** Set the className of a new object used as the sourceObject of this model.
	  **/
	public void setSourceClassName(String sourceClassName)
	throws RemoteException, ClassNotFoundException, IOException;

	/** Set the className of a new object used as the sourceObject of this model.
	  **/
	public void setSourceClassName(String sourceClassName, Map args)
	throws RemoteException, ClassNotFoundException, IOException;

	/** Return an integer code used by renderers to help specify how to render
	  * the model subclass.
	  **/
	public int getAnnotationStyle() throws RemoteException;

	/** Set an integer code used by renderers to help specify how to render
	  * the model subclass.
	  **/
	public void setAnnotationStyle(int annotationStyle) throws RemoteException;
	
}
