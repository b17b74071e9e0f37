/*
 * Carries the details of a workflow change to its listeners. Each constructor fills only the
 * fields for one kind of change: a workflow, a workflow instance, an activity category with its
 * class name, a node with its category, or a node or activity category alone. Every other field
 * stays null. The workflow, instance and node constructors pass that object to ManagedEvent, while
 * the category and string constructors call the no-argument superclass constructor. A listener
 * must know which kind of event it received to know which getters return values.
 */
package com.valranix.alliance.service.workflow.event;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedEvent;
import com.valranix.alliance.util.MessageHandler;

import java.rmi.RemoteException;

/**
 * Represents an <tt>ManagedEvent</tt> that occurs in a workflow.
 * <p>
 * When either a <tt>Workflow</tt> or <tt>WorkflowInstance</tt> is added or
 * removed, or a <tt>WorkflowNode</tt>, <tt>WorkflowNodeCategory</tt>, or
 * <tt>WorkflowActivityCategory</tt> is added, changed, or removed, a
 * <tt>WorkflowManagerEvent</tt> is sent to all registered
 * <tt>WorkflowManagerListener</tt> instances.
 * @see WorkflowManagerListener
 * @see ManagedEvent
 */
public class WorkflowManagerEvent extends ManagedEvent
{
	static final long serialVersionUID = -1701236633894829384L;

	/**
	 * Set only by the string constructors or the WorkflowActivityCategory constructor; otherwise
	 * null.
	 */
	String  workflowActivityCategoryName = null;
	String previousWorkflowActivityCategoryName = null;

	String  workflowNodeCategoryName = null;
	String previousWorkflowNodeCategoryName = null;

	String workflowActivityClassName = null;

	/**
	 * Raw OID type; set only by the node constructor, when the node is non-null and its remote OID
	 * lookup succeeds.
	 */
	OID workflowNodeOID = null;


	public WorkflowManagerEvent(Workflow workflow)
	{
		super(workflow);
	}

	public WorkflowManagerEvent(WorkflowInstance workflowInstance)
	{
		super(workflowInstance);
	}

	public WorkflowManagerEvent(String workflowActivityCategoryName, String workflowActivityClassName)
	{
		// Delegates with a null previous name, so getPreviousWorkflowActivityCategoryName returns
		// null for events built this way.
		this(workflowActivityCategoryName, workflowActivityClassName, null);
	}

	public WorkflowManagerEvent(String workflowActivityCategoryName, String workflowActivityClassName, String previousWorkflowActivityCategoryName)
	{
		super();
		this.workflowActivityCategoryName = workflowActivityCategoryName;
		this.workflowActivityClassName = workflowActivityClassName;
		this.previousWorkflowActivityCategoryName = previousWorkflowActivityCategoryName;
	}

	public WorkflowManagerEvent(String workflowNodeCategoryName, WorkflowNode workflowNode, String previousWorkflowNodeCategoryName)
	{
		// The node, even if null, becomes the event's subject in ManagedEvent.
		super(workflowNode);

		try
		{
			this.workflowNodeCategoryName = workflowNodeCategoryName;
			if (workflowNode != null)
			{
				// If this remote call throws, MessageHandler reports it and the constructor still
				// completes. The category name set above is kept, but the OID and the previous
				// category name stay null.
				this.workflowNodeOID = workflowNode.getOID();
			}
			this.previousWorkflowNodeCategoryName = previousWorkflowNodeCategoryName;
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex);
		}
	}

	public WorkflowManagerEvent(WorkflowNodeCategory category)
	{
		super();

		// A null category leaves the name null instead of failing.
		if (category != null)
		{
			this.workflowNodeCategoryName = category.getName();
		}
	}

	public WorkflowManagerEvent(WorkflowActivityCategory category)
	{
		super();

		if (category != null)
		{
			this.workflowActivityCategoryName = category.getName();
		}
	}

	public String getWorkflowNodeCategoryName()
	{
		return workflowNodeCategoryName;
	}

	public String getPreviousWorkflowNodeCategoryName()
	{
		return previousWorkflowNodeCategoryName;
	}

	/**
	 * Null for events not built from a node, or when the OID lookup failed.
	 */
	public OID getWorkflowNodeOID()
	{
		return workflowNodeOID;
	}

	public String getWorkflowActivityCategoryName()
	{
		return workflowActivityCategoryName;
	}

	public String getPreviousWorkflowActivityCategoryName()
	{
		return previousWorkflowActivityCategoryName;
	}

	public String getWorkflowActivityClassName()
	{
		return workflowActivityClassName;
	}
}
