package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the text file given by "URLspecifier" (a URL, or a file name) into the property named by
 * "propertyName".
 */
public class SetPropertyFromTextFileActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -8870786016402386301L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("URLspecifier", "java.lang.String", null, "URL or name of the text file."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives its contents.")
	};

	protected void performActivity() throws Exception
	{
		String spec = evaluateString("URLspecifier");
		// A scheme takes more than one letter, so "C:\file" is a file name.
		URL url = spec.indexOf(':') > 1 ? new URL(spec) : new File(spec).toURI().toURL();
		InputStream in = url.openStream();
		try
		{
			PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), new String(in.readAllBytes()));
		}
		finally
		{
			in.close();
		}
	}
}
