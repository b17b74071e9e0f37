package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.object.Invokable;
import com.valranix.alliance.service.workspace.RemoteResource;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.EventObject;

/**
* Accessor wraps another object providing access to that object
* via a remote interface. This allows Alliance to access objects
* which while remote do not have a remote interface.<p>
*
* Accessors have the added benefit of allowing Alliance to control
* the delivery of notifications to Listeners by supporting a
* notification thread. This prevents blocking by failed or slow
* listeners from affecting the object's thread.
*/

public interface Accessor extends
	Invokable, Remote, EventListener, RemoteResource {

	/** The Maximum allowable integer */
	public static final int ALL_LISTENERS = Integer.MAX_VALUE;

	/**
	* Fire the named method with the given parameter.<p>
	*
	* @param listenMethodName	 the method name to invoke on each listener
	* @param listenerParameter  the parameter passed to the listener's method
	*/

	public void fireListenerMethod (String listenMethodName,
									EventObject listenerParameter)
									throws RemoteException;

	/**
	* Adds the specified listener to the list that is notified of
	* events fired by this component. If the listener is already
	* in the list it is not placed there a second time (so you can't
	* register it twice).
	*
	* @param l     The listener to add.
	*/

	public void addListener(EventListener l) throws RemoteException;

	/**
	* Returns true if events and callback are delivered synchronously
	* otherwise returns false.
	*/

	public boolean isSynchronousNotification()
						throws RemoteException;

	/**
	* if synchronous == true then events are delivered synchronously
	* otherwise events are delivered asynchronously.<P>
	*
	* If this method is called and the notification state is changing
	* from false (asynchronous) to true (synchronous) all previous
	* callbacks are performed.
	*/

	public void setSynchronousNotification(boolean synchronous)
						throws RemoteException;

	/** Flush all queued notifications immeditely. */

	public void flushNotifications() throws RemoteException;

	/**
	* Removes the specified listener from the list that is notified of
	* events fired by this component.
	*/

	public void removeListener(EventListener l) throws RemoteException;

	/**
	 * Remove all listeners.
	*/

	public void removeAllListeners() throws RemoteException;

	/**
	* Get a profile of this class. This is a simple mechanism for
	* accessing introspected information about this object
	* (useful for remote objects)
	*/

	public String getObjectProfile() throws RemoteException;

	/**
	* Set the maximum number of listeners which will be notified by
	* each fireListenerMethod invocation. NOTE if all listeners
	* are wanted then maxFireCount should be set to Integer.MAX_VALUE.
	*
	* @param maxFireCount	the defaults maxFireCount to be used by
	*						each Accessor or virtual table.
	*/

	public void setMaxFireCount(int maxFireCount)
						throws RemoteException;

	/**
	* Get the maximum number of listeners which will be notified by
	* each fireListenerMethod invocation.
	*/

	public int getMaxFireCount()
						throws RemoteException;

	/**
	* Returns an Object that uniquely identifies this accessor.
	* This is necessary to distinguish between objects that have been
	* serialized and reloaded.
	*/

	public Object getResourceID()
		throws RemoteException;
}
