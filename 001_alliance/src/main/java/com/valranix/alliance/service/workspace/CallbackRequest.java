/*
 * Pairs a callback with its argument so the work can be queued and run later.
 */
package com.valranix.alliance.service.workspace;

public class CallbackRequest {
	private Callback fTarget;
	private Object fArg;

	public CallbackRequest(Callback c, Object arg) {
		// Rejecting null here means callback() never dereferences a null target.
		if (c == null) throw
			new IllegalArgumentException("Callback is null");
		fTarget = c;
		fArg = arg;
	}

	public String toString() {
		return "CallbackRequest(arg=" + fArg + ",callback=" + fTarget + ")";
	}

	public void callback() throws Exception {
		fTarget.executeCallback(fArg);
	}
}
