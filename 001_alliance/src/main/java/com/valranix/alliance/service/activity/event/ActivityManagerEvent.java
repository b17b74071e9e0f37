/*
 * Event that carries the ActivityInfo a change concerns, plus an optional old class name that the
 * two-argument constructor leaves null.
 */
package com.valranix.alliance.service.activity.event;

import com.valranix.alliance.service.activity.ActivityInfo;

import java.util.EventObject;

public class ActivityManagerEvent extends EventObject
{
	ActivityInfo info;
	String oldClassName;

	public ActivityManagerEvent(Object source, ActivityInfo aInfo)
	{
		this(source, aInfo, null);
	}

	public ActivityManagerEvent(Object source, ActivityInfo aInfo, String oldCN)
	{
		super(source);

		info = aInfo;
		oldClassName = oldCN;
	}

	public ActivityInfo getActivityInfo()
	{
		return info;
	}

	public String getOldClassName()
	{
		return oldClassName;
	}
}
