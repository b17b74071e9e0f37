package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

/**
 * Connects to the database at "connectionURL" through "driver" and stores the connection in the
 * property named by "connectionProperty". The URL becomes an ad hoc data source of the workspace
 * (see DatabaseManager.addAdhocDataSource), where $WORKSPACE stands for the workspace name; the
 * default is the workspace's own Derby database.
 */
public class DBConnectActivityImpl extends DBDSConnectActivityImpl
{
	static final long serialVersionUID = -1542768826395431738L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("driver", "java.lang.String", "org.apache.derby.jdbc.EmbeddedDriver", "JDBC driver class."),
		// "\$" keeps the '$' from being read as a property reference
		new AlliancePropertyDescriptor("connectionURL", "java.lang.String", "jdbc:derby:\\$WORKSPACE;create=true", "JDBC URL of the database."),
		new AlliancePropertyDescriptor("connectionUser", "java.lang.String", null, "User name."),
		new AlliancePropertyDescriptor("connectionPassword", "java.lang.String", null, "Password."),
		new AlliancePropertyDescriptor("autoCommit", "java.lang.Boolean", Boolean.TRUE, "Whether each statement is committed at once."),
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property that receives the connection.")
	};

	protected void performActivity() throws Exception
	{
		connect(getWorkspace().getStorageManager().getDatabaseManager().addAdhocDataSource(evaluateString("driver"),
			evaluateString("connectionURL"), evaluateString("connectionUser"), evaluateString("connectionPassword")));
	}
}
