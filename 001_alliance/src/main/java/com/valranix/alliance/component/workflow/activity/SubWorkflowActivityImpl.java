package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.service.object.OID;

/**
 * Runs the workflow named by "workflowOID" in place of the rest of this node: the interpreter
 * saves its position as a context and goes to that workflow's start node. Its Finish node
 * returns here, and the node goes on after this activity.
 */
public class SubWorkflowActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 1948306377802353164L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("workflowOID", "com.valranix.alliance.service.object.OID", null, "The workflow to run.")
	};

	protected void performActivity() throws Exception
	{
		Workflow workflow = (Workflow)((OID)evaluate("workflowOID")).getObject();
		// The context is saved first, so that it holds this position and not the sub-workflow's.
		workflowInterpreter.pushCurrentContext();
		workflowInterpreter.setNextWorkflow(workflow);
	}
}
