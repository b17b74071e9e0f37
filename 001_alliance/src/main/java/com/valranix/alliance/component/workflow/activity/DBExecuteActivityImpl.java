package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Executes the SQL statement "executeString" on the connection in the property named by
 * "connectionProperty". Its parameters (?) take the values of the properties added to the
 * activity, in order. The update count goes to the property named by "updateCountProperty" when
 * one is named.
 */
public class DBExecuteActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 3032512939367693717L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection."),
		new AlliancePropertyDescriptor("executeString", "java.lang.String", null, "The SQL statement, with ? for each added property."),
		new AlliancePropertyDescriptor("updateCountProperty", "java.lang.String", null, "Property that receives the update count.")
	};

	protected void performActivity() throws Exception
	{
		PreparedStatement statement = prepare(this, DBDSConnectActivityImpl.getConnection(this));
		try
		{
			statement.execute();
			String target = (String)getActivityPropertyValue("updateCountProperty");
			if (target != null && target.trim().length() > 0)
				PropertyUtil.setProperty(workflowInterpreter, target, Integer.valueOf(statement.getUpdateCount()));
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * Prepares the activity's "executeString", as written, with the evaluated values of the
	 * properties added to the activity (after its defaults) as parameters in order.
	 */
	static PreparedStatement prepare(WorkflowActivityImpl activity, Connection connection) throws RemoteException, SQLException
	{
		PreparedStatement statement = connection.prepareStatement((String)activity.getActivityPropertyValue("executeString"));
		boolean bound = false;
		try
		{
			List<AlliancePropertyDescriptor> apds = activity.getActivityAlliancePropertyDescriptors();
			int defaults = activity.getDefaultPropertySize();
			for (int i = defaults; i < apds.size(); i++)
				statement.setObject(i - defaults + 1, PropertyUtil.getProperty(activity.getWorkflowInterpreter(), apds.get(i).getValue()));
			bound = true;
		}
		finally
		{
			if (!bound)
				statement.close();
		}
		return statement;
	}
}
