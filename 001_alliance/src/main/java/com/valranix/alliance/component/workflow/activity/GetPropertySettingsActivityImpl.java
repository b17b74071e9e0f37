package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets the properties of the scope "propertyScope" (see PropertyUtil.getPropertyValues) as a map
 * into the property named by "propertyName", or prints them to standard output when it is empty.
 */
public class GetPropertySettingsActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 2739213851651624993L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("propertyScope", "java.lang.String", "INSTANCE", "Scope whose properties are read."),
		new AlliancePropertyDescriptor("propertyName", "java.lang.String", null, "Property that receives them; empty prints them.")
	};

	protected void performActivity() throws Exception
	{
		Map<?, ?> values = PropertyUtil.getPropertyValues(workflowInterpreter, evaluateString("propertyScope"));
		String target = (String)getActivityPropertyValue("propertyName");
		if (target != null && target.trim().length() > 0)
			PropertyUtil.setProperty(workflowInterpreter, target, new LinkedHashMap<Object, Object>(values));
		else
			for (Map.Entry<?, ?> entry : values.entrySet())
				System.out.println(entry.getKey() + "=" + entry.getValue());
	}
}
