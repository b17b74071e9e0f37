package com.valranix.alliance.component.workflow.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the messages of a topology check or an abort, per workflow name, in the order they
 * were added. Errors and warnings share one list per workflow (the text carries the severity);
 * the error count alone decides hasErrorMessages.
 */
public class WorkflowExceptionReason implements Serializable
{
	static final long serialVersionUID = 3127745305817743916L;

	/**
	 * Workflow name to its messages. A workflow gets an entry as soon as anything is added for it,
	 * even an empty list, so hasWorkflow also tells which workflows were already checked.
	 */
	protected Map<String, List<String>> messages = new LinkedHashMap<String, List<String>>();

	protected int errorCount = 0;

	public WorkflowExceptionReason()
	{
	}

	/**
	 * Returns the live list for the workflow, creating it when missing.
	 */
	protected List<String> messagesFor(String workflowName)
	{
		List<String> list = messages.get(workflowName);
		if (list == null)
		{
			list = new ArrayList<String>();
			messages.put(workflowName, list);
		}
		return list;
	}

	public void addErrorMessage(String workflowName, String message)
	{
		messagesFor(workflowName).add(message);
		errorCount++;
	}

	/**
	 * A null list only registers the workflow.
	 */
	public void addErrorMessages(String workflowName, List<String> errorMessages)
	{
		List<String> list = messagesFor(workflowName);
		if (errorMessages != null)
		{
			list.addAll(errorMessages);
			errorCount += errorMessages.size();
		}
	}

	public void addWarningMessage(String workflowName, String message)
	{
		messagesFor(workflowName).add(message);
	}

	public boolean hasWorkflow(String workflowName)
	{
		return messages.containsKey(workflowName);
	}

	/**
	 * The live list of the workflow's messages, or null when the workflow has no entry. Messages
	 * inserted through it count as neither errors nor warnings.
	 */
	public List<String> getMessages(String workflowName)
	{
		return messages.get(workflowName);
	}

	public boolean hasMessages()
	{
		for (List<String> list : messages.values())
		{
			if (!list.isEmpty())
				return true;
		}
		return false;
	}

	public boolean hasErrorMessages()
	{
		return errorCount > 0;
	}

	/**
	 * One block per workflow that has messages: its name, then each message on its own indented
	 * line.
	 */
	public String toExternalForm()
	{
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : messages.entrySet())
		{
			if (entry.getValue().isEmpty())
				continue;
			buf.append("Workflow '").append(entry.getKey()).append("':\n");
			for (String message : entry.getValue())
			{
				buf.append("    ").append(message).append('\n');
			}
		}
		return buf.toString();
	}
}
