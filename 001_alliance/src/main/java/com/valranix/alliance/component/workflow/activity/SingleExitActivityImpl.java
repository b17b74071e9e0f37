package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exit of a node with one path out: the interpreter moves to its target, whatever its name. With
 * none the run ends.
 */
public class SingleExitActivityImpl extends ExitActivityImpl
{
	static final long serialVersionUID = -4069553386604745317L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {};

	protected void performActivity() throws Exception
	{
		List<Link> links = new ArrayList<Link>(workflowNodeReference.getNextLinks());
		transition(links.isEmpty() ? links : Collections.singletonList(links.get(0)), false);
	}

	/**
	 * Strict topology check (see WorkflowImpl.checkTopology): at most one path leaves the node.
	 */
	public static List<String> checkTopology(WorkflowNodeReference node) throws RemoteException
	{
		List<String> messages = new ArrayList<String>();
		if (node.getNextLinks().size() > 1)
			messages.add("ERROR - Only one path may leave node [Node:" + node.getLabel() + "].");
		return messages;
	}
}
