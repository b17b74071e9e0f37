/*
 * Hosts a desktop client that shows a shared workspace as an editable drawing, with a tool
 * palette, menus, toolbars, clipboard, printing, and dialogs for opening, creating and viewing
 * workspaces. clientMain parses the command line, sets the look and feel, the tray icon, the
 * localhost command listener, logging, security and Jini lookup, then builds an instance of
 * clientClass through initStandalone and init and calls start. start opens a workspace, from the
 * current one, the default one or a dialog, and setWorkspace/setView then instantiate a component
 * adapter and place its component in the center panel. Adapter events call setCanvas, which moves
 * the selection listener, palette, drop target and property sheet to the active canvas. All
 * windows share static state: clientSet, loginManager, defaultWorkspaceID, the clipboard
 * transferable, and a preferences file that writePreferences writes and initDefaultWorkspaceID
 * reads.
 */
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
import com.valranix.alliance.component.client.gf.tool.AllianceConnectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceSelectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.gf.tool.event.LinkConnectionToolAdapter;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.license.ValraNixLicenseInfo;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerLicense;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.objectshare.base.image.OSIImage;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFHandleLayer;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.GFRubberSelectionTool;
import com.objectshare.gf.tool.GFToolCategory;
import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import javax.swing.JPopupMenu;
import com.valranix.alliance.component.client.awt.AllianceBorderLayout;
import com.valranix.alliance.component.client.gf.go.AllianceToolPaletteGO;
import com.valranix.alliance.component.client.swing.event.JComboButtonGroup;
import com.valranix.alliance.component.client.swing.plaf.BasicToolBarUI;
import com.objectshare.gf.tool.GFHoverTool;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolAdapter;
import com.valranix.alliance.component.client.gf.tool.AllianceToolCategory;
import com.valranix.alliance.component.client.gf.tool.swing.AllianceJPopupMenuTool;
import com.valranix.alliance.component.client.propertysheet.PropertySheetManager;
import com.valranix.alliance.component.client.swing.URLChooser;
import com.valranix.alliance.component.client.swing.URLChooserPanel;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.swing.WorkspaceChooserPanel;
import com.valranix.alliance.component.client.transferable.GFDrawingManagerDnDUtil;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;
import com.valranix.alliance.util.SystemUtil;
import com.objectshare.gf.tool.GFPanningGrabTool;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.dnd.DropTarget;
import java.util.Vector;
import com.valranix.alliance.component.client.swing.WorkspaceInfoViewer;
import com.valranix.alliance.util.AllianceUtility;
import java.awt.FlowLayout;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import com.valranix.alliance.component.adapter.OrganizerAdapterImpl;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.transferable.AllianceTransferable;
import com.valranix.alliance.component.client.transferable.ClipboardObject;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.go.GFHostGO;
import java.awt.datatransfer.ClipboardOwner;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JSplitPane;
import com.valranix.alliance.component.adapter.ComponentAdapter;
import com.valranix.alliance.component.client.swing.ViewChooser;
import com.valranix.alliance.component.client.swing.ViewChooserPanel;
import com.valranix.alliance.component.client.swing.WorkspaceAuthorizationPanel;
import com.valranix.alliance.component.client.transferable.DnDUtil;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.beans.BeanMaker;
import com.valranix.alliance.service.beans.BeanManager;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.util.AllianceIOUtil;
import java.awt.FileDialog;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FilenameFilter;
import java.io.Reader;
import java.security.acl.AclNotFoundException;
import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;
import com.valranix.alliance.component.client.awt.CustomizerDialog;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.RemoteResourceManager;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MIMETypeLookup;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.peer.ComponentPeer;
import java.beans.Customizer;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import org.jdesktop.jdic.tray.SystemTray;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.network.Lookups;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import javax.swing.SwingUtilities;
import net.jini.core.discovery.LookupLocator;
import com.valranix.alliance.service.license.event.LicenseChangeEvent;
import com.valranix.alliance.service.license.event.LicenseChangeListener;
import com.valranix.alliance.service.network.AllianceURLStreamHandlerFactory;
import com.valranix.alliance.service.network.NamedSocketFactory;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.util.MessageLoggingHandler;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.rmi.RMISecurityManager;
import java.util.logging.Handler;
import java.util.logging.Logger;
import javax.swing.JApplet;
import javax.swing.ToolTipManager;

/**
 * Each instance is the root pane of one client window, and the static members are shared by every
 * window in the process. Instances are made reflectively from clientClass, so a subclass needs a
 * public no-argument constructor. The subclass can override hooks such as initPalette, initDrawing
 * and the init*Controls methods, and it is located through static addTrayIconMenuItems and
 * doCommand methods.
 */
@SuppressWarnings({ "deprecation" })
public class AllianceClient extends AllianceRootPane {

	private static final long serialVersionUID = -294180782760914830L;

	// One shared product descriptor. It supplies the license product ID, the seed for the web
	// port, frame titles, menu labels and the first path segment of local web commands.
	protected static AllianceProductInfo productInfo = new AllianceProductInfo();

	// The class that static flows instantiate (newClientWorkspace, openClientWorkspace,
	// newClientWindow, doCommand, clientMain). It is also where the reflective searches for
	// addTrayIconMenuItems and doCommand begin, so a subclass must assign it before clientMain
	// runs for its own overrides to be found.
	protected static Class<?> clientClass = AllianceClient.class;

	// Created only by initLAF on Mac, as an invisible frame that carries the screen menu bar when
	// no client window exists. It is the dialog parent for static flows, and it stays null on
	// other systems, so those dialogs get no parent there.
	protected static JFrame glassFrame = null;
	// The workspace that static flows and start try first. initDefaultWorkspaceID sets it from the
	// command line or the preferences file, setWorkspace updates it, writePreferences saves it,
	// and start clears it when it cannot be resolved.
	protected static ServiceID defaultWorkspaceID = null;
	// A one-element array used as both a lock and a flag. clientMain sets the element to true and
	// calls notifyAll once Jini and the default workspace are initialized, which wakes any thread
	// waiting on the array.
	protected static final boolean [] clientReady = new boolean[1];

	// Set by initTrayIcon only off Mac. terminate removes it from the system tray before exiting.
	protected static TrayIcon trayIcon = null;
	// When true, closing the last client window leaves the process running, so it can still be
	// reached through the tray icon or the glass frame menu.
	static boolean hasTrayIcon = false;

	// The localhost port of the command listener that initClientWebServer opens and that
	// clientMain's -message option sends to.
	static int webport = 0;

	static {
		// Per product and user port, overridable by system properties
		int basePort = Integer.getInteger("com.valranix.alliance.client.webBasePort", 8100);
		// The offset is the hash of the product ID concatenated with the user name, modulo 100.
		// Java keeps the sign, so the offset is between -99 and 99 and the port lands within 99 of
		// the base. For example, a hash of -1234 gives -34, so the port is 8066 with the default
		// base of 8100. Different users on one machine usually get different ports.
		webport = basePort + (String.valueOf(productInfo.getProductID()) + System.getProperty("user.name")).hashCode() % 100;
		// An explicit webPort system property replaces the computed value entirely.
		webport = Integer.getInteger("com.valranix.alliance.client.webPort", webport);
	}

	///////// Properties ////////////////////////////////////////////////////////////////////////////////////////////////

	protected static Dimension defaultFrameSize = new Dimension(650, 750);
	// The initial toolbar side. The preferences file overwrites it, each new client copies it into
	// toolbarConstraint, and writePreferences saves the current client's side back into it.
	protected static Object defaultToolbarConstraint = "West";

	// Assigned lazily by initDefaultWorkspaceID. writePreferences builds its file path from this
	// name, so that method must have run first, which clientMain ensures.
	static String serFileName = null;

	// The platform's menu shortcut modifier, used for every File menu accelerator so shortcuts
	// follow platform convention.
	protected static final int keyModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	
	// A per-client ID. setView hands it to each root component adapter, and stop releases every
	// remote resource registered under it.
	protected final Serializable resourceID = WorkspaceServerManager.newServiceID();
	
	// Tested by prefix ("Mac", "Win", "Windows") to choose prompts, menus, the look and feel and
	// the tray behaviour.
	public static final String osName = System.getProperty("os.name");
	public static final String userHome = System.getProperty("user.home");
	
	///////// Fields ////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** UserField's size */
	protected static final int MIN_USERFIELD_WIDTH = 20;
	
	/** Acceptable drop action */
	protected static final int acceptableActions = DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK;
	
	// One drag-and-drop listener shared by every drop target that setDnDTarget creates and by the
	// drag gesture recognizer below.
	protected static GFDrawingManagerDnDListener dndListener = new GFDrawingManagerDnDListener(acceptableActions);

	// Created with no component and shared by every selection tool, which receives it in
	// createSelectionTool so drags started on a selection use the shared listener.
	protected static DragGestureRecognizer dragGestureRecognizer = 
											DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(null, acceptableActions, dndListener);

	// Set by initStandalone. start makes the frame visible only when this is true, so an
	// applet-hosted instance does not try to show a frame.
	protected boolean invokedStandalone = false;	

	///
	///   Applet initialization
	///

	protected static int versionID = 2;

	// Background for the top, bottom and right control panels and the status fields.
	protected static Color defaultAppletBackground = Color.lightGray;

	public static AllianceProductInfo getProductInfo() {
		return productInfo;
	}

	// Used as both the horizontal and the vertical gap of the content pane's AllianceBorderLayout
	// in init.
	protected int frameInset = 0;

	// When false, createPalette returns at once and palette, paletteGO, paletteCanvas and toolBar
	// stay null.
	protected boolean createToolPalette = true;

	// The workspace for which the main-toolbar tool buttons were last built. updateToolPalette
	// rebuilds the buttons only when the current workspace differs from this one.
	protected Workspace paletteWorkspace = null;

	///////// Fields ////////////////////////////////////////////////////////////////////////////////////////////////////

	/** The main tool bar presently occupies North country of this pane */
	protected JToolBar mainToolBar = null;

	protected static final String mainToolBarConstraint = BorderLayout.NORTH;

	// The maximum icon height, in pixels, for tool buttons that updateMainPalette puts on the main
	// toolbar. Taller images are scaled down to fit.
	protected static final int mainToolBarImageHeight = 24;

	// A two-way map from each button to its tool and from each tool to its button, so keys are of
	// mixed types. Iterating code filters keys by type, and both users synchronize on the map.
	protected final Map<Object, Object> mainToolBarToolMap = new HashMap<Object, Object>();

	// Registered on the palette by initMainToolBarGUI. It rebuilds the tool buttons when the first
	// category changes and keeps their selected state in step with the palette.
	protected final GFPaletteAdapter mainToolBarPaletteListener = new GFPaletteAdapter() {

		public void handleChange(GFPaletteToolEvent anEvent) {
			// Only the first category's tools appear as main-toolbar buttons, so changes to other
			// categories need no rebuild.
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
			// Looks up the button through the tool-to-button half of the map. A tool from another
			// category has no button, so the result is null and every button is deselected.
			JToggleButton button = (JToggleButton) mainToolBarToolMap.get(tool);
			// Uses the same lock as updateMainPalette, so the selection loop never runs while the
			// buttons are being rebuilt.
			synchronized (mainToolBarToolMap) {
				Iterator<?> itr = mainToolBarToolMap.keySet().iterator();
				while (itr.hasNext()) {
					Object key = itr.next();
					// The key set also holds tools, so only button keys are toggled. Exactly one
					// button, or none, ends up selected.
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
	// Cached lazily by getManager from the current canvas. setCanvas sets it to null so that the
	// next getManager reads the new canvas's manager.
	public GFDrawingManager manager;

	// Guards init, so a second call, for example from an applet wrapper after initStandalone, does
	// nothing.
	protected boolean initialized = false;

	protected HowToInitializer postInitializer;
	
	// Assigned only at the end of createPalette, after initPalette and initPaletteGUI, so the
	// field is still unset while those hooks run.
	public GFToolPalette palette; // This is the local palette
	public GFToolPaletteGO paletteGO; // The client's palette may be retrieved from this field
	public GFDrawingCanvas paletteCanvas; // Canvas showing the palette

	// Read only by showHoverInfo, which writes hover text to the status field only while this is
	// true.
	protected boolean inSelectionTool = false;

	// Workspace
	protected final Printable workspacePrintable = new Printable() {
		// Always prints a single page. Page 0 renders the whole current canvas through printAll,
		// and any later index reports NO_SUCH_PAGE, so the one-page Book built by print produces
		// exactly one sheet.
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
			if (pageIndex == 0) {
				getCanvas().printAll(g);
				return PAGE_EXISTS;
			} else {
				return NO_SUCH_PAGE;
			}
		}
	};

	// Shared by print and printSetup. It is null until first use, then set to the printer's
	// default page and replaced by whatever the page dialog returns.
	protected PageFormat pageFormat = null;

	// One login session for every client in the process. It is also published in
	// AllianceProperties under "loginManager", and its session ID is published by the constructor.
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
			// The event source is the workspace being added. Login goes through a callback handler
			// tied to this client, so credential prompts belong to this window.
			Workspace workspace = (Workspace) e.getSource();
			MessageHandler.debug("Added workspace: " + workspace);
			
			try {
				
				// An AlreadyLoggedInException from this call means the session already holds this
				// workspace and is ignored. Any other failure turns into a veto below.
				loginManager.login(workspace, new WorkspaceLoginCallbackHandler(workspace, AllianceClient.this));
				
				// TODO - set creator to principal?  How does this get set and where else is it done
				if (workspace.getCreator() == null) {
					// Fills an unset creator with the principal that the login just produced. Any
					// failure leaves the creator null without failing the addition.
					try {
						Principal userID = loginManager.getPrincipalForWorkspaceID(workspace.getWorkspaceID());
						workspace.setCreator(userID);
					} catch (Exception e1) {
						
					}
				}
								
			} catch (AlreadyLoggedInException e1) {
				// Ignore
			} catch (Exception ex) {
				// Defaults to an empty name so the veto message can still be built when the remote
				// name lookup fails.
				String workspaceName = "";
				try {
					workspaceName = workspace.getWorkspaceName();
				} catch (RemoteException e1) { }
				
				String message = "Login to workspace " + workspaceName + " failed";
				// Reports the failed login to whoever fired the event, keeping the original
				// exception as the cause.
				throw new WorkspaceVetoException(message, ex);
			}			
		}

		// Called when a workspace is removed
		public void workspaceRemoved(WorkspaceEvent e) {
			// Removal only logs. The canvas keeps whatever it showed.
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

	/** Time to show the splash screen */
	protected static long splashScreenDuration = 3500;
	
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

	// Items are addressed by index throughout the class. createJFileMenu adds them in this order:
	// 0 New, 1 Open, 2 separator, 3 New Window, 4 Save As Template, 5 Rename, 6 Info, 7 separator,
	// 8 Page Setup, 9 Print, then a separator and Exit on systems other than Mac. Reordering items
	// means updating doUpdateFileMenu, newWorkspace and openWorkspace.
	protected JMenu fileMenu;

	/** Constraint for the toolbar */
	protected Object toolbarConstraint = defaultToolbarConstraint;
	
	// Splash Screen
	protected SplashScreen splashScreen = null;

	// A placeholder canvas used before any view exists and after closeRootView. It keeps getCanvas
	// and getManager non-null, so listeners and the palette always have a manager.
	protected GFDrawingCanvas dummyCanvas = new GFQueuedDrawingCanvas();

	/** Status bar */
	protected JLabel statusField = new JLabel();

	// Shows the users of the hovered view. showHoverInfo fills it only once its width exceeds 20
	// pixels, and createStatusArea starts the divider at exactly 20.
	protected JLabel userField = new JLabel();

	// A dirty flag. updateMenus only sets it, and doUpdateMenus rebuilds the Edit menu when the
	// flag is set, when that menu opens or a key goes down. This keeps frequent selection events
	// cheap.
	protected boolean menuNeedsUpdate = false;

	// Mapping of palette elements to prompts
	protected Map<GFToolPaletteElement, Object> toolPrompts =
		new HashMap<GFToolPaletteElement, Object>() {
			// A HashMap subclass needs a serialVersionUID of its own.
			private static final long serialVersionUID = -6749851489406309928L;
			// Every put through this map stores either null or a MessageFormat, because other
			// values are converted to a MessageFormat built from their text. The casts in
			// showStatus and the palette listener rely on this. For example, the pan tool's plain
			// prompt string is stored as a MessageFormat, and the selection prompt's "{1}" becomes
			// a placeholder filled later.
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

	// Read by getWorkspaceFromDialog. newWorkspace and openWorkspace set the type and the title
	// together just before calling it.
	private int workspaceDialogType = WorkspaceChooserPanel.OPEN_OR_CREATE_Workspace;
	String workspaceDialogTitle = "Open or Create Workspace";
	// Passed unchanged as the mode of the ViewChooser that setView opens when asking the user.
	private int workspaceViewDialogType = 7;
	String workspaceViewDialogTitle = "Select or Create View";
	
	// Displays mouse popup at current location
	protected ContextPopupMenuToolListener contextPopupMenuListener = null;

	// Mouse Events
	protected GFDrawingMouseEvent lastMouseClickEvent = null;

	// Default double-click handling
	protected final GFToolMouseListener workspaceToolMouseListener = new GFToolMouseAdapter() {

		// Records every click, whatever its count. The stored event then serves as the anchor for
		// paste, keyboard text creation, the context menu, import and bean loading.
		public void toolMouseClick(GFToolMouseEvent anEvent) {
			lastMouseClickEvent = anEvent.getMouseEvent();
			GFDrawingMouseEvent mouseEvent = anEvent.getMouseEvent();
			int clickCount = mouseEvent.getClickCount();
			// Only a double click acts. It opens the object's customizer if it has one, and
			// otherwise runs its adapter's default action.
			if (clickCount == 2) {
				GFGO aGO = mouseEvent.getGraphicObject();
				GFHandle handle = mouseEvent.getHandle();
				// A handle takes priority, so double-clicking a resize handle acts on the handle's
				// owner. A click on empty space falls back to the drawing itself.
				if (handle != null) {
					aGO = handle.getOwner();
				} else if (aGO == null) {
					aGO = anEvent.getManager().getManager().getDrawing();
				}
				if (aGO != null) {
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

		// Every palette tool gets this listener in toolAdded, so finishing any tool runs
		// toolCompleted, which returns the palette to the selection tool.
		public void toolCompleted(GFToolEvent anEvent) {
			AllianceClient.this.toolCompleted(anEvent);
		}

	};

	// Added to the top of the selection stack in createSelectionTool, next to the double-click
	// listener.
	final protected GFToolMouseListener workspaceEditMouseListener = new PolylineEditMouseAdapter();

	// Added to the shared hover tool in createPalette, together with showHoverInfoListener.
	final protected GFHoverListener workspaceHoverListener = new AllianceHoverListener();

	// Forwards hover changes to showHoverInfo, which updates the users field and, in selection
	// mode, the status text.
	final protected GFHoverListener showHoverInfoListener = new GFHoverListener() {
		public void hoverChanged(GFHoverEvent aHoverEvent) {
			showHoverInfo(aHoverEvent);
		}
	};

	// Registered on the active manager by setCanvas. It only marks the Edit menu dirty, so the
	// rebuild happens later in doUpdateMenus.
	final protected GFDrawingSelectListener drawingSelectionListener = new GFDrawingSelectListener() {
		synchronized public void drawingSelectionChanged(GFDrawingEvent evt) {
			updateMenus();
		}
	};

	// And for the record, the tool that was used most recently.
	protected GFCreationTool lastTool = null;

	// The stored tool drives repeatInsert, the "{1}" part of status prompts, and modifier-clicks
	// on empty space in the link tool.
	protected final void setLastTool(GFCreationTool aTool) {
		lastTool = aTool;
	}

	// Listen to the created tools so we can set the last tool.
	final protected GFCreationToolListener recordCreationToolListener =
		new GFCreationToolAdapter() {

		// The event's tool is the inner tool that actually made the object. Its parent is the
		// palette's creation tool, which is recorded so that repeat-insert and modifier-clicks
		// reproduce the palette choice.
		public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
			GFCreationTool aTool = (GFCreationTool) anEvent.getTool().getParent();
			if (aTool != null) {
				setLastTool(aTool);
				updateMenus();
				// Shows the prompt of the palette's current tool. showStatus uses the creation
				// tool's own prompt instead when one is registered for it.
				GFTool paletteTool = palette.getTool();
				if (paletteTool != null) {
					MessageFormat msg = (MessageFormat) toolPrompts.get(paletteTool);
					showStatus(aTool, msg);
				}
			}
		}

	};

	/** The default listener for creation of new components, make them, say, 60X60 in size */
	protected final GFCreationToolListener setDefaultSizeListener =
		new GFCreationToolAdapter() {

			// A vetoed creation is left alone. Otherwise only zero sides are replaced by 60 and
			// the top-left stays where it is. A plain click that creates a 0x0 object at (100,40)
			// yields 60x60 at (100,40), and a drag of 120x0 yields 120x60.
			public void toolCreatingGO(GFCreatingGOEvent anEvent) {
				if (!anEvent.isVetoed()) {
					GF2DGO aGO = (GF2DGO)anEvent.getGraphicObject();
					GF2DRectangle rect = aGO.displayBox();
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
		 * Compares the whole modifier mask for equality, so Ctrl+Shift does not count as Ctrl and
		 * any modifier at all fails the no-modifier test.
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
		
		/**
		 * Handles Tab traversal, Home, arrow keys and the first half of Shift+F10 on key press.
		 */
		protected void basicProcessKeyDown(GFDrawingKeyEvent keyEvent) {
			
			// Rebuilds the Edit menu first when a rebuild is pending, so a menu shortcut processed
			// after this key sees items for the current selection.
			doUpdateMenus();
			
			GFDrawingManager mgr = keyEvent.getManager();

			switch (keyEvent.getKeyCode()) {
			
				case KeyEvent.VK_TAB:
					{
						// Plain Tab moves forward and Modifier1+Tab moves backward. Other modifier
						// combinations are left unhandled.
						if (isNoModifier(keyEvent) || AllianceMouseUtil.isModifier1Down(keyEvent)) {
							Collection<?> selectedGOs = mgr.getSelectedGOs();
							GF2DGO aGO = null;
							// With nothing selected, traversal starts at the first object, or at
							// the last when going backward.
							if (selectedGOs.isEmpty()) {
								if (AllianceMouseUtil.isModifier1Down(keyEvent)) {
									aGO = mgr.lastGO();
								} else {
									aGO = mgr.firstGO();
								}
							} else {
								// Only the first selected object is used and the whole selection
								// is cleared. Running off either end wraps around, so from the
								// last object Tab selects the first.
								aGO = (GF2DGO) selectedGOs.iterator().next();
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
							if (aGO != null) {
								aGO.select();
								mgr.redraw();
								// Returns focus to the canvas so the next Tab reaches this tool
								// again and does not leave the canvas.
								mgr.getCanvas().requestFocusInWindow();
							}
							// Marks the event handled so Swing focus traversal does not also act
							// on the Tab.
							keyEvent.setHandled(true);
						}
					}
					break;
				// [Home]
				case KeyEvent.VK_HOME:
					// Home with no modifiers scrolls the view back so the world origin is at the
					// top-left.
					if (isNoModifier(keyEvent)) {
						mgr.setWorldPortOrigin(0.0f, 0.0f);
					}
					break;
				// Left
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_KP_LEFT:
					// A plain arrow moves the selection 10 units with the adapter's location
					// constraint switched on. Modifier2+arrow moves 1 unit without it. With
					// nothing selected, translateBy scrolls the view instead.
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
				// Modifier1+F10 on press disables the frame. The matching release branch,
				// Shift+F10 in basicProcessKeyUp, enables it again before opening the context
				// menu.
				case KeyEvent.VK_F10:
				{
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


		
		/*
		 * Handles the keyboard shortcuts of the workspace on key release.
		 */
		protected void basicProcessKeyUp(GFDrawingKeyEvent keyEvent)
		{

			// Release-time shortcuts: F5, the Copy, Paste, Cut and Props keys, and Shift+F10. Each
			// returns early, unhandled, when its modifier test fails.
			GFDrawingManager mgr = keyEvent.getManager();

			switch (keyEvent.getKeyCode())
			{
			case KeyEvent.VK_F5:
				{
					// Plain F5 marks the whole canvas damaged before repainting, so every object
					// is redrawn and not only the dirty regions.
					if (!isNoModifier(keyEvent))
					{
						return;
					}
					/**
					 * Repaint the whole canvas.
					 */
					GFDrawingCanvas canvas = keyEvent.getManager().getCanvas();
					canvas.damageAllContents();
					canvas.repaint();

					keyEvent.setHandled(true);
					
				} break;
			
			/**
			 * Action: copy
			 */
			case KeyEvent.VK_COPY:
				{
					if (!isNoModifier(keyEvent))
					{
						return;
					}
					// The Copy key does nothing without a selection, so an empty selection never
					// replaces the clipboard.
					Collection selectedGOs = mgr.getSelectedGOs();
					if (selectedGOs.isEmpty())
					{
						return;
					}
					AllianceClient.this.copy();
					keyEvent.setHandled(true);
				} break;
				
				/**
				 * Action: paste
				 */
				case KeyEvent.VK_PASTE:
					{
						if (!isNoModifier(keyEvent))
						{
							return;
						}
						// The clipboard must hold data in some flavor, and canPaste must accept it
						// for this workspace.
						if (AllianceClient.this.isClipboardEmpty())
						{
								return;
						}
						
						if (AllianceClient.this.canPaste())
						{
									Point pastePoint;
									
									// Pastes at the last clicked point. Otherwise it converts the
									// drawing's display center from world to view coordinates,
									// because paste expects view coordinates.
									if (AllianceClient.this.lastMouseClickEvent != null)
									{
									
										pastePoint = AllianceClient.this.lastMouseClickEvent.getViewLocation();
									
									}
									else
									{
										GFDrawing drawing = mgr.getDrawing();
										if (drawing == null) return;
										
										GF2DPoint aPoint = drawing.displayCenter();
						                pastePoint = mgr.worldToView(aPoint);
									}
									
									// Clears the selection so that the pasted objects can become
									// the new selection.
									mgr.unselectAll();
									AllianceClient.this.paste(pastePoint.x, pastePoint.y);
									
									keyEvent.setHandled(true);
						}
					} break;
					
				 /**
				  * Action: cut
				  */
				case KeyEvent.VK_CUT:
				{
					if (!isNoModifier(keyEvent))
					{
						return;
					}
					Collection selectedGOs = mgr.getSelectedGOs();
					if (selectedGOs.isEmpty())
					{
						return;
					}
					
					AllianceClient.this.cut();
					keyEvent.setHandled(true);
				} break;
			
				/**
				 * Action: open context menu
				 */
				case KeyEvent.VK_F10:
					{
						// Shift+F10 on release first enables the frame again, undoing any disable
						// from the key-press branch.
						if (!isShiftModifier(keyEvent))
						{
							return;
						}
						Frame frame = AllianceClient.this.getFrame();
						frame.setEnabled(true);
						Collection selectedGOs = mgr.getSelectedGOs();
						GF2DGO aGO;
						GF2DPoint aPoint;
						
						// With nothing selected the menu is for the drawing, placed at the last
						// click in world coordinates, or else at the drawing's center. It returns
						// unhandled when there was no click and no canvas.
						if (selectedGOs.isEmpty() )
						{
							aGO = mgr.getDrawing();
							if (AllianceClient.this.lastMouseClickEvent != null)
							{
								aPoint = AllianceClient.this.lastMouseClickEvent.getWorldLocation();
							}
							else if (AllianceClient.this.canvas != null)
							{
								aPoint = aGO.displayCenter();
							}
							else return;
						}
						else
						{
							// With a selection, the menu is for the first selected object, placed
							// at that object's center.
							aGO = (GF2DGO)selectedGOs.iterator().next();
							aPoint = aGO.displayCenter();
						}
						
						// A fresh menu tool is built for each key press, carrying the current
						// context popup listener.
						AllianceClient.this.createMenuTool().popupMenuFor(aGO, aPoint);
						
						keyEvent.setHandled(true);
						
					} break;
					
					/**
					 * Action: edit object
					 */
					
					case KeyEvent.VK_PROPS :
					{	
						// Props runs the default action of the first selected object, or of the
						// drawing when nothing is selected. The key counts as handled only when an
						// adapter exists.
						if (!isNoModifier(keyEvent))
						{
							return;
						}
						
						Collection selectedGOs = mgr.getSelectedGOs();
						
						GF2DGO aGO;
						
						if (selectedGOs.isEmpty())
						{
							aGO = mgr.getDrawing();
							// Without a previous click and without a canvas there is nothing to
							// act on, so the key stays unhandled.
							if (AllianceClient.this.lastMouseClickEvent == null && AllianceClient.this.canvas == null) return;
						}
						else
						{
					
							aGO = (GF2DGO)selectedGOs.iterator().next();
						}
						
						if (aGO != null)
						{
								ComponentAdapterImpl ca = ComponentAdapterImpl
										.getComponentAdapterForComponent(aGO);
								if (ca != null)
								{
									ca.performDefaultAction();
									keyEvent.setHandled(true);
		
								}
								
						} break;
					}
					
				default :
					
			}
		}

		/**
		 * Handles Backspace and Escape, then turns any other printable character into a new text
		 * object at the last click.
		 */
		protected void basicProcessKeyTyped(GFDrawingKeyEvent keyEvent)
		{

			GFDrawingManager mgr = keyEvent.getManager();

			// Characters typed with Modifier2 or Modifier3 are ignored here, leaving them to the
			// menu accelerators.
			if (AllianceMouseUtil.isModifier2Down(keyEvent)
					|| AllianceMouseUtil.isModifier3Down(keyEvent))
			{
				return;
			}

			switch (keyEvent.getKeyChar())
			{
			// getKeyChar is compared with key codes. VK_BACK_SPACE and VK_ESCAPE equal the
			// characters 8 and 27, so the match works for typed characters.
			case KeyEvent.VK_BACK_SPACE:
			{
				if (!isNoModifier(keyEvent))
				{
					return;
				}

				Collection selectedGOs = mgr.getSelectedGOs();
				if (selectedGOs.isEmpty())
				{
					return;
				}
				
				// delete asks for confirmation, unlike the Cut key, which removes without asking.
				AllianceClient.this.delete();
				keyEvent.setHandled(true);
				
				break;
			}

			case KeyEvent.VK_ESCAPE:
			{
				if (!isNoModifier(keyEvent))
				{
					return;
				}

				// Escape clears the selection without touching the clipboard or the objects.
				mgr.unselectAll();
				keyEvent.setHandled(true);

				break;
			}
			default:

			}
			
			// Backspace and Escape stop here, so they never start a text object.
			if (keyEvent.isHandled()) return;

			/*
			 * Typing a printable character after a click on an empty spot of
			 * the same drawing creates a text object at the click location.
			 */
			if (AllianceClient.this.lastMouseClickEvent == null)
			{
				return;
			}
			// The click must have happened in this same drawing. A click in another view does not
			// anchor text here.
			if (mgr != AllianceClient.this.lastMouseClickEvent.getManager())
			{
				return;
			}
			// Control characters such as Enter or Tab never create text.
			if (Character.isISOControl(keyEvent.getKeyChar()))
				return;
			// When anything is selected, typing does not create text, so keystrokes meant for a
			// selection are not turned into new objects.
			if (mgr.getSelectedGOs().size() > 0)
			{
				return;
			}

			// The new model is created holding just the typed character.
			HashMap<String, Object> modelArgs = new HashMap<String, Object>();

			modelArgs.put("text", "" + keyEvent.getKeyChar());
			
			Map<String, Object> viewProperties = new HashMap<String, Object>();
			// The caret goes after that first character, so further typing continues the text.
			// Border, opacity and wrapping make it look like plain text on the drawing.
			viewProperties.put("caretPosition", 1);
			viewProperties.put("border", null);
			viewProperties.put("opaque", false);
			viewProperties.put("wrapStyleWord", true);
			viewProperties.put("lineWrap", true);
			
			Map<String, Object> viewArgs = new HashMap<String, Object>();
			viewArgs.put("properties", viewProperties);
			
			// The tool pairs a model class name with a view class name, and each map is passed as
			// creation arguments to its side.
			AllianceTool textTool = new AllianceTool(
					"com.valranix.alliance.component.object.AllianceStyledDocument",
					"com.valranix.alliance.component.client.swing.JScrollTextArea",
					modelArgs, viewArgs);

			try
			{
				
				// The new text object is placed 15 pixels above the click location.
				
				int mouseEventX = AllianceClient.this.lastMouseClickEvent.getViewX();
				int mouseEventY = AllianceClient.this.lastMouseClickEvent.getViewY();
				// A click at view point (200,100) creates the text with its top-left at (200,85),
				// because LEFTTOP anchors that corner and the text is raised 15 pixels.
				CreationToolRunner runner = new CreationToolRunner(textTool, mgr,
						mouseEventX, mouseEventY-15, true, CreationToolRunner.LEFTTOP);

				// Waits only when an object was actually created, because there is nothing to wait
				// for otherwise.
				if (runner.getGFGO() != null)
				{
					runner.waitForCompletion();
				}
			}
			catch (GFException ex)
			{
				MessageHandler.error(ex);

			}

			// The key counts as handled even when creation failed, so the character is not
			// processed a second time.
			keyEvent.setHandled(true);
		}
	}


	public AllianceClient()
	{
		super();
		// Publishes the shared login session ID under "sessionID" each time a client is built.
		// Every client publishes the same value.
		AllianceProperties.put("sessionID", loginManager.getLoginSessionID());
	}

	/**
	 * @return the license of this product, validated on first request
	 */
	public static License getLicense()
	{
		// Returns the license already registered for the product when there is one. Otherwise it
		// builds one, validates it and logs it at debug level 99. When validation fails, the error
		// is reported and the license built here is still returned.
		License license = LicenseManager.getLicense(productInfo.getProductID());

		if (license == null)
		{
			license = new License(productInfo.getProductID());
			license.setVersion(productInfo.getProductVersion());

			try
			{

				LicenseManager.validateLicense("ValraNix", license,
						ValraNixLicenseInfo.key, true);

				// Captures printLicense output in memory so it can go to the debug log and not to
				// a console.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				license.printLicense(new PrintStream(bos));
				MessageHandler.debug(99, bos.toString());

			}
			catch (LicenseValidationException ex)
			{
				MessageHandler.error(ex,
						"Error validating license for " + productInfo.getProductID());
			}
		}
		return license;
	}

	/**
	 * Creates the splash screen, unless it already exists.
	 */
	protected void initializeSplashScreen()
	{
			
			// Built only once per client, and only when createDrawing finds no root reference to
			// show.
			if (splashScreen == null)
			{
				splashScreen = new SplashScreen(productInfo.getShortProductName(), false);	
			}
			
	}

	/**
	 * @return the frame containing this component, or null if there is none
	 */
	public Frame getFrame()
	{
		// Walks up the parents until a Frame is found. When there is none, the walk reaches null,
		// getParent throws, the exception is caught, and the method returns null.
		Component component = this;
		
		try
		{
			while (!(component instanceof Frame))
			{
				component = component.getParent();
			}
		}
		catch (NullPointerException e) {}
		
		return (Frame)component;

	}

	/**
	 * Enables or disables the file menu items depending on the license type,
	 * the local workspace server's limits and whether a workspace is open.
	 */
	protected static void doUpdateFileMenu(AllianceClient client, JMenu fileMenu)
	{
		// Static so the glass-frame menu, which has no client, can use it. With a personal
		// license, Open is enabled only while no workspace is open, New only while the local
		// server's active count is below its limit, and Save As Template never. Other licenses
		// enable all three. For example, a limit of 1 with 1 active workspace disables New.
		try
		{
		
			License clientLicense = AllianceClient.getLicense();
			
			boolean openWorkspace = client != null && client.hasWorkspace();

			boolean canNew = false;
			boolean canOpen = false;
			boolean canIO = false;
			
			if (LicenseType.personal.equals(clientLicense.getLicenseType()))
			{
				try
				{
					canOpen = !openWorkspace;
					
					WorkspaceServer wss = WorkspaceServerManager.getLocalWorkspaceServer();
					WorkspaceServerLicense wssLicense = wss.getLicense();
					int activeWorkspaceLimit = wssLicense.getActiveWorkspaceLimit();
					int activeWorkspaceCount = wss.getActiveWorkspaceCount(); 
			
					canNew = (activeWorkspaceCount < activeWorkspaceLimit);
				}
				catch (WorkspaceServerUnavailableException ex)
				{
					// An unreachable local server disables both New and Open.
					canOpen = canNew = false;
				}
				
			}
			else
			{
				canNew = true;
				canIO = true;
				canOpen = true;
			}
			

			// Indexes 2 and 7 are separators and are skipped. Items 3, 5, 6, 8 and 9 are enabled
			// only while a workspace is open, and item 4 also needs a license other than personal.
			fileMenu.getItem(0).setEnabled(canNew);
			fileMenu.getItem(1).setEnabled(canOpen);

			fileMenu.getItem(3).setEnabled(openWorkspace);
			fileMenu.getItem(4).setEnabled(
					openWorkspace && canIO);
			fileMenu.getItem(5).setEnabled(openWorkspace);
			fileMenu.getItem(6).setEnabled(openWorkspace);
			fileMenu.getItem(8).setEnabled(openWorkspace);
			fileMenu.getItem(9).setEnabled(openWorkspace);

		}
		catch (RemoteException ex)
		{
			// A remote failure leaves every item in its previous state.
			MessageHandler.error(ex);
		}

	}

	protected void doUpdateFileMenu()
	{
		doUpdateFileMenu(this, fileMenu);

	}

	/**
	 * Rebuilds the edit menu from the context popup menu listener when an
	 * update has been requested.
	 */
	protected void doUpdateMenus()
	{

		// Runs only when updateMenus has marked the menu dirty, and clears the flag first so each
		// change causes at most one rebuild.
		if (menuNeedsUpdate)
		{
			menuNeedsUpdate = false;
			if (editMenu != null)
			{
				JPopupMenu popup = editMenu.getPopupMenu();

				// The Edit menu is regenerated by the same listener that fills context popups, so
				// both always list the same actions.
				popup.removeAll();

				if (contextPopupMenuListener != null)
				{
					contextPopupMenuListener.createMenu(popup);
				}
			}
		}
	}

	public void updateMenus()
	{
		// Only marks the menu. The rebuild waits until the menu opens or a key goes down.
		menuNeedsUpdate = true;
	}

	// Builds the top tool of the selection stack. It draws typed links while Modifier3 is held,
	// and otherwise gives events to the tools beneath it.
	protected GFConnectionTool createLinkOrInsertTool()
	{
		
		AllianceConnectionTool t = new AllianceConnectionTool()
		{
			private static final long serialVersionUID = -2546091662090558044L;

			// The last known mouse position in view coordinates. Handles near it are shown as soon
			// as Modifier3 is pressed, without waiting for a mouse move.
			protected Point lastPoint;
			
			// Tracks the Modifier3 state seen by the key dispatcher below. getSubTool and the
			// mouse handlers branch on it.
			protected boolean isModifier3Down = false;

			protected boolean isMouseDown = false;
			
			// The Modifier3 state captured at press. Drags follow it, so pressing or releasing the
			// key mid-drag does not switch between linking and selecting.
			protected boolean wasModifier3DownAtMouseDown = false;
					
			// Watches key events before normal dispatch. It reacts only when the Modifier3 state
			// changes, which filters out auto-repeat, and only when the event comes from inside
			// this client's canvas. It always returns false, so the event is still delivered
			// normally.
			final KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(KeyEvent keyEvent) {
					if (AllianceMouseUtil.isModifier3Down(keyEvent) == isModifier3Down) {
						return false;
					}
					if(!(keyEvent.getSource() instanceof Component)) return false;
					Component c;
					// Climbs from the event's source to the nearest enclosing drawing canvas. The
					// empty loop body is intended.
					for(c = (Component)keyEvent.getSource(); c != null && !(c instanceof GFDrawingCanvas); c = c.getParent())
						;
					if(c != AllianceClient.this.getCanvas()) return false;
					if (isModifier3Down) {
						// Releasing the modifier hides the connection handles. Pressing it shows
						// handles near the last pointer position, unless a mouse button is held.
						hideNeighboringConnectionHandles();
						isModifier3Down = false;
					} else {
						isModifier3Down = true;
						if (!isMouseDown && lastPoint != null) {
							displayNeighboringConnectionHandles(lastPoint,
									true);
						}
					}
					return false;
				};
			};
			
			// The dispatcher is global to the focus manager, so it is added only while the tool is
			// active. It is removed again on deactivation so that inactive tools stop reacting to
			// keys.
			protected void basicActivated(GFDrawingManager aManager) {
				isModifier3Down = false;
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
			}

			protected void basicDeactivated(GFDrawingManager aManager) {
				isModifier3Down = false;
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
			}
			
			public GFTool getSubTool() {
				// While Modifier3 is held no subtool is exposed, so the menu, selection,
				// rubber-band and keyboard tools do not see the events.
				return isModifier3Down ? null : super.getSubTool();
			}
			

			public void hideNeighboringConnectionHandles() {
				GFHandleLayer layer = getManager().getHandleLayer();
				// Removes every connection handle from the handle layer and not only the ones near
				// the pointer.
				layer.removeAllFor(layer.getAllConnectionOwners());
			}

			private void setLastPoint(GFDrawingMouseEvent anEvent) {
				Point thisPoint = anEvent.getViewLocation();
				// Keeps the previous point when the event has no view location.
				if (thisPoint != null) {
					lastPoint = thisPoint;
				}
			}
			
			/* (non-Javadoc)
			 * @see com.objectshare.gf.tool.GFConnectionTool#basicProcessMouseDown(com.objectshare.gf.base.event.GFDrawingMouseEvent)
			 */
			public void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
				// Records the press and its Modifier3 state before the superclass acts, because
				// later drag and release handling depends on both.
				isMouseDown = true;
				wasModifier3DownAtMouseDown = isModifier3Down;
				super.basicProcessMouseDown(anEvent);
				// A Modifier3 press on empty space that the link tool did not handle is given to
				// the last creation tool. This creates another object of the same kind, as the
				// selection prompt describes.
				if(!anEvent.isHandled() && isModifier3Down && AllianceClient.this.lastTool != null) {
					GFGO aGO = anEvent.getGraphicObject();
					if ( aGO == null) {
						hideNeighboringConnectionHandles();
						processMouseDownInDelegate(AllianceClient.this.lastTool, anEvent);
					}
				}
			}
			
			
			public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
				// Clears the press state first, so the next drag starts fresh.
				isMouseDown = false;
				wasModifier3DownAtMouseDown = false;
				setLastPoint(anEvent);
				// The superclass sees the release only while linking, with the modifier held or a
				// connection started. It then shows handles so another link can start.
				if (isModifier3Down || startConnector != null) {
					displayNeighboringConnectionHandles(lastPoint,
							true);
					super.basicProcessMouseUp(anEvent);
				}
			};

			public void basicProcessMouseMove(GFDrawingMouseEvent anEvent) {
				setLastPoint(anEvent);
				// Without Modifier3 the connection tool ignores moves, and lower tools handle
				// hover.
				if (isModifier3Down) {
					super.basicProcessMouseMove(anEvent);
				}
			};

			public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
				setLastPoint(anEvent);
				// Drags are handled here only when the press happened with Modifier3 held. Handles
				// are refreshed at the pointer during an open connection.
				if (wasModifier3DownAtMouseDown) {
					if (startConnector != null)
						displayNeighboringConnectionHandles(anEvent
								.getViewLocation(), false);
					super.basicProcessMouseDrag(anEvent);
				}
			}
		};
		
		// Each completed connection creates a link model of the named class between its endpoints.
		t.addConnectionToolListener(new LinkConnectionToolAdapter(
				"com.valranix.alliance.component.link.LinkImpl"));

		t.setDescription("Typed Link");

		// Connections snap onto object handles, unlike createAnnotationTool with style 2.
		t.setSnapToHandle(true);

		return t;
	}

	
	protected OSIImage createOSIImage(String path, String name)
	{

		// Adds a trailing slash so that callers may pass the directory either way.
		if (!path.endsWith("/"))
		{
			path = path + "/";
		}

		// Resolves the image through this class's class loader, so images in the client's jar are
		// found.
		URL resourceURL = getClass().getClassLoader().getResource(path + name);

		if (resourceURL == null)
		{
			MessageHandler.debug(10, "null resourceURL for: \"" + path + name
					+ "\"");
		}

		// Returns null, logged at debug level 10, when the resource is missing. createStatusArea,
		// setTitle, setPropertiesFromDialog and initStandalone call getImage on the result
		// directly, so the images they name must be on the class path.
		OSIImage osiImage = resourceURL == null ? null : new OSIImage(resourceURL);

		if (osiImage == null)
		{
			MessageHandler.debug(10, "null OSImage for: \"" + path + name + "\"");
		}

		return osiImage;
	}

	public GFTool createSelectionTool()
	{
		// The stack, from top to bottom, is link-or-insert, context menu, selection with drag
		// support, rubber-band selection, and keyboard. Each tool passes unhandled events down.
		// The palette listener later adds the shared hover tool at the very bottom.
		GFTool aTool = createLinkOrInsertTool().setSubTool(
				createMenuTool().setSubTool(
						new AllianceSelectionTool(dragGestureRecognizer).setSubTool(
								new GFRubberSelectionTool().setSubTool(new AllianceKeyboardTool()))));

		// Both mouse listeners sit on the top tool, so double-clicks and polyline edits are seen
		// regardless of which tool below handles the press.
		aTool.addToolMouseListener(workspaceToolMouseListener);

		aTool.addToolMouseListener(workspaceEditMouseListener);
		
		aTool.setImage(createOSIImage("com/objectshare/gf/example/images/",
				"com.objectshare.gf.tool.GFSelectionTool.gif"));

		aTool.setDescription("Select");
		
		String template;
		
		// The shortcut text follows the platform's Modifier3 keys. "{1}" is later filled with the
		// last creation tool's description.
		if (osName.startsWith("Mac"))
		{
			template = "Click to select, use <SHIFT><COMMAND> keys to link or create another {1}.";
		}
		else if (osName.startsWith("Win"))
		{
			template = "Click to select, use <ALT> key to link or create another {1}."; 
		}
		else
		{
			template = "Click to select, use <SHIFT><ALT> keys to link or create another {1}.";
		}
				
		toolPrompts.put(aTool, template);

		return aTool;
	}

	
	// Runs after any palette tool completes. It reacts only when the completed tool is the
	// palette's current tool, or when no tool is current, so completions inside other stacks do
	// not switch tools.
	protected void toolCompleted(GFToolEvent anEvent)
	{

		GFTool eventTool = anEvent.getTool();
		GFTool paletteTool = palette.getTool();

		if (eventTool == paletteTool || paletteTool == null)
		{

			// Resets to the first category, whose default is the selection tool, and shows that
			// tool's prompt. With nothing selected in the palette, the user is therefore always
			// returned to selection.
			GFToolCategory defaultCategory = (GFToolCategory) palette.getCategories().get(0);
			palette.setCategory(defaultCategory);
			
			GFTool defaultTool = defaultCategory.getDefaultTool();
			
			palette.setTool(defaultTool);
			
			MessageFormat msg = (MessageFormat) toolPrompts.get(defaultTool);
					
			// Passes the completed tool with the default tool's prompt. showStatus prefers the
			// completed tool's own prompt when one is registered.
			showStatus(eventTool, msg);
							
		}

	}


	/* **************************************************************************
	 * 
	 * GUI Methods.
	 * 
	 ****************************************************************************/

	/**
	 * Creates the tool palette and its toolbar.
	 */
	@SuppressWarnings("serial")
	protected void createPalette() {
		// A subclass can turn the palette off by clearing createToolPalette before init.
		if (!createToolPalette)
			return;

		GFToolPalette palette =
			new GFToolPalette(getManager()) {

			private static final long serialVersionUID = -8995859979247333006L;

			// Returns the field directly, which is null until a category is chosen. setManager
			// tests for exactly that state.
			public GFToolCategory getCategory() {
				return activeCategory;
			}

			public void setManager(GFDrawingManager aManager) {
				// When the manager changes, an active tool is completed so it does not stay
				// attached to the old drawing. The same tool is then selected again on the new
				// manager.
				if (manager != aManager) {
					GFTool activeTool = getTool();
					if (activeTool != null && activeTool.isActive()) {
						activeTool.complete();
					}
					super.setManager(aManager);
					if (activeTool != null) {
						setTool(activeTool);
					}
				}
				// On the first manager after categories exist, the first category is selected and
				// its tool is installed on the manager.
				if (aManager != null && activeCategory == null && categories.size() > 0) {
					setCategory((GFToolCategory) categories.elementAt(0));
					manager.setTool(getTool());
				}
			}
		};

		//
		// One hover-tool instance is shared by the entire palette.
		// 
		final GFHoverTool hoverTool = new GFHoverTool();
		// A single hover tool instance serves every stack. Its listeners update the status line
		// and the hover behaviour.
		hoverTool.addHoverListener(showHoverInfoListener);
		hoverTool.addHoverListener(workspaceHoverListener);

		/*
		 * Status prompts, tool listeners and the hover tool for the palette's tools.
		 */
		palette.addToolPaletteListener(new GFPaletteAdapter() {

			// Holds the prompt chosen by the most recent category or tool selection event.
			MessageFormat fmt = null;

			public void toolCategorySelected(GFPaletteCategoryEvent anEvent) {
				GFToolCategory selectedCategory = anEvent.getCategory();
				if (toolPrompts.containsKey(selectedCategory)) {
					fmt = (MessageFormat) toolPrompts.get(selectedCategory);
				} else {
					fmt = new MessageFormat("");
				}
			}

			public void toolSelected(GFPaletteToolEvent anEvent) {
				// Switching tools forgets the last click, so paste, text creation and import do
				// not use a point chosen with a different tool.
				lastMouseClickEvent =  null; // reset last position clicked
				
				GFTool selectedTool = anEvent.getTool();
				GFToolCategory selectedCategory = anEvent.getCategory();
				
				// The tool's own prompt wins, then its category's prompt, then an empty message.
				if (toolPrompts.containsKey(selectedTool)) { // get specific tool prompt
					fmt = (MessageFormat) toolPrompts.get(selectedTool);
				} else if (toolPrompts.containsKey(selectedCategory)) { // get category prompt
					fmt = (MessageFormat) toolPrompts.get(selectedCategory);
				} else { // otherwise use blank
					fmt = new MessageFormat("");
				}
				showStatus(selectedTool, fmt); // update status
			}

			/**
			 * Links every added tool to the default tool selector, registers
			 * the creation listeners on creation tools, and installs the
			 * hover-tool at the bottom of the tool's stack.
			 */
			public void toolAdded(GFPaletteToolEvent anEvent) {
				GFTool tool = anEvent.getTool();
				// Every added tool returns to the selection tool on completion through
				// defaultToolSelector.
				tool.addToolListener(defaultToolSelector);

				// if the tool is a creation tool
				if (tool instanceof GFCreationTool) {
					GFCreationTool ctool = (GFCreationTool) tool;
					// Creation tools also record themselves as lastTool and give zero-sized
					// objects a default size of 60.
					ctool.addCreationToolListener(recordCreationToolListener);
					ctool.addCreationToolListener(setDefaultSizeListener);
				}

				//
				// Walk down to the bottom of the tool stack.
				// 
				while (tool.getSubTool() != null) {
					tool = tool.getSubTool();
				}

				//
				// Install as the default tool - the bottom of a tool stack.
				// 
				tool.setSubTool(hoverTool);
			}
		});

		/*
		 * Allow subclass to alter provided palette by adding tools and
		 * categories before display.
		 */
		initPalette(palette);
		initPaletteGUI(palette); // initialize palette gui
		// Published only after the GUI exists. Code that reads the field, such as toolCompleted,
		// therefore always sees a finished palette.
		this.palette = palette; // store palette after configured
	}

	/**
	 * Allows user to alter the objects displayed in a drawing view if needed.
	 * This method can set the background color and size of the drawing.
	 */
	protected void initDrawing(GFDrawingManager manager) {
		/* no op */
	}

	/**
	 * Allows user to alter the tools in a palette if needed. This method can
	 * reorder the tools, change tool images, and add new tools.
	 */
	public void initPalette(GFToolPalette palette) {
		// The selection category comes first, so index 0, which toolCompleted, updateMainPalette
		// and the palette listeners use, is the selection category.
		palette.addCategory(createSelectionTools(palette));
	}

	/**
	 * Initializes the GUI for the palette in keeping with the orientation 
	 * of the tool bar in the main frame
	 * 
	 * @param palette The GFToolPalette to initialize
	 */
	protected void initPaletteGUI(GFToolPalette palette) {
		// The palette is drawn as buttons on a canvas of its own, inside a Swing toolbar.
		paletteGO = new AllianceToolPaletteGO(palette); // graphical representation of palette
		paletteCanvas = paletteGO.newDrawingCanvas(); // show buttons on canvas of fixed size
		paletteCanvas.setBorder(null); // ensure no border
		Dimension prefSize = paletteCanvas.getPreferredSize();

		int orientation = JToolBar.HORIZONTAL; // default to horizontal
		// The toolbar is vertical when docked East or West and horizontal otherwise. The long side
		// of the canvas is set to 350 pixels.
		if ((toolbarConstraint.equals(BorderLayout.EAST)) || (toolbarConstraint.equals(BorderLayout.WEST))) {
			// orientation is vertical
			paletteCanvas.setPreferredSize(new Dimension(prefSize.width, 350));
			orientation = JToolBar.VERTICAL;
		} else {
			// orientation is horizontal
			paletteCanvas.setPreferredSize(new Dimension(350, prefSize.height));
		}

		// create actual tool bar to place palette
		((AllianceToolPaletteGO) paletteGO).setOrientation(orientation);
		toolBar = new JToolBar(orientation);
		paletteCanvas.setBackground(toolBar.getBackground());
		toolBar.setUI(new BasicToolBarUI(true));
		toolBar.setBorderPainted(true);
		toolBar.setFloatable(true);
		toolBar.setAutoscrolls(true);

		// Compares the specification version exactly, so only Java 1.3 gets the padding label.
		if (System.getProperty("java.specification.version").equals("1.3")) {
			// pad the toolbar with a JLabel on JDK 1.3
			toolBar.add(new JLabel(" "));
		}

		toolBar.add(paletteCanvas);
		toolBar.addPropertyChangeListener("orientation", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// swap x & y dimensions of preferred size
				Dimension preferredSize = paletteCanvas.getPreferredSize();
				// When the toolbar is redocked with a new orientation, the preferred size is
				// swapped. For example, 40x350 becomes 350x40, and the palette lays out its
				// buttons for the new direction.
				paletteCanvas.setPreferredSize(preferredSize.height, preferredSize.width);
				// regen toolbar button for new dimension
				int orientation = ((Integer)evt.getNewValue()).intValue();
				((AllianceToolPaletteGO) paletteGO).setOrientation(orientation == JToolBar.HORIZONTAL ? AllianceToolPaletteGO.HORIZONTAL : AllianceToolPaletteGO.VERTICAL);
				toolBar.repaint();
			}
		});

		// Repaints the frame when the toolbar is attached or detached, for example while floating,
		// so no stale toolbar image remains.
		toolBar.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				if (e.getSource() == toolBar) {
					getFrame().repaint();
				}
			}

			public void ancestorMoved(AncestorEvent e) {
			}

			public void ancestorRemoved(AncestorEvent e) {
				if (e.getSource() == toolBar) {
					getFrame().repaint();
				}
			}
		});

		// When the toolbar is added to the content pane again, as after docking, the constraint of
		// its new side is read and a "toolbarConstraint" change is fired. initStandalone saves the
		// preferences in response, and a layout of another type is ignored.
		getContentPane().add(toolBar, toolbarConstraint);
		getContentPane().addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent evt) {
				if (evt.getChild() == toolBar) {
					Container cont = evt.getContainer();
					try {
						AllianceBorderLayout layout = (AllianceBorderLayout) cont.getLayout();
						Object oldConstraint = toolbarConstraint;
						toolbarConstraint = layout.getLayoutConstraints(toolBar);
						firePropertyChange("toolbarConstraint", oldConstraint, toolbarConstraint);
					} catch (ClassCastException e) {
					}
				}
			}
		});
	}

	/**
	 * Creates the main tool bar for Alliance that holds buttons
	 * for workspace, printing and clipboard operations.
	 */
	protected void initMainToolBarGUI(GFToolPalette palette) {
		// check if the open & new buttons need to be enabled 
		Boolean enableOpenCreateButtons = false;
		// Same license rules as doUpdateFileMenu. A personal license enables New and Open only
		// below the server's active limit, and never enables Save As Template. These states are
		// set once, when the toolbar is built.
		Boolean enableSaveAsTemplateButton = false;
		try {
			License clientLicense = getLicense();
			if (LicenseType.personal.equals(clientLicense.getLicenseType())) {
				try {
					WorkspaceServer wss = WorkspaceServerManager.getLocalWorkspaceServer();
					WorkspaceServerLicense wssLicense = wss.getLicense();
					int activeWorkspaceLimit = wssLicense.getActiveWorkspaceLimit();
					int activeWorkspaceCount = wss.getActiveWorkspaceCount();
					enableOpenCreateButtons = (activeWorkspaceCount < activeWorkspaceLimit);
				} catch (WorkspaceServerUnavailableException ex) {
					enableOpenCreateButtons = false;
				}
			} else {
				enableOpenCreateButtons = true;
				enableSaveAsTemplateButton = true;
			}
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}

		// create the toolbar holding main tools 
		mainToolBar = new JToolBar(JToolBar.HORIZONTAL);
		mainToolBar.setRollover(true);
		mainToolBar.setFloatable(false);
		mainToolBar.setAutoscrolls(false);
		// The main toolbar takes the North side, so createTopControls' panel also competes for
		// North.
		getContentPane().add(BorderLayout.NORTH, mainToolBar);

		String imgLocation;
		URL imageURL;
		JButton newButton;

		// Each button uses the named icon when the resource is present, and a text label
		// otherwise.
		imgLocation = "toolbarButtonGraphics/general/New24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("New");
		}
		newButton.setToolTipText("New Workspace");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newWorkspace();
			}
		});
		newButton.setEnabled(enableOpenCreateButtons);

		imgLocation = "toolbarButtonGraphics/general/Open24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Open");
		}
		newButton.setToolTipText("Open Workspace");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openWorkspace();
			}
		});
		newButton.setEnabled(enableOpenCreateButtons);

		imgLocation = "toolbarButtonGraphics/general/SaveAs24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Save As Template");
		}
		newButton.setToolTipText("Save As Template");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveAsTemplate();
			}
		});
		newButton.setEnabled(enableSaveAsTemplateButton);

		mainToolBar.addSeparator();

		imgLocation = "toolbarButtonGraphics/general/Print24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Print");
		}
		newButton.setToolTipText("Print");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				print();
			}
		});

		imgLocation = "toolbarButtonGraphics/general/PageSetup24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Page Setup");
		}
		newButton.setToolTipText("Page Setup");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				printSetup();
			}
		});

		mainToolBar.addSeparator();

		imgLocation = "toolbarButtonGraphics/general/Cut24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Cut");
		}
		newButton.setToolTipText("Cut");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cut();
			}
		});

		imgLocation = "toolbarButtonGraphics/general/Copy24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Copy");
		}
		newButton.setToolTipText("Copy");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				copy();
			}
		});

		imgLocation = "toolbarButtonGraphics/general/Paste24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		if (imageURL != null) {
			newButton = new JButton(new ImageIcon(imageURL));
		} else { // no image found
			newButton = new JButton("Paste");
		}
		newButton.setToolTipText("Paste");
		mainToolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				GFDrawingManager mgr = getManager();

				// paste at the last clicked point, else at the drawing's display center
				Point pastePoint;
				// Pastes at the last clicked view point, or at the drawing's center converted to
				// view coordinates, and does nothing when there is no drawing.
				if (lastMouseClickEvent != null) {
					pastePoint = lastMouseClickEvent.getViewLocation();
				} else {
					GFDrawing drawing = mgr.getDrawing(); // gets active drawing
					if (drawing == null)
						return;

					GF2DPoint aPoint = drawing.displayCenter();
					pastePoint = mgr.worldToView(aPoint); // world to view coordinates
				}
				// Tests emptiness before canPaste, which would otherwise read clipboard data for
				// nothing.
				if (!isClipboardEmpty() && canPaste()) {
					mgr.unselectAll();
					paste(pastePoint.x, pastePoint.y); // paste at point
				}
			}
		});

		imgLocation = "com/valranix/alliance/component/client/images/combo_down_arrow8x24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		// Keeps a reference to the Paste button so the arrow button can be grouped with it.
		final JButton pasteButton = newButton;
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			newButton = new JButton(icon);
		} else { // no image found
			newButton = new JButton("V");
		}
		newButton.setToolTipText("Paste Special");
		mainToolBar.add(newButton);
		// Joins Paste and the arrow into one combo control, where the arrow opens the paste
		// options.
		new JComboButtonGroup(pasteButton, newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The menu is rebuilt on every click, so the enabled states reflect the clipboard
				// at that moment.
				JPopupMenu pasteMenu = new JPopupMenu();
				final GFDrawingManager mgr = getManager();

				Point pastePoint;
				if (lastMouseClickEvent != null) {
					pastePoint = lastMouseClickEvent.getViewLocation();
				} else {
					GFDrawing drawing = mgr.getDrawing(); // gets active drawing
					if (drawing == null)
						return;

					GF2DPoint aPoint = drawing.displayCenter();
					pastePoint = mgr.worldToView(aPoint); // world to view coordinates
				}
				final Point f_pastePoint = pastePoint;

				JMenuItem item = new JMenuItem("Paste");
				item.setEnabled(!isClipboardEmpty() && canPaste());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mgr.unselectAll();
						paste(f_pastePoint.x, f_pastePoint.y); // paste at point
					}
				});
				pasteMenu.add(item);

				item = new JMenuItem("Paste View");
				item.setEnabled(!isClipboardEmpty() && canPasteView());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mgr.unselectAll();
						pasteView(f_pastePoint.x, f_pastePoint.y); // paste at point
					}
				});
				pasteMenu.add(item);

				item = new JMenuItem("Paste Copy of View");
				item.setEnabled(!isClipboardEmpty() && canPasteView());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mgr.unselectAll();
						// Passes false for deep. pasteCopyOfView always pastes with ACTION_COPY
						// whatever this flag says.
						pasteCopyOfView(f_pastePoint.x, f_pastePoint.y, false);
					}
				});
				pasteMenu.add(item);

				// Show menu
				pasteMenu.show((Component) evt.getSource(), 0, 0);
			}
		});

		mainToolBar.addSeparator();

		// Registered last, so the palette rebuilds the tool buttons after the fixed buttons and
		// separators exist.
		palette.addToolPaletteListener(mainToolBarPaletteListener);
	}

	// First removes every tool button and clears both directions of the map. Then, only when the
	// toolbar, a workspace and a palette exist, it adds one toggle button per tool of the first
	// category.
	protected void updateMainPalette() {
		if (mainToolBarToolMap != null) {
			synchronized (mainToolBarToolMap) {
				Iterator mapItr = mainToolBarToolMap.keySet().iterator();
				while (mapItr.hasNext()) {
					Object key = mapItr.next();
					if (key instanceof Component) {
						mainToolBar.remove((Component)key);
					}
					// Removes every key, both buttons and tools, so the map is empty before the
					// rebuild.
					mapItr.remove();
				}
			}
		}
		if (mainToolBar != null && paletteWorkspace != null && palette != null) {
			Vector categories = palette.getCategories();
			final GFToolCategory category = (GFToolCategory)categories.get(0);
			Vector tools = category.getTools();
			Iterator toolsItr = tools.iterator();
			while (toolsItr.hasNext()) {
				final GFTool tool = (GFTool)toolsItr.next();
				final Image image = tool.getImage();
                String desc = tool.getDescription();
                JToggleButton newButton;
                if (image != null) {
                    ImageIcon icon = new ImageIcon(image);
                    float iconWidth = icon.getIconWidth();
                    float iconHeight = icon.getIconHeight();
                    float scale = 1.0f;
                    // Scales down to at most 24 pixels high and 38 wide, never up. A 48x32 image
                    // gets a height scale of 0.75 and a width scale of 0.79, so the smaller, 0.75,
                    // is used and the icon becomes 36x24.
                    if (iconHeight > mainToolBarImageHeight) {
                        scale = Math.min(scale, mainToolBarImageHeight / iconHeight);
                    }
                    int mainToolBarImageWidth = 38;
                    if (iconWidth > mainToolBarImageWidth) {
                        scale = Math.min(scale, mainToolBarImageWidth / iconWidth);
                    }
                    if (scale < 1) {
                        icon = new ImageIcon(image.getScaledInstance((int)(iconWidth * scale), (int)(iconHeight * scale), Image.SCALE_DEFAULT));
                    }
                    newButton = new JToggleButton(icon);
                    // The width is the icon plus 4 pixels. The height is copied from the toolbar's
                    // first component, the New button, so tool buttons line up with the fixed
                    // buttons.
                    Dimension size = new Dimension(icon.getIconWidth() + 4, mainToolBar.getComponent(0).getPreferredSize().height);
                    newButton.setSize(size);
                    newButton.setMinimumSize(size);
                    newButton.setMaximumSize(size);
                    newButton.setPreferredSize(size);
                } else {
                    newButton = new JToggleButton(desc);
                }
                newButton.setToolTipText(desc);
                mainToolBar.add(newButton);
				// The palette's default tool starts selected. Later selection changes come through
				// mainToolBarPaletteListener.
				newButton.setSelected(palette.getDefaultTool() == tool);
				newButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// A click selects the category before the tool, because the palette
						// chooses tools within the current category.
						palette.setCategory(category);
						palette.setTool(tool);
					}
				});
				// Stored in both directions, so toolSelected can find a button from a tool and the
				// rebuild can remove buttons.
				mainToolBarToolMap.put(newButton, tool);
				mainToolBarToolMap.put(tool, newButton);
			}
			// Repaints only when buttons were added. A null workspace or palette leaves the
			// toolbar emptied; a client with no main toolbar (the generic one) gets no buttons.
			repaint();
		}
	}

    protected GFToolCategory createSelectionTools(GFToolPalette palette) {
        GFToolCategory c = new AllianceToolCategory();
        // Adds the category itself and returns it as well. initPalette then adds the returned
        // category again.
        c.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.tool.GFSelectionTool.gif"));
        c.setDescription("Selection");
        palette.addCategory(c);
        GFTool selTool = createSelectionTool();
        c.addTool(selTool);
        // The selection tool is the category default, which toolCompleted returns to after every
        // tool finishes.
        c.setDefaultTool(selTool);

        GFTool t = this.createPanTool();
        t.setDescription("Pan Viewport");
        t.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.tool.GFPanningGrabTool.gif"));
        // A plain string becomes a MessageFormat through toolPrompts' put.
        toolPrompts.put(t, "Click and drag to pan view.");
        c.addTool(t);

        return c;
    }

    public GFTool createPanTool() {
        return new GFPanningGrabTool() {
			private static final long serialVersionUID = 3927221966341633892L;

			@Override
			public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
				// Shows the world port origin on every drag step. The release handler clears it.
				super.basicProcessMouseDrag(anEvent);
				GFDrawingManager manager = getManager();
				GF2DRectangle worldPort = manager.getWorldPort();
				AllianceClient.this.showStatus(new StringBuilder("Origin: x=").append(worldPort.x).append(", y=").append(worldPort.y).toString());
			}
			@Override
			public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
				super.basicProcessMouseUp(anEvent);
				AllianceClient.this.showStatus("");
			}
		};
    }

    public AllianceConnectionTool createLineConnectionTool() {
        AllianceConnectionTool tool = new AllianceConnectionTool();
        tool.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.go.GFLineGO.gif"));
        return tool;
    }

    public AllianceConnectionTool createAnnotationTool(int preferredStyle) {
        AllianceConnectionTool tool = new AllianceConnectionTool();
        // Snapping to handles is turned off only when preferredStyle is 2.
        tool.setSnapToHandle(preferredStyle != 2);

        tool.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.go.GFLineGO.gif"));

        return tool;
    }

    protected AllianceJPopupMenuTool createMenuTool() {
        AllianceJPopupMenuTool menuTool = new AllianceJPopupMenuTool();
		// A menu tool created before the context listener exists gets no listener. init therefore
		// creates the listener before the palette.
		if (contextPopupMenuListener != null) {
			menuTool.addPopupMenuToolListener(contextPopupMenuListener);
		}

        return menuTool;
    }

    public void importFromFile() {
        URLChooser chooser = new URLChooser(getFrame(),
                "Select File to Import");
        int result = chooser.showDialog();
        // Imports only when the chooser returns APPROVE_OPTION. Any other result leaves the drawing
        // unchanged.
        if (result == URLChooserPanel.APPROVE_OPTION) {
            URL importURL = chooser.getURL();
            // Make sure we import it somewhere reasonable...
            Point point;
            // The import point is the last click, else the last context menu position, else the
            // fixed view point (200,200).
            if (lastMouseClickEvent != null) {
                point = lastMouseClickEvent.getViewLocation();
            } else if (contextPopupMenuListener != null) {
                point = new Point(contextPopupMenuListener.getViewX(),
                        contextPopupMenuListener.getViewY());
            } else {
                // Fall back to a fixed spot on the canvas
                point = new Point(200, 200);
            }
            GFDrawingManagerDnDUtil.processFile(importURL, getManager(), point);
        }
    }

    public void dumpClipboard() {
        MessageHandler.debug("home=" + SystemUtil.getJavaHome());
        // Logs the Java home and the configured flavor map file, which together determine how
        // native clipboard formats map to Java flavors.
        MessageHandler.debug("propURLName=" + Toolkit.getProperty("AWT.DnD.flavorMapFileURL", null));

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable trans = clipboard.getContents(null);
        if (trans != null) {
            MessageHandler.debug("The cliboard has the following flavors:");
            DataFlavor[] flavors = trans.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                MessageHandler.debug("  flavor=" + flavors[i].getHumanPresentableName());
            }
        } else {
            MessageHandler.debug("The cliboard is empty!");
        }

        FlavorMap fMap = SystemFlavorMap.getDefaultFlavorMap();
        MessageHandler.debug("NativesForFlavors Map:");
        // Passing null asks the flavor map for every known mapping, and the same holds for the
        // reverse map below.
        Map nMap = fMap.getNativesForFlavors(null);
        for (Iterator<Map.Entry> nitr = nMap.entrySet().iterator(); nitr.hasNext();) {
            Map.Entry entry = nitr.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            MessageHandler.debug("  Key=" + key + " Value=" + value);
        }

        MessageHandler.debug("FlavorsForNatives Map:");
        Map flMap = fMap.getFlavorsForNatives(null);
        for (Iterator<Map.Entry> fitr = flMap.entrySet().iterator(); fitr.hasNext();) {
            Map.Entry entry = fitr.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            MessageHandler.debug("  Key=" + key + " Value=" + value);
        }
    }


    //***************************************************************
    // Canvas and DND Support...
    //***************************************************************

    public GFDrawingManager getManager() {
        // Reads the manager from the canvas only when none is cached, so after setCanvas clears
        // the cache the next call picks up the new canvas.
        if (this.manager == null) {
            GFDrawingCanvas canvas = getCanvas();
            if (canvas != null) {
                this.manager = canvas.getManager();
            }
        }
        return this.manager;
    }

    /**
     *
     * @return GFDrawingCanvas for active view
     */
    public GFDrawingCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * Sets the current <code>GFDrawingCanvas</code>.
     * This method will de-register the selection listener from the currently set
     * <code>GFDrawingCanvas</code> and register it as a
     * <code>GFDrawingSelectListener</code> with the passed-in one.
     *
     * @param aCanvas GFDrawingCanvas
     */
    public void setCanvas(GFDrawingCanvas aCanvas) {
        // The listener must come off the old manager before the cache is cleared, because
        // afterwards getManager returns the new one. aCanvas must not be null, since its manager
        // and drop target are used below.
        GFDrawingManager mgr = this.getManager();
        if (mgr != null) {
            mgr.removeSelectionListener(this.drawingSelectionListener);
        }
        this.canvas = aCanvas;
        // A click recorded in the previous canvas must not anchor paste or text creation in this
        // one.
        this.lastMouseClickEvent = null;
        this.manager = null;
        mgr = this.getManager();
        mgr.addSelectionListener(this.drawingSelectionListener);
        // Fires one selection event by hand so the Edit menu is marked dirty for the new canvas's
        // selection.
        this.drawingSelectionListener.drawingSelectionChanged(
                new GFDrawingEvent(mgr));
        this.updateToolPalette(mgr);
        // A canvas gets a drop target only once, however many times it becomes active.
        if (this.canvas.getDropTarget() == null) {
            this.setDnDTarget(this.canvas);
        }
        updatePropertySheet(mgr);

        // Set focus to the newly active canvas...
        this.canvas.requestFocusInWindow();

        this.updateMenus();
    }

    protected void updateToolPalette(GFDrawingManager mgr) {
        if (palette != null) {
             // The palette's setManager completes any active tool on the old manager before
             // switching.
             palette.setManager(mgr);
        }
        try {
            Workspace oldPaletteWorkspace = paletteWorkspace;
            paletteWorkspace = getWorkspace();
            // The main toolbar tool buttons are kept when the workspace did not change, or when no
            // workspace is found.
            if (paletteWorkspace == null
                    || paletteWorkspace.equals(oldPaletteWorkspace)) {
                return;
            }
            updateMainPalette();
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    protected void setDnDTarget(GFDrawingCanvas canvas) {
        // The three action constants are distinct bits, so adding them gives the same mask as
        // OR-ing them.
        new DropTarget(canvas,
                    DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY + DnDConstants.ACTION_LINK,
                    dndListener, true);
    }

    protected void updatePropertySheet(GFDrawingManager mgr) {
        // Updates only an existing property sheet, never creating one. It shows the first selected
        // object, or the drawing when nothing is selected.
        if (PropertySheetManager.hasPropertySheet()) {
            ComponentAdapterImpl ca = null;
            Set selections = mgr.getSelectedGOs();
            if (selections.isEmpty()) {
                // Show Drawing properties in Property Sheet:
                if (canvas != null) {
                    GFDrawing drawing = canvas.getManager().getDrawing();
                    ca = ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
                }
            } else {
                // Show GO properties in Property Sheet:
                GFGO aGO = (GFGO)selections.iterator().next();
                ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
            }
            PropertySheetManager.getPropertySheet(ca, 0, 0);
        }
    }

    protected void createDrawing() {
        // Everything except menus, toolbars, side panels and the status bar goes into this center
        // panel.
        centerPanel.setLayout(new BorderLayout());
        this.getContentPane().add("Center", centerPanel);

        // Start with the placeholder canvas
        canvas = this.dummyCanvas;
        // Lets subclasses configure the placeholder drawing through initDrawing.
        this.initDrawing(this.getManager()); 
        if (rootRefOID == null) {
            // The splash screen fills the center only while there is no workspace to show. start
            // later times the splash screen through its start time.
            this.initializeSplashScreen();
            centerPanel.add("Center", splashScreen);
        }
    }

    public void closeRootView() {
        // Clearing the adapter before switching the canvas lets the adapter release its view while
        // it is still attached.
        if (this.rootComponentAdapter != null) {
            rootComponentAdapter.clear();
            rootComponentAdapter = null;
        }
        // Returning to the placeholder canvas also moves the selection listener and the palette
        // back to it.
        this.setCanvas(this.dummyCanvas);
        this.centerPanel.removeAll();
        this.setToolBarVisible(false);
        this.getContentPane().repaint();
    }

	protected void createContextPopupMenuListener() {
		this.contextPopupMenuListener =
				new ContextPopupMenuToolAdapter(this);
	}

    public void gc() {
        Thread t = new Thread( new Runnable() {

            public void run() {
                // Run the garbage collector
                System.gc();
            }
        });
        // Reuses the number from the default thread name, so "Thread-7" becomes "AllianceClient
        // GC-7".
        t.setName("AllianceClient GC" +
                t.getName().substring("Thread".length()));
        t.start();
    }

	public static void newClientWorkspace() {

		boolean allowCreateWS = false;
        License clientLicense = getLicense();
        // With a license other than personal, the first client without a workspace is reused
        // through openWorkspace. A new window is created only when every client is busy.
        if (!LicenseType.personal.equals(clientLicense.getLicenseType())) {
			// Non-personal licenses reuse an idle client or create a new one
			for (Iterator iterator = clientSet.iterator(); iterator.hasNext();) {
				AllianceClient client = (AllianceClient)iterator.next();
				if (client.getWorkspaceID() == null) {
					client.openWorkspace();
					return;
				}
			}
			allowCreateWS = true;
		} else {
			// Personal license: limited by the local server's active workspace limit
			try {
				// With a personal license, creation is allowed only while the local server's
				// active count is below its limit, and a remote failure forbids it.
				WorkspaceServer wss = WorkspaceServerManager.getLocalWorkspaceServer();
				WorkspaceServerLicense wssLicense = wss.getLicense();
				int activeWorkspaceLimit = wssLicense.getActiveWorkspaceLimit();
				int activeWorkspaceCount = wss.getActiveWorkspaceCount();
				allowCreateWS = activeWorkspaceCount < activeWorkspaceLimit;
			} catch (RemoteException ex) {
				allowCreateWS = false;
			}
			if (allowCreateWS) {
				// Only the first client in the set is checked for reuse before a new window is
				// built.
				if (!clientSet.isEmpty()) {
					AllianceClient client = clientSet.iterator().next();
					if (client.getWorkspaceID() == null) {
						client.newWorkspace();
						return;
					}
				}
			}
		}

		if (allowCreateWS) {
			try {
				// The chooser's parent is the glass frame, which is null on systems other than
				// Mac.
				Workspace workspace = WorkspaceChooser.openOrCreateWorkspace(glassFrame, "New Workspace", WorkspaceChooserPanel.CREATE_Workspace);
				if (workspace != null) {
					AllianceClient client = (AllianceClient)clientClass.newInstance();
					// The root reference is assigned before runStandalone so that start finds the
					// workspace and skips the splash dialog.
					client.rootRefOID = workspace.getRootReferenceOID();
					client.runStandalone();
				}
			} catch (Exception ex) {
				MessageHandler.error(ex, "Cannot create " + productInfo.getShortProductName() + " workspace");
			}
		}
	}

	public void newWorkspace() {

		// Item 0 is New. Its enabled state, set by doUpdateFileMenu, carries the license and
		// server limit check.
		if (fileMenu.getItem(0).isEnabled()) {
			// The type and title are set before the dialog because getWorkspaceFromDialog reads
			// them. CREATE_Workspace pairs with "New Workspace", the same pairing the static chooser
			// calls use.
			workspaceDialogType = WorkspaceChooserPanel.CREATE_Workspace;
			workspaceDialogTitle = "New Workspace";
			Workspace workspace = getWorkspaceFromDialog();
			if (workspace != null) {
				setWorkspace(workspace);
			}
		}
	}

	public static void openClientWorkspace() {
		
		boolean allowOpenWS = false;
        License clientLicense = getLicense();
        if (!LicenseType.personal.equals(clientLicense.getLicenseType())) {
			// Non-personal licenses reuse an idle client or open a new one
			for (Iterator iterator = clientSet.iterator(); iterator.hasNext();) {
				AllianceClient client = (AllianceClient)iterator.next();
				if (client.getWorkspaceID() == null) {
					client.openWorkspace();
					return;
				}
			}
			allowOpenWS = true;
		} else {
			// Personal license cannot open or create more than 1 workspace.
			allowOpenWS = clientSet.isEmpty();
			if (!allowOpenWS) {
				AllianceClient client = clientSet.iterator().next();
				if (client.getWorkspaceID() == null) {
					client.openWorkspace();
					return;
				}
			}
		}

		if (allowOpenWS) {
			try {
				Workspace workspace = WorkspaceChooser.openOrCreateWorkspace(glassFrame, "Open Workspace", WorkspaceChooserPanel.OPEN_Workspace);
				if (workspace != null) {
					AllianceClient client = (AllianceClient)clientClass.newInstance();
					client.rootRefOID = workspace.getRootReferenceOID();
					client.runStandalone();
				}
			} catch (Exception ex) {
				MessageHandler.error(ex, "Cannot open " + productInfo.getShortProductName() + " workspace");
			}
		}
	}

	public static void newClientWindow() {
		boolean allowOpenWS = false;
        License clientLicense = getLicense();
        if (!LicenseType.personal.equals(clientLicense.getLicenseType())) {
			// Non-personal licenses reuse an idle client or open a new one
			for (Iterator iterator = clientSet.iterator(); iterator.hasNext();) {
				AllianceClient client = (AllianceClient)iterator.next();
				if (client.getWorkspaceID() == null) {
					// An idle client first tries the default workspace and falls back to the open
					// dialog when that workspace is unavailable.
					if (defaultWorkspaceID != null) {
						try {
							Workspace ws = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
							client.setWorkspace(ws);
							return;
						} catch (WorkspaceUnavailableException ex) {
							// do nothing
						}
					}
					client.openWorkspace();
					return;
				}
			}
			allowOpenWS = true;
		} else {
			// Personal only allows one workspace
			allowOpenWS = clientSet.isEmpty();
			if (!allowOpenWS) {
				AllianceClient client = clientSet.iterator().next();
				if (client.getWorkspaceID() == null) {
					if (defaultWorkspaceID != null) {
						try {
							Workspace ws = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
							client.setWorkspace(ws);
							return;
						} catch (WorkspaceUnavailableException ex) {
							// do nothing
						}
					}
					client.openWorkspace();
					return;
				}
			}
		}
		
		if (allowOpenWS) {
			Workspace workspace = null;
			// A new window also prefers the default workspace, and the chooser appears only when
			// there is no default or it is unavailable.
			if (defaultWorkspaceID != null) {
				try {
					workspace = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
				} catch (WorkspaceUnavailableException ex) {
					// do nothing
				}
			}
			if (workspace == null) {
				workspace = WorkspaceChooser.openOrCreateWorkspace(glassFrame, "Open Workspace", WorkspaceChooserPanel.OPEN_Workspace);
			}
			if (workspace != null) {
				try {
					AllianceClient client = (AllianceClient)clientClass.newInstance();
					client.rootRefOID = workspace.getRootReferenceOID();
					client.runStandalone();
				} catch (Exception ex) {
					MessageHandler.error(ex, "Cannot open " + productInfo.getShortProductName() + " workspace");
				}
			}
		}
	}

  /**
   * Asks the user to select a workspace to open
   * from an open workspace dialog, if the <i>Open</i>
   * item of the file menu is enabled.
   */
  public void openWorkspace() {

    // Item 1 is Open, whose enabled state carries the license check. The dialog type and title are
    // set before getWorkspaceFromDialog reads them.
    if (this.fileMenu.getItem(1).isEnabled()) {
      this.workspaceDialogType = WorkspaceChooserPanel.OPEN_Workspace;
      this.workspaceDialogTitle = "Open Workspace";
      Workspace workspace = this.getWorkspaceFromDialog();
      if (workspace != null) {
        this.setWorkspace(workspace);
      }
    }

  }

  /**
   * Creates a new instance of this same class with
   * the same root object and runs it standalone.
   */
  public void newWindow() {
    try {
      AllianceClient newClient = 
        (AllianceClient)this.getClass().newInstance();
      // The new window shares this window's root reference, so start opens the same workspace in
      // it.
      newClient.rootRefOID = this.rootRefOID;
      newClient.runStandalone();
    } catch (Exception ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Do print the workspace to a selected printer.
   * This provides the current <i>PageFormat</i> to the system
   * printer.
   */
  public void print() {
    // Runs on its own thread, so the print dialog and job do not hold up the caller.
    Runnable runnable = new Runnable() {
      public void run() {
        PrinterJob job = PrinterJob.getPrinterJob();
        Book book = new Book();

        // The first print without an earlier page setup uses the printer's default page, which is
        // then remembered.
        if (pageFormat == null) {
          pageFormat = job.defaultPage();
        }
        book.append(workspacePrintable, pageFormat);
        job.setPageable(book);

        // Printing happens only when the user accepts the dialog.
        if (job.printDialog()) {
          try {
            job.print();
          } catch (PrinterException ex) {
            MessageHandler.error(ex);
          }
        }
      }
    };
    Thread t = new Thread(runnable);
    t.setName("AllianceClient Print" + t.getName().substring("Thread".length() ));
    t.start();
   }

  /**
   * Do setup the system page for printing the
   * workspace.
   */
  public void printSetup() {
    Runnable runnable = new Runnable() {
      public void run() {
        PrinterJob job = PrinterJob.getPrinterJob();

        if (pageFormat == null) {
          pageFormat = job.defaultPage();
        }
        // The page dialog returns either the edited format or the one it was given, so cancelling
        // keeps the previous format.
        pageFormat = job.pageDialog(pageFormat);
      }
    };
    Thread t = new Thread(runnable);
    t.setName("AllianceClient Print Setup" + t.getName().substring("Thread".length() ));
    t.start();
  }

  // Menu Bar Manager

  /**
   * Creates the <b>Application Menu Bar</b>.
   * <br><br>
   * This creates the main menu bar with the <i>File</i> menu,
   * the <i>Edit</i> menu (only when a workspace is present)
   * and the <i>Help</i> menu.
   *
   * @return A <code>JMenuBar</code> containing the main menu
   */
  protected JMenuBar createJMenuBar() {
    // The Edit menu exists only while a workspace is open. setWorkspace therefore builds a new
    // menu bar after the view is set.
    JMenuBar menubar = new com.valranix.alliance.component.client.swing.JMenuBar();

    this.fileMenu = this.createJFileMenu();
    // A heavyweight popup is drawn in its own native window, so it is not hidden beneath
    // heavyweight components in the frame.
    this.fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
    this.fileMenu.addMenuListener(new MenuListener () {
      public void menuCanceled(MenuEvent e) {
      }
      public void menuDeselected(MenuEvent e) {
      }
      public void menuSelected(MenuEvent e) {
        // Enabled states are recomputed each time the File menu opens, picking up license and
        // server limit changes.
        doUpdateFileMenu();
      }
    });

    menubar.add(this.fileMenu);

    if (this.hasWorkspace()) {

      this.editMenu = this.createJEditMenu();
      this.editMenu.getPopupMenu().setLightWeightPopupEnabled(false);
      this.editMenu.addMenuListener(new MenuListener () {
        public void menuCanceled(MenuEvent e) {
        }
        public void menuDeselected(MenuEvent e) {
        }
        public void menuSelected(MenuEvent e) {
          // The Edit menu is rebuilt on opening only when a selection change has marked it dirty.
          doUpdateMenus();
        }
      });

      menubar.add(this.editMenu);
    }

    JMenu helpMenu = this.createJHelpMenu();
    helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
    menubar.setHelpMenu(helpMenu);

    return menubar;
  }

  /**
   * Creates the <b>Help Menu</b> for this client, based on the static method
   * <code>AllianceClient.createJHelpMenu(AllianceClient)</code>.
   *
   * @return A <code>JMenu</code> containing the main <b>Help</b> menu
   * @see #createJHelpMenu(AllianceClient)
   */
  protected JMenu createJHelpMenu() {
    // Delegates to the static builder, which the glass frame menu also uses with a null client.
    return AllianceClient.createJHelpMenu(this);
  }

  /**
   * Creates a <b>Help Menu</b>.
   * <br><br>
   * This does all of the menu item instantiation, action
   * listener registration and menu item settings.
   *
   * @return The created <b>Help Menu</b> object.
   */
  protected static JMenu createJHelpMenu(final AllianceClient client) {

    // Each item opens a page in the system browser through SystemUtil.
    JMenu menu = new JMenu("Help");
    menu.setName("HELP");
    menu.setMnemonic('H');
    menu.getAccessibleContext().setAccessibleDescription("Help menu");
    menu.setVisible(true);

    JMenuItem item;

    // Company Home Page...
    item = new JMenuItem(
      AllianceClient.productInfo.getShortCompanyName() + " Home Page");
    item.setName("COMPANYHOMEPAGE");
    item.setMnemonic('H');
    item.getAccessibleContext().setAccessibleDescription("Company home page");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showCompanyHomePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Product Home Page...
    item = new JMenuItem(
      AllianceClient.productInfo.getShortProductName() + " Home Page");
    item.setName("PRODUCTHOMEPAGE");
    item.setMnemonic('P');
    item.getAccessibleContext().setAccessibleDescription("Get support");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showProductHomePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    menu.addSeparator();

    // Get Help ...
    item = new JMenuItem("View Product Documentation");
    item.setName("DOCUMENTATION");
    item.setMnemonic('D');
    item.getAccessibleContext().setAccessibleDescription(
      "View product documentation");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showProductDocumentation();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Get Support ...
    item = new JMenuItem("Get Support");
    item.setName("SUPPORT");
    item.setMnemonic('S');
    item.getAccessibleContext().setAccessibleDescription("Get support");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showCompanySupportPage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Contribute ...
    item = new JMenuItem("Contribute");
    item.setName("Contribute");
    item.setMnemonic('b');
    item.getAccessibleContext().setAccessibleDescription("Make a Contribution");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showContributePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    menu.addSeparator();

    // Server Console ...
    item = new JMenuItem("Acme Alliance Server Console");
    item.setName("SERVER");
    item.setMnemonic('V');
    item.getAccessibleContext().setAccessibleDescription(
      "View welcome information");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showServerHomePage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    item = new JMenuItem("Request FREE Product Evaluations!");
    item.setName("EVALUATE");
    item.setMnemonic('E');
    item.getAccessibleContext().setAccessibleDescription(
      "Upgrade or evaluate a product");
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AllianceClient.showServerEvaluationRequestPage();
        }
      }
    );
    item.setEnabled(true);
    menu.add(item);

    // Mac shows About through the application handler registered in initLAF, so the Help menu
    // omits it there.
    if (!AllianceClient.osName.startsWith("Mac")) {
      // The About dialog box (not added on Mac)
      menu.addSeparator();
      String menuLabel = "About " + AllianceClient.productInfo.getProductName() + "...";
      item = new JMenuItem(menuLabel);
      item.setName("ABOUT");
      item.setMnemonic('A');
      item.getAccessibleContext().setAccessibleDescription(menuLabel);
      item.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Without a client the dialog's parent is the glass frame.
            AllianceClient.showAboutDialog(client == null ? AllianceClient.glassFrame : client.getJFrame());
          }
        }
      );
      item.setEnabled(true);

      menu.add(item);
    }

    return menu;
  }

  /**
   * Creates the <b>File Menu</b> for this client, based on the static method
   * <code>AllianceClient.createJFileMenu(AllianceClient)</code>.
   *
   * @return A <code>JMenu</code> containing the main <b>File</b> menu
   * @see #createJFileMenu(AllianceClient)
   */
  protected JMenu createJFileMenu() {
    // Delegates to the static builder, which also serves the glass frame menu with a null client.
    return AllianceClient.createJFileMenu(this);
  }

  /**
   * Creates a <b>File Menu</b>.
   * <br><br>
   * This does all of the menu item instantiation,
   * icon image resource resolution, action
   * listener registration, menu item settings, and
   * finally updates the state of the menu.
   *
   * @return The created <b>File Menu</b> object.
   */
  protected static JMenu createJFileMenu(final AllianceClient client) {

    JMenu menu = new JMenu("File");
    menu.setName("FILE");
    menu.setMnemonic('F');
    menu.getAccessibleContext().setAccessibleDescription("File menu");
    menu.setVisible(true);

    JMenuItem item;
    String imgLocation;
    URL imageURL;

    // New ...
    item = new JMenuItem("New Workspace...");
    item.setName("NEW");
    item.setMnemonic('N');
    item.getAccessibleContext().setAccessibleDescription(
      "Create a new workspace");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, AllianceClient.keyModifier));
    imgLocation = "toolbarButtonGraphics/general/New16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The glass frame's menu has no client, so New and Open fall back to the static flows,
          // which pick or create a window.
          if (client != null) {
            client.newWorkspace();
          } else {
            AllianceClient.newClientWorkspace();
          }
        }
      }
    );
    menu.add(item);

    // Open ...
    item = new JMenuItem("Open Workspace...");
    item.setName("OPEN");
    item.setMnemonic('O');
    item.getAccessibleContext().setAccessibleDescription(
      "Open a workspace");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, AllianceClient.keyModifier));
    imgLocation = "toolbarButtonGraphics/general/Open16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (client != null) {
            client.openWorkspace();
          } else {
            AllianceClient.openClientWorkspace();
          }
        }
      }
    );
    menu.add(item);

    menu.addSeparator();

    // New Window
    item = new JMenuItem("New Window");
    item.setName("NEWWINDOW");
    item.setMnemonic('W');
    item.getAccessibleContext().setAccessibleDescription(
      "Create a new Window");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, AllianceClient.keyModifier));
    imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.newWindow();
        }
      }
    );
    menu.add(item);

    // Save As Template
    item = new JMenuItem("Save As Template...");
    item.setName("SAVE_AS_TEMPLATE");
    item.getAccessibleContext().setAccessibleDescription(
      "Save workspace as template");
    item.setMnemonic('T');
    imgLocation = "toolbarButtonGraphics/general/SaveAs16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.saveAsTemplate();
        }
      }
    );
    menu.add(item);

    // Rename...
    item = new JMenuItem("Rename Workspace...");
    item.setName("RENAME");
    item.setMnemonic('R');
    item.getAccessibleContext().setAccessibleDescription(
      "Rename a workspace");
    imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.renameTo();
        }
      }
    );
    menu.add(item);

    // Workspace Info: shows the information about the current workspace
    // and refreshes the title afterwards.
    item = new JMenuItem("Workspace Info...");
    item.setName("INFO");
    item.setMnemonic('I');
    item.getAccessibleContext().setAccessibleDescription(
      "Workspace Info");
    imgLocation = "toolbarButtonGraphics/general/Information16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // Shows the workspace info, then refreshes the title in case the viewer renamed the
            // workspace.
            Workspace workspace = client.getWorkspace();
            ServiceID workspaceID = workspace.getWorkspaceID();
            String workspaceName = workspace.getWorkspaceName();
            client.workspaceDialogTitle = "Info for " + workspaceName;
            WorkspaceInfoViewer infoViewer =
              new WorkspaceInfoViewer(
                client.getJFrame(),
                client.workspaceDialogTitle,
                workspaceID,
                true);
            infoViewer.showDialog();
            client.setTitleForWorkspace();
          } catch (RemoteException ex) {
            MessageHandler.error(ex);
          }
        }
      }
    );
    menu.add(item);

    menu.addSeparator();

    // Page Setup...
    item = new JMenuItem("Page Setup...");
    item.setName("PAGESETUP");
    item.setMnemonic('u');
    item.getAccessibleContext().setAccessibleDescription(
      "Page setup");
    imgLocation = "toolbarButtonGraphics/general/PageSetup16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.printSetup();
        }
      }
    );
    menu.add(item);

    // Print...
    item = new JMenuItem("Print...");
    item.setName("PRINT");
    item.setMnemonic('P');
    item.getAccessibleContext().setAccessibleDescription(
      "Print");
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, AllianceClient.keyModifier));
    imgLocation = "toolbarButtonGraphics/general/Print16.gif";
    imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
    if (imageURL != null) {
      item.setIcon(new ImageIcon(imageURL));
    }
    item.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          client.print();
        }
      }
    );
    menu.add(item);

    menu.addSeparator();

    // Exit (not added on Mac)
    if (!AllianceClient.osName.startsWith("Mac")) {
      item = new JMenuItem("Exit");
      item.setName("Exit");
      item.setMnemonic('i');
      item.getAccessibleContext().setAccessibleDescription(
        "Exit all clients");
      imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
      imageURL = AllianceClient.clientClass.getClassLoader().getResource(imgLocation);
      if (imageURL != null) {
        item.setIcon(new ImageIcon(imageURL));
      }
      item.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            AllianceClient.terminate();
          }
        }
      );
      item.setEnabled(true);
      menu.add(item);
    }

    // Sets the initial enabled states, which menuSelected then refreshes on each opening.
    AllianceClient.doUpdateFileMenu(client, menu);

    return menu;
  }

  // Help Menu Functions
  
  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getCompanyURLString()</code>
   * for the company page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getCompanyURLString()
   */
  static
  public void showCompanyHomePage() {
    // Each page URL comes from the product info and opens in the system browser as HTML.
    SystemUtil.openDocument(productInfo.getCompanyURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getProductURLString()</code>
   * for the product page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getProductURLString()
   */
  static
  public void showProductHomePage() {
    SystemUtil.openDocument(productInfo.getProductURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getContributeURLString()</code>
   * for the contributions page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getContributeURLString()
   */
  static
  public void showContributePage() {
    SystemUtil.openDocument(productInfo.getContributeURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the URL for <code>com.valranix.alliance.util.AllianceProductInfo.getSupportURLString()</code>
   * for the support page.
   *
   * @see com.valranix.alliance.util.AllianceProductInfo#getSupportURLString()
   */
  static
  public void showCompanySupportPage() {
    SystemUtil.openDocument(productInfo.getSupportURLString(), "text/html");
  }

  /**
   * Launches the system browser and opens
   * the local evaluation request page. This starts by querying
   * the local server to determine the parameters for generating
   * a request via its local information.
   * <br><br>
   * If a local server connection is not detected,
   * then the browser is directed to the local FILE instead.
   *
   */
  static
  public void showServerEvaluationRequestPage() {
    try {
      WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
      String hostName = WorkspaceServerManager.getLocalHostName();
      // The evaluation page is served by the local workspace server's HTTP port. Any failure,
      // including no running local server, switches to the file copy under the installation root.
      int port = server.getHttpPort();
      String docFileURL =
        "http://" + hostName+":"+port + "/doc" +
          "/server/" + "?eval";
      SystemUtil.openDocument(docFileURL, "text/html");
    } catch (Exception ex) {
      String docFileURL =
        AllianceUtility.getAllianceRootPath() +
          "/doc/server/eval.html";
      SystemUtil.openDocument(docFileURL, "text/html");
    }
  }


  /**
   * Launches the system browser and opens
   * the home page of the local server. This starts by querying the
   * local server to determine the parameters for generating
   * the URL via its local information.
   * <br><br>
   * If a local server connection is not detected,
   * then the browser is directed to the local index FILE instead.
   *
   */
  static
  public void showServerHomePage() {
    try {
      WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
      // Same fallback pattern as the evaluation page, except that the host name comes from the
      // server.
      String hostName = server.getHostName();
      int port = server.getHttpPort();
      String docFileURL =
        "http://" + hostName+":"+port + "/";
      SystemUtil.openDocument(docFileURL, "text/html");
    } catch (Exception ex) {
      String docFileURL =
        AllianceUtility.getAllianceRootPath() +
          "/index.html";
      SystemUtil.openDocument(docFileURL, "text/html");
    }
  }

  /**
   * Launches the system browser and opens
   * the local server documentation.  This starts by querying the
   * local server to determine the parameters for generating
   * the documentation URL via its local information.  If a local server
   * connection is not detected, then the browser is directed to
   * the local FILE instead.
   *
   */
  static
  public void showProductDocumentation() {
    try {
      // The "?docs" query is kept on both the server URL and the file fallback.
      WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
      String hostName = server.getHostName();
      int port = server.getHttpPort();
      String docFileURL =
        "http://" + hostName+":"+port +  "/doc" +
          "/server/" + "?docs";
      SystemUtil.openDocument(docFileURL, "text/html");
    } catch (Exception ex) {
      String docFileURL =
        AllianceUtility.getAllianceRootPath() +
          "/doc/server/index.html?docs";
      SystemUtil.openDocument(docFileURL, "text/html");
    }
  }


  /**
   * Launches the <i>About</i> dialog for this
   * client application.
   *
   * @param parent The parent <code>JFrame</code> of this dialog.
   */
  static
  public void showAboutDialog(JFrame parent) {

    String productLicenseName = "No license";
    License license = AllianceClient.getLicense();
    if (license != null) {
      // The license type is shown in its external form, with a localized expiration date appended
      // when the license has one.
      productLicenseName = license.getLicenseType().toExternalForm();

      Date expires = license.getExpiration();
      if (expires != null) {
        productLicenseName +=
          " (expires: " + DateFormat.getDateInstance().format(expires) + ")";
      }
    }

    String productName = AllianceClient.productInfo.getProductName();
    String productVersion = AllianceClient.productInfo.getProductVersion();
    String copyrightString = AllianceClient.productInfo.getCopyrightString();
    JOptionPane.showMessageDialog(parent,
      productName + "\n" +
      productLicenseName + "\n" +
      "Version " + productVersion + "\n" +
      copyrightString,
      "About " + productName,
      JOptionPane.INFORMATION_MESSAGE);
  }

  // Edit Menu Functions

  /**
   * Creates the <b>Edit Menu</b>.
   *
   * @return The created <b>Edit Menu</b> object.
   */
  protected JMenu createJEditMenu() {
    // Created empty. doUpdateMenus fills it from the context popup listener whenever it has been
    // marked dirty.
    JMenu menu = new JMenu("Edit");
    menu.setName("EDIT");
    menu.setMnemonic('E');
    menu.getAccessibleContext().setAccessibleDescription("Edit menu");
    menu.setVisible(true);
    return menu;
  }

  // Panel Creation

  /**
   * Fills the right (<i>East</i>) panel of this client.
   * The default adds nothing; subclasses override this.
   *
   * @param p The panel to fill.
   */
  protected void initRightControls(JPanel p) {
  }
  
  /**
   * Creates the right contents of this client.
   * <br>
   * The panel is added in the <i>East</i> of the content
   * pane only if <code>initRightControls</code> put
   * any component into it.
   */
  protected void createRightControls() {
    // The panel is added to East only if initRightControls put something in it, so the default
    // leaves no empty strip.
    JPanel p = new JPanel();
    // Set the default panel color
    p.setBackground(defaultAppletBackground);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    initRightControls(p);
    if (p.getComponentCount() > 0) {
      this.getContentPane().add("East", p);
    }
  }
  
  protected void initTopControls(JPanel p) {
  }

  /**
   * Creates the top contents of this client.
   * <br>
   * The panel is added in the <i>North</i> of the content
   * pane only if <code>initTopControls</code> put
   * any component into it.
   */
  protected void createTopControls() {
    // A non-empty top panel takes North, which is also where initMainToolBarGUI places the main
    // toolbar.
    JPanel p = new JPanel();
    // Set the default panel color
    p.setBackground(defaultAppletBackground);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    initTopControls(p);
    if (p.getComponentCount() > 0) {
      this.getContentPane().add("North", p);
    }
  }

  /**
   * Fills the bottom (<i>South</i>) panel of this client.
   * The default adds nothing; subclasses override this.
   *
   * @param p The panel to fill.
   */
  protected void initBottomControls(JPanel p) {
  }
  /**
   * Creates the bottom contents of this client.
   * <br>
   * The panel is added in the <i>South</i> of the content
   * pane only if <code>initBottomControls</code> put
   * any component into it.
   */
  protected void createBottomControls() {
    // The panel is added to South only when initBottomControls put components into it.
    JPanel p = new JPanel();
    // Set the default panel color
    p.setBackground(defaultAppletBackground);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    initBottomControls(p);
    if (p.getComponentCount() > 0) {
      this.getContentPane().add("South", p);
    }
  }
	
	protected void createStatusArea() {
		// Set up user and status field areas
		userField.setBackground(defaultAppletBackground);
		userField.setText("");
		// The icon resource must exist, because getImage is called on the result without a null
		// check.
		Icon userIcon = new ImageIcon(createOSIImage("com/valranix/alliance/component/client/", "images/ViewUsersIcon16.gif").getImage());
		userField.setIcon(userIcon);
		userField.setToolTipText("Users for this view");
		userField.setMinimumSize(new Dimension(20,1));
		statusField.setBackground(defaultAppletBackground);
		statusField.setText("");
		statusField.setMinimumSize(new Dimension(1,1));
		JSplitPane splitPane =
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userField, statusField);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		// The users field starts exactly 20 pixels wide, and showHoverInfo skips the user lookup
		// until the user drags the divider wider.
		splitPane.setDividerLocation(20);
		splitPane.setLastDividerLocation(100);
		splitPane.setPreferredSize(new Dimension(130, 28));
		splitPane.setDividerSize(10);
		// The status bar is installed through AllianceRootPane's setStatus.
		setStatus(splitPane);
  }
  
	/**
     * Return the JFrame containing this applet or application, or null if there is none.
     * 
     * @return the JFrame
     */
	public JFrame getJFrame() {
		Container parent;
		// Unlike getFrame, this stops at null without relying on an exception and finds only a
		// JFrame.
		for (parent = getParent(); 
			(parent != null) && !(parent instanceof JFrame); 
			parent = parent.getParent())
			;
		return (JFrame)parent;
	}
	
	/**
	 * Set the title for the JFrame, based on the current workspace,
	 * or a default if there is no workspace.
	 */
	public void setTitleForWorkspace() {
		if (rootRefOID == null) {
			// With no root reference the title reads "<None>".
			setTitle(null);
		} else {
			try {
				Workspace workspace = rootRefOID.getResolvedObjectOID().getObjectWorkspace();
                String workspaceName = workspace.getWorkspaceName();
                // A blank workspace name falls back to the workspace ID, and a blank server name
                // to the server ID, so the title is never empty. For example, the title is "Plans
                // on Server1".
                if ((workspaceName == null) || (workspaceName.length() == 0)) {
                    workspaceName = rootRefOID.getObjectWorkspaceID().toString();
                }
                String serverName = workspace.getWorkspaceServer().getWorkspaceServerName();
                if ((serverName == null) || (serverName.length() == 0)) {
                    serverName = rootRefOID.getObjectWorkspace().getWorkspaceServer().getWorkspaceServerID().toString();
                }
				setTitle(workspaceName + " on " + serverName);
			} catch (RemoteException ex) {
				// A remote failure gives the same "<None>" title as having no workspace.
				setTitle(null);
			}
		}
	}
	
	/**
	 * Set the title for the JFrame.
	 */
	public void setTitle(String title) {
		JFrame frame = getJFrame();
		if (frame != null) {
			// Sets the frame icon on every title change. The image resource must be present.
			frame.setIconImage(createOSIImage("com/valranix/alliance/component/client/", "images/icon_spirals.gif").getImage());
			if (title == null) {
                title = "<None>";
            }
            // The frame title is the product name, " - ", then the given text.
            frame.setTitle(productInfo.getProductName() + " - " + title);
		}
	}

	/**
	 * Get the Workspace for a Alliance component, prompting the user.
	 * @return the input Workspace, or null to cancel
     * @see com.valranix.alliance.component.client.swing.WorkspaceChooser
     */
	public Workspace getWorkspaceFromDialog() {
    	try {
			
	        // The status line names the discovery groups being searched. Groups "a" and "b" give:
	        // Locating workspaces for groups "a" "b"...
	        String [] groups  = WorkspaceServerManager.getBrowseLookupDiscoveryManager().getGroups(); 

	        StringBuffer sb = new StringBuffer();
	        if (groups == null || groups.length == 0) 
	            sb.append("Locating workspaces");
			else {
				if (groups.length == 1) {
					sb.append("Locating workspaces for group");
	            }
	            else {
					sb.append("Locating workspaces for groups");
	            }
				for (int i = 0; i < groups.length; i++) {
					sb.append(" \"");
					sb.append(groups[i]);
					sb.append("\"");
				}
			}
			sb.append("...");
				
    		// The status is written before the chooser blocks, so the user sees what is being
    		// searched.
    		statusField.setText(sb.toString());

    		Workspace workspace = WorkspaceChooser.openOrCreateWorkspace(getJFrame(), workspaceDialogTitle, workspaceDialogType);
    		if (workspace == null)
    			statusField.setText("Workspace not opened");
    		else
    			statusField.setText("Opened workspace \"" + workspace.getWorkspaceName() + "\"");
            return workspace;
    	} catch (IOException ex) {
    		// An IOException is reported in the status line only and not as an error dialog.
    		statusField.setText("Error contacting Jini lookup service!");
            return null;
        } catch (Exception e) {
            MessageHandler.error(e);
            return null;
		}
    }
	
	/**
     * Return <tt>true</tt> if at most one GO is currently selected.
     * 
     * @return <tt>true</tt> if the number of selected GOs is 0 or 1
     */
	public boolean isSingleSelection() {
	    // Reads at most two elements, so the cost is constant whatever the selection size.
	    Iterator i = getManager().getSelectedGOs().iterator();
	    if (i.hasNext())
	        i.next();
	    return (!i.hasNext());
	}
	
	/**
     * Pop up a properties dialog for the target GO.  Pops up for the drawing
     * if <tt>targetGO</tt> is <tt>null</tt>.
     * 
     * @param targetGO the GO to show properties for, or null
     */
    public void setPropertiesFromDialog(GFGO targetGO, int viewX, int viewY) {               
        if (targetGO == null)
            targetGO = getManager().getDrawing();
        ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(targetGO);
        // The frame icon is set only when this call creates the first property sheet.
        boolean first = ! PropertySheetManager.hasPropertySheet();
        PropertySheet p = PropertySheetManager.getPropertySheet(ca, viewX, viewY);
        if (first) {
        	Frame f = p.getPropertySheetFrame();
			if (f != null)
				f.setIconImage(createOSIImage("com/valranix/alliance/component/client/", "images/icon_spirals.gif").getImage());
        }
    }
    
    /**
     * Bring all selected GOs to the front in the current drawing.
     */
    public void bringToFront() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        // Bring selections to front by processing the selections in reverse order
        Object[] theGOs = selectedGOs.toArray();
        for (int i = theGOs.length - 1; i >= 0; --i)
            mgr.bringToFront((GF2DGO) theGOs[i]);
    }
    
    /**
     * Bring all selected GOs forward (Z order).
     */
    public void bringForward() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        // Each selected object moves one step forward, in iteration order.
        Iterator i = selectedGOs.iterator();
        while (i.hasNext()) {
            mgr.bringForward((GF2DGO) i.next());
        }
    }
    
    /**
     * Send all selected GOs to the back (Z order).
     */
    public void sendToBack() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        Iterator i = selectedGOs.iterator();
        // Sends each object to the back in iteration order, so the last object iterated ends up
        // rearmost.
        while (i.hasNext()) {
            mgr.sendToBack((GF2DGO) i.next());
        }
    }
    
    /**
     * Send all selected GOs backward (Z order).
     */
    public void sendBackward() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        // Process the selections in reverse order
        Object[] theGOs = selectedGOs.toArray();
        for (int i = theGOs.length - 1; i >= 0; --i)
            mgr.sendBackward((GF2DGO) theGOs[i]);
    }
    
    public boolean canIconify(GFGO aGO) {
		boolean canIconify = false;
        // Only hosted Swing components can be iconified, and only when the component implements
        // Iconifiable.
        if (aGO instanceof GFHostGO) {
        	Component c = ((GFHostGO)aGO).getHostComponent();
        	canIconify = (c instanceof Iconifiable);
        }
		return canIconify;
	}
	
	public boolean isIconified(GFGO aGO) {
		boolean isIconified = false;
        if (aGO instanceof GFHostGO) {
        	Component c = ((GFHostGO)aGO).getHostComponent();
        	// Returns false for anything that is not an Iconifiable host component.
        	if (c instanceof Iconifiable) {
				isIconified = ((Iconifiable)c).isIconified();
			}
        }
		return isIconified;
	}
	
	public void setIconified(GFGO aGO, boolean iconified) {
        if (aGO instanceof GFHostGO) {
        	Component c = ((GFHostGO)aGO).getHostComponent();
        	// Silently does nothing for objects that cannot be iconified.
        	if (c instanceof Iconifiable) {
				((Iconifiable)c).setIconified(iconified);
			}
        }
	}

    public void translateBy(float xincr, float yincr, boolean constrain) {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        // With no selection the view scrolls. The origin moves opposite to the increment, so Left
        // with xincr -10 raises origin x by 10 and the content appears to shift right.
        if (selectedGOs.isEmpty()) {
            // Move the world port origin
            GF2DRectangle worldPort = mgr.getWorldPort();
            mgr.setWorldPortOrigin(worldPort.x - xincr, worldPort.y - yincr);
        } else {
            Iterator i = selectedGOs.iterator();
            while (i.hasNext()) {
                GF2DGO go = (GF2DGO) i.next();
                // Do not move GOs that have target connectors
                if (go.getTargetConnectors().isEmpty()) {
                    // When constrain is true, the adapter's location constraint is switched on
                    // only around this one translate and switched off again afterwards.
                    if (constrain)
                        ComponentAdapterImpl.enableLocationConstraintForComponent(go);
                    go.translate(xincr, yincr);
                    if (constrain)
                        ComponentAdapterImpl.disableLocationConstraintForComponent(go);
                }
            }
        }
    }

    public void selectAll() {
        GFDrawingManager mgr = getManager();
        // Selects the manager's top-level children.
        mgr.selectAll(mgr.getChildren());
    }
    
	public void cut() {
    	// Copies before deleting, so the clipboard holds the objects. No confirmation is asked,
    	// unlike delete.
    	copy();
    	basicDelete();
	}

	/**
	 * Test if the clipboard is empty.
     * @return <tt>true</tt> if the clipboard is empty; <tt>false</tt> otherwise
	 */	
	public boolean isClipboardEmpty() {
		// Checks the system clipboard, so data copied from other applications counts as non-empty.
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = cb.getContents(null);
		if (transferable == null)
			return true;
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		if (flavors.length == 0)
			return true;
		return false;
	}

	/**
	 * Clear the clipboard.
	 */	
	public static void clearClipboard() {
		// The system clipboard is cleared only when this process last copied something, so
		// terminate leaves other applications' data alone.
		if (clipboardTransferable != null) {
			clipboardTransferable = null;
			GFDrawingManagerDnDUtil.clearSystemClipboard();
		}
	}
	
	/**
	 * Copy the selection to the system clipboard.
	 */
	public synchronized void copy() {
		// Builds the transferable from the current selection and remembers it for clearClipboard.
		clipboardTransferable = GFDrawingManagerDnDUtil.transferSelectionForCopy(getManager());

        ClipboardOwner clipboardOwner = new ClipboardOwner() {
			// Instance variable to hold old clipboard transferable
            final Transferable oldClipboardTransferable = clipboardTransferable;

			/**
			 * Try to clear the data associated with a clipboard transferable.
			 */
            public void lostOwnership(Clipboard clipboard, Transferable contents) {
                // When another copy replaces the clipboard contents, the replaced transferable
                // releases its data.
                if (oldClipboardTransferable instanceof AllianceTransferable) {
                    ((AllianceTransferable)oldClipboardTransferable).clear();
                }
            }
        };
		
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.setContents(clipboardTransferable, clipboardOwner);
	}

    public String getRepeatInsertDescription() {
        // Gives an empty string when nothing has been created yet. It fills "{1}" in status
        // prompts.
        return (lastTool == null) ? "" : lastTool.getDescription();
    }
    
	/**
	 * Repeat the last creation operation at the given view point.
	 * @param x	the view x coordinate
	 * @param y	the view y coordinate
	 */
	public void repeatInsert(int x, int y) {
		if (lastTool == null)
			return;
		try {
			// Repeats the last creation centered on (x,y) and does not wait for completion.
			new CreationToolRunner(lastTool, getManager(), x, y, true, CreationToolRunner.CENTER);
		} catch (GFException e) {
			MessageHandler.error(e);
        }
	}
	
	public boolean canDuplicate() {
        GFDrawingManager mgr = getManager();
		Set selectedGOs = mgr.getSelectedGOs();
		// Duplication needs a selection in which every object has an adapter and is either
		// copyable or a link. One failing object, or any lookup error, makes the whole answer
		// false.
		if (selectedGOs.isEmpty())
			return false;
		Iterator i = selectedGOs.iterator();
		while (i.hasNext()) {
			try {
				GF2DGO aGO = (GF2DGO)i.next();
				ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
				if (ca == null)
					return false;
				OID objectOID = ca.getModelOID();
				if (objectOID.canCopyObject())
					continue;
				if (objectOID.isObjectInstanceOf("com.valranix.alliance.component.link.Link"))
					continue;
				return false;
			} catch (ClassNotFoundException ex) {
				MessageHandler.error(ex);
				return false;
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
				return false;
			}
		}
		return true;
	}
	
	public boolean canPaste() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = cb.getContents(null);
		if (transferable == null)
			return false;
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		if (flavors.length == 0)
			return false;
		// Data in another flavor counts as pasteable, because basicPaste will ask the user which
		// flavor to use.
		if (!flavors[0].isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList"))
			return true;
		// Coerce the system clipboard data into a java.util.List object for the paste(List)
		List clipboardList = null;
		try {
			clipboardList = (List)transferable.getTransferData(flavors[0]);
		} catch (Exception e) {
			clipboardList = null;
		}
		// An unreadable or empty clipboard list cannot be pasted.
		if (clipboardList == null || clipboardList.size() == 0)
			return false;

        try {
            ServiceID workspaceID = getWorkspaceID();
            Iterator i = clipboardList.iterator();
            while (i.hasNext()) {
                ClipboardObject co = (ClipboardObject)i.next();
                // Entries without a locator are skipped, and every other entry must be copyable
                // into this client's workspace.
                if (co.getLocator() == null)
                    continue;
                OID clipboardObjectReferenceOID = co.getObjectReferenceOID();
                if (clipboardObjectReferenceOID.canCopyResolvedObject(workspaceID))
                    continue;
                return false;
        	}
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
            return false;
        }
        
        return true;
	}
	
	/**
	 * Return <tt>true</tt> if we can paste just an ObjectView from the system clipboard.
	 * @return <tt>true</tt> if the clipboard holds a non-empty clipboard list; <tt>false</tt> otherwise
	 */	
	public boolean canPasteView() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = cb.getContents(null);
		if (transferable == null)
			return false;
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		if (flavors.length == 0)
			return false;
		// Views can be pasted only from this application's clipboard list, and only when the list
		// is non-empty. The objects are not checked further.
		if (!flavors[0].isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList"))
			return false;
		// Coerce the system clipboard data into a java.util.List object for the paste(List)
		List clipboardList = null;
		try {
			clipboardList = (List)transferable.getTransferData(flavors[0]);
		} catch (Exception e) {
			clipboardList = null;
		}
		if (clipboardList == null || clipboardList.size() == 0)
			return false;
		return true;
	}

	/**
	 * Return <tt>true</tt> if we can deep paste an ObjectView from the system clipboard.
     * 
	 * @return <tt>true</tt> if the clipboard contains an OrganizerView; <tt>false</tt> otherwise
	 */	
	public boolean canPasteDeepView() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = cb.getContents(null);
		if (transferable == null)
			return false;
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		if (flavors.length == 0)
			return false;
		if (!flavors[0].isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList"))
			return false;
		// Coerce the system clipboard data into a java.util.List object for the paste(List)
		List clipboardList = null;
		try {
			clipboardList = (List)transferable.getTransferData(flavors[0]);
		} catch (Exception e) {
			clipboardList = null;
		}
		if (clipboardList == null)
			return false;

		Iterator i = clipboardList.iterator();
		while (i.hasNext()) {
			try {
				ClipboardObject co = (ClipboardObject)i.next();
				if (co.getLocator() == null)
					continue;
				OID clipboardObjectReferenceOID = co.getObjectReferenceOID();
				// Looks only at the first view of each entry's reference. It returns true as soon
				// as one entry's view is an organizer view.
				ViewManager vm = clipboardObjectReferenceOID.getObjectWorkspace().getViewManager();
			  	Set objectViewOIDs = vm.getViews(clipboardObjectReferenceOID);
			  	OID objectViewOID = (OID)objectViewOIDs.iterator().next();
			  	if (objectViewOID.isObjectInstanceOf("com.valranix.alliance.service.view.OrganizerView"))
			  		return true;
	  		} catch (ClassNotFoundException ex) {
                MessageHandler.error(ex);
                return false;
            } catch (RemoteException ex) {
                MessageHandler.error(ex);
                return false;
            }
		}
	  	return false;
	}

	/**
	 * Duplicate the selection.  This copies the model objects and creates views
     * for the copies.
	 * 
     * @param x the view x coordinate where the duplicates are centered
     * @param y the view y coordinate where the duplicates are centered
     */
	public void duplicate(int x, int y) {
        // Works in two passes. Nodes are copied first while a map of old to new references is
        // built, then links are copied and reconnected through that map.
        GFDrawingManager mgr = getManager();
        GFDrawing drawing = mgr.getDrawing();

		Set selectedGOs = mgr.getSelectedGOs();
		if (selectedGOs.isEmpty())
			return;
		// The center of the original selection. Each copy keeps its offset from it, so the group
		// is rebuilt around (x,y).
		GF2DPoint center = GFDrawingManagerDnDUtil.getCenterOfSelectedGOs(selectedGOs);
		mgr.unselectAll(selectedGOs);
		
		// Create views for nodes first
		List<GF2DGO> linkGOs = new ArrayList<GF2DGO>();
		Map<OID, OID> refOIDMap = new HashMap<OID, OID>();
		Iterator i = selectedGOs.iterator();
		while (i.hasNext()) {
            try {   
				GF2DGO aGO = (GF2DGO)i.next();
				ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
	        	OID objectOID = ca.getModelOID();
	        	if (objectOID.isObjectInstanceOf("com.valranix.alliance.component.link.Link")) {
	        		linkGOs.add(aGO);
					continue;
				}
				OID objectViewOID = ca.getObjectViewOID();
				ObjectView objectView = (ObjectView)objectViewOID.getObject();
	        	// Copies the model, then asks the drawing's organizer adapter for a child whose
	        	// view is a deep copy of the original view.
	        	OID newObjectOID = objectOID.copyObject();
                OrganizerAdapterImpl orgca =
                    (OrganizerAdapterImpl)ComponentAdapterImpl.getComponentAdapterForComponent(drawing);

                String caClassName = objectView.getComponentAdapterClassName();
                
				ObjectProps viewArgs = new ObjectProps(orgca.getViewPrincipal());
				viewArgs.put("deepCopyOfView", objectViewOID);
				ComponentAdapterImpl newca = orgca.newChildForComponentAdapter(caClassName, newObjectOID, viewArgs);
		        GFCreationTool viewTool = newca.getViewCreationTool();
		        GF2DPoint aGOPoint = aGO.displayLeftTop();
		        // The world offset becomes a view offset. With a center of (100,100) and an object
		        // top-left of (80,120), the offset is (-20,20), and the copy's view point is
		        // (x-20, y+20) at scale 1.
		        GF2DDimension worldOffset = new GF2DDimension(aGOPoint.x - center.x, aGOPoint.y - center.y);
		        Dimension viewOffset = drawing.worldToView(worldOffset);
		        Point viewPoint = new Point(x + viewOffset.width, y + viewOffset.height);
				// Each new object selects itself when created, so the copies become the new
				// selection.
				viewTool.addCreationToolListener(new GFCreationToolAdapter() {
					public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
						anEvent.getGraphicObject().select();
					}
				});
				new CreationToolRunner(viewTool, mgr, viewPoint.x, viewPoint.y, false);
				// The original and new references are recorded for the link pass.
				refOIDMap.put(ca.getObjectReferenceOID(), newca.getObjectReferenceOID());
			} catch (Exception e) {
	            MessageHandler.error(e);
			}
		}
		
		// Create views for links after the nodes they connect
		i = linkGOs.iterator();		
		while (i.hasNext()) {
            try {   
				GF2DGO aGO = (GF2DGO)i.next();
				ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
	        	OID linkOID = ca.getModelOID();
                OrganizerAdapterImpl orgca =
                    (OrganizerAdapterImpl)ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
                
                Link link = (Link)linkOID.getResolvedObject();
                OID sourceRefOID = link.getSourceObjectOID();
                OID targetRefOID = link.getTargetObjectOID();
                OID newSourceRefOID = refOIDMap.get(sourceRefOID);
                OID newTargetRefOID = refOIDMap.get(targetRefOID);
                // A link is copied only when both of its endpoints were duplicated. Otherwise it
                // is skipped.
                if (newSourceRefOID == null || newTargetRefOID == null)
                    continue;
            
                Map<String, Object> modelArgs = new HashMap<String, Object>();
                modelArgs.put("sourceObjectOID", newSourceRefOID);
                modelArgs.put("targetObjectOID", newTargetRefOID);
                modelArgs.put("fromLink", linkOID);
				// The new link model is built from the copied endpoints, passing the original link
				// as "fromLink".
				ca = orgca.newChildForModel(linkOID.getObjectClassName(), modelArgs);

		        GFCreationTool viewTool = ca.getViewCreationTool();
				viewTool.addCreationToolListener(new GFCreationToolAdapter() {
					public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
						anEvent.getGraphicObject().select();
					}
				});
				new CreationToolRunner(viewTool, mgr, false);
			} catch (Exception e) {
	            MessageHandler.error(e);
			}
		}
	}

    protected synchronized void basicPaste(
        int x, int y,
        int action
    ) {
        // Passing this client as the requestor identifies who is reading the clipboard.
        Transferable transferable =
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(
                this
            );
        if(transferable == null) return;
        DataFlavor[] flavors = transferable.getTransferDataFlavors();
        Point point = new Point(x, y);
        DataFlavor transferDataFlavor = null;
        // This application's clipboard list is used directly. Any other content makes the user
        // choose a flavor.
        if(
            transferable.isDataFlavorSupported(
                AllianceTransferable.allianceClipboardListFlavor
            )
        ) {
            // alliance clipboard flavor:
            for(int i = 0; i < flavors.length; i++) {
                if(
                    flavors[i].isMimeTypeEqual(
                        AllianceTransferable.allianceClipboardListFlavor
                    )
                ) {
                    transferDataFlavor = flavors[i];
                    break;
                }
            }
        } else {
            transferDataFlavor =
                GFDrawingManagerDnDUtil.promptForDataFlavor(
                    transferable,
                    flavors,
                    getManager(),
                    point
                );
            // Plain text gets a second prompt, choosing which data type to treat the text as, and
            // is processed here. Nothing further happens after it.
            if(
                transferDataFlavor != null
                    && transferDataFlavor.isMimeTypeEqual("text/plain")
            ) {
                // plain text flavor:
                Reader reader = null;
                try {
                    reader = transferDataFlavor.getReaderForText(transferable);
                    String text = AllianceIOUtil.getText(reader);
                    GFDrawingManager mgr = getManager();
                    DataFlavor[] textFlavors =
                        DnDUtil.getDataFlavorsForText(text, flavors);
                    DataFlavor flavor =
                        GFDrawingManagerDnDUtil.promptForDataFlavor(
                            textFlavors,
                            manager,
                            point
                        );
                    if(flavor != null) {
                        String mimeType =
                            flavor.getPrimaryType()
                                + "/" + flavor.getSubType();
                        GFDrawingManagerDnDUtil.processText(
                            text,
                            mimeType,
                            mgr,
                            point
                        );
                    }
                    return;
                } catch(ClassNotFoundException ex) {
                    MessageHandler.error(ex);
                } catch(UnsupportedFlavorException ex) {
                    MessageHandler.error(ex);
                } catch(IOException ex) {
                    MessageHandler.error(ex);
                } finally {
                    try {
                        reader.close();
                    } catch(Exception e) {}
                }
                return;
            }
        }
        // A null flavor means the user cancelled the prompt, so nothing is pasted.
        if(transferDataFlavor != null) {
            GFDrawingManagerDnDUtil.processTransferable(
                transferable,
                transferDataFlavor,
                action,
                getManager(),
                new Point(x, y)
            );
        }
    }

    // ACTION_NONE is a plain paste, pasteCopyOfView uses ACTION_COPY, and pasteView uses
    // ACTION_REFERENCE. processTransferable uses the action to decide how the objects are brought
    // in.
    public void paste(int x, int y) { basicPaste(x, y, DnDConstants.ACTION_NONE); }

    public synchronized void pasteCopyOfView(int x, int y, boolean deep) {
        // Always pastes with ACTION_COPY, whatever deep is.
        basicPaste(x, y, DnDConstants.ACTION_COPY);
    }

    public synchronized void pasteView(int x, int y) {
        basicPaste(x, y, DnDConstants.ACTION_REFERENCE);
    }

    public void delete() {
        Object message[] = {
            "This operation cannot be undone.",
            "Do you want to complete this operation?"
        };
        int response =
            JOptionPane.showOptionDialog(
                getFrame(),
                message,
                "Delete",
                JOptionPane.OK_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new Object[] {"Yes", "No"},
                "Yes"
            );
        // "Yes" is option index 0, which equals YES_OPTION. "No" (1) and closing the dialog (-1)
        // both cancel.
        if(response == JOptionPane.YES_OPTION) { // Yes
            basicDelete();
        }
    }

    public void basicDelete() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        // Deselects before removal, so no deleted object stays selected.
        mgr.unselectAll();
        Iterator i = selectedGOs.iterator();
        while(i.hasNext()) {
            try {
                GFGO go = (GFGO)i.next();
                ComponentAdapterImpl ca =
                    ComponentAdapterImpl.getComponentAdapterForComponent(go);
                if(ca == null) continue;
                OID objectReferenceOID = ca.getObjectReferenceOID();
                if(objectReferenceOID == null) continue;
                // Drops the cached copy so the reference read next is current before its organizer
                // is asked to remove it.
                objectReferenceOID.invalidateCache();
                ObjectReference objectReference =
                    (ObjectReference)objectReferenceOID.getObject();
                if(objectReference != null) {
                    OID organizerModelOID = objectReference.getOrganizerOID();
                    Organizer organizerModel =
                        (Organizer)organizerModelOID.getObject();
                    // The object is removed by taking its reference out of its organizer model.
                    // Views showing it presumably follow through their adapters.
                    organizerModel.remove(objectReferenceOID);
                }
            } catch(RemoteException e) {
                MessageHandler.error(e);
            }
        }
    }


    //
    // login management
    //

    public String getLoginName(ServiceID workspaceID) {
        String loginName;
        // Falls back to the local user name when this session has no principal for the workspace.
        Principal princ = loginManager.getPrincipalForWorkspaceID(workspaceID);
        if(princ != null) {
            loginName = princ.toString();
        } else {
            loginName = WorkspaceServerManager.getLocalUserName().toString();
        }
        return loginName;
    }

    //
    // workspace management
    //

    public boolean hasWorkspace() {
        // True as soon as a root reference is set, even before its view exists.
        if(rootRefOID != null) { return true; }
        else { return false; }
    }

    public ServiceID getWorkspaceID() {

        OID targetOID = null;

        // Prefers the model behind the current drawing's adapter, so a nested view reports its own
        // workspace, and otherwise uses the root reference.
        GFDrawingManager mgr = getManager();
        if(mgr == null) {
            targetOID = rootRefOID;
        } else {
            ComponentAdapterImpl ca =
                ComponentAdapterImpl.getComponentAdapterForComponent(mgr.getDrawing());
            if(ca == null) targetOID = rootRefOID;
            else targetOID = ca.getModelOID();
        }
        return (targetOID == null ? null : targetOID.getObjectWorkspaceID());
    }

    public Workspace getWorkspace() throws RemoteException {
        ServiceID workspaceID = getWorkspaceID();
        // Returns null when no workspace is identified.
        return
            (workspaceID == null ?
                null : WorkspaceServerManager.getWorkspaceByID(workspaceID));
    }

    // These four entry points combine an optional target object with whether to ask the user
    // through a view chooser.
    public int setViewFromDefault() { return setView(null, false); }

    public int setViewFromDefault(GFGO aGO) { return setView(aGO, false); }

    public int setViewFromDialog() { return setView(null, true); }

    public int setViewFromDialog(GFGO aGO) { return setView(aGO, true); }


    // Returns 0 when nothing changes or on any failure. Without asking it returns 1 on success,
    // and when asking it returns the chooser's operation code.
    private int setView(GFGO aGO, boolean askUser) {

        try {

        ComponentAdapterImpl selectedCA = null;
        OID<? extends ObjectReference> selectedRefOID = null;
        OID<? extends ObjectView> selectedViewOID = null;
        // An explicit object is used as given. When it has no adapter, nothing happens.
        if(aGO != null) {
            selectedCA =
                ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
            if(selectedCA == null) return 0;
            selectedRefOID = selectedCA.getObjectReferenceOID();
            selectedViewOID = selectedCA.getObjectViewOID();
        } else { // aGO == null
            // Before any root view exists, the target is the workspace root, which has no current
            // view.
            if(rootComponentAdapter == null) {
                selectedRefOID = rootRefOID;
                selectedViewOID = null;
            } else { // rootComponentAdapter != null
                GFDrawingManager mgr = getManager();
                Collection selectedGOs = mgr.getSelectedGOs();
                // Every selected object is visited. selectedCA ends as the adapter of the last one
                // iterated, or null when that last one is a link, in which case nothing is done.
                if(selectedGOs.size() != 0) {
                    Iterator i = selectedGOs.iterator();
                    while(i.hasNext()) {
                        GFGO selectedGO = (GFGO)i.next();
                        selectedCA =
                            ComponentAdapterImpl.getComponentAdapterForComponent(selectedGO);
                        OID selectedReferenceOID =
                            selectedCA.getObjectReferenceOID();
                        if(
                            selectedReferenceOID.isResolvedObjectInstanceOf(
                                "com.valranix.alliance.component.link.Link"
                            )
                        ) {
                            selectedCA = null;
                        }
                    }
                    if(selectedCA == null) return 0;
                    selectedRefOID = selectedCA.getObjectReferenceOID();
                    selectedViewOID = selectedCA.getObjectViewOID();
                } else { // selectedGOs.size() == 0
                    GFGO drawing = mgr.getDrawing();
                    if(drawing != null) {
                        selectedCA =
                            ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
                    }
                    // With nothing selected, the target is the drawing's adapter, or the root
                    // reference when the drawing has none.
                    if(selectedCA == null) {
                        selectedRefOID = rootRefOID;
                        selectedViewOID = null;
                    } else {
                        selectedRefOID = selectedCA.getObjectReferenceOID();
                        selectedViewOID = selectedCA.getObjectViewOID();
                    }

                }
            }
        }

        OID<? extends ObjectView> viewOID = null;
        String caClassName = null;
        int op = 1;
        if(askUser) {
            ViewChooser chooser =
                new ViewChooser(
                    getJFrame(),
                    workspaceViewDialogTitle,
                    selectedRefOID,
                    selectedViewOID,
                    workspaceViewDialogType
                );
            op = chooser.showDialog();
            switch(op) {
                case ViewChooserPanel.CREATE_VIEW: // new view
                    caClassName = (String)chooser.getSelection();
                    ViewManager vm =
                        selectedRefOID.getObjectWorkspace().getViewManager();
                    Principal creator =
                        loginManager.getPrincipalForWorkspaceID(
                            vm.getWorkspaceID()
                        );
                    ObjectProps args = new ObjectProps(creator);
                    if(selectedCA != null) {
                        // A new view of the same adapter class starts as a deep copy of the
                        // current view. A different class gets a view laid out like the current
                        // one.
                        if(selectedCA.getClass().getName().equals(caClassName)) {
                            args.put(
                                "deepCopyOfView",
                                selectedCA.getObjectViewOID()
                            );
                        } else {
                            args.put(
                                "deepViewLikeView",
                                selectedCA.getObjectViewOID()
                            );
                        }
                    }
                    viewOID = vm.addView(selectedRefOID, args);
                    ObjectView view = viewOID.getObject();
                    view.setComponentAdapterClassName(caClassName);
                    break;
                case ViewChooserPanel.OPEN_VIEW:
                    viewOID = (OID<? extends ObjectView>)chooser.getSelection();
                    // Choosing the view that is already shown changes nothing.
                    if(
                        selectedCA != null
                            && viewOID.equals(selectedCA.getObjectViewOID())
                    ) {
                        return 0;
                    }
                    view = viewOID.getObject();
                    caClassName = view.getComponentAdapterClassName();
                    break;
                case ViewChooserPanel.COPY_VIEW:
                    OID<? extends ObjectView> copyViewOID =
                        (OID<? extends ObjectView>)chooser.getSelection();
                    // A copy takes the adapter class of the chosen view and is added as a new view
                    // of the selected reference.
                    ObjectView copyView = copyViewOID.getObject();
                    caClassName = copyView.getComponentAdapterClassName();
                    vm = selectedRefOID.getObjectWorkspace().getViewManager();
                    creator =
                        loginManager.getPrincipalForWorkspaceID(
                            vm.getWorkspaceID()
                        );
                    args = new ObjectProps(creator);
                    args.put(
                        "deepCopyOfView",
                        copyViewOID
                    );
                    viewOID = vm.addView(selectedRefOID, args);
                    break;
                default:
                    return 0;
            }
        } else { // ask user == false

            // Only the root gets a default view lookup: first the view named for the login name,
            // then the one named for the local user name, then a fresh copy of the shared template
            // view.
            if(selectedRefOID == rootRefOID) { // use default view for root
                try {
                    Workspace workspace = rootRefOID.getObjectWorkspace();
                    ViewManager vm = workspace.getViewManager();
                    ServiceID workspaceID =
                        rootRefOID.getObjectWorkspaceID();
                    viewOID = vm.getViewForName(
                        rootRefOID, getLoginName(workspaceID)
                    );
                    if(viewOID == null) {
                        viewOID =
                            vm.getViewForName(
                                rootRefOID,
                                WorkspaceServerManager.getLocalUserName().toString()
                            );
                    }
                    if(viewOID == null) {
                        OID templateViewOID =
                            vm.getViewForName(rootRefOID, "_TEMPLATE_VIEW_");
                        if(templateViewOID != null) {
                            // get a fresh copy of the template view above
                            Principal creator =
                                loginManager.getPrincipalForWorkspaceID(
                                    vm.getWorkspaceID()
                                );
                            ObjectProps args = new ObjectProps(creator);
                            args.put(
                                "deepCopyOfView",
                                templateViewOID
                            );
                            viewOID = vm.addView(rootRefOID, args);
                        }
                    }
                    if(viewOID != null) {
                        ObjectView ov = viewOID.getObject();
                        caClassName = ov.getComponentAdapterClassName();
                    }
                } catch(RemoteException ex) {
                    MessageHandler.error(ex);
                }
            }
        }
        // The parent adapter decides the placement. Without one the new view becomes the window's
        // root view, and with one it replaces a child view inside the parent organizer.
        ComponentAdapter ca = null;
        if(selectedCA != null) {
            ca = selectedCA.getParentComponentAdapter();
        }
        if(ca == null) {
            // When nothing supplied a view, a new empty view of the selected reference is created.
            if(viewOID == null) {
                ViewManager vm =
                    selectedRefOID.getObjectWorkspace().getViewManager();
                Principal creator =
                    loginManager.getPrincipalForWorkspaceID(vm.getWorkspaceID());
                ObjectProps args = new ObjectProps(creator);
                viewOID = vm.addView(selectedRefOID, args);
            }
            Workspace viewWS = viewOID.getObjectWorkspace();
            // When no class was chosen, the type manager picks the best adapter class for the
            // model's class.
            if(caClassName == null) {
                TypeManager tm = viewWS.getTypeManager();
                String modelClassName = selectedRefOID.getResolvedObjectClassName();
                caClassName =
                    tm.getBestComponentAdapterTypeName("", modelClassName);
            }

            ComponentAdapterImpl newca =
                (ComponentAdapterImpl)
                    ClassID.instantiate(viewWS, caClassName);
            // The resource ID ties this adapter's remote resources to the client, so stop can
            // release them.
            newca.setResourceID(resourceID);
            newca.setContext(viewOID, selectedRefOID);
            GFCreationTool viewTool = newca.getViewCreationTool();
            // Runs the adapter's view creation tool so the adapter gets its graphic component,
            // which is read next.
            new CreationToolRunner(viewTool);

            GFGO newGO = newca.getComponent();
            if(newGO == null) { return 0; }

            // Only a hosted Swing component can be a root view. It replaces the center panel's
            // contents, and the previous root adapter is cleared.
            if(newGO instanceof GFHostGO) {
                GFHostGO newHostGO = (GFHostGO)newGO;
                Component rootComponent = newHostGO.getHostComponent();
                centerPanel.removeAll();
                centerPanel.add("Center", rootComponent);
                centerPanel.validate();
                if(rootComponentAdapter != null) {
                    rootComponentAdapter.clear();
                }
                rootComponentAdapter = newca;
            } else {
                MessageHandler.error(
                    "selection cannot be used as a workspace root view: "
                        + caClassName
                );
                return 0;
            }
        } else {
            // set view for selected reference
            if(viewOID == null) {
                // A child reference without a view gets a new one, with this session's principal
                // as creator and the best adapter class, or the system default class.
                ViewManager vm =
                    selectedRefOID.getObjectWorkspace().getViewManager();
                viewOID = vm.addView(selectedRefOID);
                Principal principal =
                    loginManager.getPrincipalForWorkspaceID(
                        viewOID.getObjectWorkspaceID()
                    );
                viewOID.setObjectProperty(
                    "creator",
                    principal
                );

                ObjectView view = viewOID.getObject();
                if(caClassName == null) {
                    TypeManager tm = viewOID.getObjectWorkspace().getTypeManager();
                    String modelClassName =
                        selectedRefOID.getResolvedObjectClassName();
                    caClassName =
                        tm.getBestComponentAdapterTypeName("", modelClassName);
                    if(caClassName == null) {
                        caClassName = tm.getDefaultSystemComponentAdapterTypeName();
                    }
                }
                view.setComponentAdapterClassName(caClassName);
            }
            OrganizerView orgView = null;
            OrganizerAdapterImpl orgca = (OrganizerAdapterImpl)ca;
            orgView =
                orgca.getObjectViewOID().getObject();
            // The parent organizer view swaps the child's view, and the parent adapter is expected
            // to show the change.
            orgView.replaceChildView(selectedRefOID, viewOID);
        }

        // After showing a root view, that view is stored under the user's login name, and also as
        // the template when none exists yet. The first user's view therefore becomes the starting
        // point for later users.
        if(selectedRefOID == rootRefOID) {
            try {
                Workspace workspace = rootRefOID.getObjectWorkspace();
                ViewManager vm = workspace.getViewManager();
                ServiceID workspaceID =
                    rootRefOID.getObjectWorkspaceID();
                vm.setViewForName(
                    rootRefOID,
                    getLoginName(workspaceID),
                    viewOID
                );
                OID templateViewOID =
                    vm.getViewForName(rootRefOID, "_TEMPLATE_VIEW_");
                if(templateViewOID == null) {
                    vm.setViewForName(
                        rootRefOID,
                        "_TEMPLATE_VIEW_",
                        viewOID
                    );
                }
            } catch(RemoteException ex) {
                MessageHandler.error(ex);
            }
        }

        return op;

        } catch(Exception ex) {
            MessageHandler.error(ex);
            return 0;
        }
    }

    public boolean canAuthorize() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        Iterator i = selectedGOs.iterator();
        // Looks only at the first selected object. Authorization is offered when its adapter has a
        // "url" property.
        if(i.hasNext()) {
            GFGO aGO = (GFGO)i.next();
            ComponentAdapterImpl ca =
                ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
            if(ca != null) {
                try {
                    Object repositoryURLProp =
                        ca.getComponentProperty("url");
                    if(repositoryURLProp != null) {
                        return true;
                    } else {
                        return false;
                    }
                } catch(Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public void setAuthorizationsFromDialog(
        GFGO targetGO, int viewX, int viewY
    ) {
        // A null target does nothing, unlike setPropertiesFromDialog, which falls back to the
        // drawing.
        if(targetGO == null) { return; }
        ComponentAdapterImpl ca =
            ComponentAdapterImpl.getComponentAdapterForComponent(targetGO);
        if(ca != null) {

            // The authorization dialog runs off the calling thread. An AclNotFoundException means
            // the object has no ACL; a remote or other failure is reported.
            Thread t = new Thread() {

            public void run() {
                try {

                    OID objOID = ca.getModelOID();
                    ServiceID loginSessionID =
                        loginManager.getLoginSessionID();
                    WorkspaceAuthorizationPanel authPanel =
                        new WorkspaceAuthorizationPanel(objOID, loginSessionID);
                    authPanel.showDialog(getFrame(), "Authorizations");

                } catch(AclNotFoundException ex) {
                    MessageHandler.information(
                        "This document does not require authorization."
                    );
                } catch(RemoteException | RuntimeException e) {
                    MessageHandler.error(e);
                }
            }

            };
            // The thread name reuses the default thread number, as gc and print do.
            t.setName("AllianceCient Authorization" + t.getName().substring("Thread".length()));
            t.start();
        }
    }

    public void addBeanFromJarfile() throws RemoteException {
        FileDialog fd =
            new FileDialog(
                getJFrame(),
                "Load bean from JAR File",
                FileDialog.LOAD
            );
        fd.setFilenameFilter(
            new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The file dialog lists only names ending in ".jar".
                    if(name.endsWith(".jar")) return true;
                    return false;
                }
            }
        );
        fd.setVisible(true);
        String fname = fd.getFile();
        if(fname == null) {
            return;
        }
        String dname = fd.getDirectory();
        File file = new File(dname, fname);
        Point point;
        // The bean is placed at the last click, or else at the last context menu position, which
        // requires the context listener to exist.
        if(lastMouseClickEvent != null) {
            point = lastMouseClickEvent.getViewLocation();
        } else {
            point =
                new Point(
                    contextPopupMenuListener.getViewX(),
                    contextPopupMenuListener.getViewY()
                );
        }
        BeanMaker maker = new BeanMaker(this.getWorkspace(), this.getManager());
        maker.addBeanFromJarFile(file, point.x, point.y);
    }

    public void removeBean() {
        try {
            BeanManager bm = getWorkspace().getBeanManager();
            Map nameMap = bm.getBeanModelMap();
            String selectedModelName = null;
            Object[] options = nameMap.keySet().toArray();
            // Several customizations need a choice. A single one is removed without asking, and
            // none gives an information message.
            if(options.length > 1) {
                Object[] message =
                    {
                        "This is a list of all bean customizations.",
                        "Please select a customization to remove."
                    };
                selectedModelName =
                    (String)JOptionPane.showInputDialog(
                        getJFrame(),
                        message,
                        "Select a customization to remove",
                        JOptionPane.QUESTION_MESSAGE,
                        null, // use default icon
                        options,
                        options[0]
                    );
                if(selectedModelName == null) return;
            } else if(options.length == 1) {
                selectedModelName = (String)options[0];
            } else {
                JOptionPane.showMessageDialog(
                    getJFrame(),
                    "No bean/component customizations are currently being managed by the system.",
                    "No Bean Customizations",
                    JOptionPane.INFORMATION_MESSAGE
                );
                return;
            }
            String selectedBeanName =
                (String)nameMap.get(selectedModelName);
            bm.removeBeanModel(selectedModelName, selectedBeanName);
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

  // Returns true for objects which support a customizer
  public boolean hasCustomizer(GFGO aGO) {
    Class beanClass;

    // A hosted Swing component is inspected through the component's class, any other object
    // through its own class.
    if (aGO instanceof GFHostGO) {
      beanClass = ((GFHostGO)aGO).getHostComponent().getClass();
    }
    else {
      beanClass = aGO.getClass();
    }
    Class customizerClass =
      AllianceClassUtil.getCustomizerClass(beanClass);

    if (customizerClass != null) {
      return true;
    }
    else {
      return false;
    }
  }

  // Display any customizers
  public void displayCustomizer(GFGO aGO, int viewX, int viewY) {
    try {
      Object bean = null;

      if (aGO instanceof GFHostGO) {
        bean =  ((GFHostGO)aGO).getHostComponent();
      }
      else {
        bean = aGO;
      }
      Class beanClass = bean.getClass();
      Class customizerClass =
        AllianceClassUtil.getCustomizerClass(beanClass);

      if (customizerClass != null) {
        // A new customizer instance is bound to the object and shown in a dialog. Reflection or
        // customizer failures are reported.
        Customizer customize = (Customizer) customizerClass.newInstance();
        customize.setObject(bean);
        new CustomizerDialog(getJFrame(), customize);
      }
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
    }
  }

  // Show the currently selected tool's status
  public void showStatus() {
    GFDrawingManager mgr = getManager();
    // Shows the prompt of the manager's current tool, if one is registered.
    GFTool selectedTool = mgr.getTool();
    showStatus(selectedTool, null);
  }

  // Show the status for the specified tool
  public void showStatus(GFTool tool, MessageFormat fmt) {
    MessageFormat afmt = fmt;
    // A prompt registered for the tool itself wins over the passed format.
    if (toolPrompts.containsKey(tool)) {
      afmt = (MessageFormat) toolPrompts.get(tool);
    }

    if (afmt == null) {
      showStatus("");
    }
    else {
      if (tool != null) {
        // {0} is the tool's description in lower case and {1} the last creation tool's
        // description. With a last tool described as "Rectangle", "create another {1}." becomes
        // "create another Rectangle."
        Object[] objs = {tool.getDescription().toLowerCase(),
          getRepeatInsertDescription()};
        showStatus(afmt.format(objs));
      }
      else {
        // Without a tool there is nothing to fill in, so the raw pattern is shown.
        showStatus(afmt.toPattern());
      }
    }
  }

  public void showStatus(String msg) {
    statusField.setText(msg);
  }

  public void showHoverInfo(GFHoverEvent evt) {
    GFGO hoverGO = evt.getGraphicObject();
    // Hovering over empty space counts as hovering over the drawing, except when the mouse has
    // just left the canvas, which clears the fields.
    if (hoverGO == null &&
        (evt.getMouseEvent().getID() != MouseEvent.MOUSE_EXITED)) {
      GFDrawingManager mgr = evt.getMouseEvent().getManager();
      if (mgr != null) {
        hoverGO = mgr.getDrawing();
      }
    }
    showHoverInfo(hoverGO);
  }

  public void showHoverInfo(GFGO hoverGO) {
    String msg = "";
    String users = "";
    if (hoverGO != null) {
      ComponentAdapterImpl ca =
        ComponentAdapterImpl.getComponentAdapterForComponent(hoverGO);
      if (ca != null) {

        // Skips the remote user lookup while the users field is 20 pixels wide or less, its
        // initial width.
        if (userField.getWidth() > 20) {
          try {
            Set userIDs =
              ((ObjectView)ca.getObjectViewOID().getObject()).getUsers();
            if (!userIDs.isEmpty()) {
              StringBuffer buf = new StringBuffer();
              Iterator i = userIDs.iterator();
              while (i.hasNext()) {
                // Joins the user IDs with ", ", as in "user1, user2".
                buf.append(i.next());
                if (i.hasNext()) {
                  buf.append(", ");
                }
              }
              users = buf.toString();
            }
          }
          catch (RemoteException ex) {
            // ignore
          }
        }

        // Object info replaces the status text only in selection mode with object IDs turned on.
        // Otherwise the hover sets an empty message.
        if (inSelectionTool) {
          if (showObjectIDs) {
            try {
                msg = ca.getInfo();
            }
            catch (Exception ex) {
              // msg will be ""
            }
          }
        }
      }
    }
    userField.setText(users);
    if (inSelectionTool) {
      showStatus(msg);
    }
  }


  public void saveAsTemplate() {
    try {
      Workspace workspace = getWorkspace();
      WorkspaceServer workspaceServer =
        workspace.getWorkspaceServer();
      String workspaceName = workspace.getWorkspaceName();

      // keep asking user until a name of no existing template is entered
      String message = "Please enter a unique template name:";
      boolean needTemplate = true;
      String response = null;
      // Asks again until the name is not an existing template for this product, or until the user
      // cancels, which returns without saving.
      while (needTemplate) {
        response = (String)JOptionPane.showInputDialog(getJFrame(),
          message, "Enter Template Name",
          JOptionPane.QUESTION_MESSAGE, null, null,
          workspaceName + " Template");
        if (response == null) {
          return;
        }
        else if (workspaceServer.isWorkspaceTemplate(response,
            productInfo.getShortProductName())) {
          message = "A template named '" + response + "' already exists." +
           "  Please enter a unique template name:";
        }
        else {
          needTemplate = false;
        }
      }

      // The profile records the template's name, its source workspace and, when resolvable, the
      // local host.
      Map<String,String> profile = new HashMap<String,String>();
      profile.put("NAME", response);
      profile.put("CREATED_FROM",
                  "Workspace named " + workspaceName);
      try {
        profile.put("CREATED_HOST", WorkspaceServerManager.getLocalHostName());
      } catch (UnknownHostException ex) {
      }

      ViewManager vm = workspace.getViewManager();
      ServiceID workspaceID = rootRefOID.getObjectWorkspaceID();
      // The saved view is the user's own view, found by login name and then by local user name.
      OID<? extends ObjectView> templateViewOID =
        vm.getViewForName(rootRefOID, getLoginName(workspaceID));
      if (templateViewOID == null) {
        templateViewOID =
            vm.getViewForName(rootRefOID,
                              WorkspaceServerManager.getLocalUserName().toString());
      }
      workspace.saveAsTemplate(productInfo.getShortProductName(),
                               response, templateViewOID, profile);
      showStatus("Saved a copy of this workspace as the " +
        "workspace template '" + response + "'.");
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
  }


  public void renameTo() {
    try {
      Workspace workspace = getWorkspace();
      WorkspaceServer workspaceServer =
        workspace.getWorkspaceServer();
      String workspaceName = workspace.getWorkspaceName();

      String message = "Please enter a new workspace name:";
      boolean renamed = false;
      String response = null;
      while (!renamed) {
        response = (String)JOptionPane.showInputDialog(getJFrame(),
          message, "Enter Workspace Name",
          JOptionPane.QUESTION_MESSAGE, null, null,
          workspaceName);

        if (response == null) {
          return;
        }
        else if (workspaceServer.isWorkspace(response)) {
          message = "A workspace named '" + response + "' already exists." +
            "  Please enter a unique workspace name:";
        }
        else {
          try {
            workspace.setWorkspaceName(response);
            renamed = true;
            showStatus("Renamed this workspace to '" + response + "'.");
            // The title shows the new name right away.
            setTitleForWorkspace();
          }
          catch (IllegalStateException ex) {
            message = "Cannot rename workspace to '" + response + "'." +
              "  Please try a different workspace name:";
            renamed = false;
          }
        }
      }
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
  }


  // Set show object IDs mode
  public void setShowObjectIDs(boolean show) {
    showObjectIDs = show;
    // Clears the status so the new mode is seen from the next hover.
    showStatus("");
  }

  public boolean getShowObjectIDs() {
    return showObjectIDs;
  }

  public void dump(String manager)
    throws RemoteException {

    // Each short code selects one workspace service to dump, and "cb" dumps the clipboard. Every
    // code except "cb" needs an open workspace.
    Workspace workspace = rootRefOID.getObjectWorkspace();
    if ("bm".equals(manager)) {
      BeanManager bm = workspace.getBeanManager();
      bm.dump();
    }
    else if ("vm".equals(manager)) {
      ViewManager vm = workspace.getViewManager();
      vm.dump();
    }
    else if ("tm".equals(manager)) {
      TypeManager tm = workspace.getTypeManager();
      tm.dump();
    }
    else if ("om".equals(manager)) {
      ObjectManager om = workspace.getObjectManager();
      om.dump();
    }
    else if ("oi".equals(manager)) {
      ObjectManager om = workspace.getObjectManager();
      om.dumpOIDs();
    }
    else if ("lam".equals(manager)) {
      LanguageManager lam = workspace.getLanguageManager();
      lam.dump();
    }
    else if ("lm".equals(manager)) {
      LinkManager lm = workspace.getLinkManager();
      lm.dump();
    }
    else if ("am".equals(manager)) {
      ActivityManager am = workspace.getActivityManager();
      am.dump();
    }
    else if ("wm".equals(manager)) {
      WorkflowManager wm = workspace.getWorkflowManager();
      wm.dump();
    }
    else if ("rrm".equals(manager)) {
      RemoteResourceManager rrm =
        workspace.getWorkspaceServer().getRemoteResourceManager();
      rrm.dump();
    }
    else if ("ws".equals(manager)) {
      WorkspaceServer ws = workspace.getWorkspaceServer();
      ws.dump();
    }
    else if ("cb".equals(manager)) {
      dumpClipboard();
    }
    else {
      MessageHandler.error("Unrecognized manager string '" + manager + "'");
    }
  }

  // Set the workspace and build its display
  public void setWorkspace(Workspace workspace) {

    // Ask workspace server for MIME.types file and extract
    try {
      // Gives MIME type lookup the server's mime.types file, or null when the server has none.
      WorkspaceServer server = workspace.getWorkspaceServer();
      URL MIMETypesFileURL =
        server.getWorkspaceServerFileURL("etc/mime.types");
      if (MIMETypesFileURL != null) {
        MIMETypesFileURL = new URL(MIMETypesFileURL.toExternalForm());
      }
      MIMETypeLookup.setMIMETypesFile(MIMETypesFileURL);

      // Sets the root reference and the default workspace and saves preferences before any view is
      // built. A failure here returns at once with the display unchanged.
      rootRefOID = workspace.getRootReferenceOID();
      defaultWorkspaceID = rootRefOID.getObjectWorkspaceID();
      writePreferences(this);
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
      return;
    }
    catch (IOException ex) {
      MessageHandler.error(ex);
      return;
    }

    // Hide various components prior to initiating client
    if (toolBar != null) {
        toolBar.setVisible(false);
        getContentPane().validate();
    }
    if (mainToolBar != null) {
        mainToolBar.setVisible(false);
        getContentPane().validate();
    }

    // Clear the current view
    if (rootComponentAdapter != null) {
      rootComponentAdapter.clear();
      rootComponentAdapter = null;
    }

    // Build a new display of the workspace
    try {
      statusField.setText("Opening workspace '" +
          workspace.getWorkspaceName() + "'...");

      // A result of 0 means no view could be shown. The placeholder canvas comes back only when no
      // root adapter exists, and the toolbars stay hidden.
      int viewResult = setViewFromDefault();
      if (viewResult == 0) {  // no view found
        if (rootComponentAdapter == null) {  // no view -- LEAVE!
          setCanvas(dummyCanvas);
          centerPanel.removeAll();
          MessageHandler.error("no workspace view!");
        }
        statusField.setText("");
        return;
      }
      setTitleForWorkspace();
      // The menu bar is rebuilt because hasWorkspace is now true, which adds the Edit menu.
      JMenuBar menubar = createJMenuBar();
      setJMenuBar(menubar);
    }
    catch (RemoteException re) {
      MessageHandler.error(re);
      return;
    }

    // Show various components for use
    setToolBarVisible(true);

    showStatus();    // update status bar
  }


  public void setToolBarVisible(boolean visible) {
    // Both toolbars follow the same flag, and either may be absent.
    if (mainToolBar != null) {
        if (visible) {
            mainToolBar.setVisible(true);
            mainToolBar.repaint();
        }
        else {
            mainToolBar.setVisible(false);
        }
    }
    if (toolBar != null) {
        if (visible) {
            toolBar.setVisible(true);
            toolBar.repaint();
        }
        else {
            toolBar.setVisible(false);
        }
    }

    Frame frame = getFrame();
    if (frame != null) {
        // Revalidates the frame so the layout closes or opens the toolbar space.
        getFrame().validate();
    }
  }


  ////////////////////////////// Initialization ////////////////////////


  protected static boolean initTrayIcon() {

    boolean status = false;
    // New Window and the tray icon's own action open a client window, preferring the default
    // workspace.
    ActionListener newWindowActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            try {
                AllianceClient.newClientWindow();
            }
            catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    };

    ActionListener openActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            try {
              AllianceClient.openClientWorkspace();
            }
            catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
    };

    ActionListener newActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Open connection to a new workspace server
          try {
            AllianceClient.newClientWorkspace();
          }
          catch (Exception ex) {
            MessageHandler.error(ex);
          }
        }
    };

    ActionListener aboutActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            AllianceClient.showAboutDialog(null);
        }
    };

    // Mac: menu bar on the glass frame; others: system tray icon
    if (osName.startsWith("Mac")) {
      JMenuBar menubar =
        new com.valranix.alliance.component.client.swing.JMenuBar();
      JMenu fileMenu = createJFileMenu(null);

      // turn off lightweight menus
      fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
      menubar.add(fileMenu);
      JMenu helpMenu = createJHelpMenu(null);

      // turn off lightweight menus
      helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
      menubar.setHelpMenu(helpMenu);
      menubar.setHelpMenu(helpMenu);
      JRootPane rootPane = glassFrame.getRootPane();
      rootPane.setJMenuBar(menubar);
      status = true;
    }
    else {
      try {
        String imagePath =
          "com/valranix/alliance/component/client/images/icon_spirals.gif";
        URL imageURL =
          AllianceClient.class.getClassLoader().getResource(imagePath);
        // The tray icon uses the spirals image from the class path.
        ImageIcon icon = new ImageIcon(imageURL);
        JMenuItem item;

        JPopupMenu menu = new JPopupMenu();
        String menuLabel;

        menuLabel =
          "Open " + productInfo.getShortProductName() + " Workspace...";
        item = new JMenuItem(menuLabel);
        item.setName("OPEN_WORKSPACE");
        item.setMnemonic(KeyEvent.VK_O);
        item.getAccessibleContext().setAccessibleDescription(menuLabel);
        item.setEnabled(true);
        item.addActionListener(openActionListener);
        menu.add(item);

        menuLabel =
          "New " + productInfo.getShortProductName() + " Workspace...";
        item = new JMenuItem(menuLabel);
        item.setName("NEW_WORKSPACE");
        item.setMnemonic(KeyEvent.VK_N);
        item.getAccessibleContext().setAccessibleDescription(menuLabel);
        item.setEnabled(true);
        item.addActionListener(newActionListener);
        menu.add(item);

        menu.addSeparator();

        // add any subclass menu items
        Class cls = clientClass;

        Object[] args = {menu};
        Class[] argTypes = {
                   JPopupMenu.class,
                   };


        int itemCount = menu.getComponentCount();
        do {
            try {
                Method addMenuItems =
                  cls.getDeclaredMethod("addTrayIconMenuItems", argTypes);
                addMenuItems.invoke(null, args);
            }
            catch (Throwable ex) {
            }
            finally {
                cls = cls.getSuperclass();
            }
        }
        while (cls != null && cls != AllianceClient.class);
        // A separator is added only when a subclass contributed items.
        if (itemCount < menu.getComponentCount()) {
            // some menu items added from subclasses
            menu.addSeparator();
        }

        menuLabel = "About " + productInfo.getShortProductName();
        item = new JMenuItem(menuLabel);
        item.setName("ABOUT");
        item.setMnemonic(KeyEvent.VK_A);
        item.getAccessibleContext().
            setAccessibleDescription(menuLabel);
        item.addActionListener(aboutActionListener);
        item.setEnabled(true);
        menu.add(item);

        // The label says Quit on Mac and Exit elsewhere. Only the Exit form can occur here,
        // because this branch runs off Mac.
        if (osName.startsWith("Mac")) {
            menuLabel = "Quit " + productInfo.getShortProductName();
        }
        else {
            menuLabel = "Exit " + productInfo.getShortProductName();
        }

        item = new JMenuItem(menuLabel);
        item.setName("EXIT");
        item.setMnemonic('i');
        item.getAccessibleContext().
            setAccessibleDescription(menuLabel);
        item.setEnabled(true);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AllianceClient.terminate();
            }
        });
        menu.add(item);

        SystemTray tray = SystemTray.getDefaultSystemTray();
        trayIcon =
          new TrayIcon(icon, productInfo.getProductName(), menu);

        trayIcon.setIconAutoSize(true);
        // The tray icon's own action, distinct from its popup menu, opens a client window.
        trayIcon.addActionListener(newWindowActionListener);
        tray.addTrayIcon(trayIcon);
        // Any failure, such as a missing tray library, leaves status false, so clientMain then
        // keeps a window open.
        status = true;
      }
      catch (Throwable ex) {
      }
    }
    return status;
  }


  protected static void initLAF() {

    // These custom UI classes for labels, option panes and toolbars apply under whichever look and
    // feel is chosen below.
    UIManager.put("LabelUI",
     "com.valranix.alliance.component.client.swing.plaf.BasicLabelUI");
    UIManager.put("OptionPaneUI",
    "com.valranix.alliance.component.client.swing.plaf.BasicOptionPaneUI");
    UIManager.put("ToolBarUI",
    "com.valranix.alliance.component.client.swing.plaf.BasicToolBarUI");

    String aquaUI = "apple.laf.AquaLookAndFeel";
    String motifUI = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    String windowsUI = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    // Motif is the default, Windows systems get the Windows look and Mac gets Aqua.
    String currentLookAndFeel = motifUI;

    if (osName != null) {
      if (osName.startsWith("Windows")) {
        currentLookAndFeel = windowsUI;
      }
      else if (osName.startsWith("Mac")) {
        currentLookAndFeel = aquaUI;

        String productString = productInfo.getProductName();
        // These Mac properties move menus to the screen menu bar and set the application name for
        // the About item. They only take effect when set before the first frames are created.
        System.setProperty("apple.awt.brushMetalLook", "true");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty(
          "com.apple.mrj.application.apple.menu.about.name",
          productString);
        System.setProperty("apple.awt.showGrowBox", "true");
        System.setProperty("com.apple.mrj.application.growbox.intrudes",
          "false");
        System.setProperty("javax.swing.adjustPopupLocationToFit",
          "false");

        // On Mac, About and Quit come from the application menu, which is why the Help and File
        // menus omit them.
        MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {
          public void handleAbout() {
            glassFrame.toFront();
            AllianceClient.showAboutDialog(null);
          }
        });

        MRJApplicationUtils.registerQuitHandler(new MRJQuitHandler() {
          public void handleQuit() {
            AllianceClient.terminate();
          }
        });

        // invisible frame that carries the menu bar
        glassFrame = new JFrame();
        glassFrame.setUndecorated(true);
        glassFrame.setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
        glassFrame.setBounds(new Rectangle(0,0,1,1));
        glassFrame.setVisible(true);
        // When the native peer has a setAlpha method, the frame is made fully transparent. Any
        // failure is ignored and the frame stays as configured.
        ComponentPeer peer = sun.awt.AWTAccessor.getComponentAccessor().getPeer(glassFrame);
        if (peer != null) {
          Class<? extends ComponentPeer> peerClass = peer.getClass();
          try {
            Class<?> nativeClass = Class.forName("apple.awt.CWindow");
            if (nativeClass.isAssignableFrom(peerClass)) {
              Method setAlpha = nativeClass.getMethod("setAlpha", new Class<?>[] { float.class });
              float alpha = 0.0f;
              setAlpha.invoke(peer, new Object[] { Math.max(0.0f, Math.min(alpha, 1.0f)) });
            }
          }
          catch (Throwable t) { /* do nothing */ }
        }
        glassFrame.setExtendedState(
          glassFrame.getExtendedState() |
            Frame.MAXIMIZED_BOTH);
      }
    }
    try {
      UIManager.setLookAndFeel(currentLookAndFeel);
    }
    catch (Exception ex) {
      MessageHandler.error(ex, "Failed loading L&F: " + currentLookAndFeel);
    }
  }

  
  /**
   * Determines the default workspace from the given spec ("+" means the last used one)
   * and reads the saved frame settings.
   */
  protected static void initDefaultWorkspaceID(String defaultWorkspaceSpec)
  {
    // A spec of "+" means the last used workspace and "-" means none. Any other spec is resolved
    // through getWorkspaceID.
    if ( defaultWorkspaceSpec != null && !"+".equals(defaultWorkspaceSpec) && !"-".equals(defaultWorkspaceSpec))
    {
      defaultWorkspaceID = getWorkspaceID(defaultWorkspaceSpec);
    } /* end of if */
 
    ObjectInputStream in = null;
    
    try
    {
      
      if ( serFileName == null )
      {
        // The preferences file name comes from BeanFactory for the product ID. It is set once and
        // reused by writePreferences.
        serFileName   = BeanFactory.getFileNameForFormat(productInfo.getProductID());
      }
      
      File userDir = AllianceUtility.getAllianceUserDirectory(productInfo.getProductID());
      File path = new File(userDir, serFileName);
      if (path.exists()) 
      {
        try 
        {
          FileInputStream istream = new FileInputStream(path);
          // The stream is closed by hand when building the ObjectInputStream fails, because in is
          // still null then and the finally block cannot close it.
          try { in = new ObjectInputStream(istream); } catch (IOException e) { istream.close(); throw e; }
          // The file holds a version int, then the frame size and the toolbar side. Version 2 and
          // later add the last workspace ID, used only for "+" when no workspace is known yet.
          int inVersionID = in.readInt();
          defaultFrameSize = (Dimension) in.readObject();
          defaultToolbarConstraint = (String) in.readObject();
          if (inVersionID > 1) 
          {
            ServiceID lastWorkspaceID = (ServiceID) in.readObject();
            if (defaultWorkspaceID == null && "+".equals(defaultWorkspaceSpec)) 
            {
              defaultWorkspaceID = lastWorkspaceID;
            } /* end of if */
          } /* end of if */
        } catch (Exception e) {
        } finally {
          if (in != null) 
          {
            try { in.close(); } catch (Exception exc) { }
          } /* end of if */
        } /* end of finally */
      }
      
      // With "+" and no saved workspace, exactly one known workspace entry is taken as the
      // default. With several entries none is chosen.
      if (defaultWorkspaceID == null && "+".equals(defaultWorkspaceSpec))
      {
        Collection workspaceEntries = WorkspaceServerManager.getWorkspaceEntries();
        if (workspaceEntries.size() == 1) 
        {
          defaultWorkspaceID = 
            ((WorkspaceEntry) workspaceEntries.iterator().next()).getWorkspaceID();
        } /* end of if */
      } /* end of if */
    } 
    catch (Exception ex) 
    {
      MessageHandler.debug(ex, "Reading default values");
    } 
  }
  
  /**
   * Resolves a workspace spec to the workspace server ID and the workspace name.
   * 
   * @param workspaceSpec
   * @return the server ID and workspace name, or null if not found
   */
  protected static Object[] getWorkspaceServerIDAndWorkspaceName(String workspaceSpec)
  {
    // Specs separated by "/" have the forms "name", "host[:port]/name" or "server/name", and
    // "groups/server/name". StringTokenizer drops empty fields, so "/srv/ws" parses as two tokens,
    // not three.
    StringTokenizer t = new StringTokenizer(workspaceSpec, "/");
    List<String> toks = new ArrayList();
    while ( t.hasMoreTokens() )
    {
      toks.add(t.nextToken());
    }
    int ntoks = toks.size();
    if ( ntoks == 1 )
    {
      try
      {
        String workspaceName = toks.get(0);
        // try without a lookup service
        WorkspaceServer server = WorkspaceServerManager.getLocalWorkspaceServer();
        if ( server != null )
        {
          WorkspaceServerManager.addBrowseLookupLocator(WorkspaceServerManager.getLocalHostName());
          return new Object[] { server.getWorkspaceServerID(), workspaceName };
        } /* end of if */    
      } catch ( Exception ex ) {}
      // Without a default workspace, the token is then tried as a workspace service ID, and that
      // workspace's server and name are returned.
      if ( defaultWorkspaceID == null )
      {
        try
        {
          ServiceID workspaceID = WorkspaceServerManager.parseServiceID(toks.get(0));
          if ( workspaceID == null ) { return null; }
          Workspace ws = WorkspaceServerManager.getWorkspaceByID(workspaceID);
          return new Object[] { ws.getWorkspaceServer().getWorkspaceServerID(), ws.getWorkspaceName() };
        } catch ( Exception ex ) {}      
      } /* end of if */
      return null;
    } 
    else if ( ntoks == 2 )
    {
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        String hostName = toks.get(0);
        int port = AllianceUtility.DEFAULT_SERVER_PORT;
        int i = hostName.indexOf(':');
        if ( i > 0 )
        {
          // "hostA:9000/Plans" means host hostA on port 9000. A port that is not a number throws,
          // which the catch below absorbs before trying server names.
          port = Integer.parseInt(hostName.substring(i + 1));
          hostName = hostName.substring(0,i);
        } /* end of if */

        WorkspaceServer wss = WorkspaceServerManager.getWorkspaceServerByURL(
          "http://" + hostName + ":" + port);
        // add this host as a browse lookup locator
        WorkspaceServerManager.addBrowseLookupLocator(hostName);
        return new Object[] { wss.getWorkspaceServerID(), workspaceName };
      } catch ( Exception ex ) {}      
      if ( defaultWorkspaceID == null )
      {
        String serverName = toks.get(0);
        if ( serverName.equals("") || serverName.equals("*") )
        {
          serverName = null;
        } /* end of if */
        // A server name of "" or "*" becomes null, which matches servers of any name. The first
        // server found is paired with the workspace name.
        Collection<WorkspaceServer> c = WorkspaceServerManager.getWorkspaceServersByName(serverName);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            return new Object[] { wss.getWorkspaceServerID(), workspaceName };
          } catch ( Exception ex ) {}
        }
      } /* end of if */
      return null;
    } 
    else if ( ntoks == 3 )
    {
      String groupSpec = toks.get(0);
      // An empty group field means no group filter. Otherwise the groups are parsed for the find
      // discovery manager.
      String[] groupNames = groupSpec.equals("") ? null : WorkspaceServerManager.parseGroups(groupSpec);
      String serverName = toks.get(1);
      if ( serverName.equals("") || serverName.equals("*") )
      {
        serverName = null;
      } /* end of if */
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        Collection<WorkspaceServer> c = WorkspaceServerManager.getWorkspaceServersByName(
          WorkspaceServerManager.getFindLookupDiscoveryManager(),
          serverName,
          groupNames);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            return new Object[] { wss.getWorkspaceServerID(), workspaceName };
          } catch ( Exception ex ) {}
        }
      } catch ( IOException ex ) {}
      return null;
    } // ntoks == 3
    else 
    {
      return null;
    } /* end of else */
  }
  
  /**
   * Identify the corresponding WorkspaceID from the workspaceSpec value passed in.
   * 
   * @param workspaceSpec
   * @return the workspace ID, or null if not found
   */
  protected static ServiceID getWorkspaceID(String workspaceSpec)
  {
    ServiceID workspaceID = null;
    StringTokenizer t = new StringTokenizer(workspaceSpec, "/");
    List<String> toks = new ArrayList();
    while ( t.hasMoreTokens() )
    {
      toks.add(t.nextToken());
    }
    int ntoks = toks.size();
    // Resolution mirrors getWorkspaceServerIDAndWorkspaceName, but returns the workspace's own ID
    // and always tries the fallbacks.
    int defaultPort = AllianceUtility.DEFAULT_SERVER_PORT;
    if ( ntoks == 1 )
    {
      try
      {
        String workspaceName = toks.get(0);
        // try checking if workspace is on this computer
        String localHostName = WorkspaceServerManager.getLocalHostName();
        // A single token is first looked up by name on this host at the default port, and the host
        // is added to the browse locators.
        Workspace ws = WorkspaceServerManager.getWorkspaceByHost(
          workspaceName, localHostName, defaultPort);
        workspaceID = ws.getWorkspaceID();
        // add this host as a browse lookup locator
        WorkspaceServerManager.addBrowseLookupLocator(localHostName);
      } catch ( Exception ex ) {}
      if ( workspaceID == null )
      {
        // treat the token as a workspace service ID
        try
        {
          // When no local workspace has that name, the token is parsed as a service ID. A token
          // that cannot be parsed leaves the ID null.
          workspaceID = WorkspaceServerManager.parseServiceID(toks.get(0));
        }  catch ( Exception ex ) {}      
      }
    } 
    else if ( ntoks == 2 )
    {
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        String hostName = toks.get(0);
        int port = AllianceUtility.DEFAULT_SERVER_PORT;
        int i = hostName.indexOf(':');
        if ( i > 0 )
        {
          port = Integer.parseInt(hostName.substring(i + 1));
          hostName = hostName.substring(0,i);
        } /* end of if */
        // "host[:port]/name" is looked up at the server's workspaces URL.
        Workspace ws = WorkspaceServerManager.getWorkspaceByURL(
          "http://" + hostName + ":" + port 
          + "/workspaces/"
          + workspaceName);
        workspaceID = ws.getWorkspaceID();
        // add this host as a browse lookup locator
        WorkspaceServerManager.addBrowseLookupLocator(hostName);
      } catch ( Exception ex ) {}
      
      if ( workspaceID == null )
      {
        String serverName = toks.get(0);
        if ( serverName.equals("") || serverName.equals("*") )
        {
          serverName = null;
        } /* end of if */
        Collection c = WorkspaceServerManager.getWorkspaceServersByName(serverName);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            // The first server that answers decides the ID. The loop stops after its first
            // successful call, even when that returns null.
            workspaceID = wss.getWorkspaceIDByName(workspaceName);
            break;  
          } catch ( Exception ex ) {}
        } /* end of while */
      } /* end of if */
    } 
    else if ( ntoks == 3 )
    {
      String groupSpec = toks.get(0);
      String[] groupNames = groupSpec.equals("") ? null : WorkspaceServerManager.parseGroups(groupSpec);
      String serverName = toks.get(1);
      if ( serverName.equals("") || serverName.equals("*") )
      {
        serverName = null;
      } /* end of if */
      String workspaceName = toks.get(ntoks - 1);
      try
      {
        Collection c = WorkspaceServerManager.getWorkspaceServersByName(
          WorkspaceServerManager.getFindLookupDiscoveryManager(),
          serverName,
          groupNames);
        Iterator itr = c.iterator();
        while ( itr.hasNext() )
        {
          try
          {
            WorkspaceServer wss = (WorkspaceServer) itr.next();
            workspaceID = wss.getWorkspaceIDByName(workspaceName);
            break;
          } catch ( Exception ex ) {}
        } /* end of while */
      } catch ( IOException ex ) {}
    } /* end of else */
    return workspaceID;
  }




  /**
   * This initializes JINI and the lookup discovery managers.
   * 
   * Catch the exceptions, display an error message, and exit.
   * 
   * @param jiniGroup the Workspace Server groups that should be shown in the client
   * @param jiniHost a hostname running the lookup daemon process, or null for this computer
   * @param jiniPort the port of the lookup daemon
   */
  protected static void initJINI(String jiniGroup, String jiniHost, int jiniPort)
  {
    // check to see if this computer is running a workspace server
    // if yes, make sure group of workspace is listed in browse group
    ServiceID workspaceServerID = AllianceUtility.getLocalWorkspaceServerID();
    if ( workspaceServerID != null )
    {
      if ( !jiniGroup.equals("") )
      {
        jiniGroup += ",";
      } /* end of if */
      jiniGroup += workspaceServerID;
    } /* end of if */
    System.setProperty("JINI.group", jiniGroup);
    // The security manager must be in place before Jini discovery starts, because the lookup code
    // runs under it.
    initSecurityForRMIandReggie();
    try 
    {
      Lookups lookupSpec = WorkspaceServerManager.getBrowseLookupDiscoveryManager();
      // IF THE BROWSE LOOKUP LOCATOR CAN NOT BE FOUND, TERMINATE THE PROGRAM
      if ( lookupSpec == null ) 
      {
        // The client cannot work without lookup, so failure exits with status -1.
        MessageHandler.error("Unable to initialize lookup service.");
        System.exit(-1);
      }
      if ( jiniHost == null )
      {
        try
        {
          jiniHost = InetAddress.getLocalHost().getHostName();
        } catch ( UnknownHostException ex ) {
          // When the host name cannot be resolved, the local address string is used in its place.
          jiniHost = InetAddress.getLocalHost().getHostAddress();
        }
      } /* end of if */
      // A unicast locator for the given host and port is added next to group discovery.
      lookupSpec.addLocators(new 
        LookupLocator[] { new LookupLocator(jiniHost, jiniPort) });          
      // Create the lookup discovery manager for finding.
      WorkspaceServerManager.getFindLookupDiscoveryManager();
      // Create the lookup discovery manager for joining.
      WorkspaceServerManager.getJoinLookupDiscoveryManager();
      
    } 
    catch (IOException ex) 
    {
      MessageHandler.error(ex);
      System.exit(-1);
    }
  }
  
  
	protected static void initClientWebServer()
	{
		try
		{
		  // Bound only to the localhost interface, with the default backlog. When the port is
		  // taken, for example by a running client, the exception is swallowed and this process
		  // has no command listener.
		  ServerSocket ssocket = new ServerSocket(webport, 0, InetAddress.getByName("localhost"));
		  Thread t = new Thread(new Runnable()
		  {
			  public void run()
			  {
			  	Socket socket = null;
			  	while ( true )
			  	{
				  	try
						{
							// A failing accept, such as a closed socket, ends the loop and the
							// thread. Failures in a single request are swallowed, and each
							// connection is closed after one request.
							socket = ssocket.accept();
						} catch (IOException e) { break; }
						try
						{
							handleRequest(socket);
						} catch (Throwable e) {}
		  			finally
		  			{
		  				try
		  				{
		  					socket.close();
		  				} catch (IOException e) {}
		  			}
			  	}
			  }
		  });
		  t.setName("AllianceClient Web Server" + t.getName().substring("Thread".length()));			  
		  t.start();
		} catch (IOException e) {}
	}
	
	protected static void handleRequest(Socket socket)
		throws Throwable
	{
		InputStream in  = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		// The 200 status line and the blank line are written before the request is read, so every
		// reply, including errors, starts with the same header.
		out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String cmdprefix = "GET /" + productInfo.getProductID();
			// Only the request line is read. Headers and any body are left unread.
			String line = reader.readLine();
			
			if ( line == null )
			{
				out.write(("Unknown command: \"" + line + "\"\r\n").getBytes());
			}
			else if ( line.startsWith(cmdprefix) )
			{
				String cmd;
				Map<String, String> argmap;
				// Removes the command prefix and the trailing protocol field. "GET
				// /<id>/openworkspace?workspaceName=te%20st HTTP/1.1" becomes
				// "/openworkspace?workspaceName=te%20st". A line with no space after the path
				// makes substring throw, and the outer catch reports it.
				String s = line.substring(cmdprefix.length(), line.lastIndexOf(' '));
				if ( s.startsWith("/") )
				{
					// The command is the text between the leading slash and "?". Each "&" part
					// becomes an argument, so in the example above cmd is "openworkspace" and
					// workspaceName is "te st".
					int i = s.indexOf('?', 1);
					if ( i >= 0 )
					{
						cmd = s.substring(1, i);
						String[] arglist = s.substring(i + 1).split("&");
						argmap = new LinkedHashMap<String, String>(arglist.length);
						for ( int argIndex = 0; argIndex < arglist.length; argIndex++ )
						{
							int eq = arglist[argIndex].indexOf('=');
							// Values are URL-decoded as UTF-8 and names are not. A part without
							// "=", or starting with "=", maps its whole text to null.
							if ( eq > 0 )
							{
								String name = arglist[argIndex].substring(0, eq);
								String value = URLDecoder.decode(arglist[argIndex].substring(eq + 1), "UTF-8");
								argmap.put(name, value);
							}
							else
							{
								argmap.put(arglist[argIndex], null);
							}
						}
					}
					else
					{
						cmd = s.substring(1);
						argmap = Collections.emptyMap();
					}
				}
				else
				{
					// A prefix match not followed by "/" gives the empty command, which doCommand
					// answers with the product name.
					cmd = "";
					argmap = Collections.emptyMap();
				}
				// look up doCommand from the client class up to AllianceRootPane
				Class cls = clientClass;
				Object[] args = new Object[] { cmd, argmap, in, out };
				Class[] argTypes = new Class[] { String.class, Map.class, InputStream.class, OutputStream.class };
				boolean handled = false;
				command: for ( ; ; )
				{
					try
					{
						Method doCommand = cls.getDeclaredMethod("doCommand", argTypes);
						if ( ((Boolean)doCommand.invoke(null, args)).booleanValue() )
						{
							handled = true;
							break command;
						}
						cls = cls.getSuperclass();
					}
					catch ( NoSuchMethodException ex)
					{
						cls = cls.getSuperclass();
					}
					catch ( InvocationTargetException ex)
					{
						// An exception inside a command is reported to the caller with its message
						// and counts as handled.
						out.write(("Error performing command \"" + cmd + "\" (" + ex.getTargetException().getMessage() + ")\r\n").getBytes());
						handled = true;
						break command;
					}
					catch ( Throwable ex)
					{
						out.write(("Error performing command \"" + cmd + "\" (" + ex.getMessage() + ")\r\n").getBytes());
						handled = true;
						break command;
					}
					// Stops below AllianceRootPane, so only AllianceClient and its subclasses are
					// searched.
					if ( cls == AllianceRootPane.class )
					{
						break command;
					}
				}
				if ( !handled )
				{
					out.write(("Unknown command \"" + cmd + "\"\r\n").getBytes());
				}
			}
			else
			{
				out.write(("Unknown request: \"" + line + "\"\r\n").getBytes());
			}
	  }
	  catch (Throwable ex)
	  {
	  	out.write(("Error handling request: " + ex.getMessage()).getBytes());
	  }
	  finally
	  {
	  	try
	  	{
	  		out.close();
	  	} catch (IOException e) {}	  	
	  }
	}
	
	// Commands run their GUI work on the Swing thread through invokeAndWait, so the reply is
	// written only after the action has started or finished.
	protected static boolean doCommand(String cmd, Map<String, String> args, InputStream in, OutputStream out)
	    throws Throwable
	{
		if ( "openclient".equals(cmd) )
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.newClientWindow();
				}
			});
			out.write((productInfo.getShortProductName() + ": Open Client\r\n").getBytes());
			return true;
		}
		if ( "openworkspace".equals(cmd) )
		{
			/* Example request, spaces encoded as %20:
			 * curl -s -X GET "http://localhost:<webport>/<productID>/openworkspace?serverName=tet&workspaceName=te%20st"
			 */
			WorkspaceServer server = null;
			// With workspaceName present, an empty name means the default workspace. Otherwise the
			// server is found by serverName, by hostName with an optional port, or is the local
			// server.
			if ( args.containsKey("workspaceName") )
			{
				Workspace ws = null;
				String workspaceName = args.get("workspaceName");
				if ( workspaceName == null || workspaceName.equals("") )
				{
					if ( defaultWorkspaceID != null )
					{
						ws = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
					}
				}
				else
				{
					if ( args.containsKey("serverName") )
					{
						Collection<WorkspaceServer> c  = WorkspaceServerManager.getWorkspaceServersByName(args.get("serverName"));
						if ( c.size() > 0 )
						{
					    server = c.iterator().next();
						}
					}
					else if ( args.containsKey("hostName") )
					{
						int port = args.containsKey("port") ?
								Integer.parseInt(args.get("port")) : AllianceUtility.DEFAULT_SERVER_PORT; 
				    server = WorkspaceServerManager.getWorkspaceServerByHost(args.get("hostName"), port);
					}
					else
					{
				    server = WorkspaceServerManager.getLocalWorkspaceServer();
					}
				  if ( server != null )
				  {
				  	ws =  server.getWorkspaceByName(workspaceName);
				  }
				}
		    // A workspace that was found opens in a new window. When none is found, the open
		    // dialog flow below runs.
		    if ( ws != null )
		    {
		    	final AllianceClient newClient = (AllianceClient) clientClass.newInstance();
		    	newClient.rootRefOID = ws.getRootReferenceOID();
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							newClient.runStandalone();
						}
					});
					out.write((productInfo.getShortProductName() + ": Open Workspace \"" + workspaceName + "\"\r\n").getBytes());
					return true;
		    } /* end of if */
			}
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.openClientWorkspace();
				}
			});
			out.write((productInfo.getShortProductName() + ": Open Workspace\r\n").getBytes());
			return true;
		}
		if ( "newworkspace".equals(cmd) )
		{
			/* Example request, spaces encoded as %20:
			 * curl -s -X GET "http://localhost:<webport>/<productID>/newworkspace?serverName=tet&workspaceName=te%20st&typeName=..."
			 */
			WorkspaceServer server = null;
			// Creating directly needs workspaceName, a server and typeName. When any is missing,
			// the interactive new workspace flow runs.
			if ( args.containsKey("workspaceName") )
			{
				Workspace ws = null;
				if ( args.containsKey("serverName") )
				{
					Collection<WorkspaceServer> c  = WorkspaceServerManager.getWorkspaceServersByName(args.get("serverName"));
					if ( c.size() > 0 )
					{
				    server = c.iterator().next();
					}
				}
				else if ( args.containsKey("hostName") )
				{
					int port = args.containsKey("port") ?
						Integer.parseInt(args.get("port")) : AllianceUtility.DEFAULT_SERVER_PORT; 
			    server = WorkspaceServerManager.getWorkspaceServerByHost(args.get("hostName"), port);
				}
				else
				{
			    server = WorkspaceServerManager.getLocalWorkspaceServer();
				}
			  if ( server != null )
			  {
			  	String typeName = args.get("typeName");
			  	if ( typeName != null )
			  	{
			  		String workspaceName = args.get("workspaceName");
						// Documents are encrypted only for the exact text "true".
						boolean	encryptDocuments = "true".equals(args.get("encryptDocuments"));
						String appName = productInfo.getShortProductName();
				    Map<String, Object> profile = new HashMap<String, Object>();
						profile.put("CREATED_HOST", WorkspaceServerManager.getLocalHostName());
						profile.put("CREATED_BY", WorkspaceServerManager.getLocalUserFullName());
						ws = server.createWorkspace(workspaceName, appName, typeName, encryptDocuments, profile);
				    final AllianceClient newClient = (AllianceClient) clientClass.newInstance();
				    newClient.rootRefOID = ws.getRootReferenceOID();
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								newClient.runStandalone();
							}
						});
						out.write((productInfo.getShortProductName() + ": New Workspace \"" + workspaceName + "\"\r\n").getBytes());
						return true;
			  	}
			  }
			}
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.newClientWorkspace();
				}
			});
			out.write((productInfo.getShortProductName() + ": New Workspace\r\n").getBytes());
			return true;
		}
		if ( "about".equals(cmd) )
		{
			out.write((productInfo.getShortProductName() + ": About\r\n").getBytes());
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.showAboutDialog(null);
				}
			});
			return true;
		}
		if ( "exit".equals(cmd) )
		{
			out.write((productInfo.getShortProductName() + ": Exit\r\n").getBytes());
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					AllianceClient.terminate();
				}
			});
			return true;
		}
		// The empty command replies with the product name, which lets a caller check that a client
		// is listening.
		if ( "".equals(cmd) )
		{
			out.write((productInfo.getShortProductName() + "\r\n").getBytes());
			return true;
		}
		return false;
	}

    // The order matters. The look and feel comes before the tray icon and the glass frame, logging
    // before windows, security and URL handlers before networking, the window before licensing and
    // Jini, and start last.
    protected static void clientMain(String []args) {

    	File userDir = AllianceUtility.getAllianceUserDirectory(productInfo.getProductID());
	    
		String					jiniHost    = null;
		String					jiniGroupProp = System.getProperty("JINI.group", "NouveauAlliance");
		int						jiniPort    = AllianceUtility.DEFAULT_JINI_PORT;
		String					defaultWorkspaceSpec = null;
		boolean					noWindow	= false;
		boolean					noTrayIcon	= false;
		boolean				    logging     = false;
		String				    logFileName = null;
		String					message = null;

		try {
		    for (int i = 0; i < args.length; i++) {
			   if (args[i].compareToIgnoreCase("-jiniHost") == 0) {
				  // A flag missing its value makes args[++i] throw, which the catch turns into the
				  // usage error.
				  jiniHost = args[++i];
			   } else if (args[i].compareToIgnoreCase("-jiniPort") == 0) {
				  jiniPort = Integer.parseInt(args[++i]);
			  } else if (args[i].compareToIgnoreCase("-jiniGroup") == 0) {
				  jiniGroupProp = args[++i];
			   } else if (args[i].compareToIgnoreCase("-workspace") == 0) {
				  defaultWorkspaceSpec = args[++i];
			   } else if (args[i].compareToIgnoreCase("-message") == 0) {
				   message = args[++i];
			   } else if (args[i].compareToIgnoreCase("-log") == 0) {
				  logging = true;
				  // -log takes an optional file name. The next argument is used only when it does
				  // not start with "-".
				  if (i+1 < args.length && !args[i+1].startsWith("-")) {
					  logFileName = args[++i];
				  }
			   } else if (args[i].compareToIgnoreCase("-version") == 0) {
				  System.out.println(productInfo.getProductName() +
									" - Version " + productInfo.getProductVersion());
				  System.exit(0);
			   } else if (args[i].compareToIgnoreCase("-help") == 0) {
				  AllianceUtility.usageError(AllianceUtility.START_CLIENT);
				} else if (args[i].compareToIgnoreCase("-noTrayIcon") == 0) {
					noTrayIcon = true;
				} else if (args[i].compareToIgnoreCase("-noWindow") == 0) {
					noWindow = true;
			   } else {
				  AllianceUtility.usageError(AllianceUtility.START_CLIENT);
			   }
		    }
		} catch (ArrayIndexOutOfBoundsException ae) {
		    AllianceUtility.usageError(AllianceUtility.START_CLIENT);
		}

		initLAF();
		
		if (!noTrayIcon) {
			hasTrayIcon = initTrayIcon();
		}
		
		/* Establish webserver so client can serve up files */

		initClientWebServer();

		/* Turn on logging if specified on the command line */

		if (logging) {
			if (logFileName == null) {
				// Without a file name, the log goes into a "logs" folder under the user's product
				// directory.
				logFileName = MessageHandler.getLogFileName(userDir + File.separator + "logs");
			}

			MessageHandler.enableLogging(logFileName);
		}

		/* Enable GUI logging */
		MessageHandler.enableGUI(null);

		/* Set up logging output formatter. */
		Handler handler = new MessageLoggingHandler();
		// Replaces every root logger handler with MessageLoggingHandler, so all java.util.logging
		// output goes through MessageHandler.
		Logger logger = Logger.getLogger("");
		Handler[] handlers = logger.getHandlers();
		for (int hc = 0; hc < handlers.length; hc++)
			logger.removeHandler(handlers[hc]);
		logger.addHandler(handler);
		
		MessageHandler.initializeDefaultLevel();
		
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			// The installation's keyfile is the default trust store unless one was set explicitly.
			System.setProperty("javax.net.ssl.trustStore", AllianceUtility.getAllianceRootPath() + "/etc/keyfile");
		}

		SecurityUtilities.initializeSecuritySettings();

		SecurityUtilities.initializeClientSecuritySettings();
		
		AllianceClient client = null;
		
		// The JVM accepts this factory only once. A second call throws an Error, so clientMain can
		// run only once per process.
		URL.setURLStreamHandlerFactory(new AllianceURLStreamHandlerFactory());

		if (System.getProperty("jmf.package") == null) {
			System.setProperty("jmf.package", "com.ibm.media.teljmf.TjTmProvider");
		}

		try {
			NamedSocketFactory.setSocketFactory(new NamedSocketFactory());
		} catch (IOException ex) {
			MessageHandler.debug(ex);
		}
		// A window is created unless -noWindow was given and the tray icon succeeded, so the
		// process never runs with no UI.
		if (!noWindow || !hasTrayIcon) {
			try {
				client = (AllianceClient) clientClass.newInstance();
				client.initStandalone();
				final AllianceClient f_client = client;
				client.getJFrame().addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						f_client.closeRootView();
						// Closing the window closes its view, and the process ends once no clients
						// remain and there is no tray icon.
						if (clientSet.size() == 0) {
							if (!hasTrayIcon) {
								terminate();
							}
						}
					}
				});
				client.getJFrame().setVisible(true);
			} catch (Exception ex) {
				MessageHandler.error(ex, "Cannot open " + productInfo.getShortProductName());
				System.exit(1);
			}
		}
		License license = getLicense();
		final LicenseType licenseType = license.getLicenseType();
		// A personal license publishes to no group. If the license later changes to another type,
		// the original groups are added to both the join and browse managers, and the listener
		// removes itself.
		if (licenseType.equals(LicenseType.personal)) {
			final String f_jiniGroupProp = jiniGroupProp;
			LicenseManager.addLicenseChangedListener(productInfo.getProductID(), new LicenseChangeListener() {
				public void licenseChanged(LicenseChangeEvent evt) {
					LicenseType licenseType = evt.getLicense().getLicenseType();
					if (licenseType.equals(LicenseType.personal)) {
						return;
					} else {
						String jiniGroupProp = f_jiniGroupProp;
						if (!jiniGroupProp.equals("")) {
							jiniGroupProp += ",";
						}
						jiniGroupProp += AllianceUtility.getLocalWorkspaceServerID();
						System.setProperty("JINI.group", jiniGroupProp);
						String[] groups = WorkspaceServerManager.parseGroups(f_jiniGroupProp);
						try {
							Lookups mgr = WorkspaceServerManager.getJoinLookupDiscoveryManager();
							mgr.addGroups(groups);
							mgr = WorkspaceServerManager.getBrowseLookupDiscoveryManager();
							mgr.addGroups(groups);
						} catch (Exception ex) {
							MessageHandler.debug(ex, "Adding \"" + f_jiniGroupProp + "\" group(s) for discovery");
						}
						LicenseManager.removeLicenseChangeListener(productInfo.getProductID(), this);
					}
				}
			});
		}
		
		/* Default is to publish to all groups (except in the case that a personal
		 * license is present, in which case we don't publish at all
		 */
		
		if (licenseType.equals(LicenseType.personal)) {
			jiniGroupProp = "";
		}

		initJINI(jiniGroupProp, jiniHost, jiniPort);
		initDefaultWorkspaceID(defaultWorkspaceSpec);

		synchronized (clientReady) {
			// Signals that Jini and the default workspace are ready to any thread waiting on
			// clientReady.
			clientReady[0] = true;
			clientReady.notifyAll();
		}
		  
		if (message != null) {
			// -message sends one command to the local command listener, which may belong to a
			// client already running. For example, "-message openclient" requests
			// "/<productID>/openclient". Failures are ignored.
			String urlStr = "http://localhost:" + webport + "/" + productInfo.getProductID() + "/" + message;
			try {
				URL url = new URL(urlStr);
				url.openStream().close();
			} catch (Exception ex) {
				
			}
		}
		if (client != null) {
			// start runs only after Jini is ready, because opening the default workspace needs
			// lookup.
			client.start();
		}
    }	

    // A hook for subclasses that runs first in init, before the layout is set.
    protected void preInit() {
    }
    
	protected void createControls() {
        // Top, bottom and right panels, each added only when its hook puts components in it.
        createTopControls();
        createBottomControls();
        createRightControls();
	}
	
    public void init() {
    	// A second call returns, so the applet wrapper's init after initStandalone does nothing.
    	if (initialized) {
    		return;
    	}
    	
    	preInit();
        getContentPane().setLayout(new AllianceBorderLayout(frameInset, frameInset));
		setBackground(defaultAppletBackground);
        // The context popup listener is created before the palette, because createMenuTool
        // attaches the listener only if it exists when the selection stack is built.
        createDrawing();
		createContextPopupMenuListener();
        createPalette();
        createControls();
        createStatusArea();
		// The first menu bar normally lacks the Edit menu. setWorkspace builds a new one once a
		// workspace is shown.
		setJMenuBar(createJMenuBar());
		
		initialized = true;
		
        // Heavyweight tooltips are not hidden by heavyweight components.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        MessageHandler.enableGUI(getJFrame());

        // The toolbars stay hidden until setWorkspace shows a view.
        setToolBarVisible(false);
        
        // These adapter listeners are static and see events from every client. Each checks that
        // the event belongs to its own frame before acting.
        ComponentAdapterImpl.addDrawingChangeListener(new ComponentAdapterImpl.DrawingChangeListener() {
			public void drawingChanged(ComponentAdapterImpl.DrawingChangeEvent evt) {
				GFDrawingCanvas canvas = (GFDrawingCanvas)evt.getSource();
				Window caFrame = SwingUtilities.getWindowAncestor(canvas);
				JFrame thisFrame = getJFrame();
				// A change to the current canvas only repaints. Another canvas in this frame
				// becomes the active canvas through setCanvas.
				if (canvas.equals(getCanvas())) {
					canvas.repaint();
					MessageHandler.debug(10, "Not setting canvas because it is the same as the current canvas");
				} else if (caFrame != null && caFrame.equals(thisFrame)) {
					setCanvas(canvas);
					MessageHandler.debug(10, "Setting canvas: " + canvas);
				}
			}
        	
        });
        
        ComponentAdapterImpl.addNeedViewChangeListener(new ComponentAdapterImpl.NeedViewChangeListener() {
			public void needViewChange(ComponentAdapterImpl.NeedViewChangeEvent evt) {
				ComponentAdapterImpl ca = (ComponentAdapterImpl)evt.getSource();
				GFGO aGO = ca.getComponent();
				// Only components that exist can ask for a view change. Hosted components are
				// located through their Swing component, and others through their canvas.
				if (aGO == null) {
					return;
				}
				Component component;
				if (aGO instanceof GFHostGO) {
					component = ((GFHostGO)aGO).getHostComponent();
				} else {
					component = aGO.getManager().getCanvas();
				}
				Window caFrame = SwingUtilities.getWindowAncestor(component);
				JFrame thisFrame = getJFrame();
				if (caFrame != null && caFrame.equals(thisFrame)) {
					setViewFromDialog(aGO);
				}
			}
        });
        
        ComponentAdapterImpl.addNeedSetStatusListener(new ComponentAdapterImpl.NeedSetStatusListener() {
			public void needSetStatus(ComponentAdapterImpl.NeedSetStatusEvent evt) {
				final String message = evt.getMessage();
				// Status requests may arrive off the Swing thread, so the label update is queued
				// onto it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showStatus(message);
					}
				});
			}
        });
        
        ComponentAdapterImpl.addNeedPropertyChangeListener(new ComponentAdapterImpl.NeedPropertyChangeListener() {
			public void needPropertyChange(final ComponentAdapterImpl.NeedPropertyChangeEvent evt) {
				ComponentAdapterImpl ca = (ComponentAdapterImpl)evt.getSource();
				final GFGO aGO = ca.getComponent();
				Component component;
				if (aGO instanceof GFHostGO) {
					component = ((GFHostGO)aGO).getHostComponent();
				} else {
					component = aGO.getManager().getCanvas();
				}
				Window caFrame = SwingUtilities.getWindowAncestor(component);
				JFrame thisFrame = getJFrame();
				if (caFrame != null && caFrame.equals(thisFrame)) {
					// The property dialog is queued for the Swing thread at the event's position.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							setPropertiesFromDialog(aGO, evt.x, evt.y);
						}
					});
				}
			}
        });
        
        // Logs in to each workspace as it is added, and vetoes the addition when login fails.
        WorkspaceServerManager.addWorkspaceListener(workspaceListener);
    }

    public void start() {
    	// Joins the shared client set used by the static open and new flows and by the shutdown
    	// checks.
    	synchronized (clientSet) {
    		clientSet.add(this);
    		firstClient = true;
    	}
		// Only a standalone client owns its frame and shows it here.
		if (invokedStandalone) {
			JFrame frame = getJFrame();
			if (frame != null) {
				frame.setVisible(true);
			}
		}
		try {
			long t = 0;
			Workspace workspace = getWorkspace();
			if (workspace != null) {
				setWorkspace(workspace);
			} else {
				// Starts the splash timer only if it has not already been started.
				t = splashScreen.getStartTime();
				if (t == 0) {
					splashScreen.start();
					t = splashScreen.getStartTime();
				}
				if (defaultWorkspaceID != null) {
					try {
						workspace = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
						setWorkspace(workspace);
					} catch (Exception ex) {
						// A default workspace that fails to open is forgotten, so later flows do
						// not keep trying it.
						defaultWorkspaceID = null;
					}
				}
				if (workspace == null) {
					// Waits out the rest of the splash time before asking. Started at T and now at
					// T+1000 with the 3500 ms duration, it sleeps 2500 ms. This sleep runs on the
					// caller's thread.
					t = splashScreenDuration - (System.currentTimeMillis() - t);
					if (t > 0){
						try {
							Thread.sleep(t);
						} catch (InterruptedException ex) {
						}
					}
					// The chooser runs later on the Swing thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							Workspace workspace = getWorkspaceFromDialog();
							if (workspace != null) {
								setWorkspace(workspace);
							}
						}
					});
				}
			}
		} catch (RemoteException ex) {
			MessageHandler.error(ex, "Cannot start new client.");
		}
	}

    @SuppressWarnings("deprecation")
	public void stop() {
    	// Closing the view returns the canvas to the placeholder before remote resources are
    	// released, and leaving the set lets the shutdown checks see that this client is gone.
    	closeRootView();
    	WorkspaceServerManager.releaseRemoteResources(resourceID);    	
    	synchronized (clientSet) {
    		clientSet.remove(this);
    	}
    }

    public void destroy() {
    }

    public static void main(String []args) {
    	clientMain(args);
    }

    protected JFrame newJFrame() {
    	// This root pane is installed directly as the frame's root pane, so the frame's content,
    	// menu bar and glass pane are this client's.
    	String title = productInfo.getProductName();
    	JFrame frame = new JFrame(title) {
    		{
    			setRootPane(AllianceClient.this);
    			setRootPaneCheckingEnabled(true);
    		}
    	};
    	return frame;
    }
    
    protected JApplet newJApplet() {
    	// The applet uses this root pane and forwards each lifecycle call to it.
    	JApplet applet = new JApplet() {
			private static final long serialVersionUID = -3645301437019301016L;
			{
    			setRootPane(AllianceClient.this);
    			setRootPaneCheckingEnabled(true);
    		}
    		
    		public void init() {
    			AllianceClient.this.init();
    		}
    		
    		public void start() {
    			AllianceClient.this.start();
    		}
    		
    		public void stop() {
    			AllianceClient.this.stop();
    		}
    		
    		public void destroy() {
    			AllianceClient.this.destroy();
    		}
    	};
    	return applet;
    }

	/**
	 * Performs RMI and Reggie security initialization.
	 */
	protected static void initSecurityForRMIandReggie() {
		String policyFileName = System.getProperty("java.security.policy");
		// An explicitly set policy is kept. Otherwise a file obtained from the installation's
		// policy.all becomes the policy and is deleted on exit.
		if (policyFileName == null) {
			try {
				URL policyURL = new URL(AllianceUtility.getAllianceRootPath() + "/etc/policy.all");
				File policyFile = AllianceIOUtil.createFile(policyURL);
				policyFile.deleteOnExit();
				System.setProperty("java.security.policy", policyFile.getAbsolutePath());
			} catch (Exception ex) {
				MessageHandler.debug(ex);
			}
		}
		// The RMI security manager governs the code that RMI and Jini load, under the policy
		// chosen above.
		System.setSecurityManager(new RMISecurityManager());
	}

	protected void initStandalone() {
		invokedStandalone = true;
		// frameSize is the shared static Dimension, not a copy, so clamping changes the default
		// for later windows too. A 650x750 default on a 1280x720 screen becomes 650x720.
		final Dimension frameSize = defaultFrameSize;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		// init must run before the frame is built, because the frame takes this root pane as it
		// is.
		init();
		final JFrame frame = this.newJFrame();
		Image image = createOSIImage("com/valranix/alliance/component/client/", "images/icon_spirals.gif").getImage();
		frame.setIconImage(image);
		frame.setSize(frameSize);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing a standalone window stops and destroys this client, and the process ends
				// once no clients remain and there is no tray icon.
				stop();
				destroy();
				
				if (clientSet.size() == 0) {
					if (!hasTrayIcon) {
						terminate();
					}
				}
			}
		});
		
		// The next listener catches and sets focus to Alliance when opened. Otherwise
		//   focus is set to the window that was open when this program was launched (if any)
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// A one-time listener that removes itself, so only the first opening brings the
				// frame to the front.
				frame.removeWindowListener(this);
				frame.toFront();
				frame.requestFocus();
			}
		});

		frame.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Each resize saves preferences, so the size is restored on the next launch.
				writePreferences(AllianceClient.this);
			}
		});
		
		addPropertyChangeListener("toolbarConstraint", new PropertyChangeListener() {
						
			public void propertyChange(PropertyChangeEvent evt) {
				// Docking the toolbar on another side also saves preferences.
				writePreferences(AllianceClient.this);
			}
			
		});
	}

	protected void runStandalone() {
		initStandalone();
		start();
	}

	public static void terminate() {

		// Clears the system clipboard only when this process owns data on it, then saves workspace
		// state and removes the tray icon before exiting with status 0.
		clearClipboard();

		WorkspaceServerManager.storeWorkspaces();
		
		if (trayIcon != null) {
			SystemTray tray = SystemTray.getDefaultSystemTray();
			tray.removeTrayIcon(trayIcon);
		}
		
		System.exit(0);
	}	

	public static void writePreferences(final AllianceClient clientApplet) {
		// The write runs later on the Swing thread, and only while the client shows a workspace.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (!clientApplet.hasWorkspace()) {
					return;
				}
				ObjectOutputStream out = null;

				try {
					File userDir = AllianceUtility.getAllianceUserDirectory(productInfo.getProductID());
					// Uses serFileName, which initDefaultWorkspaceID sets during startup.
					File path = new File(userDir, serFileName);
					FileOutputStream ostream = new FileOutputStream(path);
					out = new ObjectOutputStream(ostream);
					// Writes version 2, the frame size, the toolbar side and the default workspace
					// ID, the format initDefaultWorkspaceID reads back. It also updates the static
					// defaults as a side effect. Write errors are ignored.
					out.writeInt(versionID);

					out.writeObject(defaultFrameSize = clientApplet.getFrame().getSize());

					out.writeObject(defaultToolbarConstraint = clientApplet.toolbarConstraint);

					out.writeObject(defaultWorkspaceID);
				} catch (Exception ex) {
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}
}
