package com.valranix.alliance.util;

import com.valranix.alliance.service.type.RankedType;

import java.util.Comparator;

/**
 * A class to compare two ranked types by their ranking.
 */
public class CompareMapIntegerValue implements Comparator<RankedType>
	{
		public int compare(RankedType o1, RankedType o2)
		{
			Integer value1 = o1.getRanking();
			Integer value2 = o2.getRanking();
			// Ascending order by ranking. Equal rankings compare as 0, so a sorted set keeps only
			// one of them.
			return(value1.compareTo(value2));
		}
		@Override public boolean equals(Object obj)
		{
			// The comparator has no state, so all instances order alike and are equal.
			return( getClass().isInstance(obj) );
		}
	}
