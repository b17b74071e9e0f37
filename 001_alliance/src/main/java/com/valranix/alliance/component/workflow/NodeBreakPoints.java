/*
 * Keeps a node's breakpoint activity IDs in two sorted int arrays, one for enabled and one for
 * disabled breakpoints, and moves IDs between them. The public instance methods change the fields
 * only through the static helpers removeEntry, addEntry and mergeEntries. Those helpers build new
 * arrays rather than editing in place, and use null for an empty list. Through these methods an ID
 * sits in at most one of the two arrays, and each array stays ascending and free of duplicates,
 * which the binary searches require. Each boolean result reports whether the call changed
 * anything.
 */
package com.valranix.alliance.component.workflow;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class NodeBreakPoints
	   implements Serializable
{
	/**
	 * Fixed serial version, so stored instances keep deserializing as long as the field layout
	 * stays compatible.
	 */
	static final long serialVersionUID = -8822900862659570883L;	

	   /**
	    * Both arrays must stay ascending and duplicate-free, with null meaning none. They are
	    * public, so any outside writer must keep that order, or the binarySearch results become
	    * undefined.
	    */
	   public int[] enabledActivities;
	   public int[] disabledActivities;
	   
	   public NodeBreakPoints()
	   {
		   enabledActivities		= null;
		   disabledActivities = null;
	   }
	   
	   /**
	    * Both hooks only defer to default serialization, so the two arrays, nulls included, are
	    * the whole serialized state.
	    */
	   private void readObject(ObjectInputStream stream)
	   throws IOException, ClassNotFoundException
	   {
	       stream.defaultReadObject();
	   }
	  
	   private void writeObject(ObjectOutputStream stream)
	   throws IOException
	   {
	       stream.defaultWriteObject();
	   }
	    
	   /**
	    * Returns a new array without entry, or the same array when entry is absent or the input is
	    * null or empty. Removing the only element returns null, keeping null as the one form of an
	    * empty list. Example: [2,5,9] minus 5 finds index 1, copies 2, then shifts 9 down, giving
	    * [2,9].
	    */
	   protected static int[] removeEntry(int[] sortedArray, int entry)
	   {
		   int[] result = sortedArray;
		   
		   if ((sortedArray != null) && (sortedArray.length > 0))
		   {
			   int index = Arrays.binarySearch(sortedArray, entry);
				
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
					   result[i-1] = sortedArray[i];
				   }
			   }
		   }
		   
		   return result;
	   }
	   
	   /**
	    * Returns a new sorted array with entry inserted, a one-element array for null or empty
	    * input, or the same array when entry is already present. Example: [2,5,9] plus 6 copies 2
	    * and 5 (stopping at i=2), stores 6 at index 2 and shifts 9 to index 3, giving [2,5,6,9].
	    */
	   protected static int[] addEntry(int[] sortedArray, int entry)
	   {
		   int[] result = sortedArray;
		   
		   if ((sortedArray == null) || (sortedArray.length == 0))
		   {
			   result = new int[] { entry };
		   }
		   else
		   {
			   int index = Arrays.binarySearch(sortedArray, entry);
				
			   if (index < 0)
			   {
				   result = new int[sortedArray.length + 1];
				   
				   int i = 0;
				   
				   for (i = 0; (i < sortedArray.length) && (sortedArray[i] < entry); i++)
				   {
					   result[i] = sortedArray[i];
				   }
			   
				   result[i] = entry;
				
				   for (; i < sortedArray.length; i++)
				   {
					   result[i+1] = sortedArray[i];
				   }
			   }
		   }
		   
		   return result;
	   }
	   
	   /**
	    * Merges two sorted arrays into their sorted union; if one is null, the other array itself
	    * is returned, not a copy. Equal values are written once, and the buffer is trimmed to the
	    * count written. Example: [1,4,7] and [4,6] emit 1, a single 4, 6, then 7, so the length-5
	    * buffer trims to [1,4,6,7].
	    */
	   protected static int[] mergeEntries(int[] sortedArray1, int[] sortedArray2)
	   {
		   int[] mergedArray       = null;
		   
		   if (sortedArray1 == null)
		   {
			   mergedArray     = sortedArray2;
		   }
		   else if (sortedArray2 == null)
		   {
			   mergedArray     = sortedArray1;
		   }
		   else
		   {
			   mergedArray     = new int[sortedArray1.length + sortedArray2.length];
			   
			   int index1       = 0;
			   int index2       = 0;
			   int mergedIndex  = 0;
			   
			   while ((index1 < sortedArray1.length) && (index2 < sortedArray2.length)) 
			   {
				   if (sortedArray1[index1] < sortedArray2[index2])
				   {
					   mergedArray[mergedIndex++] = sortedArray1[index1++];
				   }
				   else
				   {
					   // On a tie, skipping the first array's copy keeps the shared value from
					   // being written twice.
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
		   
		   return(mergedArray);
	   }
	
	   /**
	    * Returns false and changes nothing when the activity is already enabled. Otherwise it
	    * moves the activity out of the disabled list, if it is there, and into the enabled one.
	    */
	   public boolean enableActivity(int activity)
	   {
		   boolean result = (enabledActivities == null) || (Arrays.binarySearch(enabledActivities, activity) < 0);
		   
		   if (result)
		   {
			   // remove from disabled break points, if any
			   //
			   disabledActivities  = removeEntry(disabledActivities, activity);
		       
			   // add to enabled break points
			   //
			   enabledActivities   = addEntry(enabledActivities, activity);
		   }
		   
		   return result;
	   }
	   
	   /**
	    * Moves every disabled ID into the enabled list; returns false when there were no disabled
	    * IDs.
	    */
	   public boolean enableActivities()
	   {
		   boolean result = (disabledActivities != null);
		   
		   if (result)
		   {
			   // merge in disabled break points
			   //
			   enabledActivities  = mergeEntries(enabledActivities, disabledActivities);

			   // remove all of the disabled break points
			   //
			   disabledActivities = null;
		   }
		   
		   return result;
	   }
	   
	   /**
	    * Only an already-enabled activity can be disabled; an unknown ID returns false and is not
	    * added to the disabled list.
	    */
	   public boolean disableActivity(int activity)
	   {
		   boolean result = false;
		   
		   if (enabledActivities != null)
		   {
			   result = (Arrays.binarySearch(enabledActivities, activity) >= 0);
			   
			   if (result)
			   {
				   // remove from enabled break points
				   //
				   enabledActivities = removeEntry(enabledActivities, activity);

				   // add to disabled break points
				   //
				   disabledActivities  = addEntry(disabledActivities, activity);
			   }
		   }
		   
		   return result;
	   }
	   
	   public boolean disableActivities()
	   {
		   boolean result = (enabledActivities != null);
		   
		   if (result)
		   {
			   // merge in enabled break points
			   //
			  disabledActivities  = mergeEntries(enabledActivities, disabledActivities);

			   // remove all of the enabled break points
			   //
			  enabledActivities = null;
		   }
		   
		   return result;
	   }
	   
	   /**
	    * Drops the ID from whichever list holds it, checking the enabled list first; returns false
	    * if neither holds it.
	    */
	   public boolean removeActivity(int activity)
	   {
		   if (enabledActivities != null)
		   {
			   int index = Arrays.binarySearch(enabledActivities, activity);
			
			   if (index >= 0)
			   {
				   // remove from enabled break points
				   //
				   enabledActivities     = removeEntry(enabledActivities, activity);
					
				   return(true);
			   }
		   }

		   if (disabledActivities != null)
		   {
			   int index = Arrays.binarySearch(disabledActivities, activity);
			
			   if (index >= 0)
			   {
				   // remove from disabled break points
				   //
				   disabledActivities      = removeEntry(disabledActivities, activity);
					
				   return(true);
			   }
		   }
			   
		   return(false);
	   }

	   /**
	    * Records whether anything was held before both lists are cleared.
	    */
	   public boolean removeActivities()
	   {
		   boolean result = hasActivities();
		   
		   disabledActivities = null;
		   enabledActivities  = null;
		   
		   return result;
	   }
	   
	   public boolean hasActivities()
	   {
	       // Relies on the helpers turning an emptied list into null; a zero-length array left in
	       // a field would still count as having activities.
	       if ((enabledActivities == null) && (disabledActivities == null))
	       {
	           return(false);
	       }
	        
	       return(true);
	   }
}
