package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

/**
 * Rolls back the current transaction of the database connection in the property named by "connectionProperty".
 */
public class DBRollbackActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -2864290377711359713L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection.")
	};

	protected void performActivity() throws Exception
	{
		DBDSConnectActivityImpl.getConnection(this).rollback();
	}
}
