package com.valranix.alliance.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This extension to Vector ensures that all of its elements are unique. If an attempt
 * is made to add an element to an instance of UniqueVector and the instance already
 * contains that element, the previous occurrence is removed and the element is added
 * again, so the position of the element will change to that given by the index
 * location used in the add method.
 */
public class UniqueVector<T> extends Vector<T> implements List<T> {
    /**
     * Invariant: no two elements are equal by equals(), which indexOf and contains use.
     */
    private static final long serialVersionUID = -7845918995956277292L;

    public UniqueVector() {
    }

	/**
	 * Inserts the specified element at the specified position in this Vector. Does
	 * this in a synchronized manner such that if the element is already in the instance
	 * of UniqueVector, it is first removed then the element is added but in the new
	 * position.
	 *
	 * @param index int Index at which the specified element is to be inserted.
	 *
	 * @param element Object Element to be inserted.
	 *
	 * @throws IndexOutOfBoundsException if the index value is invalid.
	 */
    @Override
    public synchronized void add(int index, T element) {
        // Unlike Vector, index == size() is rejected, so on an empty instance this form always
        // throws. Use add(T) to append.
        if (!indexInBounds(index)) {
            throw new IndexOutOfBoundsException("index (" + index + ") not in range 0-" +
                                                (super.size() - 1));
        }
        int oldIndex = indexOf(element);
        if (oldIndex != -1) {
            remove(oldIndex);
            // Removing an earlier copy shifts later elements left by one. The index is adjusted to
            // match. Example: [a,b,c] with add(2, a) becomes [b,c] and then [b,a,c].
            if (index > oldIndex) {
                --index;
            }
        }
        super.add(index, element);
    }

    /**
	 * Add the given element to the end of the Vector. Does this in a synchronized
	 * manner such that if the element is already in the instance of UniqueVector, it
	 * is first removed then the element is added again but in the last position.
	 *
	 * @param element Object The element to add to the Vector.
	 *
	 * @return true, as returned by Vector.add.
	 */
    @Override
    public synchronized boolean add(T element) {
        // An existing copy is moved to the end: [a,b,c] with add(a) gives [b,c,a].
        int oldIndex = indexOf(element);
        if (oldIndex != -1) {
            remove(oldIndex);
        }
        return super.add(element);
    }

	/**
	 * Add the elements in the given collection to the Vector. Does this in a
	 * synchronized manner such that if any of the elements in the collection is already
	 * in the instance of UniqueVector, it is first removed then added again but in the
	 * last position.
	 *
	 * @param collection Collection The collection whose elements to be added to the
	 * Vector.
	 *
	 * @return true if the collection was not empty.
	 */
    @Override
    public synchronized boolean addAll(Collection<? extends T> collection) {
        Iterator itr = collection.iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            // Removes every existing occurrence before the whole collection is appended.
            while (contains(obj)) {
                remove(obj);
            }
        }
        boolean changed = false;
        for (T t : collection) {
            add(t);
            changed = true;
        }
        return changed;
    }

	/**
	 * Insert the elements in the given collection at the given index of the
	 * Vector. Does this in a synchronized manner such that if any of the elements in
	 * the collection is already in the instance of UniqueVector, it is first removed
	 * then added again but in its new position specified by the index.
	 *
	 * @param index int Index at which to insert the elements.
	 *
	 * @param collection Collection The collection whose elements to be added to the
	 * Vector.
	 *
	 * @return always true.
	 */
    @Override
    public synchronized boolean addAll(int index, Collection<? extends T> collection) {
        // The bounds are checked once here against the current size, and each add(index, t) checks
        // them again.
        if (!indexInBounds(index)) {
            throw new IndexOutOfBoundsException("index (" + index + ") not in range 0-" +
                                                (super.size() - 1));
        }
        for (T t : collection) {
            if (index < super.size()) {
                add(index, t);
            } else {
                add(t);
            }
            index = indexOf(t) + 1;
        }
        return true;
    }

	/**
	 * Adds the specified component to the end of this Vector, increasing its size by
	 * one. Does this in a synchronized manner such that if the element is already in
	 * the instance of UniqueVector, it is first removed then the element is added
	 * again but in the last position.
	 *
	 * @param obj Object The element to add to the Vector.
	 */
	@Override
	public synchronized void addElement(T obj) {
        // Goes through add(T) so the uniqueness rule also holds for this Vector entry point.
        add(obj);
    }

	/**
	 * Check to see if the given index is within the bounds of the Vector.
	 *
	 * @param index int The index to check.
	 *
	 * @return true if the index is within the range 0 to getSize - 1, false if the
	 * index is not within the range.
	 */
	private synchronized boolean indexInBounds(int index) {
        if (index < 0 || index >= super.size()) {
            return false;
        }
        else {
            return true;
        }
    }

}
