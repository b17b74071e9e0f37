/*
 * Orders PropertyDescriptor objects by name with String.compareTo; equals treats any ComparePD
 * instance as equal.
 */
package com.valranix.alliance.util;

import java.beans.PropertyDescriptor;
import java.util.Comparator;

/**
 * A class to compare two property descriptors by name.
 */
public class ComparePD implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			String pdName1 = ((PropertyDescriptor)o1).getName();
			String pdName2 = ((PropertyDescriptor)o2).getName();
			return(pdName1.compareTo(pdName2));
		}
		@Override public boolean equals(Object obj)
		{
			return( getClass().isInstance(obj) );
		}
	}
