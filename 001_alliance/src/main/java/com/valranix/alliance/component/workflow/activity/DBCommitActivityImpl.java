package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

/**
 * Commits the current transaction of the database connection in the property named by "connectionProperty".
 */
public class DBCommitActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 4480297913466616946L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection.")
	};

	protected void performActivity() throws Exception
	{
		DBDSConnectActivityImpl.getConnection(this).commit();
	}
}
