/*
 * Declares the remote reference to a workflow node: it resolves to the node and its OID, gives the
 * owning workflow and a string form, and reaches neighbouring nodes in both directions as
 * reference OIDs or as links. Every method may throw RemoteException.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeMethods;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;
import java.util.Collection;

public interface WorkflowNodeReference extends ObjectReference, WorkflowNodeMethods
{
  public WorkflowNode getResolvedObject() throws RemoteException;
  public OID<WorkflowNode> getResolvedObjectOID() throws RemoteException;
  public String getString() throws RemoteException;
  public Workflow getWorkflow() throws RemoteException;
  /**
   * These flags tell whether fan-in or fan-out references exist, without fetching the neighbour
   * collections.
   */
  public boolean hasFanInWorkflowNodeReferences() throws RemoteException;
  public boolean hasFanOutWorkflowNodeReferences() throws RemoteException;
    
  public Collection<OID<WorkflowNodeReference>> getNextWorkflowNodeReferenceOIDs() throws RemoteException;
  public Collection<OID<WorkflowNodeReference>> getPreviousWorkflowNodeReferenceOIDs() throws RemoteException;
 
  public Collection<Link> getNextLinks() throws RemoteException;
  public Collection<Link> getPreviousLinks() throws RemoteException;
}
