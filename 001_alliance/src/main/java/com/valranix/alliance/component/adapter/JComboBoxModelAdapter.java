/*
 * Declares the event callbacks that a combo box component adapter exposes on top of
 * ComponentAdapter: action, item and list data events. Each is declared to throw RemoteException,
 * so code calling through this interface must handle it.
 */
package com.valranix.alliance.component.adapter;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;

import javax.swing.event.ListDataEvent;

/**
 * The interface implemented in the JComboBoxModel component adapter
 */
public interface JComboBoxModelAdapter extends ComponentAdapter
{
    public void actionPerformed(ActionEvent e) throws RemoteException;

    public void itemStateChanged(ItemEvent e) throws RemoteException;

    public void intervalAdded(ListDataEvent e) throws RemoteException;

    public void intervalRemoved(ListDataEvent e) throws RemoteException;

    public void contentsChanged(ListDataEvent e) throws RemoteException;
}
