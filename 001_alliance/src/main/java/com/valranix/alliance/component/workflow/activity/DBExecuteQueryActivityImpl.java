/*
 * Activity that runs a query on the connection found by DBDSConnectActivityImpl.getConnection,
 * with parameters bound by DBExecuteActivityImpl.prepare, copies every row into a cached row set
 * and stores that set in a workflow property.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.sql.PreparedStatement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Executes the SQL query "executeString" like DBExecuteActivityImpl and stores its results in the
 * property named by "resultSetProperty", as a disconnected (storable) result set.
 */
public class DBExecuteQueryActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -3395542432406519437L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection."),
		new AlliancePropertyDescriptor("executeString", "java.lang.String", null, "The SQL query, with ? for each added property."),
		new AlliancePropertyDescriptor("resultSetProperty", "java.lang.String", "resultSet", "Property that receives the results.")
	};

	protected void performActivity() throws Exception
	{
		PreparedStatement statement = DBExecuteActivityImpl.prepare(this, DBDSConnectActivityImpl.getConnection(this));
		try
		{
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			// populate reads the whole result into memory, so the rows stay usable after the
			// statement is closed below; a large result costs memory in proportion.
			rows.populate(statement.executeQuery());
			PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("resultSetProperty"), rows);
		}
		finally
		{
			// Closing in finally releases the statement even when the query or the property store
			// fails.
			statement.close();
		}
	}
}
