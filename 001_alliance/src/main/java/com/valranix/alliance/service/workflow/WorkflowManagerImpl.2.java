package com.valranix.alliance.service.workflow;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.MessageHandler;
import java.io.Serializable;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Workflow manager built on WorkspaceManagerImpl that also listens for workflow instance state
 * changes. initializeWorkflowNodes removes any existing built-in node categories and adds them
 * again, so running it twice replaces them rather than adding them a second time, as long as each
 * removal succeeds.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements 
		WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {

	/**
	 * This method initializes the workflow node palettes and returns the number of errors encountered.
	 */
	public int initializeWorkflowNodes () throws WorkflowManagerException {
		// Each failed category removal or node addition adds one. With 33 node additions and up to
		// 3 removals, the result ranges from 0 to 36. Failures in setDeletable or in the category
		// additions are not counted; they run outside any try, so they end the method instead.
		int numberErrors = 0;     // count the number of errors
		
		//
		// Control Flow Workflow Nodes
		//
		if ( workflowNodeCategoryExists (BUILT_IN_NODE_CATEGORY_NAMES[0]) ) {
			// BUILT_IN_NODE_CATEGORY_NAMES must hold at least three names, because indexes 0 to 2
			// select the three categories handled here. The category is fetched only after the
			// existence check has reported it present.
			WorkflowNodeCategory wnc = getWorkflowNodeCategory (BUILT_IN_NODE_CATEGORY_NAMES[0]);
			// The category is set deletable before it is removed. This call is outside the try, so
			// an exception from it ends the method rather than being counted.
			wnc.setDeletable ( true );

			MessageHandler.debug (100, "Removing 'Control Flow' Workflow Node Category...");
			try {
				// If removal fails, the error is logged and counted, and the category is still
				// added again below.
				removeWorkflowNodeCategory ( BUILT_IN_NODE_CATEGORY_NAMES[0] );
				
			} catch ( Exception e ) {
				MessageHandler.error ( e );
				numberErrors ++;
			}
		}

		// Control Flow Workflow Nodes
		ClassLoader cl = getClass().getClassLoader();
		URL imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_control_flow_category-16x16.gif");
		// ClassLoader.getResource takes a path without a leading slash and returns null when the
		// image is not on the classpath. The icon is then null rather than an error, and the
		// category is still added.
		Icon icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
		// Unlike the node additions, this call is not inside a try. An exception here leaves the
		// method before any Control Flow node is added, and the later categories are never
		// rebuilt. The new category gets false as its last argument, whereas the old one was set
		// deletable just before it was removed.
		addWorkflowNodeCategory ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
									icon,
									"Control Flow Workflow Nodes",
									false );

		// Add a workflow 'Start' node
		try {
			// imageURL and icon are reassigned in every block, so a missing image gives a null
			// icon and never the icon from the block before.
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_start-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Activity classes are given as fully qualified names in strings, so the compiler does
			// not check that they exist. A problem with them shows up here only if addWorkflowNode
			// throws, and then it is logged and counted. Nodes with no body activities pass null
			// rather than an empty list.
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Start",
								"Adds a Start node (to start a workflow) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.StartActivityImpl",
								"com.valranix.alliance.component.workflow.activity.SingleExitActivityImpl",
								null );
		} catch ( Exception e ) {
			// Each node has its own try, so one failed node is logged and counted and the
			// remaining nodes are still added.
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Finish' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_finish-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Finish",
								"Adds a Finish node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.SingleEnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.FinishActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Exception' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_exception-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Uses the same first activity class as the Start node; only the second class differs.
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Exception",
								"Adds an Exception node (to start an exception handler) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.StartActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Goto' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_goto-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Goto",
								"Adds a Goto node (to transfer the point of execution) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.GotoActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Subworkflow' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_subworkflow-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Each node builds a fresh list, so body activities from one node never carry into
			// another.
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.SubWorkflowActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Subworkflow",
								"Adds a Subworkflow node (to execute a workflow in place of a node) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Change Workspace' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_change_workspace-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Same activity classes and the same null body as the Process node. The two differ
			// only in name, description, icon and category.
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Change Workspace",
								"Adds a Change Workspace node (to preform user-specified activities) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Switch' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_switch-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Switch",
								"Adds a Switch node (to permit a conditional execution branch) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.SwitchActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Merge' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_merge-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Merge",
								"Adds a Merge node (to recombine the results of a Switch) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.MergeActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Fork' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_fork-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Fork",
								"Adds a Fork node (to enable parallel execution) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ForkActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Join' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_join-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Join",
								"Adds a Join node (to reconsile parallel execution) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.JoinActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Repeat' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_loop-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Repeat",
								"Adds a Repeat node (to sequentially or concurrently repeat one of more activities or nodes to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.RepeatActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Test Compare' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_equals-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Test Compare",
								"Adds a node that branches based on comparing two values for comparison",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.CompareExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Wait' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_wait-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.WaitActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Wait",
								"Adds a Wait node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Stop' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_stop-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Stop and Abort share FinishActivityImpl with the Finish node. They differ from it
			// and from each other in the single body activity they carry.
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.StopActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Stop",
								"Adds a Stop node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.FinishActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Abort' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_abort-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.AbortActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Abort",
								"Adds a Abort node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.FinishActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		//
		// Process Workflow Nodes
		//
		if ( workflowNodeCategoryExists (BUILT_IN_NODE_CATEGORY_NAMES[1]) ) {
			// Same sequence as for the Control Flow category: set deletable, then remove, counting
			// a failed removal.
			WorkflowNodeCategory wnc = getWorkflowNodeCategory (BUILT_IN_NODE_CATEGORY_NAMES[1]);
			wnc.setDeletable (true);
			
			MessageHandler.debug (100, "Removing 'Basic Processes' Workflow Node Category...");
			try {
				removeWorkflowNodeCategory ( BUILT_IN_NODE_CATEGORY_NAMES[1] );
				
			} catch ( Exception e ) {
				MessageHandler.error ( e );
				numberErrors ++;
			}
		}

		// Process Workflow Nodes
		imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_process_category-16x16.gif");
		icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
		// Also outside any try, so a failure here skips all Process and Database setup. Category
		// icons use the 16x16 images and node icons the 32x32 ones.
		addWorkflowNodeCategory ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
									icon,
									"Basic Process Workflow Nodes",
									false );

		// Add a workflow 'Process' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_process-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Process",
								"Adds a Process node (to preform user-specified activities) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Select File' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_choose_file-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.SelectFileActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Select File",
								"Adds a Select File node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Show File Contents' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_view_text_file-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			// Vector keeps insertion order, so the text file property step is listed before the
			// show step.
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.SetPropertyFromTextFileActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.ShowTextActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Show File Contents",
								"Adds a Show File Contents node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Inform User' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_inform-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.InformActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Inform User",
								"Adds a Inform User node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Prompt User' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_prompt-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.PromptActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Prompt User",
								"Adds a Prompt User node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Provide List to User' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_choice-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.ChoiceActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Provide List to User",
								"Adds a select from list node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Confirm with User' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_confirm-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.ConfirmActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Confirm with User",
								"Adds a Confirm with User node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Run Program' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_execute-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.ExecActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Run Program",
								"Adds a Run Program node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Send Email' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_email-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.SendEmailActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
								"Send Email",
								"Adds a Send Email node to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		//
		// Database Workflow Nodes
		//
		if ( workflowNodeCategoryExists (BUILT_IN_NODE_CATEGORY_NAMES[2]) ) {
			// Same sequence as for the other categories: set deletable, then remove, counting a
			// failed removal.
			WorkflowNodeCategory wnc = getWorkflowNodeCategory (BUILT_IN_NODE_CATEGORY_NAMES[2]);
			wnc.setDeletable (true);
			
			MessageHandler.debug (100, "Removing 'Database' Workflow Node Category...");
			try {
				removeWorkflowNodeCategory ( BUILT_IN_NODE_CATEGORY_NAMES[2] );
				
			} catch ( Exception e ) {
				MessageHandler.error ( e );
				numberErrors ++;
			}
		}

		// Database Workflow Nodes
		imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbnodes-16x16.gif");
		icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
		// Outside any try, like the other category additions, so a failure here ends the method
		// before any Database node is added.
		addWorkflowNodeCategory ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
									icon,
									"Database Workflow Nodes",
									false );

		// Add a workflow 'Database Connect' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbconnect-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBConnectActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Connect",
								"Creates a database connection via a database URL and places it in the property named via the property 'connectionProperty'.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database DataSource Connect' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbdsconnect-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBDSConnectActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database DataSource Connect",
								"Creates a database connection via a datasource name and places it in the property named via the property 'connectionProperty'.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Close' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbclose-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBCloseActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Close",
								"Closes the database connection saved in the property named in the activity property 'connectionProperty'.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Commit' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbcommit-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBCommitActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Commit",
								"Manually commits the current database transaction.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Rollback' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbrollback-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBRollbackActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Rollback",
								"Manually aborts the current database transaction.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Execute' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbexecute-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBExecuteActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Execute",
								"Creates an SQL statement and executes it.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Query' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbquery-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBExecuteQueryActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Query",
								"Creates an SQL query statement, executes a query and places the results in a SQL ResultSet.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Query Iterator' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbiter-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBResultSetActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Query Iterator",
								"Iterates over the ResultSet generated by an SQL Database Query.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Database Connect/Execute/Commit/Close' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_dbone-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			List<String> bodyActivities = new Vector<String>();
			// Vector keeps insertion order, so the list hands over Connect, Execute, Commit, Close
			// in that sequence, matching the node name. Reordering these adds changes that
			// sequence.
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBConnectActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBExecuteActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBCommitActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBCloseActivityImpl" );
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[2], 
								"Database Connect/Execute/Commit/Close",
								"Performs single database operation: Connection, Execute, Commit and Close.",
								icon,
								"com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
								"com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
								bodyActivities );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}


		// Zero means every removal and node addition completed without an exception. It does not
		// report missing icons, which only leave the icon null.
		return numberErrors;
	}
}
