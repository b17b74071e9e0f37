/*
 * Builds a Swing panel for editing the activities of a workflow node, in three lists: a one-row
 * enter list, a scrolling body list and a one-row exit list. Each list holds ActivityInfo entries
 * read from the node that the parent panel supplies, and every add, move, remove or replace is
 * sent to that node first and then copied into the matching list model. Selections use one
 * node-wide index: 0 is the enter activity, 1..n are body rows 0..n-1, and n+1 is the exit
 * activity. Selection and status changes go out as property change events. The lists are filled
 * when the panel is first shown after a reset.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.WorkflowDeveloperClient;
import com.valranix.alliance.component.client.awt.CustomizerDialog;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Panel placed inside a WorkflowNodeDialogPanel; it holds no node of its own and asks the parent
 * for the node, its workflow manager and ActivityInfo lookups each time it needs them.
 */
public class WorkflowNodeDialogActivityPane extends JPanel {
	private static final long serialVersionUID = 7425433304974420623L;

	/**
	 * Node-wide index of the selected activity (0 enter, body row + 1, body size + 1 exit), or -1
	 * when no list has a selection; removeButton_actionPerformed can also store -1 through the
	 * value -2 + 1.
	 */
	protected int selectedWorkflowActivityIndex = -1;

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JList enterActivityList = new JList();
	JButton enterActivityButton = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList bodyActivityList = new JList();
	JButton moveToTopButton = new JButton();
	JButton moveToBottomButton = new JButton();
	JButton moveUpButton = new JButton();
	JButton removeButton = new JButton();
	JList exitActivityList = new JList();
	JButton exitActivityButton = new JButton();
	JButton moveDownButton = new JButton();
	JButton addButton = new JButton();
	/**
	 * The list whose selection changed last; setActivityPanelButtons uses it to decide which
	 * buttons are enabled, and while it is null the final default branch applies.
	 */
	protected JList focusList = null;
	/**
	 * Starts true so the first componentShown fills the lists; reset() sets it again so the next
	 * showing reloads from the node.
	 */
	protected boolean isReset = true;
	protected WorkflowNodeDialogPanel parent = null;
	/**
	 * Each of the three models holds only ActivityInfo objects, because the shared renderer casts
	 * every value to ActivityInfo; the enter and exit models hold at most one entry.
	 */
	protected DefaultListModel enterActivityListDataModel = new DefaultListModel();
	protected DefaultListModel bodyActivityListDataModel = new DefaultListModel();
	protected DefaultListModel exitActivityListDataModel = new DefaultListModel();
	/**
	 * Renderer shared by all three lists: it shows the activity name as the cell text and its
	 * description as that cell's tooltip.
	 */
	protected ListCellRenderer activityListCellRenderer = new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) { 
        	String listValue = ((ActivityInfo)value).getName(); 
        	// The name, not the ActivityInfo itself, goes to the default renderer, so the cell
        	// shows the name rather than the object's toString text.
        	Component rendererComponent = super.getListCellRendererComponent(list,listValue,index, isSelected, cellHasFocus);
        	if(rendererComponent instanceof JComponent) {
	        	String description = ((ActivityInfo)value).getDescription(); 
	        	((JComponent)rendererComponent).setToolTipText(description);
        	}
        	return rendererComponent;
        }
    };

	/**
	 * Builds the components, then attaches models and renderers; an init failure is reported
	 * through MessageHandler instead of thrown, so the panel is still constructed.
	 */
	public WorkflowNodeDialogActivityPane(WorkflowNodeDialogPanel parent) {
		this.parent = parent;
		try {
			jbInit();
            myInit();
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Builds the components, their listeners and the grid layout: column 0 holds the lists and
	 * column 1 the buttons. The enter list is in row 0, the body scroll pane spans rows 1 to 6
	 * beside top, up, add, remove, down and bottom, and the exit list is in row 8.
	 */
	void jbInit() throws Exception{
		// Showing the panel is what loads the lists, through this_componentShown.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				this_componentShown(e);
			}
		});
		enterActivityList.setToolTipText("Enter Activity, responsible for the transition from the previous node(s).");
		enterActivityList.setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION
		);
		// One visible row, because the enter list only ever holds one activity; the ipady of 10
		// given at layout time adds height to that row.
		enterActivityList.setVisibleRowCount(1);
		enterActivityList.addMouseListener(new MouseInputAdapter() {
			public void mouseClicked(MouseEvent e) {
				enterActivityList_mouseClicked(e);
			}
		});
		enterActivityList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enterActivityList_selectionChanged(e);
			}
		});
		this.setLayout(gridBagLayout1);
		// Left and right margins are capped at 10 pixels, and this same Insets object is then
		// given to every button, so all buttons in column 1 share these margins.
		Insets buttonInsets = enterActivityButton.getMargin();
		buttonInsets.left = Math.min(10, buttonInsets.left);
		buttonInsets.right = Math.min(10, buttonInsets.right);
		enterActivityButton.setMargin(buttonInsets);
		enterActivityButton.setToolTipText("Sets the Enter Activity of the Workflow Node.");
		enterActivityButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/icon_dotdotdot-16x16.gif")));
		enterActivityButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enterActivityButton_actionPerformed(e);
			}
		});
		moveToTopButton.setMargin(buttonInsets);
		moveToTopButton.setToolTipText("Moves the selected Activity to the top of the list.");
		moveToTopButton.setHorizontalAlignment(SwingConstants.LEFT);
		moveToTopButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/up_to_end_16x16.gif")));
		moveToTopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveToTopButton_actionPerformed(e);
			}
		});
		moveToBottomButton.setMargin(buttonInsets);
		moveToBottomButton.setToolTipText("Moves the selected Activity to the bottom of the list.");
		moveToBottomButton.setHorizontalAlignment(SwingConstants.LEFT);
		moveToBottomButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/down_to_end_16x16.gif")));
		moveToBottomButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveToBottomButton_actionPerformed(e);
			}
		});
		moveUpButton.setMargin(buttonInsets);
		moveUpButton.setToolTipText("Moves the selected Activity up one position in the list.");
		moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
		moveUpButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/up_arrow_16x16.gif")));
		moveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUpButton_actionPerformed(e);
			}
		});
		removeButton.setMargin(buttonInsets);
		removeButton.setToolTipText("Removes the selected Activity from the list.");
		removeButton.setHorizontalAlignment(SwingConstants.LEFT);
		removeButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/minussign_16x16.gif")));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButton_actionPerformed(e);
			}
		});
		exitActivityList.setToolTipText("Exit Activity, responsible for the transition to the next node(s).");
		exitActivityList.setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION
		);
		exitActivityList.setVisibleRowCount(1);
		exitActivityList.addMouseListener(new MouseInputAdapter() {
			public void mouseClicked(MouseEvent e) {
				exitActivityList_mouseClicked(e);
			}
		});
		exitActivityList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				exitActivityList_selectionChanged(e);
			}
		});
		exitActivityButton.setMargin(buttonInsets);
		exitActivityButton.setToolTipText("Sets the Exit Activity of the Workflow Node.");
		exitActivityButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/icon_dotdotdot-16x16.gif")));
		exitActivityButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitActivityButton_actionPerformed(e);
			}
		});
		moveDownButton.setMargin(buttonInsets);
		moveDownButton.setToolTipText("Moves the selected Activity down one position in the list.");
		moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
		moveDownButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/down_arrow_16x16.gif")));
		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDownButton_actionPerformed(e);
			}
		});
		addButton.setMargin(buttonInsets);
		addButton.setToolTipText("Adds an Activity to the end of the list.");
		addButton.setHorizontalAlignment(SwingConstants.LEFT);
		addButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/valranix/alliance/component/client/workflow/images/plussign_16x16.gif")));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		bodyActivityList.addMouseListener(new MouseInputAdapter() {
			public void mouseClicked(MouseEvent e) {
				bodyActivityList_mouseClicked(e);
			}
		});
		bodyActivityList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				bodyActivityList_selectionChanged(e);
			}
		});
		bodyActivityList.setToolTipText("Workflow Node Body Activities, determine the functionality of the node.");
		bodyActivityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Weightx 1.0 lets the list column take the extra width, while the buttons in column 1
		// keep their preferred size.
		this.add(enterActivityList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 10));
		this.add(enterActivityButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The body scroll pane spans six rows and has weighty 1.0, so it takes the extra height
		// and the button column stacks beside it.
		this.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 6, 1.0, 1.0
			,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		this.add(moveToTopButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(moveToBottomButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(moveUpButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(removeButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(exitActivityList, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 10));
		this.add(exitActivityButton, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(moveDownButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The body list is put into the scroll pane's viewport here, after the scroll pane has
		// been added to the panel.
		jScrollPane1.getViewport().add(bodyActivityList, null);
		this.add(addButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.validate();
	}
	/**
	 * Runs after jbInit, because the lists must exist before their models and renderer are set; it
	 * ends by setting the initial button states.
	 */
	void myInit() throws Exception {
		enterActivityList.setModel(enterActivityListDataModel);
		enterActivityList.setCellRenderer(activityListCellRenderer); 
		bodyActivityList.setModel(bodyActivityListDataModel);
		bodyActivityList.setCellRenderer(activityListCellRenderer);
		exitActivityList.setModel(exitActivityListDataModel);
		exitActivityList.setCellRenderer(activityListCellRenderer);
		this.setActivityPanelButtons();
	}
	/**
	 * Clears the three models and sets isReset, so the next componentShown reloads the lists from
	 * the node; the selected index and focusList are not changed here.
	 */
	public void reset() {
		isReset = true;
		enterActivityListDataModel.clear();
		exitActivityListDataModel.clear();
		bodyActivityListDataModel.clear();
	}
	/**
	 * Clearing each list's selection fires that list's selection handler; the index is then forced
	 * to -1 without firing a property change.
	 */
	public void clearActivitySelection() {
		enterActivityList.clearSelection();
		exitActivityList.clearSelection();
		bodyActivityList.clearSelection();
		selectedWorkflowActivityIndex = -1;
	}
	/**
	 * Opens the customizer of the activity at the stored node-wide index, if there is one; the
	 * cast to WorkflowNodeActivityCustomizer is caught and reported as a wrong customizer class.
	 */
	public void displaySelectedWorkflowActivityCustomizer() {
		try {
			int selectedIndex = this.getSelectedWorkflowActivityIndex();
			// -1 means nothing is selected, so there is no activity to customize.
			if(selectedIndex < 0) {
				return;
			}
	    	WorkflowNode node = this.parent.getWorkflowNode();
	    	WorkflowNodeActivityCustomizer customizer = (WorkflowNodeActivityCustomizer)node.getActivity(selectedIndex).getCustomizer();
	    	if(customizer != null) {
	    		// The customizer gets the whole node plus the node-wide index, so index 0 edits
	    		// the enter activity and body row 2 edits index 3.
	    		customizer.setObject(node);
	    		customizer.setNodeActivityIndex(selectedIndex);
	    		customizer.addPropertyChangeListener(new PropertyChangeListener() {public void propertyChange(PropertyChangeEvent evt) {
	    			String propertyName = evt.getPropertyName();
	    			// An event whose property name is empty makes the listener store the current
	    			// index again; because that setter always fires with an old value of null,
	    			// listeners get a new selection event even though the index is unchanged.
	    			if("".equals(propertyName)) {
		    			int selectedIndex = getSelectedWorkflowActivityIndex();
		    			setSelectedWorkflowActivityIndex(selectedIndex); // Re-fires the selection property change.
	    			}
	    		}});
				// The customizer dialog is owned by the nearest Frame ancestor of this panel.
				Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
				new CustomizerDialog(frame, customizer);
	    	}
		} catch (ClassCastException ex) {
			MessageHandler.error(ex, "Wrong class for activity customizer: expected "+WorkflowNodeActivityCustomizer.class.getName());
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Handles selection changes in the body list: it records the body list as the focus list,
	 * shows the activity's description as a status message, clears the other two lists and
	 * publishes the node-wide index.
	 */
	void bodyActivityList_selectionChanged(ListSelectionEvent e) {
    	focusList = bodyActivityList;
    	setActivityPanelButtons();
    	int[] indices = bodyActivityList.getSelectedIndices();
    	if(indices.length > 0) {
	    	String description = null;
	    	if(indices.length == 1) {
		    	try {
			    	WorkflowNode node = this.parent.getWorkflowNode();
			    	// Body row r is node activity r + 1 because the enter activity is index 0; for
			    	// example, row 0 reads the description of node activity 1.
			    	ActivityInfo info = node.getActivityInfo(indices[0]+1);
			    	description = (info == null ? null : info.getDescription());
				} catch (RemoteException ex) {
					MessageHandler.error(ex);
				}
	    	}
	    	// An empty or missing description, or a selection of more than one row, shows the
	    	// generic remove hint instead.
	    	if(description == null || description.length() == 0) {
	    		description = "Press 'Remove' button to remove selected activities from this node.";
	    	}
			this.displayStatusMessage(description);
			// Clearing the other lists keeps at most one of the three lists selected, so the
			// published index always refers to one list.
			if(!enterActivityList.isSelectionEmpty()) {
				enterActivityList.clearSelection();
			}
			if(!exitActivityList.isSelectionEmpty()) {
				exitActivityList.clearSelection();
			}
    		setSelectedWorkflowActivityIndex(indices[0]+1);
    	} else if(enterActivityList.getSelectedIndex() < 0 && exitActivityList.getSelectedIndex() < 0) {
    		setSelectedWorkflowActivityIndex(-1);
    	}
	}
	/**
	 * A double click opens the modification choices for the clicked body activity; callers that
	 * pass null get no dialog, because of the null check.
	 */
	void bodyActivityList_mouseClicked(MouseEvent e) {
		if(e != null && e.getClickCount() == 2) {
			try {
				int index= bodyActivityList.locationToIndex(e.getPoint());
				// getAllActivities is in node order, so the class for body row index is at index +
				// 1.
				ClassID activityClassID = this.parent.getWorkflowNodeReference().getAllActivities().get(index+1);
		    	Workspace activityClassWorkspace = activityClassID.getObjectWorkspace();
				displayActivityModificationChoicesDialog(activityClassWorkspace, bodyActivityList, index);
			} catch (RemoteException ex) {
				MessageHandler.debug(this.parent, ex);
			}
		}
	}
	/**
	 * Shows a non-modal dialog for the activity at the given row of the given list, offering to
	 * edit its attributes or its source; the workspace is used to fetch the language, activity and
	 * workflow managers that the edit dialogs need.
	 */
	public void displayActivityModificationChoicesDialog(Workspace activityClassWorkspace, JList activityList, int index) {
		try {
	        ActivityInfo ai = (ActivityInfo)activityList.getModel().getElementAt(index);
	        LanguageManager lm = activityClassWorkspace.getLanguageManager();
	    	ActivityManager am = activityClassWorkspace.getActivityManager();
	    	WorkflowManager wm = activityClassWorkspace.getWorkflowManager();
	        // Categories are looked up by activity name, and the language extension by class name;
	        // the language name comes from that extension.
	        Set activityCategories = wm.getWorkflowActivityCategories(ai.getName());
	        String languageExtension = lm.getLanguageExtension(ai.getClassName());
	    	String languageName = lm.getLanguageName(languageExtension);
	    	String fullClassName = ai.getClassName();
	
	    	// This map is the input to both edit dialogs; the keys are the names
	    	// WorkflowDeveloperClient reads.
	    	Map<String,Object> propertyMap = new HashMap<String,Object>();
	    	propertyMap.put("lm", lm);
	    	propertyMap.put("am", am);
	    	propertyMap.put("wm", wm);
	    	propertyMap.put("name", ai.getName());
	    	propertyMap.put("description", ai.getDescription());
	    	propertyMap.put("fullClassName", fullClassName);
	    	propertyMap.put("categories", activityCategories);
	    	propertyMap.put("languageName", languageName);
	    	
	    	JOptionPane optionPane = new JOptionPane(
	    			"Please select the type of modification.",
	    			JOptionPane.PLAIN_MESSAGE, 
	    			JOptionPane.YES_NO_CANCEL_OPTION, 
	    			null,
	    			new Object[] {
	    				"Modify Attributes...",
	    				"Modify Source...",
	    				"Cancel"
	    			});
	    	JDialog dialog = optionPane.createDialog(parent, "Modify Selected Workflow Activity");
	    	// Non-modal, so the method returns as soon as the dialog is shown and the buttons act
	    	// later, through the listeners added below.
	    	dialog.setModal(false);
	    	dialog.setResizable(true);
	    	Component[] optionChildren = optionPane.getComponents();
	    	// Takes the last child of the option pane as its button panel and the first two
	    	// buttons in it as the two String options, in the order the options were given; this
	    	// relies on how the look and feel builds the option pane.
	    	Container buttonPanel = (Container)optionChildren[optionChildren.length-1];
	    	JButton modifyAttributesButton = (JButton)buttonPanel.getComponent(0);
	    	modifyAttributesButton.setToolTipText("Modify the properties of an activity.");
	    	
    		JButton modifySourceButton = (JButton)buttonPanel.getComponent(1);
    		modifySourceButton.setToolTipText("Modify the source definition of an activity.");
	    	// Source editing is offered only when the language manager reports a source file for
	    	// the class.
	    	modifySourceButton.setEnabled(lm.hasSourceFile(fullClassName));
	    	
	    	modifyAttributesButton.addActionListener(new ActionListener() {
	    		
	            public void actionPerformed(ActionEvent e) {
	    			// The list is reloaded only when the attribute dialog returns true, so names
	    			// or descriptions edited there show in the list.
	    			if(WorkflowDeveloperClient.displayModifyActivityDialog(parent, propertyMap)) {
	    				refreshActivityList(activityList);
	    			}
	            }
	        });
	    	
	    	modifySourceButton.addActionListener(new ActionListener() {
	    		
	            public void actionPerformed(ActionEvent e) {
					// The source dialog does not trigger a reload of the list.
					WorkflowDeveloperClient.displaySourceDialog(parent, propertyMap, 1);
	            }
	        });
	    	
	    	dialog.pack();
	    	dialog.setVisible(true);
		} catch(RemoteException ex) {
			// A remote failure while collecting the data is rethrown unchecked, so the
			// double-click handler's RemoteException catch does not see it.
			throw new IllegalStateException(ex.toString());
		}
	}
	/**
	 * Rebuilds the model of one of the three lists from the node's current ActivityInfos and then
	 * selects the same row index as before.
	 */
	protected void refreshActivityList(JList activityList) {
		try {
			int index = activityList.getSelectedIndex();
	        DefaultListModel model = (DefaultListModel)activityList.getModel();

	        model.clear();
	        WorkflowNode node = this.parent.getWorkflowNode();
	        List<ActivityInfo> activityInfoList = new Vector<ActivityInfo>();
	        // Lists are matched by identity here; the body list gets all body infos, and the enter
	        // or exit list gets its single info.
	        if(activityList.equals(this.bodyActivityList)) {
	        	activityInfoList.addAll(node.getBodyActivityInfos());
	        } else if(activityList.equals(this.enterActivityList)) {
	        	activityInfoList.add(node.getEnterActivityInfo());
	        } else if(activityList.equals(this.exitActivityList)) {
	        	activityInfoList.add(node.getExitActivityInfo());
	        } else {
	        	MessageHandler.debug("Unknown activity list type.");
	        }

	        for(Iterator itr = activityInfoList.iterator(); itr.hasNext(); ) {
	        	ActivityInfo ai = (ActivityInfo)itr.next();
		        model.addElement(ai);
	        }
	        
	        // The old row index is restored even though the model has been rebuilt; with a former
	        // index of -1 nothing is selected.
	        activityList.setSelectedIndex(index);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * A double click opens the modification choices for the enter activity; a click below the rows
	 * gives index -1 and is ignored.
	 */
	void enterActivityList_mouseClicked(MouseEvent e) {
		if(e != null && e.getClickCount() == 2) {
			try {
				int index= enterActivityList.locationToIndex(e.getPoint());
				if(index < 0) {
					return;
				}
				// The enter list has only row 0, which is node activity 0, so the row index is
				// used directly as the node-wide index.
				ClassID activityClassID = this.parent.getWorkflowNodeReference().getAllActivities().get(index);
		    	Workspace activityClassWorkspace = activityClassID.getObjectWorkspace();
				displayActivityModificationChoicesDialog(activityClassWorkspace, enterActivityList, index);
			} catch (RemoteException ex) {
				MessageHandler.debug(this.parent, ex);
			}
		}
	}
	/**
	 * Like the body handler, but for the enter list: it reads node activity 0 and publishes index
	 * 0.
	 */
	void enterActivityList_selectionChanged(ListSelectionEvent e) {
    	focusList = enterActivityList;
    	setActivityPanelButtons();
		if(enterActivityList.getSelectedIndex() >= 0) {
	    	WorkflowNode node = this.parent.getWorkflowNode();
	    	String description = null;
	    	try {
		    	// Any failure in reading the info is reported, and the status line falls back to
		    	// the default enter text.
		    	ActivityInfo info = node.getActivityInfo(0);
		    	description = (info == null ? null : info.getDescription());
	    	} catch (Exception ex) {
	    		MessageHandler.error(ex);
	    	}
	    	if(description == null || description.length() == 0) {
	    		description = "This is the on-entry activity for this node.";
	    	}
	    	this.displayStatusMessage(description);
			if(!bodyActivityList.isSelectionEmpty()) {
				bodyActivityList.clearSelection();
			}
			if(!exitActivityList.isSelectionEmpty()) {
				exitActivityList.clearSelection();
			}
    		setSelectedWorkflowActivityIndex(0);
		} else if(exitActivityList.getSelectedIndex() < 0 && bodyActivityList.getSelectedIndex() < 0) {
    		setSelectedWorkflowActivityIndex(-1);
		}
	}
	/**
	 * The exit row's class is taken from the end of the node's full activity list, not from the
	 * row index, since the exit list always has only one row.
	 */
	void exitActivityList_mouseClicked(MouseEvent e) {
		if(e != null && e.getClickCount() == 2) {
			try {
				int index= exitActivityList.locationToIndex(e.getPoint());
				if(index < 0) {
					return;
				}
				// The exit row is the last of all node activities.
				List allActivities = this.parent.getWorkflowNodeReference().getAllActivities();
				ClassID activityClassID = (ClassID)allActivities.get(allActivities.size()-1);
		    	Workspace activityClassWorkspace = activityClassID.getObjectWorkspace();
				displayActivityModificationChoicesDialog(activityClassWorkspace, exitActivityList, index);
			} catch (RemoteException ex) {
				MessageHandler.debug(this.parent, ex);
			}
		}
	}
	/**
	 * Handles exit list selection: the node-wide exit index is the node's activity count minus 1
	 * for the description, and the body size + 1 for the published index.
	 */
	void exitActivityList_selectionChanged(ListSelectionEvent e) {
    	focusList = exitActivityList;
    	setActivityPanelButtons();
		if(exitActivityList.getSelectedIndex() >= 0) {
	    	WorkflowNode node = this.parent.getWorkflowNode();
	    	String description = null;
	    	try {
	    		int exitActivityIndex = node.getAllActivitiesCount()-1;
		    	ActivityInfo info = node.getActivityInfo(exitActivityIndex);
		    	// This branch has no null check; if the lookup returns null, the resulting
		    	// exception is caught below and reported, and the default exit text is used.
		    	description = info.getDescription();
	    	} catch (Exception ex) {
	    		MessageHandler.error(ex);
	    	}
	    	if(description == null || description.length() == 0) {
	    		description = "This is the on-exit activity for this node.";
	    	}
	    	this.displayStatusMessage(description);
			if(!bodyActivityList.isSelectionEmpty()) {
				bodyActivityList.clearSelection();
			}
			if(!enterActivityList.isSelectionEmpty()) {
				enterActivityList.clearSelection();
			}
    		// With three body rows, the exit activity is node index 4: 0 for enter, 1 to 3 for the
    		// body.
    		setSelectedWorkflowActivityIndex(bodyActivityList.getModel().getSize()+1);
		} else if(enterActivityList.getSelectedIndex() < 0 && bodyActivityList.getSelectedIndex() < 0) {
    		setSelectedWorkflowActivityIndex(-1);
		}
	}
	/**
	 * Opens a modal chooser of activities that implement the enter interface, with the node's
	 * current enter activity preselected; OK sets the choice as the node's enter activity and as
	 * the single entry of the enter list.
	 */
	void enterActivityButton_actionPerformed(ActionEvent e) {
		try {
	    	final WorkflowManager wm = this.parent.getWorkflowManager();
	    	final ActivityCategoryListPanel categoryListPanel = new ActivityCategoryListPanel(wm, "com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity", ListSelectionModel.SINGLE_SELECTION);
			// The preselection is skipped when there is no parent or no node, and a failed info
			// lookup is reported without stopping the dialog.
			if(this.parent != null) {
				WorkflowNode node = this.parent.getWorkflowNode();
				if(node != null) {
			    	ClassID activityClassID = node.getEnterActivity();
			    	if(activityClassID != null) {
				    	try {
				        	ActivityInfo selectedAI = this.parent.getActivityInfo(activityClassID);
							categoryListPanel.setSelectedListValue(selectedAI, true);
				    	} catch (Exception ex) {
				    		MessageHandler.error(this.parent, ex);
				    	}
			    	}
				}
			}
			// New and OK are JButtons passed as options; JOptionPane adds such components without
			// wiring them to close the pane, so their listeners below call dispose themselves,
			// while the String Cancel option closes the dialog itself.
			final JButton newButton = new JButton("New...");
			newButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
			final JButton okButton = new JButton("OK");
			okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
			final JOptionPane optionPane = new JOptionPane(
	    			categoryListPanel,
	    			JOptionPane.PLAIN_MESSAGE,
	    			JOptionPane.YES_NO_CANCEL_OPTION, 
	    			null,
	    			new Object[] {
    					newButton,
	    				okButton,
	    				"Cancel"
	    			});
	    	final JDialog dialog = optionPane.createDialog(parent, "Set Enter Activity");
	    	// Modal, so setVisible at the end blocks until one of the buttons closes the dialog.
	    	dialog.setModal(true);
	    	dialog.setResizable(true);
	    	
	    	newButton.addActionListener(new ActionListener() {
	    		
	            public void actionPerformed(ActionEvent e) {
	    	    	try {
	    	    		Map propertyMap = new HashMap();
	    	    		propertyMap.put("workspace", wm.getWorkspace());
	    	    		propertyMap.put("implementsInterfaceName", "com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity");
	    		    	// The create dialog returns the new activity's name, or null when nothing
	    		    	// was created; on success the chooser is refreshed and the new activity
	    		    	// selected.
	    		    	String activityName = WorkflowDeveloperClient.displayCreateActivityDialog(dialog, propertyMap);
	    		    	if(activityName != null) {
	    					categoryListPanel.refreshModel();
	    		        	ActivityManager am = wm.getWorkspace().getActivityManager();
	    		        	ActivityInfo ai = am.getActivityInfoByName(activityName);
	    		        	categoryListPanel.setSelectedListValue(ai, true);
	    		    	}
	    	  		} catch (RemoteException ex) {
						MessageHandler.error(dialog, ex);
					}
	            }
	        });
			
	    	okButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	try {
		            	Object[] selectedItems = categoryListPanel.getSelectedItems();
		            	// Only a single selection is applied; any other count leaves the node and
		            	// the list unchanged, but the dialog still closes.
		            	if(selectedItems.length == 1) {
		            		ActivityInfo info = (ActivityInfo)selectedItems[0];
							WorkflowNode node = parent.getWorkflowNode();
							// The node is updated before the list model, so a remote failure
							// leaves the list showing the old enter activity.
							node.setEnterActivityClassName(info.getClassName());
							enterActivityListDataModel.clear();// One object only.
	    		        	enterActivityListDataModel.add(0, info);
		            	} else {
		            		MessageHandler.debug("too many selected items");
		            	}
	            		// Selecting row 0 fires the enter selection handler, which updates the
	            		// status line and the published index; the click handler that follows
	            		// returns at once because its event is null.
	            		enterActivityList.setSelectedIndex(0);
	            		enterActivityList_mouseClicked(null);
		           		dialog.dispose();
					} catch (RemoteException ex) {
						MessageHandler.error(ex);
					}
	            }
	        });
	    	dialog.setVisible(true);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Moves the selected body activity to the first position, in the node and then in the list.
	 * For example, row 3 becomes node move 4 to 1, then model remove at 3 and insert at 0.
	 */
	void moveToTopButton_actionPerformed(ActionEvent e) {
    	int oldIdx = bodyActivityList.getSelectedIndex();
		if(oldIdx < 0) {
			return;
		}
		int newIdx = 0;
		// A row already at the top, or no selection at all, leaves everything unchanged.
		if(newIdx == oldIdx) {
			return;
		}
		try {
			Object obj = bodyActivityListDataModel.getElementAt(oldIdx);
	    	WorkflowNode node = this.parent.getWorkflowNode();
			// The node call comes first, so a remote failure leaves the model as it was and the
			// list still matches the node.
			node.moveBodyActivityTo(oldIdx+1, newIdx+1);
			bodyActivityListDataModel.removeElementAt(oldIdx);
			bodyActivityListDataModel.insertElementAt(obj, newIdx);
			// Re-selecting the moved row fires the body selection handler, and the calls that
			// follow set the node-wide index and the button states again.
			bodyActivityList.setSelectedIndex(newIdx);
			bodyActivityList.ensureIndexIsVisible(newIdx);
    		setSelectedWorkflowActivityIndex(newIdx+1);
			setActivityPanelButtons();
		} catch (ClassCastException ex) {
			MessageHandler.error(ex);
		} catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Swaps the selected body activity with the row above it. For example, row 2 swaps node
	 * activities 3 and 2, then model rows 2 and 1, and row 1 becomes selected.
	 */
	void moveUpButton_actionPerformed(ActionEvent e) {
    	int oldIdx = bodyActivityList.getSelectedIndex();
		if(oldIdx < 0) {
			return;
    	}
    	if(oldIdx == 0) {
    		return;
    	}
		int newIdx = oldIdx-1;
		try {
			Object tmp1 = bodyActivityListDataModel.getElementAt(newIdx);
			Object tmp2 = bodyActivityListDataModel.getElementAt(oldIdx);
			WorkflowNode node = parent.getWorkflowNode();
			node.swapBodyActivities(oldIdx+1, newIdx+1);
			// Both elements were read before either write, so the two setElementAt calls swap them
			// without a temporary value being lost.
			bodyActivityListDataModel.setElementAt(tmp2, newIdx);
			bodyActivityListDataModel.setElementAt(tmp1, oldIdx);
			bodyActivityList.setSelectedIndex(newIdx);
			bodyActivityList.ensureIndexIsVisible(newIdx);
    		setSelectedWorkflowActivityIndex(newIdx+1);
			setActivityPanelButtons();
		} catch (ClassCastException ex) {
			MessageHandler.error(ex);
		} catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		} 
	}
	/**
	 * Opens a modal chooser that allows several body activities to be selected at once; OK inserts
	 * them into the node and the list, and a missing workflow manager is reported instead.
	 */
	void addButton_actionPerformed(ActionEvent e) {
		final WorkflowManager wm = this.parent.getWorkflowManager();
		if(wm != null) {
	    	final ActivityCategoryListPanel categoryListPanel = new ActivityCategoryListPanel(wm, "com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity", ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			final JButton newButton = new JButton("New...");
			newButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
			final JButton okButton = new JButton("OK");
			okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
			final JOptionPane optionPane = new JOptionPane(
	    			categoryListPanel,
	    			JOptionPane.PLAIN_MESSAGE,
	    			JOptionPane.DEFAULT_OPTION, 
	    			null,
	    			new Object[] {
    					newButton,
	    				okButton,
	    				"Cancel"
	    			});
	    	final JDialog dialog = optionPane.createDialog(parent, "Add Body Activity");
	    	dialog.setModal(true);
	    	dialog.setResizable(true);
	    	
	    	newButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	    	    	try {
	    	    		Map propertyMap = new HashMap();
	    	    		propertyMap.put("workspace", wm.getWorkspace());
	    	    		propertyMap.put("implementsInterfaceName", "com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity");
	    		    	String activityName = WorkflowDeveloperClient.displayCreateActivityDialog(dialog, propertyMap);
	    		    	if(activityName != null) {
	    					categoryListPanel.refreshModel();
	    		        	ActivityManager am = wm.getWorkspace().getActivityManager();
	    		        	ActivityInfo ai = am.getActivityInfoByName(activityName);
	    		        	categoryListPanel.setSelectedListValue(ai, true);
	    		    	}
	    	  		} catch (RemoteException ex) {
						MessageHandler.error(dialog, ex);
					}
	            }
	        });
			
	    	okButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	try {

	            		Object[] selectedItems = categoryListPanel.getSelectedItems();
	            		// Nothing chosen: just close the dialog.
	                	if(selectedItems.length == 0) {
	                		// OK with an empty selection closes the dialog without touching the
	                		// node.
	                		dialog.dispose();
	                		return;
	                	}
	                	// The highest selected body row decides where new items go; -1 means
	                	// nothing is selected and every item is appended to the end.
	                	int lastSelectedNodeActivityIdx = bodyActivityList.getMaxSelectionIndex();
	                	WorkflowNode node = parent.getWorkflowNode();
	                	ActivityInfo info = null;
	                	// One or more activities were selected to be added.
	                	int listInsertionIndex = -1;
	                	int numberOfSelectedItems = selectedItems.length;
	                	for(int i = 0; i < numberOfSelectedItems; i++) {
	                		info = (ActivityInfo)selectedItems[i];
	                		// Nothing was actually selected in the activity list, so add it to the end.
	                		if(lastSelectedNodeActivityIdx < 0) {
	                			node.addActivity(info.getClassName());
	                			// When appending, the list position is taken from the model size
	                			// before the add, so each item lands after the ones added before
	                			// it.
	                			listInsertionIndex = bodyActivityListDataModel.size();
	                		} else {
	                			// With body row 2 selected and two items chosen, the node receives
	                			// positions 3 and 4 and the model rows 2 and 3; the model index is
	                			// always one less, matching the +1 offset between list rows and
	                			// node-wide indices.
	                			node.addBodyActivity(lastSelectedNodeActivityIdx+1+i, info.getClassName());
	                			listInsertionIndex = lastSelectedNodeActivityIdx + (i);
	                		}
	    	                	bodyActivityListDataModel.add(listInsertionIndex,info);
	    	            }
					// The last inserted row is selected, which fires the body selection handler;
					// the click handler call returns at once because its event is null.
					if(info != null) {
		                	bodyActivityList.setSelectedIndex(listInsertionIndex);
		                	bodyActivityList_mouseClicked(null);
					}
                    dialog.dispose();
				} catch (ClassNotFoundException ex) {
					MessageHandler.error(ex);	
				} catch (RemoteException ex) {
					MessageHandler.error(ex);
				}
	            }
	        });
	    	dialog.setVisible(true);
    	} else {
    		MessageHandler.information(this, "Cannot locate a Workflow Manager");
    	}
	}
	/**
	 * After confirmation, removes the selected body activities from the node and then from the
	 * list, and selects a neighbouring row.
	 */
	void removeButton_actionPerformed(ActionEvent e) {
		try {
			int rvalue = JOptionPane.showConfirmDialog(this,
					"Are you sure that you want to remove the selected activity reference?");
			// Any answer other than Yes, including Cancel or closing the dialog, leaves everything
			// as it was.
			if(rvalue != JOptionPane.YES_OPTION)
				return;
	    	int selectedIndices[] = bodyActivityList.getSelectedIndices();
	    	int adjustedIndices[] = new int[selectedIndices.length];
	    	for(int i = 0; i < selectedIndices.length; i++) {
	    		// The node takes node-wide indices, so body rows [1, 3] become [2, 4].
	    		adjustedIndices[i] = selectedIndices[i]+1;
	    	}
	    	WorkflowNode node = parent.getWorkflowNode();
			node.removeBodyActivities(adjustedIndices);
			int currentIdx = -1;
			// getSelectedIndices returns indices in ascending order, so each earlier removal
			// shifts later rows up by one. For rows [1, 3], row 1 is removed, then 3 - 1 = 2.
			int adjustBy = 0; // Subsequent selected indices need to be adjusted down since elements get removed from the list.
			for(int i = 0; i < selectedIndices.length; i++) {
				currentIdx = selectedIndices[i]-adjustBy;
				bodyActivityListDataModel.removeElementAt(currentIdx);
				adjustBy++;
			}
			int listSize = bodyActivityListDataModel.size();
			// With an empty list or no selected rows, currentIdx becomes -2, so the published
			// index is -2 + 1 = -1.
			if(listSize == 0 || currentIdx < 0) {
				currentIdx=-2;
			} else if(currentIdx >= listSize-1) {
				bodyActivityList.setSelectedIndex(listSize-1);
				currentIdx = listSize-1;
				bodyActivityList_mouseClicked(null);
			} else {
				bodyActivityList.setSelectedIndex(currentIdx);
				bodyActivityList_mouseClicked(null);
			}
    		// The stored index is the node-wide index of the newly selected row, or -1 when
    		// nothing is left to select.
    		setSelectedWorkflowActivityIndex(currentIdx+1);
			this.setActivityPanelButtons();
		} catch (ClassCastException ex) {
			MessageHandler.error(ex);
		} catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Swaps the selected body activity with the row below it; the last row cannot move down, since
	 * newIdx would equal the model size.
	 */
	void moveDownButton_actionPerformed(ActionEvent e) {
    	int oldIdx = bodyActivityList.getSelectedIndex();
		if(oldIdx < 0) {
			return;
		}
		int newIdx = oldIdx+1;
		if(newIdx == bodyActivityListDataModel.size()) {
			return;
		}
		try {
			Object tmp1 = bodyActivityListDataModel.getElementAt(newIdx);
			Object tmp2 = bodyActivityListDataModel.getElementAt(oldIdx);
			WorkflowNode node = parent.getWorkflowNode();
			node.swapBodyActivities(oldIdx+1, newIdx+1);
			bodyActivityListDataModel.setElementAt(tmp2, newIdx);
			bodyActivityListDataModel.setElementAt(tmp1, oldIdx);
			bodyActivityList.setSelectedIndex(newIdx);
			bodyActivityList.ensureIndexIsVisible(newIdx);
    		setSelectedWorkflowActivityIndex(newIdx+1);
			setActivityPanelButtons();
		} catch (ClassCastException ex) {
			MessageHandler.error(ex);
		} catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Moves the selected body activity to the last position. For example, with 5 rows and row 1
	 * selected, the node moves 2 to 5, and removing row 1 leaves 4 rows so inserting at 4 appends.
	 */
	void moveToBottomButton_actionPerformed(ActionEvent e) {
    	int oldIdx = bodyActivityList.getSelectedIndex();
		if(oldIdx < 0) {
			return;
		}
		int newIdx = bodyActivityListDataModel.size()-1;
		if(newIdx == oldIdx) {
			return;
		}
		try {
			Object obj = bodyActivityListDataModel.getElementAt(oldIdx);
	    	WorkflowNode node = this.parent.getWorkflowNode();
			node.moveBodyActivityTo(oldIdx+1, newIdx+1);
			bodyActivityListDataModel.removeElementAt(oldIdx);
			bodyActivityListDataModel.insertElementAt(obj, newIdx);
			bodyActivityList.setSelectedIndex(newIdx);
			bodyActivityList.ensureIndexIsVisible(newIdx);
    		setSelectedWorkflowActivityIndex(newIdx+1);
			setActivityPanelButtons();
		} catch (ClassCastException ex) {
			MessageHandler.error(ex);
		} catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Same flow as the enter chooser but for the exit interface: it preselects the node's current
	 * exit activity, and OK sets the node's exit class and replaces the single exit list entry.
	 */
	void exitActivityButton_actionPerformed(ActionEvent e) {
		try {
	    	final WorkflowManager wm = this.parent.getWorkflowManager();
	    	final ActivityCategoryListPanel categoryListPanel = new ActivityCategoryListPanel(wm, "com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity", ListSelectionModel.SINGLE_SELECTION);
			if(this.parent != null) {
				WorkflowNode node = this.parent.getWorkflowNode();
				if(node != null) {
			    	ClassID activityClassID = node.getExitActivity();
			    	if(activityClassID != null) {
				    	try {
				        	ActivityInfo selectedAI = this.parent.getActivityInfo(activityClassID);
							categoryListPanel.setSelectedListValue(selectedAI, true);
				    	} catch (Exception ex) {
				    		MessageHandler.error(this.parent, ex);
				    	}
			    	}
				}
			}
			final JButton newButton = new JButton("New...");
			newButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
			final JButton okButton = new JButton("OK");
			okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
			final JOptionPane optionPane = new JOptionPane(
	    			categoryListPanel,
	    			JOptionPane.PLAIN_MESSAGE,
	    			JOptionPane.DEFAULT_OPTION, 
	    			null,
	    			new Object[] {
    					newButton,
	    				okButton,
	    				"Cancel"
	    			});
	    	final JDialog dialog = optionPane.createDialog(parent, "Set Exit Activity");
	    	dialog.setModal(true);
	    	dialog.setResizable(true);
	    	
	    	newButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	    	    	try {
	    	    		Map propertyMap = new HashMap();
	    	    		propertyMap.put("workspace", wm.getWorkspace());
	    	    		propertyMap.put("implementsInterfaceName", "com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity");
	    		    	String activityName = WorkflowDeveloperClient.displayCreateActivityDialog(dialog, propertyMap);
	    		    	if(activityName != null) {
	    					categoryListPanel.refreshModel();
	    		        	ActivityManager am = wm.getWorkspace().getActivityManager();
	    		        	ActivityInfo ai = am.getActivityInfoByName(activityName);
	    		        	categoryListPanel.setSelectedListValue(ai, true);
	    		    	}
	    	  		} catch (RemoteException ex) {
						MessageHandler.error(dialog, ex);
					}
	            }
	        });
			
	    	okButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	try {
		            	Object[] selectedItems = categoryListPanel.getSelectedItems();
		            	// Only exactly one selected item is applied; otherwise the node and the
		            	// list are left as they were and the dialog still closes.
		            	if(selectedItems.length == 1) {
		            		ActivityInfo info = (ActivityInfo)selectedItems[0];
							WorkflowNode node = parent.getWorkflowNode();
							node.setExitActivityClassName(info.getClassName());
							exitActivityListDataModel.clear();// One object only.
	    		        	exitActivityListDataModel.add(0, info);
		            	} else {
		            		MessageHandler.debug("too many selected items");
		            	}
	            		// Selecting row 0 fires the exit selection handler, which publishes the
	            		// exit index as the body size + 1.
	            		exitActivityList.setSelectedIndex(0);
	            		exitActivityList_mouseClicked(null);
		           		dialog.dispose();
					} catch (RemoteException ex) {
						MessageHandler.error(ex);
					}
	            }
	        });
	    	dialog.setVisible(true);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	/**
	 * Sets a list's selection later on the Swing event thread: a negative index clears it, and an
	 * index is applied only when the list has rows.
	 */
	void setListSelection(final JList list, final int index) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		    	if(list != null) {
		            if(index < 0) {
		            	list.clearSelection();
		            } else
		            if(list.getModel().getSize() > 0) {
		            	list.setSelectedIndex(index);
		            }
		        }
			}
		});
	}
	/**
	 * Sets button states after the current event has finished, so the selection that just changed
	 * is what gets read. The enter, exit and add buttons are enabled in every branch; move and
	 * remove depend on the focus list and the selected row.
	 */
	void setActivityPanelButtons() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// With no parent or no node there is nothing to reorder, so only the choosing
				// buttons are enabled.
				if(parent == null || parent.getWorkflowNode() == null) {
					enterActivityButton.setEnabled(true);
					exitActivityButton.setEnabled(true);
					moveToTopButton.setEnabled(false);
					moveUpButton.setEnabled(false);
					moveDownButton.setEnabled(false);
					moveToBottomButton.setEnabled(false);
					removeButton.setEnabled(false);
					addButton.setEnabled(true);
				} else if(focusList == enterActivityList) {
					enterActivityButton.setEnabled(true);
					exitActivityButton.setEnabled(true);
					moveToTopButton.setEnabled(false);
					moveUpButton.setEnabled(false);
					moveDownButton.setEnabled(false);
					moveToBottomButton.setEnabled(false);
					removeButton.setEnabled(false);
					addButton.setEnabled(true);
				} else if(focusList == exitActivityList) {
					enterActivityButton.setEnabled(true);
					exitActivityButton.setEnabled(true);
					moveToTopButton.setEnabled(false);
					moveUpButton.setEnabled(false);
					moveDownButton.setEnabled(false);
					moveToBottomButton.setEnabled(false);
					removeButton.setEnabled(false);
					addButton.setEnabled(true);
				} else if(focusList == bodyActivityList) {
					enterActivityButton.setEnabled(true);
					exitActivityButton.setEnabled(true);
					// In the body list, row 0 disables top and up, the last row disables down and
					// bottom, a single row is both, and any other row enables all four.
					int selectedActivityIndex = bodyActivityList.getSelectedIndex();
					int numBodyActivities = bodyActivityList.getModel().getSize();
			    	if(selectedActivityIndex == -1) {
						moveToTopButton.setEnabled(false);
						moveUpButton.setEnabled(false);
						moveDownButton.setEnabled(false);
						moveToBottomButton.setEnabled(false);
						removeButton.setEnabled(false);
						addButton.setEnabled(true);
			    	} else if(selectedActivityIndex == 0) {
						moveToTopButton.setEnabled(false);
						moveUpButton.setEnabled(false);
				    	if(numBodyActivities == 1) {
					    	moveDownButton.setEnabled(false);
							moveToBottomButton.setEnabled(false);
				    	} else {
							moveDownButton.setEnabled(true);
							moveToBottomButton.setEnabled(true);
				    	}
						removeButton.setEnabled(true);
						addButton.setEnabled(true);
			    	} else if(selectedActivityIndex == (numBodyActivities-1)) {
						moveToTopButton.setEnabled(true);
						moveUpButton.setEnabled(true);
						moveDownButton.setEnabled(false);
						moveToBottomButton.setEnabled(false);
						removeButton.setEnabled(true);
						addButton.setEnabled(true);
			    	} else {
						moveToTopButton.setEnabled(true);
						moveUpButton.setEnabled(true);
						moveDownButton.setEnabled(true);
						moveToBottomButton.setEnabled(true);
						removeButton.setEnabled(true);
						addButton.setEnabled(true);
					}
				} else {
					enterActivityButton.setEnabled(true);
					exitActivityButton.setEnabled(true);
					moveToTopButton.setEnabled(false);
					moveUpButton.setEnabled(false);
					moveDownButton.setEnabled(false);
					moveToBottomButton.setEnabled(false);
					removeButton.setEnabled(false);
					addButton.setEnabled(true);
				}
			}
		});
	}
	/**
	 * The old value of null means a non-null message always produces an event, even when the same
	 * text is shown twice in a row.
	 */
	void displayStatusMessage(String message) {
		firePropertyChange("statusMessage",null,message);
	}
	/**
	 * Stores the index and fires selectedWorkflowActivityIndex with an old value of null, so
	 * listeners are told on every call, even when the value has not changed.
	 */
	public void setSelectedWorkflowActivityIndex(int selectedWorkflowActivityIndex) {
		this.selectedWorkflowActivityIndex = selectedWorkflowActivityIndex;
		this.firePropertyChange("selectedWorkflowActivityIndex",null,new Integer(selectedWorkflowActivityIndex));
	}
	/**
	 * Selects the row matching a node-wide index, later on the Swing event thread: 0 selects the
	 * enter row, 1..bodySize select body row index - 1, and anything above that selects the exit
	 * row. For example, with 3 body rows, 2 selects body row 1 and 4 selects the exit row.
	 * Negative indices change nothing.
	 */
	public void setSelectedActivityList(final int activityIndex) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int bodySize = bodyActivityList.getModel().getSize();
				if(activityIndex == 0) {
					enterActivityList.setSelectedIndex(0);
				} else if(activityIndex > 0 && activityIndex <= bodySize) {
					bodyActivityList.setSelectedIndex(activityIndex-1);
				} else if(activityIndex > bodySize) {
					exitActivityList.setSelectedIndex(0);
				}
			}
		});
	}
	/**
	 * Returns the node-wide index last stored by the selection handlers or a setter, not a value
	 * read from the lists.
	 */
	public int getSelectedWorkflowActivityIndex() {
		return this.selectedWorkflowActivityIndex;
	}
	/**
	 * Reloads all three models from the parent's current node; it does nothing when there is no
	 * parent or no node.
	 */
	public void populateNodeActivityList() {
		if(parent == null) {
			return;
		}
    	WorkflowNode node = this.parent.getWorkflowNode();
    	if(node == null) {
    		return;
    	}
    	try {
	    	ClassID activityClassID = null;
	    	ActivityInfo activityInfo = null;
	
			enterActivityListDataModel.clear();
	    	activityClassID = node.getEnterActivity();
	    	if(activityClassID != null) {
		    	// Each ActivityInfo lookup is guarded on its own, so a failing activity is
		    	// reported and skipped while the others are still listed.
		    	try {
			    	activityInfo = this.parent.getActivityInfo(activityClassID);
			    	enterActivityListDataModel.addElement(activityInfo);
		    	} catch (Exception ex) {
		    		MessageHandler.error(this.parent, ex);
		    	}
	    	}
	
	    	bodyActivityListDataModel.clear();
	        for(Iterator itr=node.getBodyActivities().iterator(); itr.hasNext(); ) {
	        	activityClassID = (ClassID)itr.next();
		    	// Null class ids are skipped, so the body list can hold fewer rows than the node
		    	// has body entries.
		    	if(activityClassID != null) {
			    	try {
				    	activityInfo = this.parent.getActivityInfo(activityClassID);
				    	bodyActivityListDataModel.addElement(activityInfo);
			    	} catch (Exception ex) {
			    		MessageHandler.error(this.parent, ex);
			    	}
		    	}
	        }
	
	    	exitActivityListDataModel.clear();
	    	activityClassID = node.getExitActivity();
	    	if(activityClassID != null) {
		    	try {
			    	activityInfo = this.parent.getActivityInfo(activityClassID);
			    	exitActivityListDataModel.addElement(activityInfo);
		    	} catch (Exception ex) {
		    		MessageHandler.error(this.parent, ex);
		    	}
	    	}
    	} catch (RemoteException ex) {
    		MessageHandler.error(ex);
    	}
	}
	/**
	 * Reloads the lists only on the first showing after a reset; later showings keep whatever the
	 * lists hold.
	 */
	void this_componentShown(ComponentEvent e) {
		if(isReset) {
    		isReset = false;
    		populateNodeActivityList();
        }
	}
}
