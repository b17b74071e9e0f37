/*
 * Supplies notifier threads with work, blocking until a request is ready.
 */
package com.valranix.alliance.service.workspace;

public interface NotifierListener {
	CallbackRequest waitForCallbackRequest(Notifier n) throws InterruptedException;
}
