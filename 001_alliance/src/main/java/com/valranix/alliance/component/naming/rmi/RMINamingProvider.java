package com.valranix.alliance.component.naming.rmi;

import com.valranix.alliance.component.naming.NamingProvider;

import java.rmi.Remote;

public interface RMINamingProvider extends NamingProvider, Remote {
	
}
