/*
 * Builds the workflow section's right-click menu and carries out its actions: changing the view or
 * properties, creating a new workflow, opening an existing one, going to an open one, importing
 * from files, and closing, deleting, renaming or moving the current one. createPopupMenu reads the
 * current page's workflow and workspace when the menu is built, and each item's listener captures
 * those values for later. The actions share the inherited pageSectionPanel as their dialog parent
 * and reach pages through inherited calls such as addPage, getCurrentPage and selectPage. Imports
 * copy the chosen files into a list on the calling thread, then a background thread imports them,
 * deletes any temporary unpack directories and opens pages for the results.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.swing.AllianceJFileChooser;
import com.valranix.alliance.component.client.swing.JStandardPopupMenu;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.swing.filechooser.AllianceFileFilter;
import com.valranix.alliance.component.client.workflow.WorkflowChooser;
import com.valranix.alliance.component.client.workflow.WorkflowChooserPanel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowPage;
import com.valranix.alliance.component.workflow.WorkflowXMLImporter;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.security.LoginSessionManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.jini.core.lookup.ServiceID;

/**
 * Extends the generic page section with menu actions and dialogs in which each page is a
 * WorkflowPage that points to a Workflow through its OID.
 */
public class WorkflowSectionAdapterImpl extends PageSectionAdapterImpl {

    /**
     * @throws java.rmi.RemoteException
     */
    public WorkflowSectionAdapterImpl() throws RemoteException {
    }
    //-----------------------------------------------------------------------//


    /**
     * Builds the context menu of the workflow section.
     */
    protected JPopupMenu createPopupMenu() {
        
        // Every value starts as null so that the menu can still be built if a remote lookup fails.
        // Which of these are still null later decides which items get added.
        Workflow currentWorkflow = null;
        String currentWorkflowName = null;
        Workspace currentWorkflowWorkspace = null;
        String currentWorkflowWorkspaceName = null;
        Workspace applicationWorkspace = null;
        String applicationWorkspaceName = null;
        
        // The lookups run in order, so a failure partway leaves the earlier values set and the
        // later ones null. For example, if getWorkspaceName throws for the workflow's workspace,
        // currentWorkflowWorkspace is set but its name stays null.
        try {
            applicationWorkspace = getModelWorkspace();
            applicationWorkspaceName = applicationWorkspace.getWorkspaceName();
            
            // With no current page, all the workflow values stay null. The menu then leaves out
            // the "current workspace" entries and the close, rename and move items.
            ObjectReference pageRef = getCurrentPage();
            if (pageRef != null) {
                WorkflowPage page = (WorkflowPage) pageRef.getResolvedObject();
                OID workflowOID = page.getWorkflowOID();
                currentWorkflow = (Workflow) workflowOID.getObject();
                currentWorkflowName = currentWorkflow.getName();
                currentWorkflowWorkspace = currentWorkflow.getWorkspace();
                currentWorkflowWorkspaceName = currentWorkflowWorkspace.getWorkspaceName();
            }
        } catch (RemoteException ex) {
            
            // The error is reported but the menu is still built and returned, using whatever
            // values were read before the failure.
            MessageHandler.error(ex);
        }
         
        JPopupMenu pageSectionMenu = new JStandardPopupMenu();

        JMenuItem item = new JMenuItem("Change View...");
        item.getAccessibleContext().setAccessibleDescription("Change view of current Workflow");
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // The event names this adapter as its source. Whatever listens decides how the
                // view changes.
                fireNeedViewChange(new NeedViewChangeEvent(WorkflowSectionAdapterImpl.this));
            }
        });
        
        item.setEnabled(true);
        pageSectionMenu.add(item);

        pageSectionMenu.addSeparator();

        item = new JMenuItem("Properties...");
        item.getAccessibleContext().setAccessibleDescription("Change properties of current Workflow");
        item.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                // Along with the request it passes the stored mouseX and mouseY fields, so the
                // listener gets the coordinates this adapter last recorded.
                fireNeedPropertyChange(new NeedPropertyChangeEvent(WorkflowSectionAdapterImpl.this, mouseX, mouseY));
            }
        });
        
        item.setEnabled(true);
        pageSectionMenu.add(item);

        pageSectionMenu.addSeparator();

        JMenu submenu = new JMenu("Create New Workflow");
        submenu.setName("CREATE_NEW_WORKFLOW");
        submenu.getAccessibleContext().setAccessibleDescription("Create a new workflow");
        submenu.setEnabled(true);
        
        pageSectionMenu.add(submenu);

        // The item is offered only if the current workflow's workspace was resolved, which needs a
        // current page and no remote failure before that point.
        if (currentWorkflowWorkspace != null) {
            
            // The workspace is copied into a final local because the anonymous listener can only
            // capture a final variable, and currentWorkflowWorkspace is assigned more than once.
            final Workspace workspace = currentWorkflowWorkspace;
            item = new JMenuItem("In Current Workflow Workspace \"" + currentWorkflowWorkspaceName + "\"");
            item.setName("CREATE_IN_WORKFLOW_WORKSPACE");
            item.getAccessibleContext().setAccessibleDescription("Create new workflow in the current workflow workspace");
            item.setEnabled(true);
            item.addActionListener(new ActionListener() {
            
                public void actionPerformed(ActionEvent e) {
                    try {
                       addWorkflow(workspace);
                   } catch (RemoteException ex) {
                       MessageHandler.error(ex);
                   }
                }
            });
            submenu.add(item);
        }

        // This skips a second entry when the application workspace is the same as the current
        // workflow's workspace. If no current workflow workspace was read, equals(null) is false,
        // so the application entry is shown on its own.
        if (applicationWorkspace != null && !applicationWorkspace.equals(currentWorkflowWorkspace)) {
            
            final Workspace workspace = applicationWorkspace;
            item = new JMenuItem("In Application Workspace \"" + applicationWorkspaceName + "\"");
            item.setName("CREATE_IN_APPLICATION_WORKSPACE");
            item.getAccessibleContext().setAccessibleDescription("Create workflow in the application workspace");
            item.setEnabled(true);
            item.addActionListener(new ActionListener() {
            
                public void actionPerformed(ActionEvent e) {
                    try {
                       addWorkflow(workspace);
                   } catch (RemoteException ex) {
                       MessageHandler.error(ex);
                   }
                }
            });
            submenu.add(item);
        }

        item = new JMenuItem("In Workspace...");
        item.setName("CREATE_IN_SELECTED_WORKSPACE");
        item.getAccessibleContext().setAccessibleDescription("Create workflow in selected workspace");
        item.setEnabled(true);
        item.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The frame is found by walking up from the section panel. It is null if the panel
                // is not inside a JFrame, and it is passed to the chooser as it is.
                JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, pageSectionPanel);
                Workspace workspace = WorkspaceChooser.openWorkspace(frame, "Select workspace for new instance");
                // Nothing is created unless the chooser returns a workspace.
                if (workspace != null) {
                    try {
                        addWorkflow(workspace);
                    } catch (RemoteException ex) {
                        // Like the two items above, a failure here is shown in an error dialog.
                        MessageHandler.error(ex);
                    }
                }
            }
        });
        submenu.add(item);

        item = new JMenuItem("Go to Opened Workflow...");
        item.setName("GOTO_OPENED_WORKFLOW");
        item.getAccessibleContext().setAccessibleDescription("Navigate to an opened workflow");
        item.setEnabled(true);
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Opens the modal dialog that lists this section's open pages. The dialog and its
                // errors are handled inside gotoWorkflowPage.
                gotoWorkflowPage(pageSectionPanel);
            }
        });
        pageSectionMenu.add(item);

        item = new JMenuItem("Open Existing Workflow...");
        item.setName("OPEN_EXISTING_WORKFLOW");
        item.getAccessibleContext().setAccessibleDescription("Open an existing workflow");
        item.setEnabled(true);
        item.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                // pageSectionPanel is a Component, so this calls the chooser-based addWorkflow
                // overload, not the one that takes a Workspace and creates a workflow.
                addWorkflow(pageSectionPanel);
            }
        });
        pageSectionMenu.add(item);

        pageSectionMenu.addSeparator();

        submenu = new JMenu("Import New Workflow");
        submenu.setName("IMPORT_WORKFLOW");
        submenu.getAccessibleContext().setAccessibleDescription("Import a new workflow");
        submenu.setEnabled(true);
        
        pageSectionMenu.add(submenu);

        if (currentWorkflowWorkspace != null) {
            
            final Workspace workspace = currentWorkflowWorkspace;
            item = new JMenuItem("In Current Workflow Workspace \"" + currentWorkflowWorkspaceName + "\"...");
            item.setName("IMPORT_IN_WORKFLOW_WORKSPACE");
            item.getAccessibleContext().setAccessibleDescription("Import new workflow in the current workflow workspace");
            item.setEnabled(true);
            item.addActionListener(new ActionListener() {
            
                public void actionPerformed(ActionEvent e) {
                    // importWorkflow shows the file chooser on the event thread, then hands the
                    // import to a background thread.
                    importWorkflow(workspace);
                }
            });
            submenu.add(item);
        }

        if (applicationWorkspace != null && !applicationWorkspace.equals(currentWorkflowWorkspace)) {
            
            final Workspace workspace = applicationWorkspace;
            item = new JMenuItem("In Application Workspace \"" + applicationWorkspaceName + "\"...");
            item.setName("IMPORT_IN_APPLICATION_WORKSPACE");
            item.getAccessibleContext().setAccessibleDescription("Import workflow in the application workspace");
            item.setEnabled(true);
            item.addActionListener(new ActionListener() {
            
                public void actionPerformed(ActionEvent e) {
                    importWorkflow(workspace);
                }
            });
            submenu.add(item);
        }

        item = new JMenuItem("In Workspace...");
        item.setName("IMPORT_IN_SELECTED_WORKSPACE");
        item.getAccessibleContext().setAccessibleDescription("Import workflow in selected workspace");
        item.setEnabled(true);
        item.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, pageSectionPanel);
                Workspace workspace = WorkspaceChooser.openWorkspace(frame, "Select the workspace for the imported workflow");
                if (workspace != null) {
                    importWorkflow(workspace);
                }
            }
        });
        submenu.add(item);

        // Close, rename and move need a current workflow name. If the page lookup failed before
        // the name was read, these items are left out.
        if (currentWorkflowName != null) {
            
            pageSectionMenu.addSeparator();
         
            item = new JMenuItem("Close Workflow \"" + currentWorkflowName + "\"");
            item.setName("CLOSE_WORKFLOW");
            item.getAccessibleContext().setAccessibleDescription("Close the current workflow");
            item.setEnabled(true);
            item.addActionListener(new ActionListener() {
            
                public void actionPerformed(ActionEvent e) {
                 try {
                    closePage();
                 } catch (RemoteException ex) {
                    MessageHandler.error(ex);
                 }
                }
            });
            pageSectionMenu.add(item);

            item = new JMenuItem("Rename Workflow \"" + currentWorkflowName + "\"...");
            item.setName("RENAME_WORKFLOW");
            item.getAccessibleContext().setAccessibleDescription("Rename the current workflow");
            item.setEnabled(true);
            // A final copy of the workflow for the rename listener. The menu text shows the name
            // read when the menu was built, and the dialog asks for the current name again when it
            // opens.
            final Workflow workflowToRename = currentWorkflow;
            item.addActionListener(new ActionListener() {
               
               public void actionPerformed(ActionEvent e) {
                
                  try {
                     String title = workflowToRename.getName();
                     // The dialog starts with the current name filled in. It returns null when the
                     // user cancels, and then nothing is renamed.
                     title = (String)JOptionPane.showInputDialog(pageSectionPanel, 
                                                                 "Enter the new workflow name", "Rename Workflow",
                                                                 JOptionPane.QUESTION_MESSAGE, null, null, title);

                     if (title != null) {
                        WorkflowManager wm = workflowToRename.getWorkflowManager();
                        // Uniqueness is checked through the workflow's own WorkflowManager. If a
                        // workflow with the entered name exists, the user is told and the name is
                        // not changed.
                        if (!wm.workflowExistsByName(title)) {
                           // The inner catch reports a failed setName in the same way as a failed
                           // lookup in the outer catch.
                           try {
                              workflowToRename.setName(title);
                           } catch (RemoteException ex) {
                              MessageHandler.error(ex);
                           }
                        } else {
                           MessageHandler.error(pageSectionPanel, 
                               "A workflow named '" + title + "' already exists.\n" +
                               "Please choose a different name.", false);
                        }
                     }
                  
                  } catch (RemoteException ex) {
                     MessageHandler.error(ex);
                  }
                }
            });
            
            pageSectionMenu.add(item);
            
            item = new JMenuItem("Move Workflow  \"" + currentWorkflowName + "\"...");
            item.setName("MOVE_WORKFLOW");
            item.getAccessibleContext().setAccessibleDescription("Move current workflow");
            item.setEnabled(true);
            item.addActionListener(new ActionListener() {
            
                public void actionPerformed(ActionEvent e) {
                 
                    // Moving is left entirely to movePage, which takes no arguments.
                    movePage();
                }
                
            });
            pageSectionMenu.add(item);
       }
        
        return pageSectionMenu;
    }
    //-----------------------------------------------------------------------//


    /**
     * Lets the user choose an existing workflow and opens a page for it.
     */
    public void addWorkflow(Component parent) {
        try {
            JFrame frame = null;
            // With no parent, the frame stays null and the chooser is created without an owning
            // frame.
            if (parent != null) {
                frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, parent);
            }
            // choose which workflow definition to open
            WorkflowChooser chooser = new WorkflowChooser(frame, "Choose a Workflow Definition", WorkflowChooserPanel.CHOOSE_Workflow);
            // showDialog returns a result code. Only CHOOSE_Workflow counts as a selection.
            int result = chooser.showDialog();
            OID selectedWorkflowOID = null;
            // Only CHOOSE_Workflow opens a page; any other result leaves the section unchanged.
            if (result == WorkflowChooserPanel.CHOOSE_Workflow) {
                // Open a page for the selected workflow.
                selectedWorkflowOID = chooser.getWorkflowOID();
                // Opens a page for the chosen workflow. A RemoteException from the chooser or from
                // addPage is reported below.
                addPage(selectedWorkflowOID);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }
    //-----------------------------------------------------------------------//


    /**
     * Shows a dialog listing the opened workflows and selects the chosen page.
     */
    public void gotoWorkflowPage(Component parent) {
        try {
            // final because the OK-button listener, the double-click listener and the
            // setSelectedValue call all read this list.
            final JList list = new JList();

            JScrollPane jScrollListPane = new JScrollPane();
            jScrollListPane.getViewport().add(list, null);

            JButton okButton = new JButton("OK");
            okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));

            // The options are an OK JButton and the string "Cancel". JOptionPane closes the dialog
            // when a string option is clicked, but a component option gets no such wiring, so OK
            // has its own listener that selects the page and disposes the dialog.
            JOptionPane pane = new JOptionPane(
                    jScrollListPane,
                    JOptionPane.WARNING_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    null,
                    new Object[]{okButton, "Cancel"});

            // The dialog is created before the OK listener is added because that listener has to
            // capture it in order to dispose it.
            final JDialog dialog = pane.createDialog(parent, "Select workflow to view");
            // Because the dialog is modal, setVisible below blocks until OK, Cancel or a
            // double-click closes it.
            dialog.setModal(true);
            dialog.setResizable(true);

            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The list position is passed straight to selectPage as the page index.
                    int selectedIndex = list.getSelectedIndex();
                    selectPage(selectedIndex);
                    dialog.dispose();
                }
            });

            // The model is filled in referenceOIDList order, so a list position maps to the same
            // position in that list when it is passed to selectPage.
            DefaultListModel model = new DefaultListModel();
            for (Iterator itr = referenceOIDList.iterator(); itr.hasNext();) {
                OID refoid = (OID)itr.next();
                WorkflowPage page = (WorkflowPage) refoid.getResolvedObject();
                model.addElement(page);
            }
            list.setModel(model);

            // A cache that lives as long as this dialog, keyed by Workspace. The renderer runs on
            // every repaint, so caching avoids one remote getWorkspaceName call per cell each
            // time. For example, with three pages in the same workspace the name is fetched once.
            final Map workspaceNameMap = new HashMap();
            list.setCellRenderer(new DefaultListCellRenderer() {
                 public java.awt.Component getListCellRendererComponent(
                         JList list,
                         Object value,
                         int index,
                         boolean isSelected,
                         boolean cellHasFocus)
                 {
                     String listValue = "UNKNOWN";
                     try {
                        WorkflowPage page = (WorkflowPage)value;
                        OID workflowOID = page.getWorkflowOID();
                        Workflow currentWorkflow = (Workflow)workflowOID.getObject();
                        String currentWorkflowName = currentWorkflow.getName();
                        Workspace currentWorkflowWorkspace = currentWorkflow.getWorkspace();
                        String currentWorkflowWorkspaceName = (String)workspaceNameMap.get(currentWorkflowWorkspace);
                        if (currentWorkflowWorkspaceName == null) {
                           currentWorkflowWorkspaceName = currentWorkflowWorkspace.getWorkspaceName();
                           workspaceNameMap.put(currentWorkflowWorkspace, currentWorkflowWorkspaceName);
                        }
                        // A cell reads as the workflow name followed by its workspace name in
                        // parentheses, for example "Orders (Sales)".
                        listValue = currentWorkflowName + " (" + currentWorkflowWorkspaceName + ")";
                     } catch (RemoteException ex) {
                        // A remote failure is shown as the exception text inside that cell instead
                        // of in an error dialog, so the rest of the list still renders.
                        listValue = ex.toString();
                     }
                     
                     // The default renderer receives the built string instead of the WorkflowPage
                     // object, so it draws that text.
                     return super.getListCellRendererComponent(
                               list, listValue, index, isSelected, cellHasFocus);
               }
            });
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double-click picks the entry nearest the pointer, selects that page and
                    // closes the dialog, as OK does.
                    if (e.getClickCount() == 2) {
                        int selectedIndex = list.locationToIndex(e.getPoint());
                        selectPage(selectedIndex);
                        dialog.dispose();
                    }
                }
            });

            // The current page is preselected, and the list scrolls to it. Matching uses the
            // equals of the resolved WorkflowPage.
            ObjectReference pageRef = getCurrentPage();
            if (pageRef != null) {
                WorkflowPage page = (WorkflowPage) pageRef.getResolvedObject();
                list.setSelectedValue(page, true);
            }

            // Blocks here until the modal dialog is disposed or cancelled.
            dialog.setVisible(true);

        } catch (RemoteException ex) {
            // A remote failure while the dialog is being built, such as resolving a page, is
            // reported against the given parent.
            MessageHandler.error(parent, ex);
        }

    }
    //-----------------------------------------------------------------------//


    /**
     * @param inWorkspace the workspace to add the workflow
     * @throws java.rmi.RemoteException on any network problem.
     */
    public OID addWorkflow(Workspace inWorkspace) throws RemoteException { 

        // The workflow is created through the target workspace's own manager. The implementation
        // class is named by the string passed to addWorkflow.
        WorkflowManager wm = inWorkspace.getWorkflowManager();
        Workflow workflow = wm.addWorkflow("com.valranix.alliance.component.organizer.WorkflowImpl");

        OID workflowOID = workflow.getOID();
        ServiceID workspaceID = inWorkspace.getWorkspaceID();
        
        // The creator is the principal that getWorkspacePrincipal gives for this workspace's ID.
        // It is stored as an object property on the new workflow's OID before the page opens.
        Principal principal = getWorkspacePrincipal(workspaceID);
        workflowOID.setObjectProperty("creator", principal);
        
        // A page for the new workflow is opened, and the OID is returned so callers can refer to
        // it.
        addPage(workflowOID);
        
        return workflowOID;
    }
    //-----------------------------------------------------------------------//

    
    /**
     * @param workspace The workspace into which the workflow should be imported
     */
    public void importWorkflow(Workspace workspace) {
        // Multi-selection lets several XML files or archives be imported in one pass.
        JFileChooser chooser = new AllianceJFileChooser();
        chooser.addChoosableFileFilter(new AllianceFileFilter("xml", "XML Files"));
        chooser.addChoosableFileFilter(new AllianceFileFilter("zip", "XML Archive"));
        chooser.setDialogTitle("Select the XML File or Zip archive with the workflow definition to be imported");
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(pageSectionPanel);
        // Anything other than APPROVE_OPTION, such as a cancel or an error, ends the import with
        // nothing done.
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;  // return if they hit Cancel
             
        File[] selectedFiles = chooser.getSelectedFiles();
        if (selectedFiles == null)
            return;
        
        // files collects every XML file to import, both selected directly and unpacked from
        // archives. tempDirs collects the unpack directories so they can be deleted later. Both
        // are final so the unpack listener and the thread can use them.
        final List files = new ArrayList();
        final List tempDirs = new ArrayList();

        for (File file : selectedFiles) {
            // Names are compared in lower case, so "Flow.XML" is accepted. Names ending in .jar
            // are unpacked like .zip, and files with any other extension are skipped without a
            // message.
            String namelc = file.getName().toLowerCase();
            if (namelc.endsWith(".xml")) {
                 files.add(file);
            } else if (namelc.endsWith(".zip") || namelc.endsWith(".jar")) {
                 // Each archive gets its own temporary directory. It is recorded before unpacking,
                 // so it is still deleted later if unpacking fails.
                 final File unpackDir = AllianceIOUtil.createTempDir("alliance_");
                 tempDirs.add(unpackDir);
                 try {
                    InputStream in = new FileInputStream(file);
                    AllianceIOUtil.unpackZipFile(in, unpackDir, new AllianceIOUtil.UnpackProgressListener() {
                        // Returning true lets every entry of the archive be extracted.
                        public boolean aboutToUnpack(String fileName) {
                           return true;  // extract all files
                        }
                        public void unpacked(File file) {
                           // add for import only XML files in the top level directory
                           if (file.getName().toLowerCase().endsWith(".xml") && file.getParentFile().equals(unpackDir)) {
                              files.add(file);
                           }
                        }
                    });
                 } catch (IOException ex) {
                    // A failed archive is reported with its file name and the loop goes on to the
                    // next selection. XML files queued before the failure stay in the list.
                    MessageHandler.error(pageSectionPanel, ex, file.getName());
                 }
            }
        } 
        
        try {
            Principal creator = null;
            // If no login manager is registered under "loginManager", the imported workflows get a
            // null creator.
            LoginSessionManager loginManager = (LoginSessionManager) AllianceProperties.get("loginManager");
            if (loginManager != null) {
               creator = loginManager.getPrincipalForWorkspaceID(workspace.getWorkspaceID());
            }
            // A final copy of the creator so the thread can capture it.
            final Principal importCreator = creator;
            
            // Import in a background thread so the status field gets updated
            Thread t = new Thread() {
                public void run() {
                    // Status text is shown while the thread runs: a general message first, then
                    // one per file.
                    setClientStatusField("Importing Workflow Files...");
                    // Sets the importer's static collisionDecision before any file is parsed.
                    // Because the field is static, the value is shared by every importer.
                    WorkflowXMLImporter.collisionDecision = 1;
                    
                    // Only the first OID returned for each file is kept. Those become the pages
                    // opened at the end.
                    List<OID> topWorkflowOIDs = new ArrayList();
                    int fileCount = files.size();
                    for (int i = 0; i < fileCount; i++) {
                        File file = (File)files.get(i);
                        try {
                            setClientStatusField("Importing '" + file.getName() + "' (" + (i+1) + " of " + fileCount + ")...");
                            // A new importer per file, so getErrors reports only that file's
                            // problems.
                            WorkflowXMLImporter importer = new WorkflowXMLImporter(workspace, importCreator, pageSectionPanel);
                            List<OID<? extends Workflow>> workflowOIDList = importer.parseXML(file);
                            if (!workflowOIDList.isEmpty()) {
                                topWorkflowOIDs.add(workflowOIDList.get(0));
                                String[] errors = importer.getErrors();
                                // Import errors are shown only for a file that produced at least
                                // one workflow.
                                if (errors != null) {
                                    MessageHandler.information(pageSectionPanel, errors);
                                }
                            }
                        } catch (Exception ex) {
                            MessageHandler.error(pageSectionPanel, ex, file.getName());
                        } 
                    }
                    
                    // Temporary directories are deleted only after every file is parsed, because
                    // the unpacked XML files live inside them.
                    for (File dir : (List<File>)tempDirs) {
                        AllianceIOUtil.deleteDirectory(dir);
                    }
                    
                    // Clears the status text before pages are opened.
                    setClientStatusField("");
                    
                    try {
                       // The top workflow OIDs are passed in the order the files were imported,
                       // together with 0 as the second argument.
                       OID[] workflowOIDs = topWorkflowOIDs.toArray(new OID[topWorkflowOIDs.size()]);
                       addPage(workflowOIDs, 0);
                    } catch (RemoteException ex) {
                       MessageHandler.error(pageSectionPanel, ex);
                    }
                }
            };
            // Keeps the number from the default thread name. For example, "Thread-7" becomes
            // "Import XML-7".
            t.setName("Import XML" + t.getName().substring("Thread".length()));
            t.start();
        } catch (RemoteException ex) {
            // This catch runs only if the creator lookup fails before the thread starts. The
            // thread never runs, so the unpack directories are deleted here instead.
            for (File dir : (List<File>)tempDirs) {
                AllianceIOUtil.deleteDirectory(dir);
            }
            MessageHandler.error(pageSectionPanel, ex.getMessage());
        }
        
    }
    //-----------------------------------------------------------------------//


    /**
     * Returns the model class used by this component to create the initial container model if one does not exist,
     * falling back to WorkflowImpl when the server provides none.
     */
    public String getDefaultPageModel() {
       
       // Uses the model property "defaultChildModel" if it is set. Any exception while reading it,
       // including a failed cast, is ignored and treated as no value.
       String pageModel = null;
       try {
          pageModel = (String)getModelProperty("defaultChildModel");
       } catch (Exception ex) {} 
       
        
       // With no server value, the WorkflowImpl class name is used, and a debug message is logged
       // at level 20.
       if (pageModel == null) {
          pageModel = "com.valranix.alliance.component.organizer.WorkflowImpl";
          MessageHandler.debug(20, "pageModel from server was null, pageModel=", pageModel);
       }
       return pageModel;     
    }


    /**
     * Removes the currently selected page from this section and returns its OID.
     * <p>
     * @return OID of the workflow page removed as a result of this call.
     */
    public OID<WorkflowPage> basicRemovePage() throws RemoteException {
        // Narrows the OID that super.basicRemovePage returns to OID<WorkflowPage>, so callers such
        // as closePage can call getObject without their own cast.
        return (OID<WorkflowPage>) super.basicRemovePage();
    }

    
    /**
     * Closes the workflow associated with the current page.  User is prompted to close the workflow, delete the workflow 
     * or cancel.
     */
    public void closePage() throws RemoteException {
       
       // The two strings are shown as separate lines of the dialog message.
       Object[] message = { 
          "To close this Workflow, select \"Close\".  To delete it and all its instances, select \"Delete\".",
          "Deleting this Workflow cannot be undone."
       };
       // The buttons Close, Delete and Cancel return YES_OPTION, NO_OPTION and CANCEL_OPTION, with
       // Cancel as the default. Closing the window returns CLOSED_OPTION, which, like Cancel,
       // leaves the page open.
       int response = JOptionPane.showOptionDialog(pageSectionPanel, message, "Close", JOptionPane.YES_NO_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Close", "Delete", "Cancel"}, "Cancel");

       if (response == JOptionPane.YES_OPTION || response == JOptionPane.NO_OPTION) {
          // The page is removed from the section first. If basicRemovePage returns null, nothing
          // else is removed.
          OID<WorkflowPage> pageOID = basicRemovePage();
          if (pageOID != null) {
             // The workflow is found from the page before pageOID.removeObject is called.
             WorkflowPage page = pageOID.getObject();
             OID<Workflow> workflowOID = page.getWorkflowOID();
             Workflow workflow = workflowOID.getObject();
             pageOID.removeObject();
             
             // For Delete, the workflow is removed from its workspace's manager and then its OID
             // object is removed. Close removes only the page object.
             if (response == JOptionPane.NO_OPTION) {
                // delete the workflow
                workflow.getWorkspace().getWorkflowManager().removeWorkflow(workflowOID);
                workflowOID.removeObject();
             }
          }
       }
    }

    
    /**
     * Selects the page at the given index.
     */
    public void selectPage(int index) throws IndexOutOfBoundsException {
        // Calls the two-argument selectPage with false as the second argument.
        selectPage(index, false);
    }
    //---------------------------------------------------------------------------//

    
    /**
     * Returns the name of the workflow shown on the page at the given index, or null.
     */
    public String getPageName(int index) {
        
       // Returns null when there is no page at the index, when the workflow is null, or when a
       // RemoteException is caught and ignored.
       String name = null;
       try {
          ObjectReference workflowPageRef = getPage(index);
          if (workflowPageRef != null) {
              WorkflowPage page = (WorkflowPage) workflowPageRef.getResolvedObject();
              Workflow workflow = page.getWorkflowOID().getObject();
              if (workflow != null)
                  name = workflow.getName();
          }
       } catch (RemoteException ex) {} 
        
       return name;
    }

    
    /**
     * After the inherited handling, offset controls are turned on for the section panel whenever
     * the tool creates an object.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
        super.toolCreatingGO(anEvent);
        pageSectionPanel.setOffsetControls(true);
    }
}
