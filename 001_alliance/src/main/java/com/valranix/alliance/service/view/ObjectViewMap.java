/*
 * Keeps a two-way many-to-many index between view OIDs and the object OIDs they show:
 * objectViewMap goes from view to objects and objectReferenceMap from object to views. The add and
 * remove methods update both maps together under the instance lock and drop a key once its set
 * becomes empty. The bulk removals copy a key's set and then call the pairwise removeView for each
 * member. Queries return copies or Collections.emptySet, and the resolved variants pass each OID
 * through getResolvedObjectOID. Both maps are written by default serialization.
 */
package com.valranix.alliance.service.view;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the ObjectView map. It provides
 * thread safe facilities for registering and unregistering
 * workspace ObjectViews with workspace ObjectReference.
 */
public class ObjectViewMap implements Serializable
{
    static final long serialVersionUID=-7718128855798088821L;

    /**
     * Package-private, so code that accesses the maps directly bypasses the lock the methods take.
     */
    Map<OID<? extends ObjectView>, Set<OID<?>>> objectViewMap=new HashMap<OID<? extends ObjectView>, Set<OID<?>>>();
    Map<OID<?>, Set<OID<? extends ObjectView>>> objectReferenceMap=new HashMap<OID<?>, Set<OID<? extends ObjectView>>>();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    @SuppressWarnings("unchecked")
    public boolean addView(OID<?> objectOID, OID<? extends ObjectView> objectViewOID) throws IllegalArgumentException
    {
        synchronized (this) {
            boolean addedToViewMap=true;

            if (objectViewMap.containsKey(objectViewOID)) {
                Set<OID<?>> references=objectViewMap.get(objectViewOID);

                addedToViewMap=references.add(objectOID);
            }
            else {
                HashSet<OID<?>> objOIDs=new HashSet<OID<?>>();

                objectViewMap.put(objectViewOID, objOIDs);

                addedToViewMap=objOIDs.add(objectOID);
            }

            boolean addedToReferenceMap=true;

            if (objectReferenceMap.containsKey(objectOID)) {
                Set<OID<? extends ObjectView>> views=objectReferenceMap.get(objectOID);

                addedToReferenceMap=views.add(objectViewOID);
            }
            else {
                Set<OID<? extends ObjectView>> views=new HashSet<OID<? extends ObjectView>>();

                objectReferenceMap.put(objectOID, views);

                addedToReferenceMap=views.add(objectViewOID);
            }

            return (addedToViewMap && addedToReferenceMap);
        }
    }
    
    public boolean removeView(OID<?> objectOID, OID<? extends ObjectView> objectViewOID)
    {
        synchronized (this) {
            boolean viewMapped=true;

            if (objectViewMap.containsKey(objectViewOID)) {
                Set<OID<?>> objs=objectViewMap.get(objectViewOID);
                objs.remove(objectOID);
                
                // Dropping empty sets keeps the rule that a present key has at least one link,
                // which hasObjectsForView relies on.
                if (objs.isEmpty())
                    objectViewMap.remove(objectViewOID);
            }
            else {
                viewMapped=false;
            }

            boolean objectMapped=true;

            if (objectReferenceMap.containsKey(objectOID)) {
                Set<OID<? extends ObjectView>> views=objectReferenceMap.get(objectOID);
                views.remove(objectViewOID);

                if (views.isEmpty())
                    objectReferenceMap.remove(objectOID);
            }
            else {
                objectMapped=false;
            }

            return (viewMapped && objectMapped);
        }
    }

    public boolean removeView(OID<? extends ObjectView> objectViewOID)
    {
        boolean rval=true;

        synchronized (this) {
            if (!objectViewMap.containsKey(objectViewOID))
                return false;

            // Iterates a copy because the pairwise removal edits this set and can delete it from
            // the map.
            Set<OID<?>> references=new HashSet<OID<?>>(objectViewMap.get(objectViewOID));

            for (OID<?> objectOID : references) {
                rval&=removeView(objectOID, objectViewOID);
            }
        }

        return rval;
    }

    public Set<OID<? extends ObjectView>> removeObjects(OID<?> objectOID)
    {
        synchronized (this) {
            if (!objectReferenceMap.containsKey(objectOID))
                return Collections.emptySet();

            Set<OID<? extends ObjectView>> views=new HashSet<OID<? extends ObjectView>>(objectReferenceMap.get(objectOID));

            Iterator<OID<? extends ObjectView>> viewItr=views.iterator();

            while (viewItr.hasNext()) {
                OID<? extends ObjectView> objectViewOID=viewItr.next();

                if (removeView(objectOID, objectViewOID)==false) {
                    viewItr.remove();
                }
            }

            return views;
        }
    }
    
    /**
     * Because empty sets are pruned, this is true exactly when the view has at least one object;
     * unlike the other queries, it reads without taking the lock.
     */
    public boolean hasObjectsForView(OID<? extends ObjectView> objectViewOID)
    {
        return (objectViewMap.containsKey(objectViewOID));
    }

    public Set<OID<?>> getObjectsForView(OID<? extends ObjectView> objectViewOID)
    {
        synchronized (this) {
            if (objectViewMap.containsKey(objectViewOID)) {
                Set<OID<?>> objs=objectViewMap.get(objectViewOID);
    
                return new HashSet<OID<?>>(objs);
            }
    
            return Collections.emptySet();
        }
    }
    
    public Set<OID<?>> getResolvedObjectsForView(OID<? extends ObjectView> objectViewOID) throws RemoteException
    {
        synchronized (this) {
            if (objectViewMap.containsKey(objectViewOID)) {
                Set<OID<?>> objs=objectViewMap.get(objectViewOID);
                Set<OID<?>> resolvedObjs=new HashSet<OID<?>>();
                
                for (OID<?> objOID : objs) {
                    resolvedObjs.add(objOID.getResolvedObjectOID());
                }
    
                return resolvedObjs;
            }
    
            return Collections.emptySet();
        }
    }

    public Set<OID<? extends ObjectView>> getViews(OID<?> objectOID)
    {
        synchronized (this) {
            if (objectReferenceMap.containsKey(objectOID)) {
                Set<OID<? extends ObjectView>> views=objectReferenceMap.get(objectOID);

                if (views!=null)
                    return new HashSet<OID<? extends ObjectView>>(views);
            }

            return Collections.emptySet();
        }
    }

    public Set<OID<? extends ObjectView>> getViewsForResolvedObject(OID<?> objectOID)
    {
        Set<OID<? extends ObjectView>> views;

        synchronized (this) {
            views=new HashSet<OID<? extends ObjectView>>();

            try {
                OID<?> resolvedOID=objectOID.getResolvedObjectOID();

                for (Map.Entry<OID<?>, Set<OID<? extends ObjectView>>> entry : objectReferenceMap.entrySet()) {
                    OID<?> objOID=entry.getKey();
                    
                    try {
                        if (objOID.getResolvedObjectOID().equals(resolvedOID))
                            views.addAll(entry.getValue());
                    }
                    catch (RemoteException ex) {
                    }
                }
            }
            catch (RemoteException ex) {
            }
        }
        
        return views;
    }

    public void clear()
    {
        synchronized (this) {
            objectViewMap.clear();
            objectReferenceMap.clear();
        }
    }

    public void dump() throws RemoteException
    {
        synchronized (this) {
            MessageHandler.debug("ObjectView->ObjectReference(Set) Map:"); 
            Set<Map.Entry<OID<? extends ObjectView>, Set<OID<?>>>> viewSet=objectViewMap.entrySet();
            Iterator<Map.Entry<OID<? extends ObjectView>, Set<OID<?>>>> viewItr=viewSet.iterator();

            while (viewItr.hasNext()) {
                Map.Entry<OID<? extends ObjectView>, Set<OID<?>>> view=viewItr.next();
                OID<? extends ObjectView> viewOID=view.getKey();
                ObjectView viewObj=viewOID.getObject();

                if (viewObj!=null)
                    MessageHandler.debug("  Object View: "+viewOID+" ("+viewObj.getComponentAdapterClassName()+")");
                else
                    MessageHandler.debug("  Object View: "+viewOID+" (null ComponentAdapter)");

                Set<OID<?>> objSet=view.getValue();
                Iterator<OID<?>> objItr=objSet.iterator();

                while (objItr.hasNext()) {
                    OID<?> objectOID=objItr.next();

                    if (objectOID!=null) {
                        OID<?> resolvedOID=objectOID.getResolvedObjectOID();
                        
                        if (!objectOID.equals(resolvedOID))
                            MessageHandler.debug("    Object Reference: "+objectOID+" ("+objectOID.getObjectClassName()+")");
    
                        if (resolvedOID!=null)
                            MessageHandler.debug("      Object Model: "+resolvedOID+" ("+resolvedOID.getObjectClassName()+")");
                        else
                            MessageHandler.debug("      Object Model: (null ObjectOID)");
                    }
                    else {
                        MessageHandler.debug("      Object Model: (null ObjectOID)");
                    }
                }
            }

            MessageHandler.debug("\nObjectReference->ObjectView(Set) Map:"); 

            Set<Map.Entry<OID<?>, Set<OID<? extends ObjectView>>>> objSet=objectReferenceMap.entrySet();
            Iterator<Map.Entry<OID<?>, Set<OID<? extends ObjectView>>>> objItr=objSet.iterator();

            while (objItr.hasNext()) {
                Map.Entry<OID<?>, Set<OID<? extends ObjectView>>> entry=objItr.next();
                OID<?> objectOID=entry.getKey();

                if (objectOID!=null) {
                    OID<?> resolvedOID=objectOID.getResolvedObjectOID();
                    
                    if (!objectOID.equals(resolvedOID)) {
                        MessageHandler.debug("  Object Reference: "+objectOID+" ("+objectOID.getObjectClassName()+")");                    
                    }
    
                    if (resolvedOID!=null) {
                        try
                        {
                            MessageHandler.debug("    Object Model: "+objectOID+" ("+
                                                 (resolvedOID.isObjectInstanceOf(ObjectView.class.getName()) ? "View name entry: " : "")+
                                                   (resolvedOID.getObjectClassName())+")");
                        }
                        catch (ClassNotFoundException ex)
                        {
                            MessageHandler.debug("    Object Model: "+objectOID+" ("+(resolvedOID.getObjectClassName())+")");                    
                        }
                    }
                    else {
                        MessageHandler.debug("    Object Model: (null ObjectOID)");
                    }
                }
                else {
                    MessageHandler.debug("    Object Model: (null ObjectOID)");
                }

                Set<OID<? extends ObjectView>> aviewSet=entry.getValue();
                Iterator<OID<? extends ObjectView>> aviewItr=aviewSet.iterator();

                while (aviewItr.hasNext()) {
                    OID<? extends ObjectView> viewOID=aviewItr.next();
                    ObjectView viewObj=viewOID.getObject();

                    if (viewObj!=null)
                        MessageHandler.debug("      Object View: "+viewOID+" (for CA: "+viewObj.getComponentAdapterClassName()+")");
                    else
                        MessageHandler.debug("      Object View: "+viewOID+" (null ComponentAdapter)");
                }
            }
        }
    }
}
