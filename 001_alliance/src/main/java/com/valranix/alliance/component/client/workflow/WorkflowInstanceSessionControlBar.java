/*
 * Builds and drives a toolbar of workflow interpreter controls: run, stop, pause, interrupt, three
 * step buttons, breakpoints, properties, interpreter choice, a state display and the current
 * activity. Every button added to the bar is wired to the single ActionListener passed to the
 * constructor, and the listener tells them apart by their action command strings. Callers then
 * push state in through the setters. setWorkflowInterpreterState enables, disables, shows and
 * hides controls from the interpreter state string. It also takes into account the last instance
 * state, the stepping granularity and the breakpoint flag stored by the other setters.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.event.JComboButtonGroup;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class WorkflowInstanceSessionControlBar extends JToolBar {
    JButton stopButton;
    JButton runButton;
    JButton interruptButton;
    JButton pauseButton;
    JButton stepOverButton;
    JButton stepIntoButton;
    JButton stepOutButton;
    JButton breakpointsButton;
    JButton breakpointMenuButton;
    JButton propertiesButton;

    JButton interpButton;

    JLabel  stateLabel;
    JButton abortStateButton;

    JLabel  activityLabel;
    JButton activityButton;

    /**
     * Compared with WorkflowInterpreter.STEP_BY_ACTIVITY to decide whether the activity button is
     * shown; it stays 0 until setSteppingGranularity is called.
     */
    int     steppingGranularity;
    /**
     * Every branch of setWorkflowInterpreterState copies this flag into breakpointsButton's
     * enabled state, so the flag set here outlasts state changes.
     */
    boolean processingBreakpoints;

    /**
     * Both strings stay null until their setters run; the checks that read them put the constant
     * first (for example "Inactive".equals(...)), so null simply matches nothing.
     */
    String  workflowInstanceState;
    String  workflowInterpreterState;

    /**
     * Read by toolBarListener each time a button is added, so it must be set before addControls
     * runs.
     */
    ActionListener actionListener;

    /**
     * Keeps each button's listener registration in step with membership in the bar: any
     * AbstractButton added gets actionListener and loses it on removal, while labels and
     * separators are ignored.
     */
    protected final ContainerListener toolBarListener = new ContainerAdapter() {
        public void componentAdded(ContainerEvent evt) {
            Component c = evt.getChild();

            if (c instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) c;

                // Registers whatever actionListener holds at the moment of adding, not a later
                // value.
                button.addActionListener(actionListener);
            }
        }

        public void componentRemoved(ContainerEvent evt) {
            Component c = evt.getChild();

            if (c instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) c;

                button.removeActionListener(actionListener);
            }
        }
    };

    public WorkflowInstanceSessionControlBar(ActionListener actionListener) {
        // Registered before any control is added, so that every add in addControls fires
        // componentAdded and wires the button.
        this.addContainerListener(toolBarListener);

        // Must come before addControls; otherwise componentAdded would register a null listener on
        // every button.
        this.actionListener = actionListener;

        addControls();
        // Has an empty body in this class; because it runs after addControls, an override can rely
        // on every control field already being set.
        manageControls();
    }

    /**
     * Adds controls left to right in the order of the add calls below, so reordering these blocks
     * reorders the toolbar.
     */
    public void addControls() {
        Icon    icon  = null;
        String  title = null;

        //stop
        try {
            // If building the icon throws, icon stays null and title is set, so the button shows
            // text instead of an image.
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowStop16x16.gif"));
        } catch (Exception ex) {
            title = "Stop";
        }
        // Exactly one of title and icon is non-null here: icon on success, title on failure.
        stopButton = new JButton(title, icon);
        stopButton.setActionCommand("Stop");
        stopButton.setToolTipText("Stop");
        this.add(stopButton);

        //run
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowRun16x16.gif"));
        } catch (Exception ex) {
            title = "Run";
        }
        runButton = new JButton(title, icon);
        runButton.setToolTipText("Run/Resume");
        runButton.setActionCommand("Run");
        this.add(runButton);

        //pause
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowPause16x16.gif"));
        } catch (Exception ex) {
            title = "Pause";
        }
        pauseButton = new JButton(title, icon);
        pauseButton.setToolTipText("Pause");
        pauseButton.setActionCommand("Pause");
        this.add(pauseButton);
    
        //interrupt
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowInterrupt16x16.gif"));
        } catch (Exception ex) {
            title = "Interrupt";
        }
        interruptButton = new JButton(title, icon);
        interruptButton.setToolTipText("Interrupt...");
        interruptButton.setActionCommand("Interrupt");
        this.add(interruptButton);


        //separator
        JSeparator  separator;
        separator = new JSeparator(SwingConstants.VERTICAL);
        // Caps the separator at 5 by 20 so the toolbar layout does not stretch it across spare
        // space.
        separator.setMaximumSize(new Dimension(5, 20));
        this.add(separator);

        //step over
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowStepOver16x16.gif"));
        } catch (Exception ex) {
            title = "Step Over";
        }
        stepOverButton = new JButton(title, icon);
        stepOverButton.setToolTipText("Step Over");
        stepOverButton.setActionCommand("StepOver");
        this.add(stepOverButton);

        //step into
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowStepInto16x16.gif"));
        } catch (Exception ex) {
            title = "Step Into";
        }
        stepIntoButton = new JButton(title, icon);
        stepIntoButton.setToolTipText("Step Into");
        stepIntoButton.setActionCommand("StepInto");
        this.add(stepIntoButton);

        //step up
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowStepOut16x16.gif"));
        } catch (Exception ex) {
            title = "Step Out";
        }
        stepOutButton = new JButton(title, icon);
        stepOutButton.setToolTipText("Step Up");
        stepOutButton.setActionCommand("StepUp");
        // The command is chosen on mouse press: "StepOut" with Shift held, "StepUp" otherwise.
        // It stays on the button until the next press, so activating the button without the
        // mouse reuses the last choice.
        stepOutButton.addMouseListener (new MouseAdapter() {
            // Fired when the mouse is pressed, before the release that fires the action.
            public void mousePressed(MouseEvent evt) {
                String action = "StepUp";
                // ActionEvent.SHIFT_MASK carries the same bit as the input-event Shift mask, so it
                // can test a MouseEvent's modifiers.
                if( (evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
                    action = "StepOut";
                }
                stepOutButton.setActionCommand(action);
            }
        });
        this.add(stepOutButton);

        //separator
        separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setMaximumSize(new Dimension(5, 20));
        this.add(separator);

        //breakpoints
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowBreakPoints16x16.gif"));
        } catch (Exception ex) {
            title = "Manage Breakpoints";
        }
        breakpointsButton = new JButton(title, icon);
        breakpointsButton.setToolTipText("Manage Breakpoints");
        breakpointsButton.setActionCommand("ManageBreakpoints");
        this.add(breakpointsButton);

        //breakpoint menu
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/combo_down_arrow8x16.gif"));
        } catch (Exception ex) {
            title = "v";
        }
        breakpointMenuButton = new JButton(title, icon);
        breakpointMenuButton.setToolTipText("Breakpoints");
        breakpointMenuButton.setActionCommand("BreakpointsMenu");
        this.add(breakpointMenuButton);
        // Pairs the breakpoints button with its drop-down arrow button; the group object is not
        // kept in a field.
        new JComboButtonGroup(breakpointsButton, breakpointMenuButton);

        //properties
        icon  = null;
        title = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowProperties16x16.gif"));
        } catch (Exception ex) {
            title = "Properties";
        }
        propertiesButton = new JButton(title, icon);
        propertiesButton.setToolTipText("Set Node/Activity Properties");
        propertiesButton.setActionCommand("ShowProperties");
        this.add(propertiesButton);

        //separator
        separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setMaximumSize(new Dimension(5, 20));
        this.add(separator);

        //workflow interpreter
        interpButton = new JButton();
        interpButton.setToolTipText("Workflow Interpreter");
        interpButton.setActionCommand("ChooseInterpreter");
        interpButton.setHorizontalTextPosition(JButton.LEFT);
        interpButton.setVerticalTextPosition(JButton.CENTER);
        this.add(interpButton);

        //separator
        separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setMaximumSize(new Dimension(5, 20));
        this.add(separator);

        //workflow state
        this.add(new JLabel(" "));
        stateLabel = new JLabel("");
        stateLabel.setToolTipText("Interpreter State");
        this.add(stateLabel);
        // Shares its slot with stateLabel, and the state setters keep at most one of the two
        // visible. It starts hidden, so the plain label shows the state until an "Aborted" state
        // swaps them.
        abortStateButton = new JButton();
        abortStateButton.setToolTipText("Interpreter State");
        abortStateButton.setActionCommand("ShowAbortReason");
        abortStateButton.setHorizontalTextPosition(JButton.LEFT);
        abortStateButton.setVerticalTextPosition(JButton.CENTER);
        abortStateButton.setVisible(false);
        this.add(abortStateButton);
        this.add(new JLabel(" "));

        //separator
        separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setMaximumSize(new Dimension(5, 20));
        this.add(separator);
        this.add(new JLabel(" "));

        //activity showing
        activityButton = new JButton("");
        activityButton.setIconTextGap(2);
        activityButton.setToolTipText("Current Activity");
        activityButton.setActionCommand("ShowActivities");
        this.add(activityButton);
    }

    public void manageControls() {
    }

    public void setWorkflowInterpreterName(String name) {
        // The text shown on the interpreter button also serves as the stored name;
        // getWorkflowInterpreterName reads it back.
        interpButton.setText(name);
    }

    public String getWorkflowInterpreterName() {
        return interpButton.getText();
    }

    /**
     * activity must be non-null, because length() is called on it. An empty string clears the
     * icon, leaving a blank button; any other text gets the "next activity" icon.
     */
    public void setWorkflowActivity(String activity) {
        activityButton.setText(activity);

        Icon    icon = null;

        if(activity.length() > 0) {
            try {
                icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowActivityNext13x13.gif"));
            } catch (Exception ex) {
            }
        }
        // A null icon, from empty text or a failed load, removes any previous icon.
        activityButton.setIcon(icon);
    }

    /**
     * Swaps only the icon and leaves the text; if loading fails, the button ends up with no icon.
     */
    public void setWorkflowActivityRunning() {
        Icon    icon = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowActivityRunning13x13.gif"));
        } catch (Exception ex) {
        }
        activityButton.setIcon(icon);
    }

    /**
     * Like setWorkflowActivityRunning but with the stopped icon; a failed load leaves no icon.
     */
    public void setWorkflowActivityStopped() {
        Icon    icon = null;

        try {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/workflowActivityStopped13x13.gif"));
        } catch (Exception ex) {
        }
        activityButton.setIcon(icon);
    }

    public void setProccessingBreakPoints(boolean processingBreakPoints) {
        // The stored flag is reused by every later setWorkflowInterpreterState call, so the
        // breakpoints button keeps following it after this call.
        this.processingBreakpoints = processingBreakPoints;
        breakpointsButton.setEnabled(processingBreakPoints);
    }

    /**
     * Changes the step tooltips and the activity button's visibility at once. A later state change
     * may hide that button again: only Running, Paused and Stopped show it, and then only under
     * STEP_BY_ACTIVITY.
     */
    public void setSteppingGranularity(int steppingGranularity) {
        this.steppingGranularity = steppingGranularity;

        if(steppingGranularity == WorkflowInterpreter.STEP_BY_ACTIVITY) {
            activityButton.setVisible(true);
            stepOverButton.setToolTipText("Step To Next Activity");
            stepIntoButton.setToolTipText("Step Into Subworkflow");
            stepOutButton.setToolTipText("Step Out Of Node");
        } else {
            activityButton.setVisible(false);
            stepOverButton.setToolTipText("Step To Next Node");
            stepIntoButton.setToolTipText("Step Into Node");
            stepOutButton.setToolTipText("Step Out Of Workflow");
        }
    }

    /**
     * Only "Inactive" changes any control; any other value is only stored for
     * setWorkflowInterpreterState to read. state must be non-null, since equals is called on it.
     */
    public void setWorkflowInstanceState(String state) {
        this.workflowInstanceState = state;

        if (state.equals("Inactive")) {
            pauseButton.setEnabled(false);
            interruptButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            runButton.setEnabled(true);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(false);

            activityButton.setVisible(false);

            // Reads the last interpreter state, so an aborted run shows the abort button whichever
            // of the two setters is called first.
            if("Aborted".equals(workflowInterpreterState)) {
                stateLabel.setVisible(false);
                abortStateButton.setVisible(true);
            } else {
                stateLabel.setVisible(true);
                abortStateButton.setVisible(false);
            }

            // While inactive, the run button restarts rather than resumes.
            runButton.setToolTipText("Restart");
        }
    }

    /**
     * Chooses control states from the interpreter state string, unless the instance is "Inactive".
     * For example, "Paused" under STEP_BY_ACTIVITY enables run (tooltip "Resume"), stop and the
     * three step buttons, and shows the activity button. The state text is written to both state
     * widgets at the end whichever branch ran.
     */
    public void setWorkflowInterpreterState(String state) {
        this.workflowInterpreterState = state;

        // An inactive instance overrides the interpreter state: only the state widgets and the
        // activity button change, and the buttons keep what setWorkflowInstanceState set.
        if ("Inactive".equals(workflowInstanceState)) {
            if("Aborted".equals(workflowInterpreterState)) {
                stateLabel.setVisible(false);
                abortStateButton.setVisible(true);
            } else {
                stateLabel.setVisible(true);
                abortStateButton.setVisible(false);
            }

            activityButton.setVisible(false);
        } else if ("".equals(state)) {
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            interruptButton.setEnabled(false);
            runButton.setToolTipText("Run/Resume");
            runButton.setEnabled(true);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(false);

            activityButton.setVisible(false);

            stateLabel.setVisible(true);
            abortStateButton.setVisible(false);
        } else if ("Ready".equals(state)) {
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            interruptButton.setEnabled(false);
            runButton.setToolTipText("Run");
            runButton.setEnabled(true);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(false);

            activityButton.setVisible(false);

            stateLabel.setVisible(true);
            abortStateButton.setVisible(false);
        } else if ("Running".equals(state)) {
            pauseButton.setEnabled(true);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(false);

            interruptButton.setEnabled(true);
            runButton.setEnabled(false);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(true);

            activityButton.setVisible(
                steppingGranularity == WorkflowInterpreter.STEP_BY_ACTIVITY);

            stateLabel.setVisible(true);
            abortStateButton.setVisible(false);
        } else if ("Paused".equals(state)) {
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            interruptButton.setEnabled(false);
            runButton.setToolTipText("Resume");
            runButton.setEnabled(true);
            stepIntoButton.setEnabled(true);
            stepOutButton.setEnabled(true);
            stepOverButton.setEnabled(true);
            stopButton.setEnabled(true);

            activityButton.setVisible(
                steppingGranularity == WorkflowInterpreter.STEP_BY_ACTIVITY);

            stateLabel.setVisible(true);
            abortStateButton.setVisible(false);
        } else if ("Stopped".equals(state)) {
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            interruptButton.setEnabled(false);
            runButton.setToolTipText("Run/Resume");
            runButton.setEnabled(true);
            stepIntoButton.setEnabled(true);
            stepOutButton.setEnabled(true);
            stepOverButton.setEnabled(true);
            stopButton.setEnabled(false);

            activityButton.setVisible(
                steppingGranularity == WorkflowInterpreter.STEP_BY_ACTIVITY);

            stateLabel.setVisible(true);
            abortStateButton.setVisible(false);
        } else if ("Aborted".equals(state)) {
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            interruptButton.setEnabled(false);
            runButton.setEnabled(false);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(false);

            activityButton.setVisible(false);

            stateLabel.setVisible(false);
            abortStateButton.setVisible(true);
        } else if ("Completed".equals(state)) {
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(true);

            interruptButton.setEnabled(false);
            runButton.setEnabled(false);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(false);

            activityButton.setVisible(false);

            stateLabel.setVisible(true);
            abortStateButton.setVisible(false);
        } else {
            MessageHandler.debug("Unknown state: "+state);
            pauseButton.setEnabled(false);

            breakpointsButton.setEnabled(processingBreakpoints);
            propertiesButton.setEnabled(false);

            interruptButton.setEnabled(false);
            runButton.setEnabled(false);
            stepIntoButton.setEnabled(false);
            stepOutButton.setEnabled(false);
            stepOverButton.setEnabled(false);
            stopButton.setEnabled(false);

            activityButton.setVisible(false);

            stateLabel.setVisible(false);
            abortStateButton.setVisible(false);
        }
        // Both widgets get the text whichever of them is visible, so a later swap needs no further
        // update.
        stateLabel.setText(state);
        abortStateButton.setText(state);
    }
}
