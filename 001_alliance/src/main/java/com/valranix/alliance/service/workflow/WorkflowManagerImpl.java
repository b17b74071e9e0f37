package com.valranix.alliance.service.workflow;
import com.valranix.alliance.component.accessor.WorkflowManagerListenerAccessorImpl;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.service.license.LicenseType;
import com.valranix.alliance.service.license.ValraNixLicenseInfo;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.service.license.event.LicenseViolationException;
import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.object.ManagedImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManagerImpl;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.event.EventListenerList;

/**
 * This class implements a Workflow Manager.
 *
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {

	/**
	 * A fixed value keeps serialized managers readable after the class changes. Change it only
	 * when the serialized form becomes incompatible.
	 */
	static final long serialVersionUID = 8177429226394967142L;

	private int versionID = 1;

	// product information returned by getProductInfo()
	static final AllianceProductInfo productInfo = new AllianceProductInfo() {

		// The anonymous product-info subclass needs its own serialVersionUID because it is
		// serializable too.
		private static final long serialVersionUID = 0L;

		{
			// The productID is also the product key of the license built when the class is loaded,
			// and it appears in that block's error message.
			productID = "allianceworkflowsvc";
			productName = "Nouveau Alliance Workflow Service";
			shortProductName = "Nouveau Alliance Workflow Service";
			productURLString = "http://www.workflow-vendor.example/products/workflowsvc";
		}
	};

	protected AllianceDoubleHashMap<String, OID<Workflow>> workflowNameToWorkflowOIDMap;
	protected Map<String, Set<OID<Workflow>>> workflowClassificationNameToWorkflowOIDsMap;
	protected Map<OID<Workflow>, Map<String, OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap;
	protected Map<OID<Workflow>, Set<OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceOIDsMap;
	/**
	 * The counter starts at 1, not 0.
	 */
	protected long workflowCount = 1;
	/**
	 * The key is a raw OID, unlike the typed OID keys of the other maps.
	 */
	protected Map<OID, Integer> workflowOIDToWorkflowInstanceCount;

	// managers and their listeners
	protected BreakPointManagerImpl breakPointManager = null;

	// collections of workflow instance objects
	protected Set<OID<WorkflowInstance>> activeWorkflowInstances;

	// Workflow Manager listeners
	protected WorkflowManagerListenerAccessorImpl workflowManagerListenerAccessor;

	// WorkflowManagerInstanceStateChangeProxy OID
	protected OID workflowManagerInstanceStateChangeProxyOID;

	// WorkflowManagerNodePropertyChangeProxy OID
	protected OID workflowManagerNodePropertyChangeProxyOID;

	// Map of Workflow Activity Categories
	protected Map<String, WorkflowActivityCategory> workflowActivityCategoryNameToWorkflowActivityCategoryMap;
	protected Map<WorkflowActivityCategory, List<ActivityInfo>> workflowActivityCategoryToWorkflowActivityInfoListMap;

	// Map of Workflow Node Categories
	protected Map<String, WorkflowNodeCategory> workflowNodeCategoryNameToWorkflowNodeCategoryMap;
	protected Map<WorkflowNodeCategory, List<OID<WorkflowNode>>> workflowNodeCategoryToWorkflowNodeOIDListMap;

	// event listener list
	protected transient EventListenerList listenerList = new EventListenerList();

	static {

		// validate the license via an embedded call to the Workspace Server
		WorkspaceServerImpl server = WorkspaceServerImpl.getWorkspaceServer();

		// get the workspace server's license
		License license = new License(productInfo.getProductID(), server.getLicense());

		// add in the workspace ID that is being run on
		license.setWorkspaceServerID(server.getWorkspaceServerID());

		// add in the current product version
		license.setVersion(productInfo.getProductVersion());

		// validate the license
		try {
			// This block runs once when the class is loaded, before any manager exists, and it
			// needs the workspace server to be reachable then. Only LicenseValidationException is
			// caught. Any other exception here becomes an ExceptionInInitializerError, and the
			// class cannot be used after that.
			LicenseManager.validateLicense("ValraNix", license, ValraNixLicenseInfo.key, true);

			// print the license details to the debug log
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The license text is captured in memory so it can go to the debug log as one message.
			license.printLicense(new PrintStream(bos));
			MessageHandler.debug(99, bos.toString());
		} catch (LicenseValidationException ex) {
			// A failed validation is only logged. Class loading still completes and managers can
			// still be created.
			MessageHandler.error(ex, new StringBuilder("Error validating license for ").append(productInfo.getProductID()).toString());
		}
	}

	/**
	 * Provide product information back for display by the user interface.
	 *
	 * @return AllianceProductInfo object associated with this service manager
	 */
	@Override
	public AllianceProductInfo getProductInfo() {
		// This is the shared static instance, so every manager returns the same object.
		return productInfo;
	}

	/**
	 * Handle the Workflow Instance state change event callback operation for proxy.
	 *
	 */
	protected static class WorkflowManagerInstanceStateChangeProxy extends ManagedImpl implements WorkflowInstanceStateChangeListener {

		static final long serialVersionUID = -7044874967280203036L;

		/**
		 * Forward a Workflow Instance state change event to the workspace's Workflow Manager.
		 *
		 * @param evt
		 * 		WorkflowInstanceStateChangeEvent
		 */
		@Override
		public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent evt) {
			try {
				// The proxy keeps no reference to the manager. It looks up the workspace's manager
				// each time an event arrives. If that manager is not a WorkflowManagerImpl, the
				// cast throws ClassCastException, which is not caught here.
				WorkflowManagerImpl wm = (WorkflowManagerImpl) (getWorkspace().getWorkflowManager());
				wm.workflowInstanceStateChanged(evt);
			} catch (RemoteException ex) {
				// A RemoteException is logged and the event is dropped. It is never passed back to
				// the object that fired it.
				MessageHandler.error(ex);
			}
		}
	}

	/**
	 * Handle the Workflow Node property change event callback operation for proxy.
	 *
	 */
	public static class WorkflowManagerNodePropertyChangeProxy extends ManagedImpl implements Managed, PropertyChangeListener {

		static final long serialVersionUID = 2273737785641963435L;

		/**
		 * Handle a property change event of the Workflow Node's properties.
		 *
		 * @param evt
		 * 		PropertyChangeEvent
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			try {
				// As with the state-change proxy, the manager is looked up from the workspace for
				// each event, and the cast requires a WorkflowManagerImpl.
				WorkflowManagerImpl wm = (WorkflowManagerImpl) (getWorkspace().getWorkflowManager());
				wm.workflowNodePropertyChange(evt);
			} catch (RemoteException ex) {
				// A RemoteException is logged and the property change is dropped, so the node's
				// listener chain is not interrupted.
				MessageHandler.error(ex);
			}
		}
	}

	/**
	 * Class to hold the parameters for an Activity.
	 *
	 */
	public static class ActivityRecord {
		/**
		 * These fields are public and mutable. Every record in the activity table sets all four
		 * through the constructor.
		 */
		public String name = null;
		public String className = null;
		public String description = null;
		/**
		 * This is a category name, not a category object. It must match a name in the categories
		 * table for the activity to be filed.
		 */
		public String category = null;

		/**
		 * @param name
		 * 		activity name
		 * @param className
		 * 		fully qualified activity class name
		 * @param description
		 * 		activity description
		 * @param category
		 * 		name of the Workflow Activity Category
		 */
		public ActivityRecord(final String name, final String className, final String description, final String category) {
			this.name = name;
			this.className = className;
			this.description = description;
			this.category = category;
		}
	}

	/**
	 * Constructor.
	 *
	 * @param workspace
	 * 			  WorkspaceImpl
	 * @throws RemoteException
	 */
	public WorkflowManagerImpl(final WorkspaceImpl workspace) throws RemoteException {
		// The constructor only delegates to the workspace manager constructor. The license check
		// has already happened when the class was loaded.
		super(workspace);
	}

	/**
	 * Check the license and see if the operation associated with the specified OID is authorized.
	 *
	 * @param anOID
	 * 		  - OID used to check if the license matches this workspace (local or remote)
	 * @throws WorkflowManagerException
	 */
	protected void checkLicense(final OID anOID) throws WorkflowManagerException {

		// The license is fetched on every call, so the check follows the current license type.
		License license = getLicense();

		// is this a Personal License?
		if (LicenseType.personal.equals(license.getLicenseType())) {
			// are we dealing with a non-local WorkflowManager?
			if (!getWorkspaceID().equals(anOID.getObjectWorkspaceID())) {
				// Only personal licenses reach this check. Any other license type allows an OID
				// from any workspace. The violation is kept as the cause so callers can tell a
				// license refusal from other manager errors. A null anOID throws
				// NullPointerException, but only under a personal license.
				throw new WorkflowManagerException("Unable to complete operation due to license violation", new LicenseViolationException(license, "Remote operation not supported for Personal Workflow Manager license"));
			}
		}
	}

	/**
	 * Initializes the workflow activities and workflow nodes.
	 *
	 */
	@Override
	public void initialize() throws RemoteException {

		// initialize the Workflow Activities
		initializeWorkflowActivities();

		// initialize the workflow nodes
		initializeWorkflowNodes();
	}

	/**
	 * This method initializes the workflow activities in this workflow manager.
	 *
	 * @return number of errors
	 * @throws WorkflowManagerException
	 */
	public int initializeWorkflowActivities() throws WorkflowManagerException {

		// This counts activities that could not be installed or categorized. Category setup
		// failures are not counted: they propagate as exceptions.
		int numberErrors = 0;

		// Workflow Activity Categories and their descriptions
		String categories[][] = { { "User Interface", "Workflow Activities that present a user interface." },
								  { "Database", "Workflow Activities that interact with a Database via JDBC" },
								  { "Document", "Workflow Activities that interact with the Document Manager" },
								  { "Property", "Workflow Activities that set/change/get properties." },
								  { "Topology", "Workflow Activities that determine the traversal of a workflow." },
								  { "Process", "Workflow Activities that perform some process." },
								  { "External", "Workflow Activities that interact with the native operating system." } };

		// Workflow Activities and their descriptions
		ActivityRecord activities[] = {

										// User Interface
										new ActivityRecord("Inform Activity", "com.valranix.alliance.component.workflow.activity.InformActivityImpl",
											"Displays a information dialog on the server (used in testing).", "User Interface"),
										new ActivityRecord("Prompt Activity", "com.valranix.alliance.component.workflow.activity.PromptActivityImpl",
											"Displays a prompt dialog on the server for inputting text (used in testing).", "User Interface"),
										new ActivityRecord("Choice Activity", "com.valranix.alliance.component.workflow.activity.ChoiceActivityImpl",
											"Displays a list dialog on the server for selecting options (used in testing).", "User Interface"),
										new ActivityRecord("Confirm Activity", "com.valranix.alliance.component.workflow.activity.ConfirmActivityImpl",
											"Displays a confirm dialog on the server (used in testing).", "User Interface"),
										new ActivityRecord("Show Text Activity", "com.valranix.alliance.component.workflow.activity.ShowTextActivityImpl",
											"Displays a dialog with the contents of the specified String property.", "User Interface"),
										new ActivityRecord("Select File Activity", "com.valranix.alliance.component.workflow.activity.SelectFileActivityImpl",
											"Displays a file dialog to allow you to select a file.", "User Interface"),

										// Database
										new ActivityRecord("Database Connect Activity", "com.valranix.alliance.component.workflow.activity.DBConnectActivityImpl",
											"Creates a connection to the specified database with the given connection URL. The resulting connection is stored in the property named in connectionProperty.", "Database"),
										new ActivityRecord("Database Data Source Connect Activity", "com.valranix.alliance.component.workflow.activity.DBDSConnectActivityImpl",
											"Creates a connection to the specified database with the given Data Source name. The resulting connection is stored in the property named in connectionProperty.", "Database"),
										new ActivityRecord("Database Close Activity", "com.valranix.alliance.component.workflow.activity.DBCloseActivityImpl",
											"Closes the database connection. The connection is stored in the property named in connectionProperty.", "Database"),
										new ActivityRecord("Database Commit Activity", "com.valranix.alliance.component.workflow.activity.DBCommitActivityImpl",
											"Manually commits the current database transaction. The connection is stored in the property named in connectionProperty.", "Database"),
										new ActivityRecord("Database Rollback Activity", "com.valranix.alliance.component.workflow.activity.DBRollbackActivityImpl",
											"Manually aborts the current database transaction. The connection is stored in the property named in connectionProperty.", "Database"),
										new ActivityRecord("Database Statement Create and Execute Activity", "com.valranix.alliance.component.workflow.activity.DBExecuteActivityImpl",
											"Creates and executes the SQL statement specified in the activity property executeString.", "Database"),
										new ActivityRecord("Database Statement Create and ExecuteQuery Activity", "com.valranix.alliance.component.workflow.activity.DBExecuteQueryActivityImpl",
											"Creates and executes the SQL QUERY statement specified in the activity property executeString and places the results in the ResultsSet property referenced by the activity property resultSetProperty.", "Database"),
										new ActivityRecord("Database Query Results Activity", "com.valranix.alliance.component.workflow.activity.DBResultSetActivityImpl",
											"Iterates over the contents of the ResultsSet property referenced by the activity property resultSetProperty, setting the properties named in the activity property resultSetPropertyNames.", "Database"),
										new ActivityRecord("Database Generate Report Activity", "com.valranix.alliance.component.workflow.activity.DBGenerateReportActivityImpl",
											"Generates an SQL Select Report, based on supplied query and report format properties.", "Database"),
										new ActivityRecord("Database Generate DateTime String Activity", "com.valranix.alliance.component.workflow.activity.DBGenerateCurrentDateTimeStringActivityImpl",
											"Generates an SQL DateTime String, based on the current time, suitable for an INSERT command.", "Database"),
										new ActivityRecord("Database Get Named Field For Field Activity", "com.valranix.alliance.component.workflow.activity.DBGetNamedFieldForFieldActivityImpl",
											"An SQL Query that when given a field name for a given table, it locates the value for another field.", "Database"),

										// Document
										new ActivityRecord("Document Retrieve Activity", "com.valranix.alliance.component.workflow.activity.DocumentRetrieveActivityImpl",
											"Retrieves an external URL of a document in the Nouveau Alliance Document Manager, by providing the OID (String) of the document.", "Document"),
										new ActivityRecord("Document Store Activity", "com.valranix.alliance.component.workflow.activity.DocumentStoreActivityImpl",
											"Stores the given remote file as a document in the Nouveau Alliance Document Manager, returning the OID (String) of the new document.", "Document"),

										// Property
										new ActivityRecord("Replace String Activity", "com.valranix.alliance.component.workflow.activity.ReplaceStringActivityImpl",
											"Replaces the specified string.", "Property"),
										new ActivityRecord("Set Property Activity", "com.valranix.alliance.component.workflow.activity.SetPropertyActivityImpl",
											"Sets the specified property.", "Property"),
										new ActivityRecord("Substitute Activity", "com.valranix.alliance.component.workflow.activity.SubstituteActivityImpl",
											"Subtitutes a collection of properties at once.", "Property"),
										new ActivityRecord("Compare Activity", "com.valranix.alliance.component.workflow.activity.CompareActivityImpl",
											"Compares two values and skips activities based upon the comparison.", "Property"),
										new ActivityRecord("Get the Current Properties Activity", "com.valranix.alliance.component.workflow.activity.GetPropertySettingsActivityImpl",
											"Gets the property settings for a given scope string and deposits the results in a given property (or to stdout if the property is null).", "Property"),
										new ActivityRecord("Set Property from Text File Contents Activity", "com.valranix.alliance.component.workflow.activity.SetPropertyFromTextFileActivityImpl",
											"Reads a given text file and deposits its contents into a given property.", "Property"),

										// Topology
										new ActivityRecord("Enter Activity", "com.valranix.alliance.component.workflow.activity.EnterActivityImpl",
											"Handles the transition from the previous node(s) (merge and join).", "Topology"),
										new ActivityRecord("Single Enter Activity", "com.valranix.alliance.component.workflow.activity.SingleEnterActivityImpl",
											"Handles the transition from the previous node.", "Topology"),
										new ActivityRecord("Exit Activity", "com.valranix.alliance.component.workflow.activity.ExitActivityImpl",
											"Handles the transition to the next node(s) (switch and fork).", "Topology"),
										new ActivityRecord("Single Exit Activity", "com.valranix.alliance.component.workflow.activity.SingleExitActivityImpl",
											"Handles the transition to the next node.", "Topology"),
										new ActivityRecord("Finish Activity", "com.valranix.alliance.component.workflow.activity.FinishActivityImpl",
											"Handles the termination topology of a workflow.", "Topology"),
										new ActivityRecord("Goto Activity", "com.valranix.alliance.component.workflow.activity.GotoActivityImpl",
											"Handles the direct navigation to a specific node.", "Topology"),
										new ActivityRecord("Fork Activity", "com.valranix.alliance.component.workflow.activity.ForkActivityImpl",
											"Creates parallel tracks of execution.", "Topology"),
										new ActivityRecord("Join Activity", "com.valranix.alliance.component.workflow.activity.JoinActivityImpl",
											"Waits for (AND) recombines parallel tracks of execution.", "Topology"),
										new ActivityRecord("Merge Activity", "com.valranix.alliance.component.workflow.activity.MergeActivityImpl",
											"Recombines (OR) switches the track of execution.", "Topology"),
										new ActivityRecord("Start Activity", "com.valranix.alliance.component.workflow.activity.StartActivityImpl",
											"Handles the start topology of a workflow.", "Topology"),
										new ActivityRecord("Sub-Workflow Activity", "com.valranix.alliance.component.workflow.activity.SubWorkflowActivityImpl",
											"Inserts a sub-workflow into the workflow topology.", "Topology"),
										new ActivityRecord("Switch Activity", "com.valranix.alliance.component.workflow.activity.SwitchActivityImpl",
											"Handles the branch toplogy logic.", "Topology"),
										new ActivityRecord("Compare Exit Activity", "com.valranix.alliance.component.workflow.activity.CompareExitActivityImpl",
											"Compares values to determine switch logic.", "Topology"),
										new ActivityRecord("Wait Activity", "com.valranix.alliance.component.workflow.activity.WaitActivityImpl",
											"Waits for a triggering event of a timeout.", "Topology"),
										new ActivityRecord("Repeat Activity", "com.valranix.alliance.component.workflow.activity.RepeatActivityImpl",
											"Repeats a given block of nodes a given number of times, sequentially or concurrently.", "Topology"),
										new ActivityRecord("Throw Exception Activity", "com.valranix.alliance.component.workflow.activity.ThrowExceptionActivityImpl",
											"Throws a new exception or rethrows an existing one.", "Topology"),
										new ActivityRecord("Stop Interpreter Activity", "com.valranix.alliance.component.workflow.activity.StopActivityImpl",
											"Stops and completes the execution of the current interpreter.", "Topology"),
										new ActivityRecord("Abort Interpreter Activity", "com.valranix.alliance.component.workflow.activity.AbortActivityImpl",
											"Aborts the execution of the current interpreter.", "Topology"),

										// External
										new ActivityRecord("Execute Activity", "com.valranix.alliance.component.workflow.activity.ExecActivityImpl",
											"Executes a system command.", "External"),
										new ActivityRecord("Email Activity", "com.valranix.alliance.component.workflow.activity.SendEmailActivityImpl",
											"Sends SMTP-based email to one recipient.", "External"),

										// Process
										new ActivityRecord("Execute Script Activity", "com.valranix.alliance.component.workflow.activity.ExecuteScriptActivityImpl",
											"Executes a script.", "Process") };

		// remove the Workflow Activity Categories that are being installed
		for (int i = 0; i < categories.length; i++) {
			// Each category is removed and re-added rather than kept, so running this again
			// rebuilds the categories with the descriptions from the table above. Only names
			// listed in the table are touched; other categories stay as they are.
			if (workflowActivityCategoryExists(categories[i][0])) {
				WorkflowActivityCategory wac = getWorkflowActivityCategory(categories[i][0]);
				// Categories are installed below with false as the third argument, and the flag is
				// set to true here before removal, matching that setting.
				wac.setDeletable(true);
				MessageHandler.debug(100, new StringBuilder("Removing '").append(categories[i][0]).append("' Workflow Activity Category from...").toString());
				removeWorkflowActivityCategory(categories[i][0]);
			}
		}

		// install the Workflow Activity Categories
		for (int i = 0; i < categories.length; i++) {
			// This loop must run after the removal loop so no name is added twice. It must also
			// run before the activity loop, because every activity is filed under one of these
			// category names.
			addWorkflowActivityCategory(categories[i][0], categories[i][1], false);
		}

		// install and categorize the Workflow Activities
		for (int i = 0; i < activities.length; i++) {
			// A failure installs no further part of that activity, but the loop goes on with the
			// rest. For example, if two class names cannot be used, the method returns 2 and every
			// other activity is still installed and categorized.
			try {
				// The ActivityInfo returned here is what gets filed under the category. If this
				// call throws, the activity is not categorized.
				ActivityInfo info = replaceWorkflowActivityByClassName(activities[i].name, activities[i].className, activities[i].description);
				// The category is looked up by name, so each record's category string must exactly
				// match a name in the categories table. The order of records does not matter:
				// External comes before Process here but not in the table.
				addWorkflowActivityToCategory(activities[i].category, info);
			} catch (Exception ex) {
				// Any Exception is caught, so a bad record is only logged and counted and never
				// ends initialization.
				MessageHandler.error(ex);
				numberErrors++;
			}
		}

		// Zero means every activity was installed and categorized. A caller that ignores this
		// value will only see failures in the log.
		return numberErrors;
	}
}
