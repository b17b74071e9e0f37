/*
 * Serializable listener whose three callbacks all do nothing, so subclasses override only the
 * notifications they need.
 */
package com.valranix.alliance.service.activity.event;

import java.io.Serializable;

public class ActivityManagerListenerAdapter implements ActivityManagerListener, Serializable
{
	public void activityAdded(ActivityManagerEvent ame)
	{}

	public void activityUpdated(ActivityManagerEvent ame, String oldClassName)
	{}

	public void activityRemoved(ActivityManagerEvent ame)
	{}
}
