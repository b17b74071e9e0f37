package com.valranix.alliance.component.workflow.activity;

/**
 * Exit of a workflow's last node. In a sub-workflow the interpreter returns to the node that
 * called it (see SubWorkflowActivityImpl) and goes on after that activity; otherwise it has no
 * next node and completes.
 */
public class FinishActivityImpl extends WorkflowActivityImpl implements ExitTopologyWorkflowActivity
{
	static final long serialVersionUID = 4911683305934441346L;

	protected void performActivity() throws Exception
	{
		if (workflowInterpreter.hasCurrentContext())
			workflowInterpreter.popCurrentContext();
	}
}
