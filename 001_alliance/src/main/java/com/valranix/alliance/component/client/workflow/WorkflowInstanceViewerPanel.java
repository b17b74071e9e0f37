/*
 * Swing panel for watching and driving one workflow instance and its interpreters: the header row
 * picks a workflow and creates an instance of it, a table lists that instance's interpreters, and
 * two bordered button groups send commands to the instance and to the interpreter selected in the
 * table. Remote events come in through the listener interfaces, possibly on threads other than the
 * event dispatch thread. Each handler reads what it needs from the remote objects and then posts
 * table, label and button updates with SwingUtilities.invokeLater. The shared state is workflow,
 * instance, selectedInterpreter and the table model, and clearInstance resets all of them. The
 * instance and interpreter buttons stay inert until an instance has been created and, for
 * interpreters, a table row is selected. State names drive the display: each state string picks
 * one label to outline in red and one group of buttons to enable, after every label and button of
 * that group has first been reset.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl;
import com.valranix.alliance.component.adapter.WorkflowNodeAdapter;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterCursor;
import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceListener;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.NotSerializable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is its own listener for every instance, interpreter, cursor and activity event;
 * createInstanceButton_actionPerformed registers it with a proxy accessor so those events reach
 * these methods.
 */
public class WorkflowInstanceViewerPanel extends JPanel implements WorkflowInstanceStateChangeListener, WorkflowInterpreterStateChangeListener, WorkflowInterpreterCursorChangeListener, WorkflowInstanceListener, WorkflowActivityListener, NotSerializable {
	/**
	 * Set to this in jbInit, so layout calls on contentPane configure the panel itself rather than
	 * a separate container.
	 */
	JPanel contentPane;
	JPanel topPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	/**
	 * Stands for the interpreter state given by the empty string: highlightInterpreterStateLabel
	 * outlines this label for "", and enableInterpreterStateButtons enables only the Init button
	 * for it.
	 */
	JLabel zeroLabel = new JLabel();
	/**
	 * The interpreter buttons below are laid out in buttonPanel in one column per state, and
	 * enableInterpreterStateButtons enables only the column that matches the selected
	 * interpreter's state.
	 */
	JButton abortReadyButton = new JButton();
	JLabel readyLabel = new JLabel();
	JButton initButton = new JButton();
	/**
	 * gridBagLayout1 lays out buttonPanel, gridBagLayout2 the panel itself, gridBagLayout3
	 * topPanel, gridBagLayout4 the header row and gridBagLayout5 the instance control panel.
	 */
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	/**
	 * Shows one row per interpreter of the current instance, and its single-row selection decides
	 * which interpreter the state buttons act on.
	 */
	JTable interpreterTable = new JTable();
	JButton startButton = new JButton();
	JButton debugButton = new JButton();
	JLabel runningLabel = new JLabel();
	JLabel pausedLabel = new JLabel();
	JLabel stoppedLabel = new JLabel();
	JLabel completedLabel = new JLabel();
	JLabel abortedLabel = new JLabel();
	JButton stopRunning = new JButton();
	JButton pauseButton = new JButton();
	JButton completeButton = new JButton();
	JButton interruptButton = new JButton();
	JButton stopPausedButton = new JButton();
	JButton resumePausedButton = new JButton();
	JButton abortStoppedButton = new JButton();
	JButton restartStoppedButton = new JButton();
	JButton resumeStoppedButton = new JButton();
	JButton gotoNodeButton = new JButton();
	JButton stepNodeButton = new JButton();
	JButton stepActivityButton = new JButton();
	JButton backstepNodeButton = new JButton();
	JButton backstepActivityButton = new JButton();
	JButton reviveToStopped = new JButton();
	JButton restartCompleted = new JButton();
	JButton restartAborted = new JButton();
	JButton stepInButton = new JButton();
	JButton stepOutButton = new JButton();
	JButton stepOverButton = new JButton();
	JScrollPane tablePanel = new JScrollPane();
	/**
	 * Both titled borders are built in jbInit, because they need an etched border made from
	 * explicit highlight and shadow colours.
	 */
	TitledBorder titledBorder1;
	JPanel jHeaderPanel = new JPanel();
	JPanel jInstancePanel = new JPanel();
	JButton selectWorkflowButton = new JButton();
	JLabel workflowLabel = new JLabel();
	JButton createInstanceButton = new JButton();
	JLabel workflowInstanceLabel = new JLabel();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	JLabel jInactiveLabel = new JLabel();
	JLabel jActiveLabel = new JLabel();
	JButton jStartInstance = new JButton();
	JButton jDebugInstance = new JButton();
	JButton jAbortInstance = new JButton();
	JButton jPauseInstance = new JButton();
	JButton jResumeInstance = new JButton();
	JButton jStopInstance = new JButton();
	GridBagLayout gridBagLayout5 = new GridBagLayout();
	TitledBorder titledBorder2;

	/**
	 * Replaced only when a different workflow is chosen; choosing one that equals the current
	 * workflow leaves it and the current instance untouched.
	 */
	transient Workflow workflow;
	/**
	 * Set by createInstanceButton_actionPerformed and cleared by clearInstance; the instance
	 * buttons check it for null before making any remote call.
	 */
	transient WorkflowInstance instance;
	/**
	 * Written by the table's selection listener on the event dispatch thread, and compared there
	 * by workflowInterpreterStateChanged to decide whether the button and label display must
	 * follow a state change.
	 */
	transient WorkflowInterpreter selectedInterpreter;
	/**
	 * Built in otherjbInit. The calls in this file treat its column 4 as the interpreter state,
	 * column 3 as the activity, column 2 as the node label and column 1 as the workflow name, and
	 * address rows either by index or by the interpreter object.
	 */
	transient WorkflowInstanceViewerTableModel interpreterTableModel;
	/** Passes the shown instance's events on to this panel; clearInstance detaches it. */
	transient WorkflowInstanceComboListenerAccessorImpl proxyAccessor;

	/**
	 * Any exception from either init step is only printed, so a failure in jbInit skips
	 * otherjbInit entirely and leaves the table with no model, no selection listener and no
	 * initial state display.
	 */
	public WorkflowInstanceViewerPanel() {
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
			otherjbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	//Component initialization
	private void jbInit() throws Exception {
		//
		// Create components
		//
		contentPane = this;
    // Both titled borders share an etched border made from a white highlight and a grey shadow
    // colour.
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Workflow Interpreter Controls");
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Workflow Instance Controls");
    //
		// Set component parameters
		//
		contentPane.setLayout(gridBagLayout2);
		// This size lasts only until a parent layout resizes the panel; parent layouts use the
		// 750x400 minimum and preferred sizes set further down.
		setSize(new Dimension(750, 566));
		buttonPanel.setLayout(gridBagLayout1);
		zeroLabel.setHorizontalAlignment(SwingConstants.CENTER);
		zeroLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		zeroLabel.setText("Zero");
		abortReadyButton.setText("Abort");
		// Every button gets an anonymous listener that only forwards to a handler method of the
		// same name, so the remote calls and their error handling live in those handlers.
		abortReadyButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				abortReadyButton_actionPerformed(e);
			}
		});
		readyLabel.setText("Ready");
		initButton.setText("Init");
		initButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				initButton_actionPerformed(e);
			}
		});
		topPanel.setLayout(gridBagLayout3);
		startButton.setText("Start");
		startButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startButton_actionPerformed(e);
			}
		});
		debugButton.setText("Debug");
		// The Debug button in the Ready column calls pauseReady on the interpreter, not a method
		// named after debugging.
		debugButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debugButton_actionPerformed(e);
			}
		});
		runningLabel.setText("Running");
		pausedLabel.setText("Paused");
		stoppedLabel.setText("Stopped");
		completedLabel.setText("Completed");
		abortedLabel.setText("Aborted");
		stopRunning.setText("Stop");
		stopRunning.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopRunning_actionPerformed(e);
			}
		});
		pauseButton.setText("Pause");
		pauseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pauseButton_actionPerformed(e);
			}
		});
		completeButton.setText("Complete");
		completeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				completeButton_actionPerformed(e);
			}
		});
		interruptButton.setText("Interrupt");
		interruptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				interruptButton_actionPerformed(e);
			}
		});
		stopPausedButton.setText("Stop");
		stopPausedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopPausedButton_actionPerformed(e);
			}
		});
		resumePausedButton.setText("Resume");
		resumePausedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resumePausedButton_actionPerformed(e);
			}
		});
		stepInButton.setText("Step In");
		stepInButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepInButton_actionPerformed(e);
			}
		});
		stepOutButton.setText("Step Out");
		stepOutButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepOutButton_actionPerformed(e);
			}
		});
		stepOverButton.setText("Step Over");
		stepOverButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepOverButton_actionPerformed(e);
			}
		});
		abortStoppedButton.setText("Abort");
		abortStoppedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				abortStoppedButton_actionPerformed(e);
			}
		});
		restartStoppedButton.setText("Restart");
		restartStoppedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restartStoppedButton_actionPerformed(e);
			}
		});
		resumeStoppedButton.setText("Resume");
		resumeStoppedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resumeStoppedButton_actionPerformed(e);
			}
		});
		gotoNodeButton.setText("GoTo...");
		gotoNodeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoNodeButton_actionPerformed(e);
			}
		});
		stepNodeButton.setText("Step Node");
		stepNodeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepNodeButton_actionPerformed(e);
			}
		});
		stepActivityButton.setText("Step Activity");
		stepActivityButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepActivityButton_actionPerformed(e);
			}
		});
		// The only button given an explicit action command; its handler does not read the command.
		backstepNodeButton.setActionCommand("backstepNodeButton");
		backstepNodeButton.setText("Back Step Node");
		backstepNodeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backstepNodeButton_actionPerformed(e);
			}
		});
		backstepActivityButton.setText("Back Step Activity");
		backstepActivityButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backstepActivityButton_actionPerformed(e);
			}
		});
		reviveToStopped.setText("Revive To Stopped");
		reviveToStopped.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reviveToStopped_actionPerformed(e);
			}
		});
		restartCompleted.setText("Restart");
		restartCompleted.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restartCompleted_actionPerformed(e);
			}
		});
		restartAborted.setText("Restart");
		restartAborted.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restartAborted_actionPerformed(e);
			}
		});
		contentPane.setMinimumSize(new Dimension(750, 400));
		contentPane.setPreferredSize(new Dimension(750, 400));
    buttonPanel.setBorder(titledBorder1);
    selectWorkflowButton.setText("Select Workflow");
    selectWorkflowButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectWorkflowButton_actionPerformed(e);
      }
    });
    // Placeholder text stays until a workflow is chosen or an instance is created.
    workflowLabel.setText("<workflow name>");
    createInstanceButton.setText("Create Instance");
    createInstanceButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        createInstanceButton_actionPerformed(e);
      }
    });
    workflowInstanceLabel.setText("<workflow instance name>");
    jHeaderPanel.setLayout(gridBagLayout4);
    jInactiveLabel.setText("Inactive");
    jActiveLabel.setText("Active");
    jStartInstance.setText("Start");
    jStartInstance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jStartInstance_actionPerformed(e);
      }
    });
    jDebugInstance.setText("Debug");
    jDebugInstance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jDebugInstance_actionPerformed(e);
      }
    });
    jAbortInstance.setText("Abort");
    jAbortInstance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jAbortInstance_actionPerformed(e);
      }
    });
    jPauseInstance.setText("Pause");
    jPauseInstance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPauseInstance_actionPerformed(e);
      }
    });
    jResumeInstance.setText("Resume");
    jResumeInstance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jResumeInstance_actionPerformed(e);
      }
    });
    jStopInstance.setText("Stop");
    jStopInstance.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jStopInstance_actionPerformed(e);
      }
    });
    jInstancePanel.setLayout(gridBagLayout5);
    jInstancePanel.setBorder(titledBorder2);
    // topPanel takes row 0 with a vertical weight of 1.0 while buttonPanel sits in row 1 with
    // weight 0.0, so any extra height goes to topPanel and on to the table inside it.
    contentPane.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    //
		// Create panels
		//
		buttonPanel.add(zeroLabel,                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// buttonPanel columns follow the state order: 0 Zero, 1 Ready, 2 Running, 3 and 4 Paused,
		// 5 Stopped, 6 Completed, 7 Aborted. Row 0 holds the state labels and the rows below hold
		// that state's buttons.
		buttonPanel.add(readyLabel,                   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Init sits under the Zero label in column 0, the only button the empty state enables.
		buttonPanel.add(initButton,                   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// In the Ready column Start takes row 1, Abort row 2 and Debug row 3, so the order follows
		// the row index and not the order of these add calls.
		buttonPanel.add(abortReadyButton,                   new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(startButton,              new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(debugButton,                   new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(runningLabel,              new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stopRunning,              new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(pauseButton,                   new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(completeButton,                   new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(interruptButton,                   new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stopPausedButton,              new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The Paused label spans two columns, so it heads both the resume and step controls in
		// column 3 and the node and activity stepping controls in column 4, all of which are
		// enabled together for the Paused state.
		buttonPanel.add(pausedLabel,                   new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stoppedLabel,              new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(completedLabel,              new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(abortedLabel,              new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(resumePausedButton,              new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stepInButton,              new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stepOutButton,              new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stepOverButton,              new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(abortStoppedButton,              new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(restartStoppedButton,              new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(resumeStoppedButton,              new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(gotoNodeButton,              new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stepNodeButton,              new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(stepActivityButton,              new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(backstepNodeButton,              new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(backstepActivityButton,              new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(reviveToStopped,              new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(restartCompleted,              new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(restartAborted,              new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The table's scroll pane takes row 2 of topPanel with weight 1.0 in both directions,
		// below the header (row 0) and the instance controls (row 1), so it absorbs all extra
		// space.
		topPanel.add(tablePanel,                  new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    topPanel.add(jInstancePanel,     new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		//
		// Put the interpreter table into the scroll pane
		//
		tablePanel.getViewport().add(interpreterTable, null);
		//
		// Add panels to the content pane
		//
		contentPane.add(buttonPanel,    new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Labels get a horizontal weight of 10.0 and buttons 0.1, so extra width goes almost entirely
    // to the two name labels. For example, 101 spare pixels split about 50 to each label and about
    // half a pixel to each button.
    jHeaderPanel.add(workflowInstanceLabel, new GridBagConstraints(3, 0, 1, 1, 10.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jHeaderPanel.add(createInstanceButton, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jHeaderPanel.add(workflowLabel, new GridBagConstraints(1, 0, 1, 1, 10.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jHeaderPanel.add(selectWorkflowButton, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Row 0 holds the Inactive label with Start and Debug, and row 1 the Active label with Stop,
    // Resume, Pause and Abort, matching the two groups enabled by enableInstanceStateButtons.
    jInstancePanel.add(jInactiveLabel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jStartInstance, new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jDebugInstance, new GridBagConstraints(2, 0, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jActiveLabel, new GridBagConstraints(0, 1, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jStopInstance, new GridBagConstraints(1, 1, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jResumeInstance, new GridBagConstraints(2, 1, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jPauseInstance, new GridBagConstraints(3, 1, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jInstancePanel.add(jAbortInstance, new GridBagConstraints(4, 1, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    topPanel.add(jHeaderPanel,     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }

	/**
	 * Initialize the table model, the row selection listener and the initial state display.
	 *
	 */
	private void otherjbInit() throws Exception {
		//
		// Initialize the table model
		//
		interpreterTableModel = new WorkflowInstanceViewerTableModel();
		// The model must be set before the selection model is fetched below, because the listener
		// reads rows and interpreters from interpreterTableModel.
		interpreterTable.setModel(interpreterTableModel);
		// With single selection, getMinSelectionIndex in the listener is the one selected row.
		interpreterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//
		// Add a listener for row selection changes.
		//
		ListSelectionModel rowSM = interpreterTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				//Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;
				// Adjusting events were skipped above, so only the final selection of a click or
				// drag updates the buttons.
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (!lsm.isSelectionEmpty()) {
					int selectedRow = lsm.getMinSelectionIndex();
					// An empty selection leaves selectedInterpreter unchanged, so the buttons keep
					// acting on the last selected interpreter.
					selectedInterpreter = interpreterTableModel.getInterpreter(selectedRow);
          // Column 4 holds the state string, which picks the label and buttons for the new
          // selection.
          String selectedState = (String)interpreterTableModel.getValueAt(selectedRow, 4);
          // Every helper below posts its work with invokeLater, and those tasks run in posting
          // order, so the clear and disable steps must be posted before the highlight and enable
          // steps or every label and button would end up reset.
          unhighlightAllInterpreterStateLabels();
          highlightInterpreterStateLabel(selectedState);
          disableAllInterpreterStateButtons();
          enableInterpreterStateButtons(selectedState);
				}
			}
		});

    // A panel with no instance shows the Inactive state, which enables only the instance Start and
    // Debug buttons.
    unhighlightAllInstanceStateLabels();
    disableAllInstanceStateButtons();
    highlightInstanceStateLabel("Inactive");
    enableInstanceStateButtons("Inactive");
    
    unhighlightAllInterpreterStateLabels();
    disableAllInterpreterStateButtons();
    // With no row selected, as in a table that has no rows yet, this is -1, and the empty state is
    // shown so that only Init is enabled.
    int selectedRow = interpreterTable.getSelectedRow();
    if(selectedRow != -1) {
      String initialState = (String)interpreterTableModel.getValueAt(selectedRow, 4);
      highlightInterpreterStateLabel(initialState);
      enableInterpreterStateButtons(initialState);
    } else {
      highlightInterpreterStateLabel("");
      enableInterpreterStateButtons("");
    }
	}

	/**
	 * Sets the workflow shown by this panel.
	 *
	 * @param workflowOID OID of the workflow
	 */
	public void setWorkflowOID(OID workflowOID) {
		try {
			// A null OID leaves the panel unchanged and reports nothing.
			if(workflowOID == null)
				return;
			// getObject may contact the remote side; a RemoteException here or in getName is
			// reported through MessageHandler and leaves workflow as it was before the failing
			// call.
			Workflow newWorkflow = (Workflow)workflowOID.getObject();
			if(newWorkflow == null) {
				MessageHandler.error("Error getting the workflow.");
				return;
			}
			else if(workflow != null && newWorkflow.equals(workflow))
				return;
			else
				workflow = newWorkflow;
			// Switching to a different workflow drops the instance built from the previous one,
			// its table rows and its event proxy.
			String workflowName = workflow.getName();
			workflowLabel.setText(workflowName);
			clearInstance();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * initButton_actionPerformed
	 *
	 * @param e ActionEvent
	 */
	void initButton_actionPerformed(ActionEvent e) {
		try {
			// Enabled only for the empty state. Like every interpreter handler below, it only
			// sends the command; the buttons change when a state-change event for this interpreter
			// arrives, not here.
			if(selectedInterpreter != null)
				selectedInterpreter.init();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * startButton_actionPerformed
	 *
	 * @param e ActionEvent
	 */
	void startButton_actionPerformed(ActionEvent e) {
		// Enabled for Ready, alongside Debug and Abort.
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.startRunning();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * debugButton_actionPerformed
	 *
	 * @param e ActionEvent
	 */
	void debugButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.pauseReady();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * abortReadyButton_actionPerformed
	 *
	 * @param e ActionEvent
	 */
	void abortReadyButton_actionPerformed(ActionEvent e) {
		// Ready-state abort; abortStoppedButton sends the Stopped-state abort.
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.abortReady();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * The four Running-state commands are Stop, Pause, Complete and Interrupt, each enabled only
	 * while the selected interpreter is Running.
	 */
	void pauseButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.pause();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void stopRunning_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stopRunning();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void completeButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.complete();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void interruptButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.interrupt();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * The ten Paused-state buttons share column 3 and column 4 of the grid; Resume and Stop here
	 * leave the Paused state, while the step commands keep it.
	 */
	void resumePausedButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.resumePaused();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void stopPausedButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stopPaused();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * Step In, Step Out and Step Over call the interpreter's methods of the same names; the node
	 * and activity steps further down call stepNode, stepActivity, stepBackNode and
	 * stepBackActivity.
	 */
	void stepInButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepIn();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void stepOutButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepOut();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void stepOverButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepOver();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * The three Stopped-state commands are Abort, Restart and Resume.
	 */
	void abortStoppedButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.abortStopped();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void gotoNodeButton_actionPerformed(ActionEvent e) {

	}

	void restartStoppedButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.restartStopped();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void resumeStoppedButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.resumeStopped();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void stepNodeButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepNode();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void stepActivityButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepActivity();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void backstepNodeButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepBackNode();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void backstepActivityButton_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.stepBackActivity();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * Completed enables Revive To Stopped and Restart; Aborted enables only its own Restart.
	 */
	void reviveToStopped_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.reviveToStopped();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void restartCompleted_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.restartCompleted();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	void restartAborted_actionPerformed(ActionEvent e) {
		try {
			if(selectedInterpreter != null)
				selectedInterpreter.restartAborted();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

  /**
   * Does nothing when no instance exists, so the instance's rows, labels and proxy are reset once
   * and a second call has no effect.
   */
  public void clearInstance() {
    if(instance != null) {
      // Rows are removed from the last index down, so each removal leaves the remaining lower
      // indices valid. With three rows the indices removed are 2, 1, 0.
      for(int i=interpreterTableModel.getRowCount()-1; i>=0; --i)
        interpreterTableModel.removeRow(i);
      // Four spaces rather than an empty string, so the label keeps some width in the header.
      workflowInstanceLabel.setText("    ");
      unhighlightAllInstanceStateLabels();
      disableAllInstanceStateButtons();
      // The display returns to Inactive for the instance and to the empty state for interpreters,
      // which enables only Init; Init then does nothing because selectedInterpreter is null.
      highlightInstanceStateLabel("Inactive");
      enableInstanceStateButtons("Inactive");
      unhighlightAllInterpreterStateLabels();
      disableAllInterpreterStateButtons();
      highlightInterpreterStateLabel("");
      enableInterpreterStateButtons("");
      selectedInterpreter = null;
      instance = null;
      // The old instance's events no longer reach the panel.
      if(proxyAccessor != null) {
        // Clearing the proxy's target stops the old instance's events from reaching this panel, so
        // late events cannot add rows for an instance that is no longer shown.
        proxyAccessor.setObject(null);
        proxyAccessor = null;
      }
    }
  }

  void selectWorkflowButton_actionPerformed(ActionEvent e) {
    try {
      JFrame frame = null;
      // The chooser gets the nearest JFrame ancestor as its owner; with no parent or no JFrame
      // ancestor it gets null.
      Container parentContainer = getParent();
      if(parentContainer != null)
        frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, parentContainer);
      WorkflowChooser gc = new WorkflowChooser(frame, "Select a Workflow Definition", WorkflowChooserPanel.CHOOSE_Workflow);
      gc.showDialog();	    
      // A null OID, such as when the dialog is closed without a choice, leaves the current
      // workflow and instance in place.
      OID workflowOID = gc.getWorkflowOID();
      if(workflowOID == null)
        return;
      // Same checks as setWorkflowOID: a null object is reported, an equal workflow is ignored,
      // and a different one replaces the current workflow and clears the instance.
      Workflow newWorkflow = (Workflow)workflowOID.getObject();
      if(newWorkflow == null) {
        MessageHandler.error("Error getting the workflow.");
        return;
      }
      else if(workflow != null && newWorkflow.equals(workflow))
        return;
      else
        workflow = newWorkflow;
      String workflowName = workflow.getName();
      workflowLabel.setText(workflowName);
      clearInstance();
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  void createInstanceButton_actionPerformed(ActionEvent e) {
    try {
      // Without a selected workflow there is nothing to create an instance of.
      if(workflow == null)
        return;
      // The previous instance is cleared first, so its rows and event proxy are gone before the
      // new instance starts sending events.
      clearInstance();
      // The new instance comes from the workflow manager of the workflow's own workspace.
      WorkflowManager wm = workflow.getWorkspace().getWorkflowManager();
      instance = wm.newWorkflowInstanceForWorkflow(workflow);
      String workflowInstanceName = instance.getName();
      workflowInstanceLabel.setText(workflowInstanceName);

      try {
        // The accessor is looked up by this class name and wrapped in a local proxy that forwards
        // its events to this panel.
        Accessor instanceAccessor = instance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
        // When no accessor is returned, no listener is registered, and the panel gets no events
        // for this instance, so its table stays empty and its state display does not move.
        if(instanceAccessor != null) {
          proxyAccessor = new WorkflowInstanceComboListenerAccessorImpl(instanceAccessor);
          proxyAccessor.addListener(this);
        }
      } catch(ClassNotFoundException ex){
        // The new instance stays current even when the accessor class cannot be found; only the
        // event wiring is missing.
        MessageHandler.error(ex);
      }

      instance.getInterpreterMap();
      
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }

  }

	/**
	 * workflowInterpreterStateChanged
	 *
	 * @param sce WorkflowInterpreterStateChangeEvent
	 */
	public synchronized void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent sce) {
		try {
			// The event source is taken to be the interpreter; this handler runs on the caller's
			// thread, so all remote reads happen here, before the GUI task is posted.
			final WorkflowInterpreter interpreter = (WorkflowInterpreter)sce.getSource();
			final String oldState = sce.getOldState();
			final String newState = sce.getNewState();
			
			// Logged at debug level 100 with the interpreter's name and the old and new state.
			MessageHandler.debug(100, "thread=" + interpreter.getName() + " '" + oldState + "' -> '" + newState + "'");
			
			//
			// Do the GUI work on the event dispatch thread
			//
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//
					// All the GUI work is done here and controlled by the invokeLater method
					//
					interpreterTableModel.setValueAt(newState, interpreter, 4);
					// The comparison runs inside the posted task on the event dispatch thread,
					// where the selection listener also writes selectedInterpreter, so it sees the
					// current selection. Rows that are not selected get only their state cell
					// updated.
					if(interpreter.equals(selectedInterpreter)) {
						disableAllInterpreterStateButtons();
						unhighlightAllInterpreterStateLabels();
						enableInterpreterStateButtons(newState);
						highlightInterpreterStateLabel(newState);
					}
				}
			});
			//
			// Show the exception reason if the interpreter has aborted
			//
			if(newState.equals("Aborted")) {
	      // Unlike the GUI updates above, the exception reason is fetched and displayed on the
	      // calling thread, outside invokeLater.
	      WorkflowExceptionReason reason = interpreter.getExceptionReason();
	      if(reason != null)
	        WorkflowNodeAdapter.displayTopologyChecks(this, reason);
			}
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * workflowInterpreterAdded
	 *
	 * @param wie WorkflowInstanceEvent
	 */
	public synchronized void workflowInterpreterAdded(WorkflowInstanceEvent wie) {
		try {
			// The interpreter comes from the event's getInterpreter, and the row data is read from
			// it before anything is posted to the GUI.
			final WorkflowInterpreter interpreter = wie.getInterpreter();
			MessageHandler.debug(100, "thread=" + interpreter.getName() + " added");

      WorkflowInterpreterCursor interpreterCursor = interpreter.getCurrentCursor();
			// Each field defaults to "(null)" and the state to "", so an interpreter with no
			// cursor yet appears in the empty (Zero) state.
			String workflowName = "(null)";
			String workflowNodeName = "(null)";
			String workflowActivityClassName = "(null)";
			String interpreterStateName = "";
			if(interpreterCursor != null) {
	      Workflow interpreterWorkflow = interpreterCursor.getCurrentWorkflow();
	      workflowName = interpreterWorkflow == null ? "(null)" : interpreterWorkflow.getName();

	      WorkflowNodeReference interpreterWorkflowNode = interpreterCursor.getCurrentWorkflowNodeReference();
	      workflowNodeName = interpreterWorkflowNode == null ? "(null)" : interpreterWorkflowNode.getLabel();

	      String interpreterActivityClassName = interpreterCursor.getCurrentActivityClassName();
	      // Only the simple class name is kept. For "a.b.CopyActivity" lastIndexOf('.') is 3, so
	      // the substring starts at index 4 and gives "CopyActivity"; a name without a dot gives
	      // -1 + 1 = 0 and stays whole.
	      workflowActivityClassName = interpreterActivityClassName == null ? "(null)" :
	          interpreterActivityClassName.substring(interpreterActivityClassName.lastIndexOf('.')+1);

	      interpreterStateName = interpreter == null ? "(null)" : interpreter.getState();
	      
			}
			// The first entry is the interpreter itself, followed by the five visible values, so
			// the state string is the sixth entry of the row.
			final Object [] fields = {
					interpreter,
					interpreter.getName(),
					workflowName,
					workflowNodeName,
					workflowActivityClassName,
					interpreterStateName
			};
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					interpreterTableModel.addRow(fields);
					int numRows = interpreterTableModel.getRowCount();
					// Only the first row added is selected automatically, which fires the
					// selection listener and points the buttons at that interpreter. Later rows
					// leave the selection as it is.
					if(numRows == 1) {
						interpreterTable.setRowSelectionInterval(0, 0);
					}
				}
			});
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

  /**
   * workflowInterpreterRemoved
   *
   * @param wie WorkflowInstanceEvent
   */
  public synchronized void workflowInterpreterRemoved(WorkflowInstanceEvent wie) {
    try {
      // Here the interpreter is taken from the event source, not from getInterpreter as in
      // workflowInterpreterAdded.
      final WorkflowInterpreter interpreter = (WorkflowInterpreter)wie.getSource();
      MessageHandler.debug(100, "thread=" + interpreter.getName() + " removed");
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The row is found by its interpreter, so removal does not depend on row positions
          // shifted by earlier removals.
          interpreterTableModel.removeRow(interpreter);
        }
      });
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

	/**
	 * workflowInterpreterCursorChanged
	 *
	 * @param wicce WorkflowInterpreterCursorChangeEvent
	 */
	public synchronized void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent wicce) {
		try {
			// Only the debug line uses remote data on the calling thread; the cursor fields are
			// read inside the posted task instead.
			final WorkflowInterpreter interpreter = (WorkflowInterpreter)wicce.getSource();
			final WorkflowInterpreterCursor newCursor = wicce.getNewCursor();
			MessageHandler.debug(100, "thread=" + interpreter.getName() + " cursor=" + (newCursor == null ? "(null)" : newCursor.toExternalForm()));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						// A null cursor leaves the row unchanged and logs "(null)" as the cursor.
						if(newCursor != null) {
              Workflow interpreterWorkflow = newCursor.getCurrentWorkflow();
              String interpreterWorkflowName = interpreterWorkflow == null ? "(null)" : interpreterWorkflow.getName();
              // Columns 1 to 4 are refreshed in turn: workflow name, node label, simple activity
              // class name and current state.
              interpreterTableModel.setValueAt(interpreterWorkflowName, interpreter, 1);

              WorkflowNodeReference interpreterWorkflowNode = newCursor.getCurrentWorkflowNodeReference();
              String interpreterWorkflowNodeLabel = interpreterWorkflowNode == null ? "(null)" :
                  interpreterWorkflowNode.getLabel();
              interpreterTableModel.setValueAt(interpreterWorkflowNodeLabel, interpreter, 2);

              String fullActivityClassName = newCursor.getCurrentActivityClassName();
              String interpreterActivityClassName = fullActivityClassName == null ? "(null)" :
                  fullActivityClassName.substring(fullActivityClassName.lastIndexOf('.')+1);
              // The same simple-name trimming as in workflowInterpreterAdded, so a cursor change
              // overwrites any " (Running)" or " (Stopped)" suffix set by the activity handlers.
              interpreterTableModel.setValueAt(interpreterActivityClassName, interpreter, 3);

              String interpreterStatus = interpreter.getState();
              interpreterTableModel.setValueAt(interpreterStatus, interpreter, 4);
						}
					} catch(RemoteException ex) {
						MessageHandler.error(ex);
					}
				}
			});
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

  /**
   * workflowInstanceStateChanged
   *
   * @param wisce WorkflowInstanceStateChangeEvent
   */
  public synchronized void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent wisce) {
    try {
      // The instance state is read from the event source rather than taken from the event.
      WorkflowInstance eventInstance = (WorkflowInstance)wisce.getSource();
      final String instanceState = eventInstance.getState();
      MessageHandler.debug(100, "instance state=" + instanceState);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Only "Active" and "Inactive" change the display; any other state is reported as an
          // error and leaves the buttons as they were.
          if(instanceState.equals("Active")) {
            unhighlightAllInstanceStateLabels();
            disableAllInstanceStateButtons();
            highlightInstanceStateLabel("Active");
            enableInstanceStateButtons("Active");
          } else if(instanceState.equals("Inactive")) {
            unhighlightAllInstanceStateLabels();
            disableAllInstanceStateButtons();
            highlightInstanceStateLabel("Inactive");
            enableInstanceStateButtons("Inactive");
          } else {
            MessageHandler.error("Unknown state='" + instanceState + "'");
          }
        }
      });
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

	/**
	 * workflowActivityStarted
	 *
	 * @param gae WorkflowActivityEvent
	 * @throws RemoteException
	 */
	public void workflowActivityStarted(WorkflowActivityEvent gae) throws java.rmi.RemoteException {
		// These two activity handlers are not synchronized, unlike the other event handlers, and a
		// RemoteException from them goes back to the caller.
		final String fullActivityName = gae.getCurrentActivityClassName();
		final String leafActivityName = fullActivityName.substring(fullActivityName.lastIndexOf('.')+1);
		final WorkflowInterpreter interpreter = gae.getWorkflowInterpreter();
		MessageHandler.debug(100, "thread=" + interpreter.getName() + " Acvitity=" + leafActivityName + " started");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Column 3 shows the simple activity name with a status suffix, for example
				// "CopyActivity (Running)".
				interpreterTableModel.setValueAt(leafActivityName + " (Running)", interpreter, 3);
			}
		});
	}

	/**
	 * workflowActivityStopped
	 *
	 * @param gae WorkflowActivityEvent
	 * @throws RemoteException
	 */
	public void workflowActivityStopped(WorkflowActivityEvent gae) throws java.rmi.RemoteException {
		final String fullActivityName = gae.getCurrentActivityClassName();
		final String leafActivityName = fullActivityName.substring(fullActivityName.lastIndexOf('.')+1);
		final WorkflowInterpreter interpreter = gae.getWorkflowInterpreter();
		MessageHandler.debug(100, "thread=" + interpreter.getName() + " Acvitity=" + leafActivityName + " stopped");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The stopped suffix replaces the running one in the same cell; a later cursor
				// change rewrites the cell without a suffix.
				interpreterTableModel.setValueAt(leafActivityName + " (Stopped)", interpreter, 3);
			}
		});
	}

  //*************************************************************************************
  // End of Event Handlers, beginning of utility methods
  //*************************************************************************************

  public void unhighlightAllInstanceStateLabels() {
    // Clearing is done by swapping in an empty border, the opposite of the red line border that
    // marks the current state.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        jInactiveLabel.setBorder(BorderFactory.createEmptyBorder());
        jActiveLabel.setBorder(BorderFactory.createEmptyBorder());
      }
    });
  }


	/**
	 * Like every helper here, it only posts a task, so it can be called from any thread and takes
	 * effect after tasks already queued.
	 */
	public void unhighlightAllInterpreterStateLabels() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
  			zeroLabel.setBorder(BorderFactory.createEmptyBorder());
  			readyLabel.setBorder(BorderFactory.createEmptyBorder());
  			runningLabel.setBorder(BorderFactory.createEmptyBorder());
  			pausedLabel.setBorder(BorderFactory.createEmptyBorder());
  			stoppedLabel.setBorder(BorderFactory.createEmptyBorder());
  			completedLabel.setBorder(BorderFactory.createEmptyBorder());
  			abortedLabel.setBorder(BorderFactory.createEmptyBorder());
			}
		});
	}

  /**
   * An unknown state outlines no label and is reported through MessageHandler.
   */
  public void highlightInstanceStateLabel(final String state) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if(state.equals("Inactive")) {
          jInactiveLabel.setBorder(BorderFactory.createLineBorder(Color.red));
        } else if(state.equals("Active")) {
          jActiveLabel.setBorder(BorderFactory.createLineBorder(Color.red));
        } else {
          MessageHandler.error("Unknown label state '" + state + "'.");
        }
      }
    });
  }


	/**
	 * The empty string selects the Zero label; this is the state shown when no interpreter is
	 * selected or a new row has no cursor.
	 */
	public void highlightInterpreterStateLabel(final String state) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The comparison is on the parameter, so a null state would fail inside the posted
				// task rather than in the caller.
				if(state.equals("")) {
					zeroLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else if(state.equals("Ready")) {
					readyLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else if(state.equals("Running")) {
					runningLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else if(state.equals("Paused")) {
					pausedLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else if(state.equals("Stopped")) {
					stoppedLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else if(state.equals("Aborted")) {
					abortedLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else if(state.equals("Completed")) {
					completedLabel.setBorder(BorderFactory.createLineBorder(Color.red));
				} else {
					MessageHandler.error("Unknown label state '" + state + "'.");
				}
			}
		});
	}

  /**
   * All six instance buttons are disabled, so the enable call that follows can switch on exactly
   * one group.
   */
  public void disableAllInstanceStateButtons() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        jStartInstance.setEnabled(false);
        jDebugInstance.setEnabled(false);
        jAbortInstance.setEnabled(false);
        jPauseInstance.setEnabled(false);
        jResumeInstance.setEnabled(false);
        jStopInstance.setEnabled(false);
      }
    });
  }


	/**
	 * Every interpreter button is disabled here, so a later enableInterpreterStateButtons leaves
	 * only the buttons for one state active.
	 */
	public void disableAllInterpreterStateButtons() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				initButton.setEnabled     (false);
				abortReadyButton.setEnabled     (false);
				startButton.setEnabled   (false);
				debugButton.setEnabled     (false);
				stopRunning.setEnabled   (false);
				pauseButton.setEnabled    (false);
				completeButton.setEnabled (false);
				interruptButton.setEnabled(false);
				stopPausedButton.setEnabled (false);
				resumePausedButton.setEnabled(false);
				stepInButton.setEnabled      (false);
				stepOutButton.setEnabled     (false);
				stepOverButton.setEnabled    (false);
				abortStoppedButton.setEnabled(false);
				restartStoppedButton.setEnabled (false);
				resumeStoppedButton.setEnabled(false);
				gotoNodeButton.setEnabled (false);
				stepNodeButton.setEnabled(false);
				stepActivityButton.setEnabled(false);
				backstepNodeButton.setEnabled (false);
				backstepActivityButton.setEnabled(false);
				reviveToStopped.setEnabled  (false);
				restartCompleted.setEnabled (false);
				restartAborted.setEnabled (false);
			}
		});
	}

  /**
   * Inactive enables Start and Debug; Active enables Stop, Resume, Pause and Abort; any other
   * string enables nothing and is reported.
   */
  public void enableInstanceStateButtons(final String state) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if(state.equals("Inactive")) {
          jStartInstance.setEnabled(true);
          jDebugInstance.setEnabled(true);
        } else if(state.equals("Active")) {
          jAbortInstance.setEnabled(true);
          jPauseInstance.setEnabled(true);
          jResumeInstance.setEnabled(true);
          jStopInstance.setEnabled(true);
        } else {
          MessageHandler.error("Unknown label state '" + state + "'.");
        }
      }
    });
  }


	/**
	 * Enables buttons only, never disables, so it depends on disableAllInterpreterStateButtons
	 * being posted first; otherwise buttons of the previous state would stay enabled.
	 */
	public void enableInterpreterStateButtons(final String state) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The empty state enables Init, Ready enables Abort, Start and Debug, Running
				// enables four commands and Paused ten, matching the grid columns under each state
				// label.
				if(state.equals("")) {
					initButton.setEnabled     (true);
				} else if(state.equals("Ready")) {
					abortReadyButton.setEnabled     (true);
					startButton.setEnabled   (true);
					debugButton.setEnabled     (true);
				} else if(state.equals("Running")) {
					stopRunning.setEnabled   (true);
					pauseButton.setEnabled    (true);
					completeButton.setEnabled (true);
					interruptButton.setEnabled(true);
				} else if(state.equals("Paused")) {
					stopPausedButton.setEnabled (true);
					resumePausedButton.setEnabled(true);
					stepInButton.setEnabled      (true);
					stepOutButton.setEnabled     (true);
					stepOverButton.setEnabled    (true);
					gotoNodeButton.setEnabled (true);
					stepNodeButton.setEnabled(true);
					stepActivityButton.setEnabled(true);
					backstepNodeButton.setEnabled (true);
					backstepActivityButton.setEnabled(true);
				} else if(state.equals("Stopped")) {
					abortStoppedButton.setEnabled(true);
					restartStoppedButton.setEnabled (true);
					resumeStoppedButton.setEnabled(true);
				} else if(state.equals("Completed")) {
					reviveToStopped.setEnabled  (true);
					restartCompleted.setEnabled (true);
				} else if(state.equals("Aborted")) {
					restartAborted.setEnabled (true);
				} else {
					MessageHandler.error("Unknown label state '" + state + "'.");
				}
			}
		});
	}

  /**
   * Instance commands act on the current instance and do nothing before one is created; the
   * buttons change only when an instance state event arrives.
   */
  void jStartInstance_actionPerformed(ActionEvent e) {
    try {
      if(instance != null)
        instance.start();
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Enabled together with Start while the instance is Inactive.
   */
  void jDebugInstance_actionPerformed(ActionEvent e) {
    try {
      if(instance != null)
        instance.debug();
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Enabled only while the instance is Active.
   */
  void jStopInstance_actionPerformed(ActionEvent e) {
    try {
      if(instance != null)
        instance.stop();
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  void jResumeInstance_actionPerformed(ActionEvent e) {
  }

  void jPauseInstance_actionPerformed(ActionEvent e) {
  }

  /**
   * The abort call passes a fixed reason text naming this viewer.
   */
  void jAbortInstance_actionPerformed(ActionEvent e) {
    try {
      if(instance != null)
        instance.abort("Interpreter manually aborted by Instance Viewer");
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

}
