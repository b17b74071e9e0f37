/*
 * Declares the collection-like contract of organizers. Organizers are ManagedObjects that hold
 * ObjectReferences and offer java.util.Collection-style calls returning booleans next to addObject
 * variants returning an OID. Objects can be passed directly, by class name, or by class name with
 * a properties map, and some calls take an extra locator argument. Every method can throw
 * RemoteException.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.swing.event.ChangeEvent;

public interface Organizer extends ManagedObject {
	
	/**
	 * Change event carrying two locators, fromLocator and toLocator, alongside its source. Both
	 * are final public fields typed Object, so what a locator is depends on the organizer that
	 * fires the event.
	 */
	public static class LocationChangedEvent extends ChangeEvent {
		
		private static final long serialVersionUID = -7091834113022511400L;
		
		public final Object fromLocator;
		public final Object toLocator;
		
		public LocationChangedEvent(Object source, Object fromLocator, Object toLocator) {
			super(source);
			this.fromLocator = fromLocator;
			this.toLocator = toLocator;
		}
	}	
	
	/**
	 * The three overloads get a reference from a class name, a class name with properties, or an
	 * existing element. Only the class-name forms declare ClassNotFoundException and IOException.
	 */
	public ObjectReference getObjectReferenceFromObject(String className) throws RemoteException, ClassNotFoundException, IOException;
	
	public ObjectReference getObjectReferenceFromObject(String className, Map properties) throws RemoteException, ClassNotFoundException, IOException;
	
	public ObjectReference getObjectReferenceFromObject(Object element) throws RemoteException;
	
	public OID<? extends ObjectReference> getObjectReferenceOIDFromOrganizer(OID organizer) throws RemoteException;
    
    public int size() throws RemoteException;
    
    public boolean isEmpty() throws RemoteException;
    
    public boolean contains(Object obj) throws RemoteException;
    
    public boolean containsObject(Object o) throws RemoteException;
    
    public boolean add(Object obj) throws RemoteException;
    
    public boolean add(String className) throws RemoteException;
    
    /**
     * add returns a boolean like Collection.add, while addObject returns an OID. The locator form
     * declares IllegalArgumentException for a locator it rejects.
     */
    public OID addObject(Object obj) throws RemoteException;

    public OID addObject(Object obj, Object locator) throws IllegalArgumentException, RemoteException;

    public OID addObject(String className) throws RemoteException, ClassNotFoundException, IOException;
    
    public OID addObject(String className, Map propertiesMap) throws RemoteException, ClassNotFoundException, IOException;
    
    public OID addObject(Object o, String className) throws ClassNotFoundException, IOException, IllegalArgumentException, RemoteException;
    
    public OID addObject(Object o, String className, Map propertiesMap) throws ClassNotFoundException, IOException, IllegalArgumentException, RemoteException;
    
    public ObjectReference get(Object locator) throws IllegalArgumentException, RemoteException;
    
    public boolean remove(Object obj) throws RemoteException;
    
    public Collection removeObject(Object obj) throws RemoteException;
    
    public Collection getObjectReferencesFromObject(Object obj) throws RemoteException;
    
    /**
     * OID-typed forms of the reference queries, for callers that want identifiers instead of
     * reference objects.
     */
    public Collection<OID<? extends ObjectReference>> getObjectReferenceOIDsFromObject(Object obj) throws RemoteException;
    
    public Collection values() throws RemoteException;
    
    public Collection<OID<? extends ObjectReference>> valuesAsOIDs() throws RemoteException;
    
    public int getCount(Object obj) throws RemoteException;
    
    public java.util.Set uniqueSet() throws RemoteException;
    
    public boolean containsAll(Collection c) throws RemoteException;
    
    public boolean addAll(Collection c) throws RemoteException;
    
    public boolean removeAll(Collection c) throws RemoteException;
    
    public boolean retainAll(Collection c) throws RemoteException;
    
    public void clear() throws RemoteException;
    
    public Collection find(Object obj) throws RemoteException;
    
    public Object[] toArray() throws RemoteException;
    
    public Object[] toArray(Object[] a) throws RemoteException;
    
    public String organizerDump() throws RemoteException;
}
