/*
 * Shows a workflow's nodes and their activities as a three-level tree and lets the user add,
 * remove, enable and disable breakpoints through a BreakPointManager taken from the workflow's
 * manager. The root carries the workflow name, its children carry nodes sorted by label, and the
 * leaves carry the activities of each node. A context setter calls reset, stores its argument,
 * derives the workflow where it can and rebuilds the tree with populateBreakPointDataModel.
 * Selection changes drive the description label, the button states and the tracked activity index.
 * Button actions, which double clicks and keys also trigger, call the manager and then update the
 * flags on the leaf objects so the renderer repaints without a rebuild.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class WorkflowNodeDialogBreakPointPane
    extends JPanel
{
    /**
     * Workflow whose nodes fill the tree; populateBreakPointDataModel does nothing while it is
     * null. The node-reference, instance and interpreter setters derive it from their arguments.
     */
    private Workflow workflow = null;
    private WorkflowNode workflowNode = null;
    /**
     * Node that owns the current context. Its entry in the tree is expanded, and together with
     * selectedWorkflowActivityIndex it decides which activity is preselected. It is matched with
     * equals against the references that workflow.getNodes returns.
     */
    private WorkflowNodeReference workflowNodeReference = null;
    private WorkflowInstance workflowInstance = null;
    private WorkflowInterpreter workflowInterpreter = null;
    /**
     * -1 means that no activity of the owning node is selected. reset restores -1, and
     * trackSelectionIndex keeps the value in step with the tree selection.
     */
    private int selectedWorkflowActivityIndex = -1;

    /**
     * Fetched in populateBreakPointDataModel before any leaf is built, because the
     * WorkflowNodeActivityName constructor reads breakpoint state from it. It is fetched again on
     * hierarchy changes, and every button handler calls it.
     */
    protected BreakPointManager breakPointManager;

    protected JScrollPane nodeBreakPointsScrollPane = new JScrollPane();
    protected GridBagLayout breakPointsGridBagLayout = new GridBagLayout();
    protected JButton enable_disableBreakPointButton = new JButton();
    protected JPanel propertyButtonPanel = new JPanel();
    protected JLabel breakPointsMessageLabelField = new JLabel();
    protected JButton set_removeBreakPointButton = new JButton();
    /**
     * Its model is replaced on every populateBreakPointDataModel call. Depth in this tree (path
     * count 1, 2 or 3) is how every handler tells the root, a node and an activity apart.
     */
    protected JChooserTree nodeBreakPointsTreePane = new JChooserTree();

    /**
     * Overrides setExpandedState only to widen it from protected in JTree to public, so code
     * outside JTree subclasses can call it on this tree.
     */
    class JChooserTree
        extends JTree
    {
        public JChooserTree()
        {
            super();
        }

        public JChooserTree(TreeNode treeNode) {
            super(treeNode);
        }

        public void setExpandedState(TreePath path, boolean state)
        {
            super.setExpandedState(path, state);
        }
    }

    /**
     * User object of the second-level tree nodes. It reads the label and the icon once, so
     * rendering makes no remote calls. Comparable by label, so Collections.sort puts the nodes in
     * alphabetical order.
     */
    private static class WorkflowNodeName implements Comparable
    {
        public final WorkflowNodeReference nodeRef;
        public final String nodeLabel;
        public final ImageIcon nodeIcon;
        /**
         * A RemoteException from getLabel or getIcon propagates into populateBreakPointDataModel
         * and stops the build. An icon that is not an ImageIcon is dropped, so the renderer falls
         * back to the closed-folder icon. Otherwise the ImageIcon returned by getIcon gets a 16x16
         * scaled image set on it.
         */
        public WorkflowNodeName(final WorkflowNodeReference nodeRef)
            throws RemoteException
        {
            this.nodeRef = nodeRef;
            this.nodeLabel = nodeRef.getLabel();
            Icon nodeIcon = nodeRef.getIcon();
            if (nodeIcon == null || !(nodeIcon instanceof ImageIcon)) {
                this.nodeIcon = null;
            }
            else {
                this.nodeIcon = (ImageIcon)nodeIcon;
                this.nodeIcon.setImage(this.nodeIcon.getImage().getScaledInstance(16, 16, 0));
            }
        }

        /**
         * Compares this label with obj.toString(), which is the other node's label during sorting.
         * A null label sorts after any non-null label, and two null labels count as equal. For
         * example, "Approve" against "Notify" gives a negative result, so Approve comes first; a
         * null label against "Approve" returns 1, and "Approve" against a null label returns -1.
         */
        public int compareTo(final Object obj) {
            if (nodeLabel == null) {
                return obj == null || obj.toString() == null ? 0 : 1;
            }
            if (obj.toString() == null) {
                return -1;
            }
            return nodeLabel.compareTo(obj.toString());
        }
        /**
         * The tree renders this text through the user object's toString, and compareTo reads it on
         * the other operand.
         */
        public String toString() {
            return nodeLabel;
        }
    }

    /**
     * Leaf user object. It is an inner class because its constructor needs the enclosing
     * breakPointManager. enabled and disabled cache the breakpoint state: both false means no
     * breakpoint, and at most one is true. The button handlers update them in pairs after each
     * manager call, so icons and button labels follow without a rebuild.
     */
    private class WorkflowNodeActivityName
    {
        public final WorkflowNodeReference nodeRef;
        public final String activityName;
        public boolean enabled;
        public boolean disabled;
        /**
         * activityIndex is the activity's position in the node. Leaves are added in index order,
         * so it equals the leaf's index under its parent, which the handlers rely on when they
         * recompute it with getIndex.
         */
        public WorkflowNodeActivityName(final WorkflowNodeReference nodeRef, final int activityIndex)
            throws RemoteException
        {
            this.nodeRef = nodeRef;
            this.activityName = nodeRef.getActivityInfo(activityIndex).getName();
            this.enabled = breakPointManager.isBreakPointEnabled(nodeRef, activityIndex);
            // The disabled state is queried only when the breakpoint is not enabled, which keeps
            // the two flags from both being true and saves a remote call.
            this.disabled = !enabled &&
                breakPointManager.isBreakPointDisabled(nodeRef, activityIndex);
        }
        public String toString() {
            return activityName;
        }
    }

    /**
     * Chooses the icon of each cell by the kind of tree node it shows. The text still comes from
     * the default renderer.
     */
    private class WorkflowTreeCellRenderer extends DefaultTreeCellRenderer {
        Icon workflowIcon = null;
        Icon noBreakPointIcon = null;
        Icon enabledBreakPointIcon = null;
        Icon disabledBreakPointIcon = null;
        String workflowToolTip = null;
        String nodeToolTip = null;
        String activityToolTip = null;

        /**
         * Loads the workflow icon and the three breakpoint-state icons (none, enabled, disabled)
         * as class-path resources through this class's loader.
         */
        public WorkflowTreeCellRenderer() {
            workflowIcon = new ImageIcon(this.getClass().getClassLoader().getResource
                                               ("com/valranix/alliance/component/organizer/images/"+
                                                "workflow_definition16x16.gif"));
            noBreakPointIcon = new ImageIcon(this.getClass().
                                             getClassLoader().getResource
                                             ("com/valranix/alliance/" +
                                              "component/client/workflow/images/" +
                                              "breakpoint_none10x10.gif"));
            enabledBreakPointIcon = new ImageIcon(this.getClass().
                                             getClassLoader().getResource
                                             ("com/valranix/alliance/" +
                                              "component/client/workflow/images/" +
                                              "breakpoint_enabled10x10.gif"));
            disabledBreakPointIcon = new ImageIcon(this.getClass().
                                             getClassLoader().getResource
                                             ("com/valranix/alliance/" +
                                              "component/client/workflow/images/" +
                                              "breakpoint_disabled10x10.gif"));
        }

        /**
         * The super call sets the text, the selection colours, the default icon and the enabled
         * state from the tree. The code below only replaces the icon, except at the root.
         */
        public Component getTreeCellRendererComponent(final JTree tree,
                                                      final Object value,
                                                      final boolean sel,
                                                      final boolean expanded,
                                                      final boolean leaf,
                                                      final int row,
                                                      final boolean hasFocus)
        {
            super.getTreeCellRendererComponent
                (tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof DefaultMutableTreeNode) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                if (node.isRoot()) {
                    // Fallback to the icon the super call chose, in case no workflow icon is held.
                    if (workflowIcon == null) {
                        workflowIcon = getIcon();
                    }
                    // The super call picks the leaf icon for a root without children, which is a
                    // workflow with no nodes. That root cell is then drawn disabled. The super
                    // call sets the enabled state again on each call, so this affects only that
                    // cell.
                    if (getIcon() == getLeafIcon()) {
                        setEnabled(false);
                    }
                    setIcon(workflowIcon);
                }
                else if (node.getUserObject() instanceof WorkflowNodeName) {
                    final WorkflowNodeName wnn = (WorkflowNodeName)node.getUserObject();
                    Icon nodeIcon = wnn.nodeIcon;
                    // Nodes without a usable ImageIcon are drawn with the closed-folder icon.
                    if (nodeIcon == null) {
                        nodeIcon = getClosedIcon();
                    }
                    setIcon(nodeIcon);
                }
                else if (node.getUserObject() instanceof WorkflowNodeActivityName) {
                    final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)node.getUserObject();
                    // enabled is checked before disabled, and an activity with neither flag set
                    // gets the no-breakpoint icon.
                    Icon activityIcon = noBreakPointIcon;
                    if (wnan.enabled) {
                        activityIcon = enabledBreakPointIcon;
                    }
                    else if (wnan.disabled) {
                        activityIcon = disabledBreakPointIcon;
                    }
                    setIcon(activityIcon);
                }
            }
            // The same component instance is returned for every cell, which is the usual renderer
            // pattern; no per-cell state may be kept in it.
            return this;
        }
    }

    /**
     * If the GUI build throws, the error is only logged at debug level and the panel keeps
     * whatever part was already built.
     */
    public WorkflowNodeDialogBreakPointPane() {
        try {
            jbInit();
        } catch (Exception ex) {
            MessageHandler.debug(ex, "Initializing GUI");
        }
    }

    /**
     * Lays the panel out in one GridBag column: the scrolling tree in row 1 takes all extra space,
     * the button panel is in row 2 and the message label in row 3. Both buttons start disabled
     * until a selection lets manageButtons set their state and labels.
     */
    void jbInit() throws Exception {

        setLayout(breakPointsGridBagLayout);
        set_removeBreakPointButton.setText("Add");
        set_removeBreakPointButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                set_removeBreakPointButton_actionPerformed(e);
            }
        });
        set_removeBreakPointButton.setEnabled(false);
        enable_disableBreakPointButton.setEnabled(false);
        enable_disableBreakPointButton.setRequestFocusEnabled(false);
        enable_disableBreakPointButton.setText("Enable");
        enable_disableBreakPointButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                enable_disableBreakPointButton_actionPerformed(e);
            }
        });
        setMinimumSize(new Dimension(250, 230));
        setPreferredSize(new Dimension(500, 350));
        breakPointsMessageLabelField.setBorder(BorderFactory.createLoweredBevelBorder());
        // A single space rather than an empty string keeps the label at text height;
        // showDescription uses the same blank.
        breakPointsMessageLabelField.setText(" ");
        setPreferredSize(new Dimension(500, 375));
        // Refreshes the breakpoint manager whenever the panel's hierarchy changes, for example
        // when it is added to a window.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(final HierarchyEvent e) {
                this_hierarchyChanged(e);
            }
        });
        set_removeBreakPointButton.setEnabled(false);
        set_removeBreakPointButton.setText("Enable");
        nodeBreakPointsTreePane.setCellRenderer(new WorkflowTreeCellRenderer());
        // Single selection lets every handler work from getSelectionPath alone.
        nodeBreakPointsTreePane.getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION);
        nodeBreakPointsTreePane.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent evt) {
                nodeBreakPointsTreePane_valueChanged(evt);
            }
        });
        // Double clicks on an activity act like the add/remove button.
        nodeBreakPointsTreePane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                nodeBreakPointsTreePane_mouseClicked(e);
            }
        });
        // Keyboard shortcuts for the two buttons; see nodeBreakPointsTreePane_keyPressed.
        nodeBreakPointsTreePane.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                nodeBreakPointsTreePane_keyPressed(e);
            }
        });
        nodeBreakPointsScrollPane.setViewportView(nodeBreakPointsTreePane);
        // Row 1 has weights of 1.0 in both directions with BOTH fill, so the tree absorbs every
        // resize.
        this.add(nodeBreakPointsScrollPane,
                 new GridBagConstraints
                 (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                  new Insets(5, 5, 0, 5), 0, 0));
        this.add(propertyButtonPanel,
                 new GridBagConstraints
                 (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                  new Insets(0, 0, 0, 0), 0, 0));
        // The button panel keeps the default JPanel layout, a FlowLayout that centres the buttons
        // in row 2.
        propertyButtonPanel.add(set_removeBreakPointButton, null);
        propertyButtonPanel.add(set_removeBreakPointButton, null);
        propertyButtonPanel.add(enable_disableBreakPointButton, null);
        this.add(breakPointsMessageLabelField,
                 new GridBagConstraints
                 (0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                  new Insets(0, 0, 0, 0), 0, 0));
    }

   /**
     * Returns the currently set Workflow and may be null.
     * @return Workflow
     */
    public Workflow getWorkflow() {
        return this.workflow;
    }

    /**
     * Returns the currently set WorkflowNode and may be null.
     * @return WorkflowNode
     */
    public WorkflowNode getWorkflowNode() {
        return this.workflowNode;
    }

    /**
     * Returns the currently set WorkflowNodeReference and may be null.
     * @return WorkflowNodeReference
     */
    public WorkflowNodeReference getWorkflowNodeReference() {
        return this.workflowNodeReference;
    }

    /**
     * Returns the currently set WorkflowInstance and may be null.
     * @return WorkflowInstance
     */
     public WorkflowInstance getWorkflowInstance() {
        return this.workflowInstance;
    }

    /**
     * Returns the currently set WorkflowInterpreter and may be null.
     * @return WorkflowInterpreter
     */
     public WorkflowInterpreter getWorkflowInterpreter() {
        return this.workflowInterpreter;
    }

    /**
     * -1 when no activity of the owning node is selected.
     */
    public int getSelectedWorkflowActivityIndex() {
        return this.selectedWorkflowActivityIndex;
    }

    /**
     * Set the Workflow to use.
     * @param workflow   Workflow to use as the context of this object
     */
    public void setWorkflow(final Workflow workflow) {
        // reset runs first, so no workflow, node, reference or index from an earlier context
        // survives. The null old value makes the property event fire even when the same workflow
        // is set again.
        reset();
        this.workflow = workflow;
        firePropertyChange
            ("workflow", null, workflow);
        // With a null workflow, populate does nothing and the tree keeps its previous model.
        populateBreakPointDataModel();
    }

    /**
     * This method sets the WorkflowNodeReference that determines the context
     * for this object.
     * @param workflowNodeReference   WorkflowNodeReference to use as context
     */
    public void setWorkflowNodeReference(final WorkflowNodeReference workflowNodeReference) {
        // Derives the node by resolving the reference. The workflow is taken from the organizer
        // OID only when that object is a Workflow. Otherwise the workflow stays cleared by reset,
        // and populate leaves the tree unchanged.
        reset();
        this.workflowNodeReference = workflowNodeReference;
        firePropertyChange
            ("workflowNodeReference", null, workflowNodeReference);
        try {
            this.workflowNode = workflowNodeReference.getResolvedObject();
            if (this.workflowNode != null) {
                final OID parentOID = workflowNodeReference.getOrganizerOID();
                if (parentOID.isObjectInstanceOf(Workflow.class.getName())) {
                    this.workflow = (Workflow)parentOID.getResolvedObject();
                }
            }
        }
        catch (ClassNotFoundException ex) {
            // After either exception, populate still runs with whatever context was set before the
            // failure.
            MessageHandler.error(ex);
        }
        catch (RemoteException ex) {
            MessageHandler.error( ex,"problem getting workflow node context");
        }
        populateBreakPointDataModel();
    }

    /**
     * This method sets the WorkflowNode that determines the context
     * for this object.
     * @param workflowNode WorkflowNode
     */
    public void setWorkflowNode(final WorkflowNode workflowNode) {
        reset();
        this.workflowNode = workflowNode;
        firePropertyChange
            ("workflowNode", null, workflowNode);
        populateBreakPointDataModel();
    }

    /**
     * This method sets the WorkflowInstance that determines the context
     * for this object.
     * @param workflowInstance   WorkflowInstance to use as the context of
     * this object
     */
    public void setWorkflowInstance(final WorkflowInstance workflowInstance) {
        // The workflow is taken from the instance so that populate has something to show. A
        // RemoteException leaves it null and the tree unchanged.
        reset();
        this.workflowInstance = workflowInstance;
        firePropertyChange
            ("workflowInstance", null, workflowInstance);
        if (workflowInstance != null) {
            try {
                this.workflow = workflowInstance.getWorkflow();
            }
            catch (RemoteException ex) {
                MessageHandler.error( ex,"problem get workflow instance context");
            }
        }
        populateBreakPointDataModel();
    }

    /**
     * This method sets the WorkflowInterpreter that determines the context
     * for this object.
     * @param workflowInterpreter   WorkflowInterpreter to use as the context
     * for this object
     */
    public void setWorkflowInterpreter(final WorkflowInterpreter
                                       workflowInterpreter)
    {
        // Pulls the full context from the interpreter: the instance, the current node reference,
        // the resolved node and the current workflow. If the interpreter reports no current
        // workflow, the instance's workflow is used instead. A RemoteException keeps the fields
        // assigned before the failing call.
        reset();
        this.workflowInterpreter = workflowInterpreter;
        firePropertyChange
            ("workflowInterpreter", null, workflowInterpreter);
        if (workflowInterpreter != null) {
            try {
                this.workflowInstance = workflowInterpreter.getWorkflowInstance();
                this.workflowNodeReference =
                    workflowInterpreter.getCurrentWorkflowNodeReference();
                this.workflowNode = workflowNodeReference == null ? null :
                    workflowNodeReference.getResolvedObject();
                this.workflow = workflowInterpreter.getCurrentWorkflow();
                if (this.workflow == null && this.workflowInstance != null) {
                    this.workflow = workflowInstance.getWorkflow();
                }
            }
            catch (RemoteException ex) {
                MessageHandler.error( ex,"problem get workflow interpreter context");
            }
        }
        populateBreakPointDataModel();
    }

    /**
     * Fires a property event with boxed old and new values, so setting the same index again fires
     * no event.
     */
    public void setSelectedWorkflowActivityIndex(final int selectedWorkflowActivityIndex) {
        final int oldSelectedWorkflowActivityIndex = this.selectedWorkflowActivityIndex;
        this.selectedWorkflowActivityIndex = selectedWorkflowActivityIndex;
        firePropertyChange
            ("selectedWorkflowActivityIndex", new Integer(oldSelectedWorkflowActivityIndex),
             new Integer(selectedWorkflowActivityIndex));
    }

    /**
     * Clears only the workflow, the node, the reference and the index. It fires no events, leaves
     * workflowInstance, workflowInterpreter and the tree as they are, and is called by every
     * context setter before it stores its argument.
     */
    public void reset() {
        this.workflow = null;
        this.workflowNode = null;
        this.workflowNodeReference = null;
        this.selectedWorkflowActivityIndex = -1;
    }

    /**
     * Rebuilds only the activity leaves of the owning node inside the existing model, reloading
     * their breakpoint state from the manager. It needs a model built by
     * populateBreakPointDataModel, and it stops after the first node whose reference equals the
     * owner. Tree children of other kinds throw on the cast; the catch skips them and the loop
     * goes on.
     */
    void populateSelectedBreakPointDataModel() {
        final WorkflowNodeReference ownerWorkflowNodeReference = getWorkflowNodeReference();
        if (ownerWorkflowNodeReference != null) {
            final DefaultTreeModel treeModel = (DefaultTreeModel)nodeBreakPointsTreePane.getModel();
            final DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
            final Enumeration childEnum = root.children();
            while (childEnum.hasMoreElements()) {
                try {
                    final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)childEnum.nextElement();
                    final WorkflowNodeName workflowNodeName = (WorkflowNodeName)childNode.getUserObject();
                    if (workflowNodeName.nodeRef.equals(ownerWorkflowNodeReference)) {
                        TreePath selectionTreePath = null;
                        // Old leaves are dropped first so that the new leaves' indexes match the
                        // activity indexes.
                        childNode.removeAllChildren();
                        final int activityCount = workflowNodeName.nodeRef.getAllActivitiesCount();
                        for (int index = 0; index < activityCount; index++) {
                            final DefaultMutableTreeNode activity = new DefaultMutableTreeNode
                                (new WorkflowNodeActivityName(workflowNodeName.nodeRef, index));
                            childNode.add(activity);
                            if (workflowNodeName.nodeRef.equals(ownerWorkflowNodeReference) &&
                                index == getSelectedWorkflowActivityIndex())
                            {
                                selectionTreePath = new TreePath
                                    (new DefaultMutableTreeNode[] { root, childNode, activity });
                            }
                        }
                        // The leaves were changed directly on the tree nodes, so the model must be
                        // told; otherwise the tree would keep showing the old subtree.
                        treeModel.nodeStructureChanged(childNode);
                        // The selection is set only when selectedWorkflowActivityIndex lies within
                        // the node's activity count.
                        if (selectionTreePath != null) {
                            nodeBreakPointsTreePane.setSelectionPath(selectionTreePath);
                        }
                        break;
                    }
                }
                catch (Exception ex) { }
            }
        }
    }

    /**
     * Builds a fresh model on every call: a root named after the workflow, one child per node in
     * label order, and one leaf per activity with its state read from the manager. pathList
     * gathers the root, then the owning node and its selected activity if they are found, so the
     * path length shows how much of the context matched.
     */
    void populateBreakPointDataModel() {
        final Workflow workflow = getWorkflow();
        if (workflow != null) {
            try {
                this.breakPointManager =
                    workflow.getWorkflowManager().getBreakPointManager();
                final WorkflowNodeReference ownerWorkflowNodeReference = getWorkflowNodeReference();
                final int ownerSelectedActivity = getSelectedWorkflowActivityIndex();
                final DefaultMutableTreeNode root = new DefaultMutableTreeNode(getWorkflow().getName(),
                                                                  true); // allow children
                // The model is installed before the children are added, so a failure part-way
                // leaves a partial tree in view, and the catch only logs it.
                nodeBreakPointsTreePane.setModel(new DefaultTreeModel(root));
                final List pathList = new ArrayList();
                pathList.add(root);
                final Collection workflowNodes = workflow.getNodes();
                // Wrappers are built and sorted first, so that nodes are added to the root in
                // label order.
                final List workflowNodeNames = new ArrayList(workflowNodes.size());
                Iterator nodeRefItr = workflowNodes.iterator();
                while (nodeRefItr.hasNext()) {
                   final WorkflowNodeReference nodeRef = (WorkflowNodeReference)nodeRefItr.next();
                   workflowNodeNames.add(new WorkflowNodeName(nodeRef));
                }
                Collections.sort(workflowNodeNames);
                Iterator nodeNameItr = workflowNodeNames.iterator();
                while (nodeNameItr.hasNext()) {
                    final WorkflowNodeName workflowNodeName = (WorkflowNodeName)nodeNameItr.next();
                    final DefaultMutableTreeNode node =
                        new DefaultMutableTreeNode(workflowNodeName);
                    root.add(node);
                    if (workflowNodeName.nodeRef.equals(ownerWorkflowNodeReference)) {
                        pathList.add(node);
                    }
                    final int activityCount = workflowNodeName.nodeRef.getAllActivitiesCount();
                    for (int index = 0; index < activityCount; index++) {
                        final DefaultMutableTreeNode activity = new DefaultMutableTreeNode
                            (new WorkflowNodeActivityName(workflowNodeName.nodeRef, index));
                        node.add(activity);
                        // Example: if the owning node is "Review" with selected index 1, pathList
                        // becomes [root, Review, activity 1] and has length 3. With index -1 it
                        // stays [root, Review], and if the owning node is absent it stays [root].
                        if (workflowNodeName.nodeRef.equals(ownerWorkflowNodeReference) &&
                            index == ownerSelectedActivity)
                        {
                            pathList.add(activity);
                        }
                    }
                }
                final Object[] pathObjs = pathList.toArray();
                final TreePath treePath = new TreePath(pathObjs);
                // For a length-2 path this opens the owning node. For a length-3 path ending at a
                // leaf, expanding has no effect, but the selection below makes the leaf visible
                // because the tree expands selected paths by default.
                nodeBreakPointsTreePane.expandPath(treePath);
                // Only a fully matched path is selected. That selection fires valueChanged, which
                // updates the description and the buttons.
                if (treePath.getPathCount() == 3) {
                    nodeBreakPointsTreePane.setSelectionPath(treePath);
                }
            }
            catch (Exception ex) {
                MessageHandler.debug(ex, "populating breakpoint tree");
            }
        }
    }

    /**
     * Acts on the selected depth. At the root it removes every breakpoint in the workflow, at a
     * node every breakpoint of that node, and at an activity it toggles: no breakpoint means
     * enableBreakPoint adds an enabled one, any other state means removeBreakPoint. After each
     * manager call, the cached flags are changed to match, repaint redraws the icons and
     * manageButtons updates the labels.
     */
    void set_removeBreakPointButton_actionPerformed(final ActionEvent e) {
        final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
        if (selectionPath != null) {
            final int pathCount = selectionPath.getPathCount();
            if (pathCount > 0) {
                final DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)selectionPath.getPathComponent(pathCount - 1);
                switch (pathCount) {
                  case 1: // root
                    try {
                        breakPointManager.removeAllBreakPoints(getWorkflow());
                        final Enumeration nodeEnum = treeNode.children();
                        while (nodeEnum.hasMoreElements()) {
                            final DefaultMutableTreeNode childNode =
                                (DefaultMutableTreeNode)nodeEnum.nextElement();
                            final Enumeration activityEnum = childNode.children();
                            while (activityEnum.hasMoreElements()) {
                                final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)                               ((DefaultMutableTreeNode)activityEnum.nextElement())
                                    .getUserObject();
                                // Every leaf under every node is cleared, so the root and node
                                // icons stay consistent without reloading from the manager.
                                wnan.disabled = false;
                                wnan.enabled = false;
                            }
                        }
                        nodeBreakPointsTreePane.repaint();
                        manageButtons();
                    } catch (RemoteException ex1) {
                        MessageHandler.error(ex1, "problem removing breakpoints");
                    }
                    break;
                  case 2: // node
                    if (treeNode.getUserObject() instanceof WorkflowNodeName) {
                        final WorkflowNodeName wnn = (WorkflowNodeName)treeNode.getUserObject();
                        try {
                            // A RemoteException here is ignored, and the flags and the view stay
                            // unchanged.
                            breakPointManager.removeAllBreakPoints(wnn.nodeRef);
                            final Enumeration activityEnum = treeNode.children();
                            while (activityEnum.hasMoreElements()) {
                                final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)((DefaultMutableTreeNode)activityEnum.nextElement()).getUserObject();
                                wnan.disabled = false;
                                wnan.enabled = false;
                            }
                            nodeBreakPointsTreePane.repaint();
                            manageButtons();
                        } catch (RemoteException ex1) { }
                    }
                    break;
                  case 3: // activity
                    if (treeNode.getUserObject() instanceof WorkflowNodeActivityName) {
                        // The leaf's position under its parent is its activity index, because
                        // leaves were added in index order.
                        final int index = treeNode.getParent().getIndex(treeNode);
                        final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)treeNode.getUserObject();
                        try {
                           // Both flags false means no breakpoint, so the button acts as Add here.
                           if (!wnan.enabled && !wnan.disabled) {
                               breakPointManager.enableBreakPoint(wnan.nodeRef, index);
                               wnan.enabled = true;
                               wnan.disabled = false;
                           }
                           else {
                               breakPointManager.removeBreakPoint(wnan.nodeRef, index);
                               wnan.enabled = false;
                               wnan.disabled = false;
                           }
                           nodeBreakPointsTreePane.repaint();
                           manageButtons();
                        } catch (Exception ex1) {
                            MessageHandler.error(ex1, "problem changing breakpoint");
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * At the root or a node, it enables all breakpoints if any one in scope is disabled, and
     * disables all otherwise. Only leaves that already had a breakpoint get their flags changed,
     * so activities without one stay empty. For example, a node with one enabled and one disabled
     * breakpoint becomes all enabled, and a node with only enabled breakpoints becomes all
     * disabled.
     */
    void enable_disableBreakPointButton_actionPerformed(final ActionEvent e) {
        final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
        if (selectionPath != null) {
            final int pathCount = selectionPath.getPathCount();
            if (pathCount > 0 &&
                selectionPath.getPathComponent(pathCount - 1) instanceof DefaultMutableTreeNode)
            {
                final DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)selectionPath.getPathComponent(pathCount - 1);
                switch (pathCount) {
                  case 1: // root
                    try {
                        {
                            boolean hasDisabled = false;
                            Enumeration nodeEnum = treeNode.children();
                            // The labelled break ends both loops at the first disabled leaf,
                            // because one is enough to choose enabling.
                            nodeLoop:
                            while (nodeEnum.hasMoreElements()) {
                                DefaultMutableTreeNode childNode =
                                    (DefaultMutableTreeNode)nodeEnum.nextElement();
                                Enumeration activityEnum = childNode.children();
                                while (activityEnum.hasMoreElements()) {
                                    final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)((DefaultMutableTreeNode)activityEnum.nextElement()).getUserObject();
                                    if (wnan.disabled) {
                                        hasDisabled = true;
                                        break nodeLoop;
                                   }
                                }
                            }
                            if (hasDisabled) {
                                breakPointManager.enableAllBreakPoints(getWorkflow());
                            }
                            else {
                                breakPointManager.disableAllBreakPoints(getWorkflow());
                            }
                            Enumeration nodeEnum1 = treeNode.children();
                            while (nodeEnum1.hasMoreElements()) {
                                DefaultMutableTreeNode childNode =
                                    (DefaultMutableTreeNode)nodeEnum1.nextElement();
                                Enumeration activityEnum = childNode.children();
                                while (activityEnum.hasMoreElements()) {
                                    final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)((DefaultMutableTreeNode)activityEnum.nextElement()).getUserObject();
                                    // The new flags follow the manager call just made: enabled if
                                    // everything was enabled, disabled if everything was disabled.
                                    if (wnan.enabled || wnan.disabled) {
                                        wnan.enabled = hasDisabled;
                                        wnan.disabled = !hasDisabled;
                                   }
                                }
                            }
                            nodeBreakPointsTreePane.repaint();
                            manageButtons();
                        }
                    } catch (RemoteException ex1) {
                        MessageHandler.error(ex1, "problem changing breakpoints");
                    }
                    break;
                  case 2: // node
                    try {
                        // A cast failure or a remote failure in this case is caught and ignored,
                        // and the flags stay as they were.
                        final WorkflowNodeName wnn = (WorkflowNodeName)treeNode.getUserObject();
                            boolean hasDisabled = false;
                            Enumeration activityEnum = treeNode.children();
                            while (activityEnum.hasMoreElements()) {
                                final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)((DefaultMutableTreeNode)activityEnum.nextElement()).getUserObject();
                                if (wnan.disabled) {
                                    hasDisabled = true;
                                    break;
                                }
                            }
                            if (hasDisabled) {
                                breakPointManager.enableAllBreakPoints(wnn.nodeRef);
                            }
                            else {
                                breakPointManager.disableAllBreakPoints(wnn.nodeRef);
                            }
                            Enumeration activityEnum1 = treeNode.children();
                            while (activityEnum1.hasMoreElements()) {
                                final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)((DefaultMutableTreeNode)activityEnum1.nextElement()).getUserObject();
                                if (wnan.enabled || wnan.disabled) {
                                    wnan.enabled = hasDisabled;
                                    wnan.disabled = !hasDisabled;
                                }
                            }
                            nodeBreakPointsTreePane.repaint();
                            manageButtons();
                    } catch (Exception ex1) { }
                    break;
                  case 3: // activity
                    try {
                        final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)treeNode.getUserObject();
                        final int index = treeNode.getParent().getIndex(treeNode);
                        // Switches an enabled breakpoint to disabled and back. An activity with no
                        // breakpoint is left alone, which matches manageButtons disabling the
                        // button there.
                        if (wnan.enabled) {
                            breakPointManager.disableBreakPoint(wnan.nodeRef, index);
                            wnan.enabled = false;
                            wnan.disabled = true;
                            nodeBreakPointsTreePane.repaint();
                            manageButtons();
                        }
                        else if (wnan.disabled) {
                            breakPointManager.enableBreakPoint(wnan.nodeRef, index);
                            wnan.enabled = true;
                            wnan.disabled = false;
                            nodeBreakPointsTreePane.repaint();
                            manageButtons();
                        }
                    } catch (Exception ex1) { }
                    break;
                }
            }
        }
    }

    /**
     * Puts the description of the selected node or activity into the message label. The root, no
     * selection and any failure leave a single space.
     */
    void showDescription() {
        final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
        String description = " ";
        if (selectionPath != null) {
            int selectionPathCount = selectionPath.getPathCount();
            if (selectionPathCount > 0) {
                final DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)selectionPath.getPathComponent(selectionPathCount - 1);
                switch (selectionPath.getPathCount()) {
                case 2:
                    try {
                        final WorkflowNodeName wnn = (WorkflowNodeName)treeNode.getUserObject();
                        description = wnn.nodeRef.getDescription();
                    } catch (Exception ex1) { }
                    break;
                case 3:
                    try {
                        // The activity's description comes from the parent node's reference, with
                        // the leaf's index under its parent as the activity index.
                        final WorkflowNodeName wnn = (WorkflowNodeName)((DefaultMutableTreeNode)treeNode.getParent()).getUserObject();
                        final int index = treeNode.getParent().getIndex(treeNode);
                        final ActivityInfo info = wnn.nodeRef.getActivityInfo(index);
                        if (info != null) {
                            description = info.getDescription();
                        }
                    } catch (Exception ex1) { }
                    break;
                }
            }
        }
        // A null or empty description becomes a space, so the label keeps its height.
        if (description == null || description.length() == 0) {
            description = " ";
        }
        breakPointsMessageLabelField.setText(description);
    }

    /**
     * trackSelectionIndex runs last, so listeners of its property event see the label and the
     * buttons already updated.
     */
    void nodeBreakPointsTreePane_valueChanged(final TreeSelectionEvent evt) {
        showDescription();
        manageButtons();
        trackSelectionIndex();

    }

    void nodeBreakPointsTreePane_mouseClicked(final MouseEvent e) {
        // Only double clicks on an activity count. doClick runs the same handler as a real click,
        // and a disabled button ignores it.
        if (e.getClickCount() == 2) {
            final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
            if (selectionPath != null) {
                if (selectionPath.getPathCount() == 3) {
                    set_removeBreakPointButton.doClick();
                }
            }
        }
    }

    void nodeBreakPointsTreePane_keyPressed(final KeyEvent e) {
        switch (e.getKeyCode()) {
            // Backspace triggers enable/disable at any depth, and consuming the event stops the
            // tree's own handling of the key.
            case KeyEvent.VK_BACK_SPACE:
                enable_disableBreakPointButton.doClick();
                e.consume();
                return;
            case KeyEvent.VK_ENTER:
                final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
                // Enter acts only on an activity. At the root or at a node it returns without
                // consuming the event, while F5 works at any depth.
                if (selectionPath == null || selectionPath.getPathCount() < 3) {
                    return;
                }
                // an activity is selected: fall through to add/remove
            case KeyEvent.VK_F5:
                set_removeBreakPointButton.doClick();
                e.consume();
                return;
            default:
                return;
        }
    }

    /**
     * Sets both buttons' state and labels from the cached flags of the selected entry, matching
     * what the handlers will do. At the root and at a node, both buttons are enabled only when
     * some breakpoint exists in scope, and enable/disable reads Enable if any of them is disabled.
     * For example, a node with an enabled activity and an activity without a breakpoint gets
     * Remove and Disable.
     */
    protected void manageButtons() {
        final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
        if (selectionPath != null) {
            final int pathCount = selectionPath.getPathCount();
            if (pathCount > 0 &&
                selectionPath.getPathComponent(pathCount - 1) instanceof DefaultMutableTreeNode)
            {
                final DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)selectionPath.getPathComponent(pathCount - 1);
                switch (pathCount) {
                case 1:
                    {
                        boolean hasEnabled = false;
                        boolean hasDisabled = false;
                        Enumeration nodeEnum = treeNode.children();
nodeLoop:
                        while (nodeEnum.hasMoreElements()) {
                            DefaultMutableTreeNode childNode =
                                (DefaultMutableTreeNode)nodeEnum.nextElement();
                            Enumeration activityEnum = childNode.children();
                            while (activityEnum.hasMoreElements()) {
                                final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)                       ((DefaultMutableTreeNode)activityEnum.nextElement()).getUserObject();
                                if (wnan.disabled) {
                                    hasDisabled = true;
                                }
                                if (wnan.enabled) {
                                    hasEnabled = true;
                                }
                                // The scan stops once both states are found, because no further
                                // leaf can change the result.
                                if (hasEnabled && hasDisabled) {
                                    break nodeLoop;
                                }
                            }
                        }
                        set_removeBreakPointButton.setEnabled(hasEnabled || hasDisabled);
                        set_removeBreakPointButton.setText("Remove");
                        enable_disableBreakPointButton.setEnabled(hasEnabled || hasDisabled);
                        enable_disableBreakPointButton.setText(hasDisabled ? "Enable" : "Disable");
                        return;
                    }
                case 2:
                    {
                        boolean hasEnabled = false;
                        boolean hasDisabled = false;
                        final Enumeration activityEnum = treeNode.children();
                        while (activityEnum.hasMoreElements()) {
                            final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)                                ((DefaultMutableTreeNode)activityEnum.nextElement()).getUserObject();
                            if (wnan.disabled) {
                                hasDisabled = true;
                            }
                            if (wnan.enabled) {
                                hasEnabled = true;
                            }
                            if (hasEnabled && hasDisabled) {
                                break;
                            }
                        }
                        set_removeBreakPointButton.setEnabled(hasEnabled || hasDisabled);
                        set_removeBreakPointButton.setText("Remove");
                        enable_disableBreakPointButton.setEnabled(hasEnabled || hasDisabled);
                        enable_disableBreakPointButton.setText(hasDisabled ? "Enable" : "Disable");
                        return;
                    }
                case 3:
                    {
                        final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)treeNode.getUserObject();
                        // On an activity, add/remove is always available, and its label follows
                        // whether a breakpoint exists.
                        set_removeBreakPointButton.setEnabled(true);
                        set_removeBreakPointButton.setText(wnan.disabled || wnan.enabled ? "Remove" : "Add");
                        enable_disableBreakPointButton.setEnabled(wnan.enabled || wnan.disabled);
                        enable_disableBreakPointButton.setText(wnan.enabled ? "Disable" : "Enable");
                        return;
                    }
                }
            }
        }
        // Reached with no selection: both buttons are disabled with their default labels.
        set_removeBreakPointButton.setEnabled(false);
        set_removeBreakPointButton.setText("Add");
        enable_disableBreakPointButton.setEnabled(false);
        enable_disableBreakPointButton.setText("Enable");
        return;
    }

    /**
     * Records the selected activity's index only when it belongs to the owning node, and -1
     * otherwise. populateBreakPointDataModel then reselects that activity after a rebuild.
     */
    protected void trackSelectionIndex() {
        final TreePath selectionPath = nodeBreakPointsTreePane.getSelectionPath();
        int index = -1;
        if (selectionPath != null && selectionPath.getPathCount() == 3) {
            final DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode)selectionPath.getPathComponent(2);
            final WorkflowNodeActivityName wnan = (WorkflowNodeActivityName)treeNode.getUserObject();
            if (wnan.nodeRef.equals(getWorkflowNodeReference())) {
                index = treeNode.getParent().getIndex(treeNode);
            }
        }
        setSelectedWorkflowActivityIndex(index);
    }

    /**
     * Fires on any hierarchy change, such as the panel being added to a window or shown. The
     * manager is fetched again each time a workflow is set, and a RemoteException leaves the
     * previous manager in place.
     */
    void this_hierarchyChanged(final HierarchyEvent e) {
        if (getWorkflow() != null) {
            try {
                this.breakPointManager =
                    getWorkflow().getWorkflowManager().getBreakPointManager();
            }
            catch (RemoteException ex) {
                MessageHandler.debug(ex, "Getting breakpoint manager");
            }
        }
    }


}
