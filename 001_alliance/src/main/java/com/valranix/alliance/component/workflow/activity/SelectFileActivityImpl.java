package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import javax.swing.JFileChooser;

/**
 * Lets the user select a file in a file dialog on the server and stores its path (null when
 * cancelled) in the property named by "propertyName".
 */
public class SelectFileActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -3050958812271969604L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("title", "java.lang.String", "Select File", "Title of the dialog."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives the file's path.")
	};

	protected void performActivity() throws Exception
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(evaluateString("title"));
		String path = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getAbsolutePath() : null;
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), path);
	}
}
