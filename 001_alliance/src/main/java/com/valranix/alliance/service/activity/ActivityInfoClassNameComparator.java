/*
 * Sorts ActivityInfo objects alphabetically by class name using String.compareTo. A null argument
 * counts as an empty name, so it sorts before any non-empty one. getInstance hands out one shared
 * comparator, created on first use.
 */
package com.valranix.alliance.service.activity;

import java.io.Serializable;
import java.util.Comparator;

public class ActivityInfoClassNameComparator implements Comparator, Serializable
{
	static final long serialVersionUID = 4285973129047288053L;

	private static ActivityInfoClassNameComparator compInst;

	public int compare(Object o1, Object o2)
	{
		String n1, n2;

		if (o1 == null)
			n1 = "";
		else
			n1 = ((ActivityInfo)o1).getClassName();

		if (o2 == null)
			n2 = "";
		else
			n2 = ((ActivityInfo)o2).getClassName();

		return n1.compareTo(n2);
	}

	public boolean equals(Object object)
	{
		// Any instance of this class or a subclass counts as equal.
		return getClass().isInstance(object);
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static ActivityInfoClassNameComparator getInstance()
	{
		if (compInst == null)
			compInst = new ActivityInfoClassNameComparator();

		return compInst;
	}
}
