package com.valranix.alliance.service.activity;

import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Interface to manage activities.
 */
public interface ActivityManager extends WorkspaceManager
{
	//////////////////////////////////////////////////////
	////                 Activity Methods             ////
	//////////////////////////////////////////////////////

	/**
	 * Checks if an activity exists with a particular name.
	 */
	public boolean activityExistsByName(String name)
		throws RemoteException;
	
	/**
	 * Generate an activity name from the name passed in.
	 */
	public String generateActivityName(String name)
		throws RemoteException;

	/**
	 * Checks if an activity exists with a particular class name.
	 */
	public boolean activityExistsByClassName(String className)
		throws RemoteException;

	/**
	 * Returns a list of extensions of editor files for the language passed in.
	 */
	public List<String> getActivityLanguageExtensions(String activityType, String languageName)
		throws RemoteException;

	/**
	 * Create an activity.
	 */
	public ActivityInfo createActivity(String activityType, String name, String fullClassName, String description, String extendsFullClassName, String implementsFullInterfaceName, String languageName)
		throws 	ClassNotFoundException,
				JavaCompilerException,
				RemoteException,
				IllegalArgumentException;

	/**
	 * Register an activity described by the given ActivityInfo.
	 */
	public void registerActivity(ActivityInfo activityInfo)
		throws 	IllegalArgumentException,
				ClassNotFoundException,
				RemoteException;

	/**
	 * Remove activity.
	 */
	public ActivityInfo unregisterActivity(String className)
		throws RemoteException;

	/**
	 * Declared to throw IllegalStateException and IllegalArgumentException besides
	 * RemoteException, so callers must handle all three.
	 */
	public ActivityInfo updateActivity(String oldName, String newName, String newDescription)
		throws IllegalStateException, IllegalArgumentException, RemoteException;

	/**
	 * Like every method here, this declares RemoteException, so a failed remote call reaches the
	 * caller as that exception and not as an empty result.
	 */
	public Collection<ActivityInfo> getActivityInfos(String interfaceFullClassName)
		throws RemoteException;

	/**
	 * Return the activity info associated with activity, requires the activity name.
	 */
	public ActivityInfo getActivityInfoByName(String activityName)
		throws RemoteException;

	/**
	 * Return the activity info associated with activity, requires the activity class name.
	 */
	public ActivityInfo getActivityInfoByClassName(String activityClassName)
		throws RemoteException;

	/**
	 * Returns a collection of the unregistered activity class names.
	 */
	public List<String> getUnregisteredActivityClassNames()
		throws RemoteException;

	/**
	 * Returns a valid full class name given a full class name, which may be incomplete, and the activity name.
	 */
	public String generateValidFullClassName(String fullClassName, String name)
		throws RemoteException;

	/**
	 * Declares only RemoteException and returns nothing, so problems found are not reported back
	 * through checked exceptions or a return value.
	 */
	public void verifyAndRepair(boolean repair)
		throws RemoteException;

	public void dump()
		throws RemoteException;
}
