package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.util.AllianceClassUtil;

/**
 * Rethrows the exception in "exception" (for example "$exception" in an exception handler), or
 * else throws a new exception of the class "exceptionClassName" with "message". The interpreter
 * then goes to the node labelled with the exception's name, or aborts.
 */
public class ThrowExceptionActivityImpl extends WorkflowActivityImpl implements BodyWorkflowActivity
{
	static final long serialVersionUID = -2239417209390364416L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("exception", "java.lang.Exception", null, "Exception to rethrow."),
		new AlliancePropertyDescriptor("exceptionClassName", "java.lang.String", "java.lang.Exception", "Class of the new exception."),
		new AlliancePropertyDescriptor("message", "java.lang.String", null, "Message of the new exception.")
	};

	protected void performActivity() throws Exception
	{
		Object exception = evaluate("exception");
		if (exception instanceof Exception)
			throw (Exception)exception;
		Class exceptionClass = AllianceClassUtil.forName(evaluateString("exceptionClassName"));
		throw (Exception)exceptionClass.getConstructor(String.class).newInstance(evaluateString("message"));
	}
}
