package com.valranix.alliance.service.activity;

import java.io.Serializable;
import java.util.Comparator;

public class ActivityInfoNameComparator implements Comparator, Serializable
{
	static final long serialVersionUID = -6032447640137339284L;

	private static ActivityInfoNameComparator compInst;

	/**
	 * A null argument or a null name compares as an empty name. A non-null argument must be an
	 * ActivityInfo, or the cast throws ClassCastException.
	 */
	public int compare(Object o1, Object o2)
	{
		String n1 = (o1 == null) ? null : ((ActivityInfo)o1).getName();
		String n2 = (o2 == null) ? null : ((ActivityInfo)o2).getName();

		return (n1 == null ? "" : n1).compareTo(n2 == null ? "" : n2);
	}

	public boolean equals(Object object)
	{
		return getClass().isInstance(object);
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static ActivityInfoNameComparator getInstance()
	{
		if (compInst == null)
			compInst = new ActivityInfoNameComparator();

		return compInst;
	}
}
