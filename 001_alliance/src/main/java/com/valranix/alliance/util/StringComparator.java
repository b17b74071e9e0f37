package com.valranix.alliance.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders any objects by their string forms, so that principals, view names and the like sort by
 * name. Objects with the same string form compare as equal.
 */
public class StringComparator implements Comparator<Object>, Serializable
	{
		private static final long serialVersionUID = 1L;

		public int compare(Object o1, Object o2)
		{
			return(String.valueOf(o1).compareTo(String.valueOf(o2)));
		}
		@Override public boolean equals(Object obj)
		{
			return( getClass().isInstance(obj) );
		}
		@Override public int hashCode()
		{
			return( getClass().hashCode() );
		}
	}
