package com.valranix.alliance.component.workflow.activity;

/**
 * Stops the interpreter and completes it; the rest of the node does not run.
 */
public class StopActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -8339470011574785519L;

	protected void performActivity() throws Exception
	{
		workflowInterpreter.complete();
	}
}
