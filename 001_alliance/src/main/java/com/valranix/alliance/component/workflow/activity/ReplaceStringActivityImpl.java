/*
 * Reads each input with evaluateString, so any may be a property expression, while the target name
 * in "propertyName" is used as stored, unevaluated. The result is written through
 * PropertyUtil.setProperty.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

/**
 * Replaces each occurrence of "searchString" in "sourceString" by "replacementString" and stores
 * the result in the property named by "propertyName".
 */
public class ReplaceStringActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 5313919427738035009L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("sourceString", "java.lang.String", null, "The text to change."),
		new AlliancePropertyDescriptor("searchString", "java.lang.String", null, "The text to replace."),
		new AlliancePropertyDescriptor("replacementString", "java.lang.String", "", "What replaces it."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives the result.")
	};

	protected void performActivity() throws Exception
	{
		String replacement = evaluateString("replacementString");
		// String.replace is literal and works left to right without overlap: source "aaa", search
		// "aa", replacement "b" gives "ba". A null replacement deletes matches. A null source or
		// search throws NullPointerException, which start() hands to the interpreter.
		String result = evaluateString("sourceString").replace(evaluateString("searchString"), replacement == null ? "" : replacement);
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), result);
	}
}
