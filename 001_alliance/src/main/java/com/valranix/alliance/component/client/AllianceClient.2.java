package com.valranix.alliance.component.client;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolListener;
import com.valranix.alliance.component.client.gf.tool.AllianceConnectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceSelectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.gf.tool.event.LinkConnectionToolAdapter;
import com.valranix.alliance.component.client.gf.tool.event.PolylineEditMouseAdapter;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.SplashScreen;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.license.ValraNixLicenseInfo;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerLicense;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.util.AllianceMouseUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.base.image.OSIImage;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandleLayer;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFRubberSelectionTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.event.GFToolEvent;
import com.objectshare.gf.tool.event.GFToolMouseListener;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

@SuppressWarnings({ "deprecation" })
public class AllianceClient extends AllianceRootPane
{
	
	protected static AllianceProductInfo productInfo = new AllianceProductInfo();
			
	/**
	* Name of the operating system, used to pick platform-specific key hints.
	*/
	public static final String osName;
	
	protected static DragGestureRecognizer dragGestureRecognizer;

	public GFDrawingCanvas canvas;

	public GFToolPalette palette;

	protected static final LoginSessionManager loginManager;

	protected JMenu editMenu;
	
	protected JMenu fileMenu;
	
	protected GFDrawingMouseEvent lastMouseClickEvent = null;

	protected class AllianceKeyboardTool extends GFTool
	{
		
		/*
		 * Handles the keyboard shortcuts of the workspace on key release.
		 */
		protected void basicProcessKeyUp(GFDrawingKeyEvent keyEvent)
		{

			GFDrawingManager mgr = keyEvent.getManager();

			switch (keyEvent.getKeyCode())
			{
			case KeyEvent.VK_F5:
				{
					// A return without setHandled leaves the key for other tools.
					if (!isNoModifier(keyEvent))
					{
						return;
					}
					/**
					 * Repaint the whole canvas.
					 */
					GFDrawingCanvas canvas = keyEvent.getManager().getCanvas();
					// Every region is marked damaged first so that repaint redraws the whole
					// canvas, not only the regions already damaged.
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
					Collection selectedGOs = mgr.getSelectedGOs();
					// An empty selection leaves the key unhandled instead of copying nothing.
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
						if (AllianceClient.this.isClipboardEmpty())
						{
								return;
						}
						
						if (AllianceClient.this.canPaste())
						{
									Point pastePoint;
									
									// The paste goes at the last click, in view coordinates, or
									// else at the drawing's display center converted to view
									// coordinates.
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
									
									// The current selection is cleared before pasting.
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
						if (!isShiftModifier(keyEvent))
						{
							return;
						}
						Frame frame = AllianceClient.this.getFrame();
						frame.setEnabled(true);
						Collection selectedGOs = mgr.getSelectedGOs();
						GF2DGO aGO;
						GF2DPoint aPoint;
						
						// With nothing selected, the menu is for the drawing itself, placed at the
						// last click in world coordinates or at the drawing's center. Without a
						// click or a canvas nothing is shown.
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
							// With a selection, only the first selected object in iteration order
							// is used.
							aGO = (GF2DGO)selectedGOs.iterator().next();
							aPoint = aGO.displayCenter();
						}
						
						AllianceClient.this.createMenuTool().popupMenuFor(aGO, aPoint);
						
						keyEvent.setHandled(true);
						
					} break;
					
					/**
					 * Action: edit object
					 */
					
					case KeyEvent.VK_PROPS :
					{	
						if (!isNoModifier(keyEvent))
						{
							return;
						}
						
						Collection selectedGOs = mgr.getSelectedGOs();
						
						GF2DGO aGO;
						
						// With nothing selected, the default action is run on the drawing itself.
						if (selectedGOs.isEmpty())
						{
							aGO = mgr.getDrawing();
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
								// The key is marked handled only when the object has a component
								// adapter.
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

		protected void basicProcessKeyTyped(GFDrawingKeyEvent keyEvent)
		{

			GFDrawingManager mgr = keyEvent.getManager();

			// Keys typed with modifier 2 or 3 down are left to other handlers.
			if (AllianceMouseUtil.isModifier2Down(keyEvent)
					|| AllianceMouseUtil.isModifier3Down(keyEvent))
			{
				return;
			}

			switch (keyEvent.getKeyChar())
			{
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

				mgr.unselectAll();
				keyEvent.setHandled(true);

				break;
			}
			default:

			}
			
			if (keyEvent.isHandled()) return;

			/*
			 * Typing a printable character after a click on an empty spot of
			 * the same drawing creates a text object at the click location.
			 */
			if (AllianceClient.this.lastMouseClickEvent == null)
			{
				return;
			}
			if (mgr != AllianceClient.this.lastMouseClickEvent.getManager())
			{
				return;
			}
			if (Character.isISOControl(keyEvent.getKeyChar()))
				return;
			if (mgr.getSelectedGOs().size() > 0)
			{
				return;
			}

			HashMap<String, Object> modelArgs = new HashMap<String, Object>();

			modelArgs.put("text", "" + keyEvent.getKeyChar());
			
			Map<String, Object> viewProperties = new HashMap<String, Object>();
			// The caret goes after the single character already placed in the text.
			viewProperties.put("caretPosition", 1);
			viewProperties.put("border", null);
			viewProperties.put("opaque", false);
			viewProperties.put("wrapStyleWord", true);
			viewProperties.put("lineWrap", true);
			
			Map<String, Object> viewArgs = new HashMap<String, Object>();
			viewArgs.put("properties", viewProperties);
			
			AllianceTool textTool = new AllianceTool(
					"com.valranix.alliance.component.object.AllianceStyledDocument",
					"com.valranix.alliance.component.client.swing.JScrollTextArea",
					modelArgs, viewArgs);

			try
			{
				
				// The new text object is placed 15 pixels above the click location.
				
				int mouseEventX = AllianceClient.this.lastMouseClickEvent.getViewX();
				// For example, a click at view y 200 places the object at y 185.
				int mouseEventY = AllianceClient.this.lastMouseClickEvent.getViewY();
				CreationToolRunner runner = new CreationToolRunner(textTool, mgr,
						mouseEventX, mouseEventY-15, true, 2);

				if (runner.getGFGO() != null)
				{
					runner.waitForCompletion();
				}
			}
			catch (GFException ex)
			{
				MessageHandler.error(ex);

			}

			// The key is marked handled even when creation fails, so the character is not
			// processed again further down.
			keyEvent.setHandled(true);
		}
	}


	public AllianceClient()
	{
		super();
		// The session ID is published when each client is constructed.
		AllianceProperties.put("sessionID", loginManager.getLoginSessionID());
	}

	/**
	 * @return the license of this product, validated on first request
	 */
	public static License getLicense()
	{
		// A license already held by LicenseManager is returned as is; only a new one is validated
		// here.
		License license = LicenseManager.getLicense(productInfo.getProductID());

		if (license == null)
		{
			license = new License(productInfo.getProductID());
			license.setVersion(productInfo.getProductVersion());

			try
			{

				LicenseManager.validateLicense("ValraNix", license,
						ValraNixLicenseInfo.key, true);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				license.printLicense(new PrintStream(bos));
				MessageHandler.debug(99, bos.toString());

			}
			catch (LicenseValidationException ex)
			{
				// On validation failure the error is reported, but the license object built above
				// is still returned.
				MessageHandler.error(ex,
						"Error validating license for " + productInfo.getProductID());
			}
		}
		return license;
	}

	protected SplashScreen splashScreen = null;

	/**
	 * Creates the splash screen, unless it already exists.
	 */
	protected void initializeSplashScreen()
	{
			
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
		Component component = this;
		
		try
		{
			// Climbs parents until a Frame is found. If the chain ends first, getParent yields
			// null and the next test throws. The catch then leaves component null, so null is
			// returned.
			while (!(component instanceof Frame))
			{
				component = component.getParent();
			}
		}
		catch (NullPointerException e) {}
		
		return (Frame)component;

	}

	protected boolean menuNeedsUpdate = false;

	/**
	 * Enables or disables the file menu items depending on the license type,
	 * the local workspace server's limits and whether a workspace is open.
	 */
	protected static void doUpdateFileMenu(AllianceClient client, JMenu fileMenu)
	{
		try
		{
		
			License clientLicense = AllianceClient.getLicense();
			
			boolean openWorkspace = client != null && client.hasWorkspace();

			boolean canNew = false;
			boolean canOpen = false;
			boolean canIO = false;
			
			// With a personal license, opening is allowed only when no workspace is open, and
			// export stays off. New is allowed only below the local server's active workspace
			// limit; for example, limit 1 with 1 active disables it.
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
					// If the local server cannot be reached, both actions are disabled instead of
					// failing the whole update.
					canOpen = canNew = false;
				}
				
			}
			else
			{
				canNew = true;
				canIO = true;
				canOpen = true;
			}
			

			// Items are addressed by position, so these indexes must follow the file menu's item
			// order; items 2 and 7 are left untouched.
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

		// The flag is cleared before rebuilding, and updateMenus only sets it. Several requests
		// therefore lead to one rebuild, and only when this method runs.
		if (menuNeedsUpdate)
		{
			menuNeedsUpdate = false;
			if (editMenu != null)
			{
				JPopupMenu popup = editMenu.getPopupMenu();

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
		menuNeedsUpdate = true;
	}

	protected ContextPopupMenuToolListener contextPopupMenuListener = null;

	protected GFConnectionTool createLinkOrInsertTool()
	{
		
		AllianceConnectionTool t = new AllianceConnectionTool()
		{
			private static final long serialVersionUID = -2546091662090558044L;

			protected Point lastPoint;
			
			protected boolean isModifier3Down = false;

			protected boolean isMouseDown = false;
			
			protected boolean wasModifier3DownAtMouseDown = false;
					
			// Watches every key event in the application. It acts only when the modifier 3 state
			// changes and the event comes from inside this client's canvas. It always returns
			// false so that normal key dispatch still happens.
			final KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(KeyEvent keyEvent) {
					if (AllianceMouseUtil.isModifier3Down(keyEvent) == isModifier3Down) {
						return false;
					}
					if(!(keyEvent.getSource() instanceof Component)) return false;
					Component c;
					// Walks up to the nearest enclosing drawing canvas. A source outside any
					// canvas ends with c as null and is ignored.
					for(c = (Component)keyEvent.getSource(); c != null && !(c instanceof GFDrawingCanvas); c = c.getParent())
						;
					if(c != AllianceClient.this.getCanvas()) return false;
					if (isModifier3Down) {
						hideNeighboringConnectionHandles();
						isModifier3Down = false;
					} else {
						isModifier3Down = true;
						// Handles are shown at the last known pointer position, but not while a
						// button is held, because the drag code draws them then.
						if (!isMouseDown && lastPoint != null) {
							displayNeighboringConnectionHandles(lastPoint,
									true);
						}
					}
					return false;
				};
			};
			
			// The state is reset and the dispatcher is registered only while this tool is active.
			// Every activation must be paired with the removal in basicDeactivated, or dispatchers
			// pile up.
			protected void basicActivated(GFDrawingManager aManager) {
				isModifier3Down = false;
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
			}

			protected void basicDeactivated(GFDrawingManager aManager) {
				isModifier3Down = false;
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
			}
			
			// While modifier 3 is down, no subtool is returned, so the selection, menu and
			// keyboard chain below this tool gets no events.
			public GFTool getSubTool() {
				GFTool t = isModifier3Down ? null : super.getSubTool();
				return t;
			}
			

			public void hideNeighboringConnectionHandles() {
				GFHandleLayer layer = getManager().getHandleLayer();
				layer.removeAllFor(layer.getAllConnectionOwners());
			}

			private void setLastPoint(GFDrawingMouseEvent anEvent) {
				Point thisPoint = anEvent.getViewLocation();
				if (thisPoint != null) {
					lastPoint = thisPoint;
				}
			}
			
			/* (non-Javadoc)
			 * @see com.objectshare.gf.tool.GFConnectionTool#basicProcessMouseDown(com.objectshare.gf.base.event.GFDrawingMouseEvent)
			 */
			public void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
				isMouseDown = true;
				wasModifier3DownAtMouseDown = isModifier3Down;
				super.basicProcessMouseDown(anEvent);
				if(!anEvent.isHandled() && isModifier3Down && AllianceClient.this.lastTool != null) {
					GFGO aGO = anEvent.getGraphicObject();
					if ( aGO == null) {
						hideNeighboringConnectionHandles();
						processMouseDownInDelegate(AllianceClient.this.lastTool, anEvent);
					}
				}
			}
			
			
			// Mouse-up is passed on only when linking is active or a connection was started, so a
			// plain click stays with the subtools.
			public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
				isMouseDown = false;
				wasModifier3DownAtMouseDown = false;
				setLastPoint(anEvent);
				if (isModifier3Down || startConnector != null) {
					displayNeighboringConnectionHandles(lastPoint,
							true);
					super.basicProcessMouseUp(anEvent);
				}
			};

			// Moves are forwarded only while the modifier is down, so connection feedback does not
			// follow the pointer during normal selection.
			public void basicProcessMouseMove(GFDrawingMouseEvent anEvent) {
				setLastPoint(anEvent);
				if (isModifier3Down) {
					super.basicProcessMouseMove(anEvent);
				}
			};

			public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
				setLastPoint(anEvent);
				if (wasModifier3DownAtMouseDown) {
					if (startConnector != null)
						displayNeighboringConnectionHandles(anEvent
								.getViewLocation(), false);
					super.basicProcessMouseDrag(anEvent);
				}
			}
		};
		
		t.addConnectionToolListener(new LinkConnectionToolAdapter(
				"com.valranix.alliance.component.link.LinkImpl"));

		t.setDescription("Typed Link");

		t.setSnapToHandle(true);

		return t;
	}

	
	protected OSIImage createOSIImage(String path, String name)
	{

		// A trailing slash is added so path and name join correctly. A missing resource yields
		// null, which is logged at debug level 10.
		if (!path.endsWith("/"))
		{
			path = path + "/";
		}

		URL resourceURL = getClass().getClassLoader().getResource(path + name);

		if (resourceURL == null)
		{
			MessageHandler.debug(10, "null resourceURL for: \"" + path + name
					+ "\"");
		}

		OSIImage osiImage = resourceURL == null ? null : new OSIImage(resourceURL);

		if (osiImage == null)
		{
			MessageHandler.debug(10, "null OSImage for: \"" + path + name + "\"");
		}

		return osiImage;
	}

	public GFTool createSelectionTool()
	{
		// The link tool is outermost, so it sees events first and can cut off the chain through
		// getSubTool. The keyboard tool is innermost.
		GFTool aTool = createLinkOrInsertTool().setSubTool(
				createMenuTool().setSubTool(
						new AllianceSelectionTool(dragGestureRecognizer).setSubTool(
								new GFRubberSelectionTool().setSubTool(new AllianceKeyboardTool()))));

		aTool.addToolMouseListener(workspaceToolMouseListener);

		aTool.addToolMouseListener(workspaceEditMouseListener);
		
		aTool.setImage(createOSIImage("com/objectshare/gf/example/images/",
				"com.objectshare.gf.tool.GFSelectionTool.gif"));

		aTool.setDescription("Select");
		
		String template;
		
		// {1} is a MessageFormat placeholder, filled in when the prompt is shown.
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

	protected final GFToolMouseListener workspaceEditMouseListener = new PolylineEditMouseAdapter();

	protected GFCreationTool lastTool = null;

	
	protected void toolCompleted(GFToolEvent anEvent)
	{

		GFTool eventTool = anEvent.getTool();
		GFTool paletteTool = palette.getTool();

		// The palette goes back to its default tool only when the completed tool is the palette's
		// current tool or no tool is selected. Category 0 is the default, so the palette needs at
		// least one category.
		if (eventTool == paletteTool || paletteTool == null)
		{

			GFToolCategory defaultCategory = (GFToolCategory) palette.getCategories().get(0);
			palette.setCategory(defaultCategory);
			
			GFTool defaultTool = defaultCategory.getDefaultTool();
			
			palette.setTool(defaultTool);
			
			MessageFormat msg = (MessageFormat) toolPrompts.get(defaultTool);
					
			showStatus(eventTool, msg);
							
		}

	}

}
