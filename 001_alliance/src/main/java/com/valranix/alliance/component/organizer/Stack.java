/*
 * Fully ordered organizer with push, pop, peek, empty and search operations named after
 * java.util.Stack, each able to throw RemoteException.
 */
package com.valranix.alliance.component.organizer;

import java.rmi.RemoteException;

public interface Stack extends FullyOrderedOrganizer {

	public Object push(Object item) throws RemoteException;
	
	public Object pop() throws RemoteException;
	
	public Object peek() throws RemoteException;
	
	public boolean empty() throws RemoteException;
	
	public int search(Object o) throws RemoteException;
}
