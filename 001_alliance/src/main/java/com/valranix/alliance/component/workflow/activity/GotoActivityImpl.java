/*
 * Searches the nodes of the current node's workflow, in the order getNodes returns them, and makes
 * the first one whose label matches the interpreter's next node. Because the loop stops at the
 * first match, duplicate labels resolve to the earliest node.
 */
package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;

/**
 * Exit that moves the interpreter to the node of the workflow whose label (ignoring case) is the
 * value of "label".
 */
public class GotoActivityImpl extends WorkflowActivityImpl implements ExitTopologyWorkflowActivity
{
	static final long serialVersionUID = -5569245437946380786L;

	public static final AlliancePropertyDescriptor[] defaultProperties = {
		new AlliancePropertyDescriptor("label", "java.lang.String", null, "Label of the node to go to.")
	};

	protected void performActivity() throws Exception
	{
		String label = evaluateString("label");
		for (ObjectReference ref : workflowNodeReference.getWorkflow().getNodes())
		{
			WorkflowNodeReference node = (WorkflowNodeReference)ref;
			// The node's label is the receiver, so a null evaluated label matches nothing and ends
			// in the exception below.
			if (node.getLabel().equalsIgnoreCase(label))
			{
				workflowInterpreter.setNextWorkflowNodeReference(node);
				return;
			}
		}
		// Reached only when no label matched, including when the workflow has no nodes.
		throw new IllegalStateException("No node labelled '" + label + "'");
	}
}
