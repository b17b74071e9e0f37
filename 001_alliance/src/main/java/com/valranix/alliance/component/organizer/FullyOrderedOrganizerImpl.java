package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * A fully-ordered organizer implementation.
 * This organizer differs from the <code>OrderedOrganizer</code> implementation
 * in that it implements the <code>List</code> operations of the <code>java.util</code>
 * package, such as <code>get(int index)</code>,
 * <code>set(int index, Object element)</code>, and
 * <code>add(int index, Object element)</code>.
 *
 */
public class FullyOrderedOrganizerImpl
	extends
		OrderedOrganizerImpl
	implements 
		FullyOrderedOrganizer
{
    /**
     * Changing this value makes previously serialized organizers fail to deserialize.
     */
    static final long serialVersionUID = 2127605586544100743L;
    
    /**
     * Constructs a new Fully-ordered Organizer.
     */
    public FullyOrderedOrganizerImpl()
		throws RemoteException
    {
    }

    /**
     * Implement custom object deserialization that handles the ObjectInputStream 
     * specially when that stream is an AllianceInput.
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
	
	private void readObject(ObjectInputStream in)
		throws 
			IOException,
			ClassNotFoundException
	{
		in.defaultReadObject();
		// Pruning runs only when bcs holds fewer elements than the list and the stream is an
		// AllianceInput. If the sizes are equal, nothing is pruned even when the contents differ.
		// If the stream is any other kind, the list is left exactly as it was read.
		boolean needToResync = bcs.size() < listBackingStore.size();
		// Pruning cannot happen here, because the rest of the graph may still be unread. The
		// listener is registered with 4, which the inline note ties to "all is read". Every list
		// entry that bcs does not contain is then removed through removeObject, so the organizer
		// side is updated as well as the list.
		if (needToResync && (in instanceof AllianceInput)) {
			
			// Register a listener that cleans up the backing store once reading is done.
			((AllianceInput) in).getInputInfo().addAllianceInputListener(
				4, // Wait until all is read.
				new AllianceInputListener() {
					public void readObjectCompleted (AllianceInputEvent evt) {
						/* 
						 * Remove any extraneous backing-store elements that are not
						 * found in the re-synced backing store
						 */
						int removed = 0;
				    	for (Iterator<? extends ObjectReference> itr = new java.util.ArrayList<ObjectReference>(listBackingStore).iterator(); itr.hasNext();) {
							ObjectReference ref = itr.next();
							if (!bcs.contains(ref)) {
								FullyOrderedOrganizerImpl.this.removeObject(ref);
								removed++;
							}
						}
						// Only a non-zero count is logged, so a read that needed no pruning stays
						// silent.
						if (removed > 0) {
							MessageHandler.information(
								"Removed " + removed 
								+ " extraneous item(s) from backing store for organizer " 
								+ FullyOrderedOrganizerImpl.this
							);
						}
					}
				}
			);
		}
	}

    /**
     * Only default field writing happens here. It pairs with readObject, which does the post-read
     * pruning.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
    	out.defaultWriteObject();
    }

    ///////////////////////////////////////////////
    // OrderedOrganizerImpl Methods          
    ///////////////////////////////////////////////        
	/**
	 * Instantiates the backing store for the objects.
	 * The backing store is a <code>java.util.Vector</code>.
	 * @throws Exception
	 */
	@SuppressWarnings(value = "unchecked")
    protected void initializeBackingStore()
		throws Exception
	{
    	// Create the backing store for the list.
        String organizerStoreClassName = "java.util.Vector";
        
        // A store that already exists is kept, so calling this more than once never discards
        // contents. Because the class is loaded by name, a bad name would fail only at run time.
        if (listBackingStore == null) {
	        listBackingStore = 
	            (java.util.List) Class
	               .forName(organizerStoreClassName).newInstance();
        }
	}

    /**
	 * Adds the specified <code>ObjectReference</code> to the backing store 
	 * of the organizer.
	 * @param ref
	 * @return
	 */
    protected boolean addObjectReferenceToBackingStore(ObjectReference ref) {
		// Appends to the end of the list and returns the List.add result. Only the list changes,
		// not the organizer.
		return listBackingStore.add(ref);
	}
    
	/**
	 * Adds the specified <code>ObjectReference</code>, ref, to the organizer at the
	 * position specified by the <code>locator</code>. 
	 * @param locator
	 * @param ref
	 */
	protected void addObjectReferenceToBackingStore(Object locator, ObjectReference ref)
    {
		// The locator must be an Integer. A null locator throws NullPointerException on unboxing,
		// and that is not converted. Only ArrayIndexOutOfBoundsException is rewrapped, with its
		// cause kept; other IndexOutOfBoundsException types pass through unchanged.
		try {
			int index = ((Integer) locator).intValue();
			addObjectReferenceToBackingStore(index, ref);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Locator must be an Integer");
		} catch (ArrayIndexOutOfBoundsException ex) {
			IllegalArgumentException ex2 = new IllegalArgumentException();
			ex2.initCause(ex);
			throw ex2;
		}
	}

	/**
	 * Adds the specified <code>ObjectReference</code>, ref, to the organizer at the
	 * position specified by the <code>index</code>. 
	 * @param index
	 * @param ref
	 */
	protected void addObjectReferenceToBackingStore(int index, ObjectReference ref)
    {
		// The valid range is 0..size(), with size() appending. There is no duplicate check here;
		// callers that need one go through addObject(int, Object).
		listBackingStore.add(index, ref);
	}
	
	protected boolean removeObjectReferenceFromBackingStore(ObjectReference ref) {
		// This removes only the first occurrence and touches only the list, not the organizer.
		return listBackingStore.remove(ref);
	}
    
	/**
	 * Returns the <code>ObjectReference</code> located in the position specified by
	 * the <code>locator</code>.
	 * It is the responsibility of the client of this method to check whether an
	 * <code>ObjectReference</code> was returned and that it is different than the one
	 * that was passed to this method that resulted in an exception.
	 * @param locator
	 * @return
	 */
	protected ObjectReference getObjectReferenceFromBackingStore(Object locator)
	{
		// Same locator rules as the add overload: a non-Integer locator gives
		// IllegalArgumentException, and ArrayIndexOutOfBoundsException is rewrapped with its
		// cause.
		try {
			int index = ((Integer) locator).intValue();
			return getObjectReferenceFromBackingStore(index);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Locator must be an Integer");
		} catch (ArrayIndexOutOfBoundsException ex) {
			IllegalArgumentException ex2 = new IllegalArgumentException();
			ex2.initCause(ex);
			throw ex2;
		}
	}
	
	/**
	 * Returns the <code>ObjectReference</code> located in the position specified by
	 * the <code>index</code>.
	 * It is the responsibility of the client of this method to check whether an
	 * <code>ObjectReference</code> was returned and that it is different than the one
	 * that was passed to this method that resulted in an exception.
	 * @param index
	 * @return
	 */
	protected ObjectReference getObjectReferenceFromBackingStore(int index)
		throws ArrayIndexOutOfBoundsException
	{
		return listBackingStore.get(index);
	}
	
	///////////////////////////////////////////////
	// FullyOrderedOrganizer          
	///////////////////////////////////////////////
    /**
     * Returns the element at the specified position in this list.
     *
     * @param      index index of element to return.
     * @return     the element at the specified position in this list.
     * @throws IndexOutOfBoundsException if the index is out of range (<tt>index
     * 		  &lt; 0 || index &gt;= size()</tt>).
     */
    public ObjectReference get(int index)
    	throws ArrayIndexOutOfBoundsException
	{
    	return getObjectReferenceFromBackingStore(index);
	}

    /**
     * Replaces the element at the specified position in this list with the
     * specified element.
     *
     * @param index index of element to replace.
     * @param element element to be stored at the specified position.
     * @throws IndexOutOfBoundsException if the index is out of range (<tt>index
     *		  &lt; 0 || index &gt;= size()</tt>).
     * @return the object reference previously at the specified position.
     */
    public ObjectReference set(int index, Object element)
    	throws 
    		ArrayIndexOutOfBoundsException, 
    		IllegalArgumentException,
    		RemoteException
	{
    	// 0) get the objectRef wrapping the 'element' object
    	ObjectReference ref = getObjectReferenceFromObject(element);
		
    	// 1) get and remove the objectRef at 'index'
    	ObjectReference replacedRef = listBackingStore.get(index);
    	// The old reference is looked up first, so an out-of-range index throws before anything is
    	// removed. The new reference was already built in step 0, so a bad element also fails
    	// before any change. Using set in step 3 keeps the list size the same.
    	removeObjectReferenceFromOrganizer(replacedRef);

    	// 2) add the new objectRef to the organizer
    	addObjectReferenceToOrganizer(ref);
	
    	// 3) put the new objectRef at 'index'
    	listBackingStore.set(index, ref);
    	
    	// 4) Mark the organizer modified.
    	markModified();
    	
    	return replacedRef;
	}
    
    /**
     * Adds element to organizer at index.
     * @param index
     * @return true if add is successful, else return false.
     * @see #addObject(int, Object)
     * @see java.util.List#add(int, Object)
     * @throws ArrayIndexOutOfBoundsException if index is out of range or invalid.
     * @throws IllegalArgumentException for illegal element object.
     */
    public boolean add(int index, Object element)
    	throws 
    		ArrayIndexOutOfBoundsException, 
    		IllegalArgumentException
    {
		// A RemoteException from addObject is swallowed and reported as false. A duplicate still
		// returns its OID, so true here does not prove that an insert happened.
		OID oid = null;
		try {
			// must invoke wrapped addObject method
			oid = addObject(index, element);
		} catch (RemoteException ex) {
			// ignored; false is returned
		}
		if (oid != null) {
			return true;
		}
		return false;
	}
    
    /**
     * Creates a new <i>best fit</i> subclass of <code>ObjectReference<...></code>, which is
     * local to the child, and invokes
     * <code>OID<? extends ObjectReference> addObject(int, String)</code>.
     *
     * @see #addObject(int, String)
     */
    public boolean add(int index, String className)
    	throws 
    		ArrayIndexOutOfBoundsException, 
    		IllegalArgumentException,
    		java.lang.ClassNotFoundException,
    		IOException
	{
		// Same result rule as add(int, Object), except that the checked exceptions propagate. A
		// reference that is already contained still yields true.
		OID oid = addObject(index, className);
		if (oid != null) {
			return true;
		}
		return false;
	}
	
    /**
     * Overloaded method that invokes
     * <code>OID<? extends ObjectReference> addObject(int, String, Map)</code>
     * with a <code>null</code> value for the <code>Map</code> argument.
     *
     * @see #addObject(int, String, Map)
     */
    public OID<? extends ObjectReference> addObject(int index, String className)
    	throws 
    		ArrayIndexOutOfBoundsException, 
    		IllegalArgumentException,
    		java.lang.ClassNotFoundException,
    		IOException
	{
		return addObject(index, className, null);
	}

    /**
     * Creates a new <i>best fit</i> subclass instance of <code>ObjectReference<...></code>,
     * local to the child, and inserts it into the organizer at the specified index.
     *
     * @see #addObject(int, Object)
     */
    public OID<? extends ObjectReference> addObject(
    	int index,
    	java.lang.String className, 
    	java.util.Map modelProperties
    )
    	throws 
    		ArrayIndexOutOfBoundsException, 
    		IllegalArgumentException,
    		java.lang.ClassNotFoundException,
    		IOException
	{
		ObjectReference ref = getObjectReferenceFromObject(className, modelProperties);
		return addObject(index, ref);
	}
    
	/**
	 * This method is invoked from <code>Organizer</code>.
	 * @see #addObject(int, String, Map)
	 */
	@SuppressWarnings(value = "unchecked")
	public OID<? extends ObjectReference> addObject(
		Object locator, 
		java.lang.String className, 
		java.util.Map modelProperties
	)
		throws 
			ArrayIndexOutOfBoundsException, 
			IllegalArgumentException,
			java.lang.ClassNotFoundException,
			java.io.IOException
	{
		// Unlike the backing-store helpers, this wrapper keeps only the message of
		// ArrayIndexOutOfBoundsException and drops the cause. A null locator fails while unboxing
		// with NullPointerException, which is not caught.
		try {
			int index = ((Integer) locator).intValue();
			return addObject(index, className, modelProperties);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Locator must be an Integer");
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

    /**
     * Inserts the given object, wrapped in an <code>ObjectReference</code>,
     * at the specified position in the organizer.
     * An illegal attempt to insert an object that is already contained in the
     * organizer is ignored and no error is generated.
     * @see #add(int, Object)
     * @see java.util.List#add(int, Object)
     * @param index
     * @param element
     * @throws ArrayIndexOutOfBoundsException if index is out of range or invalid.
     * @throws IllegalArgumentException for illegal element object. (e.g. null object)
     */
	@SuppressWarnings(value = "unchecked")
	public OID<? extends ObjectReference> addObject(int index, Object element)
		throws 
			ArrayIndexOutOfBoundsException, 
			IllegalArgumentException,
			RemoteException
	{
		// 0) wrap the object that's to be added in an objectRef
    	ObjectReference objRef = getObjectReferenceFromObject(element);
		
    	// Containment is checked at the organizer level. When the reference is already present,
    	// the index is ignored, neither store changes, and the OID is still returned. The backing
    	// store is filled before the organizer, so an index out of range throws before the
    	// organizer is touched.
    	if (containsObjectReference(objRef)) {
    		// do nothing and return object OID
    	} else {
    		addObjectReferenceToBackingStore(index, objRef);
	    	addObjectReferenceToOrganizer(objRef);
    	}
    	OID<? extends ObjectReference> refOID = objRef.getOID();
    	
		return refOID;
	}

	/**
	 * This method is invoked from <code>Organizer</code> and is a wrapped method
	 * for <code>OID<? extends ObjectReference> addObject(int, Object)</code>
	 * @see #addObject(int, Object)
	 */
	@SuppressWarnings(value = "unchecked")
    public OID addObject(Object locator, Object element)
		throws 
			ArrayIndexOutOfBoundsException, 
			IllegalArgumentException,
			RemoteException
    {
		// Same locator rules as addObject(Object, String, Map): the locator must be an Integer,
		// and an out-of-range index becomes IllegalArgumentException carrying only the message.
		try {
			int index = ((Integer) locator).intValue();
			return addObject(index, element);
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("Locator must be an Integer");
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
    }
	///////////////////////////////////////////////
	// List          
	///////////////////////////////////////////////
    /**
     * Inserts the elements in the specified Collection into this
     * list, starting at the specified position.  Shifts the object
     * currently at that position (if any) and any subsequent objects to
     * the right (increases their indices).  The objects will be inserted into
     * the list in the order that they are returned by the specified
     * Collection's iterator.
     *
     * @param index index at which to insert first element
     *		  from the specified collection.
     * @param c objects to be inserted into this list.
     *
     * @return <tt>true</tt> if this list changed as a result of the call.
     *
     * @throws IndexOutOfBoundsException if the index is out of range (<tt>index
     *		  &lt; 0 || index &gt; size()</tt>).
     * @throws NullPointerException if the specified objects are null.
     */
    public boolean addAll(int index, Collection<? extends ObjectReference> c)
    	throws 
    		ArrayIndexOutOfBoundsException, 
    		IllegalArgumentException
    {
    	// Add the objects from the collection to the backing store.
		
    	boolean rstatus = listBackingStore.addAll(index, c);
		
    	// List.addAll returns false only when nothing was inserted, so an empty collection logs an
    	// error and returns false. In that case the organizer is never touched.
    	if (rstatus == false) {
    		MessageHandler.error("Cannot add the collection to the backing store.");
    		return false;
    	}

    	// Iterate over the added objects and add them to the organizer.
		
    	for (Iterator itr = c.iterator(); itr.hasNext();) {
			try {
				addObjectToOrganizer(itr.next());
			} catch (Exception ex) {
				MessageHandler.error(ex);
			}
    	}
    	
    	// At this point rstatus is always true.
    	return rstatus;
	}

    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their
     * indices).  Returns the OID of the object that was removed from the list.
     *
     * @param index the index of the element to removed.
     *
     * @return the OID of the element that was removed from the list.
     * @throws IndexOutOfBoundsException if the index is out of range (<tt>index
     *		  &lt; 0 || index &gt;= size()</tt>).
     */
     public OID<?> remove(int index) 
    	throws 
			IndexOutOfBoundsException,
     		RemoteException
	{
     	// An index out of range throws here, before any organizer change. The OID is taken before
     	// the organizer removal. If that removal throws, the list removal stands and the OID is
     	// still returned. A null slot yields null.
     	ObjectReference removedObjectRef = listBackingStore.remove(index);
     	OID<?> removedObjectOID = null;
     	if (removedObjectRef != null) {
         	removedObjectOID = removedObjectRef.getResolvedObjectOID();
     		// this method removes the ref from organizer AND removes the object from the
         	// VPS on which it resides.
     		try {
				removeObjectReferenceFromOrganizer(removedObjectRef);
			} catch (Exception ex) {
			}
     	}
     	return removedObjectOID;
	}

    ///////////////////////////////////////////////
	// List Manipulation          
	///////////////////////////////////////////////
    /**
     * Moves an object to a new index in this list.
     * @param newIndex
     * @param objectToMove must be an <code>ObjectReference</code>.
     * @return 	true if object was successfully moved, else return false.
     * @throws IndexOutOfBoundsException
     * @throws RemoteException
     */
	public boolean moveTo(int newIndex, Object objectToMove) 
		throws IndexOutOfBoundsException, RemoteException
	{
		// using current indexOf() for object instead of parameter index because
		// if a previous move was successful, then the organizer list changed
		// so we need to get the new index
		
    	int curIndex = listBackingStore.indexOf(local(objectToMove));

		// if object was not found in organizer, return false
		if (curIndex < 0) {
			return false;
		}
		// else remove the object from its current index and place (add)
		// it at the new index.
    	ObjectReference removedObject = listBackingStore.remove(curIndex);
    	
    	// if curIndex < newIndex then subtract one from newIndex
    	// to account for reduced size of array
    	listBackingStore.add(curIndex < newIndex ? newIndex - 1 : newIndex, removedObject);
    	
		// notify selected listeners that location has changed
		fireLocationChanged(new Integer(curIndex), new Integer(newIndex));
		markModified();	
		
    	return true;
	}

    /**
     * Returns the index in this list of the first occurrence of the
     * specified element, or -1 if this list does not contain this
     * element. More formally, returns the lowest index <tt>i</tt> such
     * that <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>,
     * or -1 if there is no such index.
     *
     * @return the index in this list of the first occurrence of the
     * specified element, or -1 if the list does not contain this
     * element.
     * @throws IllegalArgumentException if the element (<tt>o</tt>) is not an
     *		  {@link ObjectReference} .
     */
    public int indexOf(Object o) 
    	throws 
    		IllegalArgumentException
    {
    	
		// instanceof is false for null, so null is rejected with IllegalArgumentException instead
		// of being searched for.
		if (!(o instanceof ObjectReference)) {
			throw new IllegalArgumentException(
				"Argument must be an ObjectReference."
			);
		}

		return listBackingStore.indexOf(local(o));
	}

    /**
     * Returns the index in this list of the last occurrence of the specified
     * element, or -1 if this list does not contain this element.
     * More formally, returns the highest index <tt>i</tt> such
     * that <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>,
     * or -1 if there is no such index.
     *
     * @return the index in this list of the last occurrence of the specified
     * element, or -1 if the list does not contain this element.
     * @throws IllegalArgumentException if the element (<tt>o</tt>) is not an
     *		  {@link ObjectReference} .
     */
    public int lastIndexOf(Object o) 
    	throws IllegalArgumentException
    {
		// Same rule as indexOf: null and non-ObjectReference arguments throw.
		if (!(o instanceof ObjectReference)) {
			throw new IllegalArgumentException(
				"Argument must be an ObjectReference."
			);
		}
		return listBackingStore.lastIndexOf(local(o));
	}

    /**
     * Returns a view of the portion of this list between the specified
     * <tt>fromIndex</tt>, inclusive, and <tt>toIndex</tt>, exclusive.  (If
     * <tt>fromIndex</tt> and <tt>toIndex</tt> are equal, the returned list is
     * empty.)  The returned list is backed by the backing store of this
     * organizer.
     * 
     * @param fromIndex index of endpoint (inclusive) of subList.
     * @param toIndex index of endpoint (exclusive) of subList.
     * @return a view of the specified range within this list.
     * @throws IndexOutOfBoundsException for an illegal endpoint index value
     *	       (<tt>fromIndex &lt; 0 || toIndex &gt; size ||
     *	       fromIndex &gt; toIndex</tt>).
     */
	public java.util.List<? extends ObjectReference> subList(int fromIndex, int toIndex) 
		throws IndexOutOfBoundsException 
	{
		// The view writes straight into the backing store. Changes made through it skip organizer
		// registration and markModified.
		return listBackingStore.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray(){
		return listBackingStore.toArray();
	}

	public <T extends ObjectReference> T[] toArray(T a[]) {
		return listBackingStore.toArray(a);
	}

	/**
	 * Calling remove on this iterator edits only the list, not the organizer.
	 */
	@Override
	public java.util.Iterator<? extends ObjectReference> iterator(){
		return listBackingStore.iterator();
	}

    /**
     * Returns a list iterator of the elements in this list (in proper
     * sequence).
     *
     * @return a list iterator of the elements in this list (in proper
     * 	       sequence).
     * @see #listIterator(int)
     *
     */
    public ListIterator<? extends ObjectReference> listIterator() {
    	// Like iterator(), changes made through the list iterator bypass the organizer.
    	return listBackingStore.listIterator();
    }
	public ListIterator<? extends ObjectReference> listIterator(final int index)
		throws IndexOutOfBoundsException
	{
		// index may equal size(), which starts the iterator after the last element.
		return listBackingStore.listIterator(index);
	}

	public String fullyOrderedOrganizerDump() {
		// Only RemoteException is caught, and it turns the whole dump into "ERROR\n". A null
		// element or referenced object would throw past this handler.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(organizerDump());
			sb.append("\nDump of FullyOrdereredOrganizer\n");
	        sb.append(" Contents (List):\n");
	        if (listBackingStore != null) {
	        	for (Iterator itr = listBackingStore.iterator(); itr.hasNext();) {
	        		ObjectReference ref = (ObjectReference) itr.next();
	        		OID refOID = ref.getOID();
	        		Object obj = ref.getObject();
	        		OID objOID = ref.getObjectOID();
	        		// Each entry renders as "  object reference(<ref id>) -> <class name>(<object
	        		// id>)".
	        		sb.append("  object reference(" + refOID.getObjectID() + ")" +
	        			" -> " + obj.getClass().getName() + 
						"(" + objOID.getObjectID() + ")" + "\n");
				}
	        }
			return sb.toString();
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
		return "ERROR\n";
	}

	/**
	 * This is null until initializeBackingStore runs, which is why the dump checks it. It is kept
	 * in the same order as the organizer's contents.
	 */
	protected java.util.List<ObjectReference> listBackingStore;
	
}
