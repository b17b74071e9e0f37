package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowTopologyState;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Exit of a node: takes the outgoing paths named by the "transition" property (ignoring case), or
 * the unnamed ones when it is empty. One path moves the interpreter to its target. Several paths
 * fork: a new interpreter runs each further path in parallel, and every track carries a topology
 * state for the fork, which the enter activity of the join node counts. No path ends the run.
 */
public class ExitActivityImpl extends WorkflowActivityImpl implements ExitTopologyWorkflowActivity
{
	static final long serialVersionUID = 3466207357385151419L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("transition", "java.lang.String", null, "Name of the path(s) to take; empty takes the unnamed path(s).")
	};

	protected void performActivity() throws Exception
	{
		transition(selectLinks(evaluateString("transition")), true);
	}

	/**
	 * The outgoing paths named name (ignoring case), or the unnamed ones when name is null or
	 * empty. Throws when paths leave the node but none has that name.
	 */
	protected List<Link> selectLinks(String name) throws RemoteException
	{
		List<Link> links = new ArrayList<Link>();
		Collection<Link> all = workflowNodeReference.getNextLinks();
		for (Link link : all)
		{
			String linkName = link.getName();
			if ((name == null ? "" : name).equalsIgnoreCase(linkName == null ? "" : linkName))
				links.add(link);
		}
		if (links.isEmpty() && !all.isEmpty())
			throw new IllegalStateException("No path '" + name + "' leaves node '" + workflowNodeReference.getLabel() + "'");
		return links;
	}

	/**
	 * Sends this interpreter along the first link and a new one, started here, along each further
	 * link. With fork set and several links every track gets a topology state for the fork.
	 */
	protected void transition(List<Link> links, boolean fork) throws RemoteException
	{
		List<WorkflowInterpreter> tracks = new ArrayList<WorkflowInterpreter>();
		// The copies are made first, so that they take the topology states from before the fork.
		for (int i = 0; i < links.size(); i++)
			tracks.add(i == 0 ? workflowInterpreter : workflowInterpreter.newWorkflowInterpreterForWorkspace(getWorkspace(), null));
		for (int i = 0; i < links.size(); i++)
		{
			WorkflowInterpreter track = tracks.get(i);
			if (fork && links.size() > 1)
				track.pushTopologyState(new WorkflowTopologyState(links.get(i)));
			if (i > 0)
			{
				// The copy stands on this activity: it goes past it straight to the next node.
				track.init();
				track.setCurrentActivityIndex(workflowNodeReference.getAllActivitiesCount());
			}
			track.setNextWorkflowNodeReference((WorkflowNodeReference)links.get(i).getTargetObject());
			prepareTrack(track, i);
		}
		for (int i = 1; i < tracks.size(); i++)
			tracks.get(i).start();
	}

	/**
	 * Called for each track of a transition, by link index, before the new ones start.
	 */
	protected void prepareTrack(WorkflowInterpreter track, int index) throws RemoteException
	{
	}
}
