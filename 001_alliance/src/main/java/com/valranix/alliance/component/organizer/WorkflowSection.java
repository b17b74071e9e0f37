package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/** Represents a section in a Workspace. 
 */

public interface WorkflowSection extends PageSection
{
	/** Gets the <code>OID</code>s of the 
	 *  Workflow object reference at the given index.  
	 * 
	 * @param index an integer representing the index of 
	 * the associated Workflow.
	 * @return the <code>OID</code> for the Workflow definition
	 * @throws ArrayIndexOutOfBoundsException if no component exists 
	 * at the given position.
	 * @throws RemoteException
	 */
	public OID getWorkflowOID(int index)
		throws ArrayIndexOutOfBoundsException, RemoteException;
}
