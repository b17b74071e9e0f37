/*
 * Reads the named property's current value, not an expression of the activity, and shows it in a
 * read-only text area inside a modal Swing dialog. The activity's thread blocks there until a user
 * closes it.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the text in the property named by "propertyName" in a dialog on the server and waits
 * until it is closed.
 */
public class ShowTextActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 2127416358451474850L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property holding the text."),
		new AlliancePropertyDescriptor("title", "java.lang.String", "Text", "Title of the dialog.")
	};

	protected void performActivity() throws Exception
	{
		Object text = PropertyUtil.getPropertyValue(workflowInterpreter, (String)getActivityPropertyValue("propertyName"));
		// String.valueOf shows a missing value as "null". The 20 rows by 60 columns set the area's
		// preferred size, and the scroll pane takes longer text.
		JTextArea area = new JTextArea(String.valueOf(text), 20, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(null, new JScrollPane(area), evaluateString("title"), JOptionPane.PLAIN_MESSAGE);
	}
}
