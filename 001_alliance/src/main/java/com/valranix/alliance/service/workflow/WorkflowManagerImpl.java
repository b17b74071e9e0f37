/*
 * Keeps one workspace's registry of workflow definitions and their instances by OID, along with
 * the palettes of workflow activity categories and workflow node categories, and tells registered
 * WorkflowManagerListener objects about additions, removals and updates. Many public calls first
 * turn a specifier (an IndirectObject, a registered name String or the object itself) into an OID,
 * then forward the call to the owning workspace's manager when that OID lives in another
 * workspace. Registering a workflow or instance attaches this manager as a listener on that
 * object, so objectRemoved later clears the maps and workflowInstanceStateChanged keeps the set of
 * active instances current. initialize rebuilds the built-in palettes, as does deserialization
 * when it finds the category maps missing. The custom readObject and writeObject carry the
 * storable listeners after the default fields.
 */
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
import java.net.URL;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.organizer.WorkflowImpl;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import com.valranix.alliance.service.object.event.ManagedPropertyChangeEvent;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.Callback;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterImpl;
import com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.ManagedWorkflowActivityImpl;
import com.valranix.alliance.component.workflow.activity.WorkflowActivityImpl;
import com.valranix.alliance.component.workflow.node.WorkflowNodeImpl;
import com.valranix.alliance.service.activity.ActivityInfoNameComparator;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.UniqueVector;
import java.util.SortedSet;
import java.util.TreeSet;
import com.valranix.alliance.util.StringComparator;
import java.util.TreeMap;
import com.valranix.alliance.service.view.ViewManagerImpl;
import com.valranix.alliance.service.workflow.event.WorkflowManagerEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerListener;
import com.valranix.alliance.service.activity.ActivityManagerImpl;
import com.valranix.alliance.service.object.event.ManagedEvent;

/**
 * This class implements a Workflow Manager.
 *
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {

	/**
	 * Fixed stream identifier; stored managers deserialize only while this matches the value they
	 * were written with, so changing it makes saved workspaces unreadable.
	 */
	static final long serialVersionUID = 8177429226394967142L;

	/**
	 * Data-format marker checked in readObject. Deserialization does not run this initializer: the
	 * stored value is restored, and a stream without the field leaves it at 0, which triggers the
	 * active-instance conversion and is then raised to 1.
	 */
	private int versionID = 1;

	// product information returned by getProductInfo()
	static final AllianceProductInfo productInfo = new AllianceProductInfo() {

		// The anonymous subclass carries its own stream identifier, separate from the enclosing
		// class's.
		private static final long serialVersionUID = 0L;

		{
			// An instance initializer fills the inherited AllianceProductInfo fields when the
			// shared object is built; the product ID set here is also the ID the static license
			// check uses.
			productID = "allianceworkflowsvc";
			productName = "Nouveau Alliance Workflow Service";
			shortProductName = "Nouveau Alliance Workflow Service";
			productURLString = "http://www.workflow-vendor.example/products/workflowsvc";
		}
	};

	/**
	 * Two-way map between a workflow's unique name and its OID. getKeyForValue and removeValue
	 * give the reverse lookups that getWorkflowName and unregisterWorkflow use. It stays null
	 * until setWorkflowName first runs, so readers here test it for null first.
	 */
	protected AllianceDoubleHashMap<String, OID<Workflow>> workflowNameToWorkflowOIDMap;
	/**
	 * Category name to the OIDs of the workflows filed under it. setWorkflowCategoryName only
	 * adds, so one OID can appear under several category names.
	 */
	protected Map<String, Set<OID<Workflow>>> workflowClassificationNameToWorkflowOIDsMap;
	/**
	 * Per workflow OID, a map from instance name to instance OID. The inner maps are created as
	 * AllianceDoubleHashMap, which lets unregisterWorkflowInstance and getWorkflowInstanceName
	 * cast them and find a name from an OID.
	 */
	protected Map<OID<Workflow>, Map<String, OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap;
	/**
	 * Per workflow OID, the set of its instance OIDs. registerWorkflowInstance and
	 * unregisterWorkflowInstance update it together with the name map above, and
	 * getWorkflowInstanceOIDsForWorkflow hands the live set to callers.
	 */
	protected Map<OID<Workflow>, Set<OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceOIDsMap;
	/**
	 * Seed for generated workflow names. registerWorkflow passes workflowCount + 1, so with the
	 * starting value 1 an unnamed workflow is first offered "Workflow-2".
	 */
	protected long workflowCount = 1;
	/**
	 * Per workflow OID, the next number generateWorkflowInstanceName will try. registerWorkflow
	 * sets it to 1 and each generated name moves it past the number used, so after
	 * "WorkflowInstance-3" is deleted the next generated name is still "WorkflowInstance-4".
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
	/**
	 * Together with the name-to-category map above, created by addWorkflowActivityCategory; the
	 * two must agree, with each category in the name map also a key here, and a rename moves both
	 * entries. readObject reruns initializeWorkflowActivities when the name map comes back null.
	 */
	protected Map<WorkflowActivityCategory, List<ActivityInfo>> workflowActivityCategoryToWorkflowActivityInfoListMap;

	// Map of Workflow Node Categories
	protected Map<String, WorkflowNodeCategory> workflowNodeCategoryNameToWorkflowNodeCategoryMap;
	/**
	 * Category-to-node-OID lists, kept in step with the name map above. A new category maps to
	 * null until its first node arrives, which is why lookups here treat a null list as no nodes.
	 */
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
			// The license checked here is built from the workspace server's license, tagged with
			// the server ID and this product's version. It runs once at class load, before any
			// manager exists.
			LicenseManager.validateLicense("ValraNix", license, ValraNixLicenseInfo.key, true);

			// print the license details to the debug log
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// printLicense writes to a PrintStream, so a byte buffer captures the text and hands
			// it to the debug log as one string.
			license.printLicense(new PrintStream(bos));
			MessageHandler.debug(99, bos.toString());
		} catch (LicenseValidationException ex) {
			// A validation failure is only logged with the product ID; class initialization still
			// completes, so the class loads either way.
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
		// Returns the shared static object itself.
		return productInfo;
	}

	/**
	 * Handle the Workflow Instance state change event callback operation for proxy.
	 *
	 */
	protected static class WorkflowManagerInstanceStateChangeProxy extends ManagedImpl implements WorkflowInstanceStateChangeListener {

		/**
		 * Stream identifier for the stored proxy object.
		 */
		static final long serialVersionUID = -7044874967280203036L;

		/**
		 * Forward a Workflow Instance state change event to the workspace's Workflow Manager.
		 *
		 * @param evt
		 * 		WorkflowInstanceStateChangeEvent
		 */
		@Override
		public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent evt) {
			// The proxy holds no reference to the manager. It looks the manager up through its own
			// workspace on each event and passes the event on; the cast requires that workspace's
			// manager to be a WorkflowManagerImpl. A RemoteException drops the event after logging
			// it.
			try {
				WorkflowManagerImpl wm = (WorkflowManagerImpl) (getWorkspace().getWorkflowManager());
				wm.workflowInstanceStateChanged(evt);
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
			}
		}
	}

	/**
	 * Handle the Workflow Node property change event callback operation for proxy.
	 *
	 */
	public static class WorkflowManagerNodePropertyChangeProxy extends ManagedImpl implements Managed, PropertyChangeListener {

		/**
		 * Stream identifier for the stored proxy object.
		 */
		static final long serialVersionUID = 2273737785641963435L;

		/**
		 * Handle a property change event of the Workflow Node's properties.
		 *
		 * @param evt
		 * 		PropertyChangeEvent
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// Same lookup as the instance-state proxy: the manager is fetched from the proxy's
			// workspace on every event and given the property change; a RemoteException is logged
			// and the event is dropped.
			try {
				WorkflowManagerImpl wm = (WorkflowManagerImpl) (getWorkspace().getWorkflowManager());
				wm.workflowNodePropertyChange(evt);
			} catch (RemoteException ex) {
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
		 * Plain holder for one row of the built-in activity table: display name, fully qualified
		 * implementation class, description and the name of the activity category the row is filed
		 * under. That category name must match one installed in the same pass, or the filing step
		 * throws.
		 */
		public String name = null;
		public String className = null;
		public String description = null;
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
			// Stores the four values exactly as given, nulls included; nothing is checked until
			// the row is installed.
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
		// Only the inherited workspace link is set here. Every registry map starts null and is
		// created on first use, and the built-in palettes appear once initialize runs.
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

		// Only a personal license restricts anything. Under it, an OID whose object lives in
		// another workspace is refused; any other license type lets the call through. With a
		// personal license the OID must be non-null, since its workspace ID is read.
		License license = getLicense();

		// is this a Personal License?
		if (LicenseType.personal.equals(license.getLicenseType())) {
			// are we dealing with a non-local WorkflowManager?
			if (!getWorkspaceID().equals(anOID.getObjectWorkspaceID())) {
				// The license violation is attached as the cause, so callers can tell a license
				// refusal from other manager errors.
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

		// Rebuilds the built-in activity palette: existing built-in categories are dropped,
		// recreated as non-deletable, and each table row is registered and filed. A failing row is
		// logged and counted, while a failing category step throws and ends the call. The count is
		// returned, so 0 means every row installed.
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
			// An existing built-in category is first made deletable, because
			// removeWorkflowActivityCategory refuses a non-deletable one, and then removed. It
			// must be gone before the add loop, which throws on a duplicate name. Removing it also
			// drops its ActivityInfo list, so any other activities filed under it lose that
			// filing.
			if (workflowActivityCategoryExists(categories[i][0])) {
				WorkflowActivityCategory wac = getWorkflowActivityCategory(categories[i][0]);
				wac.setDeletable(true);
				MessageHandler.debug(100, new StringBuilder("Removing '").append(categories[i][0]).append("' Workflow Activity Category from...").toString());
				removeWorkflowActivityCategory(categories[i][0]);
			}
		}

		// install the Workflow Activity Categories
		for (int i = 0; i < categories.length; i++) {
			// Recreated as non-deletable, so later calls to removeWorkflowActivityCategory refuse
			// these categories until the next rebuild makes them deletable again.
			addWorkflowActivityCategory(categories[i][0], categories[i][1], false);
		}

		// install and categorize the Workflow Activities
		for (int i = 0; i < activities.length; i++) {
			try {
				// replaceWorkflowActivityByClassName loads and checks the class, then reuses or
				// registers its ActivityInfo. The info it returns is then filed under the row's
				// category name.
				ActivityInfo info = replaceWorkflowActivityByClassName(activities[i].name, activities[i].className, activities[i].description);
				addWorkflowActivityToCategory(activities[i].category, info);
			} catch (Exception ex) {
				MessageHandler.error(ex);
				numberErrors++;
			}
		}

		return numberErrors;
	}


	/**
	 * This method initializes the workflow node palettes and returns the number of errors encountered.
	 */
	public int initializeWorkflowNodes () throws WorkflowManagerException {
		// Rebuilds the three built-in node categories in turn. Each is made deletable and removed
		// if present, recreated non-deletable with its palette icon, then filled with prototype
		// nodes. A node is described by an enter activity class, an exit activity class and an
		// optional ordered list of body activity classes. Each node is added in its own try, so
		// one failure is logged and counted while the rest still install.
		int numberErrors = 0;     // count the number of errors
		
		//
		// Control Flow Workflow Nodes
		//
		if ( workflowNodeCategoryExists (BUILT_IN_NODE_CATEGORY_NAMES[0]) ) {
			// Made deletable first because removeWorkflowNodeCategory refuses non-deletable
			// categories. The removal also deletes the category's node objects and their views
			// unless another category still lists them.
			WorkflowNodeCategory wnc = getWorkflowNodeCategory (BUILT_IN_NODE_CATEGORY_NAMES[0]);
			wnc.setDeletable ( true );

			MessageHandler.debug (100, "Removing 'Control Flow' Workflow Node Category...");
			try {
				removeWorkflowNodeCategory ( BUILT_IN_NODE_CATEGORY_NAMES[0] );
				
			} catch ( Exception e ) {
				MessageHandler.error ( e );
				numberErrors ++;
			}
		}

		// Control Flow Workflow Nodes
		ClassLoader cl = getClass().getClassLoader();
		URL imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_control_flow_category-16x16.gif");
		// getResource returns null for a missing image, so the category or node then gets no icon
		// instead of failing.
		Icon icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
		// Not wrapped in a try: if the category cannot be added, the exception leaves the method
		// before any of its nodes is attempted.
		addWorkflowNodeCategory ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
									icon,
									"Control Flow Workflow Nodes",
									false );

		// Add a workflow 'Start' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_start-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Start node: StartActivityImpl on entry and a single-exit transition, with no body
			// activities.
			addWorkflowNode ( 	BUILT_IN_NODE_CATEGORY_NAMES[0], 
								"Start",
								"Adds a Start node (to start a workflow) to the workflow.",
								icon,
								"com.valranix.alliance.component.workflow.activity.StartActivityImpl",
								"com.valranix.alliance.component.workflow.activity.SingleExitActivityImpl",
								null );
		} catch ( Exception e ) {
			MessageHandler.error (e);
			numberErrors++;
		}

		// Add a workflow 'Finish' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_finish-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Finish node: a single-entry transition with FinishActivityImpl as its exit.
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
			// Exception node: the same StartActivityImpl entry as Start, but the general
			// ExitActivityImpl exit instead of a single exit.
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
			// Goto node: the general EnterActivityImpl entry with GotoActivityImpl deciding where
			// execution goes next.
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
			// Body activity class names are passed as an ordered list, which addWorkflowNode turns
			// into ClassIDs in the same order. This node's one body activity is the sub-workflow
			// activity that traverseWorkflowHierarchy looks for when searching for cycles.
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
			// Change Workspace node: plain enter and exit activities with no body, the same shape
			// as the Process node.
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
			// Switch node: general entry with SwitchActivityImpl as the exit.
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
			// Merge node: MergeActivityImpl handles the entry, with the general exit.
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
			// Fork node: general entry with ForkActivityImpl as the exit.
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
			// Join node: JoinActivityImpl handles the entry, with the general exit.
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
			// Repeat node: general entry with RepeatActivityImpl as the exit.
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
			// Test Compare node: general entry with CompareExitActivityImpl as the exit.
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
			// Wait node: general entry and exit around a single WaitActivityImpl body activity.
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
			List<String> bodyActivities = new Vector<String>();
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.StopActivityImpl" );
			// Stop node: a StopActivityImpl body activity followed by FinishActivityImpl as the
			// exit.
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
			// Abort node: an AbortActivityImpl body activity followed by FinishActivityImpl as the
			// exit.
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
			// The same make-deletable-then-remove step for the second built-in node category.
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
		// As with the first category, this add is not in a try, so a failure ends the method.
		addWorkflowNodeCategory ( 	BUILT_IN_NODE_CATEGORY_NAMES[1], 
									icon,
									"Basic Process Workflow Nodes",
									false );

		// Add a workflow 'Process' node
		try {
			imageURL = cl.getResource ("com/valranix/alliance/component/client/workflow/images/icon_process-32x32.gif");
			icon = (imageURL == null) ? null : new ImageIcon ( imageURL );
			// Process node: general enter and exit activities with an empty body list.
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
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.SetPropertyFromTextFileActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.ShowTextActivityImpl" );
			// Two body activities in list order: the first reads a text file into a property, the
			// second displays a String property.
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
		// Third built-in category, again added outside a try.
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
			// Database Connect node: one DBConnectActivityImpl body between the general enter and
			// exit activities.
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
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBConnectActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBExecuteActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBCommitActivityImpl" );
			bodyActivities.add ( "com.valranix.alliance.component.workflow.activity.DBCloseActivityImpl" );
			// Four body activities, listed as connect, execute, commit and close.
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


		return numberErrors;
	}

    /**
     * Read Object Method
     * Restores the event handlers, upgrades older data and reinitializes
     * categories if required.
     *
     * @param in Object input stream
     * @throws IOException IO Exception trapped while reading and processing input data
     * @throws java.lang.ClassNotFoundException Class not found exception during deserialization
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Read normal objects
        in.defaultReadObject();

        // Read event handlers
        listenerList = new EventListenerList();
        // Listeners follow the default fields as (listener type name, listener) pairs ended by a
        // null, exactly as writeObject writes them. The type name is loaded with Class.forName, so
        // a listener type missing from the class path fails the whole read with
        // ClassNotFoundException.
        Object listenerTypeOrNull;
        while ((listenerTypeOrNull = in.readObject()) != null)
        {
            EventListener l = (EventListener) in.readObject();
            Class c = Class.forName((String) listenerTypeOrNull);
            listenerList.add(c, l);
        }

        // Migrate listener accessor
        managerListenerAccessor = workflowManagerListenerAccessor;
        // Moves the stored accessor into the inherited field and clears the old field so it is not
        // written again. If nothing was stored, getAccessor creates an accessor lazily.
        workflowManagerListenerAccessor = null;

        // Check for version upgrade
        switch (versionID)
        {
            // A versionID of 0 marks data whose active-instance set holds WorkflowInstance objects
            // rather than OIDs. The set is rebuilt from each object's OID, and the case then falls
            // through to the default branch.
            case 0:
                // Raised first, so the converted manager is written back as version 1.
                versionID++;
                if (activeWorkflowInstances != null)
                {
                    // Update active instance set with workflow instance OID
                    Set newActiveWorkflowInstances = new HashSet();
                    Iterator itr = activeWorkflowInstances.iterator();
                    while (itr.hasNext())
                    {
                        try
                        {
                            // An element that cannot be read or turned into an OID is left out of
                            // the new set rather than failing the load.
                            WorkflowInstance wi = (WorkflowInstance) itr.next();
                            OID wiOID = wi.getOID();
                            if (wiOID != null)
                            {
                                newActiveWorkflowInstances.add(wiOID);
                            }
                        }
                        catch (Exception e)
                        {
                            // Exception reading old WI, is not included
                        }
                    }
                    // An empty result becomes null, matching how the rest of the class treats a
                    // missing set as no active instances.
                    activeWorkflowInstances =
                        newActiveWorkflowInstances.size() > 0 ? newActiveWorkflowInstances : null;
                }

            default:
                break;
        }

        // Add completion listener
        if (in instanceof AllianceInput)
        {
            AllianceInput ain = (AllianceInput) in;
            // Work that needs the rest of the workspace is deferred to a listener that the input
            // stream calls once the whole read completes. It is registered only when there is a
            // stored break-point manager to hand over or instances are to be activated on load.
            if (breakPointManager != null ||
                Boolean.getBoolean("com.valranix.alliance.workflow.activateOnLoad"))
            {
                ain.getInputInfo().addAllianceInputListener(
                    3, new AllianceInputListener()
                    {
                        public void readObjectCompleted(AllianceInputEvent evt)
                        {
                            // Complete break point manager delay initialization
                            if (breakPointManager != null)
                            {
                                // Registering under the name "BreakPointManager" lets getManager
                                // and getBreakPointManager find the restored manager instead of
                                // creating a new one; the field is then cleared.
                                workspace.registerManager("BreakPointManager",
                                    WorkflowManagerImpl.this, breakPointManager);
                                breakPointManager = null;
                            }
                            // Activate all workflow instances if required
                            if (Boolean.getBoolean("com.valranix.alliance.workflow.activateOnLoad"))
                            {
                                WorkflowManagerImpl.this.activateWorkflowInstances();
                            }
                        }
                    });
            }
        }

        // Check for reinitialize of activity and node categories
        if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null)
        {
            // A null category map means the stored data has no palette, so the built-ins are
            // installed now; a stored palette is left as it is.
            initializeWorkflowActivities();
        }
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null)
        {
            initializeWorkflowNodes();
        }

        // Check for running in development mode
        int debugLevel = MessageHandler.getDebugLevel();
        // Debug levels 1 to 999 only report inconsistencies, levels of 1000 and above also repair
        // them, and 0 or below skips the check. For example, level 500 verifies and level 1000
        // repairs.
        if (debugLevel > 0 && debugLevel < 1000)
        {
            verifyAndRepair(false);
        }
        else if (debugLevel >= 1000)
        {
            verifyAndRepair(true);
        }
    }

    /**
     * Write Object Method
     * Writes the normal fields followed by the storable event handlers.
     *
     * @param out Object output stream
     * @throws IOException IO Exception trapped while reading and processing output data
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Write normal objects
        out.defaultWriteObject();

        // Write event handlers
        Object[] lList = listenerList.getListenerList();
        // getListenerList returns alternating (type, listener) entries, so the index steps by two.
        // Only listeners the storage manager accepts as storable are written, each as its type
        // name String followed by the listener.
        for (int i = 0; i < lList.length; i += 2)
        {
            Class t = (Class) lList[i];
            EventListener l = (EventListener) lList[i + 1];
            if (l != null && StorageManagerImpl.isStorable(l))
            {
                out.writeObject(t.getName());
                out.writeObject(l);
            }
        }
        // The null terminator is what ends the pair loop in readObject; without it readObject
        // would keep reading past the listeners.
        out.writeObject(null);
    }

    /**
     * Returns an error message for each workflow involved in a cycle of sub
     * workflow references reachable from the specified workflow. An empty list
     * is returned if no cycles exist.
     *
     * @param workflowOID Object identifier of the workflow to check
     * @return List of error messages describing the workflows involved in cycles
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *            should the OID be null or not represent a workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public List<String> findWorkflowCycles(OID workflowOID)
        throws WorkflowManagerException, RemoteException
    {
        // We start by gathering our hash map of workflows which have sub workflows
        Map<OID, Set<OID>> hierMap = traverseWorkflowHierarchy(new HashMap<OID, Set<OID>>(), workflowOID);

        // Gather the union of the keys and values so we can number them
        Set<OID> workflowOIDs = new HashSet<OID>(hierMap.keySet());
        // Workflows that appear only as sub-workflows are never keys of the map, so keys and
        // values are merged to give each workflow involved one matrix index.
        for (Set<OID> subWorkflowSet : hierMap.values())
        {
            workflowOIDs.addAll(subWorkflowSet);
        }
        int numWorkflows = workflowOIDs.size();

        // Quick exit if no workflows
        if (numWorkflows == 0)
        {
            // A workflow with no sub-workflow references yields an empty map and therefore an
            // empty, immutable result.
            return Collections.emptyList();
        }

        // We now populate our adjacency matrix with 'what workflow uses what other workflow'
        boolean[][] am = new boolean[numWorkflows][];
        for (int i = 0; i < numWorkflows; i++)
        {
            am[i] = new boolean[numWorkflows];
        }
        // The array fixes the index of each OID. HashSet order is arbitrary, so indexes and the
        // order of the messages can differ between calls, but the matrix and the messages use the
        // same array within one call.
        Object[] workflowOIDArray = workflowOIDs.toArray();
        for (int i = 0; i < numWorkflows; i++)
        {
            OID fromWorkflowOID = (OID) workflowOIDArray[i];
            // Rows for workflows with no entry in the map stay all false.
            if (hierMap.containsKey(fromWorkflowOID))
            {
                Set subworkflowOIDSet = hierMap.get(fromWorkflowOID);
                for (int j = 0; j < numWorkflows; j++)
                {
                    if (subworkflowOIDSet.contains(workflowOIDArray[j]))
                    {
                        am[i][j] = true;
                    }
                    else
                    {
                        am[i][j] = false;
                    }
                }
            }
            else
            {
                for (int j = 0; j < numWorkflows; j++)
                {
                    am[i][j] = false;
                }
            }
        }

        // Finally, we construct our error messages by checking for any cyclic ractions
        // and crreating error messages accordingly.
        List<Integer> cyclicMatrixColumns = findCyclic(am);
        List<String> errorStrings = new Vector<String>();
        for (Integer fromInt : cyclicMatrixColumns)
        {
            OID fromWorkflowOID = (OID) workflowOIDArray[fromInt];
            // Each OID is resolved to its Workflow only to put its name in the message.
            Workflow fromWorkflow = (Workflow) fromWorkflowOID.getObject();
            String message =
                "Cyclic Workflow detected involving worklow '" +
                    fromWorkflow.getName() + "'";
            errorStrings.add(message);
        }
        return errorStrings;
    }

    /**
     * Traverse the workflow hierarchy and accumulate any workflows which use
     * other workflows in the specified map of workflow to sub workflow sets.
     *
     * @param inputMap Accumulating hash of workflow to sub workflow hash sets
     * @param workflowOID Object identifier of the workflow to check.
     * @return A map of workflow OID to sub workflow OID set
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *            should the OID be null or not represent a workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Map<OID, Set<OID>> traverseWorkflowHierarchy(Map<OID, Set<OID>> inputMap, OID workflowOID)
        throws WorkflowManagerException, RemoteException
    {
        // Check workflow
        if (workflowOID == null)
        {
            // A null OID is rejected rather than treated as a workflow without sub-workflows.
            String message = "The workflow OID must be non-null.";
            throw new WorkflowManagerException(message);
        }
        Object test = workflowOID.getObject();
        if (!(test instanceof Workflow))
        {
            // Anything other than a Workflow behind the OID is rejected.
            String message = "The specified OID does not represent a workflow.";
            throw new WorkflowManagerException(message);
        }

        Workflow workflow = (Workflow) test;

        // For each workflow node, we look for any subWorkflowActivityImpl references and handle their hierarchy
        Iterator itr = workflow.getNodes().iterator();
        while (itr.hasNext())
        {
            // The workflow's nodes are WorkflowNodeReference objects whose activities are read in
            // order.
            WorkflowNodeReference nodeRef = (WorkflowNodeReference) itr.next();
            // activityIndex is the position of the activity within getAllActivities, used to read
            // that activity's own "workflowOID" property. It advances for every activity, matching
            // or not.
            int activityIndex = 0;
            Iterator aitr = nodeRef.getAllActivities().iterator();
            while (aitr.hasNext())
            {
                ClassID activityClassID = (ClassID) aitr.next();
                String activityClassName = activityClassID.getClassName();
                // Matching is by exact class name, so a subclass of SubWorkflowActivityImpl is not
                // treated as a sub-workflow reference.
                if (activityClassName.equals(
                    "com.valranix.alliance.component.workflow.activity.SubWorkflowActivityImpl"))
                {
                    // We have a subworkflow activity reference, obtain the workflow OID, check for null and then check for loop
                    OID subworkflowOID = (OID) nodeRef.getProperty(activityIndex, "workflowOID");
                    // A sub-workflow activity whose "workflowOID" property is unset adds no edge.
                    if (subworkflowOID != null)
                    {
                        // Records the edge from this workflow to the sub-workflow, creating the
                        // set on the first edge.
                        if (inputMap.containsKey(workflowOID))
                        {
                            Set<OID> subworkflowSet = inputMap.get(workflowOID);
                            subworkflowSet.add(subworkflowOID);
                        }
                        else
                        {
                            Set<OID> subworkflowSet = new HashSet<OID>();
                            inputMap.put(workflowOID, subworkflowSet);
                            subworkflowSet.add(subworkflowOID);
                        }

                        // Crawl this subworkflow so long as we are not in a loop (We do not continue if we have looped back to the start)
                        if (!inputMap.containsKey(subworkflowOID))
                        {
                            inputMap = traverseWorkflowHierarchy(inputMap, subworkflowOID);
                        }
                    }
                }
                activityIndex++;
            }
        }
        // The same map object passed in is filled and returned.
        return inputMap;
    }

    /**
     * This method finds loops within the specified adjacency matrix. If there are no loops,
     * an empty list is returned, otherwise the indexes of the columns involved in loops.
     *
     * Algorithm is:
     * <BR>1 - Calculate out-degree and in-degree vectors (wrow and wcol)
     * <BR>2 - Loop over matrix columns, checking for zero row out-degree (or column in-degree)
     * <BR>4 - If a zero in-degree (or out-degree is found) the column (or row) is removed and the degrees are updated
     * <BR>5 - Once an empty pass has been executed over the matrix, any columns remaining connected we have a loop
     *
     * @param am Adjacency matrix
     * @return List of integer column indexes which represent cyclic portions
     */
    private List<Integer> findCyclic(boolean[][] am)
    {
        // wrow[i] counts edges leaving node i and wcol[i] counts edges entering it. A removed node
        // is marked -1 so no later test picks it up again.
        int n = am.length;
        int[] wrow = new int[n];
        int[] wcol = new int[n];

        // 1 - Calculate out-degree and in-degree vectors (wrow and wcol)
        for (int i = 0; i < n; i++)
        {
            boolean[] row = am[i];
            for (int j = 0; j < n; j++)
            {
                if (row[j])
                {
                    wrow[i]++;
                    wcol[j]++;
                }
            }
        }

        // 2 - Loop over matrix columns, checking for zero column (or row) in-degree (or out-degree)
        while (true)
        {
            // Each pass removes every node that has no outgoing or no incoming edge left, since
            // such a node cannot lie on a cycle, and lowers its neighbours' counts. Passes repeat
            // until one pass removes nothing that still had edges.
            boolean done = true;
            for (int i = 0; i < n; i++)
            {
                // Zero out-degree: each node with an edge into i loses one outgoing count. A node
                // with neither kind of edge is marked removed without forcing another pass.
                if (wrow[i] == 0)
                {
                    if (wcol[i] > 0)
                    {
                        // 4 - If a zero out-degree found the row is removed and the degrees are updated
                        for (int j = 0; j < n; j++)
                        {
                            if (am[j][i])
                            {
                                wrow[j]--;
                            }
                        }
                        done = false;
                    }
                    // Marked removed. Later decrements can push a removed node's count below -1,
                    // which still fails both the == 0 and the > 0 tests.
                    wrow[i] = -1;
                    wcol[i] = -1;
                }
                else if (wcol[i] == 0)
                {
                    // 4 - If a zero in-degree found the column is removed and the degrees are updated
                    for (int j = 0; j < n; j++)
                    {
                        // Zero in-degree with outgoing edges left: each successor of i loses one
                        // incoming count.
                        if (am[i][j])
                        {
                            wcol[j]--;
                        }
                    }
                    done = false;
                    wrow[i] = -1;
                    wcol[i] = -1;
                }
            }

            // When no zeros are left we are done
            if (done)
            {
                // Nodes still holding incoming edges after a pass with no removals form the
                // cycles. Example: A→B, B→A and A→C start with C at out-degree 0; removing C drops
                // A's out-degree to 1, after which A and B both keep counts of 1 and are returned.
                List<Integer> errorColumns = new Vector<Integer>();
                for (int col = 0; col < n; col++)
                {
                    if (wcol[col] > 0)
                    {
                        errorColumns.add(col);
                    }
                }
                return errorColumns;
            }
        }
    }

    // Public Implementation

    /**
     * Adds a workflow to this workspace, the workflow name will be checked and
     * if it is null, it will be assigned. The specified workflow specifier may be
     * an IndirectObject referencing a workflow organizer, a string or a workflow.
     * If the provided specifier is a string, a new Java object with the given string name
     * will be created and it's OID returned. If the specifier is an organizer, the organizer
     * will be added to the workspace.
     *
     * @param workflowName Workflow semi-unique name
     * @param workflowSpecifier Workflow to add
     * @param workflowCategory Name of workflow category or null
     * @return Instance of workflow which was added
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow specifier describe an invalid workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow addWorkflow(String workflowName, Object workflowSpecifier,
        String workflowCategory)
        throws WorkflowManagerException, RemoteException
    {
        // A null specifier is rejected before markModified, so the workspace is not flagged
        // changed for it.
        if (workflowSpecifier == null)
        {
            String message = "A null workflow specification has been provided.";
            throw new WorkflowManagerException(message);
        }
        markModified();

        // Based on the type of workflowOrganizerSpecifier, process the addition of the worklow to the system
        OID<Workflow> workflowOID = null;
        ObjectManagerImpl om = getWorkspace().getObjectManager();
        // An IndirectObject supplies an existing workflow OID; the double cast only changes the
        // generic type.
        if (workflowSpecifier instanceof IndirectObject)
        {
            // Equivalent to 'WorkflowOID'
            workflowOID = (OID<Workflow>) (OID<?>) ( (IndirectObject) workflowSpecifier).getResolvedObjectOID();
        }
        else if (workflowSpecifier instanceof String)
        {
            // Use class ID of specified String as the workflow instance to add
            try
            {
                // A String is taken as a class name for the object manager to instantiate, as
                // newWorkflow does with the WorkflowImpl class name.
                workflowOID = om.addObject((String) workflowSpecifier);
            }
            catch (RemoteException ex)
            {
                // RemoteException extends IOException, so it is caught and rethrown first;
                // otherwise the IOException branch would wrap it as a WorkflowManagerException.
                throw ex;
            }
            catch (ClassNotFoundException ex)
            {
                throw new WorkflowManagerException(ex.getMessage(), ex);
            }
            catch (IOException ex)
            {
                throw new WorkflowManagerException(ex.getMessage(), ex);
            }
        }
        else if (workflowSpecifier instanceof WorkflowImpl &&
            ((OID) om.getOID(workflowSpecifier)) == null)
        {
            // Equivalent to 'Workflow' to add
            workflowOID = om.addObject((Workflow) workflowSpecifier);
        }
        else
        {
            String message =
                "Unknown workflowSpecifier, type='" +
                    workflowSpecifier + "'";
            throw new WorkflowManagerException(message);
        }

        // Check for toolkit installation license restrictions.
        checkLicense(workflowOID);

        // Obtain the workflow object
        Workflow workflow = workflowOID.getObject();

        // Register workflow with workflow manager
        if (!registerWorkflow(workflowName, workflowOID, workflowCategory))
        {
            String message = "Cannot register the workflow with the workflow manager.";
            throw new WorkflowManagerException(message);
        }
        // By the time the workflow is returned, the license check has passed and registration has
        // named it, filed its category and given it an instance counter.
        return workflow;
    }

    /**
     * Adds a workflow to this workspace, an annonymous name will be assigned. The
     * specified workflow specifier may be an IndirectObject referencing a
     * workflow organizer, a string or a workflow. If the provided specifier is a string,
     * a new Java object with the given string name will be created and it's OID returned.
     * If the specifier is an organizer, the organizer will be added to the workspace.
     *
     * @param workflowSpecifier Workflow to add (IndirectObject, Organizer or Java String Name)
     * @return Instance of workflow which was added
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow specifier describe an invalid workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow addWorkflow(Object workflowSpecifier)
        throws WorkflowManagerException, RemoteException
    {
        // A null name makes registerWorkflow generate one, and a null category leaves the workflow
        // unfiled.
        return addWorkflow(null, workflowSpecifier, null);
    }

    /**
     * This convience method creates a new workflow object and registers it with
     * this workflow manager under the given name and category.
     *
     * @param workflowName Name to assign to workflow or null
     * @param workflowCategory Name of workflow category or null
     * @return New Workflow object
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the workflow not be created or registered.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow newWorkflow(String workflowName, String workflowCategory)
        throws WorkflowManagerException, RemoteException
    {
        markModified();

        // Add a new organizer to the local object manager
        ObjectManager om = getWorkspace().getObjectManager();
        OID<Workflow> organizerOID;
        try
        {
            // Always instantiates WorkflowImpl. The same rethrow-then-wrap order as in addWorkflow
            // keeps a RemoteException unwrapped.
            organizerOID = om.addObject("com.valranix.alliance.component.organizer.WorkflowImpl");
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (ClassNotFoundException ex)
        {
            throw new WorkflowManagerException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new WorkflowManagerException(ex.getMessage(), ex);
        }

        // Search for associated workflow organizer
        Workflow workflow = om.getObject(organizerOID);
        // On success the new workflow is named, filed, given an instance counter and watched for
        // removal.
        if (!registerWorkflow(workflowName, organizerOID, workflowCategory))
        {
            String message = "Cannot register the workflow with the workflow manager.";
            throw new WorkflowManagerException(message);
        }
        return workflow;
    }

    /**
     * This convience method creates a new workflow object with a generated name
     * and no category and registers it with this workflow manager.
     *
     * @return New Workflow object
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the workflow not be created or registered.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow newWorkflow()
        throws WorkflowManagerException, RemoteException
    {
        return newWorkflow(null, null);
    }

    /**
     * Remove the specified workflow from the workflow manager and if
     * successful return true otherwise false. The provided workflow organizer specifier
     * may be an IndirectObject referencing the workflow organizer to remove, a workflow
     * or it may be a string which will be interpreted as the name of the
     * workflow to be removed.
     *
     * All workflow instances of the workflow are removed first. If any one of them
     * cannot be removed, the workflow will not be removed and a
     * WorkflowManagerException will be thrown.
     *
     * @param workflowObjectSpecifier Specifier for the workflow organizer to remove
     * @return True if and only if the workflow was removed from the workflow manager
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow specifier describe an invalid workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public boolean removeWorkflow(Object workflowObjectSpecifier)
        throws WorkflowManagerException, RemoteException
    {
        // A null specifier is an error rather than a no-op.
        if (workflowObjectSpecifier == null)
        {
            String message = "A null workflow organizer spaecifier was provided";
            throw new WorkflowManagerException(message);
        }
        markModified();

        // The specifier may be an IndirectObject, a registered name or the Workflow object itself.
        OID workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

        WorkflowManager workflowMgr =
            workflowOID.getObjectWorkspace().getWorkflowManager();
        // A workflow owned by another workspace is removed by that workspace's manager, which
        // receives the resolved OID.
        if (!equals(workflowMgr))
        {
            return workflowMgr.removeWorkflow(workflowOID);
        }

        // Remove all instances of the workflow before removing the workflow itself
        Collection<OID<WorkflowInstance>> workflowInstanceOIDs =
            getWorkflowInstanceOIDsForWorkflow(workflowOID);
        // The collection returned is the live set held for the workflow, which
        // unregisterWorkflowInstance edits as instances go, so the loop runs over a copy.
        Collection<OID> copyOfWorkflowInstanceOIDs = new HashSet<OID>(workflowInstanceOIDs);
        for (OID workflowInstanceOID : copyOfWorkflowInstanceOIDs)
        {
            WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();
            // removeWorkflowInstance throws for an active instance, which ends this method;
            // instances already removed in this loop stay removed and the workflow itself is kept.
            if (!removeWorkflowInstance(workflowInstanceOID))
            {
                String message =
                    "Cannot remove workflow instance '" +
                        workflowInstance.getName() + "' terminating workflow removal.";
                throw new WorkflowManagerException(message, workflowInstanceOID);
            }
        }
        // Only the object is removed here. The name, category and instance maps are cleared by
        // unregisterWorkflow when the removal reaches objectRemoved through the listener added in
        // registerWorkflow.
        workflowOID.removeObject();
        return true;
    }

    /**
     * This method removes all workflows found in the specified category.
     * If any one workflow cannot be removed, the removal terminates and a
     * WorkflowManagerException is thrown.
     *
     * @param workflowCategoryName Name of catgeory specifier for workflows to removal
     * @return True if and only if all workflows were removed
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the category name be null or a workflow not be removed.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public boolean removeWorkflows(String workflowCategoryName)
        throws WorkflowManagerException, RemoteException
    {

        // A null category is an error rather than an empty no-op.
        if (workflowCategoryName == null)
        {
            String message = "A null workflow category name was provided";
            throw new WorkflowManagerException(message);
        }
        markModified();

        // Remove each workflow of the category
        Collection<OID<Workflow>> workflowOIDs = getWorkflowOIDsForCategory(workflowCategoryName);
        for (OID workflowOID : workflowOIDs)
        {
            Workflow workflow = (Workflow) workflowOID.getObject();
            // Each removal goes through removeWorkflow, so a workflow's instances go first and an
            // active instance anywhere stops the whole call part-way.
            if (!removeWorkflow(workflowOID))
            {
                String message =
                    "Cannot remove workflow organizer '" +
                        workflow.getName() + "' terminating workflow removal.";
                throw new WorkflowManagerException(message, workflowOID);
            }
        }
        return true;
    }

    /**
     * Tests if a workflow with the specified name exists and returns true
     * if such a workflow exists, otherwise false.
     *
     * @param workflowName Name of workflow to test for
     * @return Returns true if and only if a workflow exists with this name.
     */
    public boolean workflowExistsByName(String workflowName)
    {
        // Before any workflow has been named the map is null and no name exists.
        if (workflowNameToWorkflowOIDMap == null)
        {
            return false;
        }
        return workflowNameToWorkflowOIDMap.containsKey(workflowName);
    }

    /**
     * Tests if a workflow with the specified OID exists and returns true
     * if such a workflow OID exists, otherwise false.
     *
     * @param workflowOID Workflow object identifier to test for
     * @return Returns true if and only if a workflow exists with this OID
     */
    public boolean workflowExistsByOID(OID workflowOID)
    {
        if (workflowNameToWorkflowOIDMap == null)
        {
            return false;
        }
        // containsValue tests the OID side of the two-way map.
        return workflowNameToWorkflowOIDMap.containsValue(workflowOID);
    }

    /**
     * Obtains access to the specified named workflow instance. If no such
     * instance exists, null is returned.
     *
     * @param workflowName the name of the workflow to obtain
     * @return The workflow instance named workflowName or null
     */
    public Workflow getWorkflowByName(String workflowName)
    {
        // A lookup that fails remotely returns null, the same answer as an unknown name.
        try
        {
            OID<Workflow> workflowOID = getWorkflowOIDByName(workflowName);
            return workflowOID == null ? null : workflowOID.getObject();
        }
        catch (RemoteException ex)
        {
            return null;
        }
    }

    /**
     * Generates a unique workflow name, made of the specified prefix followed by a dash
     * and a number which starts at the specified seed and is increased until the name
     * is not yet in use.
     *
     * @param prefix Unique prefix base to use for names, "Workflow" if null
     * @param seed Current seed counter to use for sequential number
     * @return The unique name for this unique prefix base and seed counter
     */
    public synchronized String generateWorkflowName(String prefix, long seed)
    {
        // A null prefix becomes "Workflow"; with a null prefix and seed 2, the first candidate is
        // "Workflow-2". The method is synchronized on this manager.
        if (prefix == null)
        {
            prefix = "Workflow";
        }
        String testName = prefix + "-" + seed;
        while (workflowExistsByName(testName))
        {
            testName = prefix + "-" + seed++;
        }
        return testName;
    }

    /**
     * Register a workflow organizer object with the workflow manager using the name
     * and category name specified. If the specified name is null, it is generated.
     * If the specified workflow category name is null, no category is assigned.
     *
     * @param workflowName User workflow name
     * @param workflowOID OID of workflow to register
     * @param workflowCategory Name of category to inrol workflow in or null
     * @return True iff successful
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow be null.
     * @throws java.rmi.RemoteException should a remote or IO access exception occur.
     */
    private boolean registerWorkflow(String workflowName, OID<Workflow> workflowOID,
        String workflowCategory)
        throws WorkflowManagerException, RemoteException
    {
        if (workflowName == null)
        {
            // Generated names take workflowCount + 1 as the seed.
            workflowName = generateWorkflowName(null, workflowCount + 1);
        }
        // A null OID is checked after the name so the name generation above never needs the OID.
        if (workflowOID == null)
        {
            String message = "A null workflow organizer OID was provided.";
            throw new WorkflowManagerException(message);
        }

        // Add listener
        Accessor omolac = null;
        try
        {
            // The listener accessor is obtained before any map changes, so a
            // ClassNotFoundException here leaves the registry untouched.
            omolac = workflowOID.getObjectAccessor(
                "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
        }
        catch (ClassNotFoundException ex)
        {
            throw new WorkflowManagerException(ex.getMessage(), ex);
        }

        // Add organizer
        Workflow workflow = workflowOID.getObject();
        // setWorkflowName throws when another workflow already holds the name, before the counter
        // and listener are set. For an OID owned by another workspace it forwards to that
        // workspace's manager.
        setWorkflowName(workflowName, workflowOID);
        if (workflowCategory != null)
        {
            setWorkflowCategoryName(workflowCategory, workflowOID);
        }

        // Initialize instance count
        if (workflowOIDToWorkflowInstanceCount == null)
        {
            workflowOIDToWorkflowInstanceCount = new HashMap<OID, Integer>();
        }
        // Each registration resets the instance counter to 1. generateWorkflowInstanceName needs
        // this entry and throws IllegalStateException for a workflow without one.
        workflowOIDToWorkflowInstanceCount.put(workflowOID, 1);

        // Add persistant listener
        omolac.addListener(this);
        // Listeners hear of the workflow only after its name and category are set.
        fireWorkflowAdded(workflow);
        return true;
    }

    /**
     * Unregister a workflow organizer object with the workflow manager.
     *
     * @param workflowOID OID of workflow to unregister
     * @return True iff successful
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow be null.
     * @throws java.rmi.RemoteException should a remote or IO access exception occur.
     */
    private boolean unregisterWorkflow(OID workflowOID)
        throws WorkflowManagerException, RemoteException
    {
        // A null OID is rejected before anything is looked up.
        if (workflowOID == null)
        {
            String message = "A null workflow organizer OID was provided.";
            throw new WorkflowManagerException(message);
        }

        // Obtain workflow
        Workflow workflow = (Workflow) workflowOID.getObject();

        // Remove listener
        Accessor accessor = workflowOID.getExistingObjectAccessor(
            "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
        // getExistingObjectAccessor is used so unregistering does not create an accessor; null
        // means there is no listener to remove.
        if (accessor != null)
        {
            accessor.removeListener(this);
        }

        // Remove workflow from maps
        if (workflowNameToWorkflowOIDMap != null)
        {
            // removeValue deletes the name entry by its OID.
            workflowNameToWorkflowOIDMap.removeValue(workflowOID);
        }
        if (workflowClassificationNameToWorkflowOIDsMap != null)
        {
            Collection<Set<OID<Workflow>>> organizerOIDSets =
                workflowClassificationNameToWorkflowOIDsMap.values();
            // Stops at the first category set holding the OID.
            for (Iterator iterator = organizerOIDSets.iterator(); iterator.hasNext();)
            {
                Set organizerOIDs = (Set) iterator.next();
                if (organizerOIDs.contains(workflowOID))
                {
                    organizerOIDs.remove(workflowOID);
                    break;
                }
            }
        }
        // The per-workflow instance maps and counter are dropped; the instance objects themselves
        // are not removed here.
        if (workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null)
        {
            workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.remove(workflowOID);
        }
        if (workflowOIDToWorkflowInstanceOIDsMap != null)
        {
            workflowOIDToWorkflowInstanceOIDsMap.remove(workflowOID);
        }
        if (workflowOIDToWorkflowInstanceCount != null)
        {
            workflowOIDToWorkflowInstanceCount.remove(workflowOID);
        }

        // Fired after the maps are cleared, so listeners that query the manager no longer find the
        // workflow.
        fireWorkflowRemoved(workflow);
        return true;
    }

    /**
     * Get OID from specifier.
     *
     * @param workflowObjectSpecifier Specifier for workflow
     * @throws java.rmi.RemoteException on remote access exception
     * @return Resolved workflow OID, or null if it cannot be resolved
     */
    private OID<Workflow> getWorkflowOIDFromWorkflowObjectSpecifier(Object workflowObjectSpecifier)
        throws RemoteException
    {
        // Obtain the workflow organizer OID based on the type of the specifier
        OID<Workflow> workflowOID = null;
        // Three kinds of specifier are understood. Any other type, an unknown name, or a name
        // lookup before any workflow was named gives null.
        if (workflowObjectSpecifier instanceof IndirectObject)
        {
            // Equivalent to 'WorkflowOID'
            workflowOID = (OID<Workflow>) (OID<?>) ( (IndirectObject) workflowObjectSpecifier).getResolvedObjectOID();
        }
        else if (workflowObjectSpecifier instanceof String)
        {
            // Use specified String as the workflow name
            if (workflowNameToWorkflowOIDMap != null)
            {
                // A String is a registered workflow name, looked up in the two-way name map.
                workflowOID = workflowNameToWorkflowOIDMap.get(workflowObjectSpecifier);
            }
        }
        else if (workflowObjectSpecifier instanceof Workflow)
        {
            // Look up the OID of the workflow object
            ObjectManagerImpl om = getWorkspace().getObjectManager();
            // A Workflow object is mapped to its OID through this workspace's object manager.
            workflowOID = (OID<Workflow>) (OID<?>) om.getOID((Workflow) workflowObjectSpecifier);
        }
        return workflowOID;
    }

    /**
     * Get a list of workflow definition maps containing:
     * <UL>
     *  <LI>name - Workflow name</LI>
     *  <LI>oid - Workflow organizer object identifier (OID)</LI>
     *  <LI>category - Workflow category name</LI>
     * </UL>
     *
     * @return Collection of workflow definition info maps
     */
    public Collection<Map<String, ?>> getWorkflowDefinitionInfoMaps()
    {
        // With no named workflow yet the answer is an empty, immutable list.
        if (workflowNameToWorkflowOIDMap == null)
        {
            return Collections.emptyList();
        }
        else
        {
            List<Map<String, ?>> workflowRecords = new Vector<Map<String, ?>>(
                workflowNameToWorkflowOIDMap.size());
            for (Map.Entry<String, OID<Workflow>> entry : workflowNameToWorkflowOIDMap.entrySet())
            {
                String name = entry.getKey();
                OID<Workflow> oid = entry.getValue();
                // The category lookup scans every category set, so cost grows with workflows times
                // categories; an unfiled workflow gets a null category.
                String category = getWorkflowCategoryName(oid);

                // Construct map for identifiers and values
                Map<String, Object> workflowMap = new HashMap<String, Object>(3);
                workflowMap.put("name", name);
                workflowMap.put("oid", oid);
                workflowMap.put("category", category);

                // Add to workflow identifier list
                workflowRecords.add(workflowMap);
            }
            return workflowRecords;
        }
    }

    /**
     * Returns the global OID for the workflow with the specified name.
     *
     * @param workflowName The name of the workflow definition
     * @return The global workflow OID if any else null
     */
    public OID<Workflow> getWorkflowOIDByName(String workflowName)
    {
        // A null map, an unknown name or a null name all give null.
        OID<Workflow> workflowOID = null;
        if (workflowNameToWorkflowOIDMap != null)
        {
            workflowOID = workflowNameToWorkflowOIDMap.get(workflowName);
        }
        return workflowOID;
    }
	
	/**
	 *	@return The Name of the Workflow that owns the supplied Workflow OID (<code>workflowOID</code>),
	 *	or <code>null</code> if the supplied OID does not pertain to a Workflow that is managed by this
	 *	Workflow Manager.
	 *	
	 *	@param workflowOID
	 *	@throws RemoteException
	 */
	public String getWorkflowName( OID<Workflow> workflowOID ) throws RemoteException
	{
		String workflowName = null;
		
		// A null OID is logged and answered with null rather than thrown.
		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return workflowName;
		}

		// Names are held by the manager of the workspace that owns the workflow, so the question
		// is forwarded there.
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
		if ( ! this.equals( workflowMgr) ) {
			return workflowMgr.getWorkflowName( workflowOID );
		}
						
		if ( this.workflowNameToWorkflowOIDMap != null ) {
			// Reverse lookup; a workflow not registered with a name here yields null.
			workflowName = this.workflowNameToWorkflowOIDMap.getKeyForValue( workflowOID );
		}

		return workflowName;
	}

	/**
	 *	Associates a Workflow Name (<code>workflowName</code>) with the OID of a Workflow (<code>workflowOID</code>).
	 * 
	 *	@param workflowName
	 *	@param workflowOID
	 *	@throws RemoteException
	 */
	public void setWorkflowName( String workflowName, OID<Workflow> workflowOID ) throws RemoteException 
	{
		// Null arguments are logged and ignored, leaving the current name unchanged.
		if ( workflowName == null ) {
			MessageHandler.error( "A null Workflow Name was specified." );
			return;
		}

		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return;
		}

		// Forwarded to the owning workspace's manager, which holds the name map.
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
		if ( ! this.equals( workflowMgr) ) {
			workflowMgr.setWorkflowName( workflowName, workflowOID );
			return;
		}
		
		String oldWorkflowName = null;
		// First name ever set: the map is created and no conflict is possible.
		if ( this.workflowNameToWorkflowOIDMap == null ) {
			this.workflowNameToWorkflowOIDMap = new AllianceDoubleHashMap();
		} else {
			boolean workflowNameExists = this.workflowNameToWorkflowOIDMap.containsKey( workflowName );
			boolean workflowExists = this.workflowNameToWorkflowOIDMap.containsValue( workflowOID );			
			// Three cases. The same name and OID already paired: nothing to do and no event. Name
			// held by a different workflow: exception, since names are unique. OID known under
			// another name: the old entry is removed and the old name remembered for the event.
			// Example: renaming a workflow from "A" to "B" leaves only "B" mapped and sends an
			// event from "A" to "B".
			if ( workflowNameExists ) {
				OID currentWorkflowOID = this.workflowNameToWorkflowOIDMap.get( workflowName );
				if ( currentWorkflowOID.equals( workflowOID ) ) {
					// we're already mapped together
					return;
				} else {
					throw new WorkflowManagerException( "A Workflow already exists with the name '" + workflowName + "'" );
				}
			} else if ( workflowExists ) {
				oldWorkflowName = this.workflowNameToWorkflowOIDMap.getKeyForValue( workflowOID );
				this.workflowNameToWorkflowOIDMap.removeValue( workflowOID );
			}
		}
		
		// Marked modified only when the map actually changes.
		this.markModified();
		this.workflowNameToWorkflowOIDMap.put( workflowName, workflowOID );

		Workflow workflow = workflowOID.getObject();		
		PropertyChangeEvent evt = new ManagedPropertyChangeEvent( workflow, "name", oldWorkflowName, workflowName );
		// The workflow receives the rename through its own propertyChange method as a "name"
		// change, with null as the old value for a first name.
		workflow.propertyChange( evt );
	}
	
	/**
	 *	@return The OIDs of the Workflows registered with the Workflow Organizer that reside under the specified
	 *	category <code>category</code>.
	 *
	 *	@param category
	 */
	public Collection<OID<Workflow>> getWorkflowOIDsForCategory( String category )
	{
		// A null category is logged and answered with an empty, immutable set.
		if ( category == null ) {
			MessageHandler.error( "A null category name has been specified." );
			return Collections.emptySet();
		}

		if ( this.workflowClassificationNameToWorkflowOIDsMap != null ) {
			Collection<OID<Workflow>> workflowOIDs = this.workflowClassificationNameToWorkflowOIDsMap.get( category );
			if ( workflowOIDs == null ) {
				return Collections.emptySet();
			}
			// Returns the live set stored in the category map, not a copy.
			return workflowOIDs;
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 *	@return The WorkflowCategory name pertaining to the Workflow with the specified OID (<code>workflowOID</code>).
	 *
	 *	@param workflowOID
	 */
	public String getWorkflowCategoryName( OID<Workflow> workflowOID )
	{
		String workflowCategoryName = null;
		
		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return workflowCategoryName;
		}

		// Linear scan. A workflow filed under several categories returns whichever one HashMap
		// iteration reaches first, and an unfiled one returns null.
		if ( this.workflowClassificationNameToWorkflowOIDsMap != null ) {
			for ( Map.Entry<String, Set<OID<Workflow>>> entry : this.workflowClassificationNameToWorkflowOIDsMap.entrySet() ) {
				String potentialWorkflowCategoryName = entry.getKey();
				Set<OID<Workflow>> OIDset = entry.getValue();
				for ( OID<Workflow> possibleOID : OIDset ) {
					if ( workflowOID.equals( possibleOID ) ) {
						return potentialWorkflowCategoryName;
					}
				}
			}
		}

		return workflowCategoryName;
	}

	/**
	 *	Associates the specified Workflow (<code>workflowOID</code>) with the specified Workflow category (<code>workflowCategoryName</code>).
	 *
	 *	@param workflowCategoryName
	 *	@param workflowOID
	 */
	public void setWorkflowCategoryName( String workflowCategoryName, OID<Workflow> workflowOID )
	{
		// Null arguments are logged and ignored.
		if ( workflowCategoryName == null ) {
			MessageHandler.error( "A null Workflow category Name was specified." );
			return;
		}

		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return;
		}

		// The map and each category's set are created lazily.
		if ( this.workflowClassificationNameToWorkflowOIDsMap == null ) {
			this.workflowClassificationNameToWorkflowOIDsMap = new HashMap();
		}

		Set<OID<Workflow>> OIDSet = this.workflowClassificationNameToWorkflowOIDsMap.get( workflowCategoryName );
		if ( OIDSet == null ) {
			OIDSet = new HashSet();
			this.workflowClassificationNameToWorkflowOIDsMap.put( workflowCategoryName, OIDSet );
		}

		// Adds without leaving any previous category, so filing under two names lists the workflow
		// in both; repeating the same category has no effect on the Set.
		OIDSet.add( workflowOID );
		this.markModified();
	}

	/**
	*	The underlying logic which manages the addition of WorkflowInstances to a particular Workflow Organizer.
	*
	*	@param workflowInstanceName
	*	@param workflowInstanceSpecifier
	*	@param workflowObjectSpecifier
	*	@throws WorkflowManagerException
	*	@return The WorkflowInstance that was just added to the Workflow Organizer
	*/
	public WorkflowInstance addWorkflowInstance( String workflowInstanceName, Object workflowInstanceSpecifier, Object workflowObjectSpecifier )
	throws WorkflowManagerException, RemoteException
	{
		// Both specifiers are required. The workflow one may be an IndirectObject, a registered
		// workflow name or the Workflow itself.
		if ( workflowInstanceSpecifier == null ) {
			String message = "A null Workflow Instance specifier has been given.";
			throw new WorkflowManagerException( message );
		}
		
		if ( workflowObjectSpecifier == null ) {
			String message = "A null Workflow specifier has been given.";
			throw new WorkflowManagerException( message );
		}

		OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier( workflowObjectSpecifier );

		// Under a personal license, a workflow from another workspace is refused here before
		// anything is created.
		this.checkLicense( workflowOID );
		
		// The owning manager decides name clashes and performs the registration.
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();

		// if we were supplied a name for the instance, check for existence
		if ( workflowInstanceName != null && workflowMgr.workflowInstanceNameExists( workflowInstanceName, workflowObjectSpecifier ) ) {
			// A supplied name is checked against the owning manager's instance names for this
			// workflow; a null name is generated later and needs no check here.
			String message = "A Workflow Instance already is registered with the name '" + workflowInstanceName + "'"; 
			throw new WorkflowManagerException( message );
		}

		ObjectManager om = this.getWorkspace().getObjectManager();
		OID<WorkflowInstance> workflowInstanceOID = null;
		// resolve the instance OID according to the kind of specifier given; a String names the class to instantiate
		if ( workflowInstanceSpecifier instanceof IndirectObject ) {
			IndirectObject indirectObject = ( IndirectObject )workflowInstanceSpecifier;
			// An IndirectObject resolves to an existing instance OID.
			workflowInstanceOID = ( OID<WorkflowInstance> )indirectObject.getResolvedObjectOID();
		} else if ( workflowInstanceSpecifier instanceof String ) {

			// A String is a class name to instantiate; the new instance receives the workflow
			// under the "workflow" key of the property map handed to the object manager.
			Workflow workflow = workflowOID.getObject();
			
			// build the property list and fill in what we know
			Map<String, Object> modelProperties = new HashMap();
			modelProperties.put( "workflow", workflow );
			
			try {
				workflowInstanceOID = om.addObject( ( String )workflowInstanceSpecifier, modelProperties );
			} catch ( RemoteException ex ) {
				// Same rethrow order as elsewhere, keeping RemoteException unwrapped.
				throw ex;
			} catch ( ClassNotFoundException ex ) {
				throw new WorkflowManagerException( ex.getMessage(), ex );
			} catch ( IOException ex ) {
				throw new WorkflowManagerException( ex.getMessage(), ex );
			}

		} else if ( workflowInstanceSpecifier instanceof WorkflowInstance ) {
			// A WorkflowInstance object is added to the local object manager.
			workflowInstanceOID = om.addObject( ( WorkflowInstance )workflowInstanceSpecifier );
		} else {
			String message = "specifier is not a WorkflowInstance";
			throw new WorkflowManagerException( message );
		}

		this.markModified();

		// For a workflow owned elsewhere the instance is created here, then its OID is passed to
		// the owning manager to register.
		if ( ! this.equals( workflowMgr ) ) {
			return workflowMgr.addWorkflowInstance( workflowInstanceName, workflowInstanceOID, workflowOID );
		}

		// A second license check, this time on the instance OID.
		checkLicense( workflowInstanceOID );

		// registerWorkflowInstance returns false only when no name could be generated, which
		// happens when no workflow has been registered with this manager.
		if ( ! registerWorkflowInstance( workflowInstanceName, workflowInstanceOID, workflowOID ) ) {
			String message = "Cannot register the workflow instance with the workflow manager.";
			throw new WorkflowManagerException( message );
		}

		return workflowInstanceOID.getObject();
	}

	/**
	*	Attempts to add a WorkflowInstance to the Workflow Organizer.
	*
	*	@param workflowInstanceSpecifier
	*	@param workflowObjectSpecifier
	*	@throws RemoteException
	*/
	public WorkflowInstance addWorkflowInstance( Object workflowInstanceSpecifier, Object workflowObjectSpecifier ) throws WorkflowManagerException, RemoteException
	{
		// A null name means one is generated from the workflow's counter.
		return this.addWorkflowInstance( null, workflowInstanceSpecifier, workflowObjectSpecifier );
	}

	/**
	*	Attempts to add a new WorkflowInstance to the Workflow Organizer.
	*
	*	@param workflowInstanceName
	*	@param workflowObjectSpecifier
	*	@throws RemoteException
	*/
	public WorkflowInstance newWorkflowInstanceForWorkflow( String workflowInstanceName, Object workflowObjectSpecifier ) throws WorkflowManagerException, RemoteException
	{
		// Always instantiates WorkflowInstanceImpl for the given workflow.
		return this.addWorkflowInstance( workflowInstanceName, "com.valranix.alliance.component.workflow.WorkflowInstanceImpl", workflowObjectSpecifier );

	}

	/**
	*	Attempts to add a new WorkflowInstance to the Workflow Organizer.
	* 
	*	@param workflowObjectSpecifier
	*	@throws RemoteException
	*/
	public WorkflowInstance newWorkflowInstanceForWorkflow( Object workflowObjectSpecifier ) throws WorkflowManagerException, RemoteException
	{
		// Both the name and the instance class are left to defaults.
		return newWorkflowInstanceForWorkflow( null, workflowObjectSpecifier );
	}

	/**
	*	Removes a WorkflowInstance from the Workflow Organizer. An active WorkflowInstance
	*	cannot be removed and causes a WorkflowManagerException.
	*
	*	@param workflowInstanceObjectSpecifier Either an IndirectObject or an object the Object Manager
	*	can resolve to the WorkflowInstance's OID.
	*
	*	@throws WorkflowManagerException
	*	@throws RemoteException
	*	@return True if the WorkflowInstance specified by the <code>workflowInstanceObjectSpecifier</code> 
	*	has been removed from the Workflow Organizer.
	*/
	public boolean removeWorkflowInstance( Object workflowInstanceObjectSpecifier ) throws WorkflowManagerException, RemoteException {

		// A null specifier is an error rather than a no-op.
		if ( workflowInstanceObjectSpecifier == null ) {
			String message = "a null Workflow Instance Specifier was detected.";
			throw new WorkflowManagerException( message );
		}
		
		// The specifier may be an IndirectObject or any object the local object manager knows; a
		// name String is not resolved here.
		OID workflowInstanceOID = getWorkflowInstanceOIDFromWorkflowInstanceSpecifier( workflowInstanceObjectSpecifier );
		WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
		
		// The owning manager is found through the instance's own workflow rather than through the
		// specifier.
		WorkflowManager workflowMgr = workflowInstance.getWorkflow().getWorkflowManager();
		
		if ( ! this.equals( workflowMgr ) ) {
			return workflowMgr.removeWorkflowInstance( workflowInstanceOID );
		}
		
		this.markModified();
		// Active instances are refused with an exception, so this manager itself answers true or
		// throws.
		if ( workflowInstance.isActive() ) {
			String message = "Cannot remove workflow instance '" + workflowInstance.getName() + "' because it is active.";
			throw new WorkflowManagerException( message, workflowInstanceOID );
		} else { // legally remove the WorkflowInstance via the Object Manager
			// Removing the object notifies this manager through objectRemoved, which then
			// unregisters the instance from the maps.
			workflowInstanceOID.removeObject();
		}
		
		return true;
	}

	/*
	 * Removes the WorkflowInstances held by this Workflow Manager. Refuses the
	 * running state specifier.
	 * 
	 *	@param workflowObjectSpecifier
	 *	@param stateSpecifier
	 */
	public boolean removeWorkflowInstancesByState( Object workflowObjectSpecifier, String stateSpecifier ) throws WorkflowManagerException, RemoteException
	{
		// The workflow specifier must be non-null.
		if ( workflowObjectSpecifier == null ) {
			String message = "A null Workflow Specifier was detected.";
			throw new WorkflowManagerException( message );
		}
		
		// "Activity_START" is treated as the running state and is refused before anything is
		// touched.
		if ( "Activity_START".equals( stateSpecifier ) ) {
			String message = "You cannot choose to delete running workflows.";
			throw new WorkflowManagerException( message );
		}
		
		this.markModified();
		
		Collection workflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.values();
		
		for ( Iterator itr = workflowInstanceOIDs.iterator(); itr.hasNext(); ) {
			OID workflowInstanceOID = ( OID )itr.next();
			if ( ! removeWorkflowInstance( workflowInstanceOID ) ) {
				String message = "Cannot remove a workflow instance from the organizer.";
				throw new WorkflowManagerException( message, workflowInstanceOID );
			}
		}
	
		return true;
	}

	/**
	 *	Registers the workflow instance identified by <code>workflowInstanceOID</code> under the 
	 *	specified Workflow identified by <code>workflowOID</code>.
	 *
	 *	@param workflowInstanceOID
	 *	@param workflowOID
	 *	@return this method will return <code>true</code> if all goes well, <code>false</code> otherwise. */
	private boolean registerWorkflowInstance( String workflowInstanceName, OID<WorkflowInstance> workflowInstanceOID, OID<Workflow> workflowOID )
	throws WorkflowManagerException, RemoteException
	{
		// A null OID is rejected before any accessor is requested.
		if ( workflowInstanceOID == null ) {
			String message = "A null workflow instance OID was provided.";
			throw new WorkflowManagerException( message );
		}
		
		Accessor wiclac = null;
		Accessor omolac = null;

		try {
			// Both accessors are obtained before any map is touched, so a missing accessor class
			// aborts with the registry unchanged.
			wiclac = workflowInstanceOID.getObjectAccessor( "com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl" );
		} catch ( ClassNotFoundException ex ) {
			throw new WorkflowManagerException( ex.getMessage(), ex );
		}

		try {
			omolac = workflowInstanceOID.getObjectAccessor( "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl" );
		} catch ( ClassNotFoundException ex ) {
			throw new WorkflowManagerException( ex.getMessage(), ex );
		}

		WorkflowInstance workflowInstance = null;
		
		workflowInstance = workflowInstanceOID.getObject();
		
		// A null name is generated from the workflow's counter. A null result means the counter
		// map does not exist, and registration is abandoned with false.
		if ( workflowInstanceName == null ) {
			workflowInstanceName = this.generateWorkflowInstanceName( workflowOID );
			if ( workflowInstanceName == null ) {
				return false;
			}
		}

		// if this is the first instance in this organizer, init the map.
		Map<String, OID<WorkflowInstance>> workflowInstanceNamesToWorkflowInstanceOIDsMap = null;
		// Inner name maps are AllianceDoubleHashMap so later code can cast them for OID-to-name
		// lookups.
		if ( this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap == null ) {
			this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap = new HashMap();
			workflowInstanceNamesToWorkflowInstanceOIDsMap = new AllianceDoubleHashMap();
			this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put( workflowOID, workflowInstanceNamesToWorkflowInstanceOIDsMap );
		} else {
			workflowInstanceNamesToWorkflowInstanceOIDsMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( workflowInstanceNamesToWorkflowInstanceOIDsMap == null ) {
				workflowInstanceNamesToWorkflowInstanceOIDsMap = new AllianceDoubleHashMap();
				this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put( workflowOID, workflowInstanceNamesToWorkflowInstanceOIDsMap );
			}
		}

		// No uniqueness check here: addWorkflowInstance already checked a supplied name, and
		// generated names are checked while they are generated.
		workflowInstanceNamesToWorkflowInstanceOIDsMap.put( workflowInstanceName, workflowInstanceOID );

 		// The OID set is kept alongside the name map, created lazily at both levels.
 		if ( this.workflowOIDToWorkflowInstanceOIDsMap == null ) {
			this.workflowOIDToWorkflowInstanceOIDsMap = new HashMap();
		}
		
		Set<OID<WorkflowInstance>> workflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.get( workflowOID );
		
		if ( workflowInstanceOIDs == null ) {
			workflowInstanceOIDs = new HashSet();
			this.workflowOIDToWorkflowInstanceOIDsMap.put( workflowOID, workflowInstanceOIDs );
		}

		workflowInstanceOIDs.add( workflowInstanceOID );
		
		// Listening for state changes keeps activeWorkflowInstances current; listening for object
		// removal lets objectRemoved unregister the instance.
		wiclac.addListener(this);
		omolac.addListener(this);

		// Fired once both maps hold the instance.
		this.fireWorkflowInstanceAdded( workflowInstance );

		return true;
	}

	/**
	 *	@param workflowInstanceOID
	 *	@return <code>true</code> if the operation completed successfully, <code>false</code> otherwise.
	 */
	private boolean unregisterWorkflowInstance( OID workflowInstanceOID )
	throws WorkflowManagerException, RemoteException
	{
		// A null OID is rejected before the instance is resolved.
		if ( workflowInstanceOID == null ) {
			String message = "A null workflow instance OID was provided.";
			throw new WorkflowManagerException( message );
		}

		WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
		// The workflow is found through the instance, so the instance object must still be
		// resolvable when this runs.
		OID workflowOID = ( OID )workflowInstance.getWorkflow().getOID();
		if ( workflowOID == null ) {
			throw new WorkflowManagerException( "A null workflowOID was provided." );
		}
		
		// The proxy listener, when one is set, is removed as well as this manager itself.
		if ( this.workflowManagerInstanceStateChangeProxyOID != null ) {
			Accessor ac = workflowInstanceOID.getExistingObjectAccessor( "com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl" );
			if ( ac != null ) {
				ac.removeListener( this.workflowManagerInstanceStateChangeProxyOID );
			}
		}

		// getExistingObjectAccessor avoids creating accessors just to remove a listener from them.
		Accessor ac = workflowInstanceOID.getExistingObjectAccessor( "com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl" );
		if ( ac != null ) {
			ac.removeListener( this );
		}

		ac = workflowInstanceOID.getExistingObjectAccessor( "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl" );
		if ( ac != null ) {
			ac.removeListener( this );
		}
		
		
		if ( this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null ) {
			AllianceDoubleHashMap workflowInstanceNamesToWorkflowInstanceOIDsMap = ( AllianceDoubleHashMap )this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( workflowInstanceNamesToWorkflowInstanceOIDsMap != null ) {
				// The name entry is removed by value, since only the OID is known here.
				workflowInstanceNamesToWorkflowInstanceOIDsMap.removeValue( workflowInstanceOID );
			}
		}
		
		if ( this.workflowOIDToWorkflowInstanceOIDsMap != null ) {
			Set WorkflowInstanceOIDsSet = ( Set )this.workflowOIDToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( WorkflowInstanceOIDsSet.contains( workflowInstanceOID ) ) {
				WorkflowInstanceOIDsSet.remove( workflowInstanceOID );
			}

                }

		// Fired after both maps have dropped the instance.
		this.fireWorkflowInstanceRemoved( workflowInstance );

		return true;
	}
	
	/**
	 * 	Broker convenience method to determine if the instance reference <code>workflowObjectSpecifier</code>
	 *	has a workflow instance with the name that corresponds to <code>workflowInstanceName</code>.
	 * 
	 *	@param workflowInstanceName
	 * 	@param workflowObjectSpecifier
	 */
	public boolean workflowInstanceNameExists( String workflowInstanceName, Object workflowObjectSpecifier )
	throws RemoteException
	{
		// Null arguments and unresolvable specifiers are logged and answered with false, not
		// thrown.
		if ( workflowInstanceName == null ) {
			MessageHandler.error( "A null Workflow Instance Name has been specified." );
			return false;
		}
		
		if ( workflowObjectSpecifier == null ) {
			MessageHandler.error( "A null Workflow Organizer specifier has been given." );
			return false;
		}
		
		OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier( workflowObjectSpecifier );
		if ( workflowOID == null ) {
			MessageHandler.error( "An invalid workflow object specifier has been given." );
			return false;
		}
		
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
		
		// Forwarded to the owning workspace's manager, which holds the name maps.
		if ( ! this.equals( workflowMgr ) ) {
			return workflowMgr.workflowInstanceNameExists( workflowInstanceName, workflowOID );
		}

		// The name is taken only if the workflow has an inner map holding that key.
		if ( workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null ) {
			AllianceDoubleHashMap instanceNamesToOIDsMap = ( AllianceDoubleHashMap )workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( instanceNamesToOIDsMap != null && instanceNamesToOIDsMap.containsKey( workflowInstanceName ) ) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 *	@param workflowObjectSpecifier
	 */
	private synchronized String generateWorkflowInstanceName( Object workflowObjectSpecifier ) throws RemoteException {
		
		// Needs the counter map that registerWorkflow creates; without it null is returned and
		// registerWorkflowInstance gives up.
		if ( workflowOIDToWorkflowInstanceCount == null ) {
			MessageHandler.error( "The instance name broker Map has not been initialized. This is usually the result of not registering the Workflow with the Workflow Manager." );
			return null;
		}
		
		OID workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier( workflowObjectSpecifier );
		
		Integer integerCount = workflowOIDToWorkflowInstanceCount.get( workflowOID );
		// A workflow never registered here has no counter and is rejected with
		// IllegalStateException rather than starting at 1.
		if ( integerCount == null ) {
			throw new IllegalStateException( "Workflow not in this object manager: " + workflowOID.toString() );
		}
		
		int workflowInstanceCount = integerCount.intValue();
		// The post-increment uses the current number and moves past it. Example: counter 1 with
		// "WorkflowInstance-1" and "WorkflowInstance-2" taken tries both, returns
		// "WorkflowInstance-3" and stores 4.
		String testName = "WorkflowInstance-" + workflowInstanceCount++;
		while ( this.workflowInstanceNameExists( testName, workflowObjectSpecifier ) ) {
			testName = "WorkflowInstance-" + workflowInstanceCount++;
		}
		
		// The stored value is the first number not yet tried, and it is stored inside this
		// synchronized method, so two callers on this manager do not receive the same number from
		// the counter.
		workflowOIDToWorkflowInstanceCount.put( workflowOID , new Integer( workflowInstanceCount ) );
		
		return testName;
	}

	/**
	 *	@param workflowInstanceObjectSpecifier
	 *	@throws RemoteException
	 */
	private OID getWorkflowInstanceOIDFromWorkflowInstanceSpecifier( Object workflowInstanceObjectSpecifier ) throws RemoteException
	{
		// A null specifier is logged and answered with null.
		if ( workflowInstanceObjectSpecifier == null ) {
			MessageHandler.error( "A null Workflow Instance object specifier was provided." );
			return null;
		}
		
		OID workflowInstanceOID = null;
		
		// An IndirectObject is resolved directly. Anything else, instance objects included, is
		// looked up through this workspace's object manager.
		if ( workflowInstanceObjectSpecifier instanceof IndirectObject ) {
			IndirectObject indirectObject = ( IndirectObject )workflowInstanceObjectSpecifier;
			workflowInstanceOID = indirectObject.getResolvedObjectOID();
		} else {
			ObjectManagerImpl om = this.getWorkspace().getObjectManager();
			workflowInstanceOID = om.getOID( workflowInstanceObjectSpecifier );
		}
		
		return workflowInstanceOID;
	}

	/*
	 * Asynchronously activates the Workflow Instances recorded as active.
	 */
	public void activateWorkflowInstances() {
		
		// Nothing has been recorded as active, so there is nothing to start.
		if ( activeWorkflowInstances == null ) {
			return;
		}
		
		// Works from a copy because activation can report state changes back through
		// workflowInstanceStateChanged, which edits the live set while the callbacks run.
		Set<OID> copyActiveWorkflowInstances = new HashSet( activeWorkflowInstances );
				
		// Called once per OID by AsyncCallback. An instance that fails to activate is logged by
		// its external form and skipped; the others still run.
		Callback cb = new Callback()
		{
			public void executeCallback( Object arg )
			{
				OID workflowInstanceOID = ( OID )arg;
				try {
					WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
					workflowInstance.activate();
					// Each successful activation marks the workspace modified.
					WorkflowManagerImpl.this.markModified();
				} catch ( RemoteException ex ) {
					MessageHandler.information( "Cannot activate instance: " + workflowInstanceOID.toExternalForm() );
				}
			}
		};
		
		AsyncCallback.doCallbacks( this, cb, copyActiveWorkflowInstances.iterator() );
	}

  /**
   * Passivates each instance currently recorded as active, in set order, marking the workspace
   * modified for each; any exception for one instance is logged and the loop continues with the
   * next.
   */
  public void passivateWorkflowInstances() {
    if (activeWorkflowInstances == null) {
      return;
    }

    Iterator itr = activeWorkflowInstances.iterator();

    while (itr.hasNext()) {
      OID workflowInstanceOID = (OID) itr.next();
      try {
        WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();
        workflowInstance.passivate();
        this.markModified();
      }
      catch (Exception ex) {
        MessageHandler.information("Cannot passivate instance: " + workflowInstanceOID.toExternalForm());
      }
    }
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceInfoMaps(java.lang.Object)
   */
  public Collection<Map<String, ?>> getWorkflowInstanceInfoMaps(Object workflowObjectSpecifier) throws RemoteException {
    // Each of the three maps is required; until a workflow has been named and an instance
    // registered, the answer is an empty list.
    if ((this.workflowOIDToWorkflowInstanceOIDsMap == null) || (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap == null) ||
        (this.workflowNameToWorkflowOIDMap == null)) {
      return Collections.emptyList();
    }

    Collection<Map<String, ?>> records = null;

    // With a specifier, only that workflow's instances are listed.
    if (workflowObjectSpecifier != null) {
      OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

      if (workflowOID == null) {
        MessageHandler.error("Cannot locate workflow via specifier '" + workflowObjectSpecifier + "'.");
        
        return Collections.emptyList();
      }
      
      WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
      
      // A workflow owned elsewhere is listed by that workspace's manager.
      if (this.equals(workflowMgr) == false) {
        return workflowMgr.getWorkflowInstanceInfoMaps(workflowOID);
      }

      String workflowName = getWorkflowName(workflowOID);

      Map<String, OID<WorkflowInstance>> workflowMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);

      // A workflow with no instance map gives an empty list.
      if (workflowMap == null) {
        return Collections.emptyList();
      }

      records = new Vector<Map<String, ?>>(workflowMap.size());

      Iterator<Map.Entry<String, OID<WorkflowInstance>>> itr = workflowMap.entrySet().iterator();

      while (itr.hasNext()) {
        Map.Entry<String, OID<WorkflowInstance>> entry = itr.next();
        String name = entry.getKey();
        OID<WorkflowInstance> oid = entry.getValue();
        
        WorkflowInstance workflowInstance = null;

        try {
          // A remote failure leaves the instance null, which is then handled like a missing
          // instance.
          workflowInstance = oid.getObject();
        }
        catch (RemoteException ex) { 
          MessageHandler.debug("Detected/Ignored: " + ex.toString());
        }
        
        if (workflowInstance == null) {
          MessageHandler.debug("Removing a null workflow instance from workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap");
          // An instance that no longer resolves has its name entry removed from the live inner map
          // through the iterator, the one removal allowed during iteration; its OID stays in the
          // workflow's instance set.
          itr.remove();
          continue;
        }
        
        String state = workflowInstance.getState();

        // Each record has the keys "name", "oid", "state", "workflowOid" and "workflowName".
        Map<String, Object> instanceMap = new HashMap<String, Object>(5);
        instanceMap.put("name", name);
        instanceMap.put("oid", oid);
        instanceMap.put("state", state);
        instanceMap.put("workflowOid", workflowOID);
        instanceMap.put("workflowName", workflowName);

        records.add(instanceMap);
      }

      return records;
    }

    // Without a specifier, every workflow's instances are listed, and a RemoteException from
    // resolving any of them propagates to the caller.
    records = new Vector<Map<String, ?>>();

    for (Map.Entry<OID<Workflow>, Map<String, OID<WorkflowInstance>>> entry : this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.entrySet()) {
      OID<Workflow> workflowOID = entry.getKey();
      String workflowName = getWorkflowName(workflowOID);

      for (Map.Entry<String, OID<WorkflowInstance>> instanceEntry : entry.getValue().entrySet()) {
        String name = instanceEntry.getKey();
        OID<WorkflowInstance> oid = instanceEntry.getValue();
        WorkflowInstance workflowInstance = oid.getObject();
        String state = workflowInstance.getState();

        Map<String, Object> instanceMap = new HashMap<String, Object>(5);
        instanceMap.put("name", name);
        instanceMap.put("oid", oid);
        instanceMap.put("state", state);
        instanceMap.put("workflowOid", workflowOID);
        instanceMap.put("workflowName", workflowName);

        records.add(instanceMap);
      }
    }

    return records;
  }

  public Collection<Map<String, ?>> getWorkflowInstanceInfoMaps() throws RemoteException {
    // A null specifier selects the all-workflows branch.
    return getWorkflowInstanceInfoMaps(null);
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceOIDByName(java.lang.Object, java.lang.String)
   */
  public OID<WorkflowInstance> getWorkflowInstanceOIDByName(Object workflowObjectSpecifier, String workflowInstanceName) throws RemoteException {
    // Null arguments are logged and answered with null.
    if (workflowObjectSpecifier == null) {
      MessageHandler.error("A null Workflow specifier has been given.");
      return null;
    }

    if (workflowInstanceName == null) {
      MessageHandler.error("A null Workflow Instance name has been given.");
      return null;
    }

    OID workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

    // An unknown workflow gives null.
    if (workflowOID == null) {
      return null;
    }

    WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
    
    // Forwarded to the owning workspace's manager, which holds the name maps.
    if (this.equals(workflowMgr) == false) {
      return workflowMgr.getWorkflowInstanceOIDByName(workflowOID, workflowInstanceName);
    }
          
    Map<String, OID<WorkflowInstance>> workflowInstanceNameToWorkflowInstanceOIDMap = null;
    OID<WorkflowInstance> workflowInstanceOID = null;

    // A missing map at either level gives null.
    if ((workflowOID != null) && (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null)) {
      workflowInstanceNameToWorkflowInstanceOIDMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);

      if (workflowInstanceNameToWorkflowInstanceOIDMap != null) {
        workflowInstanceOID = workflowInstanceNameToWorkflowInstanceOIDMap.get(workflowInstanceName);
      }
    }

    return workflowInstanceOID;
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceOIDsForWorkflow(java.lang.Object)
   */
  public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForWorkflow(Object workflowObjectSpecifier) throws RemoteException {
    // A null specifier is logged and answered with an empty set.
    if (workflowObjectSpecifier == null) {
      MessageHandler.error("A null workflow organizer specifier has been specified.");
      return Collections.emptySet();
    }
    
    OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);
    WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      return workflowMgr.getWorkflowInstanceOIDsForWorkflow(workflowOID);
    }

    Collection<OID<WorkflowInstance>> workflowInstanceOIDs = null;

    if (this.workflowOIDToWorkflowInstanceOIDsMap != null) {
      // Returns the live set from the map, or an empty, immutable set when the workflow has none.
      workflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.get(workflowOID);
    }

    if (workflowInstanceOIDs == null) {
      workflowInstanceOIDs = Collections.emptySet();
    }

    return workflowInstanceOIDs;
  }
  
  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceOIDsForState(java.lang.Object, java.lang.String)
   */
  public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForState(Object workflowObjectSpecifier, String state) throws RemoteException {
    Collection<OID<WorkflowInstance>> unfilteredWorkflowInstanceOIDs = null;

    // With a specifier, the candidates are that workflow's live instance set, forwarded to its
    // owning manager when needed.
    if (workflowObjectSpecifier != null) {
      OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

      WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();

      if (this.equals(workflowMgr) == false) {
        return workflowMgr.getWorkflowInstanceOIDsForState(workflowOID, state);
      }

      if (this.workflowOIDToWorkflowInstanceOIDsMap != null) {
        unfilteredWorkflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.get(workflowOID);
      }

      if (unfilteredWorkflowInstanceOIDs == null) {
        unfilteredWorkflowInstanceOIDs = Collections.emptySet();
      }
    }
    else if (this.workflowOIDToWorkflowInstanceOIDsMap != null) {
      // Without one, every workflow's set is merged into a new HashSet.
      Collection<Set<OID<WorkflowInstance>>> workflowInstanceOIDSets = this.workflowOIDToWorkflowInstanceOIDsMap.values();

      unfilteredWorkflowInstanceOIDs = new HashSet<OID<WorkflowInstance>>();

      for (Set<OID<WorkflowInstance>> workflowInstanceOIDs : workflowInstanceOIDSets) {
        unfilteredWorkflowInstanceOIDs.addAll(workflowInstanceOIDs);
      }
    }
    else {
      unfilteredWorkflowInstanceOIDs = Collections.emptySet();
    }     

    Collection<OID<WorkflowInstance>> workflowInstanceOIDs = null;
    
    // A non-null state keeps instances whose getState equals it exactly; each candidate is
    // resolved on the way.
    if (state != null) {
      workflowInstanceOIDs = new HashSet<OID<WorkflowInstance>>();

      for (OID<WorkflowInstance> workflowInstanceOID : unfilteredWorkflowInstanceOIDs) {
        WorkflowInstance workflowInstance = workflowInstanceOID.getObject();

        if (workflowInstance.getState().equals(state)) {
          workflowInstanceOIDs.add(workflowInstanceOID);
        }
      }
    }
    else {
      // A null state returns the candidates unfiltered, which with a specifier is the live set
      // itself.
      workflowInstanceOIDs = unfilteredWorkflowInstanceOIDs;
    }
    
    return workflowInstanceOIDs;
  }

  public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForState(String state) throws RemoteException {
    // A null specifier covers every workflow.
    return getWorkflowInstanceOIDsForState(null, state);
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceName(com.valranix.alliance.service.object.OID)
   */
  public String getWorkflowInstanceName(OID<WorkflowInstance> workflowInstanceOID) throws RemoteException {
    String workflowInstanceName = null;
    
    // A null OID is logged and answered with null.
    if (workflowInstanceOID == null) {
      MessageHandler.error("A null Workflow Instance OID has been given.");
      return workflowInstanceName;
    }
    
    // The instance is resolved to reach its workflow and that workflow's manager.
    WorkflowInstance workflowInstance = workflowInstanceOID.getObject();
    Workflow workflow = workflowInstance.getWorkflow();

    WorkflowManager workflowMgr = workflow.getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      return workflowMgr.getWorkflowInstanceName(workflowInstanceOID);
    }

    // The workflow OID keys the inner name map.
    OID workflowOID = workflow.getOID();
    
    if (workflowOID == null) {
      MessageHandler.error("Could not get a workflow organizer OID for the workflow instance.");
      return workflowInstanceName;
    }
    
    if (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null) {
      AllianceDoubleHashMap<String, OID<WorkflowInstance>> instanceNameToOIDMap = (AllianceDoubleHashMap<String, OID<WorkflowInstance>>) this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);
    
      if (instanceNameToOIDMap != null) {
        // Reverse lookup from instance OID to name.
        workflowInstanceName = instanceNameToOIDMap.getKeyForValue(workflowInstanceOID);
      }
    }
    
    return workflowInstanceName;
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#setWorkflowInstanceName(java.lang.String, com.valranix.alliance.service.object.OID)
   */
  public void setWorkflowInstanceName(String workflowInstanceName, OID<WorkflowInstance> workflowInstanceOID) throws RemoteException {
    // Null arguments are logged and ignored.
    if (workflowInstanceName == null) {
      MessageHandler.error("A null Workflow Instance Name has been given.");
      return;
    }

    if (workflowInstanceOID == null) {
      MessageHandler.error("A null Workflow Instance OID has been given.");
      return;
    }
    
    WorkflowInstance workflowInstance = workflowInstanceOID.getObject();
    Workflow workflow = workflowInstance.getWorkflow();

    WorkflowManager workflowMgr = workflow.getWorkflowManager();

    // Forwarded to the owning workspace's manager, which holds the name maps.
    if (this.equals(workflowMgr) == false) {
      workflowMgr.setWorkflowInstanceName(workflowInstanceName, workflowInstanceOID);
      return;
    }

    // Marked modified before the OID check, so a failed lookup below still flags the workspace
    // changed.
    this.markModified();
    
    OID<Workflow> workflowOID = workflow.getOID();
    
    if (workflowOID == null) {
      MessageHandler.error("Could not get a workflow organizer OID for the workflow instance.");
      return;
    }

    Map<String, OID<WorkflowInstance>> instanceNameToOIDMap = null;

    // Maps are created lazily in the same way registerWorkflowInstance does it.
    if (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap == null) {
      this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap = new HashMap<OID<Workflow>, Map<String, OID<WorkflowInstance>>>();
      instanceNameToOIDMap = new AllianceDoubleHashMap<String, OID<WorkflowInstance>>();
      this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put(workflowOID, instanceNameToOIDMap);
    }
    else {
      instanceNameToOIDMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);

      if (instanceNameToOIDMap == null) {
        instanceNameToOIDMap = new AllianceDoubleHashMap<String, OID<WorkflowInstance>>();
        this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put(workflowOID, instanceNameToOIDMap);
      }
    }

    // The pair is stored in the workflow's two-way name map.
    instanceNameToOIDMap.put(workflowInstanceName, workflowInstanceOID);

    // The instance hears the new name as a "name" property change with null as the old value.
    PropertyChangeEvent evt = new ManagedPropertyChangeEvent(workflowInstance, "name", null, workflowInstanceName);
    workflowInstance.propertyChange(evt);
  }

  /**
   * Creates an interpreter derived from an existing one under a new name, after the license check
   * on the existing interpreter's OID, and registers it with the local object manager together
   * with that OID.
   */
  public WorkflowInterpreter newWorkflowInterpreter(String name, WorkflowInterpreter existingInterpreter) throws RemoteException {
    OID<WorkflowInterpreter> existingInterpreterOID = existingInterpreter.getOID();
    
    checkLicense(existingInterpreterOID);
    
    WorkflowInterpreter interpreter = new WorkflowInterpreterImpl(existingInterpreter, name);

    this.getWorkspace().getObjectManager().addObject(interpreter, existingInterpreterOID);

    return interpreter;
  }

  /**
   * Creates an interpreter for the resolved workflow instance and registers it with the local
   * object manager; the license check runs on the instance OID first.
   */
  public WorkflowInterpreter newWorkflowInterpreter(String name, Object workflowInstanceObjectSpecifier) throws RemoteException {    
    OID workflowInstanceOID = getWorkflowInstanceOIDFromWorkflowInstanceSpecifier(workflowInstanceObjectSpecifier);
    checkLicense(workflowInstanceOID);
    WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();

    WorkflowInterpreter interpreter = new WorkflowInterpreterImpl(workflowInstance, name);

    this.getWorkspace().getObjectManager().addObject(interpreter);

    return interpreter;    
  }

  private OID getWorkflowInterpreterOIDFromWorkflowInterpreterSpecifier(Object workflowInterpreterObjectSpecifier) throws RemoteException {
    // A null specifier is logged and answered with null; otherwise an IndirectObject or an object
    // the local object manager knows is resolved.
    if (workflowInterpreterObjectSpecifier == null) {
      MessageHandler.error("A null Workflow Interpreter object specifier was provided.");
      return null;
    }
    
    OID workflowInterpreterOID = null;

    if (workflowInterpreterObjectSpecifier instanceof IndirectObject) {
      workflowInterpreterOID = ((IndirectObject) workflowInterpreterObjectSpecifier).getResolvedObjectOID();
    }
    else {
      ObjectManagerImpl om = getWorkspace().getObjectManager();
      workflowInterpreterOID = om.getOID(workflowInterpreterObjectSpecifier);
    }

    return workflowInterpreterOID;
  }

  public boolean removeWorkflowInterpreter(Object workflowInterpreterObjectSpecifier) throws WorkflowManagerException, RemoteException {
    // A null specifier is an error rather than a no-op.
    if (workflowInterpreterObjectSpecifier == null) {
      String message = "a null Workflow Interpreter Specifier was detected.";
      throw new WorkflowManagerException(message);
    }

    OID workflowInterpreterOID = getWorkflowInterpreterOIDFromWorkflowInterpreterSpecifier(workflowInterpreterObjectSpecifier);
    WorkflowInterpreter workflowInterpreter = (WorkflowInterpreter) workflowInterpreterOID.getObject();

    // The owner is found through interpreter, instance, workflow and then the workflow's manager.
    WorkflowManager workflowMgr = workflowInterpreter.getWorkflowInstance().getWorkflow().getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      return workflowMgr.removeWorkflowInterpreter(workflowInterpreterOID);
    }

    this.markModified();
    
    // A running interpreter is refused with an exception.
    if (workflowInterpreter.isRunning()) {
      String message = "Cannot remove workflow interpreter '" + workflowInterpreter.getName() + "' because it is running.";
      throw new WorkflowManagerException(message, workflowInterpreterOID);
    }

    WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
    // The name is read before removal because the instance keeps its interpreters by name.
    String interpreterName = workflowInterpreter.getName();

    // The interpreter is detached from its instance first, then its object is removed.
    workflowInstance.removeWorkflowInterpreter(interpreterName);

    workflowInterpreterOID.removeObject();

    return true;
  }
  
  public Collection<Map<String, ?>> getWorkflowInterpreterInfoMaps(Object workflowInstanceObjectSpecifier) throws RemoteException {
    // A null specifier is logged and answered with an empty list.
    if (workflowInstanceObjectSpecifier == null) {
      MessageHandler.error("A null Workflow Instance specifier was specified.");
      return Collections.emptyList();
    }
    
    OID workflowInstanceOID = getWorkflowInstanceOIDFromWorkflowInstanceSpecifier(workflowInstanceObjectSpecifier);
    
    if (workflowInstanceOID == null) {
      MessageHandler.error("A null Workflow Instance specifier was specified.");
      return Collections.emptyList();
    }

    WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();

    // Interpreter OIDs come from the instance's own interpreter map.
    Collection<OID<WorkflowInterpreter>> interpreterOIDs = workflowInstance.getInterpreterMap().values();
    Collection<Map<String, ?>> records = new Vector<Map<String, ?>>(interpreterOIDs.size());
  
    for (OID<WorkflowInterpreter> interpreterOID : interpreterOIDs) {
      WorkflowInterpreter interpreter = interpreterOID.getObject();
      
      // These placeholders stay when getName or getState throws IllegalStateException; if only
      // getState throws, the real name is kept.
      String name = "<not running>";
      String state = "???";
      
      try {
        name = interpreter.getName();
        state = interpreter.getState();
      }
      catch (IllegalStateException e) {
        // Could not get interpreter name or state because the interpreter is not running
      }

      WorkflowNodeReference currentNode = interpreter.getCurrentWorkflowNodeReference();
      // An interpreter with no current node gets an empty node name.
      String workflowNodeName = (currentNode == null) ? "" : currentNode.getLabel();

      // Each record has the keys "name", "oid", "nodeName" and "state", with null values replaced
      // by "(null)".
      Map<String, Object> interpreterMap = new HashMap<String, Object>(3);
 
      interpreterMap.put("name", (name == null) ? "(null)" : name);
      interpreterMap.put("oid", interpreterOID);
      interpreterMap.put("nodeName", (workflowNodeName == null) ? "(null)" : workflowNodeName);
      interpreterMap.put("state", (state == null) ? "(null)" : state);

      records.add(interpreterMap);
    }
      
    return records;
  }
  
  public Collection<Map<String, ?>> getWorkflowInterpreterInfoMaps(String workflowInstanceName, Object workflowObjectSpecifier) throws RemoteException {
    // Finds the instance by name within the workflow, then lists it as above.
    OID workflowInstanceOID = getWorkflowInstanceOIDByName(workflowObjectSpecifier, workflowInstanceName);
    
    if (workflowInstanceOID == null) {
      MessageHandler.error("Cannot find instance '" + workflowInstanceName + "' for the given Workflow.");
      return Collections.emptyList();
    }
    
    return getWorkflowInterpreterInfoMaps(workflowInstanceOID);
  }

  public boolean workflowNodeExists(OID workflowNodeOID) {
    // True when any category's node list holds the OID. removeWorkflowNodeCategory calls it after
    // taking that category's own list out of the map, so it then reports whether another category
    // still lists the node.
    if (this.workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
      return false;
    }

    Iterator itr = this.workflowNodeCategoryToWorkflowNodeOIDListMap.entrySet().iterator();

    while (itr.hasNext()) {
      Map.Entry entry = (Map.Entry) itr.next();
      java.util.List gnOIDList = (java.util.List) entry.getValue();

      if ((gnOIDList != null) && (gnOIDList.contains(workflowNodeOID) == true)) {
        return true;
      }
    }

    return false;
  }

    /**
     * Adds a copy of the WorkflowNode referred to by the given OID to
     * the named WorkflowNodeCategory.
     * @param categoryName the name of the category
     * @param workflowNodeOID the OID of the node to copy
     * @return the newly created clone of WorkflowNode referred to by the
     * given OID
     */
    public WorkflowNode addWorkflowNode(String categoryName, OID workflowNodeOID)
            throws WorkflowManagerException, java.rmi.RemoteException{
        
        if (categoryName==null){
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (workflowNodeOID==null){
            String message = "A non-null workflow node OID must be specified.";
            throw new WorkflowManagerException(message);
        }
        // The license check runs on the source node's OID.
        checkLicense(workflowNodeOID);

        // The target category must exist.
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            String message = "The specified category '"+categoryName+"' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        WorkflowNode oldWorkflowNode = (WorkflowNode)workflowNodeOID.getObject();

        // The copy is built by the object manager from the source node's runtime class; the
        // "fromNode" entry of the model map passes the source OID.
        String oldWorkflowNodeClassName = oldWorkflowNode.getClass().getName();
        Map<String,Object> modelArgs = new HashMap<String,Object>();
        modelArgs.put("fromNode",workflowNodeOID);

        //The ObjectManager constructs a new instance of the old node's class, passing it
        //the Map whose "fromNode" entry refers to the node to copy.
        ObjectManager om = getWorkspace().getObjectManager();
        OID newWorkflowNodeOID;
        try {
            newWorkflowNodeOID = om.addObject(oldWorkflowNodeClassName,modelArgs);
        } catch (java.rmi.RemoteException ex) {
            // Same rethrow order as elsewhere, keeping RemoteException unwrapped.
            throw ex;
        } catch (ClassNotFoundException ex) {
            throw new WorkflowManagerException(ex.getMessage(),ex);
        } catch (java.io.IOException ex) {
            throw new WorkflowManagerException(ex.getMessage(),ex);
        }
        
        WorkflowNode newWorkflowNode = (WorkflowNode)newWorkflowNodeOID.getObject();
        // Filed like any other node, which also makes this manager listen for its property
        // changes.
        addWorkflowNode(wnc,newWorkflowNode);

        markModified();

        return newWorkflowNode;
    }
    
    /**
     * Adds the specified Workflow WorkflowNode description to the named WorkflowNodeCategory.
     */
    public WorkflowNode addWorkflowNode(String categoryName,
            String label, String description, javax.swing.Icon icon,
            String enterActivityClassName,String exitActivityClassName,
            List bodyActivityClassNameList)
            throws ClassNotFoundException, WorkflowManagerException, java.rmi.RemoteException{
                        
        // A null category is rejected before the category maps are checked.
        if (categoryName==null){
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            String message = "The specified category '"+categoryName+"' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowNodeCategory wnc =
                workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);

        Workspace workspace = getWorkspace();
        // A null enter or exit class name gives a null ClassID; a null body list leaves the node
        // with none.
        ClassID enterActivityClassID = enterActivityClassName==null?
            null:new ClassID<>(workspace,enterActivityClassName);
        ClassID exitActivityClassID = exitActivityClassName==null?
            null:new ClassID<>(workspace,exitActivityClassName);

        List<ClassID> bodyActivityClassIDList=null;
        if (bodyActivityClassNameList!=null){
            // Body ClassIDs keep the order of the class names.
            bodyActivityClassIDList=new Vector<ClassID>(bodyActivityClassNameList.size());
            for (Iterator itr=bodyActivityClassNameList.iterator();itr.hasNext();){
                String bodyActivityClassName = (String)itr.next();
                ClassID activityID = new ClassID<>(workspace,bodyActivityClassName);
                bodyActivityClassIDList.add(activityID);
            }//end for
        }//end if        
        WorkflowNode newWorkflowNode=
            new WorkflowNodeImpl(label,description,icon
                ,enterActivityClassID
                ,exitActivityClassID
                ,bodyActivityClassIDList);        

        // Registered with the object manager before filing, so the node has an OID for the
        // category list and for its listener accessor.
        workspace.getObjectManager().addObject(newWorkflowNode);

        addWorkflowNode(wnc,newWorkflowNode);

        markModified();
        
        return newWorkflowNode;
    }

    /**
     * Adds the WorkflowNode  to the internal data structures and
     * notifies any registered listeners.
     * @param wnc the WorkflowNodeCategory
     * @param newWorkflowNode the WorkflowNode to add
     */
    protected void addWorkflowNode(WorkflowNodeCategory wnc, WorkflowNode newWorkflowNode)
            throws WorkflowManagerException, java.rmi.RemoteException {
        
        // A category's list starts null and is created as a UniqueVector on its first node.
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList==null){
            nodeOIDList = new UniqueVector<OID<WorkflowNode>>();
            workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc,nodeOIDList);
        }

        //register this object as a property change listener on the node
        try {
            // The property-change accessor makes node edits reach propertyChange, which fires a
            // node-changed event. If its class cannot be loaded the error is logged and the node
            // is still filed.
            Accessor ac=newWorkflowNode.getAccessor(
                "com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
            ac.addListener(this);
        }
        catch (java.lang.ClassNotFoundException ex) {                      
            MessageHandler.error(ex);
        }

        // The node's OID, not the node, is stored in the list.
        nodeOIDList.add(newWorkflowNode.getOID());
        // Listeners receive the category name together with the node.
        fireWorkflowNodeAdded(wnc.getName(),newWorkflowNode);
    }

    public Map<String,Object> getWorkflowNodeInfoMap(String categoryName,OID<WorkflowNode> workflowNodeOID){
        
        // Unlike addWorkflowNode, problems here are logged and answered with an empty, immutable
        // map.
        if (categoryName==null){
            MessageHandler.error("A non-null category name must be specified.");
            return Collections.emptyMap();
        }
        if (workflowNodeOID==null){
            MessageHandler.error("A non-null workflow node OID must be specified.");
            return Collections.emptyMap();
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            MessageHandler.error("There are no categories present.");
            return Collections.emptyMap();
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            MessageHandler.error("The specified category '" + categoryName + "' does not exist.");
            return Collections.emptyMap();
        }

        WorkflowNodeCategory wnc =
                workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList==null){
            MessageHandler.error("There is not a List of workflow nodes for the specified category.");
            return Collections.emptyMap();
        }
        // The node must be listed in that category before its details are returned.
        if (! nodeOIDList.contains(workflowNodeOID)){
            MessageHandler.error("The given workflow node OID is not in the specified category.");
            return Collections.emptyMap();
        }

        return getWorkflowNodeInfoMap(workflowNodeOID);
    }

    /**
     * Returns a List of Map instances for each WorkflowNode instance in the specified category.
     * @param categoryName the name of the category
     * @return a List of Map instances for each workflowNode or an empty List
     */         
    public Collection<Map<String,Object>> getWorkflowNodeInfoMaps(String categoryName){
                
        // A null category is logged and answered with an empty list.
        if (categoryName==null){
            MessageHandler.error("A non-null category name must be specified.");
            return Collections.emptyList();
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            MessageHandler.error("There are no categories present.");
            return Collections.emptyList();
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            MessageHandler.error("The specified category '" + categoryName + "' does not exist.");            
            return Collections.emptyList();
        }

        WorkflowNodeCategory wnc =
                workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        
        // A category with no nodes yet has a null list and gives an empty list.
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);    
        if (nodeOIDList==null){
            return Collections.emptyList();
        }

        List<Map<String,Object>> nodeMaps = new Vector<Map<String,Object>>();
        for (Iterator itr=nodeOIDList.iterator();itr.hasNext();){
            OID<WorkflowNode> workflowNodeOID = (OID<WorkflowNode>)itr.next();
            // One map per node in list order; a node whose lookup fails remotely contributes an
            // empty map.
            Map<String,Object> nodeMap = getWorkflowNodeInfoMap(workflowNodeOID);
            nodeMaps.add(nodeMap);
        }//end for

        return nodeMaps;
    }
        
    /**
     * Returns whether the given name can be a valid category name.
     * @return whether the given name can be a valid category name.
     */
    public boolean isValidWorkflowActivityCategoryName(String categoryName){
        
        // Null counts as an empty name and is accepted. Names starting with "<" are reserved for
        // the "<All>" and "<No>" entries built by
        // getWorkflowActivityCategoryNameToActivityInfoMap.
        if (categoryName==null) categoryName="";
        if (categoryName.startsWith("<")) return false;
        
        return true;
    }
                            
    /**
     * Returns whether the given class is a workflow activity.
     * <br>A workflow activity extends WorkflowActivityImpl or ManagedWorkflowActivityImpl
     * and implements one of
     *
     * <br><br>com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity
     * <br>com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity
     * <br>com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity.
     *
     * @return true if the given class is a workflow activity
     * @throws WorkflowManagerException if the class cannot be loaded or is not a workflow activity
     */
    public boolean isWorkflowActivity(String fullClassName)
            throws WorkflowManagerException, java.rmi.RemoteException{
        
        try{
            LanguageManagerImpl lm = getWorkspace().getLanguageManager();
            // The class is loaded through the workspace's language manager rather than this
            // class's loader.
            Class workflowActivityClass = lm.loadClass(fullClassName);
        
            // First test: the class must extend one of the two base activity classes.
            if ((! WorkflowActivityImpl.class.isAssignableFrom(workflowActivityClass)) &&
                (! ManagedWorkflowActivityImpl.class.isAssignableFrom(workflowActivityClass)) ){
                String message = "The class named '"+fullClassName+"' does not extend [Managed]WorkflowActivityImpl.";
                throw new WorkflowManagerException(message);
            }
        
            //Finally, verify that the class implements a workflow activity interface (not just
            //an extension of WorkflowActivityImpl or ManagedWorkflowActivityImpl.
            if (BodyWorkflowActivity.class.isAssignableFrom(workflowActivityClass)){
                // Passing the base-class test is not enough; one of the three activity interfaces
                // must also be implemented, and the first match returns true.
                return true;
            }
            if (EnterTopologyWorkflowActivity.class.isAssignableFrom(workflowActivityClass)){
                return true;
            }
            if (ExitTopologyWorkflowActivity.class.isAssignableFrom(workflowActivityClass)){
                return true;
            }
        
            // A failing check throws rather than returning false, so the caller gets the reason in
            // the message.
            String message = "The class named '"+fullClassName+"' does not implement a workflow activity interface.";
            throw new WorkflowManagerException(message);
        }
        catch (ClassNotFoundException ex){
            String message = "Cannot load the class '"+fullClassName+"'. "+
                    "Please check class name validity.";
            // A load failure is rethrown without the original exception as its cause.
            throw new WorkflowManagerException(message);
        }        
    }
        
    /**
     * Creates a new workflow activity through the Activity Manager.
     * @param name the name of the activity
     * @param fullClassName the full class name of the newly implemented activity
     * @param description the description of the activity
     * @param extendsFullClassName the full name of the class that the new activity extends
     * @param implementsFullInterfaceName the full name of the interface that the new activity implements
     * @param languageName the registered name of the programming language
     * @return an ActivityInfo instance describing the newly implemented activity
     * @throws java.lang.ClassNotFoundException if the specified class cannot be loaded
     * @throws com.valranix.alliance.service.language.event.JavaCompilerException
     */
    public ActivityInfo createWorkflowActivity(String name, String fullClassName,
            String description, String extendsFullClassName, String implementsFullInterfaceName,
            String languageName)
            throws ClassNotFoundException, JavaCompilerException,
            java.rmi.RemoteException{

        // Delegated to the activity manager under the "workflow" activity kind; no registration
        // checks happen here.
        ActivityManager am = getWorkspace().getActivityManager();
        return am.createActivity("workflow",name,fullClassName,description,
            extendsFullClassName, implementsFullInterfaceName, languageName);        
    }
    
    /**
     * Returns the ActivityInfo of a newly imported workflow activity that is already defined and
     * compiled.
     * @param name the name of the activity
     * @param fullClassName the full class name of the imported workflow activity.
     * @param description the description of the activity
     * @param languageName the unique (registered name) of the programming language
     * @throws java.lang.ClassNotFoundException if the specified class cannot be loaded
     */
    public ActivityInfo importWorkflowActivity(String name,
        String fullClassName,
        String description,
        String languageName)
        throws ClassNotFoundException,
        WorkflowManagerException,
        java.rmi.RemoteException{

        // When a language is named, the first file extension the activity manager lists for it is
        // recorded for the class with the language manager; a language with no extensions records
        // nothing.
        if (languageName!=null){
            ActivityManager am = getWorkspace().getActivityManager();
            List<String> languageExtensions = am.getActivityLanguageExtensions("workflow",languageName);
            if (languageExtensions.size()>0){
                String languageExtension = languageExtensions.get(0);
                LanguageManager lm = getWorkspace().getLanguageManager();
                lm.setLanguageExtension(fullClassName,languageExtension);
            }
        }
        
        // Then registered under the strict rules of registerWorkflowActivity.
        ActivityInfo ai = new ActivityInfo(name,fullClassName,description);
        registerWorkflowActivity(ai);
        return ai;
    }
    
    /**
     * Registers the given ActivityInfo of an already implemented and compiled activity
     * with the Activity Manager.
     */
    private void registerWorkflowActivity(ActivityInfo ai)
            throws ClassNotFoundException, WorkflowManagerException, java.rmi.RemoteException{

        // Name and class name must both be non-empty.
        if (ai.getName()==null||ai.getName().equals("")){
            String message = "A non-null name must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (ai.getClassName()==null||ai.getClassName().equals("")){
            String message = "A non-null class name must be specified.";
            throw new WorkflowManagerException(message);
        }

        ActivityManager am = getWorkspace().getActivityManager();
        
        // Unlike replaceWorkflowActivityByClassName, any existing name or class registration is an
        // error here.
        if (am.activityExistsByName(ai.getName())){
            String message = "An activity already exists with the name '"+ai.getName()+"'.";
            throw new WorkflowManagerException(message);
        }

        if (am.activityExistsByClassName(ai.getClassName())){
            String message = "An activity already exists with the class name '"+ai.getClassName()+"'.";
            throw new WorkflowManagerException(message);
        }

        if (!isWorkflowActivity(ai.getClassName())){
            String message = "An activity with the class name '"+ai.getClassName()+"' does not exist.";
            throw new WorkflowManagerException(message);
        }
        // Registered only after every check has passed.
        am.registerActivity(ai);
        
        markModified();
    }

    /**
     * Register the given workflow activity and replace the previous registered activity
     * that has the same FullClassName.
     * <br>If the previous activity name maps to a different FullClassName, then
     * generate a new activity name to preserve activity name uniqueness.
     */
    private ActivityInfo replaceWorkflowActivityByClassName(String name, String fullClassName, String description)
            throws ClassNotFoundException, WorkflowManagerException, java.rmi.RemoteException{

        // The same non-empty checks as registerWorkflowActivity.
        if (name==null||name.equals("")){
            String message = "A non-null name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (fullClassName==null||fullClassName.equals("")){
            String message = "A non-null class name must be specified.";
            throw new WorkflowManagerException(message);
        }

        // isWorkflowActivity throws when the class is unusable, before the activity manager is
        // consulted.
        if (! isWorkflowActivity(fullClassName)) return null;
        
        ActivityManager am = getWorkspace().getActivityManager();

        // Both lookups are done up front to choose one of four cases.
        boolean activityNameExists = am.activityExistsByName(name);
        boolean classNameExists = am.activityExistsByClassName(fullClassName);
        
        ActivityInfo nameAI = activityNameExists?am.getActivityInfoByName(name):null;
        ActivityInfo classAI = classNameExists?am.getActivityInfoByClassName(fullClassName):null;
        ActivityInfo ai = null;

        // Class already registered: allowed only when it is registered under this same name, and
        // then only its description changes. Example: "Inform Activity" already registered for
        // InformActivityImpl keeps its ActivityInfo with the new description, while the same class
        // under a different name throws.
        if (classNameExists){
            if (!activityNameExists){
                String message = "Cannot create an activity which shares the same activity class (fullClassName='" + fullClassName + "').";
                throw new WorkflowManagerException(message);
            }
            if (!classAI.equals(nameAI)){
                String message = "Cannot create an activity which shares the same activity class (name='" + name + "').";
                throw new WorkflowManagerException(message);
            }
            ai = classAI;
            ai.setDescription(description);
        }
        else{
            //the class name does not exist
            //if the name exists, then generate a unique name
            if (activityNameExists){
                String uniqueActivityName = am.generateActivityName(name);
                nameAI.setName(uniqueActivityName);
            }
            ai = new ActivityInfo(name,fullClassName,description);
            am.registerActivity(ai);
        }

        markModified();

        return ai;
    }
            
    /**
     * Unregister the named workflow activity.
     */
    public String deleteWorkflowActivity(String fullClassName) throws java.rmi.RemoteException{

        // Delegates to unregisterWorkflowActivity and returns the class name, or null when nothing
        // was unregistered.
        return unregisterWorkflowActivity(fullClassName);
    }

    private String unregisterWorkflowActivity(String fullClassName) throws java.rmi.RemoteException{

        // A null class name is logged and answered with null.
        if (fullClassName==null){
            MessageHandler.error("A non-null activity class name must be specified.");
            return null;
        }
        
        // Without category maps nothing is unregistered, not even from the activity manager.
        if (workflowActivityCategoryToWorkflowActivityInfoListMap==null){
            MessageHandler.error("There are no categories present.");
            return null;
        }
        
        ActivityManager am = getWorkspace().getActivityManager();
        for (Iterator itr=workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet().iterator();itr.hasNext();){
            Map.Entry entry = (Map.Entry)itr.next();
            List activityInfos = (List)entry.getValue();
            // The ActivityInfo is fetched from the activity manager and removed from each category
            // list holding it, before the activity manager drops the class.
            ActivityInfo ai = am.getActivityInfoByClassName(fullClassName);
            if (activityInfos!=null&&activityInfos.contains(ai)){
                activityInfos.remove(ai);
            }                
        }

        am.unregisterActivity(fullClassName);
        
        markModified();
        
        return fullClassName;
    }
        
    /**
     * @return a SortedSet of ActivityInfo Objects (sorted by name)
     * @param interfaceClassName - the name of the interface that the
     * compiled WorkflowActivity for which an ActivityInfo is registered implements.
     */
    public SortedSet<ActivityInfo> getWorkflowActivities(String interfaceClassName)
            throws java.rmi.RemoteException{

        // The long placeholder string, also substituted for null, means every workflow activity:
        // the infos for the body, enter-topology and exit-topology interfaces are merged. It is
        // compared ignoring case.
        if (interfaceClassName==null) interfaceClassName="placeholder - no actual interface tag hierarchy is implemented to support it";

        ActivityManager am = getWorkspace().getActivityManager();
        // Sorted by name; two infos whose names compare equal keep only the first one added.
        SortedSet<ActivityInfo> activityInfos = new TreeSet<ActivityInfo>(new ActivityInfoNameComparator());

        if (interfaceClassName.compareToIgnoreCase("placeholder - no actual interface tag hierarchy is implemented to support it")
                == 0){
            activityInfos.addAll(am.getActivityInfos(BodyWorkflowActivity.class.getName()));
            activityInfos.addAll(am.getActivityInfos(EnterTopologyWorkflowActivity.class.getName()));
            activityInfos.addAll(am.getActivityInfos(ExitTopologyWorkflowActivity.class.getName()));
        }
        else {
            activityInfos.addAll(am.getActivityInfos(interfaceClassName));
        }
        
        return activityInfos;
    }
    
    /**
     * Query the underlying Language Manager for resources, filtered by the class
     * files of the registered workflow activities.
     */
    public String[][] queryWorkflowActivities(Map<String,Object> queryInputMap) 
        throws java.lang.IllegalArgumentException, java.rmi.RemoteException{
        
        // A null input map is rejected because the filter is added to it.
        if (queryInputMap==null) throw new java.lang.IllegalArgumentException("The input Map must be non-null.");
        
        Set<String> workflowActivityClassNameSet = new HashSet<String>();
        SortedSet activityInfos = getWorkflowActivities("placeholder - no actual interface tag hierarchy is implemented to support it");        
        for (Iterator itr=activityInfos.iterator();itr.hasNext();){
            ActivityInfo info = (ActivityInfo)itr.next();
            if (info!=null){
                // Each class name becomes a class-file resource path; for example "a.b.FooImpl"
                // becomes "a/b/FooImpl.class".
                workflowActivityClassNameSet.add(
                    info.getClassName().replace('.','/')+".class");
            }
        }//end for
        
        //Add a filter containing the identified workflow activity class names
        queryInputMap.put("classNameFilterSet",workflowActivityClassNameSet);
        
        //query
        LanguageManager lm = getWorkspace().getLanguageManager();
        // The filter is put into the caller's own map under "classNameFilterSet" before the
        // language manager runs the query, replacing any earlier value under that key.
        return lm.queryResources(queryInputMap);
    }
    
    /**
     * Returns all of the ActivityInfos <br>(that are implementions of the
     * given Interface class name)<br> as a Map of class name to ActivityInfo -- 
     * note: derivative class hierarchies are ignored.
     */
    public Map<String,ActivityInfo> getWorkflowActivityClassNameToActivityInfoMap(String interfaceFullClassName)
        throws  java.rmi.RemoteException{
        
        // Keyed by class name; null infos are skipped and a later info with the same class name
        // replaces an earlier one.
        ActivityManager am = getWorkspace().getActivityManager();
        Collection<ActivityInfo> activityInfos = am.getActivityInfos(interfaceFullClassName);
        Map<String,ActivityInfo> wacnToAIMap = new HashMap<String,ActivityInfo>();
        for (ActivityInfo activityInfo:activityInfos){
            if (activityInfo!=null){
                wacnToAIMap.put(activityInfo.getClassName(),activityInfo);
            }
        }
        return wacnToAIMap;                
    }
    
    /**
     * Add the workflow activity (specified by the given ActivityInfo instance)
     * to the named WorkflowActivityCategory.
     */
    public ActivityInfo addWorkflowActivityToCategory(String categoryName,ActivityInfo activityInfo)
            throws WorkflowManagerException, java.rmi.RemoteException{
        
        // An empty category name is rejected like null.
        if (categoryName==null||categoryName.equals("")){
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (activityInfo==null){
            String message = "A non-null activityInfo must be specified.";
            throw new WorkflowManagerException(message);
        }

        // Both category maps must exist and the category must be registered.
        if (workflowActivityCategoryNameToWorkflowActivityCategoryMap==null){
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        
        if (workflowActivityCategoryToWorkflowActivityInfoListMap==null){
            String message = "There are no category to activity infos Map present.";
            throw new WorkflowManagerException(message);
        }
        if (! workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(categoryName)){
            String message = "The specified category '"+categoryName+"' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowActivityCategory wac = 
            workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(categoryName);

        //Use the ActivityInfo currently registered with the Activity Manager
        //rather than the instance passed in.
        String fullClassName = activityInfo.getClassName();
        ActivityManager am = getWorkspace().getActivityManager();
        // The class must be registered with the activity manager. The instance held there is
        // filed, not the one passed in, so later contains tests compare against the same objects
        // the activity manager hands out.
        if (am==null || am.getActivityInfoByClassName(fullClassName)==null){
            String message = "Cannot determine if the activity has been registered with the Activity Manager.";
            throw new WorkflowManagerException(message);
        }
        ActivityInfo ai = am.getActivityInfoByClassName(fullClassName);
        List<ActivityInfo> activityInfoList = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
        // A missing list is created; an info already in the list is not added twice.
        if (activityInfoList == null){
            activityInfoList = new Vector<ActivityInfo>();
            workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac,activityInfoList);
            activityInfoList.add(ai);
        }
        else if (! activityInfoList.contains(ai)){
            activityInfoList.add(ai);
        }

        // Marked modified, but no listener event is sent for a filing.
        markModified();
                
        return ai;
    }
	/**
	 * Removes the first info in the named category whose class name matches; listeners are told of
	 * the category and class even when no entry matched.
	 */
	public String removeWorkflowActivityFromCategory(String categoryName, String fullClassName) throws WorkflowManagerException {
		// Validate the arguments.
		if (categoryName == null) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		if (fullClassName == null) {
			String message = "A non-null activity class name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		// Get the category...
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "There are no categories present.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(categoryName)) {
			String message = "The specified category '" + categoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		WorkflowActivityCategory wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(categoryName);
		
		// Get its List of activity infos...
		List activityInfoList = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
		if (activityInfoList == null) { // shouldn't happen
			String message = "There is not a List of workflow activities for the specified category.";
			throw new WorkflowManagerException(message);			
		}
		
		// Iterate over List, remove if find a match.
		Iterator itr = activityInfoList.iterator();
		while (itr.hasNext()) {
			ActivityInfo ai = (ActivityInfo) itr.next();
			String infoClassName = ai.getClassName();
			if (infoClassName != null && infoClassName.equals(fullClassName)) {
				// The removal through the list is followed at once by break, so the iterator is
				// not used again after the list changes.
				activityInfoList.remove(ai);
				break; // out of the Iterator loop
			}
		}
		
		markModified();
		this.fireWorkflowActivityCategoryRemoved(categoryName, fullClassName);
		return fullClassName;
	}
	/**
	 * Returns Map whose keys are the category names, and whose values are a
	 * List of ActivityInfo objects.
	 * <p>
	 * In addition to the categories present in the already existing system-wide category
	 * settings, there are two special ones present in the Map returned by this method:
	 * <pre>&lt;All&gt;: all ActivityInfos</pre>
	 * <pre>&lt;No&gt;: all ActivityInfos not in any category&nbsp; </pre>
	 */
	public Map<String,List<ActivityInfo>> getWorkflowActivityCategoryNameToActivityInfoMap(String interfaceFullClassName) throws WorkflowManagerException, RemoteException {
		// The activity manager is required before anything is built.
		ActivityManager am = this.getWorkspace().getActivityManager();
		if (am == null) {
			String message = "Cannot get the Activity Manager for the workspace.";
			throw new WorkflowManagerException(message);
		}
		
		SortedSet<ActivityInfo> allActivityInfos = new TreeSet<ActivityInfo>(ActivityInfoNameComparator.getInstance());
		// The placeholder string, compared exactly here, means all three activity interfaces; the
		// argument must be non-null.
		if (interfaceFullClassName.compareTo("placeholder - no actual interface tag hierarchy is implemented to support it") == 0) {
			allActivityInfos.addAll(
					am.getActivityInfos("com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity"));
			allActivityInfos.addAll(
					am.getActivityInfos("com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity"));
			allActivityInfos.addAll(
					am.getActivityInfos("com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity"));
		} else {
			allActivityInfos.addAll(
					am.getActivityInfos(interfaceFullClassName));
		}
		
		// Starts as every known info and loses each one found in any category, leaving the
		// uncategorized ones for "<No>".
		SortedSet<ActivityInfo> uncategorizedActivityInfos = new TreeSet<ActivityInfo>(allActivityInfos);
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap != null && workflowActivityCategoryToWorkflowActivityInfoListMap != null) {
			// Category names come out sorted by StringComparator.
			Map<String,List<ActivityInfo>> workflowActivityCategoryNameToWorkflowActivityInfosMap = new TreeMap<String,List<ActivityInfo>>(new StringComparator());
			
			Set<Map.Entry<String,WorkflowActivityCategory>> eset = workflowActivityCategoryNameToWorkflowActivityCategoryMap.entrySet();
			for (Map.Entry<String,WorkflowActivityCategory> nameEntry : eset) {
				String categoryName = nameEntry.getKey();
				WorkflowActivityCategory wac = nameEntry.getValue();
				List<ActivityInfo> activityInfos = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
				if (activityInfos != null) {
					activityInfos = new Vector<ActivityInfo>(activityInfos); // copy so removals below leave the category's List alone
					Iterator<ActivityInfo> AIItr = activityInfos.iterator();
					while (AIItr.hasNext()) {
						ActivityInfo ai = AIItr.next();
						if (uncategorizedActivityInfos.contains(ai)) {
							uncategorizedActivityInfos.remove(ai);
						}
						if (!allActivityInfos.contains(ai)) {							
							// Drop entries that no longer have an ActivityInfo.
							AIItr.remove();
						}
					}
				} else {
					activityInfos = new Vector<ActivityInfo>();
				}
				// Example: with infos A, B and C registered and a category listing A and D, the
				// category maps to [A] because D is no longer known, and "<No>" gets [B, C].
				workflowActivityCategoryNameToWorkflowActivityInfosMap.put(categoryName, activityInfos);
			}
			
			// The two special categories
			workflowActivityCategoryNameToWorkflowActivityInfosMap.put("<All>", new Vector<ActivityInfo>(allActivityInfos));
			workflowActivityCategoryNameToWorkflowActivityInfosMap.put("<No>", new Vector<ActivityInfo>(uncategorizedActivityInfos));
			
			return workflowActivityCategoryNameToWorkflowActivityInfosMap;
		} else {
			// Missing category maps are an error here, unlike the no-argument variant, which
			// returns an empty map.
			String message = "The Workflow Manager's activity category Maps are null.";
			throw new WorkflowManagerException(message);
		}
	}
	/**
	 * Returns Map whose keys are the category names, and whose values are a
	 * List of ActivityInfo objects.  An "empty" map is returned if there are
	 * no categories yet.
	 * <p>
	 * This is really a trimmed down variation of <code>getWorkflowActivityCategoryNameToActivityInfoMap(String interfaceFullClassName)</code>
	 * where it does not try to be as informative in terms of it also returning "special"
	 * categories.
	 */
	public Map<String,List<ActivityInfo>> getWorkflowActivityCategoryNameToActivityInfoMap() {
		// With no categories the answer is an empty, immutable map.
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			return Collections.emptyMap();
		}
		Map<String,List<ActivityInfo>> categoryNameToActivityInfoMap = new TreeMap<String,List<ActivityInfo>>(new StringComparator());
		for (Map.Entry<WorkflowActivityCategory,List<ActivityInfo>> entry : workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet()) {
			WorkflowActivityCategory category = entry.getKey();
			String categoryName = category.getName();
			List<ActivityInfo> activityInfos = entry.getValue();
			// The lists put here are the categories' own lists, so changes made through the result
			// reach the registry; no "<All>" or "<No>" entries are added.
			categoryNameToActivityInfoMap.put(categoryName, activityInfos);
		}
		return categoryNameToActivityInfoMap;
	}
	public boolean workflowActivityCategoryExists(String categoryName) {
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			return false;
		}
		// Exact, case-sensitive name match against the registry.
		return workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(categoryName);
	}
	/**
	 * @return true if the category exists and is deletable.
	 */
	public boolean isWorkflowActivityCategoryDeletable(String categoryName) throws WorkflowManagerException {
		// An unknown name reports false rather than throwing.
		if (!workflowActivityCategoryExists(categoryName)) {
			return false;
		}
		WorkflowActivityCategory wac = this.getWorkflowActivityCategory(categoryName);
		return wac.isDeletable();
	}
	/**
	 * Add a new WorkflowActivityCategory.
	 * 
	 * @param categoryName [required] - must be unique and not start with a '<'.
	 * @param description [optional]
	 * @param deletable [required] - can this category be removed.
	 * 
	 * @return WorkflowActivityCategory that was added.
	 * @throws WorkflowManagerException
	 */
	public WorkflowActivityCategory addWorkflowActivityCategory(String categoryName, String description, boolean deletable) throws WorkflowManagerException {
		// Validate...
		if (categoryName == null || categoryName.equals("")) {
			// The name must be non-empty and must not start with "<".
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		if (!isValidWorkflowActivityCategoryName(categoryName)) {
			String message = "The activity category name '" + categoryName + "' cannot start with a '<'.";
			throw new WorkflowManagerException(message);
		}
		
		boolean createFromScratch = false;
		
		// Create the Maps if this is the first category created...
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			// If either map is missing, both are treated as fresh and the new category is added
			// without the duplicate-name check.
			workflowActivityCategoryNameToWorkflowActivityCategoryMap = new HashMap<String,WorkflowActivityCategory>();
			createFromScratch = true;
		}
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			workflowActivityCategoryToWorkflowActivityInfoListMap = new HashMap<WorkflowActivityCategory,List<ActivityInfo>>();
			createFromScratch = true;
		}
		
		WorkflowActivityCategory wac = null;
		
		// Do it quick - we know there are no other categories & List instances.
		if (createFromScratch) {
			// The fresh path adds the category with an empty list and fires the event without
			// calling markModified.
			wac = new WorkflowActivityCategory(categoryName, description, deletable);
			workflowActivityCategoryNameToWorkflowActivityCategoryMap.put(categoryName, wac);
			workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac, new Vector<ActivityInfo>());
			this.fireWorkflowActivityCategoryAdded(wac);
			return wac;
		} else {
			// Otherwise a duplicate name is an error; a new one is added, marked modified and
			// announced.
			if (!workflowActivityCategoryExists(categoryName)) {
				wac = new WorkflowActivityCategory(categoryName, description, deletable);
				workflowActivityCategoryNameToWorkflowActivityCategoryMap.put(categoryName, wac);
				workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac, new Vector<ActivityInfo>());
				this.markModified();
				this.fireWorkflowActivityCategoryAdded(wac);
				return wac;
			} else {
				String message = "The category '" + categoryName + "' already exists.";					
				throw new WorkflowManagerException(message);
			}
		}
	}
	/**
	 * Update an exisiting WorkflowActivityCategory.
	 * @param oldCategoryName [required] - pass in exact name there was before
	 * the update.
	 * @param newCategoryName [optional] - if non-null & different then rename.
	 * It must be unique and not start with a '<'.
	 * @param newDescription [optional] - null means leave alone else set.
	 * @param newDeletable [optional] - null means leave alone else set.
	 * @return WorkflowActivityCategory that was updated.
	 * @throws WorkflowManagerException
	 */
	public WorkflowActivityCategory updateWorkflowActivityCategory(String oldCategoryName, String newCategoryName, String newDescription, Boolean newDeletable) throws WorkflowManagerException {
		// Validate...
		if (oldCategoryName == null) {
			// Only the old name is required; every other argument may be null.
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		// A null new name passes this check because it is treated as empty, and it means no
		// rename.
		if (!isValidWorkflowActivityCategoryName(newCategoryName)) {
			String message = "The new activity category name '" + newCategoryName + "' cannot strt with a '<'.";
			throw new WorkflowManagerException(message);
		}
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "A category name to category Map is null.";
			throw new WorkflowManagerException(message);			
		}
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			String message = "A category to activity info List Map is null.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(oldCategoryName)) {
			String message = "A category named '" + oldCategoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		WorkflowActivityCategory wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(oldCategoryName);
		if (wac == null) {
			String message = "A category named '" + oldCategoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);			
		}
		
		boolean gotChanges = false;
		
		// Renaming to a name another category already has is an error.
		if (newCategoryName != null && !newCategoryName.equals(oldCategoryName)) {
			if (workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(newCategoryName)) {
				String message = "A category named '" + newCategoryName + "' already exists.";					
				throw new WorkflowManagerException(message);
			}
			// 1. remove wac under its old key name
			workflowActivityCategoryNameToWorkflowActivityCategoryMap.remove(oldCategoryName);
			// 2. remove activity infos
			List<ActivityInfo> activityInfos = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
			// The category object is a key of the info-list map, so it is taken out of both maps
			// before setName and put back after; this keeps the lookup valid if its hash or
			// equality depends on the name.
			workflowActivityCategoryToWorkflowActivityInfoListMap.remove(wac);
			// 3. rename wac
			wac.setName(newCategoryName);
			// 4. put wac back in under its new key name
			workflowActivityCategoryNameToWorkflowActivityCategoryMap.put(newCategoryName, wac);
			// 5. transition the activity infos List under wac
			workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac, activityInfos);
			
			gotChanges = true;
		} 		
		String oldDescription = wac.getDescription();		
		// A null description leaves it unchanged; a different non-null one replaces it.
		if (oldDescription != null && newDescription != null) {
			if (!newDescription.equals(oldDescription)) {
				wac.setDescription(newDescription);
				gotChanges = true;
			}
		} else if (newDescription != null) {
			wac.setDescription(newDescription);
			gotChanges = true;
		}
		boolean oldDeletable = wac.isDeletable();
		// A null deletable flag leaves it unchanged.
		if (newDeletable != null && newDeletable.booleanValue() != oldDeletable) {
			wac.setDeletable(newDeletable);
			gotChanges = true;
		}
		
		// Always marked modified. Listeners are told only when something changed, and they receive
		// the new name (null when no rename was asked) and the old name.
		this.markModified();
		if (gotChanges) {
			this.fireWorkflowActivityCategoryUpdated(newCategoryName, null, oldCategoryName);
		}
		return wac;
	}
	/**
	 * Remove the named WorkflowActivityCategory.
	 * 
	 * @param categoryName [required]
	 * @return the WorkflowActivityCategory removed
	 * @throws WorkflowManagerException - if things don't exist or are not
	 * deletable; exception is never thrown if it does exist and is deletable.
	 */
	public WorkflowActivityCategory removeWorkflowActivityCategory(String categoryName) throws WorkflowManagerException {
		// Validate...
		if (categoryName == null) {
			// A null name is rejected before the maps are checked.
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "There are no categories present.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryExists(categoryName)) {
			String message = "The category '" + categoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		WorkflowActivityCategory wac = this.getWorkflowActivityCategory(categoryName);
		// Non-deletable categories are refused; the built-in categories are installed that way.
		if (!wac.isDeletable()) {
			String message = "The category '" + categoryName + "' is not deletable.";					
			throw new WorkflowManagerException(message);			
		}
		
		// Removed from the name map first; its info list goes too if present. Both branches then
		// mark modified and fire the same event.
		wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.remove(categoryName);
		
		if ((workflowActivityCategoryToWorkflowActivityInfoListMap != null)
				&& workflowActivityCategoryToWorkflowActivityInfoListMap.containsKey(wac)) {
			workflowActivityCategoryToWorkflowActivityInfoListMap.remove(wac);
			this.markModified();
			this.fireWorkflowActivityCategoryRemoved(wac);
			return wac;
		} else {
			this.markModified();
			this.fireWorkflowActivityCategoryRemoved(wac);
			return wac;
		}
	}
	public void removeAllWorkflowActivityCategories() throws WorkflowManagerException {
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			return; // nothing present, nothing to remove
		}
		// Iterates a copy because each removal edits the name map. A non-deletable category throws
		// part-way, leaving the earlier removals done and the maps not reset.
		Set<Map.Entry<String,WorkflowActivityCategory>> copyForRemove = new HashSet<Map.Entry<String,WorkflowActivityCategory>>(workflowActivityCategoryNameToWorkflowActivityCategoryMap.entrySet());
		for (Map.Entry<String,WorkflowActivityCategory> entry : copyForRemove) {
			String categoryName = entry.getKey();
			this.removeWorkflowActivityCategory(categoryName);
		}		
		// After a full pass both maps are reset to null, the same state as a manager that never
		// had categories.
		workflowActivityCategoryNameToWorkflowActivityCategoryMap = null;
		workflowActivityCategoryToWorkflowActivityInfoListMap = null;
		
		markModified();
	}
	/**
	 * Get the WorkflowActivityCategory with the given name.
	 * 
	 * @pre categoryName <> null
	 */
	public WorkflowActivityCategory getWorkflowActivityCategory(String categoryName) throws WorkflowManagerException {
		// Unlike getWorkflowNodeCategory, every problem here throws, including an unknown name.
		if (categoryName == null || categoryName.equals("")) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "There are no categories present.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryExists(categoryName)) {
			String message = "The category '" + categoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		
		WorkflowActivityCategory wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(categoryName);
		if (wac == null) {
			String message = "A null category was found.";
			throw new WorkflowManagerException(message);			
		}
		return wac;		
	}
	public void setWorkflowActivityCategories(String activityName, Set activityCategories) throws WorkflowManagerException, RemoteException {
		// Get the complete ActivityInfo tag for the activity.
		ActivityInfo ai = this.getWorkspace().getActivityManager().getActivityInfoByName(activityName);
		// The activity must be registered under activityName, since its class name is read from
		// the info found.
		String fullActivityClassName = ai.getClassName();
		
		// Remove existing categories in relation to activityName.
		Set oldCategories = getWorkflowActivityCategories(activityName);
		// Every current filing is removed first, each firing a removal event, and then the
		// activity is filed under each given category by name; the set must hold
		// WorkflowActivityCategory objects.
		Iterator oldCategoryItr = oldCategories.iterator();
		while (oldCategoryItr.hasNext()) {
			WorkflowActivityCategory oldCategory = (WorkflowActivityCategory) oldCategoryItr.next();
			String categoryName = oldCategory.getName();
			this.removeWorkflowActivityFromCategory(categoryName, fullActivityClassName);
		}
		
		// Add new ones in relation to activityName.
		Iterator newCategoryItr = activityCategories.iterator();
		while (newCategoryItr.hasNext()) {
			WorkflowActivityCategory newCategory = (WorkflowActivityCategory) newCategoryItr.next();
			this.addWorkflowActivityToCategory(newCategory.getName(), ai);
		}		
	}
	/**
	 * Return the Set of WorkflowActivityCategories to which the named
	 * workflow activity belongs.
	 */
	public Set<WorkflowActivityCategory> getWorkflowActivityCategories(String activityName) throws WorkflowManagerException, RemoteException {
		Set<WorkflowActivityCategory> categories = new HashSet<WorkflowActivityCategory>();
		
		// A null or empty name is rejected.
		if (activityName == null || activityName.equals("")) {
			throw new WorkflowManagerException("A non-null, non-empty Activity name is required.");
		}
		ActivityInfo ai = this.getWorkspace().getActivityManager().getActivityInfoByName(activityName);
		if (ai == null) {
			throw new WorkflowManagerException("No ActivityInfo record for activity '" + activityName + "'");
		}
		
		// Uses the name-keyed view of the registry and tests membership with the ActivityInfo the
		// activity manager returns, the same instance addWorkflowActivityToCategory filed.
		Map catToAIMap = this.getWorkflowActivityCategoryNameToActivityInfoMap();
		if (catToAIMap == null) {
			throw new WorkflowManagerException("No Category to ActivityINfo Map found");
		}
		Iterator itr = catToAIMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String categoryName = (String) entry.getKey();
			List activityInfos = (List) entry.getValue();
			if (activityInfos.contains(ai)) {
				// Category objects are fetched back by name for the result.
				WorkflowActivityCategory category = this.getWorkflowActivityCategory(categoryName);
				categories.add(category);
			}
		}
		return categories;
	}
	/**
	 * Get a shallow copy of the Set of workflow activity categories present.
	 */
	public Set<WorkflowActivityCategory> getWorkflowActivityCategories() {
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			return Collections.emptySet();
		} else {
			Set<WorkflowActivityCategory> keySet = workflowActivityCategoryToWorkflowActivityInfoListMap.keySet();
			// A copy of the key set, so changes to the result do not reach the registry.
			return new HashSet<WorkflowActivityCategory>(keySet);
		}
	}
	/**
	 * Get a sorted copy of the Set of all workflow activity category names
	 * present in the workspace.
	 */
	public Set<String> getWorkflowActivityCategoryNames() {
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			return Collections.emptySet();
		} else {
			Set<String> keySet = workflowActivityCategoryNameToWorkflowActivityCategoryMap.keySet();
			return new TreeSet<String>(keySet); // sorted copy
		}
	}
	/**
	 * Get the Set of names of the workflow activity categories that contain
	 * an activity of the given class.
	 * 
	 * @pre workflowActivityClassName <> null
	 */
	public Set<String> getWorkflowActivityCategoryNames(String workflowActivityClassName) {
		// A null class name gives an empty, immutable set.
		if (workflowActivityClassName == null) {
			return Collections.emptySet();
		}
		
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			return Collections.emptySet();
		} else {
			Set<String> rset = new TreeSet<String>();
			
			Set<Map.Entry<WorkflowActivityCategory,List<ActivityInfo>>> entrySet = workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet();
			for (Map.Entry<WorkflowActivityCategory,List<ActivityInfo>> entry : entrySet) {
				WorkflowActivityCategory wac = entry.getKey();
				List<ActivityInfo> activityInfos = entry.getValue();
				if (activityInfos != null) {
					for (ActivityInfo ai : activityInfos) {
						String fullClassName = ai.getClassName();
						// Exact class-name match; names are collected sorted in a TreeSet.
						if (fullClassName.equals(workflowActivityClassName)) {
							rset.add(wac.getName());
						}
					}					
				}				
			}
			return rset;
		}		
	}
	public boolean workflowNodeCategoryExists(String categoryName) {
		if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
			return false;
		}
		// Exact, case-sensitive name match.
		return workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName);
	}
	/**
	 * @return true if the category exists and is deletable.
	 */
	public boolean isWorkflowNodeCategoryDeletable(String categoryName) throws WorkflowManagerException {
		// An unknown name reports false rather than throwing.
		if (!workflowNodeCategoryExists(categoryName)) {
			return false;
		}
		WorkflowNodeCategory wnc = this.getWorkflowNodeCategory(categoryName);
		return wnc.isDeletable();
	}
	/**
	 * Add a new WorkflowNodeCategory.
	 * 
	 * @param categoryName [required] - must be unique.
	 * @param paletteIcon [optional] - the icon that would be displayed next
	 * to the category title.
	 * @param description [optional]
	 * @param deletable [required] - can this category be removed.
	 * 
	 * @return WorkflowNodeCategory
	 * @throws WorkflowManagerException
	 */
	public WorkflowNodeCategory addWorkflowNodeCategory(String categoryName, Icon paletteIcon, String description, boolean deletable) throws WorkflowManagerException {
		// Validate...
		if (categoryName == null || categoryName.equals("")) {
			// Only a null or empty name is rejected; unlike activity categories, a leading "<" is
			// allowed.
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		boolean createFromScratch = false;
		
		// Create the Maps if this is the first category created...
		if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
			// As with activity categories, a missing map makes both maps fresh and skips the
			// duplicate check.
			workflowNodeCategoryNameToWorkflowNodeCategoryMap = new HashMap<String,WorkflowNodeCategory>();
			createFromScratch = true;
		}
		if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
			workflowNodeCategoryToWorkflowNodeOIDListMap = new HashMap<WorkflowNodeCategory,List<OID<WorkflowNode>>>();
			createFromScratch = true;
		}
		
		WorkflowNodeCategory wnc = null;
		
		// Do it quick - we know there are no other categories & List instances.
		if (createFromScratch) {
			wnc = new WorkflowNodeCategory(categoryName, paletteIcon, description, deletable);
			workflowNodeCategoryNameToWorkflowNodeCategoryMap.put(categoryName, wnc);
			// A null list stands in until the first node is added; readers treat null as an empty
			// category.
			workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc, null);
			this.fireWorkflowNodeCategoryAdded(wnc);
			return wnc;
		} else {
			if (!workflowNodeCategoryExists(categoryName)) {
				wnc = new WorkflowNodeCategory(categoryName, paletteIcon, description, deletable);
				workflowNodeCategoryNameToWorkflowNodeCategoryMap.put(categoryName, wnc);
				workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc, null);
				// In this path the event fires before markModified.
				this.fireWorkflowNodeCategoryAdded(wnc);
				this.markModified();
				return wnc;
			} else {
				String message = "The category '" + categoryName + "' already exists.";					
				throw new WorkflowManagerException(message);
			}
		}
	}

    public WorkflowNodeCategory updateWorkflowNodeCategory(String oldCategoryName, String newCategoryName,
            Icon newPaletteIcon, String newDescription, Boolean newDeletable) throws WorkflowManagerException {
        // Both names are required here, unlike the activity-category version.
        if (oldCategoryName == null || oldCategoryName.equals("")) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (newCategoryName == null || newCategoryName.equals("")) {
            String message = "A non-null new category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "A category name to category Map is null.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
            String message = "A node category to node Map is null.";
            throw new WorkflowManagerException(message);
        } else if (!workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(oldCategoryName)) {
            String message = "A category named '" + oldCategoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }
        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(oldCategoryName);
        if (wnc == null) {
            String message = "A category named '" + oldCategoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }
        boolean gotChanges = false;
        // name
        if (newCategoryName != null && !newCategoryName.equals(oldCategoryName)) {
            // The same remove, rename and reinsert sequence as for activity categories, moving the
            // node list with the category.
            workflowNodeCategoryNameToWorkflowNodeCategoryMap.remove(oldCategoryName);
            List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
            workflowNodeCategoryToWorkflowNodeOIDListMap.remove(wnc);
            wnc.setName(newCategoryName);
            workflowNodeCategoryNameToWorkflowNodeCategoryMap.put(newCategoryName, wnc);
            workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc, nodeOIDList);
            gotChanges = true;
        }
        // paletteIcon
        Icon oldPaletteIcon = wnc.getPaletteIcon();
        // Icons are compared with equals; a null icon keeps the current one.
        if (oldPaletteIcon != null && newPaletteIcon != null) {
            if (!newPaletteIcon.equals(oldPaletteIcon)) {
                wnc.setPaletteIcon(newPaletteIcon);
                gotChanges = true;
            }
        } else if (newPaletteIcon != null) {
            wnc.setPaletteIcon(newPaletteIcon);
            gotChanges = true;
        }
        // description
        String oldDescription = wnc.getDescription();
        if (oldDescription != null && newDescription != null) {
            if (!newDescription.equals(oldDescription)) {
                wnc.setDescription(newDescription);
                gotChanges = true;
            }
        } else if (newDescription != null) {
            wnc.setDescription(newDescription);
            gotChanges = true;
        }
        // deletable
        boolean oldDeletable = wnc.isDeletable();
        if (newDeletable == null) {
            // do nothing if newDeletable is null
        } else {
            if (oldDeletable != newDeletable.booleanValue()) {
                wnc.setDeletable(newDeletable);
                gotChanges = true;
            }
        }
        // Same notification rule as for activity categories: always modified, announced only on a
        // change.
        markModified();
        if (gotChanges) {
            this.fireWorkflowNodeCategoryUpdated(newCategoryName, null, oldCategoryName);
        }
        return wnc;
    }

    public void removeWorkflowNodeCategory(String categoryName) throws WorkflowManagerException, RemoteException {

        // A null or empty name is rejected.
        if (categoryName == null || categoryName.equals("")) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "Thre are no categories present.";
            throw new WorkflowManagerException(message);
        } else if (!workflowNodeCategoryExists(categoryName)) {
            String message = "The category '" + categoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }
        // getWorkflowNodeCategory returns null for an unknown name, so the existence check above
        // must come first.
        WorkflowNodeCategory wnc = getWorkflowNodeCategory(categoryName);
        // check if category is deletable
        if (!wnc.isDeletable()) {
            String message = "The category '" + categoryName + "' is not deletable.";
            throw new WorkflowManagerException(message);
        }
        wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.remove(categoryName);
        // A category without a list entry, or with a null or empty list, is removed and announced
        // with no node cleanup.
        if (!workflowNodeCategoryToWorkflowNodeOIDListMap.containsKey(wnc)) {
            markModified();
            this.fireWorkflowNodeCategoryRemoved(wnc);
            return;
        }
        List gnOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        // The list is taken out of the map before the loop, so workflowNodeExists only finds nodes
        // that another category still lists; those nodes are kept.
        workflowNodeCategoryToWorkflowNodeOIDListMap.remove(wnc);
        if (gnOIDList == null || gnOIDList.isEmpty()) {
            markModified();
            this.fireWorkflowNodeCategoryRemoved(wnc);
            return;
        }
        // only remove nodes that don't belong to any other
        // WorkflowNodeCategory
        ViewManagerImpl vm = getWorkspace().getViewManager();
        Iterator itr = gnOIDList.iterator();
        while (itr.hasNext()) {
            OID workflowNodeOID = (OID) itr.next();
            if (!workflowNodeExists(workflowNodeOID)) {
                // remove views
                vm.removeViews(workflowNodeOID);
                workflowNodeOID.removeObject();
            }
        }

        markModified();
        this.fireWorkflowNodeCategoryRemoved(wnc);
    }

    public void removeAllWorkflowNodeCategories() throws WorkflowManagerException, RemoteException {
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            return;
        }
        // Iterates a copy because each removal edits the name map; a non-deletable category throws
        // part-way and the maps are not reset.
        Set<Map.Entry<String, WorkflowNodeCategory>> copyForRemove = new HashSet(workflowNodeCategoryNameToWorkflowNodeCategoryMap.entrySet());
        Iterator itr = copyForRemove.iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            String categoryName = (String) entry.getKey();
            // removes category, cleans up nodes
            removeWorkflowNodeCategory(categoryName);
        }
        // After a full pass both maps return to null.
        workflowNodeCategoryNameToWorkflowNodeCategoryMap = null;
        workflowNodeCategoryToWorkflowNodeOIDListMap = null;
        markModified();
    }

    public WorkflowNodeCategory getWorkflowNodeCategory(String categoryName) throws WorkflowManagerException {
        // An unknown name returns null; only a null name or a missing map throws.
        if (categoryName == null) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        return workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
    }

    public WorkflowNodeCategory getWorkflowNodeCategory(OID workflowNodeOID) {
        WorkflowNodeCategory category = null;
        if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
            return category;
        }
        // Returns the first category whose list holds the OID, or null if none does.
        Iterator wcItr = workflowNodeCategoryToWorkflowNodeOIDListMap.entrySet().iterator();
        while (wcItr.hasNext()) {
            Map.Entry wcEntry = (Map.Entry) wcItr.next();
            List nodeOIDList = (List) wcEntry.getValue();
            if (nodeOIDList != null) {
                if (nodeOIDList.contains(workflowNodeOID)) {
                    category = (WorkflowNodeCategory) wcEntry.getKey();
                    break;
                }
            }
        }
        return category;
    }

    public List<WorkflowNodeCategory> getWorkflowNodeCategories() {
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            return Collections.emptyList();
        }
        // A working copy, so names can be struck off as they are placed.
        Set<String> categoryNameSet = new HashSet(workflowNodeCategoryNameToWorkflowNodeCategoryMap.keySet());
        if (categoryNameSet == null) {
            return Collections.emptyList();
        }
        // puts built-ins first
        List<WorkflowNodeCategory> categoryList = new Vector(categoryNameSet.size());
        // Built-in categories come first in array order, then the remaining ones in HashSet order.
        for (int i = 0; i < BUILT_IN_NODE_CATEGORY_NAMES.length; i++) {
            if (categoryNameSet.contains(BUILT_IN_NODE_CATEGORY_NAMES[i])) {
                WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(BUILT_IN_NODE_CATEGORY_NAMES[i]);
                categoryList.add(wnc);
                categoryNameSet.remove(BUILT_IN_NODE_CATEGORY_NAMES[i]);
            }
        }
        // then the remaining categories
        Iterator itr = categoryNameSet.iterator();
        while (itr.hasNext()) {
            String categoryName = (String) itr.next();
            WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
            categoryList.add(wnc);
        }
        return categoryList;
    }

    public Set<String> getWorkflowNodeCategoryNames() {
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            return Collections.emptySet();
        }
        // The TreeSet below gives an alphabetical copy.
        Set<String> keySet = workflowNodeCategoryNameToWorkflowNodeCategoryMap.keySet();
        // sorts category names alphabetically
        return new TreeSet(keySet);
    }

    public Set<WorkflowNodeCategory> getWorkflowNodeCategories(OID workflowNodeOID) {
        if (workflowNodeOID == null) {
            return Collections.emptySet();
        }
        if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
            return Collections.emptySet();
        }
        // A TreeSet without a comparator relies on WorkflowNodeCategory's natural ordering.
        Set<WorkflowNodeCategory> rset = new TreeSet();
        Iterator itr = workflowNodeCategoryToWorkflowNodeOIDListMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            WorkflowNodeCategory wnc = (WorkflowNodeCategory) entry.getKey();
            List gnOIDList = (List) entry.getValue();
            if (gnOIDList != null) {
                if (gnOIDList.contains(workflowNodeOID)) {
                    rset.add(wnc);
                }
            }
        }
        return rset;
    }

    public void removeWorkflowNodeFromCategory(String categoryName, OID workflowNodeOID) throws WorkflowManagerException,
            RemoteException {
        // Null or empty arguments are rejected.
        if (categoryName == null || categoryName.equals("")) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeOID == null) {
            String message = "A non-null workflow node OID must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        } else if (!workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)) {
            String message = "The specified category '" + categoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        List nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        // The category must have a list that contains the OID.
        if (nodeOIDList == null) {
            String message = "There is not a List of workflow nodes for the specifie       d category.";
            throw new WorkflowManagerException(message);
        } else if (!nodeOIDList.contains(workflowNodeOID)) {
            String message = "The given workflow node OID is not in the specified category.";
            throw new WorkflowManagerException(message);
        }

        // remove listeners from workflow node
        if (workflowManagerNodePropertyChangeProxyOID != null) {
            Accessor ac = workflowNodeOID.getExistingObjectAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
            if (ac != null) {
                ac.removeListener(workflowManagerNodePropertyChangeProxyOID);
            }
        }
        // remove this
        Accessor ac = workflowNodeOID.getExistingObjectAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        if (ac != null) {
            ac.removeListener(this);
        }
        // remove node from list
        nodeOIDList.remove(workflowNodeOID);
        // remove views
        getWorkspace().getViewManager().removeViews(workflowNodeOID);
        // fire event
        WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
        // The event fires while the node object still exists, and the object is removed
        // afterwards.
        fireWorkflowNodeRemoved(categoryName, workflowNode);
        workflowNodeOID.removeObject();
    }

    public List<OID<WorkflowNode>> getWorkflowNodeOIDs(String categoryName) {
        if (categoryName == null) {
            MessageHandler.error("A non-null category name must be specified.");
            return Collections.emptyList();
        } else if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            MessageHandler.error("There are no categories present.");
            return Collections.emptyList();
        } else if (!workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)) {
            MessageHandler.error("The specified category '" + categoryName + "' does not exist.");
            return Collections.emptyList();
        }
        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList == null) {
            return Collections.emptyList();
        }
        // Returns the live list, or an empty, immutable list when the category has no nodes.
        return nodeOIDList;
    }

    public Map<String, Object> getWorkflowNodeInfoMap(OID workflowNodeOID) {
        try {
            if (workflowNodeOID == null) {
                MessageHandler.error("A non-null workflow node OID must be specified.");
                return Collections.emptyMap();
            }
            WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
            // Keys "oid", "label", "description" and "icon"; a remote failure gives an empty map.
            Map<String, Object> workflowNodeInfoMap = new HashMap();
            workflowNodeInfoMap.put("oid", workflowNode.getOID());
            workflowNodeInfoMap.put("label", workflowNode.getLabel());
            workflowNodeInfoMap.put("description", workflowNode.getDescription());
            workflowNodeInfoMap.put("icon", workflowNode.getIcon());
            return workflowNodeInfoMap;
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
            return Collections.emptyMap();
        }
    }

    public void addListener(WorkflowInstance workflowInstance, EventListener el) {
        // Ignored when either argument is null. The listener is added to the instance's combined
        // listener accessor, and failures are only logged.
        if (el == null) {
            return;
        }
        if (workflowInstance == null) {
            return;
        }
        try {
            Accessor ac = workflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            ac.addListener(el);
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }

    }

    public void addListener(WorkflowInstance workflowInstance, OID oid) {
        try {
            if (oid == null) {
                return;
            }
            // Only OIDs of EventListener objects are accepted.
            if (!oid.isObjectInstanceOf(EventListener.class.getName())) {
                return;
            }
            // WorkflowManagerListener OIDs are also added to this manager's own accessor, which
            // happens even when the instance is null.
            if (oid.isObjectInstanceOf(WorkflowManagerListener.class.getName())) {
                getAccessor().addListener(oid);
            }

            if (workflowInstance == null) {
                return;
            }
            Accessor ac = workflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            ac.addListener(oid);
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
    }

    public void removeListener(WorkflowInstance workflowInstance, EventListener el) {
        // Ignored when either argument is null; only an existing accessor is used, so removing
        // never creates one.
        if (el == null) {
            return;
        }
        if (workflowInstance == null) {
            return;
        }
        try {
            Accessor ac = workflowInstance.getExistingAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            if (ac != null) {
                ac.removeListener(el);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    public void removeListener(WorkflowInstance workflowInstance, OID oid) {
        try {
            if (oid == null) {
                return;
            }
            // A WorkflowManagerListener OID leaves this manager's accessor even when the instance
            // is null.
            if (oid.isObjectInstanceOf(WorkflowManagerListener.class.getName())) {
                getAccessor().removeListener(oid);
            }
            if (workflowInstance == null) {
                return;
            }
            Accessor ac = workflowInstance.getExistingAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            if (ac != null) {
                ac.removeListener(oid);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
    }

    public void addWorkflowManagerListener(WorkflowManagerListener gml) {
        // In-memory registration; on save, writeObject keeps only the listeners the storage
        // manager reports as storable.
        listenerList.add(WorkflowManagerListener.class, gml);
    }

    public void removeWorkflowManagerListener(WorkflowManagerListener gml) {
        listenerList.remove(WorkflowManagerListener.class, gml);
    }

    private void fireWorkflowAdded(Workflow workflow) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflow);
        Object[] listeners = listenerList.getListenerList();
        // Walks the (type, listener) pairs from the end, the usual EventListenerList pattern, so
        // the most recently added listener hears first; a RemoteException from one listener is
        // swallowed and the rest are still called.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowAdded(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowRemoved(Workflow workflow) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflow);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowInstanceAdded(WorkflowInstance instance) {
        // The event wraps the instance; delivery follows the same backward walk.
        WorkflowManagerEvent gme = new WorkflowManagerEvent(instance);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowInstanceAdded(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowInstanceRemoved(WorkflowInstance instance) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(instance);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowInstanceRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryAdded(WorkflowActivityCategory wac) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wac);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeCategoryAdded(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryRemoved(WorkflowActivityCategory wac) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wac);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryUpdated(String categoryName, String fullClassName,
            String previousCategoryName) {
        // The event carries the new category name, a class name (null for category updates) and
        // the previous name.
        WorkflowManagerEvent gme = new WorkflowManagerEvent(categoryName, fullClassName, previousCategoryName);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowActivityCategoryUpdated(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryRemoved(String categoryName, String fullClassName) {
        // The event carries the category name and the class that was taken out of it.
        WorkflowManagerEvent gme = new WorkflowManagerEvent(categoryName, fullClassName);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowActivityCategoryRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowNodeCategoryAdded(WorkflowNodeCategory wnc) {
        // Event source is the new node category.
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wnc);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeCategoryAdded(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeCategoryUpdated(String categoryName, String fullClassName, String previousCategoryName) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(categoryName, fullClassName, previousCategoryName);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeCategoryUpdated(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeCategoryRemoved(WorkflowNodeCategory wnc) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wnc);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeRemoved(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeAdded(String workflowNodeCategoryName, WorkflowNode node) {
        // The event carries the category name with the node itself.
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflowNodeCategoryName, node, null);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeAdded(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeRemoved(String workflowNodeCategoryName, WorkflowNode node) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflowNodeCategoryName, node, null);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeRemoved(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeChanged(String workflowNodeCategoryName, WorkflowNode node) {
        // Sent for property changes of filed nodes, with the name of the first category listing
        // the node.
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflowNodeCategoryName, node, null);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeChanged(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    public void workflowNodePropertyChange(PropertyChangeEvent pce) {
        // Only WorkflowNode sources that some category lists produce an event, named by the first
        // category found; a remote failure drops the event.
        if (pce.getSource() instanceof WorkflowNode) {
            WorkflowNode node = (WorkflowNode) pce.getSource();
            try {
                OID nodeOID = node.getOID();
                WorkflowNodeCategory wc = getWorkflowNodeCategory(nodeOID);
                if (wc != null) {
                    fireWorkflowNodeChanged(wc.getName(), node);
                }
            } catch (RemoteException ex) {
            }
        }
    }

    public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent gisce) {
        WorkflowInstance workflowInstance = null;
        // Sources other than workflow instances are ignored.
        if (gisce.getSource() instanceof WorkflowInstance) {
            workflowInstance = (WorkflowInstance) gisce.getSource();
            OID<WorkflowInstance> workflowInstanceOID = null;
            try {
                workflowInstanceOID = workflowInstance.getOID();
            } catch (RemoteException ex) {
                MessageHandler.error(ex);
                return;
            }
            // Every instance state event marks the workspace modified, so the active set is saved
            // with it.
            markModified();
            if (activeWorkflowInstances == null) {
                activeWorkflowInstances = new java.util.HashSet<OID<WorkflowInstance>>();
            }
            // The exact state string "Active" adds the OID; any other state removes it.
            if (gisce.getState().equals("Active")) {
                if (!activeWorkflowInstances.contains(workflowInstanceOID)) {
                    activeWorkflowInstances.add(workflowInstanceOID);
                }
            } else {
                if (activeWorkflowInstances.contains(workflowInstanceOID)) {
                    activeWorkflowInstances.remove(workflowInstanceOID);
                }
            }
            return;
        }
    }

    @Override
    public Accessor getAccessor() {
        // Built on first request with the workspace ID as its resource ID; a RemoteException
        // during setup is swallowed.
        if (managerListenerAccessor == null) {
            try {
                managerListenerAccessor = new WorkflowManagerListenerAccessorImpl(this);
                managerListenerAccessor.setResourceID(getWorkspace().getWorkspaceID());
            } catch (RemoteException ex) {
            }
        }
        return managerListenerAccessor;
    }

    public void objectRemoved(ManagedEvent evt) {
        try {
            Object obj = evt.getSource();

            // Dispatches on the removed object's type. In this class only workflows and instances
            // register this manager for removal events; other kinds and any exception reach only
            // the debug log.
            if (obj instanceof Workflow) {
                unregisterWorkflow(evt.getSourceOID());
            } else if (obj instanceof WorkflowInstance) {
                unregisterWorkflowInstance(evt.getSourceOID());
            } else {
                MessageHandler.debug("Unknown object of type " + ((obj == null) ? "<null>" : obj.getClass().getName()));
            }
        } catch (Exception ex) {
            MessageHandler.debug(ex);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        // Node property changes from the accessor registered in addWorkflowNode arrive here; other
        // sources are ignored.
        if (source instanceof WorkflowNode) {
            workflowNodePropertyChange(evt);
        }
    }

    @Override
    public WorkspaceManagerImpl getManager(String name) {
        // A null or empty name means this manager, and "BreakPointManager" returns the break-point
        // sub-manager, created on demand; any other name gives null.
        if ((name == null) || (name.equals(""))) {
            return this;
        } else if ("BreakPointManager".equals(name)) {
            return getBreakPointManager();
        }

        return null;
    }

    public BreakPointManagerImpl getBreakPointManager() {
        // The local variable shadows the field; the workspace registry is the source of truth
        // here.
        BreakPointManagerImpl breakPointManager = (BreakPointManagerImpl) workspace.getRegisteredManager("BreakPointManager", this);
        if (breakPointManager == null) {
            try {
                // Created, registered and then initialized. A RemoteException is logged, and
                // whatever was obtained so far is returned, which can be null.
                breakPointManager = new BreakPointManagerImpl(getWorkspace());
                workspace.registerManager("BreakPointManager", this, breakPointManager);
                breakPointManager.initialize();

            } catch (RemoteException ex) {
                MessageHandler.error(ex);
            }
        }

        return breakPointManager;
    }

    /**
     * Checks the workflow activity category map against the Activity Manager and,
     * when repair is set, removes null entries and re-registers dangling activities.
     */
    public void verifyAndRepair(boolean repair) {

        Iterator itr;

        // Progress goes to information messages; a repair touches only null list entries and
        // activity manager registrations.
        MessageHandler.information("STARTING Workflow Manager Verification" + ((repair) ? " and Repair..." : "..."));

        // Without activity categories there is nothing to check.
        if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
            MessageHandler.information("FINISHED Workflow Manager Verification.");
            return;
        }

        ActivityManagerImpl ami = null;
        try {
            ami = getWorkspace().getActivityManager();
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
            MessageHandler.information("FINISHED Workflow Manager Verification.");
            return;
        }

        Map.Entry entry;
        Iterator litr;
        itr = workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet().iterator();
        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            WorkflowActivityCategory wac = (WorkflowActivityCategory) entry.getKey();
            List infos = (List) entry.getValue();
            if (infos != null) {
                ActivityInfo ai;
                String name;
                String className;
                litr = infos.iterator();
                while (litr.hasNext()) {
                    ai = (ActivityInfo) litr.next();
                    // Null entries are removed through the iterator when repairing, and only
                    // reported otherwise.
                    if (ai == null) {
                        if (repair) {
                            MessageHandler.information("Detected null entry in category map (category=" + wac.getName() + ") REMOVED.");
                            litr.remove();
                        } else {
                            MessageHandler.information("Detected null entry in category map (category=" + wac.getName() + ").");
                        }
                        continue;
                    }
                    name = ai.getName();
                    className = ai.getClassName();

                    try {
                        boolean nameExists = ami.activityExistsByName(name);
                        boolean classNameExists = ami.activityExistsByClassName(className);

                        // An info the activity manager no longer knows by name or by class is
                        // unmapped and re-registered when repairing.
                        if (!nameExists || !classNameExists) {
                            if (repair) {
                                ami.unMapActivity(name, className);
                                MessageHandler.information("Detected dangling name entry in Activity Manager name map (name=" + name + ") REMOVED.");
                                ami.registerActivity(ai);
                                MessageHandler.information("Re-registered activity '" + name + "' with the Activity Manager.");
                                continue;
                            }
                            MessageHandler.information("Detected dangling name entry in Activity Manager name map (name=" + name + ").");
                        }
                    } catch (ClassNotFoundException ex) {
                        // Errors for one entry are logged and the next entry is checked.
                        MessageHandler.error(ex);
                        continue;
                    } catch (RemoteException ex) {
                        MessageHandler.error(ex);
                        continue;
                    }
                }
            }
        }

        SortedSet<ActivityInfo> allActivityInfos = new TreeSet<ActivityInfo>(ActivityInfoNameComparator.getInstance());
        allActivityInfos.addAll(ami.getActivityInfos("com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity"));
        allActivityInfos.addAll(ami.getActivityInfos("com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity"));
        allActivityInfos.addAll(ami.getActivityInfos("com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity"));
        Set<String> interfaceClassNameSet = new HashSet<String>();
        Iterator allInfosItr = allActivityInfos.iterator();
        while (allInfosItr.hasNext()) {
            ActivityInfo ai = (ActivityInfo) allInfosItr.next();
            String activityInfoClassName = ai.getClassName();
            interfaceClassNameSet.add(activityInfoClassName);
        }

        MessageHandler.information("FINISHED Workflow Manager Verification.");
    }

    /**
     * Writes the internal maps of this manager to the debug log.
     */
    public void dump() throws RemoteException {

        Map.Entry entry;
        Map.Entry sentry;
        Iterator itr;
        Iterator sitr;
        String workflowInstanceName;
        String workflowName;
        String categoryName;
        String fullClassName;
        OID workflowOID;
        OID workflowInstanceOID;
        Workflow workflow;
        String name;
        WorkflowInstance activeWorkflowInstance;
        WorkflowActivityCategory wac;
        ActivityInfo ai;
        List activityInfos;
        Set workflowOIDs;
        Iterator aitr;

        // Writes each map to the debug log. Names are fetched by resolving OIDs, so a remote
        // failure ends the dump with RemoteException, except in the active-instance section, which
        // catches it per entry.
        MessageHandler.debug("Workflow Manager Internals:");
        if (workflowNameToWorkflowOIDMap != null) {
            MessageHandler.debug("workflowNameToWorkflowOIDMap:");
            itr = workflowNameToWorkflowOIDMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                workflowName = (String) entry.getKey();
                workflowOID = (OID) entry.getValue();
                // Each name is paired with "ws/" and its object ID.
                MessageHandler.debug(" " + ((workflowName == null) ? "(null)" : workflowName) + " <-> " + "(ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")");
            }
        } else {
            MessageHandler.debug("workflowNameToWorkflowOIDMap = null");
        }

        if (workflowClassificationNameToWorkflowOIDsMap != null) {
            MessageHandler.debug("workflowClassificationNameToWorkflowOIDsMap:");
            itr = workflowClassificationNameToWorkflowOIDsMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                categoryName = (String) entry.getKey();
                MessageHandler.debug(" " + ((categoryName == null) ? "(null)" : categoryName) + " -> ");
                workflowOIDs = (Set) entry.getValue();
                if (workflowOIDs != null) {
                    sitr = workflowOIDs.iterator();
                    while (sitr.hasNext()) {
                        workflowOID = (OID) sitr.next();
                        workflowName = ((Workflow) workflowOID.getObject()).getName();
                        MessageHandler.debug(" " + workflowName + " (ws/" + workflowOID.getObjectID() + ")");
                    }
                } else {
                    MessageHandler.debug(" (null)");
                }
            }
        } else {
            MessageHandler.debug("workflowClassificationNameToWorkflowOIDsMap = null");
        }

        if (workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null) {
            MessageHandler.debug("workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap:");
            itr = workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                workflowOID = (OID) entry.getKey();
                workflowName = (workflowOID == null) ? "(null workflowOID)" : ((Workflow) workflowOID.getObject()).getName();
                MessageHandler.debug(" " + ((workflowName == null) ? "(null name)" : workflowName) + " (ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")" + " -> ");
                AllianceDoubleHashMap<String, OID<WorkflowInstance>> workflowInstanceNamesToWorkflowInstanceOIDsMap = (AllianceDoubleHashMap<String, OID<WorkflowInstance>>) entry.getValue();
                if (workflowInstanceNamesToWorkflowInstanceOIDsMap != null) {
                    sitr = workflowInstanceNamesToWorkflowInstanceOIDsMap.entrySet().iterator();
                    while (sitr.hasNext()) {
                        sentry = (Map.Entry) sitr.next();
                        workflowInstanceName = (String) sentry.getKey();
                        workflowInstanceOID = (OID) sentry.getValue();

                        MessageHandler.debug("  " + ((workflowInstanceName == null) ? "(null)" : workflowInstanceName) + " <-> " + "(ws/" + ((workflowInstanceOID == null) ? "(null)" : String.valueOf(workflowInstanceOID.getObjectID())) + ")");
                    }
                } else {
                    MessageHandler.debug("  workflowInstanceNamesToWorkflowInstanceOIDsMap is null");
                }
            }
        } else {
            MessageHandler.debug("workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap = null");
        }

        if (workflowOIDToWorkflowInstanceOIDsMap != null) {
            MessageHandler.debug("workflowOIDToWorkflowInstanceOIDsMap:");
            itr = workflowOIDToWorkflowInstanceOIDsMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                workflowOID = (OID) entry.getKey();
                workflowName = (workflowOID == null) ? "(null workflowOID)" : ((Workflow) workflowOID.getObject()).getName();
                MessageHandler.debug(" " + ((workflowName == null) ? "(null name)" : workflowName) + " (ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")" + " -> ");
                Set workflowInstanceOIDs = (Set) entry.getValue();
                if (workflowInstanceOIDs != null) {
                    sitr = workflowInstanceOIDs.iterator();
                    while (sitr.hasNext()) {
                        workflowInstanceOID = (OID) sitr.next();
                        workflowInstanceName = (workflowInstanceOID == null) ? "(null workflowInstanceOID)" : ((WorkflowInstance) workflowInstanceOID.getObject()).getName();

                        MessageHandler.debug("  " + ((workflowInstanceName == null) ? "(null name)" : workflowInstanceName) + " (ws/" + ((workflowInstanceOID == null) ? "(null)" : String.valueOf(workflowInstanceOID.getObjectID())) + ")");
                    }
                } else {
                    MessageHandler.debug("  workflowInstanceOIDs is null");
                }
            }
        } else {
            MessageHandler.debug("workflowOIDToWorkflowInstanceOIDsMap = null");
        }

        // The workflow name seed is printed as a plain number.
        MessageHandler.debug("workflowCount = " + workflowCount);


        if (workflowOIDToWorkflowInstanceCount != null) {
            MessageHandler.debug("workflowOIDToWorkflowInstanceCount:");
            itr = workflowOIDToWorkflowInstanceCount.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();

                workflowOID = (OID) entry.getKey();
                workflowName = (workflowOID == null) ? "(null workflowOID)" : ((Workflow) workflowOID.getObject()).getName();
                Integer count = (Integer) entry.getValue();

                MessageHandler.debug(" " + ((workflowName == null) ? "(null name)" : workflowName) + " (ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")" + " -> " + count);
            }
        } else {
            MessageHandler.debug("workflowOIDToWorkflowInstanceCount = null");
        }

        if (activeWorkflowInstances != null) {
            MessageHandler.debug("activeWorkflowInstances:");
            itr = activeWorkflowInstances.iterator();
            while (itr.hasNext()) {
                workflowInstanceOID = (OID) itr.next();
                try {
                    // An instance that cannot be resolved is logged by its external form, and the
                    // loop continues.
                    activeWorkflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();
                    workflow = activeWorkflowInstance.getWorkflow();
                    name = (workflow == null) ? "(null workflow)" : workflow.getName();
                    workflowInstanceName = activeWorkflowInstance.getName();
                    MessageHandler.debug(" Workflow(" + ((name == null) ? "(null name)" : name) + ") - Instance(" + ((workflowInstanceName == null) ? "(null instance name)" : workflowInstanceName) + ")");

                } catch (Exception ex) {
                    MessageHandler.debug("Instance unavailable: " + workflowInstanceOID.toExternalForm());
                }
            }
        } else {
            MessageHandler.debug("activeWorkflowInstances = null");
        }

        // Both activity category maps are needed to print category contents.
        if ((workflowActivityCategoryNameToWorkflowActivityCategoryMap != null) && (workflowActivityCategoryToWorkflowActivityInfoListMap != null)) {

            MessageHandler.debug("Workflow Activity Catgories:");
            itr = workflowActivityCategoryNameToWorkflowActivityCategoryMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                categoryName = (String) entry.getKey();
                wac = (WorkflowActivityCategory) entry.getValue();
                MessageHandler.debug("Activity Category: " + categoryName);
                activityInfos = (List) workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
                if (activityInfos != null) {
                    aitr = activityInfos.iterator();
                    while (aitr.hasNext()) {
                        ai = (ActivityInfo) aitr.next();
                        fullClassName = ai.getClassName();
                        MessageHandler.debug("  " + fullClassName);
                    }
                }
            }
        } else {
            MessageHandler.debug("At least one Workflow Activity Category Map is null");
        }
    }
}
