package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.activity.Activity;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;

import java.rmi.RemoteException;

/**
 * An activity run by a workflow interpreter. The interpreter makes a new instance for each run,
 * sets itself, calls init(), registers as listener, calls start() and removes the listener.
 */
public interface WorkflowActivity extends Activity
{
	public void setWorkflowInterpreter(WorkflowInterpreter workflowInterpreter)
		throws RemoteException;

	public WorkflowInterpreter getWorkflowInterpreter()
		throws RemoteException;

	public void addWorkflowActivityListener(WorkflowActivityListener listener)
		throws RemoteException;

	public void removeWorkflowActivityListener(WorkflowActivityListener listener)
		throws RemoteException;
}
