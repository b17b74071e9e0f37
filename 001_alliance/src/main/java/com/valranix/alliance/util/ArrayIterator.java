package com.valranix.alliance.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * An ArrayIterator allows an array to be iterated over using <code>hasNext()</code>
 * and <code>next()</code> methods. For subsequent API information, refer to the
 * java.util.Iterator interface.
 *
 */
public class ArrayIterator implements ListIterator, Enumeration, Serializable
{
	static final long serialVersionUID = -6792990460853764402L;

	/**
	 * Internal array
	 */
	private Object arrayObject = null;

	/**
	 * Internal array length
	 */
	private int length = -1;

	/**
	 * Internal iterator index
	 */
	private int curIndex = 0;

	/**
	 * A value of -1 means no element is available for set().
	 */
	private int lastIndex = -1;

	/**
	 * Blocks construction without an array.
	 */
	private ArrayIterator()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Construct an ArrayIterator on an array. If the Object is not an Array,
	 * an IllegalArgumentException will be thrown.
	 */
	public ArrayIterator(Object arrayObject)
	{
		this.arrayObject = arrayObject;
		// Array.getLength throws IllegalArgumentException for a non-array and NullPointerException
		// for null. The length is read once, since arrays never resize.
		length = Array.getLength(arrayObject);
	}

	/**
	 * Return if more elements exist.
	 */
	public boolean hasNext()
	{
		if( curIndex < length )
		{
			return true;
		}
		return false;
	}

	public boolean hasMoreElements()
	{
		return hasNext();
	}

	/**
	 * Return the next element.
	 */
	public Object next()
	{
		if( curIndex >= length )
		{
			throw new NoSuchElementException();
		}
		lastIndex = curIndex;
		curIndex++;

		return Array.get(arrayObject,lastIndex);
	}

	public Object nextElement()
	{
		return next();
	}

	/**
	 * Sets the next object to be returned by the iterator.
	 * The index of this object in the array must be provided
	 * as an argument. The next call to <code>hasNext()</code> or <code>next()</code>
	 * will take this into account.
	 *
	 * @throws IndexOutOfBoundsException - If the index is out of the array bounds
	 * and thus not pointing to a valid element in this iteration.
	 */
	public void setNextIndex(int index)
	{
		// The index must name a real element, so positioning at the end (index == length) is
		// rejected.
		if( index < 0 || index >= length)
		{
			throw new IndexOutOfBoundsException(""+index);
		}
		curIndex = index;
		// After repositioning, set() fails until next() or previous() returns an element.
		lastIndex = -1;
	}

	/**
	 * Returns an index that must be used to get the following object in the iteration.
	 * The relation <code>nextIndex() - previousIndex() = 1</code> always holds.
	 *
	 * @return The current index of the iterator.
	 */
	public int nextIndex()
	{
		return curIndex;
	}

	/**
	 * Return true if the iterator has more elements when traversing the source array in the
	 * reverse direction.
	 */
	public boolean hasPrevious()
	{
		if( curIndex > 0 )
		{
			return true;
		}
		return false;
	}

	/**
	 * Return the previous element in the iteration.
	 */
	public Object previous()
	{
		if( curIndex <= 0 )
		{
			throw new NoSuchElementException();
		}

		// curIndex now points at the returned element, so a following next() returns the same
		// element again.
		lastIndex = --curIndex;
		return Array.get(arrayObject,curIndex);
	}

	/**
	 * Returns the index of the previous element - essentially the current iterator position -1.
	 */
	public int previousIndex()
	{
		return (curIndex-1);
	}

	/**
	 * Sets the element previously returned from the iteration
	 * to the new value. <code>next</code> or <code>previous</code> must have been
	 * called since construction or the last <code>setNextIndex</code>, otherwise
	 * <code>IllegalStateException</code> is thrown.
	 * @throws IllegalStateException - If no element has been returned yet.
	 */
	public void set(Object value)
	{
		if( lastIndex == -1 )
		{
			throw new IllegalStateException("Must call next() or previous() first.");
		}
		// For primitive arrays the value is unwrapped. A value of the wrong type throws
		// IllegalArgumentException.
		Array.set(arrayObject,lastIndex,value);
	}

	/**
	 * Add operation is not supported by this implementation.
	 * @throws UnsupportedOperationException
	 */
	public void add(Object value)
	{
		// An array's length is fixed, so elements can be replaced but never added or removed.
		throw new UnsupportedOperationException();
	}

	/**
	 * Remove operation is not supported by this implementation.
	 *
	 * @throws UnsupportedOperationException
	 */
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
