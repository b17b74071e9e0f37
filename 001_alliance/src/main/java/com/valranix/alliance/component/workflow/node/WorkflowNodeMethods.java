/*
 * Declares the remote contract of a workflow node: its label, description and icon, an ordered
 * list of body activities addressed by int index, separate enter and exit activities, and the
 * properties of each activity, reached by activity index and then by property index, property name
 * or both. Every method declares java.rmi.RemoteException, so any call can fail in transport and
 * callers must handle that exception each time. Non-remote arguments and results, such as ClassID,
 * ActivityInfo, Workspace, Icon and property values, cross the RMI boundary by serialization.
 */
package com.valranix.alliance.component.workflow.node;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.workspace.Workspace;

/**
 * Extending java.rmi.Remote lets an exported implementation be reached through an RMI stub, and it
 * requires every method here to keep java.rmi.RemoteException in its throws clause.
 */
public interface WorkflowNodeMethods extends java.rmi.Remote {
    // Workflow Node Activities
    public WorkflowNodeActivities getWorkflowNodeActivities()
        throws java.rmi.RemoteException;

    // Workflow Node Label
    public String getLabel()
        throws java.rmi.RemoteException;

    public void setLabel(String label)
        throws java.rmi.RemoteException;

    // Workflow Node Description
    public String getDescription()
        throws java.rmi.RemoteException;

    public void setDescription(String description)
        throws java.rmi.RemoteException;

    // Workflow Node Icon
    public javax.swing.Icon getIcon()
        throws java.rmi.RemoteException;

    /**
     * javax.swing.Icon does not extend Serializable, so an icon passed to or from a remote node
     * must be a serializable implementation such as ImageIcon.
     */
    public void setIcon(javax.swing.Icon icon)
        throws java.rmi.RemoteException;

    // Workflow Node Activity Control Methods

    public int addActivity(ClassID activityClassID)
        throws ClassNotFoundException, java.rmi.RemoteException;

    /**
     * Unlike the ClassID overload, this name-based form and the Workspace form below declare no
     * ClassNotFoundException. All three return an int, and none takes a position, which the
     * addBodyActivity overloads do.
     */
    public int addActivity(String activityClassName)
        throws java.rmi.RemoteException;

    public int addActivity(Workspace targetWorkspace,
        String activityClassName) throws java.rmi.RemoteException;

    /**
     * Every addBodyActivity overload takes a position index first and returns nothing. All three
     * declare ClassNotFoundException, including the forms that take a class name.
     */
    public void addBodyActivity(int index, ClassID activityClassID)
        throws ClassNotFoundException, java.rmi.RemoteException;

    public void addBodyActivity(int index, String activityClassName)
        throws ClassNotFoundException, java.rmi.RemoteException;

    public void addBodyActivity(int index, Workspace targetWorkspace,
        String activityClassName)
        throws ClassNotFoundException, java.rmi.RemoteException;

    /**
     * IndexOutOfBoundsException is unchecked, so naming it here documents the failure for a bad
     * index without forcing callers to catch it; the same holds for the other body methods that
     * list it.
     */
    public void removeBodyActivityAt(int index)
        throws IndexOutOfBoundsException, java.rmi.RemoteException;

    /**
     * The signature fixes neither the order in which the indices are applied nor what happens with
     * duplicates, so callers should not rely on either.
     */
    public void removeBodyActivities(int[] indices)
        throws IndexOutOfBoundsException, java.rmi.RemoteException;

    public void swapBodyActivities(int index1, int index2)
        throws IndexOutOfBoundsException, java.rmi.RemoteException;

    /**
     * Takes a source and a target position rather than two positions to exchange; the interface
     * leaves open whether newIndex counts positions before or after the element is taken out.
     */
    public void moveBodyActivityTo(int oldIndex, int newIndex)
        throws IndexOutOfBoundsException, java.rmi.RemoteException;

    public void clearAllActivities()
        throws java.rmi.RemoteException;

    public void clearProperties(int index)
        throws java.rmi.RemoteException;

    public ClassID getActivity(int index)
        throws java.rmi.RemoteException;

    public ActivityInfo getActivityInfo(int index)
        throws java.rmi.RemoteException;

    public ActivityInfo getActivityInfo(ClassID classID)
        throws java.rmi.RemoteException;

    public ActivityInfo getActivityInfo(String className)
        throws java.rmi.RemoteException;

    public ActivityInfo getActivityInfo(Workspace targetWorkspace,
        String className) throws java.rmi.RemoteException;

    public int getBodyActivitiesCount()
        throws java.rmi.RemoteException;

    /**
     * Returns a raw java.util.List, as getBodyActivityInfos does, whereas getAllActivities and
     * getAllActivityInfos declare their element types, so callers of the body forms must cast each
     * element.
     */
    public java.util.List getBodyActivities()
        throws java.rmi.RemoteException;

    public java.util.List getBodyActivityInfos()
        throws java.rmi.RemoteException;

    public void setBodyActivities(java.util.List<ClassID> activityClassIDList)
        throws IllegalArgumentException, java.rmi.RemoteException;

    public void setAllActivities(java.util.List<ClassID> activityClassIDList)
        throws IllegalArgumentException, java.rmi.RemoteException;

    /**
     * The enter activity can be set by ClassID, by class name, or by workspace plus class name,
     * and read back as a ClassID or an ActivityInfo; the exit activity methods below repeat this
     * pattern.
     */
    public void setEnterActivity(ClassID activityClassID)
        throws java.rmi.RemoteException;

    public void setEnterActivityClassName(String enterActivityClassName)
        throws java.rmi.RemoteException;

    public void setEnterActivityClassName(Workspace targetWorkspace,
        String enterActivityClassName) throws java.rmi.RemoteException;

    public ClassID getEnterActivity()
        throws java.rmi.RemoteException;

    public ActivityInfo getEnterActivityInfo()
        throws java.rmi.RemoteException;

    public void setExitActivity(ClassID activityClassID)
        throws java.rmi.RemoteException;

    public void setExitActivityClassName(String exitActivityClassName)
        throws java.rmi.RemoteException;

    public void setExitActivityClassName(Workspace targetWorkspace,
        String exitActivityClassName) throws java.rmi.RemoteException;

    public ClassID getExitActivity()
        throws java.rmi.RemoteException;

    public ActivityInfo getExitActivityInfo()
        throws java.rmi.RemoteException;

    public int getAllActivitiesCount()
        throws java.rmi.RemoteException;

    public java.util.List<ClassID> getAllActivities()
        throws java.rmi.RemoteException;

    public java.util.List<ActivityInfo> getAllActivityInfos()
        throws java.rmi.RemoteException;

    /**
     * From here on the first int names an activity, and the remaining arguments pick a property by
     * position, by name, or by both.
     */
    public java.util.List<AlliancePropertyDescriptor> getAlliancePropertyDescriptors(int index)
        throws java.rmi.RemoteException;

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int index, int propertyIndex)
        throws java.rmi.RemoteException;

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int index, String propertyName)
        throws java.rmi.RemoteException;

    /**
     * Takes both a position and a name, and the interface does not say which one wins when they
     * point at different properties.
     */
    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int index, int propertyIndex,
        String propertyName) throws java.rmi.RemoteException;

    /**
     * Returns a List for one name, so a single name may yield several descriptors, matching
     * getPropertyList and the name form of removeProperty.
     */
    public java.util.List<AlliancePropertyDescriptor> getAlliancePropertyDescriptorList(int index,
        String propertyName) throws java.rmi.RemoteException;

    public java.util.List<AlliancePropertyDescriptor> getDefaultAlliancePropertyDescriptors(int index)
        throws java.rmi.RemoteException;

    public int getDefaultPropertyCount(int index)
        throws java.rmi.RemoteException;

    public int getPropertyCount(int index)
        throws java.rmi.RemoteException;

    public void addProperty(int activityIndex, String propertyName, Object propertyValue)
        throws java.rmi.RemoteException;

    public void addProperty(int activityIndex, int propertyIndex, String propertyName,
        Object propertyValue) throws java.rmi.RemoteException;

    public void addPropertyWithType(int activityIndex, String propertyName,
        String propertyClassName, Object propertyValue) throws java.rmi.RemoteException;

    public void addPropertyWithType(int activityIndex, int propertyIndex, String propertyName,
        String propertyClassName, Object propertyValue) throws java.rmi.RemoteException;

    public void addAlliancePropertyDescriptor(int activityIndex, AlliancePropertyDescriptor alliancePropertyDescriptor)
        throws java.rmi.RemoteException;

    public void addAlliancePropertyDescriptor(int activityIndex, int propertyIndex,
        AlliancePropertyDescriptor alliancePropertyDescriptor) throws java.rmi.RemoteException;

    public Object setProperty(int activityIndex, int propertyIndex, Object propertyValue)
        throws java.rmi.RemoteException;

    public Object setAlliancePropertyDescriptor(int activityIndex, int propertyIndex,
        AlliancePropertyDescriptor alliancePropertyDescriptor) throws java.rmi.RemoteException;

    public Object setProperty(int activityIndex, String propertyName, Object propertyValue)
        throws java.rmi.RemoteException;

    public Object setAlliancePropertyDescriptor(int activityIndex,
        AlliancePropertyDescriptor alliancePropertyDescriptor) throws java.rmi.RemoteException;

    public Object getProperty(int activityIndex, int propertyIndex)
        throws java.rmi.RemoteException;

    public Object getProperty(int activityIndex, String propertyName)
        throws java.rmi.RemoteException;

    public Object getProperty(int activityIndex, int propertyIndex, String propertyName)
        throws java.rmi.RemoteException;

    public java.util.List<?> getPropertyList(int activityIndex, String propertyName)
        throws java.rmi.RemoteException;

    public boolean hasProperty(int activityIndex, String propertyName)
        throws java.rmi.RemoteException;

    public Object removeProperty(int activityIndex, int propertyIndex)
        throws java.rmi.RemoteException;

    /**
     * The overloads differ in return type: the index form returns one Object and the name form a
     * List<?>, so whether the argument is an int or a String decides the shape of the result.
     */
    public java.util.List<?> removeProperty(int activityIndex, String propertyName)
        throws java.rmi.RemoteException;

    public void dump(String message)
        throws java.rmi.RemoteException;
}
