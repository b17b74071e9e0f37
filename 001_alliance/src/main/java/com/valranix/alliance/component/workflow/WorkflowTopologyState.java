/*
 * Keys a counter, starting at 1, to a fork link, with a shallow clone that copies both int fields.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.link.Link;

import java.io.Serializable;
import java.rmi.RemoteException;

public class WorkflowTopologyState implements Serializable, Cloneable {
	private static final long serialVersionUID = 9126559430533184975L;

	public static int workflowTopologyKey(Link forkLink) throws RemoteException {
		// Example: a link named split from source S gives ("split@" + S).hashCode().
		return (forkLink.getName() + '@' + forkLink.getSourceObjectOID()).hashCode();
	}
	final private int key;
	private int value = 1;	
	protected WorkflowTopologyState(final int key) {
		super();
		this.key = key;
	}

	public WorkflowTopologyState(Link forkLink) throws RemoteException {
		super();
		this.key = workflowTopologyKey(forkLink);
	}

	public int getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public WorkflowTopologyState clone() throws CloneNotSupportedException {
		return (WorkflowTopologyState) super.clone();
	}

}
