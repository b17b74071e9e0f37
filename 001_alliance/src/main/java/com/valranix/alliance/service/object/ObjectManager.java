package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/** Alliance service that coordinates managed objects
 * and their properties.
 *
 * <p>ObjectManager is a workspace-scoped service.
 *
 * @see com.valranix.alliance.service.object.OID
 *
 */
public interface ObjectManager extends WorkspaceManager {

    // Direct Object Access and Manipulation
    /** Return a Set of OIDs for managed objects
     * of the given class.
     *
     * @param className the name of the class or interface to search on
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public <T> Set<OID<T>> findObjects (String className)
    throws RemoteException, ClassNotFoundException;

    /** Return a Set of OIDs for managed objects
     * of the given class, returning at most the given number of entries.
     *
     * @param className the name of the class or interface to search on
     * @param maxEntries the most OIDs to return; 0 or less means no limit
     * @see com.valranix.alliance.service.object.OID
     * @see #findObjects(String)
     *
     */
    public <T> Set<OID<T>> findObjects (String className, int maxEntries)
    throws RemoteException, ClassNotFoundException;

    /** Return true if there is a managed object corresponding to the given OID
     *
     * @param oid the OID for the managed object to be tested
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public boolean objectExists (OID<?> oid)
    throws RemoteException;

    /** Return the managed object corresponding to the given OID
     *
     * @param oid the OID for the managed object
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public <T> T getObject (OID<T> oid)
    throws RemoteException;

    /** Return the Set of OIDs of managed objects having
     * the properties described by the given object.
     *
     * @param props an object describing the properties to search on
     * @see java.util.Map
     *
     */
    public <T> Set<OID<T>> findObjects (Object props)
    throws RemoteException;

    /** Return the Set of OIDs of managed objects having
     * the properties described by the given object, returning at most the given number of entries.
     *
     * @param props an object describing the properties to search on
     * @param maxEntries the most OIDs to return; 0 or less means no limit
     * @see java.util.Map
     * @see #findObjects(Object)
     *
     */
    public <T> Set<OID<T>> findObjects (Object props, int maxEntries)
    throws RemoteException;

    /** Remove the object corresponding to the given OID from
     *  the set of managed objects.
     *
     * @param oid the OID for the managed object to be removed
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public boolean removeObject (OID<?> oid)
    throws RemoteException;

    /** Mark the given object as modified.
     *
     * @param oid the OID for the managed object
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public void markModified (OID<?> oid)
    throws RemoteException, ObjectNotFoundException;

    /** Clone the managed object corresponding to the given OID
     * and return an OID to the cloned object.
     *
     * @param oid the OID of the managed object to be cloned
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public <T> OID<T> cloneObject (OID<T> oid)
    throws CloneNotSupportedException, RemoteException;

    /** Return true if an object can be cloned
     *
     * @param oid the OID for the managed object
     * @see #cloneObject(OID)
     *
     */
    public boolean canCloneObject (OID<?> oid)
    throws ObjectNotFoundException, RemoteException;

    /** Copy the object associated with the given OID and
     * return an OID for the copy.
     *
     * @param oid the OID for the managed object to be copied
     *
     */
    public <T> OID<T> copyObject (OID<T> oid)
    throws RemoteException;

    /** Return true if an object can be copied
     *
     * @param oid the OID for the managed object
     * @see #copyObject(OID)
     *
     */
    public boolean canCopyObject (OID<?> oid)
    throws ObjectNotFoundException, RemoteException;

    /** Return true if the object represented by the given first OID
     * equals the object represented by the given second OID
     *
     * @param oid1 first OID to compare
     * @param oid2 second OID to compare
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public boolean objectEquals (OID<?> oid1, OID<?> oid2)
    throws RemoteException;

    /** Add the given object to the set of managed objects
     * and return an OID by which the object may be identified.
     *
     * @param object the Java object to be managed
     * @see com.valranix.alliance.service.object.OID
     * @see #addObject(Object, OID)
     *
     */
    public <T> OID<T> addObject (T object)
    throws RemoteException;

    /** Add the given object to the set of managed objects,
     * relating it to the object referenced by the given OID,
     * and return an OID by which the object may be identified.
     *
     * @param object the Java object to be managed
     * @param oid the OID for the related managed object
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public <T> OID<T> addObject (T object, OID<?> oid)
    throws RemoteException;

    /** Instantiate the named Java object and return its OID.
     *
     * @param className the Java classname of the object to be managed
     *
     */
    public <T> OID<T> addObject (String className)
    throws RemoteException, ClassNotFoundException, IOException;

    /** Instantiate the named Java object having associated properties, and return its OID.
     *
     * @param className the Java classname of the object to be managed
     * @param props the properties of the object
     * @see com.valranix.alliance.service.object.OID
     * @see #addObject(String)
     *
     */
    public <T> OID<T> addObject (String className, Map<String, ?> props)
    throws RemoteException, ClassNotFoundException, IOException;

    /** Instantiate the named Java object having associated properties,
     * relating it to the object referenced by the given OID,
     * and return its OID.
     *
     * @param className the Java classname of the object to be managed
     * @param props the properties of the object
     * @param oid the OID for the related managed object
     * @see com.valranix.alliance.service.object.OID
     * @see #addObject(String)
     *
     */
    public <T> OID<T> addObject (String className, Map<String, ?> props, OID<?> oid)
    throws RemoteException, ClassNotFoundException, IOException;

    /** Instantiate the named Java object having associated constructor arguments and return its OID.
     *
     * @param className the Java classname of the object to be managed
     * @param args the constructor arguments
     *
     */
    public <T> OID<T> addObject (String className, Object[] args)
    throws RemoteException, ClassNotFoundException, IOException;

    /** Instantiate the named Java object having associated constructor arguments,
     * relating it to the object referenced by parent, and return its OID.
     *
     * @param className the Java classname of the object to be managed
     * @param args the constructor arguments
     * @param parent the OID for the related managed object
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public <T> OID<T> addObject (String className, Object[] args, OID<?> parent)
    throws RemoteException, ClassNotFoundException, IOException;

    /** Return the property associated with the given property name.
     *
     * @param oid the OID for the managed object
     * @param propname the name of the property to be returned
     * @see #setProperty(OID, String, Object)
     *
     */
    public Object getProperty (OID<?> oid, String propname)
    throws RemoteException;

    /** Return a Map composed of the properties of the given OID.
     *
     * @param oid the OID for the managed object
     * @see java.util.Map
     *
     */
    public Map<String, ?> getProperties (OID<?> oid)
    throws RemoteException;

    /** Set the given property having the given value on the given OID.
     *
     * @param oid the OID for the managed object
     * @param name the name of the property
     * @param value the value of the given property
     *
     */
    public boolean setProperty (OID<?> oid, String name, Object value)
    throws RemoteException;

    /** Set all the given properties having the given values on the
     * object having the given OID.
     *
     * @param oid the OID for the managed object
     * @param props an instance of java.util.Map
     *
     */
    public boolean setProperties (OID<?> oid, Map<String, ?> props)
    throws RemoteException;

    /** Return the Set of available property contexts for the given OID.
     *
     * @param oid the OID for the managed object
     * @see #getObjectProperties(OID, Object)
     * @see #getObjectProperty(OID, Object, Object)
     * @see #setObjectProperty(OID, Object, Object, Object)
     *
     */

    public Set<?> getObjectPropertyContexts (OID<?> oid)
    throws RemoteException;

    /** Set the given property with the given key having the given value on the given OID.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param value the value of the given property
     *
     */
    public <P> P setObjectProperty (OID<?> oid, Object key, Object value)
    throws IllegalArgumentException, IllegalStateException, RemoteException;


    /** Set the given property with the given key, context object, and property value for this OID.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param context the context for the given property
     * @param value the value of the given property
     *
     * @see #setObjectProperty(OID, Object, Object)
     *
     */

    public <P> P setObjectProperty (OID<?> oid, Object context, Object key, Object value)
    throws IllegalArgumentException, IllegalStateException, RemoteException;

    /** Set the given property having the given value type for this OID.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param valueType the type of the given value
     * @param value the value of the given property
     *
     */
    public <P> P setObjectPropertyWithType (OID<?> oid, Object key, String valueType, Object value)
    throws IllegalArgumentException, IllegalStateException, RemoteException;

    /** Set the given property having the given value type and context for this OID.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param context the context for the given property
     * @param valueType the type of the given value
     * @param value the value of the given property
     * @see #setObjectPropertyWithType(OID, Object, String, Object)
     *
     */

    public <P> P setObjectPropertyWithType (OID<?> oid, Object context, Object key, String valueType, Object value)
    throws IllegalArgumentException, IllegalStateException, RemoteException;

    /** Set the AlliancePropertyDescriptor of the given OID.
     *
     * @param oid an OID whose descriptor is to be set
     * @param d an AlliancePropertyDescriptor describing the given OID
     * @return the AlliancePropertyDescriptor
     * @see com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor
     *
     */
    public AlliancePropertyDescriptor setObjectAllianceProductDescriptor (OID<?> oid, AlliancePropertyDescriptor d)
    throws RemoteException;

     /** Set the AlliancePropertyDescriptor of the given property context
     * in the given OID.
     *
     * @param oid an OID whose descriptor is to be set
     * @param context the context for the given property
     * @param d an AlliancePropertyDescriptor describing the given property
     * @return the AlliancePropertyDescriptor
     * @see com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor
     *
     */
    public AlliancePropertyDescriptor setObjectAllianceProductDescriptor (OID<?> oid, Object context, AlliancePropertyDescriptor d)
    throws RemoteException;

    /** Return the property related to the given OID
     * having the given key.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     *
     */
    public <P> P getObjectProperty (OID<?> oid, Object key)
    throws RemoteException;

    /** Return the property related to this OID
     * having the given key and the given property context.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param context the context for the given property
     *
     */
    public <P> P getObjectProperty (OID<?> oid, Object context, Object key)
    throws RemoteException;

    /** Return the Map of properties related
     * to the given OID.
     *
     * @param oid the OID for the managed object
     *
     */
    public Map<?, ?> getObjectProperties (OID<?> oid)
    throws RemoteException;

    /** Return the Map of properties related
     * to this OID with the given property context.
     *
     * @param oid the OID for the managed object
     * @param context the context for the properties
     *
     */
    public Map<?, ?> getObjectProperties (OID<?> oid, Object context)
    throws RemoteException;

    /** Get a map of the AlliancePropertyDescriptors in the given OID.
     *
     * @param oid the OID for the managed object
     * @return a Map whose values are the AlliancePropertyDescriptors
     * @see com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor
     *
     */
    public Map<?, AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors (OID<?> oid)
    throws RemoteException;

    /** Get a map of the AlliancePropertyDescriptors
     * in the given OID having the given property context.
     *
     * @param oid the OID for the managed object
     * @param context the context for the properties
     * @return a Map whose values are the AlliancePropertyDescriptors
     * @see com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor
     *
     */
    public Map<?, AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors (OID<?> oid, Object context)
    throws RemoteException;

    /** Get the AlliancePropertyDescriptor
     * in the given OID having the given property key.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @return the AlliancePropertyDescriptor for the property
     * @see com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor
     *
     */
    public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor (OID<?> oid, Object key)
    throws RemoteException;

    /** Get the AlliancePropertyDescriptor
     * in this OID having the given property key and context.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param context the context for the given property
     * @return the AlliancePropertyDescriptor for the property
     * @see com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor
     *
     */
    public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor (OID<?> oid, Object context, Object key)
    throws RemoteException;

    /** Set the <i>properties</i> of the given <i>OID</i>.
     *
     * @param oid an OID whose <i>properties</i> are to be set
     * @param props a Map describing the property keys and values to be set on the given OID
     *
     */
    public void setObjectProperties (OID<?> oid, Map<?, ?> props)
    throws RemoteException;


    /** Set the <i>properties</i> of the given <i>OID</i>
     * for the given context.
     *
     * @param oid an OID whose <i>properties</i> are to be set
     * @param context the context for the properties
     * @param props a Map describing the property keys and values to be set on the given OID
     *
     */
    public void setObjectProperties (OID<?> oid, Object context, Map<?, ?> props)
    throws RemoteException;

    /** Set the <i>properties</i> of the given <i>OID</i>
     * from the properties of the given source OID.
     *
     * @param oid an OID whose <i>properties</i> are to be set
     * @param source an OID whose <i>properties</i> are used as the source for new properties
     *
     */
    public void setObjectProperties (OID<?> oid, OID<?> source)
    throws RemoteException;

    /** Set the given AlliancePropertyDescriptor instances on the
     * object having the given OID.
     *
     * @param oid the OID for the managed object
     * @param context the context for the given properties (can be null)
     * @param props the Map object whose values contain the data to set
     *
     */
    public void setObjectAlliancePropertyDescriptors (OID<?> oid, Object context, Map<?,AlliancePropertyDescriptor> props)
    throws RemoteException;

    /** Set the given AlliancePropertyDescriptor instances on the
     * object having the given OID.
     *
     * @param oid the OID for the managed object
     * @param props the Map object whose values contain the data to set
     *
     */
    public void setObjectAlliancePropertyDescriptors (OID<?> oid, Map<?, AlliancePropertyDescriptor> props)
    throws RemoteException;

    /** Set all the <i>properties</i> of the given <i>OID</i>.
     *
     * @param oid an OID whose <i>properties</i> are to be set
     * @param props a Map describing the property keys and values
     *
     */
    public void setAllObjectProperties (OID<?> oid, Map<?, ?> props)
    throws RemoteException;

    /** Set all the <i>properties</i> of the given <i>OID</i>
     * for the given context.
     *
     * @param oid an OID whose <i>properties</i> are to be set
     * @param context the context for the properties
     * @param props a Map describing the property keys and values
     *
     */
    public void setAllObjectProperties (OID<?> oid, Object context, Map<?, ?> props)
    throws RemoteException;

    /** Set all the <i>properties</i> of the given <i>OID</i>
     * from the properties of the given source OID.
     *
     * @param oid an OID whose <i>properties</i> are to be set
     * @param source an OID whose <i>properties</i> are used as the source for new properties
     *
     */
    public void setAllObjectProperties (OID<?> oid, OID<?> source)
    throws RemoteException;

    /** Set all the given AlliancePropertyDescriptor instances on the
     * object having the given OID.
     *
     * @param oid the OID for the managed object
     * @param context the context for the given properties (can be null)
     * @param props the Map object whose values contain the data to set
     *
     */
    public void setAllObjectAlliancePropertyDescriptors (OID<?> oid, Object context, Map<?, AlliancePropertyDescriptor> props)
    throws RemoteException;

    /** Set all the given AlliancePropertyDescriptor instances on the
     * object having the given OID.
     *
     * @param oid the OID for the managed object
     * @param props the Map object whose values contain the data to set
     *
     */
    public void setAllObjectAlliancePropertyDescriptors (OID<?> oid, Map<?, AlliancePropertyDescriptor> props)
    throws RemoteException;

    /** Return true if this OID has properties.
     *
     * @param oid the OID for the managed object
     *
     */
    public boolean hasObjectProperties (OID<?> oid)
    throws RemoteException;

    /** Return true if this OID has properties of the given context.
     *
     * @param oid the OID for the managed object
     * @param context the context for the properties
     *
     */
    public boolean hasObjectProperties (OID<?> oid, Object context)
    throws RemoteException;

    /** Return true if this OID has the given property.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     *
     */
    public boolean hasObjectProperty (OID<?> oid, Object key)
    throws RemoteException;

    /** Return true if this OID has the given property having the given context.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param context the context for the given property
     *
     */
    public boolean hasObjectProperty (OID<?> oid, Object context, Object key)
    throws RemoteException;

    /** Remove the property with the given key from this OID.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     *
     */
    public <P> P removeObjectProperty (OID<?> oid, Object key)
    throws RemoteException;

    /** Remove from this OID the property with the given key and the given context.
     *
     * @param oid the OID for the managed object
     * @param key the key for the given property
     * @param context the context for the given property
     *
     */
    public <P> P removeObjectProperty (OID<?> oid, Object context, Object key)
    throws RemoteException;

    /** Clear the properties of the given OID.
     *
     * @param oid the OID for the managed object
     *
     */
    public void clearObjectProperties (OID<?> oid)
    throws RemoteException;

    /** Clear the properties of the given OID having the given context.
     *
     * @param oid the OID for the managed object
     * @param context the context for the properties
     *
     */
    public void clearObjectProperties (OID<?> oid, Object context)
    throws RemoteException;

    /**
     * Return the classname of the object related to the given OID
     *
     * @param oid the OID for the managed object
     *
     */
    public String getObjectClassName (OID<?> oid)
    throws RemoteException;

    /**
     * Return the ClassID of the object related to the given OID
     *
     * @param oid the OID for the managed object
     * @see com.valranix.alliance.service.language.ClassID
     *
     */
    public <T> ClassID<T> getObjectClassID (OID<T> oid)
    throws RemoteException;

    /**
     * Return true if the object with the given OID is an instance of the named class or interface.
     *
     * @param oid the OID for the managed object
     * @param classname the name of the class or interface being tested
     *
     */
    public boolean isObjectInstanceOf (OID<?> oid, String classname)
    throws RemoteException, ClassNotFoundException;

    /** Return the existing Accessor for the given object and classname.
     *
     * @param oid the OID for the managed object
     * @param className the name of the class being searched
     * @see com.valranix.alliance.component.accessor.Accessor
     *
     */
    public Accessor getExistingObjectAccessor (OID<?> oid, String className)
    throws RemoteException;

    /** Return the Accessor for an object
     * using the given classname.
     *
     * @param oid the OID for the managed object
     * @param className the name of the class for the object
     * @see com.valranix.alliance.component.accessor.Accessor
     *
     */
    public Accessor getObjectAccessor (OID<?> oid, String className)
    throws RemoteException, ClassNotFoundException;

    /** Dump internal OID tables
     *
     *
     * @see com.valranix.alliance.service.object.OID
     *
     */
    public void dumpOIDs ()
    throws RemoteException;


    /** Dump the objects managed by this object manager
     *
     *
     */

    public void dump ()
    throws RemoteException;


}
