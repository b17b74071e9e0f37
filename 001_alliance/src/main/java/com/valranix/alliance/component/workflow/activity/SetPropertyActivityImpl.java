/*
 * Uses evaluate, not evaluateString, so the new value keeps whatever type the expression yields,
 * while the target name is read as stored and not evaluated.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

/**
 * Sets the property named by "propertyName" to the value of "propertyValue".
 */
public class SetPropertyActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -7747826590185796405L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property to set, e.g. INSTANCE.count."),
		new AlliancePropertyDescriptor("propertyValue", "java.lang.String", null, "Its new value, e.g. $(1+$INSTANCE.count).")
	};

	protected void performActivity() throws Exception
	{
		// The stored name is cast to String, so a non-text name throws ClassCastException, which
		// start() hands to the interpreter.
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), evaluate("propertyValue"));
	}
}
