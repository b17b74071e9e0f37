package com.valranix.alliance.component.client;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolListener;
import com.valranix.alliance.component.client.gf.tool.event.AllianceHoverListener;
import com.valranix.alliance.component.client.gf.tool.event.PolylineEditMouseAdapter;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.SplashScreen;
import com.valranix.alliance.component.client.transferable.GFDrawingManagerDnDListener;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.security.AlreadyLoggedInException;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceEvent;
import com.valranix.alliance.service.workspace.event.WorkspaceListener;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;
import com.valranix.alliance.util.AllianceMouseUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.GFQueuedDrawingCanvas;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFDrawingSelectListener;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.example.swing.HowToInitializer;
import com.objectshare.gf.go.GFToolPaletteGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.GFToolPaletteElement;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;
import com.objectshare.gf.tool.event.GFHoverEvent;
import com.objectshare.gf.tool.event.GFHoverListener;
import com.objectshare.gf.tool.event.GFPaletteAdapter;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;
import com.objectshare.gf.tool.event.GFToolAdapter;
import com.objectshare.gf.tool.event.GFToolEvent;
import com.objectshare.gf.tool.event.GFToolListener;
import com.objectshare.gf.tool.event.GFToolMouseAdapter;
import com.objectshare.gf.tool.event.GFToolMouseEvent;
import com.objectshare.gf.tool.event.GFToolMouseListener;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import net.jini.core.lookup.ServiceID;
import org.jdesktop.jdic.tray.TrayIcon;

public class AllianceClient extends AllianceRootPane {

	private static final long serialVersionUID = -294180782760914830L;

	protected static AllianceProductInfo productInfo = new AllianceProductInfo();

	protected static Class<?> clientClass = AllianceClient.class;

	protected static JFrame glassFrame = null;
	protected static ServiceID defaultWorkspaceID = null;
	/**
	 * The final reference fixes the array, while its single element can still change.
	 */
	protected static final boolean [] clientReady = new boolean[1];

	protected static TrayIcon trayIcon = null;
	static boolean hasTrayIcon = false;

	static int webport = 0;

	static {
		// Per product and user port, overridable by system properties
		int basePort = Integer.getInteger("com.valranix.alliance.client.webBasePort", 8100);
		// String.hashCode() may be negative, so the remainder lies in -99..99. With the default
		// base 8100 the port falls in 8001..8199 and stays the same for a given product and user.
		webport = basePort + (String.valueOf(productInfo.getProductID()) + System.getProperty("user.name")).hashCode() % 100;
		// A webPort system property replaces the computed port outright; the base and hash are
		// then ignored.
		webport = Integer.getInteger("com.valranix.alliance.client.webPort", webport);
	}

	///////// Properties ////////////////////////////////////////////////////////////////////////////////////////////////

	protected static Dimension defaultFrameSize = new Dimension(650, 750);
	/**
	 * Same string as BorderLayout.WEST.
	 */
	protected static Object defaultToolbarConstraint = "West";

	static String serFileName = null;

	/**
	 * Platform menu shortcut mask, such as Command on macOS and Ctrl elsewhere.
	 */
	protected static final int keyModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	
	/**
	 * Each client instance gets its own new service ID.
	 */
	protected final Serializable resourceID = WorkspaceServerManager.newServiceID();
	
	public static final String osName = System.getProperty("os.name");
	public static final String userHome = System.getProperty("user.home");
	
	///////// Fields ////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** UserField's size */
	protected static final int MIN_USERFIELD_WIDTH = 20;
	
	/** Acceptable drop action */
	protected static final int acceptableActions = DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK;
	
	protected static GFDrawingManagerDnDListener dndListener = new GFDrawingManagerDnDListener(acceptableActions);

	/**
	 * Created once at class load and shared by all clients. The component is null, so the
	 * recognizer is not attached to anything here.
	 */
	protected static DragGestureRecognizer dragGestureRecognizer = 
											DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(null, acceptableActions, dndListener);

	protected boolean invokedStandalone = false;	

	///
	///   Applet initialization
	///

	protected static int versionID = 2;

	protected static Color defaultAppletBackground = Color.lightGray;

	public static AllianceProductInfo getProductInfo() {
		return productInfo;
	}

	protected int frameInset = 0;

	protected boolean createToolPalette = true;

	protected Workspace paletteWorkspace = null;

	///////// Fields ////////////////////////////////////////////////////////////////////////////////////////////////////

	/** The main tool bar presently occupies North country of this pane */
	protected JToolBar mainToolBar = null;

	protected static final String mainToolBarConstraint = BorderLayout.NORTH;

	protected static final int mainToolBarImageHeight = 24;

	protected final Map<Object, Object> mainToolBarToolMap = new HashMap<Object, Object>();

	protected final GFPaletteAdapter mainToolBarPaletteListener = new GFPaletteAdapter() {

		public void handleChange(GFPaletteToolEvent anEvent) {
			// Compares by reference, so only events from the first palette category rebuild the
			// main toolbar.
			if (anEvent.getCategory() == palette.getCategories().get(0)) updateMainPalette();
		}

		@Override
		public void toolRemoved(GFPaletteToolEvent anEvent) {
			handleChange(anEvent);
		}

		public void toolAdded(GFPaletteToolEvent anEvent) {
			handleChange(anEvent);
		}

		public void toolSelected(GFPaletteToolEvent anEvent) {
			GFTool tool = anEvent.getTool();
			// The map holds entries keyed by tools and by buttons; only button keys are touched in
			// the loop. If the tool has no button, button is null and every button ends up
			// deselected.
			JToggleButton button = (JToggleButton) mainToolBarToolMap.get(tool);
			synchronized (mainToolBarToolMap) {
				Iterator<?> itr = mainToolBarToolMap.keySet().iterator();
				while (itr.hasNext()) {
					Object key = itr.next();
					if (key instanceof JToggleButton) {
						JToggleButton aButton = (JToggleButton) key;
						aButton.setSelected(button == aButton);
					}
				}
			}
		}

	};

	/**
	 * For main workspace
	 */
	public GFDrawingCanvas canvas;
	public GFDrawingManager manager;

	protected boolean initialized = false;

	protected HowToInitializer postInitializer;
	
	public GFToolPalette palette; // This is the local palette
	public GFToolPaletteGO paletteGO; // The client's palette may be retrieved from this field
	public GFDrawingCanvas paletteCanvas; // Canvas showing the palette

	protected boolean inSelectionTool = false;

	// Workspace
	protected final Printable workspacePrintable = new Printable() {
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
			// Only page 0 exists, so the whole canvas prints on a single page and the print job
			// stops after it.
			if (pageIndex == 0) {
				getCanvas().printAll(g);
				return PAGE_EXISTS;
			} else {
				return NO_SUCH_PAGE;
			}
		}
	};

	protected PageFormat pageFormat = null;

	/**
	 * One login manager is shared by every client in the VM and published under the "loginManager"
	 * property.
	 */
	protected static final LoginSessionManager loginManager = new LoginSessionManager();

	static {
		// Keep track of login session manager for all clients
		AllianceProperties.put("loginManager", loginManager);
	}

	//==================================================================================================================
	//===== WorkspaceListener
	//==================================================================================================================

	public final WorkspaceListener workspaceListener = new WorkspaceListener() {
		
		/**
		 * Called when a new workspace is added.  This method is responsible for logging into the shared space 
		 * if necessary.
		 */
		public void workspaceAdded(WorkspaceEvent e) throws WorkspaceVetoException {
			Workspace workspace = (Workspace) e.getSource();
			MessageHandler.debug("Added workspace: " + workspace);
			
			try {
				
				// Re-adding a workspace whose session already exists is not a failure. Any other
				// login error vetoes the add.
				loginManager.login(workspace, new WorkspaceLoginCallbackHandler(workspace, AllianceClient.this));
				
				// TODO - set creator to principal?  How does this get set and where else is it done
				if (workspace.getCreator() == null) {
					// Failure to find the principal is swallowed, so the creator may stay null.
					try {
						Principal userID = loginManager.getPrincipalForWorkspaceID(workspace.getWorkspaceID());
						workspace.setCreator(userID);
					} catch (Exception e1) {
						
					}
				}
								
			} catch (AlreadyLoggedInException e1) {
				// Ignore
			} catch (Exception ex) {
				// The name falls back to empty if the remote lookup fails, so the veto message can
				// always be built.
				String workspaceName = "";
				try {
					workspaceName = workspace.getWorkspaceName();
				} catch (RemoteException e1) { }
				
				String message = "Login to workspace " + workspaceName + " failed";
				throw new WorkspaceVetoException(message, ex);
			}			
		}

		// Called when a workspace is removed
		public void workspaceRemoved(WorkspaceEvent e) {
			Workspace workspace = (Workspace) e.getSource();
			MessageHandler.debug("Removed workspace: " + workspace);

			// todo remove workspace from canvas
		}

	};	
	
	//==================================================================================================================
	//===== Static Fields
	//==================================================================================================================
	
	/** Set of all available clients */
	protected static final Set<AllianceClient> clientSet = new HashSet<AllianceClient>();

	/** Determines first client created and the splash screen displayed */
	protected static boolean firstClient = false;

	/** Time to show the spash screen */
	protected static long spashScreenDuration = 3500;
	
	//==================================================================================================================
	//===== Fields
	//==================================================================================================================
	
	/** Table for root of component adapter hierarchy */
	protected OID<? extends ObjectReference> rootRefOID = null;

	/** Table for root of component adapter hierarchy */
	protected ComponentAdapterImpl rootComponentAdapter = null;

	/** Everything but menu and status bar go here */
	protected JPanel centerPanel = new JPanel();

	/** Panel that holds toolbar(s) */
	protected JToolBar toolBar;

	// Menus
	protected JMenu editMenu;

	protected JMenu fileMenu;

	/** Constraint for the toolbar */
	protected Object toolbarConstraint = defaultToolbarConstraint;
	
	// Splash Screen
	protected SplashScreen splashScreen = null;

	protected GFDrawingCanvas dummyCanvas = new GFQueuedDrawingCanvas();

	/** Status bar */
	protected JLabel statusField = new JLabel();

	protected JLabel userField = new JLabel();

	protected boolean menuNeedsUpdate = false;

	// Mapping of palette elements to prompts
	protected Map<GFToolPaletteElement, Object> toolPrompts =
		new HashMap<GFToolPaletteElement, Object>() {
			private static final long serialVersionUID = -6749851489406309928L;
			// Every non-null prompt is stored as a MessageFormat, so callers can cast get()
			// results without checks. For example, put(e, "Create {0}") stores new
			// MessageFormat("Create {0}"). Text with unbalanced braces makes the MessageFormat
			// constructor throw.
			public Object put(GFToolPaletteElement key, Object val) {
				if (val == null) return super.put(key, val);
				if (val instanceof MessageFormat) return super.put(key, val);
				return super.put(key, new MessageFormat(val.toString()));
			}
		};
		
	/* Enable display of ObjectIDs in Inspector */
	private boolean showObjectIDs = false;

	/* Clipboard support */
	private static Transferable clipboardTransferable = null;

	private int workspaceDialogType = 3;
	String workspaceDialogTitle = "Open or Create Workspace";
	private int workspaceViewDialogType = 7;
	String workspaceViewDialogTitle = "Select or Create View";
	
	// Displays mouse popup at current location
	protected ContextPopupMenuToolListener contextPopupMenuListener = null;

	// Mouse Events
	protected GFDrawingMouseEvent lastMouseClickEvent = null;

	// Default double-click handling
	protected final GFToolMouseListener workspaceToolMouseListener = new GFToolMouseAdapter() {

		public void toolMouseClick(GFToolMouseEvent anEvent) {
			lastMouseClickEvent = anEvent.getMouseEvent();
			GFDrawingMouseEvent mouseEvent = anEvent.getMouseEvent();
			int clickCount = mouseEvent.getClickCount();
			// lastMouseClickEvent is recorded for every click, but only double-clicks act.
			if (clickCount == 2) {
				GFGO aGO = mouseEvent.getGraphicObject();
				GFHandle handle = mouseEvent.getHandle();
				// A handle takes priority over the GO under the pointer. A click on empty space
				// falls back to the whole drawing.
				if (handle != null) {
					aGO = handle.getOwner();
				} else if (aGO == null) {
					aGO = anEvent.getManager().getManager().getDrawing();
				}
				if (aGO != null) {
					// A customizer wins over the component adapter's default action. With neither
					// available the double-click does nothing.
					if (hasCustomizer(aGO)) {
						displayCustomizer(aGO, mouseEvent.getViewX(), mouseEvent.getViewY());
					} else {
						ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
						if (ca != null) ca.performDefaultAction();
					}
				}
			}
		}

	};

	/**
	 * After completion of any tool, rely on this listener to invoke
	 * a standard selection tool.
	 */
	protected GFToolListener defaultToolSelector =	new GFToolAdapter() {

		public void toolCompleted(GFToolEvent anEvent) {
			AllianceClient.this.toolCompleted(anEvent);
		}

	};

	final protected GFToolMouseListener workspaceEditMouseListener = new PolylineEditMouseAdapter();

	final protected GFHoverListener workspaceHoverListener = new AllianceHoverListener();

	final protected GFHoverListener showHoverInfoListener = new GFHoverListener() {
		public void hoverChanged(GFHoverEvent aHoverEvent) {
			showHoverInfo(aHoverEvent);
		}
	};

	final protected GFDrawingSelectListener drawingSelectionListener = new GFDrawingSelectListener() {
		// Synchronized on this listener, so concurrent selection events refresh menus one at a
		// time.
		synchronized public void drawingSelectionChanged(GFDrawingEvent evt) {
			updateMenus();
		}
	};

	// And for the record, the tool that was used most recently.
	protected GFCreationTool lastTool = null;

	protected final void setLastTool(GFCreationTool aTool) {
		lastTool = aTool;
	}

	// Listen to the created tools so we can set the last tool.
	final protected GFCreationToolListener recordCreationToolListener =
		new GFCreationToolAdapter() {

		public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
			// The finished tool's parent is the palette's creation tool. Without a parent nothing
			// is recorded and menus are not refreshed.
			GFCreationTool aTool = (GFCreationTool) anEvent.getTool().getParent();
			if (aTool != null) {
				setLastTool(aTool);
				updateMenus();
				GFTool paletteTool = palette.getTool();
				if (paletteTool != null) {
					// The cast holds because toolPrompts wraps values on put. msg is null when the
					// palette tool has no prompt.
					MessageFormat msg = (MessageFormat) toolPrompts.get(paletteTool);
					showStatus(aTool, msg);
				}
			}
		}

	};

	/** The default listener for creation of new components, make them, say, 60X60 in size */
	protected final GFCreationToolListener setDefaultSizeListener =
		new GFCreationToolAdapter() {

			public void toolCreatingGO(GFCreatingGOEvent anEvent) {
				// A vetoed creation keeps its size.
				if (!anEvent.isVetoed()) {
					GF2DGO aGO = (GF2DGO)anEvent.getGraphicObject();
					GF2DRectangle rect = aGO.displayBox();
					// Width and height are defaulted independently and the origin is kept. A 0 x
					// 25 box becomes 60 x 25.
					float width = rect.width == 0.0f ? 60 : rect.width;
					float height = rect.height == 0.0f ? 60 : rect.height;
					aGO.reshape(rect.x, rect.y, width, height);
				}
			}

		};
	
	/**
	 * Keyboard Tool
	 *
	 * Currently supports:
	 * -> Modifier+Tab: Traverses GOs
	 *
	 */
	protected class AllianceKeyboardTool extends GFTool {

		private static final long serialVersionUID = -1109169086987422461L;

		/**
		 * Compares the whole modifier set for equality, so Ctrl+Shift does not count as Ctrl, and
		 * a key with no modifiers matches only 0.
		 */
		private boolean isModifier(GFDrawingKeyEvent evt, int modifier) {
			if (evt.getModifiers() == modifier) return true;
			return false;
		}
		
		private boolean isControlModifier(GFDrawingKeyEvent evt) {
			return isModifier(evt, KeyEvent.CTRL_MASK);
		}
		
		private boolean isShiftModifier(GFDrawingKeyEvent evt) {
			return isModifier(evt, KeyEvent.SHIFT_MASK);
		}
		
		private boolean isNoModifier(GFDrawingKeyEvent evt) {
			return isModifier(evt, 0);
		}
		
		protected void basicProcessKeyDown(GFDrawingKeyEvent keyEvent) {
			
			// Menus refresh on every key press, before the key is dispatched and whether or not it
			// is handled.
			doUpdateMenus();
			
			GFDrawingManager mgr = keyEvent.getManager();

			switch (keyEvent.getKeyCode()) {
			
				case KeyEvent.VK_TAB:
					{
						// Tab with no modifier moves forward and modifier1+Tab moves backward.
						// With an empty selection the walk starts at the first or last GO.
						// Otherwise it steps from the first selected GO, in the collection's
						// iteration order, and wraps around at either end.
						if (isNoModifier(keyEvent) || AllianceMouseUtil.isModifier1Down(keyEvent)) {
							Collection<?> selectedGOs = mgr.getSelectedGOs();
							GF2DGO aGO = null;
							if (selectedGOs.isEmpty()) {
								if (AllianceMouseUtil.isModifier1Down(keyEvent)) {
									aGO = mgr.lastGO();
								} else {
									aGO = (GF2DGO) mgr.firstGO();
								}
							} else {
								aGO = (GF2DGO) selectedGOs.iterator().next();
								// The selection is cleared before stepping, so after Tab exactly
								// one GO is selected even if several were.
								mgr.unselectAll();
								if (AllianceMouseUtil.isModifier1Down(keyEvent)) {
									aGO = aGO.getPrevGO();
									if (aGO == null) {
										aGO = mgr.lastGO();
									}
								} else {
									aGO = aGO.getNextGO();
									if (aGO == null) {
										aGO = mgr.firstGO();
									}
								}
							}
							// aGO is null only when the drawing has no GOs. The key is still
							// marked handled below.
							if (aGO != null) {
								aGO.select();
								mgr.redraw();
								// Focus returns to the canvas so the next key press reaches this
								// tool again.
								mgr.getCanvas().requestFocusInWindow();
							}
							keyEvent.setHandled(true);
						}
					}
					break;
				// [Home]
				case KeyEvent.VK_HOME:
					if (isNoModifier(keyEvent)) {
						// Home with no modifier resets the world port origin to 0,0.
						mgr.setWorldPortOrigin(0.0f, 0.0f);
					}
					break;
				// Left
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_KP_LEFT:
					// Plain arrows move by 10 units with the flag set, and modifier2 arrows move
					// by 1 unit with it cleared. Any other modifier combination leaves the key
					// unhandled.
					if (isNoModifier(keyEvent) || AllianceMouseUtil.isModifier2Down(keyEvent)) {
						if (AllianceMouseUtil.isModifier2Down(keyEvent)) {
							translateBy(-1.0f, 0.0f, false);
						} else {
							translateBy(-10.0f, 0.0f, true);
						}
						keyEvent.setHandled(true);
					}
					break;
				// Up
				case KeyEvent.VK_UP:
				case KeyEvent.VK_KP_UP:
					if (isNoModifier(keyEvent) || AllianceMouseUtil.isModifier2Down(keyEvent)) {
						if (AllianceMouseUtil.isModifier2Down(keyEvent)) {
							translateBy(0.0f, -1.0f, false);
						} else {
							translateBy(0.0f, -10.0f, true);
						}
						keyEvent.setHandled(true);
					}
					break;
				// Right
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_KP_RIGHT:
					if (isNoModifier(keyEvent) || AllianceMouseUtil.isModifier2Down(keyEvent)) {
						if (AllianceMouseUtil.isModifier2Down(keyEvent)) {
							translateBy(1.0f, 0.0f, false);
						} else {
							translateBy(10.0f, 0.0f, true);
						}
						keyEvent.setHandled(true);
					}
					break;
				// Down
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_KP_DOWN:
					if (isNoModifier(keyEvent) || AllianceMouseUtil.isModifier2Down(keyEvent)) {
						if (AllianceMouseUtil.isModifier2Down(keyEvent)) {
							translateBy(0.0f, 1.0f, false);
						} else {
							translateBy(0.0f, 10.0f, true);
						}
						keyEvent.setHandled(true);
					}
					break;
				case KeyEvent.VK_F10:
				{
					// Modifier1+F10 disables the enclosing frame.
					if (AllianceMouseUtil.isModifier1Down(keyEvent)) {				
						Frame frame = getFrame();
						frame.setEnabled(false);

						keyEvent.setHandled(true);
					}
				}
				break;
				default:
					break;
			}
		}
	}
}
