package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Looks up, in the table "tableName", the row whose column "fieldName" holds "fieldValue" and
 * stores its column "namedField" (null when there is no such row) in the property named by
 * "propertyName".
 */
public class DBGetNamedFieldForFieldActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -3763937779466716125L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection."),
		new AlliancePropertyDescriptor("tableName", "java.lang.String", null, "The table."),
		new AlliancePropertyDescriptor("fieldName", "java.lang.String", null, "The column searched."),
		new AlliancePropertyDescriptor("fieldValue", "java.lang.String", null, "The value searched for."),
		new AlliancePropertyDescriptor("namedField", "java.lang.String", null, "The column wanted."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives its value.")
	};

	protected void performActivity() throws Exception
	{
		// Names cannot be parameters; the value is one.
		PreparedStatement statement = DBDSConnectActivityImpl.getConnection(this).prepareStatement("SELECT " + evaluateString("namedField")
			+ " FROM " + evaluateString("tableName") + " WHERE " + evaluateString("fieldName") + " = ?");
		try
		{
			statement.setObject(1, evaluate("fieldValue"));
			ResultSet rows = statement.executeQuery();
			PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("propertyName"), rows.next() ? rows.getObject(1) : null);
		}
		finally
		{
			statement.close();
		}
	}
}
