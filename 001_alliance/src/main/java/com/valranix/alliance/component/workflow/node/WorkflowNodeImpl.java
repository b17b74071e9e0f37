/*
 * A workflow graph node that keeps a description, an icon and an ordered set of activities (enter,
 * body, exit) named by ClassIDs. The activities and their per-activity properties are stored in a
 * WorkflowNodeActivities object, and this class adds change tracking around it. Some constructors
 * only record default activity class names, which setOID resolves into activities the first time
 * it runs; other constructors create the activities at once, and the copying constructors and
 * clone copy them from another node. Most list mutators lock the activities object, read the list
 * before and after the change, call markModified, and fire a property change after leaving the
 * lock. Until an activities object exists, getWorkflowNodeActivities throws IllegalStateException,
 * so most accessors need setOID, a ClassID constructor or a copy to have run first.
 */
package com.valranix.alliance.component.workflow.node;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.GraphNodeImpl;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

public class WorkflowNodeImpl extends GraphNodeImpl implements WorkflowNode,
		Cloneable {
	/**
	 * Fixed so that streams written by older forms of the class still deserialize; readObject then
	 * upgrades them using versionID.
	 */
	static final long serialVersionUID = 3087680060487547635L;

	/**
	 * Serialized format version. New instances start at 2, and readObject raises older values one
	 * step per migration (0 to 1 to 2).
	 */
	private int versionID = 2;

	static final String ENTER_ACTIVITY_CLASS_NAME = "com.valranix.alliance.component.workflow.activity.EnterActivityImpl";

	static final String EXIT_ACTIVITY_CLASS_NAME = "com.valranix.alliance.component.workflow.activity.ExitActivityImpl";

	/**
	 * Holds a label only in older serialized forms. No constructor sets it, and readObject moves
	 * its value into the superclass label and then clears it.
	 */
	private java.lang.String label;

	// Names of the default activity classes. The activities are created from
	// them in setOID() the first time the node receives an OID.
	transient String defaultEnterActivityClassName = null;
	transient String defaultExitActivityClassName = null;
	/**
	 * May be null. The caller's list is kept by reference, not copied, so changes the caller makes
	 * before setOID are used when the names are resolved.
	 */
	transient List<String> defaultBodyActivityClassNameList = null;

	protected Icon icon;
	protected String description;
	/**
	 * Null until setOID, a ClassID constructor or a copying path creates it. Its instance is also
	 * the monitor that the list mutators lock.
	 */
	protected WorkflowNodeActivities workflowNodeActivities;

	
	/**
	 * Empty label and description, no icon, the default enter and exit class names, and no body
	 * activities.
	 */
	public WorkflowNodeImpl() throws RemoteException {
		this("", "", null);
	}
	
	/**
	 * Constructs a clone of a WorkflowNode object.
	 * 
	 * @param workflowNodeOID
	 *            the OID of the WorkflowNode object to clone
	 * @throws RemoteException
	 *             if there is a problem accessing the original WorkflowNode
	 */
	public WorkflowNodeImpl(OID<? extends WorkflowNode> workflowNodeOID) throws RemoteException {
		// Fetches the referenced node with getObject and copies it through the WorkflowNode
		// constructor.
		this(workflowNodeOID.getObject());
	}

	public WorkflowNodeImpl(WorkflowNode workflowNode) throws RemoteException {
		// The superclass copies the graph-node state first. basicSetFromNode then copies the
		// workflow-specific state, and it throws IllegalStateException if the source has no
		// activities object.
		super(workflowNode);

		basicSetFromNode(workflowNode);
	}

	public WorkflowNodeImpl(String label) throws RemoteException {
		this(label, "", null);
	}

	public WorkflowNodeImpl(String label, String description, Icon icon)
			throws RemoteException {
		// Uses the default enter and exit class names and no body list. None of them becomes an
		// activity until setOID runs.
		this(label, description, icon, ENTER_ACTIVITY_CLASS_NAME,
				EXIT_ACTIVITY_CLASS_NAME, null);
	}

	/*
	 * Stores only the names of the default activity classes; the activities
	 * themselves are created lazily in setOID().
	 */
	public WorkflowNodeImpl(String label, String description, Icon icon,
			String defaultEnterActivityClassName,
			String defaultExitActivityClassName,
			List<String> defaultBodyActivityClassNameList) throws RemoteException {
		super(label);

		this.description = description;
		this.icon = icon;

		this.defaultEnterActivityClassName = defaultEnterActivityClassName;
		this.defaultExitActivityClassName = defaultExitActivityClassName;
		this.defaultBodyActivityClassNameList = defaultBodyActivityClassNameList;
	}

	/*
	 * Creates the activities immediately from the given ClassIDs.
	 */
	public WorkflowNodeImpl(String label, String description, Icon icon,
			ClassID defaultEnterActivityClassID,
			ClassID defaultExitActivityClassID,
			List<ClassID> defaultBodyActivityClassIDList) throws RemoteException {
		// Also stores the default enter and exit class names. Because the field below is set here,
		// setOID later skips them, so only the given ClassIDs take effect.
		this(label, description, icon);

		// Must come before the setters below. setEnterActivity and setExitActivity reach the
		// field, and getWorkflowNodeActivities would throw IllegalStateException if it were still
		// null.
		workflowNodeActivities = new WorkflowNodeActivities(this);

		// A null ClassID skips its setter and leaves the slot as WorkflowNodeActivities starts it.
		if (defaultEnterActivityClassID != null) {
			setEnterActivity(defaultEnterActivityClassID);
		}

		if (defaultExitActivityClassID != null) {
			setExitActivity(defaultExitActivityClassID);
		}

		if (defaultBodyActivityClassIDList != null) {
			setBodyActivities(defaultBodyActivityClassIDList);
		}
	}

	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		// Case 0 falls through into case 1, so a version-0 stream gets both migrations. For
		// example, stored 0 re-links the activities, becomes 1, moves the label and ends at 2. A
		// stream at 2 reaches default and stays unchanged.
		switch (versionID) {
			case 0:
				versionID++;
				if (workflowNodeActivities != null) {
					// Points the activities object's workflowNode field back at this deserialized
					// node.
					workflowNodeActivities.workflowNode = this;
				}
			case 1:
				versionID++;
				// copy "label" value to super.label
				super.label = label;
				// Cleared so that the value lives only in the superclass label after migration.
				label = null;
				break;				
			default:
				break;
		}

	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Plain default serialization, so the transient default class names are not written and
		// are lost in a deserialized copy.
		out.defaultWriteObject();
	}

	@Override
	public void setOID(OID oid) {
		super.setOID(oid);

		// Activities are built only once. Later calls find the field already set and change only
		// the OID.
		if (workflowNodeActivities == null) {
			try {
				// Assigned before the class names are resolved. If a lookup throws
				// ObjectNotFoundException, the error is reported and the node keeps whatever
				// activities were set before the failure.
				workflowNodeActivities = new WorkflowNodeActivities(this);
				// Resolve the stored default class names to ClassIDs in the
				// node's workspace.
				Workspace workspace = getWorkspace();
				if (defaultEnterActivityClassName != null) {
					setEnterActivity(new ClassID(workspace,
							defaultEnterActivityClassName));
				}
				if (defaultExitActivityClassName != null) {
					setExitActivity(new ClassID(workspace,
							defaultExitActivityClassName));
				}
				if (defaultBodyActivityClassNameList != null) {
					// All ClassIDs are built before setBodyActivities is called. If one lookup
					// throws, the body activities stay untouched, while enter and exit activities
					// already set remain in place.
					List<ClassID> defaultBodyActivityClassIDList = new Vector<ClassID>();

					for (String fullClassName : defaultBodyActivityClassNameList) {
						defaultBodyActivityClassIDList.add(new ClassID(
								workspace, fullClassName));
					}
					setBodyActivities(defaultBodyActivityClassIDList);
				}
			} catch (ObjectNotFoundException e) {
				// Reported rather than propagated, since setOID declares no checked exceptions.
				MessageHandler.error(e);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			WorkflowNodeImpl workflowNodeImpl = (WorkflowNodeImpl) super.clone();

			// super.clone copies fields shallowly, so the clone would share this node's activities
			// object. This call gives the clone its own WorkflowNodeActivities, bound to the clone
			// and built from this node's activities.
			workflowNodeImpl.basicSetFromNode(this);

			return workflowNodeImpl;
		} catch (RemoteException ex) {
			CloneNotSupportedException cloneException = new CloneNotSupportedException();
			cloneException.initCause(ex);
			throw cloneException;
		}
	}

	@Override
	public void setFromNode(OID workflowNodeOID) throws RemoteException {
		// The node must already hold an OID, that is, be registered.
		if (getOID() == null) {
			throw new IllegalStateException("Node not in Object Manager");
		}

		// Copies the description, icon and activities before the superclass copies the graph-node
		// state. The cast throws ClassCastException if the OID refers to something that is not a
		// WorkflowNode.
		basicSetFromNode((WorkflowNode) workflowNodeOID.getObject());
		
		super.setFromNode(workflowNodeOID);		
	}

	protected void basicSetFromNode(WorkflowNode workflowNode) throws RemoteException {
		description = workflowNode.getDescription();
		icon = workflowNode.getIcon();
		// Replaces any existing activities object rather than merging into it. The new one is
		// bound to this node, not to the source.
		workflowNodeActivities = new WorkflowNodeActivities(this,
				workflowNode.getWorkflowNodeActivities());
	}

	public WorkflowNodeActivities getWorkflowNodeActivities() {
		if (workflowNodeActivities == null) {
			throw new IllegalStateException("Node not in Object Manager");
		}

		return workflowNodeActivities;
	}

	public String getDescription() {
		// Never returns null: a null description, which setDescription accepts, reads back as an
		// empty string.
		if (description != null) {
			return description;
		} else {
			return "";
		}
	}

	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		firePropertyChange("description", oldDescription,
				description);
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		Icon oldIcon = this.icon;
		this.icon = icon;
		firePropertyChange("icon", oldIcon, this.icon);
	}

	public int addActivity(ClassID activityClassID)
			throws ClassNotFoundException {
		try {
			// Adds into the ClassID's own workspace. A RemoteException while reading the ClassID
			// becomes a ClassNotFoundException carrying it as the cause.
			return addActivity(activityClassID.getObjectWorkspace(),
					activityClassID.getClassName());
		} catch (RemoteException ex) {
			throw new ClassNotFoundException(activityClassID.toString(), ex);
		}
	}

	public int addActivity(String activityClassName) {
		return addActivity(null, activityClassName);
	}

	public int addActivity(Workspace workspace, String activityClassName) {
		try {
			// A null workspace means the node's own workspace.
			if (workspace == null) {
				workspace = getWorkspace();
			}

			java.util.List oldAllActivities = null;
			java.util.List newAllActivities = null;
			int result = 0;

			ClassID activityClassID = new ClassID(workspace, activityClassName);

			// getWorkflowNodeActivities throws IllegalStateException before anything changes if
			// there are no activities yet. The lock keeps the before-read, the change and the
			// after-read together against other mutators that lock the same object.
			synchronized (getWorkflowNodeActivities()) {
				oldAllActivities = getAllActivities();
				result = workflowNodeActivities.addActivity(activityClassID);
				markModified();
				newAllActivities = getAllActivities();
			}

			// Fired outside the lock, so listeners do not run while holding it.
			firePropertyChange("allActivities",
					oldAllActivities, newAllActivities);

			return result;
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
			// Returns -1 for a missing class or a remote failure; the error is reported, not
			// thrown.
			return -1;
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
			return -1;
		}
	}

	public void addBodyActivity(int index, ClassID activityClassID)
			throws ClassNotFoundException {
		try {
			addBodyActivity(index, activityClassID.getObjectWorkspace(),
					activityClassID.getClassName());
		} catch (RemoteException ex) {
			throw new ClassNotFoundException(activityClassID.toString(), ex);
		}
	}

	public void addBodyActivity(int index, String activityClassName)
			throws ClassNotFoundException {
		addBodyActivity(index, null, activityClassName);
	}

	/**
	 * Unlike addActivity, a ClassNotFoundException propagates to the caller, while a
	 * RemoteException is only reported.
	 */
	public void addBodyActivity(int index, Workspace workspace,
			String activityClassName) throws ClassNotFoundException {
		try {
			if (workspace == null) {
				workspace = getWorkspace();
			}

			java.util.List oldBodyActivities = null;
			java.util.List newBodyActivities = null;
			ClassID activityClassID = new ClassID(workspace, activityClassName);

			synchronized (getWorkflowNodeActivities()) {
				oldBodyActivities = getBodyActivities();
				workflowNodeActivities.addBodyActivity(index, activityClassID);
				markModified();
				newBodyActivities = getBodyActivities();
			}

			firePropertyChange("bodyActivities",
					oldBodyActivities, newBodyActivities);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	public void removeBodyActivityAt(int index)
			throws IndexOutOfBoundsException {
		java.util.List oldBodyActivities = null;
		java.util.List newBodyActivities = null;

		synchronized (getWorkflowNodeActivities()) {
			oldBodyActivities = getBodyActivities();
			// An out-of-range index throws inside the lock, before markModified and before the
			// event, so a failed removal leaves no trace.
			workflowNodeActivities.removeBodyActivityAt(index);
			markModified();
			newBodyActivities = getBodyActivities();
		}

		firePropertyChange("bodyActivities",
				oldBodyActivities, newBodyActivities);
	}

	public void removeBodyActivities(int[] indices)
			throws IndexOutOfBoundsException {
		// An empty array returns at once, with no markModified and no event.
		if (indices.length == 0) {
			return;
		}

		java.util.List oldBodyActivities = null;
		java.util.List newBodyActivities = null;

		synchronized (getWorkflowNodeActivities()) {
			oldBodyActivities = getBodyActivities();
			workflowNodeActivities.removeBodyActivities(indices);
			markModified();
			newBodyActivities = getBodyActivities();
		}

		firePropertyChange("bodyActivities",
				oldBodyActivities, newBodyActivities);
	}

	public void swapBodyActivities(int idx1, int idx2)
			throws IndexOutOfBoundsException {
		java.util.List oldBodyActivities = null;
		java.util.List newBodyActivities = null;

		synchronized (getWorkflowNodeActivities()) {
			oldBodyActivities = getBodyActivities();
			// Index errors from the swap propagate the same way, with nothing marked or fired.
			workflowNodeActivities.swapBodyActivities(idx1, idx2);
			markModified();
			newBodyActivities = getBodyActivities();
		}

		firePropertyChange("bodyActivities",
				oldBodyActivities, newBodyActivities);
	}

	public void moveBodyActivityTo(int oldIndex, int newIndex)
			throws IndexOutOfBoundsException {
		java.util.List oldBodyActivities = null;
		java.util.List newBodyActivities = null;

		synchronized (getWorkflowNodeActivities()) {
			oldBodyActivities = getBodyActivities();
			workflowNodeActivities.moveBodyActivityTo(oldIndex, newIndex);
			markModified();
			newBodyActivities = getBodyActivities();
		}

		firePropertyChange("bodyActivities",
				oldBodyActivities, newBodyActivities);
	}

	/*
	 * Clears the enter, body and exit activities.
	 */
	public void clearAllActivities() {
		java.util.List oldAllActivities = null;
		java.util.List newAllActivities = null;

		// Uses the "allActivities" event name because enter and exit slots are cleared along with
		// the body list.
		synchronized (getWorkflowNodeActivities()) {
			oldAllActivities = getAllActivities();
			workflowNodeActivities.clearAllActivities();
			newAllActivities = getAllActivities();
			markModified();
		}

		firePropertyChange("allActivities",
				oldAllActivities, newAllActivities);
	}

	/*
	 * Fires no property change event.
	 */
	public void clearProperties(int activityIndex) {
		getWorkflowNodeActivities().clearProperties(activityIndex);
		// The node is still marked modified even though no event fires.
		markModified();
	}

	public ClassID getActivity(int activityIndex) {
		return getWorkflowNodeActivities().getActivity(activityIndex);
	}

	public ActivityInfo getActivityInfo(int activityIndex)
			throws RemoteException {
		// workflow node's workspace
		ClassID activityClassID = getActivity(activityIndex);

		// Uses only the class name, so the info is looked up in the node's workspace even when the
		// stored ClassID names another one.
		return getActivityInfo(activityClassID.getClassName());
	}

	public ActivityInfo getActivityInfo(ClassID activityClassID)
			throws RemoteException {
		// Unlike the index overload, this one honours the workspace stored in the ClassID.
		return getActivityInfo(activityClassID.getObjectWorkspace(),
				activityClassID.getClassName());
	}

	public ActivityInfo getActivityInfo(String activityClassName)
			throws RemoteException {
		return getActivityInfo(null, activityClassName);
	}

	public ActivityInfo getActivityInfo(Workspace workspace,
			String activityClassName) throws RemoteException {
		if (workspace == null) {
			workspace = getWorkspace();
		}

		// Lookup goes by class name through the chosen workspace's ActivityManager.
		ActivityManager am = workspace.getActivityManager();

		return am.getActivityInfoByClassName(activityClassName);
	}

	public int getBodyActivitiesCount() {
		return getWorkflowNodeActivities().getBodyActivitiesCount();
	}

	public java.util.List<ClassID> getBodyActivities() {
		return getWorkflowNodeActivities().getBodyActivities();
	}

	public java.util.List<ActivityInfo> getBodyActivityInfos()
			throws RemoteException {
		java.util.List<ClassID> activityIDList = getBodyActivities();

		// Sized to the body list. The result keeps body order, with one entry per ClassID.
		java.util.List<ActivityInfo> result = new Vector<ActivityInfo>(
				activityIDList.size());

		for (int i = 0; i < activityIDList.size(); i++) {
			ClassID activityClassID = activityIDList.get(i);
			String activityClassName = activityClassID.getClassName();
			ActivityInfo activityInfo = getActivityInfo(activityClassName); // resides
																			// in
																			// workflow
																			// node's
																			// workspace
			result.add(activityInfo);
		}

		return result;
	}

	/*
	 * Replaces only the Body Activities part of the entire Activity ordering
	 * list.
	 */
	public void setBodyActivities(java.util.List<ClassID> activityClassIDList)
			throws IllegalArgumentException {
		java.util.List<ClassID> oldBodyActivities = null;
		java.util.List<ClassID> newBodyActivities = null;

		synchronized (getWorkflowNodeActivities()) {
			oldBodyActivities = getBodyActivities();
			// The enter and exit slots are untouched, so listeners get only "bodyActivities".
			workflowNodeActivities.setBodyActivities(activityClassIDList);
			markModified();
			newBodyActivities = getBodyActivities();
		}

		firePropertyChange("bodyActivities",
				oldBodyActivities, newBodyActivities);
	}

	/*
	 * Replaces the entire Activity ordering list.
	 */
	public void setAllActivities(java.util.List<ClassID> activityClassIDList)
			throws IllegalArgumentException {
		java.util.List<ClassID> oldAllActivities = null;
		java.util.List<ClassID> newAllActivities = null;

		synchronized (getWorkflowNodeActivities()) {
			oldAllActivities = getAllActivities();
			// Replaces enter, body and exit together, hence the "allActivities" event.
			workflowNodeActivities.setAllActivities(activityClassIDList);
			markModified();
			newAllActivities = getAllActivities();
		}

		firePropertyChange("allActivities",
				oldAllActivities, newAllActivities);
	}

	public void setEnterActivity(ClassID enterActivityClassID) {
		// Takes no lock, unlike the list mutators. getEnterActivity throws IllegalStateException
		// first when no activities object exists, so the direct field use below runs only once it
		// is set.
		ClassID oldEnterActivity = getEnterActivity();
		workflowNodeActivities.setEnterActivity(enterActivityClassID);
		markModified();
		ClassID newEnterActivity = getEnterActivity();
		firePropertyChange("enterActivity",
				oldEnterActivity, newEnterActivity);
	}

	public void setEnterActivityClassName(String enterActivityClassName)
			throws ObjectNotFoundException {
		setEnterActivityClassName((Workspace) null, enterActivityClassName);
	}

	public void setEnterActivityClassName(Workspace workspace,
			String enterActivityClassName) throws ObjectNotFoundException {
		if (workspace == null) {
			workspace = getWorkspace();
		}

		// The ClassID constructor may throw ObjectNotFoundException. That propagates before
		// setEnterActivity runs, so the current enter activity stays.
		ClassID enterActivityClassID = new ClassID(workspace,
				enterActivityClassName);
		setEnterActivity(enterActivityClassID);
	}

	public ClassID getEnterActivity() {
		return getWorkflowNodeActivities().getEnterActivity();
	}

	public ActivityInfo getEnterActivityInfo() throws RemoteException {
		// workflow node's workspace
		ClassID enterActivityClassID = getEnterActivity();
		// The name is looked up in the node's own workspace, not the ClassID's.
		String enterActivityClassName = enterActivityClassID.getClassName();
		return getActivityInfo(enterActivityClassName);
	}

	public void setExitActivity(ClassID exitActivityClassID) {
		ClassID oldExitActivity = getExitActivity();
		// Same pattern as setEnterActivity: unlocked, with an "exitActivity" event after
		// markModified.
		workflowNodeActivities.setExitActivity(exitActivityClassID);
		markModified();
		ClassID newExitActivity = getExitActivity();
		firePropertyChange("exitActivity",
				oldExitActivity, newExitActivity);
	}

	public void setExitActivityClassName(String exitActivityClassName)
			throws ObjectNotFoundException {
		setExitActivityClassName((Workspace) null, exitActivityClassName);
	}

	public void setExitActivityClassName(Workspace workspace,
			String exitActivityClassName) throws ObjectNotFoundException {
		if (workspace == null) {
			workspace = getWorkspace();
		}

		// A failed lookup throws ObjectNotFoundException before the exit activity is replaced.
		ClassID exitActivityClassID = new ClassID(workspace,
				exitActivityClassName);
		setExitActivity(exitActivityClassID);
	}

	public ClassID getExitActivity() {
		return getWorkflowNodeActivities().getExitActivity();
	}

	public ActivityInfo getExitActivityInfo() throws RemoteException {
		// workflow node's workspace
		ClassID exitActivityClassID = getExitActivity();
		String exitActivityClassName = exitActivityClassID.getClassName();
		return getActivityInfo(exitActivityClassName);
	}

	public int getAllActivitiesCount() {
		return getWorkflowNodeActivities().getAllActivitiesCount();
	}

	public java.util.List<ClassID> getAllActivities() {
		return getWorkflowNodeActivities().getAllActivities();
	}

	public java.util.List<ActivityInfo> getAllActivityInfos()
			throws RemoteException {
		java.util.List<ClassID> activityClassIDList = getAllActivities();

		java.util.List<ActivityInfo> result = new Vector<ActivityInfo>(
				activityClassIDList.size());

		// One lookup per activity in enter, body, exit order as returned by getAllActivities, each
		// in the node's workspace.
		for (int i = 0; i < activityClassIDList.size(); i++) {
			ClassID activityClassID = activityClassIDList.get(i);
			String activityClassName = activityClassID.getClassName();
			ActivityInfo activityInfo = getActivityInfo(activityClassName); // resides
																			// in
																			// workflow
																			// node's
																			// workspace
			result.add(activityInfo);
		}

		return result;
	}

	public java.util.List<AlliancePropertyDescriptor> getAlliancePropertyDescriptors(
			int activityIndex) {
		// The descriptor and property accessors below delegate by activityIndex to the activities
		// object and fire no property change events.
		return getWorkflowNodeActivities().getAlliancePropertyDescriptors(
				activityIndex);
	}

	public AlliancePropertyDescriptor getAlliancePropertyDescriptor(
			int activityIndex, int propertyIndex) {
		return getWorkflowNodeActivities().getAlliancePropertyDescriptor(
				activityIndex, propertyIndex);
	}

	public AlliancePropertyDescriptor getAlliancePropertyDescriptor(
			int activityIndex, String name) {
		return getWorkflowNodeActivities().getAlliancePropertyDescriptor(
				activityIndex, name);
	}

	public AlliancePropertyDescriptor getAlliancePropertyDescriptor(
			int activityIndex, int propertyIndex, String name) {
		return getWorkflowNodeActivities().getAlliancePropertyDescriptor(
				activityIndex, propertyIndex, name);
	}

	public java.util.List<AlliancePropertyDescriptor> getAlliancePropertyDescriptorList(
			int activityIndex, String name) {
		return getWorkflowNodeActivities().getAlliancePropertyDescriptorList(
				activityIndex, name);
	}

	public java.util.List<AlliancePropertyDescriptor> getDefaultAlliancePropertyDescriptors(
			int activityIndex) {
		return getWorkflowNodeActivities()
				.getDefaultAlliancePropertyDescriptors(activityIndex);
	}

	public int getDefaultPropertyCount(int activityIndex)
			throws RemoteException {
		return getWorkflowNodeActivities()
				.getDefaultPropertyCount(activityIndex);
	}

	public int getPropertyCount(int activityIndex) {
		return getWorkflowNodeActivities().getPropertyCount(activityIndex);
	}

	public void addProperty(int activityIndex, String name, Object value) {
		// Property additions mark the node modified but send no event.
		getWorkflowNodeActivities().addProperty(activityIndex, name, value);
		markModified();
	}

	public void addProperty(int activityIndex, int propertyIndex, String name,
			Object value) {
		getWorkflowNodeActivities().addProperty(activityIndex, propertyIndex,
				name, value);
		markModified();
	}

	public void addPropertyWithType(int activityIndex, String name,
			String type, Object value) {
		getWorkflowNodeActivities().addPropertyWithType(activityIndex, name,
				type, value);
		markModified();
	}

	public void addPropertyWithType(int activityIndex, int propertyIndex,
			String name, String type, Object value) {
		getWorkflowNodeActivities().addPropertyWithType(activityIndex,
				propertyIndex, name, type, value);
		markModified();

	}

	public void addAlliancePropertyDescriptor(int activityIndex,
			AlliancePropertyDescriptor apd) {
		getWorkflowNodeActivities().addAlliancePropertyDescriptor(
				activityIndex, apd);
		markModified();
	}

	public void addAlliancePropertyDescriptor(int activityIndex,
			int propertyIndex, AlliancePropertyDescriptor apd) {
		getWorkflowNodeActivities().addAlliancePropertyDescriptor(
				activityIndex, propertyIndex, apd);
		markModified();
	}

	public Object setProperty(int activityIndex, int propertyIndex, Object value) {
		// Delegates without markModified or an event. The returned value is whatever
		// WorkflowNodeActivities returns.
		return getWorkflowNodeActivities().setProperty(activityIndex,
				propertyIndex, value);
	}

	public Object setProperty(int activityIndex, String propertyName,
			Object value) {
		return getWorkflowNodeActivities().setProperty(activityIndex,
				propertyName, value);
	}

	public Object setAlliancePropertyDescriptor(int activityIndex,
			int propertyIndex, AlliancePropertyDescriptor apd)
			throws RemoteException {
		// Also skips markModified and events, and may propagate a RemoteException from the
		// activities object.
		return getWorkflowNodeActivities()
				.setAlliancePropertyDescriptor(activityIndex, propertyIndex,
						apd);
	}

	public Object setAlliancePropertyDescriptor(int activityIndex,
			AlliancePropertyDescriptor apd) throws RemoteException {
		return getWorkflowNodeActivities()
				.setAlliancePropertyDescriptor(activityIndex, apd);
	}

	public Object getProperty(int activityIndex, int propertyIndex) {
		return getWorkflowNodeActivities().getProperty(activityIndex,
				propertyIndex);
	}

	public Object getProperty(int activityIndex, String name) {
		return getWorkflowNodeActivities().getProperty(activityIndex, name);
	}

	public Object getProperty(int activityIndex, int propertyIndex, String name) {
		return getWorkflowNodeActivities().getProperty(activityIndex, propertyIndex, name);
	}

	public java.util.List<?> getPropertyList(int activityIndex, String name) {
		return getWorkflowNodeActivities().getPropertyList(activityIndex, name);
	}

	public boolean hasProperty(int activityIndex, String name) {
		return getWorkflowNodeActivities().hasProperty(activityIndex, name);
	}

	public Object removeProperty(int activityIndex, int propertyIndex) {
		// Removal delegates without markModified.
		return getWorkflowNodeActivities().removeProperty(
				activityIndex, propertyIndex);
	}

	public java.util.List<?> removeProperty(int activityIndex, String name) {
		return getWorkflowNodeActivities().removeProperty(
				activityIndex, name);
	}

	// DEBUG Methods
	public void dump(String placementTag) {
		// Logged at debug level 100.
		MessageHandler.debug(100, "DEBUG: " + placementTag);
		// Prints this class's own label field, which no constructor sets and readObject clears,
		// not the superclass label.
		MessageHandler.debug(100, "label=" + label);
		MessageHandler.debug(100, "icon=" + icon);
		MessageHandler.debug(100, "description=" + description);

		// Checked because dump may run before setOID has created the activities.
		if (workflowNodeActivities != null) {
			workflowNodeActivities.dump(placementTag);
		}
	}
}
