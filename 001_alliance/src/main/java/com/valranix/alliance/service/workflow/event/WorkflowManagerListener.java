package com.valranix.alliance.service.workflow.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Defines and inherits methods that reflect event-driven operations
 * occurring in the WorkflowManager. A <tt>WorkflowManagerListener</tt> is used
 * by the <tt>WorkflowManager</tt> to notify registered listeners when various
 * workflow-related changes occur.
 * <p>
 * This class is part of the Alliance Observer API. To become an <tt>Observer</tt>, you register
 * a <tt>WorkflowManagerListener</tt> implementation with the WorkspaceManager that
 * you would like your <tt>Observer</tt> class to listen for workflow events.
 * If your <tt>Observer</tt> needs to perform any type of recurring work when a
 * <tt>Workflow</tt>, <tt>WorkflowInstance</tt>, <tt>WorkflowNode</tt>,
 * <tt>WorkflowNodeCategory</tt> or <tt>WorkflowActivityCategory</tt> is added to,
 * updated or removed from the <tt>WorkflowManager</tt>, you may implement a
 * <tt>WorkflowManagerListener</tt> and add it to the {@link WorkflowManager}.
 * Methods in your <tt>WorkflowManagerListener</tt> implementation will be
 * called when the appropriate <tt>WorkflowManagerEvent</tt> occurs.
 * <p>
 * WorkflowManagerListeners catch the following events:
 * <ul><li>Workflow added to the WorkflowManager</li>
 * <li>Workflow removed from the WorkflowManager</li>
 * <li>WorkflowInstance added to the WorkflowManager</li>
 * <li>WorkflowInstance removed from the WorkflowManager</li>
 * <li>WorkflowNode added to a workflow graph</li>
 * <li>WorkflowNode removed from a workflow graph</li>
 * <li>WorkflowNode changed</li>
 * <li>WorkflowActivityCategory added</li>
 * <li>WorkflowActivityCategory updated</li>
 * <li>WorkflowActivityCategory removed</li>
 * <li>WorkflowNodeCategory added</li>
 * <li>WorkflowNodeCategory updated</li>
 * <li>WorkflowNodeCategory removed</li>
 * </ul>
 * @see WorkflowManager#addListener(EventListener)
 * @see WorkflowManager#removeListener(EventListener)
 */
public interface WorkflowManagerListener extends EventListener, java.rmi.Remote
{
	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>Workflow</tt> is added to the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>Workflow</tt> that was <tt>added</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowAdded(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>Workflow</tt> is removed from the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>Workflow</tt> that was <tt>removed</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowRemoved(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowInstance</tt> is added to the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowInstance</tt> that was <tt>added</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowInstanceAdded(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowInstance</tt> is removed from the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowInstance</tt> that was <tt>removed</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowInstanceRemoved(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowNode</tt> is added to a workflow graph.
	 * @param event that contains details concerning the <tt>WorkflowNode</tt> that was <tt>added</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowNodeAdded(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowNode</tt> is removed from a workflow graph.
	 * @param event that contains details concerning the <tt>WorkflowNode</tt> that was <tt>removed</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowNodeRemoved(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowNode</tt> is changed.
	 * @param event that contains details concerning the <tt>WorkflowNode</tt> that was <tt>changed</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowNodeChanged(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowActivityCategory</tt> is added to the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowActivityCategory</tt> that was <tt>added</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowActivityCategoryAdded(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowActivityCategory</tt> is edited and updated in the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowActivityCategory</tt> that was <tt>updated</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowActivityCategoryUpdated(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowActivityCategory</tt> is removed from the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowActivityCategory</tt> that was <tt>removed</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowActivityCategoryRemoved(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowNodeCategory</tt> is added to the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowNodeCategory</tt> that was <tt>added</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowNodeCategoryAdded(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowNodeCategory</tt> is edited and updated in the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowNodeCategory</tt> that was <tt>updated</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowNodeCategoryUpdated(WorkflowManagerEvent event) throws RemoteException;

	/**
	 * The method of the Alliance Observer API that is invoked when
	 * a <tt>WorkflowNodeCategory</tt> is removed from the <tt>WorkflowManager</tt>.
	 * @param event that contains details concerning the <tt>WorkflowNodeCategory</tt> that was <tt>removed</tt>.
	 * @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	 */
	void workflowNodeCategoryRemoved(WorkflowManagerEvent event) throws RemoteException;
}
