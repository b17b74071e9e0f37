package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/** 
 * The WorkflowPage is a special kind of notebook page.
 */

public interface WorkflowPage extends TabbedNotebook 
{
    /**
     * Returns the workflow whose view is being displayed on this page
     */
    OID<Workflow> getWorkflowOID() throws RemoteException;

    /**
     * For the specified workflowInstance, this method creates a new 
     * WorkflowInstanceSession, adds it for display on this WorkflowPage,
     * and returns its OID
     */
    OID addWorkflowInstanceSession(OID<WorkflowInstance> workflowInstanceOID) throws RemoteException;
}
