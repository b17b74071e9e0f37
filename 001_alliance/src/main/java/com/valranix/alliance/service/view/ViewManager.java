/*
 * Declares the remote operations of a view service layered on WorkspaceManager: registering views
 * under a key and name, attaching views to and detaching them from objects, nesting views inside
 * organizer views, and querying those links in both directions. Every method may throw
 * RemoteException.
 */
package com.valranix.alliance.service.view;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

public interface ViewManager extends WorkspaceManager
{
   /**
    * Reserved name string shared by implementations and callers.
    */
   public static final String TEMPLATE_VIEW = "_TEMPLATE_VIEW_";

   /**
    * Registers a view OID under a key and name pair; the boolean reports whether the registration
    * was made.
    */
   public boolean setViewForName(
        Object key,
        Object name,
        OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public OID<? extends ObjectView> getViewForName(
        Object key,
        Object name)
        throws RemoteException;

   public void removeViewForName(
        Object key,
        Object name)
        throws RemoteException;

   /**
    * These overloads return a view OID for the object, the second taking a property map; the third
    * attaches an existing view and returns a boolean.
    */
   public OID<? extends ObjectView> addView(OID<?> objectOID)
        throws RemoteException;

   public OID<? extends ObjectView> addView(
        OID<?> objectOID,
        Map<String, ?> properties)
        throws RemoteException;

   public boolean addView(OID<?> objectOID, OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public boolean removeView(OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public boolean removeView(OID<?> objectOID, OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public boolean removeViews(OID<?> objectOID)
        throws RemoteException;

   // parent/child organizational view
   public OID<? extends ObjectView> addViewToParentView(
        OID<?> objectOID,
        OID<OrganizerView> parentViewOID)
        throws RemoteException;

   public OID<? extends ObjectView> addViewToParentView(
        OID<?> objectOID,
        OID<OrganizerView> parentViewOID,
        Map<String, ?> properties)
        throws RemoteException;

   public boolean addViewToParentView(
        OID<?> objectOID,
        OID<? extends ObjectView> viewOID,
        OID<OrganizerView> parentViewOID)
        throws RemoteException;

   /**
    * Returns a view OID, where OrganizerViewMap's method of the same name returns a boolean.
    */
   public OID<? extends ObjectView> removeViewFromParentView(
        OID<?> objectOID,
        OID<OrganizerView> parentViewOID)
        throws RemoteException;

   public Set<OID<?>> getObjectsForView(OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public Set<OID<?>> getResolvedObjectsForView(OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public Set<OID<? extends ObjectView>> getViews(
        OID<?> objectOID)
        throws RemoteException;

   public Set<OID<? extends ObjectView>> getViewsForResolvedObject(
        OID<?> objectRefOID)
        throws RemoteException;

   public OID<? extends ObjectView> getChildView(
        OID<?> objectOID,
        OID<OrganizerView> parentViewOID)
        throws RemoteException;

   public Set<OID<OrganizerView>> getParentViews(
        OID<?> objectOID,
        OID<? extends ObjectView> viewOID)
        throws RemoteException;

   public Map<OID<?>, OID<? extends ObjectView>> getChildrenForView(
        OID<OrganizerView> organizerViewOID)
        throws RemoteException;

   public Map<OID<?>, Set<OID<OrganizerView>>> getParentsForView(
        OID<? extends ObjectView> viewOID)
        throws RemoteException;

   /**
    * OrganizerViewMap offers a dump of the same name that writes its indexes to the debug log.
    */
   public void dump()
        throws RemoteException;
}
