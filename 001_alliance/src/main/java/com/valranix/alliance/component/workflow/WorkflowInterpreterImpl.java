/*
 * Runs a workflow instance's node graph on a worker thread, executing each node's activities in
 * order through a cursor and moving to the next node until none remains. A state machine holds the
 * named states Ready, Running, Paused, Stopped, Completed and Aborted; the public verbs (start,
 * stop, pause, resume, abort, restart, complete) read the state name and dispatch to one
 * transition method, which calls the state machine and creates or stops the worker thread.
 * Entering a subworkflow context saves a copy of the cursor as a managed object whose properties
 * link to the parent context, so contexts form a chain ending at the workflow instance OID.
 * Activity exceptions are routed to entry nodes whose labels name the exception class, searching
 * outward through that chain. Property, cursor and state changes are passed on to the owning
 * workflow instance, and state changes raised while an activity runs are queued until it stops.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.activity.WorkflowActivity;
import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedPropertyChangeEvent;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

public class WorkflowInterpreterImpl extends ManagedObjectImpl
	implements WorkflowInterpreter, Runnable, WorkflowActivityListener, WorkflowInterpreterCursorChangeListener, WorkflowInterpreterStateChangeListener {
	static final long serialVersionUID = -6996617692214023634L;
	
    // Property map keys used to group the interpreter, current node and subworkflow context properties
    protected final static String interpreterContext = 
        "interpreterContextc"; 
    
    protected final static String currentNodeContext = 
        "currentNodeContextc"; 
    
    protected final static String subworkflowContext = 
        "subworkflowContextc"; 

    /**
     * Serialized with the object, so readObject sees the version the stream was written with. A
     * stream lacking this field leaves it at 0, because field initializers of a serializable class
     * are not run on deserialization.
     */
    private int versionID = 4;  // keep this LAST version number + 1 (used in read object)
    
	/**
	 * Worker running run(); run() sets it back to null on exit, which is what basicStopRunning
	 * waits for.
	 */
	protected transient Thread thread;
	/**
	 * Held from the copy constructor until setOID stores it as the "clonedFromInterpreter"
	 * property and clears it, so that work happens once.
	 */
	transient OID clonedFromInterpreterOID;
	/**
	 * Non-null only between workflowActivityStarted and workflowActivityStopped; while non-null,
	 * state change events are queued here instead of forwarded.
	 */
	protected transient List<WorkflowInterpreterStateChangeEvent> deferredStateChanges;
	/**
	 * Once non-null, setName refuses any further name.
	 */
	protected String namePattern;        // input for naming the interpreter via add in
	/**
	 * Assigned at most once by setWorkflowInstance (clear() resets it), and also the root that the
	 * subworkflow context chain ends at.
	 */
	protected OID<WorkflowInstance> workflowInstanceOID;
	protected WorkflowInterpreterCursor cursor;
	protected Stack<WorkflowInterpreterCursor> cursorHistory =  // The cursors saved before each activity, kept only
		new Stack<WorkflowInterpreterCursor>();                 // when saveCursorHistory is set.
	protected boolean saveCursorHistory = false;
	protected OID currentContextOID;                          // The workflow instance OID for the top level workflow, or the OID of
                                                              // a context object when the current cursor belongs to a workflow
                                                              // started by a subworkflow activity node.
    protected Stack<WorkflowTopologyState> workflowTopologyStates;
    /**
     * Read only by the version 3 upgrade in readObject, which converts it into
     * workflowTopologyStates.
     */
    protected Stack<Integer> topologyTraversalState;
    protected WorkflowInterpreterStateMachine stateMachine;
	/**
	 * Set by stepIn at activity granularity and cleared after each activity runs, so it applies
	 * only to the next activity.
	 */
	protected boolean stepInto = false;
	/**
	 * Set by basicStepRunning's caller path in basicStopRunning; cleared when run() starts and
	 * after an activity finishes.
	 */
	protected boolean stopInterpreter = false;
	/**
	 * True while another thread waits in basicStopRunning; isRunning reports false meanwhile so
	 * the worker's loops exit at their next check.
	 */
	protected boolean stopping = false;
	/**
	 * Lets the first activity after a resume or step skip the breakpoint check, so the interpreter
	 * does not pause again on the breakpoint that just stopped it.
	 */
	protected boolean resumedAfterPause = false;
	protected transient boolean passivate = false;
	protected int steppingGranularity = STEP_BY_NODE;
    /**
     * Used only by the version 0 upgrade, whose listener moves it into the node context properties
     * and nulls it.
     */
    protected Map currentNodePropertyMap;
	protected WorkflowExceptionReason exceptionReason;
	/**
	 * One-shot listener set by exception(); it removes itself after its first cursor change.
	 */
	protected WorkflowInterpreterCursorChangeListener cursorChangeListener;
	
	/**
	 * Both name-only and no-argument forms chain to the main constructor with no workflow
	 * instance.
	 */
	public WorkflowInterpreterImpl() throws RemoteException {
		this((WorkflowInstance)null, (String)null);
	}
	
	public WorkflowInterpreterImpl(String name) throws RemoteException {
		this((WorkflowInstance)null, name);
	}

	public WorkflowInterpreterImpl(WorkflowInstance workflowInstance) throws RemoteException {
		this(workflowInstance, null);
	}

	/**
	 * setName runs before the instance is attached, so the name is only stored in namePattern
	 * here; registration with the instance happens once an OID is also present.
	 */
	public WorkflowInterpreterImpl(WorkflowInstance workflowInstance, String name) throws RemoteException {
		setName(name);
		workflowTopologyStates = new Stack<WorkflowTopologyState>();
		stateMachine = new WorkflowInterpreterStateMachine(this);
		if(workflowInstance != null)
			setWorkflowInstance(workflowInstance);
	}
	
	/**
	 * This constructor is used to generate a clone of a workflow interpreter.
	 * @param workflowInterpreter is the workflow interpreter to clone
	 */
	public WorkflowInterpreterImpl(WorkflowInterpreter workflowInterpreter) throws RemoteException {
		this(workflowInterpreter, null);
	}
	
	/**
	 * Copy constructor: topology states are cloned one by one, and a CloneNotSupportedException is
	 * rethrown as a RemoteException carrying it as the cause. The cursor copy has no interpreter
	 * until setOID attaches this one, and cursorHistory starts empty. currentContextOID is
	 * assigned after setWorkflowInstance so the source's context replaces the instance OID default
	 * that call sets.
	 */
	public WorkflowInterpreterImpl(WorkflowInterpreter fromWorkflowInterpreter, String name) throws RemoteException {
		workflowTopologyStates = new Stack<WorkflowTopologyState>();
		Stack<WorkflowTopologyState> fromTopologyStates = fromWorkflowInterpreter.getTopologyStates();
		for(int i = 0; i < fromTopologyStates.size(); i++) {
			try {
				workflowTopologyStates.add(fromTopologyStates.get(i).clone());
			} catch(CloneNotSupportedException ex) {
				RemoteException ex2 = new RemoteException("Cloning workflow topology state");
				ex2.initCause(ex);
				throw ex2;
			}
		}
		this.saveCursorHistory = fromWorkflowInterpreter.getSaveCursorHistory();
		clonedFromInterpreterOID = fromWorkflowInterpreter.getOID();
		stateMachine = new WorkflowInterpreterStateMachine(this);
		steppingGranularity = fromWorkflowInterpreter.getSteppingGranularity();
		cursor = new WorkflowInterpreterCursorImpl((WorkflowInterpreter)null, fromWorkflowInterpreter.getCurrentCursor());
		setWorkflowInstance(fromWorkflowInterpreter.getWorkflowInstance());
		currentContextOID = fromWorkflowInterpreter.getCurrentContext();
		setName(name);
	}
	
	/**
	 * Upgrades older streams: the cases have no breaks, so each one bumps versionID and falls
	 * through to the next, and a stream at version 0 runs every step up to 4. A current stream
	 * (version 4) matches no case.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
		in.defaultReadObject();
	    
		boolean doAbort = false;
		switch(versionID) {
		case 0:
			versionID++;
			if(in instanceof AllianceInput) {
				AllianceInput ain = (AllianceInput)in;
				// Node properties cannot be moved until the whole object graph is read, so the
				// move is deferred to the readObjectCompleted callback.
				ain.getInputInfo().addAllianceInputListener(new AllianceInputListener() {
                    public void readObjectCompleted(AllianceInputEvent evt)
                    {
                        if(currentNodePropertyMap != null)
                        {
                            try
                            {
								setAllProperties(currentNodeContext, currentNodePropertyMap);
                                currentNodePropertyMap = null;
                                markModified();
                            }
                            catch(RemoteException ex)
                            {
                                MessageHandler.error(ex);
                            }
                        }
                    }
                });
            }
		// Streams at versions 1 and 2 get doAbort set, marking them for abort once reading
		// completes.
		case 1:
			versionID++;
			doAbort = true;
		case 2:
			versionID++;
			// Streams from version 2 have no context chain, so the interpreter is placed at the
			// top-level context.
			currentContextOID = workflowInstanceOID;
			doAbort = true;

		case 3:
			versionID++;
			// convert the old topology traversal state into workflow topology states
			saveCursorHistory = true;
			workflowTopologyStates = new Stack<WorkflowTopologyState>();
			if(topologyTraversalState != null) {
                for (Integer integer : topologyTraversalState) {
                    int topologyState = integer;
                    if(topologyState == 1)
                        workflowTopologyStates.push(new WorkflowTopologyState(0));
                }
            }
		}
		// Upgraded interpreters that had not already ended are aborted after the stream finishes
		// reading, not during readObject.
		if(doAbort && in instanceof AllianceInput) {
			String state = getState();
			if(!"Aborted".equals(state) && !"Completed".equals(state)) {
				((AllianceInput)in).getInputInfo().addAllianceInputListener(3, new AllianceInputListener() {
                    public void readObjectCompleted(AllianceInputEvent e)
                    {
                        abort();
                    }});
			}
		}
    }
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	/**
	 * Creation is delegated to the target workspace's workflow manager, with this interpreter
	 * passed as the source.
	 */
	public WorkflowInterpreter newWorkflowInterpreterForWorkspace(Workspace executionWorkspace, String name) throws RemoteException {
		WorkflowManager wm = executionWorkspace.getWorkflowManager();
		return wm.newWorkflowInterpreter(name, this);
	}

    /**
     * Once an OID exists the interpreter registers with its instance. With no namePattern, setName
     * is called with "Workflow Interpreter Thread - " plus the object ID (42 gives "...Thread -
     * 42"), and setName then registers, so both branches register.
     */
    public void setOID(OID oid)
    {
        super.setOID(oid);
        if(oid != null)
        {
            if(workflowInstanceOID != null)
            {
                if(namePattern != null)
                {
                    try
                    {
                        getWorkflowInstance().addWorkflowInterpreter(this);
                    }
                    catch(RemoteException ex)
                    {
                        MessageHandler.error(ex, "Adding interpreter to instance: "+namePattern);
                    }
                }
                else
                {
                    setName("Workflow Interpreter Thread - " + oid.getObjectID());
                }
            }
            // Runs only for interpreters built by the copy constructor. The exceptionsHandled set
            // read from this object's properties is replaced by a new HashSet holding the same
            // elements.
            if(clonedFromInterpreterOID != null) {
                try
                {
                    oid.setObjectProperty("clonedFromInterpreter", clonedFromInterpreterOID);
                    Set<Throwable> exceptionsHandled = 
                    	(Set<Throwable>) oid.getObjectProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionsHandled");
                    if(exceptionsHandled != null) {
                    	exceptionsHandled = new HashSet<Throwable>(exceptionsHandled);
                    	oid.setObjectProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionsHandled", exceptionsHandled);    										
                    } 
                }
                catch(RemoteException ex)
                {
                    MessageHandler.error(ex);
                }
                clonedFromInterpreterOID = null;
            }
            // Gives the copied cursor, which was created without an interpreter, this interpreter
            // as owner once it has an OID.
            if(cursor != null && cursor.getWorkflowInterpreterOID() == null) {
            	cursor.setWorkflowInterpreter(this);
            }
        }
    }
	
	/**
	 * Can be called again with the same instance as a no-op; a different instance throws
	 * IllegalStateException. Registration only happens here if the OID was already assigned,
	 * otherwise setOID does it later.
	 */
	public void setWorkflowInstance(WorkflowInstance workflowInstance) throws RemoteException
	{
		if(workflowInstance == null)
			throw new IllegalArgumentException("Workflow instance cannot be null");
		OID<WorkflowInstance> woid = workflowInstance.getOID();
		if(woid == null)
			throw new IllegalArgumentException("Workflow instance has no OID");
		if(workflowInstanceOID != null)
		{
			if(workflowInstanceOID.equals(woid))
				return;
			throw new IllegalStateException("The interpreter already has been assigned to a workflow instance");
		}
		workflowInstanceOID = woid;
        if(currentContextOID == null)
        	currentContextOID = workflowInstanceOID;
		OID oid = getOID();
        if(oid != null) {
            if(namePattern != null)
            {
                workflowInstance.addWorkflowInterpreter(this);
            }
            else
            {
                setName("Workflow Interpreter Thread - " + oid.getObjectID());
            }
        }
		firePropertyChange("workflowInstance", null, workflowInstance);
	}
	
	public OID<WorkflowInstance> getWorkflowInstanceOID() {
		return workflowInstanceOID;
	}
	
	/**
	 * The instance is resolved from its OID on every call; a RemoteException is reported and
	 * turned into null.
	 */
	public WorkflowInstance getWorkflowInstance() {
	    try
	    {
		    return (workflowInstanceOID == null ? null : workflowInstanceOID.getObject());
	    }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
            return null;
        }
	}
	
	public int getSteppingGranularity() {
		return steppingGranularity;
	}
	
	/**
	 * The change event fires on every call, even when the value is unchanged.
	 */
	public void setSteppingGranularity(int steppingGranularity) {
		Integer oldGranularity = new Integer(this.steppingGranularity);
		Integer newGranularity = new Integer(steppingGranularity);
		this.steppingGranularity = steppingGranularity;
		firePropertyChange("steppingGranularity", oldGranularity, newGranularity);
	}
	
	public Workflow getCurrentWorkflow() {
		Workflow workflow = null;
		if(cursor != null)
			workflow = cursor.getCurrentWorkflow();
		return workflow;
	}
	
	public Workflow getNextWorkflow() {
		Workflow workflow = null;
		if(cursor != null)
			workflow = cursor.getNextWorkflow();
		return workflow;
	}
	
	public synchronized String getState() {
		String state = null;
		if(stateMachine != null)
			state = stateMachine.getCurrentState();
		return state;
	}
	
	public Stack<WorkflowTopologyState> getTopologyStates() {
		return workflowTopologyStates;
	}
	
	public boolean hasTopologyState() {
		return !workflowTopologyStates.isEmpty();
	}
	
	/**
	 * Throws EmptyStackException on an empty stack; check hasTopologyState first.
	 */
	public WorkflowTopologyState getTopologyState() {
		return workflowTopologyStates.peek();
	}
	
	public WorkflowTopologyState popTopologyState() {
		return workflowTopologyStates.pop();
	}
	
	public void pushTopologyState(WorkflowTopologyState state) {
		workflowTopologyStates.push(state);
	}
	
	/**
	 * True while the cursor belongs to a subworkflow context. Requires workflowInstanceOID to be
	 * set.
	 */
	public boolean hasCurrentContext() {
		return !workflowInstanceOID.equals(currentContextOID);
	}
	
	public OID getCurrentContext() {
		return currentContextOID;
	}
	
	public Workflow getCurrentContextWorkflow() throws RemoteException {
		return getContextWorkflow(currentContextOID);
	}
	
	/**
	 * A context OID names either the workflow instance, whose workflow is the top-level one, or a
	 * saved cursor, whose current workflow is the one that context was in.
	 */
	protected Workflow getContextWorkflow(OID contextOID) throws RemoteException {
		Workflow contextWorkflow = null;
		if(contextOID != null) {
			if(contextOID.equals(workflowInstanceOID)) {
				contextWorkflow = ((WorkflowInstance)contextOID.getObject()).getWorkflow();
			} else {
				contextWorkflow = ((WorkflowInterpreterCursor)contextOID.getObject()).getCurrentWorkflow();
			}
		}
		return contextWorkflow;
	}
	
	/**
	 * The top-level context has no parent; any other context stores its parent under
	 * "currentContextOID".
	 */
	protected OID getParentContext(OID contextOID) throws RemoteException {
		OID parentContextOID = null;
		if(contextOID != null) {
			if(contextOID.equals(workflowInstanceOID)) {
				parentContextOID  = null;
			} else {
				parentContextOID = 
					(OID) contextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "currentContextOID");
			}
		}
		return parentContextOID;
	}

	/**
	 * Reports false while a stop is pending, even though the state is still "Running".
	 */
	public synchronized boolean isRunning() {
		String state = getState();
		MessageHandler.debug(100, "state="+state+" stopping="+stopping);
		if(state.equals("Running") && !stopping)
			return true;
		return false;
	}
	
	/**
	 * A cursor is created only if none exists, so a cursor from cloning or deserialization is
	 * kept.
	 */
	public void init() throws RemoteException {
		if(cursor == null)
			cursor = new WorkflowInterpreterCursorImpl(this);
		stateMachine.init();
	}
	
	/**
	 * Calling start while already Running does nothing; only Paused and Ready can start.
	 */
	public synchronized void start() throws RemoteException {
		String state = getState();
		if(!"Running".equals(state)) {
			if("Paused".equals(state)) {
				resumePaused();
			} else if("Ready".equals(state)) {
				startRunning();
			} else {
				throw new IllegalStateException("The interpreter cannot transition from the '"+state+"' state via the 'start' operation.");
			}
		}
	}
	
	/**
	 * Workflow granularity keeps run() from pausing after each node. A previous thread reference
	 * is only dropped, not stopped.
	 */
	public synchronized void startRunning() throws RemoteException {
		stateMachine.startRunning();
		setSteppingGranularity(STEP_BY_WORKFLOW);
		if(thread != null)
			MessageHandler.debug(100, "REPLACING(DE-REFERNCING) thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread = new Thread(this, getName());
		MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread.start();
	}
	
	/**
	 * Worker loop: runs the current node's activities, then either stays on the node (activities
	 * left, such as after a breakpoint pause), stops at the last node, or advances. At node
	 * granularity pause() is called on this thread after advancing, which makes isRunning false,
	 * so the loop ends on the next node and this thread exits; stepNode later starts a new one.
	 */
	public void run() {
		stopInterpreter = false;
		boolean lastNode = false;
		MessageHandler.debug(100, "B4 while thread="+Thread.currentThread().getName()+" cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
		try
		{
			while(isRunning() && cursor != null && cursor.hasCurrentWorkflowNodeReference())
			{
				basicStepNode();
				if(cursor.hasCurrentActivity()) {
					// activities remain on the current node
				} else if(!cursor.hasNextWorkflowNodeReference()) {
					lastNode = true;
					break;
				} else {
					cursor.nextWorkflowNodeReference();
				}
				MessageHandler.debug(100, "B4 pause thread="+Thread.currentThread().getName()+" cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
				if(steppingGranularity == STEP_BY_NODE) {
					pause();
				}
			}
		}
		catch(Exception ex)
		{
			abort(ex);
		}
		// Completion happens only when the nodes ran out; a pause or a stop request that leaves
		// the cursor on a node skips it. Each state takes its own route to Completed.
		if(lastNode || cursor == null || !cursor.hasCurrentWorkflowNodeReference())
		{
			String state = getState();
			if("Running".equals(state))
			{
				stateMachine.stopRunning();
				stateMachine.completeStopped();
			}
			else if("Paused".equals(state))
			{
				stateMachine.stopPaused();
				stateMachine.completeStopped();
			}
			else if("Stopped".equals(state))
			{
				stateMachine.completeStopped();
			}
		}
		// The field is cleared only if it still refers to this thread, since a step method may
		// already have installed a new worker. notifyAll wakes a basicStopRunning waiting for this
		// exit.
		synchronized(this)
		{
			MessageHandler.debug(100, "FREEING thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
			if(thread == Thread.currentThread())
				thread = null;	// signals stop completion
			notifyAll();	// the stop may have been waiting on this
		}
	}

	public synchronized void debug() throws RemoteException {
		pauseReady();
	}
	
	public synchronized void pauseReady() throws RemoteException {
		stateMachine.pauseReady();
	}
	
	/*
	 * Resumes the paused interpreter at node granularity so that it
	 * pauses again after executing the current node.
	 */
	public synchronized void stepNode()
	{
		setSteppingGranularity(STEP_BY_NODE);
		stateMachine.resumePaused();
		resumedAfterPause = true;
		if(thread != null)
			MessageHandler.debug(100, "REPLACING(DE-REFERNCING) thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread = new Thread(this, getName());
		MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread.start();
	}
	
	/**
	 * Runs the current node's activities one after another while running. Before each, unless just
	 * resumed or stepping by activity, an enabled breakpoint on this node and activity index
	 * switches to activity granularity and pauses without running the activity.
	 */
	protected void basicStepNode() throws ClassNotFoundException, IOException, RemoteException
	{
		MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" STEPNODE() TOP: cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
		while(isRunning() && cursor != null && cursor.hasCurrentActivity())
		{
			MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" ACTIVITY while TOP: cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
			// if just resumed, then leave it
			if(!resumedAfterPause && getSteppingGranularity() != STEP_BY_ACTIVITY && getWorkflowInstance().isProcessingBreakPoints())
			{
				BreakPointManager bpm = (cursor.getCurrentWorkflow().getWorkflowManager()).getBreakPointManager();
				WorkflowNodeReference wnr = cursor.getCurrentWorkflowNodeReference();
				int activityIndex = cursor.getCurrentActivityIndex();
				if(wnr != null && bpm.isBreakPointEnabled(wnr, activityIndex))
				{
					setSteppingGranularity(STEP_BY_ACTIVITY);
					pause();
					break;
				}
			}
			resumedAfterPause = false;
			// The copy is taken before the activity runs so the history records the position it
			// started from; it is pushed only after the activity returns normally.
			WorkflowInterpreterCursor saveCursor = new WorkflowInterpreterCursorImpl(this, cursor);
			basicStepActivity();
			if(saveCursorHistory)
				cursorHistory.push(saveCursor);
			cursor.nextActivity();
			// Pausing from this thread makes isRunning false, so this loop and run()'s loop both
			// end with the cursor on the next activity.
			if(steppingGranularity == STEP_BY_ACTIVITY)
			{
				pause();
			}
			MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" ACTIVITY while END: (next) cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
		}
	}
	
	public synchronized void stepBackNode()
	{
		throw new UnsupportedOperationException("Not implemented.");
	}
	
	/**
	 * Like stepNode but resumes at activity granularity, so basicStepNode pauses after one
	 * activity.
	 */
	public synchronized void stepActivity()
	{
		setSteppingGranularity(STEP_BY_ACTIVITY);
		stateMachine.resumePaused();
		resumedAfterPause = true;
		if(thread != null)
			MessageHandler.debug(100, "REPLACING(DE-REFERNCING) thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread = new Thread(this, getName());
		MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread.start();
	}
	
	/**
	 * The activity class is instantiated fresh for each run. This interpreter listens only during
	 * start(), so the activity's start and stop events are forwarded only for this run.
	 */
	protected void basicStepActivity() throws ClassNotFoundException, IOException, RemoteException
	{
		ClassID activityClassID = cursor.getCurrentActivity();
        List propertyDescriptors = new ArrayList();
        WorkflowActivity activityObject = (WorkflowActivity)activityClassID.instantiate();
        activityObject.setWorkflowInterpreter(this);
        activityObject.init();
        activityObject.addWorkflowActivityListener(this);
        activityObject.start();
        activityObject.removeWorkflowActivityListener(this);
        if(stopInterpreter || passivate)
        {
        	stopInterpreter = false;
        }
     	stepInto = false;
	}
	
	public synchronized void stepBackActivity() {
		throw new UnsupportedOperationException("Not implemented.");
	}
	
	public boolean isStepInto() {
		return stepInto;
	}
	
	/**
	 * At node granularity stepIn moves to activity stepping; at activity granularity it also sets
	 * stepInto for the next activity; otherwise it steps a node.
	 */
	public void stepIn() {
		if(steppingGranularity == STEP_BY_NODE) {
			stepActivity();
		} else if(steppingGranularity == STEP_BY_ACTIVITY) {
			stepInto = true;
			stepActivity();
		} else { // or any other value
			stepNode(); // Nodes do not 'move down' to sub activities
		}
	}
	
	/**
	 * stepUp moves to the next coarser level: node steps out of the subworkflow, activity steps a
	 * node, and any other value resumes.
	 */
	public void stepUp() {
		if(steppingGranularity == STEP_BY_NODE) {
			stepOut();
		} else if(steppingGranularity == STEP_BY_ACTIVITY) {
			stepNode();
		} else { // or any other value
			try {
				resume();
			} catch(RemoteException ex) {
				MessageHandler.error(ex);
			}
		}
	}
	
	/**
	 * Records the current context and granularity. resume() then runs at workflow granularity, and
	 * popCurrentContext restores the saved granularity when this context is popped, which is when
	 * the subworkflow is left.
	 */
	public void stepOut() {
		try {
			setProperty(WorkflowInterpreterImpl.interpreterContext,
				"stepOutContextOID", currentContextOID);
			setProperty(WorkflowInterpreterImpl.interpreterContext,
					"stepOutSteppingGranularity", new Integer(steppingGranularity));
			resume();
		} catch(ObjectNotFoundException ex) {
			MessageHandler.error(ex);
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	
	/**
	 * Steps at the current granularity; workflow or any other value resumes.
	 */
	public void stepOver() throws RemoteException {
		if(steppingGranularity == STEP_BY_NODE) {
			stepNode();
		} else if(steppingGranularity == STEP_BY_ACTIVITY) {
			stepActivity();
		} else { // or any other value
			resume();
		}
	}
	
	/**
	 * Paused must pass through Stopped before Aborted; Running stops its worker first in
	 * abortRunning. Any other state, such as Completed, throws IllegalStateException.
	 */
	public synchronized void abort()
	{
		String state = getState();
		if(!"Aborted".equals(state))
		{
			if("Ready".equals(state))
			{
				abortReady();
			}
			else if("Paused".equals(state))
			{
				stopPaused();
				abortStopped();
			}
			else if("Running".equals(state))
			{
				abortRunning();
			}
			else if("Stopped".equals(state))
			{
				abortStopped();
			}
			else
			{
				throw new IllegalStateException("The interpreter '"+getName()+"' cannot transition from the '"+state+"' state via the 'abort' operation.");
			}
		}
	}
	
	public synchronized void abort(String reason)
	{
		abort(reason, null);
	}
	
	public synchronized void abort(Throwable throwable)
	{
		abort((String)null, throwable);
	}
	
	/**
	 * Builds a reason from the throwable's cause chain under the current workflow's name, then
	 * prefixes describedProblem. For RuntimeException("a") caused by IllegalStateException("b") in
	 * workflow "W" with problem "p", W's messages become "p", "java.lang.RuntimeException: a",
	 * "caused by: java.lang.IllegalStateException: b".
	 */
	public void abort(String describedProblem, Throwable throwable) {
		String state = getState();
		if("Aborted".equals(state))
			return;
		String workflowName = "<unknown>";
		try {
			workflowName = getCurrentWorkflow().getName();
		} catch(RemoteException e) {
		}
		WorkflowExceptionReason ger = null;
		// A topology check exception supplies its existing reason, and the chain's messages are
		// inserted at positions 0, 1, ... ahead of the messages already in it.
		if(throwable instanceof WorkflowTopologyCheckException) {
			ger = ((WorkflowTopologyCheckException)throwable).getReason();
		} else if(throwable != null) {
			ger = new WorkflowExceptionReason();
		}
		int i = 0;
		for(Throwable t = throwable; t != null; t = t.getCause(), i++) {
			String message = t.getClass().getName()+": "+t.getMessage();
			if(i > 0)
				message = "caused by: "+message;
			if(ger.hasWorkflow(workflowName)) {
				ger.getMessages(workflowName).add(i, message);
			} else {
				ger.addErrorMessage(workflowName, message);
			}
		}
		if(describedProblem != null) {
			if(ger == null)
				ger = new WorkflowExceptionReason();
			if(ger.hasWorkflow(workflowName)) {
				ger.getMessages(workflowName).add(0, describedProblem);
			} else {
				ger.addErrorMessage(workflowName, describedProblem);
			}
		}
		// With neither a throwable nor a described problem the reason passed on is null.
		abort(ger);
	}
	
	public synchronized void abort(WorkflowExceptionReason reason)
	{
		String state = getState();
		if("Aborted".equals(state))
			return;
		setWorkflowExceptionReason(reason);
		abort();
	}
	
	/**
	 * The worker is stopped before the abort transition so no activity runs after it.
	 */
	public synchronized void abortRunning() {
		stopRunning();
		abortStopped();
	}
	
	public synchronized void abortReady() {
		stateMachine.abortReady();
	}
	
	/**
	 * Any state other than Completed goes through Stopped first.
	 */
	public void complete() {
		String state = getState();
		if(!"Completed".equals(state)) {
			stop();
			completeStopped();
		}
	}
	
	public synchronized void completeStopped() {
		stateMachine.completeStopped();
	}
	
	/**
	 * Resuming from Paused always continues at workflow granularity, and the flag skips the
	 * breakpoint the interpreter may be sitting on.
	 */
	public synchronized void resumePaused() {
		stateMachine.resumePaused();
		resumedAfterPause = true;
		setSteppingGranularity(STEP_BY_WORKFLOW);
		if(thread != null)
			MessageHandler.debug(100, "REPLACING(DE-REFERENCING) thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread = new Thread(this, getName());
		MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread.start();
	}
	
	public synchronized void stopPaused() {
		stateMachine.stopPaused();
	}
	
	public synchronized void abortStopped() {
		stateMachine.abortStopped();
	}
	
	public synchronized void pauseStopped() {
		stateMachine.pauseStopped();
	}
	
	/**
	 * Ready is a no-op; Completed and Aborted restart directly; every other state is stopped first
	 * and restarted from Stopped.
	 */
	public void restart() {
		String state = getState();
		if(!"Ready".equals(state))
		{
			if("Completed".equals(state))
			{
				restartCompleted();
			}
			else if("Aborted".equals(state))
			{
				restartAborted();
			}
			else
			{
				stop();
				restartStopped();
			}
		}
	}
	
	public synchronized void restartStopped() {
		stateMachine.restartStopped();
	}
	
	/**
	 * Used when already Running: a worker is created only if none is referenced, so a live one is
	 * not duplicated.
	 */
	protected synchronized void resumeRunning() {
		setSteppingGranularity(STEP_BY_WORKFLOW);
		if(thread == null) {
			thread = new Thread(this, getName());
			MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
			thread.start();
		}
	}
	
	public synchronized void resumeStopped() {
		stateMachine.resumeStopped();
		setSteppingGranularity(STEP_BY_WORKFLOW);
		if(thread != null)
			MessageHandler.debug(100, "REPLACING(DE-REFERENCING) thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread = new Thread(this, getName());
		MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread.start();
	}
	
	public synchronized void reviveToStopped() {
		stateMachine.reviveToStopped();
	}
	
	public synchronized void restartCompleted() {
		stateMachine.restartCompleted();
	}
	
	public synchronized void restartAborted() {
		stateMachine.restartAborted();
	}
	
	public synchronized void stopAborted() {
		stateMachine.stopAborted();
	}
	
	/**
	 * Ready starts running; states other than the four listed throw IllegalStateException.
	 */
	public synchronized void resume() throws RemoteException {
		String state = getState();
		if("Paused".equals(state)) {
			resumePaused();
		} else if("Stopped".equals(state)) {
			resumeStopped();
		} else if("Running".equals(state)) {
			resumeRunning();
		} else if("Ready".equals(state)) {
			startRunning();
		} else {
			throw new IllegalStateException("The interpreter '"+getName()+"' cannot transition from the '"+state+"' state via the 'resume' operation.");
		}
	}
	
	/**
	 * The worker is never interrupted from its own thread.
	 */
	protected void basicInterrupt()
	{
		synchronized(this)
		{
			if(thread != null && // Be sure it is not ourself.  
				thread != Thread.currentThread()) {
				MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" BEFORE thread("+thread.getName()+").interrupt()");
				thread.interrupt();
				MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" AFTER thread("+thread.getName()+").interrupt()");
			}
		}
	}

	public synchronized void interrupt()
	{
	}
	
	/**
	 * The flag is read only in basicStepActivity.
	 */
	public synchronized void passivate()
	{
		passivate = true;
	}
	
	/**
	 * Starts a new worker whatever the current state.
	 */
	public void activate()
	{
		thread = new Thread(this, getName());
		MessageHandler.debug(100, "CREATED thread '"+(thread == null ? "(null?)" : thread.getName())+"'");
		thread.start();
	}
	
	/**
	 * Returns false and does nothing when not running. From another thread it sets stopping so the
	 * worker's loops exit, interrupts it and waits until run() clears thread; wait() releases this
	 * monitor, which run()'s final block needs. From the worker itself waiting would never end, so
	 * it only sets stopInterpreter.
	 */
	protected boolean basicStopRunning() {
		if(!isRunning())
			return false;
		stopInterpreter = true;
		if(thread != Thread.currentThread()) { // Must be being called remotely
	        stopping = true;
			basicInterrupt();
			synchronized(this) {
				MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" WAITING for (this) "+" state="+getState()+" stopping="+stopping);
				while((thread != null)) {
					try {
						wait();
					} catch(InterruptedException e) {}
				}
				MessageHandler.debug(100, "thread="+Thread.currentThread().getName()+" DONE WAITING for (this) "+" state="+getState()+" stopping="+stopping);
			}
			stopping = false;
		}
		return true;
	}
	
	public void stopReady()
	{
		stateMachine.stopReady();
	}
	
	/**
	 * Each state has its own route to Stopped; Completed is revived. Stopped is a no-op, and an
	 * unknown state throws.
	 */
	public synchronized void stop()
	{
		String state = getState();
		if(!"Stopped".equals(state))
		{
			if("Paused".equals(state))
			{
				stopPaused();
			}
			else if("Completed".equals(state))
			{
				reviveToStopped();
			}
			else if("Aborted".equals(state))
			{
				stopAborted();
			}
			else if("Ready".equals(state))
			{
				stopReady();
			}
			else if("Running".equals(state))
			{
				stopRunning();
			}
			else
			{
				throw new IllegalStateException("The interpreter '"+getName()+"' cannot transition from the '"+state+"' state via the 'stop' operation.");
			}
		}
	}
	
	/**
	 * The transition is made only when a running worker was actually stopped.
	 */
	public synchronized void stopRunning() {
		if(basicStopRunning())
			stateMachine.stopRunning();
	}
	
	/**
	 * Paused is a no-op and Completed is ignored; any other unlisted state throws.
	 */
	public synchronized void pause() throws RemoteException {
		String state = getState();
		if(!"Paused".equals(state)) {
			if("Stopped".equals(state)) {
				pauseStopped();
			} else if("Ready".equals(state)) {
				pauseReady();
			} else if("Running".equals(state)) {
				pauseRunning();
			} else if(!"Completed".equals(state)) {
				throw new IllegalStateException("The interpreter '"+getName()+"' cannot transition from the '"+state+"' via 'pause'.");
			}
		}
	}
	
	/**
	 * A pause during a workflow-granularity run switches to activity stepping and drops any
	 * pending step-out marker, so the next step is fine-grained.
	 */
	public synchronized void pauseRunning() {
		if(basicStopRunning()) {
			stateMachine.pauseRunning();
			if(steppingGranularity == STEP_BY_WORKFLOW) {
				setSteppingGranularity(STEP_BY_ACTIVITY);
				try {
					this.removeProperty(WorkflowInterpreterImpl.interpreterContext, "stepOutContextOID");
					this.removeProperty(WorkflowInterpreterImpl.interpreterContext, "stepOutSteppingGranularity");
				} catch(ObjectNotFoundException ex) {
					MessageHandler.error(ex);
				}
			}
		}
	}
	
	public Thread getThread() {
		return thread;
	}
	
	public WorkflowInterpreterCursor getCurrentCursor() {
		return cursor;
	}
	
	/**
	 * Copies the given cursor into the existing one rather than replacing the reference; does
	 * nothing if there is no cursor yet.
	 */
	public void setCurrentCursor(WorkflowInterpreterCursor cursor) throws RemoteException {
		if(this.cursor != null)
			this.cursor.setCursor(cursor);
	}
	
	/**
	 * The name comes from the workflow instance for this OID, not from namePattern; it is null
	 * with no instance or after a remote error.
	 */
	public String getName() {
		String realName = null;
		try
		{
			WorkflowInstance instance = getWorkflowInstance();
			if(instance != null)
			{
				realName = instance.getWorkflowInterpreterName(getOID());
			}
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
		return realName;
	}
	
	public String getNamePattern() {
		return namePattern;
	}
	
	/**
	 * Can be set only once. Registration with the instance happens only when both the instance OID
	 * and this object's OID exist; if it fails, the error names "pattern=" plus the requested
	 * name.
	 */
	public void setName(String name) {
		if(namePattern != null)
			throw new IllegalStateException("Cannot rename this intrepreter");
		namePattern = name;
		if(workflowInstanceOID != null) {
			OID oid = (OID)getOID();
			if(oid != null)
			{
			    String trueName = "pattern="+namePattern;
			    try
			    {
				    trueName = getWorkflowInstance().addWorkflowInterpreter(this);
				    firePropertyChange("name", null, trueName);
			    }
                catch(RemoteException ex)
                {
                    MessageHandler.error(ex, "Registering with workflow instance: "+trueName);
                }
			}
		}
	}
	
	public WorkflowExceptionReason getExceptionReason()
	{
		return exceptionReason;
	}
	
	public void setWorkflowExceptionReason(WorkflowExceptionReason exceptionReason)
	{
		WorkflowExceptionReason oldExceptionReason = this.exceptionReason;
		this.exceptionReason = exceptionReason;
		firePropertyChange("exceptionReason", oldExceptionReason, exceptionReason);
	}
	
	/**
	 * Returns -1 when there is no cursor.
	 */
	public int getCurrentActivityIndex() {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		return (cursor == null ? -1 : cursor.getCurrentActivityIndex());
	}
	
	public WorkflowInterpreterCursor getPreviousCursor() {
		return (cursorHistory.empty() ? null : cursorHistory.peek());
	}
	
	public Stack<WorkflowInterpreterCursor> getCursorHistory() {
		return cursorHistory;
	}
	
	public boolean getSaveCursorHistory() {
		return saveCursorHistory;
	}
	
	public void setSaveCursorHistory(boolean saveCursorHistory) {
		boolean oldSaveCursorHistory = this.saveCursorHistory;
		this.saveCursorHistory = saveCursorHistory;
		firePropertyChange("saveCursorHistory", oldSaveCursorHistory, saveCursorHistory);
	}
	
	// Jumps to the entry node labeled gotoLabel in the current workflow
	public void interrupt(String gotoLabel) throws RemoteException {
		String entryState = getState();
		basicStopRunning();
		Collection<OID<? extends ObjectReference>> inputs =
			getCurrentWorkflow().getZeroFanInNodeReferenceOIDs(gotoLabel);
		if(!inputs.isEmpty()) {
			Iterator iterator = inputs.iterator();
			if(iterator.hasNext()) {
				OID<? extends ObjectReference> interruptNodeOID = (OID<? extends ObjectReference>)iterator.next();
				MessageHandler.debug(100, "cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
				pushCurrentContext();
				WorkflowNodeReference interruptNode = (WorkflowNodeReference)interruptNodeOID.getObject();
				setNextWorkflowNodeReference(interruptNode);
				cursor.nextWorkflowNodeReference();
				MessageHandler.debug(100, "after stop() setting goto node: cursor="+(cursor == null ? "(null)" : cursor.toExternalForm()));
			}
			if(!entryState.equals("Paused")) {
				resume();
			}
		} else {
			if(exceptionReason == null)
				exceptionReason = new WorkflowExceptionReason();
			Workflow workflow = cursor.getCurrentWorkflow();
			String workflowName = workflow == null ? "(null)" : workflow.getName();
			String msg = "Cannot locate Terminator node labeled '"+gotoLabel+"'";
			exceptionReason.addErrorMessage(workflowName, msg);
			throw new WorkflowTopologyCheckException(exceptionReason);
		}
	}
	
	/*
	 * This method scans a workflow for Entry Nodes (nodes which take no inputs)
	 * whose labels name the class of the exception or one of its superclasses:
	 * - A label containing a period (".") is compared with the fully qualified
	 *   class name, otherwise with the simple class name
	 * - A label of space delimited words (without a period) is converted by
	 *   capitalizing and joining the words ("Activity Exception" becomes
	 *   "ActivityException")
	 * - Labels in ignoreExceptionLabels are skipped
	 * 
	 * Of the matching nodes, the one matching the most specific class in the
	 * inheritance tree is returned, or null if none matches.
	 */
	protected WorkflowNodeReference findWorkflowNodeForException(Exception ex, Workflow workflow, Set ignoreExceptionLabels) {
		try {
			Collection<OID<? extends ObjectReference>> inputs =
				workflow.getZeroFanInNodeReferenceOIDs(null);
			Class bestClass = null;
			WorkflowNodeReference bestRef = null;
            for (OID<? extends ObjectReference> refOID : inputs) {
                WorkflowNodeReference ref = (WorkflowNodeReference) refOID.getObject();
                String nodeLabel = ref.getLabel();
                if(nodeLabel == null) {
                    continue;
                }
                nodeLabel = nodeLabel.trim();
                if(nodeLabel.length() == 0) {
                    continue;
                }
                if(ignoreExceptionLabels != null && ignoreExceptionLabels.contains(nodeLabel)) {
                    continue;
                }
                // If a node label is specified as a series of space delimitted words,
                // presumably used to represent the name of an exception,
                // convert the node name to an exception naming convention.
                if(nodeLabel.indexOf(' ') > 0 && nodeLabel.indexOf('.') < 0) {
                    StringBuffer buf = new StringBuffer();
                    StringTokenizer st = new StringTokenizer(nodeLabel, " ");
                    while(st.hasMoreTokens()) {
                        String tok = st.nextToken().trim();
                        buf.append(Character.toUpperCase(tok.charAt(0)));
                        buf.append(tok.substring(1));
                    }
                    nodeLabel = buf.toString();
                }
                // Walks from the exception's class up its superclasses, stopping before Throwable;
                // a dotted label is compared with the full class name, such as
                // "java.io.IOException".
                for(Class exClass = ex.getClass(); !exClass.equals(Throwable.class); exClass = exClass.getSuperclass()) {
                	String exceptionLabel = exClass.getName();
                	if(nodeLabel.indexOf('.') < 0) {
                		exceptionLabel = exceptionLabel.substring(exceptionLabel.lastIndexOf('.')+1);
                	}
                    if(exceptionLabel.equals(nodeLabel)) {
                    	if(bestClass == null) {
                    		bestRef = ref;
                    		bestClass = exClass;
                    	} else {
                    		if(bestClass.isAssignableFrom(exClass)) {
                        		bestRef = ref;
                        		bestClass = exClass;
                    		}
                    	}
                    }
                }
            }
			return bestRef;
		} catch(RemoteException ex2) {
			MessageHandler.error(ex2, "finding handler for exception: "+ex.getClass().getName());
		}
		return null;
	}
	
	/*
	 * Looks for a handler node for the exception in the current workflow and then in
	 * the enclosing subworkflow contexts. If one is found, the contexts above it are
	 * popped and the handler node becomes the next node; the exception and a copy of
	 * the cursor are set as node properties once the cursor changes.
	 * Otherwise the exception is rethrown.
	 */
	public void exception(Exception ex) throws Exception
	{
		Workflow workflow = getCurrentWorkflow();
		Set<String> exceptionLabelsHandled = (Set<String>) getProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled");
		WorkflowNodeReference node = findWorkflowNodeForException(ex, workflow, exceptionLabelsHandled);
		OID contextOID = currentContextOID;
		int popCount = 0;
		while(node == null && contextOID != null && !contextOID.equals(workflowInstanceOID))
		{
			workflow = getContextWorkflow(contextOID);
			exceptionLabelsHandled = 
				(Set<String>) contextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "exceptionLabelsHandled");
			node = findWorkflowNodeForException(ex, workflow, exceptionLabelsHandled);
			contextOID = getParentContext(contextOID);
			popCount++;
		}
		if(node != null)
		{
			popContexts(popCount); //Should move up to parent
			// The set is read again after popping because popping restores the outer context's
			// set. Adding the handler's label makes a later exception in this context skip that
			// handler.
			exceptionLabelsHandled = (Set<String>) getProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled");
			if(exceptionLabelsHandled == null)
			{
				exceptionLabelsHandled = new HashSet<String>();
			}
			exceptionLabelsHandled.add(node.getLabel());
			setProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled", exceptionLabelsHandled);
			setNextWorkflowNodeReference(node);
		    WorkflowInterpreterCursorImpl exceptionCursor =
		    	new WorkflowInterpreterCursorImpl(this, getCurrentCursor());
			// Node properties are set only after the cursor changes, because a move to another
			// node clears the node properties in workflowInterpreterCursorChanged, which runs
			// before this listener.
			cursorChangeListener =
				new WorkflowInterpreterCursorChangeAdapter() {
				static final long serialVersionUID = -6996617692214023634L;
				public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent wicce) {
					try {
						setNodeProperty("exception", ex);
						setNodeProperty("exceptionCursor", exceptionCursor);
					} catch(RemoteException ex) {
						MessageHandler.error(ex, "Setting exception or exception cursor");
					}
					cursorChangeListener = null;
				}
			};
		} else {
			throw ex;
		}
	}
	
    /**
     * Walks parent links from the current context; the current context itself is not included.
     * Entries are inserted at index 0, so the outermost context comes first, and the walk stops at
     * the first null parent.
     */
    public Stack<OID> getContexts() throws RemoteException
    {
		Stack<OID> contextStack = new Stack<OID>();
		OID parentContextOID = currentContextOID;
		while(true) {
			parentContextOID = 
				(OID) parentContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "currentContextOID");
			if(parentContextOID == null)
				break;
			contextStack.add(0, parentContextOID);
		}
		return contextStack;
    }
	
	/*
	 * Adds the current context onto the stack of contexts which are considered
	 * a stack of subWorkfows.
	 * This current context consists of:
	 * - A copy of the current cursor
	 * - the current node property descriptors
	 * - status of the workflow topology stack
	 */
	public void pushCurrentContext() {
		try {
			WorkflowInterpreterCursor contextCursor =
				new WorkflowInterpreterCursorImpl(this, getCurrentCursor()); // clone the cursor

			OID newContextOID = getWorkspace().getObjectManager().addObject(contextCursor);
			Map currentNodeAPDMap = getNodeAlliancePropertyDescriptors();
			newContextOID.setObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "currentNodeAPDMap", currentNodeAPDMap);
			newContextOID.setObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "currentContextOID", getCurrentContext());
			newContextOID.setObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "steppingGranularity", new Integer(getSteppingGranularity()));
			Set exceptionLabelsHandled = (Set) getProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled");
			if(exceptionLabelsHandled != null) {
				newContextOID.setObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "exceptionLabelsHandled", exceptionLabelsHandled);
				removeProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled");
			}
			
			newContextOID.setObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "workflowTopologyStates", workflowTopologyStates);
			workflowTopologyStates = new Stack<WorkflowTopologyState>();
			currentContextOID = newContextOID;
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}
	
	/*
	 * For each context, calls popContext, upto the the max parameter or
	 * untill the stack is depleted.
	 * Returns false is the context stack was depleted before this was done.
	 */
	public boolean popContexts(int nContexts) {
		while(nContexts > 0) {
			if(!popCurrentContext())
				return false;
			nContexts--;
		}
		return true;
	}
	
	/*
	 * Removes the top context from the current stack.
	 * This involves, restoring each of these objects:
	 * - restore the sub workflow properties
	 * - restore the cursor
	 * - restore the workflow topplogy stack
	 * returns false if the workflow stack is depleted (no top context to restore
	 * returns true otherwise
	 */
	public  boolean popCurrentContext()
	{
		if(hasCurrentContext())
		{
			try
			{
				MessageHandler.debug(100, "Detected a context return");
				OID poppedContextOID = currentContextOID;
				currentContextOID = 
					(OID) poppedContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "currentContextOID");
				Set exceptionLabelsHandled = 
					(Set) poppedContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "exceptionLabelsHandled");
				if(exceptionLabelsHandled != null) {
					setProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled", exceptionLabelsHandled);
				} else {
					removeProperty(WorkflowInterpreterImpl.interpreterContext, "exceptionLabelsHandled");
				}
                WorkflowInterpreterCursor contextCursor = (WorkflowInterpreterCursor)poppedContextOID.getObject();
                setCurrentCursor(contextCursor);
				Map currentNodeAPDMap = 
					(Map) poppedContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "currentNodeAPDMap");
				setAllNodeAlliancePropertyDescriptors(currentNodeAPDMap);
				// A pending stepOut for exactly this context ends here, restoring the granularity
				// that was in effect when stepOut was called.
				OID stepOutContextOID = (OID) getProperty(WorkflowInterpreterImpl.interpreterContext, "stepOutContextOID");
				if(poppedContextOID.equals(stepOutContextOID)) {
					removeProperty(WorkflowInterpreterImpl.interpreterContext, "stepOutContextOID");
					int stepOutSteppingGranularity = (Integer) removeProperty(WorkflowInterpreterImpl.interpreterContext, "stepOutSteppingGranularity");
					setSteppingGranularity(stepOutSteppingGranularity);
				}
				if(steppingGranularity == STEP_BY_NODE) {
					int poppedSteppingGranularity = (Integer)
						poppedContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "steppingGranularity");
					if(poppedSteppingGranularity == STEP_BY_ACTIVITY) {
						// Activitiy granularity level represents an exit from the topmost workflow as
						// well as a movement into the next node so the cursor granularity level should
						// be activity here.
						setSteppingGranularity(STEP_BY_ACTIVITY);
					}
				}
				workflowTopologyStates = 
					(Stack) poppedContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "workflowTopologyStates");
				// Contexts with no saved stack are converted from a stored traversal state using
				// the same rule as readObject.
				if(workflowTopologyStates == null) {
					workflowTopologyStates = new Stack<WorkflowTopologyState>();
					Stack<Integer> restoreTopologyTraversalState = 
						(Stack) poppedContextOID.getObjectProperty(WorkflowInterpreterImpl.subworkflowContext, "topologyTraversalState");
					if(restoreTopologyTraversalState != null) {
                        for (Integer integer : restoreTopologyTraversalState) {
                            int topologyState = integer;
                            if(topologyState == 1)
                                workflowTopologyStates.push(new WorkflowTopologyState(0));
                        }
                    }
				}
				poppedContextOID.removeObject();
                return true;
			}
			catch(ObjectNotFoundException ex)
			{
				MessageHandler.debug(100, "Context no longer available.");
			}
			catch(RemoteException ex)
			{
				MessageHandler.error(ex, "Cannot access context.");
			}
		}
		return false;
	}
	
    public WorkflowNodeReference getCurrentWorkflowNodeReference() {
		WorkflowNodeReference node = null;
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null) {
			node = cursor.getCurrentWorkflowNodeReference();
		}
		return node;
	}
	
	public WorkflowNodeReference getNextWorkflowNodeReference() {
		WorkflowNodeReference node = null;
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null) {
			node = cursor.getNextWorkflowNodeReference();
		}
		return node;
	}
	
	public int getNextActivityIndex() {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		return (cursor == null ? -1 : cursor.getNextActivityIndex());
	}
	
	/**
	 * This and the setters below delegate to the cursor and do nothing when there is none.
	 */
	public void setNextWorkflowNodeReference(WorkflowNodeReference nextWorkflowNodeReference) {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null)
			cursor.setNextWorkflowNodeReference(nextWorkflowNodeReference);
	}
	
	public void setNextActivity(int nextWorkflowActivityIndex) {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null)
			cursor.setNextActivityIndex(nextWorkflowActivityIndex);
	}
	
	public void setCurrentWorkflow(Workflow workflow) {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null)
			cursor.setCurrentWorkflow(workflow);
	}
	
	public void setNextWorkflow(Workflow workflow) {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null)
			cursor.setNextWorkflow(workflow);
	}

    public void setCurrentWorkflowNodeReference(WorkflowNodeReference workflowNodeReference) throws RemoteException
    {
        WorkflowInterpreterCursor cursor = getCurrentCursor();
        if(cursor != null)
            cursor.setWorkflowNodeReference(workflowNodeReference);
    }

	public void setCurrentActivityIndex(int workflowActivityIndex) {
		WorkflowInterpreterCursor cursor = getCurrentCursor();
		if(cursor != null)
			cursor.setCurrentActivityIndex(workflowActivityIndex);
	}
	
    /**
     * Node properties are cleared whenever the node OID changes or either side has no node, so
     * they last only while the cursor stays on one node. The one-shot listener runs after that
     * clear.
     */
    public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent wicce) throws RemoteException
    {
        WorkflowInterpreterCursor oldCursor = wicce.getOldCursor();
        OID oldNodeReferenceOID = (oldCursor == null ? null : oldCursor.getCurrentWorkflowNodeReferenceOID());
        WorkflowInterpreterCursor newCursor = wicce.getNewCursor();
        OID newNodeReferenceOID = (newCursor == null ? null : newCursor.getCurrentWorkflowNodeReferenceOID());
        if(oldNodeReferenceOID == null || newNodeReferenceOID == null || !oldNodeReferenceOID.equals(newNodeReferenceOID))
        {
            clearProperties(WorkflowInterpreterImpl.currentNodeContext);
        }
        if(workflowInstanceOID != null)
        {
            getWorkflowInstance().workflowInterpreterCursorChanged(wicce);
        }
        if(cursorChangeListener != null) {
        	cursorChangeListener.workflowInterpreterCursorChanged(wicce);
        }
    }
	
    /**
     * Events are queued while an activity is running and delivered by workflowActivityStopped.
     */
    public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent wisce) throws RemoteException
    {
        if(workflowInstanceOID != null)
        {
        	if(deferredStateChanges != null) {
        		deferredStateChanges.add(wisce);
        	} else {
        		getWorkflowInstance().workflowInterpreterStateChanged(wisce);
        	}
        }
    }

	/**
	 * Opens the queue for state changes raised during the activity.
	 */
	public void workflowActivityStarted(WorkflowActivityEvent gae) throws RemoteException {
		if(workflowInstanceOID != null) {
			deferredStateChanges = new ArrayList<WorkflowInterpreterStateChangeEvent>();
			getWorkflowInstance().workflowActivityStarted(gae);
		}
	}
	
	/**
	 * The instance hears the activity stop before the queued state changes, which are then
	 * delivered in the order they were raised. Requires a prior workflowActivityStarted call,
	 * which created the queue.
	 */
	public void workflowActivityStopped(WorkflowActivityEvent gae) throws RemoteException {
		if(workflowInstanceOID != null) {
			getWorkflowInstance().workflowActivityStopped(gae);
			Iterator itr = deferredStateChanges.iterator();
			deferredStateChanges = null;
			WorkflowInstance instance = getWorkflowInstance();
			while(itr.hasNext()) {
				WorkflowInterpreterStateChangeEvent sce = (WorkflowInterpreterStateChangeEvent)itr.next();
				instance.workflowInterpreterStateChanged(sce);
			}
		}
	}
	
	public String toString()
	{
	    return "Name='"+(getName()==null?"(null)":getName())+"', State="+getState();
	}
	
    /**
     * The node property methods below all use the current node context. Remote errors are reported
     * and turned into null, false or an empty map.
     */
    public void clearNodeProperties()
    {
        try
        {
            clearProperties(WorkflowInterpreterImpl.currentNodeContext);
        }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
        }
    }
    
    public Object setNodeProperty(Object name, Object value) throws RemoteException
    {
        return setProperty(WorkflowInterpreterImpl.currentNodeContext, name, value);
    }
    
    public Object setNodePropertyWithType(Object name, String type, Object value) throws RemoteException
    {
        return setPropertyWithType(WorkflowInterpreterImpl.currentNodeContext, name, type, value);
    }
    
    public AlliancePropertyDescriptor setNodeAlliancePropertyDescriptor(AlliancePropertyDescriptor apd)
    throws RemoteException
    {
        return setAlliancePropertyDescriptor(WorkflowInterpreterImpl.currentNodeContext, apd);
    }
    
    public void setAllNodeAlliancePropertyDescriptors(Map apdMap)
    throws RemoteException
    {
        setAllAlliancePropertyDescriptors(WorkflowInterpreterImpl.currentNodeContext, apdMap);
    }
    
    public Object getNodeProperty(Object name) throws RemoteException
    {
        return getProperty(WorkflowInterpreterImpl.currentNodeContext, name);
    }
    
    public AlliancePropertyDescriptor getNodeAlliancePropertyDescriptor(Object name)
    {
        try
        {
            return getAlliancePropertyDescriptor(WorkflowInterpreterImpl.currentNodeContext, name);
        }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
            return null;
        }
    }
    
    public boolean hasNodeProperty(Object name)
    {
        try
        {
            return hasProperty(WorkflowInterpreterImpl.currentNodeContext, name);
        }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
            return false;
        }
    }
    
    public Object removeNodeProperty(Object name)
    {
        try
        {
            return removeProperty(WorkflowInterpreterImpl.currentNodeContext, name);
        }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
            return null;
        }
    }
    
	public Map<?,?> getNodeProperties()
    {
        try
        {
            return getProperties(WorkflowInterpreterImpl.currentNodeContext);
        }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
            return Collections.emptyMap();
        }
    }
    
	public Map<?, AlliancePropertyDescriptor> getNodeAlliancePropertyDescriptors()
    {
        try {
            return getAlliancePropertyDescriptors(WorkflowInterpreterImpl.currentNodeContext);
        }
        catch(RemoteException ex) {
            MessageHandler.error(ex);
            return Collections.emptyMap();
        }
    }
    
    /**
     * Fires the property change on this object and, if the interpreter
     * belongs to a workflow instance, passes the event on to that instance.
     */
	 public void firePropertyChange(String propertyName,
	        Object oldValue,
	        Object newValue)
    {
        try
        {
		    PropertyChangeEvent evt = 
		        new ManagedPropertyChangeEvent(this, propertyName, oldValue, newValue);
			super.firePropertyChange(evt);
                if(workflowInstanceOID != null)
                {
            		getWorkflowInstance().propertyChange(evt);
	            }
        }
        catch(RemoteException ex)
        {
            MessageHandler.error(ex);
        }
	}
	
	/**
	 * Contexts are popped before the instance OID is cleared, since popCurrentContext tests
	 * hasCurrentContext against that OID. The loop ends when popCurrentContext returns false.
	 */
	public void clear() {
		cursorHistory.clear();
		workflowTopologyStates.clear();
		while(popCurrentContext()); // pop all subworkflow contexts
		cursor = null;
		workflowInstanceOID = null;
	}
	
	/**
	 * Makes the anonymous listener held in cursorChangeListener serializable along with the
	 * interpreter.
	 */
	private interface WorkflowInterpreterCursorChangeAdapter extends
		WorkflowInterpreterCursorChangeListener, Serializable {

	}
}
