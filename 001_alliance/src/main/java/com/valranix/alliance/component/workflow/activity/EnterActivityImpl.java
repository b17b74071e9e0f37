package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowTopologyState;

import java.rmi.RemoteException;

/**
 * Enter of a node: where the node joins the tracks of a fork (see ExitActivityImpl.transition)
 * each track waits for the others, and only the last to arrive goes on (AND); elsewhere the
 * interpreter just passes (merge).
 */
public class EnterActivityImpl extends WorkflowActivityImpl implements EnterTopologyWorkflowActivity
{
	static final long serialVersionUID = -6409416208755917651L;

	protected void performActivity() throws Exception
	{
		arrive(true);
	}

	/**
	 * Counts this track's arrival when the node joins the fork on top of the interpreter's
	 * topology states (Workflow.getTopologyArrivalCount: minus the number of tracks when all
	 * join here, the number when only some do). With all set only the track completing the count
	 * goes on, else only the first; the others end here. The track that goes on leaves the fork
	 * when all its tracks joined, else it stands for the joined ones.
	 */
	protected void arrive(boolean all) throws RemoteException
	{
		WorkflowInterpreter interpreter = workflowInterpreter;
		if (!interpreter.hasTopologyState())
			return;
		WorkflowTopologyState state = interpreter.getTopologyState();
		int count = workflowNodeReference.getWorkflow().getTopologyArrivalCount(workflowNodeReference, state.getKey());
		if (count == 0)
			return;
		int tracks = Math.abs(count);
		String key = "arrivals@" + state.getKey();
		WorkflowInstance instance = interpreter.getWorkflowInstance();
		int arrived;
		synchronized (instance)
		{
			Integer before = (Integer)instance.getProperty(workflowNodeReference, key);
			arrived = (before == null ? 0 : before.intValue()) + state.getValue();
			if (arrived < tracks)
				instance.setProperty(workflowNodeReference, key, Integer.valueOf(arrived));
			else
				instance.removeProperty(workflowNodeReference, key);
		}
		if (all ? arrived < tracks : arrived > state.getValue())
		{
			// Past the node's last activity with no next node: this interpreter completes.
			interpreter.setNextActivity(-1);
		}
		else if (count < 0)
			interpreter.popTopologyState();
		else
			state.setValue(tracks);
	}
}
