package com.valranix.alliance.component.workflow.activity;

/**
 * Exit activity of the Repeat node, which repeats a block of nodes sequentially or in parallel.
 * Its "repeatTopology" property holds one of the constants below. The repeating itself is not
 * written yet, so the class stays abstract.
 */
public abstract class RepeatActivityImpl extends WorkflowActivityImpl implements ExitTopologyWorkflowActivity
{
	static final long serialVersionUID = -3400858611011383436L;

	public static final Integer SEQUENTIAL_TOPOLOGY = Integer.valueOf(0);
	public static final Integer PARALLEL_TOPOLOGY = Integer.valueOf(1);
	public static final Integer UNKNOWN_TOPOLOGY = Integer.valueOf(-1);
}
