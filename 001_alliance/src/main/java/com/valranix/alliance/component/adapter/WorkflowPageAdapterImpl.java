/*
 * Controls a workflow page shown on the client as a tabbed notebook whose tabs hold the page's
 * workflow definition, its instance sessions and extra content pages. When the graphic object is
 * created, the page's children are added as tabs, and each Workflow tab gets a control bar whose
 * commands come back to actionPerformed. Popup menus on the tabs and the control bar start, debug,
 * open, close, delete and rename workflows and instances, and they manage breakpoints, check
 * topology, insert notes, XML, source or content pages and save documents. Methods that add a tab
 * register a select-new-tab listener first and remove it if the addition fails. Edits to tab
 * titles come back through propertyChange, which rejects a name already used by another workflow
 * or instance.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.PropertyAccessor;
import com.valranix.alliance.component.client.AllianceClient;
import com.valranix.alliance.component.client.swing.AllianceJFileChooser;
import com.valranix.alliance.component.client.swing.DocumentReference;
import com.valranix.alliance.component.client.swing.DocumentReferenceBrowserSubcomponent;
import com.valranix.alliance.component.client.swing.JStandardPopupMenu;
import com.valranix.alliance.component.client.swing.URLChooser;
import com.valranix.alliance.component.client.swing.URLChooserPanel;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.swing.event.RenditionEvent;
import com.valranix.alliance.component.client.swing.event.RenditionListener;
import com.valranix.alliance.component.client.swing.filechooser.AllianceFileFilter;
import com.valranix.alliance.component.client.workflow.TabbedWorkflowPanel;
import com.valranix.alliance.component.client.workflow.WorkflowControlBar;
import com.valranix.alliance.component.client.workflow.WorkflowInstanceChooserPanel;
import com.valranix.alliance.component.client.workflow.WorkflowInstanceViewerDialog;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogBreakPointPane;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogPanel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowInstanceSession;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.organizer.WorkflowPage;
import com.valranix.alliance.component.workflow.WorkflowGenerator;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowXMLExporter;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFHostContainerGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.text.Document;

/**
 * A ComponentAdapter for WorkflowPages.
 * <p>Each WorkflowPage is represented on the client as a TabbedPane that contains
 * its children.
 * <p>A WorkflowPageAdapterImpl acts as the controller in the MVC model.
 * <p>Valid model properties accepted by an instance of this class are:
 * <ul>
 * <li>defaultChildModel - the class name of the default model for the section menu</li>
 * </ul>
 * @see com.valranix.alliance.component.organizer.WorkflowPage
 * @see WorkflowPageAdapter
 */
public class WorkflowPageAdapterImpl extends TabbedNotebookAdapterImpl
    implements WorkflowPageAdapter {

  /**
   * Serialization version for this adapter class; it only needs to change if the serialized form
   * becomes incompatible.
   */
  private static final long serialVersionUID = -6655552479237167343L;

  /** Constructor for WorkflowPageAdapterImpl.
   * @throws RemoteException
   */
  public WorkflowPageAdapterImpl() throws RemoteException {
    super();
  }

  /** Adds a child to this composite.
   * <p>This is called for out-of-band additions of children and is
   * responsible for doing any postprocessing necessary for a particular
   * child, e.g., creating a particular part of a graphical object.
   * @param objectReferenceOID an OID of the child to add
   * @throws RemoteException
   */
  public void addChild(OID<? extends ObjectReference> objectReferenceOID)
    throws RemoteException {
    // The superclass call must come first: it creates the tab for the child and records its OID in
    // referenceOIDList, and the lookups below depend on both.
    super.addChild(objectReferenceOID);

    try {
      if (objectReferenceOID.isResolvedObjectInstanceOf
          ("com.valranix.alliance.component.organizer.Workflow")) {
        // The position in referenceOIDList is used as the tab index, so this relies on the list
        // and the notebook's tabs being kept in the same order.
        int index = referenceOIDList.indexOf(objectReferenceOID);
        JPanel panel = (JPanel)tabbedNotebookPanel.getTabComponent(index);

        // The bar's buttons send command strings such as "RunNewWorkflowInstance" or
        // "BreakpointsMenu"; this listener forwards them to the protected actionPerformed of this
        // adapter, which dispatches on the command.
        WorkflowControlBar controlBar = new WorkflowControlBar(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
              WorkflowPageAdapterImpl.this.actionPerformed(e);
            }
          });
        // Unpainted border with rollover highlighting, so the bar looks like a flat strip along
        // the bottom of the workflow tab.
        controlBar.setBorderPainted(false);
        controlBar.setRollover(true);
        panel.add(controlBar, BorderLayout.SOUTH);
      }
      else
      if (objectReferenceOID.isResolvedObjectInstanceOf
          ("com.valranix.alliance.component.object.DocObjectModel")) {
        // Same index lookup as for workflows; the panel is final so the one-shot container
        // listener below can refer to it.
        int index = referenceOIDList.indexOf(objectReferenceOID);
        final JPanel panel = (JPanel)tabbedNotebookPanel.getTabComponent(index);
        // The document's view may already be in the panel (exactly one child) or may be added
        // later; both cases end in manageDocRef on the first child.
        if (panel.getComponentCount() == 1) {
          Component c = panel.getComponent(0);
          if (c instanceof DocumentReference)
            manageDocRef((DocumentReference)c);
        }
        else {
          // One-shot listener: it removes itself on the first componentAdded so later additions to
          // the panel do not configure the document again.
          panel.addContainerListener(new ContainerAdapter() {
              public void componentAdded(ContainerEvent e) {
                panel.removeContainerListener(this);
                Component c = panel.getComponent(0);
                if (c instanceof DocumentReference)
                  manageDocRef((DocumentReference)c);
              }
            });
        }
      }
    }
    catch (ClassNotFoundException ex) {
      // Only the type checks can throw this; the child has already been added by the superclass,
      // so just the extra decoration is lost.
      MessageHandler.error(ex);
    }
  }
  
  /**
   * Configures a document tab's rendition, waiting for it if the document has not rendered yet.
   */
  private void manageDocRef(final DocumentReference docRef) {
    // A null rendition component means rendering has not happened yet, so the work is deferred to
    // a rendition event.
    Component renditionComponent = docRef.getRenditionComponent();
    if (renditionComponent != null)
      manageDocRefComponent(renditionComponent);
    else {
      // One-shot listener: it detaches on the first rendition event and uses the component carried
      // by that event, not a fresh lookup.
      docRef.addRenditionListener(new RenditionListener() {
          public void componentRendered(RenditionEvent e) {
            docRef.removeRenditionListener(this);
            Component renditionComponent = e.getRenditionComponent();
            manageDocRefComponent(renditionComponent);
          }
        });
    }
  }
  
  /**
   * Only browser-style renditions get their control panel and status bar turned on; any other
   * rendition component is left as it is.
   */
  private void manageDocRefComponent(Component renditionComponent) {
    if (renditionComponent instanceof DocumentReferenceBrowserSubcomponent) {
      DocumentReferenceBrowserSubcomponent drbs =
        (DocumentReferenceBrowserSubcomponent)renditionComponent;
      drbs.setControlPanelVisible(true);
      drbs.setStatusBarVisible(true);
    }
  }

  /** Closes a selected workflow tab.
   * @throws RemoteException
   */
  public void removeTabWorkflow() throws RemoteException {
    //  Ask for an optional delete, cancel, or close.
    Object[] message = {
      "To close this Workflow, select \"Close\".  To delete it and all its instances, select \"Delete\".",
      "Deleting this Workflow cannot be undone."
    };

    // The three buttons map to YES_OPTION (Close), NO_OPTION (Delete) and CANCEL_OPTION (Cancel),
    // with Cancel preselected; closing the dialog window returns CLOSED_OPTION and, like Cancel,
    // does nothing.
    int response = JOptionPane.showOptionDialog(tabbedNotebookPanel, message, "Close", JOptionPane.YES_NO_CANCEL_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Close", "Delete", "Cancel"}, "Cancel");

    if (response == JOptionPane.YES_OPTION || response == JOptionPane.NO_OPTION) {
      // The workflow is looked up before anything is removed, so the Delete branch still has it
      // after the page model is gone.
      Workflow workflow = getWorkflowForWorkflowPage();
      OID refOID = getObjectReferenceOID();
      // The parent organizer comes from this page's reference; when there is none, nothing is
      // removed and no message is shown.
      OID parentOID = ((ObjectReference) refOID.getObject()).getOrganizerOID();

      if (parentOID != null) {
        // The reference is removed from its organizer first; a false result stops here, so the
        // page model and the workflow are left untouched.
        boolean removedPage = ((Organizer) parentOID.getObject()).remove(refOID);

        if (!removedPage)
          MessageHandler.information("Could not remove this page.");
        else {
          // Only after the reference is gone is the page's model object removed; for Close this is
          // the whole operation and the workflow itself stays.
          getModelOID().removeObject();

          if (response == JOptionPane.NO_OPTION) {
            // For Delete, the workflow is first unregistered from its workspace's WorkflowManager
            // and then its object is removed, in that order.
            OID workflowOID = workflow.getOID();
            workflow.getWorkspace().getWorkflowManager().removeWorkflow(workflowOID);
            workflowOID.removeObject();
          }
        }
      }
    }
  }

  /** Removes an Instance Tab.
   * @throws RemoteException
   */
  public void removeInstanceTab() throws RemoteException {
    //  Ask for an optional delete, cancel, or close.
    Object[] message = {
      "To close this instance, select \"Close\".  To delete it, select \"Delete\".",
      "Deleting this instance cannot be undone."
    };

    // Same button mapping as for workflow tabs: Close is YES_OPTION, Delete is NO_OPTION, and
    // Cancel or closing the dialog does nothing.
    int response = JOptionPane.showOptionDialog(tabbedNotebookPanel, message, "Close", JOptionPane.YES_NO_CANCEL_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Close", "Delete", "Cancel"}, "Cancel");

    // Close removes only the session model object behind the selected tab; the workflow instance
    // it shows is not touched.
    if (response == JOptionPane.YES_OPTION) {
      //  Close
      getSelectedTabChildAdapter().getModelOID().removeObject();
    }
    else
      if (response == JOptionPane.NO_OPTION) {
        //  Delete
        WorkflowInstanceSession session = (WorkflowInstanceSession) getSelectedTabChildAdapter().getModelObject();
        // For Delete, the instance is reached through the session of the selected tab's child
        // adapter.
        OID workflowInstanceOID = session.getWorkflowInstanceOID();
        WorkflowInstance wi = (WorkflowInstance) workflowInstanceOID.getObject();

        try {
          // The instance is stopped before removal; any exception from stop is discarded so the
          // removal below still runs, for example when the instance is already finished.
          wi.stop();
        }
        catch (Exception e) {}

        workflowInstanceOID.removeObject();
      }
  }

  /** Closes a selected content tab.
   * @throws RemoteException
   */
  public void removeContentTab() throws RemoteException {
    // Content tabs get a plain Yes/No confirmation because this path always deletes; closing the
    // dialog returns CLOSED_OPTION and nothing is removed.
    Object[] message = {
      "This operation cannot be undone.",
      "Do you want to complete this operation?"
    };

    int response = JOptionPane.showOptionDialog(tabbedNotebookPanel, message, "Close", JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Yes", "No"}, "Yes");

    if (response == JOptionPane.YES_OPTION) {
      // basicRemoveTab takes the tab off the notebook and returns the content object's OID; a null
      // result means there is no content object left to delete.
      OID contentOID = basicRemoveTab();
      if (contentOID != null)
        contentOID.removeObject();
    }
  }

  /** Returns the default model class for the section popup menu.
   * @return a String specifying the default model class
   */
  public String getDefaultSectionModel() {
    // Reads the "defaultChildModel" model property and falls back to the Workflow implementation
    // class name when it is missing.
    String pageModel = null;

    try {
      // Any failure to read the property is swallowed and treated like a missing value, so the
      // fallback below is used.
      pageModel = (String) getModelProperty("defaultChildModel");
    }
    catch (Exception e) {}

    // Both outcomes are logged at debug level 20 so the source of the chosen class can be traced.
    if (pageModel == null) {
      pageModel = "com.valranix.alliance.component.organizer.WorkflowImpl";
      MessageHandler.debug(20, "pageModel from server was null, pageModel=", pageModel);
    }
    else
      MessageHandler.debug(20, "pageModel from server=", pageModel);

    return pageModel;
  }

  /** Renames a workflow by invoking a simple dialog box.
   * <p>Creates a dialog in which the user can supply the
   * new name of the workflow.  If the name provided does not
   * already exist on the server, the workflow name is then
   * changed and the tab title is updated to the new name.
   * @throws RemoteException
   */
  protected void renameWorkflow(Workflow workflow)
    throws RemoteException {
    String title = workflow.getName();
    // The input dialog starts with the current name; a null result means the user cancelled and
    // nothing changes.
    title = (String)
            JOptionPane.showInputDialog(tabbedNotebookPanel,
              "Enter the new workflow name",
              "Rename Workflow",
              JOptionPane.QUESTION_MESSAGE,
              null, null, title);

    if (title != null) {
      WorkflowManager wm = workflow.getWorkflowManager();
      // The name is checked against every workflow the manager knows by name; the tab is renamed
      // only after setName succeeds, so a remote failure leaves both the workflow and the tab
      // unchanged.
      if (!wm.workflowExistsByName(title)) {
        try {
          workflow.setName(title);
          renameTab(title);
        }
        catch (RemoteException ex) {
          MessageHandler.error(ex);
        }
      }
      else
        MessageHandler.error(tabbedNotebookPanel,
          "A workflow named '" + title + "' already exists.\n" +
          "Please choose a different name.", false);
    }
  }

  /** Renames an instance by invoking a simple dialog box.
   * <p>Creates a dialog in which the user can supply the
   * new name of the instance.  If the name provided does not
   * already exist on the server, the instance name is then
   * changed and the tab title is updated to the new name.
   * @throws RemoteException
   */
  protected void renameInstance(WorkflowInstance instance)
    throws RemoteException {
    // Same flow as renameWorkflow, but uniqueness is only checked among the instances of this
    // instance's own workflow.
    String title = instance.getName();
    title = (String)
            JOptionPane.showInputDialog(tabbedNotebookPanel,
              "Enter the new workflow instance name",
              "Rename Workflow Instance",
              JOptionPane.QUESTION_MESSAGE,
              null, null, title);

    if (title != null) {
      WorkflowManager wm = instance.getWorkflowManager();
      Workflow workflow = instance.getWorkflow();
      // Passing the workflow limits the check, so two instances of different workflows may share a
      // name while two of the same workflow may not.
      if (!wm.workflowInstanceNameExists(title, workflow)) {
        try {
          instance.setName(title);
          renameTab(title);
        }
        catch (RemoteException ex) {
          MessageHandler.error(ex);
        }
      }
      else
        MessageHandler.error(tabbedNotebookPanel, "A workflow instance named '" + title +
          "' already exists.\n" +
          "Please choose a different name.", false);
    }
  }

  /** Gets the Workflow defined in this WorkflowPage.
   * @return the Workflow, or null if an error occurred
   */
  public Workflow getWorkflowForWorkflowPage() {
    // Resolves page, then the page's workflow OID, then the workflow; a remote failure is reported
    // and the method returns null.
    Workflow workflow = null;
    try {
      WorkflowPage page = (WorkflowPage) getModelObject();
      OID workflowOID = page.getWorkflowOID();
      workflow = (Workflow) workflowOID.getObject();
    }
    catch (RemoteException exc) {
      MessageHandler.error(exc);
    }
    return workflow;
  }

  /**
   * Adds the topology entries (check, runtime-check toggle, strict toggle and, at debug levels
   * above zero, a topology dump) to the given menu for the given workflow.
   */
  protected void addTopologyMenuItems(JPopupMenu menu, final Workflow workflow) {
    JMenuItem item;

    //  Check Topology.
    item = new JMenuItem("Check Topology");
    item.setName("WORKFLOW_CHECK_TOPOLOGY");
    item.getAccessibleContext().setAccessibleDescription("Check the topology of the workflow using the workflow's strict mode setting");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
          // Runs the same check as the control bar's CheckTopology command; strict or lenient
          // checking follows the workflow's current strict mode.
          checkTopology(workflow);
      }
    });
    menu.add(item);
    
    //  Runtime checking toggle.
    try {
      item = new JCheckBoxMenuItem ("Runtime Topology Checking");
      item.setName("WORKFLOW_TOGGLE_RUNTIME");
      item.getAccessibleContext().setAccessibleDescription("Set/Unset runtime topology checking mode for the workflow");

      // The check mark reflects the workflow's runtime-checking mode at the moment the menu is
      // built.
      boolean isRuntime = workflow.getRuntimeCheckingMode();
      item.setSelected(isRuntime);
      item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              // The listener re-reads the mode from the workflow and flips that value instead of
              // trusting the check box, so the stored flag toggles even if it changed after the
              // menu was built.
              boolean isRuntime = workflow.getRuntimeCheckingMode();
              workflow.setRuntimeCheckingMode(!isRuntime);
            }
            catch (RemoteException exc) {
              MessageHandler.error(exc);
            }
          }
      });
      menu.add(item);
    } catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating topology checking in application workspace menu entry");
    }

    //  Strict mode toggle.
    try {
      item = new JCheckBoxMenuItem ("Strict Topology Checking");
      item.setName("WORKFLOW_TOGGLE_STRICT");
      item.getAccessibleContext().setAccessibleDescription("Set/Unset the topology checking mode for the workflow");

      // Same pattern as the runtime toggle: the initial check mark comes from getStrictMode and
      // clicking flips the stored value.
      boolean isStrict = workflow.getStrictMode();
      item.setSelected(isStrict);
      item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              boolean isStrict = workflow.getStrictMode();
              workflow.setStrictMode(!isStrict);
            }
            catch (RemoteException exc) {
              MessageHandler.error(exc);
            }
          }
      });
      menu.add(item);
    } catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating strict topology checking in application workspace menu entry");
    }
    
    // The topology dump is offered only when the message handler's debug level is above zero.
    if (MessageHandler.getDebugLevel() > 0) {
      menu.addSeparator();

      //  Display Workflow
      item = new JMenuItem("Display Workflow Topology");
      item.setName("WORKFLOW_TOPOLOGY_DISPLAY");
      item.getAccessibleContext().setAccessibleDescription("Displays the structure of the Workflow (debugging)");
      item.setEnabled(true);
      item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        try {
          // The dump is shown as HTML; a null dump is replaced by a fixed message so the dialog
          // still opens.
          String message = workflow.dump();
          if (message == null) {
            message = "Display Workflow Encountered an error in travsing the workflow topology.";
          }
          Component panel = tabbedNotebookPanel;
          String title = "Workflow Topology for " + workflow.getName();
          // The owning frame is found by walking up from the notebook; the dialog is resizable,
          // with a scroll pane of preferred size 600 by 150 pixels.
          JFrame parent = (JFrame)SwingUtilities.getAncestorOfClass (JFrame.class, panel);
          JEditorPane jEditorPane = new JEditorPane("text/html", message);
          jEditorPane.setEditable(false);
          JScrollPane jScrollPane = new JScrollPane(jEditorPane);
          jScrollPane.setPreferredSize(new Dimension(600, 150));
          JOptionPane opane = new JOptionPane(jScrollPane,
              JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
              new Object[] {"OK"});
          JDialog odialog = opane.createDialog(parent, title);
          odialog.setResizable(true);
          odialog.setVisible(true);
        }
        catch (Exception exc) {
          MessageHandler.error(exc);
        }
      }
      });
        menu.add(item);
    }
  }

  /**
   * Adds the run and debug submenus, the debug-existing-instance entry and, at debug levels above
   * zero, a viewer entry to the given menu for the given workflow.
   */
  protected void addInstanceMenuItems(JPopupMenu menu, final Workflow workflow) {
    JMenu submenu;
    JMenuItem item;
    Workspace workflowWorkspace;
    try {
      // Without the workflow's workspace no instance entry can be built, so the method returns
      // having added nothing.
      workflowWorkspace = workflow.getWorkspace();
    } catch (RemoteException ex) {
      MessageHandler.debug(20, ex, "Getting workspace for workflow");
      return;
    }
    
    //  Run New Workflow Instance.
    submenu = new JMenu("Run New Workflow Instance");
    submenu.setName("RUN_NEW_WORKFLOW_INSTANCE");
    submenu.getAccessibleContext().setAccessibleDescription("Run new workflow instance");
    submenu.setEnabled(true);
    menu.add(submenu);

    //  In Current Workflow Workspace
    try {
      // A final copy is needed so the listener can capture the workspace chosen for this entry.
      final Workspace workspace = workflowWorkspace;
      item = new JMenuItem("In Current Workflow Workspace \"" +
          workspace.getWorkspaceName() + "\"");
      item.setName("RUN_IN_WORKFLOW_WORKSPACE");
      item.getAccessibleContext().setAccessibleDescription("Run new instance in current workflow workspace");
      item.setEnabled(true);
      item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            runNewWorkflowInstance(workflow, workspace);
          }
          catch (WorkflowTopologyCheckException ex) {
            // A topology check failure raised while starting the instance is shown as a topology
            // report on the notebook rather than as a plain error.
            WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, ex.getReason());
          }
        }
      });
      submenu.add(item);
    } catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating run in workflow workspace menu entry");
    }

    //  In Application Workspace.
    try {
      Workspace applicationWorkspace = getModelWorkspace();
      // The application workspace gets its own entry only when it exists and differs from the
      // workflow's workspace, so the submenu never lists the same workspace twice.
      if (applicationWorkspace != null && !applicationWorkspace.equals(workflowWorkspace)) {
        final Workspace workspace = applicationWorkspace;
        item = new JMenuItem("In Application Workspace \"" +
            workspace.getWorkspaceName() + "\"");
        item.setName("RUN_IN_APPLICATION_WORKSPACE");
        item.getAccessibleContext().setAccessibleDescription("Debug new instance in the application workspace");
        item.setEnabled(true);
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              runNewWorkflowInstance(workflow, workspace);
            }
            catch (WorkflowTopologyCheckException ex) {
              WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, ex.getReason());
            }
          }
        });
        submenu.add(item);
      }
    } catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating run in application workspace menu entry");
    }

    //  In Workspace...
    item = new JMenuItem("In Workspace...");
    item.setName("RUN_IN_SELECTED_WORKSPACE");
    item.getAccessibleContext().setAccessibleDescription("Run new instance in a selected workspace");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass (JFrame.class, tabbedNotebookPanel);
        // The chooser returns null when the user cancels, in which case no instance is created.
        final Workspace workspace = WorkspaceChooser.openWorkspace(frame, "Select workspace for new instance");
        if (workspace != null) {
          try {
            runNewWorkflowInstance(workflow, workspace);
          }
          catch (WorkflowTopologyCheckException ex) {
            WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, ex.getReason());
          }
        }
      }
    });
    submenu.add(item);

    //  Debug New Workflow Instance.
    submenu = new JMenu("Debug New Workflow Instance");
    submenu.setName("DEBUG_NEW_WORKFLOW_INSTANCE");
    submenu.getAccessibleContext().setAccessibleDescription("Debug new workflow instance");
    submenu.setEnabled(true);
    menu.add(submenu);

    //  In Current Workflow Workspace
    try {
      // The debug submenu mirrors the run submenu entry for entry, but calls
      // debugNewWorkflowInstance so the instance stops at its breakpoints.
      final Workspace workspace = workflowWorkspace;
      item = new JMenuItem("In Current Workflow Workspace \"" +
          workspace.getWorkspaceName() + "\"");
      item.setName("DEBUG_IN_WORKFLOW_WORKSPACE");
      item.getAccessibleContext().setAccessibleDescription("Debug new instance in the current workflow workspace");
      item.setEnabled(true);
      item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            debugNewWorkflowInstance(workflow, workspace);
          }
          catch (WorkflowTopologyCheckException ex) {
            WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, ex.getReason());
          }
        }
      });
      submenu.add(item);
    } catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating debug in current workflow workspace menu entry");
    }

    //  In Application Workspace.
    try {
      Workspace applicationWorkspace = getModelWorkspace();
      // Same duplicate rule as in the run submenu: only a distinct, non-null application workspace
      // gets an entry.
      if (applicationWorkspace != null && !applicationWorkspace.equals(workflowWorkspace)) {
        final Workspace workspace = applicationWorkspace;
        item = new JMenuItem("In Application Workspace \"" +
            workspace.getWorkspaceName() + "\"");
        item.setName("DEBUG_IN_APPLICATION_WORKSPACE");
        item.getAccessibleContext().setAccessibleDescription("Debug new instance in the application workspace");
        item.setEnabled(true);
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              debugNewWorkflowInstance(workflow, workspace);
            }
            catch (WorkflowTopologyCheckException ex) {
              WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, ex.getReason());
            }
          }
        });
        submenu.add(item);
      }
    } catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating debug in application workspace menu entry");
    }

    //  In Workspace...
    item = new JMenuItem("In Workspace...");
    item.setName("DEBUG_IN_SELECTED_WORKSPACE");
    item.getAccessibleContext().setAccessibleDescription("Debug new instance in selected workspace");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass (JFrame.class, tabbedNotebookPanel);
        final Workspace workspace = WorkspaceChooser.openWorkspace(frame, "Select workspace for new instance");
        if (workspace != null) {
          try {
            debugNewWorkflowInstance(workflow, workspace);
          }
          catch (WorkflowTopologyCheckException ex) {
            WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, ex.getReason());
          }
        }
      }
    });
    submenu.add(item);

    //  Debug Existing Workflow Instance...
    item = new JMenuItem("Debug Existing Workflow Instance...");
    item.setName("DEBUG_EXISTING_WORKFLOW_INSTANCE");
    item.getAccessibleContext().setAccessibleDescription("View an existing workflow instance in a debugger environment");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            // openWorkflowInstance returns null when the user cancels the chooser; only an opened
            // instance gets breakpoint processing turned on.
            WorkflowInstance wi = openWorkflowInstance(workflow);
            if (wi != null) {
              wi.setProcessingBreakPoints(true);
            }
          }
          catch (Exception ex) {
            MessageHandler.error(ex);
          }
        }
    });
    menu.add(item);

    if (MessageHandler.getDebugLevel() > 0) {
      //  View New Workflow Instance...
      item = new JMenuItem("View New Workflow Instance...");
      item.setName("VIEW_NEW_WORKFLOW_INSTANCE");
      item.getAccessibleContext().setAccessibleDescription("Create and View a new workflow instance in a monitoring environment");
      item.setEnabled(true);
      item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            // The viewer dialog is given this page's own workflow OID, not the workflow passed to
            // this method.
            WorkflowPage page = (WorkflowPage) getModelObject();
            OID workflowOID = page.getWorkflowOID();
            WorkflowInstanceViewerDialog dlg = new WorkflowInstanceViewerDialog(workflowOID);
            dlg.setVisible(true);
          }
          catch (Exception exc) {
            MessageHandler.error(exc);
          }
        }
      });
      menu.add(item);
    }
  }

  /** Create the menu for tabs popup.
   * @return a JPopupMenu
   */
  protected JPopupMenu createPopupMenu() {
    // Builds the tab popup for the currently selected tab, with entries that depend on whether
    // that tab holds the workflow definition, an instance session or other content.
    JPopupMenu tabsMenu = new JStandardPopupMenu();

    //  Find the selected tab section and its workflow.
    WorkflowPage workflowPage = null;
    OID<? extends ObjectReference> refOID = null;
    boolean isDefinition = false;
    boolean isInstance = false;
    // The selected tab index drives both the classification below and the titles shown in the
    // Close, Rename and Move entries.
    int index = tabbedNotebookPanel.getTabSelectedIndex();
    Workflow foundWorkflow = null;

    try {
      workflowPage = (WorkflowPage) getModelObject();
      refOID = workflowPage.getTabSection(index);
      isDefinition = refOID.isResolvedObjectInstanceOf
        ("com.valranix.alliance.component.organizer.Workflow");
      // The session check runs only when the tab is not the definition, so at most one of the two
      // flags is true.
      isInstance = isDefinition ? false : refOID.isResolvedObjectInstanceOf
        ("com.valranix.alliance.component.organizer.WorkflowInstanceSession");

      if (isInstance) {
        WorkflowInstanceSession session = (WorkflowInstanceSession)
          refOID.getResolvedObject();
        // For an instance tab the workflow comes from the session's current workflow; for every
        // other tab it is the page's own workflow.
        foundWorkflow = session.getCurrentWorkflow();
      }
      else {
        foundWorkflow = workflowPage.getWorkflowOID().getObject();
      }
    }
    catch (Exception ex) {
      // Any failure here leaves both flags false and the workflow null, so the menu falls back to
      // the entries for a plain content tab.
      MessageHandler.debug(20, ex, "Initializing workflow in application workspace menu entry");
    }

    // Final copies of the lookup results for capture by the anonymous listeners below.
    final WorkflowPage page = workflowPage;
    final Workflow workflow = foundWorkflow;
    final OID<? extends ObjectReference> indexedRefOID = refOID;

    JMenuItem item;

    //  Change View...
    item = new JMenuItem("Change View...");
    item.getAccessibleContext().setAccessibleDescription("Change view of current tab");
    item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Asks listeners to change the view; the event carries this page adapter as its source.
          fireNeedViewChange(new NeedViewChangeEvent(WorkflowPageAdapterImpl.this));
        }
    });
    item.setEnabled(true);
    tabsMenu.add(item);

    //  Properties.
    tabsMenu.addSeparator();

    item = new JMenuItem("Properties...");
    item.getAccessibleContext().setAccessibleDescription("Change properties of current section");
    item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Picks which adapter's properties to edit: this page adapter by default, or the
          // selected tab's child adapter when the remembered mouse position lies inside the
          // selected tab's bounds, as when the popup was opened on that tab.
          ComponentAdapter targetCA = WorkflowPageAdapterImpl.this;

          int selectedIndex = tabbedNotebookPanel.getTabSelectedIndex();
          if (selectedIndex != -1) {
            JTabbedPane tabbedPane = tabbedNotebookPanel.getTabbedPane();
            TabbedPaneUI tabbedPaneUI = tabbedPane.getUI();
            Rectangle rect = tabbedPaneUI.getTabBounds(tabbedPane, selectedIndex);
            Point p = new Point(mouseX, mouseY);

            if (rect.contains(p))
              targetCA = getSelectedTabChildAdapter();
          }

          fireNeedPropertyChange(new NeedPropertyChangeEvent(targetCA, mouseX, mouseY));
        }
    });
    item.setEnabled(true);
    tabsMenu.add(item);

    //  Insert Sub Menu.
    tabsMenu.addSeparator();

    JMenu submenu;

    submenu = new JMenu("Insert");
    submenu.setName("INSERT_SPECIAL");
    submenu.getAccessibleContext().setAccessibleDescription("Insert special menu");
    submenu.setEnabled(true);

    //  XML page.
    if (isDefinition || isInstance) {
      item = new JMenuItem("XML page");
      item.setName("INSERT_XML_PAGE");
      item.getAccessibleContext().setAccessibleDescription("Insert XML page");

      // The view of the tab's child adapter is passed to the XML exporter; if it cannot be fetched
      // it stays null and is passed on as null.
      OrganizerView workflowView = null;
      try {
        OrganizerAdapterImpl workflowCA = (OrganizerAdapterImpl)
            getChildAdapter(indexedRefOID);
        workflowView = workflowCA.getObjectView();
      }
      catch (RemoteException e) {}

      // Without a resolved workflow there is nothing to export, so the entry is shown disabled.
      if (workflow == null)
        item.setEnabled(false);
      else {
        final OrganizerView workflowViewCopy = workflowView;
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            addXMLPage(workflow, workflowViewCopy);
          }
        });
      }

      submenu.add(item);
    }

    //  Source page
    if (isDefinition || isInstance) {
      // Source code pages are disabled for a personal license and, like XML pages, when no
      // workflow could be resolved.
      Boolean enableSourceCodePageMenuItem = true;
      License clientLicense = AllianceClient.getLicense();
      if (LicenseType.personal.equals(clientLicense.getLicenseType()))
        enableSourceCodePageMenuItem = false;

      item = new JMenuItem("Source code page");
      item.setName("INSERT_SOURCE_PAGE");
      item.getAccessibleContext().setAccessibleDescription("Insert source code page");

      if (workflow == null || !enableSourceCodePageMenuItem)
        item.setEnabled(false);
      else {
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            addSourcePage(workflow);
          }
        });
      }

      submenu.add(item);
    }

    //  Notes page
    item = new JMenuItem("Notes page");
    item.setName("INSERT_NOTES_PAGE");
    item.getAccessibleContext().setAccessibleDescription("Insert notes page");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        addNotesPage();
      }
    });
    submenu.add(item);

    //  Content page
    item = new JMenuItem("Content page...");
    item.setName("INSERT_CONTENT_PAGE");
    item.getAccessibleContext().setAccessibleDescription("Insert content page");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        addContentPage();
      }
    });
    submenu.add(item);

    //  Add it.
    tabsMenu.add(submenu);

    //  Manage Breakpoints...
    if (isDefinition || isInstance) {
      tabsMenu.addSeparator();

      item = new JMenuItem("Manage Breakpoints...");
      item.setName("MANAGE_BREAKPOINTS");
      item.getAccessibleContext().setAccessibleDescription("Manage breakpoints for this workflow");
      item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            showManageBreakpointsDialog(workflow);
          }
      });
      tabsMenu.add(item);
    }

    //  Workflow Instance menu items.
    if (isDefinition) {
      tabsMenu.addSeparator();
      addInstanceMenuItems(tabsMenu, workflow);
    }

    //  Topology menu items.
    if (isDefinition || isInstance) {
      tabsMenu.addSeparator();
      addTopologyMenuItems(tabsMenu, workflow);
    }

    //  Save As...
    try {
      // Save As applies only to content tabs whose resolved object is a Swing Document; the null
      // check of the lookup failing above is covered by the catch at the end of this block.
      if (!isDefinition && !isInstance &&
          indexedRefOID.isResolvedObjectInstanceOf
          ("javax.swing.text.Document")) {
        tabsMenu.addSeparator();

        item = new JMenuItem("Save As...");
        item.setName("SAVE_AS");
        item.getAccessibleContext().setAccessibleDescription
        ("Save text of this document to a file");
        item.setEnabled(true);

        // For an XML page, Save As exports the whole workflow again through saveXMLPage instead of
        // saving the tab's text; any other document's text is written by saveDocument.
        Object mimeType = indexedRefOID.getResolvedObjectProperty("MIMEtype");
        if ("text/xml".equals(mimeType)) {
          final WorkflowPage pageCopy = page;
          item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              try {
                OID workflowOID = pageCopy.getWorkflowOID();
                // The first reference to the workflow found in the page is used to locate the
                // workflow's view under this page's view.
                Collection workflowRefs = pageCopy.find(workflowOID);
                ObjectReference ref = (ObjectReference) workflowRefs.iterator().next();
                OID workflowRefOID = ref.getOID();
                OID<OrganizerView> pageViewOID = getObjectViewOID();
                OID<? extends ObjectView> workflowViewOID = null;
                // The child view is looked up in the reference's workspace first and, if none is
                // found there, in the workspace of the object the reference resolves to.
                workflowViewOID = workflowRefOID.getObjectWorkspace().
                    getViewManager().getChildView(workflowRefOID, pageViewOID);
                if (workflowViewOID == null)
                  workflowViewOID = workflowRefOID.getResolvedObjectOID().
                      getObjectWorkspace().getViewManager().
                      getChildView(workflowRefOID, pageViewOID);
                OrganizerView workflowView = (OrganizerView) workflowViewOID.getObject();
                saveXMLPage(workflow, workflowView);
              }
              catch (RemoteException e2) {
                MessageHandler.error(e2);
              }
            }
          });
        }
        else {
          final OID documentRefOID = indexedRefOID;
          item.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                saveDocument(documentRefOID);
              }
            });
        }

        tabsMenu.add(item);
      }
    }
    catch (Exception ex) {
      MessageHandler.debug(20, ex, "Creating save as... in application workspace menu entry");
    }

    //  Remove Tab.
    tabsMenu.addSeparator();

    // The close entry depends on the tab kind: Close for a workflow (with an optional delete),
    // Close for an instance (with an optional delete), and Delete for other content; exceptions
    // from the last two are discarded.
    if (isDefinition) {
      item = new JMenuItem("Close \"" + tabbedNotebookPanel.getTabTitle(index) + "\"");
      item.setName("CLOSE_PAGE");
      item.getAccessibleContext().setAccessibleDescription("Close workflow");
      item.setEnabled(true);
      item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            removeTabWorkflow();
          }
          catch (Exception e1) {
            MessageHandler.error(e1);
          }
        }
      });
    }
    else
      if (isInstance) {
        item = new JMenuItem("Close \"" + tabbedNotebookPanel.getTabTitle(index) + "\"");
        item.setName("CLOSE_INSTANCE");
        item.getAccessibleContext().setAccessibleDescription("Close selected instance tab");
        item.setEnabled(true);
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              removeInstanceTab();
            }
            catch (Exception e1) {}
          }
        });
      }
      else {
        item = new JMenuItem("Delete \"" + tabbedNotebookPanel.getTabTitle(index) + "\"");
        item.setName("DELETE_TAB");
        item.getAccessibleContext().setAccessibleDescription("Delete selected tab");
        item.setEnabled(true);
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              removeContentTab();
            }
            catch (Exception e1) {}
          }
        });
      }

    tabsMenu.add(item);

    //  Rename Item.
    if (isDefinition) {
      item = new JMenuItem("Rename \"" + tabbedNotebookPanel.getTabTitle(index) +"\"...");
      item.setName("RENAME_DEFINITION");
      item.getAccessibleContext().setAccessibleDescription("Rename this definition");
      item.setEnabled(true);
      item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            renameWorkflow(workflow);
          }
          catch (Exception ex) {
            MessageHandler.error(ex);
          }
        }
      });
    }
    else
      if (isInstance) {
        item = new JMenuItem("Rename \"" + tabbedNotebookPanel.getTabTitle(index) +"\"...");
        item.setName("RENAME_INSTANCE");
        item.getAccessibleContext().setAccessibleDescription("Rename this instance");
        item.setEnabled(true);
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
              // The session and instance are resolved when the entry is clicked, not when the menu
              // is built.
              WorkflowInstanceSession session = (WorkflowInstanceSession)
                indexedRefOID.getResolvedObject();
              OID workflowInstanceOID = session.getWorkflowInstanceOID();
              WorkflowInstance wi = (WorkflowInstance) workflowInstanceOID.getObject();
              renameInstance(wi);
            }
            catch (Exception ex) {
              MessageHandler.error(ex);
            }
          }
        });
      }
      else {
        item = new JMenuItem("Rename \"" + tabbedNotebookPanel.getTabTitle(index) +"\"...");
        item.setName("RENAME_TAB");
        item.getAccessibleContext().setAccessibleDescription("Rename this tab");
        item.setEnabled(true);
        item.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            renameTab();
          }
        });
      }

    tabsMenu.add(item);

    //  Move Tab...
    item = new JMenuItem("Move \"" + tabbedNotebookPanel.getTabTitle(index) + "\"...");
    item.setName("MOVE_TAB");
    item.setEnabled(true);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        moveTab();
      }
    });
    tabsMenu.add(item);

    return tabsMenu;
  }

  /** Creates and runs a new workflow instance.
   * @param workflow the Workflow
   * @param workspace the workspace for the new Workflow instance
   */
  protected void runNewWorkflowInstance(Workflow workflow, Workspace workspace)
    throws WorkflowTopologyCheckException {

    // The workflow argument is not consulted here; the instance is built inside
    // createWorkflowInstanceSession from this page's workflow, in the given workspace.
    try {
      WorkflowInstanceSession wis = createWorkflowInstanceSession(workspace);
      if (wis != null) {
        WorkflowInstance wi = wis.getWorkflowInstanceOID().getObject();
        // Breakpoint processing is switched off before the start, then the instance is started
        // through debug(); only if it is still active afterwards is its interpreter told
        // stopPaused and then restartStopped.
        wi.setProcessingBreakPoints(false);
        wi.debug();
        if (wi.isActive()) {
          WorkflowInterpreter wint = wi.getCurrentWorkflowInterpreter ();
          wint.stopPaused();
          wint.restartStopped();
        }
      }
    }
    catch (RemoteException e) {
      // Remote failures are reported; a topology check exception is not caught here and reaches
      // the caller, which shows it as a topology report.
      MessageHandler.error(e);
    }
  }

  /** Creates a new workflow instance with breakpoint processing enabled.
   * @param workflow the Workflow
   * @param workspace the workspace for the new Workflow instance
   */
  protected void debugNewWorkflowInstance(Workflow workflow, Workspace workspace)
  throws WorkflowTopologyCheckException {
    try {
      WorkflowInstanceSession wis = createWorkflowInstanceSession(workspace);
      if (wis != null) {
        WorkflowInstance wi = wis.getWorkflowInstanceOID().getObject();
        // Same start path as a run, but with breakpoint processing on and no interpreter restart,
        // so the instance is left to halt at its breakpoints.
        wi.setProcessingBreakPoints(true);
        wi.debug();
      }
    }
    catch (RemoteException e) {}
  }

  /** Creates the graphic object for this adapter.
   * <p>This implementation creates a tabbed notebook panel to represent the
   * workflow page.  Each object referenced in the page is added as
   * a child of the notebook.
   * @param anEvent the GFCreatingGOEvent
   */
  public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    // The panel is built over the same referenceOIDList the superclass maintains, which keeps list
    // positions and tab indices aligned for addChild.
    tabbedNotebookPanel = new TabbedWorkflowPanel(referenceOIDList);
    // The shared tab mouse listener opens the tab popup; editable titles send edits back through
    // propertyChange as "tabTitles".
    tabbedNotebookPanel.addMouseListener(tabMouseListener);
    tabbedNotebookPanel.setTabEditable(true);

    try {
      // Component accessors are off while the page's children are added as tabs and are turned
      // back on in the finally block, even when creation fails.
      disableComponentAccessors();
      WorkflowPage page = (WorkflowPage) getModelObject();
      Collection<OID<? extends ObjectReference>> children = page.valuesAsOIDs();
      addChildren(children.iterator());

      // Despite its name, workflowName holds the workspace name, shown as the tooltip of the first
      // tab.
      String workflowName = getWorkflowForWorkflowPage().getWorkspace().getWorkspaceName();
      tabbedNotebookPanel.getTabbedPane().setToolTipTextAt(0,
        "The workflow is defined in workspace \"" + workflowName + "\"");
      
      anEvent.setGraphicObject(new GFHostContainerGO(tabbedNotebookPanel));
    }
    catch (RemoteException ex) {
      // A remote failure vetoes creation of the graphic object instead of leaving a partly built
      // notebook.
      anEvent.veto();
    }
    finally {
      enableComponentAccessors();
    }
  }

  /** Creates a new workflow instance session for a particular
   * workflow.
   * @param workspace the workspace for the new Workflow instance
   * @return the new workflow instance session
   */
  private WorkflowInstanceSession createWorkflowInstanceSession
  (Workspace workspace) {
    WorkflowInstanceSession wis = null;
    // The listener is registered before the session is added so that the tab created for it is
    // selected; every failure path below removes it again.
    ContainerListener newTabListener = addSelectNewTabListener();

    try {
      WorkflowPage page = (WorkflowPage) getModelObject();
      Workflow workflow = page.getWorkflowOID().getObject();
      WorkflowManager wm = workspace.getWorkflowManager();
      // The instance is created by the chosen workspace's WorkflowManager from this page's
      // workflow, which may live in a different workspace.
      WorkflowInstance wi = wm.newWorkflowInstanceForWorkflow(workflow);

      WorkspaceServer svr = wm.getWorkspace().getWorkspaceServer();
      OID<WorkflowInstance> wiOID = wi.getOID();
      // The debug trace at level 100 names the instance, the workflow, the workspace and the
      // server.
      MessageHandler.debug(100,
        "Starting workflow instance \"" + wm.getWorkflowInstanceName(wiOID) +
        "\" for workflow \"" + workflow.getName() +
        "\" of workspace \"" + svr.getWorkspaceName(wm.getWorkspaceID()) +
        "\" of server \"" + svr.getWorkspaceServerName() + "\"");
      // Adding the session to the page is what creates the new tab; the returned reference is then
      // resolved to the session object.
      OID wisRefOID = page.addWorkflowInstanceSession(wi.getOID());
      wis = (WorkflowInstanceSession) wisRefOID.getResolvedObject();

      //  Set the Workflow Interpreter's name.
      WorkflowInterpreter wn = wi.getCurrentWorkflowInterpreter();
      String wnName = wn.getName();
      wis.setWorkflowInterpreterName(wnName);
    }
    catch (ClassCastException exc) {
      // Each exception is removed from the listener list and reported the same way; on any failure
      // the method returns null and callers skip starting the instance.
      removeSelectNewTabListener(newTabListener);
      MessageHandler.error(exc);
    }
    catch (RemoteException exc) {
      removeSelectNewTabListener(newTabListener);
      MessageHandler.error(exc);
    }
    catch (Exception exc) {
      removeSelectNewTabListener(newTabListener);
      MessageHandler.error(exc);
    }

    return wis;
  }

  /** Displays the a dialog containing information about the
   * workflow element if it is selected and the workflow if no
   * elements are selected.
   * @param workflow the Workflow
   */
  protected void showWorkflowNodeDialog(final Workflow workflow) {
    WorkflowNodeDialogPanel wndp = new WorkflowNodeDialogPanel();
    // A single selected node of this workflow gets its own properties dialog; with no such
    // selection the dialog describes the whole workflow.
    WorkflowNodeReference noderef = getSelectedWorkflowNodeReference(workflow);

    if (noderef != null)
      wndp.setWorkflowNodeReference(noderef);
    else
      wndp.setWorkflow(workflow);

    wndp.showDialog(tabbedNotebookPanel, "Properties / Activities");
  }

  /** Displays the a dialog containing information about the
   * breakpoints in the workflow given the selected element.
   * If no elements are selected, displays the global
   * workflow wide breakpoints.
   * @param workflow the Workflow
   */
  protected void showManageBreakpointsDialog(final Workflow workflow) {
    // Same selection rule: node breakpoints for one selected node of this workflow, or
    // workflow-wide breakpoints otherwise.
    WorkflowNodeDialogBreakPointPane wndbpp = new WorkflowNodeDialogBreakPointPane();
    WorkflowNodeReference noderef = getSelectedWorkflowNodeReference(workflow);

    if (noderef != null)
      wndbpp.setWorkflowNodeReference(noderef);
    else
      wndbpp.setWorkflow(workflow);

    JOptionPane opane = new JOptionPane(wndbpp, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
          new Object[] {"OK"});
    // The dialog from JOptionPane.createDialog is modal, so this call blocks until the user
    // presses OK or closes the dialog.
    JDialog odialog = opane.createDialog(tabbedNotebookPanel, "Workflow Breakpoints");
    odialog.setResizable(true);
    odialog.setVisible(true);
  }

  /** Check the workflow topology and display the results.
   * @param workflow the Workflow
   */
  public void checkTopology(final Workflow workflow) {
    try {
      // Errors are collected in one WorkflowExceptionReason that is filled, updated by the
      // workflow's own check and then displayed.
      WorkflowExceptionReason reason = new WorkflowExceptionReason();
      boolean isStrict = workflow.getStrictMode();
      // In strict mode the manager's cycle search runs first and its messages are added under the
      // workflow's name; lenient mode skips the cycle search.
      if (isStrict) {
        //  Check for cycles.
        WorkflowManager wm = workflow.getWorkflowManager();
        List<String> errors = wm.findWorkflowCycles(workflow.getOID());
        reason.addErrorMessages(workflow.getName(), errors);
      }
      // The workflow's check receives the reason filled so far and returns the one to display, so
      // cycle errors and node errors appear together.
      reason = workflow.checkTopology(reason, isStrict);
      WorkflowNodeAdapter.displayTopologyChecks(tabbedNotebookPanel, reason);
    }
    catch (Exception exc) {
      MessageHandler.error(exc);
    }
  }

  /** Controlbar action listener.
   * @param e the action event
   */
  protected void actionPerformed(final ActionEvent e) {
    // Dispatches a control-bar command; every command is logged, and a command that matches none
    // of the cases does nothing after that.
    String cmd = e.getActionCommand();
    MessageHandler.debug(cmd);

    try {
      final Workflow workflow = getWorkflowForWorkflowPage();
      // The workflow and its workspace are fetched for every command, so a remote failure here is
      // reported and no command runs.
      Workspace workflowWorkspace = workflow.getWorkspace();

      //  Run Workflow Instance
      if (cmd.equals("RunNewWorkflowInstance")) {
        runNewWorkflowInstance(workflow, workflowWorkspace);
      }

      //  Run Workflow Instance Menu
      else
        if (cmd.equals("WorkflowInstanceMenu")) {
          JPopupMenu instanceMenu = new JPopupMenu();
          addInstanceMenuItems(instanceMenu, workflow);

          // Each popup is built afresh on every click and shown at the top-left corner of the
          // button that sent the command.
          instanceMenu.show((Component) e.getSource(), 0, 0);
        }

        //  Manage Breakpoints
        else
          if (cmd.equals("ManageBreakpoints")) {
            showManageBreakpointsDialog(workflow);
          }

          //  Breakpoints menu
          else
            if (cmd.equals("BreakpointsMenu")) {
              JPopupMenu breakpointMenu = new JPopupMenu();
              try {
                JMenuItem item;

                //  Manage Breakpoints
                item = new JMenuItem("Manage Breakpoints...");
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                      showManageBreakpointsDialog(workflow);
                    }
                });
                breakpointMenu.add(item);
                breakpointMenu.addSeparator();

                //  Am I in the context of a node?
                WorkflowNodeReference nodeRef = getSelectedWorkflowNodeReference(workflow);
                BreakPointManager bpm = workflow.getWorkflowManager().getBreakPointManager();
                // With no node the index arrays stay null and the activity list is empty, so the
                // loops below never search the null arrays and both submenus are disabled and
                // empty.
                final int[] enabledBreakPointIndices = nodeRef == null ? null : bpm.getEnabledBreakPointIndexes(nodeRef);
                final int[] disabledBreakPointsIndices = nodeRef == null ? null : bpm.getDisabledBreakPointIndexes(nodeRef);
                final List activityInfos = nodeRef == null ? Collections.EMPTY_LIST : nodeRef.getAllActivityInfos();

                //  Add/Remove Breakpoints
                JMenu enableBreakPoints = new JMenu("Add/Remove Breakpoint");
                enableBreakPoints.setEnabled(nodeRef != null);
                // An activity's position in the node's activity list is its breakpoint index, and
                // binarySearch assumes the index arrays are sorted; with enabled [1,3], disabled
                // [2] and four activities, activity 0 shows no breakpoint, 1 and 3 enabled, 2
                // disabled.
                for (int i = 0; i < activityInfos.size(); i++) {
                  final String activityName = ((ActivityInfo) activityInfos.get(i)).getName();
                  final int index = i;
                  final boolean hasEnabledBreakpoint = Arrays.binarySearch(enabledBreakPointIndices, i) >= 0;
                  final boolean hasDisabledBreakpoint = Arrays.binarySearch(disabledBreakPointsIndices, i) >= 0;
                  item = new JMenuItem(activityName);
                  try {
                    String iconResourceName;
                    if (hasEnabledBreakpoint) {
                      iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif";
                    } else if (hasDisabledBreakpoint) {
                      iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif";
                    } else {
                      iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif";
                    }
                    // If the icon resource cannot be loaded, the exception is ignored and the item
                    // simply has no icon.
                    item.setIcon(new ImageIcon(
                        getClass().getClassLoader().getResource(iconResourceName)));
                  } catch (Exception exc) {
                    //  Ignore.
                  }
                  item.addActionListener(new ActionListener() {
                      public void actionPerformed(ActionEvent e) {
                        try {
                          // The breakpoint is named by node and activity index; in the example
                          // above, clicking activity 0 enables a new breakpoint and clicking 1, 2
                          // or 3 removes its breakpoint whether enabled or disabled.
                          BreakPointManager.BreakPoint bp = new BreakPointManager.BreakPoint(nodeRef, index);
                          if (!hasEnabledBreakpoint && !hasDisabledBreakpoint) {
                            MessageHandler.debug("add " + index + ": " + activityName);
                            bpm.enableBreakPoint(bp);
                          } else {
                            MessageHandler.debug("remove " + index + ": " + activityName);
                            bpm.removeBreakPoint(bp);
                          }
                        }
                        catch (RemoteException exc) {
                          //  ignore.
                        }
                      }
                  });
                  enableBreakPoints.add(item);
                }
                breakpointMenu.add(enableBreakPoints);

                //  Enable/Disable Breakpoints
                JMenu removeBreakPoints = new JMenu("Enable/Disable Breakpoint");
                removeBreakPoints.setEnabled(nodeRef != null);
                // The second submenu lists the same activities and icons; it changes only the
                // state of breakpoints that already exist.
                for (int i = 0; i < activityInfos.size(); i++) {
                  final String activityName = ((ActivityInfo) activityInfos.get(i)).getName();
                  final int index = i;
                  final boolean hasEnabledBreakpoint = Arrays.binarySearch(enabledBreakPointIndices, i) >= 0;
                  final boolean hasDisabledBreakpoint = Arrays.binarySearch(disabledBreakPointsIndices, i) >= 0;
                  item = new JMenuItem(activityName);
                  try {
                    String iconResourceName;
                    if (hasEnabledBreakpoint) {
                      iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif";
                    } else if (hasDisabledBreakpoint) {
                      iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif";
                    } else {
                      iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif";
                    }
                    item.setIcon(new ImageIcon(
                        getClass().getClassLoader().getResource(iconResourceName)));
                  } catch (Exception exc) {
                    //  Ignore.
                  }
                  // In the example, activity 0 is disabled here, activities 1 and 3 would be
                  // disabled when clicked, and activity 2 would be enabled.
                  item.setEnabled(hasEnabledBreakpoint || hasDisabledBreakpoint);
                  item.addActionListener(new ActionListener() {
                      public void actionPerformed(ActionEvent e) {
                        try {
                          BreakPointManager.BreakPoint bp = new BreakPointManager.BreakPoint(nodeRef, index);
                          if (hasEnabledBreakpoint) {
                            MessageHandler.debug("disable " + index + ": " + activityName);
                            bpm.disableBreakPoint(bp);
                          } else {
                            MessageHandler.debug("enable " + index + ": " + activityName);
                            bpm.enableBreakPoint(bp);
                          }
                        }
                        catch (RemoteException exc) {
                          //  ignore.
                        }
                      }
                  });
                  removeBreakPoints.add(item);
                }
                breakpointMenu.add(removeBreakPoints);

                breakpointMenu.show((Component) e.getSource(), 0, 0);

              }
              catch (RemoteException ex) {
                // A remote failure while building the menu is only logged at debug level and no
                // menu is shown.
                MessageHandler.debug(ex);
              }
            }

            //  Show Workflow Properties.
            else
              if (cmd.equals("ShowProperties")) {
                showWorkflowNodeDialog(workflow);
              }

              //  Check Workflow Topology.
              else
                if (cmd.equals("CheckTopology")) {
                  checkTopology(workflow);
                }

                //  Topology Checks Menu
                else
                  if (cmd.equals("TopologyMenu")) {
                    JPopupMenu topologyMenu = new JPopupMenu();
                    addTopologyMenuItems(topologyMenu, workflow);

                    topologyMenu.show((Component) e.getSource(), 0, 0);
                  }
    }
    catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /** Returns the selected WorkflowNodeReference if such
   * an object exists and it belongs to the Workflow.
   * @param workflow the workflow that the returned WorkflowNodeReference must belong to
   * @return the selected WorkflowNodeReference if such
   * an object exists and it belongs to the Workflow,
   * otherwise null.
   */
  protected WorkflowNodeReference getSelectedWorkflowNodeReference(Workflow workflow) {
    WorkflowNodeReference noderef = null;
    try {
      // Uses the selection of the canvas that currently has focus; only exactly one selected
      // graphic object counts, so no selection or two selected objects give null.
      Set selectedGOs = ComponentAdapterImpl.getDrawingCanvasFocus().getManager().getSelectedGOs();
      if (selectedGOs.size() == 1) {
        GFGO aGO = (GFGO) selectedGOs.iterator().next();
        ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
        // The object's adapter must hold a WorkflowNodeReference whose organizer equals the given
        // workflow; a node of another workflow gives null.
        WorkflowNodeReference ref = (WorkflowNodeReference) ca.getObjectReference();
        if (workflow.equals(ref.getOrganizer()))
          noderef = ref;
      }
    }
    catch (Exception e) {
      //  Ignore.
    }
    return noderef;
  }

  /** Gets the preferred view for an object of this page.
   * @param objectRefOID an OID of an object reference
   * @return an OID of an object view, or null if none could be found
   */
  protected OID<? extends ObjectView> getPreferredViewOfObject(OID<? extends ObjectReference> objectRefOID) {
    // Finds the view to show a child with: the page's workflow is matched through its references
    // first, and any other object goes straight to findChildView.
    OID<? extends ObjectView> objectViewOID = null;
    try {
      OID<OrganizerView> orgViewOID = getObjectViewOID();
      OID<?> objectOID = objectRefOID.getResolvedObjectOID();
      WorkflowPage page = (WorkflowPage) getModelObject();

      // For the page's own workflow, each reference to it in the page is tried in turn and the
      // first child view found under this page's view is used.
      if (objectOID.equals(page.getWorkflowOID())) {
        Collection<OID<? extends ObjectReference>> refsOIDs = 
          page.getObjectReferenceOIDsFromObject(objectOID);

        ViewManager vm = orgViewOID.getObjectWorkspace().getViewManager();
        for (OID<? extends ObjectReference> refOID : refsOIDs) {
          objectViewOID = vm.getChildView(refOID, orgViewOID);
          if (objectViewOID != null)
            break;
        }
      }

      // The generic search also covers the workflow case when none of its references had a view.
      if (objectViewOID == null)
        objectViewOID = findChildView(objectRefOID, true);
    }
    catch (RemoteException ex) {
      // A remote failure is logged at debug level and gives null.
      MessageHandler.debug(ex);
      objectViewOID = null;
    }

    return objectViewOID;
  }

  /** Create a new workflow instance session to an existing workflow.
   * @param workflow the workflow to create the workflow instance session for
   * @return null if the operation was canceled/errored,
   * or workflow instance created if the operation was successful
   */
  public WorkflowInstance openWorkflowInstance(Workflow workflow)
    throws RemoteException {
    // The listener is removed on a remote failure, and also when the chooser is cancelled and null
    // is returned.
    ContainerListener newTabListener = addSelectNewTabListener();

    try {
      WorkflowInstance workflowInstance = null;
      WorkflowInstanceChooserPanel panel =
        new WorkflowInstanceChooserPanel(workflow);
      // The chooser lists instances of the given workflow; any result other than OK is treated as
      // a cancel and returns null.
      int result = panel.showDialog(tabbedNotebookPanel, "Select Workflow Instance");
      if (result == JOptionPane.OK_OPTION) {
        OID<WorkflowInstance> workflowInstanceOID =
          panel.getSelectedWorkflowInstanceOID();
        WorkflowPage page = (WorkflowPage) getModelObject();
        // As in createWorkflowInstanceSession, adding the session to the page creates and selects
        // its tab, and the session gets the interpreter's name.
        OID gisRefOID = page.addWorkflowInstanceSession(workflowInstanceOID);
        WorkflowInstanceSession wis = (WorkflowInstanceSession)
          gisRefOID.getResolvedObject();
        workflowInstance = (WorkflowInstance) workflowInstanceOID.
          getResolvedObject();

        //  Set the Workflow Interpreter's name.
        WorkflowInterpreter wn =
          workflowInstance.getCurrentWorkflowInterpreter();
        String wnName = wn.getName();
        wis.setWorkflowInterpreterName(wnName);
      }
      else
        removeSelectNewTabListener(newTabListener);
      return workflowInstance;
    }
    catch (RemoteException ex) {
      removeSelectNewTabListener(newTabListener);
      // The remote failure is rethrown to the caller after the listener is removed.
      throw ex;
    }
  }

  /** Add a Notes page to this workflow page.
   */
  public void addNotesPage() {
    // The listener selects the new Notes tab once it appears and is removed again if creating the
    // section fails.
    ContainerListener newTabListener = addSelectNewTabListener();
    try {
      //  Create an icon.
      WorkflowPage workflowPage = (WorkflowPage) getModelObject();
      String notesClassName = "com.valranix.alliance.component." +
        "object.AllianceStyledDocument";
      Icon icon = null;
      // A missing icon only leaves the tab without one; the failure is ignored.
      try {
        icon = new ImageIcon(getClass().getClassLoader().getResource
          ("com/valranix/alliance/component/client/images/notes16x16.gif"));
      }
      catch (Exception e) {}

      //  Create a title for the tab.
      String title = "Notes";
      // A title already in use gets the current tab count appended; with three tabs including one
      // named Notes, the new tab is "Notes - 3".
      String[] titles = tabbedNotebookPanel.getTabTitles();
      if (Arrays.asList(titles).contains(title))
        title = title + " - " + titles.length;

      OID docRefOID = workflowPage.addTabSection(notesClassName, title, icon);
      // The plain-text MIME type makes saveDocument offer the .txt filter for this page.
      docRefOID.setResolvedObjectProperty("MIMEtype", "text/plain");
    }
    catch (Exception ex) {
      removeSelectNewTabListener(newTabListener);
      MessageHandler.error(ex);
    }
  }

  /** Add an XML page to this workflow page.
   * @param workflow the Workflow to export as XML
   * @param workflowView the organizer view over the workflow
   */
  public void addXMLPage(Workflow workflow, OrganizerView workflowView) {
    ContainerListener newTabListener = addSelectNewTabListener();
    try {
      //  Create an icon.
      WorkflowPage workflowPage = (WorkflowPage) getModelObject();
      String xmlClassName = "com.valranix.alliance.component." +
        "object.AllianceStyledDocument";
      Icon icon = null;
      try {
        icon = new ImageIcon(getClass().getClassLoader().getResource
          ("com/valranix/alliance/component/client/workflow/" +
            "images/workflowXML16x16.gif"));
      }
      catch (Exception e) {}

      //  Create a title for the tab.
      String title = "XML for " + workflow.getName();
      // Same duplicate rule as for Notes; for example "XML for Order" becomes "XML for Order - 4"
      // when it already exists among four tabs.
      String[] titles = tabbedNotebookPanel.getTabTitles();
      if (Arrays.asList(titles).contains(title))
        title = title + " - " + titles.length;

      //  Create a string containing the XML.
      WorkflowXMLExporter xp = new WorkflowXMLExporter(workflow, workflowView);
      StringWriter writer = new StringWriter();
      xp.outDocument(writer);
      String xmlText = writer.toString();

      Map<String,Object> modelArgs = new HashMap<String,Object>();
      modelArgs.put("text", xmlText);
      OID docRefOID = workflowPage.addTabSection(xmlClassName, modelArgs,
        title, icon);
      // The "text/xml" type makes this tab's Save As export the workflow through saveXMLPage
      // instead of saving the tab text.
      docRefOID.setResolvedObjectProperty("MIMEtype", "text/xml");
    }
    catch (Exception ex) {
      removeSelectNewTabListener(newTabListener);
      MessageHandler.error(ex);
    }
  }

  /** Add a Source code page to this workflow page.
   * @param workflow the Workflow to generate source code for
   */
  public void addSourcePage(Workflow workflow) {
    ContainerListener newTabListener = addSelectNewTabListener();
    try {
      //  Create an icon.
      WorkflowPage workflowPage = (WorkflowPage) getModelObject();
      String sourceClassName = "com.valranix.alliance.component." +
        "object.AllianceStyledDocument";
      Icon icon = null;
      try {
        icon = new ImageIcon(getClass().getClassLoader().getResource
          ("com/valranix/alliance/component/client/workflow/" +
            "images/workflowSource16x16.gif"));
      }
      catch (Exception ex) {
        // Unlike the other page types, a missing source icon is reported as an error, though the
        // page is still created without an icon.
        MessageHandler.error(ex);
      }

      //  Create a title for the tab.
      String title = "Source code for " + workflow.getName();
      String[] titles = tabbedNotebookPanel.getTabTitles();
      if (Arrays.asList(titles).contains(title))
        title = title + " - " + titles.length;

      //  Create a string containing the source code.
      StringWriter writer = new StringWriter();
      // The generator builds the source for the workflow first and then writes it into the string
      // that becomes the page's text.
      WorkflowGenerator wg = new WorkflowGenerator();
      wg.generateSource(workflow);
      wg.outDocument(writer);
      String sourceText = writer.toString();

      Map<String,Object> modelArgs = new HashMap<String,Object>();
      modelArgs.put("text", sourceText);
      OID docRefOID = workflowPage.addTabSection(sourceClassName, modelArgs,
        title, icon);
      // The "text/java" type makes saveDocument offer the .java filter for this page.
      docRefOID.setResolvedObjectProperty("MIMEtype", "text/java");
    }
    catch (Exception ex) {
      removeSelectNewTabListener(newTabListener);
      MessageHandler.error(ex);
    }
  }

  /** Add a content page to a notebook.
   */
  public void addContentPage() {
    URLChooser chooser = new URLChooser((JFrame)
      SwingUtilities.getAncestorOfClass (JFrame.class, tabbedNotebookPanel),
      "Select File to Import");
    int result = chooser.showDialog();
    // Only an approved choice continues; the select-new-tab listener is registered only after
    // approval, so a cancel leaves nothing to undo.
    if (result == URLChooserPanel.APPROVE_OPTION) {
      final URL importURL = chooser.getURL();
      ContainerListener newTabListener = addSelectNewTabListener();
      try {
        HashMap<String, Object> modelArgs = new HashMap<String, Object>();
        // The remote file reports its HTTP outcome through property changes; the listener waits
        // until both a non-negative response code and a message are present and then detaches
        // itself.
        RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(importURL);
        rfo.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
              RemoteFileObjectImpl rfo = (RemoteFileObjectImpl) evt.getSource();
              int responseCode = rfo.getResponseCode();
              String responseMessage = rfo.getResponseMessage();
              if (responseCode >= 0 && responseMessage != null) {
                rfo.removePropertyChangeListener(this);
                int result = rfo.getResponseCode();
                //  200 and 201 are accepted; 401 falls back to the existing version.
                if (result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_CREATED) {
                  // An unauthorized response says the existing version is used; any other failing
                  // code only reports the server's message.
                  if (result == HttpURLConnection.HTTP_UNAUTHORIZED)
                    MessageHandler.information("Error creating" +
                      " new version of \"" + importURL.toExternalForm() +
                      "\":\n" + responseMessage +
                      "\nUsing existing version.");
                  else
                    MessageHandler.information("Error creating" +
                      " new version of \"" + importURL.toExternalForm() +
                      "\":\n" + responseMessage);
                }
              }
            }
          });

        modelArgs.put("remoteFile", rfo);
        WorkflowPage workflowPage = (WorkflowPage) getModelObject();
        String docClassName = "com.valranix.alliance.component." +
          "object.DocObjectModelImpl";
        String title  = importURL.toExternalForm();
        // Non-HTTP URLs are shortened to their last path segment, so "file:/tmp/report.txt"
        // becomes "report.txt"; HTTP and HTTPS URLs keep their full external form as the title.
        if (!importURL.getProtocol().startsWith("http"))
          title = title.substring(title.lastIndexOf('/') + 1);
        Icon icon = null;
        try {
          icon = new ImageIcon(getClass().getClassLoader().getResource
            ("com/valranix/alliance/component/client/images/content16x16.gif"));
        }
        catch (Exception e) {
        }
        // The remote file travels to the new DocObjectModelImpl section as the "remoteFile" model
        // argument.
        workflowPage.addTabSection(docClassName, modelArgs, title, icon);
      }
      catch (IOException ex) {
        removeSelectNewTabListener(newTabListener);
        // I/O failures are shown as a plain information message with the exception's text, while
        // any other failure is reported as an error.
        MessageHandler.information(ex.getMessage());
      }
      catch (Exception ex) {
        removeSelectNewTabListener(newTabListener);
        MessageHandler.error(ex);
      }
    }
  }

  /** Saves the text to a file.
   * <p>A file chooser is presented where the type of files can be set.
   * The text is written with a FileWriter.
   * @param documentRefOID an OID of the DocumentReference having the document
   * to be saved.
   */
  protected void saveDocument(final OID documentRefOID) {
    JFileChooser chooser = new AllianceJFileChooser();
    String filterExtension = null;
    String description = null;

    try {
      // The MIME type picks the file filter: text/plain gives .txt, text/java gives .java,
      // text/xml gives .xml; any other or unreadable type adds no filter.
      Object mimeType = documentRefOID.getResolvedObjectProperty("MIMEtype");
      if ("text/plain".equals(mimeType)) {
        filterExtension = ".txt";
        description = "text files";
      }
      else
        if ("text/java".equals(mimeType)) {
          filterExtension = ".java";
          description = "Java files";
        }
        else
          if ("text/xml".equals(mimeType)) {
            filterExtension = ".xml";
            description = "XML files";
          }
    }
    catch (RemoteException ex) {
      MessageHandler.debug(ex, "getting MIMEtype");
    }

    if (filterExtension != null)
      chooser.addChoosableFileFilter
        (new AllianceFileFilter(filterExtension, description));

    int result = chooser.showSaveDialog(tabbedNotebookPanel);

    if (result == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      boolean okToWrite = true;
      // An existing file is overwritten only after an OK confirmation; Cancel or closing the
      // dialog skips the write.
      if (file.exists()) {
        int choice = JOptionPane.showConfirmDialog
          (tabbedNotebookPanel,
            "OK to overwrite this file?",
            "Please respond", JOptionPane.OK_CANCEL_OPTION);
        okToWrite = choice == JOptionPane.OK_OPTION;
      }

      if (okToWrite) {
        FileWriter fw = null;
        try {
          // The document is fetched through a property accessor as the Swing Document held in its
          // "document" property, and its full text, from offset 0 to its length, is read.
          PropertyAccessor propAccessor = (PropertyAccessor)
            documentRefOID.getResolvedObjectAccessor
            ("com.valranix.alliance.component.accessor.PropertyAccessorImpl");

          Document doc = (Document) propAccessor.getPropertyByName("document");
          String text = doc.getText(0, doc.getLength());

          // FileWriter writes with the platform's default character encoding.
          fw = new FileWriter(file);
          fw.write(text);

          //  Success!
          fw.close();
        }
        catch (Exception e) {
          MessageHandler.error(e);
        }
        finally {
          // The second close in finally is a no-op after a successful write; if the writer was
          // never created, the resulting exception is swallowed here.
          try {
            fw.close();
          }
          catch (Exception e1) {
          }
        }

      }
    }
  }

  /** Saves the workflow as an XML file or archive file.
   * <p>A file chooser is presented where the type of files can be set.
   * The workflow is exported to the chosen file in a background thread.
   * @param workflow the Workflow
   * @param workflowView the Workflow OrganizerView over the workflow.
   */
  protected void saveXMLPage(Workflow workflow, OrganizerView workflowView) {
    JFileChooser chooser = new AllianceJFileChooser();

    // Both the .xml and the .zip filter are offered, and the suggested file name is the workflow
    // name with ".zip".
    chooser.addChoosableFileFilter
      (new AllianceFileFilter(".xml", "XML files"));
    chooser.addChoosableFileFilter
      (new AllianceFileFilter(".zip", "XML archive files"));

    // This placeholder stays only if the name cannot be fetched, and it then appears in the status
    // messages.
    String workflowName = "<unknown>";
    try {
      workflowName = workflow.getName();
      chooser.setSelectedFile(new File(workflowName + ".zip"));
    }
    catch (RemoteException ex) {
      //  Ignore.
    }

    int result = chooser.showSaveDialog(tabbedNotebookPanel);

    if (result == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      boolean okToWrite = true;
      // Same overwrite confirmation as in saveDocument.
      if (file.exists()) {
        int choice = JOptionPane.showConfirmDialog
          (tabbedNotebookPanel,
            "OK to overwrite this file?",
            "Please respond", JOptionPane.OK_CANCEL_OPTION);
        okToWrite = choice == JOptionPane.OK_OPTION;
      }

      if (okToWrite) {
        // The status field shows progress; the export itself runs on a new thread so the dialog
        // returns at once, and success or failure is written to the status field from that thread.
        setClientStatusField("Saving \"" + workflowName + "\"...");
        final String workflowNameCopy = workflowName;
        Thread thread = new Thread() {
          public void run() {
            try {
              WorkflowXMLExporter xp = new WorkflowXMLExporter(workflow, workflowView);
              // The chosen file is passed to the exporter as it is, whichever filter was selected.
              xp.outDocument(file);
              setClientStatusField("Saved \"" + workflowNameCopy + "\"");
            }
            catch (Exception ex) {
              MessageHandler.error(ex, "Saving \"" + workflowNameCopy + "\"");
              setClientStatusField("Could not save \"" +
                  workflowNameCopy + "\"");
            }
          }
        };
        thread.start();
      }
    }
  }

  /** PropertyChange listener method.
   * <p>This implementation handles changes of the <b>tabTitles</b> component
   * property: a new title that names an existing workflow or workflow
   * instance is rejected and the old title is restored.  The event is then
   * passed on to the superclass.
   * @param evt the property change event to process
   */
  public void propertyChange(final PropertyChangeEvent evt) {
    // Only title edits that come from the component are checked; every event, checked or not, is
    // still passed to the superclass at the end.
    if (isComponentPropertyChange(evt)) {
      if ("tabTitles".equals(evt.getPropertyName())) {
        // Accessors are turned off while titles are compared and possibly written back, and turned
        // on again after the loop, even when an exception was swallowed.
        disableComponentAccessors();

        try {
          //  See if the section title changed.
          JTabbedPane tabbedPane = tabbedNotebookPanel.getTabbedPane();
          WorkflowPage page = (WorkflowPage) getModelObject();
          String[] oldTitles = page.getTabTitles();
          // newTitles is the event's own array, so a title reverted here is also what the
          // superclass receives; any exception during the checks is swallowed.
          String[] newTitles = (String[]) evt.getNewValue();
          for (int index = 0; index < newTitles.length; index++) {
            // Only indices whose title differs from the page model are checked; renaming a content
            // tab passes unchecked.
            if (!newTitles[index].equals(oldTitles[index])) {
              //  Check the new title against existing workflow/instance names.
              OID indexedRefOID = page.getTabSection(index);
              if (indexedRefOID.isResolvedObjectInstanceOf
                  ("com.valranix.alliance.component.organizer.Workflow")) {
                Workflow workflow = (Workflow) indexedRefOID.getResolvedObject();
                WorkflowManager wm = workflow.getWorkflowManager();
                // With tabs ["Order","Notes"], renaming "Order" to the name of another existing
                // workflow reports the clash and puts "Order" back in the array.
                if (wm.workflowExistsByName(newTitles[index])) {
                  MessageHandler.error(tabbedPane,
                    "A workflow named '" + newTitles[index] +
                    "' already exists.\n" +
                    "Please choose a different name", false);
                  newTitles[index] = oldTitles[index];
                }

              }
              else
                if (indexedRefOID.isResolvedObjectInstanceOf
                    ("com.valranix.alliance.component.organizer.WorkflowInstanceSession")) {
                  WorkflowInstanceSession session = (WorkflowInstanceSession)
                    indexedRefOID.getResolvedObject();
                  WorkflowInstance instance = (WorkflowInstance)
                    session.getWorkflowInstanceOID().getResolvedObject();
                  Workflow workflow = instance.getWorkflow();
                  WorkflowManager wm = instance.getWorkflowManager();
                  // Instance titles are checked only against other instances of the same workflow,
                  // matching renameInstance.
                  if (wm.workflowInstanceNameExists(newTitles[index], workflow)) {
                    MessageHandler.error(tabbedPane,
                    "A workflow instance named '" + newTitles[index] +
                    "' already exists.\n" +
                    "Please choose a different name", false);
                    newTitles[index] = oldTitles[index];
                  }
                }

              // The tab shows the final title for every changed index: the accepted new one or the
              // restored old one.
              tabbedPane.setTitleAt(index, newTitles[index]);
            }
          }
        }
        catch (Exception e) {}

        enableComponentAccessors();
      }
    }

    super.propertyChange(evt);
  }
}
