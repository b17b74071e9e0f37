package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.PropertyUtil;

/**
 * Waits until the property named by "triggerProperty" holds a true value (see PropertyUtil.not),
 * until "timeout" milliseconds have passed (0: no limit) or until the interpreter stops running.
 */
public class WaitActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = 6676512493622406585L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("triggerProperty", "java.lang.String", null, "Property whose true value ends the wait."),
		new AlliancePropertyDescriptor("timeout", "java.lang.Long", Long.valueOf(0), "Longest wait in milliseconds; 0 waits without limit.")
	};

	protected void performActivity() throws Exception
	{
		String trigger = evaluateString("triggerProperty");
		long timeout = ((Number)evaluate("timeout")).longValue();
		long end = System.currentTimeMillis() + timeout;
		while (workflowInterpreter.isRunning())
		{
			if (trigger != null && PropertyUtil.hasPropertyValue(workflowInterpreter, trigger)
					&& !PropertyUtil.not(PropertyUtil.getPropertyValue(workflowInterpreter, trigger)))
				return;
			long left = end - System.currentTimeMillis();
			if (timeout > 0 && left <= 0)
				return;
			try
			{
				Thread.sleep(timeout > 0 ? Math.min(left, 100) : 100);
			}
			catch (InterruptedException ex)
			{
				// a stop or pause from outside: the interpreter ends the wait
			}
		}
	}
}
