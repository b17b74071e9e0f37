package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;

import java.util.ArrayList;

/**
 * Exit that takes every path out of the node at once, one interpreter per path (see
 * ExitActivityImpl.transition); a Join node recombines the tracks.
 */
public class ForkActivityImpl extends ExitActivityImpl
{
	static final long serialVersionUID = 1402838950327765310L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {};

	protected void performActivity() throws Exception
	{
		transition(new ArrayList<Link>(workflowNodeReference.getNextLinks()), true);
	}
}
