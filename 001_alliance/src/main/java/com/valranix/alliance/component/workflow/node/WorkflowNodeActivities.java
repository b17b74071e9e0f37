package com.valranix.alliance.component.workflow.node;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.TopologyWorkflowActivity;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class holds the ordered activity list of one workflow node. Index 0 is the enter slot, the
 * last index is the exit slot, and the body activities lie between them. Unset enter and exit
 * slots hold null. Once cleared, the list always has at least these two slots.
 */
public class WorkflowNodeActivities implements Serializable, Cloneable
{
    /**
     * This value is fixed so that older streams still deserialize. Changes to the format are
     * tracked by versionID and handled in readObject.
     */
    static final long serialVersionUID = 8605964984168299131L;

	/**
	 * This instance member contains the version identifier of this object.
	 */
	private int versionID = 4;

    /**
     * This is the list index of the enter slot.
     */
    public static final int ENTER_ACTIVITY = 0;
    /**
     * This is the list index of the first body activity, which is also the exit slot when there
     * are no body activities.
     */
    public static final int FIRST_BODY_ACTIVITY = 1;

    /**
	 * This instance member variable contains the one or more of the
	 * activities that make up the body (execution behavior) of this
	 * workflow node.
	 */
    private List<WorkflowNodeActivityInfo> workflowActivityClasses = null;
	//
	// Note: The semantics of the workflow activity classes list are:
	// [0]       - enter activity
	// [1]...[n] - 1 or more body activities
	// [n+1]     - exit activity

	/**
	 * This instance member variable contains the one or more of the
	 * properties sets for the (optional) activities that make up the body
	 * (execution behavior) of this workflow node.  It is only used to
	 * migrate older serialized versions of this object.
	 */
    private List workflowActivityPropertyMaps = null;
	//
	// Note: The semantics of the workflow activity list are:
	// [0]       - enter activity
	// [1]...[n] - 1 or more body activities
	// [n+1]     - exit activity

	/**
	 * This instance member variable contains the property keys of the
	 * properties sets for the (optional) activities that make up the body
	 * (execution behavior) of this workflow node.  This member is
	 * initialized during deserialization and used by the read-completion
	 * listener to migrate the stored properties.
	 */
    private List workflowActivityKeys = null;
	//
	// Note: The semantics of the workflow activity list are:
	// [0]       - enter activity
	// [1]...[n] - 1 or more body activities
	// [n+1]     - exit activity

	/**
	 * This instance member references the parent workflow node of this
	 * activity data container.
	 */
    protected WorkflowNode workflowNode;



    /**
	 * This constructor initializes this newly created object.
	 *
	 * @param    workflowNode    the parent workflow node of this activity
	 *                           data container.
	*/
	public WorkflowNodeActivities(WorkflowNode workflowNode)
	{
		this.workflowNode = workflowNode;
        // The list must exist before clearAllActivities runs, because that method synchronizes on
        // it.
        this.workflowActivityClasses = new ArrayList(3);
        // This puts in the two null enter and exit slots that the index arithmetic throughout this
        // class relies on.
        this.clearAllActivities();
	}

	/**
	 * This constructor initializes this newly created object.
	 *
	 * @param    workflowNode    the parent workflow node of this activity
	 *                           data container.
	 * @param    sourceWNA       the source <code>WorkflowNodeActivities</code>
	 *                           object for the clone of this object.
	*/
	protected WorkflowNodeActivities(
		WorkflowNode workflowNode, WorkflowNodeActivities sourceWNA)
	{
		this.workflowNode = workflowNode;

        List<WorkflowNodeActivityInfo> sourceActivityInfos =
            sourceWNA.workflowActivityClasses;

        // If the source list is null, this copy's list stays null. Each info is copied through its
        // copy constructor rather than shared, and the copy belongs to the new parent node.
        if (sourceActivityInfos != null)
        {
            this.workflowActivityClasses = 
                new ArrayList<WorkflowNodeActivityInfo>(sourceActivityInfos.size());

            for (WorkflowNodeActivityInfo sourceInfo : sourceActivityInfos)
            {
                WorkflowNodeActivityInfo info =
                    new WorkflowNodeActivityInfo(sourceInfo);

                this.workflowActivityClasses.add(info);
            }
        }
	}

	/**
	 * This method overrides the default read object method to allow for
	 * custom deserialization of a <code>WorkflowNodeActivities</code> object.
	 *
	 * @param    in   the input stream of which to deserialize this object.
	*/
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
        in.defaultReadObject();
		// Streams written with versionID 3 or lower hold raw Class, String or ClassID elements in
		// workflowActivityClasses, which erasure lets through. Each is rebuilt here as a
		// WorkflowNodeActivityInfo, and the stored properties are moved into those infos.
		if (this.versionID <= 3)
        {
            // The version is raised before any early return, so this object is written back as
            // version 4 even when there is nothing to migrate.
            this.versionID = 4; // Set up the latest version.

            // This relies on defaultReadObject having already restored workflowNode. The workspace
            // is needed to turn stored class names into ClassIDs.
            Workspace ws = this.workflowNode.getWorkspace();

            // If activity classes is null, just return and don't process
            //  anything further.
            //
            if (this.workflowActivityClasses == null) return;

            int activityCount = this.workflowActivityClasses.size();

            for (int i = 0; i < activityCount; i++)
            {
                Object element = this.workflowActivityClasses.get(i);
                WorkflowNodeActivityInfo info = null;

                if (element instanceof Class)
                {
                    String className = ((Class)element).getName();

                    ClassID classID = new ClassID(ws, className);

                    info = new WorkflowNodeActivityInfo(classID);
                }
                else if (element instanceof String)
                {
                    ClassID classID = new ClassID(ws, (String)element);

                    info = new WorkflowNodeActivityInfo(classID);
                }
                else if (element instanceof ClassID)
                {
                    info = new WorkflowNodeActivityInfo((ClassID)element);
                }

                // A null element, such as an unset enter or exit slot, stays null here.
                this.workflowActivityClasses.set(i, info);
            }

            // Upgrade the property maps into the custom properties list.
            if (this.workflowActivityPropertyMaps != null)
            {
                // We should have the same number of elements in the map
                //  and the activity class ID list so iterate over both.
                //
                for (int i = 0; i < activityCount; i++)
                {
                    // retrieve the i'th element of the property maps
                    //  element. if it is not null, we should have a
                    //  valid map to process here.
                    //
                    Map propMap =
                        (Map)this.workflowActivityPropertyMaps.get(i);

                    // This assumes the map list is at least as long as the activity list; a
                    // shorter one makes get throw IndexOutOfBoundsException. A non-empty map must
                    // sit at a non-null activity slot.
                    if (propMap == null || propMap.isEmpty()) continue;

                    WorkflowNodeActivityInfo info =
                        this.workflowActivityClasses.get(i);

                    Iterator itr = propMap.entrySet().iterator();

                    while(itr.hasNext())
                    {
                        Map.Entry entry = (Map.Entry)itr.next();

                        // Old property maps carry no type information, so every migrated property
                        // is typed as java.lang.Object.
                        AlliancePropertyDescriptor apd =
                            new AlliancePropertyDescriptor(
                                (String)entry.getKey(),
                                java.lang.Object.class.getName(),
                                entry.getValue());

                        info.add(apd);
                    }
                }

                // Null out this field since we are done with using it.
                //
                this.workflowActivityPropertyMaps = null;
            }
            else if (
                this.workflowActivityKeys != null &&
                in instanceof AllianceInput)
            {
                // Register a AllianceInputListener on the AllianceInput
                //  object of this deserialization action.
                //
                AllianceInput ain = (AllianceInput)in;

                // The key-based migration waits until the whole read has completed, because it
                // works through the workflow node's OID and the stored object properties.
                // readObject returns right after registering the listener.
                ain.getInputInfo().addAllianceInputListener(
                    new AllianceInputListener()
                    {
                        public void readObjectCompleted(AllianceInputEvent evt)
                        {
                            // Iterate over all the activities and migrate
                            //  their stored properties.
                            int activityCount =
                                WorkflowNodeActivities.this.workflowActivityClasses.size();

                            try
                            {
                                OID<WorkflowNode> workflowNodeOID =
                                    WorkflowNodeActivities.this.workflowNode.getOID();

                                // workflowActivityKeys is indexed in step with the activity list.
                                // A null key means that activity has no stored properties.
                                for (int i = 0; i < activityCount; i++)
                                {
                                    String propertyKey =
                                        (String)WorkflowNodeActivities.this.workflowActivityKeys.get(i);
    
                                    if (propertyKey == null) continue;
    
                                    try
                                    {
                                        Map<?, AlliancePropertyDescriptor> propAPDs =
                                            workflowNodeOID.getObjectAlliancePropertyDescriptors(propertyKey);
        
                                        WorkflowNodeActivityInfo info =
                                            WorkflowNodeActivities.this.workflowActivityClasses.get(i);

                                        List<AlliancePropertyDescriptor> defaultAPDs =
                                            info.getDefaultAlliancePropertyDescriptors();

                                        // Stored values whose names match a default descriptor
                                        // replace that default in place. All other stored values
                                        // are appended after it. Example: defaults [a, b] and
                                        // stored {b=5, c=7} give info [a, b=5, c=7].
                                        if (defaultAPDs.size() > 0)
                                        {
                                            // This copies the map because matched entries are
                                            // removed from it. The map returned by the OID call is
                                            // left untouched.
                                            propAPDs =
                                                new HashMap<Object, AlliancePropertyDescriptor>(propAPDs);

                                            for (int di = 0; di < defaultAPDs.size(); di++)
                                            {
                                                AlliancePropertyDescriptor defaultAPD = defaultAPDs.get(di);

                                                String propName = defaultAPD.getName();

                                                AlliancePropertyDescriptor propAPD =
                                                    propAPDs.remove(propName);
    
                                                if (propAPD != null)
                                                {
                                                    // This assumes the default descriptors occupy the
                                                    // first positions of info, in the same order as
                                                    // defaultAPDs.
                                                    info.set(di, propAPD);
                                                }
                                            }
                                        }
    
                                        info.addAll(propAPDs.values());
    
                                        // Stored properties are cleared only after they have been
                                        // copied into info. If any step fails, they stay in the
                                        // store, the error is logged, and the loop moves on to the
                                        // next activity.
                                        workflowNodeOID.clearObjectProperties(propertyKey);
                                    }
                                    catch(Exception ex)
                                    {
                                        MessageHandler.error(ex,
                                            "Accessing property key " + propertyKey +
                                                " for workflow node to migrate: " + workflowNodeOID);
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                // A failure before the loop, such as getOID throwing, skips
                                // migration for every activity.
                                MessageHandler.error(
                                    ex, "Accessing workflow node to migrate");
                            }

                            // Null out this field since we are done with using it.
                            //
                            WorkflowNodeActivities.this.workflowActivityKeys = null;
                        }
                    });
                
                // return here since we are handling this in our listener.
                //
                return;
            }
        }
	}

	/**
	 * This method overrides the default write object method to allow for
	 * custom serialization of a <code>WorkflowNodeActivities</code> object.
	 *
	 * @param    out   the output stream of which to serialize this object.
	*/
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
        // Legacy fields are written as they stand. After migration they are null.
        out.defaultWriteObject();
	}

    /**
	 * This instance method allows on to set the specified class ID as the
	 * enter activity of the workflow node activity list.
	 *
	 * @param    enterActivityClassID  the desired enter activity to set.
	 */
    public void setEnterActivity(ClassID enterActivityClassID)
    {
        WorkflowNodeActivityInfo enterInfo =
            new WorkflowNodeActivityInfo(enterActivityClassID);

        // This replaces the whole slot, so any properties held by the previous enter activity are
        // discarded.
        this.workflowActivityClasses.set(ENTER_ACTIVITY, enterInfo);
    }

    /**
     * This method returns the first workflow activity of this workflow node.
     * If no enter activity is set, this method returns <code>null</code>.
     *
     * @return  the enter activity ClassID.
     */
    public ClassID getEnterActivity()
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(ENTER_ACTIVITY);

        return info == null ? null : info.getActivityClassID();
    }

    /**
	 * This instance method allows on to set the specified class ID as the
	 * exit activity of the workflow node activity list.
	 *
	 * @param    exitActivityClassID  the desired exit activity to set.
	 */
    public void setExitActivity(ClassID exitActivityClassID)
    {
        WorkflowNodeActivityInfo exitInfo =
            new WorkflowNodeActivityInfo(exitActivityClassID);

        // The exit activity is always the last element. Replacing it discards its previous
        // properties.
        this.workflowActivityClasses.set(this.workflowActivityClasses.size() - 1, exitInfo);
    }

    /**
     * This method returns the last workflow activity of this workflow node.
     * If no exit activity is set, this method returns <code>null</code>.
     *
     * @return  the last activity ClassID.
     */
    public ClassID getExitActivity()
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(this.workflowActivityClasses.size() - 1);

        return info == null ? null : info.getActivityClassID();
    }

    /**
	 * This instance method allows on to add the specified class ID to the
	 * the workflow node activity list.
	 *
	 * @param    activityClassID  the desired activity class to add.
     * @return    the index of this activity within this workflow node.
	 */
    public int addActivity(ClassID activityClassID)
        throws ClassNotFoundException, RemoteException
    {
        int insertLocation = -1;
        synchronized (this.workflowActivityClasses)
        {
            // Any failure to load the class leaves the list unchanged.
            Class activityClass = activityClassID.loadClass();

            // The enter check comes first, so a class assignable to both the enter and the exit
            // type goes to the enter slot. Enter and exit classes replace their slot instead of
            // being inserted.
            if (EnterTopologyWorkflowActivity.class.isAssignableFrom(activityClass))
            {
                this.setEnterActivity(activityClassID);
                insertLocation = 0;
            }
            else if (ExitTopologyWorkflowActivity.class.isAssignableFrom(activityClass))
            {
                this.setExitActivity(activityClassID);
                insertLocation = this.workflowActivityClasses.size() - 1;
            }
            else
            {
                // Body activities are appended just before the exit slot. Example: [enter, b1,
                // exit] has size 3, so the new body goes in at index 2 and exit moves to index 3.
                // The method returns 2.
                insertLocation = this.workflowActivityClasses.size() - 1;
                WorkflowNodeActivityInfo info =
                    new WorkflowNodeActivityInfo(activityClassID);
                this.workflowActivityClasses.add(insertLocation, info);
            }
        }
        return insertLocation;
    }

    /**
	 * This instance method allows on to add the specified class ID to the
	 * the workflow node activity list.
	 *
	 * @param    index            the location at which to insert the activity.
	 * @param    activityClassID  the desired activity class to add.
	 */
    public void addBodyActivity(int index, ClassID activityClassID)
        throws IndexOutOfBoundsException, IllegalArgumentException, ClassNotFoundException, RemoteException
    {
        // Make sure that the index is within valid range.
        //  The valid range is between 1 and (count - 1),
        //  because the enter activity occupies index 0.
        //
        if (index <= 0 || index > this.workflowActivityClasses.size() - 1)
        {
            // Index size-1 is accepted so that a body can be inserted directly before the exit
            // slot, which then shifts right. On a list of size 2, only index 1 is valid.
            throw new IndexOutOfBoundsException(
                "index (" + index + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
        }

        // Make sure that this activity class ID is loadable
        //  and not assignable to a topology activity class.
        //
        Class activityClass = activityClassID.loadClass();

        // Topology activity classes are rejected because they belong in the enter and exit slots,
        // which addActivity handles.
        if (TopologyWorkflowActivity.class.isAssignableFrom(activityClass))
        {
            throw new IllegalArgumentException(
                "The specified activity '" + activityClass.getName() + "' is a topology activity ersus a body activity.");
        }
        

        // If everything is alright, add the activity class ID
        //  into our activity list.
        //
        synchronized (this.workflowActivityClasses)
        {
            WorkflowNodeActivityInfo info =
                new WorkflowNodeActivityInfo(activityClassID);
            this.workflowActivityClasses.add(index, info);
        }
    }

    /**
	 * This instance method allows on to remove the activity at the
	 * specified index of the workflow node activity list.
	 *
	 * @param    index   the index of the desired activity to remove.
	 */
    public void removeBodyActivityAt(int index)
        throws IndexOutOfBoundsException
    {
        // Make sure that the index is within valid range.
        //  The valid range is between 1 and (count - 1),
        //  because the enter activity occupies index 0.
        //
        if (index <= 0 || index > this.workflowActivityClasses.size() - 1)
        {
            throw new IndexOutOfBoundsException(
                "index (" + index + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
        }

        synchronized (this.workflowActivityClasses)
        {
            this.workflowActivityClasses.remove(index);
        }
    }

    /**
	 * This instance method allows on to remove the one or more activities
	 * of the workflow node activity list by index.
	 *
	 * @param    indices   an ascending array of indexes representing the
	 *                     desired activities to remove.
	 */
    public void removeBodyActivities(int[] indices)
        throws IndexOutOfBoundsException, IllegalArgumentException
    {
        // If the length of the indices array is 0 then
        //  just return right away after doing nothing.
        //
        if (indices.length == 0) return;

        // Make sure that the index is within valid range.
        //  The valid range is between 1 and (count - 1),
        //  because the enter activity occupies index 0.
        //
        int numActivities = this.workflowActivityClasses.size();
        // Every index is checked before anything is removed, so a bad array leaves the list
        // unchanged. Indices must be strictly ascending, which also rules out duplicates. A null
        // array throws NullPointerException.
        int lastIndex = -1;
        for (int i = 0; i < indices.length; i++)
        {
            // Get the next index.
            //
            int index = indices[i];

            // Check its range and raise an mismatch.
            //
            if (index <= 0 || index > numActivities - 1)
            {
                throw new IndexOutOfBoundsException(
                    "index (" + index + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
            }

            // Check the ordering of the index to make sure that
            //  it is greater than the last index referenced.
            //
            if (index <= lastIndex)
            {
                throw new IllegalArgumentException(
                    "index (" + index + ") must greater than the previous index(" + lastIndex + ") in the array.");
            }

            // Update the last index variable.
            //
            lastIndex = index;
        }

        synchronized (this.workflowActivityClasses)
        {
            // Removal runs from the highest index down, so earlier removals never shift indices
            // still waiting to be removed. Example: {2, 3} removes 3 first and then 2.
            for (int i = indices.length - 1; i >= 0; i--)
            {
                this.workflowActivityClasses.remove(indices[i]);
            }
        }
    }

    /**
	 * This instance method allows on to switch the two activities within the
     * workflow node activity list.  The valid range is between 1 and
     * (count - 1), because the enter activity occupies index 0.
	 *
	 * @param    idx1    the index of the first activity.
	 * @param    idx2    the index of the second activity.
	 */
    public void swapBodyActivities(int idx1, int idx2)
        throws IndexOutOfBoundsException
    {
        // Make sure that the idx1 index is within valid range.
        //
        if (idx1 <= 0 || idx1 > this.workflowActivityClasses.size() - 1)
        {
            throw new IndexOutOfBoundsException(
                "index (" + idx1 + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
        }

        // Make sure that the idx2 index is within valid range.
        //
        if (idx2 <= 0 || idx2 > this.workflowActivityClasses.size() - 1)
        {
            throw new IndexOutOfBoundsException(
                "index (" + idx2 + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
        }

        // If everything is alright, swap the two activities
        //  in our activity list.
        //
        synchronized (this.workflowActivityClasses)
        {
            // Passing the same index twice leaves the list unchanged.
            WorkflowNodeActivityInfo tmp1 = 
                this.workflowActivityClasses.get(idx1);
            WorkflowNodeActivityInfo tmp2 = 
                this.workflowActivityClasses.get(idx2);
            this.workflowActivityClasses.set(idx1, tmp2);
            this.workflowActivityClasses.set(idx2, tmp1);
        }
    }

    /**
	 * This instance method allows on to move the specified activity within the
     * workflow node activity list.  The valid range is between 1 and
     * (count - 1), because the enter activity occupies index 0.
	 *
	 * @param    oldIndex    the old index the desired activity.
	 * @param    newIndex    the requested location of the activity.
	 */
    public void moveBodyActivityTo(int oldIndex, int newIndex)
        throws IndexOutOfBoundsException
    {
        // Make sure that the oldIndex index is within valid range.
        //
        if (oldIndex <= 0 || oldIndex > this.workflowActivityClasses.size() - 1)
        {
            throw new IndexOutOfBoundsException(
                "index (" + oldIndex + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
        }

        // Make sure that the newIndex index is within valid range.
        //
        if (newIndex <= 0 || newIndex > this.workflowActivityClasses.size() - 1)
        {
            throw new IndexOutOfBoundsException(
                "index (" + newIndex + ") must be between 1 and " + (this.workflowActivityClasses.size() - 1) + " inclusive.");
        }

        // If everything is alright, move the desired item.
        //
        synchronized (this.workflowActivityClasses)
        {
            // newIndex counts positions after the removal. Example: [E, a, b, c, X] with move(1,
            // 3) becomes [E, b, c, a, X].
            WorkflowNodeActivityInfo activity =
                this.workflowActivityClasses.remove(oldIndex);
            this.workflowActivityClasses.add(newIndex, activity);
        }
    }

    /**
	 * This instance method allows on to clear all activities from the
	 * workflow node activity list.  Empty enter and exit activity
     * slots are then placed on the workflow node activity list.
	 */
    public void clearAllActivities()
    {
        // Synchronize on the activity list so other method calls are
        //  locked out until this method has completed.
        //
        synchronized (this.workflowActivityClasses)
        {
            // The list is cleared and then given two null slots in place, so the list object used
            // as the lock never changes.
            this.workflowActivityClasses.clear();

            // Place empty enter and exit activity slots
            //  at the appropriate indexes.
            //
            this.workflowActivityClasses.add(null);
            this.workflowActivityClasses.add(null);
        }
    }

    /**
	 * This instance method allows on to clear all the properties stored
     * in this activity info object.
     *
     * @param    activityIndex  the activity index from which to
     *                          clear the properties.
	 */
    public void clearProperties(int activityIndex)
    {
        synchronized (this.workflowActivityClasses)
        {
            WorkflowNodeActivityInfo info =
                this.workflowActivityClasses.get(activityIndex);
            info.clear();
        }
    }

    /**
	 * This instance method returns the number of activities that are in
	 * the workflow node body activity list.
	 *
	 * @return    the count of the number of activities in the body of
	 *            this workflow node.
	 */
    public int getBodyActivitiesCount()
    {
        // This subtracts the enter and exit slots, so a freshly cleared list gives 0.
        return this.workflowActivityClasses.size() - 2;
    }

    public int getAllActivitiesCount()
    {
        return this.workflowActivityClasses.size();
    }
    
    /**
	 * This instance method returns the activity(ies) that are in
	 * this workflow node body activity list.
	 *
	 * @return    the <code>List&lt;ClassID&gt;</code> of class IDs of the
	 *                activities in this workflow node.
	 */
    public List<ClassID> getBodyActivities()
    {
        synchronized (this.workflowActivityClasses)
        {
            // The body activities start at index 1 and end just
            //  before the exit activity, excluding the enter and
            //  exit activities of this workflow node.
            //
            int numActivities =
                this.workflowActivityClasses.size() - 2;

            List<ClassID> bodyActivityClassIDs =
                new Vector<ClassID>(this.workflowActivityClasses.size() - 2);

            for (int i = 1; i < numActivities + 1; i++)
            {
                WorkflowNodeActivityInfo info =
                    this.workflowActivityClasses.get(i);

                bodyActivityClassIDs.add(info.getActivityClassID());
            }

            return bodyActivityClassIDs;
        }
    }

    /**
	 * This instance method sets the activity list of this body
     * activity container.
     *
     * @param    activityClassIDList  the <code>List&lt;ClassID&gt;</code>
     *                                of Class IDs represent the activities
     *                                of this workflow node.
	 */
    public void setBodyActivities(List<ClassID> activityClassIDList)
    {
        synchronized (this.workflowActivityClasses)
        {
            // Remove all the body activities first and then
            //  add the specified list in the call to this method.
            //
            for (int i = this.workflowActivityClasses.size() - 2 ; i >= FIRST_BODY_ACTIVITY; i--)
            {
                this.workflowActivityClasses.remove(i);
            }

            int count = activityClassIDList.size();
            for (int i = 0; i < count; i++)
            {
                ClassID classID = activityClassIDList.get(i);

                // Inserting at i + 1 keeps the given order and leaves the exit slot last.
                this.workflowActivityClasses.add(i + 1,
                    new WorkflowNodeActivityInfo(classID));
            }
        }
    }

    public void setAllActivities(List<ClassID> activityClassIDList)
    {
        synchronized (this.workflowActivityClasses)
        {
            // Clear all the activities first and then
            //  add the specified list in the call to this method.
            //
            this.clearAllActivities();
             
            int count = activityClassIDList.size();
            for (int i = 0; i < count; i++)
            {
                ClassID classID = activityClassIDList.get(i);

                try
                {
                    // Each class is routed through addActivity. Enter and exit classes therefore
                    // go to their slots wherever they appear in the list, and only body classes
                    // keep their relative order. A later enter or exit class replaces an earlier
                    // one.
                    this.addActivity(classID);
                }
                catch (Exception ex)
                {
                    // The failing class name is reported with the cause attached. Entries added
                    // before the failure stay in place.
                    IllegalArgumentException ex2 =
                        new IllegalArgumentException(classID.getClassName());
                    ex2.initCause(ex);
                    
                    throw ex2;
                }
            }
        }
    }

    public ClassID getActivity(int activityIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        // activityIndex must refer to a set slot, because unset enter and exit slots are null.
        return info.getActivityClassID();
    }

    public List<ClassID> getAllActivities()
    {
        List<ClassID> classIDs =
            new ArrayList<ClassID>(this.workflowActivityClasses.size());

        synchronized (this.workflowActivityClasses)
        {
            // This expects every slot, including enter and exit, to be set.
            for (WorkflowNodeActivityInfo info : this.workflowActivityClasses)
            {
                classIDs.add(info.getActivityClassID());
            }

            return classIDs;
        }
    }

    public List<AlliancePropertyDescriptor> getDefaultAlliancePropertyDescriptors(int activityIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        return info.getDefaultAlliancePropertyDescriptors();
    }

    public int getDefaultPropertyCount(int activityIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        return info.defaultSize();
    }

    public int getPropertyCount(int activityIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        return info.size();
    }

    public Object setProperty(int activityIndex, int propertyIndex, Object value)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        AlliancePropertyDescriptor apd = info.get(propertyIndex);

        // The descriptor is replaced rather than changed in place. Name, type and description are
        // kept, and the previous value is returned.
        AlliancePropertyDescriptor newAPD =
            new AlliancePropertyDescriptor(
                apd.getName(), apd.getClassName(),
                value,
                apd.getDescription());

        info.set(propertyIndex, newAPD);

        return apd.getValue();
    }

    public AlliancePropertyDescriptor setAlliancePropertyDescriptor(int activityIndex, int propertyIndex, AlliancePropertyDescriptor apd)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        AlliancePropertyDescriptor oldAPD =
            info.get(propertyIndex);

        info.set(propertyIndex, apd);

        return oldAPD;
    }

    /**
     * Only the first descriptor with this name is changed. When the name is absent, nothing is
     * added and null is returned, which is the same result as a previous value of null.
     */
    public Object setProperty(int activityIndex, String propertyName, Object value)
    {
        synchronized (this.workflowActivityClasses)
        {
            int propertyIndex = this.getPropertyIndex(activityIndex, propertyName);
            if (propertyIndex >= 0)
            {
                return this.setProperty(activityIndex, propertyIndex, value);
            }

            return null;
        }
    }

    public Object setAlliancePropertyDescriptor(int activityIndex, AlliancePropertyDescriptor apd)
    {
        synchronized (this.workflowActivityClasses)
        {
            int propertyIndex = this.getPropertyIndex(activityIndex, apd.getName());
            if (propertyIndex >= 0)
            {
                return this.setAlliancePropertyDescriptor(activityIndex, propertyIndex, apd);
            }

            return null;
        }
    }

    public void addProperty(int activityIndex, int propertyIndex, String name, Object value)
    {
        // Properties added without a type are typed as java.lang.Object.
        this.addPropertyWithType(activityIndex, propertyIndex, name, java.lang.Object.class.getName(), value);
    }

    public void addProperty(int activityIndex, String name, Object value)
    {
        this.addPropertyWithType(activityIndex, name, java.lang.Object.class.getName(), value);
    }

    public void addPropertyWithType(int activityIndex, String name, String type, Object value)
    {
        AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(name, type, value);
        this.addAlliancePropertyDescriptor(activityIndex, apd);
    }

    public void addPropertyWithType(int activityIndex, int propertyIndex, String name, String type, Object value)
    {
        AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(name, type, value);
        this.addAlliancePropertyDescriptor(activityIndex, propertyIndex, apd);
    }

    public void addAlliancePropertyDescriptor(int activityIndex, AlliancePropertyDescriptor apd)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        info.add(apd);
    }

    public void addAlliancePropertyDescriptor(int activityIndex, int propertyIndex, AlliancePropertyDescriptor apd)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        info.add(propertyIndex, apd);
    }
    
    public List<AlliancePropertyDescriptor> getAlliancePropertyDescriptors(int activityIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        // The caller gets a new list, so adding or removing entries in it does not change info.
        // The descriptors themselves are shared.
        return new ArrayList<AlliancePropertyDescriptor>(info);
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int activityIndex, int propertyIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        return info.get(propertyIndex);
    }

    public int getPropertyIndex(int activityIndex, String propertyName)
    {
        return this.getPropertyIndex(activityIndex, 0, propertyName);
    }

    public int getPropertyIndex(int activityIndex, int propertyIndex, String propertyName)
    {
        synchronized (this.workflowActivityClasses)
        {
            WorkflowNodeActivityInfo info =
                this.workflowActivityClasses.get(activityIndex);
    
            // The search starts at propertyIndex, so a caller can step through duplicate names.
            // Example: names [x, y, x] give 0 when searching from 0 and 2 when searching from 1.
            // Descriptor names must be non-null.
            for (int i = propertyIndex; i < info.size(); i++)
            {
                AlliancePropertyDescriptor apd =
                    info.get(i);
    
                if (apd.getName().equals(propertyName))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int activityIndex, String propertyName)
    {
        return getAlliancePropertyDescriptor(activityIndex, 0, propertyName);
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int activityIndex, int propertyIndex, String propertyName)
    {
        synchronized (this.workflowActivityClasses)
        {
             // propertyIndex is reused, first as the search start and then as the found position,
             // which is -1 when there is no match.
             propertyIndex =
                this.getPropertyIndex(activityIndex, propertyIndex, propertyName);

             if (propertyIndex >= 0)
             {
                 return this.getAlliancePropertyDescriptor(activityIndex, propertyIndex);
             }
        }
        return null;
    }

    public List<AlliancePropertyDescriptor> getAlliancePropertyDescriptorList(int activityIndex, String propertyName)
    {
        synchronized (this.workflowActivityClasses)
        {
            // Names may repeat, so every match is returned in list order. A name with no match
            // gives an empty list.
            List<AlliancePropertyDescriptor> apds = new ArrayList<AlliancePropertyDescriptor>();

            WorkflowNodeActivityInfo info =
                this.workflowActivityClasses.get(activityIndex);
    
            for(AlliancePropertyDescriptor apd : info)
            {
                if (apd.getName().equals(propertyName))
                {
                    apds.add(apd);
                }
            }

            return apds;
        }
    }

    public Object getProperty(int activityIndex, int propertyIndex)
    {
        AlliancePropertyDescriptor apd = this.getAlliancePropertyDescriptor(activityIndex, propertyIndex);
        return apd == null ? null : apd.getValue();
    }

    public Object getProperty(int activityIndex, String propertyName)
    {
        AlliancePropertyDescriptor apd = this.getAlliancePropertyDescriptor(activityIndex, propertyName);
        return apd == null ? null : apd.getValue();
    }

    public Object getProperty(int activityIndex, int propertyIndex, String propertyName)
    {
        AlliancePropertyDescriptor apd = this.getAlliancePropertyDescriptor(activityIndex, propertyIndex, propertyName);
        return apd == null ? null : apd.getValue();
    }

    public List<?> getPropertyList(int activityIndex, String propertyName)
    {
        synchronized (this.workflowActivityClasses)
        {
            List<Object> propertyValues = new ArrayList<Object>();

            WorkflowNodeActivityInfo info =
                this.workflowActivityClasses.get(activityIndex);
    
            for(Iterator itr = info.iterator(); itr.hasNext();)
            {
                AlliancePropertyDescriptor apd =
                    (AlliancePropertyDescriptor)itr.next();
    
                if (apd.getName().equals(propertyName))
                {
                    propertyValues.add(apd.getValue());
                }
            }

            return propertyValues;
        }
    }

    public boolean hasProperty(int activityIndex, String name)
    {
        synchronized (this.workflowActivityClasses)
        {
            WorkflowNodeActivityInfo info =
                this.workflowActivityClasses.get(activityIndex);
    
            for(Iterator itr = info.iterator(); itr.hasNext();)
            {
                AlliancePropertyDescriptor apd =
                    (AlliancePropertyDescriptor)itr.next();

                if (apd.getName().equals(name))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public Object removeProperty(int activityIndex, int propertyIndex)
    {
        WorkflowNodeActivityInfo info =
            this.workflowActivityClasses.get(activityIndex);

        // This removes by position. An index out of range throws instead of returning null.
        return info.remove(propertyIndex).getValue();
    }

    public List<?> removeProperty(int activityIndex, String name)
    {
        synchronized (this.workflowActivityClasses)
        {
            List<Object> propertyValues = new ArrayList<Object>();

            WorkflowNodeActivityInfo info =
                this.workflowActivityClasses.get(activityIndex);
    
            for(Iterator<AlliancePropertyDescriptor> itr = info.iterator(); itr.hasNext();)
            {
                AlliancePropertyDescriptor apd = itr.next();
    
                if (apd.getName().equals(name))
                {
                    propertyValues.add(apd.getValue());
                    // Removing through the iterator lets every duplicate be deleted during the
                    // walk without a ConcurrentModificationException.
                    itr.remove();
                }
            }

            return propertyValues;
        }
    }

    public void dump(String label)
    {
        MessageHandler.debug("DEBUG: " + label);

        // This works on an array snapshot. A failure on one slot is logged, and the remaining
        // slots are still dumped.
        Object[] activities =
            this.workflowActivityClasses.toArray();

        for (int i = 0; i < activities.length; i++)
        {
            try
            {
                WorkflowNodeActivityInfo activityInfo =
                    (WorkflowNodeActivityInfo)activities[i];

                MessageHandler.debug("[" + i + "] " + 
                    (activityInfo == null ? "(null)" : activityInfo.getActivityClassID().getClassName()));

                if (activityInfo != null && activityInfo.size() > 0)
                {
                    Iterator itr =
                        activityInfo.iterator();
    
                    while (itr.hasNext())
                    {
                        AlliancePropertyDescriptor entry =
                            (AlliancePropertyDescriptor)itr.next();
    
                        String propertyName = entry.getName();
                        Object propertyType = entry.getClassName();
                        Object propertyValue = entry.getValue();
    
                        MessageHandler.debug("     " + propertyName + " <" + propertyType + "> =" + propertyValue);
                    }
                }
            }
            catch(Exception ex)
            {
                MessageHandler.error(ex, "Accessing activity info");
            }
        }
    }
}
