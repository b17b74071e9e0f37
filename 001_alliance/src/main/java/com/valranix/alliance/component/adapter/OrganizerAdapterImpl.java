package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.example.swing.draw.RootPaneContainerOSIWrapper;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.java.osi.OSIToolkit;
import com.objectshare.java.osi.wrapper.ContainerOSIWrapper;

import java.awt.Color;
import java.awt.Container;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jini.core.lookup.ServiceID;

/**
 * An implementation class for components that act as "organizers" for other components,
 * keeping a ComponentAdapterImpl for each child ObjectReference.<p>
 */
public abstract class OrganizerAdapterImpl extends ComponentAdapterImpl implements OrganizerAdapter, BeanContextMembershipListener, ChangeListener {
  /**
   * Changing this value makes instances serialized with the current value unreadable.
   */
  static final long serialVersionUID = -2701920144256743562L;

  static {
    // These registrations run once, when the class loads and before any instance exists. Each maps
    // a Swing container type to the OSI wrapper OSIToolkit uses for it. RootPaneContainer gets its
    // own wrapper class.
    OSIToolkit.addComponentWrapper(Container.class, ContainerOSIWrapper.class);
    OSIToolkit.addComponentWrapper(JPanel.class, ContainerOSIWrapper.class);
    OSIToolkit.addComponentWrapper(JLayeredPane.class, ContainerOSIWrapper.class);
    OSIToolkit.addComponentWrapper(JRootPane.class, ContainerOSIWrapper.class);
    OSIToolkit.addComponentWrapper(JScrollPane.class, ContainerOSIWrapper.class);
    OSIToolkit.addComponentWrapper(RootPaneContainer.class, RootPaneContainerOSIWrapper.class);
  }

  protected static final OID NO_PREFERRED_VIEW_OID;
  static {
    NO_PREFERRED_VIEW_OID = null;
  }


  protected static Color defaultDrawingBackground;
  static {
    // Pale yellow, RGB 255, 255, 224.
    defaultDrawingBackground = new Color(255, 255, 224);
  }


  public OrganizerAdapterImpl() throws RemoteException {
    super();
  }


  //------------------------------------------------------
  //  getDrawingCanvas()
  /**
   * Returns the drawing canvas of this organizer, or null if it has none.
   */
  public abstract GFDrawingCanvas getDrawingCanvas();

  /**
   * Convenience method for getting the manager of getDrawingCanvas().
   */
  public GFDrawingManager getDrawingManager() {
    GFDrawingCanvas canvas = getDrawingCanvas();
    // A subclass without a canvas yields no manager.
    return (canvas == null) ? null : canvas.getManager();
  }


  //------------------------------------------------------
  //  GFDrawingListener
  public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    // Subclasses that accept drawing-tool creation must override this. The default rejects every
    // creation event.
    throw new UnsupportedOperationException("Method must be overridden by a subclass");
  }

  //------------------------------------------------------
  //  GFCreationListener

  public void toolCreatingChildGO(GFCreatingGOEvent anEvent) {}
  /**
   * Child-creation callbacks are accepted and ignored by default.
   */
  public void toolCreatedChildGO(GFCreationToolEvent anEvent) {}
  public void toolChildGOCreationCompleted(GFCreationToolEvent anEvent) {}


  //------------------------------------------------------
  //  getChildAdapter()
  public ComponentAdapterImpl getChildAdapter(OID<? extends ObjectReference> childReferenceOID) {
    // Returns null when no adapter is mapped to this reference.
    return childComponentAdapterMap.get(childReferenceOID);
  }

  //------------------------------------------------------
  //  getChildAdapters()
  public Collection<? extends ComponentAdapter> getChildAdapters() {
    // This is a live, read-only view of the map, so later additions and removals show through.
    // Iterating it while children are added or removed is not allowed.
    return Collections.unmodifiableCollection(childComponentAdapterMap.values());
  }

  //------------------------------------------------------
  //  getObjectView()

  /**
   * Returns the view of this organizer as an OrganizerView; throws a
   * ClassCastException if the view is not an OrganizerView.
   *
   * Note that this is a convenience method for
   * getObjectViewOID().getObject(), which may involve
   * a remote object fetch.
   */
  public OrganizerView getObjectView() throws RemoteException {
    // Each call fetches the object again through the OID, which may be remote. A view of another
    // type raises a ClassCastException.
    return (OrganizerView)objectViewOID.getObject();
  }

  //------------------------------------------------------
  //  setContext(OID, OID)
  public void setContext(OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> objectReferenceOID)
  throws RemoteException, UnsupportedOperationException {
    // The base context is set first, and only then is the accessor added. The accessor class is
    // named by a string and loaded at runtime, so a missing class is only reported. setContext
    // still returns normally in that case.
    super.setContext(objectViewOID, objectReferenceOID);

    // this registers as a listener to the model's BeanContext interface:
    // to manage its children
    try {
      addModelAccessor("com.valranix.alliance.component.accessor.BeanContextMembershipListenerAccessorImpl");
    } catch (ClassNotFoundException ex) {
      MessageHandler.error(ex);
    }
  }

  //------------------------------------------------------
  // findChildView util methods

  /**
   * Returns the first view of the given reference in the workspace whose
   * creator is the given principal, or any view if principal is null.
   */
  protected OID<? extends ObjectView> findChildView(OID<? extends ObjectReference> objectReferenceOID, Workspace workspace, Principal principal)
  throws RemoteException {
    Set<OID<? extends ObjectView>> viewsForOR = workspace.getViewManager().getViews(objectReferenceOID);
    for (OID<? extends ObjectView> viewOID : viewsForOR) {
      // The view's "creator" property is compared with equals, so a view with no creator matches
      // only when principal is null. Which view counts as first depends on the iteration order of
      // the set returned by the view manager.
      Principal creator = (Principal)viewOID.getObjectProperty("creator");
      if (principal != null && !principal.equals(creator)) continue;
      return viewOID;
    }
    return null;
  }

  /**
   * Returns the first view of the resolved object of the given reference in
   * the workspace whose creator is the given principal, or any view if
   * principal is null.
   */
  protected OID<? extends ObjectView> findChildViewForResolvedObject(OID<? extends ObjectReference> objectReferenceOID, Workspace workspace, Principal principal)
  throws RemoteException {
    Set<OID<? extends ObjectView>> viewsForResolvedObject = workspace.getViewManager().getViewsForResolvedObject(objectReferenceOID);
    for (OID<? extends ObjectView> viewOID : viewsForResolvedObject) {
      Principal creator = (Principal)viewOID.getObjectProperty("creator");
      if (principal != null && !principal.equals(creator)) continue;
      return viewOID;
    }
    return null;
  }

  /**
   * Called when we must add a new child view.  Searches the
   * workspaces involved for a view of this child, first of the
   * reference and then of its resolved object, optionally
   * filtered by the creator Principal of each workspace.
   */
  protected OID<? extends ObjectView> findChildView(OID<? extends ObjectReference> objectReferenceOID, boolean forUser)
  throws RemoteException {
    // first look at the view workspace of this OrganizerAdapter's OrganizerView
    ServiceID orgViewWSID = getViewWorkspaceID();
    Workspace orgViewWS = getViewWorkspace();
    // With forUser set, each workspace is filtered by its own principal: the view principal here,
    // the child workspace's principal below, and the model principal last. Without forUser, any
    // creator matches.
    Principal orgViewWSPrincipal = (forUser) ? getViewPrincipal() : null;
    OID<? extends ObjectView> viewOID = findChildView(objectReferenceOID, orgViewWS, orgViewWSPrincipal);
    if (viewOID != null) return viewOID;

    // then look at the child model workspace for a viewOID if different from the above
    ServiceID childModelWSID = objectReferenceOID.getResolvedObjectWorkspaceID();
    Workspace childModelWS = objectReferenceOID.getResolvedObjectWorkspace();
    Principal childModelWSPrincipal = (forUser) ? getWorkspacePrincipal(childModelWSID) : null;
    // When the IDs match, this workspace was already searched above, and viewOID is still null at
    // this point.
    if (!childModelWSID.equals(orgViewWSID)) {
      viewOID = findChildView(objectReferenceOID, childModelWS, childModelWSPrincipal);
    }
    if (viewOID != null) return viewOID;

    // then look for a viewOID at the model's workspace of this OrganizerAdapter's OrganizerView
    ServiceID orgModelWSID = getModelWorkspaceID();
    Workspace orgModelWS = getModelWorkspace();
    Principal orgModelWSPrincipal = (forUser) ? getModelPrincipal() : null;
    // This is searched only when it differs from both the view workspace and the child model
    // workspace.
    if (!orgModelWSID.equals(orgViewWSID) && !orgModelWSID.equals(childModelWSID)) {
      viewOID = findChildView(objectReferenceOID, orgModelWS, orgModelWSPrincipal);
    }
    if (viewOID != null) return viewOID;

    // no view of the reference found so far: look for views of its resolved object

    // find a view of the resolved object in the view workspace of this OrganizerAdapter's OrganizerView
    viewOID = findChildViewForResolvedObject(objectReferenceOID, orgViewWS, orgViewWSPrincipal);
    if (viewOID != null) return viewOID;

    // then look at the child model workspace for a viewOID if different from the above
    if (!childModelWSID.equals(orgViewWSID)) {
      viewOID = findChildViewForResolvedObject(objectReferenceOID, childModelWS, childModelWSPrincipal);
    }
    if (viewOID != null) return viewOID;

    // then look for a viewOID at the model's workspace of this OrganizerAdapter's OrganizerView
    if (!orgModelWSID.equals(orgViewWSID) && !orgModelWSID.equals(childModelWSID)) {
      viewOID = findChildViewForResolvedObject(objectReferenceOID, orgModelWS, orgModelWSPrincipal);
    }
    if (viewOID != null) return viewOID;

    return null;
  }

  /**
   * Gets the preferred view of the given objectRefOID of a child of this OrganizerAdapterImpl.
   * Defaults to returning null, meaning no preference.
   */
  protected OID<? extends ObjectView> getPreferredViewOfObject(OID<? extends ObjectReference> objectRefOID) {
    // null means this organizer has no preference, so the lookup goes on to its parent.
    return null;
  }

  /**
   * Returns the preferred view to set for an object of the given ObjectReference.
   * Asks this OrganizerAdapter and then each of its parents in turn,
   * returning the first preferred view found, or null if none.
   */
  protected OID<? extends ObjectView> findPreferredViewOfObject(OID<? extends ObjectReference> objectRefOID) {
    return findPreferredViewOfObject(objectRefOID, this);
  }

  /**
   * The walk starts at orgCA and moves up through parent adapters. The nearest organizer that
   * returns a non-null view wins, so a child organizer's preference overrides its ancestors'.
   */
  protected OID<? extends ObjectView> findPreferredViewOfObject(OID<? extends ObjectReference> objectRefOID, OrganizerAdapterImpl orgCA) {
    OrganizerAdapterImpl parentCA = orgCA;
    while (parentCA != null) {
      OID<? extends ObjectView> viewOID = parentCA.getPreferredViewOfObject(objectRefOID);
      if (viewOID != null) {
        return (viewOID == NO_PREFERRED_VIEW_OID) ? null : viewOID;
      }
      parentCA = parentCA.getParentComponentAdapter();
    }
    return null;
  }


  /**
   * A subclass should overload and return the type of its Organizer
   */
  @SuppressWarnings("unchecked")
  public OID<OrganizerView> getObjectViewOID() {
    // The cast is unchecked. A view that is not an OrganizerView fails only later, where the
    // result is used as one.
    return (OID<OrganizerView>)super.getObjectViewOID();
  }

  //------------------------------------------------------
  // clear()
  public void clear() {
    // The loop runs over a copy of the values, so a child's clear() that changes
    // childComponentAdapterMap cannot disturb it. Children are cleared first, then the map is
    // emptied, and the base clear() runs last.
    Set<ComponentAdapterImpl> childCASet = new HashSet<ComponentAdapterImpl>(childComponentAdapterMap.values());
    for (ComponentAdapterImpl ca : childCASet) {
      ca.clear();
    }
    childComponentAdapterMap.clear();
    super.clear();
  }


  //------------------------------------------------------
  // support for adding new ComponentAdapterImpls for child objects

  protected HashMap<OID<? extends ObjectReference>, ComponentAdapterImpl> childComponentAdapterMap = new HashMap<OID<? extends ObjectReference>, ComponentAdapterImpl>();

  /**
   * Return a new ComponentAdapterImpl of adapterClassName
   * for the given objectViewOID and objectReferenceOID,
   * where both have already been properly validated by
   * whatever convention the subclass chooses to conform to.
   * <p>
   * Put a strong ref in the childComponentAdapterMap at
   * objectReferenceOID.
   */
  public ComponentAdapterImpl basicNewChild(String adapterClassName, OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> modelReferenceOID)
  throws ClassCastException, ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // The adapter class is loaded through the view's workspace, not this organizer's.
    ComponentAdapterImpl ca = (ComponentAdapterImpl)ClassID.instantiate(objectViewOID.getObjectWorkspace(), adapterClassName); 
    // Any adapter already mapped to the same reference is replaced here and is not cleared. The
    // entry is made before setContext, so an exception from setContext leaves the new adapter in
    // the map with its parent already set.
    childComponentAdapterMap.put(modelReferenceOID, ca);
    // The parent is set before setContext, so the child's context setup can already reach this
    // organizer through getParentComponentAdapter().
    ca.setParentComponentAdapter(this);
    ca.setContext(objectViewOID, modelReferenceOID);
    return ca;
  }


  /**
   * Return the given OID if it is an ObjectReference, otherwise
   * get an ObjectReference to its resolved object from the model
   * and set its creator.
   */
  protected OID<? extends ObjectReference> getObjectReferenceOIDForNewChild(OID<?> objectOrReferenceOID)
  throws RemoteException {
    try {
      // An ObjectReference is returned unchanged. If its class cannot be checked, the error is
      // reported and the OID is wrapped in a new reference as if it were a plain object.
      if (objectOrReferenceOID.isObjectInstanceOf(ObjectReference.class.getName())) {
        return (OID<? extends ObjectReference>)objectOrReferenceOID;
      }
    } catch (ClassNotFoundException ex) {MessageHandler.error(ex);}
    // The model object must be an Organizer, otherwise a ClassCastException is thrown. The new
    // reference's creator is the model principal, not the view principal.
    Organizer org = (Organizer)getModelObject();
    OID<? extends ObjectReference> objectReferenceOID = org.getObjectReferenceOIDFromOrganizer(objectOrReferenceOID.getResolvedObjectOID());
    objectReferenceOID.setObjectProperty("creator", getModelPrincipal());
    return objectReferenceOID;
  }


  /**
   * Gets the ObjectReference for the given object or reference,
   * adds objectViewOID as its child view in this organizer's
   * OrganizerView and returns a new ComponentAdapterImpl of
   * adapterClassName created by basicNewChild().
   */
  public ComponentAdapterImpl newChild(String adapterClassName, OID<? extends ObjectView> objectViewOID, OID<?> modelOrReferenceOID)
  throws ClassCastException, ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    OID<? extends ObjectReference> objectReferenceOID = getObjectReferenceOIDForNewChild(modelOrReferenceOID);
    OID<OrganizerView> organizerViewOID = getObjectViewOID();
    OrganizerView organizerView = organizerViewOID.getObject();
    // The child view is recorded in the OrganizerView before the adapter exists. If basicNewChild
    // then fails, that view stays recorded. Unlike the five-argument newChild, this method does
    // not look for an existing child view first.
    organizerView.addChildView(objectReferenceOID, objectViewOID);
    return basicNewChild(adapterClassName, objectViewOID, objectReferenceOID);
  }


  /**
   * When successful, returns a ComponentAdapterImpl of the
   * view's getComponentAdapterClassName() if it
   * is specified, otherwise adapterClassName
   */
  public ComponentAdapterImpl newChildForComponentAdapter(String adapterClassName, OID<? extends ObjectView> objectViewOID, OID<?> objectOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    ObjectView view = objectViewOID.getObject();
    String ovAdapterClassName = view.getComponentAdapterClassName();
    // A class name stored on the view takes precedence over adapterClassName.
    if (ovAdapterClassName != null) adapterClassName = ovAdapterClassName;

    return newChild(adapterClassName, objectViewOID, objectOrReferenceOID);
  }


  /**
   * Get or create a view for the given object or reference,
   * using viewArgs if a new view has to be created, and
   * return a ComponentAdapterImpl of adapterClassName
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponentAdapter(String adapterClassName, OID<?> modelOrReferenceOID, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // Both model and component class names are passed as "", so adapterClassName is used unless
    // the view names its own class.
    return newChild("", adapterClassName, "", modelOrReferenceOID, viewArgs);
  }


  /**
   * Get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of componentAdapterClassName
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponentAdapter(String componentAdapterClassName, OID<?> objectOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForComponentAdapter(componentAdapterClassName, objectOrReferenceOID, (Map)null);
  }


  /**
   * Create a new object of modelClassName, wrap it in an ObjectReference,
   * then get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of componentAdapterClassName
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponentAdapter(String modelClassName, String componentAdapterClassName, Map<String, ?> modelArgs, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    OID<?> objectOID = createChildObject(modelClassName, modelArgs);
    return newChildForComponentAdapter(componentAdapterClassName, objectOID, viewArgs);
  }


  /**
   * Create a new object of modelClassName, wrap it in an ObjectReference,
   * then get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of componentAdapterClassName
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponentAdapter(String modelClassName, String componentAdapterClassName, Map<String, ?> modelArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForComponentAdapter(modelClassName, componentAdapterClassName, modelArgs, null);
  }


  /**
   * Create a new object of modelClassName, wrap it in an ObjectReference,
   * then get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of componentAdapterClassName
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponentAdapter(String modelClassName, String componentAdapterClassName) 
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForComponentAdapter(modelClassName, componentAdapterClassName, null);
  }


  /**
   * Returns a ComponentAdapterImpl of the
   * OVAdapterClassName if defined in objectViewOID
   * otherwise adapterClassName
   * computed from modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(String modelClassName, OID<? extends ObjectView> objectViewOID, OID<?> modelOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    ObjectView view = objectViewOID.getObject();
    String adapterClassName = view.getComponentAdapterClassName();
    if (adapterClassName == null) {
      TypeManager tm = objectViewOID.getObjectWorkspace().getTypeManager();
      // The component class name comes first and the model class name second, as in newChild. Only
      // the model side is given here.
      adapterClassName = tm.getBestComponentAdapterTypeName("", modelClassName);
    }
    return newChild(adapterClassName, objectViewOID, modelOrReferenceOID);
  }


  /**
   * Returns a ComponentAdapterImpl of the OVAdapterClassName
   * if defined in objectViewOID, otherwise of a best-fitting
   * componentAdapter type computed from the resolved object's class,
   * set into this parent using this object's (org's) newChild().
   * If objectViewOID is null, a view is found or created as in
   * newChildForModel(OID, Map).
   */
  public ComponentAdapterImpl newChildForModel(OID<? extends ObjectView> objectViewOID, OID<?> objectOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    if (objectViewOID == null) {
      return newChildForModel(objectOrReferenceOID, (Map)null);
    }
    // The adapter type is chosen from the class of the resolved object, not from the reference.
    String modelClassName = objectOrReferenceOID.getResolvedObjectClassName();
    return newChildForModel(modelClassName, objectViewOID, objectOrReferenceOID);
  }


  /**
   * Returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   * The optional viewArgs name/value pairs are passed to the 
   * implementation version of newChild().
   */
  public ComponentAdapterImpl newChildForModel(String modelClassName, OID<?> modelOrReferenceOID, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // adapterClassName is passed as "", so a best-fit type is computed unless the view names one.
    return newChild(modelClassName, "", "", modelOrReferenceOID, viewArgs);
  }


  /**
   * Get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(String modelClassName, OID<?> modelOrReferenceOID)
   throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForModel(modelClassName, modelOrReferenceOID, (Map)null);
  }


  /**
   * Create a new object of modelClassName, wrap it in an ObjectReference,
   * get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(String modelClassName, Map<String, ?> modelArgs, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    OID<?> objectOID = createChildObject(modelClassName, modelArgs);
    return newChildForModel(modelClassName, objectOID, viewArgs);
  }


  /**
   * Create a new object of modelClassName, wrap it in an ObjectReference,
   * get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(String modelClassName, Map<String, ?> modelArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForModel(modelClassName, modelArgs, null);
  }


  /**
   * Create a new object of modelClassName, wrap it in an ObjectReference,
   * get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(String modelClassName)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // The cast is required. A bare null would fit both newChildForModel(String, OID) and
    // newChildForModel(String, Map), and the call would not compile as ambiguous.
    return newChildForModel(modelClassName, (Map)null);
  }


  /**
   * Returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(OID<?> objectOrReferenceOID, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    String modelClassName = objectOrReferenceOID.getResolvedObjectClassName();
    return newChildForModel(modelClassName, objectOrReferenceOID, viewArgs);
  }


  /**
   * Get or create a view that is compatible with this organizers
   * own view and returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from the modelClassName,
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModel(OID<?> modelOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForModel(modelOrReferenceOID, (Map)null);
  }


  /**
   * When successful, returns a ComponentAdapterImpl of the
   * OVAdapterClassName if defined in objectViewOID otherwise
   * adapterClassName computed from ( componentClassName, "" ),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponent(String componentClassName, OID<? extends ObjectView> objectViewOID, OID<?> modelOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    ObjectView view = objectViewOID.getObject();
    String adapterClassName = view.getComponentAdapterClassName();
    if (adapterClassName == null) {
      TypeManager tm = objectViewOID.getObjectWorkspace().getTypeManager();
      // Only the component side is given here. The model name is "".
      adapterClassName = tm.getBestComponentAdapterTypeName(componentClassName, "");
    }
    return newChild(adapterClassName, objectViewOID, modelOrReferenceOID);
  }


  /**
   * Returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from ( "", componentClassName ),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponent(String componentClassName, OID<?> modelOrReferenceOID, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // The model class name is passed as "", so only componentClassName guides the best-fit lookup.
    return newChildForModelAndComponent("", componentClassName, modelOrReferenceOID, viewArgs);
  }


  /**
   * Returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type computed from ( "", componentClassName ),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForComponent(String componentClassName, OID<?> modelOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForComponent(componentClassName, modelOrReferenceOID, (Map)null);
  }


  /**
   * Create a new object of modelClassName,
   * then returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type set into this parent using this object's (org's)
   * newChild().
   * The optional viewArgs name/value pairs are passed to the
   * implementation version of newChild().
   */
  public ComponentAdapterImpl newChildForComponent(String modelClassName, String componentClassName, Map<String, ?> modelArgs, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    OID objectOID = createChildObject(modelClassName, modelArgs);
    return newChildForComponent(componentClassName, objectOID, viewArgs);
  }


  /**
   * Create a new object of modelClassName,
   * then returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type set into this parent using this object's (org's)
   * newChild().
   */
  public ComponentAdapterImpl newChildForComponent(String modelClassName, String componentClassName, Map<String, ?> modelArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForComponent(modelClassName, componentClassName, modelArgs, null);
  }

  /**
   * Create a new object of modelClassName,
   * then returns a ComponentAdapterImpl of a best-fitting
   * componentAdapter type set into this parent using this object's (org's)
   * newChild().
   */
  public ComponentAdapterImpl newChildForComponent(String modelClassName, String componentClassName)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForComponent(modelClassName, componentClassName, null);
  }

  /**
   * When successful, returns a ComponentAdapterImpl of the
   * OVAdapterClassName if defined in objectViewOID otherwise
   * adapterClassName computed from ( model/componentClassName ),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModelAndComponent(String modelClassName, String componentClassName, OID<? extends ObjectView> objectViewOID, OID<?> objectOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    ObjectView view = objectViewOID.getObject();
    String adapterClassName = view.getComponentAdapterClassName();
    if (adapterClassName == null) {
      TypeManager tm = objectViewOID.getObjectWorkspace().getTypeManager();
      // The component class name comes first and the model class name second.
      adapterClassName = tm.getBestComponentAdapterTypeName(componentClassName, modelClassName);
    }
    return newChild(adapterClassName, objectViewOID, objectOrReferenceOID);
  }


  /**
   * Returns a ComponentAdapterImpl of a best-fitting componentAdapter
   * type computed from (model/componentClassName), set into this parent
   * using the general newChild().
   */
  public ComponentAdapterImpl newChildForModelAndComponent(String modelClassName, String componentClassName, OID<?> objectOrReferenceOID, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // The adapter class name is passed as null. newChild treats null like "" and then falls back
    // to a best-fit lookup.
    return newChild(modelClassName, null, componentClassName, objectOrReferenceOID, viewArgs);
  }


  /**
   * Gets the ObjectReference for the given object or reference and its
   * child view in this organizer's OrganizerView.  If there is none, uses
   * a preferred view, else a deep copy of an existing view of the child,
   * else a new view created with viewArgs.  Returns a ComponentAdapterImpl
   * of the view's adapter class, or of componentAdapterClassName, or of a
   * best-fitting type for (model/componentClassName).
   */
  public ComponentAdapterImpl newChild(String modelClassName, String componentAdapterClassName, String componentClassName, OID<?> modelOrReferenceOID, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    OID<? extends ObjectReference> objectReferenceOID = getObjectReferenceOIDForNewChild(modelOrReferenceOID);
    OrganizerView organizerView = getObjectView();
    // An existing child view for this reference is reused, so a second call for the same reference
    // builds a new adapter on the same view.
    OID<? extends ObjectView> objectViewOID = organizerView.getChildView(objectReferenceOID);
    if (objectViewOID == null) {
      // Only a view taken from a preferred-view lookup is recorded as a child view in this step. A
      // null result falls through to copying or creating a view.
      objectViewOID = findPreferredViewOfObject(objectReferenceOID);
      if (objectViewOID != null) organizerView.addChildView(objectReferenceOID, objectViewOID);
    }
    if (objectViewOID == null) {
      // create a new viewOID here
      // for now, always make a deep copy view of any existing child view
      OID copyFromObjectViewOID = findChildView(objectReferenceOID, true);
      if (copyFromObjectViewOID == null) {
        copyFromObjectViewOID = findChildView(objectReferenceOID, false);
      }
      if (copyFromObjectViewOID != null) {
        ObjectProps newViewArgs = new ObjectProps(getViewPrincipal());
        newViewArgs.put("deepCopyOfView", copyFromObjectViewOID);
        objectViewOID = organizerView.addChildView(objectReferenceOID, newViewArgs);
      } else {
        // viewArgs reach only this path, where no view of the reference or of its resolved object
        // exists in any workspace searched.
        objectViewOID = organizerView.addChildView(objectReferenceOID, viewArgs);
      }
      // The creator is stamped only on views made here. Reused and preferred views keep their
      // creator.
      objectViewOID.setObjectProperty("creator", getViewPrincipal());
    }

    // The precedence is: the view's own adapter class, then a non-empty componentAdapterClassName,
    // then a best fit for (componentClassName, modelClassName). null and "" count as the same
    // here.
    String ovAdapterClassName = objectViewOID.getObject().getComponentAdapterClassName(); 
    if (ovAdapterClassName != null) {
      componentAdapterClassName = ovAdapterClassName;
    } else if (componentAdapterClassName == null || componentAdapterClassName.length() == 0) {
      TypeManager tm = objectViewOID.getObjectWorkspace().getTypeManager();
      componentAdapterClassName = tm.getBestComponentAdapterTypeName(componentClassName, modelClassName);     
    }
    return basicNewChild(componentAdapterClassName, objectViewOID, objectReferenceOID);
  }


  /**
   * Get or create a view that is compatible with both this organizers
   * own view and the given modelClassName component of a best-fitting
   * componentAdapter type computed from (model/componentClassName),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModelAndComponent(String modelClassName, String componentClassName, OID<?> objectOrReferenceOID)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForModelAndComponent(modelClassName, componentClassName, objectOrReferenceOID, (Map)null);
  }


  /**
   * Create a new object of modelClassName, then:
   * get or create a view that is compatible with both this organizers
   * own view and the given modelClassName component of a best-fitting
   * componentAdapter type computed from (model/componentClassName),
   * set into this parent using this object's (org's) newChild().
   * <p>
   * The optional viewArgs name/value pairs are passed to the
   * implementation version of newChild().
   */
  public ComponentAdapterImpl newChildForModelAndComponent(String modelClassName, String componentClassName, Map<String, ?> modelArgs, Map<String, ?> viewArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    OID objectOID = createChildObject(modelClassName, modelArgs);
    return newChildForModelAndComponent(modelClassName, componentClassName, objectOID, viewArgs);
  }


  /**
   * Create a new object of modelClassName, then:
   * get or create a view that is compatible with both this organizers
   * own view and the given modelClassName component of a best-fitting
   * componentAdapter type computed from (model/componentClassName),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModelAndComponent(String modelClassName, String componentClassName, Map<String, ?> modelArgs)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    return newChildForModelAndComponent(modelClassName, componentClassName, modelArgs, null);
  }


  /**
   * Create a new object of modelClassName, then:
   * get or create a view that is compatible with both this organizers
   * own view and the given modelClassName component of a best-fitting
   * componentAdapter type computed from (model/componentClassName),
   * set into this parent using this object's (org's) newChild().
   */
  public ComponentAdapterImpl newChildForModelAndComponent(String modelClassName, String componentClassName)
  throws ClassNotFoundException, ClassCastException, IOException, IllegalAccessException, InstantiationException, RemoteException, UnsupportedOperationException {
    // The cast is required. A bare null would fit both the (String, String, OID) and the (String,
    // String, Map) overloads of newChildForModelAndComponent.
    return newChildForModelAndComponent(modelClassName, componentClassName, (Map)null);
  }


  /**
   * Handles the beancontextservice adding objects to its beancontext.
   * Passes the OIDs of the added ObjectReferences to addChildren().
   */
  public void childrenAdded(BeanContextMembershipEvent bcme) {
    // This adapts the event's ObjectReference members to their OIDs, so addChildren can work on
    // references alone. hasNext caches one element in nextOID, so calling hasNext repeatedly does
    // not consume members. A RemoteException from getOID is reported, and that member is skipped.
    Iterator<OID<? extends ObjectReference>> objectReferenceOIDItr = new Iterator<OID<? extends ObjectReference>>() {
      // The event's iterator is untyped, so every member is assumed to be an ObjectReference. Any
      // other member raises a ClassCastException in hasNext.
      Iterator<ObjectReference> i = bcme.iterator();
      OID<? extends ObjectReference> nextOID = null;
      public boolean hasNext() {
        if (nextOID == null) {
          if (!i.hasNext()) return false;
          try {
            nextOID = i.next().getOID();
          } catch (RemoteException e) {
            MessageHandler.error(e);
            return hasNext();
          }
        }
        return true;
      }
      public OID<? extends ObjectReference> next() {
        if (!hasNext()) throw new NoSuchElementException();
        OID<? extends ObjectReference> or = nextOID;
        nextOID = null;
        return or;
      }
      public void remove() {i.remove();}
    };
    addChildren(objectReferenceOIDItr);
  }


  /**
   * Handles the beancontextservice removing objects from its beancontext.
   */
  public void childrenRemoved(BeanContextMembershipEvent bcme) {
    // This works the same way as the adapter in childrenAdded. A RemoteException from getOID is
    // reported, and that member is skipped.
    Iterator<OID<? extends ObjectReference>> objectReferenceOIDItr = new Iterator<OID<? extends ObjectReference>>() {
      Iterator<? extends ObjectReference> i = bcme.iterator();
      OID<? extends ObjectReference> nextOID = null;
      public boolean hasNext() {
        if (nextOID == null) {
          if (!i.hasNext()) return false;
          try {
            nextOID = i.next().getOID();
          } catch (RemoteException e) {
            MessageHandler.error(e);
            return hasNext();
          }
        }
        return true;
      }
      public OID<? extends ObjectReference> next() {
        if (!hasNext()) throw new NoSuchElementException();
        OID<? extends ObjectReference> or = nextOID;
        nextOID = null;
        return or;
      }
      public void remove() {i.remove();}
    };
    removeChildren(objectReferenceOIDItr);
  }


  /**
   * Adds all non-link children not yet added,
   * then adds the children that are links.
   */
  public void addChildren(Iterator<OID<? extends ObjectReference>> objectReferenceOIDItr) {
    // An empty iterator returns before the link set is allocated.
    if (!objectReferenceOIDItr.hasNext()) return;
    Set<OID<? extends ObjectReference>> links = new HashSet<OID<? extends ObjectReference>>();
    // Non-link children are added in this pass. Links are collected and added only after every
    // non-link child in the batch. A RemoteException for one reference is reported, and the loop
    // goes on with the next one.
    while (objectReferenceOIDItr.hasNext()) {
      try {
        OID<? extends ObjectReference> objectReferenceOID = objectReferenceOIDItr.next();
        // null entries are reported and skipped, not passed to addChild.
        if (objectReferenceOID == null) {
          MessageHandler.error("Missing child object detected -- skipping");
          continue;
        }
        // A reference that already has an adapter is skipped, so adding the same child again does
        // nothing.
        if (childComponentAdapterMap.get(objectReferenceOID) != null) {
          continue;
        }

        if (objectReferenceOID.getObjectWorkspace().getLinkManager().isLink(objectReferenceOID)) {
          links.add(objectReferenceOID);
          continue;
        }
        addChild(objectReferenceOID);
      } catch (RemoteException ex) {
        MessageHandler.error(ex);
      }
    }

    // now add the link children
    for (OID<? extends ObjectReference> linkRefOID : links) {
      try {
        addChild(linkRefOID);
      } catch (RemoteException ex) {
        MessageHandler.error(ex);
      }
    }
  }


  /**
   * Adds a child component adapter for the given ObjectReference.
   */
  public abstract void addChild(OID<? extends ObjectReference> objectReferenceOID)
  throws RemoteException;


  /**
   * This convenience implementation removes the ComponentAdapterImpl
   * and invokes its clear() method.
   */
  protected void basicRemoveChild(OID<? extends ObjectReference> objectReferenceOID) {
    ComponentAdapterImpl childca = childComponentAdapterMap.get(objectReferenceOID);
    if (childca == null) return;
    // The entry is removed before clear() runs, so getChildAdapter no longer finds the child while
    // it clears itself. A reference with no adapter, including null, is ignored.
    childComponentAdapterMap.remove(objectReferenceOID);
    childca.clear(); // do this last
  }


  /**
   * Removes the child component adapter for the given ObjectReference.
   */
  public void removeChild(OID<? extends ObjectReference> objectReferenceOID) {
    // Subclasses may override this. removeChildren and childrenRemoved both go through it.
    basicRemoveChild(objectReferenceOID);
  }

  /**
   * Replaces the child component adapter for the given ObjectReference.
   */
  public abstract void replaceChild(OID<? extends ObjectReference> objectReferenceOID)
  throws RemoteException;


  /**
   * Removes the child of each given ObjectReference via removeChild().
   */
  public void removeChildren(Iterator<OID<? extends ObjectReference>> objectReferenceOIDItr) {
     // Each reference goes to removeChild in turn. With the default removeChild, null and unknown
     // references are ignored.
     while (objectReferenceOIDItr.hasNext()) {
      OID<? extends ObjectReference> objectReferenceOID = objectReferenceOIDItr.next();
      removeChild(objectReferenceOID);
    }
  }


  /**
   * Child component adapter resize handler.
   */
  public abstract void childReshaped(ComponentAdapterImpl child, Object value, int type);

  /**
   * ChangeListener implementation; the default does nothing.
   */
  public void stateChanged(ChangeEvent e) {}

}
