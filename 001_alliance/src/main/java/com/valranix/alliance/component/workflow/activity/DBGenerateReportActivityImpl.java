/*
 * Activity that builds a plain-text report from a query: the evaluated header comes first, then
 * one line per row, and the finished text is stored in a workflow property. The statement comes
 * from DBExecuteActivityImpl.prepare and is always closed, and the report is stored only when the
 * row loop finishes.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * Runs the SQL query "executeString" like DBExecuteActivityImpl and writes a text report into the
 * property named by "reportProperty": "reportHeader", then one line per row made from
 * "reportFormat", where {n} stands for column n (from 0; see PropertyUtil.format).
 */
public class DBGenerateReportActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -813367453716000390L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("connectionProperty", "java.lang.String", "connection", "Property holding the connection."),
		new AlliancePropertyDescriptor("executeString", "java.lang.String", null, "The SQL query, with ? for each added property."),
		new AlliancePropertyDescriptor("reportHeader", "java.lang.String", null, "First line of the report."),
		new AlliancePropertyDescriptor("reportFormat", "java.lang.String", null, "Line per row, e.g. {0}: {1}; empty lists the columns."),
		new AlliancePropertyDescriptor("reportProperty", "java.lang.String", "report", "Property that receives the report.")
	};

	protected void performActivity() throws Exception
	{
		StringBuilder report = new StringBuilder();
		String header = evaluateString("reportHeader");
		if (header != null)
			report.append(header).append('\n');
		// The format is read as written, not evaluated like the header, so its {n} markers reach
		// PropertyUtil.format unchanged.
		String format = (String)getActivityPropertyValue("reportFormat");
		PreparedStatement statement = DBExecuteActivityImpl.prepare(this, DBDSConnectActivityImpl.getConnection(this));
		try
		{
			ResultSet rows = statement.executeQuery();
			int columns = rows.getMetaData().getColumnCount();
			while (rows.next())
			{
				Object[] row = new Object[columns];
				// JDBC columns start at 1, so column i+1 fills slot i; a two-column row gives {0}
				// and {1}.
				for (int i = 0; i < columns; i++)
					row[i] = rows.getObject(i + 1);
				// Without a format the row prints as a list, e.g. [7, Smith].
				report.append(format == null ? Arrays.asList(row).toString() : PropertyUtil.format(format, row)).append('\n');
			}
		}
		finally
		{
			statement.close();
		}
		PropertyUtil.setProperty(workflowInterpreter, (String)getActivityPropertyValue("reportProperty"), report.toString());
	}
}
