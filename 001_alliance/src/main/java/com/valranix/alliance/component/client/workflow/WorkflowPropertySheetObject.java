/*
 * Adapts one set of workflow objects, namely a workflow, a node, its node reference, an instance
 * and an interpreter, all copied from a WorkflowNodeDialogPanel at construction, to the
 * PropertySheetObject interface. A property sheet can then list, read, add, change and remove
 * properties on whichever of these objects the current scope string selects. Every method branches
 * on propertyScope through the same chain of exact string comparisons, and a name the chain does
 * not match yields null, false, an empty list or no action. The descriptor list is cached in
 * propertyAPDs, and every write, every removal and any change of scope or activity index clears
 * that cache so the next read rebuilds it. Remote failures are reported through
 * MessageHandler.error instead of being thrown.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.propertysheet.APDMapValuesCollection;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObject;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no property data of its own apart from the descriptor cache; each call goes straight to
 * the backing workflow objects through calls that may throw RemoteException.
 */
public class WorkflowPropertySheetObject implements PropertySheetObject {
	/**
	 * These references are taken from the parent pane once and any may be null; scopes that use
	 * one without a null check need it to be present.
	 */
	Workflow workflow = null;
	WorkflowNode workflowNode = null;
	WorkflowNodeReference workflowNodeReference = null;
	WorkflowInstance workflowInstance = null;
	WorkflowInterpreter workflowInterpreter = null;
	/**
	 * Index of the selected activity within workflowNode; a negative value means none is selected,
	 * and the Activity scope then reads nothing.
	 */
	int activityIndex = -1;
	TypeManager tm=null;
	
	/**
	 * Cached result of getAlliancePropertyDescriptors; null means it must be rebuilt, and every
	 * method that changes the scope, the index or the properties resets it to null.
	 */
	Collection<AlliancePropertyDescriptor> propertyAPDs=null;
	
	/**
	 * Copies the pane's current objects and selected activity index once, so later selection
	 * changes in the pane reach this object only through setPropertyScope and setActivityIndex.
	 * propertyScope must be non-null, since every method calls equals on it.
	 */
	public WorkflowPropertySheetObject(String propertyScope, WorkflowNodeDialogPanel parentPane) {
		workflow = parentPane.getWorkflow();
		workflowNode = parentPane.getWorkflowNode();
		workflowNodeReference = parentPane.getWorkflowNodeReference();
		workflowInstance = parentPane.getWorkflowInstance();
		workflowInterpreter = parentPane.getWorkflowInterpreter();
		this.propertyScope = propertyScope;
		activityIndex = parentPane.getSelectedWorkflowActivityIndex();
	}
	
	/**
	 * The cached descriptors belong to the old scope's target, so switching scope drops them.
	 */
	public void setPropertyScope(String propertyScope) {
		this.propertyScope = propertyScope;
		propertyAPDs = null;
	}
	
	/**
	 * A new index points at a different activity's descriptors, so the cache is dropped here too.
	 */
	public void setActivityIndex(int activityIndex) {
		this.activityIndex = activityIndex;
		propertyAPDs = null;		
	}
	
	/**
	 * Scope names recognised by every dispatch chain: System, Workflow, Node, Activity, Instance,
	 * Interpreter, Context, Local Node, and the Node and Workflow variants of Instance,
	 * Interpreter and Context. Matching is exact and case-sensitive.
	 */
	String propertyScope = null;
	
	/**
	 * Builds the descriptor list for the current scope and caches it; repeated calls return the
	 * same collection object until something clears the cache.
	 */
	@Override
	public Collection<AlliancePropertyDescriptor> getAlliancePropertyDescriptors() {
		if (propertyAPDs != null)
			return propertyAPDs;
		
		try {
			if (propertyScope.equals("System")) {
				// The interpreter's workspace is used when an interpreter is present; otherwise
				// the workflow must be non-null to supply one. Several other System branches
				// repeat this choice.
				Workspace workspace = (workflowInterpreter != null) ?
						workflowInterpreter.getWorkspace() : workflow.getWorkspace();
				Map map = workspace.getWorkspaceServer().getSystemProperties();
				// A null map from the server leaves the cache null, so the empty list at the end
				// is used instead.
				if (map != null) {
					// The raw system-property map is copied into a TreeMap so names come out
					// sorted and the loop can overwrite values without touching the server's map.
					// Until the loop finishes, the values are still the raw property values,
					// whatever the declared generic type says.
					Map<String,AlliancePropertyDescriptor> apdMap = new TreeMap<String,AlliancePropertyDescriptor>(map);
					for (Iterator itr = apdMap.entrySet().iterator(); itr.hasNext(); ) {
						Map.Entry entry = (Map.Entry)itr.next();
						// Each value becomes a String-typed descriptor named after its key; for
						// example, an entry owner=admin turns into a descriptor with name owner,
						// type java.lang.String and value admin. Replacing values through the
						// entry set is allowed on a TreeMap during iteration.
						entry.setValue(new AlliancePropertyDescriptor((String)entry.getKey(), "java.lang.String", entry.getValue()));
					}
					propertyAPDs = new APDMapValuesCollection(apdMap);
				}
			} else if (propertyScope.equals("Workflow")) {
				Map map = workflow.getAlliancePropertyDescriptors();
				// Each map-returning scope is copied into a TreeMap before wrapping, so the map is
				// sorted by property name and adding or removing keys in it does not change the
				// source map.
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Node")) {
				Map map = workflowNodeReference.getAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Activity")) {
				// Activity descriptors come straight from the node's own collection, not a copy. A
				// negative index skips the lookup, and an index past the end is caught below; both
				// cases end in the empty list.
				if (activityIndex >= 0) {
					try {
						propertyAPDs = workflowNode.getAlliancePropertyDescriptors(activityIndex);
					} catch (IndexOutOfBoundsException e) {
						// no such activity; fall back to an empty collection
					}
				}
			} else if (propertyScope.equals("Instance")) {
				Map map = workflowInstance.getAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Interpreter")) {
				Map map = workflowInterpreter.getAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Instance Node")) {
				// Node-qualified scopes need a node reference; without one nothing is loaded and
				// the empty list is returned.
				if (workflowNodeReference != null) {
					Map map = workflowInstance.getAlliancePropertyDescriptors(workflowNodeReference);
					propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
				}
			} else if (propertyScope.equals("Instance Workflow")) {
				// The Instance Workflow, Interpreter Workflow and Context Workflow scopes fetch
				// their workflow at call time from the instance or interpreter instead of using
				// the workflow field, so they follow whatever workflow those objects hold at that
				// moment.
				Map map = workflowInstance.getWorkflow().getAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null) {
					Map map = workflowInterpreter.getAlliancePropertyDescriptors(workflowNodeReference);
					propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
				}
			} else if (propertyScope.equals("Interpreter Workflow")) {
				Map map = workflowInterpreter.getCurrentWorkflow().getAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Context")) {
				Map map = workflowInterpreter.getCurrentContext().getObjectAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null) {
					Map map = workflowInterpreter.getCurrentContext().getObjectAlliancePropertyDescriptors(workflowNodeReference);
					propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
				}
			} else if (propertyScope.equals("Context Workflow")) {
				Map map = workflowInterpreter.getCurrentContextWorkflow().getAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			} else if (propertyScope.equals("Local Node")) {
				// Local Node reads the interpreter's node-level descriptors without passing a node
				// reference, unlike the Interpreter Node scope.
				Map map = workflowInterpreter.getNodeAlliancePropertyDescriptors();
				propertyAPDs = new APDMapValuesCollection(new TreeMap<String,AlliancePropertyDescriptor>(map));
			}
		} catch (RemoteException ex) {
			// Each branch assigns the cache last, so a remote failure leaves it null and the empty
			// list below is cached instead. That empty result persists until something clears the
			// cache.
			MessageHandler.error(ex);
		}
		if (propertyAPDs == null)
			propertyAPDs = new ArrayList<AlliancePropertyDescriptor>();  // guarantee object
		return propertyAPDs;
	}

	/**
	 * Reads a value by name; propertyIndex matters only in the Activity scope, where the node
	 * addresses properties by activity and position. Returns null for an unknown scope, a missing
	 * node reference, an out-of-range activity or a remote failure.
	 */
	@Override
	public Object getProperty(int propertyIndex, String propertyName) {
		Object rvalue = null;
		try {
			if (propertyScope.equals("System")) {
				// This System read goes only through the interpreter's workspace; with no
				// interpreter it yields null instead of using the workflow's workspace.
				if (workflowInterpreter != null)
					rvalue = workflowInterpreter.getWorkspace().getWorkspaceServer().getSystemProperty(propertyName, null);
			} else if (propertyScope.equals("Workflow")) {
				rvalue = workflow.getProperty(propertyName);
			} else if (propertyScope.equals("Node")) {
				rvalue = workflowNodeReference.getProperty(propertyName);
			} else if (propertyScope.equals("Activity")) {
				// The range check here is explicit: an index of -1, or one equal to
				// getAllActivitiesCount(), returns null without calling the node.
				if (activityIndex >=0 && activityIndex < workflowNode.getAllActivitiesCount()) {
					rvalue = workflowNode.getProperty(activityIndex, propertyIndex);
				}
			} else if (propertyScope.equals("Instance")) {
				rvalue = workflowInstance.getProperty(propertyName);
			} else if (propertyScope.equals("Interpreter")) {
				rvalue = workflowInterpreter.getProperty(propertyName);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInstance.getProperty(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Instance Workflow")) {
				rvalue = workflowInstance.getWorkflow().getProperty(propertyName);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInterpreter.getProperty(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				rvalue = workflowInterpreter.getCurrentWorkflow().getProperty(propertyName);
			} else if (propertyScope.equals("Context")) {
				rvalue = workflowInterpreter.getCurrentContext().getObjectProperty(propertyName);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInterpreter.getCurrentContext().getObjectProperty(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Context Workflow")) {
				rvalue = workflowInterpreter.getCurrentContextWorkflow().getProperty(propertyName);
			} else if (propertyScope.equals("Local Node")) {
				rvalue = workflowInterpreter.getNodeProperty(propertyName);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
		return rvalue;
	}
	
	/**
	 * Returns one descriptor by name, or by activity and position in the Activity scope, giving
	 * null in the same cases where getProperty does.
	 */
	@Override
	public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int propertyIndex, String propertyName) {
		AlliancePropertyDescriptor rvalue = null;
		try {
			if (propertyScope.equals("System")) {
				Workspace workspace = (workflowInterpreter != null) ?
						workflowInterpreter.getWorkspace() : workflow.getWorkspace();
				String value = workspace.getWorkspace().getWorkspaceServer().getSystemProperty(propertyName, null);
				// System properties have no stored descriptor, so one is built on the fly with
				// String type and the server's value, which is null when the property is absent.
				rvalue = new AlliancePropertyDescriptor(propertyName, "java.lang.String", value);				
			} else if (propertyScope.equals("Workflow")) {
				rvalue = workflow.getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Node")) {
				rvalue = workflowNodeReference.getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Activity")) {
				if (activityIndex >=0 && activityIndex < workflowNode.getAllActivitiesCount()) {
					rvalue = workflowNode.getAlliancePropertyDescriptor(activityIndex, propertyIndex);
				}
			} else if (propertyScope.equals("Instance")) {
				rvalue = workflowInstance.getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Interpreter")) {
				rvalue = workflowInterpreter.getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInstance.getAlliancePropertyDescriptor(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Instance Workflow")) {
				rvalue = workflowInstance.getWorkflow().getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInterpreter.getAlliancePropertyDescriptor(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				rvalue = workflowInterpreter.getCurrentWorkflow().getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Context")) {
				rvalue = workflowInterpreter.getCurrentContext().getObjectAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInterpreter.getCurrentContext().getObjectAlliancePropertyDescriptor(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Context Workflow")) {
				rvalue = workflowInterpreter.getCurrentContextWorkflow().getAlliancePropertyDescriptor(propertyName);
			} else if (propertyScope.equals("Local Node")) {
				rvalue = workflowInterpreter.getNodeAlliancePropertyDescriptor(propertyName);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
		return rvalue;
	}
	
	/**
	 * Reports whether the current scope holds a property of that name, giving false for an unknown
	 * scope, a missing node reference, an out-of-range activity or a remote failure. The add and
	 * set methods use it as their existence check.
	 */
	@Override
	public boolean hasProperty(String propertyName) {
		boolean rvalue = false;
		try {
			if (propertyScope.equals("System")) {
				String noProp = null;
				Workspace workspace = (workflowInterpreter != null) ?
						workflowInterpreter.getWorkspace() : workflow.getWorkspace();
				// The server is asked with a null default, so a property counts as present exactly
				// when a non-null value comes back; an absent one returns the default and gives
				// false.
				rvalue = workspace.getWorkspaceServer().getSystemProperty(propertyName, noProp) != noProp;
			} else if (propertyScope.equals("Workflow")) {
				rvalue = workflow.hasProperty(propertyName);
			} else if (propertyScope.equals("Node")) {
				rvalue = workflowNodeReference.hasProperty(propertyName);
			} else if (propertyScope.equals("Activity")) {
				if (activityIndex >=0 && activityIndex < workflowNode.getAllActivitiesCount()) {
					rvalue = workflowNode.hasProperty(activityIndex, propertyName);
				}
			} else if (propertyScope.equals("Instance")) {
				rvalue = workflowInstance.hasProperty(propertyName);
			} else if (propertyScope.equals("Interpreter")) {
				rvalue = workflowInterpreter.hasProperty(propertyName);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInstance.hasProperty(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Instance Workflow")) {
				rvalue = workflowInstance.getWorkflow().hasProperty(propertyName);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInterpreter.hasProperty(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				rvalue = workflowInterpreter.getCurrentWorkflow().hasProperty(propertyName);
			} else if (propertyScope.equals("Context")) {
				rvalue = workflowInterpreter.getCurrentContext().hasObjectProperty(propertyName);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					rvalue = workflowInterpreter.getCurrentContext().hasObjectProperty(workflowNodeReference,propertyName);
			} else if (propertyScope.equals("Context Workflow")) {
				rvalue = workflowInterpreter.getCurrentContextWorkflow().hasProperty(propertyName);
			} else if (propertyScope.equals("Local Node")) {
				rvalue = workflowInterpreter.hasNodeProperty(propertyName);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
		return rvalue;
	}

	/**
	 * Adds a new descriptor to the scope's target. Activity adds skip the existence check and
	 * insert at propertyIndex. Every other scope rejects a name that hasProperty already reports
	 * by throwing UnsupportedOperationException, which passes through the RemoteException handler
	 * to the caller.
	 */
	@Override
	public void addProperty(int propertyIndex, AlliancePropertyDescriptor apd) {
		// The cache is cleared before any call, so the next read rebuilds even if this write fails
		// or throws.
		propertyAPDs = null;
		try {
			if (propertyScope.equals("Activity")) {
				workflowNode.addAlliancePropertyDescriptor(activityIndex, propertyIndex, apd);
				return;
			}
			if (hasProperty(apd.getName()))
				throw new UnsupportedOperationException("Property already exists: " + apd.getName());
			if (propertyScope.equals("System")) {
				Workspace workspace = (workflowInterpreter != null) ?
						workflowInterpreter.getWorkspace() : workflow.getWorkspace();
				// System properties are stored as strings by concatenating with an empty string,
				// so 42 becomes "42" and a null value becomes "null"; the descriptor's type is not
				// kept.
				workspace.getWorkspaceServer().setSystemProperty(apd.getName(), "" + apd.getValue());
			} else if (propertyScope.equals("Workflow")) {
				workflow.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Node")) {
				workflowNodeReference.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Instance")) {
				workflowInstance.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Interpreter")) {
				workflowInterpreter.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					workflowInstance.setAlliancePropertyDescriptor(workflowNodeReference, apd);
			} else if (propertyScope.equals("Instance Workflow")) {
				workflowInstance.getWorkflow().setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.setAlliancePropertyDescriptor(workflowNodeReference, apd);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				workflowInterpreter.getCurrentWorkflow().setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Context")) {
				workflowInterpreter.getCurrentContext().setObjectAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.getCurrentContext().setObjectAlliancePropertyDescriptor(workflowNodeReference, apd);
			} else if (propertyScope.equals("Context Workflow")) {
				workflowInterpreter.getCurrentContextWorkflow().setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Local Node")) {
				workflowInterpreter.setNodeAlliancePropertyDescriptor(apd);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	
	/**
	 * Changes a value by name. Activity writes go straight to the node by activity and position.
	 * Every other scope requires the property to exist already and throws
	 * UnsupportedOperationException otherwise, so new names must go through addProperty.
	 */
	@Override
	public void setProperty(int propertyIndex, String propertyName, Object propertyValue) {
		propertyAPDs = null;
		try {
			if (propertyScope.equals("Activity")) {
				workflowNode.setProperty(activityIndex, propertyIndex, propertyValue);
				return;
			}
			if (!hasProperty(propertyName))
				throw new UnsupportedOperationException("Property does not exists: " + propertyName);
			if (propertyScope.equals("System")) {
				Workspace workspace = (workflowInterpreter != null) ?
						workflowInterpreter.getWorkspace() : workflow.getWorkspace();
				// The value is converted to a string the same way as in addProperty, so its
				// original type is lost.
				workspace.getWorkspaceServer().setSystemProperty(propertyName, "" + propertyValue);
			} else if (propertyScope.equals("Workflow")) {
				workflow.setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Node")) {
				workflowNodeReference.setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Instance")) {
				workflowInstance.setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Interpreter")) {
				workflowInterpreter.setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					workflowInstance.setProperty(workflowNodeReference, propertyName, propertyValue);
			} else if (propertyScope.equals("Instance Workflow")) {
				workflowInstance.getWorkflow().setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.setProperty(workflowNodeReference, propertyName, propertyValue);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				workflowInterpreter.getCurrentWorkflow().setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Context")) {
				workflowInterpreter.getCurrentContext().setObjectProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.getCurrentContext().setObjectProperty(workflowNodeReference, propertyName, propertyValue);
			} else if (propertyScope.equals("Context Workflow")) {
				workflowInterpreter.getCurrentContextWorkflow().setProperty(propertyName, propertyValue);
			} else if (propertyScope.equals("Local Node")) {
				workflowInterpreter.setNodeProperty(propertyName, propertyValue);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	
	/**
	 * Replaces the descriptor of an existing property, following the same Activity shortcut and
	 * existence rule as setProperty, with the name taken from the descriptor.
	 */
	@Override
	public void setAlliancePropertyDescriptor(int propertyIndex, AlliancePropertyDescriptor apd) {
		propertyAPDs = null;
		try {
			if (propertyScope.equals("Activity")) {
				workflowNode.setAlliancePropertyDescriptor(activityIndex, propertyIndex, apd);
				return;
			}
			if (!hasProperty(apd.getName()))
				throw new UnsupportedOperationException("Property does not exists: " + apd.getName());
			if (propertyScope.equals("System")) {
				// In the System scope only the descriptor's value is written, as a string, and
				// only when an interpreter is present; without one the call does nothing.
				if (workflowInterpreter != null)
					workflowInterpreter.getWorkspace().getWorkspaceServer().setSystemProperty(apd.getName(), "" + apd.getValue());
			} else if (propertyScope.equals("Workflow")) {
				workflow.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Node")) {
				workflowNodeReference.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Instance")) {
				workflowInstance.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Interpreter")) {
				workflowInterpreter.setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					workflowInstance.setAlliancePropertyDescriptor(workflowNodeReference, apd);
			} else if (propertyScope.equals("Instance Workflow")) {
				workflowInstance.getWorkflow().setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.setAlliancePropertyDescriptor(workflowNodeReference, apd);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				workflowInterpreter.getCurrentWorkflow().setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Context")) {
				workflowInterpreter.getCurrentContext().setObjectAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.getCurrentContext().setObjectAlliancePropertyDescriptor(workflowNodeReference, apd);
			} else if (propertyScope.equals("Context Workflow")) {
				workflowInterpreter.getCurrentContextWorkflow().setAlliancePropertyDescriptor(apd);
			} else if (propertyScope.equals("Local Node")) {
				workflowInterpreter.setNodeAlliancePropertyDescriptor(apd);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * Deletes a property from the scope's target without first checking that it exists, so what
	 * happens for an absent name depends on that target. The Activity scope removes by position,
	 * not by name.
	 */
	@Override
	public void removeProperty(int propertyIndex, String propertyName) {
		propertyAPDs = null;
		try {
			if (propertyScope.equals("System")) {
				Workspace workspace = (workflowInterpreter != null) ?
						workflowInterpreter.getWorkspace() : workflow.getWorkspace();
				workspace.getWorkspaceServer().removeSystemProperty(propertyName);
			} else if (propertyScope.equals("Workflow")) {
				workflow.removeProperty(propertyName);
			} else if (propertyScope.equals("Node")) {
				workflowNodeReference.removeProperty(propertyName);
			} else if (propertyScope.equals("Activity")) {
				workflowNode.removeProperty(activityIndex, propertyIndex);
			} else if (propertyScope.equals("Instance")) {
				workflowInstance.removeProperty(propertyName);
			} else if (propertyScope.equals("Interpreter")) {
				workflowInterpreter.removeProperty(propertyName);
			} else if (propertyScope.equals("Instance Node")) {
				if (workflowNodeReference != null)
					workflowInstance.removeProperty(workflowNodeReference, propertyName);
			} else if (propertyScope.equals("Instance Workflow")) {
				workflowInstance.getWorkflow().removeProperty(propertyName);
			} else if (propertyScope.equals("Interpreter Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.removeProperty(workflowNodeReference, propertyName);
			} else if (propertyScope.equals("Interpreter Workflow")) {
				workflowInterpreter.getCurrentWorkflow().removeProperty(propertyName);
			} else if (propertyScope.equals("Context")) {
				workflowInterpreter.getCurrentContext().removeObjectProperty(propertyName);
			} else if (propertyScope.equals("Context Node")) {
				if (workflowNodeReference != null)
					workflowInterpreter.getCurrentContext().removeObjectProperty(workflowNodeReference, propertyName);
			} else if (propertyScope.equals("Context Workflow")) {
				workflowInterpreter.getCurrentContextWorkflow().removeProperty(propertyName);
			} else if (propertyScope.equals("Local Node")) {
				workflowInterpreter.removeNodeProperty(propertyName);
			} 
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	
	/**
	 * Takes the type manager from the workflow's workspace, falling back to the instance's;
	 * returns null if neither is set or the remote call fails. The interpreter is not consulted.
	 */
	@Override
	public TypeManager getTypeManager() {
		TypeManager tm=null;
		try {
			if (workflow != null)
				tm = workflow.getWorkspace().getTypeManager();
			else if (workflowInstance != null)
				tm = workflowInstance.getWorkspace().getTypeManager();
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
		return tm;
	}
	
	/**
	 * The sheet's wrapped object is this adapter itself, not any of the underlying workflow
	 * objects.
	 */
	@Override
	public Object getWrappedObject() {
		return this;
	}
		
}
