package com.valranix.alliance.component.workflow.activity;

/**
 * Enter of a node that starts a workflow or an exception handler: no fork is open there, so the
 * interpreter's topology states are dropped.
 */
public class StartActivityImpl extends WorkflowActivityImpl implements EnterTopologyWorkflowActivity
{
	static final long serialVersionUID = -3127906521786437794L;

	protected void performActivity() throws Exception
	{
		while (workflowInterpreter.hasTopologyState())
			workflowInterpreter.popTopologyState();
	}
}
