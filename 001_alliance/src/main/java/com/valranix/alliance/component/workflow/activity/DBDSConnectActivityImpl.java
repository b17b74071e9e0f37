package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.service.storage.database.ConnectionHandler;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.sql.Connection;

/**
 * Connects to the workspace data source named by "dataSourceName" (see DatabaseManager) and
 * stores the connection in the property named by "connectionProperty". The connection stored is
 * a proxy that keeps the data source name and connects again when read back after being saved.
 */
public class DBDSConnectActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 6095936924466187232L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("dataSourceName", "java.lang.String", null, "Name of the data source."),
		new AlliancePropertyDescriptor("connectionUser", "java.lang.String", null, "User name."),
		new AlliancePropertyDescriptor("connectionPassword", "java.lang.String", null, "Password."),
		new AlliancePropertyDescriptor("autoCommit", "java.lang.Boolean", Boolean.TRUE, "Whether each statement is committed at once."),
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property that receives the connection.")
	};

	protected void performActivity() throws Exception
	{
		connect(evaluateString("dataSourceName"));
	}

	protected void connect(String dataSourceName) throws Exception
	{
		Connection connection = (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class},
			new ConnectionHandler(getWorkspace(), dataSourceName, evaluateString("connectionUser"), evaluateString("connectionPassword")));
		// The first call opens the connection, so a wrong data source fails here.
		connection.setAutoCommit(!PropertyUtil.not(evaluate("autoCommit")));
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("connectionProperty"), connection);
	}

	/**
	 * The connection in the property named by the activity's "connectionProperty".
	 */
	static Connection getConnection(WorkflowActivityImpl activity) throws RemoteException
	{
		return (Connection)PropertyUtil.getPropertyValue(activity.getWorkflowInterpreter(), (String)activity.getActivityPropertyValue("connectionProperty"));
	}
}
