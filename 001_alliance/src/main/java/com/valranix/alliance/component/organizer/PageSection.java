/*
 * Fully ordered organizer that also stores a default child model as a string, which can be read
 * and written remotely.
 */
package com.valranix.alliance.component.organizer;

import java.rmi.RemoteException;

public interface PageSection extends FullyOrderedOrganizer {
	
	public void setDefaultChildModel(String model) throws RemoteException;
	
	public String getDefaultChildModel() throws RemoteException;
}
