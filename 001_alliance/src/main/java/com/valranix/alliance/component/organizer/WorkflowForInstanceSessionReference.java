package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/*****************************************************************************
 * Object reference that carries the OIDs of a workflow instance session and
 * of its workflow instance.
 *****************************************************************************
 */

public interface WorkflowForInstanceSessionReference extends ObjectReference
{

   /**
    * Gets the OID of this object's workflow instance session
    *
    * @return    The session OID
    *
    * @exception RemoteException An exception due to use of RMI
    */
   
   OID getWorkflowInstanceSessionOID() 
      throws RemoteException;
   
   /**
    * Gets the OID of this object's workflow instance
    *
    * @return    The workflow instance OID
    *
    * @exception RemoteException An exception due to use of RMI
    */
   
   OID getWorkflowInstanceOID()
      throws RemoteException;
}
