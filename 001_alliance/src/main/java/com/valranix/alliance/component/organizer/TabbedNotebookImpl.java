package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;

/**
 *  Organizer whose children are shown as tabs. Each tab keeps a title and an
 * icon that stay in step with the stored object references.
 */
public class TabbedNotebookImpl
        extends FullyOrderedOrganizerImpl
        implements TabbedNotebook {

    /**
     * Fixed so that serialized notebooks stay readable; changing it makes the stream classes
     * incompatible with stored instances.
     */
    static final long serialVersionUID = -4707607322411748400L;

    /**
     *@label                          Default Child Model
     */
    String defaultChildModel = null;
    /**
     * Invariant: tabTitles and tabIcons have one entry per stored reference, at the same index as
     * that reference; a null entry means the tab has no title or icon.
     */
    java.util.List<String> tabTitles = new Vector<>();
    java.util.List<Icon> tabIcons = new Vector<>();


    public TabbedNotebookImpl() throws RemoteException {
        super();
    }


    /**
     * Default field reading restores tabTitles and tabIcons together with the rest of the object,
     * so tab data stays aligned with the references.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }


    /**
     * Writes tabTitles and tabIcons with the default fields.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();
    }



    /**
     *  Sets the defaultChildModel attribute of the TabbedNotebookImpl
     * object
     *
     *@param  defaultChildModel  The new defaultChildModel value
     */
    public void setDefaultChildModel(String defaultChildModel) {
        // The previous value is kept so listeners receive both the old and the new model.
        String oldDefaultChildModel = this.defaultChildModel; // save old model
        this.defaultChildModel = defaultChildModel;
        firePropertyChange("defaultChildModel", oldDefaultChildModel, defaultChildModel);
    }


    /**
     *  Gets the defaultChildModel attribute of the TabbedNotebookImpl
     * object
     *
     *@return    The defaultChildModel value
     */
    public String getDefaultChildModel() {
        return defaultChildModel;
    }



    /**
     *  Returns the OID of the ObjectReference that is at the specified index.
     * For tabbed notebook objects the tab index and the object index are the
     * same. The title of the first tab can be retrieved with:
     *
     * <pre> myTabbedNotebook.getTabTitles()[0] </pre>
     *
     *
     *@param  i                  the specified index
     *@return                    the OID of the reference at the specified index
     * @exception ArrayIndexOutOfBoundsException if the index specified is
     * either negative or greater than the number of stored values.
     */
    public OID<? extends ObjectReference> getTabSection(int i)
            throws ArrayIndexOutOfBoundsException, RemoteException {
        // Get the object reference
        ObjectReference ref
                = super.get(i);
        return ref.getOID();
    }


    /**
     *  Sets the tab section at the specified location (index) with the supplied
     * item. For tabbed notebook objects (this class) the tab index and the
     * object index are the same. A tab section consists of: <ul> <li> an
     * ObjectReference to be shown in the tab <li> a tab title <li> a tab icon
     * </ul>
     *
     *@param  index                                     the tab index
     *@param  newObject                                 the object to place in the tab
     *@param  title                                     the tab title to be
     * placed in the tab
     *@param  icon                                      the tab icon to be
     * placed in the tab
     *@return                                           the object reference OID
     * that was replaced or <code>null</code> if no object was replaced.
     *@exception  java.rmi.RemoteException              if collaboration framework
     * exception occurs
     *@exception  java.lang.IndexOutOfBoundsException   if the specified index
     * is out of range.
     *@exception  java.lang.IllegalArgumentException    if the object being
     * inserted is not accepted by the organizer.
     */
    public OID<? extends ObjectReference> setTabSection(int index, Object newObject,
                                                        String title, Icon icon)
            throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException, RemoteException {
        // the ObjectReferenceOID of the replaced object
        OID<ObjectReference> replacedObjectRefOID = null;
        // use the override methods so we can make sure the tabtitles and ObjectReferences
        // remain synchronized
        ObjectReference replacedObject = set(index, newObject);
        // Title and icon are only changed after set returns, so a set that throws leaves them
        // untouched. Each setter fires its own property change, so listeners see two events per
        // call.
        setTabTitleAt(index, title);
        setTabIconAt(index, icon);
        if (replacedObject != null) {
            replacedObjectRefOID = replacedObject.getOID();
        }
        return replacedObjectRefOID;

    }



    /**
     *  Sets the tab section at the specified location (index) with the supplied
     * item and title and no icon.
     *
     *@param  index                                     the tab index
     *@param  newObject                                 the object to place in the tab
     *@param  title                                     the tab title
     *@return                                           the object reference OID
     * that was replaced or <code>null</code>
     *@exception  java.rmi.RemoteException              if collaboration framework
     * exception occurs
     *@exception  java.lang.IndexOutOfBoundsException   if the specified index
     * is out of range.
     *@exception  java.lang.IllegalArgumentException    if the object being
     * inserted is not accepted by the organizer.
     */
    public OID<? extends ObjectReference> setTabSection(int index, Object newObject,
                                                        String title)
            throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException, RemoteException {
        // A missing icon is stored as null, like any tab without an icon.
        return setTabSection(index, newObject, title, null);
    }



    /**
     *  Sets the tab section at the specified location (index) with the supplied
     * item and no title or icon.
     *
     *@param  index                                     the tab index
     *@param  newObject                                 the object to place in the tab
     *@return                                           the object reference OID
     * that was replaced or <code>null</code>
     *@exception  java.rmi.RemoteException              if collaboration framework
     * exception occurs
     *@exception  java.lang.IndexOutOfBoundsException   if the specified index
     * is out of range.
     *@exception  java.lang.IllegalArgumentException    if the object being
     * inserted is not accepted by the organizer.
     */
    public OID<? extends ObjectReference> setTabSection(int index, Object newObject)
            throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException, RemoteException {
        // Title and icon both become null entries at the index.
        return setTabSection(index, newObject, null, null);
    }


    /**
     *  Adds a tab section at the last position. A tab section consists of:
     * <ul> <li> an ObjectReference <li> a tab title <li> a tab icon </ul>
     *
     *@param newObject the object to place in the tab
     *@param  title                                   the tab title
     *@param  icon                                    the tab icon
     *@return                                         the object reference
     * OID that has been added based upon <b>newObject</b>
     *@exception  java.rmi.RemoteException            if collaboration framework
     * exception occurs
     */
    public synchronized OID<? extends ObjectReference>
    addTabSection(Object newObject, String title, Icon icon)
            throws RemoteException {
        // Add it to the end of the list
        int index = size();
        // Using size() as the index appends. The size read and the insert run under this object's
        // lock, so another synchronized append cannot take the same index in between.
        return addTabSection(index, newObject, title, icon);
    }



    /**
     *  Adds a section at the last position holding an object instantiated from
     * the supplied className.
     *
     *@param className                the name of the class to instantiate
     *@param  title                   the tab title
     *@param  icon                    the tab icon
     *@return                         the object reference OID created by this
     * method
     *@exception  IOException         if an error occurs
     *@exception  ClassNotFoundException  if the indicated class cannot be found
     */
    public OID<? extends ObjectReference>
    addTabSection(String className, String title, Icon icon)
            throws ClassNotFoundException, IOException {
        // No model properties are passed to the instantiated object.
        return addTabSection(className, null, title, icon);
    }



    /**
     *  Adds a section at the last position holding an object instantiated from
     * the supplied className with the supplied properties.
     *
     *@param  className                the name of the class to instantiate
     *@param  modelProperties          a map of <key,value> pairs that the
     * instance needs in order to be created correctly
     *@param  title                   the tab title
     *@param  icon                    the tab icon
     *@return                         the object reference OID created by this
     * method
     *@exception  IOException         if an error occurs
     *@exception  ClassNotFoundException  if the indicated class cannot be found
     */
    public synchronized OID<? extends ObjectReference>
    addTabSection(String className, Map modelProperties,
                  String title, Icon icon)
            throws ClassNotFoundException, IOException {
        // Add it to the end of the list
        int index = size();
        return addTabSection(index, className, modelProperties, title, icon);
    }



    /**
     *  Inserts the specified object as a tab section at the specified position
     * in this TabbedNotebook. Shifts the element currently at that position (if
     * any) and any subsequent elements to the right (adds one to their
     * indices).
     *
     *@param index where to add the specified object.
     *@param newObject the object to place in the tab
     *@param  title                                     the tab title
     *@param  icon                                      the tab icon
     *@return                                           the object reference OID
     * that has been added
     *@exception  java.rmi.RemoteException              if collaboration framework
     * exception occurs
     *@exception  java.lang.IndexOutOfBoundsException   if the specified index
     * is out of range.
     *@exception  java.lang.IllegalArgumentException    if the object being
     * inserted is not accepted by the organizer.
     */
    public OID<? extends ObjectReference>
    addTabSection(int index, Object newObject, String title, Icon icon)
            throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException, RemoteException {

        // Calls super.addObject, not this.addObject, because the override would insert a second
        // null title and icon at the same index and shift the lists out of step.
        tabTitles.add(index, title);
        tabIcons.add(index, icon);

        OID<? extends ObjectReference> insertedObjectRefOID;
        try {
            insertedObjectRefOID = super.addObject(index, newObject);
        } catch (IllegalArgumentException ex) {
            // the organizer rejected the object; take the title and icon back out
            tabTitles.remove(index);
            tabIcons.remove(index);
            throw ex;
        }
        return insertedObjectRefOID;
    }


    /**
     * Inserts the specified object at the specified position with an empty
     * tab title and icon.
     *
     * @param index where to add the specified object.
     * @param newObject the object to place in the tab
     * @return  the object reference OID that has been added
     * @exception  java.rmi.RemoteException              if collaboration framework
     * exception occurs
     * @exception  java.lang.IndexOutOfBoundsException   if the specified index
     * is out of range.
     * @exception  java.lang.IllegalArgumentException    if the object being
     * inserted is not accepted by the organizer.
     */
    @Override
    public OID<? extends ObjectReference> addObject(int index, Object newObject)
            throws ArrayIndexOutOfBoundsException, IllegalArgumentException,
            RemoteException {
        // Placeholders keep both lists the same length as the references; getTabTitleAt then
        // returns null for this tab.
        return addTabSection(index, newObject, null, null);
    }


    /**
     *  Inserts an object instantiated from the supplied className as a tab
     * section at the specified position.
     *
     *@param index where to add the specified object.
     *@param className the name of the class to instantiate
     *@param  title                                     the tab title
     *@param  icon                                      the tab icon
     *@return                                           the object reference OID
     * that has been added
     * @exception IOException if an error occurs
     * @exception ClassNotFoundException if the indicated class cannot be found
     */
    public OID<? extends ObjectReference>
    addTabSection(int index, String className,
                  String title, Icon icon)
            throws ClassNotFoundException,
            IOException {
        return addTabSection(index, className, null, title, icon);
    }


    /**
     *  Inserts an object instantiated from the supplied className with the
     * supplied properties as a tab section at the specified position.
     *
     *@param  index                   where to add the specified object.
     *@param  className                the name of the class to instantiate
     *@param  modelProperties          a map of <key,value> pairs that the
     * instance needs in order to be created correctly
     *@param  title                   the tab title to be placed in the tab
     *@param  icon                    the tab icon to be placed in the tab
     *@return                         the object reference OID that has been
     * added
     *@exception  IOException         if an error occurs
     *@exception  ClassNotFoundException  if the indicated class cannot be found
     */
    public synchronized OID<? extends ObjectReference>
    addTabSection(int index, String className, Map modelProperties,
                  String title, Icon icon)
            throws ClassNotFoundException, IOException {
        // The class is instantiated first; only then are title, icon and reference inserted
        // through the Object overload.
        ObjectReference ref
                = getObjectReferenceFromObject(className, modelProperties);

        return addTabSection(index, ref, title, icon);
    }


    /**
     *  Inserts the supplied sections with their titles and icons starting at
     * the specified index. Titles and icons may be null, otherwise they must
     * have as many entries as there are sections.
     *
     *@param  index          where to insert the first section
     *@param  sections       the object references to insert
     *@param  titles         the tab titles, or null
     *@param  icons          the tab icons, or null
     *@return                true if the sections were added
     *@exception  ArrayIndexOutOfBoundsException if the index is out of range
     *@exception  IllegalArgumentException if sections is null or the sizes differ
     */
    public boolean
    addAllTabSections(int index,
                      Collection<? extends ObjectReference> sections,
                      Collection<String> titles,
                      Collection<Icon> icons)
            throws ArrayIndexOutOfBoundsException, IllegalArgumentException {
        // loop thru the collection of ObjectReferenceOIDs
        // and add them to the design node.
        if( sections == null ) {
            // Rejected before any list is changed.
            String errMsg = "The sectoins cannot be null.";
            throw new IllegalArgumentException( errMsg );
        }
        // The count is the number of title and icon slots inserted below. super.addAll is used
        // later, not this.addAll, because the override would insert another run of empty slots.
        int numSections = sections.size();
        // Null titles or icons are allowed; otherwise each must have exactly one entry per section
        // so every tab gets one.
        if( ((titles != null) && (titles.size() != numSections)) ||
                ((icons != null) && (icons.size() != numSections))) {
            String errMsg = "There is a size mismatch in the arguments.";
            throw new IllegalArgumentException( errMsg );
        }
        // if there are no titles insert null
        if( titles==null) {
            // Example: index 2 and three sections fill slots 2, 3 and 4.
            for(int i=index; i<index + numSections; i++) {
                tabTitles.add(i, null);
            }
        }
        else {
            // The array fixes the collection's iteration order, so titles line up with sections in
            // that same order.
            String titleArray[] = titles.toArray( new String[titles.size()] );
            int j = 0;
            for(int i=index; i<index + numSections; i++) {
                tabTitles.add(i, titleArray[j++]);
            }
        }
        // if there are no icons insert null
        if( icons == null) {
            for(int i=index; i<index + numSections; i++) {
                tabIcons.add(i, null);
            }
        }
        else {
            Icon iconArray[] = icons.toArray( new Icon[icons.size()] );
            int j = 0;
            for(int i=index; i<index + numSections; i++) {
                tabIcons.add(i, iconArray[j++]);
            }
        }
        // the tab titles and the object references are now in sync
        if( !super.addAll(index, sections) ) {
            String errMsg = "Error adding tab sections.";
            MessageHandler.error( errMsg );
            for(int i=0; i < numSections; i++ ) {
                tabTitles.remove(index);
                tabIcons.remove(index);
            }
            return false;
        }
        return true;
    }



    /**
     *  Inserts the supplied references at the specified index with empty tab
     * titles and icons.
     *
     *@param  index  where to insert the first reference
     *@param  c      the references to insert
     *@return        true if the references were added
     *@exception  ArrayIndexOutOfBoundsException if the index is out of range
     *@exception  IllegalArgumentException if a reference cannot be added
     */
    @Override
    public boolean addAll(int index, Collection<? extends ObjectReference> c)
            throws ArrayIndexOutOfBoundsException, IllegalArgumentException {
        // add the tab titles and tab indices before addAll() to organizer because
        // organizer might substitute the ObjectReferences
        int nitems = c.size();
        // Each insert at the same index pushes the earlier ones right; all entries are null, so
        // their order does not matter. A null collection fails here with a NullPointerException
        // before anything changes.
        for(int i=0; i < nitems; i++ ) {
            tabTitles.add(index, null);
            tabIcons.add(index, null);
        }
        // keep tab titles and ObjectReferences in sync
        boolean status = super.addAll(index, c);
        if ( !status ) {
            // delete the tab titles and tab indices because super.addAll() failed
            for(int i=0; i < nitems; i++ ) {
                // Removing at the same index nitems times takes out exactly the inserted run, e.g.
                // index 2 and three items clears slots 2 to 4.
                tabTitles.remove(index);
                tabIcons.remove(index);
            }
            return status;
        }
        return status;
    }


    /**
     *@param sections         a collection of ObjectReferences
     *@param  index  see addAll(int, Collection)
     *@return                                         true if the sections
     * were added.
     *@exception  java.lang.IllegalArgumentException  if the specified
     * collection is null or some element of it cannot be added.
     */
    public boolean addAllTabSections(int index,
                                     Collection<? extends ObjectReference> sections)
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException {
        // Both title and icon lists receive null entries for every section.
        return addAllTabSections( index, sections, null, null );
    }



    /**
     *  Remove the tab at the specified index from this container.
     *
     *@param  index  the index of the tab to be removed.
     *@return                                      the OID of the object that
     * has been removed
     *@exception  IndexOutOfBoundsException        if specified index out of
     * range
     *@exception  java.rmi.RemoteException         if collaboration framework
     * exception occurs
     */
    public OID<?>
    removeTabSection(int index)
            throws IndexOutOfBoundsException, RemoteException {
        // Goes through the remove override, so the title and icon leave with the reference.
        return remove(index);
    }



    /**
     *  Remove the object at the specified index from this organizer together
     * with its tab title and icon.
     *
     *@param  index  the index of the object to be removed
     *@return                                      the OID of the object that
     * has been removed
     *@exception  IndexOutOfBoundsException        if specified index out of
     * range
     *@exception  java.rmi.RemoteException         if collaboration framework
     * exception occurs
     */
    @Override
    public OID<?> remove(int index)
        throws IndexOutOfBoundsException, RemoteException {
        // Title and icon are taken out first and kept, so they can be put back at the same index
        // if the organizer returns null.
        String title = tabTitles.remove(index);
        Icon icon = tabIcons.remove(index);
        OID<?> removedObjectOID = super.remove(index);
        if (removedObjectOID == null) {
            // replace object because the delete failed
            tabTitles.add(index, title);
            tabIcons.add(index, icon);
        }
        return removedObjectOID;
    }


    /** Remove the specified object from this organizer.
     * @param  anObject  the object to be removed
     * @return the object references whose removal failed
     */
    @Override
    public Collection<ObjectReference> removeObject(Object anObject) {
        // find the OID associated with the object
        Collection<ObjectReference> refs
            = getObjectReferencesFromObject(anObject);

        // A set, so a reference that fails more than once is reported once.
        Collection<ObjectReference> failedRefs = new HashSet<>();
        // remove each object associated with this object.
        for(ObjectReference refObject : refs) {
            // remove the object by it's index
            try {
                // the object reference we are looking for is associated
                // with this object which resolves as anObject.
                // we use listBackingStore because if the object reference
                // cannot be deleted, we do not want to lose it from the
                // list.
                int  index = listBackingStore.indexOf( local( anObject ) );
                // remove the object reference by its index making sure
                // to keep the tab titles and object references in sync.
                remove(index);
            }
            catch(java.rmi.RemoteException ex) {
                // A RemoteException only records this reference; the remaining references are
                // still processed.
                failedRefs.add( refObject );
            }
        }
        return failedRefs;
    }



    /**
     *  Moves, if found, the specified element to the specified tab index.
     *
     *@param  index    the target index
     *@param  element  the element to be moved.
     *@return                                    true if moved, false if the
     * specified element was not found or could not be moved
     *@exception  IndexOutOfBoundsException      if the specified index is out of
     * range.
     *@exception  java.rmi.RemoteException       if collaboration framework
     * exception occurs
     */
    public boolean moveTabSectionTo(int index, Object element)
            throws IndexOutOfBoundsException, RemoteException {
        return moveTo(index, element);
    }


    /**
     * Moves the specified element to the specified index and moves its tab
     * title and icon along with it. If the move fails the titles and icons are
     * moved back.
     *
     *@param  index    the target index
     *@param  element  the element to be moved.
     *@return                                    true if moved, false if the
     * specified element was not found or could not be moved
     *@exception  IndexOutOfBoundsException      if the element's index is not
     * covered by the tab titles.
     *@exception  java.rmi.RemoteException       if collaboration framework
     * exception occurs
     */
    @Override
    public boolean moveTo(int index, Object element)
            throws IndexOutOfBoundsException, RemoteException {
        boolean rstatus = false;
        // A missing element is reported and returns false without touching titles or icons.
        int oldIndex = indexOf(element);
        if (oldIndex < 0) {
            MessageHandler.error("The specified tab section does not exist.");
            return false;
        }

        // The element's index must be covered by the title list before titles are moved.
        if ((tabTitles == null) ||
                (oldIndex > (tabTitles.size() - 1))) {
            throw new IndexOutOfBoundsException("Index of the specified object is " +
                    "greater than the number of labs.");
        }
        // nothing to do - fast return
        if (oldIndex == index) {
            // Returning here skips super.moveTo entirely. With index equal to oldIndex + 1,
            // newIndex equals oldIndex and the title moves below change nothing.
            return true;
        }
        // the title shifting occurs based upon newIndex not the given index.
        int newIndex = index > oldIndex ? index - 1 : index;
        // remove from old position and place in new position
        String title = tabTitles.remove(oldIndex);
        // Example: on [A,B,C,D], moving A from oldIndex 0 to index 3 removes it to give [B,C,D],
        // then inserts at newIndex 2 to give [B,C,A,D]. A lands before the entry that was at index
        // 3.
        tabTitles.add(newIndex, title);

        Icon icon = tabIcons.remove(oldIndex);
        tabIcons.add(newIndex, icon);

        // tab titles and object reference are now sync with one
        // another.
        rstatus = super.moveTo(index, element);
        if (!rstatus) {
            // move failed; put the titles and icons back
            int restoreIndex = oldIndex;
            icon = tabIcons.remove(newIndex);
            tabIcons.add(restoreIndex, icon);
            title = tabTitles.remove(newIndex);
            tabTitles.add(restoreIndex, title);
        }
        return rstatus;
    }


    public String getTabTitleAt(int index)
            throws IndexOutOfBoundsException, NullPointerException {
        // Index is the tab index; outside 0 to size-1 the list throws IndexOutOfBoundsException.
        return tabTitles.get(index);
    }


    public void setTabTitleAt(int index, String title)
            throws IndexOutOfBoundsException, NullPointerException {
        // The list is changed in place, so a copy taken before set is the only record of the
        // previous titles for listeners.
        String[] oldTitles = tabTitles.toArray(new String[tabTitles.size()]);
        tabTitles.set(index, title);
        String[] newTitles = tabTitles.toArray(new String[tabTitles.size()]);
        firePropertyChange("tabTitles", oldTitles, newTitles);
    }


    public String[] getTabTitles()
            throws NullPointerException {
        // Returns a copy; changing the array does not change any tab.
        return tabTitles.toArray(new String[tabTitles.size()]);
    }


    public void setTabTitles(String[] titles)
            throws IllegalArgumentException {
        // A null array fails here with a NullPointerException. The length must equal the current
        // tab count, so the one-title-per-reference invariant holds.
        if (titles.length != tabTitles.size()) {
            throw new IllegalArgumentException("The size of the titles array is not the " +
                    "same as the number of tabs");
        }
        String[] oldTitles = tabTitles.toArray(new String[tabTitles.size()]);
        // Entries are copied into a new list, so later edits to the caller's array do not reach
        // the tabs. Listeners, however, receive that same array as the new value.
        tabTitles = new Vector<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            tabTitles.add(titles[i]);
        }
        firePropertyChange("tabTitles", oldTitles, titles);
    }


    /**
     *  Gets the tabIconAt attribute of the TabbedNotebookImpl object
     *
     *@param  index                          index of the tab, not the
     * contained object.
     *@return                                the icon of the tab
     */
    public Icon getTabIconAt(int index)
            throws IndexOutOfBoundsException, NullPointerException {
        // Index is the tab index; outside 0 to size-1 the list throws IndexOutOfBoundsException.
        return tabIcons.get(index);
    }


    /**
     *  Sets the tabIconAt attribute of the TabbedNotebookImpl object
     *
     *@param  index                          index of the tab, not the
     * contained object.
     *@param  icon                           the new icon of the tab
     */
    public void setTabIconAt(int index, Icon icon)
            throws IndexOutOfBoundsException, NullPointerException {
        // Snapshot taken before set because the list changes in place.
        Icon[] oldIcons = tabIcons.toArray(new Icon[tabIcons.size()]);
        tabIcons.set(index, icon);
        Icon[] newIcons = tabIcons.toArray(new Icon[tabIcons.size()]);
        firePropertyChange("tabIcons", oldIcons, newIcons);
    }


    /**
     *  Gets the tabIcons attribute of the TabbedNotebookImpl object
     *
     *@return    the icons of all tabs
     */
    public Icon[] getTabIcons()
            throws NullPointerException {
        // Returns a copy; changing the array does not change any icon.
        return tabIcons.toArray(new Icon[tabIcons.size()]);
    }


    /**
     *  Sets the tabIcons attribute of the TabbedNotebookImpl object
     *
     *@param  icons                          the new icons, one per tab
     *@exception  IllegalArgumentException  if the number of icons differs
     * from the number of tabs
     */
    public void setTabIcons(Icon[] icons)
            throws IllegalArgumentException {
        // A null array fails here with a NullPointerException. The length must equal the current
        // tab count.
        if (icons.length !=
                tabIcons.size()) {
            throw new IllegalArgumentException("The size of the icons array is not the " +
                    "same as the number of tabs");
        }
        Icon[] oldIcons = tabIcons.toArray(new Icon[tabIcons.size()]);
        // Entries are copied into a new list; listeners receive the caller's array as the new
        // value.
        tabIcons = new Vector<>(icons.length);
        for (int i = 0; i < icons.length; i++) {
            tabIcons.add(icons[i]);
        }
        firePropertyChange("tabIcons", oldIcons, icons);
    }


}
