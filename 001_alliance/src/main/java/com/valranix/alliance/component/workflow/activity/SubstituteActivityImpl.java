package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets a collection of properties at once: each property added to the activity names a property
 * to set and holds its new value. All values are evaluated before any is set.
 */
public class SubstituteActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -4530771418066302818L;

	protected void performActivity() throws Exception
	{
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		List<AlliancePropertyDescriptor> apds = getActivityAlliancePropertyDescriptors();
		for (int i = getDefaultPropertySize(); i < apds.size(); i++)
			values.put(apds.get(i).getName(), PropertyUtil.getProperty(workflowInterpreter, apds.get(i).getValue()));
		for (Map.Entry<String, Object> entry : values.entrySet())
			PropertyUtil.setProperty(workflowInterpreter, entry.getKey(), entry.getValue());
	}
}
