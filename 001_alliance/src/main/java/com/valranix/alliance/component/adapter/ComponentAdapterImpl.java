package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.AccessorImpl;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl;
import com.valranix.alliance.component.client.gf.go.AnnotationSupport;
import com.valranix.alliance.component.client.gf.go.event.MouseEntryEvent;
import com.valranix.alliance.component.client.gf.go.event.MouseEntryListener;
import com.valranix.alliance.component.client.gf.tool.GF2DBorderXlateHandle;
import com.valranix.alliance.component.client.gf.tool.GF2DClickOrReshapeCreationHandle;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.client.propertysheet.PropertySheetAdapter;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.type.Converter;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.NotSerializable;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.connect.GFLocator;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.go.event.GF2DGORotatingEvent;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOHandleAdapter;
import com.objectshare.gf.go.event.GFGOHandleEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.tool.GF2DReshapeCreationHandle;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFFillColorHandle;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.MenuContainer;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Principal;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import net.jini.core.lookup.ServiceID;

/**
 * Instances represent the proxies between the client components (view) and objects (model). 
 * <p>
 * Initial treatment: In cases where portions of underlying objects are represented 
 * in the view, some proxies are considered "owned" by other proxies. However, instances 
 * are loosely coupled and persistence is at the individual object level. 
 */
public class ComponentAdapterImpl extends UnicastRemoteObject
implements NotSerializable, ComponentAdapter, GFCreationToolListener, PropertyChangeListener {
	static final long serialVersionUID = -7200171126974295913L;
	
	/**
	 * This is the client-side static drawing canvas identifier that is "in focus" (or last focus)
	 */
	protected static GFDrawingCanvas focusDrawingCanvas = null;

	/**
	 * Listener list for class
	 */
	protected static EventListenerList classListenerList = new EventListenerList();

	/**
	 * Client-side map of component adapters to their resource IDs. <br>
	 * Adapters without an entry use the resource ID of their parent (see getResourceID()).
	 */
	protected static Map<ComponentAdapterImpl,Serializable> resourceIDMap = new HashMap<ComponentAdapterImpl,Serializable>();

	// instance variables
	
	/**
	 * Listener list for this instance (mouse entry listeners)
	 */
	protected transient EventListenerList eventListenerList = new EventListenerList();

	/**
	 * Property sheet listener registered with the view creation tools.
	 */
	protected final transient PropertySheetAdapter propertySheetListener = new PropertySheetAdapter();

	
	/**
	 * Default is to enable this component in display.
	 * Ultimately, this can be set by parent organizers.
	 */ 
	protected transient boolean componentIsHidden = false;
	
	/**
	 * Default is to assume that we are not creating during creation tool callbacks
	 */ 
	protected transient boolean isCreatingComponentAdapter = false;

	protected transient GF2DGO aGO = null;
	protected transient GF2DGO padGO = null;
	
	protected transient GFGOArray connectionHandles = null;
	protected transient GFGOArray translationHandles = null;
	protected transient GF2DGOLocationListener locationConstraint = null;

	/**
	 * Location listener on the view's graphic object.  Forwards reshapes and translations
	 * to the parent organizer view.
	 */
	protected final transient GF2DGOLocationListener locationAdapter = new GF2DGOLocationAdapter() {
        // indicates old location before move
        protected GF2DRectangle oldRect;

        // This captures the box before the change. goReshaped compares against it to drop no-op
        // reshapes and to derive the anchor.
        public void aboutToReshapeGO(GF2DGOReshapingEvent anEvent){
			oldRect = aGO.displayBox(); // this is the old location before the shape change 
        }
              
        public void aboutToRotateGO(GF2DGORotatingEvent anEvent){
        }
                      
		// oldRect comes from aboutToReshapeGO. Reshapes that arrive while accessors are detached
		// are changes this adapter applied itself, and they are not forwarded.
		public void goReshaped(GF2DGOEvent anEvent) {
            GF2DGO theGO = anEvent.getGraphicObject();
    		if (!componentAccessorsEnabled)
    			return;
    		
        	// The host component's container is laid out again even when the view update below is
        	// skipped.
        	if (theGO instanceof GFHostGO) {
        		Component component = ((GFHostGO)theGO).getHostComponent();
        		Container parent = component.getParent();
        		if (parent != null) {
        			parent.validate();
        		}
        	}

        	// parent position updates are not updated for locally ignoredExtent, ignoredOrigin
			if (ignoreOriginForView && ignoreExtentForView)
				return;

        	// A reshape that leaves both the left-top and the extent as they were before is
        	// dropped.
        	GF2DDimension extent = theGO.displayExtent();
        	GF2DPoint origin = theGO.displayLeftTop();
        	
        	// ignore reshape updates equivalent to old reshape
        	if (oldRect != null && oldRect.extent().equals(extent) && oldRect.leftTop().equals(origin))
        		return;
        	
        	// The anchor is derived from how the display box moved: 0 when the center stayed put,
        	// 1 when there was no prior box or the left-top stayed put, 2 when only the top moved,
        	// 3 when only the left moved, 4 when both moved. Example: an old box at (10,10) sized
        	// 50x20 dragged by its top-left corner to (5,8) sized 55x22 gives 4; the same box
        	// dragged by its bottom-right corner to 60x30 keeps (10,10) and gives 1.
        	int anchorPoint;
    		if (oldRect == null)
    			anchorPoint = 1;
    		else if (oldRect.center().equals(theGO.displayCenter()))
    			anchorPoint = 0;
    		else if (origin.x != oldRect.x) {
    			if (origin.y != oldRect.y)
        			anchorPoint = 4;
    			else
    				anchorPoint = 3;
    		} else if (origin.y != oldRect.y) {
    			anchorPoint = 2;
    		}
    		else
    			anchorPoint = 1;

        	
			try {
				// update the view value
				ComponentAdapter ca = getParentComponentAdapter();
				if (ca != null) {
					OrganizerAdapterImpl orgCA = (OrganizerAdapterImpl)ca;
					OrganizerView orgView = orgCA.getObjectViewOID().getObject();
        			// Both flags true returned earlier, so at most one of origin and extent is
        			// nulled here. That leaves the other to be sent.
        			if (ignoreOriginForView)
        				origin = null;
        			else if (ignoreExtentForView)
        				extent = null;
					// The anchor travels with the new origin and extent so the parent organizer
					// view can place the child.
					orgView.setChildViewOriginAndExtent(objectReferenceOID, origin, extent, anchorPoint, ComponentAdapterImpl.this);
				}
			} catch (RemoteException ex) {
        		// if the parent view doesn't get it...just ignore
			}
		}

		// A translation sends only the new origin; the extent is unchanged by a move.
		public void goTranslated(GF2DGOEvent anEvent){
            GF2DGO theGO = anEvent.getGraphicObject();
    		if (!componentAccessorsEnabled)
    			return;
    		
			try {
            	GF2DPoint origin = theGO.displayLeftTop();
            	
				// update the view value
				ComponentAdapterImpl ca = getParentComponentAdapter();
				if (ca != null) {
					OrganizerAdapterImpl orgCA = (OrganizerAdapterImpl)ca;
					OrganizerView orgView = orgCA.getObjectViewOID().getObject();
					orgView.setChildViewOrigin(objectReferenceOID, origin, ComponentAdapterImpl.this);
				}
			} catch (RemoteException ex) {
        	}
        }
                       
		public void goRotated(GF2DGOEvent anEvent){
    		if (!componentAccessorsEnabled)
    			return;
		}
	};
	
	/**
	 * Selection listener that listens for selection events and notifies the parent, 
	 * if required.
	 */
	protected final transient GFGOSelectionAdapter selectionAdapter = new GFGOSelectionAdapter() {
		private void select(GFGO selectedGO, boolean value) {
			// The field is updated even while accessors are detached, so isSelected follows the GO
			// whether or not the parent view is told.
			selected = value;
    		if (!componentAccessorsEnabled)
    			return;
    		
    		try {
				// notify the parent ==> parent "view" should trigger setting of component selection state
				ComponentAdapter ca = getParentComponentAdapter();
				if (ca == null)
					return;
				OrganizerAdapterImpl orgCA = (OrganizerAdapterImpl)ca;
				OrganizerView orgView = (OrganizerView)orgCA.objectViewOID.getObject();
				// The parent view then sets the selection state of the child components.
				orgView.setChildViewSelected(objectReferenceOID, value, ComponentAdapterImpl.this);
	        } catch (RemoteException ex) {
	        	MessageHandler.error(ex);
			}
		}
		
	    public void goSelected(GFGOEvent ev) {
	    	GFGO selectedGO = ev.getGraphicObject();
	    	select(selectedGO, true);
	    }
	    
	    public void goUnselected(GFGOEvent ev) {
	    	GFGO selectedGO = ev.getGraphicObject();
	    	select(selectedGO, false);
	    }
	};
	
	/**
	 * Boolean flag specifies if this (view) instance is selected.
	 * Used to track selection, apart from aGO.
	 */
	protected transient boolean selected = false;
	
	/**
	 * These four fields form two nesting counters. Disable increments and only the 0-to-1 step
	 * detaches this adapter from the accessors; enable decrements and only the step back to 0
	 * reattaches it. Calls must be balanced. An unmatched enable leaves the count below zero, and
	 * the next disable then does not detach anything.
	 */
	protected transient boolean componentAccessorsEnabled = true;
	protected transient int componentAccessorStateCount = 0;
	protected transient boolean modelAccessorsEnabled = true;
	protected transient int modelAccessorStateCount = 0;

	protected transient OID<? extends ObjectView> objectViewOID; // ObjectView oid
	protected transient OID<? extends ObjectReference> objectReferenceOID; // ObjectReference in objectViewOID 
	protected transient OID objectOID; // resolved object associated with ObjectReference 
	protected transient OrganizerAdapterImpl parentComponentAdapter = null;

	/**
	 * Names in this set are not sent to the object view, and are hidden from property listings
	 * unless they are mapped.
	 */
	protected transient HashSet<String> ignoreComponentPropertiesForView = new HashSet<String>();

	// cached accessors
	protected transient HashMap<String,Accessor> componentAccessors = new HashMap<String,Accessor>(); 
	/**
	 * Keys are accessor class names with any "_Stub" suffix removed. The next map is the reverse
	 * lookup.
	 */
	protected transient HashMap<String,Accessor> modelAccessors = new HashMap<String,Accessor>();
	protected transient HashMap<Accessor,String> modelAccessorTypes = new HashMap<Accessor,String>();
	
	// converter registry (component/model property names and control flows)
	protected transient Map<String,ComponentProperty> cProperties = new HashMap<String,ComponentProperty>();
	/**
	 * cProperties is keyed by component name and mProperties by model name; both hold the same
	 * ComponentProperty objects.
	 */
	protected transient Map<String,ComponentProperty> mProperties = new HashMap<String,ComponentProperty>();
	/**
	 * This holds descriptors for properties the component itself cannot take.
	 */
	protected transient Map<String, AlliancePropertyDescriptor> caProperties = new HashMap<String, AlliancePropertyDescriptor>();
	
	protected transient boolean ignoreExtentForView = false;
	protected transient boolean ignoreOriginForView = false;
	protected transient boolean ignoreRotationForView = false;

	// This retains the origin loaded from organizer view (ObjectView) and is used to restore
	//  orientation after parenting and reshapes, since these actions automatically translate the object.
	protected transient GF2DPoint loadViewOrigin = null;
	/**
	 * loadViewOrigin and loadViewExtent are null when the value is ignored or none was stored.
	 */
	protected transient GF2DDimension loadViewExtent = null;

	// This is the optional set of border handles attached to the component view... 
	protected transient GFGOArray borderHandles = null;

	/**
	 * Obtains the model principal
	 * 
	 * @return the model principal
	 */
	final public Principal getModelPrincipal() {
		// Null is returned when no "loginManager" is registered.
		Principal modelPrincipal = null;
		LoginSessionManager loginManager = (LoginSessionManager)AllianceProperties.get("loginManager");
		if (loginManager != null) {
			modelPrincipal = loginManager.getPrincipalForWorkspaceID(getModelWorkspaceID());
		}
		return modelPrincipal;
	}
	
	/**
	 * Obtains the view principal
	 * 
	 * @return the view principal
	 */
	final public Principal getViewPrincipal() {
		Principal viewPrincipal = null;
		LoginSessionManager loginManager = (LoginSessionManager)AllianceProperties.get("loginManager");
		if (loginManager != null) {
			viewPrincipal = loginManager.getPrincipalForWorkspaceID(getViewWorkspaceID());
		}
		return viewPrincipal;
	}
	
	final public Principal getWorkspacePrincipal(ServiceID workspaceID) {
		Principal workspacePrincipal = null;
		LoginSessionManager loginManager = (LoginSessionManager)AllianceProperties.get("loginManager");
		if (loginManager != null) {
			workspacePrincipal = loginManager.getPrincipalForWorkspaceID(workspaceID);
		}
		return workspacePrincipal;
	}
	
	/********************************************************************************************************
	 * Event class...
	 */
	/**
	 * Event signalling that the focused drawing canvas has changed
	 */
	public static class DrawingChangeEvent extends EventObject {
		private static final long serialVersionUID = -7132246109449242092L;

		/**
		 * DrawingChangeEvent constructor with the drawing canvas 
		 * @param source drawing canvas
		 */
		public DrawingChangeEvent(Object source) {
			super(source);
		}
	}
	
	public static class NeedPropertyChangeEvent extends EventObject {
		private static final long serialVersionUID = -400251108719583689L;
		/**
		 * x and y are screen coordinates; see performDefaultAction.
		 */
		public final int x;
		public final int y;

		public NeedPropertyChangeEvent(Object source, int x, int y) {
			super(source);
			this.x = x;
			this.y = y;
		}
	}
	
	public static class NeedViewChangeEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		public NeedViewChangeEvent(Object source) {
			super(source);
		}
	}

	public static class NeedSetStatusEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		/**
		 * The message may be null.
		 */
		private String message;
		public NeedSetStatusEvent(Object source, String message) {
			super(source);
			this.message = message;
		}
		public String getMessage() {
			return message;
		}
	}
	/* end class (static) ***************************************************************************************/
	
	
	/********************************************************************************************************
	 * Event Listener class...
	 */
	/**
	 * Generic event listener for notifying client components of a view change (current view displayed).
	 */
	public interface DrawingChangeListener extends EventListener {
		public void drawingChanged(DrawingChangeEvent changeEvent);
	}

	public interface NeedViewChangeListener extends EventListener {
		public void needViewChange(NeedViewChangeEvent changeEvent);
	}

	public interface NeedSetStatusListener extends EventListener {
		public void needSetStatus(NeedSetStatusEvent changeEvent);
	}

	public interface NeedPropertyChangeListener extends EventListener {
		public void needPropertyChange(NeedPropertyChangeEvent changeEvent);
	}
	/* end class (static) ***************************************************************************************/
	
	/**
	 * ComponentAdapterImpl default constructor
	 * @throws RemoteException remote access issues
	 */
	public ComponentAdapterImpl() throws RemoteException {
		super();
	}

	/**
	 * ComponentAdapterImpl constructor with component configuration
	 * @param component Associates with this graphic objects
	 * @throws RemoteException remote access issues
	 */
	public ComponentAdapterImpl(GF2DGO component, OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> objectReferenceOID) throws RemoteException {
		// setComponent and setContext each accept their argument only once.
		super();
		setContext(objectViewOID, objectReferenceOID);
		setComponent(component);
	}

	/**
	 * Supplies a default graphic object (a labelled host GO naming the model class) to the creation tool.
	 * <p>
	 * Note: the visual representation must be added and all interaction must be recorded to the model and/or the parent organizer
	 * for persistence and notification to other clients.
	 */
	public void toolCreatingGO(GFCreatingGOEvent anEvent){
        String labelText;
        try {
            // Example: a resolved class name X gives the label "[X]". A failed remote lookup gives
            // fixed text instead.
            labelText = "[" + getModelOID().getResolvedObjectClassName() + "]";
        } catch (RemoteException ex) {
            labelText = "?INACCESSIBLE OBJECT?";
        }
		Component component = new JLabel(labelText);
		// The default GO is 75 by 35 at the origin; the tool places it.
		GFGO aGO = new GFHostGO(component, new GF2DRectangle(0f, 0f, 75f, 35f));
        anEvent.setGraphicObject(aGO);
    }
              
	public void toolCreatedGO(GFCreationToolEvent anEvent) {
		GFGO aGO = anEvent.getGraphicObject();
		if (aGO instanceof GFHostGO) {
    		// The new host component's container is laid out again.
    		Container parent = ((GFHostGO)aGO).getHostComponent().getParent();
    		if (parent != null) {
    			parent.validate();
    		}
		}
    }
    
	public void toolGOCreationCompleted(GFCreationToolEvent anEvent){
    }
                        
	/**
	 * Adds object reference oid to the parent organizer
	 */
	public void addReferenceOIDToParentOrganizer() {
		addReferenceOIDToParentOrganizer(null);
	}

	public void addReferenceOIDToParentOrganizer(Object locator) {
		// make binding to organizer and value to model
		ComponentAdapterImpl parentComponentAdapter = this.parentComponentAdapter;
		if (parentComponentAdapter != null) {
			try {
				// Failures are reported and not rethrown, so callers continue either way.
				OID organizerOID = parentComponentAdapter.getModelOID();
				Organizer organizer = (Organizer)organizerOID.getObject();
				OID objectReferenceOID = getObjectReferenceOID();
				// The contains test keeps the reference from being added twice. A null locator
				// uses the plain addObject.
				if (!organizer.contains(objectReferenceOID)) {
					if (locator == null)
						organizer.addObject(objectReferenceOID);
					else
						organizer.addObject(locator, objectReferenceOID);
				}
			} catch (RemoteException ex) {
            	MessageHandler.error(ex);
			} catch(IllegalArgumentException ex){
	        	MessageHandler.error(ex);
	        }
		}
	}

	protected OID createChildObject(String childClassName, Map childArgs) throws ClassNotFoundException, IOException, RemoteException {
		// The child object is created in the model's workspace. The creator may be null when no
		// login manager is registered.
		OID objectOID = getModelWorkspace().getObjectManager().addObject(childClassName, childArgs);
	    objectOID.setObjectProperty("creator", getModelPrincipal()); // this is not assumed to be persistent.  i.e, depends on object instantiating and system property "creator"
		return objectOID;
	}
	
	public GFCreationTool getViewCreationTool() {
		return getViewCreationTool(null);
	}

	public GFCreationTool getViewCreationTool(boolean isCreatingCA) {
		return getViewCreationTool(null, isCreatingCA);
	}
	
	public GFCreationTool getViewCreationTool(Object locator, boolean isCreatingCA) {
		// The flag is stored as a side effect before the tool is built.
		isCreatingComponentAdapter = isCreatingCA;
		return getViewCreationTool(locator);
	}
	
	public GFCreationTool getViewCreationTool(Object locator) {
		GFCreationTool tool = new GFCreationTool();
		// An adapter that already has a GO gets a bare tool with no listeners.
		if (getComponent() != null) // this ComponentAdapter is already "attached"
			return tool;
			
		tool.addCreationToolListener(this);
		tool.addCreationToolListener(propertySheetListener);
		
		tool.addCreationToolListener(
			new GFCreationToolAdapter() {
				public void toolCreatedGO(GFCreationToolEvent anEvent) {
					// This pairs with the disable at the end of the creating-GO listener below.
					// Accessors stay detached while the tool sizes the new GO, so the intermediate
					// shapes are not sent to the view or the model.
					ComponentAdapterImpl.this.enableComponentAccessors();
					GF2DGO aGO = (GF2DGO)anEvent.getGraphicObject();

					// Handle listeners are added only when the GO already has a drawing manager.
					GFDrawingManager mgr = aGO.getManager();
					if (mgr != null) {
						aGO.addHandleListener(new GFGOHandleAdapter() {
							public void goNeedsHandles(GFGOHandleEvent anEvent) {
								ComponentAdapterImpl.this.needsHandles(anEvent);
							}
							public void goNeedsPositionHandle(GFGOHandleEvent anEvent){
								ComponentAdapterImpl.this.needsPositionHandle(anEvent);
							}
						});
						
						// Start and end connections use the same handle set.
						aGO.addHandleListener(new GFGOHandleAdapter() {
							public void goNeedsStartConnectionHandles(GFGOHandleEvent anEvent) {
									anEvent.setHandles(getConnectionHandles());
							}
							public void goNeedsEndConnectionHandles(GFGOHandleEvent anEvent) {
								anEvent.setHandles(getConnectionHandles());
							}
						});
					}

					{
						// attempt to immediately update the view 
						ComponentAdapterImpl parentCA = getParentComponentAdapter();
						if (parentCA != null) {
							try {
								OID refOID = getObjectReferenceOID();
								
				            	// When the extent is ignored or was already loaded from the stored
				            	// view, only the origin may be written. The origin is written only
				            	// if it is not ignored and was not loaded, so creation does not
				            	// overwrite a stored position.
				            	if (ignoreExtentForView || loadViewExtent != null) {
					            	if (!ignoreOriginForView && loadViewOrigin == null) {
										GF2DPoint displayOrigin = aGO.displayLeftTop();
										OrganizerView orgv = (OrganizerView) parentCA.getObjectView();
										orgv.setChildViewOrigin(refOID, displayOrigin, ComponentAdapterImpl.this);
					            	}
				            	} else {
					            	GF2DDimension displayExtent = aGO.displayExtent();
									if (!ignoreOriginForView && loadViewOrigin == null) {
										GF2DPoint displayOrigin = aGO.displayLeftTop();
										OrganizerView orgv = (OrganizerView) parentCA.getObjectView();
										orgv.setChildViewOriginAndExtent(refOID, displayOrigin, displayExtent, ObjectView.LEFTTOP, ComponentAdapterImpl.this);
									} else {
						            	// The origin is ignored or already stored, so only the new
						            	// extent goes to this adapter's own view, with anchor LEFTTOP.
						            	ObjectView objectView = getObjectView();
										objectView.setExtent(displayExtent, ObjectView.LEFTTOP, ComponentAdapterImpl.this);
									}
				            	}
							} catch (RemoteException ex) {
								MessageHandler.error(ex, "initializing origin and extent");
							}
						}
					}

					// validate the parent
					if (aGO instanceof GFHostGO) {
		    			Container parentContainer = ((GFHostGO)aGO).getHostComponent().getParent();
		    			if (parentContainer != null)
		    				parentContainer.validate();
		    		}
					
					// The reference is added to the parent organizer only after the view has been
					// updated.
					addReferenceOIDToParentOrganizer(locator);
		        }
		        
		        public void toolGOCreationCompleted(GFCreationToolEvent anEvent){
		        	GF2DGO aGO = (GF2DGO)anEvent.getGraphicObject();
		        	// If the adapter is marked selected but the GO is not, the selection is
		        	// reapplied with accessors detached, so it is not reported back to the parent
		        	// view.
		        	if (ComponentAdapterImpl.this.isSelected()) {
		        		if (!aGO.isSelected()) {
		        			disableComponentAccessors();
		        			ComponentAdapterImpl.this.basicSelect(ComponentAdapterImpl.this.selected);
		        			enableComponentAccessors();
		        		}
						// A host component takes keyboard focus; any other GO gives focus to its
						// canvas.
						if (aGO instanceof GFHostGO) {
							((GFHostGO)aGO).getHostComponent().requestFocusInWindow();
						} else {
							// put focus on canvas (such that small yellow handles appear)
							GFDrawingManager mgr = aGO.getManager();
							mgr.getCanvas().requestFocusInWindow();
						}
		        	}
		        	if (getComponent() != null)
		        		tool.removeCreationToolListener(ComponentAdapterImpl.this);
		        }
		    }
		);
		
		// decide whether to create a component
		tool.addCreationToolListener(
			new GFCreationToolAdapter() {
				public void toolCreatingGO(GFCreatingGOEvent anEvent) {
					GF2DGO aGO = (GF2DGO)anEvent.getGraphicObject();
					// A hidden adapter gets no GO; only its reference is added to the parent
					// organizer.
					if (isComponentHidden()) {
						anEvent.setGraphicObject(null); // Questionable...do this here or at SPI level
						addReferenceOIDToParentOrganizer(locator);
						return;
					} 
					// With no GO to bind, the reference is still registered and this adapter is
					// released.
					if (aGO == null){
						// no graphic object was supplied: register the reference and release this adapter
						addReferenceOIDToParentOrganizer(locator);
						clear();
						return;
					}
					
					// An adapter that already has a GO refuses the new one.
					if (getComponent() != null) {
						// if you are here, you should consider replacing this component adapter, since the underlying model
						// has already been initialized.  The null GO from GFCreationTool will clean up nicely...
						anEvent.setGraphicObject(null);
						return;
					}
					
					// establish the component and adapter registry
					ComponentAdapterImpl.this.setComponent(aGO);
					if (anEvent.getCreationHandle() == null) {
						GFHandle aGOHandle = aGO.defaultCreationHandle();
						// A missing or plain reshape creation handle is replaced with the
						// click-or-reshape handle.
						if (aGOHandle == null || aGOHandle instanceof GF2DReshapeCreationHandle)
							aGOHandle = new GF2DClickOrReshapeCreationHandle(aGO);
						anEvent.setCreationHandle(aGOHandle);
					}
					// Accessors stay detached until toolCreatedGO re-enables them in the listener
					// registered above. The early returns before this point do not disable them.
					ComponentAdapterImpl.this.disableComponentAccessors();
			    }
			}
		);
		
		// attempt to notify parent component adapter
		tool.addCreationToolListener(
			new GFCreationToolAdapter() {
			    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
					ComponentAdapterImpl parentCA = ComponentAdapterImpl.this.getParentComponentAdapter();
					// The instanceof test also skips the call when there is no parent.
					if (parentCA instanceof OrganizerAdapterImpl) {
						((OrganizerAdapterImpl)parentCA).toolCreatingChildGO(anEvent);
					}
			    }
			    
			    public void toolCreatedGO(GFCreationToolEvent anEvent){
					ComponentAdapterImpl parentCA = ComponentAdapterImpl.this.getParentComponentAdapter();
					if (parentCA instanceof OrganizerAdapterImpl) {
						((OrganizerAdapterImpl)parentCA).toolCreatedChildGO(anEvent);
					}
				}
			    
			    public void toolGOCreationCompleted(GFCreationToolEvent anEvent){
					ComponentAdapterImpl parentCA = ComponentAdapterImpl.this.getParentComponentAdapter();
					if (parentCA instanceof OrganizerAdapterImpl) {
						((OrganizerAdapterImpl)parentCA).toolChildGOCreationCompleted(anEvent);
					}
				}
		    }
		);
		
		return tool;
	}
	
	public Object getPositionForHandle(GFConnectionHandle handle) {
    	GF2DRectangle rect;
    	if (handle == null) {
    		rect = new GF2DRectangle(0.5f, 0.5f, 0, 0); // this is the default position for a component adapter
    	} else {
    		// The handle's locator must be a GFDisplayBoxLocator, or the cast throws
    		// ClassCastException.
    		GFDisplayBoxLocator locator = ((GFDisplayBoxLocator)handle.getLocator());
    		rect = new GF2DRectangle(locator.getXOffset(), locator.getYOffset(), locator.getXRatio(), locator.getYRatio());
    	}
    	return rect;
    }
    
	/**
	 * This is the inverse of getPositionForHandle. The rectangle's x and y carry the locator
	 * offsets and its width and height carry the ratios. Example: a locator with ratios 1 and 0.5
	 * and offsets 0 and 0 becomes the rectangle (0, 0, 1, 0.5) and is rebuilt from it.
	 */
	public GFLocator getLocatorForPosition(Object position) {
		GFLocator locator;
		if (position == null)
			locator = GFDisplayBoxLocator.centerOf(getPadGO());
		else {
		    GF2DRectangle rect = (GF2DRectangle)position;
		    locator = new GFDisplayBoxLocator(getPadGO(), rect.width, rect.height, rect.x, rect.y);
		}
	    return locator;
	}

    /**
     * Subclasses may overide for select a default handle depending on "context" of connection
     * @param anEvent event containing a given GFGOHandle reference
     */
	public void needsPositionHandle(GFGOHandleEvent anEvent){
    }
    
	public void needsHandles(GFGOHandleEvent anEvent) {
    	// The default handles are captured before setHandle(null) clears the event.
    	GFGOArray defaultHandles = anEvent.getHandles();

		anEvent.setHandle(null);
		GFGO aGO = anEvent.getGraphicObject();
		
		if (aGO instanceof GFHostGO) {
			// set differently colored handles for the component border
			if (borderHandles == null) {
				borderHandles = GF2DBorderXlateHandle.allBordersOf(aGO);
			}
			for (int i = 0; i < borderHandles.size(); i++) {
				anEvent.addHandle((GFHandle)borderHandles.elementAt(i));
			}
		}
		
		// Fill-colour handles are left out; all other default handles are kept.
		for(int i = 0; i < defaultHandles.size(); i++){
			if (!(defaultHandles.elementAt(i) instanceof GFFillColorHandle)) // Questionable...keeping these handles out of the way.
				anEvent.addHandle((GFHandle)defaultHandles.elementAt(i));
    	}
    }

	public GFGOArray getConnectionHandles() {
    	// The array is built once and reused, even if it was built empty because there was no pad
    	// GO.
    	if (connectionHandles == null) {
    		GF2DGO padGO = getPadGO();
    		connectionHandles = new GFUnsortedGOArray();
    		if (padGO != null) {
    			// Five handles are placed on the pad: top, left, center, right and bottom.
    			connectionHandles.add(GFConnectionHandle.topCenterOf(padGO));
    			connectionHandles.add(GFConnectionHandle.leftCenterOf(padGO));
    			connectionHandles.add(GFConnectionHandle.centerOf(padGO));
    			connectionHandles.add(GFConnectionHandle.rightCenterOf(padGO));
    			connectionHandles.add(GFConnectionHandle.bottomCenterOf(padGO));
    		}
    	}
    	
    	return connectionHandles;
    }
    
	/**
	 * Subclasses may override.
	 * Applied to children only when the "snapToGrid" adapter property is set.
	 * 
	 * @param childGO
	 * @return location constraint for the child, or null
	 */
	protected GF2DGOLocationListener basicGetChildLocationConstraint(GF2DGO childGO) {
		return null;
	}
	
	public GF2DGOLocationListener getChildLocationConstraint(GF2DGO childGO) {
		GF2DGOLocationListener locationConstraint = null;
		AlliancePropertyDescriptor apd = caProperties.get("snapToGrid");
		// The "snapToGrid" adapter property must hold a Boolean. A constraint is asked for only
		// when it is true.
		if (apd != null && ((Boolean)apd.getValue()).booleanValue()) {
			locationConstraint = basicGetChildLocationConstraint(childGO);
		}
		return locationConstraint;
	}
	
	/**
	 * Retrieve a component accessor by class name...as opposed to creation by class name
	 * 
	 * @param className Accessor class name
	 * @return "cached" accessor
	 */
	public Accessor getExistingComponentAccessor(String className) {
		return componentAccessors.get(className);
	}
	
	public void disableComponentAccessors() {
		componentAccessorStateCount++;
		if (componentAccessorStateCount != 1)
			return;
		componentAccessorsEnabled = false;
		Iterator i = componentAccessors.values().iterator();
		while(i.hasNext()){
			AccessorImpl accessor = (AccessorImpl)i.next();
            accessor.removeListener(ComponentAdapterImpl.this);
		}
	}

	public void enableComponentAccessors() {
		componentAccessorStateCount--;
		if (componentAccessorStateCount != 0)
			return;
		componentAccessorsEnabled = true;
		Iterator i = componentAccessors.values().iterator();
		while(i.hasNext()){
			AccessorImpl accessor = (AccessorImpl)i.next();
			accessor.addListener(ComponentAdapterImpl.this);
		}
	}

	public void disableModelAccessors() throws RemoteException {
		modelAccessorStateCount++;
		if (modelAccessorStateCount != 1)
			return;
		modelAccessorsEnabled = false;
		Iterator i = modelAccessors.values().iterator();
		while(i.hasNext()){
			Accessor accessor = (Accessor)i.next();
            accessor.removeListener(ComponentAdapterImpl.this);
		}
	}

	public void enableModelAccessors() throws RemoteException {
		modelAccessorStateCount--;
		if (modelAccessorStateCount != 0)
			return;
		modelAccessorsEnabled = true;
		Iterator i = modelAccessors.values().iterator();
		while(i.hasNext()){
			Accessor accessor = (Accessor)i.next();
			accessor.addListener(ComponentAdapterImpl.this);
		}
	}

	/**
	 * Returns true if Accessor was registered as a "component accessor", meaning that it originated 
	 * from the adapter's component (and is therefore not from the model) 
	 * @param source the event source
	 * @return true is this was naturally the result of a component property change (as opposed to a model property change)
	 */
	public boolean isComponentAccessor(Object source) {
		// Ignore if this is not an accessor
		if (!(source instanceof Accessor))
			return false;
		// Membership is tested among the accessor values, not the keys.
		return componentAccessors.containsValue(source);
	}
	
	/**
	 * Returns true if Accessor was registered as a "model accessor", meaning that it originated 
	 * from the adapter's model (and does not originate from the view) 
	 * @param source the event source
	 * @return true is this was naturally the result of a model property change (as opposed to a component property change)
	 */
	public boolean isModelAccessor(Object source) {
		// Ignore if this is not an accessor
		if (!(source instanceof Accessor))
			return false;
		return modelAccessors.containsValue(source);
	}
	
	public void addComponentAccessor(Accessor accessor) {
		// This assumes an instance of a design pattern class.
		String className = ((AccessorImpl) accessor).getClass().getName();
		// The key is the implementation class name. An RMI stub is registered under the name with
		// the "_Stub" suffix removed, e.g. "…AccessorImpl_Stub" becomes "…AccessorImpl". Lookups
		// elsewhere use the fully qualified accessor class name.
		if (accessor instanceof Remote && className.endsWith("_Stub")){
			// this is required to set accessor based on class name rather than stub class name
			className = className.substring(0, className.length() - "_Stub".length());
		}
		
        // An accessor of the same class replaces the earlier map entry.
        componentAccessors.put(className, accessor);
        try {
			accessor.addListener(ComponentAdapterImpl.this);
		} catch (RemoteException e) {
			// Simply cannot happen
		}
	}

	public void removeComponentAccessor(Accessor accessor) {
        ((AccessorImpl)accessor).removeListener(ComponentAdapterImpl.this);
        componentAccessors.remove(((AccessorImpl)accessor).getClass().getName());
	}

	public void removeComponentAccessors() {
		// iterate over a copy to avoid concurrent modification of the accessor map
		Set<Accessor> cac = new HashSet<Accessor>(componentAccessors.values());
		for(Accessor acc : cac){
			removeComponentAccessor(acc);
		}
	}

	public Set<Map.Entry<String, Accessor>> getComponentAccessors() {
		return componentAccessors.entrySet();
	}		
	
	/**
	 * Retrieve an model accessor by class name...as opposed to creation by class name
	 * 
	 * @param className Accessor class name
	 * @return "cached" accessor
	 */
	public Accessor getExistingModelAccessor(String className) {
		return modelAccessors.get(className);
	}
	
	public void addModelAccessor(Accessor accessor) {
		// This assumes an instance of a design pattern class.
		String className = accessor.getClass().getName();
		// The same suffix stripping as addComponentAccessor keeps a stub and a local accessor
		// under one key.
		if (accessor instanceof Remote && className.endsWith("_Stub")){
			// this is required to set accessor based on class name rather than stub class name
			className = className.substring(0, className.length() - "_Stub".length());
		}
		
        addModelAccessor(accessor, className);
	}

	public void addModelAccessor(Accessor accessor, String className) {
		try {
			// A replaced accessor is detached first, so two accessors never both notify this
			// adapter for one key.
			Accessor oldAccessor = modelAccessors.get(className);
	        if (oldAccessor != null) // shouldn't even happen
	        	oldAccessor.removeListener(ComponentAdapterImpl.this);
			modelAccessors.put(className, accessor);
	        // The reverse map lets removeModelAccessor find the key from the accessor alone.
	        modelAccessorTypes.put(accessor, className);
			accessor.addListener(ComponentAdapterImpl.this);
		} catch (RemoteException e) {
			// Simply cannot happen
		}
	}

	public Accessor addModelAccessor(String className) throws RemoteException, ClassNotFoundException {
		// Repeated calls return the cached accessor instead of fetching a new one from the model.
		Accessor mAccessor = getExistingModelAccessor(className);
		if (mAccessor == null) {
			mAccessor = getModelOID().getObjectAccessor(className);
			addModelAccessor(mAccessor, className);
		}
		return mAccessor;
	}
	
	public void removeModelAccessor(Accessor accessor) {
        try {
			accessor.removeListener(ComponentAdapterImpl.this);
		} catch (RemoteException e) {
		}
        // The key is looked up through the reverse map, because it may be a stripped stub name
        // rather than the accessor's own class name.
        modelAccessors.remove(modelAccessorTypes.get(accessor));
        modelAccessorTypes.remove(accessor);
	}

	public void removeModelAccessors() {
		// see removeComponentAccessors()
		Set<Accessor> mac = new HashSet<Accessor>(modelAccessors.values());
		for(Accessor acc : mac){
			removeModelAccessor(acc);
		}
	}
	
	public Set<Map.Entry<String, Accessor>> getModelAccessors() {
		return modelAccessors.entrySet();
	}		
	
	/**
	 * @return A map containing mapped properties keyed by model property name
	 */
	public Map<String, ComponentProperty> getMappedPropertiesByModel() {
		return mProperties;
	}

	/**
	 * @return A map containing mapped properties keyed by component property name
	 */
	public Map<String, ComponentProperty> getMappedPropertiesByComponent() {
		return cProperties;
	}

	/**
	 * Replaces the mapped properties with copies of the given maps
	 * @param cProperties mapped properties keyed by component property name
	 * @param mProperties mapped properties keyed by model property name
	 */
	public void setMappedProperties(Map<String, ComponentProperty> cProperties, Map<String, ComponentProperty> mProperties) {
		// Copies are taken, so later changes to the caller's maps do not affect this adapter.
		this.cProperties = new HashMap<String, ComponentProperty>(cProperties);
		this.mProperties = new HashMap<String, ComponentProperty>(mProperties);
	}

	/**
	 * Removes all mapped properties.
	 */
	public void clearMappedProperties() {
		cProperties.clear();
		mProperties.clear();
	}

	public void addMappedProperty(ComponentProperty property) {
		// A property whose component or model name is already mapped replaces the earlier entry in
		// that map only.
		cProperties.put(property.getCName(), property);
		mProperties.put(property.getMName(), property);
	}	

	public void removeMappedProperty(ComponentProperty property) {
		cProperties.remove(property.getCName());
		mProperties.remove(property.getMName());
	}	

	/**
	 * Perform any mapping / initialization prior to setting the view OID or reference OID.
	 */
	public void initializeProperties(){
		// This is called by basicSetContext after the OIDs are stored. Entries are only ever
		// added, so calling it again changes nothing.
		ignoreComponentPropertiesForView.add("actionMap"); // transient
		ignoreComponentPropertiesForView.add("ancestor"); // client-specific/transient
		ignoreComponentPropertiesForView.add("debugGraphicsOptions"); // client-specific/transient
		ignoreComponentPropertiesForView.add("layout"); // client-specific/transient
		ignoreComponentPropertiesForView.add("UI"); // client-specific/transient
		ignoreComponentPropertiesForView.add("displaySystem"); // client-specific/transient
		ignoreComponentPropertiesForView.add("nextFocusableComponent"); // client-specific/transient
		ignoreComponentPropertiesForView.add("focusableComponent"); // client-specific/transient
		// When the GO itself is the accessor component, its metaObject is this adapter and must
		// not be sent to the view.
		ignoreComponentPropertiesForView.add("metaObject"); // client-specific/transient
		ignoreComponentPropertiesForView.add("menu"); // client-specific/transient (unused for now)
		ignoreComponentPropertiesForView.add("Frame.active"); // remove BeanInfo-introspected bound property "active"
	}
	
	/**
	 * Set the visual representation component, if permitted.  If there is a visual representation (GF2DGO) already defined, then this is an
	 * exception.
	 * 
	 * @param aGO GF2DGO with which to associate adapter
	 * @throws UnsupportedOperationException if an attempt is made to set this if already non-null  
	 */
	public void setComponent(GF2DGO aGO) throws UnsupportedOperationException {
		// The GO can be set only once; a second call throws even when the argument is null. A null
		// argument on the first call is simply ignored.
		if (this.aGO != null) {
			throw new UnsupportedOperationException("GO component cannot be reset");
		} 

		if (aGO == null) // ignore setting to null
			return;
		
		this.aGO = aGO;
		// The adapter is stored as the GO's meta object before any listener is added, so
		// getComponentAdapterForComponent already works inside those listeners.
		setComponentAdapterForComponent(aGO);
		aGO.addLocationListener(locationAdapter);
		aGO.addSelectionListener(selectionAdapter);

		if (aGO instanceof MouseEntryListener) {
			addMouseEntryListener((MouseEntryListener)aGO);
		}
		
		// --- setup accessors
		try {
			/*
			 * This assumes that the subclass either subclasses from the standard beans base class
			 * (e.g., GFBeansGO) or at least conforms naturally to JavaBean ide standards for introspection.
			 */
			Object component = getAccessorComponent();
			// No component accessor exists yet at this point, so the accessor wraps the host
			// component for a GFHostGO and the GO itself otherwise.
			PropertyChangeListenerAccessor cAccessor = new PropertyChangeListenerAccessorImpl(component);
			addComponentAccessor(cAccessor);
			// Model values are applied before stored view values. A name present in both ends with
			// the view's value.
			loadModelProperties();
			loadViewProperties();
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		} 
	}
				
	/**
	 * Retrieve the base component (e.g., GFHostGO.getHostComponent or GFGO itself)
	 * @return GFGO GF2DGO with which to associate adapter
	 */
    public GF2DGO getComponent() { 
		return aGO; 
	}
	
    public GFDrawingManager getDrawingManager() { 
		return aGO == null ? null : aGO.getManager();
	}
	
	/**
	 * Retrieve an accessor for the new construct (e.g., GFGO. getGFBeansAccessor or getGFHostComponent)
	 * @return Object the component on which accessing occurs
	 */
	public Object getAccessorComponent() {
		// Once registered, the accessor's object is returned, so later callers get the same object
		// the accessor wraps.
		AccessorImpl accessor = (AccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (accessor != null) {
			return accessor.getObject();
		}
		if (aGO instanceof GFHostGO) {
			return ((GFHostGO)aGO).getHostComponent();
		} else {
			return aGO;
		}
	}
	
    public GF2DGO getPadGO() { 
		if (padGO == null) {
			GFGO theGO = getComponent();
			if (theGO != null) {
				// The pad is sized from the GO's box at the moment it is first requested.
				GF2DRectangle rect = theGO.displayBox();
				GFRectangleGO rectGO = new GFRectangleGO(rect);
				// Null colours leave the pad invisible; it only carries connection handles and the
				// location constraint.
				rectGO.setLineColor(null);
				rectGO.setFillColor(null);
				
				// Clearing the handle request keeps the pad from showing handles of its own.
				rectGO.addHandleListener(new GFGOHandleAdapter() {
					public void goNeedsHandles(GFGOHandleEvent anEvent) {
						anEvent.setHandle(null);
					}
				});
				setPadGO(rectGO);
      		}
		}
		return padGO; 
	}
	
	public void setPadGO(GF2DGO padGO) {
		this.padGO = padGO;
		if (padGO != null) {
			setComponentAdapterForComponent(padGO);
		}
	}
	
	/**
	 * Returns the fully qualified class name of this adapter. 
	 * 
	 * @return the fully qualified class name of this adapter
	 */
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Basic construction is performed ignoring any adapter type.
	 * 
	 * @param objectViewOID ObjectView oid
	 * @param objectReferenceOID Object reference
	 * @throws RemoteException
	 * @throws UnsupportedOperationException if the OIDs have already been set
	 */
	protected void basicSetContext(OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> objectReferenceOID) throws RemoteException, UnsupportedOperationException {
		// --- register object view and get resolved object
		if (this.objectViewOID != null || this.objectReferenceOID != null){
			// The context can be set only once; clear nulls both OIDs and so allows a new context.
			throw new UnsupportedOperationException("Cannot reset reference and view.");
		}

		this.objectReferenceOID = objectReferenceOID;
		// The model OID is resolved once here and cached for getModelOID.
		this.objectOID = objectReferenceOID.getResolvedObjectOID();
        this.objectViewOID = objectViewOID;
        initializeProperties();
        
		// A parented adapter registers with the parent's organizer view, and an unparented one
		// with its own view. The parent must therefore be set before this call.
		ComponentAdapterImpl ca = getParentComponentAdapter();
		if (ca != null) {
			OrganizerAdapterImpl orgCA = (OrganizerAdapterImpl)ca;
			OrganizerView orgView = orgCA.getObjectViewOID().getObject();
			orgView.addComponentAdapterForChildView(objectReferenceOID, this);
		} else {
	        ObjectView view = objectViewOID.getObject();
	        view.addComponentAdapter(this);
		}
	}
	
	protected boolean hasComponentProperty(String propName) {
        PropertyChangeListenerAccessorImpl cAccessor = (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        // This requires setComponent to have registered the component accessor.
        return cAccessor.hasProperty(propName);
	}
	
	/**
	 * Sets view properties from in view at ObjectReference.  This assumes that mapping
	 * has occurred for all model/component properties that are not client-specific.
	 */
	protected void loadViewProperties() {
		Map.Entry entry = null;
		try {
			// Accessors are detached for the whole load so that applying stored view values to the
			// component is not sent back to the view or the model. The enable after both catch
			// blocks pairs with the disable.
			try {
            	// Frame/view => component default pass
            	disableComponentAccessors();
				ObjectView ov = (ObjectView)objectViewOID.getObject();
				Map viewProperties = ov.getProperties();

				Iterator i = viewProperties.entrySet().iterator();
				while(i.hasNext()){
					entry = (Map.Entry)i.next();
					// component default pass
					try {
						// Properties the component cannot take are kept in the adapter's own
						// descriptors. Each entry has its own catch, so one failing property does
						// not stop the rest from loading.
						if (!setComponentProperty((String)entry.getKey(), entry.getValue())) {
							// could be a property such as selected that is not allowed unless the parent is loaded...will be loaded below
							AlliancePropertyDescriptor apd = caProperties.get(entry.getKey());
							if (apd != null) {
								apd.setValue(entry.getValue());
							} else {
								MessageHandler.debug(1, "Cannot set component property name: " + (String)entry.getKey());
							}
						}
					} catch (Exception ex) {
						MessageHandler.error(ex, (String)entry.getKey());
					}
				}
				
				ComponentAdapterImpl ca = getParentComponentAdapter();
				if (ca != null) {
					OrganizerAdapterImpl orgCA = (OrganizerAdapterImpl)ca;
					OrganizerView orgView = (OrganizerView)orgCA.objectViewOID.getObject();
					// set connected pad GO origin prior to any canvas inheritance
					Vector targetConnectors = aGO.getTargetConnectors(); // this is the view connection
					// A GO that is the target of a connector does not take a stored position or
					// extent, because the connector places it.
					if (targetConnectors == null || targetConnectors.size() == 0) {
						// set position and extent
		            	loadViewOrigin = ignoreOriginForView ? null : (GF2DPoint) orgView.getChildViewOrigin(objectReferenceOID);	
		                loadViewExtent = ignoreExtentForView ? null : (GF2DDimension) ov.getExtent();
		                
		                // With no stored extent only the origin is applied. Otherwise the GO is
		                // reshaped to the stored extent, at the stored origin or, if there is
		                // none, at its current left-top.
		                if (loadViewExtent == null) { 
		                    // ==> set origin
		                	if (loadViewOrigin != null) {
		                		GF2DPoint aPoint = aGO.displayLeftTop(); 
		                		aGO.basicTranslate(loadViewOrigin.x - aPoint.x, loadViewOrigin.y - aPoint.y);
		                	}
		                } else {
			            	GF2DPoint origin = loadViewOrigin == null ? aGO.displayLeftTop() : loadViewOrigin;
		                	aGO.basicReshape(origin.x, origin.y, loadViewExtent.width, loadViewExtent.height);
		                }	
					}
            		
            		// The selection is applied last, after any position change, and only when
            		// there is a parent organizer view to ask.
            		boolean selected = orgView.isChildViewSelected(objectReferenceOID);
            		basicSelect(selected);
				}
			}
			// catch arbitrary exceptions to ensure that component still loads
			catch(NullPointerException npe){
				// this is a questionable catch, but JVM messages are not even informative
				if (entry == null) {
					MessageHandler.debug(1, npe, "null entry.");
				} else {
					MessageHandler.debug(1, npe, "(last key=" + entry.getKey() + " last value=" + entry.getValue());
				}
			}
		}
		catch(RemoteException e){
        	MessageHandler.error(e);
        } 
	
		enableComponentAccessors();
	}
	
    protected void loadModelProperties() {
		// The model accessor must already be registered through setContext. If it is missing, each
		// mapped property fails and is logged on its own.
		PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        
	    // set first, then (re)initialize...
		disableComponentAccessors();
        Iterator i = mProperties.keySet().iterator();
        while(i.hasNext()){
            String propertyMName = (String)i.next();
            try {            
                ComponentProperty cp = mProperties.get(propertyMName);
                String propertyCName = cp.getCName();
                Object propertyValue = mAccessor.getPropertyByName(propertyMName);
                // Example: with a converter, a model value is turned into the component's form
                // before the set; without one, the value is used as it is.
                propertyValue = cp.convertM2C(propertyValue); // converts the property value from M to C format.

                // model -> property pass
                if (!setComponentProperty(propertyCName, propertyValue)) {
                	// The descriptor type is the mapping's component type, or else the model's
                	// declared type.
                	String propertyType = cp.getCTypeName();
                	if (propertyType == null)
                		propertyType = mAccessor.getPropertyTypeNameByName(propertyMName);
				    AlliancePropertyDescriptor apdC = new AlliancePropertyDescriptor(propertyCName, propertyType, propertyValue);
                    caProperties.put(propertyCName, apdC);
                }
                // don't allow model to overwrite component property
                ignoreComponentPropertiesForView.add(propertyCName);
            } catch(Exception ex1) {
            	MessageHandler.error(ex1, "propertyName = " + propertyMName);
            }
        }
        enableComponentAccessors();
    }
    
	protected void unmapViewProperty(String propertyName) {
		ignoreComponentPropertiesForView.add(propertyName);
	}
	
	protected void mapModelProperty(String propertyName) {
		mapModelProperty(propertyName, propertyName);
	}		

	protected void mapModelProperty(String propertyName, int flow) {
		mapModelProperty(propertyName, propertyName, null, flow);
	}		

	protected void mapModelProperty(String propertyCName, String propertyMName) {
		mapModelProperty(propertyCName, propertyMName, null);
	}		
	
	protected void mapModelProperty(String propertyCName, String propertyMName, Converter converter) {
		// All shorter overloads end here with DEFAULT_CONTROL_FLOW when no control flow is given.
		mapModelProperty(propertyCName, propertyMName, converter, ComponentProperty.DEFAULT_CONTROL_FLOW);
	}		

	protected void mapModelProperty(String propertyCName, String propertyMName, Converter converter, int controlFlow) {
		// One ComponentProperty object is shared by both maps. Mappings must exist before
		// setComponent to be applied by loadModelProperties.
		ComponentProperty cp = new ComponentProperty(propertyCName, propertyMName, converter, controlFlow);
		cProperties.put(propertyCName, cp);
		mProperties.put(propertyMName, cp);
	}		
	
	/**
	 * Sets the reference and view OIDs; these are needed for model binding and view binding,
	 * respectively. 
	 * <p>
	 * Note: mProperties should be set prior to calling.
	 * <p>
	 * Note: this assumes that either:
	 * 	1) the component was constructed lazily, i.e. using a no-arg constructor OR
	 *  2) setComponent() was called.
	 * @param objectViewOID Contains the object reference
	 * @param objectReferenceOID Referenced in view
	 * 
	 * @throws RemoteException access issues
	 */
	public void setContext(OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> objectReferenceOID) throws RemoteException, UnsupportedOperationException {
		// The context comes first, because addModelAccessor needs the resolved model OID.
		basicSetContext(objectViewOID, objectReferenceOID);
        try {
			addModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		} catch (ClassNotFoundException ex) {
			// Without a model accessor the model getters return null or empty results, and
			// setModelProperty returns false.
			MessageHandler.error(ex);
		}
	}
			
	/**
	 * Obtain the OID for the model
	 * @return model OID 
	 */
	public OID getModelOID() {
		return objectOID;
	}

	public Workspace getModelWorkspace() throws RemoteException {
		// This and the other model and view workspace getters need the context set first.
		return objectOID.getObjectWorkspace();
	}
	
	public ServiceID getModelWorkspaceID() {
		return objectOID.getObjectWorkspaceID();
	}
	
	public Object getModelObject() throws RemoteException {
		return objectOID.getResolvedObject();
	}
					
    public OID<? extends ObjectView> getObjectViewOID() {
		return objectViewOID;
	}
	
	public ObjectView getObjectView() throws RemoteException {
		return objectViewOID.getObject();
	}
	
	public Workspace getViewWorkspace() throws RemoteException {
		return objectViewOID.getObjectWorkspace();
	}
	
	public ServiceID getViewWorkspaceID() {
		return objectViewOID.getObjectWorkspaceID();
	}
	
    public OrganizerAdapterImpl getParentComponentAdapter() {
		return parentComponentAdapter;
	}
	
	/**
	 * This is typically set upon creation within the context of an Organizer; however, some objects 
	 * currently require changing parents.
	 * 
	 * @param parentComponentAdapter parent component adapter
	 */
	public void setParentComponentAdapter(OrganizerAdapterImpl parentComponentAdapter) {
		this.parentComponentAdapter = parentComponentAdapter;
	}
	
	/**
	 * Retrieves the object reference OID.  This assumes that base initialization has been performed.
	 * 
	 * @return Object reference OID in object view
	 */
    public OID<? extends ObjectReference> getObjectReferenceOID() {
		return objectReferenceOID;
	}

	/**
	 * Convenience method to obtain the object reference
	 * @return Object reference
	 * @throws RemoteException
	 */
	public ObjectReference getObjectReference() throws RemoteException {
		return (ObjectReference)objectReferenceOID.getObject();
	}

    public boolean isComponentHidden(){
		return componentIsHidden;
	}
    
    /**
     * This should only be invoked prior to loading.
     * @param componentIsHidden indicates whether this is hidden (Questionable)
     */
    void setComponentHidden(boolean componentIsHidden){
		// This is read when the creation tool decides whether to create a GO.
		this.componentIsHidden = componentIsHidden;
	}
    
    public void setIgnoreExtentForView(boolean ignoreExtentForView) {
		this.ignoreExtentForView = ignoreExtentForView;
	}
    
    public void setIgnoreOriginForView(boolean ignoreOriginForView) {
		this.ignoreOriginForView = ignoreOriginForView;
	}
    
    public void setIgnoreRotationForView(boolean ignoreRotationForView) {
		this.ignoreRotationForView = ignoreRotationForView;
	}

	public void setIgnoreComponentPropertiesForView(Set<String> ignoreComponentPropertiesForView) {
		this.ignoreComponentPropertiesForView = new HashSet<String>(ignoreComponentPropertiesForView);
	}
	
	public Set<String> getIgnoreComponentPropertiesForView() {
		return ignoreComponentPropertiesForView;
	}
		
	public void clearIgnoreComponentPropertiesForView() {
		ignoreComponentPropertiesForView.clear();
	}

	public boolean addIgnoreComponentPropertyForView(String propertyName) {
		return ignoreComponentPropertiesForView.add(propertyName);
	}

	public boolean removeIgnoreComponentPropertyForView(String propertyName) {
		return ignoreComponentPropertiesForView.remove(propertyName);
	}

	/**
	 * Sends component property value to model, if modifiable.
	 * For example, "selected" property is not modifiable.
	 * <p>
	 * Note that this will work if the ComponentAdapter's subclass supports AP Property-Converter Mappings.
	 * 
	 * @param cName component property name
	 * @param cValue Object
	 */
	protected void sendComponentPropertyChangeToModel(String cName, Object cValue) {
		// Only properties mapped by component name reach the model. A converter that throws
		// UnsupportedOperationException drops the change silently.
		if (!cProperties.containsKey(cName))
			return;

		ComponentProperty cp = cProperties.get(cName);
		String mName = cp.getMName();
		try {
			Object mValue = cp.convertC2M(cValue);
			// The mapping decides whether the model accessor is detached during the set, which
			// suppresses the model's echo of this change.
			setModelProperty(mName, mValue, cp.getDisableModelAccessors());
		}
		// perhaps log messages at some point.
		catch(UnsupportedOperationException e){
		}
	}

	protected void sendComponentPropertyChangeToModel(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		Object propertyValue = evt.getNewValue();
		sendComponentPropertyChangeToModel(propertyName, propertyValue);
	}

	/**
	 * Sends component property change to the object view 
	 * <pre>
	 * 	Rationale:
	 * 		Invoked when component property change (via accessor) occurs
	 *  </pre>
	 * @param evt property change event
	 */
	protected void sendComponentPropertyChangeToObjectView(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        // A change is not forwarded when there is no view, when its name is ignored for the view,
        // or when it came from the model accessor.
        if (objectViewOID == null)
            return; // log a message...
        
		if (ignoreComponentPropertiesForView.contains(propertyName)) {
			return;
		}
		
		if (isModelAccessor(evt.getPropagationId()))
			return;
		
		// if not already a component property, check to see if it can be resolved...
		if (!caProperties.containsKey(propertyName)) {
    		PropertyChangeListenerAccessorImpl cAccessor = (PropertyChangeListenerAccessorImpl)this.getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
			// A property unknown to the adapter is forwarded only if the event comes from the
			// accessor's own object or the accessor knows the property.
			if (cAccessor.getObject() != evt.getSource() && !cAccessor.hasProperty(propertyName)) {
				return; // this is not meant to go to the model
			}
		}

		// The propagation id is set to this adapter only for the remote call, so the view can tell
		// which adapter sent the change. The finally block restores the original id for any other
		// listener that receives the same event object.
		Object currentPropagationID = evt.getPropagationId();
		evt.setPropagationId(this);
        
		try {
	        ObjectView objectView = (ObjectView)objectViewOID.getObject();
			objectView.setViewProperty(evt);
		} catch(MarshalException ex){
			String message = ex.getMessage();
			// A MarshalException usually wraps the real failure, so the cause's message is logged
			// instead. A value that cannot be sent is skipped without an error report.
			if (ex.getCause() != null)
				message = ex.getCause().getMessage();
			MessageHandler.debug(99, evt.getPropertyName() + " : " + message);
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		} finally {
			evt.setPropagationId(currentPropagationID);
		}
	}

	/**
	 * Sends model property change to component 
	 * <pre>
	 * 	Rationale:
	 * 		Invoked when model object property change notification occurs
	 *  </pre>
	 * @param evt property change event
	 */
	protected void sendModelPropertyChangeToComponent(final PropertyChangeEvent evt) {
		// Model notifications may arrive on any thread. The update is re-posted to the event
		// thread with the same event object, and this call returns without doing anything else.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(
				new Runnable(){
					public void run(){
						sendModelPropertyChangeToComponent(evt);
					}
				}
			);
			return;
		}

        String propertyName = evt.getPropertyName();
		Object propertyValue = evt.getNewValue();
		
		// assumes that default case is unnecessary...i.e., 
		// assumes that model property will be notified if view should do anything after updating the model
		if (mProperties.containsKey(propertyName)) {
			ComponentProperty cp = mProperties.get(propertyName);
			try {
				String propertyCName = cp.getCName();
				Object propertyCValue = cp.convertM2C(propertyValue); // converts the property value from M to C format.
			
				// A property already held as an adapter descriptor is updated there and not on the
				// component. Otherwise the component is tried, and a failed set creates a
				// descriptor, typed by the mapping or else by the model accessor.
				if (caProperties.containsKey(propertyCName)) {
					AlliancePropertyDescriptor apd = caProperties.get(propertyCName);
					apd.setValue(propertyCValue);
				} else {
					boolean successful = basicSetComponentProperty(propertyCName, propertyCValue);
					if (!successful) {
						String propertyCType = cp.getCTypeName();
						if (propertyCType == null) {
							PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
							propertyCType = mAccessor.getPropertyTypeNameByName(propertyName);
						}
						AlliancePropertyDescriptor apdC = new AlliancePropertyDescriptor(propertyCName, propertyCType, propertyCValue);
						caProperties.put(propertyCName, apdC);
					}
				}
			}
			// these two exceptions are considered to be developer discretion
			catch(UnsupportedOperationException e){
			} catch(Exception ex) {
				MessageHandler.error(ex, " setting property: " + propertyName);
			}
		}
	}

	/**
	 * Property value is set on the component, unless it is an adapter property.
	 * <pre>
	 * 	Rationale:
	 * 		Takes either model or view property and sets on component.
	 *  </pre>
	 * @param evt property change event
	 */
	protected void sendPropertyChangeToComponent(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
		Object propertyValue = evt.getNewValue();
		
        // Adapter-held properties are not touched here.
        if (!caProperties.containsKey(propertyName)) {
    		// if not an adapter property, then send property and handle default case...
        	if (!basicSetComponentProperty(propertyName, propertyValue))
        		MessageHandler.debug(1, "Cannot set component property name: " + propertyName);
        }
	}

	/**
	 * Returns true if property change originated from model
	 * @param evt PropertyChangeEvent to test
	 * @return boolean true if evt originated from model
	 */
	protected boolean isModelPropertyChange(PropertyChangeEvent evt) {
		PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        // The origin of a change is identified by the propagation id, not by the event source.
        return mAccessor != null && mAccessor.equals(evt.getPropagationId());
	}
	
	/**
	 * Returns true if property change originated from component (via accessor)
	 * @param evt PropertyChangeEvent to test
	 * @return boolean true if evt originated from component
	 */
	protected boolean isComponentPropertyChange(PropertyChangeEvent evt) {
		PropertyChangeListenerAccessor cAccessor = (PropertyChangeListenerAccessor)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        return cAccessor != null && cAccessor.equals(evt.getPropagationId());
	}
	
	/**
	 * This is the standard call-back for external property changes...those observed as 
	 * changes to the component adapter but that did not originate from either the underlying object
	 * model or directly from the component itself.  Such changes are subsequently propogated to
	 * all parties by updating the model, which in turn sends out notifications on standard 
	 * propertyChange channels to the underlying GO "view" representations...
	 * 
	 * @param evt property change event
	 */
	public void propertyChange(PropertyChangeEvent evt) {
        // Changes are routed by their propagation id. A change from the component accessor goes to
        // the object view and the model. A change from the model accessor goes only to the
        // component. Any other change is applied to the component first, with accessors detached
        // so it does not echo back, and is then sent to the view and the model.
        if (isComponentPropertyChange(evt)) {
        	sendComponentPropertyChangeToObjectView(evt);
        	sendComponentPropertyChangeToModel(evt);
        } else if(isModelPropertyChange(evt)) {
        	sendModelPropertyChangeToComponent(evt);
        } else {
        	sendPropertyChangeToComponent(evt);
        	sendComponentPropertyChangeToObjectView(evt);
        	sendComponentPropertyChangeToModel(evt);
        }
	}
	
	/**
	 * Sets a named component property 
	 * @param evt PropertyChangeEvent event with name/value pair
	 * @return boolean true if the property was set successfully
	 */
	public boolean setComponentProperty(final PropertyChangeEvent evt) {
		if (!EventQueue.isDispatchThread()) {
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							setComponentProperty(evt);
						}
					}
				);
			// Off the event thread the set is queued, and the result only reports whether the
			// component has the property. It does not say whether the queued set will succeed.
			// This path requires the component accessor to exist.
			return hasComponentProperty(evt.getPropertyName());
		} else{
			return basicSetComponentProperty(evt.getPropertyName(), evt.getNewValue());
		}
	}
	
	protected boolean basicSetComponentProperty(String name, Object value) {
		try {
			// Accessors are detached around the set, and the finally block reattaches them even if
			// the set throws, so the count stays balanced.
			disableComponentAccessors();
			boolean result = setComponentProperty(name, value);
			if (result) {
				redraw();
			}
			return result;
		} finally {
			enableComponentAccessors();
		}
	}
	
	public boolean setComponentProperty(String propertyName, Object propertyValue) {
		PropertyChangeListenerAccessorImpl cAccessor = (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        if (cAccessor == null)
        	return false;
        
        try {
			// Accessors are not detached here. A change made through this method reaches
			// propertyChange as a component change unless the caller detached them first.
			cAccessor.setPropertyByName(propertyName, propertyValue);
			return true;
		} catch (NoSuchMethodException e) {
			// failure: perhaps log message
		} catch (InvocationTargetException ex) {
        	Throwable thrown = ex.getTargetException();
        	MessageHandler.debug(20, thrown, "property=" + propertyName + "\nThis Throwable wrapped by InvocationTargetException: " + thrown.getClass());
		} catch (IllegalAccessException ex) {
        	MessageHandler.debug(20, ex, "property=" + propertyName);
		}
		// False covers several cases: no accessor, no setter, a setter that threw, or an
		// inaccessible setter.
		return false;
	}
	
	public boolean setModelProperty(PropertyChangeEvent evt) {
		return setModelProperty(evt.getPropertyName(), evt.getNewValue());
	}
	
	public boolean setModelProperty(String propertyName, Object propertyValue) {
		return setModelProperty(propertyName, propertyValue, true);
	}
	
	public boolean setModelProperty(String propertyName, Object propertyValue, boolean disableModelAccessors) {
		PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (mAccessor == null)
        	return false;
        
        try {
        	if (disableModelAccessors)
        		disableModelAccessors();
        	// A null value gives no runtime class, so the declared type is asked for. Otherwise
        	// the value's own class is used to find a matching setter.
        	Class propertyType = null;
        	if (propertyValue == null)
        		propertyType = mAccessor.getPropertyTypeByName(propertyName);
        	else
        		propertyType = propertyValue.getClass();
        	
        	// A property with no setter for that type is reported as not set, without touching the
        	// model.
        	if (!mAccessor.hasSetProperty(propertyName, propertyType))	// e.g., "bendPoints" property exists, but does not have a set method
        		return false;
        	mAccessor.setPropertyByName(propertyName, propertyValue);
        } catch (NoSuchMethodException ex) {
			// failure: perhaps log message
			return false;
		} catch (InvocationTargetException ex) {
        	return false;
        } catch (IntrospectionException ex) {
        	return false;
        } catch (IllegalAccessException ex) {
        	return false;
		} catch (RemoteException ex) {
        	return false;
        } finally {
        	if (disableModelAccessors) {
	    		try {
					enableModelAccessors();
				} catch (RemoteException ex) {
					MessageHandler.error(ex);
				}
        	}
        }
        
		return true;
	}

	public Object invokeModelMethod(String methodName, String[] parameterTypes, Object[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, RemoteException {
		PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (mAccessor == null)
			throw new IllegalStateException("Cannot access model.");
        
        // Parameter types are passed by class name.
        return mAccessor.invokeObjectMethod(methodName, parameterTypes, args);
	}
	
	public Object getModelProperty(String propertyName) {
		Object propertyValue = null;
		PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (mAccessor == null)
        	return propertyValue;
        
        try {
			// Null is returned both for a null value and for any failure, so the two cannot be
			// told apart.
			propertyValue = mAccessor.getPropertyByName(propertyName);
        } catch (NoSuchMethodException ex) {
		} catch (InvocationTargetException ex) {
        } catch (IntrospectionException ex) {
        } catch (IllegalAccessException ex) {
        } catch (RemoteException ex) {
        }
        
		return propertyValue;
	}	
	
	public AlliancePropertyDescriptor getModelAlliancePropertyDescriptor(String propertyName) {
		AlliancePropertyDescriptor adpValue = null;
		PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (mAccessor == null)
        	return adpValue;
        
        try {
			adpValue = mAccessor.getAlliancePropertyDescriptorByName(propertyName);
        } catch (NoSuchMethodException ex) {
		} catch (InvocationTargetException ex) {
        } catch (IntrospectionException ex) {
        } catch (IllegalAccessException ex) {
        } catch (RemoteException ex) {
        }
        
		return adpValue;
	}

	public SortedMap getComponentProperties() {
		return getComponentProperties(false, false, false);
	}
	
	/**
	 * Gets the bean-level properties for the component, sorted by name, minus those ignored for the view
	 * @return SortedMap map containing properties (name maps to value)
	 */
	public SortedMap getComponentProperties(boolean getExpert, boolean getHidden, boolean getReadOnly) {
		PropertyChangeListenerAccessorImpl cAccessor = (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (cAccessor == null){
			return new TreeMap();
		}
		
		SortedMap properties = (SortedMap)cAccessor.getProperties(getExpert, getHidden, getReadOnly);
		
		// remove properties that were problematic for the view
		for (String entry : ignoreComponentPropertiesForView) {
			// A name that is ignored for the view is still listed if it is mapped in cProperties.
			// loadModelProperties adds every mapped component name to the ignore set, so without
			// this exception mapped properties would vanish from the listing.
			if (properties.containsKey(entry)){
				if (!cProperties.containsKey(entry))
					properties.remove(entry);
			}
		}
		return properties;
	}	
	
	public Object getComponentProperty(String propertyName) {
		Object propertyValue = null;
		PropertyChangeListenerAccessor cAccessor = (PropertyChangeListenerAccessor)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (cAccessor == null)
        	return propertyValue;
        
        try {
			propertyValue = cAccessor.getPropertyByName(propertyName);
        } catch (NoSuchMethodException ex) {
		} catch (InvocationTargetException ex) {
        } catch (IntrospectionException ex) {
        } catch (IllegalAccessException ex) {
        } catch (RemoteException ex) {
        }
        
		return propertyValue;
	}

	/**
	 * Gets the property descriptors for the component, minus those ignored for the view
	 * 
	 * @return Map map of property descriptors (name maps to descriptor)
	 */
	public Map<String,PropertyDescriptor> getComponentPropertyDescriptors() {
		// Unlike getComponentProperties, this default includes expert properties.
		return getComponentPropertyDescriptors(true, false, false);
	}
	
	public Map<String,PropertyDescriptor> getComponentPropertyDescriptors(boolean getExpert, boolean getHidden, boolean getReadOnly) {
		PropertyChangeListenerAccessorImpl cAccessor = (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (cAccessor == null)
			return new TreeMap<String, PropertyDescriptor>();
    		
		Map<String,PropertyDescriptor> pds = cAccessor.getPropertyDescriptors(getExpert, getHidden, getReadOnly);
			
		if (pds == null) {
			MessageHandler.error("no descriptors found!");
			return new TreeMap<String, PropertyDescriptor>();
		}
		
		// remove properties that were problematic for the view
		for (Iterator itr = pds.entrySet().iterator();itr.hasNext();){
			Map.Entry entry = (Map.Entry) itr.next();
			String propertyName = (String) entry.getKey();
			if (ignoreComponentPropertiesForView.contains(propertyName)) {
				if (!cProperties.containsKey(propertyName))
					itr.remove(); // iterator remove safe
			}
		}
		return pds;
	}

	/**
	 * Gets the Alliance property descriptors for the component, minus those ignored for the view,
	 * plus the adapter's own properties
	 * 
	 * @return Map map of property descriptors (name maps to descriptor)
	 */
	public Map<String,AlliancePropertyDescriptor> getComponentAlliancePropertyDescriptors() {
		return getComponentAlliancePropertyDescriptors(true, false, false);
	}
	
	public Map<String,AlliancePropertyDescriptor> getComponentAlliancePropertyDescriptors(boolean getExpert, boolean getHidden, boolean getReadOnly) {
		PropertyChangeListenerAccessorImpl cAccessor = (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
		if (cAccessor == null)
			return new TreeMap<String, AlliancePropertyDescriptor>();
    		
		// Adapter descriptors are merged after the filtering, so they replace introspected ones
		// with the same name.
		Map<String, AlliancePropertyDescriptor> apds = cAccessor.getAlliancePropertyDescriptors(getExpert, getHidden, getReadOnly);
			
		if (apds == null) {
			MessageHandler.error("no descriptors found!");
			return new TreeMap<String, AlliancePropertyDescriptor>();
		}
		
		// remove properties that were problematic for the view
		for (Iterator itr = apds.entrySet().iterator();itr.hasNext();){
			Map.Entry entry = (Map.Entry) itr.next();
			String propertyName = (String) entry.getKey();
			if (ignoreComponentPropertiesForView.contains(propertyName)) {
				if (!cProperties.containsKey(propertyName))
					itr.remove(); // iterator remove safe
			}
		}
		
		// some descriptors such as those of a JComboBox leave something to be desired.  
		// this allows for nice property list editors
		// adapter properties override introspected ones
		apds.putAll(caProperties);
		return apds;
	}	
		
	/**
	 * Returns all non-null object properties for the model
	 * @return Map map containing all model objects (name maps to value)
	 */
	public SortedMap<String, ? extends Object> getModelProperties() {
		try {
			PropertyChangeListenerAccessor mAccessor = (PropertyChangeListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
			// An empty map is returned both when there is no accessor and on a remote failure.
			if (mAccessor == null) {
				MessageHandler.error("null accessor!");
				return  new TreeMap<String, Object>();
			}
				
			return mAccessor.getProperties();
		} catch (RemoteException ex) {
			return  new TreeMap<String, Object>();
		}
    }

	/**
	 * Redraws the component
	 */
    public void redraw() {
    	if (aGO == null) {
    		return;
    	}
    	// redraw in display manager
		GFDrawingManager mgr = aGO.getManager();
		// Redrawing only the manager covers non-host GOs; host components are also re-laid out and
		// repainted below.
		if (mgr != null) {
			mgr.redraw();
		}
		
		// update self
    	if (aGO instanceof GFHostGO) {
    		Component c = ((GFHostGO)aGO).getHostComponent();
			if (c != null) {
    			c.invalidate();
	    		Container cp = c.getParent();
	    		if (cp != null)
	    			cp.validate();
	    		c.repaint();
			}
    		
    		// update the connectors
    		aGO.damageRegion(aGO.displayBox());
    		// The damaged region makes connectors attached to the GO redraw too.
    		aGO.redraw();
    	}
	}
    
	/**
	 * Replaces the current view OID with a new one.  This does nothing if newViewOID is same as current.
	 * 
	 * @param newViewOID reference to new view OID
	 * @return true if the parent organizer view replaced the child view
	 * @throws RemoteException remote access issues
	 */
	public boolean replaceView(OID<? extends ObjectView> newViewOID) throws RemoteException {
		// get old, new objects
		if (!objectViewOID.equals(newViewOID)) { // ignore replacements with the equivalent view
			// remove from old...
			OrganizerAdapterImpl parentCA = getParentComponentAdapter();
			// This requires a parent adapter.
			OID<OrganizerView> orgViewOID = parentCA.getObjectViewOID();
			OrganizerView orgView = orgViewOID.getObject();
			OID<? extends ObjectReference> refOID = getObjectReferenceOID();

			// Accessors are left detached whether or not the replacement succeeds.
			disableComponentAccessors();
			
			if (orgView.replaceChildView(refOID, newViewOID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This will always remove any other view containing a reference "payload" found
	 * @param newViewOID view to replace current with
	 * @return boolean true if payload was moved
	 * @throws RemoteException
	 */
	protected boolean replaceViewWhileCreatingGO(OID<? extends ObjectView> newViewOID) throws RemoteException {
		// This always returns true when the view differs. Equal views are left alone.
		if (!objectViewOID.equals(newViewOID)) { // ignore replacements with the equivalent view
			OID refOID = getObjectReferenceOID();
			OID orgViewOID = getParentComponentAdapter().getObjectViewOID();
			OrganizerView orgView = (OrganizerView)orgViewOID.getObject();
			
			// The steps run in this order: unregister this adapter from the parent, drop the old
			// view, add the reference to the new view, register the new child view, then
			// re-register this adapter. The field is updated last, so if any remote call throws,
			// objectViewOID still names the old view.
			orgView.removeComponentAdapterForChildView(this); // remove old before replacing view...
			ViewManager vm = orgView.getWorkspace().getViewManager();
			vm.removeView(refOID, objectViewOID);
			ObjectView newView = (ObjectView)newViewOID.getObject();
			newView.addObject(refOID);
			orgView.addChildView(refOID, newViewOID);
			orgView.addComponentAdapterForChildView(refOID, this);
			// The field changes only after every remote step has succeeded.
			objectViewOID = newViewOID;
			return true;
		} 
		return false;
	}
	
	/**
	 * Notifies that this is being replaced in parent organizer
	 */
	public void beingReplaced() {
		// Redraw is held off while the adapter detaches, and turned back on at the end.
		GFDrawingManager mgr = aGO == null ? null : aGO.getManager();
		// turn off redraw
		if (mgr != null)
			mgr.disableRedraw();
		
		// unlock for setting into new parent object
		removeModelAccessors();
		
		// this component is located in parent...
		ComponentAdapterImpl parentCA = getParentComponentAdapter();
		if (parentCA != null)	{
			// remove this ca from parent, since this will prevent organizer from actually removing  
			// the object reference (i.e. when parent is encountered)
			setParentComponentAdapter(null);
			OID<? extends ObjectReference> refOID = getObjectReferenceOID();
			if (refOID != null) {	// only organizers have reference OIDs, so fail if parent is non-null non-organizer
				((OrganizerAdapterImpl)parentCA).basicRemoveChild(refOID);
			}
		}
		
		// turn redraw back on
		if (mgr != null)
			mgr.enableRedraw();
	}
	
	/**
	 * Releases accessors, graphic objects, listeners and the view context of this adapter.
	 */
	public void clear() {
		// --- accessors
		removeModelAccessors();
		// Accessors go first, so no notification arrives while the GO and listeners are torn down.
		removeComponentAccessors();
		
		// --- GO and listeners
		if (aGO != null){
			// Listeners are removed before the GO is removed.
			if (aGO instanceof GFHostGO) {
				Component component = ((GFHostGO)aGO).getHostComponent();
				component.removePropertyChangeListener(this);
			}
			
			if (locationAdapter != null)
				aGO.removeLocationListener(locationAdapter);
			
			if (selectionAdapter != null)
				aGO.removeSelectionListener(selectionAdapter);

			if (aGO instanceof MouseEntryListener) {
				removeMouseEntryListener((MouseEntryListener)aGO);
			}
		} 
		
		if (borderHandles != null) {
			borderHandles.removeAll();
			borderHandles = null;
		}
		
		// The pad is released before the GO it mirrors.
		if (padGO != null) {
			padGO.releaseAllResources();
			padGO.remove();
			padGO = null;
		}
		
		if (aGO != null) {
			// The GO is unselected and its area damaged before removal, so the canvas repaints
			// where it was.
			aGO.unselect();
			aGO.damageRegion(aGO.displayBox());
			aGO.releaseAllResources();
			aGO.remove();
			aGO = null;
		}
		
		// --- parent adapter and context-
		if (parentComponentAdapter != null) {
			// A parented adapter is unregistered from the parent's organizer view, and an
			// unparented one from its own view.
			try {
				OID organizerViewOID = parentComponentAdapter.getObjectViewOID();
				if (organizerViewOID != null){
					OrganizerView organizerView = (OrganizerView) organizerViewOID.getObject();
					organizerView.removeComponentAdapterForChildView(this); // this may identify a replacement component (if not, it closes this out as a GO)
				}
			} catch(RemoteException e){}
			setParentComponentAdapter(null);
		} else if (objectViewOID != null) {
			try {
				ObjectView objectView = (ObjectView) objectViewOID.getObject();
				objectView.removeComponentAdapter(this); // this may identify a replacement component (if not, it closes this out as a GO)
			} catch(RemoteException e){}
		}

		if (objectViewOID != null){
			try {
				ObjectView objectView = (ObjectView) objectViewOID.getObject();
				objectView.removeComponentAdapter(this); // this may identify a replacement component (if not, it closes this out as a GO)
			} catch(RemoteException e){}
			objectViewOID = null;
		}
		
		// With both OIDs and the GO nulled, setComponent and basicSetContext accept new values
		// after this call.
		objectReferenceOID = null;
		
		// --- misc
		ignoreComponentPropertiesForView.clear();
		// Ignored names and mappings are cleared, including those set by initializeProperties.
		clearMappedProperties();
	}
	
	/**
	 * Turns the mouse "entered" state on or off. 
	 * This gets set upon mouse entry when mouseEnter or mouseExit methods are invoked. 
	 * These in turn are invoked by the event dispatcher (i.e. canvas)
	 * 
	 * @param mouseEntered boolean value set when mouse enters a component
	 * @param evt mouse event of parent adapter notification
	 */
	public void setMouseEntered(boolean mouseEntered, GFDrawingMouseEvent evt) {
		fireMouseEntryEvent(mouseEntered, evt);
	}
	
	public void addMouseEntryListener(MouseEntryListener mel) {
		eventListenerList.add(MouseEntryListener.class, mel);
	}
	
	public void removeMouseEntryListener(MouseEntryListener mel) {
		eventListenerList.remove(MouseEntryListener.class, mel);
	}
	
	protected synchronized void fireMouseEntryEvent(boolean mouseEntered, GFDrawingMouseEvent evt) {
		if (aGO == null)
			return;
		Object[] listeners = eventListenerList.getListenerList();
		// The event source is this adapter's GO, so there is no event at all once the GO has been
		// cleared.
		MouseEntryEvent mevt = new MouseEntryEvent(aGO, evt);
		// Process the listeners last to first, notifying those that are interested in this event:
		for(int i = listeners.length - 2; i >= 0; i -= 2){
			// The array holds class and listener pairs, which is why the loop starts at length
			// minus 2 and steps by 2.
			if(listeners[i] == MouseEntryListener.class){
				if (mouseEntered) {
					((MouseEntryListener)listeners[i+1]).mouseEnter(mevt);
				}
				else {
					((MouseEntryListener)listeners[i+1]).mouseExit(mevt);
				}
			}
		}
	}
	
	protected void basicSelect(boolean selected) {
		// The field is updated even when there is no GO.
		this.selected = selected;
		if (aGO == null)
			return;
		if (selected)
			aGO.select();
		else
			aGO.unselect();
	}
	
	public void selected(final boolean selected) {
		// if not in AWT event thread, put this in...this will deadlock if initiated from a thread which holds any AWT lock, e.g. 
		// synchronizing over events
		if (!EventQueue.isDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(
						new Runnable(){
							public void run(){
								selected(selected);
							}
						}
					);
			} catch (InvocationTargetException ex) {
				// run-time re-thrown
				if (ex.getTargetException() instanceof RuntimeException)
					throw (RuntimeException)ex.getTargetException();
			} catch (InterruptedException e) {
			}
			return;
		}

		// The GO is null once the view has been closed and cleared.
		if (aGO == null) // can null out aGO if view is closed...could set to a null GO to avoid this...
			return;
		
    	// The GO's own state is compared here, not the selected field. Accessors are detached so
    	// the selection listener updates the field but does not report back to the parent view,
    	// which is where this call usually comes from.
    	if (selected != aGO.isSelected()) {
    		disableComponentAccessors();
    		basicSelect(selected);
			// go's selection status has changed...refresh the view
			GFDrawingManager mgr = aGO.getManager();
			if (mgr != null) {
				mgr.redraw();
			}
		    enableComponentAccessors();
    	}
	}

	public boolean isSelected() {
		return selected;
	}
		
	protected void basicReshape(GF2DDimension extent) {
		GF2DPoint origin = aGO.displayLeftTop();
		basicReshapeAndTranslate(origin, extent);
	}

	protected void basicReshapeAndTranslate(GF2DPoint origin, GF2DDimension extent) {
		aGO.reshape(origin.x, origin.y, extent.width, extent.height);
		if (aGO instanceof GFHostGO) {
    		Component parent = ((GFHostGO)aGO).getHostComponent().getParent();
    		if (parent != null) {
    			parent.validate();
    		}
		}
	}
	
	/**
	 * If this has a component adapter, then the parent organizer handles the reshape request.
	 * @param oExtent desired extent
	 * @param anchorPoint Point on bounds rectangle to anchor reshaped view
	 */
	public void reshaped(Object oExtent, int anchorPoint) {
		// A parented adapter lets its organizer decide the new shape.
		ComponentAdapterImpl ca = getParentComponentAdapter();
		if (ca != null) {
			((OrganizerAdapterImpl)ca).childReshaped(this, oExtent, anchorPoint);
		} else {
			// Without a parent the extent is applied directly and the current origin is kept.
			reshapedAndTranslated(null, oExtent);
		}
	}
	
	public void reshapedAndTranslated(final Object oOrigin, final Object oExtent) {
		// if not in AWT event thread, put this in...this will deadlock if initiated from a thread which holds any AWT lock, e.g. 
		// synchronizing over events
		if (!EventQueue.isDispatchThread()) {
			try {
				// This blocks until the event thread has run the update. Runtime exceptions from
				// it are rethrown on the calling thread, while other failures and interrupts
				// return silently.
				SwingUtilities.invokeAndWait(
					new Runnable(){
						public void run(){
							reshapedAndTranslated(oOrigin, oExtent);
						}
					}
				);
			} catch (InvocationTargetException ex) {	
				// run-time re-thrown
				if (ex.getTargetException() instanceof RuntimeException)
					throw (RuntimeException)ex.getTargetException();
			} catch (InterruptedException e) {
			}
			return;
		}
		
		if (aGO == null)
			return;
		
		// ignore reshape updates from parent if we have been connected
		Vector targetConnectors = aGO.getTargetConnectors(); // this is the view connection
		// A GO that is the target of a connector ignores reshape and translate requests from the
		// parent, because the connector places it.
		if (targetConnectors != null && targetConnectors.size() > 0) {
			return;
		}
		
    	GF2DDimension ext2D = (GF2DDimension)oExtent;
    	GF2DPoint org2D = (GF2DPoint)oOrigin;
    	
    	// A null origin or extent means the current one is kept.
    	if (org2D == null)
    		org2D = aGO.displayLeftTop();
    	if (ext2D == null)
	    	ext2D = aGO.displayExtent(); // used only to validate parent

   		// Accessors are detached so the location listener does not report this change back to the
   		// parent view, which requested it.
   		disableComponentAccessors();
   		
		// update shape...
		boolean isConnectedAnnotation = false;
		// A connected annotation has its constraint connectors detached around a reshape, so they
		// do not pull the shape back mid-change. A pure translation is skipped for it entirely.
		if (padGO != null && AnnotationSupport.isAnnotation(padGO) && !AnnotationSupport.isDisconnected(padGO)) {
			isConnectedAnnotation = true;
		}
    	
		boolean modified = false;
		// Example: the same origin with a new extent reshapes in place; a new origin with the same
		// extent only translates.
		if (org2D.equals(aGO.displayLeftTop())) {
			if (ext2D.equals(aGO.displayExtent())) {
				// same extent, same loc
			} else {
				// same location, diff extent
				if (isConnectedAnnotation)
					AnnotationSupport.disconnectConstraintConnectors(padGO); 
				basicReshapeAndTranslate(org2D, ext2D);
				modified = true;
				if (isConnectedAnnotation)
					AnnotationSupport.reconnectConstraintConnectors(padGO);
			}
		} else {
			// different location
			if (ext2D.equals(aGO.displayExtent())) {
				// connected annotations are not translated
				if (!isConnectedAnnotation) {
					basicTranslate(org2D);
					modified = true;
				}
			} else {
				// diff location, extent
				if (isConnectedAnnotation)
					AnnotationSupport.disconnectConstraintConnectors(padGO); 
				basicReshapeAndTranslate(org2D, ext2D);
				modified = true;
				if (isConnectedAnnotation)
					AnnotationSupport.reconnectConstraintConnectors(padGO);
			}
		}
		
		if (modified) {
			GFDrawingManager mgr = aGO.getManager();
			if (mgr != null) {
				mgr.redraw();
			}
		}
		enableComponentAccessors();
	}
	
	public void basicTranslate(GF2DPoint origin) {
    	GF2DRectangle displayBox = aGO.displayBox();
    	// The GO is moved by the difference from its current left-top. Example: a box at (10,20)
    	// sent to (30,25) is translated by (20,5).
    	aGO.translate(origin.x - displayBox.x, origin.y - displayBox.y);
	}
	
	public void translated(Object oOrigin) {
		reshapedAndTranslated(oOrigin, null);
	}
	
	public static void addDrawingChangeListener(DrawingChangeListener l) {
		if (l == null) { 
		    throw new NullPointerException();
		} 
		synchronized(classListenerList) {
			classListenerList.add(DrawingChangeListener.class, l);
		}
    }
    
    public static void removeDrawingChangeListener(DrawingChangeListener l) {
		if (l == null) {
		    throw new NullPointerException();
		}
		synchronized(classListenerList) {
			classListenerList.remove(DrawingChangeListener.class, l);
		}
    }
    
    protected static void fireDrawingChanged(final DrawingChangeEvent changeEvent) {
    	// Notifications run one at a time on the event thread, in the order they were fired (the
    	// client adopts the canvas of the last one). A class lock taken on other threads (a creation
    	// tool's, a server callback's adding components under the AWT tree lock) deadlocked with the
    	// tree lock that addHierarchyListener below asks for.
    	EventQueue.invokeLater(new Runnable() { public void run() { deliverDrawingChanged(changeEvent); } });
    }

    private static void deliverDrawingChanged(final DrawingChangeEvent changeEvent) {
    	// The event source must be a GFDrawingCanvas.
    	final GFDrawingCanvas canvas = (GFDrawingCanvas)changeEvent.getSource();
		Window caFrame = SwingUtilities.getWindowAncestor(canvas);
		if (caFrame == null) {
			MessageHandler.debug(10, "Defer notification because canvas has no window");
			HierarchyListener listener = new HierarchyListener(){
				public void hierarchyChanged(HierarchyEvent evt) {
					GFDrawingCanvas canvas = (GFDrawingCanvas)evt.getComponent();
					Window caFrame = SwingUtilities.getWindowAncestor(canvas);
					if (caFrame != null) {
						// The deferred listener removes itself before firing, so one change event
						// is delivered only once.
						canvas.removeHierarchyListener(this);
						fireDrawingChanged(changeEvent);
					}
				}
			};
			// After registering the hierarchy listener, the canvas is checked again. This covers a
			// window that appeared between the first check and the registration. If there is one
			// now, the listener is removed and notification goes ahead at once instead of waiting
			// for a hierarchy event.
			canvas.addHierarchyListener(listener);
			// the canvas may have gained a window meanwhile; if so, notify directly
			caFrame = SwingUtilities.getWindowAncestor(canvas);
			if (caFrame == null)
				return;
			canvas.removeHierarchyListener(listener);
		}
		
		Object[] listeners = classListenerList.getListenerList();
		// Process the listeners last to first, notifying those that are interested in this event:
		for(int i = listeners.length - 2; i >= 0; i -= 2){
		    // Entries alternate between listener class and listener, so the walk steps by two from
		    // the last pair. getListenerList returns the array as it is now; a listener added
		    // during the walk is not called in this pass.
		    if(listeners[i] == DrawingChangeListener.class){
		        ((DrawingChangeListener)listeners[i+1]).drawingChanged(changeEvent);
		    }
		}
    }
    
	public static void addNeedViewChangeListener(NeedViewChangeListener l) {
		if (l == null) { 
		    throw new NullPointerException();
		} 
		synchronized(classListenerList) {
			classListenerList.add(NeedViewChangeListener.class, l);
		}
    }
    
    public static void removeNeedViewChangeListener(NeedViewChangeListener l) {
		if (l == null) {
		    throw new NullPointerException();
		}
		synchronized(classListenerList) {
			classListenerList.remove(NeedViewChangeListener.class, l);
		}
    }
    
    protected static synchronized void fireNeedViewChange(NeedViewChangeEvent changeEvent) {
		Object[] listeners = classListenerList.getListenerList();
		// Process the listeners last to first, notifying those that are interested in this event:
		for(int i = listeners.length - 2; i >= 0; i -= 2){
		    if(listeners[i] == NeedViewChangeListener.class){
		        ((NeedViewChangeListener)listeners[i+1]).needViewChange(changeEvent);
		    }
		}
    }
    
	public static void addNeedSetStatusListener(NeedSetStatusListener l) {
		if (l == null) { 
		    throw new NullPointerException();
		} 
		synchronized(classListenerList) {
			classListenerList.add(NeedSetStatusListener.class, l);
		}
    }
    
    public static void removeNeedSetStatusListener(NeedSetStatusListener l) {
		if (l == null) {
		    throw new NullPointerException();
		}
		synchronized(classListenerList) {
			classListenerList.remove(NeedSetStatusListener.class, l);
		}
    }
    
    protected static synchronized void fireNeedSetStatus(NeedSetStatusEvent setStatusEvent) {
		Object[] listeners = classListenerList.getListenerList();
		// Process the listeners last to first, notifying those that are interested in this event:
		for(int i = listeners.length - 2; i >= 0; i -= 2){
		    if(listeners[i] == NeedSetStatusListener.class){
		        ((NeedSetStatusListener)listeners[i+1]).needSetStatus(setStatusEvent);
		    }
		}
    }
    
	public static void addNeedPropertyChangeListener(NeedPropertyChangeListener l) {
		if (l == null) { 
		    throw new NullPointerException();
		} 
		synchronized(classListenerList) {
			classListenerList.add(NeedPropertyChangeListener.class, l);
		}
    }
    
    public static void removeNeedPropertyChangeListener(NeedPropertyChangeListener l) {
		if (l == null) {
		    throw new NullPointerException();
		}
		synchronized(classListenerList) {
			classListenerList.remove(NeedPropertyChangeListener.class, l);
		}
    }
    
    protected static synchronized void fireNeedPropertyChange(NeedPropertyChangeEvent changeEvent) {
		Object[] listeners = classListenerList.getListenerList();
		// Process the listeners last to first, notifying those that are interested in this event:
		for(int i = listeners.length - 2; i >= 0; i -= 2){
		    if(listeners[i] == NeedPropertyChangeListener.class){
		        ((NeedPropertyChangeListener)listeners[i+1]).needPropertyChange(changeEvent);
		    }
		}
    }
    
    public static ComponentAdapterImpl getComponentAdapterForComponent(GFGO aGO) {
    	if (aGO != null) {
    		Object obj = aGO.getMetaObject();
    		// Any meta object that is not an adapter gives null.
    		if (obj != null && obj instanceof ComponentAdapterImpl) {
    			return (ComponentAdapterImpl)obj;
    		}
    	}
    	return null;
	}
    
    public static void removeComponentAdapterForComponent(GFGO aGO) {
    	if (aGO != null) {
    		aGO.setMetaObject(null);
    	}
    }
	
    public static GF2DGOLocationListener getLocationConstraintForComponent(GF2DGO aGO) {
    	GF2DGOLocationListener locationConstraint = null;
    	ComponentAdapterImpl childCA = getComponentAdapterForComponent(aGO);
    	if (childCA != null) {
    		locationConstraint = childCA.getLocationConstraint();
    	}
    	return locationConstraint;
	}
    
    public void setClientStatusField(String message) {
    	fireNeedSetStatus(new NeedSetStatusEvent(this, message));
    }
    
    public static void enableLocationConstraintForComponent(GF2DGO aGO) {
    	ComponentAdapterImpl childCA = getComponentAdapterForComponent(aGO);
    	if (childCA != null) {
    		childCA.enableLocationConstraint();
    	}
	}

    public static void disableLocationConstraintForComponent(GF2DGO aGO) {
    	ComponentAdapterImpl childCA = getComponentAdapterForComponent(aGO);
    	if (childCA != null) {
    		childCA.disableLocationConstraint();
    	}
	}
	
    public void enableLocationConstraint() {
    	GF2DGO aGO = getPadGO();
    	if (aGO != null) {
    		GF2DGOLocationListener aLocationConstraint = getLocationConstraint();
    		if (aLocationConstraint != null) {
    			// Removing before adding keeps the constraint from being registered twice.
    			aGO.removeLocationListener(aLocationConstraint);
    			aGO.addLocationListener(aLocationConstraint);
    			locationConstraint = aLocationConstraint;
    		}
    	}
	}

    public void disableLocationConstraint() {
    	GF2DGO aGO = getPadGO();
    	if (aGO != null) {
    		GF2DGOLocationListener aLocationConstraint = getLocationConstraint();
    		if (aLocationConstraint != null) {
				aGO.removeLocationListener(aLocationConstraint);
    		}
			// The cached constraint is cleared even when none was registered.
			locationConstraint = null;
    	}
	}

    public GF2DGOLocationListener getLocationConstraint() {
    	GF2DGOLocationListener aLocationConstraint = locationConstraint;
    	// With no cached constraint the parent is asked, and it supplies one only when snapToGrid
    	// is set.
    	if (aLocationConstraint == null) {
			GF2DGO aGO = getPadGO();
	    	if (aGO != null) {
				ComponentAdapterImpl parentCA = getParentComponentAdapter();
	    		if (parentCA != null) {
					aLocationConstraint = parentCA.getChildLocationConstraint(aGO);
				}
	     	}
    	}
    	return aLocationConstraint;
	}
	
	public void setComponentAdapterForComponent(GFGO aGO) {
		aGO.setMetaObject(this);
	}
	
    public static void setDrawingCanvasFocus(GFDrawingCanvas focusDrawingCanvas) {
    	ComponentAdapterImpl.focusDrawingCanvas = focusDrawingCanvas;
    	// The field is set before the event fires, so listeners that call getDrawingCanvasFocus
    	// see the new canvas, even when notification is deferred. A null canvas is stored, and
    	// then the event constructor throws IllegalArgumentException, because EventObject rejects
    	// a null source.
    	fireDrawingChanged(new DrawingChangeEvent(focusDrawingCanvas));
	}
    
    public static GFDrawingCanvas getDrawingCanvasFocus() {
    	return focusDrawingCanvas;
    }
    
    public GFDrawingCanvas getDrawingCanvas() {
    	GFDrawingManager mgr = getDrawingManager();
    	return mgr == null ? null : mgr.getCanvas();
    }
    
    public void setResourceID(Serializable resourceID) {
    	// Allow this only once
    	if (resourceIDMap.containsKey(this))
    		throw new IllegalStateException("This instance already has a resourceID.");
    	// The map is static and keyed by adapter, so an ID set here stays in it for as long as the
    	// adapter is a key.
    	resourceIDMap.put(this, resourceID);
	}
    
    /**
     * An adapter with no entry, or with a null entry, takes its parent's resource ID, recursively.
     * Example: a parent holding "R" and a child with none gives "R" for the child.
     */
    public Object getResourceID() {
    	// resourceID for self first.  Use resourceID for parent, if child has no resource value
    	Object resourceID = resourceIDMap.get(this);
    	if (resourceID == null) {
    		ComponentAdapterImpl parent = getParentComponentAdapter();
    		if (parent != null)
    			resourceID = parent.getResourceID();
    	}
    	return resourceID;
	}
    
	/**
	 * Obtain a report...subclasses register as appropriate for detailed information.
	 * @return A report string
	 * @throws RemoteException
	 */
	public String getInfo() throws RemoteException {
		OID viewOID = getObjectViewOID();
		OID refOID = getObjectReferenceOID();
		OID objectOID = refOID.getResolvedObjectOID();

		return "View OID: WS/" + viewOID.getObjectID()
				+ " Reference OID: WS/" + refOID.getObjectID()
				+ " Object OID: WS/" + objectOID.getObjectID();
	}
			
	public MenuContainer getContextMenu() {
		return null;
	}

	public void performDefaultAction() {
		int eventX = 0;
		int eventY = 0;

		GFDrawingCanvas dc = getDrawingCanvas();
		// The canvas must be showing on screen for getLocationOnScreen to return a location.
		Point canvasScreen = dc.getLocationOnScreen();
		GFGO aGO = getComponent();
		GFDrawingManager mgr = aGO.getManager();
		if (mgr == null) {
			// centers in canvas
			eventX = canvasScreen.x + dc.getWidth() / 2;
			eventY = canvasScreen.y + dc.getHeight() / 2;
		} else {
			// centers over aGO
			GF2DPoint worldCenter = aGO.displayCenter();
			// The event carries screen coordinates: the canvas's screen origin plus the GO's
			// center in view coordinates. Example: a canvas at screen (100,200) with the GO center
			// at view (40,30) gives (140,230).
			Point viewCenter = aGO.worldToView(worldCenter);
			eventX = canvasScreen.x + viewCenter.x;
			eventY = canvasScreen.y + viewCenter.y;
		}
		fireNeedPropertyChange(new NeedPropertyChangeEvent(this, eventX, eventY));
	}
}
