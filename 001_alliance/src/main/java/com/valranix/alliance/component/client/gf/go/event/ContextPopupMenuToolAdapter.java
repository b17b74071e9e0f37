/*
 * Builds the right-click context menu for an AllianceClient's drawing canvas and supplies it when
 * the graphics tool asks for one. toolNeedsMenu records the click point in viewX and viewY and
 * works out which graphic object was hit. It then uses, in this order, a menu already on the
 * event, the object's component adapter menu, or the standard menu built by createMenu. The
 * standard menu's items call back into the client for clipboard, stacking, iconify, view and
 * property actions, and most are enabled only when a target object is supplied. Paste, duplicate
 * and properties actions read the view point at click time, and fall back to the canvas centre
 * when no point was recorded.
 */
package com.valranix.alliance.component.client.gf.go.event;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.AllianceClient;
import com.valranix.alliance.component.client.swing.JStandardPopupMenu;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.tool.swing.event.GFJPopupMenuToolEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Serves as the tool's popup-menu listener. The client supplies the drawing manager and carries
 * out every menu action, and the view point fields are state shared between toolNeedsMenu and
 * listeners that run later.
 */
public class ContextPopupMenuToolAdapter extends GFGOSelectionAdapter  implements ContextPopupMenuToolListener {

	/** Client for which menu is created */
	protected AllianceClient client;

	/**
	 * Platform menu-shortcut mask from the AWT toolkit, read once at class load. It is combined
	 * into every accelerator below except Delete, which uses no modifier.
	 */
	protected static final int keyModifier;

	static {
		keyModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}

	/**
	 * Last popup location in view pixels. The pair 0,0 means no point recorded, so initViewXY
	 * substitutes the canvas centre; toolNeedsMenu overwrites both fields on every popup.
	 */
	protected int viewX = 0;
	protected int viewY = 0;
	protected float worldX = 0f;
	protected float worldY = 0f;

	/**
	 * The client must not be null, because getManager and every menu action dereference it.
	 */
	public ContextPopupMenuToolAdapter(AllianceClient client) {
		this.client = client;
	}

	/**
	 * Asks the client on every call rather than caching, so a change to the client's manager takes
	 * effect on the next call.
	 */
	protected GFDrawingManager getManager() {
		return client.getManager();
	}

	/**
	 * Lazily replaces an unset point (both coordinates zero) with the centre of the current
	 * canvas; an 800 by 600 canvas gives 400, 300. If the canvas is null the point stays 0,0 and
	 * the check runs again on the next call. A point recorded exactly at 0,0 also counts as unset
	 * and is replaced.
	 */
	private void initViewXY() {
		if (viewX == 0 && viewY == 0) {
			GFDrawingCanvas canvas = getManager().getCanvas();
			if (canvas != null) {
				Dimension size = canvas.getSize();
				viewX = size.width / 2;
				viewY = size.height / 2;
			}
		}
	}

	/**
	 * Runs the centre fallback first, so callers get 0 only when no canvas exists yet.
	 */
	public int getViewX() {
		initViewXY();
		return viewX;
	}

	public int getViewY() {
		initViewXY();
		return viewY;
	}

	/**
	 * Converts the current view point through the manager's viewToWorld on each call, with no
	 * caching; getWorldY repeats the same conversion and keeps only y.
	 */
	public float getWorldX() {
		return getManager().viewToWorld(getViewX(), getViewY()).x;
	}

	public float getWorldY() {
		return getManager().viewToWorld(getViewX(), getViewY()).y;
	}

	/**
	 * Create menu with no title accessible to the user.
	 *
	 * @return  Menu created.
	 */
	public JPopupMenu createMenu() {
		return createMenu((JPopupMenu) null);
	}

	/**
	 * Takes as target the first element the selected-object set's iterator yields. With several
	 * objects selected, which one comes first depends on the set's iteration order.
	 */
	public JPopupMenu createMenu(JPopupMenu menu) {
		GFDrawingManager mgr = getManager();
		Set selectedGOs = mgr.getSelectedGOs();

		// An empty selection gives a null target, which disables the selection-based items; a null
		// menu is replaced by a new one in the two-argument version.
		GFGO aGO = (selectedGOs.isEmpty() ? null : (GFGO) selectedGOs.iterator().next());
		return createMenu(menu, aGO);
	}

	/**
	 * Lightweight popups are turned off so the menu opens in its own heavyweight window, which can
	 * draw over AWT components on the canvas; each submenu below does the same for its popup.
	 */
	public JPopupMenu createMenu(GFGO aGO) {
		JPopupMenu menu = new JStandardPopupMenu();
		menu.setLightWeightPopupEnabled(false);
		return createMenu(menu, aGO);
	}

	/**
	 * Appends items in a fixed order to the given menu, or to a new heavyweight one when it is
	 * null, and returns it. Each item gets a name through setName so getMenuItem can find it
	 * later. The target object chooses the manager used for unselectAll and gates the selection
	 * actions; a null target leaves those items disabled, and most of them have no listener at
	 * all.
	 */
	public JPopupMenu createMenu(JPopupMenu menu, final GFGO aGO) {
		JMenu submenu;
		JMenuItem item;
		// Declared final so the anonymous listeners can capture it. It comes from the target's own
		// manager when there is a target, otherwise from the client.
		final GFDrawingManager mgr = (aGO == null ? getManager() : aGO.getManager());
		URL imageURL;
		String imgLocation;

		if (menu == null) {
			menu = new JStandardPopupMenu();
			menu.setLightWeightPopupEnabled(false);
		}

		//=======================================================================
		// SELECT ALL
		//=======================================================================
		{
			// Always enabled and always wired, since selecting everything needs no target.
			item = new JMenuItem("Select All");
			item.setName("SELECT_ALL");
			item.setMnemonic('l');
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, keyModifier));
			item.getAccessibleContext().setAccessibleDescription("Select all items");

            imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			// Icons are looked up on the class path through this class's loader; a missing
			// resource leaves the item without an icon rather than failing.
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) { //image found
				item.setIcon(new ImageIcon(imageURL));
			}

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					client.selectAll();
				}
			});
			item.setEnabled(true);
			menu.add(item);
			menu.addSeparator();
		}
		//=======================================================================
		// CUT
		//=======================================================================
		{

			item = new JMenuItem("Cut");
			item.setName("CUT");
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyModifier));
			item.setMnemonic(KeyEvent.VK_T);
			item.getAccessibleContext().setAccessibleDescription("Cut selected items");

			imgLocation = "toolbarButtonGraphics/general/Cut16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) { //image found
				item.setIcon(new ImageIcon(imageURL));
			}

			// The listener is attached only when there is a target; without one the item is
			// disabled and has no action.
			if (aGO != null) {
				item.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							client.cut();
						}
					}
				);
			}
			item.setEnabled(aGO != null);
			menu.add(item);

		}
		//=======================================================================
		// COPY
		//=======================================================================
		{
			item = new JMenuItem("Copy");
			item.setName("COPY");
			item.setMnemonic(KeyEvent.VK_C);
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyModifier));
			item.getAccessibleContext().setAccessibleDescription("Copy selected items");

			imgLocation = "toolbarButtonGraphics/general/Copy16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

			if (aGO != null) {
				item.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							client.copy();
						}
					}
				);
			}
			item.setEnabled(aGO != null);
			menu.add(item);
		}

		//=======================================================================
		// PASTE
		//=======================================================================
		{
			item = new JMenuItem("Paste");
			item.setName("PASTE");
			item.setMnemonic(KeyEvent.VK_P);
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, keyModifier));
			item.getAccessibleContext().setAccessibleDescription("Paste items from clipboard");

			imgLocation = "toolbarButtonGraphics/general/Paste16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);
			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

				// Unlike Cut and Copy, the Paste listener is attached whatever the target, and
				// enablement comes from the client's canPaste when the menu is built. The
				// selection is cleared first, then the paste goes to the view point read at click
				// time.
				item.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								mgr.unselectAll();
								client.paste(getViewX(), getViewY());
							}
						}
				);
			item.setEnabled(client.canPaste());
			menu.add(item);
		}
		//=======================================================================
		// START PASTE SPECIAL SUBMENU
		//=======================================================================
		boolean canPasteDeepView = client.canPasteDeepView();
		boolean canPasteView = client.canPasteView();
		{
			submenu = new JMenu("Paste Special");
			submenu.getPopupMenu().setLightWeightPopupEnabled(false);
			submenu.setName("PASTE_SPECIAL");
			submenu.getAccessibleContext().setAccessibleDescription("Paste special menu");

			imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);
			if (imageURL != null) {  //image found
				submenu.setIcon(new ImageIcon(imageURL));
			}

			submenu.setEnabled(canPasteView || canPasteDeepView);
			menu.add(submenu);
		}
		//=======================================================================
		// Paste special
		//=======================================================================
		{
			// Until the Order block reassigns it, submenu still refers to Paste Special, so these
			// items are added there.
			item = new JMenuItem("View");
			item.setName("PASTE_VIEW");
			item.setMnemonic('v');
			// Shift plus the platform shortcut plus V, beside the plain Paste shortcut.
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK | keyModifier));
			item.getAccessibleContext().setAccessibleDescription("Paste view of items on clipboard");
            item.addActionListener(
				new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mgr.unselectAll();
					client.pasteView(getViewX(), getViewY());
				}
			}
			);
			item.setEnabled(canPasteView);
			submenu.add(item);
		}
		//-----------------------------------------------------------------------
		{
			item = new JMenuItem("Copy of View");
			item.setName("PASTE_COPY_OF_VIEW");
			item.getAccessibleContext().setAccessibleDescription("Paste copy of view of items on clipboard");
			item.setMnemonic('C');
            item.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mgr.unselectAll();
						// Passes false for an ordinary copy; the Deep Copy item below makes the
						// same call with true.
						client.pasteCopyOfView(getViewX(), getViewY(), false);
					}
				});
			item.setEnabled(canPasteView);
			submenu.add(item);
		}
		//-----------------------------------------------------------------------
		if (canPasteDeepView) {
			item = new JMenuItem("Deep Copy of View");
			item.setName("PASTE_DEEP_COPY_OF_VIEW");
			item.getAccessibleContext().setAccessibleDescription("Paste deep copy of view of items on clipboard");
			item.setMnemonic('D');
            item.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mgr.unselectAll();
						client.pasteCopyOfView(getViewX(), getViewY(), true);
					}
				});
			item.setEnabled(true);
			submenu.add(item);
		}
		//=======================================================================
		//  STOP PASTE SPECIAL
		//=======================================================================
		//=======================================================================
		// DUPLICATE
		//=======================================================================
		{
			item = new JMenuItem("Duplicate");
			item.setName("DUPLICATE");
			item.setMnemonic('i');
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, keyModifier));
			item.getAccessibleContext().setAccessibleDescription("Duplicate selected items");

			imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

            item.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						client.duplicate(getViewX(), getViewY());
					}
				});
			// Starts disabled and is enabled only when there is a target and the client reports
			// that duplication is possible. The listener is attached in every case but cannot fire
			// while the item is disabled.
			item.setEnabled(false);
			if (aGO != null) {
				item.setEnabled(client.canDuplicate());
			}
			menu.add(item);
		}
		//=======================================================================
		// DELETE
		//=======================================================================
		{
			item = new JMenuItem("Delete");
			item.setName("DELETE");
			item.getAccessibleContext().setAccessibleDescription("Delete selected items");
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			item.setMnemonic('D');

			imgLocation = "toolbarButtonGraphics/general/Delete16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

			// The delete is deferred to a later pass of the event thread
			if (aGO != null) {
				item.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// invokeLater queues client.delete behind the event being handled,
								// so the menu's action event finishes dispatching before deletion
								// starts.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										client.delete();
									}
									}
								);
							}
						}
				);
			}
			item.setEnabled(aGO != null);
			menu.add(item);
		}
		//=======================================================================
		menu.add(new JSeparator());

		//=======================================================================
		// ICONIFY
		//=======================================================================
		if (client.canIconify(aGO)) {
			// Added only when the client allows iconifying the target, which may be null here. The
			// check box starts from the client's current iconified state.
			item = new JCheckBoxMenuItem("Iconify", client.isIconified(aGO));
			item.setName("Iconify");
			item.getAccessibleContext().setAccessibleDescription("Iconify selected items");
			item.setMnemonic('f');

			imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

            item.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// A JCheckBoxMenuItem has already toggled when its action fires, so
							// getState returns the new value handed to setIconified.
							JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
							client.setIconified(aGO, menuItem.getState());
						}
					}

			);
			item.setEnabled(true);

			menu.add(item);
		}

		//=======================================================================
		// ORDER SUBMENU
		//=======================================================================
		{
			// submenu is reassigned here, and the four stacking items below go into Order. The
			// submenu is enabled only when there is a target.
			submenu = new JMenu("Order");
			submenu.getPopupMenu().setLightWeightPopupEnabled(false);
			submenu.setName("ORDER");
			submenu.getAccessibleContext().setAccessibleDescription("Change the stacking order of selected items");
			submenu.setMnemonic('r');

			imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				submenu.setIcon(new ImageIcon(imageURL));
			}

			submenu.setEnabled(aGO != null);
			menu.add(submenu);
		}
		//=======================================================================

		//-----------------------------------------------------------------------
		// BRING TO FRONT
		//-----------------------------------------------------------------------
		{
			// Each stacking item is guarded like Cut: no listener and disabled when there is no
			// target.
			item = new JMenuItem("Bring to Front");
			item.setName("BRING_TO_FRONT");
			item.getAccessibleContext().setAccessibleDescription("Bring selected items to the front");
			item.setMnemonic('t');

			if (aGO != null) {
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						client.bringToFront();
					}
				});
			}
			item.setEnabled(aGO != null);
			submenu.add(item);
		}
		//-----------------------------------------------------------------------
		// SEND TO BACK
		//-----------------------------------------------------------------------
		{
			item = new JMenuItem("Send to Back");
			item.setName("SEND_TO_BACK");
			item.getAccessibleContext().setAccessibleDescription("Send selected items to the back");
			item.setMnemonic('k');
			if (aGO != null) {
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						client.sendToBack();
					}
				});
			}
			item.setEnabled(aGO != null);
			submenu.add(item);
		}
		//-----------------------------------------------------------------------
		// BRING FORWARD
		//-----------------------------------------------------------------------
		{
			item = new JMenuItem("Bring Forward");
			item.setName("BRING_FORWARD");
			item.getAccessibleContext().setAccessibleDescription("Bring selected items forward");
			item.setMnemonic('F');
			if (aGO != null) {
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						client.bringForward();
					}
				});
			}
			item.setEnabled(aGO != null);
			submenu.add(item);
		}
		//-----------------------------------------------------------------------
		// SEND BACKWARD
		//-----------------------------------------------------------------------
		{
			item = new JMenuItem("Send Backward");
			item.setName("SEND_BACKWARD");
			item.getAccessibleContext().setAccessibleDescription("Send selected items backward");
			item.setMnemonic('B');
			if (aGO != null) {
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						client.sendBackward();
					}
				});
			}
			item.setEnabled(aGO != null);
			submenu.add(item);
		}
		//=======================================================================

		menu.add(new JSeparator());
		{
			item = new JMenuItem("Change View...");
			item.setName("CHANGE_VIEW");
			item.getAccessibleContext().setAccessibleDescription("Change view of selected item");

			imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					client.setViewFromDialog();
				}
			});
			// Enablement comes from the client's single-selection test rather than from the target
			// object.
			item.setEnabled(client.isSingleSelection());
			menu.add(item);
		}

		menu.add(new JSeparator());

		//=======================================================================
		//=======================================================================
		{
			item = new JMenuItem("Properties...");
			item.setName("PROPERTIES");
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, keyModifier));
			item.getAccessibleContext().setAccessibleDescription("Edit properties of selected item");
			item.setMnemonic('i');

			imgLocation = "com/valranix/alliance/component/client/images/16x16.gif";
			imageURL = this.getClass().getClassLoader().getResource(imgLocation);

			if (imageURL != null) {  //image found
				item.setIcon(new ImageIcon(imageURL));
			}

			item.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Passes the target, which may be null, and the view point read at click
						// time.
						client.setPropertiesFromDialog(aGO, getViewX(), getViewY());
					}
				}
			);
			item.setEnabled(client.isSingleSelection());
			menu.add(item);
		}

		//=====================================================================
		//METHOD FOR ADDING DEBUG OPTIONS
		//=====================================================================
		if (MessageHandler.getDebugLevel()>0) {
			// The debug level is checked on every menu build, so changing it affects the next
			// popup.
			menu.addSeparator();
			// imageURL still holds the result of the last icon lookup, in the Properties block, so
			// the Debug submenu shows that icon when it was found.
			JMenu debugMenu = createDebugMenu(aGO, imageURL);
			menu.add(debugMenu);
		}

		return menu;
	}

	/**
	 * Builds one of two sets of items. With no target it offers workspace-wide toggles, storage
	 * compaction and dumps; with a target it offers two diagnostics about that object. A null
	 * imageURL leaves the submenu without an icon.
	 */
	public JMenu createDebugMenu(final GFGO aGO, URL imageURL) {

		JMenu submenu = new JMenu("Debug");
		JMenuItem submenuitem;
		submenu.getPopupMenu().setLightWeightPopupEnabled(false);
		submenu.setName("DEBUG");
		submenu.getAccessibleContext().setAccessibleDescription("Select debug option");

		if (imageURL != null) {  //image found
			submenu.setIcon(new ImageIcon(imageURL));
		}

		submenu.setMnemonic('g');
		submenu.setEnabled(true);

		if (aGO == null) {

			// Show object IDs
			submenuitem = new JCheckBoxMenuItem("Show Obect IDs");
			// The check box's initial state comes from client.getShowObjectIDs below, and each
			// toggle passes the new state straight to setShowObjectIDs.
			submenuitem.setName("SHOW OBJECT IDS");
			submenuitem.getAccessibleContext().setAccessibleDescription("Show Object IDs");
			submenuitem.setMnemonic('I');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
					client.setShowObjectIDs(item.getState());
				}
			}
			);

			((JCheckBoxMenuItem) submenuitem).setState(client.getShowObjectIDs());
			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenu.add(new JSeparator());

			// Garbage collection
			submenuitem = new JMenuItem("Compact Storage");
			submenuitem.setName("GARBAGE_COLLECT");
			submenuitem.getAccessibleContext().setAccessibleDescription("Compact storage");
			submenuitem.setMnemonic('C');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Asks every registered workspace server to run gc. A RemoteException from one
					// server is swallowed so the loop continues with the rest, and the client's
					// own gc runs last regardless.
					Collection workspaceServers = WorkspaceServerManager.getWorkspaceServers();
					Iterator i = workspaceServers.iterator();
					while (i.hasNext()) {
						try {
							WorkspaceServer wss = (WorkspaceServer) i.next();
							wss.gc();
						} catch (RemoteException re) {
							// ignore any errors here
						}
					}
					client.gc();
				}
			}
			);
			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenu.add(new JSeparator());

			submenuitem = new JMenuItem("Dump Workspace Server");
			submenuitem.setName("DUMP_Workspace_SERVER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump workspace server");
			submenuitem.setMnemonic('S');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Each dump item passes a short code to client.dump. A RemoteException is
						// reported through MessageHandler.error and the menu stays usable.
						client.dump("ws");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenu.add(new JSeparator());

			submenuitem = new JMenuItem("Dump Activity Manager");
			submenuitem.setName("DUMP_ACTIVITY_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump activity manager");
			submenuitem.setMnemonic('A');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("am");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Bean Manager");
			submenuitem.setName("DUMP_BEAN_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump bean manager");
			submenuitem.setMnemonic('B');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("bm");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Clipboard");
			submenuitem.setName("DUMP_CLIPBOARD");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump contents of clipboard");
			submenuitem.setMnemonic('l');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("cb");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Language Manager");
			submenuitem.setName("DUMP_LANGUAGE_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump language manager");
			submenuitem.setMnemonic('J');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("lam");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Link Manager");
			submenuitem.setName("DUMP_LINK_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump link manager");
			submenuitem.setMnemonic('L');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("lm");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Object Manager");
			submenuitem.setName("DUMP_OBJECT_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump object manager");
			submenuitem.setMnemonic('O');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("om");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Object Manager OIDs ONLY");
			submenuitem.setName("DUMP_OBJECT_MANAGER_OIDS");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump object manager OIDs");
			submenuitem.setMnemonic('Z');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("oi");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Remote Resource Manager");
			submenuitem.setName("DUMP_RESOURCE_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump resource manager");
			submenuitem.setMnemonic('R');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("rrm");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Type Manager");
			submenuitem.setName("DUMP_TYPE_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump type manager");
			submenuitem.setMnemonic('T');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("tm");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump View Manager");
			submenuitem.setName("DUMP_VIEW_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump view manager");
			submenuitem.setMnemonic('V');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("vm");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);

			submenuitem.setEnabled(true);
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Workflow Manager");
			submenuitem.setName("DUMP_WORKFLOW_MANAGER");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump workflow manager");
			submenuitem.setMnemonic('G');
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						client.dump("wm");
					} catch (RemoteException re) {
						MessageHandler.error(re);
					}
				}
			}
			);
			submenuitem.setEnabled(true);
			submenu.add(submenuitem);
		}
		else {
			// Available only when there is a target, so aGO is non-null inside these two
			// listeners.
			submenuitem = new JMenuItem("Dump GUI Hierarchy");
			submenuitem.setName("DUMP_GUI_HIERARCHY");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump GUI Hierarchy");
			submenuitem.setEnabled(true);
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Prints a header, then the starting component and each of its ancestors, one
					// line each, tagged Swing for a JComponent and AWT otherwise. A hosted object
					// starts from its host component; any other object first adds a line naming
					// its class, then starts from its manager's canvas.
					MessageHandler.outputMessage(null, "GUI Hierarchy:", 1, "Debug Message", null, 1, 0, false, false);
					Component c;
					if (aGO instanceof GFHostGO) {
						c = ((GFHostGO) aGO).getHostComponent();
					}
					else {
						MessageHandler.outputMessage(null, "[" + aGO.getClass() + "] (GFGO)", 1, "Debug Message", null, 1, 0, false, false);
						c = aGO.getManager().getCanvas();
					}
					// The walk stops when getParent returns null, at the top of the component
					// hierarchy.
					while (c != null) {
						String swingOrAWT = c instanceof JComponent ? " (Swing)" : " (AWT)";
						MessageHandler.outputMessage(null, (c.getClass() + swingOrAWT), 1, "Debug Message", null, 1, 0, false, false);
						c = c.getParent();
					}
				}
			});
			submenu.add(submenuitem);

			submenuitem = new JMenuItem("Dump Selection Information");
			submenuitem.setName("DUMP_SELECTION");
			submenuitem.getAccessibleContext().setAccessibleDescription("Dump Selection Information");
			submenuitem.setEnabled(true);
			submenuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Collects the lines for one dialog; JOptionPane shows each array element
						// as its own line.
						List messageList = new Vector();
						Component c;
						if (aGO instanceof GFHostGO) {
							c = ((GFHostGO) aGO).getHostComponent();
						}
						else {
							c = aGO.getManager().getCanvas();
						}
						messageList.add("Component: "+MessageHandler.leafName(c.getClass().getName(),'.'));
						ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
						// With no adapter the method returns after collecting only the component
						// line, so no dialog appears.
						if (ca == null) {
							//this component does not use adapters
							return;
						}
						// Each OID is shown as the leaf of its object class name followed by its
						// external form.
						OID referenceOID = ca.getObjectReferenceOID();
						OID modelOID = ca.getModelOID();
						OID viewOID = ca.getObjectViewOID();
						messageList.add("  Reference: "+MessageHandler.leafName(referenceOID.getObjectClassName(),'.')+" ("+referenceOID.toExternalForm()+")");
						messageList.add("  Model: "+MessageHandler.leafName(modelOID.getObjectClassName(),'.')+" ("+modelOID.toExternalForm()+")");
						messageList.add("  View: "+MessageHandler.leafName(viewOID.getObjectClassName(),'.')+" ("+viewOID.toExternalForm()+")");

						// The dialog is parented to the component found above, so it is positioned
						// relative to that component.
						JOptionPane.showMessageDialog(c, messageList.toArray(), "Selection Information", JOptionPane.INFORMATION_MESSAGE);
					}
					catch (RemoteException ex) {
						MessageHandler.error(ex);
					}
				}
			});
			submenu.add(submenuitem);
		}


		return submenu;
	}

	/**
	 * Callback for Graphic Tool: create a context popup menu to be displayed.
	 *
	 * @param anEvent  Tool event used to create the menu.
	 */
	public void toolNeedsMenu(GFJPopupMenuToolEvent anEvent) {
		GFDrawingMouseEvent mouseEvent = anEvent.getMouseEvent();

		// Recording the click here makes later paste, duplicate and properties actions use the
		// clicked point instead of the canvas centre. The values persist until the next popup.
		this.viewX = mouseEvent.getViewX();
		this.viewY = mouseEvent.getViewY();

		// A hit on a selection handle targets the handle's owner; otherwise the target is the
		// object under the pointer, or null on empty canvas.
		GFHandle handle = mouseEvent.getGraphicObjectHandle();
		GFGO aGO;
		if (handle != null) {
			aGO = handle.getOwner();
		}
		else {
			aGO = mouseEvent.getGraphicObject();
		}

		// A click on empty canvas clears the selection, which matches the null target the standard
		// menu then receives.
		if (aGO == null) {
			GFDrawingManager mgr = mouseEvent.getManager();
			if (mgr != null) {
				mgr.unselectAll();
			}
		}

		/*
		 * Check first to see if someone else has already created the menu.
		 */
		JPopupMenu menu = anEvent.getMenu();

		// The adapter's own menu is consulted only for a click on an object's body when no menu
		// exists yet. A handle click or an empty-canvas click goes straight to the standard menu,
		// and the adapter's result is cast, so it must be a JPopupMenu.
		if (menu == null && aGO != null && handle == null) {
			/* Ask the component adapter of the object for its own context menu. */
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
			if (ca != null) {
				menu = (JPopupMenu) ca.getContextMenu();
			}
		}

		if (menu == null) {
			// Fallback: a fresh standard menu built for this target.
			menu = createMenu(aGO);
		}

		anEvent.setMenuOnce(menu);
	}


	/**
	 * Retrieve menu item from given menu with given item name.
	 *
	 * @param menu      Menu to retrieve item from.
	 * @param itemName  Name of item to retrieve.
	 * @return  Retrieved item.
	 */
	public JMenuItem getMenuItem(JPopupMenu menu, String itemName) {
		// getSubElements lists only the menu's direct MenuElement children, so separators are
		// skipped and items inside submenus are not searched. PASTE_VIEW or BRING_TO_FRONT
		// therefore return null, while a submenu such as ORDER is found because a JMenu is a
		// JMenuItem.
		MenuElement[] elements = menu.getSubElements();

		for (int i = 0; i < elements.length; i++) {
			JMenuItem menuItem = (JMenuItem) elements[i];
			// Matches the exact, case-sensitive name given to setName, so the iconify item must be
			// looked up as "Iconify". itemName must not be null, and the first match wins.
			if (itemName.equals(menuItem.getName())) {
				return menuItem;
			}
		}

		// Reached when no top-level item carries the requested name.
		return null;
	}

}
