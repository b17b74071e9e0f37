package com.valranix.alliance.service.workflow.breakpoint;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

/**
* Manages <tt>BreakPoint</tt>s, allowing client-side Alliance applications to add, remove, enable,
* and disable break points that are tripped by the execution of <tt>WorkflowInstance</tt>s
* stored within the active <tt>Workspace</tt>. The <tt>BreakPointManager</tt> offers methods
* for creating break points and retrieving lists of break points that have been created.
*
* <ul>
*  <li> {@link java.rmi.RemoteException}</li>
*  <li> {@link WorkflowInstance}</li>
*  <li> {@link WorkflowManager#getBreakPointManager()}</li>
*  <li> {@link WorkflowNode}</li>
* </ul>
* @see com.valranix.alliance.service.workflow.breakpoint.BreakPointManager.BreakPoint
*/
public interface BreakPointManager extends WorkspaceManager
{
	/**Used to represent that no breakpoint was found by {@link #getBreakPoint(ObjectReference, int)} or by {@link #getBreakPoint(BreakPoint)}.*/
	public static final int NO_BREAKPOINT = 0;
	/**Used to represent that a disabled breakpoint was found by {@link #getBreakPoint(ObjectReference, int)} or by {@link #getBreakPoint(BreakPoint)}.*/
	public static final int DISABLED_BREAKPOINT = 1;
	/**Used to represent that an enabled breakpoint was found by {@link #getBreakPoint(ObjectReference, int)} or by {@link #getBreakPoint(BreakPoint)}.*/
	public static final int ENABLED_BREAKPOINT = 2;


	/******************************/
	/***** Retrieval Methods   ***/
	/****************************/

	/**
	* Returns a Set of the OIDs for all Workflows in the active Workspace which contain WorkflowNodes which have been enabled or disabled as BreakPoints.
	* @return Set
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<OID<Workflow>> getWorkflowOIDs() throws RemoteException;

	/**
	* Returns a Set of the OIDs for the WorkflowNodes which are contained within <i>all</i> Workflows in the active Workspace, and which have been enabled as BreakPoints.
	* @return Set
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<OID<WorkflowNode>> getWorkflowNodeOIDs() throws RemoteException;

	/**
	* Returns a Set of the OIDs for the WorkflowNode references which are contained within <i>all</i> Workflows in the active Workspace, and which have been enabled as BreakPoints.
	* @return Set
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<OID<? extends ObjectReference>> getWorkflowNodeReferenceOIDs() throws RemoteException;

	/**
	* Returns a Set of the OIDs for the WorkflowNode references which are contained within the specified Workflow, and which have been enabled or disabled as BreakPoints.
	* @param workflow The Workflow for which enabled and disabled BreakPoint WorkflowNode references will be returned.
	* @return Set
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<OID<? extends ObjectReference>> getWorkflowNodeReferenceOIDs(Workflow workflow) throws RemoteException;

	/**
	* Returns a Set of the OIDs for the referenced WorkflowNode for all instances of the specified WorkflowNode contained in any Workflow within the active Workspace, and which have been enabled or disabled as BreakPoints.
	* @param node The WorkflowNode for which enabled and disabled BreakPoint WorkflowNode references will be returned.
	* @return Set
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<OID<? extends ObjectReference>> getWorkflowNodeReferenceOIDs(WorkflowNode node) throws RemoteException;


	/******************************/
	/***** Enable/Disable      ***/
	/****************************/

	/**
	* Enables the specified BreakPoint after it has already been created and/or disabled.
	* BreakPoints which are enabled cause workflow execution to be suspended immediately
	* <i>before</i> the activity specified in the BreakPoint is processed for the referenced WorkflowNode.
	*
	* @param breakPoint The BreakPoint to enable.
	* @return boolean <i>true</i> if the BreakPoint was enabled, otherwise false if the BreakPoint could not be enabled, such as in the case where the associated WorkflowNode, Workflow, or activity can no longer be found.
	* @see BreakPointManager.BreakPoint
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean enableBreakPoint(BreakPoint breakPoint) throws RemoteException;

	/**
	* Enables the specified BreakPoint after it has already been created and/or disabled.
	* BreakPoints which are enabled cause workflow execution to be suspended immediately
	* <i>before</i> the activity specified in the BreakPoint is processed for the referenced WorkflowNode.
	*
	* @param workflowNodeRef The referenced WorkflowNode to enable the BreakPoint for.
	* @param activityIndex The activity index to enable as a break point.
	* @return boolean <i>true</i> if the BreakPoint was enabled, otherwise false if the BreakPoint could not be enabled, such as in the case where the specified WorkflowNode, Workflow, or activity can no longer be found
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean enableBreakPoint(ObjectReference workflowNodeRef, int activityIndex) throws RemoteException;

	/**
	* Enables all BreakPoints that are currently disabled.
	* @return boolean <i>true</i> if there was at least one BreakPoint enabled, otherwise false if there were no BreakPoints disabled at the time the method was called
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean enableAllBreakPoints() throws RemoteException;

	/**
	* Enables all BreakPoints that are currently disabled for the specified Workflow.
	* @param workflow The Workflow for which existing breakPoints will be enabled.
	* @return boolean <i>true</i> if there was at least one BreakPoint enabled, otherwise false if there were no BreakPoints disabled at the time the method was called
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean enableAllBreakPoints(Workflow workflow) throws RemoteException;

	/**
	* Enables all BreakPoints that are currently disabled for the specified WorkflowNode.
	* @param workflowNodeRef The WorkflowNode for which existing breakPoints will be enabled.
	* @return boolean <i>true</i> if there was at least one BreakPoint enabled, otherwise false if there were no BreakPoints disabled at the time the method was called
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean enableAllBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Enables one or more BreakPoints added to this BreakPointManager after they have already been added (and possibly disabled).
	* This method is similar to calling {@link #enableBreakPoint(BreakPoint)} for each of the BreakPoint instances in the Collection.
	* Except for an extreme case, this method returns the same value as would be returned if the corresponding call to {@link #enableBreakPoint(BreakPoint)} were made.
	* @param breakPoints a Collection of breakPoints.
	* @return boolean <i>true</i> if every BreakPoint specified was enabled, otherwise false if at least one of the BreakPoints could not be enabled. If the Collection contains duplicate BreakPoint instances and more than one is successfully added, the duplicates are ignored and the method still returns true.
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean enableBreakPoints(Collection<BreakPoint> breakPoints) throws RemoteException;

	/******************************/
	/***** Remove BreakPoints  ****/
	/****************************/

	/**
	* Removes a BreakPoint which has already been created.
	*
	* @param breakPoint The BreakPoint to remove.
	* @return boolean <i>true</i> if the BreakPoint was removed, otherwise false if the BreakPoint could not be removed, such as in the case where the associated WorkflowNode, Workflow, or activity can no longer be found.
	* @see BreakPointManager.BreakPoint
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean removeBreakPoint(BreakPoint breakPoint) throws RemoteException;

	/**
	* Removes a BreakPoint which has already been created.
	* This is similar to setting a break point to DISABLED, but in this case the break point is actually removed.
	*
	* @param workflowNodeRef The referenced WorkflowNode for which the BreakPoint will be removed.
	* @param activityIndex The activity index to remove as a break point.
	* @return boolean <i>true</i> if the BreakPoint was removed, otherwise false if the BreakPoint could not be removed, such as in the case where the specified WorkflowNode, Workflow, or activity can no longer be found
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean removeBreakPoint(ObjectReference workflowNodeRef, int activityIndex) throws RemoteException;

	/**
	* Removes all BreakPoints from the active Workspace.
	* @return boolean <i>true</i> if there was at least one BreakPoint removed, otherwise false if there not any BreakPoints found in the active Workspace
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean removeAllBreakPoints() throws RemoteException;

	/**
	* Removes all BreakPoints associated with the specified WorkflowNode from the active Workspace
	* @param workflowNodeRef The WorkflowNode for which all BreakPoints will be removed
	* @return boolean <i>true</i> if there was at least one BreakPoint removed, otherwise false if there not any BreakPoints for the specified WorkflowNode found in the active Workspace
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean removeAllBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Removes all BreakPoints associated with the specified Workflow from the active Workspace
	* @param workflow The Workflow for which all BreakPoints will be removed
	* @return boolean <i>true</i> if there was at least one BreakPoint removed, otherwise false if there not any BreakPoints for the specified Workflow found in the active Workspace
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean removeAllBreakPoints(Workflow workflow) throws RemoteException;

	/**
	* Removes one or more BreakPoints from the current BreakPointManager.
	* This method is similar to calling {@link #removeBreakPoint(BreakPoint)} for each of the BreakPoint instances in the Collection.
	* Except for an extreme case, this method returns the same value as would be returned if the corresponding calls to {@link #removeBreakPoint(BreakPoint)} were made.
	* @param breakPoints a Collection of breakPoints to remove.
	* @return boolean <i>true</i> if every BreakPoint specified was removed, otherwise false if at least one of the BreakPoints could not be removed. If the Collection contains duplicate BreakPoint instances and more than one is successfully removed, the duplicates are ignored and the method still returns true.
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean removeBreakPoints(Collection<BreakPoint> breakPoints) throws RemoteException;

	/******************************/
	/***** Disable BreakPoints ****/
	/****************************/

	/**
	* Disables the specified BreakPoint. BreakPoints which are disabled do not cause workflow execution to stop.
	*
	* @param breakPoint The BreakPoint to disable.
	* @return boolean <i>true</i> if the BreakPoint was disabled, otherwise false if the BreakPoint could not be disabled, such as in the case where the associated WorkflowNode, Workflow, or activity can no longer be found.
	* @see BreakPointManager.BreakPoint
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean disableBreakPoint(BreakPoint breakPoint) throws RemoteException;

	/**
	* Disables the specified BreakPoint. BreakPoints which are disabled do not cause workflow execution to stop.
	*
	* @param workflowNodeRef The referenced WorkflowNode to disable the BreakPoint for.
	* @param activityIndex The activity index to disable as a break point.
	* @return boolean <i>true</i> if the BreakPoint was disabled, otherwise false if the BreakPoint could not be disabled, such as in the case where the specified WorkflowNode, Workflow, or activity can no longer be found
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean disableBreakPoint(ObjectReference workflowNodeRef, int activityIndex) throws RemoteException;

	/**
	* Disables all BreakPoints.
	* @return boolean <i>true</i> if there was at least one BreakPoint disabled, otherwise false if there were no BreakPoints found in the active Workspace
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean disableAllBreakPoints() throws RemoteException;

	/**
	* Disables all BreakPoints associated with the specified Workflow in the active Workspace
	* @param workflow The Workflow for which all BreakPoints will be disabled
	* @return boolean <i>true</i> if there was at least one BreakPoint disabled, otherwise false if there not any BreakPoints for the specified Workflow found in the active Workspace
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean disableAllBreakPoints(Workflow workflow) throws RemoteException;

	/**
	* Disables all BreakPoints associated with the specified WorkflowNode in the active Workspace
	* @param workflowNodeRef The WorkflowNode-referenced BreakPoints which will be disabled
	* @return boolean <i>true</i> if there was at least one BreakPoint disabled, otherwise false if there not any BreakPoints for the specified WorkflowNode found in the active Workspace
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean disableAllBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;


	/**
	* Disables one or more BreakPoints added to this BreakPointManager.
	* This method is similar to calling {@link #disableBreakPoint(BreakPoint)} for each of the BreakPoint instances in the Collection.
	* Except for an extreme case, this method returns the same value as would be returned if the corresponding call to {@link #disableBreakPoint(BreakPoint)} were made.
	* @param breakPoints a Collection of breakPoints.
	* @return boolean <i>true</i> if every BreakPoint specified was disabled successfully, otherwise false if at least one of the BreakPoints could not be disabled. If the Collection contains duplicate BreakPoint instances and more than one is added, the duplicates are ignored and the method still returns true.
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean disableBreakPoints(Collection<BreakPoint> breakPoints) throws RemoteException;


	/******************************/
	/***** Enabled BreakPoints ****/
	/****************************/

	/**
	* Determines whether an existing BreakPoint is enabled.
	*
	* @param breakPoint The BreakPoint to check.
	* @return boolean <i>true</i> if the BreakPoint is enabled, otherwise false if the BreakPoint is not enabled or can otherwise not be found (e.g. in cases where the associated WorkflowNode, Workflow, or activity cannot be found).
	* @see BreakPointManager.BreakPoint
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean isBreakPointEnabled(BreakPoint breakPoint) throws RemoteException;

	/**
	* Determines whether an existing BreakPoint is enabled.
	*
	* @param workflowNodeRef The referenced WorkflowNode for which the BreakPoint will be checked.
	* @param activityIndex The activity index to check.
	* @return boolean <i>true</i> if the BreakPoint is enabled, otherwise false if the BreakPoint is not enabled or can otherwise not be found (e.g. in cases where the specified WorkflowNode, Workflow, or activity cannot be found).
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean isBreakPointEnabled(ObjectReference workflowNodeRef, int activityIndex) throws RemoteException;

	/**
	* Indicates whether or not any BreakPoints exist in the current Workspace.
	* @return boolean <i>true</i> if there is at least one BreakPoint existing in the active Workspace, otherwise <i>false</i> if there are no BreakPoints that exist.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasBreakPoints() throws RemoteException;

	/**
	* Indicates whether or not any enabled BreakPoints exist in the current Workspace.
	* @return boolean <i>true</i> if there is at least one enabled BreakPoint existing in the active Workspace, otherwise <i>false</i> if there are no enabled BreakPoints in the active Workspace.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasEnabledBreakPoints() throws RemoteException;

	/**
	* Indicates whether or not any enabled BreakPoints exist for the specified Workflow.
	* @param workflow The Workflow to check for enabled BreakPoints.
	* @return boolean <i>true</i> if there is at least one enabled BreakPoint existing for the specified Workflow, otherwise <i>false</i> if there no enabled BreakPoints for the specified Workflow.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasEnabledBreakPoints(Workflow workflow) throws RemoteException;

	/**
	* Indicates whether or not any enabled BreakPoints exist for the specified WorkflowNode.
	* @param workflowNodeRef The referenced WorkflowNode to check for enabled BreakPoints.
	* @return boolean <i>true</i> if there is at least one enabled BreakPoint existing for the specified WorkflowNode, otherwise <i>false</i> if there no enabled BreakPoints for the specified WorkflowNode.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasEnabledBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Returns the set of all enabled BreakPoints for the current Workspace as a Set of WorkflowNodes and their associated activities.
	* @return Set of BreakPoints.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<BreakPoint> getEnabledBreakPoints() throws RemoteException;

	/**
	* Returns the set of indexes of all enabled BreakPoints for the specified WorkflowNode reference.
	* @param workflowNodeRef - The WorkflowNode reference to check for enabled BreakPoints.
	* @return Array of int representing all enabled BreakPoint activity indexes for the specified WorkflowNode.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public int[] getEnabledBreakPointIndexes(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Returns the set of all enabled BreakPoints for the specified WorkflowNode as a set of BreakPoint objects.
	* @param workflowNodeRef The referenced WorkflowNode to check for enabled BreakPoints.
	* @return Set of BreakPoints.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<BreakPoint> getEnabledBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Returns the set of all enabled BreakPoints for the specified Workflow as a set of BreakPoint objects.
	* @param workflow The Workflow to check for enabled BreakPoints.
	* @return Set of BreakPoints.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<BreakPoint> getEnabledBreakPoints(Workflow workflow) throws RemoteException;


	/******************************/
	/***** Disabled Points      ***/
	/****************************/

	/**
	* Returns a constant indicating whether or not the specified BreakPoint exists, and if so, whether it is enabled or disabled
	*
	* @param breakPoint The BreakPoint to check.
	* @return int set to one of the following constants indicating the type of BreakPoint specified.
	* <ul>
	*  <li> {@link BreakPointManager#NO_BREAKPOINT}</li>
	*  <li> {@link BreakPointManager#ENABLED_BREAKPOINT}</li>
	*  <li> {@link BreakPointManager#DISABLED_BREAKPOINT}</li>
	* </ul>
	* @see BreakPointManager.BreakPoint
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public int getBreakPoint(BreakPoint breakPoint) throws RemoteException;

	/**
	* Returns a constant indicating whether or not the specified BreakPoint exists, and if so, whether it is enabled or disabled
	*
	* @param workflowNodeRef The referenced WorkflowNode to check for the BreakPoint activity index.
	* @param activityIndex The activity index to check.
	* @return int set to one of the following constants indicating the type of BreakPoint specified.
	* <ul>
	*  <li> {@link BreakPointManager#NO_BREAKPOINT}</li>
	*  <li> {@link BreakPointManager#ENABLED_BREAKPOINT}</li>
	*  <li> {@link BreakPointManager#DISABLED_BREAKPOINT}</li>
	* </ul>
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public int getBreakPoint(ObjectReference workflowNodeRef, int activityIndex) throws RemoteException;


	/**
	* Determines whether an existing BreakPoint is disabled.
	*
	* @param breakPoint The BreakPoint to check.
	* @return boolean <i>true</i> if the BreakPoint is disabled, otherwise false if the BreakPoint is not disabled or can otherwise not be found (e.g. in cases where the associated WorkflowNode, Workflow, or activity cannot be found).
	* @see BreakPointManager.BreakPoint
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean isBreakPointDisabled(BreakPoint breakPoint) throws RemoteException;

	/**
	* Determines whether an existing BreakPoint is disabled.
	*
	* @param workflowNodeRef The referenced WorkflowNode for which the BreakPoint will be checked.
	* @param activityIndex The activity index to check.
	* @return boolean <i>true</i> if the BreakPoint is disabled, otherwise false if the BreakPoint is not disabled or can otherwise not be found (e.g. in cases where the specified WorkflowNode, Workflow, or activity cannot be found).
	*
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean isBreakPointDisabled(ObjectReference workflowNodeRef, int activityIndex) throws RemoteException;

	/**
	* Indicates whether or not any disabled BreakPoints exist in the current Workspace.
	* @return boolean <i>true</i> if there is at least one disabled BreakPoint existing in the active Workspace, otherwise <i>false</i> if there are no disabled BreakPoints in the active Workspace.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasDisabledBreakPoints() throws RemoteException;

	/**
	* Indicates whether or not any disabled BreakPoints exist for the specified Workflow.
	* @param workflow The Workflow to check for disabled BreakPoints.
	* @return boolean <i>true</i> if there is at least one disabled BreakPoint existing for the specified Workflow, otherwise <i>false</i> if there no disabled BreakPoints for the specified Workflow.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasDisabledBreakPoints(Workflow workflow) throws RemoteException;

	/**
	* Indicates whether or not any disabled BreakPoints exist for the specified WorkflowNode.
	* @param workflowNodeRef The WorkflowNode to check for disabled BreakPoints.
	* @return boolean <i>true</i> if there is at least one disabled BreakPoint existing for the specified WorkflowNode, otherwise <i>false</i> if there no disabled BreakPoints for the specified WorkflowNode.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public boolean hasDisabledBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Returns the set of all disabled BreakPoints for the current Workspace as a Set of WorkflowNodes and their associated activities.
	* @return Set of BreakPoints.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<BreakPoint> getDisabledBreakPoints() throws RemoteException;

	/**
	* Returns the set of indexes of all disabled BreakPoints for the specified WorkflowNode reference.
	* @param workflowNodeRef - The WorkflowNode reference to check for disabled BreakPoints.
	* @return Array of int representing all disabled BreakPoint activity indexes for the specified WorkflowNode.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public int[] getDisabledBreakPointIndexes(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Returns the set of all disabled BreakPoints for the specified WorkflowNode as a set of BreakPoint objects.
	* @param workflowNodeRef The WorkflowNode to check for disabled BreakPoints.
	* @return Set of BreakPoints.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<BreakPoint> getDisabledBreakPoints(ObjectReference workflowNodeRef) throws RemoteException;

	/**
	* Returns the set of all disabled BreakPoints for the specified Workflow as a set of BreakPoint objects.
	* @param workflow The Workflow to check for disabled BreakPoints.
	* @return Set of BreakPoints.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public Set<BreakPoint> getDisabledBreakPoints(Workflow workflow) throws RemoteException;


	/**
	* Represents an OID and activity index combination which will be used to manage BreakPoints. A BreakPoint
	* represents a pause in execution of a process that takes place within a WorkflowNode. BreakPoints are
	* associated with individual activities related to a WorkflowNode that occur during processing.
	* BreakPoints may be enabled and disabled in order to allow for quick activation and de-activation
	* without having to actually re-create the BreakPoint in order to turn it on or off.
	* @see WorkflowNode
	* @see ObjectReference
	*/
	public class BreakPoint implements Serializable
	{
		/**
		 * Nested in an interface, so this class is implicitly static and public and can be created
		 * without a manager instance. It does not override equals or hashCode, so two BreakPoints
		 * with the same OID and activity index are different objects to a Set or to
		 * Collection.contains. Changing this serialVersionUID makes BreakPoints serialized under
		 * the old value fail to deserialize with InvalidClassException.
		 */
		private static final long serialVersionUID = 1495220438893736057L;
		/**Reference to the WorkflowNode.*/
		public final OID<? extends ObjectReference>workflowNodeRefOID;
		/**Index of the activity.*/
		public final int activityIndex;

		/**
		 * Builds the break point from a reference by asking it for its OID. A null workflowNodeRef
		 * throws NullPointerException, which is not caught; only RemoteException from getOID is
		 * absorbed.
		 */
		public BreakPoint(ObjectReference workflowNodeRef, int activityIndex)
		{
			// The OID stays null if it cannot be fetched remotely
			OID<? extends ObjectReference>workflowNodeRefOID = null;
			// Catching RemoteException here keeps the constructor free of a throws clause, so a
			// failed remote call gives a BreakPoint with a null OID instead of an exception. Code
			// that reads workflowNodeRefOID must allow for null.
			try
			{
				// This is the only statement in the try that throws RemoteException.
				workflowNodeRefOID = workflowNodeRef.getOID();
			} catch (RemoteException e) {
			}

			// The OID goes through a local variable because a final field must be definitely
			// assigned exactly once. Assigning it inside the try would leave it unassigned on the
			// catch path and fail to compile.
			this.workflowNodeRefOID = workflowNodeRefOID;
			// Stored as given; negative or out-of-range indexes are not rejected here.
			this.activityIndex = activityIndex;
		}

		/**
		 * Takes the OID directly, with no remote call, so construction never fails; a null OID is
		 * accepted and stored as is.
		 */
		public BreakPoint(OID<? extends ObjectReference>workflowNodeRefOID, int activityIndex)
		{
			this.workflowNodeRefOID = workflowNodeRefOID;
			this.activityIndex = activityIndex;
		}
	}
}
