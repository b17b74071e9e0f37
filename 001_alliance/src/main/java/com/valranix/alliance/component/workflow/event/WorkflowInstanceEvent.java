package com.valranix.alliance.component.workflow.event;

import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.event.ManagedEvent;

/**
 * Sent by a workflow instance when an interpreter is added to it or removed from it.
 */
public class WorkflowInstanceEvent extends ManagedEvent
{
	static final long serialVersionUID = -1935604475390541183L;

	protected WorkflowInterpreter interpreter;

	public WorkflowInstanceEvent(WorkflowInstance source, WorkflowInterpreter interpreter)
	{
		super(source);
		this.interpreter = interpreter;
	}

	public WorkflowInterpreter getInterpreter()
	{
		return interpreter;
	}
}
