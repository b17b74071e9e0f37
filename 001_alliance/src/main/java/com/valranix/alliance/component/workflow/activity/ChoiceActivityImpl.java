package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Offers the "choices" (a list, or text separated by commas) in a list dialog on the server and
 * stores the one selected (null when cancelled) in the property named by "propertyName".
 */
public class ChoiceActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 7398417460993413683L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "The question."),
		new AlliancePropertyDescriptor("choices", "java.lang.String", null, "The options, e.g. [red, green] or red,green."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives the option selected.")
	};

	protected void performActivity() throws Exception
	{
		Object choices = evaluate("choices");
		Object[] options = choices instanceof Collection ? ((Collection)choices).toArray() : String.valueOf(choices).split("\\s*,\\s*");
		Object choice = JOptionPane.showInputDialog(null, evaluateString("message"), "Choice", JOptionPane.QUESTION_MESSAGE, null, options, options.length > 0 ? options[0] : null);
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), choice);
	}
}
