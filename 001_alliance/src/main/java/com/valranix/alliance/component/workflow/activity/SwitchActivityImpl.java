package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;

import java.util.List;

/**
 * Exit that branches: takes the one path named by the value of "switchValue" (ignoring case), or
 * the path named "default" when none has that name.
 */
public class SwitchActivityImpl extends ExitActivityImpl
{
	static final long serialVersionUID = -1865203418934562096L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("switchValue", "java.lang.String", null, "Value naming the path to take.")
	};

	protected void performActivity() throws Exception
	{
		List<Link> links;
		try
		{
			links = selectLinks(evaluateString("switchValue"));
		}
		catch (IllegalStateException ex)
		{
			links = selectLinks("default");
		}
		transition(links.isEmpty() ? links : links.subList(0, 1), false);
	}
}
