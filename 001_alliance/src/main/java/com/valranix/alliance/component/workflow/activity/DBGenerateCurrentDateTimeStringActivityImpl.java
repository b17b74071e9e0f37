package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.sql.Timestamp;

/**
 * Stores the current time as an SQL timestamp string (yyyy-mm-dd hh:mm:ss.fff) in the property
 * named by "propertyName", to be used in an INSERT.
 */
public class DBGenerateCurrentDateTimeStringActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 1119564931385549931L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", "dateTime", "Property that receives the time.")
	};

	protected void performActivity() throws Exception
	{
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), new Timestamp(System.currentTimeMillis()).toString());
	}
}
