package com.valranix.alliance.component.client.gf.tool.swing;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.tool.swing.GFJPopupMenuTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * An extension to the <CODE>GFJPopupMenuTool</CODE> which offers added keyboard support for the pop-up menu
 * 
 */
public class AllianceJPopupMenuTool extends GFJPopupMenuTool 
{
	/** Key listener to detect and handle keyboard entries for the popup menu*/
	final KeyListener popupKeyboardListener = new KeyAdapter() {

		/**
		 * Get the next enabled child item of the menu
		 */
		private MenuElement nextEnabledChild(MenuElement [] e, int fromIndex) {
			// Null entries and disabled components are skipped; null means no enabled child at or
			// after fromIndex.
			int c = e.length;
			for(int i = fromIndex; i < c; i++) {
				if(e[i] != null) {
					Component comp = e[i].getComponent();
					if(comp != null && comp.isEnabled())
						return e[i];
				}
			}
			return null;
		}

		/**
		 * Get the previous enabled child item of the menu
		 */
		private MenuElement previousEnabledChild(MenuElement [] e, int fromIndex) {
			// A fromIndex of -1 returns null at once.
			for(int i = fromIndex; i >= 0; i--) {
				if(e[i] != null) {
					Component comp = e[i].getComponent();
					if(comp != null && comp.isEnabled())
						return e[i];
				}
			}
			return null;
		}

		/**
		 * Cancel the popup menu and visibility
		 */
		private void cancelAction() {
			MenuSelectionManager.defaultManager().clearSelectedPath();
		}

		/**
		 * Handle a 'return' key press
		 */
		private void returnAction() {
			MenuElement [] path = MenuSelectionManager.defaultManager().getSelectedPath();
			if(path.length > 0) {
				MenuElement lastElement = path[path.length - 1];

				// Enter on a submenu opens it by appending its popup to the path rather than
				// clicking it.
				if(lastElement instanceof JMenu) {
					MenuElement [] newPath = new MenuElement[path.length + 1];
					System.arraycopy(path, 0, newPath, 0, path.length);
					newPath[path.length] = ((JMenu) lastElement).getPopupMenu();
					MenuSelectionManager.defaultManager().setSelectedPath(newPath);
				} else if(lastElement instanceof JMenuItem) {
					// The selection is cleared first so the popup closes before the item's action
					// runs; the item is then disarmed for the next showing.
					MenuSelectionManager.defaultManager().clearSelectedPath();
					((JMenuItem) lastElement).doClick(0);
					((JMenuItem) lastElement).setArmed(false);
				}
			}	  	
		}		

		/**
		 * Select the previous menu item
		 */
		private void selectPreviousAction() {
			MenuElement [] currentSelection = MenuSelectionManager.defaultManager().getSelectedPath();
			if(currentSelection.length > 1) {
				MenuElement parent = currentSelection[currentSelection.length - 2];
				MenuElement [] childs = parent.getSubElements();
				int c = childs.length; 					 
				for(int i = 0; i < c; i++) {
					if(childs[i] == currentSelection[currentSelection.length - 1]) {
						// At the first child this passes -1, which finds nothing and falls through
						// to wrap from the end.
						MenuElement nextChild = previousEnabledChild(childs, i - 1);
						// If the current item is the only enabled one, the wrap finds it again and
						// the selection stays put.
						if(nextChild == null)
							nextChild = previousEnabledChild(childs, childs.length - 1);						

						if(nextChild != null)
						{
							// Only the last path element is replaced, so the chain of parents
							// stays the same.
							currentSelection[currentSelection.length - 1] = nextChild;
							MenuSelectionManager.defaultManager().setSelectedPath(currentSelection);
						}
						return;
					}
				}
			}
		}	

		/**
		 * Select the next menu item
		 */
		private void selectNextAction() {
			MenuElement [] currentSelection = MenuSelectionManager.defaultManager().getSelectedPath();
			if(currentSelection.length > 1) {
				MenuElement parent = currentSelection[currentSelection.length - 2];
				MenuElement [] childs = parent.getSubElements();
				int c = childs.length; 
				for(int i=0; i<c; i++) {
					if(childs[i] == currentSelection[currentSelection.length - 1]) {
						// At the last child this passes the array length, which finds nothing and
						// wraps to the start.
						MenuElement nextChild = nextEnabledChild(childs, i+1);
						if(nextChild == null)
							nextChild = nextEnabledChild(childs, 0);
						
						if(nextChild != null)
						{
							currentSelection[currentSelection.length - 1] = nextChild;
							MenuSelectionManager.defaultManager().setSelectedPath(currentSelection);
						}
						return;
					}
				}
			}
		}

		/**
		 * Handle keypress actions
		 */
		private void keyTypedAction(int keyCode) {
			MenuElement [] path = MenuSelectionManager.defaultManager().getSelectedPath();

			if(path.length > 1) {
				MenuElement parent = path[path.length - 2];
				MenuElement [] childs = parent.getSubElements();
				int c = childs.length;
				for(int i = 0; i < c; i++) {					
					// Each child's component is cast to JMenuItem, and the key code is compared
					// with its mnemonic; the first child that matches wins and nothing further is
					// scanned.
					if(((JMenuItem) childs[i].getComponent()).getMnemonic() == keyCode) {
						if(childs[i] instanceof JMenu) {
							MenuElement [] newPath = new MenuElement[path.length + 1];
							System.arraycopy(path, 0, newPath, 0, path.length);
							newPath[path.length] = ((JMenu) childs[i]).getPopupMenu();
							MenuSelectionManager.defaultManager().setSelectedPath(newPath);
						} else if(childs[i] instanceof JMenuItem) {
							MenuSelectionManager.defaultManager().clearSelectedPath();
							((JMenuItem) childs[i]).doClick(0);
							((JMenuItem) childs[i]).setArmed(false);
						}
						return;
					}
				}
			}
		}

		/**
		 * All keyboard events are forwarded here.
		 */
		public void keyReleased(KeyEvent evt) {
			JPopupMenu menu = (JPopupMenu) evt.getSource();
			if(!menu.isEnabled())
				return;
			// Mnemonics are matched on release, while Enter and the arrows act on press.
			keyTypedAction(evt.getKeyCode());
			evt.consume();
		}

		/**
		 * All keyboard events are forwarded here.
		 */
		public void keyPressed(KeyEvent evt) {
			JPopupMenu menu = (JPopupMenu) evt.getSource();
			switch(evt.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				if(menu.isEnabled())
					returnAction();
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
				if(menu.isEnabled())
					selectPreviousAction();
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_KP_DOWN:
				if(menu.isEnabled())
					selectNextAction();
				break;
			case KeyEvent.VK_ESCAPE:
				// Escape closes the menu even when it is disabled.
				cancelAction();	
				break;
			default:
				break;
			}			
			// Every key is consumed, including ones with no action here.
			evt.consume();
		}	
	};
	
	public AllianceJPopupMenuTool() {
		super();
	}

	public AllianceJPopupMenuTool(JPopupMenu aMenu) {
		super(aMenu);
	}

	/**
	 * Handle popup menu triggers in order to show the appropriate menu.
	 *
	 * @param anEvent the <CODE>GFDrawingMouseEvent</CODE> that triggered this call
	 */
	protected void processPopupTrigger(GFDrawingMouseEvent anEvent) {
		// A background menu, when set, takes precedence over asking the trigger for one.
		visibleMenu = backgroundMenu;
		if(visibleMenu == null)
			visibleMenu = triggerNeedsMenuEvent(anEvent);
		if(visibleMenu != null) {
			Component canvas = getManager().getCanvas();

			parent = SwingUtilities.getAncestorOfClass(JComponent.class, canvas);
			if(parent != null) {
				JRootPane rootPane = SwingUtilities.getRootPane(parent);
				// Walks outward through nested root panes; the outermost one with a visible glass
				// pane becomes the parent, so the menu is shown above that glass pane.
				while(rootPane != null) {
					if(rootPane.getGlassPane().isVisible())
						parent = rootPane;
					rootPane = (JRootPane) SwingUtilities.getAncestorOfClass(JRootPane.class, rootPane);				
				}
			}
			
			// Created for each trigger; it detaches itself when the menu closes, so each trigger
			// adds it exactly once.
			{
				popupMenuListener = new PopupMenuListener() {
					public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
						// empty
					}
					public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
						if(visibleMenu != null) {
							visibleMenu.removePopupMenuListener(this);

							GFDrawingManager mgr = getManager();
							if(mgr != null) {
								GFDrawingCanvas canvas = mgr.getCanvas();
								if(canvas != null) {
									canvas.requestFocus(); 
								}
							}
							
							visibleMenu.removeKeyListener(popupKeyboardListener);
							visibleMenu = null;
							complete();
						}
					}
					public void popupMenuCanceled(PopupMenuEvent evt) {
						// empty
					}
				};
			}
			visibleMenu.addPopupMenuListener(popupMenuListener);

			// The menu is not shown here; it waits for the next press or click on the canvas and
			// opens at that event's position.
			if(popupMouseListener == null) {
				popupMouseListener = new MouseInputAdapter() {
					public void popupMouseMenu(MouseEvent evt) {
						Component canvas = (Component) evt.getSource();
						// Removed on first use so a press followed by its click does not show the
						// menu twice.
						canvas.removeMouseListener(this);
						if(visibleMenu != null) {
							visibleMenu.addKeyListener(popupKeyboardListener);
							
	  						visibleMenu.show(parent, evt.getX(), evt.getY());
	  						visibleMenu.requestFocus();
						}
						// The field is cleared once the menu is shown, so a later trigger must
						// compute it again.
						parent = null;
					}

					public void mousePressed(MouseEvent evt) {
						popupMouseMenu(evt);
					}

					public void mouseClicked(MouseEvent evt) {
						popupMouseMenu(evt);
					}
				};
			}
			canvas.addMouseListener(popupMouseListener);

			anEvent.setHandled(true);
		}
	}

    /**
     * Put up the popup menu centered on the provided graphic object
     *
     * @param aGO the <CODE>GFGO</CODE> to popup over
     */
    public void popupMenuFor(GFGO aGO) {
    	popupMenuFor(aGO, aGO.displayCenter());
    }

    /**
     * Put up the popup menu appropriate for the graphic object at the specified World point.
     *
     * @param aGO the <CODE>GFGO</CODE> to get the menu for
     * @param pt the <CODE>GF2DPoint</CODE> (in World coordinates) to position the menu
     */ 
    public void popupMenuFor(GFGO aGO, GF2DPoint pt) {
    	popupMenuFor(aGO, pt.x, pt.y);
    }
    /**
     * Put up the popup menu appropriate for the graphic object at the specified View point.
     *
     * @param aGO the <CODE>GFGO</CODE> to get the menu for
     * @param pt the <CODE>Point</CODE> (in View coordinates) to position the menu
     */
    public void popupMenuFor(GFGO aGO, Point pt) {
    	// Point has int fields, so this goes straight to the View-space overload without
    	// conversion.
    	popupMenuFor(aGO, pt.x, pt.y);
    }

    /**
     * Put up the popup menu appropriate for the graphic object at the specified World point.
     * The coordinates are converted to View space before the menu is shown.
     *
     * @param aGO the <CODE>GFGO</CODE> to get the menu for
     * @param x the x component of the coordinates (in World space)
     * @param y the y component of the coordinates  (in World space)
     */
    public void popupMenuFor(GFGO aGO, float x, float y) {
	    GFDrawingManager mgr = aGO.getManager();
	    // World coordinates are converted to View coordinates before the menu is positioned.
	    Point viewpt = mgr.worldToView(x, y);
	    popupMenuFor(aGO, viewpt);
    }

    /**
     * Put up the popup menu appropriate for the graphic object at the specified View point.
     * The events coordinates passed used to create a fake <CODE>MouseEvent</CODE>
     *
     * @param aGO the <CODE>GFGO</CODE> to get the menu for
     * @param x the x component of the coordinates (in View space)
     * @param y the y component of the coordinates (in View space)
     */
    public void popupMenuFor(GFGO aGO, int x, int y) {
    	GFDrawingManager mgr = aGO.getManager();
	    GFDrawingCanvas canvas = mgr.getCanvas();

	    visibleMenu = backgroundMenu;
	    if(visibleMenu == null)
	    	visibleMenu = triggerNeedsMenuEvent(new GFDrawingMouseEvent(mgr, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_MASK, x, y, 1, false)));
		if(visibleMenu != null) {
			Container parent = SwingUtilities.getAncestorOfClass(JComponent.class, canvas);
			if(parent != null) {
				JRootPane rootPane = SwingUtilities.getRootPane(parent);
				while(rootPane != null) {
					if(rootPane.getGlassPane().isVisible())
						parent = rootPane;
					rootPane = (JRootPane) SwingUtilities.getAncestorOfClass(JRootPane.class, rootPane);				
				}
			}
			
			// The listener lives in the field shared with processPopupTrigger, so each entry
			// point installs its own close handling every time it shows the menu.
			{
				popupMenuListener = new PopupMenuListener() {
					public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
						// empty
					}
					public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
						visibleMenu.removePopupMenuListener(this);
						GFDrawingManager mgr = getManager();
						if(mgr != null) {
							deactivated(mgr);
							GFDrawingCanvas canvas = mgr.getCanvas();
							if(canvas != null) {
								canvas.requestFocus(); 
							}
						}
						visibleMenu.removeKeyListener(popupKeyboardListener);
						visibleMenu = null;
					}
					public void popupMenuCanceled(PopupMenuEvent evt) {
						// empty
					}
				};
			}
			visibleMenu.addPopupMenuListener(popupMenuListener);
						
			// Paired with deactivated when the menu closes; unlike a mouse trigger, the menu is
			// shown immediately.
			activated(mgr);
			visibleMenu.addKeyListener(popupKeyboardListener);
	  		visibleMenu.show(parent, x, y);
	  		visibleMenu.requestFocus();
		}
    }
}
