/*
 * Implements the view by storing properties through ManagedObjectImpl and sending each changed
 * property or extent to the attached component adapters through AsyncCallback. Callbacks are
 * queued with this view as the target, or run at once when synchronousNotification is on. caMap
 * holds the attached adapters with their view principals and is the set each broadcast walks. Each
 * adapter is registered with RemoteResourceManagerImpl so that its removal as a remote resource
 * calls remoteResourceRemoved and detaches it. A RemoteException from an adapter during delivery
 * is handled as a lost client connection.
 */
package com.valranix.alliance.service.view;

import com.valranix.alliance.component.adapter.ComponentAdapter;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedPropertyChangeEvent;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.object.event.ObjectNotStorableException;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.Callback;
import com.valranix.alliance.service.workspace.RemoteResourceManagerImpl;
import com.valranix.alliance.service.workspace.event.RemoteResourceEvent;
import com.valranix.alliance.service.workspace.event.RemoteResourceListener;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.StringComparator;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class represents a smart-handle implementation that perform actions
 * defined and managed by an associated Component Adapter. It provides
 * methods to add, remove and manage locally stored properties.<p><p>
 *
 * For ObjectViews associated with component adapters, changes in
 * component adapter properties are reflected by local
 * property changes, and vice-versa.
 */
public class ObjectViewImpl extends ManagedObjectImpl implements ObjectView, Serializable, EventListener, RemoteResourceListener
{
    static final long serialVersionUID = 1356135220064097890L;
    /**
     * Transient, so it is false again after deserialization; while true, callbacks run with
     * AsyncCallback.SYNCHRONOUS as the target instead of being queued under this view.
     */
    protected transient boolean synchronousNotification=false;
    /**
     * Maps each attached adapter to the principal it reported when attached. Being transient, the
     * map is empty after deserialization, and adapters are not attached again until
     * addComponentAdapter is called.
     */
    protected transient Map<ComponentAdapter, Principal> caMap=new HashMap<ComponentAdapter, Principal>();
    /**
     * Opaque extent stored as given; setExtent ignores null, and reset leaves this value
     * unchanged.
     */
    private Object extent=null;
    /**
     * Null means no adapter class is fixed yet; reset returns it to null so a different class can
     * be attached.
     */
    private String caClassName=null;

    public ObjectViewImpl() throws RemoteException
    {
        super();
    }

    /**
     * For a Serializable class, deserialization does not run field initializers, so caMap would
     * stay null without this assignment.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        caMap=new HashMap<ComponentAdapter, Principal>();
        synchronousNotification=false;

        // Reads only this class's stream fields; a field that is absent from the stream comes back
        // with the supplied default of null.
        ObjectInputStream.GetField fields=in.readFields();

        try
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> properties=(Map<String, Object>)fields.get("properties", null);

            if (properties!=null)
                setProperties(properties);
        }
        catch (IllegalArgumentException ex)
        {
            // The stream carries no properties field
        }

        extent=fields.get("extent", null);
        caClassName=(String)fields.get("caClassName", null);
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    @Override
    public ViewManager getViewManager() throws RemoteException
    {
        return getWorkspace().getViewManager();
    }
    
    /**
     * Reports the mode that decides whether property and extent changes are queued or delivered
     * immediately.
     */
    public boolean isSynchronousNotification()
    {
        return synchronousNotification;
    }

    /**
     * Switching to synchronous first flushes the callbacks already queued under this view, so
     * earlier deferred changes reach adapters before any delivered directly; switching off only
     * changes the flag, and setting the current value does nothing.
     */
    public void setSynchronousNotification(boolean synchronousNotification)
    {
        if (synchronousNotification!=this.synchronousNotification)
        {
            if (synchronousNotification)
                AsyncCallback.flushCallbacks(this);

            this.synchronousNotification=synchronousNotification;
        }
    }

    public void flushNotifications()
    {
        AsyncCallback.flushCallbacks(this);
    }

    /**
     * The link is held by the ViewManager, not by this object, and the returned boolean is the
     * ViewManager's result.
     */
    @Override
    public boolean addObject(OID<?> objectOID) throws RemoteException
    {
        return getViewManager().addView(objectOID, getOID());
    }

    @Override
    public boolean removeObject(OID<?> objectOID) throws RemoteException
    {
        return getViewManager().removeView(objectOID, getOID());
    }

    /**
     * Queued callbacks are flushed before reset detaches the adapters and clears the properties,
     * so pending deliveries finish first.
     */
    @Override
    public void clear() throws RemoteException
    {
        super.clear();
        AsyncCallback.flushCallbacks(this);
        reset();
    }

    @Override
    public void reset()
    {
        if (caMap!=null)
        {
            RemoteResourceManagerImpl rrm=RemoteResourceManagerImpl.getRemoteResourceManager();

            for (ComponentAdapter ca : caMap.keySet())
                rrm.removeRemoteResourceListener(ca, this);

            caMap.clear();
        }

        try
        {
            clearProperties();
        }
        catch (ObjectNotFoundException ex)
        {
        }

        caClassName=null;
    }

    @Override
    public Map<OID<?>, Set<OID<OrganizerView>>> getParentViews() throws RemoteException
    {
        return getViewManager().getParentsForView(getOID());
    }

    /**
     * Returns a copy so a broadcast can walk it while a failed delivery, through connectionLost,
     * removes adapters from caMap.
     */
    public Set<ComponentAdapter> getComponentAdapters()
    {
        return new HashSet<ComponentAdapter>(caMap.keySet());
    }

    @Override
    public Set<Principal> getUsers()
    {
        Set<Principal> users=new TreeSet<Principal>(new StringComparator());

        users.addAll(caMap.values());

        return users;
    }

    @Override
    public Set<OID<?>> getObjects() throws RemoteException
    {
        return getViewManager().getObjectsForView(getOID());
    }
    
    @Override
    public Set<OID<?>> getResolvedObjects() throws RemoteException
    {
        return getViewManager().getResolvedObjectsForView(getOID());
    }

    public String getComponentAdapterClassName()
    {
        return caClassName;
    }

    @Override
    public void setComponentAdapterClassName(String caClassName) throws UnsupportedOperationException
    {
        if ((this.caClassName==null)||(caClassName.equals(this.caClassName)))
            this.caClassName=caClassName;
        else
            throw new UnsupportedOperationException("Component adapter must be of class "+this.caClassName+" instead of "+caClassName);
    }
    
    /**
     * Copies properties and extent from another view without calling reset, so attached adapters
     * and the fixed class name stay as they are; a RemoteException is reported through
     * MessageHandler instead of being thrown.
     */
    public void setViewLikeView(OID<? extends ObjectView> objectViewOID)
    {
        try
        {
            ObjectView view=(ObjectView)objectViewOID.getObject();
        
            setProperties(view.getProperties());
        
            extent=view.getExtent();
        }
        catch (RemoteException ex)
        {
            MessageHandler.error(ex);
        }
    }
    
    /**
     * Currently performs exactly the same copy as setViewLikeView.
     */
    public void setDeepViewLikeView(OID<? extends ObjectView> objectViewOID)
    {
        setViewLikeView(objectViewOID);
    }

    /**
     * Delegates to setCloneOfView, so a copy and a clone are the same operation.
     */
    public void setCopyOfView(OID<? extends ObjectView> objectViewOID) throws RemoteException
    {
        setCloneOfView(objectViewOID);
    }

    public void setCloneOfView(OID<? extends ObjectView> objectViewOID) throws RemoteException
    {
        // Reset runs first so that the source view's adapter class name can be adopted without an
        // UnsupportedOperationException from an earlier, different class.
        reset();

        ObjectView view=objectViewOID.getObject();

        setProperties(view.getProperties());

        String caClassName=view.getComponentAdapterClassName();

        // A source with no class name leaves this view's class name unset, because reset already
        // cleared it.
        if (caClassName!=null)
            setComponentAdapterClassName(caClassName);

        extent=view.getExtent();
    }
    
    /**
     * Through setCopyOfView this ends in setCloneOfView.
     */
    public void setDeepCopyOfView(OID<? extends ObjectView> objectViewOID) throws RemoteException
    {
        setCopyOfView(objectViewOID);
    }

    @Override
    public boolean addComponentAdapter(ComponentAdapter ca) throws RemoteException, UnsupportedOperationException
    {
        if (caMap.containsKey(ca))
            throw new UnsupportedOperationException("Component adapter already added");

        setComponentAdapterClassName(ca.getClassName());

        Principal caViewPrincipal=ca.getViewPrincipal();

        caMap.put(ca, caViewPrincipal);

        // Registering as a listener is what lets remoteResourceRemoved detach this adapter when
        // its remote resource goes away.
        RemoteResourceManagerImpl rrm=(RemoteResourceManagerImpl)getWorkspace().getWorkspaceServer().getRemoteResourceManager();

        rrm.addRemoteResourceListener(ca, this);

        return true;
    }

    @Override
    public boolean removeComponentAdapter(ComponentAdapter ca)
    {
        if (caMap==null)
            return false;

        if (!caMap.containsKey(ca))
            return false;

        caMap.remove(ca);

        RemoteResourceManagerImpl rrm=RemoteResourceManagerImpl.getRemoteResourceManager();

        rrm.removeRemoteResourceListener(ca, this);

        return true;
    }

    /**
     * If the manager knows a remote id for the adapter, every resource under that id is removed;
     * otherwise the adapter is detached directly.
     */
    private void connectionLost(RemoteException ex, ComponentAdapter ca)
    {
        MessageHandler.information("Connection lost to client, removing all traces to old client");

        RemoteResourceManagerImpl rrm=RemoteResourceManagerImpl.getRemoteResourceManager();

        Object remoteID=rrm.getRemoteID(ca);

        if (remoteID!=null)
            rrm.removeRemoteResources(remoteID);
        else
            removeRemoteResource(ca);
    }

    /**
     * setPropertyByName sets a locally cached property
     * in the ObjectView and propagates that new value to all
     * component adapters associated with this object view. If there is no
     * associated component adapter (where the object view represents the
     * only handle to an object), then the property is stored with no additional
     * processing. If there is an associated component adapter, the new property
     * value will be locally cached and then the new property value is propagated
     * to all connected component adpaters.
     *
     * @param   propertyName            The name of the property.
     * @param   propertyValue           The property value.
     * @return                          The property value.
     * @throws  ObjectNotFoundException if this ObjectView no longer exists.
     * @throws  ObjectNotStorableException if the property value can not be stored.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object setPropertyByName(String propertyName, Object propertyValue) throws ObjectNotFoundException, ObjectNotStorableException
    {
        // Returns early without notifying anyone when the property exists and the old and new
        // values are both null or equal. For example, a current "red" set to "red" returns "red"
        // with no callback. An absent property is always stored and broadcast, even when the value
        // is null.
        if (hasProperty(propertyName)) {
            Object currentPropertyValue=getPropertyByName(propertyName);
            
            if (currentPropertyValue==null) {
                if (propertyValue==null)
                    return currentPropertyValue;
            }
            else if (propertyValue!=null) {
                if (currentPropertyValue.equals(propertyValue))
                    return currentPropertyValue;
            }
        }
        
        // Whatever the superclass returns becomes the old value in the event sent to adapters.
        final Object currentPropertyValue=super.setPropertyByName(propertyName, propertyValue);

        Set<ComponentAdapter> copySet=getComponentAdapters();

        // One event, with this view as its source, is built and shared by every callback.
        final PropertyChangeEvent evt=new ManagedPropertyChangeEvent(this, propertyName, currentPropertyValue, propertyValue);

        Callback cb=new Callback()
        {
            public void executeCallback(Object arg)
            {
                ComponentAdapter ca=(ComponentAdapter)arg;

                try
                {
                    ca.setComponentProperty(evt);
                }
                catch (RemoteException ex)
                {
                    // A failed delivery detaches the failing client's adapter through
                    // connectionLost instead of propagating the exception.
                    connectionLost(ex, ca);
                }
            }
        };

        // In synchronous mode the callbacks run now; otherwise they are queued under this view
        // until flushed.
        Object target=(synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
        AsyncCallback.doCallbacks(target, cb, copySet.iterator());

        // Returns the new value, not the previous one.
        return propertyValue;
    }

    /**
     * setViewProperty sets a locally cached property
     * in the ObjectView WITHOUT propagating that new value to the
     * calling ComponentAdapter. This is similar to setPropertyByName,
     * except that the component adapter that sent the event is skipped.
     *
     * @param   evt                     The property change event; its propagation id is the source component adapter.
     * @return                          The property value.
     * @throws  ObjectNotFoundException if this ObjectView no longer exists.
     * @throws  ObjectNotStorableException if the property value can not be stored.
     */
    @SuppressWarnings("unchecked")
    public Object setViewProperty(PropertyChangeEvent evt) throws ObjectNotFoundException, ObjectNotStorableException
    {
        String propertyName=evt.getPropertyName();
        Object propertyValue=evt.getNewValue();
        // A null propagation id removes nothing from the copy below, so every attached adapter is
        // notified.
        ComponentAdapter sourceCA=(ComponentAdapter)evt.getPropagationId();
    
        // Uses the same unchanged-value check as setPropertyByName, so an echoed change that
        // matches the stored value stops here and is not relayed again.
        if (hasProperty(propertyName)) {
            Object currentPropertyValue=getPropertyByName(propertyName);
            
            if (currentPropertyValue==null) {
                if (propertyValue==null)
                    return currentPropertyValue;
            }
            else if (propertyValue!=null) {
                if (currentPropertyValue.equals(propertyValue))
                    return currentPropertyValue;
            }
        }
        
        super.setPropertyByName(propertyName, propertyValue);
        
        Set<ComponentAdapter> copySet=getComponentAdapters();

        // Now let's see if we can avoid the client that originally started the event
        // and not send it back.
        copySet.remove(sourceCA);

        // The incoming event is forwarded as received, so the other adapters see the sender's old
        // value rather than one read from this view.
        Callback cb=new Callback()
        {
            public void executeCallback(Object arg)
            {
                ComponentAdapter ca=(ComponentAdapter)arg;

                try
                {
                    ca.setComponentProperty(evt);
                }
                catch (RemoteException ex)
                {
                    connectionLost(ex, ca);
                }
            }
        };

        Object target=(synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
        AsyncCallback.doCallbacks(target, cb, copySet.iterator());
        
        return propertyValue;
    }

    /**
     * Uses the LEFTTOP anchor and passes no source adapter, so every attached adapter is told to
     * reshape.
     */
    public void setExtent(Object extent)
    {
        setExtent(extent, LEFTTOP, null);
    }

    @Override
    public void setExtent(Object extent, int anchorPoint, ComponentAdapter sourceCA)
    {
        // A null extent is ignored with no notification. A non-null extent is stored and broadcast
        // even when it equals the current one, because there is no equality check.
        if (extent==null)
            return;

        this.extent=extent;

        markModified();

        Set copySet=getComponentAdapters();

        // Now let's see if we can avoid the client that originally started the event
        // and not send it back.
        copySet.remove(sourceCA);

        Callback cb=new Callback()
        {
            public void executeCallback(Object arg)
            {
                ComponentAdapter ca=(ComponentAdapter)arg;

                try
                {
                    // The adapter receives the extent and anchor passed to this call, not a later
                    // value of the field.
                    ca.reshaped(extent, anchorPoint);
                }
                catch (RemoteException ex)
                {
                    connectionLost(ex, ca);
                }
            }
        };

        Object target=(synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
        AsyncCallback.doCallbacks(target, cb, copySet.iterator());
    }

    @Override
    public Object getExtent()
    {
        return extent;
    }

    @Override
    public void setRotation(Object angle, Object axis, ComponentAdapter sourceCA)
    {
    }

    @Override
    public Object getRotationAngle()
    {
        return null;
    }

    @Override
    public Object getRotationAxis()
    {
        return null;
    }

    @Override
    public void remoteResourceRemoved(RemoteResourceEvent e)
    {
        Object resource=e.getResource();

        removeRemoteResource(resource);
    }

    protected void removeRemoteResource(Object resource)
    {
        // Only ComponentAdapter resources are detached; anything else is logged as an error.
        if (resource instanceof ComponentAdapter)
            removeComponentAdapter((ComponentAdapter)resource);
        else
            MessageHandler.error("Unknown resource encountered resource="+resource);
    }
}
