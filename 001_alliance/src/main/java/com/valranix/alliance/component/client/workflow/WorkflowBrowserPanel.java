/*
 * Shows a workspace's workflow definitions, instances and interpreters in three linked read-only
 * tables and lets the user delete them. Data comes from the workspace's WorkflowManager as info
 * maps read by the keys "name", "oid", "state" and "nodeName". Each load sorts its maps and builds
 * table rows in that same order, so a selected row index doubles as an index into the matching
 * info-map list. Selecting definitions loads the instances of all of them, and selecting instances
 * loads their interpreters; each load first clears its own table and every table below it. Table
 * contents are replaced through invokeLater while the selection fields change at once, and Delete
 * acts on the most specific table that has a selection.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A single shared panel, handed out by getInstance, that serves as the message of a JOptionPane
 * and so as the content of each dialog showDialog creates from it.
 */
public class WorkflowBrowserPanel extends JPanel {

	
	/**
	 * Workspace whose WorkflowManager supplies every table; set by showDialog or changeWorkspace,
	 * and while it is null the data getters return empty sets.
	 */
	private Workspace workspace = null;
	/**
	 * Cursor taken from the dialog in showDialog and restored after busy work; null until a dialog
	 * has been shown.
	 */
	private Cursor defaultCursor = null;
	
	/**
	 * Column headers for each table, reapplied every time a table's data vector is replaced; the
	 * constructor checks each header array against its map-name array for equal length.
	 */
	private static String[] workflowDefnTableColNames = {"Name"};
	private static String[] workflowDefnTableMapNames = {"name"};
	private static String[] workflowInstTableColNames = {"Name", "State"};
	private static String[] workflowInstTableMapNames = {"name", "state"};
	private static String[] workflowInterpTableColNames = {"Name", "Current Node", "State"};
	private static String[] workflowInterpTableMapNames = {"name", "nodeName", "state"};

	
	BorderLayout browserPanelLayout = new BorderLayout();

	/**
	 * splitPane1 holds the definitions on the left and splitPane2 on the right, which in turn
	 * splits instances from interpreters.
	 */
	JSplitPane		splitPane1 = new JSplitPane();	
	JSplitPane		splitPane2 = new JSplitPane();

	
	JPanel 			workflowDefnPanel = new JPanel();
	JLabel 			workflowDefnLabel = new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	
	JPanel 			workflowInstPanel = new JPanel();
	JLabel 			workflowInstLabel = new JLabel();
	BorderLayout 	borderLayout2 = new BorderLayout();

	JPanel 			workflowInterpPanel = new JPanel();
	JLabel 			workflowInterpLabel = new JLabel();
	BorderLayout 	borderLayout3 = new BorderLayout();

	JScrollPane 	workflowDefn_scrollPane = new JScrollPane();
	/**
	 * Tables start with zero rows and one column per header; myInit then swaps in a read-only
	 * model for each.
	 */
	JTable 			workflowDefnTable = new JTable(0, workflowDefnTableColNames.length);
	JScrollPane 	workflowInst_scrollPane = new JScrollPane();
	JTable 			workflowInstTable = new JTable(0, workflowInstTableColNames.length);
	JScrollPane 	workflowInterp_scrollPane = new JScrollPane();
	JTable 			workflowInterpTable = new JTable(0, workflowInterpTableColNames.length);


	/**
	 * Holds this panel plus the Delete, Change Workspace and Close options; showDialog builds each
	 * dialog from it.
	 */
	JOptionPane optionPane = null;
	
	JButton deleteButton = new JButton("Delete");
	JButton changeButton = new JButton("Change Workspace...");
	
	/**
	 * Serves as the type tag in the delete logic and as the word in its messages; an "s" is
	 * appended for plurals, giving "Workflows".
	 */
	final String WORKFLOW_SELECTED = "Workflow";
	/**
	 * Row indices selected in the definitions table, used directly as indices into
	 * selectedWorkflowDefnInfoMapList.
	 */
	int[] selectedWorkflowDefnIdxs = null;
	/**
	 * Every loaded definition map, sorted into table-row order, whether or not its row is
	 * selected.
	 */
	ArrayList selectedWorkflowDefnInfoMapList = null;
	
	final String WORKFLOW_INSTANCE_SELECTED = "Workflow Instance";
	int[] selectedWorkflowInstIdxs = null;
	/**
	 * Instance maps of all selected definitions, merged and sorted into instance-table row order.
	 */
	ArrayList selectedWorkflowInstInfoMapList = null;
	
	final String WORKFLOW_INTERPRETER_SELECTED = "Workflow Interpreter";
	int[] selectedWorkflowInterpIdxs = null;
	/**
	 * Interpreter maps of all selected instances, sorted into interpreter-table row order.
	 */
	ArrayList selectedWorkflowInterpInfoMapList = null;
	
	/**
	 * Dialog created by the latest showDialog call; changeWorkspace retitles it.
	 */
	JDialog dialog = null;
	
	/**
	 * Lazily created shared panel returned by getInstance.
	 */
	static WorkflowBrowserPanel theInstance = null;
	
	
	/**
	 * Checks the header and map-name arrays, builds the layout, installs the models, then reloads
	 * the definitions whenever the panel is shown; any exception is reported through
	 * MessageHandler rather than thrown, leaving a partly built panel.
	 */
	public WorkflowBrowserPanel() {
		
		try
		{
			// Make sure our column names and map names have the same lengths!			
			if(workflowDefnTableColNames.length != workflowDefnTableMapNames.length){
				throw new IllegalStateException("workflowDefnTableColNames.length != workflowDefnTableMapNames.length");
			}
			if(workflowInstTableColNames.length != workflowInstTableMapNames.length){
				throw new IllegalStateException("workflowInstTableColNames.length != workflowInstTableMapNames.length");
			}
			if(workflowInterpTableColNames.length != workflowInterpTableMapNames.length){
				throw new IllegalStateException("workflowInterpTableColNames.length != workflowInterpTableMapNames.length");
			}
			
			// Initializations
			jbInit();
			// Must follow jbInit, which has already placed the tables in their scroll panes;
			// myInit only installs models, listeners and empty selection state.
			myInit();
			this.addComponentListener(new ComponentAdapter()
				{public void componentShown(ComponentEvent e) {workflowBrowserShown(e);}
			});
		}
		catch(Exception ex)
		{
			MessageHandler.error(ex);
		}
	}

	/**
	 * Lays out the three label-over-table panels in nested split panes and builds the option pane
	 * with its buttons.
	 */
	private void jbInit() throws Exception
	{
		this.setSize(600,300);
	    this.setLayout(browserPanelLayout);
		
	    workflowDefnLabel.setText("Workflow Definitions");
	    workflowDefnLabel.setVerticalAlignment(SwingConstants.CENTER);
	    workflowDefnLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	    workflowDefnLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    workflowDefnLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	    workflowDefnPanel.setLayout(borderLayout1);
	    workflowDefnPanel.add(workflowDefnLabel, BorderLayout.NORTH);
	    workflowDefnPanel.add(workflowDefn_scrollPane, BorderLayout.CENTER);
	    
	    
	    workflowInstLabel.setText("Workflow Instances");
	    workflowInstLabel.setVerticalAlignment(SwingConstants.CENTER);
	    workflowInstLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	    workflowInstLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    workflowInstLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	    workflowInstPanel.setLayout(borderLayout2);
	    workflowInstPanel.add(workflowInstLabel, BorderLayout.NORTH);
	    workflowInstPanel.add(workflowInst_scrollPane, BorderLayout.CENTER);
	    	    
	    
	    workflowInterpLabel.setText("Workflow Interpreters");
	    workflowInterpLabel.setVerticalAlignment(SwingConstants.CENTER);
	    workflowInterpLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	    workflowInterpLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    workflowInterpLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	    workflowInterpPanel.setLayout(borderLayout3);
	    workflowInterpPanel.add(workflowInterpLabel, BorderLayout.NORTH);
	    workflowInterpPanel.add(workflowInterp_scrollPane, BorderLayout.CENTER);
	    
	    
	    // Extra width is shared equally between the instance and interpreter panels.
	    splitPane2.setResizeWeight(0.5);
	    splitPane2.add(workflowInstPanel, JSplitPane.LEFT);
	    splitPane2.add(workflowInterpPanel, JSplitPane.RIGHT);
	    
	    // The definitions panel gets 20% of any extra width and the nested split pane the rest.
	    splitPane1.setResizeWeight(0.2f);
	    splitPane1.add(workflowDefnPanel, JSplitPane.LEFT);
	    splitPane1.add(splitPane2, JSplitPane.RIGHT);
	    
	    
		workflowDefnTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		workflowDefnTable.setColumnSelectionAllowed( false );
		workflowDefnTable.setRowSelectionAllowed( true );
		workflowInstTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		workflowInterpTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		workflowDefn_scrollPane.setPreferredSize(new Dimension(120, 300));
		workflowInst_scrollPane.setPreferredSize(new Dimension(240, 300));
		workflowInterp_scrollPane.setPreferredSize(new Dimension(240, 300));
		
		this.add(splitPane1, BorderLayout.CENTER);
		workflowDefn_scrollPane.getViewport().add(workflowDefnTable, null);
		workflowInst_scrollPane.getViewport().add(workflowInstTable, null);
		workflowInterp_scrollPane.getViewport().add(workflowInterpTable, null);
		
		Font buttonFont = UIManager.getFont("OptionPane.buttonFont");
		deleteButton.setFont(buttonFont);
		// Delete starts disabled; updateButtons enables it once any table has a selected row.
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){deleteWorkflowObjects();}});
		buttonFont = UIManager.getFont("OptionPane.buttonFont");
		changeButton.setFont(buttonFont);
		changeButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){changeWorkspace();}});
		// The two buttons are passed as ready-made components, so clicking them runs their
		// listeners without closing the dialog, while the "Close" string becomes a standard option
		// button that does close it.
		optionPane = new JOptionPane(this, JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION, null, new Object[] {deleteButton, changeButton, "Close"});
	}

	
	/**
	 * Resets all selection state and gives each table an empty read-only model plus a selection
	 * listener.
	 */
	private void myInit() throws Exception
	{	
		selectedWorkflowDefnIdxs = null;
		selectedWorkflowDefnInfoMapList = null;
		selectedWorkflowInstIdxs = null;
		selectedWorkflowInstInfoMapList = null;
		selectedWorkflowInterpIdxs = null;
		selectedWorkflowInterpInfoMapList = null;
				
		initializeWorkflowDefnTable();
		initializeWorkflowInstTable();
		initializeWorkflowInterpTable();		
	}
	
	
	/**
	 * Static method that returns a WorkflowBrowserPanel instance.
	 */
	public static WorkflowBrowserPanel getInstance() {
		// Creates the panel on the first call and returns that same panel on every later call.
		if(theInstance == null) {
			theInstance = new WorkflowBrowserPanel();
		} 
		return theInstance;
	}
	
	
	/**
	 * Get the cursor that will be restored when processing is done.
	 */
	private Cursor getDefaultCursor() {
		// Falls back to the platform default cursor until showDialog has recorded the dialog's own
		// cursor.
		Cursor rtVal = null;
		if(defaultCursor != null)
			rtVal = defaultCursor;
		else
			rtVal = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		return rtVal;
	}
	
	
	/**
	 * Set the panel to the busy mouse cursor.
	 */
	private void setCursorBusy(final boolean flag) {
		// Cursor changes run at once on the event thread, otherwise they are queued there and run
		// in call order, so a busy/restore pair always ends on the restored cursor.
		Runnable cursorChange = new Runnable(){
			public void run(){
				if(flag) {
					WorkflowBrowserPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				else {
					WorkflowBrowserPanel.this.setCursor(getDefaultCursor());
				}
				
			}
		};
		if(SwingUtilities.isEventDispatchThread()) {
			cursorChange.run();
		}
		else {
			SwingUtilities.invokeLater(cursorChange);
		}
	}


	private void updateButtons() {
		// Enables Delete if any table has at least one selected row; a null array and an empty
		// array both count as no selection.
		if( 
				(selectedWorkflowDefnIdxs != null && selectedWorkflowDefnIdxs.length != 0) ||
				(selectedWorkflowInstIdxs != null && selectedWorkflowInstIdxs.length != 0) ||
				(selectedWorkflowInterpIdxs != null && selectedWorkflowInterpIdxs.length != 0) 
		) {
			deleteButton.setEnabled(true);
		}
		else {
			deleteButton.setEnabled(false);
		}
	}
	
	
	private void initializeWorkflowDefnTable() {
		JTable table = workflowDefnTable;
		DefaultTableModel tableModel = null;
		// Sized from the table's current row and column counts, and isCellEditable returns false
		// so cells cannot be edited in place.
		tableModel = new DefaultTableModel(table.getRowCount(), table.getColumnCount()){
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		table.setModel(tableModel);
		
		// Notice the data is empty upon start
		setWorkflowDefnData(new Object [][] {});
		
		// Selecting definitions drives the instance table through workflowDefn_selectionChanged.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				workflowDefn_selectionChanged(e);
			}
		});
	}
	
	
	private void initializeWorkflowInstTable() {
		JTable table = workflowInstTable;
		DefaultTableModel tableModel = new DefaultTableModel(table.getRowCount(), table.getColumnCount()){
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		table.setModel(tableModel);
		
		// Notice the data is empty upon start
		setWorkflowInstData(new Object [][] {});
		
		// Selecting instances drives the interpreter table through workflowInst_selectionChanged.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				workflowInst_selectionChanged(e);
			}
		});
	}
	
	
	private void initializeWorkflowInterpTable() {
		JTable table = workflowInterpTable;
		DefaultTableModel tableModel = new DefaultTableModel(table.getRowCount(), table.getColumnCount()){
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		table.setModel(tableModel);
		
		// Notice the data is empty upon start
		setWorkflowInterpData(new Object [][] {});
		
		// Interpreter selection only affects the Delete button.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				workflowInterp_selectionChanged(e);
			}
		});
	}
	
	
	/**
	 * This function is used to update the data in the Workflow Definition table 
	 */
	public void setWorkflowDefnData(final Object[][] newData) {
		// Swing models are changed on the event thread, so the replacement is queued; queued calls
		// run in order, so a clear followed by a load ends showing the loaded rows.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				DefaultTableModel tableModel = (DefaultTableModel)WorkflowBrowserPanel.this.workflowDefnTable.getModel();
				// setDataVector also resets the column identifiers, which is why the headers are
				// passed on every call.
				tableModel.setDataVector(newData, workflowDefnTableColNames);
				WorkflowBrowserPanel.this.workflowDefnTable.validate();
				WorkflowBrowserPanel.this.workflowDefnTable.repaint();
			}
		});
	}
	
	
	/**
	 * This function is used to update the data in the Workflow Instance table 
	 */
	public void setWorkflowInstData(final Object[][] newData) {
		// Queued like setWorkflowDefnData, so the table may still show its old rows when this
		// method returns.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				DefaultTableModel tableModel = (DefaultTableModel)WorkflowBrowserPanel.this.workflowInstTable.getModel();
				tableModel.setDataVector(newData, workflowInstTableColNames);
				WorkflowBrowserPanel.this.workflowInstTable.validate();
				WorkflowBrowserPanel.this.workflowInstTable.repaint();
			}
		});
	}
	
	
	/**
	 * This function is used to update the data in the Workflow Interpreter table 
	 */
	public void setWorkflowInterpData(final Object[][] newData) {
		// Queued the same way, and reapplies all three interpreter headers along with the data.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				DefaultTableModel tableModel = (DefaultTableModel)WorkflowBrowserPanel.this.workflowInterpTable.getModel();
				tableModel.setDataVector(newData, workflowInterpTableColNames);
				WorkflowBrowserPanel.this.workflowInterpTable.validate();
				WorkflowBrowserPanel.this.workflowInterpTable.repaint();
			}
		});
	}
	
	
	/**
	 * The table empties later on the event thread, but the selection fields are nulled at once, so
	 * any loader called right after sees no selection.
	 */
	private void clearDefnTable() {
		setWorkflowDefnData(new Object [][] {});
		selectedWorkflowDefnIdxs = null;
		selectedWorkflowDefnInfoMapList = null;
	}
	
	
	private void clearInstTable() {
		setWorkflowInstData(new Object [][] {});
		selectedWorkflowInstIdxs = null;
		selectedWorkflowInstInfoMapList = null;
	}
	
	
	private void clearInterpTable() {
		setWorkflowInterpData(new Object [][] {});
		selectedWorkflowInterpIdxs = null;
		selectedWorkflowInterpInfoMapList = null;
	}
	

	/**
	 * Stores the workspace, builds a new dialog from the shared option pane titled with the
	 * workspace name, and shows it; a modal dialog blocks here until it is closed, and showing it
	 * fires componentShown, which loads the definitions.
	 */
	public void showDialog(Component parent, boolean modal, Workspace workspace) {

		try {
			this.workspace = workspace;
			// A null workspace gives the title '<unknown>' and, through the data getters, empty
			// tables; a RemoteException while reading the name is reported and no dialog is shown.
			String workspaceName = workspace == null ? "<unknown>" : workspace.getWorkspaceName();
			dialog = optionPane.createDialog(parent, "Workflows for workspace '" + workspaceName + "'");
			dialog.setModal(modal);
			// Recorded before the dialog is shown so setCursorBusy(false) can restore it.
			defaultCursor = dialog.getCursor();
			
			dialog.addComponentListener(new ComponentAdapter(){
				public void componentShown(ComponentEvent e){
					workflowBrowserShown(e);
				}
			});
		
			dialog.setResizable(true);
			dialog.setVisible(true);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}


    /**
     * Deletes the selected objects of one kind after confirmation, offers a forced delete when the
     * manager refuses, then reloads only the table of that kind.
     */
    private void deleteWorkflowObjects() {

    	try {
    		// Reread from the tables here, since a clear may have nulled the selection fields
    		// after the last selection event.
    		selectedWorkflowDefnIdxs = workflowDefnTable.getSelectedRows();
    		selectedWorkflowInstIdxs = workflowInstTable.getSelectedRows();
    		selectedWorkflowInterpIdxs = workflowInterpTable.getSelectedRows();

    		// only the most specific selection will be operated on
    		// the data to operate on, will be assumed by the selection made.
    		String objectType = "Unknown";
    		int[] selectedIndexes = (int[]) null;
    		ArrayList selectedInfoMapList = null;
    		String oidKey = null;
    		String nameKey = null;
    		// Interpreters take priority over instances, and instances over definitions; with two
    		// definitions and one interpreter selected, only that interpreter is deleted.
    		if (
    			selectedWorkflowInterpIdxs != null && selectedWorkflowInterpIdxs.length != 0
    		) {
    			objectType = WORKFLOW_INTERPRETER_SELECTED;
    			selectedIndexes = selectedWorkflowInterpIdxs;
    			selectedInfoMapList = selectedWorkflowInterpInfoMapList;
    			oidKey = "oid";
    			nameKey = "name";
    		}
    		else if (
    			selectedWorkflowInstIdxs != null && selectedWorkflowInstIdxs.length != 0
    		) {
    			objectType = WORKFLOW_INSTANCE_SELECTED;
    			selectedIndexes = selectedWorkflowInstIdxs;
    			selectedInfoMapList = selectedWorkflowInstInfoMapList;
    			oidKey = "oid";
    			nameKey = "name";
    		}
    		else  if (
    			selectedWorkflowDefnIdxs != null && selectedWorkflowDefnIdxs.length != 0
    		) {
    			objectType = WORKFLOW_SELECTED;
    			selectedIndexes = selectedWorkflowDefnIdxs;
    			selectedInfoMapList = selectedWorkflowDefnInfoMapList;
    			oidKey = "oid";
    			nameKey = "name";
    		}
    		else {
    			// Do nothing since nothing is selected!
    			return;
    		}
    		
    		// For two selected interpreters this reads "Deleting Workflow Interpreters cannot be
    		// undone." and asks about "the 2 selected Workflow Interpreter(s)".
    		Object[] message = {
    			"Deleting " + objectType + "s cannot be undone.", 
    			"Do you want to delete the " + 
    			selectedIndexes.length + " selected " + objectType + "(s)?"};
    		int response = JOptionPane.showConfirmDialog(
    				this, message, "Confirm Delete", JOptionPane.YES_NO_OPTION);
    		
    		if (response == JOptionPane.YES_OPTION) {
    			// A RemoteException here skips every deletion and goes to the outer handler.
    			WorkflowManager wm = workspace.getWorkflowManager();
    			for (int i = 0; i < selectedIndexes.length; i++) {
    				// Row indices work as list indices because the list was sorted and then turned
    				// into rows in the same order.
    				Map selectedMap = (Map)selectedInfoMapList.get(selectedIndexes[i]);
    				OID objectOID = (OID) selectedMap.get(oidKey);
    				String objectName = (String) selectedMap.get(nameKey);
    				boolean retry = true;
					// Each object is attempted until its removal succeeds, the user declines to
					// force it, or an error makes it skip.
					while(retry) {
						try {
    					if (objectType.equals(WORKFLOW_SELECTED)) {
    						wm.removeWorkflow(objectOID);
    					}
    					else if (objectType.equals(WORKFLOW_INSTANCE_SELECTED)) {
    						wm.removeWorkflowInstance(objectOID);
    					}
    					else if (objectType.equals(WORKFLOW_INTERPRETER_SELECTED)) {
    						wm.removeWorkflowInterpreter(objectOID);
    					}
    					// Reached only if the remove call returned normally.
    					retry = false;
						} 
						catch (java.rmi.RemoteException re) {
							Throwable cause = re.getCause();
							// Only a WorkflowManagerException cause carries the related object
							// needed to force the delete; any other cause is reported and the
							// object is skipped.
							if(!(cause instanceof WorkflowManagerException)) {
								// can't do anything with this exception
								// notify the user and move on!
								retry = false;
								// Shows the cause's message if there is a cause, otherwise the
								// RemoteException's own message.
								Object[] skipMessage = {
										"Cannot handle the following exception:",
										(cause != null ? cause : re).getMessage(),
										"Skipping the deletion of this object."
								};
								MessageHandler.information(
										this, skipMessage);
							}
							else {
								WorkflowManagerException wme = (WorkflowManagerException)cause;
								OID relatedObjectOID = wme.getRelatedObjectOID();
								// If the related OID is null, no abort happens, yet answering Yes
								// still leaves retry true and the removal runs again.
								Object relatedObject = relatedObjectOID == null ? null : relatedObjectOID.getObject();
								Object[] retryMessage = {
									"Cannot delete the " + objectType +
									" named '" + objectName + "' because:",
									wme.getMessage(),
									"Do you want to FORCE the deletion of the " + objectType + "?",
								};
								int subresponse = JOptionPane.showConfirmDialog(
										this, retryMessage, "Confirm Force Delete", JOptionPane.YES_NO_OPTION);
								if(subresponse == JOptionPane.YES_OPTION) {
									// Definitions and instances are unblocked by aborting a
									// related WorkflowInstance, interpreters by aborting a related
									// WorkflowInterpreter; after an abort returns, retry stays
									// true and the loop removes again.
									try {
										if (objectType.equals(WORKFLOW_SELECTED)) {
											// Abort the related workflow instance, then retry the deletion
											if(relatedObject instanceof WorkflowInstance) {
												((WorkflowInstance)relatedObject).abort("Aborted by a forced delete.");
											}
										}
										else if (objectType.equals(WORKFLOW_INSTANCE_SELECTED)) {
											// Abort the related workflow instance, then retry the deletion
											if(relatedObject instanceof WorkflowInstance) {
												((WorkflowInstance)relatedObject).abort("Aborted by a forced delete.");
											}
										}
										else if (objectType.equals(WORKFLOW_INTERPRETER_SELECTED)) {
											// Abort the related workflow interpreter, then retry the deletion
											if(relatedObject instanceof WorkflowInterpreter) {
												((WorkflowInterpreter)relatedObject).abort("Aborted by a forced delete.");
											}
										}
									}
									catch(Exception ex) {
										// A failed abort ends the attempts for this object and
										// moves on to the next one.
										Object[] failedMessage = {
												"Cannot force delete the " + objectType +
												" named '" + objectName + "' because:",
												ex.getMessage(),
												"Skipping the deletion of this object."
										};
										MessageHandler.information(
												this, failedMessage);
										retry = false;
									}
								}
								else {
									// Declining the force ends the attempts for this object and
									// moves on to the next one.
									retry = false;
								}
							}
						}
					}
    			}
    			// This block allows us to automatically "refresh" based on which table 
    			// contents changed!
    			if (objectType.equals(WORKFLOW_SELECTED)) {
    				// Runs even when some deletions were skipped; the return follows because
    				// exactly one type was handled.
    				workflowDefn_refresh();
    				return;
    			}
    			if (objectType.equals(WORKFLOW_INSTANCE_SELECTED)) {
    				workflowInst_refresh();
    				return;
    			}
    			if (objectType.equals(WORKFLOW_INTERPRETER_SELECTED)) {
    				workflowInterp_refresh();
    				return;
    			}
    		}
    	} catch (RemoteException ex) {
    		MessageHandler.error(this, ex);
    	}
	}
	
	/**
	 * Asks for another workspace through WorkspaceChooser, parented on the enclosing JFrame; a
	 * null result leaves everything as it was.
	 */
	private void changeWorkspace() {
		Workspace newWorkspace = WorkspaceChooser.openWorkspace((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this), "Select a new workspace to browse");
		if(newWorkspace == null) return;
		// Relies on Workspace.equals; an equal workspace only produces an information message.
		if(newWorkspace.equals(workspace)) {
			MessageHandler.information("The specified workspace is the same as the current workspace.");
			return;
		}
		
		// reload contents with appropriate info!
		workspace = newWorkspace;
		try {
			String workspaceName = workspace.getWorkspaceName();
			// Uses the dialog from the last showDialog call, the only place the Change Workspace
			// button appears.
			dialog.setTitle("Workflows for workspace '" + workspaceName + "'");
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}		
		
		// Reloading the definitions also clears the instance and interpreter tables.
		loadWorkflowDefnInfo();
	}
	
	
	/****************************/
	/* Begin Events and Helpers */
	/****************************/
	
	private void workflowBrowserShown(ComponentEvent e) {
		// Definitions reload every time the panel or its dialog is shown; the finally block
		// restores the cursor even if loading throws.
		try{
			setCursorBusy(true);
			loadWorkflowDefnInfo();
		} finally {
			setCursorBusy(false);
		}
	}
	
	
	private void workflowDefn_selectionChanged(ListSelectionEvent e) {
		
		// Skips the intermediate events fired while the user is still dragging a selection.
		if(e.getValueIsAdjusting()) return; 
		
		selectedWorkflowDefnIdxs = workflowDefnTable.getSelectedRows();
		// JTable reports no selection as an empty array, which takes the load path below and
		// yields empty instance and interpreter tables.
		if(selectedWorkflowDefnIdxs == null) {
			clearInstTable();		// remove all data from the Instances Table
			selectedWorkflowInstIdxs = null;
			selectedWorkflowInstInfoMapList = null;
			clearInterpTable(); 	// remove all data from the Interpreters Table
			selectedWorkflowInterpIdxs = null;
			selectedWorkflowInterpInfoMapList = null;
			return;
		}
		// Runs before loading so Delete reflects the new definition selection.
		updateButtons();
		
		try{
			setCursorBusy(true);
			// Loads the instances of every selected definition, which also clears the interpreter
			// table.
			loadWorkflowInstInfo();
		} finally {
			setCursorBusy(false);
		}
	}
	
	
	private void workflowInst_selectionChanged(ListSelectionEvent e) {
		
		if(e.getValueIsAdjusting()) return; 
		
		selectedWorkflowInstIdxs = workflowInstTable.getSelectedRows();
		if(selectedWorkflowInstIdxs == null) {
			clearInterpTable();		// remove all data from the Interpreters Table
			selectedWorkflowInterpIdxs = null;
			selectedWorkflowInterpInfoMapList = null;
			return;
		}
		updateButtons();
		
		try{
			setCursorBusy(true);
			// Loads the interpreters of every selected instance.
			loadWorkflowInterpInfo();
		} finally {
			setCursorBusy(false);
		}
	}
	
	
	private void workflowInterp_selectionChanged(ListSelectionEvent e) {
		
		if(e.getValueIsAdjusting()) return; 
		
		// Only the Delete button depends on this selection.
		selectedWorkflowInterpIdxs = workflowInterpTable.getSelectedRows();
		updateButtons();
	}
	
	
	/*************************/
	/* Workflow manager data */
	/*************************/
	
	/** These methods will communicate with the workflow manager in order to get
	 * 			the appropriate workflow data.
	 */

	public Collection getWorkflowDefinitionInfoMaps()	{
		// Returns an empty set when there is no workspace or after reporting a RemoteException, so
		// callers always get a collection to copy.
		Collection rtVal = Collections.EMPTY_SET;
		try
		{
			if(workspace == null){
				return rtVal;
			}
			WorkflowManager wm = workspace.getWorkflowManager();
			rtVal = wm.getWorkflowDefinitionInfoMaps();	
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
		return rtVal;
	}
	
	
	/**
	 * Same fallback as getWorkflowDefinitionInfoMaps, for the instances of one definition OID.
	 */
	public Collection getWorkflowInstanceInfoMaps(OID workflowOID)	{
		Collection rtVal = Collections.EMPTY_SET;
		try
		{
			if(workspace == null){
				return rtVal;
			}
			WorkflowManager wm = workspace.getWorkflowManager();
			rtVal = wm.getWorkflowInstanceInfoMaps(workflowOID);	
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
		return rtVal;
	}
	
	
	/**
	 * Same empty-set fallback, for the interpreters of one instance OID.
	 */
	public Collection getWorkflowInterpreterInfoMaps(OID workflowInstanceOID)	{
		Collection rtVal = Collections.EMPTY_SET;
		try
		{
			if(workspace == null){
				return rtVal;
			}
			WorkflowManager wm = workspace.getWorkflowManager();
			rtVal = wm.getWorkflowInterpreterInfoMaps(workflowInstanceOID);	
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
		return rtVal;
	}
	
	
	/*********************/
	/* Update Table Data */
	/*********************/
	
	Comparator infoMapComparator = new Comparator() {
		// Orders info maps by "name"; two names made of non-digits then digits with the same
		// prefix compare by number, so "Task9" comes before "Task10", which plain string order
		// would reverse. Any other pair compares as strings, and a pair that is not two HashMaps
		// gives -1.
		public int compare(Object o1, Object o2)
		{
			if(o1 instanceof HashMap && o2 instanceof HashMap) {
				HashMap map1 = (HashMap)o1;
				String name1 = (String) map1.get("name");
				
				HashMap map2 = (HashMap)o2;
				String  name2 = (String) map2.get("name");				
				
				// Needs at least one non-digit followed by at least one digit, so "Task10"
				// qualifies but "Task" and "10" do not.
				if (name1.matches("^[\\D]+[\\d]+$") && name2.matches("^[\\D]+[\\d]+$")) {
					// Splitting on digits leaves the prefix first; for example, "Task10" gives
					// "Task".
					String[] parts = name1.split("\\d");
					String prefix1 = new String(parts[0]);
					
					parts = name2.split("\\d");
					String prefix2 = new String(parts[0]);
					
					if (prefix1.equals(prefix2)) {
						// Splitting on non-digits leaves the number last; "Task10" gives empty
						// strings and then "10".
						parts = name1.split("\\D");
						int value1 = Integer.parseInt(parts[parts.length - 1]);
	
						parts = name2.split("\\D");
						int value2 = Integer.parseInt(parts[parts.length - 1]);
						
						// "Task9" against "Task10" gives 9 - 10 = -1.
						return(value1 - value2);
					}
				}
				
				return(name1.compareTo(name2));
			}
			return -1;
		}

		public boolean equals(Object obj)
		{
			// Any instance of this same anonymous class counts as equal.
			return getClass().isInstance(obj);
		}
	};
	
	/**
	 * Clears all three tables, fetches and sorts the definition maps, and shows one name per row
	 * in list order.
	 */
	private void loadWorkflowDefnInfo()
	{	
		//reset the maps list
		clearInterpTable();
		clearInstTable();
		clearDefnTable();
		// Copying into a list lets the fetched collection be sorted and indexed by row.
		selectedWorkflowDefnInfoMapList = new ArrayList(getWorkflowDefinitionInfoMaps()); 
		Collections.sort(selectedWorkflowDefnInfoMapList, infoMapComparator);
		
		Object[][] tblData = new Object[selectedWorkflowDefnInfoMapList.size()][workflowDefnTableColNames.length];
		int rowIdx = 0;
		for (Iterator itr = selectedWorkflowDefnInfoMapList.iterator(); itr.hasNext(); ) {
			Map workflowInfoMap = (Map)itr.next();
			String workflowName = "<unknown>";
			
			// A null map shows as "<unknown>".
			if(workflowInfoMap != null) {	
				workflowName = (String) workflowInfoMap.get("name");
			}
			
			tblData[rowIdx++][0] = workflowName;
		}
		setWorkflowDefnData(tblData);
	}
	

	/**
	 * Rebuilds the instance list from every selected definition and shows it; nothing loads while
	 * the definition selection is null.
	 */
	private void loadWorkflowInstInfo()
	{	
		//reset the maps list
		clearInterpTable();
		// Also nulls the instance selection, so interpreters stay empty until the user selects
		// instances again.
		clearInstTable();
		if (selectedWorkflowDefnIdxs == null) {
			return;
		}
		else {
			selectedWorkflowInstInfoMapList = new ArrayList(); 
			for (int i = 0; i < selectedWorkflowDefnIdxs.length; i++) {
				// The selected row index is used directly as an index into the definition list.
				Map selectedWorkflowDefinitionMap = (Map) selectedWorkflowDefnInfoMapList.get(selectedWorkflowDefnIdxs[i]);
				OID workflowOID =  (OID)selectedWorkflowDefinitionMap.get("oid");
				Collection infoMapList = new ArrayList(getWorkflowInstanceInfoMaps(workflowOID));
				selectedWorkflowInstInfoMapList.addAll(infoMapList);
			}
			// Instances of all selected definitions are merged and sorted together, so rows are
			// ordered by name rather than grouped by definition.
			Collections.sort(selectedWorkflowInstInfoMapList, infoMapComparator);
		}
		
		Object[][] tblData = new Object[selectedWorkflowInstInfoMapList.size()][workflowInstTableColNames.length];
		int rowIdx = 0;
		for (Iterator itr = selectedWorkflowInstInfoMapList.iterator(); itr.hasNext(); ) {
			Map workflowInfoMap = (Map)itr.next();
			String workflowInstanceName = "<unknown>";
			String workflowInstanceState = "<unknown>";
			
			if(workflowInfoMap != null) {		
				workflowInstanceName = (String) workflowInfoMap.get("name");
				workflowInstanceState = (String) workflowInfoMap.get("state");
			}
			
			tblData[rowIdx][0] = workflowInstanceName;
			tblData[rowIdx][1] = workflowInstanceState;
			rowIdx++;
		}
		setWorkflowInstData(tblData);
	}
	
	
	/**
	 * Both selections must be present; right after clearInstTable the instance selection is null,
	 * and this returns with an empty table.
	 */
	private void loadWorkflowInterpInfo()
	{	
		//reset the interp maps list
		clearInterpTable();
		if (selectedWorkflowDefnIdxs == null || selectedWorkflowInstIdxs == null) {
			return;
		}
		else {
			selectedWorkflowInterpInfoMapList = new ArrayList(); 
			for (int i = 0; i < selectedWorkflowInstIdxs.length; i++) {
				Map selectedWorkflowInstanceMap = (Map) selectedWorkflowInstInfoMapList.get(selectedWorkflowInstIdxs[i]);
				OID workflowInstanceOID =  (OID)selectedWorkflowInstanceMap.get("oid");
				Collection infoMapList = new ArrayList(getWorkflowInterpreterInfoMaps(workflowInstanceOID));
				selectedWorkflowInterpInfoMapList.addAll(infoMapList);
			}
			Collections.sort(selectedWorkflowInterpInfoMapList, infoMapComparator);
		}
		
		Object[][] tblData = new Object[selectedWorkflowInterpInfoMapList.size()][workflowInterpTableColNames.length];
		int rowIdx = 0;
		for (Iterator itr = selectedWorkflowInterpInfoMapList.iterator(); itr.hasNext(); ) {
			Map workflowInfoMap = (Map)itr.next();
			// Unlike the other tables, a null map here shows as empty cells.
			String workflowInterpreterName = "";
			String workflowInterpreterNodeName = "";
			String workflowInterpreterState = "";
			
			if(workflowInfoMap != null) {				
				workflowInterpreterName = (String) workflowInfoMap.get("name");
				workflowInterpreterNodeName = (String) workflowInfoMap.get("nodeName");
				workflowInterpreterState = (String) workflowInfoMap.get("state");
			}
			
			tblData[rowIdx][0] = workflowInterpreterName;
			tblData[rowIdx][1] = workflowInterpreterNodeName;
			tblData[rowIdx][2] = workflowInterpreterState;
			rowIdx++;
		}
		setWorkflowInterpData(tblData);
	}
	
	
	/****************************/
	/* Table refresh helpers	*/
	/****************************/
	
	private void workflowDefn_refresh() {
		// Reload after definitions were deleted; the lower tables are cleared here and again
		// inside loadWorkflowDefnInfo.
		clearInterpTable();
		clearInstTable();
		
		try {
			setCursorBusy(true);
			loadWorkflowDefnInfo();
		} finally {
			setCursorBusy(false);
		}
	}
	
	
	private void workflowInst_refresh() {
		// Reload after instances were deleted, reusing the definition selection captured by
		// deleteWorkflowObjects.
		clearInterpTable();
		
		try {
			setCursorBusy(true);
			loadWorkflowInstInfo();
		} finally {
			setCursorBusy(false);
		}
	}	
	
	
	private void workflowInterp_refresh() {
		
		try {
			setCursorBusy(true);
			// Reload after interpreters were deleted, for the instance rows captured by
			// deleteWorkflowObjects.
			loadWorkflowInterpInfo();
		} finally {
			setCursorBusy(false);
		}
	}
}
