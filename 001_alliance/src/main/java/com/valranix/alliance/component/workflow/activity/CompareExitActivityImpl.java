package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

/**
 * Exit that compares two values (see CompareActivityImpl.compare) and takes the path named "true"
 * or "false" after the result.
 */
public class CompareExitActivityImpl extends ExitActivityImpl
{
	static final long serialVersionUID = -6606950866446233818L;

	public static final AlliancePropertyDescriptor[] defaultProperties = CompareActivityImpl.comparisonProperties();

	protected void performActivity() throws Exception
	{
		boolean result = CompareActivityImpl.compare(evaluate("value1"), ((Number)evaluate("comparison")).intValue(), evaluate("value2"));
		transition(selectLinks(String.valueOf(result)), true);
	}
}
