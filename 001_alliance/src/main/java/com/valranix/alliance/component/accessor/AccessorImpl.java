package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.accessor.event.AccessorEvent;
import com.valranix.alliance.component.accessor.event.AccessorListener;
import com.valranix.alliance.service.object.Indirect;
import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.Invokable;
import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.Callback;
import com.valranix.alliance.service.workspace.RemoteResource;
import com.valranix.alliance.service.workspace.RemoteResourceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceManager;
import com.valranix.alliance.service.workspace.WorkspaceManagerID;
import com.valranix.alliance.service.workspace.WorkspaceResourceID;
import com.valranix.alliance.service.workspace.event.RemoteResourceEvent;
import com.valranix.alliance.service.workspace.event.RemoteResourceListener;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

public class AccessorImpl extends UnicastRemoteObject
	implements Accessor, Serializable, RemoteResourceListener,
	RemoteResource {

	static final long serialVersionUID = -5327892064044267306L;

	private static int versionID = 1;

	/** The object being access */

	Object theObject;

	/**
	* boolean which indicates if events are notified in a
	* synchronous or asynchronous manner. Defaults to false
	* (asynchronous callbacks).
	*/

	protected transient boolean synchronousNotification = false;

	/**
	* Set the maximum number of listeners which will be notified by
	* each fireListenerMethod invocation. NOTE if all listeners
	* are wanted then maxFireCount should be set to Integer.MAX_VALUE.
	*/

	protected int maxFireCount = Integer.MAX_VALUE;

	/** A list of listeners which are synchronized by this accessor */

	protected transient Set<EventListener> eventListenerList = new java.util.concurrent.CopyOnWriteArraySet<EventListener>();


	/** A list of listener OIDs. This is necessary to allow storage of the object. */

	protected Set<OID> eventListenerOIDList = null;

	/** The listener interfaces this accessor registered on the accessed object */

	protected HashSet<Class> listenerFor = new HashSet<Class>();

	/**
	* Construct an Accessor.
	*/

	public AccessorImpl()
						throws RemoteException {
	}

	/**
	* Construct an Accessor.
	*/

	public AccessorImpl(Object anObject)
						throws RemoteException {
		super();
		setObject (anObject);
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {

			in.defaultReadObject();
			eventListenerList = new java.util.concurrent.CopyOnWriteArraySet<EventListener>((Set) in.readObject());

			synchronousNotification = false;

			switch (versionID) {
			case 0:
				versionID++;
				eventListenerList.addAll(eventListenerOIDList);
				eventListenerOIDList = null;
				break;
				}

	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
			out.defaultWriteObject();

			Set<EventListener> set = new java.util.HashSet<EventListener>(eventListenerList);
			Iterator i = set.iterator();

			while (i.hasNext()) {
				Object obj = i.next();

				if (StorageManagerImpl.isStorable(obj) == false) {
					i.remove();
					}

				}

			out.writeObject(set);
	}

	/**
	 * Invoke the add/remove listener on the <em>theObject</em>
	 * using the supplied prefix. The supplied listerClass must
	 * correspond with the added listener.
	 */

	protected void invokeObjectListenerMethod(String prefix, Class listenerClass)
				throws	IllegalAccessException, IllegalArgumentException,
						InvocationTargetException,
						NoSuchMethodException, SecurityException {

		if (theObject == null) {
			throw new IllegalStateException("Accessor object not set.");
			}

		String className = listenerClass.getName();

		// prefix followed by the simple class name

		String methodName = prefix + className.substring(className.lastIndexOf('.') + 1, className.length());
		Class[] paramTypes = {listenerClass};

		Method method = theObject.getClass().getMethod(methodName, paramTypes);
		Object[] args = {this};
		method.invoke(theObject, args);
	}

	/**
	 * Returns the managed object instance.
	 */

	public Object getObject() {

		return theObject;
	}

	/**
	* Sets the managed object instance.
	*
	* @param anObject	 the object instance to be managed by this accessor
	*/

	public void setObject (Object anObject) {
		if (theObject instanceof Accessor) {

			try {
				((Accessor)theObject).removeListener(this);
			} catch (java.rmi.RemoteException remote) {
				// NO OP shouldn't happen
			}
		} else if (theObject != null) {
			Iterator i = listenerFor.iterator();
			while (i.hasNext()) {
				try {
					Class aclass = (Class) i.next();
					invokeObjectListenerMethod("remove", aclass);
				} catch (Exception ignore) {};
			}
			listenerFor.clear();
		}

		theObject =	anObject;

		if (anObject instanceof Accessor) {

			try {
				((Accessor)anObject).addListener(this);
			} catch (java.rmi.RemoteException remote) {
				// NO OP shouldn't happen
			}
		} else if (anObject != null){

		//
		//	Auto add listener methods implemented by this object.
		//
			List myInterfaces = AllianceClassUtil.getInterfaceHierarchy(getClass());
			Class myInterface;
			Iterator itr = myInterfaces.iterator();

			while (itr.hasNext()) {
				myInterface = (Class)itr.next();
				String className = myInterface.getName();

				if (className.endsWith("Listener")) {
					try {
						invokeObjectListenerMethod("add", myInterface);
						listenerFor.add(myInterface);
					} catch (Exception ignore) {};
					}
				}
		}
	}

	/**
	* Returns true if events and callback are delivered synchronously
	* otherwise returns false.
	*/

	public boolean isSynchronousNotification() {

		return synchronousNotification;
	}

	/**
	* if synchronous == true then events are delivered synchronously
	* otherwise events are delivered asynchronously.<P>
	*
	* If this method is called and the notification state is changing
	* from false (asynchronous) to true (synchronous) all previous
	* callbacks are performed.
	*/

	public void setSynchronousNotification(boolean synchronousNotification) {

		if (synchronousNotification != this.synchronousNotification) {
			if (synchronousNotification && theObject != null) {
				AsyncCallback.flushCallbacks(theObject);
				}

			this.synchronousNotification = synchronousNotification;
			}
	}

	/** Flush all queued notifications immeditely. */

	public void flushNotifications() {

		if (theObject != null){
			AsyncCallback.flushCallbacks(theObject);
			}
	}

	/**
	* Adds the specified listener to the list that is notified of
	* events fired by this component. If the listener is already
	* in the list it is not placed there a second time (so you can't
	* register it twice). A null listener is ignored.
	*/

	public void addListener(EventListener listener) {

		// 1st try listener types which are most likely to be in remote space.

		if (listener instanceof Managed) {
			try {
			OID oid = ((Managed) listener).getOID();
			if (oid != null) {
				eventListenerList.add (oid);
				return;
				}
			} catch (RemoteException remote) {
			}
		} else if (listener instanceof WorkspaceManager) {
			try {
			WorkspaceManagerID mgrID = ((WorkspaceManager) listener).getManagerID();
			if (mgrID != null) {
				eventListenerList.add (mgrID);
				return;
				}
			} catch (RemoteException remote) {
			}
		}

		if (listener != null) {

			eventListenerList.add (listener);

			//	Ensure that if the listener is removed then all necessary resources should also be freed.

			if (RemoteResourceManagerImpl.isRemoteResource(listener)) {
				RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
				rrm.addRemoteResourceListener(listener, this);
				}
			}
	}

	/**
	* Removes the specified listener from the list that is notified of
	* events fired by this component. A null listener is ignored.
	*/

	public void removeListener(EventListener listener) {

		// 1st try listener types which are most likely to be in remote space.

		if (listener instanceof Managed) {

			try {
			OID oid = ((Managed) listener).getOID();
			if (oid != null) {
				eventListenerList.remove (oid);
				return;
				}
			} catch (RemoteException remote) {
			}
		} else if (listener instanceof WorkspaceManager) {

			try {
			WorkspaceManagerID mgrID = ((WorkspaceManager) listener).getManagerID();
			if (mgrID != null) {
				eventListenerList.remove (mgrID);
				return;
				}
			} catch (RemoteException remote) {
			}
		}

		if (listener != null) {
			eventListenerList.remove (listener);

			//	If this listener is the last remote resource listener then remove it from the resource.

			if (RemoteResourceManagerImpl.isRemoteResource(listener)) {
				RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
				rrm.removeRemoteResourceListener(listener, this);
				}
			}
	}

	/**
	 * Remove all listeners.
	*/

	public void removeAllListeners() {

		EventListener listener;
		Iterator listItr = eventListenerList.iterator();
		while (listItr.hasNext()) {
			listener = (EventListener)listItr.next();
			if (RemoteResourceManagerImpl.isRemoteResource(listener)) {
				RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
				rrm.removeRemoteResourceListener(listener, this);
				}
			}

		eventListenerList.clear();
	}


	/**
	 * Indirect firing for events fired from this object.
	 * firedObjectAccessorEvt.getMethodName() and
	 * firedObjectAccessorEvt.getEvent() are fired directly to
	 * each listener.
	 */

	public void fireAccessorFired (AccessorEvent firedObjectAccessorEvt) {

		fireListenerMethod(firedObjectAccessorEvt.getMethodName(),
				firedObjectAccessorEvt.getEvent());

	}

   /**
	* Fire the named method with the given parameter.<p>
	*
	* @param methodName   the method name to invoke on each listener
	* @param evt          the parameter passed to the listener's method
	*/

	public void fireListenerMethod(final String methodName, final EventObject evt) {

		if (theObject == null) {
			throw new IllegalStateException("Accessor object not set.");
			}

		//
		//  Fires the event object to those listeners that need
		//  to be notified.
		//

		AccessorEvent accEvt = null;
		String theMethodName;
		Class theEvtClass;
		Object theEvt;
		int fireCount = 0;

		//	Make a copy to all additions or removals
		//	through listener are violating the iteration.
		HashSet<EventListener> copyEventListenerList =
			new HashSet<EventListener>(eventListenerList);

		Iterator itr = copyEventListenerList.iterator();
		while (itr.hasNext()) {

			if (fireCount >= maxFireCount) {
				return;
				}

			fireCount++;

			//
			//	Get the next listener from the list.
			//	The listener can be:
			//
			//		a Invokable - to support web based listeners
			//		a primary listener
			//		an AccessorListener
			//

			final EventListener listenerObj = (EventListener)itr.next();

			theMethodName = methodName;
			theEvtClass = evt.getClass();
			theEvt = evt;

			try {

				/**
				* This is either a "web listener", "object listener"
				* or "de-marshalled listener".
				*/

				if (listenerObj instanceof Invokable) {
					final Invokable invokable = (Invokable)listenerObj;

					/**
					* If this is an accessor listener then wrap the
					* method name and event in an accessor event object.
					*/

					if (invokable.isObjectInstanceOf(AccessorListener.class.getName())) {

						theMethodName = "accessorFired";
						theEvtClass = AccessorEvent.class;

						if (accEvt == null) {
							accEvt = new AccessorEvent(this, methodName, evt);
							}

						theEvt = accEvt;

						}

					final String[] parameterTypeNames = {theEvtClass.getName()};
					final Object[] parameters = {theEvt};

					final String f_theMethodName = theMethodName;

					Object target = (synchronousNotification ?  AsyncCallback.SYNCHRONOUS : theObject);

					AsyncCallback.doCallback (target, new Callback () {
						public void executeCallback (Object arg) {
							try {
								if (invokable instanceof Accessor) {
									((Accessor)invokable).fireListenerMethod(f_theMethodName, (java.util.EventObject)parameters[0]);
								}
								else {
									/**
									* HACK: AllianceInvocationHandler allows DM
									* to access regular java core classes. A seperate
									* accessor method could be dynamically added
									* but that would add a level of indirection
									* so life would be simplified by catching
									* the NoSuchMethodException and throwing
									* it after 2nd attempt. Not really the
									* most beautiful design but it is at least
									* a hack which works.
									*/
									try {
										invokable.invokeObjectMethod(f_theMethodName, parameterTypeNames, parameters);
									}
									catch (NoSuchMethodException ex) {
										if (invokable instanceof IndirectObject) {
											try {
												((IndirectObject)invokable).invokeResolvedObjectMethod(f_theMethodName, parameterTypeNames, parameters);
											}
											catch (NoSuchMethodException ex2) {
												throw ex;
											}
										} else {
											throw ex;
										}
									}
								}
							} catch (java.lang.ClassNotFoundException cnf) {
								MessageHandler.debug (90, cnf, f_theMethodName);
							} catch (ObjectNotFoundException e) {
								MessageHandler.debug (90, e, "Connection to listener lost: removing all traces to old client");
									AccessorImpl.this.removeListener((EventListener)invokable);
							} catch (RemoteException re) {
								if (re instanceof ConnectException) {
									MessageHandler.debug (90, re, "Connection to listener lost: removing all traces to old client");
									RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
									Object remoteID = rrm.getRemoteID(invokable);
									if (remoteID != null) {
										rrm.removeRemoteResources(remoteID);
									} else {
										AccessorImpl.this.removeListener((EventListener)invokable);
									}
								} else {
									MessageHandler.debug (90, re, f_theMethodName);
								}
							} catch (IllegalAccessException iae) {
								MessageHandler.debug (90, iae, f_theMethodName);
							} catch (NoSuchMethodException nsme) {
								MessageHandler.debug (90, nsme, f_theMethodName);
							} catch (InvocationTargetException ite) {
								MessageHandler.debug (90, ite, f_theMethodName);
							}
						}

					});

					continue;
				}

				if (listenerObj == null) {
					MessageHandler.debug ("null listener in listener list ignored");
					continue;
				}

				final EventListener listener = listenerObj;

				if (listener instanceof AccessorListener) {
					theMethodName = "accessorFired";
					theEvtClass = AccessorEvent.class;

					if (accEvt == null) {
						accEvt = new AccessorEvent(this, methodName, evt);
						}

					theEvt = accEvt;
					}

				/** Get the object from the resource id */

				Object evtListener = listener;

				if (evtListener instanceof WorkspaceResourceID) {
					evtListener = ((WorkspaceResourceID)evtListener).getObject();
					}

				Class[] parameterTypes = {theEvtClass};

				Method method = null;

				try {
					method = AllianceClassUtil.getMatchingMethod(evtListener.getClass(),
							theMethodName, parameterTypes);
				} catch (NoSuchMethodException nsme) {
					if (evtListener instanceof Indirect) {
						try {
							evtListener = ((Indirect)evtListener).getResolvedObject();
							method = AllianceClassUtil.getMatchingMethod(evtListener.getClass(),
									theMethodName, parameterTypes);
						} catch (NoSuchMethodException nsme2) {
							throw nsme;
						}
					} else {
						throw nsme;
					}
				}

				final Method f_method = method;
				final Object f_listener = evtListener;
				final Object[] f_args = {theEvt};
				final EventListener f_listenerObj = listenerObj;

				Object target = (synchronousNotification ?  AsyncCallback.SYNCHRONOUS : theObject);

				AsyncCallback.doCallback (target, new Callback () {
					public void executeCallback (Object arg) {
						try {
							f_method.invoke (f_listener, f_args);
						} catch (InvocationTargetException rite) {
							Throwable t = rite.getTargetException();
							if (t instanceof RemoteException) {
								if (t instanceof ConnectException) {
									MessageHandler.debug (90, rite, "Connection to listener lost: removing all traces to old client");
									RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
									Object remoteID = rrm.getRemoteID(f_listener);
									if (remoteID != null) {
										rrm.removeRemoteResources(remoteID);
									} else {
										AccessorImpl.this.removeListener(f_listenerObj);
									}
								} else {
									MessageHandler.debug (90, rite, f_method.getName());
								}
							} else {
								MessageHandler.debug (90, rite, f_method.getName());
							}
						} catch (IllegalAccessException iae) {
							MessageHandler.debug (90, iae, f_method.getName());
						}
					}

				});


			} catch (ObjectNotFoundException e) {
				// listener no longer exists: removed
				removeListener(listenerObj);
			} catch (java.rmi.RemoteException re) {
				if (re instanceof ConnectException) {
					MessageHandler.debug (90, re, "Connection to listener lost: removing all traces to old client");
					RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
					Object remoteID = rrm.getRemoteID(listenerObj);
					if (remoteID != null) {
						rrm.removeRemoteResources(remoteID);
					} else {
						removeListener(listenerObj);
					}
				} else {
					MessageHandler.debug (90, re, theMethodName);
				}
			} catch (NoSuchMethodException nsme) {
				MessageHandler.debug (90, nsme, theMethodName);
			} catch (java.lang.ClassNotFoundException cnf) {
				MessageHandler.debug (90, cnf, theMethodName);
			}
		}
	}


	/**
	* Get a profile of this class. This is a simple mechanism for
	* accessing introspected information about this object
	* (useful for remote objects)
	*/

	public String getObjectProfile () throws RemoteException {

		if (theObject == null) {
			throw new IllegalStateException("Accessor object not set.");
			}

		if (theObject instanceof Accessor) {
			return ((Accessor)theObject).getObjectProfile();
			}

		String rval = "";

		try {
			rval += "\nFields type name = value:\n";

			Field[] fields = theObject.getClass().getFields();

			for (int i = 0; i < fields.length; i++) {
				rval += "\t" + fields[i];
				rval += " = " + fields[i].get(theObject) + "\n";
				}

			rval += "\nMethods (modifiers ret Name(args...)):\n";
			Method[] methods = theObject.getClass().getMethods();

			for (int i = 0; i < methods.length; i++) {
				rval += "\t" + methods[i] + "\n";
				}

			rval += "\nInner Classes:\n";

			Class[] iclasses = theObject.getClass().getClasses();

			for (int i = 0; i < iclasses.length; i++) {
				rval += "\tclass " + iclasses[i].getName() + " {\n";

				Field[] ifields = iclasses[i].getFields();

				for (int j = 0; j < ifields.length; j++) {
					rval += "\t\t" + ifields[j] + "\n";
					}

				rval += "\n";

				Method[] imethods = iclasses[i].getMethods();

				for (int j = 0; j < imethods.length; j++) {
					rval += "\t\t" + imethods[j] + "\n";
					}

				rval += "\t}\n";

			}
		} catch (Exception e) {
			rval += "Exception: " + e + "\n";
			}

		return rval;
	}

   /**
	*	Invokes the named method without specifying parameter types
	*   or class name. List of original method parameters
	*   Object[] is supplied instead.
	*   Invoke the named method with the specified parameters on
	*   the indicated class.
	*
	*   @param	methodName		containing simple method name
	*   @param	args			Object[]
	*/

	public Object invokeObjectMethod (String methodName, Object[] args)
			throws NoSuchMethodException, InvocationTargetException,
					IllegalAccessException,	java.lang.ClassNotFoundException,
					java.rmi.RemoteException {

		return invokeObjectMethod(methodName, null, args);
	}


	/**
	 * Invoke the named method with the specified parameters on
	 * the indicated class.
	 *
	 *
	 * @param	methodName		containing simple method name
	 * @param   paramTypeNames  array of the class names which belong to each
	 *							of the methods parameters
	 * @param	args			Object[]
	 */

	public Object invokeObjectMethod (String methodName,
								String[] paramTypeNames, Object[] args)
			throws NoSuchMethodException, InvocationTargetException,
					IllegalAccessException,	java.lang.ClassNotFoundException,
					java.rmi.RemoteException {

		if (theObject == null) {
			throw new IllegalStateException(
					new StringBuilder("Accessor object not set: methodName=").append(methodName).toString());
			}

		if (theObject instanceof Accessor) {
			return ((Accessor)theObject).invokeObjectMethod(methodName, paramTypeNames, args);
			}

		//
		//	If this is used to provide access to a regular class then
		//	invoke the stuff here.
		//

		Object rval = AllianceClassUtil.invokeMethod(theObject, null,
						methodName, paramTypeNames, args);

		return rval;
	}

	/**
	 * Indicates if managed object is an instance of the indicated class or interface.
	 * The parameter className is the name of the indicated class.
	 */

	public boolean isObjectInstanceOf (String className)
				throws java.lang.ClassNotFoundException,
					   java.rmi.RemoteException {

		boolean result = false;

		if (theObject instanceof Accessor) {
			result = ((Accessor)theObject).isObjectInstanceOf(className);
		}
		else if (theObject != null) {
			Class theClass = forName(className);
			result = theClass.isInstance(theObject);
		}

		return result;
	}

	/** Returns true if the accessed object exists. */

	public boolean objectExists() throws java.rmi.RemoteException  {
		boolean exists ;

		if (theObject instanceof Accessor) {
			exists = ((Accessor)theObject).objectExists();
		} else {
			exists = theObject != null;
		}

		return exists;
	}

	public String getObjectClassName () throws java.rmi.RemoteException {
		String className = null;

		if (theObject instanceof Accessor) {
			className = ((Accessor)theObject).getObjectClassName();
		} else if (theObject instanceof Proxy) {
			className = theObject.getClass().getInterfaces()[0].getName();
		} else if (theObject != null) {
			className = theObject.getClass().getName();
		} else {
			className = "java.lang.Object";
		}

		return className;
	}

	/**
	* Stub to process class name through class loader and conversions
	* Class.forName() is made to operate correctly
	*
	* @param typeName   the name of the class to be forNamed
	*/

	public static Class forName (String typeName)
			throws java.lang.ClassNotFoundException {

		return AllianceClassUtil.forName (typeName, AccessorImpl.class.getClassLoader());
	}

	/**
	 * Handle the remote resource removed.<P>
	 *
	 * @param e The Remote Resource Removed event.
	 */

	public void remoteResourceRemoved(RemoteResourceEvent e) {

		Object resource = e.getResource();

	   	if (resource instanceof EventListener) {
			removeListener((EventListener)resource);
			}
		else {
			MessageHandler.error(new StringBuilder("Unknown resource encountered resource=").append(resource).toString());
			}
	}

	/**
	* Set the maximum number of listeners which will be notified by
	* each fireListenerMethod invocation. NOTE if all listeners
	* are wanted then maxFireCount should be set to Integer.MAX_VALUE.
	*/

	public void setMaxFireCount(int maxFireCount) {
		this.maxFireCount = (maxFireCount <= 0 ? 0 : maxFireCount);
		}

	/**
	* Get the maximum number of listeners which will be notified by
	* each fireListenerMethod invocation.
	*/

	public int getMaxFireCount() {
		return this.maxFireCount;
		}

	/**
	* Returns an Object that uniquely identifies this accessor.
	* This is necessary to distinguish between objects that have been
	* serialized and reloaded.
	*/

	private Object resourceID;

	public Object getResourceID() {
		return resourceID;
	}

	public void setResourceID(Object resourceID) {
		if (this.resourceID != null) {
			throw new IllegalStateException ("Cannot reset resourceID");
		}
		this.resourceID = resourceID;
	}


}
