/*
 * Resolves the workflow node this reference points to on first use, caches it in the node field,
 * and forwards every workflow-node operation to that cached node. Each delegating method checks
 * node for null, calls getResolvedObject() if needed, and then passes its arguments and the node's
 * result or exception straight through. Graph questions are answered differently: no cached node
 * is used, and the containing Workflow is looked up through the organizer OID on every call. That
 * workflow is then asked for neighbouring nodes or links with this reference as the key. Java
 * serialization uses the default field handling with no extra steps.
 */
package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeActivities;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Acts as a proxy for a WorkflowNode. Node operations go to the resolved node, while fan-in and
 * fan-out queries go to the owning Workflow with this reference as the key.
 */
public class WorkflowNodeReferenceImpl extends ObjectReferenceImpl implements WorkflowNodeReference {

    /**
     * A fixed stream identifier keeps serialized instances readable only while this class's
     * serializable fields stay compatible with it.
     */
    static final long serialVersionUID = -8602864541379088459L;

    /**
     * Cache of the resolved node, null until the first delegating call fills it. No method here
     * clears or refreshes it, so later calls keep using the first node returned by
     * getResolvedObject(). Package-private and not transient, so default serialization writes it
     * along with the other fields.
     */
    WorkflowNode node = null;
    
    /**
     * Does no setup of its own, so node starts as null and the first delegating call does the
     * resolving.
     */
    public WorkflowNodeReferenceImpl() throws RemoteException {
    }
    
    /**
     * Restores fields with the default mechanism only. No resolving or checking happens here, so
     * node comes back in whatever state it was written.
     */
    private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException {
        stream.defaultReadObject();
    }
    
    /**
     * Writes the fields with the default mechanism, including the cached node if it has already
     * been resolved.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }
    
    /**
     * Returns a String representation of this object. 
     */
    public String getString() throws RemoteException {
        // Resolves lazily like the delegating methods. If getResolvedObject() returns null, the
        // call on the next line throws NullPointerException.
        if (node == null)
            node = getResolvedObject();

        // String.valueOf turns a null label into the text null. For example, label Approve gives
        // "Approve (reference)", and a null label gives "null (reference)".
        return new StringBuilder(String.valueOf(node.getLabel())).append(" (reference)").toString();        
    }

    /**
     * Gets the embedded WorkflowNodeActivities
     */
    public WorkflowNodeActivities getWorkflowNodeActivities() throws RemoteException {
        // First use of any delegating method pays the resolve cost once. Later calls go straight
        // to the cached node.
        if (node == null)
            node = getResolvedObject();
        
        return node.getWorkflowNodeActivities();        
    }

    /* Delegated from WorkflowNode */
    public String getLabel() throws RemoteException {
        if (node == null)
            node = getResolvedObject();
        
        return node.getLabel();
    }

    /**
     * The reference keeps no label of its own; the new value is set on the cached node object.
     */
    public void setLabel(String label)  throws RemoteException {
        if (node == null)
            node = getResolvedObject();
        
        node.setLabel(label);
    }

    public String getDescription() throws RemoteException {
        if (node == null)
            node = getResolvedObject();
        
        return node.getDescription();
    }

    /**
     * Like setLabel, the description is stored on the node, not on this reference.
     */
    public void setDescription(String description) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setDescription(description);
    }

    public Icon getIcon() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getIcon();
    }

    /**
     * The icon is set on the node; this reference keeps no icon of its own.
     */
    public void setIcon(Icon icon) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setIcon(icon);
    }

    /**
     * The returned int comes unchanged from the node, and this class does not interpret it.
     * ClassNotFoundException from the node passes through to the caller.
     */
    public int addActivity(ClassID activityClassID) throws RemoteException,ClassNotFoundException {
        if (node == null)
            node = getResolvedObject();

        return node.addActivity(activityClassID);
    }

    /**
     * Same forwarding as the ClassID overload, but the activity is named by class name. The node
     * decides how the name is looked up.
     */
    public int addActivity(String activityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.addActivity(activityClassName);
    }

    /**
     * The workspace is passed along untouched, so class-name resolution against it happens
     * entirely in the node.
     */
    public int addActivity(Workspace workspace, String activityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.addActivity(workspace, activityClassName);
    }

    /**
     * The index is not checked here; any range rule is the node's. ClassNotFoundException from the
     * node reaches the caller unchanged.
     */
    public void addBodyActivity(int index, ClassID activityClassID) throws ClassNotFoundException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addBodyActivity(index, activityClassID);
    }

    public void addBodyActivity(int index, String activityClassName) throws ClassNotFoundException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addBodyActivity(index, activityClassName);
    }

    public void addBodyActivity(int index, Workspace workspace, String activityClassName) throws ClassNotFoundException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addBodyActivity(index, workspace, activityClassName);
    }

    /**
     * An IndexOutOfBoundsException from the node propagates as is. The cached node stays in place,
     * so a retry with a valid index works without resolving again.
     */
    public void removeBodyActivityAt(int index) throws IndexOutOfBoundsException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.removeBodyActivityAt(index);
    }

    /**
     * The whole index array goes to the node in one call. How duplicate or unsorted indices are
     * handled is up to the node.
     */
    public void removeBodyActivities(int[] indices) throws IndexOutOfBoundsException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.removeBodyActivities(indices);
    }

    /**
     * Both indices are forwarded unchanged; this class does no bounds check before the node is
     * called.
     */
    public void swapBodyActivities(int idx1, int idx2) throws IndexOutOfBoundsException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.swapBodyActivities(idx1, idx2);
    }

    /**
     * The old and new positions are forwarded as given, so the node alone decides how a move
     * shifts the other activities.
     */
    public void moveBodyActivityTo(int oldIndex, int newIndex) throws IndexOutOfBoundsException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.moveBodyActivityTo(oldIndex, newIndex);
    }

    /**
     * Clears activities on the shared node, not on a copy held by this reference.
     */
    public void clearAllActivities() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.clearAllActivities();
    }

    /**
     * activityIndex selects which activity's properties the node clears; no range check happens
     * here.
     */
    public void clearProperties(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.clearProperties(activityIndex);
    }

    public ClassID getActivity(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getActivity(activityIndex);
    }

    public ActivityInfo getActivityInfo(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getActivityInfo(activityIndex);
    }

    public ActivityInfo getActivityInfo(ClassID activityClassID) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getActivityInfo(activityClassID);
    }

    public ActivityInfo getActivityInfo(String activityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getActivityInfo(activityClassName);
    }

    public ActivityInfo getActivityInfo(Workspace workspace, String activityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getActivityInfo(workspace, activityClassName);
    }

    public int getBodyActivitiesCount() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getBodyActivitiesCount();
    }

    /**
     * The list is returned exactly as the node gives it. This class makes no copy, so any change a
     * caller makes acts on whatever list the node returned.
     */
    public List getBodyActivities() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getBodyActivities();
    }

    public List getBodyActivityInfos() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getBodyActivityInfos();
    }

    /**
     * An IllegalArgumentException for an unacceptable list comes from the node and is not caught
     * here.
     */
    public void setBodyActivities(List<ClassID> activityClassIDList) throws IllegalArgumentException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setBodyActivities(activityClassIDList);
    }

    /**
     * Same as setBodyActivities, but covers the list the node treats as all activities. Validation
     * and its IllegalArgumentException belong to the node.
     */
    public void setAllActivities(List<ClassID> activityClassIDList) throws IllegalArgumentException,RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setAllActivities(activityClassIDList);
    }

    /**
     * Enter-activity setters and getters all forward unchanged, so the enter activity is stored
     * only on the node.
     */
    public void setEnterActivity(ClassID enterActivityClassID) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setEnterActivity(enterActivityClassID);
    }

    public void setEnterActivityClassName(String enterActivityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setEnterActivityClassName(enterActivityClassName);
    }

    public void setEnterActivityClassName(Workspace workspace, String enterActivityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setEnterActivityClassName(workspace, enterActivityClassName);
    }

    public ClassID getEnterActivity() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getEnterActivity();
    }

    public ActivityInfo getEnterActivityInfo() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getEnterActivityInfo();
    }

    /**
     * Exit-activity setters and getters mirror the enter-activity ones and also keep no state
     * here.
     */
    public void setExitActivity(ClassID exitActivityClassID) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setExitActivity(exitActivityClassID);
    }

    public void setExitActivityClassName(String exitActivityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setExitActivityClassName(exitActivityClassName);
    }

    public void setExitActivityClassName(Workspace workspace, String exitActivityClassName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.setExitActivityClassName(workspace, exitActivityClassName);
    }

    public ClassID getExitActivity() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getExitActivity();
    }

    public ActivityInfo getExitActivityInfo() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getExitActivityInfo();
    }

    public int getAllActivitiesCount() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAllActivitiesCount();
    }

    public List<ClassID> getAllActivities() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAllActivities();
    }

    public List<ActivityInfo> getAllActivityInfos() throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAllActivityInfos();
    }

    /**
     * Every property method below takes activityIndex first and forwards all arguments in the same
     * order. Indexing and name matching follow the node's rules.
     */
    public List<AlliancePropertyDescriptor> getAlliancePropertyDescriptors(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAlliancePropertyDescriptors(activityIndex);
    }

    public List<AlliancePropertyDescriptor> getDefaultAlliancePropertyDescriptors(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getDefaultAlliancePropertyDescriptors(activityIndex);
    }

    public int getDefaultPropertyCount(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getDefaultPropertyCount(activityIndex);
    }

    public int getPropertyCount(int activityIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getPropertyCount(activityIndex);
    }

    public void addProperty(int activityIndex, String name, Object value) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addProperty(activityIndex, name, value);
    }

    /**
     * propertyIndex picks the insert position within the activity's properties. The node handles
     * positions that are out of range.
     */
    public void addProperty(int activityIndex, int propertyIndex, String name, Object value) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addProperty(activityIndex, propertyIndex, name, value);
    }

    public void addPropertyWithType(int activityIndex, String name, String type, Object value) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addPropertyWithType(activityIndex, name, type, value);
    }

    public void addPropertyWithType(int activityIndex, int propertyIndex, String name, String type, Object value) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addPropertyWithType(activityIndex, propertyIndex, name, type, value);
    }

    public void addAlliancePropertyDescriptor(int activityIndex, AlliancePropertyDescriptor apd) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addAlliancePropertyDescriptor(activityIndex, apd);
    }

    public void addAlliancePropertyDescriptor(int activityIndex, int propertyIndex, AlliancePropertyDescriptor apd) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.addAlliancePropertyDescriptor(activityIndex, propertyIndex, apd);
    }

    /**
     * Returns whatever the node returns from its set call. This class neither inspects nor caches
     * it.
     */
    public Object setProperty(int activityIndex, int propertyIndex, Object value) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.setProperty(activityIndex, propertyIndex, value);
    }

    public Object setProperty(int activityIndex, String propertyName, Object value) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.setProperty(activityIndex, propertyName, value);
    }

    public Object setAlliancePropertyDescriptor(int activityIndex, int propertyIndex, AlliancePropertyDescriptor apd) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.setAlliancePropertyDescriptor(activityIndex, propertyIndex, apd);
    }

    public Object setAlliancePropertyDescriptor(int activityIndex, AlliancePropertyDescriptor apd) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.setAlliancePropertyDescriptor(activityIndex, apd);
    }

    public Object getProperty(int activityIndex, int propertyIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getProperty(activityIndex, propertyIndex);
    }

    public Object getProperty(int activityIndex, String propertyName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getProperty(activityIndex, propertyName);
    }

    /**
     * Both propertyIndex and propertyName are forwarded together; how the node uses both is not
     * decided here.
     */
    public Object getProperty(int activityIndex, int propertyIndex, String propertyName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getProperty(activityIndex, propertyIndex, propertyName);
    }

    public List<?> getPropertyList(int activityIndex, String name) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getPropertyList(activityIndex, name);
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int activityIndex, int propertyIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAlliancePropertyDescriptor(activityIndex, propertyIndex);
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int activityIndex, String propertyName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAlliancePropertyDescriptor(activityIndex, propertyName);
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int activityIndex, int propertyIndex, String propertyName) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAlliancePropertyDescriptor(activityIndex, propertyIndex, propertyName);
    }

    public List<AlliancePropertyDescriptor> getAlliancePropertyDescriptorList(int activityIndex, String name) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.getAlliancePropertyDescriptorList(activityIndex, name);
    }

    public boolean hasProperty(int activityIndex, String name) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.hasProperty(activityIndex, name);
    }

    public Object removeProperty(int activityIndex, int propertyIndex) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.removeProperty(activityIndex, propertyIndex);
    }

    /**
     * This overload returns a List and the int overload returns a single Object, each passed back
     * from the node unchanged.
     */
    public List<?> removeProperty(int activityIndex, String name) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        return node.removeProperty(activityIndex, name);
    }

    /**
     * placementTag is forwarded untouched; the node decides what is written and where.
     */
    public void dump(String placementTag) throws RemoteException {
        if (node == null)
            node = getResolvedObject();

        node.dump(placementTag);
    }

    /**
     * Computed fresh on every call and never cached, unlike node. It returns null when there is no
     * organizer OID. A ClassCastException is thrown if the OID's object is not a Workflow.
     */
    public Workflow getWorkflow() throws RemoteException {
        Workflow workflow = null;
        
        OID workflowOID = getOrganizerOID();
        if (workflowOID != null) {
            // The object behind the organizer OID is cast to Workflow with no type check
            // beforehand.
            workflow = (Workflow)workflowOID.getObject();
        }
        
        return workflow;
    }

    @Override
    @SuppressWarnings("unchecked")
	public WorkflowNode getResolvedObject() throws RemoteException {
	      return (WorkflowNode) super.getResolvedObject();
	  }

    @Override
    @SuppressWarnings("unchecked")
	public OID<WorkflowNode> getResolvedObjectOID() throws RemoteException {
	      return super.getResolvedObjectOID();
	  }
    
    /**
     * Returns true if at least one WorkflowNodeReference is linked to this WorkflowNodeReference
     */
    public boolean hasFanInWorkflowNodeReferences() throws RemoteException {
        // A null collection, returned when the workflow is unknown, counts as no fan-in, just like
        // an empty one. So this gives false in both cases instead of throwing.
        Collection prevGNROIDs = getPreviousWorkflowNodeReferenceOIDs();
        return prevGNROIDs != null && !prevGNROIDs.isEmpty();
    }
    
    /**
     * Returns true if at least one WorkflowNodeReference is linked from this WorkflowNodeReference
     */
    public boolean hasFanOutWorkflowNodeReferences() throws RemoteException {
        // Same null-or-empty rule as fan-in, applied to the next-node OIDs.
        Collection nextGNROIDs = getNextWorkflowNodeReferenceOIDs();
        return nextGNROIDs != null && !nextGNROIDs.isEmpty();        
    }
    
    /**
     * Returns a Collection<OID> of WorkflowNodeReferences that are
     * linked from this WorkflowNodeReference
     */
    @SuppressWarnings("unchecked")
    public Collection<OID<WorkflowNodeReference>> getNextWorkflowNodeReferenceOIDs() throws RemoteException {
        // The workflow is looked up again on every call, so a missing organizer OID is noticed at
        // call time.
        Workflow workflow = getWorkflow();
        if (workflow == null) {
            // The error is reported through MessageHandler, and null is returned instead of an
            // exception. Callers must check for null; the two hasFan methods already do.
            MessageHandler.error("Unknown workflow");
            return null;
        }
        
        // The double cast through a raw Collection only relabels the element type and checks no
        // element. A wrong element type shows up later, when a caller uses an element as an OID.
        return (Collection<OID<WorkflowNodeReference>>) (Collection) workflow.getAdjacentNodes(this);
        
    }
    
    /**
     * Returns a Collection<OID> of WorkflowNodeReferences that 
     * link to this WorkflowNodeReference
     */
    @SuppressWarnings("unchecked")
	public Collection<OID<WorkflowNodeReference>> getPreviousWorkflowNodeReferenceOIDs() throws RemoteException {
        // Mirrors getNextWorkflowNodeReferenceOIDs, but asks the workflow for previous nodes of
        // this reference.
        Workflow workflow = getWorkflow();
        if (workflow == null) {
            MessageHandler.error("Unknown workflow");
            return null;
        }
        
        // This is the same unchecked relabeling as for next nodes, so the element types are
        // trusted as the workflow returns them.
        return (Collection<OID<WorkflowNodeReference>>) (Collection) workflow.getPreviousNodes(this);
        
    }

    /**
     * Returns a collection of links linked from this WorkflowNodeReference 
     */
    public Collection<Link> getNextLinks() throws RemoteException {
        // Unlike the OID methods, an unknown workflow gives an empty collection, not null.
        // Collections.emptyList() is immutable, so callers must not add to it.
        Workflow workflow = getWorkflow();
        if (workflow == null) {
            MessageHandler.error("Unknown workflow");
            return Collections.emptyList();
        }
        
        // getNextLinks passes 1 here and getPreviousLinks passes 2. The other argument is this
        // same reference in both.
        return workflow.getAdjacentLinks(this, 1);
    
    }
    
    /**
     * Returns a collection of links linked to this WorkflowNodeReference
     */
    public Collection<Link> getPreviousLinks() throws RemoteException {
        Workflow workflow = getWorkflow();
        if (workflow == null) {
            MessageHandler.error("Unknown workflow");
            return Collections.emptyList();
        }
 
        // The only difference from getNextLinks is the selector value, 2 instead of 1. The
        // empty-result fallback is the same.
        return workflow.getAdjacentLinks(this, 2);
    }
}
