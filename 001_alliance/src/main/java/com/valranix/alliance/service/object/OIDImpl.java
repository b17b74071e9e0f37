/*
 * Holds a reference to one object in a workspace by pairing the workspace's ServiceID with a
 * numeric object ID, and forwards most operations to that workspace's object manager with itself
 * as the key. A transient cache keeps the fetched object for expirePeriod milliseconds. getObject,
 * objectExists, removeObject and the two revalidateCache methods fill, extend or drop that cache.
 * The resolved-object methods first turn this OID into the OID returned by an IndirectObject, then
 * call the matching plain method on that OID. Text form is the workspace ID, a dot, then the
 * object ID. This class serializes only versionID and id, and upgrades streams that have no
 * version on read.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceResourceIDImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.jini.core.lookup.ServiceID;

/**
 * Reference to an object in a workspace.
 */
public class OIDImpl<T> extends WorkspaceResourceIDImpl<T> implements OID<T>, Comparable
{	
	static final long serialVersionUID = -6516298374417543913L;
	/**
	 * Starts at 1 and is written as is. readObject reads a missing field as 0 and raises that to
	 * 1, so a rewritten old stream is stored in the versioned form.
	 */
	private int versionID = 1;

	/**
	 * Cache lifetime in milliseconds, where 30000 is 30 seconds. It is static, so one value
	 * governs every instance. revalidateCache adds it to the current time.
	 */
	public static long expirePeriod = 30000L;
	
	/**
	 * A cached object is treated as stale once the clock passes this value. Being transient, it is
	 * 0 after deserialization, and obj is null then too, so the first getObject fetches afresh.
	 */
	private transient long expireTime = 0; // in millis
	
	/**
	 * Joins the workspace part and the object part in toString and toExternalForm, and splits them
	 * in the String constructor.
	 */
	public static final char separator = '.';		
	
	// Optional reference to the actual object
	// The reference will expire and need to be
	// reestablished ever so often
	private transient T obj = null; // Optional reference to the actual object
	
	// The unique object ID in the workspace
	protected Long id;		

	// A marker is added to speed up indirect object processing.
	// The marker is never serialized as the expiration process
	// will be redone in the new local workspace/address space
	private transient boolean isIndirect = false;

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	
	public OIDImpl(ServiceID workspaceID, long objectID)
	{		
		this.workspaceID = workspaceID;
		this.id = new Long(objectID);		
	}
	
	/**
	 * Parses text made of a workspace ID, a dot and an object ID. The text must split into exactly
	 * two tokens on the dot.
	 */
	public OIDImpl(String OIDString) throws MalformedOIDException
	{
		try
		{
			Vector<String> newValue = new Vector<String>();
			// StringTokenizer drops empty tokens, so repeated or leading dots add no elements:
			// "A..7" still yields two tokens.
			StringTokenizer st = new StringTokenizer(OIDString, String.valueOf(separator));
			while(st.hasMoreTokens())
			{
				newValue.add(st.nextToken());
			}
			
			// Any other count is refused. For example, "A.B.7" gives three tokens and throws
			// MalformedOIDException.
			if (newValue.size() == 2)
			{
				// A non-numeric object part throws NumberFormatException from the Long
				// constructor. It is unchecked and is not converted by the catch below.
				this.id = new Long(newValue.get(1));
				// The workspace part goes through WorkspaceServerManager.parseServiceID, and its
				// ParseException is converted below.
				this.workspaceID = WorkspaceServerManager.parseServiceID(newValue.get(0));			
			}
			else
			{
				throw new MalformedOIDException("Wrong number of elements");
			}		
		}
		catch(ParseException ex)
		{
			// The ParseException is kept as the cause, so callers can still see why the text was
			// refused.
			MalformedOIDException moe = new MalformedOIDException();
			moe.initCause(ex);
			throw moe;
		} 
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Serialization support
	///////////////////////////////////////////////////////////////////////////

	// Reads the fields by name so that forms without a version number
	// can be upgraded, remapping the workspace ID if the input asks for it
	private void readObject(ObjectInputStream in) throws IOException, 
														 ClassNotFoundException
	{
		// readFields lets absent fields fall back to the default passed to each get, instead of
		// failing, which is what allows the unversioned form to load.
		ObjectInputStream.GetField fields = in.readFields(); // read all the field names and their values
		// A stream without versionID yields the default 0, which selects the upgrade branch below.
		versionID                         = ((Integer)fields.get("versionID", 0)).intValue();
		// id falls back to 0 when absent. The unboxed value is reboxed into the Long field.
		id                                = ((Long)fields.get("id", new Long(0))).longValue();
		// Version specific behavior
    	switch(versionID)
    	{
    		case 0 : // No version number was stored
    		{
    			// Raising the version to 1 means a later writeObject stores this instance in the
    			// versioned form.
    			versionID++;
    			// In the unversioned form, the workspace ID comes from this class's own stored
    			// field named workspaceID, and is null if that field is absent.
    			workspaceID = (ServiceID)fields.get("workspaceID", null);
    			// Only an AllianceInput stream carries mapping information. With any other stream
    			// the stored workspace ID is kept.
    			if (in instanceof AllianceInput)
    			{
    				AllianceInput ain = (AllianceInput)in;
    				if (ain.getInputInfo().isMappingWorkspace())
    				{
    					// The stored workspace ID is replaced by the new ID that the input's
    					// mapping supplies.
    					workspaceID = ain.getInputInfo().getNewWorkspaceID();
    				}
    			}
    			break;
    		}
    		// Version 1 needs nothing beyond the two fields read above. Any other stored value
    		// matches no case and is left as read.
    		case 1 :
    		{
    			break;
    		}
    	}
    }

	private void writeObject(ObjectOutputStream out) throws IOException
    {        
        // Writes versionID and id. obj, expireTime and isIndirect are transient and are rebuilt on
        // first use after reading.
        out.defaultWriteObject();
    }   
	
	/**
	 * Drops the cached object, so the next getObject asks the object manager again. isIndirect is
	 * left unchanged.
	 */
	public void invalidateCache()
	{
		expireTime = 0;
		obj = null;
	}
	
	/**
	 * Extends the cache window to the current time plus expirePeriod, and only when an object is
	 * cached. Example: at time 1000 with the default period, the entry stays fresh until 31000.
	 */
	public void revalidateCache()
	{
		if (obj != null)
		{
			expireTime = System.currentTimeMillis() + expirePeriod;
		}
	}
	
	/**
	 * Installs an object obtained elsewhere as the cached value, after checking that it reports
	 * this same OID. A RemoteException from getOID leaves the cached reference as it was, and only
	 * the expiry step below still runs.
	 */
	public void revalidateCache(Managed obj)
	{
		if (obj != null)
		{
			try
			{
				OID objOID = obj.getOID();
				// An object whose OID is null is not stored, but any object already cached still
				// gets its window extended below.
				if (objOID != null)
				{
					if (objOID.equals(this))
					{
						this.obj = (T)obj;
					}
					else
					{
						// A different OID raises IllegalArgumentException. That exception is not
						// caught here, so the expiry step is skipped.
						throw new IllegalArgumentException();
					}
				}
			}
			catch(RemoteException ex) {}
		}
		
		revalidateCache();
	}
	///////////////////////////////////////////////////////////////////////////
	// Equality and identity
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Get the objectID
	 * @return the unique objectID
	 */
	public long getObjectID()
	{
		return id.longValue();
	}
	
	/**
	 * Asks the workspace's object manager for matching objects. The raw result is cast to a Set of
	 * OIDs without checking its elements.
	 */
	public static Set<OID> findObjects(Workspace workspace, Object obj) throws RemoteException
	{
		return (Set) workspace.getObjectManager().findObjects(obj);
	}
	
	/**
	 * Same lookup, with maxEntries passed through to the manager unchanged.
	 */
	public static Set<OID> findObjects(Workspace workspace, Object obj, int maxEntries) throws RemoteException
	{
		return (Set) workspace.getObjectManager().findObjects(obj, maxEntries);
	}
	
	public int compareTo(Object o)
	{
		OID oid2 = (OID)o;
		// Orders first by the text of the workspace ServiceIDs, then numerically by object ID, so
		// OIDs from one workspace sort together.
		String svcIDString1 = this.getObjectWorkspaceID().toString();
		String svcIDString2 = o == null ? "" : oid2.getObjectWorkspaceID().toString();
		long id1 = this.getObjectID();
		long id2 = oid2.getObjectID();
		// The workspace comparison decides unless the two strings are equal.
		int namec = svcIDString1.compareTo(svcIDString2);
		// Example: equal workspace strings with object IDs 5 and 3 give a positive result, so this OID
		// sorts after the other.
		return namec != 0 ? namec : (id1 < id2 ? -1 : (id1 == id2 ? 0 : 1));
	}
	
	/**
	 * Test to see if two OIDs are representing the same server object
	 * @return true if the two OIDs represent the same server object
	 */
	@Override
	public boolean equals(Object o) 
	{
		boolean iseq = false;

		// Accepts any OID implementation, not just this class, and compares through getObjectID
		// and getObjectWorkspaceID. Two OIDs are equal exactly when both parts match.
		if (o == null || (!(o instanceof OID)))
		{
			return iseq;
		}
		else
		{
			OID e = (OID)o;
			iseq = id.longValue() == e.getObjectID() && workspaceID.equals(e.getObjectWorkspaceID());
		}		
		return iseq;
	}

	/**
	 * Get a hashcode for the object in the workspace
	 * @return the hashcode for the object, derived from the
	 * workspaceID and the object id hashcode.
	 */
	@Override
	public int hashCode()
	{
		// XOR of the two part hashes, so equal OIDs of this class, whose parts are equal, always
		// hash the same. Long's hash of a small non-negative value is the value itself, for
		// example 5 for object 5.
		return id.hashCode() ^ workspaceID.hashCode();
	}

	@Override
	public String toString()
	{
		// Produces the workspace ID text, a dot, then the decimal object ID. For object 42 the
		// text ends in ".42".
		return workspaceID + String.valueOf(separator) + id.longValue();
	}
			
	public String toExternalForm()
	{
		// The decimal object ID serves as the name part.
		return this.toExternalForm(id.toString());		
	}
	
	/**
	 * Prefers the workspace's readable name over its ID. For workspace name "Main" and object name
	 * "42" the result is "Main.42".
	 */
	public String toExternalForm(String objectName)
	{
		String extern;
		try
		{
			// Any Exception while reaching the workspace, checked or unchecked, falls back to the
			// ServiceID text, so no Exception escapes this method.
			extern = getObjectWorkspace().getWorkspaceName() + separator + objectName;	
		}
		catch(Exception ex)
		{
			extern = workspaceID + String.valueOf(separator) + objectName;
		}
		return extern;
	}

	public <P> P invokeObjectMethod(String methodName, Object[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, RemoteException
	{
		// Goes through the property-change accessor from getObjectPropertyAccessor. The result is
		// cast unchecked to whatever type the caller assigns it to.
		Accessor acc = getObjectPropertyAccessor();
		return (P)acc.invokeObjectMethod(methodName, args);
	}

	public <P> P invokeObjectMethod(String methodName, String[] paramTypeNames, Object[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, RemoteException
	{
		// Same as the overload above, except the parameter type names are also passed to the
		// accessor unchanged.
		Accessor acc = getObjectPropertyAccessor();
		return (P)acc.invokeObjectMethod(methodName, paramTypeNames, args);
	}

	public void markObjectModified() throws RemoteException
	{
		getObjectWorkspace().getObjectManager().markModified(this);
	}

	///////////////////////////////////////////////////////////////////////////
	// Object behavior methods
	///////////////////////////////////////////////////////////////////////////

	public T getObject() throws RemoteException
	{
		// A null manager makes getObject use this workspace's own object manager.
		return getObject(null);
	}
	
	public OID<T> getObjectOID()
	{
		return this;
	}

	/**
	 * Returns the cached object while it is fresh. Otherwise it fetches the object from om, or
	 * from this workspace's manager when om is null.
	 */
	protected T getObject(ObjectManager om) 
		throws RemoteException
	{
		// Only a time strictly later than expireTime counts as stale, so at exactly the expiry
		// time the cached object is still returned.
		if ((obj != null) && (System.currentTimeMillis() > expireTime))
		{
			invalidateCache();
		}

		// This branch is also taken on first use and after deserialization, when obj starts out
		// null.
		if (obj == null)
		{
			try
			{
				if (om == null)
				{
					om = getObjectWorkspace().getObjectManager();
				}
				// A null result is returned as is and leaves nothing cached, so the next call asks
				// the manager again.
				obj = om.getObject(this);
				// Starts a new expirePeriod window from the moment of the fetch.
				revalidateCache();
				// isIndirect only moves from false to true here. Once an indirect object has been
				// seen, the flag stays set even across invalidateCache.
				if (!isIndirect)
				{
					isIndirect = obj instanceof IndirectObject;
				}
			}
			catch(Exception ex)
			{
				RemoteException ex2;
				// Every failure leaves as RemoteException. Remote ones pass through unchanged, and
				// others are wrapped with this OID's external form as the message.
				if (ex instanceof RemoteException)
				{
					ex2 = (RemoteException)ex;
				}
				else
				{
					ex2 = new RemoteException(this.toExternalForm(), ex);
				}
				throw ex2;
			}
		}
		return obj;
	}

	public boolean objectExists() throws RemoteException
	{
		// Asks the manager on every call rather than trusting the cache, and drops the cached
		// object when the manager reports it missing.
		ObjectManager om = getObjectWorkspace().getObjectManager();
		boolean exists = om.objectExists(this);
		if (!exists)
		{
			invalidateCache();
		}
		return exists;
	}
	
	public boolean objectEquals(OID targetOID) throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.objectEquals(this, targetOID);
	}

	public boolean removeObject() throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		boolean removed = om.removeObject(this);
		// The cache is cleared only after a successful removal. A false result leaves any cached
		// object in place.
		if (removed)
		{
			invalidateCache();
		}
		return removed;
	}

	public String getObjectName()
	{
		// The decimal object ID as text, for example "42" for object 42.
		return String.valueOf(id);
	}

	public String getObjectClassName()
		throws RemoteException
	{
		return getObjectWorkspace().getObjectManager().getObjectClassName(this);
	}
		
	public ClassID<T> getObjectClassID()
		throws RemoteException
	{
		return getObjectWorkspace().getObjectManager().getObjectClassID(this);
	}		
		
	public PropertyChangeListenerAccessor getObjectPropertyAccessor() 
		throws RemoteException
	{
		try
		{			
			// Requests the accessor by its class name as text. A ClassNotFoundException is turned
			// into an unchecked IllegalStateException, with the original kept as its cause.
			return (PropertyChangeListenerAccessor)getObjectAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		}
		catch(ClassNotFoundException ex)
		{
			IllegalStateException ex2 = new IllegalStateException("Cannot locate property accessor");
			ex2.initCause(ex);
			throw ex2;
		}	
	}
	
	public Accessor getObjectAccessor(String accessorClassName) 
		throws RemoteException,
		       ClassNotFoundException
	{			
		return getObjectWorkspace().getObjectManager().getObjectAccessor(this, accessorClassName);
	}	
	
	public Accessor getExistingObjectAccessor(String accessorClassName) 
		throws RemoteException
	{			
		return getObjectWorkspace().getObjectManager().getExistingObjectAccessor(this, accessorClassName);
	}
	
	public boolean isObjectInstanceOf(String className) 
		throws RemoteException, 
		       ClassNotFoundException
	{
		return getObjectWorkspace().getObjectManager().isObjectInstanceOf(this, className);
	}
	
	public OID<T> cloneObject()
		throws RemoteException, 
		       CloneNotSupportedException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.cloneObject(this);
	}

	public boolean canCloneObject()
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.canCloneObject(this);
	}
	
	public OID<T> copyObject()
		throws RemoteException
	{
		// Copies into this object's own workspace.
		return copyObject(getObjectWorkspaceID());
	}
	
	public OID<T> copyObject(ServiceID workspaceID)
		throws RemoteException
	{
		// The copy is made by the target workspace's manager, looked up by ID, which returns the
		// new OID.
		Workspace ws = WorkspaceServerManager.getWorkspaceByID(workspaceID);
		ObjectManager om = ws.getObjectManager();
		return om.copyObject(this);
	}
	
	public boolean canCopyObject()
		throws RemoteException
	{
		return this.canCopyObject(getObjectWorkspaceID());
	}
	
	public boolean canCopyObject(ServiceID workspaceID)
		throws RemoteException
	{
		// Asks the target workspace's manager, in the same way copyObject does.
		ObjectManager om = WorkspaceServerManager.getWorkspaceByID(workspaceID).getObjectManager();
		return om.canCopyObject(this);
	}

	public Object getProperty(String propName) 
		throws RemoteException
	{
		// Each property method from here to clearObjectProperties fetches the manager fresh from
		// getObjectWorkspace and passes this OID as the key. None of them reads or changes the
		// cached object.
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getProperty(this, propName);
	}

	public Map<String, ?> getProperties() 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getProperties(this);
	}

	public void setProperty(String propName, Object value) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setProperty(this, propName, value);
	}
	
	public boolean setProperties(Map<String, ?> map) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.setProperties(this, map);
	}
		
	public Set getObjectPropertyContexts()
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectPropertyContexts(this);
	}
	
	public <P> P getObjectProperty(Object key) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		// The unchecked cast means a type mismatch surfaces as a ClassCastException at the
		// caller's assignment, not here.
		return (P)om.getObjectProperty(this, key);
	}
	
	public <P> P getObjectProperty(Object context, Object key)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.getObjectProperty(this, context, key);
	}
	
	public Map<?, ?> getObjectProperties()
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectProperties(this);
	}	
	
	public Map<?, ?> getObjectProperties(Object context)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectProperties(this, context);
	}
	
	public Map<?, AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors()
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectAlliancePropertyDescriptors(this);
	}
			
	public Map<?, AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors(Object context)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectAlliancePropertyDescriptors(this, context);
	}
	
	@SuppressWarnings("unchecked")
	public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor(Object key)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectAlliancePropertyDescriptor(this, key);
	}
	
	@SuppressWarnings("unchecked")
	public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor(Object context, Object key)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.getObjectAlliancePropertyDescriptor(this, context, key);
	}
	
	public <P> P setObjectProperty(Object key, Object value) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.setObjectProperty(this, key, value);
	}
	
	public <P> P setObjectPropertyWithType(Object key, String type, Object value)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.setObjectPropertyWithType(this, key, type, value);
	}
	
	public <P> P setObjectProperty(Object context, Object key, Object value)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.setObjectProperty(this, context, key, value);
	}
	
	public <P> P setObjectPropertyWithType(Object context, Object key, String type, Object value)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.setObjectPropertyWithType(this, context, key, type, value);
	}

	public AlliancePropertyDescriptor setObjectAlliancePropertyDescriptor(AlliancePropertyDescriptor apd)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.setObjectAllianceProductDescriptor(this, apd);
	}
	
	public AlliancePropertyDescriptor setObjectAlliancePropertyDescriptor(Object context, AlliancePropertyDescriptor apd)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.setObjectAllianceProductDescriptor(this, context, apd);
	}

	public void setObjectProperties(Map properties)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setObjectProperties(this, properties);
	}	
	
	public void setObjectProperties(Object context, Map properties)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setObjectProperties(this, context, properties);
	}
	
	@SuppressWarnings("unchecked")
	public void setObjectAlliancePropertyDescriptors(Object context, Map<?, AlliancePropertyDescriptor> apdMap)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setObjectAlliancePropertyDescriptors(this, context, apdMap);
	}
	
	public void setObjectAlliancePropertyDescriptors(Map<?, AlliancePropertyDescriptor> apdMap)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setObjectAlliancePropertyDescriptors(this, apdMap);
	}

	public void setObjectProperties(OID<?> sourceOID)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		// Takes its property values from the object named by sourceOID, through this workspace's
		// manager.
		om.setObjectProperties(this, sourceOID);
	}
		
	public void setAllObjectProperties(Map properties)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setAllObjectProperties(this, properties);
	}
	
	public void setAllObjectProperties(Object context, Map properties)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setAllObjectProperties(this, context, properties);
	}	

	public void setAllObjectProperties(OID sourceOID)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setAllObjectProperties(this, sourceOID);
	}

	public void setAllObjectAlliancePropertyDescriptors(Object context, Map<?, AlliancePropertyDescriptor> apdMap)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setAllObjectAlliancePropertyDescriptors(this, context, apdMap);
	}
	
	public void setAllObjectAlliancePropertyDescriptors(Map<?, AlliancePropertyDescriptor> apdMap)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.setAllObjectAlliancePropertyDescriptors(this, apdMap);
	}
	
	public boolean hasObjectProperties()
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.hasObjectProperties(this);
	}
	
	public boolean hasObjectProperties(Object context)
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.hasObjectProperties(this, context);
	}
	
	public boolean hasObjectProperty(Object key) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.hasObjectProperty(this, key);
	}

	public boolean hasObjectProperty(Object context, Object key) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return om.hasObjectProperty(this, context, key);
	}
	
	public <P> P removeObjectProperty(Object key) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.removeObjectProperty(this, key);
	}

	public <P> P removeObjectProperty(Object context, Object key) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		return (P)om.removeObjectProperty(this, context, key);
	}
	
	public void clearObjectProperties()
		throws RemoteException 
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.clearObjectProperties(this);
	}
	
	public void clearObjectProperties(Object context) 
		throws RemoteException
	{
		ObjectManager om = getObjectWorkspace().getObjectManager();
		om.clearObjectProperties(this, context);
	}	
	
	///////////////////////////////////////////////////////////////////////////
	// Resolved Object Behavior
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Obtain the oid of an object, resolving one level of indirect
	 * @return the OID of the object
	 */
	public OID getResolvedObjectOID() throws RemoteException
	{
		// A null manager makes any needed lookup use this workspace's own object manager.
		return getResolvedObjectOID(null);
	}		
	
	/**
	 * Returns the OID an indirect object points to, or this OID when the object is not indirect.
	 * Example: an OID naming a plain object that is already cached returns itself without any
	 * remote call.
	 */
	protected OID getResolvedObjectOID(ObjectManager om) throws RemoteException
	{
		OID objectOID = this;
		try
		{
			// The fast path reads the cached reference directly, without the expiry test that
			// getObject applies. When nothing is cached, the cast reference is null and the call
			// cannot complete, so control moves to the catch branch, which does the lookup.
			if (obj == null || obj instanceof IndirectObject)
			{
				objectOID = ((IndirectObject)obj).getResolvedObjectOID();
				// A successful resolution renews the cache window and records that this OID names
				// an indirect object.
				revalidateCache();
				isIndirect = true;
			}
		}
		catch(Exception ex)
		{			
			// The catch branch starts from an empty cache, so getObject below fetches a fresh
			// copy.
			invalidateCache();
			
			try
			{
				if (om == null)
				{
					om = getObjectWorkspace().getObjectManager();
				}
				
				// While the flag is unset, the manager is asked by class name whether the object
				// is indirect. A plain object is then never fetched.
				if (!isIndirect)
				{
					isIndirect = om.isObjectInstanceOf(this, "com.valranix.alliance.service.object.IndirectObject");
				}
				// For a plain object, objectOID stays as this OID.
				if (isIndirect)
				{
					objectOID = ((IndirectObject)getObject(om)).getResolvedObjectOID();
				}
			}
			catch(RemoteException ex1)
			{
				throw ex1;
			}
			catch(Exception ex1)
			{
				// Remote failures pass through unchanged. Any other failure, including a failed
				// cast to IndirectObject, becomes a RemoteException with a fixed message.
				throw new RemoteException("Cannot access objectOID", ex1);
			}	
		}
		return objectOID;
	}
	
	public <P> P invokeResolvedObjectMethod(String methodName, Object[] args) 
		throws NoSuchMethodException, 
			   InvocationTargetException, 
			   IllegalAccessException, 
			   ClassNotFoundException, 
			   RemoteException
	{
		// Each resolved method below resolves once, then calls the matching plain method on the
		// resolved OID.
		OID objOID = getResolvedObjectOID();
		return (P)objOID.invokeObjectMethod(methodName, args);
	}
	
	public <P> P invokeResolvedObjectMethod(String methodName, String[] paramTypeNames, Object[] args) 
		throws NoSuchMethodException, 
			   InvocationTargetException, 
			   IllegalAccessException, 
			   ClassNotFoundException, 
			   RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return (P)objOID.invokeObjectMethod(methodName, paramTypeNames, args);
	}
	
	public void markResolvedObjectModified() 
		throws RemoteException
	{
		// The workspace is taken from the resolved OID, not from this one, so the mark is made
		// where the target object lives.
		OID objOID = getResolvedObjectOID();
		Workspace ws = objOID.getObjectWorkspace();
		ws.getObjectManager().markModified(objOID);
	}
	
	public <P> P getResolvedObject() 
		throws RemoteException
	{
		// For a plain object the resolved OID is this one, so this returns this OID's own cached
		// object through getObject.
		OID<P> objOID = (OID<P>)getResolvedObjectOID();
		return objOID.getObject();
	}
	
	public boolean resolvedObjectExists() 
		throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.objectExists();
	}
	
	public boolean removeResolvedObject() 
		throws RemoteException
	{
		// Removes the target object. When the resolved OID differs from this one, this OID's own
		// cache is left untouched.
		OID objOID = getResolvedObjectOID();
		return objOID.removeObject();
	}
	
	public String getResolvedObjectClassName() 
		throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.getObjectClassName();
	}
	
	public ClassID getResolvedObjectClassID() 
		throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.getObjectClassID();
	}
	
	public Accessor getResolvedObjectAccessor(String accessorClassName) 
		throws RemoteException, 
			   ClassNotFoundException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.getObjectAccessor(accessorClassName);
	}
	
	public PropertyChangeListenerAccessor getResolvedObjectPropertyAccessor() throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.getObjectPropertyAccessor();
	}
	
	public boolean isResolvedObjectInstanceOf(String className)
		throws RemoteException, 
		       ClassNotFoundException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.isObjectInstanceOf(className);		
	}
	
	public OID cloneResolvedObject()
		throws RemoteException, 
		       CloneNotSupportedException
	{
		OID objectOID = getResolvedObjectOID();
		return objectOID.cloneObject();
	}
	
	public boolean canCloneResolvedObject() 
		throws RemoteException
	{
		OID objectOID = getResolvedObjectOID();
		return objectOID.canCloneObject();
	}
	
	public OID copyResolvedObject()
		throws RemoteException
	{
		OID objectOID = getResolvedObjectOID();
		return objectOID.copyObject();
	}
	
	public OID copyResolvedObject(ServiceID workspaceID)
		throws RemoteException
	{
		OID objectOID = getResolvedObjectOID();
		return objectOID.copyObject(workspaceID);
	}
	
	public boolean canCopyResolvedObject()
		throws RemoteException
	{
		OID objectOID = getResolvedObjectOID();
		return objectOID.canCopyObject();
	}

	public boolean canCopyResolvedObject(ServiceID workspaceID)
		throws RemoteException
	{
		OID objectOID = getResolvedObjectOID();
		return objectOID.canCopyObject(workspaceID);
	}
	
	public Object getResolvedProperty(String propName) 
		throws RemoteException
	{
		OID<?> objectOID = getResolvedObjectOID();
		return objectOID.getProperty(propName);
	}

	public Map<String, ?> getResolvedProperties() 
		throws RemoteException
	{
		OID<?> objectOID = getResolvedObjectOID();
		return objectOID.getProperties();
	}

	public void setResolvedProperty(String name, Object value) 
		throws RemoteException
	{
		OID<?> objectOID = getResolvedObjectOID();
		objectOID.setProperty(name, value);
	}

	public boolean setResolvedProperties(Map<String, ?> map) 
		throws RemoteException
	{
		OID<?> objectOID = getResolvedObjectOID();
		return objectOID.setProperties(map);
	}
	
	public Set<?> getResolvedObjectPropertyContexts() 
		throws RemoteException
	{
		OID<?> objectOID = getResolvedObjectOID();
		return objectOID.getObjectPropertyContexts();
	}
	
	public Map<?, AlliancePropertyDescriptor> getResolvedObjectAlliancePropertyDescriptors(Object context)
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		return objOID.getObjectAlliancePropertyDescriptors(context);
	}	
	
	public <P> P getResolvedObjectProperty(Object key) 
		throws RemoteException
	{
		// The single-argument resolved forms pass OID.DEFAULT_CONTEXT explicitly to their
		// two-argument overloads.
		return this.getResolvedObjectProperty(OID.DEFAULT_CONTEXT, key);
	}	
	
	public <P> P getResolvedObjectProperty(Object context, Object key) 
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		return objOID.getObjectProperty(context, key);
	}	
	
	public Map<?, ?> getResolvedObjectProperties()  
		throws RemoteException
	{
		return getResolvedObjectProperties(OID.DEFAULT_CONTEXT); 
	}

	public Map<?, ?> getResolvedObjectProperties(Object context)  
		throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.getObjectProperties(context);
	}	
	
	public <P> P setResolvedObjectProperty(Object key, Object value) 
		throws RemoteException
	{
		return setResolvedObjectProperty(OID.DEFAULT_CONTEXT, key, value);
	}
	
	public <P> P setResolvedObjectProperty(Object context, Object key, Object value) 
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		return objOID.setObjectProperty(context, key, value);
	}

	public void setResolvedObjectProperties(Map properties)
		throws RemoteException
	{
		this.setResolvedObjectProperties(OID.DEFAULT_CONTEXT, properties);
	}
	
	public void setResolvedObjectProperties(Object context, Map<?, ?> properties) 
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		objOID.setObjectProperties(context, properties);
	}
	
	@SuppressWarnings("unchecked")
	public void setResolvedObjectAlliancePropertyDescriptors(Object context, Map<?, AlliancePropertyDescriptor> apdMap)
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		objOID.setObjectAlliancePropertyDescriptors(context, apdMap);
	}

	public void setResolvedObjectAlliancePropertyDescriptors(Map<?, AlliancePropertyDescriptor> apdMap)
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		// Resolves here and passes OID.DEFAULT_CONTEXT directly, rather than calling the
		// two-argument overload.
		objOID.setObjectAlliancePropertyDescriptors(OID.DEFAULT_CONTEXT, apdMap);
	}
	
	public void setResolvedObjectProperties(OID<?> sourceOID)
		throws RemoteException
	{
		// Only the target is resolved. sourceOID is used exactly as given.
		OID<?> objOID = getResolvedObjectOID();
		objOID.setObjectProperties(sourceOID);
	}
		
	public void setAllResolvedObjectProperties(Map<?, ?> properties)
		throws RemoteException
	{
		setAllResolvedObjectProperties(OID.DEFAULT_CONTEXT, properties);
	}
	
	public void setAllResolvedObjectProperties(Object context, Map<?, ?> properties)
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		objOID.setAllObjectProperties(context, properties);
	}	

	public void setAllResolvedObjectProperties(OID sourceOID)
		throws RemoteException
	{
		// As above, sourceOID is not resolved.
		OID objOID = getResolvedObjectOID();
		objOID.setAllObjectProperties(sourceOID);
	}	
	
	public boolean hasResolvedObjectProperties()
		throws RemoteException
	{		
		return this.hasResolvedObjectProperties(OID.DEFAULT_CONTEXT);
	}
	
	public boolean hasResolvedObjectProperties(Object context)
		throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.hasObjectProperties(context);
	}
	
	public boolean hasResolvedObjectProperty(Object key) 
		throws RemoteException
	{
		return this.hasResolvedObjectProperty(OID.DEFAULT_CONTEXT, key);
	}

	public boolean hasResolvedObjectProperty(Object context, Object key) 
		throws RemoteException
	{
		OID objOID = getResolvedObjectOID();
		return objOID.hasObjectProperty(context, key);
	}
		
	public <P> P removeResolvedObjectProperty(Object key) 
		throws RemoteException
	{
		return this.removeResolvedObjectProperty(OID.DEFAULT_CONTEXT, key);
	}
	
	public <P> P removeResolvedObjectProperty(Object context, Object key) 
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		return objOID.removeObjectProperty(context, key);
	}

	public void clearResolvedObjectProperties()
		throws RemoteException
	{
		this.clearResolvedObjectProperties(OID.DEFAULT_CONTEXT);
	}
	
	public void clearResolvedObjectProperties(Object context)
		throws RemoteException
	{
		OID<?> objOID = getResolvedObjectOID();
		objOID.clearObjectProperties(context);
	}	
	
	public ServiceID getResolvedObjectWorkspaceID()
		throws RemoteException, 
		       WorkspaceUnavailableException
	{		
		// For a plain object this is this OID's own workspace ID, because resolution returns this
		// OID.
		OID<?> objOID = getResolvedObjectOID();
		return objOID.getObjectWorkspaceID();
	}
	
	public Workspace getResolvedObjectWorkspace()
		throws RemoteException, 
		       WorkspaceUnavailableException
	{
		OID<?> objOID = getResolvedObjectOID();
		return objOID.getObjectWorkspace();
	}	
}
