package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 *  Workflow developer notebook. New sections default to WorkflowSectionImpl.
 */
public class WorkflowDeveloperNotebookImpl extends TabbedNotebookImpl 
   implements WorkflowDeveloperNotebook 
{


   /**
    * Fixed so that serialized notebooks stay readable across builds.
    */
   static final long serialVersionUID = -7452158091657240226L;

   public WorkflowDeveloperNotebookImpl() throws RemoteException 
   {
      super();
      // Assigned directly rather than through setDefaultChildModel, so no property change is fired
      // during construction.
      defaultChildModel = "com.valranix.alliance.component.organizer.WorkflowSectionImpl";
   }


   /**
    *  Gets the OIDs of the workflow definitions found in the pages of this
    * notebook and its nested organizers.
    *
    *@return                             a collection of workflow OIDs.
    */
   public Collection getWorkflowOIDs() 
   {
      int numItems = this.size();
      if (numItems < 1) 
      {
         // The empty result is the shared immutable set, while the non-empty result is a HashSet,
         // so callers must not add to what they get back.
         return java.util.Collections.EMPTY_SET;
      }
      // traverse each item to collect the workflow OIDs
      Iterator itor = this.iterator();
      ObjectReference objRef = null;
      // numItems is only the initial capacity; nested organizers can add more entries. Duplicate
      // OIDs collapse to one.
      HashSet myWorkflows = new HashSet(numItems);
      while (itor.hasNext()) 
      {
         objRef = (ObjectReference) itor.next();
         // Each top-level reference is searched recursively into nested organizers.
         traverseOrganizer(objRef, myWorkflows);
      }
      return myWorkflows;
   }


   /**
    *@param  objRef                      the reference to inspect
    *@param  workflowDefns               collects the workflow OIDs found
    */
   private void
      traverseOrganizer(ObjectReference objRef, HashSet workflowDefns) 
   {
      try 
      {
         OID objOID = objRef.getResolvedObjectOID();
         // WorkflowPage is tested before OrganizerImpl, so a page that is also an organizer is
         // never descended into.
         if( objOID.isResolvedObjectInstanceOf( "com.valranix.alliance.component.organizer.WorkflowPage" )) 
         {
           WorkflowPage workflowPage = (WorkflowPage)objRef.getResolvedObject();
           OID workflowDefnOID = workflowPage.getWorkflowOID();
           // A page without a workflow OID is logged and contributes nothing.
           if( workflowDefnOID != null ) 
           {
               MessageHandler.debug( 20, " workflowDefns.add: ", workflowDefnOID );
              workflowDefns.add( workflowDefnOID );
           }
           else 
           {
              MessageHandler.debug("Encountered WorkflowPage with NULL workflow definition OID");
           } 
         }  
         else if( objOID.isResolvedObjectInstanceOf( "com.valranix.alliance.component.organizer.OrganizerImpl" )) 
         {
            MessageHandler.debug( 20, "organizer.iterate over ", objRef.getObjectOID().getResolvedObjectClassName() );
            // the object reference is an organizer object, so step through
            Organizer organizer = (Organizer) objRef.getResolvedObject();      
            Collection children = organizer.values();
            Iterator itor = children.iterator();
            ObjectReference item = null;
            while (itor.hasNext()) 
            {
               item = (ObjectReference) itor.next();
               // Recursion depth follows the nesting depth of the organizers.
               traverseOrganizer(item, workflowDefns);
            }
         }
         else 
         {
            MessageHandler.debug( 20, "not a workflow or an organizer: ", objRef.getResolvedObject() );
         }
      } 
      catch (ClassNotFoundException ex) 
      {
        // Errors are logged and swallowed per reference, so one failing child does not stop the
        // traversal of its siblings.
        MessageHandler.error(ex);
      } 
      catch (java.rmi.RemoteException ex) 
      {
         MessageHandler.error(ex);
      }
   }



   /**
    *@param  in          the stream to read from
    *@throws  IOException If something goes wrong performing IO
    *@throws  ClassNotFoundException When dealing with IO stream objects
    */
   private void readObject( ObjectInputStream in )
      throws IOException, ClassNotFoundException 
  {
      in.defaultReadObject();
   }


   /**
    *@param  out          the stream to write to
    *@throws  IOException When dealing with IO stream objects   
    */
   private void writeObject( ObjectOutputStream out ) 
      throws IOException 
   {
      out.defaultWriteObject();
   }
}
