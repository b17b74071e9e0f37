package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/*****************************************************************************
 * Object reference whose properties hold the OIDs of a workflow instance
 * session and of its workflow instance.
 *****************************************************************************
 */

public class WorkflowForInstanceSessionReferenceImpl
   extends ObjectReferenceImpl
   implements WorkflowForInstanceSessionReference
{

   /**
    * Fixed so that serialized references stay readable across builds.
    */
   static final long serialVersionUID = -8602864541379088459L;


   /**
    * @exception  RemoteException if the remote object cannot be created
    */

   public WorkflowForInstanceSessionReferenceImpl() 
      throws RemoteException
   {
      super();
   }


   /**
    * Java object marshalling method
    *
    * @param  in                          The input stream to read
    * @throws  IOException                If something goes wrong performing IO
    * @throws  ClassNotFoundException     When dealing with IO stream objects
    */

   private void readObject( ObjectInputStream in )
      throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
   }


   /**
    * Java object marshalling method
    *
    * @param  out                        The output stream to write
    * @throws  IOException               When dealing with IO stream objects
    */

   private void writeObject( ObjectOutputStream out )
      throws IOException
   {
      out.defaultWriteObject();
   }

   /**
    * Gets the OID of this object's workflow instance session
    *
    * @return    The session OID
    *
    * @exception ObjectNotFoundException if the property cannot be found
    */
   
   public OID getWorkflowInstanceSessionOID() 
      throws ObjectNotFoundException      
   {
      // Reads the "workflowInstanceSession" property; a value that is not an OID fails the cast
      // with ClassCastException.
      return (OID) getProperty( 
         "workflowInstanceSession" );
   }

   /**
    * Gets the OID of this object's workflow instance
    *
    * @return    The workflow instance OID
    *
    * @exception ObjectNotFoundException if the property cannot be found
    */
   
   public OID getWorkflowInstanceOID() 
      throws ObjectNotFoundException      
   {
      // Reads the "workflowInstance" property, which is a different key from the session one; a
      // value that is not an OID fails the cast.
      return (OID) getProperty(
         "workflowInstance" );
   }

}
