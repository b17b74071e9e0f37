/*
 * WorkflowActivityImpl builds one per firing and shares it among all its listeners. The
 * interpreter is both the event source and a typed field, so listeners need not cast the source.
 */
package com.valranix.alliance.component.workflow.event;

import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.event.ManagedEvent;

/**
 * Sent by a workflow activity when it starts and when it stops running in an interpreter.
 */
public class WorkflowActivityEvent extends ManagedEvent
{
	static final long serialVersionUID = 4803361788429315570L;

	protected WorkflowInterpreter workflowInterpreter;
	/**
	 * Holds the class name of the activity's proxyFor, so a proxy reports the class it runs for.
	 */
	protected String currentActivityClassName;

	public WorkflowActivityEvent(WorkflowInterpreter workflowInterpreter, String currentActivityClassName)
	{
		super(workflowInterpreter);
		this.workflowInterpreter = workflowInterpreter;
		this.currentActivityClassName = currentActivityClassName;
	}

	public WorkflowInterpreter getWorkflowInterpreter()
	{
		return workflowInterpreter;
	}

	public String getCurrentActivityClassName()
	{
		return currentActivityClassName;
	}
}
