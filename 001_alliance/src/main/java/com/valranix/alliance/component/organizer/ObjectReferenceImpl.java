/*
 * Wraps an OID as a reference that can sit in a JavaBeans bean context and forwards nearly every
 * query and reflective call to that OID, returning null or false while no OID is set. Setting the
 * OID registers the reference as a listener through an accessor. Finishing a stream read that
 * converts an old serialized form does the same, and clear undoes it. When objectRemoved is
 * called, the reference leaves its bean context and then drops the OID. After clear, bccs is null,
 * so every bean context method does nothing.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedEvent;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

public class ObjectReferenceImpl extends ManagedObjectImpl implements ObjectReference, Serializable, BeanContextChild {

	static final long serialVersionUID = -1097184705038385226L;
	
	/**
	 * Holds this child's bean context and its property and vetoable change listeners. clear sets
	 * it to null, after which the methods that use it do nothing and getBeanContext returns null.
	 */
	protected BeanContextChildSupport bccs = new BeanContextChildSupport(this);

	/**
	 * Serialized format version. Field initializers of a Serializable class do not run on
	 * deserialization, so a stream written without this field reads it as 0, which readObject
	 * upgrades. The value 1 applies only to newly constructed instances.
	 */
	private int versionID = 1;

	/**
	 * OID of the referenced object. It is null until setObjectOID is called and again after
	 * objectRemoved, and every forwarding method checks it first.
	 */
	protected OID objectOID;

	public ObjectReferenceImpl()
	throws RemoteException {
		super();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		switch (versionID) {

			// Do conversion for versionID == 0 to the next version.  Do this for each version thereafter
			case 0:
				// Bumping to 1 means writeObject stores the current version, so the converted
				// object is not converted again on its next read.
				versionID++;

				// Don't try to add the listener if the input stream isn't the alliance input stream yet (ie... while reading other objects from the AllianceInput)
				if (objectOID != null && in instanceof AllianceInput) {

					AllianceInput ain = (AllianceInput) in;

					// once the input stream is complete, register this object as a listener.
					// This way, we know that any objects required will exist before we
					// attempt to acquire them for our listener, even if this converted
					// object is the very first one to be desirialized from the stream.
					ain.getInputInfo().addAllianceInputListener(new AllianceInputListener() {
						// Runs once the whole stream is read. Any failure while getting the
						// accessor or adding the listener is only logged, and the reference stays
						// unregistered.
						public void readObjectCompleted(AllianceInputEvent e) {
							try {
								// The same accessor class name is used in setObjectOID and clear,
								// so adding and removing the listener go through the same accessor
								// type.
								Accessor accessor = objectOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
								accessor.addListener(ObjectReferenceImpl.this);
							}
							catch (Exception ex) {
								MessageHandler.error(ex);
							}
						}
					});
				}
			break;

			default:
				// Current versionID, no conversion needed.
			break;
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * Compares the references' own OIDs from getOID, not the objectOID they point to. Both must be
	 * non-null and equal, and the argument need only implement ObjectReference. A RemoteException
	 * from getOID is logged and counts as not equal.
	 */
	public boolean equals(Object o) {
		try {
			if ((o instanceof ObjectReference) == false || o == null) {
				return false;
			}

			ObjectReference e = (ObjectReference) o;
			OID eOID = (OID) e.getOID();
			OID myOID = (OID) this.getOID();

			// Can't compare something that doesn't have an OID created yet
			if (myOID == null || eOID == null) {
				return false;
			}

			return myOID.equals(eOID);
		}
		catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
		return false;
	}

	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Order matters. The reference leaves its bean context while bccs still exists, then stops
	 * listening, then the superclass clears, and only then is bccs dropped. Lookup failures while
	 * removing the listener are logged and clearing goes on. Any other exception from that step
	 * propagates and skips super.clear.
	 */
	public void clear()
	throws RemoteException {

		BeanContext bc = bccs.getBeanContext();
		if (bc != null && bc.contains(this)) {
			MessageHandler.debug("Clearing object before removing it from its bean context.");
			bc.remove(this);
		}

		if (objectOID != null) {
			try {
				Accessor accessor = objectOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
				accessor.removeListener(this);
			}
			catch (ObjectNotFoundException ex) {
				MessageHandler.error(ex);
			}
			catch (ClassNotFoundException ex) {
				MessageHandler.error(ex);
			}
		}

		super.clear();

		bccs = null;
	}


	/**
	 * Checks that the directly referenced object exists, and gives false when no OID is set.
	 */
	public boolean objectExists()
	throws RemoteException {
		OID objOID = getObjectOID();
		return (objOID == null ? false : objOID.objectExists());
	}

	/**
	 * Same check, but against getResolvedObjectOID rather than objectOID.
	 */
	public boolean resolvedObjectExists()
	throws RemoteException {
		OID objOID = getResolvedObjectOID();
		return (objOID == null ? false : objOID.objectExists());
	}

	/**
	 * Unchecked cast to the caller's type R, so a mismatch shows up as a ClassCastException where
	 * the caller assigns the result.
	 */
	public <R> R getResolvedObject()
	throws RemoteException {
		return (R) (objectOID == null ? null : objectOID.getResolvedObject());
	}

	public OID getResolvedObjectOID()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getResolvedObjectOID();
	}

	public String getResolvedObjectClassName()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getResolvedObjectClassName();
	}

	public ClassID getResolvedObjectClassID()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getResolvedObjectClassID();
	}

	public boolean isResolvedObjectInstanceOf(String className)
	throws RemoteException, ClassNotFoundException {
		return objectOID == null ? false : objectOID.isResolvedObjectInstanceOf(className);
	}

	/**
	 * Reflective call forwarded to the resolved object. With no OID set it returns null without
	 * invoking anything, so a null result can mean either case.
	 */
	public <R> R invokeResolvedObjectMethod(String methodName, Object[] args)
	throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, RemoteException {
		return (R) (objectOID == null ? null : objectOID.invokeResolvedObjectMethod(methodName, args));
	}

	public <R> R invokeResolvedObjectMethod(String methodName, String[] paramTypeNames, Object[] args)
	throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, RemoteException {
		return (R) (objectOID == null ? null : objectOID.invokeResolvedObjectMethod(methodName, paramTypeNames, args));
	}

	public ServiceID getResolvedObjectWorkspaceID()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getResolvedObjectWorkspaceID();
	}

	public Workspace getResolvedObjectWorkspace()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getResolvedObjectWorkspace();
	}


	public Object getObject()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getObject();
	}

	public OID getObjectOID() {
		return objectOID;
	}

	/**
	 * Can be set only once: a second call throws UnsupportedOperationException, even with the same
	 * OID. The field is assigned before listener registration, so a ClassNotFoundException is
	 * logged and leaves the OID set but unregistered. Other exceptions propagate, also after the
	 * assignment.
	 */
	public void setObjectOID(OID objectOID)
	throws RemoteException {

		if (this.objectOID != null) {
			throw new UnsupportedOperationException();
		}

		this.objectOID = objectOID;

		try {
			Accessor accessor = objectOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
			accessor.addListener(this);
		}
		catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
		}
	}

	public ServiceID getObjectWorkspaceID() {
		return objectOID == null ? null : objectOID.getObjectWorkspaceID();
	}

	public Workspace getObjectWorkspace()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getObjectWorkspace();
	}

	public String getObjectClassName()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getObjectClassName();
	}

	public ClassID getObjectClassID()
	throws RemoteException {
		return objectOID == null ? null : objectOID.getObjectClassID();
	}

	public boolean isObjectInstanceOf(String className)
	throws RemoteException, ClassNotFoundException {
		return objectOID == null ? false : objectOID.isObjectInstanceOf(className);
	}

	public <R> R invokeObjectMethod(String methodName, Object[] args)
	throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, RemoteException {
		return (R) (objectOID == null ? null : objectOID.invokeObjectMethod(methodName,	args));
	}

	public <R> R invokeObjectMethod(String methodName, String[] paramTypeNames, Object[] args)
	throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, RemoteException {
		return (R) (objectOID == null ? null : objectOID.invokeObjectMethod(methodName, paramTypeNames, args));
	}

	/**
	 * Does nothing once objectOID is already null, so a second removal event has no effect.
	 */
	public void objectRemoved(ManagedEvent evt) {
		if (objectOID != null) {
			BeanContext bc = getBeanContext();
			if (bc != null) {
				bc.remove(this);
			}

			// This needs to be done last, because when you remove this ObjectReference from its BeanContext,
			// the organizer may end up looking for this object's location, which would be invalid if the
			// objectOID is null.
			objectOID = null;
		}
	}

	/**
	 * Assumes any bean context set is an OrganizerImpl; another BeanContext type fails the cast
	 * with ClassCastException. Returns null when there is no context or after clear.
	 */
	public OID getOrganizerOID() {
		OrganizerImpl org = (OrganizerImpl) getBeanContext();
		return org == null ? null : (OID) org.getOID();
	}

	public Organizer getOrganizer() {
		return (OrganizerImpl) getBeanContext();
	}

	/**
	 * This method, the other listener methods and setBeanContext forward to bccs and do nothing
	 * once clear has set it to null.
	 */
	public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
		if (bccs != null) {
			bccs.addPropertyChangeListener(name, pcl);
		}
	}

	public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
		if (bccs != null) {
			bccs.addVetoableChangeListener(name, vcl);
		}
	}

	public BeanContext getBeanContext() {
		return (bccs == null ? null : bccs.getBeanContext());
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener pcl) {
		if (bccs != null) {
			bccs.removePropertyChangeListener(name, pcl);
		}
	}

	public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
		if (bccs != null) {
			bccs.removeVetoableChangeListener(name, vcl);
		}
	}

	/**
	 * If a listener vetoes, BeanContextChildSupport throws PropertyVetoException and the context
	 * stays unchanged.
	 */
	public void setBeanContext(BeanContext bc)
	throws PropertyVetoException {
		if (bccs != null) {
			bccs.setBeanContext(bc);
		}
	}

}
