package com.valranix.alliance.service.workspace;

import com.valranix.alliance.service.storage.AllianceInput;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

/**
 * Used to reference resources either within a local
 * or remote <code>Workspace</code>.
 */
public abstract class WorkspaceResourceIDImpl<T> implements WorkspaceResourceID<T>,
                                                            Serializable
{
  //****************************************************************************
  // Object Constant Section
  //****************************************************************************
  static final long serialVersionUID = 5968000446418246822L;

  //****************************************************************************
  // Object Variable Section
  //****************************************************************************
  /**
   * The <code>Workspace</code> to which this reference points.
   */
  protected ServiceID workspaceID;

  //****************************************************************************
  // Constructor Section
  //****************************************************************************
  /**
   * Constructor.
   */
  protected WorkspaceResourceIDImpl()
  {}

  //****************************************************************************
  // Serialization Section
  //****************************************************************************

  /** readObject implementation. */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // The defaults must be read first so that the mapped ID overwrites the stored one, rather than
    // the reverse.
    in.defaultReadObject();
    // Replace the workspace ID when the input is mapping workspaces
    if (in instanceof AllianceInput)
    {
      AllianceInput ain = (AllianceInput)in;
      // Only an AllianceInput flagged as mapping changes the ID. Every resource ID read from such
      // a stream then points at the one new workspace, and other streams keep the serialized ID.
      if (ain.getInputInfo().isMappingWorkspace())
        workspaceID = ain.getInputInfo().getNewWorkspaceID();
    }
  }

  /** writeObject implementation. */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }

  //****************************************************************************
  // Public API Section
  //****************************************************************************
  /**
   * Returns the <code>ServiceID</code> of the <code>Workspace</code>
   * associated with this reference.
   *
   * @return The <code>ServiceID</code> of the <code>Workspace</code>
   * associated with this reference.
   */
  public ServiceID getObjectWorkspaceID()
  {
    return workspaceID;
  }

  /**
   * Returns the <code>Workspace</code> associated with this reference.
   *
   * @return The <code>Workspace</code> associated with this reference.
   */
  public Workspace getObjectWorkspace()
    throws RemoteException
  {
    // The workspace is resolved on every call and is not cached in this reference.
    return WorkspaceServerManager.getWorkspaceByID(workspaceID);
  }
}
