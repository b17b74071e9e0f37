package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import javax.swing.JOptionPane;

/**
 * Asks for a text in a dialog on the server, showing "message" and "initialValue", and stores the
 * text entered (null when cancelled) in the property named by "propertyName".
 */
public class PromptActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -5337339213860575646L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "The question."),
		new AlliancePropertyDescriptor("initialValue", "java.lang.String", null, "The text offered."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives the answer.")
	};

	protected void performActivity() throws Exception
	{
		String answer = JOptionPane.showInputDialog(null, evaluateString("message"), evaluateString("initialValue"));
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), answer);
	}
}
