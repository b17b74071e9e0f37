/*
 * Shows the activities of the workflow node under an interpreter cursor, with the cursor's current
 * activity selected, its description below the list and the node's icon on the left. Each row's
 * icon marks its breakpoint state as none, enabled or disabled. setWorkflowInterpreterCursor
 * rebuilds the rows from the node's activity infos and then swaps icons at the indexes the
 * breakpoint manager reports, so those indexes must follow the same order as the activity infos.
 * The list ignores mouse and key input, so only code changes the selection. createDialog places
 * the panel in a resizable, non-modal dialog.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.accessor.BreakPointListenerAccessorImpl;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInterpreterCursor;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Activity list panel used to display current activities associated with the workflow node 
 * that the workflow instance view cursor is positioned over.  This is a read-only panel, used
 * only for looking at activities and getting descriptions.
 */
public class WorkflowInstanceSessionActivityPanel extends JPanel {

    // This is a read-only version of JList
    final static class JReadOnlyList extends JList {
        /**
         * Mouse and key events are dropped before the JList sees them, so the user cannot select,
         * scroll by keys or drag. Other events, such as focus and component events, pass through.
         */
        protected void processEvent(AWTEvent e) {
            if (e instanceof MouseEvent || e instanceof KeyEvent) {
                // do nothing
            } else {
                super.processEvent(e);
            }
        }    
    }

    // This is the cell renderer used for JList.
    final static class LabelCellRenderer extends JLabel implements
                                                ListCellRenderer {

        public LabelCellRenderer() {
            // It must be opaque, or the background set for selected rows would not be painted.
            setOpaque(true);
        }

        /**
         * Rows are JLabels built in setWorkflowInterpreterCursor. Their text, icon and alignment
         * are copied onto this one shared label, with colours taken from the list's selection
         * state. For a value that is not a JLabel, the label is returned unchanged from the
         * previous row.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {

            if (value instanceof JLabel) {
                JLabel label = (JLabel)value;
                setText(label.getText());
                setIcon(label.getIcon());
                setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                setHorizontalAlignment(label.getHorizontalAlignment());
            }

            return this;
        }   
    }

    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JDialog jDialog1 = null;
    JReadOnlyList jList1 = new JReadOnlyList();
    JPanel activityAreaPanel = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JLabel activityDescriptionLabel = new JLabel();
    JPanel nodeIconPanel = new JPanel();
    JLabel nodeIconLabel = new JLabel();
    /**
     * Static fields shared by every panel; the first constructor fills all three together.
     */
    static Icon noBreakPointIcon = null;
    static Icon enabledBreakPointIcon = null;
    static Icon disabledBreakPointIcon = null;
    /**
     * One renderer instance serves every panel's list.
     */
    static final LabelCellRenderer labelCellRenderer = new LabelCellRenderer();
    
    /**
     * Creates a new, empty, <code>WorkflowInstanceSessionActivityPanel</code>.
     */
    public WorkflowInstanceSessionActivityPanel() {
        try {
            jbInit();
            // Checking only the first icon works because all three are assigned together in this
            // block.
            if (noBreakPointIcon == null) {
                noBreakPointIcon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif"));
                enabledBreakPointIcon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif"));
                disabledBreakPointIcon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif"));
            }
        }
        catch(Exception e) {
            // Failures are reported through MessageHandler, so construction still finishes and
            // returns a panel.
            MessageHandler.error(e);
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);

        // setWorkflowInterpreterCursor casts the model to DefaultListModel, so a model of that
        // type must be set here.
        jList1.setModel(new DefaultListModel());
 
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList1.setCellRenderer(labelCellRenderer);
        jScrollPane1.setViewportView(jList1);
        // A single space keeps the label one line tall while no description is shown.
        activityDescriptionLabel.setText(" ");
        nodeIconLabel.setSize(32, 32);
        nodeIconPanel.add(nodeIconLabel);

        add(jScrollPane1, BorderLayout.CENTER);
        add(activityDescriptionLabel, BorderLayout.SOUTH);

        add(nodeIconPanel, BorderLayout.WEST);
    }

    public JDialog createDialog(Component parentComponent, String title) {
        // Any ancestor window that is not a Frame is cast to Dialog to act as the owner.
        Window window = SwingUtilities.getWindowAncestor(parentComponent);
        JDialog dialog;
        if (window instanceof Frame) {
            // Created modal, but setModal(false) further down leaves the finished dialog
            // non-modal.
            dialog = new JDialog((Frame)window, title, true);
        }
        else {
            dialog = new JDialog((Dialog)window, title, true);
        }

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        dialog.setResizable(true);
        dialog.setModal(false);

        // When the look and feel can draw its own frame, native decorations are turned off and the
        // root pane draws a plain dialog frame. After the panel is added, getRootPane here returns
        // the dialog's root pane.
        if (JDialog.isDefaultLookAndFeelDecorated()) {
        	boolean supportsWindowDecorations = 
        		UIManager.getLookAndFeel().getSupportsWindowDecorations();
        	if (supportsWindowDecorations) {
        		dialog.setUndecorated(true);
        		getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
        	}
        }
        // Fixed starting size of 375 by 150 pixels, centred on the parent component.
        dialog.setSize(375, 150);
        dialog.setLocationRelativeTo(parentComponent);

        return dialog;
    }

    BreakPointListenerAccessorImpl bpListenerAccessor = null;

    /**
     * Sets the workflow interpreter cursor for the current panel.
     *
     * @param workflowInterpreterCursor The workflow interpreter cursor used to define
     * 		the workflow node we are viewing.  This cursor is used to populate the current
     * 		activity list from the associated node in the workflow. This may be set to null, 
     * 		in which case panel is initialized to be blank.
     */
    public void setWorkflowInterpreterCursor(WorkflowInterpreterCursor workflowInterpreterCursor) {
        DefaultListModel listModel = (DefaultListModel)jList1.getModel();
        // Clearing first means a null cursor, or one with no current node, leaves an empty list, a
        // blank description and no node icon.
        listModel.clear();
        String description = " ";
        Icon icon = null;
        try {
            WorkflowNodeReference wnref = (workflowInterpreterCursor == null) ? null : workflowInterpreterCursor.getCurrentWorkflowNodeReference();
            if (wnref != null) {
                List activityInfos = wnref.getAllActivityInfos();
                for (int i=0; i<activityInfos.size(); i++) {
                    String activityName = ((ActivityInfo)activityInfos.get(i)).getName();
                    // Every row starts with the no-breakpoint icon; the two loops below overwrite
                    // the icons of rows that have breakpoints.
                    JLabel label = new JLabel(activityName, noBreakPointIcon, JLabel.LEADING);
                    listModel.addElement(label);
                }
                BreakPointManager bpm = wnref.getWorkflow().getWorkflowManager().getBreakPointManager();
                // Indexes are row positions: [1] gives the second row the enabled icon. The
                // disabled pass runs second, so an index in both arrays ends with the disabled
                // icon.
                int[] enabledIndexes = bpm.getEnabledBreakPointIndexes(wnref);
                for (int i=0; i<enabledIndexes.length; i++) {
                    JLabel label = (JLabel)listModel.getElementAt(enabledIndexes[i]);
                    label.setIcon(enabledBreakPointIcon);
                }
                int[] disabledIndexes = bpm.getDisabledBreakPointIndexes(wnref);
                for (int i=0; i<disabledIndexes.length; i++) {
                    JLabel label = (JLabel)listModel.getElementAt(disabledIndexes[i]);
                    label.setIcon(disabledBreakPointIcon);
                }

                int currentIndex = workflowInterpreterCursor.getCurrentActivityIndex();
                // JList ignores an index past the end of the model, so no row is selected then.
                jList1.setSelectedIndex(currentIndex);

                ActivityInfo info = wnref.getActivityInfo(currentIndex);
                // The description stays a single space when the current index has no activity
                // info.
                if (info != null) {
                    description = info.getDescription();
                }

                icon = wnref.getIcon();
            }
        }
        catch (RemoteException ex) {
            // A remote failure is logged at debug level only. Rows added before it stay in the
            // list, and the description and icon keep whatever values were reached.
            MessageHandler.debug(20, ex);
        }
        // The labels' icons were changed in place without any model event, so the list must be
        // repainted to show them.
        jList1.repaint();
        activityDescriptionLabel.setText(description);
        nodeIconLabel.setIcon(icon);
    }
}
