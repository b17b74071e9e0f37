/*
 * Holds one running copy of a workflow definition, keeping a name-keyed map of interpreter OIDs
 * and deriving an Active/Inactive state from how many interpreters are currently running.
 * Interpreters enter the map through addWorkflowInterpreter, where the first OID added becomes the
 * default; getInterpreterMap creates an initial interpreter on demand while no default exists.
 * start and debug run that default interpreter, while abort, passivate, activate and clear fan out
 * to every mapped interpreter. As listener to its interpreters, the instance relays their state,
 * cursor and activity events to its own listeners and keeps the shared counter
 * activeWorkflowInterpreters, which getState, isActive, waitForCompletion and isAborted read.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceListener;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Listens to its own interpreters and re-fires each event to the listeners registered here, so
 * observers only need to attach to the instance.
 */
public class WorkflowInstanceImpl extends ManagedObjectImpl implements
		WorkflowInstance, WorkflowInterpreterStateChangeListener,
		WorkflowInterpreterCursorChangeListener, WorkflowActivityListener,
		PropertyChangeListener {

	static final long serialVersionUID = -6494082015473148647L;

    /**
     * Serialized format marker checked by readObject; field initializers do not run on
     * deserialization, so a stream that lacks this field yields 0 and takes the migration path.
     */
    private int versionID = 1;

	/**
	 * Refers to the workflow definition by OID; getWorkflow resolves it and returns null when it
	 * is unset or lookup fails remotely.
	 */
	protected OID<Workflow> workflowOID;
	/**
	 * Interpreter name to OID; names are made unique by addWorkflowInterpreter and are matched
	 * against thread names by getCurrentWorkflowInterpreter.
	 */
	protected Map<String, OID<WorkflowInterpreter>> interpreters = new HashMap<>();
	/**
	 * First interpreter ever added; used by start, debug and as the fallback in
	 * getCurrentWorkflowInterpreter, and reset only by clear.
	 */
	protected OID<WorkflowInterpreter> defaultInterpreterOID;
	/**
	 * Legacy per-context property maps, moved into the object manager by readObject and nulled
	 * there.
	 */
	protected Map propertyLists;
	/**
	 * Running interpreter count maintained by workflowInterpreterStateChanged; zero means the
	 * instance reports "Inactive".
	 */
	protected int activeWorkflowInterpreters = 0;
	protected boolean processingBreakPoints = false;
	protected EventListenerList listenerList = new EventListenerList();

	protected transient boolean copyWorkflowProperties = false;
	/**
	 * Set only for the duration of abort so state callbacks caused by that abort do not start a
	 * second one.
	 */
	protected transient boolean aborting = false;

	public WorkflowInstanceImpl() throws RemoteException {

	}

	public WorkflowInstanceImpl(Workflow workflow) throws RemoteException {
		workflowOID = workflow == null ? null : workflow.getOID();
	}

	private void readObject(ObjectInputStream ois)
		throws IOException, ClassNotFoundException{

		// Reads the serialized fields first so versionID holds the stored value before the switch
		// checks it.
		ois.defaultReadObject();
		switch(versionID){
			// Version 0 deliberately falls through into case 1 after migrating, so each upgrade
			// step runs in order and ends at the current version.
			case 0:
				versionID++;

				OID thisOID = getOID();

				// insert propertyLists into OM
				Iterator itr = propertyLists.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry entry = (Map.Entry)itr.next();
					Object context = entry.getKey();
					Map contextMap = (Map)entry.getValue();
					// Empty or null context maps are skipped, so only contexts that actually carry
					// properties get written to the OID.
					if(contextMap != null && (!contextMap.isEmpty())){
						thisOID.setObjectProperties(context, contextMap);
					}
				}

				// Dropped after migration so the properties now live only on the OID and are not
				// serialized again.
				propertyLists = null;
			case 1:
				// current version
		}
	}

    private void writeObject(ObjectOutputStream oos) throws IOException{
		oos.defaultWriteObject();
	}

	@Override
	public void setOID(OID oid){
		super.setOID(oid);
		// Descriptors are copied only once the instance has its own OID and knows its workflow,
		// and only if the workflow asks for it; setWorkflow applies the same condition.
		if(oid != null && workflowOID != null){
			try{
				Workflow workflow = workflowOID.getObject();
				if(workflow.getCopyPropertiesToInstance()){
					Map workflowApdMap = workflowOID.getObjectAlliancePropertyDescriptors();
					setAlliancePropertyDescriptors(workflowApdMap);
				}
			}catch(RemoteException ex){
				MessageHandler.error(ex);
			}
		}
	}

	public boolean isProcessingBreakPoints(){
		return(processingBreakPoints);
	}

	public void setProcessingBreakPoints(boolean processingBreakPoints){
		boolean oldProcessingBreakPoints = this.processingBreakPoints;
		this.processingBreakPoints = processingBreakPoints;
		// Notifies property listeners with old and new values; the change event is sent even when
		// the value is unchanged.
		firePropertyChange("processingBreakPoints",
			oldProcessingBreakPoints, processingBreakPoints);
	}

	public String getName() throws RemoteException{
		String name = null;
		// Without a workspace there is no manager, so the name is null rather than an error.
		WorkflowManager wm = getWorkflowManager();
		if(wm != null){
			OID<WorkflowInstance> workflowInstanceOID = getOID();
			name = wm.getWorkflowInstanceName(workflowInstanceOID);
		}

		return(name);
	}

	public void setName(String name) throws RemoteException{
		WorkflowManager wm = getWorkflowManager();
		OID<WorkflowInstance> workflowInstanceOID = getOID();
		wm.setWorkflowInstanceName(name, workflowInstanceOID);
	}

	public OID getWorkflowOID(){
		return(workflowOID);
	}

	public Workflow getWorkflow(){
		try{
			return(workflowOID == null
				? null : workflowOID.getObject());
		}catch(RemoteException ex){
			MessageHandler.error(ex);
			return(null);
		}
	}

	public void setWorkflow(Workflow workflow){
		try{
			// Captures the previous workflow before the OID is replaced so the change event can
			// report both.
			Workflow oldWorkflow = getWorkflow();
			workflowOID = workflow == null ? null : workflow.getOID();
			if(getOID() != null && workflowOID != null
					&& workflow.getCopyPropertiesToInstance()){
				Map workflowApdMap = workflowOID.getObjectAlliancePropertyDescriptors();
				setAlliancePropertyDescriptors(workflowApdMap);
			}
			firePropertyChange("workflow", oldWorkflow, workflow);
		}catch(RemoteException ex){
			MessageHandler.error(ex);
		}
	}

	public synchronized Map<String, OID<WorkflowInterpreter>> getInterpreterMap(){
		// if no interpreters exist, create a default one now
		try{
			// A null default means no interpreter has been added yet; the new one is only
			// registered with the object manager here, and the map is filled through
			// addWorkflowInterpreter.
			if(defaultInterpreterOID == null){
				WorkflowInterpreter interpreter =
					new WorkflowInterpreterImpl(this, "InitialWorkflowInterpreter");
				getWorkspace().getObjectManager().addObject(interpreter);
			}
		}catch(RemoteException ex){
			MessageHandler.error(ex);
		}

		return(interpreters);
	}

	public WorkflowInterpreter getCurrentWorkflowInterpreter(){
		try{
			// if only one interpreter exists, return it
			if(getInterpreterMap().size() == 1){
				OID<WorkflowInterpreter> workflowInterpreterOID =
					getInterpreterMap().values().iterator().next();
				WorkflowInterpreter interpreter = workflowInterpreterOID.getObject();
				return(interpreter);
			}

			// otherwise, use the current thread name as the interpreter name
			String threadName = Thread.currentThread().getName();
			if(threadName == null){
				throw(new IllegalStateException(
					"The current thread does not have a name"));
			}

			WorkflowInterpreter workflowInterpreter = null;
			OID<WorkflowInterpreter> workflowInterpreterOID =
				getInterpreterMap().get(threadName);
			// Falls back to the default interpreter only while it is still in the map; otherwise
			// null is returned for an unknown thread.
			if(workflowInterpreterOID != null){
				workflowInterpreter = workflowInterpreterOID.getObject();
			}else if(interpreters.containsValue(defaultInterpreterOID)){
				workflowInterpreter = defaultInterpreterOID.getObject();
            }

			return(workflowInterpreter);
		}catch(RemoteException ex){
			MessageHandler.error(ex);
			return(null);
        }
	}

	public WorkflowInterpreter getWorkflowInterpreter(String threadName){
		try{
			OID workflowInterpreterOID = getInterpreterMap().get(threadName);
			return(workflowInterpreterOID == null
				? null : (WorkflowInterpreter)workflowInterpreterOID.getObject());
		}catch(RemoteException ex){
			MessageHandler.error(ex);
			return(null);
		}
	}

	@Override
	/** @see WorkflowInstance.getWorkflowInterpreterName */
	public String getWorkflowInterpreterName(OID<WorkflowInterpreter> interpreterOID){
		String interpreterName = null;
		// Reverse lookup by OID; returns the first matching name in map iteration order, or null
		// when no entry holds that OID.
		if (interpreterOID != null && interpreters != null) {
			Iterator<Map.Entry<String, OID<WorkflowInterpreter>>>
				iterator = interpreters.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, OID<WorkflowInterpreter>> entry = iterator.next();
				String key = entry.getKey();
				OID<WorkflowInterpreter> value = entry.getValue();
				if (interpreterOID.equals(value)) {
					interpreterName = key;
					break;
				}
			}
		}

		return interpreterName;
	}

	/**
	 * @see WorkflowInstance.getWorkflowInterpreters()
	 */
	public Collection<WorkflowInterpreter> getWorkflowInterpreters(){
		Collection<OID<WorkflowInterpreter>> interpreterOIDs = getInterpreterMap().values();
		// Interpreters whose lookup fails remotely are logged and left out, so the result may be
		// shorter than the map.
		Collection<WorkflowInterpreter> rinterpreters = new Vector<>(interpreterOIDs.size());
		for(OID<WorkflowInterpreter> interpreterOID : interpreterOIDs){
			try{
				WorkflowInterpreter interpreter = interpreterOID.getObject();
				rinterpreters.add(interpreter);
			}catch(RemoteException ex){
				MessageHandler.error(ex);
			}
		}

		return(rinterpreters);
	}

	/** @see WorkflowInstance.getInterpreterNames() */
	@Override
	public Collection<String> getInterpreterNames(){
		Collection<String> keys;
		synchronized(interpreters){
			// Copies the keys under the map lock so callers get a snapshot that later additions or
			// removals cannot change.
			keys = new HashSet<>(interpreters.keySet());
		}
		return(keys);
	}

	@Override
	/** @see WorkflowInstance.addWorkflowInterpreter */
	public String addWorkflowInterpreter(WorkflowInterpreter interpreter)
		throws RemoteException{
		String namePattern = interpreter.getNamePattern();
		if (namePattern == null) {
			throw(new IllegalStateException(
				"Cannot add interpreter with no name"));
		}

		// Uniqueness check and insertion share one lock so two interpreters cannot claim the same
		// name.
		synchronized (interpreters) {
			String testKey = namePattern;
			int count = 1;
			// Appends an increasing suffix until free, e.g. with "Main" and "Main_1" taken, "Main"
			// fails, "Main_1" fails, then "Main_2" is chosen and returned.
			while (interpreters.containsKey(testKey)) {
				testKey = namePattern + "_" + String.valueOf(count);
				count++;
			}

			namePattern = testKey;
			OID<WorkflowInterpreter> interpreterOID = interpreter.getOID();
			interpreters.put(namePattern, interpreterOID);
			if (defaultInterpreterOID == null) {
				defaultInterpreterOID = interpreterOID;
			}

		}
		// Listeners are notified outside the lock, after the interpreter is already visible in the
		// map.
		fireWorkflowInterpreterAdded(interpreter);

		return namePattern;
	}

	@Override
	/** @see WorkflowInstance.removeWorkflowInterpreter */
	public void removeWorkflowInterpreter(String threadName)
		throws RemoteException {
		synchronized (interpreters) {
			OID removedInterpreterOID = interpreters.remove(threadName);
			WorkflowInterpreter removedInterpreter = (WorkflowInterpreter)
				removedInterpreterOID.getObject();
			fireWorkflowInterpreterRemoved(removedInterpreter);
		}
	}

    @Override
    /** @see WorkflowInstance.removeCurrentWorkflowInterpreter */
    public void removeCurrentWorkflowInterpreter()
        throws RemoteException{

        // Removes the interpreter registered under the calling thread's name, matching how
        // getCurrentWorkflowInterpreter looks interpreters up.
        String threadName = Thread.currentThread().getName();
        removeWorkflowInterpreter(threadName);
    }

	@Override
	/** @see WorkflowInstance.checkTopology */
	public void checkTopology()
		throws RemoteException, WorkflowTopologyCheckException{

		Workflow workflow = this.workflowOID.getObject();
		if (workflow == null) {
			MessageHandler.error("Cannot get a workflow definition to check "
				+ "(OID=" + this.workflowOID + ")");
			return;
		}

		// Topology is checked only when the workflow enables runtime checking; otherwise the call
		// returns without any check.
		if (!workflow.getRuntimeCheckingMode()){
			return;
		}

		// The strict flag from the workflow decides how severe the check is; only error messages
		// in the returned reason cause a throw.
		WorkflowExceptionReason reason =
			workflow.checkTopology(null, workflow.getStrictMode());

		if(reason.hasErrorMessages()){
			throw(new WorkflowTopologyCheckException(reason));
		}

	}

	public void start() throws WorkflowTopologyCheckException{
		WorkflowInterpreter workflowInterpreter = null;
		try{
			// Called for its side effect of creating the initial interpreter when none exists yet.
			getInterpreterMap();
			workflowInterpreter = defaultInterpreterOID == null
				? null : defaultInterpreterOID.getObject();
			if(workflowInterpreter != null){
				// Order matters: the interpreter is initialised before the topology check and runs
				// only if the check passes.
				workflowInterpreter.init();
				checkTopology();
				workflowInterpreter.start();
			}
		}catch(WorkflowTopologyCheckException ex){
			if(workflowInterpreter != null){
				try{
					workflowInterpreter.abort(ex.getReason());
				}catch(RemoteException ex2){
					throw(ex);
				}
			}
		}catch(RemoteException e) {
			MessageHandler.error(e);
		}
	}

	public void debug() throws WorkflowTopologyCheckException {
		WorkflowInterpreter workflowInterpreter = null;
		try{
			getInterpreterMap();
			workflowInterpreter = defaultInterpreterOID == null
				? null : defaultInterpreterOID.getObject();
			if(workflowInterpreter != null){
				// Same sequence as start, but the interpreter is left paused and ready instead of
				// running.
				workflowInterpreter.init();
				checkTopology();
				workflowInterpreter.pauseReady();
			}
		}catch(WorkflowTopologyCheckException ex){
			if(workflowInterpreter != null){
				try{
					workflowInterpreter.abort(ex.getReason());
				}catch(RemoteException ex2){
					throw(ex);
				}
			}
		}catch(RemoteException e) {
			MessageHandler.error(e);
		}
	}

	public void stop(){
		String name = "(Unknown)";
		try{
			name = getName();
		}catch(RemoteException e){
			// ignore and default to 'unknown'
		}
		// Stopping is an abort with a message naming the instance, or "(Unknown)" when the name
		// cannot be fetched.
		abort("Stopped by workflow instance (" + name + ")");
	}

	public void passivate(){
		if(interpreters != null){

			// Asks each interpreter to passivate; a remote failure on one is logged and the rest
			// still run.
			Iterator itr = interpreters.values().iterator();
			while(itr.hasNext()){
				try{
					OID interpreterOID = (OID)itr.next();
					WorkflowInterpreter interpreter = (WorkflowInterpreter)interpreterOID.getObject();
					interpreter.passivate();
				}catch(RemoteException ex){
					MessageHandler.error(ex);
				}
			}
		}
	}

	public void abort(String reasonMessage){
		WorkflowExceptionReason reason = null;
		// A null message yields a null reason, so interpreters are aborted without any error
		// message.
		if(reasonMessage != null){
			reason = new WorkflowExceptionReason();
			String workflowName = "<unknown>";
			try{
				workflowName = getWorkflow().getName();
			}catch(Exception e) {

			}
			reason.addErrorMessage(workflowName, reasonMessage);
		}
		aborting = true; // prevent workflowInterpreterStateChanged()
						 // from calling abort() too

		Iterator itr = interpreters.entrySet().iterator();
		while(itr.hasNext()){
			try{
				Map.Entry entry = (Map.Entry)itr.next();
				OID interpreterOID = (OID)entry.getValue();
				WorkflowInterpreter interpreter =
					(WorkflowInterpreter)interpreterOID.getObject();
				// Each interpreter's abort can call back into workflowInterpreterStateChanged,
				// which checks the aborting flag.
				interpreter.abort(reason);
			}catch(IllegalStateException ex){
				// ignore
			}catch(RemoteException ex){
				MessageHandler.error(ex);
			}
		}

		aborting = false;
	}

	public void activate(){
		try{
			MessageHandler.debug(100, "Activating workflow instance '" +
				(getName() == null ? "(null)" : getName()) + "'...");

			// only activate running interpreters
			if(interpreters != null){
				// Iterates a snapshot of distinct OIDs rather than the live map.
				Collection<OID> interpreterOIDs = new HashSet(interpreters.values());
				for(OID interpreterOID : interpreterOIDs){
					WorkflowInterpreterImpl interpreter = (WorkflowInterpreterImpl)interpreterOID.getObject();
					if(interpreter == null){
						MessageHandler.debug(100,"skipping null interpreter -- CORRUPTION?");
						continue;
					}
					// Idle or finished interpreters are left untouched; only those reporting
					// running are activated.
					if(interpreter.isRunning()){
						interpreter.activate();
					}
				}
			}
		}catch(RemoteException ex){
			MessageHandler.error(ex);
		}
	}

	@Override
	public void clear(){
		// clear interpreters
		if(interpreters != null){
			Iterator itr = interpreters.values().iterator();
			while(itr.hasNext()){
				try{
					OID interpreterOID = (OID)itr.next();
					// Removes each interpreter object from the object manager before the default
					// reference is dropped.
					interpreterOID.removeObject();
				}catch(RemoteException ex){
					MessageHandler.error(ex);
				}
			}
		}
		defaultInterpreterOID = null;

		// clear property lists
		if(propertyLists != null){
			propertyLists.clear();
		}

		// clear listener list
		listenerList = null;

		// super's clear() is not called
	}

	public void propertyChange(PropertyChangeEvent pce){
		// Forwards property changes from objects this instance listens to as its own property
		// changes.
		firePropertyChange(pce);
	}

	/** @see WorkflowInterpreterStateChangeListener#workflowInterpreterStateChanged */
	public synchronized void workflowInterpreterStateChanged
		(WorkflowInterpreterStateChangeEvent wisce) throws RemoteException{
		// EventListenerList stores class and listener pairs in one array, so the loop steps by two
		// from the end and notifies the most recently added listener first.
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i-=2){
			if(listeners[i] == WorkflowInterpreterStateChangeListener.class){
				((WorkflowInterpreterStateChangeListener)listeners[i+1]).workflowInterpreterStateChanged(wisce);
			}
		}

		WorkflowInstanceStateChangeEvent wxsce = null;
		// Example with two interpreters: both leave "" for "Ready" (0 to 1 fires Active, 1 to 2
		// fires nothing); one completes (2 to 1, nothing); the other aborts (1 to 0, fires
		// Inactive).
		if (wisce.getNewState().equals("Completed") ||
				wisce.getNewState().equals("Aborted")){
			if(--activeWorkflowInterpreters == 0){
				wxsce = new WorkflowInstanceStateChangeEvent(this, "Inactive");
			}
			else if(wisce.getNewState().equals("Aborted")){
				MessageHandler.debug(100, "#interpreters active=" + activeWorkflowInterpreters
					+ " interpreter=" + wisce.getWorkflowInterpreter().getName());
				// unless already being aborted
				if(!aborting){
					abort("Aborted by another interpreter ("
						+ wisce.getWorkflowInterpreter().getName() + ")");
				}
			}
		}
		else if(wisce.getNewState().equals("Ready")){
			String oldState = wisce.getOldState();
			// Only a fresh or restarted interpreter counts as newly active; moving to Ready from
			// any other state leaves the counter alone.
			if ((oldState.equals("") || oldState.equals("Completed") ||
						oldState.equals("Aborted"))){
				if(activeWorkflowInterpreters++ == 0){
					wxsce = new WorkflowInstanceStateChangeEvent(this, "Active");
				}
			}
		}
		else if(wisce.getOldState().equals("Completed")
				|| wisce.getOldState().equals("Aborted")){
			if(activeWorkflowInterpreters++ == 0){
				wxsce = new WorkflowInstanceStateChangeEvent(this, "Active");
			}
		}

		// Instance-level events are sent only on transitions between zero and nonzero running
		// interpreters.
		if(wxsce != null){
			for(int i = listeners.length - 2; i >= 0; i-=2){
				if(listeners[i] == WorkflowInstanceStateChangeListener.class){
					((WorkflowInstanceStateChangeListener)listeners[i+1]).workflowInstanceStateChanged(wxsce);
				}
			}
		}
	}

	/** @see WorkflowInterpreterCursorChangeListener#workflowInterpreterCursorChanged */
	public void workflowInterpreterCursorChanged
		(WorkflowInterpreterCursorChangeEvent wicce) throws RemoteException{

		// Relays cursor moves unchanged to this instance's cursor listeners.
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i-=2){
			if(listeners[i] == WorkflowInterpreterCursorChangeListener.class){
				((WorkflowInterpreterCursorChangeListener)listeners[i+1]).workflowInterpreterCursorChanged(wicce);
			}
		}
	}

	/** @see WorkflowActivityListener#workflowActivityStarted(WorkflowActivityEvent) */
	public void workflowActivityStarted(WorkflowActivityEvent gae)
		throws RemoteException{
		// Activity start and stop events are relayed unchanged to activity listeners.
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i-=2){
			if(listeners[i] == WorkflowActivityListener.class){
				((WorkflowActivityListener)listeners[i+1]).workflowActivityStarted(gae);
			}
		}
	}

	/** @see WorkflowActivityListener#workflowActivityStopped(WorkflowActivityEvent) */
	public void workflowActivityStopped(WorkflowActivityEvent gae)
		throws RemoteException{
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i-=2){
			if(listeners[i] == WorkflowActivityListener.class){
				((WorkflowActivityListener)listeners[i+1]).workflowActivityStopped(gae);
			}
		}
	}


	public void addWorkflowInstanceStateChangeListener
		(WorkflowInstanceStateChangeListener listener){

		listenerList.add(WorkflowInstanceStateChangeListener.class,listener);
	}

	public void removeWorkflowInstanceStateChangeListener
		(WorkflowInstanceStateChangeListener listener){

		listenerList.remove(WorkflowInstanceStateChangeListener.class,listener);
	}

	public void addWorkflowInstanceListener(WorkflowInstanceListener listener){
		listenerList.add(WorkflowInstanceListener.class,listener);
	}

	public void removeWorkflowInstanceListener(WorkflowInstanceListener listener){
		listenerList.remove(WorkflowInstanceListener.class,listener);
	}

	public void fireWorkflowInterpreterAdded(WorkflowInterpreter interpreter)
		throws RemoteException{

		// A single event object carrying the added interpreter is shared by all listeners.
		WorkflowInstanceEvent wie = new WorkflowInstanceEvent(this,interpreter);
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i-=2){
			if(listeners[i] == WorkflowInstanceListener.class){
				 ((WorkflowInstanceListener)listeners[i+1]).workflowInterpreterAdded(wie);
			}
		}
	}

	public void fireWorkflowInterpreterRemoved(WorkflowInterpreter interpreter)
		throws RemoteException{

		WorkflowInstanceEvent wie = new WorkflowInstanceEvent(this,interpreter);
		Object[] listeners = listenerList.getListenerList();
		for(int i = listeners.length - 2; i >= 0; i-=2){
			if(listeners[i] == WorkflowInstanceListener.class){
				((WorkflowInstanceListener)listeners[i+1]).workflowInterpreterRemoved(wie);
			}
		}
	}

	public void addWorkflowInterpreterCursorChangeListener
		(WorkflowInterpreterCursorChangeListener listener){

		listenerList.add(WorkflowInterpreterCursorChangeListener.class,listener);
	}

	public void removeWorkflowInterpreterCursorChangeListener
		(WorkflowInterpreterCursorChangeListener listener){

		listenerList.remove(WorkflowInterpreterCursorChangeListener.class,listener);
	}

	/** @see WorkflowInstance#addWorkflowInterpreterStateChangeListener */
	public void addWorkflowInterpreterStateChangeListener
		(WorkflowInterpreterStateChangeListener listener){

		listenerList.add(WorkflowInterpreterStateChangeListener.class,listener);
	}

	/** @see WorkflowInstance#removeWorkflowInterpreterStateChangeListener */
	public void removeWorkflowInterpreterStateChangeListener
		(WorkflowInterpreterStateChangeListener listener){

		listenerList.remove(WorkflowInterpreterStateChangeListener.class,listener);
	}

	/** @see WorkflowInstance#addWorkflowActivityListener(WorkflowActivityListener) */
	public void addWorkflowActivityListener
		(WorkflowActivityListener listener){

		listenerList.add(WorkflowActivityListener.class,listener);
	}

	/**	@see WorkflowInstance#removeWorkflowActivityListener(WorkflowActivityListener) */
	public void removeWorkflowActivityListener
		(WorkflowActivityListener listener){

		listenerList.remove(WorkflowActivityListener.class,listener);
	}

	public boolean isActive(){
		boolean active = getState().equals("Active");
		return(active);
	}

	/** @see WorkflowInstance#getState() */
	public synchronized String getState(){
		// State is derived only from the counter, so it is "Active" while any interpreter is
		// running.
		String state = activeWorkflowInterpreters == 0
			? "Inactive" : "Active";

		return(state);
	}

	/** @see WorkflowInstance.getWorkflowManager() */
    public WorkflowManager getWorkflowManager() throws RemoteException{
		WorkflowManager wm = null;
        Workspace ws = getWorkspace();
        if(ws != null){
	        wm = ws.getWorkflowManager();
        }

        return(wm);
    }

	/**
	 * Blocks until this instance is no longer active
	 */
	public void waitForCompletion(){
		// ... wait until this instance stops/completes/aborts
		final boolean[] completed = new boolean[1];
		WorkflowInstanceStateChangeListener listener = null;
		// The anonymous listener is also the monitor: it sets the flag and wakes the waiter when
		// the instance turns Inactive.
		listener = new WorkflowInstanceStateChangeListener(){
			public void workflowInstanceStateChanged
				(WorkflowInstanceStateChangeEvent wisce)
				throws RemoteException{
				if(wisce.getState().equals("Inactive")){
					synchronized(this){
						completed[0] = true;
						this.notifyAll();
					}
				}
			}
		};

		// Registering before checking the state means an Inactive transition between the check and
		// the wait still sets the flag and is not missed.
		addWorkflowInstanceStateChangeListener(listener);

		// already complete
		if(getState().equals("Inactive")){
			removeWorkflowInstanceStateChangeListener(listener);
			return;
		}

		synchronized(listener){
			try{
				// The flag guards against spurious wakeups and against a notify that arrives
				// before wait is called.
				while(!completed[0]){
					listener.wait();
				}
			}catch(InterruptedException ex) {

			}finally{
				removeWorkflowInstanceStateChangeListener(listener);
			}
		}
	}

	/**
	 * Returns 'true' if the workflow associated with
	 * this instance aborted
	 */
	public boolean isAborted(){
		boolean rval = false;
		// only the first interpreter of an inactive instance is checked

		if(getState().equals("Inactive")){
			try{
				Map interpreterMap = getInterpreterMap();
				// HashMap iteration order is unspecified, so which interpreter counts as first
				// depends on the map's current contents.
				Iterator itr = interpreterMap.values().iterator();
				if(itr.hasNext()){
					OID wiOID = (OID)itr.next();
					WorkflowInterpreter wi = (WorkflowInterpreter)wiOID.getObject();
					// Reports true only when that interpreter's own state is "Aborted"; remote
					// failures are logged and give false.
					if(wi.getState().equals("Aborted")){
						rval = true;
					}

				}
			}catch(RemoteException ex){
				MessageHandler.error(ex);
			}
		}

		return(rval);
	}


}
