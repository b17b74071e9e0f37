package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.ManagedObject;

import java.rmi.RemoteException;

/**
 * A GraphNode specifies the interface implemented by managed objects that are to
 * be managed along with other graph nodes in graph organizer.
 * 
 */
public interface GraphNode extends ManagedObject 
{
    /**
     * Gets the label of this node.
     */
    public String getLabel()
    throws RemoteException;

    /**
     * Sets the label of this node.
     */
    public void setLabel(String label)
    throws RemoteException;
}
