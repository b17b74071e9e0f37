/*
 * Builds a toolbar of workflow buttons (run, breakpoints, properties and topology) and pairs the
 * run, breakpoints and topology buttons each with a small arrow button through JComboButtonGroup.
 * Vertical separators follow the run pair and the topology pair. A container listener is
 * registered before any button is added, so every AbstractButton that joins the bar gets the
 * single ActionListener given to the constructor. That listener tells the buttons apart only by
 * their action command strings. Each button first tries to load an image from the class path and
 * shows a short text title instead if that throws.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.event.JComboButtonGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * WorkflowControlBar is a toolbar that displays buttons for common
 * workflow operations
 */
public class WorkflowControlBar extends JToolBar {

    /**
     * Set by addControls; each field ending in MenuButton is the arrow half of a pair with the
     * button declared just before it.
     */
    JButton runButton;
    JButton runMenuButton;
    JButton breakpointsButton;
    JButton breakpointsMenuButton;
    JButton propertiesButton;
    JButton topologyButton;
    JButton topologyMenuButton;
    
    /**
     * Read by toolBarListener when each button is added, so it must be assigned before addControls
     * runs, otherwise buttons would be registered with a null listener.
     */
    ActionListener actionListener;
    
    /**
    * This connects/disconnects the actionListener to buttons as they are added/removed 
    * from the workflow control toolbar.
    */
    protected final ContainerListener toolBarListener = new ContainerAdapter() {
        // Children that are not buttons, such as the JSeparators, are skipped and get no listener.
        public void componentAdded(ContainerEvent evt) {
            Component c = evt.getChild();
            if (c instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)c;
                button.addActionListener(actionListener);
            }
        }
        // Removes the same shared listener, so a button taken off the bar no longer reports
        // actions to it.
        public void componentRemoved(ContainerEvent evt) {
            Component c = evt.getChild();
            if (c instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)c;
                button.removeActionListener(actionListener);
            }
        }
    };

    /**
     * The order of steps matters: the container listener is registered, then the field is set, and
     * only then are the buttons added, so each add triggers componentAdded with the real listener
     * in place.
     */
    public WorkflowControlBar(ActionListener actionListener) {
        addContainerListener(toolBarListener);
        this.actionListener = actionListener;
        
        addControls();
        manageControls();
    }

    /**
     * Each block resets icon and title first. For example, if the run icon failed and title became
     * "Run", a later block whose icon loads would still show "Run" beside its icon without that
     * reset.
     */
    public void addControls() {
        Icon icon = null;
        String title = null;

        // 1. Run Button (with Menu)
        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowStart16x16.gif"));
        }
        catch (Exception ex) {
            // JButton accepts a null icon, so a failed load gives a text-only button, and a null
            // title gives an icon-only one.
            title = "Run";
        }
        runButton = new JButton(title, icon);
        runButton.setToolTipText("Run New Workflow Instance");
        runButton.setActionCommand("RunNewWorkflowInstance");
        add(runButton);

        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/combo_down_arrow8x16.gif"));
        }
        catch (Exception ex) {
            title = "v";
        }
        runMenuButton = new JButton(title, icon);
        runMenuButton.setToolTipText("Run/Debug Workflow Instance");
        runMenuButton.setActionCommand("WorkflowInstanceMenu");
        add(runMenuButton);

        // Pairs the run button with its arrow button, which were added next to each other just
        // above.
        new JComboButtonGroup(runButton, runMenuButton);

        // Separator after the Run (with Menu) Button
        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        // Caps the separator at 5 by 20 pixels so the toolbar's layout does not stretch it across
        // the free space.
        separator.setMaximumSize(new Dimension(5, 20));
        add(separator);

        // 2. Manage Breakpoints Button (with Menu)
        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowBreakPoints16x16.gif"));
        }
        catch (Exception ex) {
            title = "Manage Breakpoints";
        }
        breakpointsButton = new JButton(title, icon);
        breakpointsButton.setToolTipText("Manage Breakpoints");
        breakpointsButton.setActionCommand("ManageBreakpoints");
        add(breakpointsButton);

        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/combo_down_arrow8x16.gif"));
        }
        catch (Exception ex) {
            title = "v";
        }
        breakpointsMenuButton = new JButton(title, icon);
        breakpointsMenuButton.setToolTipText("Breakpoints");
        breakpointsMenuButton.setActionCommand("BreakpointsMenu");
        add(breakpointsMenuButton);

        // Pairs the breakpoints button with the arrow button added right after it.
        new JComboButtonGroup(breakpointsButton, breakpointsMenuButton);

        // 3. Properties Button
        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowProperties16x16.gif"));
        }
        catch (Exception ex) {
            title = "Properties";
        }
        // The properties button has no arrow partner and no combo group.
        propertiesButton = new JButton(title, icon);
        propertiesButton.setToolTipText("Set Node/Activity Properties");
        propertiesButton.setActionCommand("ShowProperties");
        add(propertiesButton);

        // 4. Check Topology Button (with Menu)
        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/checkTopology16x16.gif"));
        }
        catch (Exception ex) {
            title = "Check Topology";
        }
        topologyButton = new JButton(title, icon);
        topologyButton.setToolTipText("Check Topology");
        topologyButton.setActionCommand("CheckTopology");
        add(topologyButton);
        
        icon = null;
        title = null;
        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/combo_down_arrow8x16.gif"));
        }
        catch (Exception ex) {
            title = "v";
        }
        topologyMenuButton = new JButton(title, icon);
        topologyMenuButton.setToolTipText("Topology");
        topologyMenuButton.setActionCommand("TopologyMenu");
        add(topologyMenuButton);
        
        // Pairs the topology button with its arrow button, the last pair on the bar.
        new JComboButtonGroup(topologyButton, topologyMenuButton);

        // Separator after the Check Topology (with Menu) Button
        separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setMaximumSize(new Dimension(5, 20));
        add(separator);
    }

    /**
     * Runs last in the constructor, after addControls, so anything here can rely on every button
     * field being set.
     */
    public void manageControls() {
    }
}
