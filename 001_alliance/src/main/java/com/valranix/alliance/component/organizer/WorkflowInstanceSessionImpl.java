/*
 * Ties a session organizer to one workflow instance and one named interpreter inside it, and shows
 * that interpreter's current workflow as an object reference held in the organizer. Setting the
 * instance OID moves listener registrations from the old instance to the new one, but only once
 * the session has its own OID; otherwise setOID registers them later. Selecting an interpreter
 * name picks a workflow and hands it to setWorkflow, which keeps one reference per workflow OID in
 * a map. Property and state-change events from the instance are filtered by interpreter name and
 * forwarded, and removal of the instance removes the session itself. clear unregisters the
 * listeners and deletes cached references this organizer no longer holds, then runs the superclass
 * clear.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedEvent;
import com.valranix.alliance.service.object.event.ObjectManagerObjectListener;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WorkflowInstanceSessionImpl extends SingletonOrganizerImpl implements WorkflowInstanceSession,
                                           WorkflowInterpreterStateChangeListener,
  PropertyChangeListener, ObjectManagerObjectListener
{
  //~ Static fields ================================================================================

  static final long serialVersionUID= -5462095353516941370L;

  //~ Instance variables ===========================================================================

  private int versionID = 1;

  /**
   * Instance being followed; null until setWorkflowInstanceOID is given a non-null OID, and nulled
   * again by objectRemoved.
   */
  OID<WorkflowInstance> workflowInstanceOID;
  /**
   * Selected interpreter; reset to null whenever the instance changes, so getWorkflowInterpreter
   * returns null until a name is chosen again.
   */
  String workflowInterpreterName;
  /**
   * One reference per shown workflow OID, created lazily in setWorkflow and dropped to null in
   * clear.
   */
  Map<OID<Workflow>, OID<ObjectReference>>workflowOIDtoRefOIDMap= null;

  //~ Constructors =================================================================================

  public WorkflowInstanceSessionImpl() throws RemoteException
  {
    super();

  }

  //~ Methods ======================================================================================

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Field initializers do not run on deserialization, so versionID now holds the streamed value,
    // or 0 when the stream has no such field; case 0 upgrades it to 1.
    in.defaultReadObject();

    switch (versionID)
    {
      case 0 :
        versionID++;

        // Registration waits until the whole object graph has been read, since the listener needs
        // the instance to be resolvable.
        if ((workflowInstanceOID!= null) && (in instanceof AllianceInput))
        {
          AllianceInput ain= (AllianceInput)in;
          ain.getInputInfo().addAllianceInputListener(
            new AllianceInputListener() {
              public void readObjectCompleted(AllianceInputEvent e) 
              {
                try
                {
                  Accessor acc= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
                  acc.addListener(WorkflowInstanceSessionImpl.this);
                }
                catch (ObjectNotFoundException onfex)
                {
                  try
                  {
                    // The followed instance no longer exists, so the session deletes itself rather
                    // than stay orphaned.
                    getOID().removeObject();
                  }
                  catch (RemoteException rex)
                  {
                    MessageHandler.error(rex);
                  }
                }
                catch (Exception ex)
                {
                  MessageHandler.error(ex);
                }
              }
            });
        }

        break;

      default :
        break;
    }
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }


  /**
   * Assumes workflowInstanceOID is set and the name resolves to an interpreter; when that
   * interpreter has no current workflow, the instance's own workflow is returned.
   */
  public Workflow getCurrentWorkflow()
    throws RemoteException
  {
    WorkflowInstance instance= workflowInstanceOID.getObject();
    WorkflowInterpreter interp= instance.getWorkflowInterpreter(workflowInterpreterName);
    Workflow        workflow= interp.getCurrentWorkflow();

    if (workflow == null)
    {
      workflow= instance.getWorkflow();
    }

    return workflow;
  }

  public OID<WorkflowInstance> getWorkflowInstanceOID()
  {
    return workflowInstanceOID;
  }

  /**
   * Delegates to the inherited overload, naming WorkflowForInstanceSessionReferenceImpl as the
   * reference class for objects found through this session.
   */
  @Override
  public OID getObjectReferenceOIDFromOrganizer(OID objectOID)
    throws RemoteException
  {

    // Locate an existing object
    OID refOID= null;

    try
    {

      // A class or I/O error is reported, then rethrown as RemoteException.
      refOID= 
        getObjectReferenceOIDFromOrganizer(
          objectOID, 
          "com.valranix.alliance.component.organizer.WorkflowForInstanceSessionReferenceImpl");
    }
    catch (ClassNotFoundException ex)
    {
         MessageHandler.error(ex);
         throw new RemoteException("Internal error", ex);
    }
    catch (IOException ex)
    {
         MessageHandler.error(ex);
         throw new RemoteException("Internal error", ex);
    }
    
    return refOID;
  }

  public void objectRemoved(ManagedEvent evt)
  {
    // The null check makes a repeated removal event a no-op.
    if (workflowInstanceOID != null)
    {
      try
      {
        // Nulled before removal so that a later clear or event skips unregistering from the
        // removed instance.
        workflowInstanceOID= null;
       
        getOID().removeObject();
      
      }
      catch (RemoteException rex)
      {
        MessageHandler.error(rex);
      }
    }
  }
  
  @Override
  public void setOID(OID oid)
  {
    super.setOID(oid);
    
    // A null OID registers nothing; the listeners are added only once both the session OID and the
    // instance OID exist.
    if (oid != null)
    {
        if (workflowInstanceOID != null)
        {
            try
            {
              Accessor propertyAC=
                workflowInstanceOID.getObjectPropertyAccessor();
              propertyAC.addListener(this);
              
              Accessor acc= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.WorkflowInterpreterStateChangeListenerAccessorImpl");
              acc.addListener(this);
              
              Accessor wfiAC= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
              wfiAC.addListener(this);
            }
            catch (RemoteException  rex)        
            {
              MessageHandler.error(rex);
            }
            catch (ClassNotFoundException cnfex)        
            {
              MessageHandler.error(cnfex);
            }
        }        
    }    
  }
  
  public void setWorkflowInstanceOID(OID<WorkflowInstance> workflowInstanceOID)
    throws RemoteException
  {
    try
    {

      OID<WorkflowInstance> oldWorkflowInstanceOID= this.workflowInstanceOID;
      // Acts only on a non-null OID that differs from the current one; null or the same OID
      // changes no state, though the property change is still fired below.
      if (
        (workflowInstanceOID != null)
          && (
          (this.workflowInstanceOID == null)
            || !this.workflowInstanceOID.equals(workflowInstanceOID))
      )
      {
        if (this.workflowInstanceOID != null)
        {
          try
          {
            Accessor acc= this.workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.WorkflowInterpreterStateChangeListenerAccessorImpl");
            acc.removeListener(this);
            
    
            Accessor wfiAC= this.workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
            wfiAC.removeListener(this);
          }
          catch (ObjectNotFoundException onfex)
          {
            MessageHandler.error(onfex);
          }
          catch (ClassNotFoundException cnfex)
          {
            MessageHandler.error(cnfex);
          }
          
          // This removal sits outside the inner try, so a failure here propagates to the caller.
          Accessor propertyAC=
            this.workflowInstanceOID.getObjectPropertyAccessor();
          propertyAC.removeListener(this);
        }

        this.workflowInstanceOID= workflowInstanceOID;
        // The old name belonged to the previous instance and may not exist in the new one.
        this.workflowInterpreterName= null;
        OID oid= getOID();
        // Without its own OID the session registers nothing yet; setOID does it when the OID is
        // assigned.
        if (oid != null)
        {
          try
          {
            Accessor cursorAC= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.WorkflowInterpreterStateChangeListenerAccessorImpl");
            cursorAC.addListener(this);

            Accessor wfiAC= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
            wfiAC.addListener(this);
          }
          catch (ClassNotFoundException cnfex)
          {
            MessageHandler.error(cnfex);
          }
          
          Accessor propertyAC=
            workflowInstanceOID.getObjectPropertyAccessor();
          propertyAC.addListener(this);
        }
      }

      firePropertyChange(
        "workflowInstanceOID", oldWorkflowInstanceOID, workflowInstanceOID);
    }
    catch (ClassCastException ex)
    {
      // A wrongly typed OID surfacing as ClassCastException is reported as a bad argument.
      throw new IllegalArgumentException("Not a WorkflowInstance");
    }
  }

  public String getWorkflowInterpreterName()
  {
    return workflowInterpreterName;
  }

  public WorkflowInterpreter getWorkflowInterpreter()
    throws RemoteException
  {
    WorkflowInterpreter  workflowInterpreter= null;
    if((workflowInterpreterName != null)&& (workflowInstanceOID!=null))
    {
        WorkflowInstance workflowInstance= workflowInstanceOID.getObject();
        workflowInterpreter = workflowInstance.getWorkflowInterpreter(workflowInterpreterName);
    }
    return workflowInterpreter;
  }

  public WorkflowInterpreter getWorkflowInterpreterByName(String workflowInterpreterName)
    throws RemoteException
  {
    WorkflowInterpreter  workflowInterpreter= null;
    if((workflowInterpreterName != null)&& (workflowInstanceOID!=null))
    {
        WorkflowInstance workflowInstance= workflowInstanceOID.getObject();
        workflowInterpreter = workflowInstance.getWorkflowInterpreter(workflowInterpreterName);
    }
    return workflowInterpreter;
  }

  public void setWorkflowInterpreterName(String workflowInterpreterName)
    throws RemoteException
  {
    if (workflowInstanceOID == null)
    {
      throw new IllegalStateException("Workflow instance OID not set.");
    }
    
    // Reselecting the current name returns early and fires no event.
    if (workflowInterpreterName.equals(this.workflowInterpreterName)){
        return;
    }

    try
    {
      WorkflowInstance  workflowInstance= workflowInstanceOID.getObject();
      WorkflowInterpreter workflowInterpreter = workflowInstance.getWorkflowInterpreter(workflowInterpreterName);

      if (workflowInterpreter == null)
      {
        // The name is validated before any state changes, so a bad name leaves the session as it
        // was.
        throw new IllegalArgumentException("Workflow interpreter not found");
      }

      String  oldWorkflowInterpreterName= this.workflowInterpreterName;
      this.workflowInterpreterName= workflowInterpreterName;

      Workflow workflow = null;
      String workflowInterpreterState = workflowInterpreter.getState();   
      String workflowInstanceState = workflowInstance.getState();   
      // Example: instance "Active" with interpreter "Running" leaves workflow null, so the
      // instance's own workflow is shown; instance "Active" with interpreter "Suspended" shows the
      // interpreter's current workflow, falling back to the instance's if that is null.
      if(!"Active".equals(workflowInstanceState)
        || !"Running".equals(workflowInterpreterState))        
      {
        workflow= workflowInterpreter.getCurrentWorkflow();
      }

      if(workflow == null)
      {
        workflow= workflowInstance.getWorkflow();
      }
      setWorkflow(workflow);

      firePropertyChange(
          "workflowInterpreterName", oldWorkflowInterpreterName,
          workflowInterpreterName);
    }
    catch (ClassCastException ex)
    {
      throw new IllegalArgumentException(
        "Not a WorkflowInterpreter");
    }
  }
  
/**
 *  Display a new Workflow
 */  
  protected void setWorkflow(Workflow workflow)
  {
        
    try
    {
        OID<ObjectReference> workflowRefOID = null; 
        // Lazily created because the map starts null and clear resets it to null.
        if (workflowOIDtoRefOIDMap == null)
        {
            workflowOIDtoRefOIDMap = new HashMap<OID<Workflow>, OID<ObjectReference>>();
        }

        OID<Workflow> workflowOID = workflow.getOID();

        workflowRefOID = workflowOIDtoRefOIDMap.get( workflowOID );
        if(workflowRefOID == null)
        {
            // First time this workflow is shown: a new reference is made and tagged with this
            // session and the instance, then cached and added, so later calls reuse it.
            workflowRefOID = getObjectReferenceFromObject(workflowOID).getOID();
            workflowRefOID.setObjectProperty("workflowInstanceSession", getOID() );
            workflowRefOID.setObjectProperty("workflowInstance",workflowInstanceOID);
    
            workflowOIDtoRefOIDMap.put(workflowOID, workflowRefOID);
                    
            add(workflowRefOID);
        }    
        
        // A known reference that is no longer in this organizer is pointed at
        // this instance again and re-added.
        else if (!contains(workflowRefOID))
        {
            workflowRefOID.setObjectProperty("workflowInstance",workflowInstanceOID);
            add(workflowRefOID);
        }
    }
    catch (RemoteException ex)
    {
      MessageHandler.error(ex);
    }
  }  

  /**
   * Forward property changes of the workflow instance and the current interpreter
   */
  public void propertyChange(PropertyChangeEvent pce)
  {
    try
    {
      Object source= pce.getSource();

      /* Ignore changes to properties in uninteresting objects */
      if (source instanceof WorkflowInterpreter)
      {
        WorkflowInterpreter eventWorkflowInterpreter= (WorkflowInterpreter)source;
        String eventWorkflowInterpreterName= eventWorkflowInterpreter.getName();

        // The == test covers both names being null; otherwise equals decides, e.g. event "main"
        // against selected "main" forwards the event, against null it does not.
        if (
          (eventWorkflowInterpreterName == workflowInterpreterName)
            || ((eventWorkflowInterpreterName != null)
              && eventWorkflowInterpreterName.equals(workflowInterpreterName))
        )
        {
          firePropertyChange(pce);
        }
      }
      else if (source instanceof WorkflowInstance)
      {
          // Every property change of the instance itself is forwarded, unfiltered.
          firePropertyChange(pce);
      }
    }
    catch (RemoteException rex)
    {
      MessageHandler.error(rex);
    }
  }

   public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent sce)
    throws RemoteException
  {
    try
    {
    WorkflowInterpreter eventWorkflowInterpreter= sce.getWorkflowInterpreter();
    String eventWorkflowInterpreterName= eventWorkflowInterpreter.getName();

    // Events from other interpreters of the same instance are ignored.
    if (eventWorkflowInterpreterName.equals(workflowInterpreterName))
    {
        String eventWorkflowInterpreterState= sce.getNewState();
        // While the interpreter is Running the shown workflow is left as it is; any other state
        // shows its current workflow, if it has one.
        if (!"Running".equals(eventWorkflowInterpreterState))        
        {
            Workflow newWorkflow = eventWorkflowInterpreter.getCurrentWorkflow();
            // A null current workflow keeps the workflow that is already shown.
            if (newWorkflow != null)
            {
              setWorkflow(newWorkflow);
            }
        }
    }
    }
    catch (RemoteException ex)
    {
      MessageHandler.error(ex);
    }
  } 
  
  @Override
  public void clear()
  {
    // Unregisters the three listeners added in setOID or setWorkflowInstanceOID; an
    // ObjectNotFoundException is ignored because the instance is already gone.
    if (workflowInstanceOID != null)
    {
      try
      {
        Accessor propertyAC=
          workflowInstanceOID.getObjectPropertyAccessor();
        propertyAC.removeListener(this);
        
        Accessor cursorAC= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.WorkflowInterpreterStateChangeListenerAccessorImpl");
        cursorAC.removeListener(this);
        
        
        Accessor wfiAC= workflowInstanceOID.getObjectAccessor("com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
        wfiAC.removeListener(this);
      }
      catch (ObjectNotFoundException  rex)
      {
      }      
      catch (RemoteException  rex)
      {
        MessageHandler.error(rex);
      }      
      catch (ClassNotFoundException cnfex)
      {
        MessageHandler.error(cnfex);
      }
    }
      
    if (workflowOIDtoRefOIDMap != null)
    {
      ViewManager vm=  null;
      LinkManager lm=  null;

      // Each cached reference is handled on its own; an error on one is reported and the loop
      // continues with the next.
      for(OID<ObjectReference> workflowRefOID : workflowOIDtoRefOIDMap.values())
      {
        try                
        {
          // References still held in this organizer are kept; others lose their views, their links
          // and then the reference object itself.
          if(!containsObject(workflowRefOID))
          {
              // Managers are looked up once, and only if some reference actually needs removal.
              if (vm == null)
              {
                vm = getWorkspace().getViewManager();
              }
              vm.removeViews(workflowRefOID);
              
              if (lm == null)
              {
                lm = getWorkspace().getLinkManager();
              }
              Set linkOIDs = lm.getLinks(workflowRefOID);
              removeAllObjects(linkOIDs);
            
              workflowRefOID.removeObject();
          }
        }
        catch (Exception e)
        {
          MessageHandler.error(e);
        }
        
      }
      // Dropping the map makes setWorkflow build fresh references after a clear.
      workflowOIDtoRefOIDMap = null;
    }
    // Runs last, after the session's own listeners and references are gone.
    super.clear();
  }
  
  /**
   * Removes the reference from bcs directly and marks the organizer modified only when it was
   * present; the cached map entry stays, so setWorkflow's contains check re-adds it later.
   */
  @Override
  public boolean removeObjectReferenceFromOrganizer(ObjectReference refObject)
    throws RemoteException
    {
      if (refObject == null)
      {
        throw new IllegalArgumentException("Trying to remove null object reference");
      }      
      if (bcs.contains(refObject))
      {
        bcs.remove(refObject);
        markModified();
        return true;
      }
      return false;
    }
}
