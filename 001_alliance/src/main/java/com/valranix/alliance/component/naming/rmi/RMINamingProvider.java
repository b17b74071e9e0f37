/*
 * Joins the naming provider contract with Remote so RMI can export it.
 */
package com.valranix.alliance.component.naming.rmi;

import org.apache.avalon.excalibur.naming.NamingProvider;

import java.rmi.Remote;

public interface RMINamingProvider extends NamingProvider, Remote {
	
}
