package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import javax.swing.JOptionPane;

/**
 * Asks yes or no in a dialog on the server and stores Boolean.TRUE for yes in the property named by
 * "propertyName", else Boolean.FALSE.
 */
public class ConfirmActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -1405335917396290167L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "The question."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives the answer.")
	};

	protected void performActivity() throws Exception
	{
		int answer = JOptionPane.showConfirmDialog(null, evaluateString("message"), "Confirm", JOptionPane.YES_NO_OPTION);
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), Boolean.valueOf(answer == JOptionPane.YES_OPTION));
	}
}
