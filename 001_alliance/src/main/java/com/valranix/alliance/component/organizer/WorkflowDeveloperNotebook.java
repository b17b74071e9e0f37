package com.valranix.alliance.component.organizer;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Workflow developer notebook: a tabbed notebook holding workflow sections.
 */
public interface WorkflowDeveloperNotebook extends TabbedNotebook {


  /**
   *  Gets the OIDs of the workflow definitions found in this notebook.
   *
   *@return                             a collection of workflow OIDs.
   * @exception  RemoteException             Allow RMI Exceptions
   */
  Collection getWorkflowOIDs()
       throws RemoteException;
}
