package com.valranix.alliance.service.workflow.event;

import java.io.Serializable;

/**
 * An empty implementation of <tt>WorkflowManagerListener</tt>. Subclasses
 * override only the methods for the workflow-related events they need.
 * <p>
 * WorkflowManagerListenerAdapters catch the following events:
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
 * @see WorkflowManagerListener
 * @see WorkflowManagerEvent
 */
public class WorkflowManagerListenerAdapter implements WorkflowManagerListener, Serializable
{
	/**
	 * Changing this value breaks deserialization of serialized adapters. The empty overrides drop
	 * the RemoteException that WorkflowManagerListener declares, which Java allows. As a result, a
	 * subclass overriding them cannot declare RemoteException either. Subclasses override only the
	 * events they need; the rest do nothing.
	 */
	static final long serialVersionUID = 8432362185097193900L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowAdded(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowRemoved(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowInstanceAdded(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowInstanceRemoved(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowNodeAdded(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowNodeRemoved(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowNodeChanged(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowActivityCategoryAdded(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowActivityCategoryUpdated(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowActivityCategoryRemoved(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowNodeCategoryAdded(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowNodeCategoryUpdated(WorkflowManagerEvent workflowManagerEvent)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void workflowNodeCategoryRemoved(WorkflowManagerEvent workflowManagerEvent)
	{
	}

}
