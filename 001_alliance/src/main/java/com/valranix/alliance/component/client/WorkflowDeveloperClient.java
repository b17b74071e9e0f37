/*
 * Desktop client for building workflows. It adds a dockable palette whose tabs mirror the workflow
 * node categories held by the palette workspace's workflow manager, and a Workflow menu whose
 * dialogs create, import, modify, query and browse workflow activities and edit their source.
 * updateToolPalette points the listener accessor at the workflow manager, and the manager's events
 * then call updateWorkflowCategoriesAndTools. That method rebuilds every category tab and node
 * tool and records them in workflowNodeCategoryToGFToolCategoryMap. The two context-menu listeners
 * read that map back to find which category or node a right-click refers to, and send edits to the
 * workflow manager, whose events then redraw the palette. doCommand handles the importworkflow and
 * runworkflow commands on the Swing event thread, and importWorkflow parses XML files, including
 * ones unpacked from zip or jar archives, on a background thread.
 */
package com.valranix.alliance.component.client;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.WorkflowManagerListenerAccessorImpl;
import com.valranix.alliance.component.client.awt.AllianceBorderLayout;
import com.valranix.alliance.component.client.gf.go.event.ContextPopupMenuToolAdapter;
import com.valranix.alliance.component.client.gf.tool.AllianceConnectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.event.AnnotationConnectionToolAdapter;
import com.valranix.alliance.component.client.gf.tool.event.LinkConnectionToolAdapter;
import com.valranix.alliance.component.client.swing.AllianceGFToolPaletteViewer;
import com.valranix.alliance.component.client.swing.SplashScreen;
import com.valranix.alliance.component.client.swing.plaf.BasicToolBarUI;
import com.valranix.alliance.component.client.transferable.AllianceGFToolPaletteDTListener;
import com.valranix.alliance.component.client.workflow.ActivityCategoryListPanel;
import com.valranix.alliance.component.client.workflow.ActivityQueryPanel;
import com.valranix.alliance.component.client.workflow.ActivitySourceCodePanel;
import com.valranix.alliance.component.client.workflow.ContentPanel;
import com.valranix.alliance.component.client.workflow.ManageWorkflowActivityCategoriesPanel;
import com.valranix.alliance.component.client.workflow.WorkflowActivityPanel;
import com.valranix.alliance.component.client.workflow.WorkflowBrowserPanel;
import com.valranix.alliance.component.client.workflow.WorkflowChooser;
import com.valranix.alliance.component.client.workflow.WorkflowChooserPanel;
import com.valranix.alliance.component.client.workflow.WorkflowNodeCategoryPanel;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogPanel;
import com.valranix.alliance.component.client.workflow.WorkflowNodePanel;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowXMLImporter;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityInfoNameComparator;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workflow.event.WorkflowManagerListenerAdapter;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFPanningGrabTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.event.GFPaletteAdapter;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFToolEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.accessibility.AccessibleContext;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WorkflowDeveloperClient
     extends AllianceClient {
     
   private static final long serialVersionUID = -4798396530820306481L;
   
   static {
      // Product identity and the concrete client class are set when this class loads, so they are
      // in place before main hands control to clientMain; the short product name feeds the splash
      // screen and the one-line replies that doCommand writes.
      productInfo = new AllianceProductInfo() {
         private static final long serialVersionUID = 0L;
            {
            productID = "flowspace";
            productName = "FlowSpace Workflow Developer";
            shortProductName = "FlowSpace";
            productURLString = "http://www.flowspace-vendor.example/products/flowspace";
            }
         };
      clientClass = WorkflowDeveloperClient.class;
   }
      
   // The implementation of the workflow  accessor.
   protected WorkflowManagerListenerAccessorImpl workflowManagerAccessorImpl;
      
   // Map of WorkflowNodeCategory to GFToolCategory instances
   protected AllianceDoubleHashMap<WorkflowNodeCategory,GFToolCategory> workflowNodeCategoryToGFToolCategoryMap = null;
       
   // PopupMenu for Workflow Categories
   protected JPopupMenu categoryPopupMenu = null;
   
   // The tabbed main palette viewer container.
   protected AllianceGFToolPaletteViewer paletteToolBar = null;
   
   /**
    * Builds the palette's category context menu afresh each time it opens: an Add item first, then
    * Modify and Delete items only when the selected tab maps back to a workflow node category
    * through workflowNodeCategoryToGFToolCategoryMap. Each action goes to the workflow manager;
    * the palette itself is redrawn later by paletteWorkflowManagerListener when the manager
    * reports the change.
    */
   protected final PopupMenuListener categoryPopupMenuListener = new PopupMenuListener() {
      
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
      
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }
      
      // Returns early when the palette workspace has no workflow manager or the manager cannot be
      // reached, reporting the remote failure in the latter case.
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
         JFrame parentFrame = getJFrame();
         WorkflowManager wm = null;
         try {
            wm = paletteWorkspace.getWorkflowManager();
            if (wm == null) {
               return;
            }
         } catch (RemoteException ex) {
            MessageHandler.error(parentFrame, ex);
            return;
         }
         // The following declaration is necessary for the inner class
         // listeners to have an effectively immutable "wm" reference.
         final WorkflowManager workflowManager = wm;
         
         JPopupMenu menu = (JPopupMenu) e.getSource();
         // Each opening appends its own items, so the menu is emptied first to keep items from
         // earlier openings from piling up.
         menu.removeAll();
                  
         // Always offer a menu item to add a category.
         JMenuItem item = new JMenuItem("Add A Workflow Node Category ...");
         item.setName("ADD_CATEGORY");
         AccessibleContext accessContext = item.getAccessibleContext();
         accessContext.setAccessibleDescription("Add a workflow node category.");
         // Add opens a modal dialog seeded only with the manager; the new category's name,
         // description, icon and deletable flag come from the panel after OK.
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Create a new WorkflowNodeCategoryPanel and add it to the dialog
               WorkflowNodeCategoryPanel contentPanel = new WorkflowNodeCategoryPanel();
               Map<String, Object> propertyMap = new HashMap<String, Object>();
               propertyMap.put("wm", workflowManager);
               contentPanel.setPropertyMap(propertyMap);
               
               // Change the font on the OK button to the same as that used by JOptionPane in this LAF.
               JButton okButton = new JButton("OK");
               okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
               // The OK button is passed to JOptionPane as a component rather than a string, so
               // JOptionPane does not close the dialog when it is pressed; its own listener below
               // disposes the dialog only after the manager accepts the change and leaves it open
               // with an error message otherwise. Cancel is a plain string option and closes the
               // dialog as usual.
               JOptionPane optionPane =
                  new JOptionPane(contentPanel,
                     JOptionPane.PLAIN_MESSAGE,
                     JOptionPane.DEFAULT_OPTION,
                     null,
                     new Object[] { okButton, "Cancel" });
                     
               // Modal, so setVisible at the end of this handler blocks until OK succeeds or the
               // user cancels.
               final JDialog dialog = optionPane.createDialog(parentFrame, "Create a New Workflow Node Category");
               dialog.setSize(450,250);
               dialog.setModal(true);
               dialog.setResizable(true);
               
               okButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     try {
                        // loadPropertyMap copies the panel's field values into its property map
                        // before they are read back by key.
                        contentPanel.loadPropertyMap();
                        Map newPropertyMap = contentPanel.getPropertyMap();
                        String categoryName = (String) newPropertyMap.get("categoryName");
                        String categoryDescription = (String) newPropertyMap.get("categoryDescription");
                        Icon categoryIcon = (Icon) newPropertyMap.get("categoryIcon");
                        Boolean categoryDeletable = (Boolean) newPropertyMap.get("categoryDeletable");
                        
                        // This monitors the addition of node category so when successful
                        // the palette tool bar can open the pane with the new node category.
                        paletteWorkflowManagerListener.addedCategoryName = categoryName;
                        // addedCategoryName is set before the call so that
                        // workflowNodeCategoryAdded in the listener can recognise the event this
                        // addition produces and select the new tab.
                        workflowManager.addWorkflowNodeCategory(categoryName, categoryIcon, categoryDescription, categoryDeletable);
                        dialog.dispose();
                      } catch (WorkflowManagerException ex) {
                        MessageHandler.error(dialog, ex.getMessage());
                      } catch (RemoteException ex) {
                       // A remote failure shows the message of its cause when one is wrapped,
                       // otherwise its own message; the same pattern recurs in the dialogs below.
                       MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
                      }
                  }
               });
               
               dialog.setVisible(true);
            }
         });
         item.setEnabled(true);
         menu.add(item);
         
         // If a category is selected, then add menu
         // items for "Modify" and "Delete"
         GFToolCategory toolCategory = paletteToolBar.getSelectedToolCategory();
         // Without a selected tab only the Add item is offered.
         if (toolCategory == null) {
            return;
         }
         // Reverse lookup from the selected tab to the category it was built from. The map is null
         // until the first rebuild and the fixed Selection tab never gets an entry, so both cases
         // end here with only Add in the menu.
         WorkflowNodeCategory wnc = (workflowNodeCategoryToGFToolCategoryMap == null)
            ? null
            : workflowNodeCategoryToGFToolCategoryMap.getKeyForValue(toolCategory);
         if (wnc == null) {
            return;
         }
         // The current values are captured as finals so the Modify dialog can be pre-filled and
         // the update can still name the category by its old name when the user renames it.
         final String categoryName = wnc.getName();
         final String categoryDescription = wnc.getDescription();
         final Icon categoryIcon = wnc.getPaletteIcon();
         final Boolean categoryDeletable = new Boolean(wnc.isDeletable());
         if (categoryName == null) {
            return;
         }
         
         item = new JMenuItem("Modify Workflow Node Category \"" + categoryName + "\"");
         item.setName("Edit_CATEGORY");
         accessContext = item.getAccessibleContext();
         accessContext.setAccessibleDescription("Modify a workflow node category.");
         // Modify pre-fills the panel with the captured values; after OK,
         // updateWorkflowNodeCategory receives the old name as the key plus all four new values,
         // so a rename and other edits go through one call.
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                  // Create a new WorkflowNodeCategoryPanel and add it to the dialog
                  WorkflowNodeCategoryPanel contentPanel = new WorkflowNodeCategoryPanel();
                  Map<String, Object> propertyMap = new HashMap<String, Object>();
                  propertyMap.put("wm", workflowManager);
                  propertyMap.put("categoryName", categoryName);
                  propertyMap.put("categoryDescription", categoryDescription);
                  propertyMap.put("categoryIcon", categoryIcon);
                  propertyMap.put("categoryDeletable", categoryDeletable);
                  
                  contentPanel.setPropertyMap(propertyMap);
                  
                  // Change the font on the OK button to the same as that used by JOptionPane in this LAF.
                  JButton okButton = new JButton("OK");
                  okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
                  JOptionPane optionPane =
                     new JOptionPane(contentPanel,
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.DEFAULT_OPTION,
                        null,
                        new Object[] { okButton, "Cancel" });
                        
                  final JDialog dialog = optionPane.createDialog(parentFrame, "Modify a New Workflow Node Category");
                  dialog.setSize(450,250);
                  dialog.setModal(true);
                  dialog.setResizable(true);
                  
                  okButton.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        try {
                           contentPanel.loadPropertyMap();
                           Map newPropertyMap = contentPanel.getPropertyMap();
                            String newCategoryName = (String) newPropertyMap.get("categoryName");
                           
                           String newCategoryDescription = (String) newPropertyMap.get("categoryDescription");
                           Icon newCategoryIcon = (Icon) newPropertyMap.get("categoryIcon");
                           Boolean newCategoryDeletable = (Boolean) newPropertyMap.get("categoryDeletable");
                           workflowManager.updateWorkflowNodeCategory(categoryName, newCategoryName, newCategoryIcon, newCategoryDescription, newCategoryDeletable);
                           dialog.dispose();
                        } catch (WorkflowManagerException ex) {
                           MessageHandler.error(dialog, ex.getMessage());
                        } catch (RemoteException ex) {
                           MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
                        }
                     }
                  });
               
                  dialog.setVisible(true);
               }
            });
            item.setEnabled(true);
            menu.add(item);

            item = new JMenuItem("Delete Workflow Node Category \"" + categoryName + "\"");
            item.setName("DELETE_CATEGORY");
            accessContext = item.getAccessibleContext();
            accessContext.setAccessibleDescription("Delete the selected Workflow Node Category");
            // Delete asks for confirmation with No as the default button, then fetches the manager
            // again from paletteWorkspace rather than using the one captured when the menu opened.
            item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  // First show a dialog to confirm the destructive act
                  Object[] message = {
                     "This operation cannot be undone.",
                     "Do you want to complete this operation?" };
                  int response = JOptionPane.showOptionDialog(
                     getFrame(),
                     message,
                     "Delete",
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.QUESTION_MESSAGE,
                     null,
                     new Object[] {"Yes", "No" },
                     "No");
                  // With custom options the dialog returns the chosen option's index, so Yes at
                  // index 0 equals YES_OPTION (0); No gives 1 and closing the window gives
                  // CLOSED_OPTION, and neither removes anything.
                  if (response == JOptionPane.YES_OPTION) {
                     WorkflowManager wm = paletteWorkspace.getWorkflowManager();
                     wm.removeWorkflowNodeCategory(categoryName);
                  }
               } catch (WorkflowManagerException ex) {
                  MessageHandler.error(parentFrame, ex.getMessage());
               } catch (RemoteException ex) {
                  MessageHandler.information(parentFrame, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
               }
            }
         });
         // The Delete item is added in every case but enabled only when the manager reports the
         // category as deletable; if that check fails remotely the error is shown and the item
         // keeps the enabled state a new JMenuItem starts with.
         try {
            boolean deleteNodeCategoryEnabled = workflowManager.isWorkflowNodeCategoryDeletable(categoryName);
            item.setEnabled(deleteNodeCategoryEnabled);
         } catch (RemoteException ex) {
            MessageHandler.error(parentFrame, ex);
         }
         menu.add(item);
      }
   };
   
   /**
    * Context menu for a single node tool inside a category tab. It works only for tools built by
    * createWorkflowTools, which store the source node's OID under the model argument fromNode;
    * tools without that argument, such as those in the Selection tab, leave the menu empty. Node
    * data is read once when the menu opens and captured for the Delete, Modify and Properties
    * actions.
    */
   protected final PopupMenuListener nodePopupMenuListener = new PopupMenuListener() {
      
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
      
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }
      
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {       
         JPopupMenu menu = (JPopupMenu) e.getSource();
         menu.removeAll();
         
         // A missing category, a tool that is not an AllianceTool, or a tool without fromNode each
         // end here with the menu already cleared, so nothing is shown.
         GFToolCategory toolCategory = palette.getCategory();
         if (toolCategory == null) {
            return;
         }
         // Grab the context of the current tool at the point of click
         GFTool aTool = palette.getTool();
         if (!(aTool instanceof AllianceTool)) {
            return;
         }
         AllianceTool paletteTool = (AllianceTool) aTool;
         final OID<WorkflowNode> workflowNodeOID = (OID) paletteTool.getModelArgs().get("fromNode");
         if (workflowNodeOID == null) {
            return;
         }
         
         // Delete names the category together with the node OID, so the category is resolved here
         // from the tab; a tab not in the map also leaves the menu empty.
         WorkflowNodeCategory wnc = (workflowNodeCategoryToGFToolCategoryMap == null)
            ? null
            : workflowNodeCategoryToGFToolCategoryMap.getKeyForValue(toolCategory);
         if (wnc == null) {
            return;
         }
         final String categoryName = wnc.getName();
         if (categoryName == null) {
            return;
         }
         
         // Grab the context for these variables now, such that they are effectively immutable
         String label = null;
         String description = null;
         Icon icon = null;
         WorkflowNode node = null;
         // Each remote read can fail; a failure is reported and the values not yet read stay null,
         // and a null label selects the unlabelled menu texts below.
         try {
            node = workflowNodeOID.getObject();
            label = node.getLabel();
            description = node.getDescription();
            icon = node.getIcon();
         } catch (RemoteException ex) {
            MessageHandler.error(ex, "Problem getting node context");
         }
         WorkflowManager wm = null;
         try {
            wm = paletteWorkspace.getWorkflowManager();
         } catch (RemoteException ex) {
            MessageHandler.error(ex, "Problem getting palette Workflow Manager");
         }
         // Make them all final.
         final String nodeLabel = label;
         final String nodeDescription = description;
         final Icon nodeIcon = icon;
         final WorkflowNode workflowNode = node;
         final WorkflowManager workflowManager = wm;
         // e.g. a node labelled Review gives the item text Delete Workflow Node Item "Review".
         JMenuItem item = new JMenuItem(label == null ? "Delete Workflow Node Item" : ("Delete Workflow Node Item \"" + label + "\""));
         item.setName("DELETE_NODE");
         item.getAccessibleContext().setAccessibleDescription("Delete selected library node");
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  // First show a dialog to confirm the destructive act
                  Object[] message = {
                     "This operation cannot be undone.",
                     "Do you want to complete this operation?" };
                  int response = JOptionPane.showOptionDialog(
                     getFrame(),
                     message,
                     "Delete",
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.QUESTION_MESSAGE,
                     null,
                     new Object[] {"Yes", "No" },
                     "No");
                  if (response == JOptionPane.YES_OPTION) {
                     // The manager used for removal comes from the workspace that owns the node
                     // rather than from paletteWorkspace.
                     WorkflowManager wm = workflowNodeOID.getObjectWorkspace().getWorkflowManager();
                     wm.removeWorkflowNodeFromCategory(categoryName, workflowNodeOID);
                  }
               } catch (WorkflowManagerException ex) {
                  MessageHandler.error(getFrame(), ex);
                } catch (RemoteException ex) {
                  MessageHandler.error(getFrame(), ex);
               } 
            }
         });
         item.setEnabled(true);
         menu.add(item);
         item = new JMenuItem(label == null ? "Modify Workflow Node Item" : ("Modify Workflow Node Item \"" + label + "\""));
         item.setName("Edit_CATEGORY");
         AccessibleContext accessContext = item.getAccessibleContext();
         accessContext.setAccessibleDescription("Modify a workflow node item.");
         
         // Modify edits the node itself, not its category: the dialog is pre-filled with the
         // label, description and icon captured when the menu opened, and the node's setters are
         // called only for values that changed.
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               JFrame parent = getJFrame();
               
               WorkflowManager wm = null;
               try {
                  wm = paletteWorkspace.getWorkflowManager();
                  if (wm == null) {
                     return;
                  }
               } catch (RemoteException ex) {
                  MessageHandler.error(parent, ex);
                  return;
               }
               
               // Create a new WorkflowNodePanel and add it to the dialog
               WorkflowNodePanel contentPanel = new WorkflowNodePanel();
               Map<String, Object> propertyMap = new HashMap<String, Object>();
               propertyMap.put("wm", wm);
               propertyMap.put("label", nodeLabel);
               propertyMap.put("description", nodeDescription);
               propertyMap.put("icon", nodeIcon);
               contentPanel.setPropertyMap(propertyMap);
                     
               // Change the font on the OK button to the same as that used by JOptionPane in this LAF.
               JButton okButton = new JButton("OK");
               okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
               final JOptionPane optionPane =
                  new JOptionPane(contentPanel,
                     JOptionPane.PLAIN_MESSAGE,
                     JOptionPane.DEFAULT_OPTION,
                     null,
                     new Object[] { okButton, "Cancel" });
                     
               final JDialog dialog = optionPane.createDialog(parent, "Modify a New Workflow Node");
               dialog.setSize(450,250);
               dialog.setModal(true);
               dialog.setResizable(true);
                     
               okButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     try {
                        contentPanel.loadPropertyMap();
                        Map newPropertyMap = contentPanel.getPropertyMap();
                        String newLabel = (String) newPropertyMap.get("label");
                        String newDescription = (String) newPropertyMap.get("description");
                        Icon newIcon = (Icon) newPropertyMap.get("icon");
                        
                        // Each field is written only if it differs from the captured value,
                        // comparing references first so two nulls count as equal: old "A" and new
                        // "A" skip setLabel, while old "A" and new null call setLabel(null).
                        if (newLabel != nodeLabel && (newLabel == null || !newLabel.equals(nodeLabel))) {
                           workflowNode.setLabel(newLabel);
                        }
                        if (newDescription != nodeDescription && (newDescription == null || !newDescription.equals(nodeDescription))) {
                           workflowNode.setDescription(newDescription);
                        }
                        if (newIcon != nodeIcon && (newIcon == null || !newIcon.equals(nodeIcon))) {
                           workflowNode.setIcon(newIcon);
                        }
                        dialog.dispose();
                      } catch (WorkflowManagerException ex) {
                        MessageHandler.error(dialog, ex);
                      } catch (RemoteException ex) {
                        MessageHandler.error(dialog, ex);
                      }
                  }
               });
               
               dialog.setVisible(true);
            } 
         });
         item.setEnabled(true);
         menu.add(item);
         
         item = new JMenuItem("Set Node Activities/Properties...");
         item.setName("PROPERTIES");
         accessContext = item.getAccessibleContext();
         accessContext.setAccessibleDescription("Edit properties of selected item");
         // Properties shows the node's activities and properties panel in a message dialog with
         // only OK, wired to the node and manager captured when the menu opened; any failure,
         // including a node that could not be read, is reported instead of thrown.
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  WorkflowNodeDialogPanel gndp = new WorkflowNodeDialogPanel();
                  gndp.setWorkflowNode(workflowNode);
                  gndp.setWorkflowManager(workflowManager);
                  String title = "Activities / Properties - " + workflowNode.getLabel();
                  JOptionPane.showMessageDialog(WorkflowDeveloperClient.this, gndp, title, JOptionPane.PLAIN_MESSAGE);
               } catch (Exception exc) {
                  MessageHandler.error(exc);
               }
            }
         });
         item.setEnabled(true);
         menu.add(item);
      }
   };

   /**
    * Shared popup menus created in initNodeLibraryPaletteGUI; the listeners above refill them each
    * time they open.
    */
   protected JPopupMenu categoryToolPaletteMenu = null;
   protected JPopupMenu nodeToolPaletteMenu = null;
   
   @Override
   protected void initializeSplashScreen() {
      // The splash screen shows the short product name set in the static initializer.
      splashScreen = new SplashScreen(productInfo.getShortProductName(), true);
   }
   
   /**
    * Builds the dockable node-library toolbar that shows one tab per palette category, places it
    * at the edge named by toolbarConstraint and attaches the two context menus.
    * updateWorkflowCategoriesAndTools and createWorkflowTools use paletteToolBar and both popup
    * menus without null checks, so this must run before the first palette rebuild.
    */
   protected void initNodeLibraryPaletteGUI(GFToolPalette palette) {
      paletteToolBar = new AllianceGFToolPaletteViewer(palette);
      paletteToolBar.setUI(new BasicToolBarUI(true));
      // Categories added to the palette after this point, including the ones each rebuild adds,
      // get a tab through this listener, so the rebuild only has to add categories to the palette.
      palette.addToolPaletteListener(new GFPaletteAdapter() {
         public void toolCategoryAdded(GFPaletteCategoryEvent anEvent) {
            GFToolCategory category = anEvent.getCategory();
            paletteToolBar.addToolCategory(category);
         } 
      });
      // East or West docking gives a vertical bar; any other constraint, such as North or South,
      // gives a horizontal one.
      if (toolbarConstraint.equals("East") || toolbarConstraint.equals("West")) {
         paletteToolBar.setOrientation(JToolBar.VERTICAL);
      } else {
         paletteToolBar.setOrientation(JToolBar.HORIZONTAL);
      }
      paletteToolBar.setFloatable(true);
      paletteToolBar.setRollover(true);
      
      // One menu instance per kind is shared by every node tool and every category tab; the
      // listeners rebuild its items from the current selection each time it opens.
      nodeToolPaletteMenu = new JPopupMenu();
      nodeToolPaletteMenu.addPopupMenuListener(nodePopupMenuListener);
      categoryToolPaletteMenu = new JPopupMenu();
      categoryToolPaletteMenu.addPopupMenuListener(categoryPopupMenuListener);
      // Besides the per-tab registration done during each rebuild, the category menu is registered
      // under NO_TOOL_CATEGORY, which is the only registration present before the first rebuild.
      paletteToolBar.setPopupMenu(AllianceGFToolPaletteViewer.NO_TOOL_CATEGORY, categoryToolPaletteMenu);

      // Add the palette tool bar to the content pane.
      getContentPane().add(paletteToolBar, toolbarConstraint);
      
      // Repaint the frame when the palette tool bar is attached or detached.
      paletteToolBar.addAncestorListener(new AncestorListener() {
         public void ancestorAdded(AncestorEvent e) {
            if (e.getSource() == paletteToolBar) {
               getFrame().repaint();
            }
         }
         public void ancestorMoved(AncestorEvent e) {
         }
         public void ancestorRemoved(AncestorEvent e) {
            if (e.getSource() == paletteToolBar) {
               getFrame().repaint();
            }
         }
      });
      // When the toolbar is moved, keep track of the new location.
      getContentPane().addContainerListener(new ContainerAdapter() {
         @Override
         public void componentAdded(ContainerEvent evt) {
            // When the floatable toolbar is docked again the content pane receives it as a new
            // child; its layout constraint at that moment becomes the new toolbarConstraint and is
            // announced as the toolbarConstraint property. If the content pane's layout is not an
            // AllianceBorderLayout the cast fails and the stored constraint stays as it was.
            if (evt.getChild() == paletteToolBar) {
               Container cont = evt.getContainer();
               // This should never happen.
               try {
                  AllianceBorderLayout layout =
                     (AllianceBorderLayout) cont.getLayout();
                  Object oldConstraint = toolbarConstraint;
                  toolbarConstraint = layout.getLayoutConstraints(paletteToolBar);
                  firePropertyChange("toolbarConstraint", oldConstraint, toolbarConstraint);
               } catch (ClassCastException exc) {
                  // NOP
               }
            }
         }
      });
   }
   
   @Override
   protected void initPaletteGUI(GFToolPalette palette) {
      initMainToolBarGUI(palette);
      initNodeLibraryPaletteGUI(palette);
   }
   
   @Override
   public void setToolBarVisible(boolean visible) {
      // Before initNodeLibraryPaletteGUI runs there is no library toolbar, so only the inherited
      // toolbars are toggled.
      if (paletteToolBar != null) {
         if (visible) {
            paletteToolBar.setVisible(true);
            paletteToolBar.repaint();
         } else {
            paletteToolBar.setVisible(false);
         }
      } 
      super.setToolBarVisible(visible);
   }
   
   /**
    * Reacts to workflow manager events by rebuilding the whole palette: every handler except
    * workflowNodeCategoryAdded calls updateWorkflowCategoriesAndTools whatever node or category
    * changed. Remote failures during a rebuild are reported and otherwise dropped. The constructor
    * registers this listener with workflowManagerAccessorImpl.
    */
   public class PaletteWorkflowManagerListenerAdapter extends WorkflowManagerListenerAdapter {

      private static final long serialVersionUID = -8672303934926188272L;
      
      /**
       * Name of the category this client just asked the manager to add, written by the category
       * menu's Add action; empty when no addition is pending.
       */
      public String addedCategoryName = "";
      
      public PaletteWorkflowManagerListenerAdapter() {}
      
      @Override
      public void workflowNodeAdded(WorkflowManagerEvent gme) {
         try {
            updateWorkflowCategoriesAndTools();
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }
      }
      
      @Override
      public void workflowNodeRemoved(WorkflowManagerEvent gme) {
         try {
            updateWorkflowCategoriesAndTools();
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }
      }
      
      @Override
      public void workflowNodeChanged(WorkflowManagerEvent gme) {
         try {
            updateWorkflowCategoriesAndTools();
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }    
      }
      
      @Override
      public void workflowNodeCategoryAdded(WorkflowManagerEvent gme) {
         try {
            String wncName = gme.getWorkflowNodeCategoryName();
            // Only the addition this client requested triggers a rebuild and the selection of the
            // new tab; a category added under any other name is not acted on here.
            if (wncName.equals(addedCategoryName)) {
               updateWorkflowCategoriesAndTools();
               // The lookup key is built from the name alone with placeholder icon, description
               // and deletable flag, so the rebuilt tab is found only if the map matches keys on
               // that name; otherwise the selection is set to null.
               WorkflowNodeCategory wnc = new WorkflowNodeCategory(wncName, null, null, false);
               GFToolCategory tc = workflowNodeCategoryToGFToolCategoryMap.get(wnc);
               paletteToolBar.setSelectedToolCategory(tc);
               // Clearing the name means a later event for the same name does not rebuild or
               // reselect again.
               addedCategoryName = "";
            }
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }
      }
      
      @Override
      public void workflowNodeCategoryUpdated(WorkflowManagerEvent gme) {
         try {
            updateWorkflowCategoriesAndTools();
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }
      }
      
      @Override
      public void workflowNodeCategoryRemoved(WorkflowManagerEvent gme) {
         try {
            updateWorkflowCategoriesAndTools();
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }
      }
   }
   
   /**
    * Created along with the client; the constructor registers it with the accessor and the
    * category menu's Add action writes its addedCategoryName.
    */
   protected final PaletteWorkflowManagerListenerAdapter paletteWorkflowManagerListener =
      new PaletteWorkflowManagerListenerAdapter();
   
   /**
   * Construct the client.
   */
   public WorkflowDeveloperClient() {
      // Field initializers, including the one for paletteWorkflowManagerListener, run after
      // super() returns, so the listener exists when it is registered below. The accessor is
      // created without a target; updateToolPalette later points it at the palette workspace's
      // workflow manager.
      super();
      
      try {
         workflowManagerAccessorImpl = new WorkflowManagerListenerAccessorImpl();
         workflowManagerAccessorImpl.setResourceID(resourceID);
         workflowManagerAccessorImpl.addListener(paletteWorkflowManagerListener);
      } catch (RemoteException ex) {
         MessageHandler.error(ex);
      }
   }

   @Override
   protected void createContextPopupMenuListener() {
      // Context menus on the drawing come from ContextPopupMenuToolAdapter bound to this client;
      // doUpdateMenus also uses it to fill the Edit menu.
      contextPopupMenuListener = new ContextPopupMenuToolAdapter(this);
   }

   @Override
   public void doUpdateMenus() {
      // The flag is cleared before rebuilding, so several calls between two changes rebuild the
      // Edit menu once; its popup is emptied and refilled by the same listener that builds drawing
      // context menus.
      if (menuNeedsUpdate) {
         menuNeedsUpdate = false;
         if (editMenu != null) {
            JPopupMenu popup = editMenu.getPopupMenu();
            popup.removeAll();
            contextPopupMenuListener.createMenu(popup);
         }
      }
    }
   
    @Override
    protected void createPalette() {
       super.createPalette();
    }
                                                
    @Override
    protected void toolCompleted(GFToolEvent anEvent) {
      super.toolCompleted(anEvent);
    }

   @Override
   public void initPalette(GFToolPalette palette) {
      // Only the Selection category is set up here; the workflow node categories are added by
      // updateWorkflowCategoriesAndTools once a palette workspace is known.
      GFToolCategory c = createSelectionTools(palette);
      palette.addCategory(c);
      toolPrompts.put(c, "Select tool to pan workflow, add an annotation, or create a link");
   }
   
   @Override
   protected void updateToolPalette(GFDrawingManager mgr) {
      // The previous workspace is saved before the superclass may replace paletteWorkspace, so the
      // change test below can compare old and new.
      Workspace oldPaletteWorkspace = paletteWorkspace;
      super.updateToolPalette(mgr);
      
      // When the palette workspace changes, rebuild the workflow node
      // categories and tools from its workflow manager.
      if (paletteWorkspace != null && !paletteWorkspace.equals(oldPaletteWorkspace)) {
         // A null workspace, or the same workspace as before, leaves the categories as they are;
         // only a change to another workspace rebuilds them here.
         try {
            WorkflowManager wm = paletteWorkspace.getWorkflowManager();
            
            // Detach the listener accessor while the palette is rebuilt,
            // then attach it to the new workflow manager.
            workflowManagerAccessorImpl.setObject(null);
            // The rebuild reads the categories straight from the new manager, so it does not
            // depend on any events while the accessor has no target.
            updateWorkflowCategoriesAndTools();
            Accessor wmac = wm.getAccessor();
            workflowManagerAccessorImpl.setObject(wmac);
         } catch (RemoteException ex) {
            MessageHandler.error(ex);
         }
         return;
      }      
    }
    
    /**
     * Tears down and rebuilds every workflow node category tab: the tool categories recorded in
     * the map are removed from the palette and the map is cleared (or created on the first call),
     * then one tool category per manager category is added with its image, description, drop
     * target, context menu and node tools and recorded in the map. The tab selected before the
     * rebuild is reselected afterwards by matching its workflow category.
     */
    protected void updateWorkflowCategoriesAndTools() throws RemoteException {
      // Does nothing until both a palette workspace and a palette exist.
      if (paletteWorkspace == null || palette == null) {
         return;
      }
      // Updates are re-enabled in finally, so a remote failure part way through still leaves the
      // toolbar refreshing, showing only the categories built up to that point.
      paletteToolBar.setUpdateEnabled(false);
      try {
      WorkflowManager wm = paletteWorkspace.getWorkflowManager();
      
      // This attempts to keep the current node category selected
      // after the categories are rebuilt.
      boolean createFromScratch = false;
      WorkflowNodeCategory currentNodeCategory = null;
      // A null map marks the first build: there is nothing to remove and no earlier selection to
      // restore.
      if (workflowNodeCategoryToGFToolCategoryMap != null) {
         GFToolCategory currentToolCategory = paletteToolBar.getSelectedToolCategory();
         currentNodeCategory = workflowNodeCategoryToGFToolCategoryMap.getKeyForValue(currentToolCategory);
         
         // Convert the values into a set to avoid any duplicates.
         Set<GFToolCategory> toolCategories = new HashSet<GFToolCategory>(workflowNodeCategoryToGFToolCategoryMap.values());
         Iterator categoryItr = toolCategories.iterator();
         // Walk through the existing categories and remove them first.
         while (categoryItr.hasNext()) {
            GFToolCategory workflowToolsCategory = (GFToolCategory) categoryItr.next();
            palette.removeCategory(workflowToolsCategory);
         }
         workflowNodeCategoryToGFToolCategoryMap.clear();
      } else {
         createFromScratch = true;
         workflowNodeCategoryToGFToolCategoryMap = new AllianceDoubleHashMap<WorkflowNodeCategory,GFToolCategory>();
      }
      List workflowNodeCategories = wm.getWorkflowNodeCategories();
      Iterator itr = workflowNodeCategories.iterator();
      while (itr.hasNext()) {
         WorkflowNodeCategory wnc = (WorkflowNodeCategory) itr.next();
         // With no earlier selection the first category from the manager becomes the one to
         // select, e.g. categories [Review, Approve] with nothing selected end with Review's tab
         // selected. On the first build nothing is selected, since the restore step below is
         // skipped then.
         if (currentNodeCategory == null) {
            currentNodeCategory = wnc;
         }
         // The palette icon must be an ImageIcon; another Icon type throws ClassCastException,
         // which is not caught here, so the rebuild stops and the finally block re-enables
         // updates.
         ImageIcon imageIcon = (ImageIcon) wnc.getPaletteIcon();
         String description = wnc.getDescription();
         
         GFToolCategory gtc = new GFToolCategory();
         if (imageIcon != null) {
            gtc.setImage(imageIcon.getImage());
         }
         gtc.setDescription(description);
         palette.addCategory(gtc);
         
         // The drop target listener to accept objects dropped onto the tool category
         // and cause them to be added to the library.
         DropTargetListener dtListener = new AllianceGFToolPaletteDTListener(wm, wnc);
         // Copy drops onto the tab go to AllianceGFToolPaletteDTListener with this manager and
         // category; the DropTarget is created without a component and handed to the viewer for
         // this tab.
         DropTarget dt = new DropTarget(null, DnDConstants.ACTION_COPY, dtListener, true);
         this.paletteToolBar.setDropTarget(gtc, dt);
         this.paletteToolBar.setPopupMenu(gtc, this.categoryToolPaletteMenu);
         
         // Node tools are added to the category before it is recorded in the map.
         createWorkflowTools(wnc, gtc);
         workflowNodeCategoryToGFToolCategoryMap.put(wnc, gtc);
      }
      // The earlier selection is looked up among the new keys; if that category no longer exists
      // get returns null and the viewer's selection is not changed.
      if (!createFromScratch && currentNodeCategory != null) {
         GFToolCategory selectedGTC = workflowNodeCategoryToGFToolCategoryMap.get(currentNodeCategory);
         if (selectedGTC != null) {
            paletteToolBar.setSelectedToolCategory(selectedGTC);
         }
      }
      } finally {
      paletteToolBar.setUpdateEnabled(true);
      }
    }

   /**
    * Builds the fixed Selection category: a selection tool, a panning tool, text and audio
    * annotation tools, a link tool and a generic workflow node tool, each with an image and a
    * status prompt. The category is added to the palette here as well as returned, and the node
    * tool is passed to setLastTool.
    */
   @Override
   protected GFToolCategory createSelectionTools(GFToolPalette palette) {
      GFToolCategory c = new GFToolCategory();
      c.setImage(createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.tool.GFSelectionTool.gif"));
      c.setDescription("Selection");
      palette.addCategory(c);
      c.addTool(createSelectionTool());
      GFTool t = createPanTool();
      t.setDescription("Pan Viewport");
      t.setImage(createOSIImage("com/objectshare/gf/example/images/", "com.objectshare.gf.tool.GFPanningGrabTool.gif"));
      toolPrompts.put(t, "Click and drag to pan viewport.");
      c.addTool(t);
      
      // Basic Text Annotation
      AllianceConnectionTool textAnnotationTool = createAnnotationTool(1);
      // The text annotation creates a styled document shown in a scrolling text area with a pale
      // yellow background (RGB 255, 255, 160), line wrapping at word boundaries and an initial
      // extent of 100 by 75.
      textAnnotationTool.setDescription("Text Annotation");
      Map<String, Object> postitViewProps = new HashMap<String, Object>();
      postitViewProps.put("background", new Color(255, 255, 160));
      postitViewProps.put("lineWrap", new Boolean(true));
      postitViewProps.put("wrapStyleWord", new Boolean(true));
      Map<String, Object> postitViewArgs = new HashMap<String, Object>();
      postitViewArgs.put("properties", postitViewProps);
      postitViewArgs.put("extent", new GF2DDimension(100f, 75f));
      // This source tool describes the object created for the annotation; it is handed to the
      // adapter attached to the connection tool.
      GFCreationTool sourceTool = new AllianceTool(
          "com.valranix.alliance.component.object.AllianceStyledDocument",
          "com.valranix.alliance.component.client.swing.JScrollTextArea",
          null,
          postitViewArgs);
      textAnnotationTool.addConnectionToolListener(
          new AnnotationConnectionToolAdapter(sourceTool));
      textAnnotationTool.setImage(createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/PostitIconColor16.gif"));
      c.addTool(textAnnotationTool);
      toolPrompts.put(textAnnotationTool, "Click on object, or mouse down over a connection handle and drag to add {0}");
      
      // Basic Audio Annotation
      AllianceConnectionTool audioAnnotationTool = createAnnotationTool(1);
      // The audio annotation creates a document object with MIME type audio/x-wav; its view shows
      // only a Record button, with separate icons for the idle and active record and play states
      // and no painted button borders.
      audioAnnotationTool.setDescription("Audio Annotation");
      Map<String, Object> audioModelArgs = new HashMap<String, Object>();
      audioModelArgs.put("MIMEString", "audio/x-wav");
      List<String> buttonOrder = new ArrayList<String>();
      buttonOrder.add("Record");
      Map<String, Object> audioViewProps = new HashMap<String, Object>();
      audioViewProps.put("opaque", new Boolean(false));
      Icon recordButtonIcon = new ImageIcon(createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/icon_notrecording_voice.gif").getImage());
      audioViewProps.put("recordButtonIcon", recordButtonIcon);
      Icon recordButtonSelectedIcon = new ImageIcon(createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/icon_recording_voice.gif").getImage());
      audioViewProps.put("recordButtonSelectedIcon", recordButtonSelectedIcon);
      Icon playButtonIcon = new ImageIcon(createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/icon_notplaying_voice.gif").getImage());
      audioViewProps.put("playButtonIcon", playButtonIcon);
      Icon playButtonSelectedIcon = new ImageIcon(createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/icon_playing_voice.gif").getImage());
      audioViewProps.put("playButtonSelectedIcon", playButtonSelectedIcon);
      audioViewProps.put("buttonOrder", buttonOrder);
      audioViewProps.put("buttonBorderPainted", new Boolean(false));
      Map<String, Object> audioViewArgs = new HashMap<String, Object>();
      audioViewArgs.put("properties", audioViewProps);
      sourceTool = new AllianceTool(
          "com.valranix.alliance.component.object.DocObjectModelImpl",
          audioModelArgs,
          audioViewArgs);
      audioAnnotationTool.addConnectionToolListener(
          new AnnotationConnectionToolAdapter(sourceTool));
      audioAnnotationTool.setImage(createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/AudioBean.gif"));
      c.addTool(audioAnnotationTool);
      toolPrompts.put(audioAnnotationTool, "Click on object, or mouse down over a connection handle and drag to add {0}");
      
      // The link tool snaps to connection handles and creates links of the named implementation
      // class through LinkConnectionToolAdapter.
      AllianceConnectionTool linkTool = new AllianceConnectionTool();
      linkTool.setSnapToHandle(true);
      linkTool.addConnectionToolListener(new LinkConnectionToolAdapter(
          "com.valranix.alliance.component.link.LinkImpl"));
      linkTool.setDescription("Link");
      linkTool.setImage(createOSIImage("com/valranix/alliance/component/client/", "images/TypedLinkIcon16.gif"));
      c.addTool(linkTool);
      toolPrompts.put(linkTool, "Mouse down over a connection handle, then drag to handle of another object to link.");
      Map<String,Object> modelProperties = new HashMap<String,Object>();
      Map<String,Object> viewProperties = new HashMap<String,Object>();
      
      // The node icon comes from the classpath; when the resource is missing the icon is null, the
      // model gets a null icon and the tool keeps no image.
      URL imageURL = getClass().getClassLoader().getResource(
         "com/valranix/alliance/component/client/workflow/images/icon_node-32x32.gif"
         );
      Icon imageIcon = (imageURL == null) ? null : new ImageIcon(imageURL);
      modelProperties.put("icon", imageIcon);
      modelProperties.put("label", "Node");
         
      // A node made with this tool starts with the label Node and that icon; its view properties
      // are empty.
      t = new AllianceTool(
            "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl",
            modelProperties,
            viewProperties
           );
      if (imageIcon != null) {
         // Use the node icon as the tool image.
         Image paletteImage = ((ImageIcon) imageIcon).getImage();
         t.setImage(paletteImage);
      }
      t.setDescription("Workflow Node");
      c.addTool(t);
      toolPrompts.put(t, "Click and drag to add a workflow node.");
      super.setLastTool((GFCreationTool) t);
      
      return c;
  }
   
   @Override
   public GFTool createPanTool() {
      // A panning tool that reports the world port origin in the status line while dragging, as
      // Origin: x=..., y=..., and clears the status on mouse up.
      return new GFPanningGrabTool() {
      
      @Override
      public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
         super.basicProcessMouseDrag(anEvent);
         GFDrawingManager manager = getManager();
         
         GF2DRectangle worldPort = manager.getWorldPort();
         WorkflowDeveloperClient.this.showStatus("Origin: x=" + worldPort.x + ", y=" + worldPort.y);
      }
      public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
         super.basicProcessMouseUp(anEvent);
         WorkflowDeveloperClient.this.showStatus("");        
      }
   };
  }
   
   /**
    * Updates the specified tool category with the defined workflow tools
    */
   protected GFToolCategory createWorkflowTools(WorkflowNodeCategory wnc, GFToolCategory gftc) {
      // Adds one node tool per node the manager lists for this category, each creating a
      // WorkflowNodeImpl whose model argument fromNode holds the source node's OID;
      // nodePopupMenuListener reads that argument back. The category passed in is returned, with
      // no tools added when the workspace or its manager is missing.
      Map<String,Object> modelProperties = new HashMap<String,Object>();
      Map<String,Object> viewProperties = new HashMap<String,Object>();
      try {
         if (paletteWorkspace == null) {
            MessageHandler.debug("paletteWorkspace is null");
            return gftc;
         }
         WorkflowManager workflowMgr = paletteWorkspace.getWorkflowManager();
         if (workflowMgr == null) {
            MessageHandler.debug("WorkflowMgr is null");
            return gftc;
         }
         ViewManager viewMgr = paletteWorkspace.getViewManager();
         // Each info map carries the node's oid, label and icon; an entry without an oid is
         // reported and skipped.
         Collection<Map<String, Object>> nodeMaps = workflowMgr.getWorkflowNodeInfoMaps(wnc.getName());
         Iterator<Map<String, Object>> itrNodeMaps = nodeMaps.iterator();
         while (itrNodeMaps.hasNext()) {
            Map<String, Object> nodeInfoMap = itrNodeMaps.next();
            OID workflowNodeOID = (OID) nodeInfoMap.get("oid");
            if (workflowNodeOID == null) {
               MessageHandler.error("A null workflow node OID was found in the map.");
               continue;
            }
            // e.g. a node labelled Review gives the tool description "Review" node.
            String toolDescrText = "\"" + (String) nodeInfoMap.get("label") + "\" node";
            modelProperties.clear();
            viewProperties.clear();
            modelProperties.put("fromNode", workflowNodeOID);
            // With exactly one existing view of the source node, its OID is passed as viewLikeView
            // so new views follow it; with none or several, no template view is set.
            Set views = viewMgr.getViews(workflowNodeOID);
            if (views.size() == 1) {
               // A single existing view serves as the template for new views.
               OID workflowNodeViewOID = (OID) views.iterator().next();
               viewProperties.put("viewLikeView", workflowNodeViewOID);
            }
            GFTool aTool =
               new AllianceTool(
                  "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl",
                  modelProperties,
                  viewProperties
                  );
            aTool.setDescription(toolDescrText);
            
            // The icon must be an ImageIcon; another Icon type throws ClassCastException, which is
            // reported and stops adding tools to this category.
            ImageIcon nodeIcon = (ImageIcon) nodeInfoMap.get("icon");
            if (nodeIcon != null) {
               // Use the node's icon as the tool image.
               Image paletteImage = nodeIcon.getImage();
               aTool.setImage(paletteImage);
            }
            gftc.addTool(aTool);

            // The drop target listener to accept objects dropped onto the tool
            // and cause them to be added to the library.
            DropTargetListener dtListener = new AllianceGFToolPaletteDTListener(workflowMgr, wnc, workflowNodeOID);
            // Unlike the category's drop target, this listener also receives the node OID, so
            // drops onto a tool refer to that node.
            DropTarget dt = new DropTarget(null, DnDConstants.ACTION_COPY, dtListener, true);
            this.paletteToolBar.setDropTarget(aTool, dt);
            // The shared node menu is registered on each tool; nodePopupMenuListener fills it from
            // the palette's current category and tool when it opens.
            this.paletteToolBar.setPopupMenu(aTool, this.nodeToolPaletteMenu);
         }
      } catch (ClassCastException exc) {
         MessageHandler.error(exc);
      } catch (RemoteException exc) {
         MessageHandler.error(exc);
      }
      return gftc;
   }
   
   @Override
   protected JMenuBar createJMenuBar() {
      JMenuBar menubar = super.createJMenuBar();
      // The Workflow menu is added only when the client has a workspace.
      if (hasWorkspace()) {
         JMenu workflowMenu = createJWorkflowMenu();
         // Use a heavyweight popup for the workflow menu.
         workflowMenu.getPopupMenu().setLightWeightPopupEnabled(false);
         menubar.add(workflowMenu);
      }
      return menubar;
   }
   
   protected JMenu createJWorkflowMenu() {
      // Builds the Workflow menu: an Activities submenu with Create, Import, Modify, Query, Update
      // and Manage, then Browse Workflows. Create, Update and Manage use the client's workspace,
      // Modify and Query open dialogs built from paletteWorkspace, and Import refreshes the class
      // loader through the client's workspace before opening a dialog built from paletteWorkspace.
      final Component parent = getJFrame();
      
      // Create the workflow menu
      JMenu menu = new JMenu("Workflow");
      menu.setName("WORKFLOW");
      menu.setMnemonic('W');
      menu.getAccessibleContext().setAccessibleDescription("Workflow menu");
      menu.setVisible(true);
      
      // Insert the activities submenu
      JMenu submenu = new JMenu("Activites");
      JMenuItem item = new JMenuItem("Create...");
      item.setName("CREATE_WORKFLOW_ACTIVITIES");
      item.setMnemonic('C');
      AccessibleContext accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Create workflow activities");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               Map<String, Object> propertyMap = new HashMap<String, Object>();
               propertyMap.put("workspace", getWorkspace());
               // New activities are created as implementations of TopologyWorkflowActivity;
               // displayCreateActivityDialog adds the managers to this same map.
               propertyMap.put("implementsInterfaceName", "com.valranix.alliance.component.workflow.activity.TopologyWorkflowActivity");
               displayCreateActivityDialog(parent, propertyMap);
            } catch (IllegalStateException ex) {
               MessageHandler.error(parent, ex.getMessage(), false);
            } catch (RemoteException ex) {
               MessageHandler.error(parent, ex.getMessage(), false);
            }
         }
      });
      item.setEnabled(true);
      submenu.add(item);
      
      item = new JMenuItem("Import...");
      item.setName("IMPORT_WORKFLOW_ACTIVITIES");
      item.setMnemonic('I');
      accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Import workflow activities");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         try {
            Workspace workspace = getWorkspace();
            LanguageManager lm = workspace.getLanguageManager();
            // The activities class loader is refreshed before the import dialog lists unregistered
            // activity classes.
            lm.updateClassLoader("activities");
            displayImportActivityDialog(parent);
         } catch (Exception ex) {
            MessageHandler.error(parent, ex);
         }
         }
      });
      item.setEnabled(true);
      submenu.add(item);
      
      item = new JMenuItem("Modify...");
      item.setName("MODIFY_WORKFLOW_ACTIVITIES");
      item.setMnemonic('M');
      accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Modify workflow activities");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            displayActivityListDialog(parent);
         }
      });
      item.setEnabled(true);
      submenu.add(item);
      
      item = new JMenuItem("Query...");
      item.setName("QUERY_WORKFLOW_ACTIVITIES");
      item.setMnemonic('Q');
      accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Query workflow activities");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            displayActivityQueryDialog(parent);
         }
      });
      item.setEnabled(true);
      submenu.add(item);
      
      item = new JMenuItem("Update");
      item.setName("UPDATE_WORKFLOW_ACTIVITIES");
      item.setMnemonic('U');
      accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Update the workflow activities class loader");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               Workspace workspace = getWorkspace();
               LanguageManager lm = workspace.getLanguageManager();
               // A true result gives the updated message, false the up-to-date one.
               if (lm.updateClassLoader("activities")) {
                  MessageHandler.information(parent, "The Registry of Activities has been updated.");
               } else {
                  MessageHandler.information(parent, "The Registry of Activities is up to date");
               }
            } catch (Exception exc) {
               MessageHandler.error(exc);
            }
         }
      });
      item.setEnabled(true);
      submenu.add(item);
      
      submenu.addSeparator();
      item = new JMenuItem("Manage...");
      item.setName("MANAGE_WORKFLOW_ACTIVITIES");
      item.setMnemonic('M');
      accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Manage workflow activities and their categories and their contents");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               Workspace workspace = getWorkspace();
               WorkflowManager wm = workspace.getWorkflowManager();
               // The Manage dialog has a single OK option; the panel gets the dialog itself
               // through setManageDialog and orders its lists with the activity name comparator.
               ManageWorkflowActivityCategoriesPanel categoriesPanel = new ManageWorkflowActivityCategoriesPanel();
               categoriesPanel.setListComparator(ActivityInfoNameComparator.getInstance());
               categoriesPanel.setWorkflowManager(wm);
               Component parent = getJFrame();
               JOptionPane optionPane =
                  new JOptionPane(categoriesPanel,
                     JOptionPane.PLAIN_MESSAGE,
                     JOptionPane.DEFAULT_OPTION,
                     null,
                     new Object[] { "OK" });
               final JDialog dialog = optionPane.createDialog(parent, "Workflow Activity Categories");
               categoriesPanel.setManageDialog(dialog);
               dialog.setModal(true);
               dialog.setResizable(true);
               dialog.setVisible(true);
            } catch (Exception exc) {
               MessageHandler.error(exc);
            }
         }
      });
      item.setEnabled(true);
      submenu.add(item);

      menu.add(submenu);
      
      item = new JMenuItem("Browse Workflows...");
      item.setName("BROWSE_WORKFLOWS");
      item.setMnemonic('B');
      accessContext = item.getAccessibleContext();
      accessContext.setAccessibleDescription("Browse all workflows and their instances");
      item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               Workspace workspace = getWorkspace();
               // The browser panel is a shared instance from getInstance, shown with the client's
               // workspace.
               WorkflowBrowserPanel browser = WorkflowBrowserPanel.getInstance();
               browser.showDialog(parent, false, workspace);
            } catch (RemoteException ex) {
               MessageHandler.error(getJFrame(), ex);
            }
         }
      });
      item.setEnabled(true);
      menu.add(item);

      return menu;
   }
 
   /**
    * This static method allows components outside of this class to pop up the
    * create activity dialog if they have the correct arguments.
    *
    * @param parent the window to be the parent of this dialog
    * @param propertyMap a map containing a workspace and the name of an interface which
    * the activity will implement
    * @return the name of the activity created by the user, or null if none was created
    */
   public static String displayCreateActivityDialog(Component parent, Map<String, Object> propertyMap) throws IllegalStateException {
      
      // Requires a non-null map holding a workspace, otherwise IllegalStateException is thrown; a
      // remote failure getting the managers is rethrown the same way. The map is changed in place,
      // with am, wm and lm added before the panel is built from it.
      if (propertyMap == null) {
         throw new IllegalStateException("No property map was specified for the activity.");
      }
         
      Workspace workspace = (Workspace) propertyMap.get("workspace");
      if (workspace == null) {
         throw new IllegalStateException("Cannot obtain a workspace for the activity.");     
      }
      ActivityManager am = null;
      WorkflowManager wm = null;
      LanguageManager lm = null;
      try {
         am = workspace.getActivityManager();
         wm = workspace.getWorkflowManager();
         lm = workspace.getLanguageManager();
      } catch (RemoteException ex) {
         throw new IllegalStateException(ex.toString());
      }
      
      // Put the Activity Manager, the Workflow Manager, and the Language Manager
      // on the property map.
      propertyMap.put("am", am);
      propertyMap.put("wm", wm);
      propertyMap.put("lm", lm);
      
      // The following declarations are necessary for the inner class listener
      // to have effectively immutable manager references.
      final ActivityManager activityManager = am;
      final WorkflowManager workflowManager = wm;
      
      // Create a new WorkflowActivityPanel and add it to the dialog
      final WorkflowActivityPanel contentPanel = new WorkflowActivityPanel(ContentPanel.CREATE_MODE, propertyMap);
      // Change the font on the OK button to the same as that used by JOptionPane in this LAF.
      JButton okButton = new JButton("OK");
      okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      okButton.setToolTipText("Create a new activity with the specified attributes and categorization");
      
      JOptionPane optionPane =
         new JOptionPane(contentPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] { okButton, "Cancel" });

      // Modal, so setVisible below blocks until the dialog is disposed; the result is then read
      // from the option pane's value.
      final JDialog dialog = optionPane.createDialog(parent, "Create a Workflow Activity");
      dialog.setModal(true);
      dialog.setResizable(true);
      dialog.pack();
      
      okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               contentPanel.loadPropertyMap();
               Map newPropertyMap = contentPanel.getPropertyMap();
               String activityName = (String) newPropertyMap.get("name");
               String activityDescription = (String) newPropertyMap.get("description");
               Set<WorkflowActivityCategory> newCategories = (Set<WorkflowActivityCategory>) newPropertyMap.get("categories");
               String fullClassName = (String) newPropertyMap.get("fullClassName");
               String languageName = (String) newPropertyMap.get("languageName");
               // Creates an activity of type workflow from the panel's name, class, description,
               // superclass, interface and language, then assigns its categories; if the category
               // call fails, the activity already exists and the dialog stays open with the
               // message.
               activityManager.createActivity("workflow", activityName, fullClassName, activityDescription, (String) newPropertyMap.get("extendsClassName"), (String) newPropertyMap.get("implementsInterfaceName"), languageName);
               workflowManager.setWorkflowActivityCategories(activityName, newCategories);
               // Setting the value to OK is how the code after setVisible learns the activity was
               // created; Cancel or closing the window leaves another value and the method returns
               // null.
               optionPane.setValue("OK");
               dialog.dispose();
            } catch (RemoteException ex) {
               MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
            } catch (Exception ex) {
               MessageHandler.error(dialog, ex.getMessage());
            }
         }
      });
      
      dialog.setVisible(true);
      
      String createdActivityName = null;
      
      String optionPaneValue = (String) optionPane.getValue();
      if ("OK".equals(optionPaneValue)) {
         // The panel is read again after the dialog closes to return the name it held, e.g.
         // Approve when that activity was created.
         contentPanel.loadPropertyMap();
         Map<String, Object> resultingPropertyMap = contentPanel.getPropertyMap();
         createdActivityName = (String) resultingPropertyMap.get("name");
      }
      
      return createdActivityName;
   }
   
   /**
    * This static method allows components outside of this class to pop up the
    * display source dialog if they have the correct arguments.
    *
    * @param parent the window to be the parent of this dialog
    * @param propertyMap a map containing the full name of the class to be edited and the languageManager
    * @param mode the mode; 1 when modifying the source of an existing activity
    */
   public static void displaySourceDialog(
         Component parent,
         Map<String, Object> propertyMap,
         int mode
      ) throws IllegalStateException {
      // Opens a non-modal source editor for the activity class named by fullClassName. The initial
      // modified state, and with it the Update and Revert buttons and the title, comes from which
      // source, class and known-good files the language manager reports; Revert restores the
      // known-good copy, Update saves and compiles, and Done or closing the window goes through
      // conditionalClose.
      final LanguageManager languageManager = (LanguageManager) propertyMap.get("lm");
      if (languageManager == null) {
         throw new IllegalStateException("Cannot acquire the Language Manager.");
      }

      // Without a fullClassName entry the text <unknown> is used as the class name for every
      // language-manager call below.
      String fullClassName = "<unknown>";
      if (propertyMap != null && propertyMap.containsKey("fullClassName")) {
         fullClassName = (String) propertyMap.get("fullClassName");
      }
      final String qualifiedClassName = fullClassName;
      
      try {
         String sourceFileContents = languageManager.getSourceFileContents(qualifiedClassName);
         propertyMap.put("sourceFileContents", sourceFileContents);
      } catch (RemoteException ex) {
         throw new IllegalStateException((ex.getCause() != null ? ex.getCause() : ex).getMessage());
      }
      
      final ActivitySourceCodePanel contentPanel = new ActivitySourceCodePanel(propertyMap);
      if (propertyMap.containsKey("message")) {
         contentPanel.setStatus((String) propertyMap.get("message"));
      }
      if (mode == 1) {
         contentPanel.setModified(false);
      }
      // Change the font on the buttons to the same as that used by JOptionPane in this LAF.
      JButton revertButton = new JButton("Revert");
      revertButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      JButton repaintButton = new JButton("Repaint");
      repaintButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      JButton updateButton = new JButton("Update");
      updateButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      JButton doneButton = new JButton("Done");
      doneButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      String displayClassName = AllianceClassUtil.displayClassName(fullClassName, 2);
      String dialogTitle = "Activity Source - " + displayClassName;
      
      boolean sourceFileExists = false;
      boolean classFileExists = false;
      boolean knownGoodSourceFileExists = false;
      boolean sourceFileIsModifiable = false;
      try {
         sourceFileExists = languageManager.hasSourceFile(fullClassName);
         classFileExists = languageManager.hasClassFile(fullClassName);
         knownGoodSourceFileExists = languageManager.hasKnownGoodSourceFile(fullClassName);
         sourceFileIsModifiable = languageManager.isSourceFileModifiable(fullClassName);
      } catch (IOException ex) {
         throw new IllegalStateException(ex.getMessage());
      }
      // If the source exists and the class does not exist, which
      // is possible if the source is imported from an archive,
      // then enabled save.
      if (sourceFileExists && !classFileExists) {
         // Taken together: source without class is modified; source and class with a known-good
         // copy is modified, since Keep in conditionalClose leaves such a copy; source and class
         // without one is unmodified. The final else is reached only when no source exists, so it
         // throws exactly when only the class file exists and marks the panel unmodified when
         // neither exists.
         contentPanel.setModified(true);
      // If both exist, and a known good file exists, then this was modified
      // at some point but has yet to be compiled. Enabled compile.
      } else if (sourceFileExists && classFileExists) {
         if (knownGoodSourceFileExists) {
            contentPanel.setModified(true);
         } else {
            contentPanel.setModified(false);
         }
      // The class file may exist but the source does not.
      // Or both may not exist. Either way, there is nothing to compile.
      } else {
         if (sourceFileExists || classFileExists) {
            throw new IllegalStateException("This activity does not have any source to modify.");
         } else {
            contentPanel.setModified(false);
         }
      }
      if (contentPanel.isModified()) {
         updateButton.setEnabled(true);
         revertButton.setEnabled(true);
         dialogTitle += " (Modified)";
      } else {
         updateButton.setEnabled(false);
         revertButton.setEnabled(false);
      }
      // A non-modifiable source gets a read-only text pane and a Read Only title; only a
      // modifiable source enables the panel's toolbar.
      if (sourceFileIsModifiable == false) {
         contentPanel.getSourceTextPane().setEditable(false);
         dialogTitle += " (Read Only)";
      } else {
         contentPanel.setToolBarEnabled(true);
      }
      JOptionPane optionPane =
         new JOptionPane(contentPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] { revertButton, repaintButton, updateButton, doneButton });

      final JDialog dialog = optionPane.createDialog(parent, dialogTitle);
      // Non-modal, so this method returns as soon as the editor is shown.
      dialog.setModal(false);
      dialog.setResizable(true);
      dialog.pack();
      int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
      int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
      int dialogWidth = dialog.getWidth();
      int dialogHeight = dialog.getHeight();
      // Magic scalar to make width look better
      float ratio = (float) screenHeight / (float) dialogHeight;
      int newDialogWidth = (int) ((float) dialogWidth * ratio * .80f);
      int newDialogHeight = (int) ((float) screenHeight * .80f);
      dialog.setLocation((screenWidth - newDialogWidth) / 2, (screenHeight - newDialogHeight) / 2);
      dialog.setSize(newDialogWidth, newDialogHeight);
      // Closing is routed through conditionalClose rather than disposing directly, so unsaved
      // edits prompt Keep or Discard.
      dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
      @Override
        public void windowClosing(WindowEvent we) {
         conditionalClose(dialog, contentPanel, languageManager, qualifiedClassName);
        }
      });
      
      // The panel's modified property drives the buttons and the title, so editing the text
      // enables Revert and Update and adds (Modified) to the title.
      contentPanel.addPropertyChangeListener(
         new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
               if (pce.getPropertyName().equals("modified")) {
                  Boolean isModified = (Boolean) pce.getNewValue();
                  if (isModified) {
                     revertButton.setEnabled(true);
                     updateButton.setEnabled(true);
                     dialog.setTitle("Activity Source - " + displayClassName + " (Modified)");
                  } else {
                     revertButton.setEnabled(false);
                     updateButton.setEnabled(false);
                     dialog.setTitle("Activity Source - " + displayClassName);
                  }
               }
            }
         }
      );
      revertButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               // Show a status first, so that longer revert operations
               // do not look like the revert button was ignored.
               contentPanel.setStatus("Reverting...");
               // Without a known-good copy the file is not changed and is only reloaded, so Revert
               // then just drops the unsaved text in the editor.
               if(languageManager.hasKnownGoodSourceFile(qualifiedClassName)) {
                  languageManager.revertToKnownGoodSourceFile(qualifiedClassName);
               }
               String contents = languageManager.getSourceFileContents(qualifiedClassName);
               contentPanel.setSourceFileContents(contents);
               revertButton.setEnabled(false);
               updateButton.setEnabled(false);
               contentPanel.setModified(false);
               dialog.setTitle("Activity Source - " + displayClassName);
               contentPanel.addStatus("DONE (no errors)\n");
            } catch (RemoteException ex) {
               MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
            }
         }
      });
      
      repaintButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            contentPanel.repaintSourcePanel();
         }
      });
      updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               // Update writes the text and updates the class through updateSourceAndClass. Any
               // failure, caught as Throwable, puts FAILED and the message in the status area and
               // the title shows (Modified with errors), while the buttons keep their state.
               contentPanel.setStatus("Updating...");
               String sourceFileContents = contentPanel.getSourceFileContents();
               languageManager.updateSourceAndClass(qualifiedClassName, sourceFileContents);
               contentPanel.setModified(false);
               dialog.setTitle("Activity Source - " + qualifiedClassName);
               updateButton.setEnabled(false);
               revertButton.setEnabled(false);
               contentPanel.addStatus("DONE (no errors)\n");
            } catch (Throwable t) {
               dialog.setTitle("Activity Source - " + qualifiedClassName + " (Modified with errors)");
               String message = t.getMessage();
               // For remote failures the cause's message is shown when a cause is present.
               if (t instanceof RemoteException && t.getCause() != null) {
                  message = t.getCause().getMessage();
               }
               contentPanel.addStatus("FAILED (with errors)\n");
               contentPanel.addStatus(message);
            }
         }
      });
      doneButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            conditionalClose(dialog, contentPanel, languageManager, qualifiedClassName);
         }
      });
      
      dialog.setVisible(true);
   }
   /**
    * This static method checks to determine if the source
    * has been modified. If it is in a modified state, it will
    * allow the user to choose to keep the changes or not.
    *
    * @param dialog the source dialog to close
    * @param contentPanel the panel holding the source
    * @param languageManager the language manager holding the source file
    * @param fullClassName the full name of the class being edited
    */   
   public static void conditionalClose(final JDialog dialog, final ActivitySourceCodePanel contentPanel,
      final LanguageManager languageManager, final String fullClassName) {
        
      // No modified changes exist. Close and exit.
      if (contentPanel.isModified() == false) {
         dialog.dispose();
         return;
      }
      
      // Add to dialog to either discard the changes or keep them
      // the next time a source file editor of this file is opened.
      // Change the font on the Keep and Discard buttons to the same as that
      // used by JOptionPane in this LAF.
      JButton keepButton = new JButton("Keep");
      keepButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      JButton discardButton = new JButton("Discard");
      discardButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      
      JOptionPane optionPane =
         new JOptionPane("The source has been modified. Do you want to KEEP or DISCARD the changes?",
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] { keepButton, discardButton });

      // The confirmation is owned by the editor. Keep and Discard are component options, so
      // pressing them does not close the confirmation by itself; each listener disposes the
      // editor, which takes its owned confirmation with it. Closing the confirmation window
      // instead leaves the editor open.
      final JDialog confirmDialog = optionPane.createDialog(dialog, "Source Modified");
      confirmDialog.setModal(true);
      confirmDialog.setResizable(true);
      confirmDialog.pack();
      
      keepButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // First and only first, store off the original source.
               // This will let us easily compare what was modified
               // and not, maintaining a single un-modified version
               // for all modification "edit" cycles.
               if (!languageManager.hasKnownGoodSourceFile(fullClassName)) {
                  // The known-good copy is stored only if none exists yet, so several Keep cycles
                  // share one copy; displaySourceDialog later reads its presence as a modified
                  // source, and Revert restores it.
                  languageManager.storeSourceToKnownGood(fullClassName);
               }
               // Now pull the source out of the component and write it
               // to the source file.
               String sourceFileContents = contentPanel.getSourceFileContents();
               // Keep saves through updateSource, not the editor's updateSourceAndClass.
               languageManager.updateSource(fullClassName, sourceFileContents);
               dialog.dispose();
            } catch (RemoteException ex) {
               MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
            }
         }
      });
      
      discardButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Discard only closes the editor; no language-manager call is made, so the source file
            // keeps its last saved contents.
            dialog.dispose();
         }
      });
      confirmDialog.setVisible(true);
   }
   
   /**
    * This method displays a list of activities from which one can be
    * selected to modify its attributes or its source.
    */
   public void displayActivityListDialog(Component parent) {

      // Lists activities in a non-modal dialog with Modify Attributes, Modify Source and Cancel.
      // Each modify button acts on exactly one selected activity: it closes the list and opens the
      // follow-up dialog on a later event-thread turn, passing the managers and the activity's
      // details in a property map; with no selection or several selected items the button just
      // closes the list.
      ActivityManager am = null;
      WorkflowManager wm = null;
      LanguageManager lm = null;
      try {
         am = paletteWorkspace.getActivityManager();
         wm = paletteWorkspace.getWorkflowManager();
         lm = paletteWorkspace.getLanguageManager();
      } catch (RemoteException ex) {
         throw new IllegalStateException(ex.toString());
      }
      
      // The following declarations are necessary for the inner class listeners
      // to have effectively immutable manager references.
      final ActivityManager activityManager = am;
      final WorkflowManager workflowManager = wm;
      final LanguageManager languageManager = lm;
      // The placeholder category name lets the list panel
      // show all existing activities at the root level.
      // Create a new ActivityCategoryListPanel and add it to the dialog
      final ActivityCategoryListPanel categoryListPanel =
          new ActivityCategoryListPanel(wm, "placeholder - no actual interface tag hierarchy is implemented to support it",
          0);
      JOptionPane optionPane =
         new JOptionPane(categoryListPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] {
               "Modify Attributes...",
               "Modify Source...",
               "Cancel" });
            
      final JDialog dialog = optionPane.createDialog(parent, "Modify Selected Workflow Activity");
      dialog.setModal(false);
      dialog.setResizable(true);
      // Enable and disable buttons on command.
      Component[] optionChildren = optionPane.getComponents();
      // JOptionPane builds its own buttons for string options, so they are found by position: the
      // button row is taken as the option pane's last child and its first two children as the
      // Modify Attributes and Modify Source buttons, in the order of the options array.
      Container buttonPanel = (Container) optionChildren[optionChildren.length - 1];
      final JButton modifyAttributesButton = (JButton) buttonPanel.getComponent(0);
      modifyAttributesButton.setToolTipText("Modify the properties of an activity.");
      final JButton modifySourceButton = (JButton) buttonPanel.getComponent(1);
      modifySourceButton.setToolTipText("Modify the source definition of an activity.");
      // Modify Source starts disabled; the selection listener below enables it only for an
      // activity that has a source file.
      modifySourceButton.setEnabled(false);
      modifyAttributesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Object[] selectedItems = categoryListPanel.getSelectedItems();
            if (selectedItems != null && selectedItems.length == 1) {
               final ActivityInfo ai = (ActivityInfo) selectedItems[0];
               Set activityCategories = null;
               String languageName = null;
               try {
                  activityCategories = workflowManager.getWorkflowActivityCategories(ai.getName());
                  String languageExtension = languageManager.getLanguageExtension(ai.getClassName());
                  languageName = languageManager.getLanguageName(languageExtension);
               } catch (RemoteException ex) {
                  // A remote failure reading the categories or the language is rethrown as
                  // IllegalStateException from the button handler, so no dialog opens and the list
                  // stays up.
                  throw new IllegalStateException(ex.toString());
               }
               final Set selectedActivityCategories = activityCategories;
               final String selectedLanguageName = languageName;
               // The modal modify dialog opens after this handler returns, by which time the list
               // dialog has been disposed.
               SwingUtilities.invokeLater(
                  new Runnable() {
                     public void run() {
                        Map<String, Object> propertyMap = new HashMap<String, Object>();
                        propertyMap.put("am", activityManager);
                        propertyMap.put("wm", workflowManager);
                        propertyMap.put("lm", languageManager);
                        propertyMap.put("name", ai.getName());
                        propertyMap.put("description", ai.getDescription());
                        propertyMap.put("categories", selectedActivityCategories);
                        propertyMap.put("fullClassName", ai.getClassName());
                        propertyMap.put("languageName", selectedLanguageName);
                        // Put up a dialog for the selected activity
                        displayModifyActivityDialog(parent, propertyMap);
                     }
                  }
               );
               dialog.dispose();
            } else {
               dialog.dispose();
            }
         }
      });
      modifySourceButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Object[] selectedItems = categoryListPanel.getSelectedItems();
            if (selectedItems != null && selectedItems.length == 1) {
               final ActivityInfo ai = (ActivityInfo) selectedItems[0];
               String languageName = null;
               try {
                  String languageExtension = languageManager.getLanguageExtension(ai.getClassName());
                  languageName = languageManager.getLanguageName(languageExtension);
               } catch (RemoteException ex) {
                  throw new IllegalStateException(ex.toString());
               }
               Map<String, Object> propertyMap = new HashMap<String, Object>();
               propertyMap.put("lm", languageManager);
               propertyMap.put("fullClassName", ai.getClassName());
               propertyMap.put("languageName", languageName);
               // Put up a dialog for the selected activity
               final Map<String, Object> finalPropertyMap = propertyMap;
               SwingUtilities.invokeLater(
                  new Runnable() {
                     public void run() {
                        // Mode 1 tells displaySourceDialog the source belongs to an existing
                        // activity.
                        displaySourceDialog(parent, finalPropertyMap, 1);
                     }
                  }
               );
               dialog.dispose();
            } else {
               dialog.dispose();
            }
         }
      });
      //Listen to the JList selections
      categoryListPanel.addListSelectionListener(new ListSelectionListener() {
      	public void valueChanged(ListSelectionEvent e) {

            // Only settled selections are handled, and the first selected item decides whether
            // Modify Source is enabled.
            if (e.getValueIsAdjusting()) {
               return;
            }
            JList itemList = (JList) e.getSource();
            Object[] selectedItems = itemList.getSelectedValues();
            if (selectedItems.length < 1) {
               return;
            }
            ActivityInfo ai = (ActivityInfo) selectedItems[0];
            try {
               // Only permit the modifySourceButton to be enabled if
               // there is a known source for this activity.
               if (languageManager.hasSourceFile(ai.getClassName())) {
                  modifySourceButton.setEnabled(true);
               } else {
                  modifySourceButton.setEnabled(false);
               }
            } catch (RemoteException ex) {
               MessageHandler.error(dialog, ex.toString());
            }
         }
      } );
      dialog.pack();
      dialog.setVisible(true);
   }
   
   /**
    * This method is used to pop up a dialog for querying workflow activities.
    */
   public void displayActivityQueryDialog(Component parent) {

      // Opens a non-modal query dialog: List runs the panel's query against the workflow manager
      // and shows the resulting rows, and Update first refreshes the activities class loader when
      // it is stale and then runs the same query. Both defer the work to a later event-thread
      // turn. Remote failures getting the managers are rethrown as IllegalStateException.
      ActivityManager am = null;
      WorkflowManager wm = null;
      LanguageManager lm = null;
      try {
         am = paletteWorkspace.getActivityManager();
         wm = paletteWorkspace.getWorkflowManager();
         lm = paletteWorkspace.getLanguageManager();
      } catch (RemoteException ex) {
         throw new IllegalStateException(ex.toString());
      }
      
      // The following declarations are necessary for the inner class listeners
      // to have effectively immutable manager references.
      final WorkflowManager workflowManager = wm;
      final LanguageManager languageManager = lm;
      Map<String, Object> propertyMap = new HashMap<String, Object>();
      propertyMap.put("am", am);
      propertyMap.put("wm", wm);
      propertyMap.put("lm", lm);
      
      // Create a new ActivityQueryPanel and add it to the dialog
      final ActivityQueryPanel activityQueryPanel = new ActivityQueryPanel(propertyMap);
      JButton listButton = new JButton("List");
      listButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      JButton updateButton = new JButton("Update");
      updateButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      
      JOptionPane optionPane =
         new JOptionPane(activityQueryPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] { listButton, updateButton, "Cancel" });
      
      final JDialog dialog = optionPane.createDialog(parent, "Query Workflow Activities");
      dialog.setModal(false);
      dialog.setResizable(true);
      listButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(
               new Runnable() {
                  public void run() {
                     // The previous cursor is restored after success and after either reported
                     // failure, since both catch blocks fall through to the restore.
                     Cursor currentCursor = dialog.getCursor();
                     dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     try {
                        Map<String, Object> queryInputMap = activityQueryPanel.getQueryInputMap();
                        String[][] data = workflowManager.queryWorkflowActivities(queryInputMap);
                        activityQueryPanel.setData(data);
                     } catch (IllegalArgumentException ex) {
                           MessageHandler.error(parent, ex.getMessage(), false);
                     } catch (RemoteException ex) {
                           MessageHandler.error(parent, ex, false);
                     }
                     dialog.setCursor(currentCursor);
                  }
               }
            );
         }
      });
      updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(
               new Runnable() {
                  public void run() {
                     try {
                        // The loader is refreshed only when isClassLoaderUpToDate reports it as
                        // out of date.
                        if (!languageManager.isClassLoaderUpToDate("activities")) {
                           languageManager.updateClassLoader("activities");
                        }
                        Map<String, Object> queryInputMap = activityQueryPanel.getQueryInputMap();
                        String[][] data = workflowManager.queryWorkflowActivities(queryInputMap);
                        activityQueryPanel.setData(data);
                     } catch (IllegalArgumentException ex) {
                           MessageHandler.error(parent, ex.getMessage(), false);
                     } catch (RemoteException ex) {
                           MessageHandler.error(parent, ex, false);
                     }
                  }
               }
            );
         }
      });
      dialog.setVisible(true);
   }
   
   /**
    * This static method allows components outside of this class to pop up the
    * modify activity dialog if they have the correct arguments.
    *
    * @param parent the window to be the parent of this dialog
    * @param propertyMap a map containing the managers and the name, description,
    * categories and full class name of the activity
    * @return true if the activity was modified
    */
   public static boolean displayModifyActivityDialog(
         Component parent,
         Map<String, Object> propertyMap
      ) throws IllegalStateException {
         
      // Needs wm, am and lm in the map; a missing one is reported and false is returned without a
      // dialog. It adds the activity's superclass and a comma-joined list of its interfaces, read
      // through the language manager, then opens a modal dialog that renames and re-describes the
      // activity and resets its categories. True is returned only after OK succeeds.
      String oldName = (String) propertyMap.get("name");
      String oldClassName = (String) propertyMap.get("fullClassName");
      
      WorkflowManager workflowManager = (WorkflowManager) propertyMap.get("wm");
      if (workflowManager == null) {
         MessageHandler.error(parent, "Cannot acquire the Workflow Manager.");
         return false;
      }
      
      ActivityManager activityManager = (ActivityManager) propertyMap.get("am");
      if (activityManager == null) {
         MessageHandler.error(parent, "Cannot acquire the Activity Manager.");
         return false;
      }
      
      LanguageManager languageManager = (LanguageManager) propertyMap.get("lm");
      if (languageManager == null) {
         MessageHandler.error(parent, "Cannot acquire the Language Manager.");
         return false;
      }
      
      try {
         String extendsFullClassName = languageManager.getExtendsClassName(oldClassName);
         propertyMap.put("extendsClassName", extendsFullClassName);
         
         String activityInterfaceClassNames = null;
         // e.g. interfaces [A, B] give "A,B"; an empty list leaves the value null.
         List<String> activityInterfaceFullClassNameList = languageManager.getImplementsClassNames(oldClassName);
         Iterator itr = activityInterfaceFullClassNameList.iterator();
         while (itr.hasNext()) {
            String activityInterfaceClassName = (String) itr.next();
            if (activityInterfaceClassNames == null) {
               activityInterfaceClassNames = activityInterfaceClassName;
            } else {
               activityInterfaceClassNames = activityInterfaceClassNames + "," + activityInterfaceClassName;
            }
         }
         propertyMap.put("implementsInterfaceName", activityInterfaceClassNames);
      } catch (ClassNotFoundException ex) {
         // A lookup failure is reported, and the dialog still opens without the values not yet put
         // in the map.
         MessageHandler.error(parent, ex.getMessage());
      } catch (RemoteException ex) {
         MessageHandler.error(parent, ex.getMessage());
      }
      
      // Create a new WorkflowActivityPanel and add it to the dialog
      final WorkflowActivityPanel contentPanel = new WorkflowActivityPanel(ContentPanel.MODIFY_MODE, propertyMap);
      // Change the font on the OK button to the same as that used by JOptionPane in this LAF.
      JButton okButton = new JButton("OK");
      okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      okButton.setToolTipText("Saves any changes to the Activity, including categorization");
      
      JOptionPane optionPane =
         new JOptionPane(contentPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] { okButton, "Cancel" });
               
      final JDialog dialog = optionPane.createDialog(parent, "Modify a Workflow Activity");
      dialog.setModal(true);
      dialog.setResizable(true);
      dialog.pack();
      
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               contentPanel.loadPropertyMap();
               Map newPropertyMap = contentPanel.getPropertyMap();
               String newName = (String) newPropertyMap.get("name");
               String newDescription = (String) newPropertyMap.get("description");
               Set<WorkflowActivityCategory> newCategories = (Set<WorkflowActivityCategory>) newPropertyMap.get("categories");
               // The activity is renamed from oldName first, and its categories are then set under
               // newName, the name that exists after the update.
               activityManager.updateActivity(oldName, newName, newDescription);
               workflowManager.setWorkflowActivityCategories(newName, newCategories);
               optionPane.setValue("OK");
               dialog.dispose();
            } catch (Exception ex) {
               MessageHandler.error(dialog, ex.getMessage());
            }
         }
      });
      
      dialog.setVisible(true);
      
      // OK is set only by the successful handler, so Cancel or closing the window returns false.
      String rvalue = (String) optionPane.getValue();
      if ("OK".equals(rvalue)) {
         return true;
      }
      return false;
   }
   
   /**
    * This method is used to pop up a dialog for Importing workflow activities.
    */
   public void displayImportActivityDialog(Component parent) throws IllegalStateException {
 
      // When the activity manager has no unregistered activity classes only an information message
      // is shown. Otherwise a modal Import dialog registers the chosen class under a name,
      // description and language and then assigns its categories. Remote failures getting the
      // managers or the class list are rethrown as IllegalStateException.
      ActivityManager am = null;
      WorkflowManager wm = null;
      LanguageManager lm = null;
      try {
         am = paletteWorkspace.getActivityManager();
         wm = paletteWorkspace.getWorkflowManager();
         lm = paletteWorkspace.getLanguageManager();
         List fullClassNameList = am.getUnregisteredActivityClassNames();
         if (fullClassNameList.isEmpty()) {
            MessageHandler.information(parent, "There are no workflow activity classes to import.");
            return;
         }
      } catch (RemoteException ex) {
         throw new IllegalStateException(ex.toString());
      }
      
      // Create a new WorkflowActivityPanel and add it to the dialog
      Map<String, Object> propertyMap = new HashMap<String, Object>();
      propertyMap.put("am", am);
      propertyMap.put("wm", wm);
      propertyMap.put("lm", lm);
      
      final WorkflowManager workflowManager = wm;
      
      final WorkflowActivityPanel contentPanel = new WorkflowActivityPanel(ContentPanel.IMPORT_MODE, propertyMap);
      // Change the font on the Import button to the same as that used by JOptionPane in this LAF.
      JButton importButton = new JButton("Import");
      importButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
      
      JOptionPane optionPane =
         new JOptionPane(contentPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            new Object[] { importButton, "Cancel" });
                     
      final JDialog dialog = optionPane.createDialog(parent, "Import a Workflow Activity");
      dialog.setModal(true);
      dialog.setResizable(true);
      dialog.pack();
      
      importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            try {
               contentPanel.loadPropertyMap();
               Map newPropertyMap = contentPanel.getPropertyMap();
               String name = (String) newPropertyMap.get("name");
               String description = (String) newPropertyMap.get("description");
               Set<WorkflowActivityCategory> categories = (Set<WorkflowActivityCategory>) newPropertyMap.get("categories");
               String fullClassName = (String) newPropertyMap.get("fullClassName");
               String languageName = (String) newPropertyMap.get("languageName");
               // Registration comes before categorisation; a failure in either leaves the dialog
               // open with the message.
               workflowManager.importWorkflowActivity(name, fullClassName, description, languageName);
               workflowManager.setWorkflowActivityCategories(name, categories);
               dialog.dispose();
            } catch (RemoteException ex) {
               MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
            } catch (Exception ex) {
               MessageHandler.error(dialog, ex.getMessage(), false);
            }
         }
      });
      dialog.setVisible(true);
   }
 
   /**
    * Executes the specified command if it handles it.
    * Else, it returns {@code false}.
    *
    * @param cmd the command
    * @param args the command arguments
    * @param in a stream from which to read the request
    * @param out a stream to which to write the response
    * @return true if the command was handled, otherwise false
    */
    protected static boolean doCommand(final String cmd, Map<String, String> args,
        InputStream in, OutputStream out)
    throws Throwable {
      // Handles importworkflow and runworkflow and returns false for any other command. Both
      // resolve the workspace the same way: an empty workspaceName uses the default workspace ID
      // when one is set; otherwise the server comes from serverName (first match), hostName with
      // port, or the local server, and the workspace is looked up on it by name. A handled command
      // writes a one-line reply naming the product to out.
      if ("importworkflow".equals(cmd)) {
         Workspace ws = null;
         
         // Identify the target workspace.
         if (args.containsKey("workspaceName")) {
            WorkspaceServer server = null;
            String workspaceName = args.get("workspaceName");
            if (workspaceName == null || workspaceName.equals("")) {
               if (defaultWorkspaceID != null) {
                  ws = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
               }
            } else {
               if (args.containsKey("serverName")) {
                  Collection<WorkspaceServer> c = WorkspaceServerManager.getWorkspaceServersByName(
                      args.get("serverName"));
                  if (c.size() > 0)
                     server = c.iterator().next();
               } else if (args.containsKey("hostName")) {
                  // e.g. hostName without port uses AllianceUtility.DEFAULT_SERVER_PORT; a
                  // non-numeric port makes parseInt throw NumberFormatException out of doCommand.
                  int port = (args.containsKey("port")) ? Integer.parseInt(args.get("port")) :
                      AllianceUtility.DEFAULT_SERVER_PORT;
                  server = WorkspaceServerManager.getWorkspaceServerByHost(args.get("hostName"), port);
               } else {
                  server = WorkspaceServerManager.getLocalWorkspaceServer();
               }
               if (server != null) {
                  ws = server.getWorkspaceByName(workspaceName);
               }
            }
         }
         
         List<File> pathNames = new ArrayList<File>();
         // Keys are matched without regard to case, so differently spelled keys such as pathName
         // and PATHNAME each add a file, while one spelling adds at most one.
         for (Map.Entry<String, String> entry: args.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("pathName")) {
               pathNames.add(new File(entry.getValue()));
            }
         }
         
         // If there is no indication of the target then open the workspace
         // chooser dialog.
         if (ws == null && pathNames.isEmpty()) {
            // The chooser opens later on the event thread, and this call writes its reply and
            // returns at once.
            SwingUtilities.invokeLater(
               new Runnable() {
                  public void run() {
                     try {
                        importWorkflow();
                     } catch (RemoteException e) {
                        MessageHandler.error(e);
                     }   
                  }
               });
         } else {
            // Supplying only one of a workspace and path names is rejected.
            if (ws == null) {
            throw new IllegalArgumentException("Workspace not specified.");
            }
            if (pathNames.isEmpty()) {
                throw new IllegalArgumentException("Path names not specified.");
            }
            final File[] files = pathNames.toArray(new File[pathNames.size()]);
            final Workspace targetWorkspace = ws;
            // A Runnable cannot throw the checked RemoteException, so it is stored in this
            // one-element array and rethrown on the calling thread after invokeAndWait returns.
            // importWorkflow hands parsing to a background thread, so the reply can be written
            // before the files are imported.
            final RemoteException[] importFailure = new RemoteException[1];
            SwingUtilities.invokeAndWait(
                new Runnable() {
                    public void run() {
                        try {
                            importWorkflow(targetWorkspace, files);
                        } catch (RemoteException e) {
                            importFailure[0] = e;
                        }
                    }
                });
            if (importFailure[0] != null) {
                throw importFailure[0];
            }
         }
         out.write((productInfo.getShortProductName() + ": " + "Open Workspace" + "\r\n").getBytes());
         return true;
      } else if ("runworkflow".equals(cmd)) {
         Workspace ws = null;
         
         // Identify the target workspace and workflow
         if (args.containsKey("workflowName")) {

            WorkspaceServer server = null;
            if (args.containsKey("workspaceName")) {
                String workspaceName = args.get("workspaceName");
                if (workspaceName == null || workspaceName.equals("")) {
                    if (defaultWorkspaceID != null) {
                        ws = WorkspaceServerManager.getWorkspaceByID(defaultWorkspaceID);
                    }
                } else {
                    if (args.containsKey("serverName")) {
                        Collection<WorkspaceServer> c = WorkspaceServerManager.getWorkspaceServersByName(
                            args.get("serverName"));
                        if (c.size() > 0)
                            server = c.iterator().next();
                    } else if (args.containsKey("hostName")) {
                        int port = (args.containsKey("port")) ? Integer.parseInt(args.get("port")) :
                            AllianceUtility.DEFAULT_SERVER_PORT;
                        server = WorkspaceServerManager.getWorkspaceServerByHost(args.get("hostName"), port);
                    } else {
                        server = WorkspaceServerManager.getLocalWorkspaceServer();
                    }
                    if (server != null) {
                        ws = server.getWorkspaceByName(workspaceName);
                    }
                }
            }
         
            // A resolved workspace runs the named workflow directly, passing every command
            // argument, including workspaceName and workflowName, as instance properties. Without
            // workflowName, or when no workspace is found, the run chooser is shown instead.
            if (ws != null) {
               // New instance of the named workflow
               String workflowName = args.get("workflowName");
               WorkflowInstance wi = ws.getWorkflowManager().newWorkflowInstanceForWorkflow(workflowName);
               wi.setProperties(args);
               wi.start();
               out.write((productInfo.getShortProductName() + ": " + "Run Workflow" + " \"" + workflowName + "\"\r\n").getBytes());
               return true;
            }
         }
         
         final RemoteException[] runFailure = new RemoteException[1];
         // Waits for the chooser to finish on the event thread; a RemoteException from it is
         // carried back and rethrown here, as in the import case.
         SwingUtilities.invokeAndWait(
            new Runnable() {
               public void run() {
                  try {
                     runWorkflow();
                  } catch (RemoteException e) {
                     runFailure[0] = e;
                  }   
               }
            }
         );
         if (runFailure[0] != null) {
            throw runFailure[0];
         }
         
         out.write((productInfo.getShortProductName() + ": " + "Open Workspace" + "\r\n").getBytes());
         return true;
      } else {
        return false;
      }
    }
   
   /**
    * Adds items to the tray icon menu.
    *
    * @param menu the pop-up menu used for the tray icon
    */
   protected static void addTrayIconMenuItems(JPopupMenu menu) {
   
      // Adds a Run Workflow item that opens the same chooser as runWorkflow when chosen from the
      // tray menu.
      String menuLabel = "Run Workflow...";
      JMenuItem item = new JMenuItem(menuLabel);
      item.setName("RUN_WORKFLOW");
      AccessibleContext accessContext = item.getAccessibleContext();
      item.setMnemonic('F');
      accessContext.setAccessibleDescription(menuLabel);
     item.setEnabled(true);
     item.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {
           try {
              runWorkflow();
           } catch (RemoteException ex) {
              MessageHandler.error(ex);
           }   
        }
     });
     menu.add(item);
  }
   
   /**
    * Lets the user pick a workflow and run properties, then starts a new instance of it; a chooser
    * result other than RUN_Workflow returns without running. Run properties, when given, are
    * parsed with the instance's first interpreter and applied only if they parse to a map.
    */
   public static void runWorkflow() throws RemoteException {
      WorkflowChooser chooser =
         new WorkflowChooser(null, "Run Workflow", WorkflowChooserPanel.RUN_Workflow);
      int result = chooser.showDialog();
      OID selectedWorkflowOID = null;
      // Only a result equal to RUN_Workflow, the type passed to the chooser's constructor, goes on
      // to run a workflow.
      if (result == WorkflowChooserPanel.RUN_Workflow) {
         selectedWorkflowOID = chooser.getWorkflowOID();
      } else {
         return;
      }
      // The workflow object supplies the manager that creates the instance, so the instance
      // belongs to the workflow's own workspace.
      Workflow wf = (Workflow)  selectedWorkflowOID.getObject();
      WorkflowInstance wi = wf.getWorkflowManager().newWorkflowInstanceForWorkflow(selectedWorkflowOID);
      // Apply the run properties to the new instance.
      String runProps = chooser.getRunProperties();
      if (runProps != null) {
         Collection<WorkflowInterpreter> interps = wi.getWorkflowInterpreters();
         WorkflowInterpreter interp = interps.iterator().next();
         Object obj = PropertyUtil.getListBodyValues(interp, runProps);
         if (obj instanceof Map) {
            wi.setProperties((Map)obj);
         }
      }
      wi.start();
   }
   
   /**
    * Shows a chooser to select workflow files and a target workspace,
    * then imports the selected files into that workspace.
    */
   public static void importWorkflow() throws RemoteException {
      // Lets the user choose files and a target workspace and passes them to
      // importWorkflow(Workspace, File[]); a result other than IMPORT_Workflow or an empty
      // selection returns without importing.
      WorkflowChooser chooser =
         new WorkflowChooser(null, "Import Workflow", WorkflowChooserPanel.IMPORT_Workflow);
      int result = chooser.showDialog();
      // Only a result equal to IMPORT_Workflow, the type passed to the chooser's constructor, goes
      // on to import.
      if (result == WorkflowChooserPanel.IMPORT_Workflow) {
         // Proceed with the import
      } else {
         return;
      }

      File[] files = chooser.getSelectedFiles();
      if (files == null || files.length == 0) {
         return;
      }

      WorkspaceServer server = chooser.getWorkspaceServer();
      String workspaceName = chooser.getWorkspaceName();
      // The workspace is looked up by the chosen name on the chosen server.
      Workspace workspace = server.getWorkspaceByName(workspaceName);

      importWorkflow(workspace, files);
   }

   /**
    * Imports workflow XML files into a workspace. Files ending in .xml in any letter case are
    * taken as they are; .zip and .jar archives are unpacked into new temporary directories and
    * only the XML files at the top level of each are added; any other file is ignored. Parsing
    * runs on a new background thread with a progress monitor, and the temporary directories are
    * deleted after the loop.
    */
   public static void importWorkflow(Workspace workspace, File[] selectedFiles)
       throws RemoteException {
      List<File> xmlFiles = new ArrayList<File>();
      List<File> tempDirs = new ArrayList<File>();

      for (File f : selectedFiles) {
          String namelc = f.getName().toLowerCase();

          if (namelc.endsWith(".xml")) {

              // Defer file for later processing
              xmlFiles.add(f);
              
          } else if (namelc.endsWith(".zip") || namelc.endsWith(".jar")) {

              // Unzip the archive and defer processing of 'exploded' XML files
              File unpackDir = AllianceIOUtil.createTempDir("alliance_");
              tempDirs.add(unpackDir);

              try (InputStream in = new FileInputStream(f)) {
                  AllianceIOUtil.unpackZipFile(in, unpackDir,
                      new AllianceIOUtil.UnpackProgressListener() {
                          // Every archive entry is unpacked; the filtering happens in unpacked.
                          public boolean aboutToUnpack(String fileName) {
                              return true;
                          }
                          public void unpacked(File file) {
                              String namelc = file.getName().toLowerCase();
                              // Only XML files directly in the unpack directory count: flow.xml at
                              // the archive root is imported, while sub/flow.xml is unpacked but
                              // skipped.
                              if (namelc.endsWith(".xml")
                                      && (file.getParentFile().equals(unpackDir)))
                                  xmlFiles.add(file); // Defer file for later processing 
                          }                               
                      });
              } catch (IOException ex) {
                  // An unreadable archive is reported by name and the other files still import;
                  // its temporary directory is still deleted afterwards.
                  MessageHandler.error(ex, f.getName());
              }
          }       
      }

      // Identify the owner of the objects in the server.
      Principal creator = null;
      // The creator is the principal the login manager holds for this workspace, or null when no
      // login manager is registered.
      LoginSessionManager loginManager = 
          (LoginSessionManager) AllianceProperties.get("loginManager");
      if (loginManager != null) {
          creator = loginManager.getPrincipalForWorkspaceID(workspace.getWorkspaceID());
      }
      {
      final Principal creatorPrincipal = creator;
      

      // Import the workflows from the files, reporting any errors and
      // cleaning up temporary work files afterwards.
      final int fileCount = xmlFiles.size();
      final Component options = null;
      // The progress range runs from 0 to fileCount-1 and is set to the index of the file being
      // parsed, e.g. 4 files give the range 0 to 3.
      final ProgressMonitor monitor = new ProgressMonitor(null,
          "Importing Workflows...", null, 0, fileCount-1);
      Thread t = new Thread("XMLImporter") {
          @Override
          public void run() {
              // The importer's collision handling is a static setting, set to prompting at the
              // start of each import batch, so it applies to every importer in the process.
              WorkflowXMLImporter.collisionDecision = WorkflowXMLImporter.COLLISION_PROMPT;

              for (int i = 0; i < fileCount; i++) {
                  monitor.setProgress(i);
                  File file = xmlFiles.get(i);
                  monitor.setNote(file.toString());
                  // Cancel is checked after the progress update, so the file just shown is not
                  // parsed and the loop ends; the temporary directories are still deleted.
                  if (monitor.isCanceled()) {
                      break;
                  }
                  try {
                      // A new importer is made per file; a failure in one file is reported with
                      // its name and the loop moves on to the next.
                      WorkflowXMLImporter importer = new WorkflowXMLImporter(
                          workspace, creatorPrincipal, options);
                      importer.parseXML(file);
                  } catch (Exception ex) {
                      // Continue on with next document
                      MessageHandler.error(file.getName() + ": " + ex.getMessage());
                  }
              }

              // Delete disposable temporary files
              for (File dir : tempDirs) {
                  AllianceIOUtil.deleteDirectory(dir);
              }
          }
      };
      t.setName("WorkflowDeveloperClient Import XML" + t.getName().substring("Thread".length()));
      t.start();
      }
   }
   
   /**
    * The main entry point for the Workflow Developer client.
    * @param args the command line arguments, if any
    */
   public static void main(String[] args) {
      // Starts the client through clientMain; the static initializer has already set the product
      // info and the client class.
      clientMain(args);
   }
}
