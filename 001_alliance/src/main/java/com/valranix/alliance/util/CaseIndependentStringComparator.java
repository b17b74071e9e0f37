package com.valranix.alliance.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders strings without regard to case, so "FlowSpace" and "flowspace" are the same key.
 */
public class CaseIndependentStringComparator implements Comparator<String>, Serializable
	{
		private static final long serialVersionUID = 1L;

		public int compare(String s1, String s2)
		{
			return(s1.compareToIgnoreCase(s2));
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
