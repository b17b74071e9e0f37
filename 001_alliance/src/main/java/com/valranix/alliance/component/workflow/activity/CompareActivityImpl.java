package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

/**
 * Compares two values and, when the comparison fails, skips the next "skipCount" activities of
 * the node (never its exit activity).
 */
public class CompareActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 8164170587458934527L;

	public static final AlliancePropertyDescriptor[] defaultProperties = comparisonProperties(
		new AlliancePropertyDescriptor("skipCount", "java.lang.Integer", Integer.valueOf(1), "Number of following activities skipped when the comparison fails."));

	/**
	 * value1, comparison (the codes of ComparisonEditor) and value2, then more.
	 */
	static AlliancePropertyDescriptor[] comparisonProperties(AlliancePropertyDescriptor... more)
	{
		AlliancePropertyDescriptor[] apds = new AlliancePropertyDescriptor[3 + more.length];
		apds[0] = new AlliancePropertyDescriptor("value1", "java.lang.String", null, "First value.");
		apds[1] = new AlliancePropertyDescriptor("comparison", "java.lang.Integer", Integer.valueOf(0), "How value1 compares to value2.");
		apds[2] = new AlliancePropertyDescriptor("value2", "java.lang.String", null, "Second value (a regular expression for MATCH and NOT MATCH).");
		System.arraycopy(more, 0, apds, 3, more.length);
		return apds;
	}

	/**
	 * Comparison codes: 0 equal, 1 not equal, 2 greater or equal, 3 less or equal, 4 greater
	 * than, 5 less than, 6 value1's text matches the regular expression value2, 7 it does not.
	 * Values of different types compare as PropertyUtil.equals and compareTo convert them.
	 */
	public static boolean compare(Object value1, int comparison, Object value2)
	{
		if (comparison >= 6)
			return String.valueOf(value1).matches(String.valueOf(value2)) == (comparison == 6);
		if (comparison <= 1)
			return PropertyUtil.equals(value1, value2) == (comparison == 0);
		int order = value1 instanceof Comparable ? PropertyUtil.compareTo((Comparable)value1, value2)
			: String.valueOf(value1).compareTo(String.valueOf(value2));
		switch (comparison)
		{
			case 2: return order >= 0;
			case 3: return order <= 0;
			case 4: return order > 0;
			default: return order < 0;
		}
	}

	protected void performActivity() throws Exception
	{
		if (!compare(evaluate("value1"), ((Number)evaluate("comparison")).intValue(), evaluate("value2")))
		{
			int exitIndex = workflowNodeReference.getAllActivitiesCount() - 1;
			workflowInterpreter.setNextActivity(Math.min(activityIndex + 1 + ((Number)evaluate("skipCount")).intValue(), exitIndex));
		}
	}
}
