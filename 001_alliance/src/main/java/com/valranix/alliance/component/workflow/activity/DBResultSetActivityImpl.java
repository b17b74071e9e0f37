package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Steps to the next row of the results in the property named by "resultSetProperty" and sets the
 * properties named in "resultSetPropertyNames" (a list, or names separated by commas) to its
 * columns in order; with no names each column sets the property of its label. Whether there was
 * a row goes to the property named by "rowFoundProperty" when one is named, so that a loop of
 * nodes can run this until the rows are used up.
 */
public class DBResultSetActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 7858064935546811395L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("resultSetProperty", "java.lang.String", "resultSet", "Property holding the results."),
		new AlliancePropertyDescriptor("resultSetPropertyNames", "java.lang.String", null, "Properties that receive the columns."),
		new AlliancePropertyDescriptor("rowFoundProperty", "java.lang.String", null, "Property that receives whether a row was found.")
	};

	protected void performActivity() throws Exception
	{
		String resultSetProperty = (String)getActivityPropertyValue("resultSetProperty");
		ResultSet rows = (ResultSet)PropertyUtil.getPropertyValue(workflowInterpreter, resultSetProperty);
		boolean found = rows.next();
		if (found)
		{
			Object names = evaluate("resultSetPropertyNames");
			List<Object> list = new ArrayList<Object>();
			if (names instanceof Collection)
				list.addAll((Collection<?>)names);
			else if (names != null)
				list.addAll(Arrays.asList(names.toString().split(",")));
			int columns = rows.getMetaData().getColumnCount();
			for (int i = 1; i <= columns && (list.isEmpty() || i <= list.size()); i++)
			{
				String name = list.isEmpty() ? rows.getMetaData().getColumnLabel(i) : list.get(i - 1).toString().trim();
				if (name.length() > 0)
					PropertyUtil.setProperty(workflowInterpreter, name, rows.getObject(i));
			}
		}
		// stored again, so that a stored copy keeps the new row position
		PropertyUtil.setProperty(workflowInterpreter, resultSetProperty, rows);
		String target = (String)getActivityPropertyValue("rowFoundProperty");
		if (target != null && target.trim().length() > 0)
			PropertyUtil.setProperty(workflowInterpreter, target, Boolean.valueOf(found));
	}
}
