package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.component.accessor.PropertyAccessor;
import com.valranix.alliance.component.client.workflow.IconPanel;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.util.AllianceImageUtil;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DPoint;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * A drop target listener for the tool palette: it either adds dropped
 * workflow nodes to a workflow category, or replaces the icon of a workflow
 * node, a workflow category or an icon panel.
 * <ul>
 * <li> Alliance clipboard lists are accepted. <li> Direct drops from a file
 * system (from a file manager) are accepted for a single file. <li> A
 * "text/uri-list" is accepted only if there is a single URL in the list.
 * <li> Drops for "application/x-java-url" are accepted. <li> Image flavors
 * are accepted. <li> PICT images are accepted and converted to JPEG.
 * </ul>
 */
public class AllianceGFToolPaletteDTListener implements DropTargetListener {
	
	/**
	 * The icon target is chosen in this order: the workflow node OID, then the category, then the
	 * icon panel.
	 */
	protected WorkflowManager wm;
	protected WorkflowNodeCategory workflowCategory;
	protected OID workflowNodeOID;
	protected boolean acceptWorkflowNodes;
	protected IconPanel iconPanel = null;

	/**
	 * Used only for icon replacement: wm stays null and workflow nodes are not accepted.
	 */
	public AllianceGFToolPaletteDTListener(IconPanel iconPanel) {
		this.iconPanel = iconPanel;
	}


	/**
	 * Constructs a droplistener that will handle clipboard objects and replace
	 * the tool palette icon.
	 */
	public AllianceGFToolPaletteDTListener(WorkflowManager wm,
			WorkflowNodeCategory workflowCategory) {
		this(wm, workflowCategory, null, true);
	}

	/**
	 * Constructs a droplistener that will replace the tool palette icon.
	 * Specify whether this listener is to handle workflow nodes dropped as
	 * clipboard objects.
	 */
	public AllianceGFToolPaletteDTListener(WorkflowManager wm,
			WorkflowNodeCategory workflowCategory, boolean acceptWorkflowNodes) {
		this(wm, workflowCategory, null, acceptWorkflowNodes);
	}

	/**
	 * Constructs a droplistener that will handle clipboard objects and replace
	 * the tool palette icon. If a workflow node OID is specified, that icon will
	 * be replaced. If a workflow category is specified, that category icon will
	 * be replaced.
	 */
	public AllianceGFToolPaletteDTListener(WorkflowManager wm,
			WorkflowNodeCategory workflowCategory, OID workflowNodeOID) {
		this(wm, workflowCategory, workflowNodeOID, true);
	}

	/**
	 * Constructs a droplistener that will replace the tool palette icon.
	 * Specify whether this listener is to handle workflow nodes dropped as
	 * clipboard objects.
	 */
	public AllianceGFToolPaletteDTListener(WorkflowManager wm,
			WorkflowNodeCategory workflowCategory, OID workflowNodeOID,
			boolean acceptWorkflowNodes) {
		this.wm = wm;
		this.workflowCategory = workflowCategory;
		this.workflowNodeOID = workflowNodeOID;
		this.acceptWorkflowNodes = acceptWorkflowNodes;
	}

	/**
	 * Every drag is accepted here; the data flavors are checked only in drop.
	 */
	protected boolean dragOK(DropTargetDragEvent dtde) {
		return true;
	}

	/**
	 * The drag has just entered the tool. Check to see if the user is even
	 * allowed to drop on a tool.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		if (dragOK(dtde))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	/*
	 * Dragging over the tool; check whether the tool will accept the drop.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		if (dragOK(dtde))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	/*
	 * User has just changed the drop action by pushing a modifier key. Check to
	 * see if the tool still accepts the drop.
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
		// The drop is accepted only when the source offers copy and the user action is copy or
		// move; it is always accepted as a copy.
		if ((dtde.getSourceActions() & DnDConstants.ACTION_COPY) > 0
				&& (dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) > 0)
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * The user has just dropped some data on the tool. Each data flavor is
	 * tried in turn: clipboard lists, images, URLs (URI lists, Java URLs and
	 * single files) and PICT images. The first flavor that can be handled
	 * completes the drop.
	 */
	public void drop(DropTargetDropEvent dtde) {
		List clipboardList;
		Image image;
		URL aURL;
		DataFlavor[] flavors;
		DataFlavor flavor;
		boolean dropAccepted;

		// Flavors are tried in this order. The first one that is handled completes the drop; one
		// that cannot be read moves on to the next.
		flavors = DnDUtil.getUniqueDataFlavors(dtde.getCurrentDataFlavors());

		dropAccepted = false;
		flavorLoop: for (int i = 0; i < flavors.length; i++) {
			flavor = flavors[i];
			// Accept it on the first drop.
			if (flavor.isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList")) {
				clipboardList = null;

				// acceptDrop must precede getTransferData, and it is called only once even when
				// several flavors are tried.
				if (!dropAccepted) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					dropAccepted = true;
				}

				try {
					clipboardList = (List) dtde.getTransferable().getTransferData(flavor);
				} catch (Exception e) {
					continue flavorLoop;
				}

				List nodeCBList = new ArrayList(clipboardList.size());

				/*
				 * First check to see if they are dropping something other than a
				 * workflow node on the palette. If so, replace the existing
				 * palette icon.
				 */
				if (clipboardList.size() == 1) {
					ClipboardObject clipboardObject = (ClipboardObject) clipboardList.get(0);

					try {
						OID anOID = clipboardObject.getObjectReferenceOID().getResolvedObjectOID();
						
						if (acceptWorkflowNodes && anOID.isObjectInstanceOf("com.valranix.alliance.component.workflow.node.WorkflowNode")) { 
							nodeCBList.add(clipboardObject);
						} else {
							
							PropertyAccessor accessor = anOID.getObjectPropertyAccessor();
							if (accessor.hasGetProperty("icon", Icon.class)) {
								ImageIcon icon = (ImageIcon) accessor.getPropertyByName("icon");

								if (workflowNodeOID != null) {
									WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
									workflowNode.setIcon(icon);
								} else {
									if (workflowCategory != null) {
										workflowCategory.setPaletteIcon(icon);
									} else {
										iconPanel.setIcon(icon);
									}
								}

								dtde.dropComplete(true);
								return;
							} else {
								continue flavorLoop;
							}						
						}
					} catch (Exception e) {
						MessageHandler.error(e);
						dtde.dropComplete(false);
						return;
					}
				}

				// Lists with more than one item are only ever handled as node additions.
				if (!acceptWorkflowNodes) {
					dtde.dropComplete(true);
					return;
				}

				/*
				 * Next check all of the items in the clipboard to be sure they
				 * are all workflow nodes.
				 */
				if (nodeCBList.size() == 0) {
					try {
						Iterator itr = clipboardList.iterator();
						while (itr.hasNext()) {
							ClipboardObject clipboardObject = (ClipboardObject) itr.next();
							OID aWorkflowNodeOID = clipboardObject.getObjectReferenceOID().getResolvedObjectOID();
							if (!aWorkflowNodeOID.isObjectInstanceOf("com.valranix.alliance.component.workflow.node.WorkflowNode")) {
								dtde.dropComplete(true);
								return;
							}
							nodeCBList.add(clipboardObject);
						}
					} catch (ClassNotFoundException e) {
						dtde.dropComplete(true);
						return;
					} catch (RemoteException e) {
						dtde.dropComplete(true);
						return;
					}
				}

				if (nodeCBList.size() > 1) {
					// Sort the list into palette row order
					Collections.sort(nodeCBList, new Comparator() {
						public int compare(Object o1, Object o2) {
							ClipboardObject co1 = (ClipboardObject) o1;
							ClipboardObject co2 = (ClipboardObject) o2;
							GF2DPoint worldOffset1 = (GF2DPoint) co1.getLocator();
							GF2DPoint worldOffset2 = (GF2DPoint) co2.getLocator();
							float rowHeight = 32.0F;
							int row1 = (int) (worldOffset1.y / rowHeight); // rows in the palette are 32 pixels high
							int row2 = (int) (worldOffset2.y / rowHeight);
							if (row1 == row2)
								return (int) (worldOffset1.x - worldOffset2.x);
							else
								return row1 - row2;
						}

						public boolean equals(Object obj) {
							return getClass().isInstance(obj);
						}
					});
				}

				if (workflowNodeOID != null) {
					Object[] message = {
							"This operation cannot be undone.",
							"Do you want to replace this palette item?" };
					// Only "Yes" (index 0) continues; closing the dialog counts as No.
					int response = JOptionPane.showOptionDialog(dtde.getDropTargetContext().getComponent(), message, "Replace Palette Item", 
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { "Yes", "No" }, "Yes");
					if (response != JOptionPane.YES_OPTION) {
						dtde.dropComplete(true);
						return;
					}
				}

				try {
					ViewManager vm = wm.getWorkspace().getViewManager();
					String categoryName = workflowCategory.getName();

					LoginSessionManager loginManager = (LoginSessionManager) AllianceProperties.get("loginManager");
					Principal creator = loginManager.getPrincipalForWorkspaceID(vm.getWorkspaceID());
					// viewArgs is shared by all nodes; "copyOfView" is overwritten for each node
					// that has a view.
					Map viewArgs = new ObjectProps(creator);
					int nerrors = 0, nadded = 0;
					List errorMessages = new Vector();

					Iterator itr = nodeCBList.iterator();
					while (itr.hasNext()) {
						// A RemoteException on one node is counted and the loop goes on. A
						// WorkflowManagerException stops the remaining additions and skips the
						// removal.
						try {
							ClipboardObject clipboardObject = (ClipboardObject) itr.next();
							OID aWorkflowNodeOID = clipboardObject.getObjectReferenceOID().getResolvedObjectOID();
							WorkflowNode workflowPaletteNode = wm.addWorkflowNode(categoryName, aWorkflowNodeOID);
							OID aWorkflowNodeViewOID = clipboardObject.getObjectViewOID();
							if (aWorkflowNodeViewOID != null) {
								viewArgs.put("copyOfView", aWorkflowNodeViewOID);
								vm.addView(workflowPaletteNode.getOID(), viewArgs);
							}
							nadded++;
						} catch (RemoteException e) {
							errorMessages.add(e.toString());
							nerrors++;
						}
					}
					// The replaced node is removed only after at least one new node was added to
					// the category.
					if (nadded > 0 && workflowNodeOID != null) {
						wm.removeWorkflowNodeFromCategory(categoryName,
								workflowNodeOID);
					}

					if (nerrors > 0) {
						MessageHandler.information(nerrors
								+ " error(s) adding workflow node(s) to category. "
								+ "Message(s): " + errorMessages.toString());
					}
				} catch (WorkflowManagerException e) {
					MessageHandler.error(e);
				} catch (RemoteException e) {
					MessageHandler.error(e,
							"Operation failed -- no nodes were added to category");
				}

				dtde.dropComplete(true);
				return;
			}

			// Is it an image data flavor?
			if (flavor.isMimeTypeEqual(DataFlavor.imageFlavor)) {
				image = null;
				if (!dropAccepted) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					dropAccepted = true;
				}
				try {
					image = (Image) dtde.getTransferable().getTransferData(flavor);
					// A native macOS image is converted to a BufferedImage before it is wrapped in
					// an ImageIcon.
					if (image.getClass().getName().equals("apple.awt.CImage"))
						image = AllianceImageUtil.toBufferedImage(image);
				} catch (Exception e) {
					continue flavorLoop;
				}
				try {
					ImageIcon icon = new ImageIcon(image);
					if (workflowNodeOID != null) {
						WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
						workflowNode.setIcon(icon);	
					} else {
						if (workflowCategory != null) {
							// The category keeps its name, description and deletable flag; only
							// the icon changes.
							wm.updateWorkflowNodeCategory(workflowCategory
									.getName(), workflowCategory.getName(),
									icon, workflowCategory.getDescription(),
									new Boolean(workflowCategory.isDeletable()));
						} else {
							iconPanel.setIcon(icon);
						}
					}
				} catch (RemoteException e) { 
					MessageHandler.error(e);
					dtde.dropComplete(false);
					return;
				}
				dtde.dropComplete(true);
				return;
			}

			// Now check to see if its a URL or a list of URLs
			aURL = null;
			if (flavor.isMimeTypeEqual("text/uri-list")) // text/uri-list
			{
				if (!dropAccepted) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					dropAccepted = true;
				}
				try {
					Reader reader = flavor.getReaderForText(dtde
							.getTransferable());
					BufferedReader breader = new BufferedReader(reader);
					String line;
					// Comment lines are skipped. A second URL resets aURL to null and stops
					// reading, so only single-URL lists go on.
					while ((line = breader.readLine()) != null) {
						if (line.startsWith("#"))
							continue;
						if (aURL != null) {
							aURL = null;
							break;
						}
						aURL = new URL(line);
					}
				} catch (Exception e) // Just try the next one
				{
					continue flavorLoop;
				}
			} else if (flavor.isMimeTypeEqual("application/x-java-url")) // TYPE_JAVA_URL
			{
				if (!dropAccepted) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					dropAccepted = true;
				}
				try {
					aURL = (URL) dtde.getTransferable().getTransferData(flavor);
				} catch (Exception e) // Just try the next one
				{
					continue flavorLoop;
				}
			} else if (flavor.equals(DataFlavor.javaFileListFlavor))// javaFileListFlavor
			{
				if (!dropAccepted) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					dropAccepted = true;
				}
				try {
					List fileList = (List) dtde.getTransferable().getTransferData(flavor);
					// Exactly one dropped file is required.
					if (fileList.size() != 1)
						continue flavorLoop;
					File aFile = (File) fileList.get(0);
					aURL = aFile.toURL();
				} catch (Exception e) // Just try the next one
				{
					continue flavorLoop;
				}
			}

			// A null URL here means no usable URL, and the PICT check is tried next.
			if (aURL != null) {
				ImageIcon icon;

				// Now finally, to use the URL... check
				try {
					// The content type is checked before loading, so a non-image URL moves on to
					// the next flavor.
					if (!aURL.openConnection().getContentType().startsWith("image/")) // Just try next one
						continue flavorLoop;

					// Normal handling of images
					image = AllianceImageUtil.createImage(aURL);

					// use the URL which created the image as the description
					icon = new ImageIcon(image, aURL.toExternalForm());
					// An icon with no width or height means the image could not be loaded.
					if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0)
						continue flavorLoop;
				} catch (Exception e) // Ignore and try next one
				{
					continue flavorLoop;
				}

				// Finally, apply the icon.
				try {
					if (workflowNodeOID != null) {
						WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
						workflowNode.setIcon(icon);
					} else {
						if (workflowCategory != null) {
							wm.updateWorkflowNodeCategory(workflowCategory
									.getName(), workflowCategory.getName(),
									icon, workflowCategory.getDescription(),
									new Boolean(workflowCategory.isDeletable()));
						} else {
							iconPanel.setIcon(icon);
						}
					}
				} catch (RemoteException e) {
					MessageHandler.error(e);
				}
				dtde.dropComplete(true);
				return;
			}

			// A PICT image is converted to a temporary JPEG file, from which
			// the icon is loaded; the temporary file is deleted afterwards.
			if (flavor.isMimeTypeEqual("image/x-pict")) {
				if (!dropAccepted) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					dropAccepted = true;
				}
				InputStream is = null;
				File outFile = null;
				try {
					is = (InputStream) dtde.getTransferable().getTransferData(flavor);
					
					outFile = AllianceImageUtil.convertPictInputStreamToJpeg(is);

					// ImageIcon loads the image while being constructed, so the temporary file can
					// be deleted afterwards.
					ImageIcon icon = new ImageIcon(outFile.toURL());

					if (workflowNodeOID != null) {
						WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
						workflowNode.setIcon(icon);
					} else {
						if (workflowCategory != null) {
							wm.updateWorkflowNodeCategory(workflowCategory
									.getName(), workflowCategory.getName(),
									icon, workflowCategory.getDescription(),
									new Boolean(workflowCategory.isDeletable()));
						} else {
							iconPanel.setIcon(icon);
						}
					}

				} catch (Exception e) {
					MessageHandler.error(e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
					if (outFile != null)
						outFile.delete();
				}
				dtde.dropComplete(true);
				return;
			}

		} // Next flavor

		// No flavor matched, so the drop was never accepted.
		if (!dropAccepted)
			dtde.rejectDrop();

		dtde.dropComplete(false);
	}

}
