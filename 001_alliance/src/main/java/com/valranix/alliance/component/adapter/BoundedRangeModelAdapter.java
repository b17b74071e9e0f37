/*
 * Adapter contract that adds a remote-capable stateChanged callback.
 */
package com.valranix.alliance.component.adapter;

import java.rmi.RemoteException;

import javax.swing.event.ChangeEvent;

public interface BoundedRangeModelAdapter extends ComponentAdapter
{
	public void stateChanged(ChangeEvent ce)
			throws RemoteException;
}
