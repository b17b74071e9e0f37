package com.valranix.alliance.component.client;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.OrganizerAdapterImpl;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertySheetManager;
import com.valranix.alliance.component.client.swing.AllianceRootPane;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.transferable.AllianceTransferable;
import com.valranix.alliance.component.client.transferable.ClipboardObject;
import com.valranix.alliance.component.client.transferable.GFDrawingManagerDnDUtil;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import net.jini.core.lookup.ServiceID;

/**
 * Root pane for one client view. It builds the status area, sets the frame title from the current
 * workspace, and runs the Z-order, clipboard, duplicate and repeat-insert commands on the
 * selection of getManager().
 */
public class AllianceClient extends AllianceRootPane 
{
	/** Product info */
	protected static AllianceProductInfo productInfo = new AllianceProductInfo();
	/** Applet background or default frame background */
	protected static Color defaultAppletBackground;
	
    /**
     * Null means no workspace is open. setTitleForWorkspace then shows the "<None>" title.
     */
    protected OID<? extends ObjectReference> rootRefOID  = null;
	protected JLabel statusField = new JLabel();
	protected JLabel userField = new JLabel();
	
	// Clipboard for all applet instances
	private static Transferable clipboardTransferable;

	private int workspaceDialogType = 3; 
	String workspaceDialogTitle = "Open or Create Workspace"; 

	/** An applet instance can remember the last tool it created. */
	protected GFCreationTool lastTool = null;
	
	protected void createStatusArea() {
		// Set up user and status field areas
		userField.setBackground(defaultAppletBackground);
		userField.setText("");
		Icon userIcon = new ImageIcon(createOSIImage("com/valranix/alliance/component/client/", "images/ViewUsersIcon16.gif").getImage());
		userField.setIcon(userIcon);
		userField.setToolTipText("Users for this view");
		// The minimum sizes let the divider move to the far edges: 20 keeps the user icon visible,
		// and 1 lets the status text collapse almost fully.
		userField.setMinimumSize(new Dimension(20,1));
		statusField.setBackground(defaultAppletBackground);
		statusField.setText("");
		statusField.setMinimumSize(new Dimension(1,1));
		JSplitPane splitPane =
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userField, statusField);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		// The divider starts at 20, the user field's minimum width, so at first only the icon
		// shows on the left. setLastDividerLocation(100) is the position the one-touch buttons
		// restore to.
		splitPane.setDividerLocation(20);
		splitPane.setLastDividerLocation(100);
		splitPane.setPreferredSize(new Dimension(130, 28));
		splitPane.setDividerSize(10);
		setStatus(splitPane);
  }
  
	/**
     * Return the JFrame containing this applet or application, or null if there is none.
     * 
     * @return the JFrame
     */
	public JFrame getJFrame() {
		// Walks up the parent chain and stops at the first JFrame. The result is null when no
		// ancestor is a JFrame, and callers must allow for that.
		Container parent;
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
			setTitle(null);
		} else {
			try {
				// Each blank name falls back to the matching ID. A workspace "Plans" on server
				// "main" gives the title "<product name> - Plans on main". Any RemoteException
				// gives the "<None>" title instead of a partial one.
				Workspace workspace = rootRefOID.getResolvedObjectOID().getObjectWorkspace();
                String workspaceName = workspace.getWorkspaceName();
                if ((workspaceName == null) || (workspaceName.length() == 0)) {
                    workspaceName = rootRefOID.getObjectWorkspaceID().toString();
                }
                String serverName = workspace.getWorkspaceServer().getWorkspaceServerName();
                if ((serverName == null) || (serverName.length() == 0)) {
                    serverName = rootRefOID.getObjectWorkspace().getWorkspaceServer().getWorkspaceServerID().toString();
                }
				setTitle(workspaceName + " on " + serverName);
			} catch (RemoteException ex) {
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
			// The icon is set again on every title change. Nothing happens at all when there is no
			// enclosing JFrame.
			frame.setIconImage(createOSIImage("com/valranix/alliance/component/client/", "images/icon_spirals.gif").getImage());
			if (title == null) {
                title = "<None>";
            }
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
			
	        // Example status text: groups {"a","b"} gives Locating workspaces for groups "a"
	        // "b"... and a null or empty array gives Locating workspaces...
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
				
    		statusField.setText(sb.toString());

    		// Null from the chooser means the user cancelled. It is passed through, and only the
    		// status text changes.
    		Workspace workspace = WorkspaceChooser.openOrCreateWorkspace(getJFrame(), workspaceDialogTitle, workspaceDialogType);
    		if (workspace == null)
    			statusField.setText("Workspace not opened");
    		else
    			statusField.setText("Opened workspace \"" + workspace.getWorkspaceName() + "\"");
            return workspace;
    	} catch (IOException ex) {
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
	    // Advances the iterator at most once, so the check is constant time and true for zero or
	    // one selected GO.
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
        // This must be read before getPropertySheet, so the icon is set only when this call is the
        // one that first obtains a sheet. A null targetGO means the drawing's own properties are
        // shown.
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
        // The last call is for theGOs[0], so that GO ends up frontmost among the selection.
        for (int i = theGOs.length - 1; i >= 0; --i)
            mgr.bringToFront((GF2DGO) theGOs[i]);
    }
    
    /**
     * Bring all selected GOs forward (Z order).
     */
    public void bringForward() {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
        // Forward order. Each selected GO moves up one step independently.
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
        // Forward order, so the last GO in the selection's iteration order ends up rearmost.
        Iterator i = selectedGOs.iterator();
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
        // Reverse order, mirroring bringToFront.
        for (int i = theGOs.length - 1; i >= 0; --i)
            mgr.sendBackward((GF2DGO) theGOs[i]);
    }
    
    /**
     * True only for a GFHostGO whose host component implements Iconifiable.
     */
    public boolean canIconify(GFGO aGO) {
		boolean canIconify = false;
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
        	if (c instanceof Iconifiable) {
				isIconified = ((Iconifiable)c).isIconified();
			}
        }
		return isIconified;
	}
	
	/**
	 * For any other GO this is a no-op, so callers should check canIconify first.
	 */
	public void setIconified(GFGO aGO, boolean iconified) {
        if (aGO instanceof GFHostGO) {
        	Component c = ((GFHostGO)aGO).getHostComponent();
        	if (c instanceof Iconifiable) {
				((Iconifiable)c).setIconified(iconified);
			}
        }
	}

    /**
     * With nothing selected, the world port origin moves opposite to the increment. xincr 10 takes
     * origin x from 100 to 90, so the content appears to shift right by 10.
     */
    public void translateBy(float xincr, float yincr, boolean constrain) {
        GFDrawingManager mgr = getManager();
        Collection selectedGOs = mgr.getSelectedGOs();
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
                    // The location constraint is switched on only around this one translate and
                    // then switched off again.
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
        mgr.selectAll(mgr.getChildren());
    }
    
	public void cut() {
    	// Copy must run before the delete so the clipboard holds the selection before it is
    	// removed.
    	copy();
    	basicDelete();
	}

	/**
	 * Test if the clipboard is empty.
     * @return <tt>true</tt> if the clipboard is empty; <tt>false</tt> otherwise
	 */	
	public boolean isClipboardEmpty() {
		// Reads the system clipboard, not the shared static field. Any content with at least one
		// flavor counts as non-empty, even data from other programs.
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
		// The system clipboard is cleared only when a transferable from this class is held.
		// Foreign contents are left alone.
		if (clipboardTransferable != null) {
			clipboardTransferable = null;
			GFDrawingManagerDnDUtil.clearSystemClipboard();
		}
	}
	
	/**
	 * Copy the selection to the system clipboard.
	 */
	public synchronized void copy() {
		clipboardTransferable = GFDrawingManagerDnDUtil.transferSelectionForCopy(getManager());

        ClipboardOwner clipboardOwner = new ClipboardOwner() {
			// Instance variable to hold old clipboard transferable
            final Transferable oldClipboardTransferable = clipboardTransferable;

			/**
			 * Try to clear the data associated with a clipboard transferable.
			 */
            public void lostOwnership(Clipboard clipboard, Transferable contents) {
                if (oldClipboardTransferable instanceof AllianceTransferable) {
                    ((AllianceTransferable)oldClipboardTransferable).clear();
                }
            }
        };
		
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.setContents(clipboardTransferable, clipboardOwner);
	}

    public String getRepeatInsertDescription() {
        // Empty string, never null, when nothing has been created yet.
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
			new CreationToolRunner(lastTool, getManager(), x, y, true, 1);
		} catch (GFException e) {
        }
	}
	
	public boolean canDuplicate() {
        GFDrawingManager mgr = getManager();
		// False for an empty selection. Every selected GO must have an adapter and be either
		// copyable or a Link. A single failure or remote error makes the whole result false.
		Set selectedGOs = mgr.getSelectedGOs();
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
		// Only the first flavor is checked. Any non-Alliance content counts as pasteable here.
		if (!flavors[0].isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList"))
			return true;
		// Coerce the system clipboard data into a java.util.List object for the paste(List)
		List clipboardList = null;
		try {
			clipboardList = (List)transferable.getTransferData(flavors[0]);
		} catch (Exception e) {
			clipboardList = null;
		}
		// An unreadable or empty Alliance list cannot be pasted.
		if (clipboardList == null || clipboardList.size() == 0)
			return false;

        try {
            ServiceID workspaceID = getWorkspaceID();
            Iterator i = clipboardList.iterator();
            while (i.hasNext()) {
                ClipboardObject co = (ClipboardObject)i.next();
                // Entries without a locator are skipped. Every other entry must be copyable into
                // the current workspace.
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
		// Unlike canPaste, foreign content is rejected. Only a readable, non-empty Alliance list
		// qualifies.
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
		// An empty list falls through the loop and returns false.
		if (clipboardList == null)
			return false;

		Iterator i = clipboardList.iterator();
		while (i.hasNext()) {
			try {
				ClipboardObject co = (ClipboardObject)i.next();
				if (co.getLocator() == null)
					continue;
				OID clipboardObjectReferenceOID = co.getObjectReferenceOID();
				ViewManager vm = clipboardObjectReferenceOID.getObjectWorkspace().getViewManager();
			  	Set objectViewOIDs = vm.getViews(clipboardObjectReferenceOID);
			  	// Only the first view the set's iterator yields is checked for each reference. The
			  	// result is true as soon as one is an OrganizerView.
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
        GFDrawingManager mgr = getManager();
        GFDrawing drawing = mgr.getDrawing();

		// An empty selection does nothing.
		Set selectedGOs = mgr.getSelectedGOs();
		if (selectedGOs.isEmpty())
			return;
		GF2DPoint center = GFDrawingManagerDnDUtil.getCenterOfSelectedGOs(selectedGOs);
		// The originals are unselected so that the select listeners leave only the new copies
		// selected.
		mgr.unselectAll(selectedGOs);
		
		// Create views for nodes first
		List<GF2DGO> linkGOs = new ArrayList<GF2DGO>();
		// Maps each original object reference OID to its copy's reference OID. The second pass
		// uses it to rewire links.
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
	        	OID newObjectOID = objectOID.copyObject();
                OrganizerAdapterImpl orgca =
                    (OrganizerAdapterImpl)ComponentAdapterImpl.getComponentAdapterForComponent(drawing);

                String caClassName = objectView.getComponentAdapterClassName();
                
				ObjectProps viewArgs = new ObjectProps(orgca.getViewPrincipal());
				viewArgs.put("deepCopyOfView", objectViewOID);
				ComponentAdapterImpl newca = orgca.newChildForComponentAdapter(caClassName, newObjectOID, viewArgs);
		        GFCreationTool viewTool = newca.getViewCreationTool();
		        GF2DPoint aGOPoint = aGO.displayLeftTop();
		        // Each copy keeps its offset from the selection centre. A centre of (50,50) and a
		        // left-top of (40,60) give a world offset of (-10,10), which is converted to view
		        // units and added to (x,y).
		        GF2DDimension worldOffset = new GF2DDimension(aGOPoint.x - center.x, aGOPoint.y - center.y);
		        Dimension viewOffset = drawing.worldToView(worldOffset);
		        Point viewPoint = new Point(x + viewOffset.width, y + viewOffset.height);
				viewTool.addCreationToolListener(new GFCreationToolAdapter() {
					public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
						anEvent.getGraphicObject().select();
					}
				});
				new CreationToolRunner(viewTool, mgr, viewPoint.x, viewPoint.y, false);
				// This entry is added only after the view is created. If any step above throws,
				// the error is reported, the loop continues, and links to that node are skipped
				// later.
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
                OID newSourceRefOID = (OID)refOIDMap.get(sourceRefOID);
                OID newTargetRefOID = (OID)refOIDMap.get(targetRefOID);
                // A link is copied only when both of its ends were copied in this same call.
                if (newSourceRefOID == null || newTargetRefOID == null)
                    continue;
            
                Map<String, Object> modelArgs = new HashMap<String, Object>();
                modelArgs.put("sourceObjectOID", newSourceRefOID);
                modelArgs.put("targetObjectOID", newTargetRefOID);
                // The original link is passed along with the new ends as a creation argument.
                modelArgs.put("fromLink", linkOID);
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
}
