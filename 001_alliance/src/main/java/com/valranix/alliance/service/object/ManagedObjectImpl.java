/*
 * Exports a remote object whose state (OID, properties, property descriptors, accessors and
 * listeners) lives in one ManagedImpl held in managedProxy, and nearly every public method
 * forwards to that helper. Property and accessor methods reach it through checkManagedProxy, so
 * they throw ObjectNotFoundException once the field is null, while markModified, listener
 * registration and event firing skip silently instead. clear() releases the helper and nulls the
 * field, which leaves the object in that cleared state for good. Copying through the copy
 * constructors or clone always gives the new object its own ManagedImpl via copyManagedProxy;
 * clone also registers the copy with the workspace's ObjectManager. Serialization writes the field
 * with default serialization, and readObject can also rebuild a helper from separate oid and
 * propertyChangeSupport fields in the stream.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.PropertyAccessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.object.event.ObjectNotStorableException;
import com.valranix.alliance.service.workspace.WorkspaceImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

/**
 * Each constructor chains to a UnicastRemoteObject constructor, which exports the instance for
 * remote calls, so all of them declare RemoteException.
 */
public class ManagedObjectImpl extends UnicastRemoteObject implements ManagedObject, Serializable {
    
    
    /**
     * A fixed stream identifier lets streams with a different field set still deserialize, which
     * the defaulted-field branch in readObject depends on.
     */
    static final long serialVersionUID = 6583973198095809025L;
    
    
    /**
     * Null means cleared or never assigned; getOID then returns null and checkManagedProxy throws,
     * so callers can test either to detect a dead object.
     */
    protected ManagedImpl managedProxy;
    
    
    /**
     * The new helper gets this object through setProxyFor before the constructor returns, so no
     * other method can reach an unbound helper.
     */
    public ManagedObjectImpl() throws RemoteException {
        
        managedProxy = new ManagedImpl();
        
        managedProxy.setProxyFor(this);
        
    }//ManagedObjectImpl()
    
    
    public ManagedObjectImpl( ManagedObject sourceObject ) throws RemoteException {
        
        ManagedImpl sourceManagedProxy;
        
        sourceManagedProxy = null;
        
        
        //obtain sourceManagedProxy
        //
        if ( sourceObject instanceof ManagedObjectImpl ) {
            
            // A local instance exposes its field directly, so no OID class check or property
            // lookup is needed.
            sourceManagedProxy = ((ManagedObjectImpl)sourceObject).managedProxy;
            
        } else {
            
            OID sourceObjectOID;
            
            // For any other ManagedObject, such as a remote reference, only its OID can tell the
            // class; a cleared source reports null here and is rejected just below.
            sourceObjectOID = sourceObject.getOID();
            
            try {
                
                // A source whose OID names ManagedObjectImpl or a subclass passes; a null OID or
                // any other class gives IllegalArgumentException with the class name, or "null".
                if ( sourceObjectOID == null || !sourceObjectOID.isObjectInstanceOf( ManagedObjectImpl.class.getName() ) ) {
                    
                    throw new IllegalArgumentException( "sourceObject class not copy compatible: " + ( sourceObjectOID == null ? null : sourceObjectOID.getObjectClassName() ) );
                    
                }//if( sourceObjectOID...)
                
                
                //an unfortunate violation of encapsulation due to the lack of facility with which to copy an arbitrary subclass of Managed.
                //
                PropertyAccessor pac;
                
                pac = sourceObject.getPropertyAccessor();
                
                // Reads the source's helper as an ordinary named property through its property
                // accessor; a value that is not a ManagedImpl raises ClassCastException, handled
                // by the generic catch.
                sourceManagedProxy = ( ManagedImpl ) pac.getPropertyByName( "managedProxy" );
                
            }//try{...}
            
            catch ( RemoteException ex ) {
                
                // Rethrown unchanged so the generic catch below cannot rewrap it.
                throw ex;
                
            }//catch( RemoteException ...)
            
            catch ( IllegalArgumentException ex ) {
                
                // Keeps the class-compatibility message from above instead of replacing it with
                // the generic one.
                throw ex;
                
            }//catch( IllegalArgumentException ...)
            
            catch ( Exception ex ) {
                
                // sourceObjectOID is non-null here, since the null case threw
                // IllegalArgumentException, which the clause above catches.
                throw new IllegalArgumentException( "Error accessing managedProxy for class: " + sourceObjectOID.getObjectClassName() );
                
            }//catch( Exception ...)
            
        }//if( sourceObject instanceof ManagedObjectImpl...) else
        
        
        // A null source helper, for example from a property read that returned null, leaves this
        // object cleared from the start.
        if ( sourceManagedProxy != null ) {
            
            managedProxy = copyManagedProxy( sourceManagedProxy );
            
            // Binds the copy to this object; without it the copy would stay bound to whatever
            // object the source helper was bound to.
            managedProxy.setProxyFor(this);
            
        }//if( sourceManagedProxy != null)
        
        
    }//ManagedObjectImpl()
    
    
    /**
     * A null OID throws NullPointerException, and an object that is not a ManagedObject throws
     * ClassCastException before the copy rules above apply.
     */
    public ManagedObjectImpl( OID sourceObjectOID ) throws RemoteException {
        
        this( (ManagedObject)sourceObjectOID.getObject() );
        
    }//ManagedObjectImpl()
    
    
    /**
     * Leaves managedProxy null, so until a subclass assigns it getOID returns null and every
     * checkManagedProxy-based method throws ObjectNotFoundException.
     */
    protected ManagedObjectImpl( boolean x ) throws RemoteException {
        
        
    }//ManagedObjectImpl()
    
    
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        
        ObjectInputStream.GetField fields;
        
        // readFields takes all of this class's serializable fields from the stream; defaulted
        // reports true when the stream's class description lacked the named field.
        fields = in.readFields();
        
        if ( fields.defaulted( "managedProxy" ) ) {
            
            OID oid;
            PropertyChangeSupport propertyChangeSupport;
            
            oid = ( OID ) fields.get( "oid", null );
            propertyChangeSupport = ( PropertyChangeSupport ) fields.get( "propertyChangeSupport", null );
            
            // A stream without a support object gets a fresh one sourced at this instance, so
            // listeners can still be added after reading.
            if ( propertyChangeSupport == null ) {
                
                propertyChangeSupport = new PropertyChangeSupport( this );
                
            }//if( propertyChangeSupport == null)
            
            // Rebuilds the helper from the two separate fields so the rest of the class can rely
            // on managedProxy alone.
            managedProxy = new ManagedImpl( oid, propertyChangeSupport );
            
        } else {
            
            // The usual path: the helper written by writeObject is read back as is.
            managedProxy = ( ManagedImpl ) fields.get( "managedProxy", null );
            
        }//if( fields.defaulted("managedProxy")) else
        
    }//readObject()
    
    
    private void writeObject( ObjectOutputStream out ) throws IOException {
        
        
        // Writes managedProxy under its field name, which is exactly what the non-defaulted branch
        // of readObject reads back.
        out.defaultWriteObject();
        
        
    }//writeObject()
    
    
    /**
     * Unlike checkManagedProxy, this returns null after clear instead of throwing.
     */
    public ManagedImpl getManagedProxy() {
        
        return managedProxy;
        
    }//getManagedProxy()
    
    
    /** Returns the managed proxy associated with this object if it exists. Otherwise, throws an <code>ObjectNotFoundException</code>.
     * @return An instance of <code>ManagedImpl</code> that will be used as the Managed proxy for this object (or derived object).
     * @throws ObjectNotFoundException if the managed proxy is <code>null</code>.
     */
    protected ManagedImpl checkManagedProxy() throws ObjectNotFoundException {
        
        if ( managedProxy == null ) {
            
            throw new ObjectNotFoundException( "No proxy" );
            
        }//if( managedProxy == null )
        
        return managedProxy;
        
    }//checkManagedProxy()
    
    
    public <T> OID<T> getOID() {
        
        // Returns null rather than throwing, which the copy constructor uses to reject cleared
        // sources.
        return ( managedProxy == null ) ? null : managedProxy.getOID();
        
    }//getOID()
    
    
    /**
     * The object of this workspace that a remote reference handed in by a client stands for, else
     * obj itself. On Java 17 a remote reference is a dynamic proxy, which equals no local object
     * (an rmic stub equalled it), so collections of local objects are searched with what this
     * returns.
     */
    protected Object local( Object obj ) {
        
        try {
            
            // Only arguments that are both a dynamic Proxy and Managed are looked up, keyed by the
            // OID they report; anything else, null included, comes back as passed.
            return ( obj instanceof Proxy && obj instanceof Managed ) ? getWorkspace().getObjectManager().getObject( ((Managed)obj).getOID() ) : obj;
            
        } catch ( RemoteException ex ) {
            
            // A failed lookup falls back to the original reference, so a search simply finds no
            // local match rather than failing.
            return obj;
            
        }//try{...}catch( RemoteException ...)
        
    }//local()
    
    
    public void setOID( OID oid ) throws UnsupportedOperationException {
        
        // Unlike the property methods, a cleared object rejects a new OID with an unchecked
        // exception rather than ObjectNotFoundException.
        if ( managedProxy == null ) {
            
            throw new UnsupportedOperationException( "Cannot set OID of deleted Managed Object" );
            
        }//if( managedProxy == null)
        
        managedProxy.setOID( oid );
        
    }//setOID()
    
    
    public WorkspaceImpl getWorkspace() throws ObjectNotFoundException {
        
        // Throws ObjectNotFoundException when cleared, and ClassCastException if the helper's
        // workspace is not a WorkspaceImpl.
        return ( WorkspaceImpl ) checkManagedProxy().getWorkspace();
        
    }//getWorkspace()
    
    
    public ServiceID getWorkspaceID() throws ObjectNotFoundException {
        
        return checkManagedProxy().getWorkspaceID();
        
    }//getWorkspaceID()
    
    
    public PropertyChangeListenerAccessor getPropertyAccessor() throws ObjectNotFoundException {
        
        return checkManagedProxy().getPropertyAccessor();
        
    }//getPropertyAccessor()
    
    
    public Accessor getAccessor( String accessorClassName ) throws ObjectNotFoundException, ClassNotFoundException {
        
        return checkManagedProxy().getAccessor( accessorClassName );
        
    }//getAccessor()
    
    
    public Accessor getExistingAccessor( String accessorClassName ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getExistingAccessor( accessorClassName );
        
    }//getExistingAccessor()
    
    
    public void clear() throws RemoteException {
        
        if ( managedProxy != null ) {
            
            // The helper is cleared before the reference is dropped; a second call finds null and
            // does nothing.
            managedProxy.clear();
            managedProxy = null;
            
        }//if( managedProxy != null)
        
    }//clear()
    
    
    /**
     * Like the listener and fire methods below, this drops the call on a cleared object rather
     * than raising ObjectNotFoundException.
     */
    public void markModified() {
        
        if ( managedProxy != null ) {
            
            managedProxy.markModified();
            
        }//if( managedProxy != null)
        
    }//markModified()
    
    
    /**
     * Listeners are held by the helper, so after clear they go with it and no further events reach
     * them.
     */
    public void addPropertyChangeListener( PropertyChangeListener pcl ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.addPropertyChangeListener( pcl );
            
        }//if( managedProxy != null)
        
    }//addPropertyChangeListener()
    
    
    public void addPropertyChangeListener( String propName, PropertyChangeListener pcl ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.addPropertyChangeListener( propName, pcl );
            
        }//if( managedProxy != null)
        
    }//addPropertyChangeListener()
    
    
    public void removePropertyChangeListener( PropertyChangeListener pcl ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.removePropertyChangeListener( pcl );
            
        }//if( managedProxy != null)
        
    }//removePropertyChangeListener()
    
    
    public void removePropertyChangeListener( String propName, PropertyChangeListener pcl ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.removePropertyChangeListener( propName, pcl );
            
        }//if( managedProxy != null)
        
    }//removePropertyChangeListener()
    
    
    public void firePropertyChange( String propertyName, Object oldValue, Object newValue ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.firePropertyChange( propertyName, oldValue, newValue );
            
        }//if( managedProxy != null)
        
    }//firePropertyChange()
    
    
    public void firePropertyChange( String propertyName, int oldValue, int newValue ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.firePropertyChange( propertyName, oldValue, newValue );
            
        }//if( managedProxy != null)
        
    }//firePropertyChange()
    
    
    public void firePropertyChange( String propertyName, boolean oldValue, boolean newValue ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.firePropertyChange( propertyName, oldValue, newValue );
            
        }//if( managedProxy != null)
        
    }//firePropertyChange()
    
    
    public void firePropertyChange( PropertyChangeEvent pce ) {
        
        if ( managedProxy != null ) {
            
            managedProxy.firePropertyChange( pce );
            
        }//if( managedProxy != null)
        
    }//firePropertyChange()
    
    
    /**
     * Copies the given proxy by cloning it if possible, otherwise through its public copy constructor.
     */
    protected static ManagedImpl copyManagedProxy( ManagedImpl sourceManagedProxy ) {
        
        ManagedImpl managedProxy;
        
        managedProxy = null;
        
        // Cloning is tried first; a CloneNotSupportedException is swallowed so the constructor
        // path below still gets a chance.
        if ( sourceManagedProxy instanceof Cloneable ) {
            
            try {
                
                managedProxy = ( ManagedImpl ) sourceManagedProxy.clone();
                
                return managedProxy;
                
            }//try{...}
            
            catch ( CloneNotSupportedException e ) {
                
            }//catch( CloneNotSupportedException ...)
            
        }//if( sourceManagedProxy instanceof Cloneable)
        
        
        Class sourceManagedProxyClass;
        
        sourceManagedProxyClass = sourceManagedProxy.getClass();
        
        try {
            //a ManagedImpl instance that cannot be cloned *must* provide a public constructor of the signature: ManagedImpl( [classOfManagedProxy] )
            //according to the javadoc of Class.getConstructor(...):
            //"Returns a Constructor object that reflects the specified public constructor of the class represented by this Class object.
            //The parameterTypes parameter is an array of Class objects that identify the constructor's formal parameter types, in declared order."
            //
            Class[] parameterTypes = { sourceManagedProxyClass };
            
            // getConstructor matches parameter types exactly: a helper class FooImpl needs public
            // FooImpl(FooImpl), and a FooImpl(ManagedImpl) constructor is not found, ending in
            // NoSuchMethodException.
            Constructor constructor = sourceManagedProxyClass.getConstructor( parameterTypes );
            
            Object[] parameters = { sourceManagedProxy };
            
            managedProxy = ( ManagedImpl ) constructor.newInstance( parameters );
            
            return managedProxy;
            
        }//try{...}
        
        catch ( Exception ex ) {
            
            IllegalArgumentException ex2;
            
            // Any reflection failure, whether a missing constructor, access or instantiation
            // error, becomes an IllegalArgumentException carrying the class name, with the
            // original attached as cause.
            ex2 = new IllegalArgumentException( "Cannot copy managedProxy of class: " + sourceManagedProxyClass.getName() );
            
            ex2.initCause( ex );
            
            throw ex2;
            
        }//catch( Exception ...)
        
        
    }//copyManagedProxy()
    
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        
        try {
            
            //uses super.clone() to make a shallow copy, then copies managedProxy
            //
            ManagedObjectImpl aClone;
            
            // UnicastRemoteObject's clone also exports the copy as its own remote object; the
            // field copy is shallow, so aClone briefly shares this helper.
            aClone = ( ManagedObjectImpl ) super.clone();
            
            //clear the shallow copy of the managedProxy (that was cloned by super.clone(), so that resources are not shared between this and aClone)
            //
            aClone.managedProxy = null;
            
            
            //
            //copy cloned managedProxy
            //
            
            if ( managedProxy != null ) {
                
                // A cleared original leaves aClone.managedProxy null, though getWorkspace below
                // then fails and the clone is never returned.
                aClone.managedProxy = copyManagedProxy( managedProxy );
                
            }//if( managedProxy != null)
            
            
            //
            //add to object management
            //
            ObjectManager om;
            OID cloneOID;
            
            // Throws ObjectNotFoundException for a cleared original, which the generic catch turns
            // into CloneNotSupportedException.
            om = getWorkspace().getObjectManager();
            
            // Registration comes after the helper copy so the ObjectManager receives a clone with
            // its own state; the returned OID is then used to copy this object's properties,
            // looked up by this object's OID.
            cloneOID = om.addObject( aClone );
            
            
            //copy all properties of this object to the clone
            //
            cloneOID.setAllObjectProperties( getOID() );
            
            
            //
            //aClone stays in management of the ObjectManager
            //
            
            
            return aClone;
            
        }//try{...}
        
        catch ( CloneNotSupportedException ex ) {
            
            // Failures from super.clone pass through without rewrapping.
            throw ex;
            
        }//catch( CloneNotSupportedException ...)
        
        
        catch ( Exception ex ) {
            
            CloneNotSupportedException ex2;
            
            // Any other failure reports this object's runtime class name, with the original kept
            // as cause.
            ex2 = new CloneNotSupportedException( getClass().getName() );
            
            ex2.initCause( ex );
            
            throw ex2;
            
        }//catch( Exception ...)
        
        
    }//clone()
    
    
    public Object getPropertyByName( String key ) throws ObjectNotFoundException {
        
        // A String name is treated as an ordinary key, so name and key lookups share one path.
        return getProperty( key );
        
    }//getPropertyByName()
    
    
    public Object getProperty( Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getProperty( key );
        
    }//getProperty()
    
    
    public Object getProperty( Object context, Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getProperty( context, key );
        
    }//getProperty()
    
    
    public Map<?, ?> getProperties() throws ObjectNotFoundException {
        
        return checkManagedProxy().getProperties();
        
    }//getProperties()
    
    
    public Map<?, ?> getProperties( Object context ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getProperties( context );
        
    }//getProperties()
    
    
    public Map<?, AlliancePropertyDescriptor> getAlliancePropertyDescriptors() throws ObjectNotFoundException {
        
        return checkManagedProxy().getAlliancePropertyDescriptors();
        
    }//getAlliancePropertyDescriptors()
    
    
    public Map<?, AlliancePropertyDescriptor> getAlliancePropertyDescriptors( Object context ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getAlliancePropertyDescriptors( context );
        
    }//getAlliancePropertyDescriptors()
    
    
    public AlliancePropertyDescriptor getAlliancePropertyDescriptor( Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getAlliancePropertyDescriptor( key );
        
    }//getAlliancePropertyDescriptor()
    
    
    public AlliancePropertyDescriptor getAlliancePropertyDescriptor( Object context, Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().getAlliancePropertyDescriptor( context, key );
        
    }//getAlliancePropertyDescriptor()
    
    
    /**
     * Only the Map-based plain setters and the single-property setters declare
     * ObjectNotStorableException; the setAll and OID variants do not.
     */
    public void setProperties( Map properties ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        checkManagedProxy().setProperties( properties );
        
    }//setProperties()
    
    
    public void setProperties( Object context, Map properties ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        checkManagedProxy().setProperties( context, properties );
        
    }//setProperties()
    
    
    public void setProperties( OID sourceOID ) throws ObjectNotFoundException {
        
        checkManagedProxy().setProperties( sourceOID );
        
    }//setProperties()
    
    
    public void setAlliancePropertyDescriptors( Object context, Map apdMap ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAlliancePropertyDescriptors( context, apdMap );
        
    }//setAlliancePropertyDescriptors()
    
    
    public void setAlliancePropertyDescriptors( Map apdMap ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAlliancePropertyDescriptors( apdMap );
        
    }//setAlliancePropertyDescriptors()
    
    
    public void setAllProperties( OID sourceOID ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAllProperties( sourceOID );
        
    }//setAllProperties()
    
    
    public void setAllProperties( Map properties ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAllProperties( properties );
        
    }//setAllProperties()
    
    
    public void setAllProperties( Object context, Map properties ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAllProperties( context, properties );
        
    }//setAllProperties()
    
    
    public void setAllAlliancePropertyDescriptors( Object context, Map apdMap ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAllAlliancePropertyDescriptors( context, apdMap );
        
    }//setAllAlliancePropertyDescriptors()
    
    
    public void setAllAlliancePropertyDescriptors( Map apdMap ) throws ObjectNotFoundException {
        
        checkManagedProxy().setAllAlliancePropertyDescriptors( apdMap );
        
    }//setAllAlliancePropertyDescriptors()
    
    
    public Object setPropertyByName( String key, Object value ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        // Same delegation as getPropertyByName: the name is passed on as a plain key.
        return setProperty( key, value );
        
    }//setPropertyByName()
    
    
    public Object setProperty( Object key, Object value ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        return checkManagedProxy().setProperty( key, value );
        
    }//setProperty()
    
    
    public Object setPropertyWithType( Object key, String type, Object value ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        return checkManagedProxy().setPropertyWithType( key, type, value );
        
    }//setPropertyWithType()
    
    
    public Object setProperty( Object context, Object key, Object value ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        return checkManagedProxy().setProperty( context, key, value );
        
    }//setProperty()
    
    
    public Object setPropertyWithType( Object context, Object key, String type, Object value ) throws ObjectNotFoundException, ObjectNotStorableException {
        
        return checkManagedProxy().setPropertyWithType( context, key, type, value );
        
    }//setPropertyWithType()
    
    
    public AlliancePropertyDescriptor setAlliancePropertyDescriptor( AlliancePropertyDescriptor apd ) throws ObjectNotFoundException {
        
        return checkManagedProxy().setAlliancePropertyDescriptor( apd );
        
    }//setAlliancePropertyDescriptor()
    
    
    public AlliancePropertyDescriptor setAlliancePropertyDescriptor( Object context, AlliancePropertyDescriptor apd ) throws ObjectNotFoundException {
        
        return checkManagedProxy().setAlliancePropertyDescriptor( context, apd );
        
    }//setAlliancePropertyDescriptor()
    
    
    /**
     * Declares only RemoteException, yet a cleared object still fails through checkManagedProxy's
     * ObjectNotFoundException.
     */
    public boolean hasProperties() throws RemoteException {
        
        return checkManagedProxy().hasProperties();
        
    }//hasProperties()
    
    
    public boolean hasProperties( Object context ) throws RemoteException {
        
        return checkManagedProxy().hasProperties( context );
        
    }//hasProperties()
    
    
    public boolean hasProperty( Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().hasProperty( key );
        
    }//hasProperty()
    
    
    public boolean hasProperty( Object context, Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().hasProperty( context, key );
        
    }//hasProperty()
    
    
    public Object removeProperty( Object key ) throws ObjectNotFoundException {
        
        // Returns whatever value the helper reports for the removed key.
        return checkManagedProxy().removeProperty( key );
        
    }//removeProperty()
    
    
    public Object removeProperty( Object context, Object key ) throws ObjectNotFoundException {
        
        return checkManagedProxy().removeProperty( context, key );
        
    }//removeProperty()
    
    
    public void clearProperties() throws ObjectNotFoundException {
        
        checkManagedProxy().clearProperties();
        
    }//clearProperties()
    
    
    public void clearProperties( Object context ) throws ObjectNotFoundException {
        
        // Both clear variants leave the object itself usable; only clear() detaches the helper.
        checkManagedProxy().clearProperties( context );
        
    }//clearProperties()
    
    
}//ManagedObjectImpl
