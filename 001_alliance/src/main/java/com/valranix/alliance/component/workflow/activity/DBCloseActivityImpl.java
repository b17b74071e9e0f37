/*
 * Activity that closes the JDBC connection kept in the workflow property named by the
 * "connectionProperty" setting, which defaults to "connection"; the lookup goes through
 * DBDSConnectActivityImpl.getConnection.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

/**
 * Closes the database connection in the property named by "connectionProperty".
 */
public class DBCloseActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -6262458127003985473L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection.")
	};

	protected void performActivity() throws Exception
	{
		DBDSConnectActivityImpl.getConnection(this).close();
	}
}
