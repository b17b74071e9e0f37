/*
 * Holds one interpreter's current state and allows only a fixed set of named transitions, each
 * leaving exactly one state for one target. Every transition method goes through transition, which
 * checks the current state, stores the new one and then reports the change to the owning
 * interpreter as a state-change event. setCurrentState bypasses the check and sends no event.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

public class WorkflowInterpreterStateMachine implements Serializable {
	static final long serialVersionUID = 5935609014970290790L;

	/**
	 * Initial state; init is the only transition that leaves it.
	 */
	public static final String ZERO_STATE = "";
	public static final String READY_STATE = "Ready";
	public static final String RUNNING_STATE = "Running";
	public static final String PAUSED_STATE = "Paused";
	public static final String STOPPED_STATE = "Stopped";
	public static final String ABORTED_STATE = "Aborted";
	public static final String COMPLETED_STATE = "Completed";

	protected String currentState = ZERO_STATE;
	protected WorkflowInterpreter interpreter;

	/**
	 * A NullPointerException thrown while reading fields is reported through MessageHandler.error,
	 * so the read is not failed.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			in.defaultReadObject();
		} catch (NullPointerException ex) {
			MessageHandler.error(ex);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	public WorkflowInterpreterStateMachine() {
	}

	public WorkflowInterpreterStateMachine(WorkflowInterpreter interpreter) {
		this.interpreter = interpreter;
	}

	public void setCurrentState(String state) {
		currentState = state;
	}

	public String getCurrentState() {
		return currentState;
	}

	/**
	 * Example: startRunning while Paused throws "From state must be 'Ready' instead of 'Paused'
	 * for transition 'startRunning'"; a null validOldState is always rejected.
	 */
	protected void transition(final String transitionName,
			final String validOldState, final String newState) {
		if (validOldState == null || !validOldState.equals(currentState)) {
			throw new IllegalStateException("From state must be '"
					+ validOldState + "' instead of '" + currentState
					+ "' for transition '" + transitionName + "'");
		}
		final String oldState = currentState;
		// The state is stored before the event is fired, so listeners calling getCurrentState see
		// the new state.
		currentState = newState;
		fireStateChange(oldState, newState);
	}

	public void init() {
		transition("init", ZERO_STATE, READY_STATE);
	}

	public void startRunning() {
		transition("startRunning", READY_STATE, RUNNING_STATE);
	}

	public void pauseReady() {
		transition("pauseReady", READY_STATE, PAUSED_STATE);
	}

	public void pauseStopped() {
		transition("pauseStopped", STOPPED_STATE, PAUSED_STATE);
	}

	public void abortReady() {
		transition("abortReady", READY_STATE, ABORTED_STATE);
	}

	public void abortStopped() {
		transition("abortStopped", STOPPED_STATE, ABORTED_STATE);
	}

	public void pauseRunning() {
		// The transition name reported in errors is "pause", not the method name.
		transition("pause", RUNNING_STATE, PAUSED_STATE);
	}

	public void resumePaused() {
		transition("resumePaused", PAUSED_STATE, RUNNING_STATE);
	}

	public void resumeStopped() {
		transition("resumeStopped", STOPPED_STATE, RUNNING_STATE);
	}

	public void completeStopped() {
		transition("completeStopped", STOPPED_STATE, COMPLETED_STATE);
	}

	public void restartStopped() {
		transition("restartStopped", STOPPED_STATE, READY_STATE);
	}

	public void restartAborted() {
		transition("restartAborted", ABORTED_STATE, READY_STATE);
	}

	public void restartCompleted() {
		transition("restartCompleted", COMPLETED_STATE, READY_STATE);
	}

	/**
	 * The only way out of Completed apart from restartCompleted, and it leads to Stopped rather
	 * than Ready.
	 */
	public void reviveToStopped() {
		transition("reviveToStopped", COMPLETED_STATE, STOPPED_STATE);
	}

	public void stopRunning() {
		transition("stopRunning", RUNNING_STATE, STOPPED_STATE);
	}

	public void stopPaused() {
		transition("stopPaused", PAUSED_STATE, STOPPED_STATE);
	}

	public void stopAborted() {
		transition("stopAborted", ABORTED_STATE, STOPPED_STATE);
	}

	public void stopReady() {
		transition("stopReady", READY_STATE, STOPPED_STATE);
	}

	/**
	 * Does nothing when no interpreter is attached, as after the no-arg constructor; a
	 * RemoteException is logged, and the state change still stands.
	 */
	public void fireStateChange(String oldState, String newState) {
		try {
			if (interpreter != null) {
				WorkflowInterpreterStateChangeEvent event = new WorkflowInterpreterStateChangeEvent(
						interpreter, oldState, newState);
				interpreter.workflowInterpreterStateChanged(event);
			}
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

}
