package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/**
 * Singleton organizer for a workflow instance and the interpreter that runs it.
 */
public interface WorkflowInstanceSession extends SingletonOrganizer {

        /**
         *  Gets the currentWorkflow attribute of the WorkflowInstanceSession object
         *
         *@return                               The currentWorkflow value
         * @throws RemoteException Allow RMI
         */
        Workflow getCurrentWorkflow() throws RemoteException;


        /**
         *@return    The workflowInstanceOID value
         * @throws  RemoteException             Allow RMI
         */
        OID<WorkflowInstance> getWorkflowInstanceOID()
                throws RemoteException;


        /**
         *@param  workflowMessageControllerOID  The new workflowInstanceOID value
         * @throws  RemoteException             Allow RMI
         */
        void setWorkflowInstanceOID( OID<WorkflowInstance> workflowMessageControllerOID )
                throws RemoteException;


        /**
         *  Gets the workflowInterpreterName attribute of the WorkflowInstanceSession object
         *
         *@return    The workflowInterpreterName value
         * @throws  RemoteException             Allow RMI
         */
        String getWorkflowInterpreterName()
                throws RemoteException;


        /**
         *  Gets the workflowInterpreter attribute of the WorkflowInstanceSession object
         *
         *@return    The workflowInterpreter value
         * @throws  RemoteException             Allow RMI
         */
        WorkflowInterpreter getWorkflowInterpreter()
                throws RemoteException;


        /**
         *  Gets the workflowInterpreterByName attribute of the WorkflowInstanceSession object
         *
         *@param  name  the interpreter name
         *@return       The workflowInterpreterByName value
         * @throws  RemoteException             Allow RMI
         */
        WorkflowInterpreter getWorkflowInterpreterByName( String name )
                throws RemoteException;


        /**
         *@param  workflowInterpreterName  The new workflowInterpreterName value
         * @throws  RemoteException             Allow RMI
         */
        void setWorkflowInterpreterName( String workflowInterpreterName )
                throws RemoteException;
}
