package com.valranix.alliance.component.workflow.event;

import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.event.ManagedEvent;

import java.rmi.RemoteException;

/**
 * Sent when an interpreter's state machine moves from one state to another ("Ready", "Running",
 * "Paused", "Stopped", "Aborted", "Completed"; "" before init). The interpreter's stepping
 * granularity is taken when the event is made.
 */
public class WorkflowInterpreterStateChangeEvent extends ManagedEvent
{
	static final long serialVersionUID = -3365203420405979251L;

	protected WorkflowInterpreter workflowInterpreter;
	protected String oldState;
	protected String newState;
	protected int steppingGranularity = WorkflowInterpreter.STEP_BY_NODE;

	public WorkflowInterpreterStateChangeEvent(WorkflowInterpreter workflowInterpreter, String oldState, String newState)
	{
		super(workflowInterpreter);
		this.workflowInterpreter = workflowInterpreter;
		this.oldState = oldState;
		this.newState = newState;
		try
		{
			steppingGranularity = workflowInterpreter.getSteppingGranularity();
		}
		catch (RemoteException ex)
		{
			// keeps the interpreter's default granularity
		}
	}

	public WorkflowInterpreter getWorkflowInterpreter()
	{
		return workflowInterpreter;
	}

	public String getOldState()
	{
		return oldState;
	}

	public String getNewState()
	{
		return newState;
	}

	public int getSteppingGranularity()
	{
		return steppingGranularity;
	}
}
