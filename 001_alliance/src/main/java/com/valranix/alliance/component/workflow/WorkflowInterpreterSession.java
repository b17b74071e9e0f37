/*
 * Tracks one workflow run as two sets of interpreter OIDs, active and inactive, kept current by
 * state-change events arriving through a listener registered on the workflow instance's accessor.
 * An interpreter moves from active to inactive when it completes, aborts or pauses at workflow
 * granularity, and interpreters cloned from a tracked one are adopted. The session counts as
 * completed once the active set is empty. Threads block in waitForStart and waitForCompletion on
 * the two sets' monitors, and the event handler notifies those monitors and runs the
 * sessionStarted and sessionCompleted hooks when either condition flips.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.WorkflowInterpreterStateChangeListenerAccessorImpl;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;
import com.valranix.alliance.service.object.OID;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

public class WorkflowInterpreterSession implements Serializable,
		WorkflowInterpreterStateChangeListener {
	static final long serialVersionUID = -5479767215770349954L;
	/**
	 * Interpreters still running; its monitor is also the one waitForStart waits on and the event
	 * handler notifies.
	 */
	protected final Set<OID<WorkflowInterpreter>> activeSet = new HashSet<OID<WorkflowInterpreter>>();
	/**
	 * Interpreters that have finished or paused at workflow granularity; its monitor serves
	 * waitForCompletion.
	 */
	protected final Set<OID<WorkflowInterpreter>> inactiveSet = new HashSet<OID<WorkflowInterpreter>>();
	/**
	 * Transient, so a deserialized session has null accessors and started false.
	 */
	protected transient Accessor remoteAccessor = null;
	protected transient Accessor localAccessor = null;
	transient boolean started = false;

	/**
	 * At least one argument must be non-null; a given instance overrides the interpreter with the
	 * instance's current one.
	 */
	protected WorkflowInterpreterSession(WorkflowInstance workflowInstance,
			WorkflowInterpreter workflowInterpreter) {
		super();
		try {
			if (workflowInstance != null) {
				workflowInterpreter = workflowInstance.getCurrentWorkflowInterpreter();
			}
			OID<WorkflowInterpreter> workflowInterpreterOID = workflowInterpreter.getOID();
			String state = workflowInterpreter.getState();
			
			// An interpreter that has already finished yields a session that is started and
			// completed at once, with no listener registered.
			if (WorkflowInterpreterStateMachine.COMPLETED_STATE.equals(state) || WorkflowInterpreterStateMachine.ABORTED_STATE.equals(state)) {
				inactiveSet.add(workflowInterpreterOID);
				started = true;
			} else {
				OID<WorkflowInstance> workflowInstanceOID = workflowInterpreter.getWorkflowInstanceOID();
				remoteAccessor = workflowInstanceOID.getObjectAccessor(WorkflowInterpreterStateChangeListenerAccessorImpl.class.getName());
				localAccessor = new WorkflowInterpreterStateChangeListenerAccessorImpl(remoteAccessor);
				localAccessor.addListener(this);
				activeSet.add(workflowInterpreterOID);
			}
		} catch (RemoteException ex) {
			// Remote failures surface as an unchecked IllegalArgumentException, with the
			// RemoteException kept as its cause.
			IllegalArgumentException ex2 = new IllegalArgumentException("Error accessing Workflow Interpreter");
			ex2.initCause(ex);
			throw ex2;
		} catch (ClassNotFoundException ex) {
			IllegalStateException ex2 = new IllegalStateException("Error registering listener with Workflow Instance");
			ex2.initCause(ex);
			throw ex2;
		}
	}

	public WorkflowInterpreterSession(WorkflowInterpreter workflowInterpreter) {
		this(null, workflowInterpreter);
	}

	public WorkflowInterpreterSession(WorkflowInstance workflowInstance) {
		this(workflowInstance, null);
	}

	public void waitForCompletion() {
		waitForCompletion(true);
	}

	/**
	 * Passing false wakes every waiter without changing any state.
	 */
	public void waitForCompletion(boolean wait) {
		synchronized (inactiveSet) {
			if (wait) {
				// Waits only once, so a notify or interrupt returns control even if the session is
				// still incomplete; callers needing certainty should recheck isCompleted().
				if (!isCompleted()) {
					try {
						inactiveSet.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			} else {
				inactiveSet.notifyAll();
			}
		}
	}

	public void waitForStart() {
		waitForStart(true);
	}

	public void waitForStart(boolean wait) {
		synchronized (activeSet) {
			if (wait) {
				if (!isStarted()) {
					try {
						activeSet.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			} else {
				activeSet.notifyAll();
			}
		}
	}

	/**
	 * Synchronized on the session, like the event handler, so the set cannot change while its OIDs
	 * are resolved through getObject.
	 */
	private synchronized Set<WorkflowInterpreter> getWorkflowInterpreters(Set<OID<WorkflowInterpreter>>interpreterOIDSet) throws RemoteException {
		Set<WorkflowInterpreter> interpreterSet = new HashSet<WorkflowInterpreter>(interpreterOIDSet.size());
		for (OID<WorkflowInterpreter> workflowInterpreterOID : interpreterOIDSet) {
			WorkflowInterpreter interp = workflowInterpreterOID.getObject();
			interpreterSet.add(interp);
		}
		return interpreterSet;
	}

	public synchronized WorkflowInstance getWorkflowInstance() throws RemoteException {
		// Any tracked interpreter leads to the same instance; returns null only when both sets are
		// empty.
		Set<OID<WorkflowInterpreter>> anySet = (!activeSet.isEmpty()) ? activeSet : inactiveSet;
		return anySet.isEmpty()? null : anySet.iterator().next().getObject().getWorkflowInstance();
	}

	public Set<WorkflowInterpreter> getActiveWorkflowInterpreters() throws RemoteException {
		return getWorkflowInterpreters(activeSet);
	}

	public Set<WorkflowInterpreter> getInactiveWorkflowInterpreters() throws RemoteException {
		return getWorkflowInterpreters(inactiveSet);
	}

	public void sessionCompleted() {
	}

	public boolean isCompleted() {
		return activeSet.isEmpty();
	}

	public void sessionStarted() {
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Snapshots started and completed first, updates the sets, then compares, so each hook and
	 * notify fires once per flip.
	 */
	public final synchronized void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent evt) {
		try {
			boolean wasStarted = isStarted();
			boolean wasCompleted = isCompleted();

			WorkflowInterpreter workflowInterpreter = evt.getWorkflowInterpreter();
			OID<WorkflowInterpreter> workflowInterpreterOID = workflowInterpreter.getOID();
			String state = evt.getNewState();
			
			if (activeSet.contains(workflowInterpreterOID)) {
				int steppingGranularity = evt.getSteppingGranularity();
				// With STEP_BY_WORKFLOW a Paused interpreter counts as finished; other
				// granularities keep a paused interpreter active.
				if ((steppingGranularity == WorkflowInterpreter.STEP_BY_WORKFLOW && WorkflowInterpreterStateMachine.PAUSED_STATE.equals(state)) ||
						WorkflowInterpreterStateMachine.COMPLETED_STATE.equals(state) ||
						WorkflowInterpreterStateMachine.ABORTED_STATE.equals(state)) {
					activeSet.remove(workflowInterpreterOID);
					inactiveSet.add(workflowInterpreterOID);
				}
				started = true;
			} else if (!inactiveSet.contains(workflowInterpreterOID)) {
				// Track interpreters cloned from one already in this session
				OID clonedFromInterpreterOID = (OID) workflowInterpreterOID.getObjectProperty("clonedFromInterpreter");
				// Example: A is active and clone B reports Running, so B joins activeSet; when A
				// completes, B keeps the session incomplete until B also finishes.
				if (activeSet.contains(clonedFromInterpreterOID) || inactiveSet.contains(clonedFromInterpreterOID)) {
					if (WorkflowInterpreterStateMachine.COMPLETED_STATE.equals(state) || WorkflowInterpreterStateMachine.ABORTED_STATE.equals(state)) {
						inactiveSet.add(workflowInterpreterOID);
					} else {
						activeSet.add(workflowInterpreterOID);
					}
					started = true;
				}
			}
			if (wasStarted != isStarted()) {
				sessionStarted();
				synchronized (activeSet) {
					activeSet.notifyAll();
				}
			}
			if (wasCompleted != isCompleted()) {
				try {
					// Detaches the session from the local accessor first, then the local accessor
					// from the remote one.
					localAccessor.removeListener(this);
					remoteAccessor.removeListener(localAccessor);
				} finally {
					// Runs in finally so waiters are woken even if removing the listeners throws.
					sessionCompleted();
					synchronized (inactiveSet) {
						inactiveSet.notifyAll();
					}
				}
			}
		} catch (RemoteException e) {
		}
	}
}
