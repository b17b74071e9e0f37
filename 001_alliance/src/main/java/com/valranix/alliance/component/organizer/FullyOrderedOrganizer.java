package com.valranix.alliance.component.organizer;

import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * <p>Title: FullyOrderedOrganizer.java</p>
 * <p>Description: Functional interface implemented by any organizer class
 * that behaves like an Ordered Organizer and supports ordered collection operations.</p>
 *
 *
 */
public interface FullyOrderedOrganizer extends OrderedOrganizer {

	/**
	 * @return the element at the specified position in this organizer.
	 * @param index index of element to return.
	 */
	public ObjectReference get(int index) throws ArrayIndexOutOfBoundsException, RemoteException;

	/**
	* Replaces the element at the specified position in this organizer with the
	* specified element.
	*
	* @param index index of element to replace.
	* @param element element to be stored at the specified position.
	* @return the element previously at the specified position.
	*/
	public ObjectReference set(int index, Object element) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;

	/**
	 * Inserts the specified element at the specified position in this organizer.
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices).
	 *
	 * @param index index at which the specified element is to be inserted.
	 * @param element element to be inserted.
	 */
	public boolean add(int index, Object element) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;

	/**
	 * Inserts the specified element at the specified position in this organizer.
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices).
	 *
	 * @param index index at which the specified element is to be inserted.
	 * @param componentClassName class name for the component to be inserted.
	 */
	public boolean add(int index, String componentClassName)
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException, ClassNotFoundException, IOException, RemoteException;

	/**
	 * Inserts the specified element at the specified position in this organizer.
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices).
	 *
	 * @param index index at which the specified element is to be inserted.
	 * @param element element to be inserted.
	 */
	public OID<? extends ObjectReference> addObject(int index, Object element) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;

	/**
	 * Inserts the specified element at the specified position in this organizer.
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices).
	 *
	 * @param index index at which the specified element is to be inserted.
	 * @param componentClassName class name for the component to be inserted.
	 */
	public OID<? extends ObjectReference> addObject(int index, String componentClassName)
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException, ClassNotFoundException, IOException, RemoteException;

	/**
	 * Inserts the specified element at the specified position in this organizer.
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices).
	 *
	 * @param index index at which the specified element is to be inserted.
	 * @param componentClassName class name for the component to be inserted.
	 * @param attributes attributes for the component to be inserted.
	 */
	public OID<? extends ObjectReference> addObject(int index, String componentClassName, Map attributes)
        throws ArrayIndexOutOfBoundsException, IllegalArgumentException, ClassNotFoundException, IOException, RemoteException;

	/**
	 * Inserts all of the elements in the specified Collection into this organizer,
	 * starting at the specified position. Shifts the element currently at that
	 * position (if any) and any subsequent elements to the right
     * (increases their indices).  The new elements will appear in the organizer
     * in the order that they are returned by the specified collection's iterator.
	 *
	 * @param index index at which to insert first element from the specified collection.
	 * @param c elements to be inserted into this organizer.
	 */
	public boolean addAll(int index, Collection<? extends ObjectReference> c) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, RemoteException;

	/**
	 * Removes the element at the specified position from the organizer. Shifts
	 * any subsequent elements to the left (subtracts one from their indices).
	 * Returns the element that was removed from the organizer.
	 *
	 * @param index the index of the element to remove.
	 */
	public OID<?> remove(int index) throws ArrayIndexOutOfBoundsException, RemoteException;

	/**
	 * Moves the specified element into this organizer at the specified index,
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (increases their indices).
	 *
	 * @param index the index to move the element to.
	 * @param element the element to move.
	 */
	public boolean moveTo(int index, Object element) throws IndexOutOfBoundsException, RemoteException;

	//
    // Search Operations
    //

    /**
     * Searches for the first occurrence of the given argument, testing
     * for equality using the <tt>equals</tt> method.
     * Returns the index of the first occurrence of the specified element in
     * this organizer, or -1 if the organizer does not contain the element.
     * More formally, returns the lowest index i such that (e==null ?
     * get(i)==null : e.equals(get(i))), or -1 if there is no such
     * index.
     */
    public int indexOf(Object o) throws IllegalArgumentException, RemoteException;

    /**
     * Returns the index in this organizer of the last occurrence of the
     * specified element, or -1 if the organizer does not contain this
     * element.  More formally, returns the highest index i such that
     * (e==null ? get(i)==null : e.equals(get(i))), or -1
     * if there is no such index.
     */
    public int lastIndexOf(Object o) throws IllegalArgumentException, RemoteException;


    //
    // View Operations
    //

    /**
     * Returns a view of the portion of this List between the specified
     * <tt>fromIndex</tt>, inclusive, and <tt>toIndex</tt>, exclusive.  (If
     * <tt>fromIndex</tt> and <tt>toIndex</tt> are equal, the returned
     * organizer is empty.)  The returned list is backed by this list, so non-structural
     * changes in the returned list are reflected in this list, and vice-versa.
     * The returned list supports all of the optional list operations
     * supported by this list.<p>
     *
     * This method eliminates the need for explicit range operations (of
     * the sort that commonly exist for arrays).  Any operation that expects
     * a list can be used as a range operation by passing a subList view
     * instead of a whole list.  For example, the following idiom
     * removes a range of elements from a list:
     * <pre>
     *      list.subList(from, to).clear();
     * </pre>
     * Similar idioms may be constructed for <tt>indexOf</tt> and
     * <tt>lastIndexOf</tt>, and all of the algorithms in the
     * <tt>Collections</tt> class can be applied to a subList.<p>
     *
     * The semantics of the list returned by this method becomes undefined if
     * the backing list (i.e., this organizer) is <i>structurally modified</i> in
     * any way other than via the returned list.  (Structural modifications are
     * those that change the size of the List, or otherwise perturb it in such
     * a fashion that iterations in progress may yield incorrect results.)
     *
     * @param fromIndex low endpoint (inclusive) of the subList.
     * @param toIndex high endpoint (exclusive) of the subList.
     * @return a view of the specified range within this organizer.
     */
    public java.util.List<? extends ObjectReference> subList(int fromIndex, int toIndex) throws IndexOutOfBoundsException, RemoteException;

    /**
     * @return an array containing the elements of this organizer, in order.
     */
    public Object[] toArray() throws RemoteException;

    /**
     * @param a the array into which the elements are stored, if big enough.
     * @return an array containing the elements of this organizer, in order.
     */
    public <T extends ObjectReference> T[] toArray(T[] a) throws RemoteException;

    /**
     * Returns the organizer's state as text. Like every method here it declares RemoteException,
     * so callers must handle remote failure even when only inspecting contents.
     */
    public String fullyOrderedOrganizerDump() throws RemoteException;

} // end class FullyOrderedOrganizer
