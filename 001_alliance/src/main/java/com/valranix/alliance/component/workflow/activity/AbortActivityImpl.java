/*
 * Activity that stops the workflow interpreter with the evaluated "message" text as the reason;
 * its one descriptor declares that property as a String with no default.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

/**
 * Aborts the interpreter, giving the value of "message" as the reason.
 */
public class AbortActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 3790164398102519711L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "Why the workflow is aborted.")
	};

	protected void performActivity() throws Exception
	{
		workflowInterpreter.abort(evaluateString("message"));
	}
}
