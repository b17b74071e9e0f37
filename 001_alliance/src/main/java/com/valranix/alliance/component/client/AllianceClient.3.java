package com.valranix.alliance.component.client;
import com.valranix.alliance.component.client.awt.AllianceBorderLayout;
import com.valranix.alliance.component.client.gf.go.AllianceToolPaletteGO;
import com.valranix.alliance.component.client.gf.tool.event.AllianceHoverListener;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.event.JComboButtonGroup;
import com.valranix.alliance.component.client.swing.plaf.BasicToolBarUI;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerLicense;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFToolPaletteGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFHoverTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.event.GFHoverEvent;
import com.objectshare.gf.tool.event.GFHoverListener;
import com.objectshare.gf.tool.event.GFPaletteAdapter;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;
import com.objectshare.gf.tool.event.GFToolAdapter;
import com.objectshare.gf.tool.event.GFToolEvent;
import com.objectshare.gf.tool.event.GFToolListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class AllianceClient extends AllianceRootPane {

	/**
	 * Flag to allow for a GUI without a tool palette. Most
	 * use cases will want a tool palette.
	 */
	protected boolean createToolPalette = true;	

	/**
	 * The main tool bar.
	 */
	protected JToolBar mainToolBar = null;

	/* **************************************************************************
	 * 
	 * Members representing the subject of GUI work.
	 * 
	 ****************************************************************************/

	/**
	 * The GFDrawingManager (that holds the GFDrawing and manages tools and events), and
	 * the GFToolPalette and GFToolPaletteGO (that collectively present the manager's
	 * drawing element tool set).
	 */
	public GFDrawingManager manager;
	public GFToolPalette palette;
	public GFToolPaletteGO paletteGO;
	public GFDrawingCanvas paletteCanvas;

	/**
	 * The constraint currently associated with the toolbar. Used to locate
	 * the toolbar in panel layout.
	 */
	protected Object toolbarConstraint = defaultToolbarConstraint;

	/**
	 * The tool bar that represents the GFToolPaletteGO.
	 * <p>
	 * This is not the main (System) toolbar of the application, but rather
	 * the component that holds tool icons that can be used to create drawing
	 * elements. 
	 */
	protected JToolBar toolBar;

	//== tools ==============================================

	protected GFDrawingMouseEvent lastMouseClickEvent = null;

	/**
	 * Tool-handler that passes tool completion on to toolCompleted.
	 */
	protected GFToolListener defaultToolSelector = new GFToolAdapter() {
		public void toolCompleted(GFToolEvent anEvent) {
			AllianceClient.this.toolCompleted(anEvent);
		}
	};

	/**
	 * Listener on hover changes over drawing elements in the workspace.
	 */
	protected final GFHoverListener workspaceHoverListener = new AllianceHoverListener();

	/**
	 * Listener that passes hover changes on to showHoverInfo.
	 */
	protected final GFHoverListener showHoverInfoListener = new GFHoverListener() {
		public void hoverChanged(GFHoverEvent aHoverEvent) {
			AllianceClient.this.showHoverInfo(aHoverEvent);
		}
	};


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
		// With the flag off, palette, paletteGO, paletteCanvas and toolBar are left null.
		if (!createToolPalette)
			return;

		// This local shadows the palette field, which stays unset until configuration below is
		// done.
		GFToolPalette palette =
			new GFToolPalette(getManager()) {

			private static final long serialVersionUID = -8995859979247333006L;

			public GFToolCategory getCategory() {
				return activeCategory;
			}

			// Switching managers completes any tool still in use, so it does not stay
			// mid-operation on the old manager, and then re-selects the same tool under the new
			// manager.
			public void setManager(GFDrawingManager aManager) {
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
				// This runs even when the manager is unchanged. It picks the first category only
				// when none is active yet, then hands that category's tool to the manager. With no
				// categories, nothing is selected.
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
		hoverTool.addHoverListener(showHoverInfoListener);
		hoverTool.addHoverListener(workspaceHoverListener);

		/*
		 * Status prompts, tool listeners and the hover tool for the palette's tools.
		 */
		palette.addToolPaletteListener(new GFPaletteAdapter() {

			// Holds the prompt last chosen. toolSelected always replaces it, so the value set on
			// category selection only lasts until the next tool selection.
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
				// Clearing the last click makes the next paste fall back to the drawing's display
				// center until the canvas is clicked again.
				lastMouseClickEvent =  null; // reset last position clicked
				
				GFTool selectedTool = anEvent.getTool();
				GFToolCategory selectedCategory = anEvent.getCategory();
				
				// A prompt registered for the tool wins over its category's prompt. With neither,
				// an empty format is used, so the status is still updated.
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
				// A tool's listeners are attached once per add event, so adding the same tool
				// twice registers the listeners twice.
				GFTool tool = anEvent.getTool();
				tool.addToolListener(defaultToolSelector);

				// if the tool is a creation tool
				if (tool instanceof GFCreationTool) {
					GFCreationTool ctool = (GFCreationTool) tool;
					ctool.addCreationToolListener(recordCreationToolListener);
					ctool.addCreationToolListener(setDefaultSizeListener);
				}

				//
				// Walk down to the bottom of the tool stack.
				// 
				while (tool.getSubTool() != null) {
					// The loop stops on the deepest tool, whose empty sub-tool slot receives the
					// shared hover tool. Every palette tool therefore ends in the same hover tool
					// instance.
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
		// Stored only after initPalette and initPaletteGUI have run, so the field never refers to
		// a half-built palette.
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
		palette.addCategory(createSelectionTools(palette));
	}

	/**
	 * Initializes the GUI for the palette in keeping with the orientation 
	 * of the tool bar in the main frame
	 * 
	 * @param palette The GFToolPalette to initialize
	 */
	protected void initPaletteGUI(GFToolPalette palette) {
		paletteGO = new AllianceToolPaletteGO(palette); // graphical representation of palette
		paletteCanvas = paletteGO.newDrawingCanvas(); // show buttons on canvas of fixed size
		paletteCanvas.setBorder(null); // ensure no border
		Dimension prefSize = paletteCanvas.getPreferredSize();

		// The values 0 and 1 match the Swing HORIZONTAL and VERTICAL constants that JToolBar
		// takes.
		int orientation = 0; // default to horizontal
		// toolbarConstraint must be non-null here. A vertical toolbar keeps the canvas width and
		// fixes its height at 350, and a horizontal one fixes the width at 350.
		if ((toolbarConstraint.equals(BorderLayout.EAST)) || (toolbarConstraint.equals(BorderLayout.WEST))) {
			// orientation is vertical
			paletteCanvas.setPreferredSize(new Dimension(prefSize.width, 350));
			orientation = 1;
		} else {
			// orientation is horizontal
			paletteCanvas.setPreferredSize(new Dimension(350, prefSize.width));
		}

		// create actual tool bar to place palette
		((AllianceToolPaletteGO) paletteGO).setOrientation(orientation);
		toolBar = new JToolBar(orientation);
		// Matching backgrounds keeps the canvas from showing as a separate block inside the
		// toolbar.
		paletteCanvas.setBackground(toolBar.getBackground());
		toolBar.setUI(new BasicToolBarUI(true));
		toolBar.setBorderPainted(true);
		toolBar.setFloatable(true);
		toolBar.setAutoscrolls(true);

		if (System.getProperty("java.specification.version").equals("1.3")) {
			// pad the toolbar with a JLabel on JDK 1.3
			toolBar.add(new JLabel(" "));
		}

		toolBar.add(paletteCanvas);
		// When the toolbar is turned, width and height are swapped, e.g. 60x350 becomes 350x60.
		// Any non-zero orientation is treated as vertical.
		toolBar.addPropertyChangeListener("orientation", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// swap x & y dimensions of preferred size
				Dimension preferredSize = paletteCanvas.getPreferredSize();
				paletteCanvas.setPreferredSize(preferredSize.height, preferredSize.width);
				// regen toolbar button for new dimension
				int orientation = ((Integer)evt.getNewValue()).intValue();
				((AllianceToolPaletteGO) paletteGO).setOrientation(orientation == 0 ? 0 : 1);
				toolBar.repaint();
			}
		});

		// The frame is repainted whenever the toolbar enters or leaves the component hierarchy,
		// such as when it is floated or docked.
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

		getContentPane().add(toolBar, toolbarConstraint);
		// Each time the toolbar is re-added to the content pane, the constraint it now has is read
		// back and announced as a "toolbarConstraint" property change. This only works with an
		// AllianceBorderLayout. Under any other layout the cast fails, and the old constraint is
		// kept without notice.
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
		Boolean enableSaveAsTemplateButton = false;
		try {
			License clientLicense = getLicense();
			// A personal license enables New and Open only while the local server has room, e.g. a
			// limit of 1 with 1 active workspace disables them. Save As Template stays disabled on
			// a personal license.
			if (LicenseType.personal.equals(clientLicense.getLicenseType())) {
				try {
					WorkspaceServer wss = WorkspaceServerManager.getLocalWorkspaceServer();
					WorkspaceServerLicense wssLicense = wss.getLicense();
					int activeWorkspaceLimit = wssLicense.getActiveWorkspaceLimit();
					int activeWorkspaceCount = wss.getActiveWorkspaceCount();
					enableOpenCreateButtons = (activeWorkspaceCount < activeWorkspaceLimit);
				} catch (WorkspaceServerUnavailableException ex) {
					// An unreachable local workspace server leaves New and Open disabled.
					enableOpenCreateButtons = false;
				}
			} else {
				enableOpenCreateButtons = true;
				enableSaveAsTemplateButton = true;
			}
		} catch (RemoteException ex) {
			// On a remote failure the error is reported and both flags keep their false defaults,
			// so New, Open and Save As Template start disabled.
			MessageHandler.error(ex);
		}

		// create the toolbar holding main tools 
		mainToolBar = new JToolBar(JToolBar.HORIZONTAL);
		mainToolBar.setRollover(true);
		mainToolBar.setFloatable(false);
		mainToolBar.setAutoscrolls(false);
		getContentPane().add(BorderLayout.NORTH, mainToolBar);

		String imgLocation;
		URL imageURL;
		JButton newButton;

		imgLocation = "toolbarButtonGraphics/general/New24.gif";
		// Images are looked up from the classpath root. When one is missing, the button falls back
		// to a text label, so the toolbar still works without the images.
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
				// The paste goes to the last clicked view point, or else to the display center of
				// the active drawing converted to view coordinates. Without an active drawing,
				// nothing happens.
				if (lastMouseClickEvent != null) {
					pastePoint = lastMouseClickEvent.getViewLocation();
				} else {
					GFDrawing drawing = mgr.getDrawing(); // gets active drawing
					if (drawing == null)
						return;

					GF2DPoint aPoint = drawing.displayCenter();
					pastePoint = mgr.worldToView(aPoint); // world to view coordinates
				}
				// The current selection is cleared first, so only the pasted elements end up
				// selected.
				if (!isClipboardEmpty() && canPaste()) {
					mgr.unselectAll();
					paste(pastePoint.x, pastePoint.y); // paste at point
				}
			}
		});

		imgLocation = "com/valranix/alliance/component/client/images/combo_down_arrow8x24.gif";
		imageURL = this.getClass().getClassLoader().getResource(imgLocation);
		// The plain Paste button is kept here before newButton is reassigned, so JComboButtonGroup
		// can pair it with the drop-down arrow.
		final JButton pasteButton = newButton;
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			newButton = new JButton(icon);
		} else { // no image found
			newButton = new JButton("V");
		}
		newButton.setToolTipText("Paste Special");
		mainToolBar.add(newButton);
		new JComboButtonGroup(pasteButton, newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The menu is rebuilt on every click, so each item's enabled state reflects the
				// clipboard at that moment. The paste point is fixed when the menu opens, not when
				// an item is chosen.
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
						pasteCopyOfView(f_pastePoint.x, f_pastePoint.y, false);
					}
				});
				pasteMenu.add(item);

				// Show menu
				pasteMenu.show((Component) evt.getSource(), 0, 0);
			}
		});

		mainToolBar.addSeparator();

		// The palette passed in must be non-null. Its listener is added after all buttons exist.
		palette.addToolPaletteListener(mainToolBarPaletteListener);
	}


}
