package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.workspace.event.RemoteResourceEvent;
import com.valranix.alliance.service.workspace.event.RemoteResourceListener;
import com.valranix.alliance.util.MessageHandler;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks remote resources grouped by the ID from getResourceID, together with the listeners
 * registered for each resource.
 */
public class RemoteResourceManagerImpl extends UnicastRemoteObject implements RemoteResourceManager, Serializable {

	static final long serialVersionUID = 6619941002715424667L;

	/**
	 * Created on first use by getRemoteResourceManager. It stays null if export fails, so callers
	 * can receive null.
	 */
	protected static RemoteResourceManagerImpl self;

	//<remoteID,Map<Object,Set<RemoteResourceListener>>>
	Map remoteIDMap = new HashMap();
	//<RemoteResource,remoteID>
	Map remoteResourceMap = new HashMap();

	public RemoteResourceManagerImpl() throws java.rmi.RemoteException {
		super();
	}

	public static RemoteResourceManagerImpl getRemoteResourceManager() {
		if (self == null) {
			try {
				self = new RemoteResourceManagerImpl();
			} catch (java.rmi.RemoteException ex) {
				MessageHandler.error(ex);
			}
		}
		return self;
	}

	/**
	 * Reads state into this object
	 *
	 * @param in the stream to read data from in order to restore the object
	 * @throws java.io.IOException               if I/O errors occur
	 * @throws ClassNotFoundException if the class for an object being restored cannot be found
	 */
	private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	/**
	 * Write thisobject's state to the specified ObjectOutputStream
	 *
	 * @param out the outputstream object to which
	 * @throws java.io.IOException exceptions that occur while serializing an object.
	 */
	private void writeObject(ObjectOutputStream out) throws java.io.IOException {
		out.defaultWriteObject();
	}

	/**
	 * True if Object is a distributed object stub
	 *
	 * @param resource the resource to test
	 * @return true if specified resource is remote
	 */
	public static boolean isRemoteResource(Object resource) {
		// Class-based stubs count only when they also implement RemoteResource. A null resource
		// fails at getClass below with NullPointerException.
		if (resource instanceof RemoteStub && resource instanceof RemoteResource) return true;

		// Dynamic proxy stubs backed by an RMI invocation handler
		if (Proxy.isProxyClass(resource.getClass())) {
			InvocationHandler it = Proxy.getInvocationHandler(resource);
			// Dynamic proxies qualify by their handler alone.
			return (it instanceof RemoteObjectInvocationHandler);
		}

		return false;
	}

	protected Object addRemoteResource(Object resource) {

		// Returns null for local objects, stubs that are no RemoteResource, remote failures and
		// null IDs; callers treat null as not tracked.
		if (!isRemoteResource(resource) || !(resource instanceof RemoteResource)) return null;

		Object remoteID = null;
		try {
			remoteID = ((RemoteResource) resource).getResourceID();
			if (remoteID == null) {
				// no resource ID available for this object
				return null;
			}
		} catch (java.rmi.RemoteException ex) {
			MessageHandler.error(ex);
			return null;
		}

		synchronized (remoteIDMap) {
		if (remoteIDMap.containsKey(remoteID)) {
			Map listenerMap = (Map) remoteIDMap.get(remoteID);
			// A resource that is already known keeps its existing listener set.
			if (!listenerMap.containsKey(resource)) {
				listenerMap.put(resource, new HashSet());
			} // else NOP
		} else {
			Map listenerMap = new HashMap();
			listenerMap.put(resource, new HashSet());
			synchronized (remoteIDMap) {
				// lock the remote ID map since listener
				// registration and removal also lock it
				remoteIDMap.put(remoteID, listenerMap);
			}
		}
		}
		synchronized (remoteResourceMap) {
			// Recorded on both paths so that getRemoteID and removal can find the resource's
			// group.
			remoteResourceMap.put(resource, remoteID);
		}

		return remoteID;
	}

	protected void removeRemoteResource(Object resource) {
		if (!remoteResourceMap.containsKey(resource)) {
			MessageHandler.debug("Cannot locate remote process ID for resource " + resource);
			return;
		}
		Object remoteID = remoteResourceMap.get(resource);
		if (remoteIDMap.containsKey(remoteID)) {
			Map listenerMap = (Map) remoteIDMap.get(remoteID);
			if (listenerMap.containsKey(resource)) {
				// Iterates a copy so listeners may unregister inside remoteResourceRemoved. The
				// maps are not changed here; entries leave only as each listener unregisters.
				Set listeners = new HashSet((Set) listenerMap.get(resource));
				Iterator itr = listeners.iterator();
				while (itr.hasNext()) {
					RemoteResourceListener listener = (RemoteResourceListener) itr.next();
					// One event per listener, each with this manager as source.
					RemoteResourceEvent rre = new RemoteResourceEvent(this, resource);
					listener.remoteResourceRemoved(rre);
				}
			}
		}
	}

	public void addRemoteResourceListener(Object resource, Object listener) {

		if (!(listener instanceof RemoteResourceListener)) {
			MessageHandler.debug("The specified listener" + listener +
					" is NOT a remote resource listener");
			return;
		}

		// The first registration creates the resource's entry; resources that are not remote are
		// ignored without a message.
		Object remoteID = remoteResourceMap.get(resource);
		if (remoteID == null) {
			remoteID = addRemoteResource(resource);
			if (remoteID == null) {
				// local//terminal resource.
				return;
			}
		}

		synchronized (remoteIDMap) {
			Map listenerMap = (Map) remoteIDMap.get(remoteID);
			if (listenerMap == null) {
				// the group was dropped meanwhile; register the resource again
				remoteID = addRemoteResource(resource);
				if (remoteID == null) {
					return;
				}
				listenerMap = (Map) remoteIDMap.get(remoteID);
			}
			if (listenerMap.containsKey(resource)) {
				Set listeners = (Set) listenerMap.get(resource);
				listeners.add(listener);
			} else {
				Set listeners = new HashSet();
				listeners.add(listener);
				listenerMap.put(resource, listeners);
			}
		}
	}

	public void removeRemoteResourceListener(Object resource, Object listener) {
		if (!isRemoteResource(resource)) {
			MessageHandler.debug("The specified resource" + resource +
					" is NOT a remote resource");
			return;
		}

		if (!(listener instanceof RemoteResourceListener)) {
			MessageHandler.debug("The specified listener" + listener +
					" is NOT a remote resource listener");
			return;
		}

		if (!remoteResourceMap.containsKey(resource)) {
			MessageHandler.debug("Cannot locate the resource " + resource +
					" in the remote resource Map");
			return;
		}
		Object remoteID = remoteResourceMap.get(resource);

		if (!remoteIDMap.containsKey(remoteID)) {
			MessageHandler.debug("Cannot locate the Remote ID " + remoteID +
					" in the remote ID Map");
			return;
		}

		Map listenerMap = (Map) remoteIDMap.get(remoteID);

		// serialize listener map updates on the remote ID map
		synchronized (remoteIDMap) {
			if (listenerMap.containsKey(resource)) {
				Set listeners = (Set) listenerMap.get(resource);
				listeners.remove(listener);
				// Removing the last listener drops the resource from both maps, and an ID left
				// with no resources is dropped too.
				if (listeners.isEmpty()) {
					listenerMap.remove(resource);
					synchronized (remoteResourceMap) {
						remoteResourceMap.remove(resource);
					}
					if (listenerMap.isEmpty()) {
						remoteIDMap.remove(remoteID);
					}
				}
			} else {
				MessageHandler.debug("Cannot locate the resource " + resource +
						" in the listener Map");
			}
		}
	}

	public void removeRemoteResources(Object remoteID) {
		if (remoteIDMap.containsKey(remoteID)) {
			Map listenerMap = (Map) remoteIDMap.get(remoteID);

			// grab existing keys/set
			Set resources = new HashSet(listenerMap.keySet());
			Iterator itr = resources.iterator();
			while (itr.hasNext()) {
				Object resource = itr.next();
				removeRemoteResource(resource);
			}
		}
	}

	/**
	 * Null means the resource is unknown or left with its last listener.
	 */
	public Object getRemoteID(Object resource) {
		if (remoteResourceMap.containsKey(resource)) {
			return remoteResourceMap.get(resource);
		} else {
			MessageHandler.debug("Cannot locate resource " + resource + " in the resource table");
		}
		return null;
	}

	public void dump() {

		MessageHandler.debug("Remote Resource Manager Internals:");
		MessageHandler.debug("Dumping the RemoteID to Resource to Listener Map");

		// Walk and dump the remoteIDMap
		Iterator remoteIDItr = remoteIDMap.keySet().iterator();
		while (remoteIDItr.hasNext()) {
			Object remoteID = remoteIDItr.next();
			MessageHandler.debug("remoteID=" + remoteID);
			Map resourceMap = (Map) remoteIDMap.get(remoteID);
			Iterator resourceItr = resourceMap.keySet().iterator();
			while (resourceItr.hasNext()) {
				Object resource = resourceItr.next();
				MessageHandler.debug(" resource=" + resource);
				Set listeners = (Set) resourceMap.get(resource);
				Iterator listenerItr = listeners.iterator();
				while (listenerItr.hasNext()) {
					Object listener = listenerItr.next();
					MessageHandler.debug("  listener=" + listener);
				}
			}
		}

		MessageHandler.debug("Dumping the Resource to RemoteID Map");

		// Walk and dump the remoteResourceMap
		Iterator entryItr = remoteResourceMap.entrySet().iterator();
		while (entryItr.hasNext()) {
			Map.Entry entry = (Map.Entry) entryItr.next();
			Object resource = entry.getKey();
			Object remoteID = entry.getValue();
			MessageHandler.debug("resource=" + resource);
			MessageHandler.debug(" remoteID=" + remoteID);
		}
	}

}
