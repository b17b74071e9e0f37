package com.valranix.alliance.component.client;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolAdapter;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolListener;
import com.valranix.alliance.component.client.gf.tool.AllianceConnectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceToolCategory;
import com.valranix.alliance.component.client.gf.tool.swing.AllianceJPopupMenuTool;
import com.valranix.alliance.component.client.propertysheet.PropertySheetManager;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.SplashScreen;
import com.valranix.alliance.component.client.swing.URLChooser;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.transferable.GFDrawingManagerDnDListener;
import com.valranix.alliance.component.client.transferable.GFDrawingManagerDnDUtil;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerLicense;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.SystemUtil;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFQueuedDrawingCanvas;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFDrawingSelectListener;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFPanningGrabTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import net.jini.core.lookup.ServiceID;

public class AllianceClient extends AllianceRootPane {
	protected static AllianceProductInfo productInfo = new AllianceProductInfo();

	protected static Class clientClass = AllianceClient.class;

    // Static/Class Members
    protected static JFrame glassFrame = null;

	protected static ServiceID defaultWorkspaceID = null;

    protected static GFDrawingManagerDnDListener dndListener;

	protected Workspace paletteWorkspace = null;
	protected JToolBar mainToolBar = null;
	protected final Map<Object, Object> mainToolBarToolMap = new HashMap<>();
	
	public GFDrawingCanvas canvas;
	public GFDrawingManager manager;
	public GFToolPalette palette;

	protected static final Set<AllianceClient> clientSet;

    protected OID<? extends ObjectReference> rootRefOID = null;
    protected ComponentAdapterImpl rootComponentAdapter = null;

	protected JPanel centerPanel = new JPanel();

    protected JMenu fileMenu;

    protected SplashScreen splashScreen = null;

	protected GFDrawingCanvas dummyCanvas = new GFQueuedDrawingCanvas();
    private int workspaceDialogType = 3;
    String workspaceDialogTitle = "Open or Create Workspace";

	protected ContextPopupMenuToolListener contextPopupMenuListener = null;
    protected GFDrawingMouseEvent lastMouseClickEvent = null;


    protected final GFDrawingSelectListener drawingSelectionListener =
            new GFDrawingSelectListener() {
        public synchronized void drawingSelectionChanged(GFDrawingEvent evt) {
            updateMenus();
        }
    };

	/**
	 * Rebuilds the main toolbar from the first category of the palette. Old buttons are removed
	 * first, so calling this again never leaves duplicate buttons.
	 */
	protected void updateMainPalette() {
		// The map holds each pair twice, button to tool and tool to button. Only the button keys
		// are Components on the toolbar, but every entry is dropped.
		if (mainToolBarToolMap != null) {
			synchronized (mainToolBarToolMap) {
				Iterator mapItr = mainToolBarToolMap.keySet().iterator();
				while (mapItr.hasNext()) {
					Object key = mapItr.next();
					if (key instanceof Component) {
						mainToolBar.remove((Component)key);
					}
					mapItr.remove();
				}
			}
		}
		if (paletteWorkspace != null && palette != null) {
			Vector categories = palette.getCategories();
			// Only the first category becomes toolbar buttons. An empty category list makes get(0)
			// throw.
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
                    // The scale only ever shrinks an icon, to at most 24 high and 38 wide, keeping
                    // its aspect ratio. For example, a 48x32 icon gets min(24/32, 38/48) = 0.75
                    // and becomes 36x24. A 16x16 icon is left as is.
                    float scale = 1.0f;
                    if (iconHeight > 24) {
                        scale = Math.min(scale, 24f / iconHeight);
                    }
                    int mainToolBarImageWidth = 38;
                    if (iconWidth > mainToolBarImageWidth) {
                        scale = Math.min(scale, mainToolBarImageWidth / iconWidth);
                    }
                    if (scale < 1) {
                        icon = new ImageIcon(image.getScaledInstance((int)(iconWidth * scale), (int)(iconHeight * scale), 0));
                    }
                    newButton = new JToggleButton(icon);
                    // The button is 4 pixels wider than its icon and as tall as the first toolbar
                    // component, so the toolbar must already hold at least one component.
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
				// The button starts pressed only for the palette's default tool.
				newButton.setSelected(palette.getDefaultTool() == tool);
				newButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						palette.setCategory(category);
						palette.setTool(tool);
					}
				});
				// Both directions are stored so a tool can find its button and a button can find
				// its tool.
				mainToolBarToolMap.put(newButton, tool);
				mainToolBarToolMap.put(tool, newButton);
			}
			// Repaints only when buttons were added. A null workspace or palette leaves the
			// toolbar emptied.
			repaint();
		}
	}

    protected GFToolCategory createSelectionTools(GFToolPalette palette) {
        GFToolCategory c = new AllianceToolCategory();
        c.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.tool.GFSelectionTool.gif"));
        c.setDescription("Selection");
        palette.addCategory(c);
        // The selection tool is the default of this category, so it is active when the category is
        // chosen.
        GFTool selTool = createSelectionTool();
        c.addTool(selTool);
        c.setDefaultTool(selTool);

        GFTool t = this.createPanTool();
        t.setDescription("Pan Viewport");
        t.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.tool.GFPanningGrabTool.gif"));
        // The prompt is keyed by the tool instance.
        toolPrompts.put(t, "Click and drag to pan view.");
        c.addTool(t);

        return c;
    }

    public GFTool createPanTool() {
        return new GFPanningGrabTool() {
			private static final long serialVersionUID = 3927221966341633892L;

			@Override
			public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
				super.basicProcessMouseDrag(anEvent);
				GFDrawingManager manager = getManager();
				GF2DRectangle worldPort = manager.getWorldPort();
				// Shows the world-port origin while dragging, so the user sees where the view has
				// moved.
				AllianceClient.this.showStatus(new StringBuilder("Origin: x=").append(worldPort.x).append(", y=").append(worldPort.y).toString());
			}
			@Override
			public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
				super.basicProcessMouseDown(anEvent);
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
        // Every style except 2 snaps connections to handles.
        tool.setSnapToHandle(preferredStyle != 2);

        tool.setImage(this.createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.go.GFLineGO.gif"));

        return tool;
    }

    protected AllianceJPopupMenuTool createMenuTool() {
        AllianceJPopupMenuTool menuTool = new AllianceJPopupMenuTool();
		if (contextPopupMenuListener != null) {
			menuTool.addPopupMenuToolListener(contextPopupMenuListener);
		}

        return menuTool;
    }

    public void importFromFile() {
        URLChooser chooser = new URLChooser(getFrame(),
                "Select File to Import");
        int result = chooser.showDialog();
        // Imports only when the chooser returns 1. Any other result leaves the drawing unchanged.
        if (result == 1) {
            URL importURL = chooser.getURL();
            // Make sure we import it somewhere reasonable...
            Point point;
            // The drop point is the last mouse click, then the last context-menu position, then a
            // fixed point.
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
        // The manager is cached from the canvas on first use. It stays null while no canvas is
        // set.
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
        // The listener must come off the old manager before the canvas changes, or the old view
        // would keep driving the menus.
        GFDrawingManager mgr = this.getManager();
        if (mgr != null) {
            mgr.removeSelectionListener(this.drawingSelectionListener);
        }
        this.canvas = aCanvas;
        this.lastMouseClickEvent = null;
        // Clearing the cache makes getManager read the manager of the new canvas. The new canvas
        // must be non-null and have a manager, since both are dereferenced below.
        this.manager = null;
        mgr = this.getManager();
        mgr.addSelectionListener(this.drawingSelectionListener);
        // Fires one synthetic selection change so the menus match the new canvas's current
        // selection right away.
        this.drawingSelectionListener.drawingSelectionChanged(
                new GFDrawingEvent(mgr));
        this.updateToolPalette(mgr);
        // A canvas gets its drop target only once, so switching back to a canvas does not register
        // a second one.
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
             palette.setManager(mgr);
        }
        try {
            // The toolbar is rebuilt only when the workspace actually changes. A null workspace
            // keeps the existing buttons.
            Workspace oldPaletteWorkspace = paletteWorkspace;
            paletteWorkspace = getWorkspace();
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
        new DropTarget(canvas,
                    DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY + DnDConstants.ACTION_LINK,
                    dndListener, true);
    }

    protected void updatePropertySheet(GFDrawingManager mgr) {
        if (PropertySheetManager.hasPropertySheet()) {
            ComponentAdapterImpl ca = null;
            Set selections = mgr.getSelectedGOs();
            // With nothing selected the sheet shows the drawing. It gets null when no canvas is
            // set.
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
        centerPanel.setLayout(new BorderLayout());
        this.getContentPane().add("Center", centerPanel);

        // Start with the placeholder canvas
        canvas = this.dummyCanvas;
        this.initDrawing(this.getManager()); 
        // The splash screen appears only when no root reference has been assigned yet.
        if (rootRefOID == null) {
            this.initializeSplashScreen();
            centerPanel.add("Center", splashScreen);
        }
    }

    public void closeRootView() {
        if (this.rootComponentAdapter != null) {
            rootComponentAdapter.clear();
            rootComponentAdapter = null;
        }
        // Switching to the placeholder canvas moves the selection listener off the closed view.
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
        // The new thread keeps the suffix of its default name and swaps the prefix. For example,
        // "Thread-7" becomes "AllianceClient GC-7". This assumes the default name starts with
        // "Thread".
        t.setName("AllianceClient GC" +
                t.getName().substring("Thread".length()));
        t.start();
    }

	public static void newClientWorkspace() {

		boolean allowCreateWS = false;
        License clientLicense = getLicense();
        // A client whose workspace ID is null has no workspace open and is reused instead of
        // opening a new window.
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
				// A personal license may create a workspace only while the local server is below
				// its limit. For example, a limit of 1 with 1 active denies creation.
				WorkspaceServer wss = WorkspaceServerManager.getLocalWorkspaceServer();
				WorkspaceServerLicense wssLicense = wss.getLicense();
				int activeWorkspaceLimit = wssLicense.getActiveWorkspaceLimit();
				int activeWorkspaceCount = wss.getActiveWorkspaceCount();
				allowCreateWS = activeWorkspaceCount < activeWorkspaceLimit;
			} catch (RemoteException ex) {
				// A failed remote query denies creation.
				allowCreateWS = false;
			}
			if (allowCreateWS) {
				// Under a personal license only the first client in the set is considered for
				// reuse.
				if (!clientSet.isEmpty()) {
					AllianceClient client = (AllianceClient)clientSet.iterator().next();
					if (client.getWorkspaceID() == null) {
						client.newWorkspace();
						return;
					}
				}
			}
		}

		if (allowCreateWS) {
			try {
				Workspace workspace = WorkspaceChooser.openOrCreateWorkspace(glassFrame, "New Workspace", 2);
				if (workspace != null) {
					// New windows are built by reflection from clientClass, so a subclass that
					// replaces clientClass gets its own type.
					AllianceClient client = (AllianceClient)clientClass.newInstance();
					client.rootRefOID = workspace.getRootReferenceOID();
					client.runStandalone();
				}
			} catch (Exception ex) {
				MessageHandler.error(ex, "Cannot create " + productInfo.getShortProductName() + " workspace");
			}
		}
	}

	public void newWorkspace() {

		// The first File menu item being enabled is the gate for creating a workspace here.
		if (fileMenu.getItem(0).isEnabled()) {
			// The type and title are set before the dialog because getWorkspaceFromDialog reads
			// them. Type 2 pairs with "New Workspace", the same pairing the static chooser calls
			// use.
			workspaceDialogType = 2;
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
				AllianceClient client = (AllianceClient)clientSet.iterator().next();
				if (client.getWorkspaceID() == null) {
					client.openWorkspace();
					return;
				}
			}
		}

		if (allowOpenWS) {
			try {
				Workspace workspace = WorkspaceChooser.openOrCreateWorkspace(glassFrame, "Open Workspace", 1);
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
					// The default workspace is tried first. If it is unavailable, the user is
					// asked to open one.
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
				AllianceClient client = (AllianceClient)clientSet.iterator().next();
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
			if (defaultWorkspaceID != null) {
				try {
					workspace = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
				} catch (WorkspaceUnavailableException ex) {
					// do nothing
				}
			}
			// The chooser is shown only when there is no default workspace or it could not be
			// reached. A null result means nothing is opened.
			if (workspace == null) {
				workspace = WorkspaceChooser.openOrCreateWorkspace(glassFrame, "Open Workspace", 1);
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


}
