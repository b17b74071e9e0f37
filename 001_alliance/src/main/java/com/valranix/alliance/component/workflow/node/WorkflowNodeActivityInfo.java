/*
 * Presents an activity's property descriptors as one list: the defaults declared by the activity
 * class, reloaded through its ClassID on every call, followed by user-added properties. Edited
 * default values are kept as overrides in an array indexed by default position. Each read merges
 * the overrides into the class defaults and drops any override whose name or class name no longer
 * matches the default at its position. Positions below the default count only accept value
 * changes, while adding and removing work only on the user part, whose indices are found by
 * subtracting the current default count.
 */
package com.valranix.alliance.component.workflow.node;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.workflow.activity.WorkflowActivityImpl;
import com.valranix.alliance.service.language.ClassID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * List of an activity's property descriptors: the activity class's default
 * properties first, followed by the user-added properties.
 */
class WorkflowNodeActivityInfo extends AbstractList<AlliancePropertyDescriptor>
                               implements    Serializable {

    //
    // Object ID
    //

    static final long serialVersionUID = 924782139846988638L;

    //
    // Instance data
    //

    private final ClassID activityClassID;

    /**
     * User-added descriptors placed after the defaults; null when there are none, because add
     * creates the list on demand and remove resets it to null once it empties.
     */
    private List<AlliancePropertyDescriptor> activityPropertyAPDs = null;

    /**
     * Overrides of default descriptors indexed by default position, where a null entry means the
     * class default applies; the whole array is null when nothing is overridden.
     */
    private AlliancePropertyDescriptor[] defaultActivityPropertyAPDs = null;



    //=====================================================
    //
    //                  PUBLIC METHODS
    //
    //=====================================================



    //
    // Constructors
    //

    public WorkflowNodeActivityInfo(ClassID activityClassID) {
        this.activityClassID = activityClassID;
    }

    /**
     * Copies the override array and user list into new containers, so adding to or removing from
     * the copy leaves the source alone, though both still share the same descriptor objects.
     */
    public WorkflowNodeActivityInfo(WorkflowNodeActivityInfo sourceInfo) {
        this(sourceInfo.activityClassID);

        if (sourceInfo.defaultActivityPropertyAPDs != null) {
            int len = sourceInfo.defaultActivityPropertyAPDs.length;
            this.defaultActivityPropertyAPDs = new AlliancePropertyDescriptor[len];
            System.arraycopy(sourceInfo.defaultActivityPropertyAPDs,
                             0,
                             this.defaultActivityPropertyAPDs,
                             0,
                             len);
        }

        if (sourceInfo.activityPropertyAPDs != null) {
            this.activityPropertyAPDs = new ArrayList<AlliancePropertyDescriptor>(sourceInfo.activityPropertyAPDs);
        }
    }

    /**
     * Default serialization stores the class ID, overrides and user list; the class defaults
     * themselves are not stored and are reloaded from the class when read.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

  /**
   * Returns the class ID of the activity.
   * @return the activity class ID.
   */
    public ClassID getActivityClassID() {
        return this.activityClassID;
    }

    /**
     * Loads the class on each call; any exception or a null default array gives 0, and the list
     * then consists of user properties only.
     */
    public int defaultSize() {
        int defaultSize = 0;
        try {
            Class activityClass = activityClassID.loadClass();
            AlliancePropertyDescriptor defaultAPDs[] = WorkflowActivityImpl.getDefaultPropertiesField(activityClass);
            if (defaultAPDs != null) {
                defaultSize = defaultAPDs.length;
            }
        }
        catch (Exception exc) {
            // nevermind
        }
        return defaultSize;
    }

    /**
     * Besides returning the merged defaults, this rewrites the override array so it keeps only the
     * overrides that still match, which is why set and get see a pruned array afterwards.
     */
    public List<AlliancePropertyDescriptor> getDefaultAlliancePropertyDescriptors() {

        AlliancePropertyDescriptor defaultAPDs[] = (AlliancePropertyDescriptor[]) null;

        try {
            Class activityClass = activityClassID.loadClass();
            defaultAPDs = WorkflowActivityImpl.getDefaultPropertiesField(activityClass);
        }
        catch (Exception exc) {
            // nevermind
        }

        // With no defaults available, all stored overrides are discarded.
        if (defaultAPDs == null) {
            this.defaultActivityPropertyAPDs = null;
            return Collections.emptyList();
        }
        else if (this.defaultActivityPropertyAPDs == null) {
            // Without overrides the class defaults are returned as they are.
            return Arrays.asList(defaultAPDs);
        }

        AlliancePropertyDescriptor resultAPDs[]    = new AlliancePropertyDescriptor[defaultAPDs.length];
        AlliancePropertyDescriptor newDefaultAPDs[] = (AlliancePropertyDescriptor[]) null;
        for (int i=0; i<defaultAPDs.length; i++) {
            // The override array may be shorter than the current defaults, so positions past its
            // end count as not overridden.
            AlliancePropertyDescriptor apd = (i >= this.defaultActivityPropertyAPDs.length) ? null : this.defaultActivityPropertyAPDs[i];
            // An override is kept only if name and class name still match: with overrides [x named
            // "a", y named "c"] and defaults [a, b], x is used at 0, b at 1, and y is dropped.
            if ((apd != null)                                           &&
                apd.getName().equals(defaultAPDs[i].getName())          &&
                apd.getClassName().equals(defaultAPDs[i].getClassName())) {

                if (newDefaultAPDs == null) {
                    newDefaultAPDs = new AlliancePropertyDescriptor[defaultAPDs.length];
                }
                newDefaultAPDs[i] = apd;
                resultAPDs[i] = apd;
            }
            else {
                resultAPDs[i] = defaultAPDs[i];
            }
        }
        // Holds only the matching overrides, or null when none matched.
        this.defaultActivityPropertyAPDs = newDefaultAPDs;

        return Arrays.asList(resultAPDs);
    }

    @Override
    public int size() {
        // Depends on the class defaults as they are loaded now, so the size can change if the
        // class's defaults change.
        return this.defaultSize() + ((this.activityPropertyAPDs == null) ? 0 : this.activityPropertyAPDs.size());
    }

    @Override
    public Object[] toArray() {
        // Builds the same merged order that get uses: defaults first, then user properties.
        List<AlliancePropertyDescriptor> result = new ArrayList<AlliancePropertyDescriptor>(this.getDefaultAlliancePropertyDescriptors());
        if (this.activityPropertyAPDs != null) {
            result.addAll(this.activityPropertyAPDs);
        }
        return result.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        List<AlliancePropertyDescriptor> result = new ArrayList<AlliancePropertyDescriptor>(this.getDefaultAlliancePropertyDescriptors());
        if (this.activityPropertyAPDs != null) {
            result.addAll(this.activityPropertyAPDs);
        }
        return result.toArray(a);
    }

    @Override
    public AlliancePropertyDescriptor get(int index) {
        // Example: with 3 defaults and 2 user properties, get(4) returns user property 1.
        int defaultActivityPropertyCount = this.defaultSize();
        AlliancePropertyDescriptor apd = null;
        if (index < defaultActivityPropertyCount) {
            apd = this.getDefaultAlliancePropertyDescriptors().get(index);
        }
        else if (this.activityPropertyAPDs == null) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        else {
            apd = this.activityPropertyAPDs.get(index - defaultActivityPropertyCount);
        }
        return apd;
    }

    @Override
    public AlliancePropertyDescriptor set(int index, AlliancePropertyDescriptor apd) {
        // apd must not be null; a null name or class name is accepted and skips the matching check
        // below.
        String apdName  = apd.getName();
        String apdClass = apd.getClassName();
        
        AlliancePropertyDescriptor oldAPD = null;
        int defaultActivityPropertyCount = this.defaultSize();
        if (index < defaultActivityPropertyCount) {
            //
            // names and class names can't change
            //
            List<AlliancePropertyDescriptor> defaultAPDs = this.getDefaultAlliancePropertyDescriptors();
            // oldAPD comes from the merged list, so it may already be an earlier override; it is
            // what this method returns.
            oldAPD = defaultAPDs.get(index);
            if ((apdName != null) && (! apdName.equals(oldAPD.getName()))) {
                throw new UnsupportedOperationException(apdName + ": Cannot rename default property");
            }
            else if ((apdClass != null) && (! apdClass.equals(oldAPD.getClassName()))) {
                throw new UnsupportedOperationException(apdName + ": Wrong class.  Expected " + oldAPD.getClassName());
            }
            else {
                Object apdValue    = apd.getValue();
                Object oldAPDValue = oldAPD.getValue();
                // A value counts as changed when exactly one side is null or equals reports a
                // difference; an unchanged value stores nothing.
                boolean changed = false;
                if (apdValue != null) {
                    changed = ((oldAPDValue == null) || (! apdValue.equals(oldAPDValue)));
                }
                else {
                    changed = (oldAPDValue != null);
                }

                //
                // set new value, but keep old description
                //
                if (changed) {
                    if (this.defaultActivityPropertyAPDs == null) {
                        // Sized to the current default count; the merge call above may have just
                        // reset the array to null when no override matched.
                        this.defaultActivityPropertyAPDs = new AlliancePropertyDescriptor[defaultActivityPropertyCount];
                    }
                    // Changes the passed descriptor so it carries the default's description. One
                    // without a name or class name is stored as a copy with the default's.
                    apd.setDescription(oldAPD.getDescription());
                    // Comparing names without null checks here relies on defaults having non-null
                    // names and class names, as the merge above already assumes.
                    this.defaultActivityPropertyAPDs[index] = ((apdName == null) || (apdClass == null)) ? new AlliancePropertyDescriptor(oldAPD.getName(), oldAPD.getClassName(), apdValue, oldAPD.getDescription()) : apd;
                }
            }
        }
        else if (this.activityPropertyAPDs == null) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        else {
            // An index past the end of the user list makes List.get throw
            // IndexOutOfBoundsException.
            int activeIndex = index - defaultActivityPropertyCount;
            oldAPD = this.activityPropertyAPDs.get(activeIndex);

            //
            // Preserve old description if none has been set
            //
            String apdDesc = apd.getDescription();
            if ((apdDesc == null) || (apdDesc.length() == 0)) {
                apd.setDescription(oldAPD.getDescription());
            }
            // Replaces the user descriptor outright; unlike defaults, no name or class check is
            // made.
            this.activityPropertyAPDs.set(activeIndex, apd);
        }
        return oldAPD;
    }

    @Override
    public void add(int index, AlliancePropertyDescriptor apd) {
        String apdName = apd.getName();

        // AbstractList.add(E) passes size() as the index, so appending gives activeIndex equal to
        // the current user count.
        int defaultActivityPropertyCount = this.defaultSize();
        if (index < defaultActivityPropertyCount) {
            throw new UnsupportedOperationException(apdName + ": Cannot add a user property before a default activity property.");
        }
        int activeIndex = index - defaultActivityPropertyCount;
        if (this.activityPropertyAPDs == null) {
            if (activeIndex < 0) {
                throw new IndexOutOfBoundsException(String.valueOf(index));
            }
            // Created on the first user property, matching the null-when-empty rule kept by
            // remove.
            this.activityPropertyAPDs = new ArrayList<AlliancePropertyDescriptor>();
        }
        // ArrayList.add throws IndexOutOfBoundsException if activeIndex exceeds the user count.
        this.activityPropertyAPDs.add(activeIndex, apd);
    }

    @Override
    public AlliancePropertyDescriptor remove(int index) {
        int defaultActivityPropertyCount = this.defaultSize();
        if (index < defaultActivityPropertyCount) {
            // Default positions can never be removed; their values can only be changed through
            // set.
            throw new UnsupportedOperationException("Cannot remove default activity property at " + index);
        }
        if (this.activityPropertyAPDs == null) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        AlliancePropertyDescriptor oldValue = this.activityPropertyAPDs.remove(index - defaultActivityPropertyCount);
        // Resetting to null restores the no-user-property state, so size counts only the defaults
        // and get throws for any index past them.
        if (this.activityPropertyAPDs.isEmpty()) {
            this.activityPropertyAPDs = null;
        }
        return oldValue;
    }
}
