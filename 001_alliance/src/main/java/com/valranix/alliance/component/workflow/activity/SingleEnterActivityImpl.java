package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.organizer.WorkflowNodeReference;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Enter of a node reached by one path: the interpreter passes, nothing is recombined.
 */
public class SingleEnterActivityImpl extends WorkflowActivityImpl implements EnterTopologyWorkflowActivity
{
	static final long serialVersionUID = 7516113954838405562L;

	protected void performActivity() throws Exception
	{
	}

	/**
	 * Strict topology check (see WorkflowImpl.checkTopology): at most one path enters the node.
	 */
	public static List<String> checkTopology(WorkflowNodeReference node) throws RemoteException
	{
		List<String> messages = new ArrayList<String>();
		if (node.getPreviousLinks().size() > 1)
			messages.add("ERROR - Only one path may enter node [Node:" + node.getLabel() + "].");
		return messages;
	}
}
