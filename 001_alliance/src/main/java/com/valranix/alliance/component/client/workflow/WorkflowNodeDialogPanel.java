package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.JScrollEditorPane;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Panel showing the properties and activities of a workflow node. Various 
 * setter methods are provided to establish the context ...
 * <ul>
 * <li> The {@link Workflow} may be set using the {@link #setWorkflow} 
 *      method, which also sets its workflow manager. A {@link WorkflowNode} 
 *      may be set using the {@link #setWorkflowNode} method, a {@link 
 *      WorkflowNodeReference} using {@link #setWorkflowNodeReference}. 
 * </ul>
 *
 */
public class WorkflowNodeDialogPanel extends JPanel implements PropertyChangeListener {

    private Workflow workflow = null;
    private WorkflowManager workflowManager = null;
    private WorkflowNode workflowNode = null;
    private WorkflowNodeReference workflowNodeReference = null;
    private WorkflowInstance workflowInstance = null;
    private WorkflowInterpreter workflowInterpreter = null;
    private int selectedWorkflowActivityIndex = -1;

    /**
     * Activity info is cached per class ID by getActivityInfo, including the "DELETED(...)"
     * placeholders. reset() does not clear this map, so entries last as long as the panel.
     */
    Map<ClassID, ActivityInfo> activityInfoMap = new HashMap<ClassID, ActivityInfo>();

    /**
     * True until the first hierarchy change. The field is private and nothing here sets it back,
     * so population runs at most once per panel, and reset() does not re-arm it.
     */
    private boolean isReset = true;

    // ----------------------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------------------

    JLabel statusLabel = new JLabel();

    BorderLayout borderLayout1 = new BorderLayout();

    BorderLayout borderLayout2 = new BorderLayout();

    JSplitPane jSplitPane1 = new JSplitPane();

    WorkflowNodeDialogPropertyPane propertiesPanel = new WorkflowNodeDialogPropertyPane();

    WorkflowNodeDialogActivityPane activitiesPanel = new WorkflowNodeDialogActivityPane(this);

    /**
     * Init failures are only printed, so the panel still exists but may be partly laid out.
     */
    public WorkflowNodeDialogPanel() {
        try {
            jbInit();
            myInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start java component initialization code ...
     */
    private void jbInit() throws Exception {
        // Start border layout code ...
        this.setLayout(borderLayout1);
        // Start status label code ...
        statusLabel.setToolTipText("Displays information about the selected property or activity.");
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusLabel.setText(" ");
        statusLabel.setMinimumSize(new Dimension(600, 20));
        statusLabel.setPreferredSize(new Dimension(600, 20));
        // Start property panel code ...
        propertiesPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
        // Start activity panel code ...
        activitiesPanel.setBorder(BorderFactory.createTitledBorder("Activities"));
        // Start split pane code ...
        jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        jSplitPane1.setLeftComponent(propertiesPanel);
        jSplitPane1.setRightComponent(activitiesPanel);
        propertiesPanel.setPreferredSize(new Dimension(450, 400));
        activitiesPanel.setPreferredSize(new Dimension(300, 400));
        propertiesPanel.setMinimumSize(new Dimension(300, 400));
        activitiesPanel.setMinimumSize(new Dimension(150, 400));
        // The divider sits at the properties pane's preferred width. A resize weight of 1 gives
        // all extra width to the properties side, so the activities pane keeps its size when the
        // dialog grows.
        jSplitPane1.setDividerLocation(450);
        jSplitPane1.setResizeWeight(1.d);
        // Populate the panels once the hierarchy changes ...
        this.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                WorkflowNodeDialogPanel.this.this_hierarchyChanged(e);
            }
        });
        this.add(statusLabel, java.awt.BorderLayout.SOUTH);
        this.add(jSplitPane1, java.awt.BorderLayout.CENTER);
    }

    /**
     * Start java bean code ...
     */
    private void myInit() throws Exception {
        // Add the property change listeners ...
        propertiesPanel.addPropertyChangeListener(this);
        activitiesPanel.addPropertyChangeListener(this);
    }

    /**
     * Get the activity info for this object ...
     */
    public ActivityInfo getActivityInfo(ClassID activityClassID) throws
            IllegalArgumentException, ClassNotFoundException, RemoteException {
        // A null ID throws IllegalArgumentException, and an ID that is not a registered class
        // throws ClassNotFoundException.
        ActivityInfo ai = null;
        if (activityClassID == null) {
            throw new IllegalArgumentException(
                    "A non-null activity class ID is required.");
        }
        // See if we've already populate a map ...
        if (activityInfoMap.containsKey(activityClassID)) {
            return activityInfoMap.get(activityClassID);
        }
        //
        Workspace workspace = activityClassID.getObjectWorkspace();
        String activityClassName = activityClassID.getClassName();
        if (!activityClassID.isClass()) {
            throw new ClassNotFoundException("The '" + activityClassName
                    + "' is not registered in workspace '"
                    + workspace.getWorkspaceName() + "'");
        }
        // Get the activity Manager ...
        ActivityManager am = workspace.getActivityManager();
        ai = am.getActivityInfoByClassName(activityClassName);
        // No info from the manager means the activity is no longer managed. A placeholder is built
        // and cached so the reference can still be shown and replaced instead of failing.
        if (ai == null) {
            String name = "DELETED("
                    + MessageHandler.leafName(activityClassName, '.') + ")";
            String description =
                    "This activity has been unmanaged. Please remove/replace this reference.";
            ai = new ActivityInfo(name, activityClassName,
                    description);
        }
        activityInfoMap.put(activityClassID, ai);
        //
        return ai;
    }

    /**
     * This isn't a perfect reset, but it will reset enough that it can be 
     * reused.
     */
    public void reset() {
        // The child panes, every context field and the selection are cleared. The activity info
        // cache and isReset are left as they are, and no property change is fired for the cleared
        // values.
        propertiesPanel.reset();
        activitiesPanel.reset();
        // Unset the objects ...
        workflow = null;
        workflowNode = null;
        workflowNodeReference = null;
        workflowInterpreter = null;
        workflowInstance = null;
        workflowManager = null;
        //
        selectedWorkflowActivityIndex = -1;
    }

    /**
     * Set the workflow and its workflow manager.
     */
    public void setWorkflow(Workflow workflow) {
        reset();
        this.workflow = workflow;
        // The old value is passed as null, so the event fires for any non-null workflow, even the
        // one already set. A null workflow fires nothing.
        firePropertyChange("workflow", null, workflow);
        // Get the workflow manager ...
        try {
            if (workflow != null) {
                // set the workflow manager ...
                this.workflowManager = workflow.getWorkflowManager();
            }
        } catch (RemoteException ex) {
            // On failure the workflow stays set but the manager stays null. getWorkflowManager
            // then has no node to fall back on after reset and returns null.
            MessageHandler.error(ex, "Problem getting workflow context");
            return;
        }
    }

    /**
     * Set the workflow neode and organizer parent. This will set the 
     * Workflow as well.
     */
    public void setWorkflowNodeReference(WorkflowNodeReference workflowNodeReference) {
        // The workflow and its manager are resolved only when the reference's organizer is a
        // Workflow. Otherwise only the node is set, and getWorkflowManager falls back to the
        // node's workspace.
        reset();
        this.workflowNodeReference = workflowNodeReference;
        firePropertyChange(
                "workflowNodeReference",
                null,
                workflowNodeReference);
        // Get the workflow ...
        try {
            // Callers must pass a non-null reference, because it is used here directly.
            workflowNode = workflowNodeReference.getResolvedObject();
            if (workflowNode != null) {
                OID parentOID = workflowNodeReference.getOrganizerOID();
                if (parentOID.isObjectInstanceOf(Workflow.class.getName())) {
                    workflow = (Workflow) parentOID.getResolvedObject();
                    // set the workflow manager ...
                    workflowManager = workflow.getWorkflowManager();
                }
            }
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
            return;
        } catch (RemoteException ex) {
            MessageHandler.error(ex, "Problem setting workflow node reference");
            return;
        }
    }

    /**
     * Set the workflow node. This set the node independent of
     * any organizer or parent.
     */
    public void setWorkflowNode(WorkflowNode workflowNode) {
        // Only the node is kept. The workflow and manager are null after reset, so
        // getWorkflowManager resolves the manager through the node's workspace.
        reset();
        this.workflowNode = workflowNode;
        firePropertyChange("workflowNode", null, workflowNode);
    }

    /**
     * set the workflow manager
     */
    public void setWorkflowManager(WorkflowManager workflowManager) {
        // There is no reset here, so this can follow another setter to override the manager that
        // setter derived.
        this.workflowManager = workflowManager;
        firePropertyChange("workflowManager", null, workflowManager);
    }

    /**
     * Set the workflow instance and set parent context.
     */
    public void setWorkflowInstance(WorkflowInstance workflowInstance) {
        reset();
        this.workflowInstance = workflowInstance;
        firePropertyChange(
                "workflowInstance",
                null,
                workflowInstance);
        // The node and its reference stay null with an instance, so showDialog removes the
        // activities pane.
        if (workflowInstance != null) {
            try {
                workflow = workflowInstance.getWorkflow();
                // set the workflow manager ...
                workflowManager = workflow.getWorkflowManager();
            } catch (RemoteException ex) {
                MessageHandler.error(ex, "Problem getting workflow instance context");
                return;
            }
        }
    }

    /**
     * Set the workflow interpreter and the parent context.
     */
    public void setWorkflowInterpreter(WorkflowInterpreter workflowInterpreter) {
        reset();
        this.workflowInterpreter = workflowInterpreter;
        firePropertyChange(
                "workflowInterpreter",
                null,
                workflowInterpreter);
        // The instance is read first so it can supply the workflow when the interpreter has no
        // current one. This panel's selected index is set before the activities pane is told, so
        // listeners see the index before the pane's list changes.
        if (workflowInterpreter != null) {
            try {
                // Get the instance and node reference ...
                workflowInstance = workflowInterpreter.getWorkflowInstance();
                workflowNodeReference =
                        workflowInterpreter.getCurrentWorkflowNodeReference();
                // Get the node and the workflow. If the interpreter has no 
                // current workflow, fall back to the instance's workflow ...
                workflowNode = workflowNodeReference == null
                        ? null
                        : workflowNodeReference.getResolvedObject();
                workflow = workflowInterpreter.getCurrentWorkflow();
                if (workflow == null && workflowInstance != null) {
                    workflow = workflowInstance.getWorkflow();
                }
                // set the workflow manager ...
                if (workflow != null) {
                    workflowManager = workflow.getWorkflowManager();
                }
                // Get the current activity index ...
                int currentActivityIndex =
                        workflowInterpreter.getCurrentActivityIndex();
                // set the workflowActivity ...
                setSelectedWorkflowActivityIndex(currentActivityIndex);
                // set the activities ...
                activitiesPanel.setSelectedActivityList(currentActivityIndex);
            } catch (RemoteException ex) {
                MessageHandler.error(ex, "Problem getting workflow interpreter context");
                return;
            }
        }
    }

    /**
     * Set the workflow activity index.
     */
    public void setSelectedWorkflowActivityIndex(int selectedWorkflowActivityIndex) {
        // The real old value is passed, so setting the same index again fires nothing. The event
        // goes only to outside listeners, since this panel listens to its child panes and not to
        // itself; this avoids re-entering propertyChange.
        int oldSelectedWorkflowActivityIndex =
                this.selectedWorkflowActivityIndex;
        this.selectedWorkflowActivityIndex = selectedWorkflowActivityIndex;
        firePropertyChange(
                "selectedWorkflowActivityIndex",
                new Integer(oldSelectedWorkflowActivityIndex),
                new Integer(selectedWorkflowActivityIndex));
    }

    /**
     * get the workflow
     */
    public Workflow getWorkflow() {
        return workflow;
    }

    /**
     * get the workflow node
     */
    public WorkflowNode getWorkflowNode() {
        return workflowNode;
    }

    /** 
     * get the workflow manager. If it is null, get the deafult from the workspace.
     */
    public WorkflowManager getWorkflowManager() {
        // The fallback result is not stored, so every call asks the workspace again. The result is
        // null when neither a manager nor a node is set, or after a reported remote failure.
        if (workflowManager != null) {
            return workflowManager;
        }
        try {
            if (workflowNode == null) {
                return null;
            }
            return workflowNode.getWorkspace().getWorkflowManager();
        } catch (RemoteException ex) {
            MessageHandler.error(ex, "Problem getting Workflow Manager");
            return null;
        }
    }

    /** 
     * get the workflow node reference.
     */
    public WorkflowNodeReference getWorkflowNodeReference() {
        return workflowNodeReference;
    }

    /** 
     * get the workflow instance
     */
    public WorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    /** 
     * get the workflow interpreter.
     */
    public WorkflowInterpreter getWorkflowInterpreter() {
        return workflowInterpreter;
    }

    /** 
     * get the currently selected workflow activity index,
     */
    public int getSelectedWorkflowActivityIndex() {
        return selectedWorkflowActivityIndex;
    }

    /** 
     * get the description of the currently selected workflow activity.
     */
    public String getSelectedWorkflowActivityDescription() {
        String description = null;
        try {
            // -1 means nothing is selected. Any other index is passed to the node unchanged.
            if (workflowNode != null && selectedWorkflowActivityIndex != -1) {
                ActivityInfo ai =
                        workflowNode.getActivityInfo(selectedWorkflowActivityIndex);
                description = ai.getDescription();
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex,
                    "Problem getting description for activity " + selectedWorkflowActivityIndex);
        }
        return description;
    }

    /**
     * The order matters. The activity list must be filled before the property type combo box,
     * because the combo box uses that list. The first body activity is selected only after both
     * are ready.
     */
    void this_hierarchyChanged(HierarchyEvent e) {
        if (isReset == true) {
            isReset = false;
            // call populate node activities here, the workflow node should be 
            // set by now. Note that because of the reset, the panels will be 
            // empty.
            activitiesPanel.populateNodeActivityList();
            // Once the list is populated, set the property type. The combo box
            // uses the node activity list to populate the ellipsis dialog.
            propertiesPanel.setPropertyTypeComboBox();
            // Set the selection. After the selection, the property table will 
            // be set to the configurable activity properties by the propertyChange.
            JList activityBodyList = activitiesPanel.bodyActivityList;
            if (activityBodyList != null && activityBodyList.getModel().getSize() > 0) {
                activityBodyList.setSelectedIndex(0);
                // mannually set the activity selection, hoping the event is not sent
                // more than once ...
                activitiesPanel.setSelectedWorkflowActivityIndex(1);
            }
        }
    }

    /**
     * Events come only from the two child panes. A selected index is always recorded here but
     * passed to the property pane only when the activity pane sent it, so an index coming from the
     * property pane is not echoed back to it.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        final String propertyName = evt.getPropertyName();
        final Object propertyValue = evt.getNewValue();
        if (propertyName.equals("statusMessage")) {
            // need some mechanism here to reset the status message with
            // a default value ...
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    statusLabel.setText((String) propertyValue);
                }
            });
        } else if (propertyName.equals("selectedWorkflowActivityIndex")) {
            Integer ivalue = (Integer) propertyValue;
            // set the index ...
            setSelectedWorkflowActivityIndex(ivalue);
            if (source instanceof WorkflowNodeDialogActivityPane) {
                // set the property pane ....
                propertiesPanel.setSelectedWorkflowActivityIndex(ivalue);
            }
        } else if (propertyName.equals("clearActivitySelection")) {
            activitiesPanel.clearActivitySelection();
        }
    }

    /**
     * Show the dialog without an icon.
     */
    public void showDialog(Component parentComponent, String title) {
        showDialog(parentComponent, title, null);
    }

    /**
     * Show this panel in a non-modal dialog with OK and Help buttons. 
     */
    public void showDialog(
            Component parentComponent,
            String title,
            Icon icon) {
        // Create an option pane ....
        int messageType = JOptionPane.PLAIN_MESSAGE;
        int optionType = JOptionPane.DEFAULT_OPTION;
        // Create the option pane ...
        JOptionPane pane =
                new JOptionPane(this, messageType, optionType, icon, null);
        // set the orientation ...
        pane.setComponentOrientation(
                (parentComponent == null ? JOptionPane.getRootFrame() : parentComponent).getComponentOrientation());
        // get the OK button text for the pane's locale ...
        final Locale locale = pane.getLocale();
        String okString = UIManager.getString("OptionPane.okButtonText", locale);
        JButton helpButton = new JButton("Help");
        // The look and feel may define no button font, in which case the Help button keeps its
        // default font.
        Font buttonFont = UIManager.getFont("OptionPane.buttonFont");
        if (buttonFont != null) {
            helpButton.setFont(buttonFont);
        }
        // set the available options ...
        Object[] options = new Object[]{
                    okString,
                    helpButton
                };
        pane.setOptions(options);
        // remove the activities panel if no activity can be associated
        // with this workflow (i.e. no node is set).
        if (workflowInterpreter == null && workflowNode == null) {
            jSplitPane1.remove(activitiesPanel);
        }
        // Create the dialog ...
        final JDialog dialog = pane.createDialog(parentComponent, title);
        dialog.setResizable(true);
        // The dialog is non-modal, so setVisible returns at once and no chosen option is read. The
        // OK text comes from the look and feel for the pane's locale.
        dialog.setModal(false);
        // Show the help when the help button is pressed ...
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Run this through the event queue ...
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            String helpTitle = "Help - " + title;
                            showHelp(dialog, helpTitle, locale);
                        } catch (Throwable t) {
                            // Ignore ...
                        }
                    }
                });
            }
        });
        dialog.setVisible(true);
    }

    /** 
     * Handle help ...
     */
    protected void showHelp(
            Component parentComponent,
            String title,
            Locale locale) {
        // The locale-specific page is tried first. For example, locale fr_FR looks for
        // ".../WorkflowNodeDialogPanel_fr_FR.html" and a bare "fr" looks for "_fr.html". Next
        // comes the en_US page. If neither exists, an information message names the resource root.
        String localeStr = locale.toString();
        String helpResourceRoot =
                "com/valranix/alliance/component/client/workflow/help/WorkflowNodeDialogPanel";
        URL url = getClass().getClassLoader().getResource(
                helpResourceRoot + "_" + localeStr + ".html");
        // Try the default locale ...
        if (url == null) {
            url =
                    getClass().getClassLoader().getResource(
                            helpResourceRoot + "_" + "en_US.html");
        }
        if (url != null) {
            // Show the HTML help in an editor pane ...
            JScrollEditorPane spane = new JScrollEditorPane();
            spane.setUrl(url);
            spane.setEditable(false);
            spane.setPreferredSize(new Dimension(400, 400));
            // Create an option pane to display the help ...
            int messageType = JOptionPane.PLAIN_MESSAGE;
            int optionType = JOptionPane.DEFAULT_OPTION;
            JOptionPane opane =
                    new JOptionPane(spane, messageType, optionType, null, new Object[]{"Done"});
            JDialog odialog = opane.createDialog(parentComponent, title);
            odialog.setResizable(true);
            odialog.setModal(false);
            odialog.setVisible(true);
        } else {
            MessageHandler.information(
                    parentComponent,
                    "Cannot read help for '" + helpResourceRoot + "'");
        }
    }
}
