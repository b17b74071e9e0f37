package com.valranix.alliance.component.workflow.event;


/**
 * Thrown when a workflow fails its topology check, or an interpreter cannot find a node it was
 * sent to. It carries the reason, whose text is also the exception's message.
 */
public class WorkflowTopologyCheckException extends RuntimeException
{
	static final long serialVersionUID = -4520180163993528711L;

	protected WorkflowExceptionReason reason;

	public WorkflowTopologyCheckException(WorkflowExceptionReason reason)
	{
		super(reason == null ? null : reason.toExternalForm());
		this.reason = reason;
	}

	public WorkflowExceptionReason getReason()
	{
		return reason;
	}
}
