package com.valranix.alliance.component.activity;

import com.valranix.alliance.component.activity.event.ActivityListener;

import java.rmi.RemoteException;

/**
 * An Activity allows for a state generator to be used.  The Activity interface
 * indicates that there is a getState() method that will return a String.  The
 * activityInfo method allows for more object specific information to be retrieved
 * when investigating the state of an activity or why the state is as it is.
 *
 */

public interface Activity extends java.rmi.Remote {

  /** Activity is being initalized. */
  public final static String ACTIVITY_INIT = "ACTIVITY_INIT";

  /** Activity is being started. */
  public final static String ACTIVITY_START = "ACTIVITY_START";

  /** Activity is being stopped. */
  public final static String ACTIVITY_STOP = "ACTIVITY_STOP";

  /** Activity is being destroyed. */
  public final static String ACTIVITY_DESTROY = "ACTIVITY_DESTROY";

  /**
   * gets the current state of the Activity.  Valid values depend upon the objects
   * defaults.
   *
   * @return A String representing the current state of the Activity.
   */

  public abstract String getState() throws RemoteException;


  /**
   * gets object specific activity information.  For example if there was a floating point
   * accuracy issue, or a particular operator that is not able to work, this is the
   * place to provide that information.
   *
   * @return Specific object information as to how the Activity is operating.
   */

  public abstract String getActivityInfo() throws RemoteException;


  /**
   * Initializes the activity.  This usually means to register itself with the Object Scheduler and to setup
   * an Activity Listener for InterObject Messages.
   *
   */

  public void init() throws RemoteException;


  /**
   * Starts the Activity
   */

  public void start() throws RemoteException;

  /**
   * Stops the Activity
   */

  public void stop() throws RemoteException;

  /**
   * Destroys the Activity.
   */

  public void destroy() throws RemoteException;


  /**
   * Adds an ActivityListener to listen for Activity permit events.
   *
   * @param listener An ActivityListener.
   * @exception RemoteException
   */

  public void addActivityListener(ActivityListener listener) throws RemoteException;

  /**
   * Removes an ActivityListener that is no longer needed.  Optional.
   *
   * @param listener An ActivityListener.
   * @exception RemoteException
   */

  public void removeActivityListener(ActivityListener listener) throws RemoteException;


}
