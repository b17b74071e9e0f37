package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.service.workflow.WorkflowManager;

import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;

/**
 *  A Workflow is a graph of workflow nodes with a start node.
 */
public interface Workflow extends Graph 
{

    /**
     *  Gets the name attribute of the Workflow object
     *
     * @return                              The name value
     * @throws  RemoteException             Allow RMI
     */
    String getName()
            throws RemoteException;


    /**
     *  Sets the name attribute of the Workflow object
     *
     * @param  name                         The new name value
     * @throws  RemoteException             Allow RMI
     */
    void setName(String name)
            throws RemoteException;


    /**
     *  Sets the strictMode attribute of the Workflow. This mode differs from
     *  the runtimeCheckingMode.
     *
     * @param  strictMode                   The new strictMode value
     * @throws  RemoteException             Allow RMI
     */
    void
    setStrictMode(boolean strictMode) throws RemoteException;


    /**
     *  Gets the strictMode attribute of the Workflow object
     *
     * @return                              The strictMode value
     * @throws  RemoteException             Allow RMI
     */
    boolean
    getStrictMode() throws RemoteException;


    /**
     *  Sets the runtimeCheckingMode attribute of the Workflow. See notes
     *  for setStrictMode()
     *
     * @param  runtimeCheckingMode          The new runtimeCheckingMode value
     * @throws  RemoteException             Allow RMI
     */
    void
    setRuntimeCheckingMode(boolean runtimeCheckingMode) throws RemoteException;


    /**
     *  Gets the runtimeCheckingMode attribute of the Workflow object
     *
     * @return                              The runtimeCheckingMode value
     * @throws  RemoteException             Allow RMI
     */
    boolean
    getRuntimeCheckingMode() throws RemoteException;


    /**
     *  Whether the properties of this Workflow are copied to its instances.
     *
     * @return                              The copyPropertiesToInstance value
     * @throws  RemoteException             Allow RMI
     */
    boolean
    getCopyPropertiesToInstance()
            throws RemoteException;


    /**
     *  Sets the copyPropertiesToInstance attribute of the Workflow object
     *
     * @param  copyPropertiesToInstance     The new copyPropertiesToInstance value
     * @throws  RemoteException             Allow RMI
     */
    void
    setCopyPropertiesToInstance(boolean copyPropertiesToInstance)
            throws RemoteException;


    /**
     *  Gets the workflowManager attribute of the Workflow object
     *
     * @return                              The workflowManager value
     * @throws  RemoteException             Allow RMI
     */
    WorkflowManager
    getWorkflowManager()
            throws RemoteException;


    /**
     * Gets the startNodeReference attribute of the Workflow object
     *
     * @return                              The startNodeReference value
     * @exception  RemoteException         Allow RMI exceptions
     */
    WorkflowNodeReference
    getStartNodeReference() throws RemoteException;


    /**
     * Performs a check on the topology.
     *
     * @param  workflowExceptionReason      the reason object to report into
     * @param  cloneFirst                   whether to clone before checking
     * @return                              the resulting exception reason
     * @throws  RemoteException             Allow RMI exceptions
     */
    WorkflowExceptionReason
    checkTopology(WorkflowExceptionReason workflowExceptionReason, boolean cloneFirst) throws RemoteException;


    /**
     * Passes PropertyChangeEvent when a contained Graph item changes its value.
     *
     * @param  event                        the property change event
     * @throws  RemoteException             Allow RMI exceptions
     */
    void propertyChange(PropertyChangeEvent event)
            throws RemoteException;


    /**
     * Gets the number of arrivals this node expects before sending its output
     * to successors.
     *
     * @param  arrivingNode                 the arriving node
     * @param  nodeOutputIndex              the output index of the node
     * @return                              The topologyArrivalCount value
     * @throws  RemoteException             Allow RMI exceptions
     */
    int getTopologyArrivalCount(WorkflowNodeReference arrivingNode, int nodeOutputIndex)
            throws RemoteException;


    /**
     * Returns true if the node has topology arrival counts.
     *
     * @param  myNodeReference              the node to check
     * @return                              The hasTopologyArrivalCounts value
     * @throws  RemoteException             Allow RMI exceptions
     */
    boolean hasTopologyArrivalCounts(WorkflowNodeReference myNodeReference)
            throws RemoteException;
}
