package com.valranix.alliance.component.workflow.event;

import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.service.object.event.ManagedEvent;

/**
 * Sent when a workflow instance becomes "Active" (its first interpreter gets ready) or
 * "Inactive" (its last interpreter completes or aborts).
 */
public class WorkflowInstanceStateChangeEvent extends ManagedEvent
{
	static final long serialVersionUID = 2608016934780632425L;

	protected WorkflowInstance workflowInstance;
	protected String state;

	public WorkflowInstanceStateChangeEvent(WorkflowInstance workflowInstance, String state)
	{
		super(workflowInstance);
		this.workflowInstance = workflowInstance;
		this.state = state;
	}

	public WorkflowInstance getWorkflowInstance()
	{
		return workflowInstance;
	}

	public String getState()
	{
		return state;
	}
}
