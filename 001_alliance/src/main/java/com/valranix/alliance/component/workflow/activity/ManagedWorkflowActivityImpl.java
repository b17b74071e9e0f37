package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.activity.ManagedActivityImpl;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;

import java.rmi.RemoteException;

/**
 * A workflow activity that is also a managed object. Like ManagedActivityImpl it hands the
 * activity calls to a proxy, here a WorkflowActivityImpl that runs this object's
 * performActivity() and names this object in its events.
 */
public abstract class ManagedWorkflowActivityImpl extends ManagedActivityImpl implements WorkflowActivity
{
	static final long serialVersionUID = 5019857335268427613L;

	protected WorkflowActivityImpl proxyWorkflowActivity;

	protected ManagedWorkflowActivityImpl()
	{
		super();
		proxyWorkflowActivity = new WorkflowActivityImpl(this) {
			static final long serialVersionUID = 5019857335268427614L;
			protected void performActivity() throws Exception
			{
				ManagedWorkflowActivityImpl.this.performActivity();
			}
		};
		proxyActivity = proxyWorkflowActivity;
	}

	/**
	 * The work of the activity.
	 */
	protected abstract void performActivity() throws Exception;

	public void setWorkflowInterpreter(WorkflowInterpreter workflowInterpreter)
		throws RemoteException
	{
		proxyWorkflowActivity.setWorkflowInterpreter(workflowInterpreter);
	}

	public WorkflowInterpreter getWorkflowInterpreter()
	{
		return proxyWorkflowActivity.getWorkflowInterpreter();
	}

	public void addWorkflowActivityListener(WorkflowActivityListener listener)
	{
		proxyWorkflowActivity.addWorkflowActivityListener(listener);
	}

	public void removeWorkflowActivityListener(WorkflowActivityListener listener)
	{
		proxyWorkflowActivity.removeWorkflowActivityListener(listener);
	}
}
