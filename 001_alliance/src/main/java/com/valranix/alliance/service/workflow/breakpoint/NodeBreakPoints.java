package com.valranix.alliance.service.workflow.breakpoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
* Represents a set of enabled and disabled BreakPoints for a WorkflowNode.
* @see BreakPointManager.BreakPoint
* @see java.io.Serializable
*/
public class NodeBreakPoints implements Serializable
{
	/**
	 * Changing this value breaks deserialization of previously serialized instances. Both arrays
	 * are kept sorted ascending without duplicates, with null for empty, and the methods below
	 * keep an activity in at most one of them.
	 */
	static final long serialVersionUID = -8822900862659570883L;

	/**Enabled activities.*/
	public int[] enabledActivities = null;
	/**Disabled activities.*/
	public int[] disabledActivities = null;


	/**
	 * Starts with both arrays null, meaning the node has no break points.
	 */
	public NodeBreakPoints()
	{
	}


	/**
	 * Delegates to default serialization. The arrays are read back as stored, without checking
	 * that they are sorted.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}


	/**
	* Removes an int with the specified value from the specified sorted array.
	* This method must only be called if <b>sortedArray</b> is sorted.
	*
	* @param sortedArray - The array of int from which the supplied int will be removed
	* @param entry - The int value to remove
	* @return A new array of int without the specified entry if it was found, otherwise the specified sortedArray.
	* This method can return null if the specified sortedArray contains only 1 element and the element is the same as <b>entry</b>
	*/
	protected static int[] removeEntry(int[] sortedArray, int entry)
	{
		// Returns the input array itself when entry is absent or the array is null or empty.
		// Example: removing 5 from {2, 5, 9} gives {2, 9}.
		int[] result = sortedArray;

		if ((sortedArray != null) && (sortedArray.length > 0))
		{
			int index = Arrays.binarySearch(sortedArray, entry);

			// Removing the last element yields null rather than an empty array, so null keeps
			// meaning empty.
			if ((index == 0) && (sortedArray.length == 1))
			{
				result = null;
			}
			else if (index >= 0)
			{
				result = new int[sortedArray.length - 1];
				for (int i = 0; i < index; i++)
				{
					result[i] = sortedArray[i];
				}
				for (int i = index + 1; i < sortedArray.length; i++)
				{
					result[i - 1] = sortedArray[i];
				}
			}
		}

		return result;
	}

	/**
	* Adds an int of the specified value to the specified sorted array.
	* This method must only be called if <b>sortedArray</b> is sorted.
	*
	* @param sortedArray - The array of int to which the supplied int will be added
	* @param entry - The int value to add
	* @return - A new array of int including the specified entry if it was not already contained in the array, otherwise the specified sortedArray.
	*/
	protected static int[] addEntry(int[] sortedArray, int entry)
	{
		int[] result = sortedArray;

		// Null or empty input yields a new one-element array.
		if ((sortedArray == null) || (sortedArray.length == 0))
		{
			result = new int[1];
			result[0] = entry;
		}
		else
		{
			int index = Arrays.binarySearch(sortedArray, entry);
			// A found entry returns the input array unchanged, so duplicates are never added.
			if (index < 0)
			{
				result = new int[sortedArray.length + 1];
				int i = 0;

				// Stops at the first element greater than entry, which is the insertion point.
				// Example: adding 5 to {2, 9} stops at i = 1 and gives {2, 5, 9}.
				for (; i < sortedArray.length; i++)
				{
					if (sortedArray[i] < entry)
					{
						result[i] = sortedArray[i];
					}
					else
					{
						break;
					}
				}

				result[i] = entry;

				for (; i < sortedArray.length; i++)
				{
					result[i + 1] = sortedArray[i];
				}
			}
		}

		return result;
	}


	/**
	* Merges the specified two arrays assuming that they are already sorted
	* @param sortedArray1 - The first array to merge
	* @param sortedArray2 - The second array to merge
	* @return A new array of int representing the merged contents of each of the arrays, correctly sorted
	*/
	protected static int[] mergeEntries(int[] sortedArray1, int[] sortedArray2)
	{
		int[] mergedArray = null;

		// When one side is null the other array itself is returned, not a copy.
		if (sortedArray1 == null)
		{
			mergedArray = sortedArray2;
		}
		else if (sortedArray2 == null)
		{
			mergedArray = sortedArray1;
		}
		else
		{
			mergedArray = new int[sortedArray1.length + sortedArray2.length];
			int index1 = 0;
			int index2 = 0;
			int mergedIndex = 0;

			while ((index1 < sortedArray1.length) && (index2 < sortedArray2.length))
			{
				// Example: {1, 4} and {2, 7} merge into {1, 2, 4, 7}.
				if (sortedArray1[index1] < sortedArray2[index2])
				{
					mergedArray[mergedIndex++] = sortedArray1[index1++];
				}
				else
				{
					// On equal values only the value from the second array is written and both
					// indexes advance.
					if (sortedArray1[index1] == sortedArray2[index2])
					{
						index1++;
					}
					mergedArray[mergedIndex++] = sortedArray2[index2++];
				}
			}

			while (index1 < sortedArray1.length)
			{
				mergedArray[mergedIndex++] = sortedArray1[index1++];
			}

			while (index2 < sortedArray2.length)
			{
				mergedArray[mergedIndex++] = sortedArray2[index2++];
			}

			mergedArray = Arrays.copyOf(mergedArray, mergedIndex);
		}

		return mergedArray;
	}

	/** Enables the specified activity, moving it out of the disabled activities.
	* @param activity The activity to enable.
	* @return boolean <i>true</i> if the activity was not already enabled.
	*/
	public boolean enableActivity(int activity)
	{
		// Also true for an activity not yet present, so enabling creates the break point.
		boolean result = (enabledActivities == null) || (Arrays.binarySearch(enabledActivities, activity) < 0);

		if (result == true)
		{
			// Taking the activity out of the disabled array first keeps the two arrays disjoint.
			disabledActivities = removeEntry(disabledActivities, activity);
			enabledActivities = addEntry(enabledActivities, activity);
		}

		return result;
	}

	/**
	* Enables all disabled activities.
	* @return boolean <i>true</i> if there were disabled activities.
	* @see BreakPointManager.BreakPoint
	*/
	public boolean enableActivities()
	{
		// Relies on null meaning empty. The arrays are disjoint, so the merge meets no equal
		// values.
		boolean result = (disabledActivities != null);

		if (result == true)
		{
			enabledActivities = mergeEntries(enabledActivities, disabledActivities);
			disabledActivities = null;
		}

		return result;
	}

	/** Disables the specified activity.
	* @param activity - The activity to disable.
	* @return boolean <i>true</i> if the activity was enabled.
	*/
	public boolean disableActivity(int activity)
	{
		boolean result = false;

		// Only an enabled activity can be disabled. An absent one is not added as disabled, and
		// false is returned.
		if ((enabledActivities != null) && (Arrays.binarySearch(enabledActivities, activity) >= 0))
		{
			enabledActivities = removeEntry(enabledActivities, activity);
			disabledActivities = addEntry(disabledActivities, activity);
			result = true;
		}

		return result;
	}

	/**
	* Disables all enabled activities.
	* @return boolean <i>true</i> if there were enabled activities.
	* @see BreakPointManager.BreakPoint
	*/
	public boolean disableActivities()
	{
		boolean result = (enabledActivities != null);

		if (result == true)
		{
			disabledActivities = mergeEntries(enabledActivities, disabledActivities);
			enabledActivities = null;
		}

		return result;
	}

	/**
	* Removes the specified activity.
	* @param activity - The activity to remove.
	* @return boolean <i>true</i> if the activity was found and removed.
	*/
	public boolean removeActivity(int activity)
	{
		boolean result = false;

		// The arrays are disjoint, so stopping once the activity is found in the enabled array is
		// enough.
		if ((enabledActivities != null) && (Arrays.binarySearch(enabledActivities, activity) >= 0))
		{
			enabledActivities = removeEntry(enabledActivities, activity);
			result = true;
		}
		else if ((disabledActivities != null) && (Arrays.binarySearch(disabledActivities, activity) >= 0))
		{
			disabledActivities = removeEntry(disabledActivities, activity);
			result = true;
		}

		return result;
	}

	/**
	* Removes all enabled and disabled activities.
	* @return boolean <i>true</i> if there were any activities.
	* @see BreakPointManager.BreakPoint
	*/
	public boolean removeActivities()
	{
		// Must be computed before the arrays are cleared.
		boolean result = hasActivities();

		disabledActivities = null;
		enabledActivities = null;

		return result;
	}

	/**
	* Indicates whether any enabled or disabled activities exist.
	* @return boolean
	* @see BreakPointManager.BreakPoint
	*/
	public boolean hasActivities()
	{
		// A zero-length array assigned through the public fields would count as having activities.
		return ((enabledActivities != null) || (disabledActivities != null));
	}
}
