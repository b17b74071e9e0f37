package com.valranix.alliance.service.workflow.event;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.event.WorkspaceException;

/**
 * A class that represents an exception that occurred in the workflow manager.
 * It may carry the OID of the object the exception relates to.
 */
public class WorkflowManagerException extends WorkspaceException
{
	static final long serialVersionUID = -2247432601442961071L;
	/**
	 * Null unless the constructor taking an OID was used; the cause constructor leaves it null.
	 */
	OID relatedObjectOID;

	public WorkflowManagerException(String message)
	{
		super(message);
	}

	public WorkflowManagerException(String message, OID relatedObjectOID)
	{
		super(message);
		this.relatedObjectOID = relatedObjectOID;
	}

	public WorkflowManagerException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public OID getRelatedObjectOID()
	{
		return relatedObjectOID;
	}
}
