/*
 * A unit of deferred work that receives one argument and may throw any Exception.
 */
package com.valranix.alliance.service.workspace;

public interface Callback {
	void executeCallback(Object arg) throws Exception;
}
