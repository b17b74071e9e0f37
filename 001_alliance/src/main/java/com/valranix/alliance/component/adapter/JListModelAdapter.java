/*
 * Declares the callbacks that a list component adapter exposes on top of ComponentAdapter: list
 * data changes for added, removed or changed intervals, and selection changes. Each is declared to
 * throw RemoteException.
 */
package com.valranix.alliance.component.adapter;

import java.rmi.RemoteException;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;

/**
 * The interface implemented in the JListModel component adapter
 */
public interface JListModelAdapter extends ComponentAdapter
{
    public void intervalAdded(ListDataEvent e) throws RemoteException;

    public void intervalRemoved(ListDataEvent e) throws RemoteException;

    public void contentsChanged(ListDataEvent e) throws RemoteException;

    public void valueChanged(ListSelectionEvent e) throws RemoteException;
}
