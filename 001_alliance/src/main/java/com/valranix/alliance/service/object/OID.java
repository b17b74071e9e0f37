/*
 * Declares the reference type used to reach a managed object and act on it, possibly across a
 * remote boundary, since nearly every operation declares RemoteException. It combines several
 * capability interfaces with its own methods, which fall into families: identity and cache
 * handling, copy and clone, plain String-keyed properties, Object-keyed "Object" properties and
 * descriptors, and a parallel "Resolved" family with matching signatures. Most property operations
 * come in pairs, with and without a leading context argument. ManagedObjectImpl uses it to
 * identify objects, check their class before copying, and, in clone, to copy all properties onto a
 * new object's OID.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.workspace.WorkspaceResourceID;

import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import net.jini.core.lookup.ServiceID;

/**
 * <code>OID</code> is an interface defining the operations which may be invoked on OID implementations.
 * @see <code>PropertyChangeListenerAccessor</code>
 * @see <code>WorkspaceResourceID</code>
 * @see <code>InvokableObject</code>
 * @see <code>IndirectObject</code>
 * @see <code>Managed</code>
 *
 * @param <T> The <code>Class</code> of the referenced object, or one of its super classes (typically
 * an interface that declares only methods that may be invoked remotely).
 */

public interface OID<T> extends IndirectObject<T>, InvokableObject<T>, Comparable, WorkspaceResourceID<T>, EventListener {
    
    
    /**
     * Interface fields are implicitly static and final; this one is null, so a context-taking call
     * given DEFAULT_CONTEXT passes null as its context.
     */
    public static final Object DEFAULT_CONTEXT = null;
    
    /**
     * These cache methods declare no RemoteException, unlike most others, so implementations
     * cannot report remote failure through a checked exception.
     */
    public void revalidateCache();
    
    public void revalidateCache( Managed managed );
    
    public void invalidateCache();
    
    /**
     * The one-argument form takes an object name to include; both return String, so an OID can be
     * written out as text.
     */
    public String toExternalForm();
    
    public String toExternalForm( String objectName );
    
    /**
     * A long identifier inside the workspace, paired with getObjectWorkspaceID, whose ServiceID
     * type matches ManagedObjectImpl.getWorkspaceID.
     */
    public long getObjectID();
    
    public ServiceID getObjectWorkspaceID();
    
    public void markObjectModified() throws RemoteException;
    
    /**
     * Separate from equals and compareTo, and declares RemoteException, so comparing may need a
     * remote call.
     */
    public boolean objectEquals( OID obj ) throws RemoteException;
    
    /** Removes the object referenced by this OID.
     */
    public boolean removeObject() throws RemoteException;
    
    /**
     * The accessor class is named by a String, hence ClassNotFoundException;
     * getExistingObjectAccessor takes the same name but declares no such exception.
     */
    public Accessor getObjectAccessor( String accessorClassName ) throws RemoteException, ClassNotFoundException;
    
    public PropertyChangeListenerAccessor getObjectPropertyAccessor() throws RemoteException;
    
    public Accessor getExistingObjectAccessor( String accessorClassName ) throws RemoteException;
    
    /**
     * canCloneObject and canCopyObject let callers ask before trying; cloning alone can also fail
     * with CloneNotSupportedException.
     */
    public OID<T> cloneObject() throws RemoteException, CloneNotSupportedException;
    
    public boolean canCloneObject() throws RemoteException;
    
    /**
     * Redeclared from raw Comparable, so the argument is an untyped Object and implementations
     * must check its type themselves.
     */
    public int compareTo( Object obj );
    
    public Set getObjectPropertyContexts() throws RemoteException;
    
    public OID<T> copyObject() throws RemoteException;
    
    /**
     * The ServiceID overloads name a target workspace for the copy; the no-argument forms take
     * none.
     */
    public OID<T> copyObject( ServiceID targetWorkspaceID ) throws RemoteException;
    
    public boolean canCopyObject() throws RemoteException;
    
    public boolean canCopyObject( ServiceID targetWorkspaceID ) throws RemoteException;
    
    /**
     * This String-keyed group is separate from the Object-keyed methods below, and setProperties
     * here returns a boolean while setObjectProperties returns nothing.
     */
    public Object getProperty( String key ) throws RemoteException;
    
    public Map<String, ?> getProperties() throws RemoteException;
    
    public void setProperty( String key, Object value ) throws RemoteException;
    
    public boolean setProperties( Map<String, ?> properties ) throws RemoteException;
    
    /**
     * The result type P is inferred at the call site through an unchecked cast, so String s =
     * oid.getObjectProperty("size") holding an Integer throws ClassCastException at that
     * assignment.
     */
    public <P> P getObjectProperty( Object key ) throws RemoteException;
    
    public <P> P getObjectProperty( Object context, Object key ) throws RemoteException;
    
    public Map<?, ?> getObjectProperties() throws RemoteException;
    
    public Map<?, ?> getObjectProperties( Object context ) throws RemoteException;
    
    public Map<?, AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors() throws RemoteException;
    
    public Map<?, AlliancePropertyDescriptor> getObjectAlliancePropertyDescriptors( Object context ) throws RemoteException;
    
    public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor( Object key ) throws RemoteException;
    
    public AlliancePropertyDescriptor getObjectAlliancePropertyDescriptor( Object context, Object key ) throws RemoteException;
    
    /**
     * Returns P like the getters, and the WithType overloads add a type String passed alongside
     * the value.
     */
    public <P> P setObjectProperty( Object key, Object value ) throws RemoteException;
    
    public <P> P setObjectPropertyWithType( Object key, String type, Object value ) throws RemoteException;
    
    public <P> P setObjectProperty( Object context, Object key, Object value ) throws RemoteException;
    
    public <P> P setObjectPropertyWithType( Object context, Object key, String type, Object value ) throws RemoteException;
    
    public AlliancePropertyDescriptor setObjectAlliancePropertyDescriptor( AlliancePropertyDescriptor apd ) throws RemoteException;
    
    public AlliancePropertyDescriptor setObjectAlliancePropertyDescriptor( Object context, AlliancePropertyDescriptor apd ) throws RemoteException;
    
    public void setObjectProperties( Map<?, ?> properties ) throws RemoteException;
    
    public void setObjectProperties( Object context, Map<?, ?> properties ) throws RemoteException;
    
    public void setObjectAlliancePropertyDescriptors( Object context, Map<?, AlliancePropertyDescriptor> apdMap ) throws RemoteException;
    
    public void setObjectAlliancePropertyDescriptors( Map<?, AlliancePropertyDescriptor> apdMap ) throws RemoteException;
    
    /**
     * Takes another object's OID as the source of the values instead of a Map.
     */
    public void setObjectProperties( OID<?> sourceOID ) throws RemoteException;
    
    public void setAllObjectProperties( Map<?, ?> properties ) throws RemoteException;
    
    public void setAllObjectProperties( Object context, Map<?, ?> properties ) throws RemoteException;
    
    public void setAllObjectAlliancePropertyDescriptors( Object context, Map<?, AlliancePropertyDescriptor> apdMap ) throws RemoteException;
    
    public void setAllObjectAlliancePropertyDescriptors( Map<?, AlliancePropertyDescriptor> apdMap ) throws RemoteException;
    
    /**
     * clone in ManagedObjectImpl calls this on the new object's OID, passing the original's OID.
     */
    public void setAllObjectProperties( OID sourceOID ) throws RemoteException;
    
    public boolean hasObjectProperties() throws RemoteException;
    
    public boolean hasObjectProperties( Object context ) throws RemoteException;
    
    public boolean hasObjectProperty( Object key ) throws RemoteException;
    
    public boolean hasObjectProperty( Object context, Object key ) throws RemoteException;
    
    public <P> P removeObjectProperty( Object key ) throws RemoteException;
    
    public <P> P removeObjectProperty( Object context, Object key ) throws RemoteException;
    
    public void clearObjectProperties() throws RemoteException;
    
    public void clearObjectProperties( Object context ) throws RemoteException;
    
    /**
     * From here the Resolved family repeats the operations above with matching parameters and
     * checked exceptions.
     */
    public void markResolvedObjectModified() throws RemoteException;
    
    public boolean removeResolvedObject() throws RemoteException;
    
    public Accessor getResolvedObjectAccessor( String accessorClassName ) throws RemoteException, ClassNotFoundException;
    
    public PropertyChangeListenerAccessor getResolvedObjectPropertyAccessor() throws RemoteException;
    
    public OID cloneResolvedObject() throws RemoteException, CloneNotSupportedException;
    
    public boolean canCloneResolvedObject() throws RemoteException;
    
    public OID copyResolvedObject() throws RemoteException;
    
    public OID copyResolvedObject( ServiceID targetWorkspaceID ) throws RemoteException;
    
    public boolean canCopyResolvedObject() throws RemoteException;
    
    public boolean canCopyResolvedObject( ServiceID targetWorkspaceID ) throws RemoteException;
    
    public Object getResolvedProperty( String key ) throws RemoteException;
    
    public Map<String, ?> getResolvedProperties() throws RemoteException;
    
    public void setResolvedProperty( String key, Object value ) throws RemoteException;
    
    public boolean setResolvedProperties( Map<String, ?> properties ) throws RemoteException;
    
    public Set<?> getResolvedObjectPropertyContexts() throws RemoteException;
    
    public Map<?, AlliancePropertyDescriptor> getResolvedObjectAlliancePropertyDescriptors( Object context ) throws RemoteException;
    
    public void setResolvedObjectAlliancePropertyDescriptors( Object context, Map<?, AlliancePropertyDescriptor> apdMap ) throws RemoteException;
    
    public void setResolvedObjectAlliancePropertyDescriptors( Map<?, AlliancePropertyDescriptor> apdMap ) throws RemoteException;
    
    /**
     * The same call-site cast rule as getObjectProperty applies to every generic Resolved getter,
     * setter and remover.
     */
    public <P> P getResolvedObjectProperty( Object key ) throws RemoteException;
    
    public <P> P getResolvedObjectProperty( Object context, Object key ) throws RemoteException;
    
    public Map<?, ?> getResolvedObjectProperties() throws RemoteException;
    
    public Map<?, ?> getResolvedObjectProperties( Object context ) throws RemoteException;
    
    public <P> P setResolvedObjectProperty( Object key, Object value ) throws RemoteException;
    
    public <P> P setResolvedObjectProperty( Object context, Object key, Object value ) throws RemoteException;
    
    public void setResolvedObjectProperties( Map<?, ?> properties ) throws RemoteException;
    
    public void setResolvedObjectProperties( Object context, Map<?, ?> properties ) throws RemoteException;
    
    public void setResolvedObjectProperties( OID<?> sourceOID ) throws RemoteException;
    
    public void setAllResolvedObjectProperties( Map<?, ?> properties ) throws RemoteException;
    
    public void setAllResolvedObjectProperties( Object context, Map<?, ?> properties ) throws RemoteException;
    
    public void setAllResolvedObjectProperties( OID<?> sourceOID ) throws RemoteException;
    
    public boolean hasResolvedObjectProperties() throws RemoteException;
    
    public boolean hasResolvedObjectProperties( Object context ) throws RemoteException;
    
    public boolean hasResolvedObjectProperty( Object key ) throws RemoteException;
    
    public boolean hasResolvedObjectProperty( Object context, Object key ) throws RemoteException;
    
    public <P> P removeResolvedObjectProperty( Object key ) throws RemoteException;
    
    public <P> P removeResolvedObjectProperty( Object context, Object key ) throws RemoteException;
    
    public void clearResolvedObjectProperties() throws RemoteException;
    
    /**
     * Like every context pair here, the two-argument form scopes the clear to one context.
     */
    public void clearResolvedObjectProperties( Object context ) throws RemoteException;
    
    
}//OID
