package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exit activity of the Repeat node, which repeats a block of nodes sequentially or in parallel.
 * Its "repeatTopology" property holds one of the constants below. The block starts at the path
 * out of the node not named "done" and leads back to the node; the "done" path leaves once the
 * block has run "repeatCount" times. Sequentially each return starts the next pass; in parallel
 * the first arrival starts all passes at once, one interpreter each, and the last pass to return
 * goes on. Each pass finds its number (from 0) in the property named by "counterProperty".
 */
public class RepeatActivityImpl extends ExitActivityImpl implements ExitTopologyWorkflowActivity
{
	static final long serialVersionUID = -3400858611011383436L;

	public static final Integer SEQUENTIAL_TOPOLOGY = Integer.valueOf(0);
	public static final Integer PARALLEL_TOPOLOGY = Integer.valueOf(1);
	public static final Integer UNKNOWN_TOPOLOGY = Integer.valueOf(-1);

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("repeatCount", "java.lang.Integer", Integer.valueOf(1), "How many times the block runs."),
		new AlliancePropertyDescriptor("repeatTopology", "java.lang.Integer", SEQUENTIAL_TOPOLOGY, "Whether the passes run one after another or in parallel."),
		new AlliancePropertyDescriptor("counterProperty", "java.lang.String", "INTERPRETER.repeatCounter", "Property set to the number of the pass.")
	};

	/** The number of the first pass a transition starts, or -1 when it leaves by "done". */
	private transient int firstPass = -1;

	protected void performActivity() throws Exception
	{
		int count = ((Number)evaluate("repeatCount")).intValue();
		List<Link> block = new ArrayList<Link>();
		List<Link> done = new ArrayList<Link>();
		for (Link link : workflowNodeReference.getNextLinks())
			("done".equalsIgnoreCase(link.getName()) ? done : block).add(link);
		String key = "repeatPasses";
		int pass;
		if (PARALLEL_TOPOLOGY.equals(evaluate("repeatTopology")))
		{
			// The passes still out, kept on the instance where all tracks see them.
			WorkflowInstance instance = workflowInterpreter.getWorkflowInstance();
			synchronized (instance)
			{
				Integer out = (Integer)instance.getProperty(workflowNodeReference, key);
				pass = out == null ? 0 : count;
				int left = out == null ? count : out.intValue() - 1;
				if (left > 0)
					instance.setProperty(workflowNodeReference, key, Integer.valueOf(left));
				else
					instance.removeProperty(workflowNodeReference, key);
				if (out != null && left > 0)
				{
					// a pass returned while others are out: its track ends
					workflowInterpreter.setNextActivity(-1);
					return;
				}
			}
		}
		else
		{
			// The passes done, kept on this interpreter for this node.
			Integer passes = (Integer)workflowInterpreter.getProperty(workflowNodeReference, key);
			pass = passes == null ? 0 : passes.intValue();
			if (pass < count)
			{
				workflowInterpreter.setProperty(workflowNodeReference, key, Integer.valueOf(pass + 1));
				count = pass + 1;
			}
			else
				workflowInterpreter.removeProperty(workflowNodeReference, key);
		}
		if (pass < count && !block.isEmpty())
		{
			firstPass = pass;
			transition(Collections.nCopies(count - pass, block.get(0)), false);
		}
		else
		{
			firstPass = -1;
			transition(done, false);
		}
	}

	protected void prepareTrack(WorkflowInterpreter track, int index) throws RemoteException
	{
		if (firstPass >= 0)
			PropertyUtil.setProperty(track, (String)getActivityPropertyValue("counterProperty"), Integer.valueOf(firstPass + index));
	}
}
