/*
 * Pairs an interpreter with its cursors before and after a move, for delivery to cursor-change
 * listeners. The constructor sets every field, and the getters only read them.
 */
package com.valranix.alliance.component.workflow.event;

import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterCursor;
import com.valranix.alliance.service.object.event.ManagedEvent;

/**
 * Sent when an interpreter's cursor moves to another node. It carries copies of the cursor before
 * and after the move.
 */
public class WorkflowInterpreterCursorChangeEvent extends ManagedEvent
{
	static final long serialVersionUID = 6220861497368126345L;

	protected WorkflowInterpreter workflowInterpreter;
	/**
	 * Both cursors are stored as given, with no copy or null check made here.
	 */
	protected WorkflowInterpreterCursor oldCursor;
	protected WorkflowInterpreterCursor newCursor;

	public WorkflowInterpreterCursorChangeEvent(WorkflowInterpreter workflowInterpreter,
			WorkflowInterpreterCursor oldCursor, WorkflowInterpreterCursor newCursor)
	{
		// The interpreter is also handed to ManagedEvent as the event's source.
		super(workflowInterpreter);
		this.workflowInterpreter = workflowInterpreter;
		this.oldCursor = oldCursor;
		this.newCursor = newCursor;
	}

	public WorkflowInterpreter getWorkflowInterpreter()
	{
		return workflowInterpreter;
	}

	public WorkflowInterpreterCursor getOldCursor()
	{
		return oldCursor;
	}

	public WorkflowInterpreterCursor getNewCursor()
	{
		return newCursor;
	}
}
