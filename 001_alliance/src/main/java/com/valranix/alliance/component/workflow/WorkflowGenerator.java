package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.AllianceDoubleMap;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 *  This generator will identify 0..N subworkflows and generate them as 
 *  a key element of the code generation for a given workflow. The 
 *  generator makes a flat Java file with all the definitions.
 */
public class WorkflowGenerator
{
	/**
	 * generateSource appends to this rather than replacing it, so each call on the same instance
	 * adds another full block of text.
	 */
	String codeStr = ""; 
	byte[] codeBuf;
	/**
	 * Filled by findSubworkflows before any code is generated; its order sets the N in every
	 * generated subWorkflowN and populateWorkflowN name.
	 */
	List subworkflowOIDList = new Vector();
	
	/**
	 *  Generate the source code for the workflow using the component as the content 
	 *  to output as Java source code.
	 */
	public void generateSource (Workflow workflow) 
		throws RemoteException
	{
		// find any sub workflows
		findSubworkflows (workflow);
	
		// make lines of code
		codeStr += 
			addCopyrightNotice() +
			addPackageAndImportHeader() +
			addTopWorkflowClass (workflow) ;
	}

	/**
	 *  Make a default copyright notice
	 */
	private String addCopyrightNotice ()
	{
		// set up the text 
		return 
			"/**\n" +
			" * " + AllianceUtility.getCopyrightNotice() + ",\n" +
			" * 100 Example Road, Suite 1, Exampleville, Example State, 00000, U.S.A.\n" +
			" * All rights reserved.\n" +
			" *\n" +
			" * This software is the confidential and proprietary information\n" +
			" * of Acme Software, Inc. (\"Confidential Information\").  You\n" +
			" * shall not disclose such Confidential Information and shall use\n" +
			" * it only in accordance with the terms of the license agreement\n" +
			" * you entered into with Acme Software.\n" +
			" */\n" +
			"\n";
	}
	
	/**
	 * Set up imports for Alliance classes
	 *
	 */
	private String addPackageAndImportHeader() {
		// The generated class lives in package "workflow". Collections is needed for the
		// singletonMap calls in the node code, and the wildcard workspace import supplies
		// Workspace, WorkspaceServer and WorkspaceServerManager used in main().
		return 
		"package workflow;\n\n" +
		"import java.io.IOException;\n" +
		"import java.rmi.RemoteException;\n" +
		"import java.util.Collections;\n" +
		"import java.util.HashMap;\n" +
		"import java.util.Map;\n\n" +
		"import com.valranix.alliance.component.organizer.Workflow;\n" +
		"import com.valranix.alliance.component.organizer.WorkflowImpl;\n" +
		"import com.valranix.alliance.component.organizer.WorkflowNodeReference;\n" +
		"import com.valranix.alliance.component.workflow.WorkflowInstance;\n" +
		"import com.valranix.alliance.service.object.OID;\n" +
		"import com.valranix.alliance.service.workflow.WorkflowManager;\n" +
		"import com.valranix.alliance.service.workspace.*;\n" +
		"import com.valranix.alliance.util.MessageHandler;\n\n";
	}
	
	/**
	 * Find subworkfows of a given workflow
	 */
	private void findSubworkflows(Workflow workflow) 
		throws RemoteException
	{
		// Must run before addTopWorkflowClass, which reads subworkflowOIDList while building the
		// methods and main().
		WorkflowManager wm = workflow.getWorkflowManager();
		Map wfToSubWFSetMap = wm.traverseWorkflowHierarchy(new HashMap(), workflow.getOID());
		
		// Only the values, which are sets of subworkflow OIDs, are used; the keys are ignored.
		Collection subworkflowSets = wfToSubWFSetMap.values();
		Iterator itr = subworkflowSets.iterator();
		while (itr.hasNext()) {
			Set subworkflowOIDSet = (Set)itr.next();
			// An OID found in several sets is added only once. The top workflow, reached back
			// through a subworkflow, is created and populated by main itself and takes no number.
			Iterator oidItr = subworkflowOIDSet.iterator();
			while (oidItr.hasNext()) {
				Object subworkflowOID = oidItr.next();
				if (!subworkflowOIDList.contains(subworkflowOID) && !subworkflowOID.equals(workflow.getOID())) {
					subworkflowOIDList.add(subworkflowOID);
				}
			}
		}	
	}
	
	/**
	 *  Generates the class code for a top-level workflow
	 */
	private String addTopWorkflowClass (Workflow workflow) 
		throws RemoteException
	{
		// The generated header records user.name and the current date and time, so output differs
		// between runs even for an unchanged workflow.
		return 
		"/**\n" +
		" * This class and supporting classes represent the definition of\n" +
		" * a top-level workflow and its sub-workflows (if it has any).\n" +
		" * It is intended to operate in a stand-alone manner, targeted at\n" +
		" * a given or default workspace. If the workflows are not detected\n" +
		" * in the workspace, they are created and populated by this code.\n" +
		" * The user also has the option of creating or replacing a workflow\n" +
		" * and running an instance of the workflow.\n" +
		" * <p>\n" +
		" * Generated by '" + System.getProperty("user.name") + "' on " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date()) + ".\n" +
		" */\n" +
		"public class GeneratedWorkflow extends WorkflowImpl\n" +
		"{\n"+
		"\t/**\n" +
		"\t * Workflow Manager.\n" +
		"\t */\n" +
		"\tstatic WorkflowManager wm = null;\n" +
		"\n" +
		"\t/**\n" +
		"\t * Map of old subworkfow OID string to remapped workflowOID.\n" +
		"\t */\n" +
		"\tstatic Map OIDMap = new HashMap();\n" +		
		"\n" +
		"\t/**\n" +
		"\t * Create a top-level workflow.\n" +
		"\t *\n" +
		"\t * @throws RemoteException for remote errors\n" +
		"\t */\n" +
		"\tpublic GeneratedWorkflow() throws RemoteException {}\n" +
		"\t\n" +
		insertPopulateMethod( workflow, 0 ) +
		insertSubworkflowPopulateMethods() +
		insertMainMethod(workflow) +
		"}\n";		
	}
	
	/**
	 * Generates the populateWorkflow method with the given number that adds
	 * the workflow's properties, nodes and links.
	 */
	private String insertPopulateMethod(Workflow workflow, int count) {
		try {
			// Order matters. insertWorkflowNodes declares the nodeRefN variables, and
			// insertWorkflowTransitions refers to them afterwards.
			return
				"\t/**\n" +
				"\t * Populate the workflow with nodes, links and their properties/attirbutes.\n" +
				"\t *\n" +
				"\t * @param workflow the workflow to populate\n" +
				"\t * @throws RemoteException for remote errors\n" +
				"\t * @throws ClassNotFoundException for activity class name loading errors\n" +
				"\t * @throws IOException for io errors\n" +
				"\t */\n" +
				"\tpublic static void populateWorkflow" + count + "(Workflow workflow)\n" +
				"\t\tthrows RemoteException, ClassNotFoundException, IOException\n" +
				"\t{\n" +
				insertWorkflowProperties( workflow ) +
				insertWorkflowNodes( workflow ) +
				insertWorkflowTransitions( workflow ) +
				"\t}\n" +
				"\n";
		} 
		catch (RemoteException ex) {
			// A remote failure stops generation rather than emitting an incomplete
			// populateWorkflowN method.
			throw new IllegalStateException(ex.toString(), ex);
		} 		
	}
	
	/**
	 * Returns the nodes variable definitions with activity constants and properties.java code
	 * @param workflow 
	 * @return string containing the variable definitions f or nodes and activities
	 */
	private String insertWorkflowNodes(Workflow workflow) 
		throws RemoteException
	{
		// collect the set of unique activity classes
		AllianceDoubleMap activityClassNameMap = new AllianceDoubleHashMap();
		 		
		// The first pass gives every distinct activity class one constant name, so all constants
		// are declared before any node code uses them.
		Iterator nodeItr = workflow.getNodes().iterator();
		while (nodeItr.hasNext()) {
			WorkflowNodeReference node = (WorkflowNodeReference)nodeItr.next();
			List activityClassIDs = node.getAllActivities();
			Iterator activityItr = activityClassIDs.iterator();
			while (activityItr.hasNext()) {
				ClassID activityClassID = (ClassID)activityItr.next();
				String activityClassName = activityClassID.getClassName();
				String leafActivityClassName = MessageHandler.leafName(activityClassName, '.');
				
				// check if this class is already defined
				if (!activityClassNameMap.containsKey(activityClassName)) {
					String activityConstantName = leafActivityClassName.toUpperCase();
					int count = 1;
					// Resolves clashes between different classes with the same upper-cased leaf
					// name. The first becomes FOO, the second FOO1, and the third FOO2. For the
					// third, FOO is taken, then FOO1 is taken, and the loop settles on FOO2.
					while (activityClassNameMap.containsValue(activityConstantName)) {
						activityConstantName = leafActivityClassName.toUpperCase() + count++;
					}
					// store this as a unique class name-constant pair
					activityClassNameMap.put(activityClassName, activityConstantName);
				}
			}
		}
		
		/* Generate the activity constants */		
		String outstr = "\t\t// Activity constants\n";

		Iterator constantItr = activityClassNameMap.entrySet().iterator();
		while (constantItr.hasNext()) {
			Map.Entry entry = (Map.Entry)constantItr.next();		
			outstr += 
				"\t\tfinal String " + (String)entry.getValue() +
					" = \"" + (String)entry.getKey() + "\";\n";			
		}
		
		// define the activity index counter
		outstr += "\n" +
			"\t\tint currentIndex = 0;\n";
		
		/* Generate the core node code */
			
		// define the constants used in the workflow
		outstr += "\t\tfinal String WORKFLOW_NODE_IMPL = \"com.valranix.alliance.component.workflow.node.WorkflowNodeImpl\";\n";
			
		// The second pass emits the node code. Each constant looked up here was stored by the
		// first pass over the same node list.
		Iterator nodeRefItr = workflow.getNodes().iterator();
		while (nodeRefItr.hasNext()) {
			WorkflowNodeReference node = (WorkflowNodeReference)nodeRefItr.next();
			// make the code for the workflow node
			String nodeName = (node.getLabel() == null ? null : node.getLabel().trim() );
			
			// Generated variable names are built from the node's object ID, for example ID 42
			// gives nodeRef42. insertWorkflowTransitions builds link code from "nodeRef" plus the
			// same object ID, so the two naming schemes must stay in step.
			long ID = node.getObjectOID().getObjectID();
			outstr +=
				"\n" +
				"\t\t// Adding node labeled '" + escapeJava(nodeName) + "'\n" +
			 	"\t\tMap modelProperties" + ID + " = Collections.singletonMap(\"label\" , \"" + escapeJava(nodeName) + "\");\n" +
			  	"\t\tWorkflowNodeReference nodeRef" + ID + " = (WorkflowNodeReference) workflow.addNode(WORKFLOW_NODE_IMPL, modelProperties" + ID + ");\n";
			  	
			// save the existing properties
			Map nodePropertyMap = node.getProperties();
			if (nodePropertyMap != null) {
				Iterator propertyItr = nodePropertyMap.entrySet().iterator();
				while (propertyItr.hasNext()) {
					Map.Entry entry = (Map.Entry)propertyItr.next();
					String propertyName = (String)entry.getKey();
					Object propertyValue = entry.getValue();
					// Strings are wrapped in double quotes to form a Java literal. Any other value
					// is written in its string form, so an Integer 5 emits 5.
					if (propertyValue instanceof String) {
						propertyValue = "\"" + escapeJava((String)propertyValue) + "\"";
					}
					outstr += "\t\t\tnodeRef" + ID + ".setProperty(\"" + propertyName + "\"," + propertyValue + ");\n";
				}
			}
			  	
			/* Attach the activities to the node and configure them */
			List activityClassIDs = node.getAllActivities();
			// Counts activities in getAllActivities order so that
			// getAlliancePropertyDescriptors(index) reads the matching activity. It advances even
			// when an activity has no descriptors.
			int index = 0;
			Iterator activityItr = activityClassIDs.iterator();
			while (activityItr.hasNext()) {			
				ClassID activityClassID = (ClassID)activityItr.next();				
				String activityClassName = activityClassID.getClassName();
				String activityConstantName = (String)activityClassNameMap.get(activityClassName);
				
				// In the generated code, currentIndex keeps the index returned by addActivity, so
				// the setProperty calls that follow configure this activity.
				outstr +=
					"\t\t\tcurrentIndex = nodeRef" + ID + ".addActivity(" + activityConstantName + ");\n";
				
				// get the property descriptors for this activity
				List apds = node.getAlliancePropertyDescriptors(index++);
				if (apds != null) {
					Iterator propertyItr = apds.iterator();
					while (propertyItr.hasNext()) {
						AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor)propertyItr.next();
						String propertyName = apd.getName();
						Object propertyValue = apd.getValue();
						if (propertyValue instanceof String) {
							propertyValue = "\"" + escapeJava((String)propertyValue) + "\"";
						}
						
						// check for and remap sub-workflow OID
						if (activityClassName.endsWith("SubWorkflowActivityImpl") && propertyName.equals("workflowOID")) {
							outstr += 
								"\t\t\t\t" + "nodeRef" + ID + ".setProperty(" + "currentIndex" +
									"," + "\"" + propertyName + "\"" + ", OIDMap.get(\"" + apd.getValue() + "\"));\n";
						} else {
							outstr += 
								"\t\t\t\t" + "nodeRef" + ID + ".setProperty(" + "currentIndex" +
									"," + "\"" + propertyName + "\"" + "," + propertyValue + ");\n";			
						}
					}
				}
			}
		}
		
		return outstr;
	}

	private static String escapeJava(String text) {
		if (text == null) return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': buf.append("\\\\"); break;
				case '"': buf.append("\\\""); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/** initializes and sets the workflow properties
	 * 
	 * @param workflow Javaclass object containing the workflow definition
	 * @return code representing the workflow properties
	 * @throws RemoteException
	 */
	private String insertWorkflowProperties( Workflow workflow )
			throws RemoteException
	{	
		String result = "";	
		/* ------------------------------PROPERTIES--------------------------*/
		
		Map map = null;
		
		map = workflow.getProperties();
		
		// An empty property map adds nothing, not even the heading comment.
		if (!map.isEmpty()) {
			// compose the code setting the workflow properties
			result += "\t\t//adding properties to workflow organizer\n";
			
			if (map != null) {
				Iterator iter = map.keySet().iterator();
				while (iter.hasNext()) {
					Object name = iter.next();
					Object value = map.get(name);
					
					if (value instanceof String) {
						value = "\"" + escapeJava((String)value) + "\"";
					}
					
					// Values follow the same rule as node properties: Strings are quoted, and
					// other values are written in their string form.
					result += "\t\tworkflow.setProperty(\""+ name + "\"" + "," + value + ");\n" ;
				}
				return result;
			}
			return result;
		}
		
		return result;
	}
	
	/** insertWorkflow Transitions generates the transitions (links) between the nodes of the workflow.
	 * 
	 * @param workflow
	 * @return string containing generated content
	 * @throws RemoteException
	 */
	private String insertWorkflowTransitions( Workflow workflow )
			throws RemoteException
	{
		String result = "\n" + 
			"\t\t// Adding links\n"  ;
		Iterator linkItr = workflow.getLinks().iterator();
		while (linkItr.hasNext()) {
					Link link = (Link)linkItr.next();
					
					// get the label if it exists and wrap it as a string
					String linkLabel = link.getSourceName();
					// A missing label is emitted as the bare literal null. A present label becomes
					// a quoted string.
					linkLabel = (linkLabel != null ? "\"" + linkLabel + "\"" : linkLabel);
													
					WorkflowNodeReference sourceNodeRef = (WorkflowNodeReference)link.getSourceObjectOID().getObject();
					WorkflowNode sourceNode = (sourceNodeRef == null ? null : sourceNodeRef.getResolvedObject());
					// An unresolved node only affects the trailing comment text, which then shows
					// ''. A node reference that does not resolve has no nodeRef variable, so its
					// link is left out.
					String sourceNodeLabel = (sourceNode == null ? "" : sourceNode.getLabel());
					
					WorkflowNodeReference targetNodeRef = (WorkflowNodeReference)link.getTargetObjectOID().getObject();
					WorkflowNode targetNode = (targetNodeRef == null ? null : targetNodeRef.getResolvedObject());
					String targetNodeLabel = (targetNode == null ? "" : targetNode.getLabel());
					if (sourceNodeRef == null || targetNodeRef == null)
						continue;
						
					result+=	
					"\t\tworkflow.addLink(" + 
									"nodeRef" + sourceNodeRef.getObjectOID().getObjectID() +
							", " + linkLabel + ", " +
							  	  "nodeRef" + targetNodeRef.getObjectOID().getObjectID() + ", " +
									"null); // " + 
										"'" + escapeJava(sourceNodeLabel) + "'" + " -> " +
										"'" + escapeJava(targetNodeLabel) + "'" + "\n";
			}
		return result;
	}
	
	/** Method produces generating a main method with sample code for running an instance of a
	 *  workflow
	 * @return code representing the executable 
	 */	
	private String insertMainMethod(Workflow workflow) throws RemoteException {
		// In define or replace mode, the top workflow is created and mapped in OIDMap first, then
		// the subworkflows are created, mapped and populated, and populateWorkflow0 runs last. This
		// lets every subworkflow activity, one that runs the top workflow again too, find its
		// remapped OID. Define mode exits if the name exists, and replace mode removes the old
		// workflow first.
		return
		"\t/**\n" +
		"\t * This is a test method to create (or replace) a workflow in a given workspace\n" +
		"\t * and optially create and run an instance of that workspace.\n" +
		"\t *\n" +
		"\t * @param args main() invocation arguments\n" +
		"\t */\n" +
		"\tpublic static void main (String[] args)\n" +
		"\t{\n" +
		"\t\ttry {\n" +
		"\t\t\t// process the command line:\n" +
		"\t\t\t//   [-workspace workspaceName] [-workflow workflowName] [{-define || -replace || -instantiate}]\n" +
		insertProcessCommandLineArgs() +
		"\t\t\t// create or open workspace (and corresponding Workflow Manager\n" +
		insertWorkspaceAndWorkflow() +
		"\t\t\t\n" +
		"\t\t\t// define a new workflow or instantiate an existing one\n" +
		"\t\t\tif ((mode == DEFINE_WORKFLOW) || (mode == REPLACE_WORKFLOW)) {\n" +
		"\t\t\t\t// check for the existence of the specified workflow (error if found)\n" +
		"\t\t\t\tif (wm.workflowExistsByName(workflowName)) {\n" +
		"\t\t\t\t\tif (mode == DEFINE_WORKFLOW) {\n" +
		"\t\t\t\t\t\tMessageHandler.information(\"A workflow alrteady exists with the name '\" +\n" +
		"\t\t\t\t\t\t\tworkflowName + \"'. Terminating.\");\n" +		
		"\t\t\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t\t\t} else {\n" +
		"\t\t\t\t\t\t// remove the old workflow\n" +
		"\t\t\t\t\t\tMessageHandler.information(\"Removing top-level workflow '\" + workflowName + \"'...\");\n" +
		"\t\t\t\t\t\tOID workflowOID = wm.getWorkflowOIDByName(workflowName);\n" +
		"\t\t\t\t\t\tif (!wm.removeWorkflow(workflowOID.getObject())) {\n" +
		"\t\t\t\t\t\t\tMessageHandler.information(\"Cannot remove workflow '\" + workflowName + \"'.\");\n" +		
		"\t\t\t\t\t\t}\n" +
		"\t\t\t\t\t}\n" +
		"\t\t\t\t}\n" +
		"\t\t\t\t\n" +
		"\t\t\t\t// create the top-level workflow\n" +
		"\t\t\t\tMessageHandler.information(\"Creating top-level workflow '\" + workflowName + \"'...\");\n" +		
		"\t\t\t\tWorkflow topWorkflow = wm.newWorkflow(workflowName, null);\n" +		
		"\t\t\t\tString topWorkflowName = (topWorkflow == null ? \"(null)\" : topWorkflow.getName());\n" +
		"\t\t\t\tMessageHandler.information(\" Workflow '\" + topWorkflowName + \"' created\");\n" +
		"\t\t\t\tOIDMap.put(\"" + workflow.getOID() + "\", (OID) topWorkflow.getOID());\n" +
		"\t\t\t\t\n" +
		"\t\t\t\t// initialize the subworkflow OID MAP\n" +
		insertSubWorkflowInitialization() +
		"\t\t\t\t\n" +
		"\t\t\t\t// populate the top-level workflow\n" +
		"\t\t\t\tMessageHandler.information(\"Populating top-level workflow...\");\n" +		
		"\t\t\t\tpopulateWorkflow0(topWorkflow);\n" +
		"\t\t\t\t\n" +
		"\t\t\t} else {\n" +
		"\t\t\t\t// instantiate the named workflow and start it\n" +
		insertInstantiateAndStart() +
		"\t\t\t}\n" +
		"\t\t}\n" +
		"\t\tcatch (IOException ex) {\n" +
		"\t\t\tMessageHandler.error(ex);\n" +
		"\t\t}\n" +
		"\t\tcatch (ClassNotFoundException ex) {\n" +
		"\t\t\tMessageHandler.error(ex);\n" +		
		"\t\t}\n" +
		"\t}\n";
	}

	private String insertProcessCommandLineArgs() {
		// Defaults are define mode, workspace "WorkflowWorkspace" and workflow
		// "GeneratedWorkflow". When several mode flags are given, the last one wins. A -workspace
		// or -workflow with no following value makes args[i] run past the end, which prints the
		// usage and exits.
		return
		"\t\t\tfinal int DEFINE_WORKFLOW = 0;\n" +
		"\t\t\tfinal int INSTANTIATE_WORKFLOW = 1;\n" +
		"\t\t\tfinal int REPLACE_WORKFLOW = 2;\n" +
		"\t\t\tint mode = DEFINE_WORKFLOW;\n" +
		"\t\t\tString workspaceName = \"WorkflowWorkspace\";\n" +
		"\t\t\tString workflowName = \"GeneratedWorkflow\";\n" +
		"\t\t\ttry {\n" +
		"\t\t\t\tfor (int i = 0; i < args.length ; i++ ) {\n" +
		"\t\t\t\t\tif (args[i].compareToIgnoreCase(\"-workspace\") == 0) {\n" +
		"\t\t\t\t\t\ti++;\n" +
		"\t\t\t\t\t\tworkspaceName = args[i];\n" +
		"\t\t\t\t\t} else if (args[i].compareToIgnoreCase(\"-workflow\") == 0) {\n" +
		"\t\t\t\t\t\ti++;\n" +
		"\t\t\t\t\t\tworkflowName = args[i];\n" +
		"\t\t\t\t\t} else if (args[i].compareToIgnoreCase(\"-define\") == 0) {\n" +
		"\t\t\t\t\t\tmode = DEFINE_WORKFLOW;\n" +
		"\t\t\t\t\t} else if (args[i].compareToIgnoreCase(\"-instantiate\") == 0) {\n" +
		"\t\t\t\t\t\tmode = INSTANTIATE_WORKFLOW;\n" +
		"\t\t\t\t\t} else if (args[i].compareToIgnoreCase(\"-replace\") == 0) {\n" +
		"\t\t\t\t\t\tmode = REPLACE_WORKFLOW;\n" +
		"\t\t\t\t\t} else if (args[i].compareToIgnoreCase(\"-help\") == 0) {\n" +
		"\t\t\t\t\t\tMessageHandler.information(\"Usage: [-workspace workspaceName] [-workflow workflowName] [{-define || -instantiate || -replace}]\");\n" +
		"\t\t\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t\t\t} else {\n" +
		"\t\t\t\t\t\tMessageHandler.information(\"Unknown option '\" + args[i] + \"'\");\n" +
		"\t\t\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t\t\t}\n" +
		"\t\t\t\t}\n" +
		"\t\t\t}\n" +
		"\t\t\tcatch (ArrayIndexOutOfBoundsException ae) {\n" +		
		"\t\t\t\tMessageHandler.information(\"Usage: [-workspace workspaceName] [-workflow workflowName] [{-define || -instantiate || -replace}]\");\n" +
		"\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t}\n" +
		"\t\t\t\n";
	}

	private String insertWorkspaceAndWorkflow() {
		// Uses the local host on port 8081 and creates the workspace when it is absent. Any
		// exception here is reported and ends the run.
		return
		"\t\t\ttry {\n" +
		"\t\t\t\tint port = 8081;\n" +
		"\t\t\t\tString host = WorkspaceServerManager.getLocalHostName();\n" +
		"\t\t\t\tMessageHandler.information(\"Locating workspace '\" + workspaceName + \"' on local host...\");\n" +
		"\t\t\t\tWorkspace workspace = null;\n" +
		"\t\t\t\tif (!WorkspaceServerManager.hasWorkspaceByHost(workspaceName, host, port)) {\n" +
		"\t\t\t\t\tWorkspaceServer server = WorkspaceServerManager.getWorkspaceServerByHost(host, port);\n" +
		"\t\t\t\t\tif (server == null) {\n" +
		"\t\t\t\t\t\tMessageHandler.error(\"ERROR  - Cannot find a local Workspace Server.\");\n" +
		"\t\t\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t\t\t}\n" +		
		"\t\t\t\t\tString typeName = \"FlowSpace Notebook\";\n" +
		"\t\t\t\t\tString appName = \"FlowSpace\";\n" +		
		"\t\t\t\t\tMap profile = new HashMap();\n" +		
		"\t\t\t\t\tprofile.put(\"CREATED_BY\", WorkspaceServerManager.getLocalUserFullName());\n" +		
		"\t\t\t\t\ttry {\n" +
		"\t\t\t\t\t\tprofile.put(\"CREATED_HOST\", WorkspaceServerManager.getLocalHostName());\n" +		
		"\t\t\t\t\t} catch (java.net.UnknownHostException ex) {\n" +		
		"\t\t\t\t\t\t// use address if can't get name\n" +
		"\t\t\t\t\t\tprofile.put(\"CREATED_HOST\", \"localhost\");\n" +		
		"\t\t\t\t\t}\n" +		
		"\t\t\t\t\tMessageHandler.information(\"Cannot locate workspace '\" + workspaceName + \"'. Creating workspace...\");\n" +
		"\t\t\t\t\tworkspace = server.createWorkspace(workspaceName, appName, typeName, false, (Map) null, profile);\n" +
		"\t\t\t\t\tif (workspace == null) {\n" +
		"\t\t\t\t\t\tMessageHandler.error(\"ERROR  - Cannot create workspace '\" + workspaceName + \"'.\");\n" +
		"\t\t\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t\t\t}\n" +
		"\t\t\t\t\tMessageHandler.information(\" Created workspace '\" + workspaceName + \"'.\");\n" +
		"\t\t\t\t} else {\n" +
		"\t\t\t\t\tworkspace = WorkspaceServerManager.getWorkspaceByHost(workspaceName, host, port);\n" +		
		"\t\t\t\t}\n" +
		"\t\t\t\twm = workspace.getWorkflowManager();\n" +
		"\t\t\t}\n" +
		"\t\t\tcatch (Exception ex){\n" +
		"\t\t\t\tMessageHandler.error(ex);\n" +
		"\t\t\t\tSystem.exit(-1);\n" +
		"\t\t\t}\n";
	}
	
	/**
	 * Numbering starts at 1 because populateWorkflow0 is the top-level workflow. An empty list
	 * yields no text, not even the "Creating subworkflows" message.
	 */
	private String insertSubWorkflowInitialization() {
		
		String returnString = "";
		// return if no subworkflows
		if (subworkflowOIDList.isEmpty()) return returnString;
		
		// print a message that creation is beginning
		returnString +=
		"\t\t\t\tMessageHandler.information(\"Creating subworkflows...\");\n"; 
		
		// create the sub workflow and map the current subworkflow OID to a new subworkflow OID
		int count = 1;
		Iterator itr = subworkflowOIDList.iterator();
		while (itr.hasNext()) {
			OID oldWorkflowOID = (OID)itr.next();
		returnString +=		
		"\t\t\t\tWorkflow subWorkflow" + count + " = wm.newWorkflow();\n" +
		"\t\t\t\tString subWorkflow" + count + "Name = (subWorkflow" + count + " == null ? \"(null)\" : subWorkflow" + count + ".getName());\n" +
		"\t\t\t\tMessageHandler.information(\" Subworkflow '\" + subWorkflow" + count + "Name + \"' created\");\n" +
		"\t\t\t\tOIDMap.put(\"" + oldWorkflowOID.toString() + "\", (OID) subWorkflow" + count + ".getOID());\n";
		count++;
		}
				
		returnString += "\n";
		
		// call the populate method
		returnString += "\t\t\t\t// populate the subworkflows\n" ;
		returnString +=
		"\t\t\t\tMessageHandler.information(\"Populating subworkflows...\");\n"; 
		
		// A second pass over the same list repeats the numbering. All subworkflows are created and
		// mapped before any is populated, so one subworkflow referring to another finds its OID in
		// OIDMap whatever the list order.
		count = 1;
		itr = subworkflowOIDList.iterator();
		while (itr.hasNext()) {
			itr.next();
		returnString += 
		"\t\t\t\tpopulateWorkflow" + count + "(subWorkflow" + count + ");\n";
		count++;
		}
		
		return returnString;
	}
	
	/**
	 * Instantiate mode looks the workflow up by name, so it must already exist in the workspace.
	 */
	private String insertInstantiateAndStart() {
		return
		"\t\t\t\tWorkflow workflow = (Workflow) wm.getWorkflowOIDByName(workflowName).getObject();\n" +
		"\t\t\t\tWorkflowInstance wi = wm.newWorkflowInstanceForWorkflow(workflow);\n" +
		"\t\t\t\tOID<WorkflowInstance> wiOID = wi.getOID();\n" +
		"\t\t\t\tWorkspaceServer server = wm.getWorkspace().getWorkspaceServer();\n" +		
		"\t\t\t\tMessageHandler.information(\"Starting workflow instance '\" +\n" +
		"\t\t\t\t\twm.getWorkflowInstanceName(wiOID) +\n" +
		"\t\t\t\t\t\"' for workflow '\" + workflowName +\n" +
		"\t\t\t\t\t\"' of workspace '\" + workspaceName +\n" +		
		"\t\t\t\t\t\"' of server '\" + server.getWorkspaceServerName() + \"'\");\n" +
		"\t\t\t\twi.start();\n" ;
	}

	/**
	 * Generates a populate method for each subworkflow.
	 * @return the generated populate methods
	 */
	private String insertSubworkflowPopulateMethods() 
		throws RemoteException
	{
		String returnString = "";
		// return if no subworkflows
		if (subworkflowOIDList == null) return returnString;
		
		// generate a populate method per subworkflow
		int count = 1;
		// Walks the list in the same order as insertSubWorkflowInitialization.
		Iterator itr = this.subworkflowOIDList.iterator();
		while (itr.hasNext()) {
			OID workflowOID = (OID)itr.next();
			// The OID is resolved to the subworkflow itself so its nodes and links can be read.
			Workflow subWorkflow = (Workflow)workflowOID.getObject();
			returnString +=
			insertPopulateMethod(subWorkflow, count++);
		}
		
			return returnString;		
			}	
		
	/**
	 * getBytes uses the platform default charset. The caller's stream is closed after writing, and
	 * write errors are reported through MessageHandler rather than thrown.
	 */
	public void outDocument(OutputStream out) {

		// write the generated Java source
		byte[] codeBytes = codeStr.getBytes();
		try {
			out.write(codeBytes);
			out.close();
		} 
		catch (IOException ex) {
			MessageHandler.error(ex);
		} 		
	}
	
	/**
	 * Like the stream variant, this closes the caller's writer and reports errors instead of
	 * throwing them.
	 */
	public void outDocument(Writer out) {
		try {
			out.write(codeStr);
			out.close();
		} 
		catch (IOException ex) {
			MessageHandler.error(ex);
		} 
	}
}
