package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.AccessorImpl;
import com.valranix.alliance.component.accessor.AccessorListenerAccessorImpl;
import com.valranix.alliance.component.accessor.ObjectManagerListenerAccessorImpl;
import com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl;
import com.valranix.alliance.component.accessor.PropertyAccessor;
import com.valranix.alliance.component.accessor.PropertyAccessorImpl;
import com.valranix.alliance.component.accessor.event.AccessorEvent;
import com.valranix.alliance.component.accessor.event.AccessorListener;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.object.event.ManagedEvent;
import com.valranix.alliance.service.object.event.ObjectManagerListener;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.object.event.ObjectNotStorableException;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

/**
 * The ObjectManager is used to manage the objects this workspace owns.
 */
public class ObjectManagerImpl extends WorkspaceManagerImpl implements AccessorListener, ObjectManager
{
	/**
	 * Kept fixed so earlier streams still deserialize; layout changes are handled through
	 * versionID instead.
	 */
	static final long serialVersionUID = -6151594147084370356L;

	/**
	 * Layout version of the serialized form. New instances start at the current layout; readObject
	 * replaces this with the stored value and steps it up. It must always equal the highest case
	 * in readObject plus one.
	 */
	private int versionID = 6;

	/**
	 * Used to generate ObjectIDs for this workspace.
	 */
	protected long lastObjectID = 0;

	/**
	 * A map of all the objects this workspace knows about.
	 * This <em>does not</em> internally synchronize the map, so whenever
	 * using this map synchronize it in blocks!!!
	 * @serial
	 */
	@SuppressWarnings("rawtypes")
	protected Map<OID,ObjectEntry> objectTable = new HashMap<OID,ObjectEntry>();

	/**
	 * A map of the Models and their Accessors.
	 * This <em>does not</em> internally synchronize the map, so whenever
	 * using this map synchronize it in blocks!!!
	 * @serial
	 */
	@SuppressWarnings("rawtypes")
	protected Map<OID,Map<String,Accessor>> accessorTable = new HashMap<OID,Map<String,Accessor>>();

	/**
	 * Storage of properties for OIDs.
	 */
	@SuppressWarnings("rawtypes")
	protected Map<OID,Map<Object,Map<Object,AlliancePropertyDescriptor>>> objectPropertyMap = null;

	/**
	 * The list of listeners for this Model
	 * @serial Allow listeners that are storeable to be written.
	 */
	protected transient EventListenerList listenerList = new EventListenerList();

	/**
	 * This is the class the tracks properties for each object in the object manager.
	 */
	protected static final class ObjectEntry<T> implements Serializable
	{
		/**
		 * Holds one stored object with its creation time, last-modified time and creator. Times
		 * are milliseconds as given by System.currentTimeMillis.
		 */
		static final long serialVersionUID = 2148919613735883651L;

		/**
		 * The object this entry stores.
		 */
		private final T object;

		/**
		 * The time this object was added to the object manager.
		 */
		private final long creationTime;

		/**
		 * The time this object was last modified.
		 */
		private long lastModifiedTime;

		/**
		 * The object (usually a User) that added this object to the object manager.
		 */
		private Principal creator;

		/**
		 * Create an object entry.
		 *
		 * @param object The object.
		 */
		public ObjectEntry(T object)
		{
			// A new entry starts with lastModifiedTime equal to creationTime and no creator.
			this.object = object;
			this.creationTime = System.currentTimeMillis();
			this.lastModifiedTime = this.creationTime;
			this.creator = null;
		}

		/**
		 * Read this object from a stream.
		 *
		 * @serialData None
		 */
		private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
		}

		/**
		 * Write this object to the stream.
		 *
		 * @serialData None
		 */
		private void writeObject(ObjectOutputStream out)
			throws IOException
		{
			out.defaultWriteObject();
		}

		/**
		 * Retrieve the object this entry contains.
		 *
		 * @return The stored object.
		 */
		public T getObject()
		{
			return object;
		}

		/**
		 * Retrieve when this object was added to the object manager (in milliseconds).
		 *
		 * @return The time this object was added to the object manager (in milliseconds).
		 */
		public long getCreationTime()
		{
			return creationTime;
		}

		/**
		 * Retrieve the last time this object was modified (in milliseconds).
		 *
		 * @return The last time this object was modified (in milliseconds).
		 */
		public long getLastModifiedTime()
		{
			return lastModifiedTime;
		}

		/**
		 * Set the last time this object was modified.
		 *
		 * @param time The time that this object was modified.
		 */
		public void setLastModifiedTime(long time)
		{
			// The time only moves forward: with 5000 stored, setting 4000 is ignored and setting
			// 6000 is kept.
			if ( lastModifiedTime < time )
			{
				lastModifiedTime = time;
			}
		}

		/**
		 * Retrieve the Principal that added this object to the object manager.
		 *
		 * @return The object (usually a User) that added this object.
		 */
		public Principal getCreator()
		{
			return creator;
		}

		/**
		 * Set the Principal that created this object.
		 *
		 * @param creator The object (usually a User) that added this object to the object manager.
		 */
		public void setCreator(Principal creator)
		{
			// The creator can be set only while none is recorded; later calls are ignored whatever
			// they pass.
			if ( this.creator == null )
			{
				this.creator = creator;
			}
		}
	}

	/**
	 * Create a new ObjectManager for the given workspace.
	 *
	 * @param workspace The workspace to create the object mangager under.
	 */
	public ObjectManagerImpl(WorkspaceImpl workspace)
		throws RemoteException
	{
		super(workspace);
	}

	/**
	 * Read this class from the given input stream. This class has had many
	 * non-backwards compatible changes over time, these changes are made in this method.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// defaultReadObject overwrites versionID with the value stored in the stream. From here on
		// it tells which layout the stream was written with, not the current one.
		in.defaultReadObject();

		// listenerList is transient, so it is null after default reading. It must be rebuilt
		// before any listener pair is added to it.
		this.listenerList = new EventListenerList();
		// Only streams whose stored versionID is 2 or more are read for listener pairs. Older
		// streams go straight to the upgrade switch.
		if ( this.versionID >= 2 )
		{
			Object listenerTypeOrNull;
			// The stream holds alternating pairs of listener type name and listener, ended by the
			// null that writeObject always writes last. Reading must follow that order exactly.
			while ( (listenerTypeOrNull = in.readObject()) != null )
			{
				EventListener listener = (EventListener)in.readObject();

				// Re-register the listener under its stored listener type.
				Class listenerClass = Class.forName((String)listenerTypeOrNull);
				// Class.forName resolves the type name with this class's loader. The listener type
				// must be visible to it or reading fails with ClassNotFoundException.
				this.listenerList.add(listenerClass,listener);
			}
		}

		/*********************************************************************
		/* Do not change the previous code in this method. Add a case to this
		/* method, then the versionID will be updated and IT WILL
		/* NOT BE READ IN THIS PATH AGAIN.
		/*********************************************************************/

		int oldVersionID = this.versionID;
		// The cases have no break on purpose. A stream stored at version N runs case N and every
		// later case, each raising versionID by one, so a version 0 stream ends at 6. A stream
		// stored at 6 matches no case and is left as read.
		switch(this.versionID)
		{
			case 0:
			{
				// Version 0 kept OID to properties. Each entry is wrapped into OID to (context to
				// properties), with the object's own OID as the context, which is how the default
				// context is keyed today. Null or empty entries are dropped rather than wrapped.
				this.versionID++;
				if ( this.objectPropertyMap != null )
				{
					Iterator itr = this.objectPropertyMap.entrySet().iterator();
					while(itr.hasNext())
					{
						Map.Entry entry = (Map.Entry)itr.next();
						OID objectOID = (OID)entry.getKey();
						Map oldOIDPropertyMap = (Map)entry.getValue();
						if ( oldOIDPropertyMap != null && !oldOIDPropertyMap.isEmpty() )
						{
							Map newOIDPropertyMap = new HashMap();
							newOIDPropertyMap.put(objectOID,oldOIDPropertyMap);
							entry.setValue(newOIDPropertyMap);
						}
						else
						{
							// Removing through the iterator is the only way to drop the entry
							// while walking the entry set without a
							// ConcurrentModificationException.
							itr.remove();
						}
					}
				}
			}
			case 1:
			{
				// Nothing to convert at this step; the increment keeps the chain of versions
				// unbroken.
				this.versionID++;
			}
			case 2:
			{
				// Property values used to be plain objects. Each context map is rewritten as key
				// to AlliancePropertyDescriptor with type java.lang.Object, the same shape
				// convertNVMapToAPDMap builds elsewhere.
				this.versionID++;
				if ( this.objectPropertyMap != null )
				{
					Iterator itr = this.objectPropertyMap.values().iterator();
					while(itr.hasNext())
					{
						Map contextObjToPropertyMap = (Map)itr.next();
						if ( contextObjToPropertyMap != null )
						{
							Iterator citr = contextObjToPropertyMap.entrySet().iterator();
							while (citr.hasNext())
							{
								Map.Entry centry = (Map.Entry)citr.next();
								Map oldPropertyMap = (Map)centry.getValue();
								if ( oldPropertyMap != null )
								{
									// Convert the name-value map to a map of APDs.
									Map newPropertyMap = convertNVMapToAPDMap(oldPropertyMap);
									// Entry.setValue replaces the value in place, which is allowed
									// during iteration because no key is added or removed.
									centry.setValue(newPropertyMap);
								}
							}
						}
					}
				}
			}
			case 3:
			{
				// Both the per-object map and each context map may still be TreeMaps. They are
				// copied into HashMaps so the keys, which can be contexts of mixed types, no
				// longer have to be mutually comparable.
				this.versionID++;
				if ( this.objectPropertyMap != null )
				{
					Iterator opmItr = this.objectPropertyMap.entrySet().iterator();
					while(opmItr.hasNext())
					{
						Map.Entry opmEntry = (Map.Entry)opmItr.next();
						Map oidMap = (Map)opmEntry.getValue();
						if ( oidMap instanceof TreeMap )
						{
							// Turn comparable keys into HashMap.
							oidMap = new HashMap(oidMap);
							opmEntry.setValue(oidMap);
						}
						// oidMap may be the new HashMap just put back, so the inner walk covers
						// the converted copy.
						Iterator oidMapItr = oidMap.entrySet().iterator();
						while(oidMapItr.hasNext())
						{
							Map.Entry oidMapEntry = (Map.Entry)oidMapItr.next();
							Map categoryMap = (Map)oidMapEntry.getValue();
							if ( categoryMap instanceof TreeMap )
							{
								// Turn comparable keys into HashMap.
								categoryMap = new HashMap(categoryMap);
								oidMapEntry.setValue(categoryMap);
							}
						}
					}
				}
			}
			case 4:
			{
				// objectTable used to hold the bare objects, and each is now wrapped in an
				// ObjectEntry. Creation and last-modified times become the moment of this upgrade
				// and the creator stays null, since the old form kept neither.
				this.versionID++;
				Iterator itr = this.objectTable.entrySet().iterator();
				while(itr.hasNext())
				{
					Map.Entry mapEntry = (Map.Entry)itr.next();
					mapEntry.setValue(new ObjectEntry(mapEntry.getValue()));
				}
			}
			case 5:
			{
				// Nothing to convert at 5. To add a step, add case 6 after this one with its own
				// versionID++ and raise the versionID initializer to 7, so new instances skip it.
				this.versionID++;
			}
		}

		/*********************************************************************
		/* Do not change the previous code in this method. Add a case before
		/* this comment, then the versionID will be updated.
		/*********************************************************************/

		if ( oldVersionID != this.versionID )
		{
			// Runs only when at least one upgrade step changed versionID, so the converted layout
			// is flagged for writing back.
			this.markModified();
		}
	}

	/**
	 * Write this class to the given output stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Fields first, then listener pairs, then null; readObject consumes them in this same
		// order.
		out.defaultWriteObject();
		Object listeners[] = this.listenerList.getListenerList();
		// getListenerList returns alternating entries: an even index holds the listener type and
		// the next index holds the listener.
		for (int i=0; i < listeners.length; i+=2)
		{
			Class listenerType = (Class) listeners[i];
			EventListener listener = (EventListener) listeners[i+1];
			// Only storable listeners are written. The rest are dropped and must register again
			// after the manager is read back.
			if (listener != null && StorageManagerImpl.isStorable(listener))
			{
				// The type is written as a class name, which readObject hands to Class.forName.
				out.writeObject(listenerType.getName());
				out.writeObject(listener);
			}
		}
		out.writeObject(null); // this will end the listener list on the input stream.
	}

	/**
	 * Retrieve a new objectID for this workspace.
	 *
	 * @return The objectID for this workspace.
	 */
	public long getNextObjectID()
	{
		// Pre-increment: with lastObjectID at 0 the first ID is 1. An ID is used up even if the
		// caller then fails to add its object.
		synchronized(this.objectTable)
		{
			return (++this.lastObjectID);
		}
	}

	/**
	 * Check to see if the given OID rerences an object in this object manager.
	 *
	 * @param oid The ObjectID to check for an object.
	 * @return true if this object has an object attached to it in the object manager, otherwise false.
	 */
	public boolean objectExists(OID<?> oid)
	{
		if ( oid == null )
			throw new IllegalArgumentException("OID cannot be null");
		return this.objectTable.containsKey(oid);
	}

	/**
	 * See if the two OIDs' objects are equals
	 *
	 * @param sourceOID the first OID to check.
	 * @param targetOID the second OID to check.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @return true if the first object is equals to the secons object.
	 */
	@SuppressWarnings("unchecked")
	public boolean objectEquals(OID<?> sourceOID, OID<?> targetOID)
		throws ObjectNotFoundException, RemoteException
	{
		// The source must be in this manager or getObject throws ObjectNotFoundException. The
		// target is resolved through its own OID.
		Object sourceObject = this.getObject(sourceOID);
		Object targetObject = targetOID.getObject();

		// Equality is decided by the source object's equals, so swapping the arguments can change
		// the result.
		boolean results = sourceObject.equals(targetObject);

		return results;
	}

	/**
	 * Validate that the oid and its object exist in this object manager.
	 *
	 * @param oid The oid to validate.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	protected void validateOID(OID<?> oid)
	throws ObjectNotFoundException
	{
		if ( oid == null )
			throw new IllegalArgumentException("OID cannot be null");
		if ( !this.objectTable.containsKey(oid))
			throw new ObjectNotFoundException(oid.toExternalForm());
	}

	/**
	 * Retrieve the ObjectEntry of an object from this workspace.
	 *
	 * @param oid The object id of the object to be retrieved.
	 * @return The ObjectEntry containing the object and object information.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	@SuppressWarnings("unchecked")
	protected <T>ObjectEntry<T> getObjectEntry(OID<T> oid)
	throws ObjectNotFoundException
	{
		// Validating first makes a missing OID raise ObjectNotFoundException instead of returning
		// a null entry.
		this.validateOID(oid);
		return this.objectTable.get(oid);
	}

	/**
	 * Retrieve an object from this workspace.
	 *
	 * @param oid The object id of the object to be retrieved.
	 * @return The object that has been stored.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	@SuppressWarnings("unchecked")
	public <T>T getObject(OID<T> oid)
	throws ObjectNotFoundException
	{
		T obj = this.getObjectEntry(oid).getObject();
		// A Managed object has revalidateCache called on its OID at every lookup.
		if ( obj instanceof Managed )
			oid.revalidateCache((Managed)obj);
		return obj;
	}

	/**
	 * Get the OID of the given object.
	 * This returns null if the obj was not added.
	 *
	 * @return The OID of the object if found, otherwise null.
	 */
	public <T>OID<T> getOID(T obj)
	{
		if ( obj == null )
			return null;

		// If obj is a Managed, return its OID.
		if ( obj instanceof Managed )
		{
			try
			{
				Managed mobj = (Managed)obj;
				OID<T> oid = mobj.getOID();
				if ( oid != null )
					oid.revalidateCache(mobj);
				return oid;
			}
			catch(RemoteException ex)
			{
			}
			return null;
		}

		// Locate the first OID that maps to obj.
		synchronized(this.objectTable)
		{
			for (Map.Entry<OID,ObjectEntry> entry : this.objectTable.entrySet())
			{
				Object value = entry.getValue().getObject();
				try
				{
					if ( obj == value )
						return entry.getKey();
				}
				catch(Throwable t)
				{
				}
			}
		}
		return null;
	}

	/**
	 * Find the OIDs matching the given bean or null.
	 *
	 * @return A set of OIDs that match the object.
	 */
	public <T>Set<OID<T>> findObjects(Object obj)
	{
		return this.findObjects(obj,0);
	}

	/**
	 * Find the OIDs matching the given bean or null.
	 *
	 * @return A set of OIDs that match the object.
	 */
	public <T>Set<OID<T>> findObjects(Object obj,int maxEntries)
	{
		if ( obj == null )
			return Collections.emptySet();

		// If obj is a Managed, return its OID.
		if ( obj instanceof Managed )
		{
			// A Managed object yields a one-element set holding its own OID, with no scan.
			try
			{
				Managed mobj = (Managed)obj;
				OID<T> oid = mobj.getOID();
				if ( oid != null )
					oid.revalidateCache(mobj);
				return Collections.singleton(oid);
			}
			catch(RemoteException ex)
			{
			}
			return Collections.emptySet();
		}

		// Return all the OIDs with equal objects.
		Set<OID<T>> oids = new TreeSet<OID<T>>();
		// Unlike getOID, this scan also matches on equals. The TreeSet keeps the result sorted and
		// needs the OIDs to be comparable.
		synchronized(this.objectTable)
		{
			for (Map.Entry<OID,ObjectEntry> entry : this.objectTable.entrySet())
			{
				Object value = entry.getValue().getObject();
				try
				{
					// Identity is checked first, so an object whose equals throws still matches
					// itself; an exception otherwise counts as no match.
					if ( obj == value || obj.equals(value) )
					{
						oids.add(entry.getKey());
						// maxEntries of 0 or less means no limit; with 1 the scan stops after the
						// first match.
						if ( maxEntries > 0 && maxEntries == oids.size() )
							break;
					}
				}
				catch(Throwable t)
				{
				}
			}
		}
		return oids;
	}

	/**
	 * Remove an object from this object manager.
	 *
	 * @param oid The OID of the object to be removed.
	 * @throws ObjectNotFoundException if the object does not exist.
	 * @return boolean true if the property was removed.
	 */
	@SuppressWarnings("unchecked")
	public boolean removeObject(OID<?> oid)
	throws ObjectNotFoundException
	{
		boolean results = false;
		// Fetching the object first makes a missing OID fail before anything is torn down.
		Object obj = this.getObject(oid);

		// Notify the object listener accessor and remove all the accessors.
		Map<String,Accessor> accessors = this.accessorTable.get(oid);
		// The object-listener accessor is told of the removal before any listener is stripped, so
		// its listeners still receive objectRemoved.
		if (accessors != null)
		{
			ObjectManagerObjectListenerAccessorImpl objAccessor = (ObjectManagerObjectListenerAccessorImpl) accessors.get(ObjectManagerObjectListenerAccessorImpl.class.getName());
			if (objAccessor != null)
				objAccessor.objectRemoved(new ManagedEvent(oid));
			// AsyncCallback.flushCallbacks runs only when the object had accessors, and before
			// their listeners are removed.
			AsyncCallback.flushCallbacks(obj);
			Iterator accessorItr = accessors.values().iterator();
			while (accessorItr.hasNext())
			{
				AccessorImpl accessor = (AccessorImpl) accessorItr.next();
				accessor.removeAllListeners();
			}
			// Dropping the whole per-object map means getExistingObjectAccessor answers null for
			// this OID from now on.
			this.accessorTable.remove(oid);
		}

		// Remove the properties.
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				// Every context of the object's properties goes with it.
				this.objectPropertyMap.remove(oid);
			}
		}

		// results stays false only if the entry disappeared after the getObject call above.
		synchronized(this.objectTable)
		{
			if ( this.objectTable.containsKey(oid) )
			{
				this.objectTable.remove(oid);
				results = true;
			}
		}


		// If the obj is Managed, clear it and unset its OID.
		if ( obj instanceof Managed )
		{
			Managed mobj = (Managed)obj;
			try
			{
				// Only a Managed object that still reports an OID is cleared. Its no-argument
				// clear method, if it has one, is called by reflection, and then its OID property
				// is set to null.
				if ( mobj.getOID() != null )
				{
					PropertyAccessorImpl accessor = new PropertyAccessorImpl(obj);
					try
					{
						accessor.invokeObjectMethod("clear",new String[0],new Object[0]);
					}
					catch(NoSuchMethodException ex)
					{
						// Ignore if the Managed object does not implement a clear method.
					}
					catch(Exception ex)
					{
						MessageHandler.error(ex,"Clearing Managed object of class "+obj.getClass().getName());
					}
					try
					{
						// A failure to unset the OID is ignored, since the object is already out
						// of the table.
						accessor.setPropertyByName("OID", null);
					}
					catch(Exception ex)
					{
					}
				}
			}
			catch(RemoteException ex)
			{
				MessageHandler.error(ex,"Getting OID for Managed object of class "+obj.getClass().getName());
			}
		}
		oid.invalidateCache();
		// The event goes out after the object, its properties and its accessors are gone, so
		// listeners see the final state.
		this.getWorkspace().setModified(true);


		// Fire the event.
		this.fireObjectRemoved(oid);

		return results;
	}

	/**
	 * Do the basic add of the object. This does not fire the object added event.
	 * This assumes all properties have already been checked.
	 */
	protected <T>OID<T> basicAddObject(OID<T> oid, T obj)
	{
		// Add the object to the map.
		synchronized(this.objectTable)
		{
			this.objectTable.put(oid, new ObjectEntry(obj));
		}

		// The put above replaces any entry already held under this OID, resetting its times and
		// clearing its creator.
		this.getWorkspace().setModified(true);

		return oid;
	}

	/**
	 * Do the basic add of the object. This does not fire the object added event.
	 */
	protected <T>OID<T> basicAddObject(T obj,Map<String,?> beanProps,OID<?> propOID)
	throws ObjectNotStorableException
	{
		if ( obj == null )
		{
			throw new IllegalArgumentException("Null object");
		}

		if ( obj instanceof OID )
			throw new IllegalArgumentException("Cannot add an OID to the ObjectManager");

		// Check to see if the object is a storable object.
		if ( !StorageManagerImpl.isStorable(obj) )
		{
			throw new ObjectNotStorableException("Object is not storable. obj="+obj);
		}

		OID<T> oid = null;
		// If the obj is Managed, then it might just already have an objectID
		// defined. If it does, return that objectID.
		if ( obj instanceof Managed )
		{
			// A Managed object that already has an OID is returned as it is: nothing is added, and
			// beanProps and propOID are ignored. A RemoteException while asking returns null with
			// nothing added.
			try
			{
				Managed mobj = (Managed)obj;
				oid = mobj.getOID();
			}
			catch(RemoteException ex)
			{
				return null;
			}
			if ( oid != null )
			{
				return oid;
			}
		}

		// Create the oid.
		oid = new OIDImpl<T>(this.getWorkspaceID(),this.getNextObjectID());

		// Add the object to the map.
		this.basicAddObject(oid,obj);

		// Get the properties.
		if ( propOID != null )
		{
			// Properties copied from propOID land before the OID is set on a Managed object and
			// before beanProps are applied.
			this.copyObjectProperties(oid,propOID);
		}

		// Set the OID if the obj is Managed
		if ( obj instanceof Managed )
		{
			try
			{
				// The OID is pushed through the bean property "OID". If that fails, the object is
				// removed again and IllegalArgumentException is raised, so no object stays stored
				// without knowing its OID.
				PropertyAccessorImpl accessor = new PropertyAccessorImpl(obj);
				accessor.setPropertyByName("OID",oid);
				oid.revalidateCache((Managed)obj);
			}
			catch(Exception ex)
			{
				// This is bad! the object does not know its objectID!
				// We should remove this object.
				try
				{
					this.removeObject(oid);
				}
				catch(Exception ex2)
				{
				}
				MessageHandler.error(ex,"Class: "+obj.getClass().getName());
				throw new IllegalArgumentException("Cannot set OID for Managed object");
			}
		}

		// Set the properties.
		if ( beanProps != null )
		{
			// Only an ObjectInfo map carries a creator, and it is recorded before the bean
			// properties are applied.
			if ( beanProps instanceof ObjectInfo )
			{
				ObjectEntry entry = this.objectTable.get(oid);
				entry.setCreator(((ObjectInfo)beanProps).getObjectCreator());
			}
			// Not a big issue if this fails. If it does, the object has no prop
			// access for now.
			try
			{
				// setProperties needs the table entry, since getObjectAccessor validates the OID.
				// Its failures are swallowed, which leaves the object stored with those properties
				// unset.
				this.setProperties(oid,beanProps);
			}
			catch(Exception e)
			{
				// No property support for objectOID
			}
		}

		this.getWorkspace().setModified(true);

		return oid;
	}

	/**
	 * Find all the objects of the given class.
	 *
	 * @param className The class of which to find all objects of.
	 * @return A set of oids that are instances of the given className.
	 * @exception ClassNotFoundException If the class is not found.
	 */
	public <T>Set<OID<T>> findObjects(String className)
		throws java.lang.ClassNotFoundException
	{
		return this.findObjects(className,0);
	}

	/**
	 * Find all the objects of the given class.
	 *
	 * @param className The class of which to find all objects of.
	 * @param maxEntries The maximum number of objects to return. Use 0 for no max.
	 * @return A set of oids that are instances of the given className.
	 * @exception ClassNotFoundException If the class is not found.
	 */
	public <T>Set<OID<T>> findObjects(String className,int maxEntries)
		throws java.lang.ClassNotFoundException
	{
		Set<OID<T>> results = Collections.emptySet();

		LanguageManagerImpl lmi;
		// A RemoteException fetching the language manager is reported as ClassNotFoundException
		// with it as cause, as in the other class-name methods.
		try
		{
			lmi = this.getWorkspace().getLanguageManager();
		}
		catch(RemoteException ex)
		{
			ClassNotFoundException ex2 = new ClassNotFoundException(className);
			ex2.initCause(ex);
			throw ex2;
		}
		Class theClass = lmi.loadClass(className);
		// Without a loaded class the immutable empty set is returned, so callers must not add to
		// it.
		if ( theClass != null )
		{
			results = new HashSet<OID<T>>();
			synchronized(this.objectTable)
			{
				for (Map.Entry<OID,ObjectEntry> entry : this.objectTable.entrySet())
				{
					Object value = entry.getValue().getObject();
					if ( theClass.isInstance(value) )
					{
						results.add(entry.getKey());
						// Same limit rule as the equality search, but the results here are
						// unordered.
						if ( maxEntries > 0 && maxEntries == results.size() )
							break;
					}
				}
			}
		}
		return results;
	}

	/**
	 * Add an ObjectManagerListener to this object manager.
	 *
	 * @param oml The ObjectManagerListener to add.
	 */
	public void addObjectManagerListener(ObjectManagerListener oml)
	{
		listenerList.add(ObjectManagerListener.class,oml);
	}

	/**
	 * Remove an ObjectManagerListener from this object manager.
	 *
	 * @param oml The ObjectManagerListener to remove.
	 */
	public void removeObjectManagerListener(ObjectManagerListener oml)
	{
		listenerList.remove(ObjectManagerListener.class, oml);
	}

	/**
	 * Fire objectAdded() to all registered listeners.
	 *
	 * @param oid The OID of the added object.
	 */
	public void fireObjectAdded(OID<?> oid)
	{
		// Create Managed Event
		ManagedEvent me = new ManagedEvent(oid);
		// getListenerList gives the current array, which add and remove replace rather than
		// change, so a listener may unregister during dispatch. The array is walked from the end,
		// so the most recently added listener is notified first, and a RemoteException from one
		// listener does not stop the rest.
		Object[] listeners = listenerList.getListenerList();
		for ( int i = listeners.length - 2; i >= 0; i-=2 )
		{
			if ( listeners[i] == ObjectManagerListener.class )
			{
				try
				{
					((ObjectManagerListener)listeners[i+1]).objectAdded(me);
				}
				catch(RemoteException ex)
				{
				}
			}
		}
	}

	/**
	 * Fire objectRemoved() to all registered listeners.
	 *
	 * @param oid The OID of the removed object.
	 */
	public void fireObjectRemoved(OID<?> oid)
	{
		// Create Managed Event
		ManagedEvent me = new ManagedEvent(oid);
		// Same order and error rule as fireObjectAdded.
		Object[] listeners = this.listenerList.getListenerList();
		for ( int i = listeners.length - 2; i >= 0; i-=2 )
		{
			if ( listeners[i] == ObjectManagerListener.class )
			{
				try
				{
					((ObjectManagerListener)listeners[i+1]).objectRemoved(me);
				}
				catch(RemoteException ex)
				{
				}
			}
		}
	}

	/**
	 * Set all properties of an object from another object.
	 *
	 * @param targetOID The OID of the target object.
	 * @param sourceOID The OID of the source object
	 * @exception ObjectNotFoundException when the objectManager cannot find the objectID.
	 */
	public void setObjectProperties(OID<?> targetOID, OID<?> sourceOID)
		throws ObjectNotFoundException
	{
		// Only the target must be in this manager, because the source is read through its OID.
		// Unlike setAllObjectProperties, the target's existing properties are not removed first.
		this.validateOID(targetOID);
		copyObjectProperties(targetOID,sourceOID);
	}

	/**
	 * Copy all properties of an object from another object. This replaces the current properties.
	 *
	 * @param targetOID The OID of the target object.
	 * @param sourceOID The OID of the source object ther properties will be copied from.
	 * @exception ObjectNotFoundException If the target OID does not exist.
	 */
	public void setAllObjectProperties(OID<?> targetOID, OID<?> sourceOID)
		throws ObjectNotFoundException
	{
		this.validateOID(targetOID);
		// Clear out the current properties and copy the remote properties
		if ( this.objectPropertyMap != null )
		{
			// Every target context is dropped before copying, so the target ends up with only the
			// source's properties.
			this.objectPropertyMap.remove(targetOID);
		}
		this.copyObjectProperties(targetOID,sourceOID);
	}

	/**
	 * Copy all properties of an object from another object.
	 */
	@SuppressWarnings("unchecked")
	private void copyObjectProperties(OID<?> targetOID, OID<?> sourceOID)
	{
		// Iterate through all the contexts from the sourceOID.
		try
		{
			// Failures are logged, never thrown. One bad context is skipped and the rest are still
			// copied; a failure while listing contexts copies nothing.
			Set contexts = sourceOID.getObjectPropertyContexts();
			Iterator itr = contexts.iterator();
			while(itr.hasNext())
			{
				Object context = itr.next();
				try
				{
					Map<?,AlliancePropertyDescriptor> sourceProperties = sourceOID.getResolvedObjectAlliancePropertyDescriptors(context);
					Map<Object,AlliancePropertyDescriptor> sourcePropertiesCopy = new HashMap<Object,AlliancePropertyDescriptor>();
					for ( Map.Entry<?,AlliancePropertyDescriptor> entry : sourceProperties.entrySet() )
					{
						Object key = entry.getKey();
						AlliancePropertyDescriptor oldAPD = entry.getValue();
						// Each descriptor is cloned so the two objects hold separate descriptor
						// instances.
						AlliancePropertyDescriptor newAPD = (AlliancePropertyDescriptor)oldAPD.clone();
						sourcePropertiesCopy.put(key,newAPD);
					}
					// The source's default context is keyed by the source OID itself, so it is
					// moved to the target OID to stay the default context. Example: contexts
					// {sourceOID, X} become {targetOID, X}.
					Object targetContext = context.equals(sourceOID) ? targetOID : context;
					targetOID.setObjectAlliancePropertyDescriptors(targetContext,sourcePropertiesCopy);
				}
				catch(Exception ex)
				{
					MessageHandler.error(ex,"Copying properties from "+sourceOID+" (context: "+context+")");
				}
			}
		}
		catch(Exception ex)
		{
			MessageHandler.error(ex,"Copying properties from "+sourceOID);
		}
	}

	/**
	 * Mark the object as modified. This updata the last modified date for the object
	 * in the object manager, but does not fire any events.
	 *
	 * @param objOID The OID of the object to be marked modified.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public void markModified(OID<?> objOID)
	throws ObjectNotFoundException
	{
		ObjectEntry entry = this.getObjectEntry(objOID);
		long lastModifiedTime = System.currentTimeMillis();
		entry.setLastModifiedTime(lastModifiedTime);
		try
		{
			// The workspace flagged is the one the OID reports, and it must be a WorkspaceImpl for
			// the cast to succeed.
			WorkspaceImpl ws = (WorkspaceImpl)objOID.getObjectWorkspace();
			ws.setModified(true);
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
	}

	/**
	 * Clone the Object representing the sourceOID.
	 *
	 * @param sourceOID The object to clone.
	 * @return The OID of the cloned object.
	 * @exception CloneNotSupportedException
	 * @exception ObjectNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public <T>OID<T> cloneObject(OID<T> sourceOID)
	throws CloneNotSupportedException, ObjectNotFoundException
	{
		// Fetched outside the try, so a missing object surfaces as ObjectNotFoundException and not
		// as CloneNotSupportedException.
		T sourceObject = this.getObject(sourceOID);
		try
		{
			Class sourceObjectClass = sourceObject.getClass();
			// A public clone method is required. Object.clone alone is protected, so getMethod
			// does not find it.
			Method cloneMethod = sourceObjectClass.getMethod("clone",null);
			T cloneObject = (T)cloneMethod.invoke(sourceObject,null);
			OID<T> cloneOID = null;
			// A Managed clone is returned under whatever OID it reports, and this method neither
			// adds it nor copies properties. Any other clone is added as a new object and then
			// gets copies of the source's properties.
			if ( cloneObject instanceof Managed )
			{
				cloneOID = ((Managed)cloneObject).getOID();
			}
			else
			{
				cloneOID = this.addObject(cloneObject);
				this.copyObjectProperties(cloneOID,sourceOID);
			}
			return cloneOID;
		}
		catch(Exception ex)
		{
			// Every failure, including an unstorable clone, becomes CloneNotSupportedException
			// with the first exception as cause.
			CloneNotSupportedException ex2 = new CloneNotSupportedException(sourceObject.getClass().getName());
			ex2.initCause(ex);
			throw ex2;
		}
	}

	/**
	 * Create a copy of the Object representing the sourceOID.
	 *
	 * @param sourceOID  The OID of the object to copy.
	 * @exception UnsupportedOperationException If the object cannot be copied.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @return The OID of the object that was copied.
	 */
	public <T>OID<T> copyObject(OID<T> sourceOID)
	throws UnsupportedOperationException, ObjectNotFoundException
	{
		OID<T> copyOID = null;
		try
		{
			// Strategies run in order: clone, then a constructor taking the source object, then a
			// constructor taking the OID, then a fresh instance filled from bean properties. The
			// first to yield an OID wins.
			copyOID = this.cloneObject(sourceOID);
		}
		catch(Exception anyex)
		{
			try
			{
				T sourceObject = sourceOID.getObject();
				String sourceObjectClassName = sourceOID.getObjectClassName();
				// First try a constructor that takes sourceObject as an argument.
				try
				{
					// The source OID is passed as propOID, so the copy starts with the source's
					// properties.
					copyOID = this.addObject(sourceObjectClassName,new Object[]{sourceObject},sourceOID);
				}
				catch(Exception ex)
				{
				}
				// Then try a constructor that takes an oid.
				if ( copyOID == null )
				{
					try
					{
						copyOID = this.addObject(sourceObjectClassName,new Object[]{sourceOID},sourceOID);
					}
					catch(Exception ex)
					{
					}
				}
				// Then try a bean property map.
				if ( copyOID == null )
				{
					try
					{
						PropertyAccessor pAccessor = sourceOID.getResolvedObjectPropertyAccessor();
						Map<String,?> beanProps = pAccessor.getProperties(true,true,false);
						// The OID bean property is left out so the copy gets its own OID instead
						// of the source's.
						if ( sourceObject instanceof Managed )
						{
							// Skip the OID property.
							if ( beanProps.containsKey("OID") )
								beanProps.remove("OID");
						}
						copyOID = this.addObject(sourceObjectClassName,beanProps,sourceOID);
					}
					catch(Exception ex)
					{
					}
				}
				if ( copyOID != null )
				{
					// After any strategy other than clone, the properties are replaced wholesale
					// so the copy's properties match the source's.
					this.setAllObjectProperties(copyOID,sourceOID);
				}
			}
			catch(ObjectNotFoundException ex)
			{
				// Only a missing object is reported as itself; every other failure ends in
				// UnsupportedOperationException below.
				throw ex;
			}
			catch(Exception ex2)
			{
			}
		}

		if ( copyOID == null )
			throw new UnsupportedOperationException("Unable to copy the object.");

		return copyOID;
	}

	/**
	 * Check to see if this object can be copied.
	 *
	 * @param sourceOID The OID of the object to copy.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @return true if this object is cloneable or uses an OID or property map.
	 */
	@SuppressWarnings("unchecked")
	public boolean canCopyObject(OID<?> sourceOID)
	throws ObjectNotFoundException, RemoteException
	{
		// If the sourceOID is in the current workspace and it can be cloned, return true.
		if ( this.getWorkspaceID().equals(sourceOID.getObjectWorkspaceID())
			&& sourceOID.canCloneObject() )
			return true;

		// Past the clone check, copyObject's constructor and bean-property fallbacks are probed in
		// the same order, without creating anything.
		String objectClassName = sourceOID.getObjectClassName();
		Class sourceObjectClass = null;
		try
		{
			LanguageManagerImpl lmi = this.getWorkspace().getLanguageManager();
			sourceObjectClass = lmi.loadClass(objectClassName);
		}
		catch(ClassNotFoundException ex)
		{
			return false;
		}
		// Only check for constructors, do not attempt to create the object, at
		// this stage we do not want to add it.

		// First look for a constructor that takes the source object.
		try
		{
			Class[] parameterTypes = new Class[]{sourceObjectClass};
			AllianceClassUtil.getMatchingConstructor(sourceObjectClass,parameterTypes);
			return true;
		}
		catch(Exception ex)
		{
		}
		// Then try a constructor that takes an oid.
		try
		{
			// The constructor is matched against the runtime class of this OID.
			Class[] parameterTypes = new Class[]{sourceOID.getClass()};
			AllianceClassUtil.getMatchingConstructor(sourceObjectClass,parameterTypes);
			return true;
		}
		catch(Exception ex)
		{
		}
		// Then see if the bean properties can be read.
		try
		{
			// Here copying rests on reading bean properties; an IOException while reading answers
			// false.
			PropertyAccessor pAccessor = sourceOID.getObjectPropertyAccessor();
			pAccessor.getProperties(true,true,false);
			return true;
		}
		catch(IOException ex)
		{
			return false;
		}
	}

	/**
	 * Check to see if this object can be cloned.
	 *
	 * @param sourceOID The OID of the object to check.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @return true if this object is cloneable.
	 */
	public boolean canCloneObject(OID<?> sourceOID)
	throws ObjectNotFoundException
	{
		// See if the object can be cloned.
		Object sourceObject = this.getObject(sourceOID);
		// Only the Cloneable marker is checked. cloneObject also needs a public clone method, so
		// true does not promise that cloneObject succeeds.
		return (sourceObject instanceof Cloneable);
	}

	/**
	 * Add the given object to this workspace's object manager.
	 *
	 * @param obj The object to be stored.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	public <T>OID<T> addObject(T obj)
	throws ObjectNotStorableException
	{
		return this.addObject(obj,(OID)null);
	}

	/**
	 * Add the given object to this workspace's object manager.
	 *
	 * @param obj The object to be stored.
	 * @param propOID The OID to use for properties. If null it is ignored.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	public <T>OID<T> addObject(T obj,OID<?> propOID)
	throws ObjectNotStorableException
	{
		// objectAdded fires for whatever basicAddObject returns, including the existing OID of an
		// object that was already managed.
		OID<T> oid = this.basicAddObject(obj,(Map)null,propOID);
		// Fire the event.
		this.fireObjectAdded(oid);

		return oid;
	}

	/**
	 * Add the given type of object to this workspace's object manager.
	 * This requires that the object being stored has a default constructor.
	 *
	 * @param className The fully qualified class name of the object to be stored.
	 * @exception ClassNotFoundException If the class specified by the className cannot be found.
	 * @exception IOException To show misc errors from instantiating the class.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	public <T>OID<T> addObject(String className)
	throws ClassNotFoundException, IOException, ObjectNotStorableException
	{
		return this.addObject(className,(Map)null);
	}

	/**
	 * Add the given type of object to this workspace's object manager.
	 * This requires that the object being stored has a default constructor.
	 * This also sets the attributes.
	 *
	 * @param className The fully qualified class name of the object to be stored.
	 * @param beanProps The map of bean properties.
	 * @exception ClassNotFoundException If the class specified by the className cannot be found.
	 * @exception IOException To show misc errors from instantiating the class.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	public <T>OID<T> addObject(String className,Map<String,?> beanProps)
	throws ClassNotFoundException, IOException, ObjectNotStorableException
	{
		return this.addObject(className,beanProps,(OID)null);
	}

	/**
	 * Add the given type of object to this workspace's object manager.
	 * This requires that the object being stored has a default constructor.
	 * This also sets the attributes.
	 *
	 * @param className The fully qualified class name of the object to be stored.
	 * @param beanProps The map of bean properties.
	 * @param propOID The OID to use for properties. If null it is ignored.
	 * @exception ClassNotFoundException If the class specified by the className cannot be found.
	 * @exception IOException To show misc errors from instantiating the class.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	@SuppressWarnings("unchecked")
	public <T>OID<T> addObject(String className,Map<String,?> beanProps,OID<?> propOID)
	throws ClassNotFoundException, IOException, ObjectNotStorableException
	{
		OID<T> oid = null;
		LanguageManagerImpl lmi;
		try
		{
			lmi = this.getWorkspace().getLanguageManager();
		}
		catch(RemoteException ex)
		{
			ClassNotFoundException ex2 = new ClassNotFoundException(className);
			ex2.initCause(ex);
			throw ex2;
		}
		// Instantiation goes through the workspace language manager, so className is resolved by
		// its class loading rather than this class's.
		T object = (T) lmi.instantiate(className);
		oid = this.basicAddObject(object,beanProps,propOID);
		// Fire the event.
		this.fireObjectAdded(oid);
		return oid;
	}

	/**
	 * Add the given type of object to this workspace's object manager,
	 * using a constructor that matches the given arguments.
	 *
	 * @param className The fully qualified class name of the object to be stored.
	 * @param args The arguments for the constructor.
	 * @exception ClassNotFoundException If the class specified by the className cannot be found.
	 * @exception IOException To show misc errors from instantiating the class.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	public <T>OID<T> addObject(String className,Object args[])
	throws ClassNotFoundException, IOException, ObjectNotStorableException
	{
		return this.addObject(className,args,(OID)null);
	}

	/**
	 * Add the given type of object to this workspace's object manager,
	 * using a constructor that matches the given arguments.
	 *
	 * @param className The fully qualified class name of the object to be stored.
	 * @param args The arguments for the constructor.
	 * @param propOID The OID to use for properties. If null it is ignored.
	 * @exception ClassNotFoundException If the class specified by the className cannot be found.
	 * @exception IOException To show misc errors from instantiating the class.
	 * @exception ObjectNotStorableException If the object implements settings interfaces without proper immplementation,
	 *				or does not implement Storable.
	 */
	@SuppressWarnings("unchecked")
	public <T>OID<T> addObject(String className,Object args[],OID<?> propOID)
	throws ClassNotFoundException, IOException, ObjectNotStorableException
	{
		OID<T> oid = null;
		LanguageManagerImpl lmi;
		try
		{
			lmi = this.getWorkspace().getLanguageManager();
		}
		catch(RemoteException ex)
		{
			ClassNotFoundException ex2 = new ClassNotFoundException(className);
			ex2.initCause(ex);
			throw ex2;
		}
		T object = (T) lmi.instantiate(className,args);
		oid = this.basicAddObject(object,(Map)null,propOID);
		// Fire the event.
		this.fireObjectAdded(oid);
		return oid;
	}

	/**
	 * Convert the name, value (object) map to a map of APDs.
	 */
	private static Map<?,AlliancePropertyDescriptor> convertNVMapToAPDMap(Map<?,?> nvMap)
	{
		// Every value gets type java.lang.Object and the key's toString as its name, kept under
		// the original key. Example: {"size" → 3} gives {"size" → APD("size", "java.lang.Object",
		// 3)}.
		Map<Object,AlliancePropertyDescriptor> apdMap = new HashMap<Object,AlliancePropertyDescriptor>();
		Iterator itr = nvMap.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry entry = (Map.Entry)itr.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(key.toString(),Object.class.getName(),value);
			apdMap.put(key,apd);
		}
		return apdMap;
	}

	/**
	 * Convert a map of APDs to a map of name, value pairs.
	 */
	private static Map<?,?> convertAPDMapToNVMap(Map<?,AlliancePropertyDescriptor> apdMap)
	{
		// The empty case returns the shared immutable empty map, so callers must not modify the
		// result; otherwise a new map is built.
		if ( apdMap == null || apdMap.isEmpty() )
		{
			return Collections.EMPTY_MAP;
		}
		Map<Object,Object> nvMap = new HashMap<Object,Object>();
		for ( Map.Entry<?,AlliancePropertyDescriptor> entry : apdMap.entrySet() )
		{
			Object key = entry.getKey();
			AlliancePropertyDescriptor apd = entry.getValue();
			// A null descriptor maps to a null value rather than being skipped.
			Object value = (apd == null) ? null : apd.getValue();
			nvMap.put(key,value);
		}
		return nvMap;
	}

	/**
	 * Get bean property from an object.
	 * @param oid The OID of the object to get the bean property from.
	 * @param propName The name of the property.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public Object getProperty(OID<?> oid,String propName)
	throws ObjectNotFoundException
	{
		// These are bean properties read through the object's PropertyAccessorImpl, a store
		// separate from objectPropertyMap. Any failure other than a missing object gives null, so
		// null does not tell a null value from an error.
		try
		{
			// Get the bean property.
			PropertyAccessorImpl acc = (PropertyAccessorImpl)getObjectAccessor(oid,PropertyAccessorImpl.class.getName());
			return acc.getPropertyByName(propName);
		}
		catch(ObjectNotFoundException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * Get bean properties from an object.
	 * @param oid The OID of the object to get the bean property from.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public Map<String,?> getProperties(OID<?> oid)
	throws ObjectNotFoundException
	{
		// Same rule as getProperty: null for any failure except a missing object.
		try
		{
			// Get the bean properties.
			PropertyAccessorImpl acc = (PropertyAccessorImpl)getObjectAccessor(oid,PropertyAccessorImpl.class.getName());
			return acc.getProperties();
		}
		catch(ObjectNotFoundException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * Set a bean property on an object.
	 * @param oid The OID of the object to set the bean property on.
	 * @param name The name of the property.
	 * @param value The value of the property.
	 * @return boolean true if the property has been set
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public boolean setProperty(OID<?> oid,String name,Object value )
	throws ObjectNotFoundException
	{
		return this.setProperties(oid,Collections.singletonMap(name,value));
	}

	/**
	 * Set bean properties on the object.
	 * @param oid The OID of the object to set the bean properties on.
	 * @param args The name-value properties.
	 * @return boolean true if the property has been set
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	@SuppressWarnings("unchecked")
	public boolean setProperties(OID<?> oid,Map<String,?> args)
	throws ObjectNotFoundException
	{
		// A null args is a successful no-op and leaves the workspace unmodified.
		if ( args == null )
		{
			return true;
		}

		PropertyAccessorImpl accessor;
		try
		{
			accessor = (PropertyAccessorImpl)this.getObjectAccessor(oid,PropertyAccessorImpl.class.getName());
		}
		catch(ClassNotFoundException ex)
		{
			// Returns false only when the accessor class cannot be loaded; ObjectNotFoundException
			// still propagates.
			return false;
		}


		// Each property is set on its own. A failure is logged and the loop continues, so true is
		// returned even when some or all properties failed.
		for (Map.Entry<String,?> entry : args.entrySet())
		{
			String propName = entry.getKey();
			Object propValue = entry.getValue();

			try
			{
				// Set the bean property using the Accessor.
				accessor.setPropertyByName(propName,propValue);
			}
			catch(IllegalArgumentException field)
			{
				MessageHandler.error(accessor.getObject().getClass().getName() +
					" property = " + propName + " Bad arg: " + "\n" + field.getMessage());
			}
			catch(java.lang.NoSuchMethodException field)
			{
				MessageHandler.error(accessor.getObject().getClass().getName() +
					" property = " + propName + " No such field: " + "\n" + field.getMessage());
			}
			catch(IllegalAccessException field)
			{
				MessageHandler.error(accessor.getObject().getClass().getName() +
					" property = " + propName + " reason is: " + "\n" + field.getMessage());
			}
			catch(InvocationTargetException field)
			{
				// A PropertyVetoException thrown by a setter arrives wrapped in
				// InvocationTargetException and is reported as a veto.
				if ( field.getTargetException() instanceof PropertyVetoException )
					MessageHandler.error("WARNING: Vetoed: " +
						"class = "  + accessor.getObject().getClass().getName() + " property = " + propName +
						" reason is: " + "\n" + field.getTargetException().getMessage() );
				else
					MessageHandler.error("WARNING: InvocationTargetException: " +
						"class = "  + accessor.getObject().getClass().getName() + " property = " + propName +
						" reason is: " + "\n" + field.getTargetException().getMessage() );
			}

		}

		this.getWorkspace().setModified(true);

		return true;
	}


	/**
	 * Contexts are stored as map keys and serialized with the manager, so they are normalized.
	 * OIDs stay, a ManagedObject becomes its OID, and an unstorable object becomes its OID if that
	 * instance is in objectTable; anything else is kept with a warning. Callers always swap
	 * OID.DEFAULT_CONTEXT for the object's OID before calling.
	 */
	private Object resolvePropertyContext(Object context)
	{
		if ( context instanceof OID )
		{
			return context;
		}

		if ( context instanceof ManagedObject )
		{
			ManagedObject mo = (ManagedObject)context;
			try
			{
				return mo.getOID();
			}
			catch(RemoteException ex)
			{
				MessageHandler.error(ex,"for context "+context);
				return context;
			}
		}

		if ( !StorageManagerImpl.isStorable(context) )
		{
			// Have we stored the context somewhere?
			OID contextOID = this.getOID(context);
			if ( contextOID != null )
				return contextOID;
			MessageHandler.warning("context is a stub or not storeable: "+context);
		}

		return context;
	}

	/**
	 * Add an validatable attribute to an object that has an OID in a workspace.
	 * Default to java.lang.Object if the type is unknown. This shares the same
	 * key space as the bean property map.
	 *
	 * @param objectOID The OID of the object.
	 * @param key The unique name of the attribute.
	 * @param value Some object that can enforce the attribute.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @exception IllegalArgumentException If the value is illegal.
	 * @exception IllegalStateException If there was an existing attribute with a different type.
	 * @return The previous value or null if there was not previous value.
	 */
	public <P>P setObjectProperty(OID<?> objectOID, Object key, Object value)
		throws IllegalArgumentException, IllegalStateException, ObjectNotFoundException, ObjectNotStorableException
	{
		// An existing property's declared type is reused, so changing only the value never trips
		// the type check. New properties get java.lang.Object.
		AlliancePropertyDescriptor apd = this.getObjectAlliancePropertyDescriptor(objectOID,key);
		if ( apd != null )
			return this.setObjectPropertyWithType(objectOID,OID.DEFAULT_CONTEXT,key,apd.getClassName(),value);
		return this.setObjectPropertyWithType(objectOID,OID.DEFAULT_CONTEXT,key,Object.class.getName(),value);
	}

	/**
	 * Add an validatable attribute to an object that has an OID in a workspace.
	 * Default to java.lang.Object if the type is unknown. This shares the same
	 * key space as the bean property map.
	 *
	 * @param objectOID The OID of the object.
	 * @param context The context this property exists in.
	 * @param key The unique name of the attribute.
	 * @param value Some object that can enforce the attribute.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @exception IllegalArgumentException If the value is illegal.
	 * @exception IllegalStateException If there was an existing attribute with a different type.
	 * @return The previous value or null if there was not previous value.
	 */
	public <P>P setObjectProperty(OID<?> objectOID, Object context, Object key, Object value)
		throws IllegalArgumentException, IllegalStateException, ObjectNotFoundException, ObjectNotStorableException
	{
		// Same rule as the default-context form, within the given context.
		AlliancePropertyDescriptor apd = this.getObjectAlliancePropertyDescriptor(objectOID,context,key);
		if ( apd != null )
			return this.setObjectPropertyWithType(objectOID,context,key,apd.getClassName(),value);
		return this.setObjectPropertyWithType(objectOID,context,key,Object.class.getName(),value);
	}

	/**
	 * Add an validatable attribute to an object that has an OID in a workspace.
	 * Required parameters are OID, name and type.  Default to java.lang.Object
	 * if the type is null.
	 *
	 * @param objectOID The OID of the object.
	 * @param key The unique name of the attribute.
	 * @param type The type of the attribute value. This must be a recognized class.
	 * @param value Some object that can enforce the attribute.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @exception IllegalArgumentException If the value is illegal.
	 * @exception IllegalStateException If there was an existing attribute with a different type.
	 * @return The previous value or null if there was not previous value.
	 */
	public <P>P setObjectPropertyWithType(OID<?> objectOID, Object key,String type, Object value)
		throws IllegalArgumentException, IllegalStateException, ObjectNotFoundException, ObjectNotStorableException
	{
		return this.setObjectPropertyWithType(objectOID,OID.DEFAULT_CONTEXT,key,type,value);
	}

	/**
	 * Add an validatable attribute to an object that has an OID in a workspace.
	 * Required parameters are OID, name and type.  Default to java.lang.Object
	 * if the type is null.
	 *
	 * @param objectOID The OID of the object.
	 * @param context The context this property exists in.
	 * @param key The unique name of the attribute.
	 * @param type The type of the attribute value. This must be a recognized class.
	 * @param value Some object that can enforce the attribute.
	 * @exception ObjectNotFoundException If the object does not exist.
	 * @exception IllegalArgumentException If the value is illegal.
	 * @exception IllegalStateException If there was an existing attribute with a different type.
	 * @return The previous value or null if there was not previous value.
	 */
	@SuppressWarnings("unchecked")
	public <P>P setObjectPropertyWithType(OID<?> objectOID,Object context, Object key,String type, Object value)
		throws IllegalArgumentException, IllegalStateException, ObjectNotFoundException, ObjectNotStorableException
	{
		this.validateOID(objectOID);

		// Verify key.
		if ( key == null )
			throw new IllegalArgumentException("key is null");

		// Verify type.
		if ( type == null )
			type = Object.class.getName();

		// Verify key.
		if ( !StorageManagerImpl.isStorable(key) )
		{
			throw new ObjectNotStorableException("non-storable key="+key);
		}
		// Verify the value.
		if ( !StorageManagerImpl.isStorable(value) )
		{
			throw new ObjectNotStorableException("non-storable value="+value);
		}

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );

		// Verify that the type is compatable with value.
		if ( value != null )
		{
			// A null value skips the type check. The type is then compared below exactly as given,
			// not normalized to a loaded class name.
			Class typeClass = null;
			Class valueClass = null;
			ClassLoader loader = null;

			try
			{
				// The type is loaded with the stored object's class loader and replaced by the
				// loaded class's name.
				loader = objectOID.getObject().getClass().getClassLoader();
				typeClass = AllianceClassUtil.forName(type,loader);
				type = typeClass.getName();
				if ( value != null )
					valueClass = value.getClass();
			}
			catch(ClassNotFoundException ex)
			{
				IllegalArgumentException ex2 = new IllegalArgumentException(type);
				ex2.initCause(ex);
				throw ex2;
			}
			catch(RemoteException ex)
			{
				IllegalArgumentException ex2 = new IllegalArgumentException();
				ex2.initCause(ex);
				throw ex2;
			}

			if ( valueClass != null && typeClass != null )
			{
				// A java.lang.String type accepts any value by storing its toString, so an Integer
				// 42 is stored as "42". Any other type requires the value's class to be assignable
				// to it.
				if ( String.class.getName().equals(type) )
				{
					value = new String(value.toString());
				}
				else if ( !typeClass.isAssignableFrom(valueClass) )
				{
					throw new IllegalArgumentException("The value is not assignable from the type");
				}
			}
		}

		// Process read-only values.
		if ( context.equals(objectOID) )
		{
			// In the default context these keys are computed, not stored. Setting one returns the
			// current value and changes nothing.
			if ( key.equals("objectOID") )
			{
				return (P)getObjectProperty(objectOID,key);
			}
			if ( key.equals("className") )
			{
				return (P)getObjectProperty(objectOID,key);
			}
			if ( key.equals("hostAddress") )
			{
				// This is not settable,
				return (P)getObjectProperty(objectOID,key);
			}
			if ( key.equals("hostName") )
			{
				// This is not settable,
				return (P)getObjectProperty(objectOID,key);
			}
			if ( key.equals("creator") || key.equals("createdBy") )
			{
				// The creator can be set once. A null value is rejected only while none is set,
				// and the old value is returned, which is null on the first set.
				ObjectEntry entry = this.objectTable.get(objectOID);
				Principal oldValue = entry.getCreator();
				if ( oldValue == null )
				{
					if ( value == null )
						throw new IllegalArgumentException("creator cannot be null");
					// The creator can only be set once.
					entry.setCreator((Principal)value);
				}
				return (P) oldValue;
			}
			if ( key.equals("creationDate") )
			{
				// This is not settable.
				return (P)getObjectProperty(objectOID,key);
			}
			if ( key.equals("lastModifiedDate") )
			{
				// This is not settable.
				return (P)getObjectProperty(objectOID,key);
			}
		}

		// The map is null whenever the last property has been removed, so it is created on demand.
		if ( this.objectPropertyMap == null )
		{
			this.objectPropertyMap = new HashMap<OID,Map<Object,Map<Object,AlliancePropertyDescriptor>>>();
		}

		Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
		if ( OIDPropertyMap == null )
		{
			OIDPropertyMap = new HashMap<Object,Map<Object,AlliancePropertyDescriptor>>();
			synchronized(this.objectPropertyMap)
			{
				this.objectPropertyMap.put(objectOID,OIDPropertyMap);
			}
		}

		// Synchronize access to the OIDPropertyMap
		Object oldValue = null;
		// The per-object map is the lock for its contexts, so writers for different objects do not
		// block each other.
		synchronized(OIDPropertyMap)
		{
			Map<Object,AlliancePropertyDescriptor> contextPropertyMap = OIDPropertyMap.get(context);
			if ( contextPropertyMap == null )
			{
				contextPropertyMap = new HashMap<Object,AlliancePropertyDescriptor>();
				OIDPropertyMap.put(context,contextPropertyMap);
			}
			else
			{
				// Check the type of any existing property.
				AlliancePropertyDescriptor oldAPD = contextPropertyMap.get(key);
				if ( oldAPD != null )
				{
					// Get the old property value.
					String oldType = oldAPD.getClassName();
					oldValue = oldAPD.getValue();
					// Validate to ensure that the types are equal.
					if ( !type.equals(oldType) )
					{
						// A property keeps its declared type. If it is stored as java.lang.String,
						// a later set with java.lang.Integer throws IllegalStateException and the
						// old value stays.
						throw new IllegalStateException("The old type '"+oldType+"' is not the same as the new type '"+type+"'");
					}
				}
			}
			// Add the new value.
			AlliancePropertyDescriptor newAPD = new AlliancePropertyDescriptor(key.toString(),type,value);
			contextPropertyMap.put(key,newAPD);
		}
		this.getWorkspace().setModified(true);
		return (P) oldValue;
	}

	/**
	 * Set the AlliancePropertyDescriptor type of an object that has an OID in a workspace.
	 * Required parameters are OID, name and APD.
	 *
	 * @param objectOID The OID of the object to set this property on.
	 * @param apd The AlliancePropertyDescriptor.
	 * @exception ObjectNotFoundException if the object does not exist.
	 * @return The previous apd of the property or null if not previous value.
	 */
	public AlliancePropertyDescriptor setObjectAllianceProductDescriptor(OID<?> objectOID,AlliancePropertyDescriptor apd)
		throws ObjectNotFoundException
	{
		return this.setObjectAllianceProductDescriptor(objectOID,OID.DEFAULT_CONTEXT,apd);
	}

	/**
	 * Set the AlliancePropertyDescriptor type of an object that has an OID in a workspace.
	 * Required parameters are OID, name and APD.
	 *
	 * @param objectOID The OID of the object to set this property on.
	 * @param context The context of the property.
	 * @param apd The AlliancePropertyDescriptor.
	 * @exception ObjectNotFoundException if the object does not exist.
	 * @return The previous apd of the property or null if not previous value.
	 */
	@SuppressWarnings("unchecked")
	public AlliancePropertyDescriptor setObjectAllianceProductDescriptor(OID<?> objectOID,Object context,AlliancePropertyDescriptor apd)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		// Verify the APD
		if ( apd == null )
			throw new IllegalArgumentException("apd is null");

		// The key is the descriptor's name. Unlike setObjectPropertyWithType, neither the value
		// nor a change of type is checked, and the descriptor replaces any existing one.
		Object key = apd.getName();

		// Verify key.
		if ( key == null )
			throw new IllegalArgumentException("AlliancePropertyDescriptor key is null");
		if ( !StorageManagerImpl.isStorable(key) )
		{
			throw new IllegalArgumentException("Non-persistant AlliancePropertyDescriptor key="+key);
		}

		context = this.resolvePropertyContext(context == OID.DEFAULT_CONTEXT ? objectOID : context);

		// Process read-only values.
		if ( context.equals(objectOID) )
		{
			// Reserved keys in the default context ignore apd and return the computed descriptor.
			// The creator is the exception: it is recorded once, and that first call returns null.
			if ( key.equals("objectOID") )
			{
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
			if ( key.equals("className") )
			{
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
			if ( key.equals("hostAddress") )
			{
				// This is not settable,
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
			if ( key.equals("hostName") )
			{
				// This is not settable,
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
			if ( key.equals("creator") || key.equals("createdBy") )
			{
				// Who created this object?
				ObjectEntry entry = this.objectTable.get(objectOID);
				if ( entry.getCreator() == null )
				{
					Principal value = (Principal) apd.getValue();
					if ( value == null )
						throw new IllegalArgumentException("creator cannot be null");
					entry.setCreator(value);
					return null;
				}
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
			if ( key.equals("creationDate") )
			{
				// This is not settable.
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
			if ( key.equals("lastModifiedDate") )
			{
				// This is not settable.
				return getObjectAlliancePropertyDescriptor(objectOID,key);
			}
		}

		if ( this.objectPropertyMap == null )
		{
			this.objectPropertyMap = new HashMap<OID,Map<Object,Map<Object,AlliancePropertyDescriptor>>>();
		}

		Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
		if ( OIDPropertyMap == null )
		{
			OIDPropertyMap = new HashMap<Object,Map<Object,AlliancePropertyDescriptor>>();
			synchronized(this.objectPropertyMap)
			{
				this.objectPropertyMap.put(objectOID,OIDPropertyMap);
			}
		}

		// Synchronize access to the OIDPropertyMap
		AlliancePropertyDescriptor oldAPD = null;
		synchronized (OIDPropertyMap)
		{
			Map<Object,AlliancePropertyDescriptor> contextPropertyMap = OIDPropertyMap.get(context);
			if ( contextPropertyMap == null )
			{
				contextPropertyMap = new HashMap<Object,AlliancePropertyDescriptor>();
				OIDPropertyMap.put(context,contextPropertyMap);
			}
			// The descriptor is stored as passed, not copied, so later changes the caller makes to
			// it show in this manager.
			oldAPD = contextPropertyMap.put(key,apd);
		}
		this.getWorkspace().setModified(true);
		return oldAPD;
	}

	/**
	 * Get a validatable attribute from an object that has an OID in a WorkspacePackage.
	 *
	 * @param objectOID  The OID of the object.
	 * @param key The unique name of the attribute.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public <P>P getObjectProperty(OID<?> objectOID, Object key)
	throws ObjectNotFoundException
	{
		return this.getObjectProperty(objectOID,OID.DEFAULT_CONTEXT,key);
	}

	/**
	 * Get a validatable attribute from an object that has an OID in a WorkspacePackage.
	 *
	 * @param objectOID  The OID of the object.
	 * @param context The context the property exists in.
	 * @param key The unique name of the attribute.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	@SuppressWarnings("unchecked")
	public <P>P getObjectProperty(OID<?> objectOID,Object context, Object key)
	throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		if ( key == null )
			throw new IllegalArgumentException("key is null");

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );

		P value = null;
		// Handle the special cases.
		if ( context.equals(objectOID) )
		{
			// These keys exist only in the default context and are computed on each call,
			// shadowing any stored property of the same name. Creator and dates come from the
			// ObjectEntry, and host values from the local server. Any error here yields null.
			try
			{
				if ( key.equals("objectOID") )
				{
					return (P)objectOID;
				}
				if ( key.equals("className") )
				{
					return (P)this.getObjectClassName(objectOID);
				}
				if ( key.equals("hostAddress") )
				{
					return (P)WorkspaceServerManager.getLocalHostAddress();
				}
				if ( key.equals("hostName") )
				{
					return (P)WorkspaceServerManager.getLocalHostName();
				}
				if ( key.equals("creator") || key.equals("createdBy") )
				{
					ObjectEntry entry = this.objectTable.get(objectOID);
					return (P) entry.getCreator();
				}
				if ( key.equals("creationDate") )
				{
					ObjectEntry entry = this.objectTable.get(objectOID);
					// Dates are returned as java.util.Date built from the entry's milliseconds.
					return (P) new Date(entry.getCreationTime());
				}
				if ( key.equals("lastModifiedDate") )
				{
					ObjectEntry entry = this.objectTable.get(objectOID);
					return (P) new Date(entry.getLastModifiedTime());
				}
			}
			catch(Throwable ex)
			{
				return null;
			}
		}

		// Other keys come from the stored descriptor's value, so null means either absent or
		// stored as null.
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					Map contextMap = (Map)OIDPropertyMap.get(context);
					if ( contextMap != null )
					{
						AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor)contextMap.get(key);
						if ( apd != null )
							value = (P)apd.getValue();
					}
				}
			}
		}
		return value;
	}

	/**
	 * Obtain the contexts for the properties on an OID.
	 */
	@SuppressWarnings("unchecked")
	public Set<?> getObjectPropertyContexts(OID<?> objectOID)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		Set<Object> contextSet = Collections.emptySet();
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					// This is an unmodifiable view, not a copy, so its contents can change after
					// the lock is released.
					contextSet = Collections.unmodifiableSet(OIDPropertyMap.keySet());
				}
			}
		}
		return contextSet;
	}

	/**
	 * Get validatable attributes from an object that has an OID in a WorkspacePackage.
	 *
	 * @param objectOID The OID of the object to get attributes from.
	 */
	public Map<?,?> getObjectProperties(OID<?> objectOID)
		throws ObjectNotFoundException
	{
		return this.getObjectProperties(objectOID,OID.DEFAULT_CONTEXT);
	}

	/**
	 * Get validatable attributes from an object that has an OID in a WorkspacePackage.
	 *
	 * @param objectOID The OID of the object to get attributes from.
	 * @param context The context to get properties for.
	 */
	@SuppressWarnings("unchecked")
	public Map<?,?> getObjectProperties(OID<?> objectOID,Object context)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		// The result is either a fresh map or the immutable empty map, and the reserved keys are
		// never in it.
		Map<?,?> nvMap = Collections.emptyMap();
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					// Is this the default context? Then use the objectOID.
					context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );
					Map<Object,AlliancePropertyDescriptor> contextPropertyMap = OIDPropertyMap.get(context);
					if ( contextPropertyMap != null )
					{
						// Return a copy as a name-value map.
						nvMap = convertAPDMapToNVMap(contextPropertyMap);
					}
				}
			}
		}
		return nvMap;
	}

	/**
	 * Get the AlliancePropertyDesriptor map for an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object the property is attached to.
	 * @exception ObjectNotFoundException If the objectOID does not exist.
	 */
	public Map<?,AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors(OID<?> objectOID)
		throws ObjectNotFoundException
	{
		return this.getObjectAlliancePropertyDescriptors(objectOID,OID.DEFAULT_CONTEXT);
	}

	/**
	 * Get the AlliancePropertyDesriptor map for an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object the property is attached to.
	 * @param context The context to get properties for.
	 * @exception ObjectNotFoundException If the objectOID does not exist.
	 */
	public Map<?,AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors(OID<?> objectOID,Object context)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);
		Map<Object,AlliancePropertyDescriptor> contextPropertyMap = null;
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					// Is this the default context? Then use the objectOID.
					context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );
					contextPropertyMap = OIDPropertyMap.get(context);
				}
			}
		}
		// Return a readonly set of APD.
		if ( contextPropertyMap == null )
		{
			contextPropertyMap = Collections.emptyMap();
		}
		else
		{
			// This is an unmodifiable view of the live context map, so it changes as properties
			// are set. The reserved keys are not in it.
			contextPropertyMap = Collections.unmodifiableMap(contextPropertyMap);
		}
		return contextPropertyMap;
	}

	/**
	 * Get the AlliancePropertyDesriptor for an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object the property is attached to.
	 * @param key The key of this property.
	 * @exception ObjectNotFoundException If the objectOID does not exist.
	 */
	public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor(OID<?> objectOID,Object key)
		throws ObjectNotFoundException
	{
		return this.getObjectAlliancePropertyDescriptor(objectOID,OID.DEFAULT_CONTEXT,key);
	}

	/**
	 * Get the AlliancePropertyDesriptor for an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object the property is attached to.
	 * @param context The context to get properties for.
	 * @param key The key of this property.
	 * @exception ObjectNotFoundException If the objectOID does not exist.
	 */
	@SuppressWarnings("unchecked")
	public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor(OID<?> objectOID,Object context,Object key)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);
		if ( key == null )
			throw new IllegalArgumentException("key is null");

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );

		// Reserved keys get a descriptor built on each call. An unset creator gives null, matching
		// hasObjectProperty's false.
		if ( context.equals(objectOID) )
		{
			// Process read-only values.
			if ( key.equals("objectOID") )
			{
				Object value = getObjectProperty(objectOID,key);
				return new AlliancePropertyDescriptor((String)key,OID.class.getName(),value);
			}
			if ( key.equals("className") )
			{
				Object value = getObjectProperty(objectOID,key);
				return new AlliancePropertyDescriptor((String)key,String.class.getName(),value);
			}
			if ( key.equals("hostAddress") )
			{
				Object value = getObjectProperty(objectOID,key);
				return new AlliancePropertyDescriptor((String)key,String.class.getName(),value);
			}
			if ( key.equals("hostName") )
			{
				Object value = getObjectProperty(objectOID,key);
				return new AlliancePropertyDescriptor((String)key,String.class.getName(),value);
			}
			if ( key.equals("creator") || key.equals("createdBy") )
			{
				Object value = getObjectProperty(objectOID,key);
				return ( value == null ) ? null : new AlliancePropertyDescriptor((String)key,Principal.class.getName(),value);
			}
			if ( key.equals("creationDate") )
			{
				Object value = getObjectProperty(objectOID,key);
				return new AlliancePropertyDescriptor((String)key,Date.class.getName(),value);
			}
			if ( key.equals("lastModifiedDate") )
			{
				Object value = getObjectProperty(objectOID,key);
				return new AlliancePropertyDescriptor((String)key,Date.class.getName(),value);
			}
		}

		AlliancePropertyDescriptor apd = null;
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					Map contextMap = (Map)OIDPropertyMap.get(context);
					if ( contextMap != null )
						apd = (AlliancePropertyDescriptor)contextMap.get(key);
				}
			}
		}
		return apd;
	}

	/**
	 * Set properties on an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param apdMap The map of property name to AlliancePropertyDescriptor to store with this context.
	 * @exception ObjectNotFoundException If within the context, the objectOID does not exist.
	 */
	public void setObjectAlliancePropertyDescriptors(OID<?> objectOID,Map<?,AlliancePropertyDescriptor> apdMap)
		throws ObjectNotFoundException
	{
		this.setObjectAlliancePropertyDescriptors(objectOID,OID.DEFAULT_CONTEXT,apdMap);
	}

	/**
	 * Set properties on an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param context The context to set properties to.
	 * @param apdMap The map of property name to AlliancePropertyDescriptor to store with this context.
	 * @exception ObjectNotFoundException If within the context, the objectOID does not exist.
	 */
	public void setObjectAlliancePropertyDescriptors(OID<?> objectOID,Object context,Map<?,AlliancePropertyDescriptor> apdMap)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		// A null map changes nothing and leaves the workspace unmodified.
		if ( apdMap == null )
			return;

		if ( this.objectPropertyMap == null )
		{
			this.objectPropertyMap = new HashMap<OID,Map<Object,Map<Object,AlliancePropertyDescriptor>>>();
		}

		Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
		if ( OIDPropertyMap == null )
		{
			synchronized(this.objectPropertyMap)
			{
				OIDPropertyMap = new HashMap<Object,Map<Object,AlliancePropertyDescriptor>>();
				this.objectPropertyMap.put(objectOID,OIDPropertyMap);
			}
		}

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );
		Map<Object,AlliancePropertyDescriptor> contextPropertyMap = OIDPropertyMap.get(context);
		if ( contextPropertyMap == null )
		{
			// Synchronize access to the OIDPropertyMap
			synchronized(OIDPropertyMap)
			{
				contextPropertyMap = new HashMap<Object,AlliancePropertyDescriptor>();
				OIDPropertyMap.put(context,contextPropertyMap);
			}
		}
		// Merge: keys in apdMap replace existing ones, other existing keys stay, and the
		// descriptors are stored as passed.
		contextPropertyMap.putAll(apdMap);
		this.getWorkspace().setModified(true);
	}

	/**
	 * Set the properties of an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param properties The NV map of properties to store with this context.
	 * @exception ObjectNotFoundException Depending on the objectManager.
	 */
	public void setObjectProperties(OID<?> objectOID,Map<?,?> properties)
		throws ObjectNotFoundException
	{
		this.setObjectProperties(objectOID,OID.DEFAULT_CONTEXT,properties);
	}

	/**
	 * Set the properties of an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param context The context to set properties for.
	 * @param properties The NV map of properties to store with this context.
	 * @exception ObjectNotFoundException On if the objectOID does not exist.
	 */
	public void setObjectProperties(OID<?> objectOID,Object context,Map<?,?> properties)
		throws ObjectNotFoundException
	{
		// Every value is wrapped with type java.lang.Object, so this path can change a property's
		// declared type without the IllegalStateException that setObjectPropertyWithType would
		// raise.
		Map<?,AlliancePropertyDescriptor> apdMap = convertNVMapToAPDMap(properties);
		this.setObjectAlliancePropertyDescriptors(objectOID,context,apdMap);
	}

	/**
	 * Set all AlliancePropertyDescriptors of an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param apdMap The map of property name to AlliancePropertyDescriptor to store with this context.
	 * @exception ObjectNotFoundException If within the context, the objectOID does not exist.
	 */
	public void setAllObjectAlliancePropertyDescriptors(OID<?> objectOID,Map<?,AlliancePropertyDescriptor> apdMap)
		throws ObjectNotFoundException
	{
		this.setAllObjectAlliancePropertyDescriptors(objectOID,OID.DEFAULT_CONTEXT,apdMap);
	}

	/**
	 * Set all AlliancePropertyDescriptors of an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param context The context to set these properties in.
	 * @param apdMap The map of property name to AlliancePropertyDescriptor to store with this context.
	 * @exception ObjectNotFoundException If within the context, the objectOID does not exist.
	 */
	public void setAllObjectAlliancePropertyDescriptors(OID<?> objectOID,Object context,Map<?,AlliancePropertyDescriptor> apdMap)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		if ( this.objectPropertyMap == null )
		{
			this.objectPropertyMap = new HashMap<OID,Map<Object,Map<Object,AlliancePropertyDescriptor>>>();
		}

		Map<Object,Map<Object,AlliancePropertyDescriptor>> OIDPropertyMap = this.objectPropertyMap.get(objectOID);
		if ( OIDPropertyMap == null )
		{
			// Clearing an object that has no properties returns early and does not mark the
			// workspace modified.
			if ( apdMap == null || apdMap.isEmpty() )
			{
				return;
			}
			synchronized(this.objectPropertyMap)
			{
				OIDPropertyMap = new HashMap<Object,Map<Object,AlliancePropertyDescriptor>>();
				this.objectPropertyMap.put(objectOID,OIDPropertyMap);
			}
		}

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );

		// Synchronize access to the OIDPropertyMap
		synchronized(OIDPropertyMap)
		{
			// When both locks are held, the per-object map is taken before objectPropertyMap; keep
			// that order in any code that nests them.
			if ( apdMap == null || apdMap.isEmpty() )
			{
				// Remove the context and drop any maps left empty.
				OIDPropertyMap.remove(context);
				if ( OIDPropertyMap.isEmpty() )
				{
					synchronized(this.objectPropertyMap)
					{
						this.objectPropertyMap.remove(objectOID);
						if ( this.objectPropertyMap.isEmpty() )
						{
							// Pruning runs up to the top: when the last context of the last object
							// is gone, objectPropertyMap becomes null again.
							this.objectPropertyMap = null;
						}
					}
				}
			}
			else
			{
				// The context map is replaced by a copy of apdMap, so later changes to the
				// caller's map do not reach it; the descriptors themselves are shared.
				Map<Object,AlliancePropertyDescriptor> contextMap = new HashMap<Object,AlliancePropertyDescriptor>(apdMap);
				OIDPropertyMap.put(context,contextMap);
			}
		}
		this.getWorkspace().setModified(true);
	}

	/**
	 * Set all the properties of an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param properties The NV map of properties to store with this context.
	 * @exception ObjectNotFoundException Depending on the objectManager.
	 */
	public void setAllObjectProperties(OID<?> objectOID,Map<?,?> properties)
		throws ObjectNotFoundException
	{
		this.setAllObjectProperties(objectOID,OID.DEFAULT_CONTEXT,properties);
	}

	/**
	 * Set all the properties of an object that has an OID in this workspace.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param context The context to set properties to.
	 * @param properties The NV map of properties to store with this context.
	 * @exception ObjectNotFoundException If within the context, the objectOID does not exist.
	 */
	public void setAllObjectProperties(OID<?> objectOID,Object context,Map<?,?> properties)
		throws ObjectNotFoundException
	{
		// A null map clears the context; otherwise values are wrapped with type java.lang.Object.
		Map<?,AlliancePropertyDescriptor> apdMap = ( properties == null ) ? null : convertNVMapToAPDMap(properties);
		this.setAllObjectAlliancePropertyDescriptors(objectOID,context,apdMap);
	}

	/**
	 * See if the object that has either has valid properties.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @exception RemoteException if there was a connection error.
	 * @return true if the optional objectOID exists and it has properties.
	 */
	public boolean hasObjectProperties(OID<?> objectOID)
		throws RemoteException
	{
		return this.hasObjectProperties(objectOID,OID.DEFAULT_CONTEXT);
	}

	/**
	 * See if the object that has either has valid properties.
	 *
	 * @param objectOID The OID of the object that is used to store these properties.
	 * @param context The context of the OID exists in.
	 * @return true if the optional objectOID exists and it has properties.
	 */
	@SuppressWarnings("unchecked")
	public boolean hasObjectProperties(OID<?> objectOID,Object context)
		throws RemoteException
	{
		this.validateOID(objectOID);

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );

		boolean exists = false;
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					Map contextPropertyMap = (Map)OIDPropertyMap.get(context);
					if ( contextPropertyMap != null )
					{
						// Only stored properties count, so the computed read-only keys never make
						// this true.
						exists = !contextPropertyMap.isEmpty();
					}
				}
			}
		}
		return exists;
	}

	/**
	 * See if the object has the property.
	 *
	 * @param objectOID  The OID of the object to check.
	 * @param key The unique name of the attribute.
	 * @return true if the property exists.
	 */
	public boolean hasObjectProperty(OID<?> objectOID, Object key)
	throws ObjectNotFoundException
	{
		return this.hasObjectProperty(objectOID,OID.DEFAULT_CONTEXT,key);
	}

	/**
	 * See if the object has the property.
	 *
	 * @param objectOID  The OID of the object to check.
	 * @param context The context the property exists in.
	 * @param key The unique name of the attribute.
	 * @return true if the property exists.
	 */
	@SuppressWarnings("unchecked")
	public boolean hasObjectProperty(OID<?> objectOID,Object context,Object key)
	throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		if ( key == null )
			throw new IllegalArgumentException("key is null");

		// Is this the default context? Then use the objectOID.
		context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );
		// Process read-only values.
		if ( context.equals(objectOID) )
		{
			// Return true if the key is recognized.
			if ( key.equals("objectOID") )
			{
				return true;
			}
			if ( key.equals("className") )
			{
				return true;
			}
			if ( key.equals("hostAddress") )
			{
				return true;
			}
			if ( key.equals("hostName") )
			{
				return true;
			}
			if ( key.equals("creator") || key.equals("createdBy") )
			{
				// The creator is the one reserved key that can be absent, so this is true only
				// once it has been set.
				Object value = getObjectProperty(objectOID,key);
				return ( value != null ) ? true : false;
			}
			if ( key.equals("creationDate") )
			{
				return true;
			}
			if ( key.equals("lastModifiedDate") )
			{
				return true;
			}
		}
		boolean exists = false;
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					Map contextPropertyMap = (Map)OIDPropertyMap.get(context);
					if ( contextPropertyMap != null )
					{
						exists = contextPropertyMap.containsKey(key);
					}
				}
			}
		}
		return exists;
	}

	/**
	 * Remove an validatable attribute from an object that has an OID in a WorkspacePackage.
	 * The only required attrbiute to this method is an OID and a name. All other
	 * attributes are ignored.
	 *
	 * @param objectOID  The OID of the object to remove the attribute from.
	 * @param key The unique name of the attribute.
	 * @return The previous value or null if there was not entry.
	 */
	public <P>P removeObjectProperty(OID<?> objectOID, Object key)
		throws ObjectNotFoundException
	{
		return this.removeObjectProperty(objectOID,OID.DEFAULT_CONTEXT,key);
	}

	/**
	 * Remove a validatable attribute from an object that has an OID in a WorkspacePackage.
	 * The only required attrbiute to this method is an OID and a name. All other
	 * attributes are ignored.
	 *
	 * @param objectOID  The OID of the object to remove the attribute from.
	 * @param context The context the property exists in.
	 * @param key The unique name of the attribute.
	 * @return The previous value or null if there was not entry.
	 */
	public <P>P removeObjectProperty(OID<?> objectOID,Object context, Object key)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		if ( key == null )
			throw new IllegalArgumentException("key is null");


		P previousValue = null;
		// Reserved keys are never in the map, so removing one returns null and has no effect.
		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					// Is this the default context? Then use the objectOID.
					context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );
					Map contextPropertyMap = (Map)OIDPropertyMap.get(context);
					if ( contextPropertyMap != null )
					{
						AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor)contextPropertyMap.remove(key);
						previousValue = ( apd == null ) ? null : (P)apd.getValue();
						// Empty maps are pruned upward until objectPropertyMap is null, the same
						// shape a fresh manager has.
						if ( contextPropertyMap.isEmpty() )
						{
							OIDPropertyMap.remove(context);
							if ( OIDPropertyMap.isEmpty() )
							{
								this.objectPropertyMap.remove(objectOID);
								if ( this.objectPropertyMap.isEmpty() )
									this.objectPropertyMap = null;
							}
						}
					}
				}
			}
		}
		// The workspace is marked modified even when nothing was removed.
		this.getWorkspace().setModified(true);
		return previousValue;
	}

	/**
	 * Clear the validatable attributes from an object that has an OID in a WorkspacePackage.
	 *
	 * @param objectOID  The OID of the object to remove attributes from.
	 */
	public void clearObjectProperties(OID<?> objectOID)
		throws ObjectNotFoundException
	{
		this.clearObjectProperties(objectOID,OID.DEFAULT_CONTEXT);
	}

	/**
	 * Clear the validatable attributes from an object that has an OID in a WorkspacePackage.
	 *
	 * @param objectOID  The OID of the object to remove attributes from.
	 * @param context The context to clear the properties from.
	 * @exception ObjectNotFoundException. If the object does not exist.
	 */
	@SuppressWarnings("unchecked")
	public void clearObjectProperties(OID<?> objectOID,Object context)
		throws ObjectNotFoundException
	{
		this.validateOID(objectOID);

		if ( this.objectPropertyMap != null )
		{
			synchronized(this.objectPropertyMap)
			{
				Map OIDPropertyMap = this.objectPropertyMap.get(objectOID);
				if ( OIDPropertyMap != null )
				{
					// Is this the default context? Then use the objectOID.
					context = resolvePropertyContext( context == OID.DEFAULT_CONTEXT ? objectOID : context );
					// Removes one context with all its properties, then prunes empty maps as
					// removeObjectProperty does.
					OIDPropertyMap.remove(context);
					if ( OIDPropertyMap.isEmpty() )
					{
						this.objectPropertyMap.remove(objectOID);
						if ( this.objectPropertyMap.isEmpty() )
							this.objectPropertyMap = null;
					}
				}
			}
		}
	}

	/**
	 * Get the class name of the object that was added to the object table.
	 *
	 * @param objectOID The objectOID of the object to get the class name of.
	 * @return The class name of the object this OID references as a String.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public String getObjectClassName(OID<?> objectOID)
		throws ObjectNotFoundException
	{
		Object theObject = this.getObject(objectOID);
		// An object stored as null reports java.lang.Object. A dynamic proxy reports the first of
		// its interfaces instead of its generated class name.
		if ( theObject == null )
		{
			// Return primary super class.
			return java.lang.Object.class.getName();
		}
		// If the object is a proxy then return the first interface.
		if ( theObject instanceof Proxy )
		{
			// This is a proxy object, get the first interface.
			return theObject.getClass().getInterfaces()[0].getName();
		}
		return theObject.getClass().getName();
	}

	/**
	 * Get the class id of the object that was added to the object table.
	 *
	 * @param objectOID The objectOID of the object to get the class id object.
	 * @return The ClassID of the object this OID references.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public <T>ClassID<T> getObjectClassID(OID<T> objectOID)
		throws ObjectNotFoundException
	{
		String className = this.getObjectClassName(objectOID);
		return new ClassID<T>(this.getWorkspace(),className);
	}

	/**
	 * Check of the object asocsiated with the objectOID is an
	 * instante of the given className.
	 *
	 * @param objectOID The objectOID of the object to check.
	 * @param className The fully-qualified class name of the type to check
	 *	against the object associated with the objectOID.
	 * @return True if the object the objectOID represents is an
	 *	instance of the class defined with the className.
	 * @exception ClassNotFoundException If the class is not found.
	 * @exception ObjectNotFoundException If the object does not exist.
	 */
	public boolean isObjectInstanceOf(OID<?> objectOID,String className)
	throws ClassNotFoundException,ObjectNotFoundException
	{
		LanguageManagerImpl lmi;
		try
		{
			lmi = this.getWorkspace().getLanguageManager();
		}
		catch(RemoteException ex)
		{
			ClassNotFoundException ex2 = new ClassNotFoundException(className);
			ex2.initCause(ex);
			throw ex2;
		}
		// The class is loaded before the object is fetched, so an unknown class is reported even
		// for a missing OID.
		Class theClass = lmi.loadClass(className);
		Object theObject = this.getObject(objectOID);
		boolean result = false;
		if ( theObject != null )
		{
			result = theClass.isInstance(theObject);
		}
		return result;
	}

	/**
	 * Process any events from the managed objects.
	 */
	public void accessorFired(AccessorEvent evt)
	{
		// Set that we have been modified.
		this.getWorkspace().setModified(true);

		// The event source must be an AccessorImpl. Its object is mapped back through getOID, so a
		// non-Managed object is found only if that exact instance is stored.
		AccessorImpl sourceAccessor = (AccessorImpl) evt.getSource();
		Object sourceObj = sourceAccessor.getObject();
		try
		{
			OID sourceOID = this.getOID(sourceObj);
			if ( sourceOID != null )
			{
				this.markModified(sourceOID);
				// The relay accessor is looked up, never created, so events are forwarded only if
				// it was requested earlier.
				AccessorListenerAccessorImpl accessor = (AccessorListenerAccessorImpl)getExistingObjectAccessor(sourceOID,AccessorListenerAccessorImpl.class.getName());
				if ( accessor != null )
				{
					accessor.accessorFired(evt);
				}
			}
		}
		catch(RemoteException ex)
		{
		}
	}

	/**
	 * Get an accessor for the given object.
	 * This internally keeps track of the accessor.
	 * This does nothing if it does not knwo the object.
	 * This is usually a Model.
	 *
	 * @param objOID The object's OID to look for an accessor on.
	 * @param accessorClassName The class name of the Model Accessor class.
	 */
	public Accessor getExistingObjectAccessor(OID<?> objOID,String accessorClassName)
	throws ObjectNotFoundException
	{
		this.validateOID(objOID);

		// See if the object has this accessor.
		Map accessors = this.accessorTable.get(objOID);
		// If the accessors map does not exist, then this does not have any accessor.
		// Return null.
		Accessor accessor = null;
		if (accessors != null)
		{
			// Never creates an accessor or a per-object map.
			accessor = (Accessor) accessors.get(accessorClassName);
		}
		return accessor;
	}

	/**
	 * Get an accessor for the given object.
	 * This internally keeps track of the accessor.
	 * This creates an accessor of the given class if needed.
	 * This is usually a Model.
	 *
	 * @param objOID The object's OID to look for an accessor on.
	 * @param accessorClassName The class name of the Model Accessor class.
	 */
	@SuppressWarnings("unchecked")
	public Accessor getObjectAccessor(OID<?> objOID,String accessorClassName)
	throws ClassNotFoundException, ObjectNotFoundException
	{
		this.validateOID(objOID);

		// See if the object has this accessor.
		Map<String,Accessor> accessors = this.accessorTable.get(objOID);
		AccessorImpl accessor = null;
		if (accessors != null)
		{
			accessor = (AccessorImpl) accessors.get(accessorClassName);
		}
		else
		{
			// The per-object map is added before instantiation, so it stays, possibly empty, if
			// creating the accessor fails.
			accessors = new HashMap<String,Accessor>();
			this.accessorTable.put(objOID, accessors);
		}
		// If it was not found, just create the accessor and add it to the table.
		if ( accessor == null )
		{
			// Create the new Accessor.
			try
			{
				LanguageManagerImpl lmi = this.getWorkspace().getLanguageManager();
				// Accessors are keyed by class name, one per class per object. Each is built with
				// the public no-argument constructor of the class the language manager loads.
				accessor = (AccessorImpl) lmi.loadClass(accessorClassName).newInstance();
			}
			catch(RemoteException ex)
			{
				// Every creation failure is reported as ClassNotFoundException with its cause
				// attached.
				ClassNotFoundException ex2 = new ClassNotFoundException(accessorClassName,ex);
				throw ex2;
			}
			catch(IllegalAccessException ex)
			{
				ClassNotFoundException ex2 = new ClassNotFoundException(accessorClassName,ex);
				throw ex2;
			}
			catch(InstantiationException ex)
			{
				ClassNotFoundException ex2 = new ClassNotFoundException(accessorClassName,ex);
				throw ex2;
			}
			// The accessor is bound to the object and the workspace ID before it is stored.
			accessor.setObject(this.getObject(objOID));
			accessor.setResourceID(this.getWorkspace().getWorkspaceID());
			// Add it to the accessor table.
			accessors.put(accessorClassName, accessor);
			// Add self as a listener only if this accessor is NOT an AccessorListener Accessor.
			if ( !(AccessorListenerAccessorImpl.class.getName().equals(accessorClassName)) )
			{
				// This manager listens to every accessor except the AccessorListener one, which is
				// where accessorFired forwards events.
				accessor.addListener(this);
			}
			// accessorTable is serialized with the manager, so adding an accessor marks the
			// workspace modified.
			this.getWorkspace().setModified(true);
		}
		return accessor;
	}

	/**
	 * Returns a ObjectManagerListenerAccessor for the ObjectManager.
	 */
	@Override
	public Accessor getAccessor()
	{
		// Created on first use. If a RemoteException stops it, null is returned and the next call
		// tries again.
		if (this.managerListenerAccessor == null)
		{
			try
			{
				this.managerListenerAccessor = new ObjectManagerListenerAccessorImpl(this);
				this.managerListenerAccessor.setResourceID(this.getWorkspace().getWorkspaceID());
			}
			catch(RemoteException ex)
			{
			}
		}
		return this.managerListenerAccessor;
	}

	/**
	 * Dump the OID table.
	 * @exception RemoteException An error talking to a remote resource.
	 */
	public void dumpOIDs()
		throws RemoteException
	{
		// Get a sorted list of the OIDs.
		Set<OID> oidSet = new TreeSet<OID>(this.objectTable.keySet());

		// The TreeSet above sorts by OID, which must be comparable.
		MessageHandler.debug("Dumping the OID->Object Map");
		ViewManager vm = this.getWorkspace().getViewManager();
		Iterator objectItr = oidSet.iterator();
		while(objectItr.hasNext())
		{
			OID objectOID = (OID)objectItr.next();
			String record = "";
			// Each record catches its own errors, so one failing object does not stop the dump.
			try
			{
				Object obj = objectOID.getObject();
				String objType = MessageHandler.leafName(obj.getClass().getName(),'.');
				record = "OID("+objectOID.toExternalForm()+") -> " + objType;

				if ( obj instanceof ObjectReference )
				{
					OID resObjectOID = ((ObjectReference)obj).getResolvedObjectOID();
					Object resObject = resObjectOID.getObject();
					String resObjectType = MessageHandler.leafName(resObject.getClass().getName(),'.');
					record += " -> "+resObjectType + "("+resObjectOID.toExternalForm()+")";
				}
				else if ( obj instanceof ObjectView )
				{
					OID<ObjectView> viewOID = ((ObjectView)obj).getOID();
					Set<OID<?>> refOIDs = vm.getObjectsForView(viewOID);
					boolean firstLoop = true;
					for ( OID<?> viewRefOID : refOIDs )
					{
						try
						{
							Object viewRefObject = viewRefOID.getObject();
							String viewRefObjectType = MessageHandler.leafName(viewRefObject.getClass().getName(),'.');
							if ( firstLoop )
							{
								record += " -> ";
								firstLoop = false;
							}
							else
							{
								record += ", ";
							}
							record += viewRefObjectType + "("+viewRefOID.toExternalForm()+")";
						}
						catch(Exception rex)
						{
							record += "VREF EXCEPTION:"+rex.toString();
						}
					}
				}
			}
			catch(Exception ex)
			{
				record += "EXCEPTION:"+ex.toString();
			}
			MessageHandler.debug(record);
		}
	}

	public void dump()
		throws RemoteException
	{
		MessageHandler.debug("Object Manager Internals:");
		MessageHandler.debug("lastObjectID="+this.lastObjectID);

		MessageHandler.debug("Dumping the OID->Object Map");
		// Use a set to get the Object one by one
		Set objectSet = this.objectTable.entrySet();
		Iterator objectItr = objectSet.iterator();
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		while(objectItr.hasNext())
		{
			Map.Entry mapEntry = (Map.Entry)objectItr.next();
			OID objectOID = (OID)mapEntry.getKey();
			ObjectEntry objectEntry = (ObjectEntry)mapEntry.getValue();
			Object object = objectEntry.getObject();
			java.security.Principal createdBy = objectEntry.getCreator();
			long creationTime = objectEntry.getCreationTime();
			long lastModifiedTime = objectEntry.getLastModifiedTime();

			MessageHandler.debug("  OID: "+objectOID);

			if ( object != null )
			{
				MessageHandler.debug("    Object: "+object+"("+object.getClass().getName()+")");
				if ( object instanceof ObjectReference )
				{
					OID referencedObjectOID = ((ObjectReference)object).getObjectOID();
					if ( referencedObjectOID != null )
					{
						MessageHandler.debug("     -> "+referencedObjectOID+" ("+referencedObjectOID.getResolvedObjectClassName()+")");
					}
					else
					{
						MessageHandler.debug("     -> (null)");
					}
				}
			}
			else
			{
				MessageHandler.debug("    Object: "+"(null)");
			}

			MessageHandler.debug("    Creation time: "+dateFormat.format(new java.util.Date(creationTime))+" ("+creationTime+")");
			MessageHandler.debug("    Last modified time: "+dateFormat.format(new java.util.Date(lastModifiedTime))+" ("+lastModifiedTime+")");
			if ( createdBy != null )
				MessageHandler.debug("    Created by: "+createdBy);
		}

		MessageHandler.debug("Dumping the Accessor Map");
		Set modelSet = this.accessorTable.entrySet();
		Iterator modelItr = modelSet.iterator();
		// Itterate through the MODELOIDs
		while(modelItr.hasNext())
		{
			Map.Entry entry = (Map.Entry)modelItr.next();
			OID modelOID = (OID)entry.getKey();
			// getObjectAccessor always creates the per-object maps as HashMap, which this cast
			// relies on.
			HashMap accessorMap = (HashMap)entry.getValue();
			MessageHandler.debug("  Model OID: "+modelOID+" ("+modelOID.getResolvedObjectClassName()+")");
			// Get all the class names of the accessors
			Set accessorSet = accessorMap.entrySet();
			Iterator accessorItr = accessorSet.iterator();
			while(accessorItr.hasNext())
			{
				Map.Entry accessorEntry = (Map.Entry)accessorItr.next();
				String accessorName = (String)accessorEntry.getKey();
				Accessor accessor =(Accessor)accessorEntry.getValue();
				MessageHandler.debug("    Accesor: "+accessorName);
				MessageHandler.debug("     -> "+accessor);
			}
		}

		MessageHandler.debug("Dumping the Properties Map");
		// objectPropertyMap is null when no properties exist, which ends the dump here.
		if ( objectPropertyMap == null )
			return;
		Iterator itr = objectPropertyMap.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry entry = (Map.Entry)itr.next();
			OID objectOID = (OID)entry.getKey();
			Map OIDContextMap = (Map)entry.getValue();
			try
			{
				String shortObjectOIDClassName = MessageHandler.leafName(objectOID.getObjectClassName(),'.');
				MessageHandler.debug("OID: "+objectOID.toExternalForm()+" ("+shortObjectOIDClassName+")");
			}
			catch(Exception ex)
			{
				MessageHandler.debug("\n\n"+"ERROR***:"+ex+"\n");
				MessageHandler.debug("OID: UNKNOWN");
			}

			Iterator citr = OIDContextMap.entrySet().iterator();
			while(citr.hasNext())
			{
				Map.Entry centry = (Map.Entry)citr.next();
				Object contextObject = centry.getKey();
				Map contextPropertyMap = (Map)centry.getValue();
				String shortContextClassName = MessageHandler.leafName(contextObject.getClass().getName(),'.');
				MessageHandler.debug("    Context:"+contextObject+" ("+shortContextClassName+")");
				Iterator aitr = contextPropertyMap.entrySet().iterator();
				while(aitr.hasNext())
				{
					Map.Entry aentry = (Map.Entry)aitr.next();
					Object key = aentry.getKey();
					AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor)aentry.getValue();
					MessageHandler.debug("        key:"+key+" value:APD(name:"+apd.getName()+" type:"+apd.getClassName()+" value:"+apd.getValue()+")");
				}
			}
		}
	}
}
