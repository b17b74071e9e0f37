package com.valranix.alliance.component.activity;

import com.valranix.alliance.component.activity.event.ActivityListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A Basic implementation of a Remote Activity instance.
 *
 */

public class RemoteActivityImpl extends UnicastRemoteObject implements RemoteActivity {

  final static long serialVersionUID = -4582892635219802125L;

  /** Delegate the Activity interface to this instance. */
  protected ActivityImpl proxyActivity = null;

  protected RemoteActivityImpl() throws RemoteException {
    super();
    // The UnicastRemoteObject constructor exports the object. Passing this makes the remote
    // object, not the delegate, the event source.
    this.proxyActivity = new ActivityImpl(this);
  }

  /**
   * The object is still exported, but proxyActivity stays null until a subclass assigns it.
   */
  protected RemoteActivityImpl(boolean x) throws RemoteException {
    super();
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {

    // The delegate is serialized with this object, and its listener list is rebuilt empty on
    // reading.
    in.defaultReadObject();

  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }


  /**
   * Always returns null; this is not forwarded to proxyActivity.
   */
  public String getActivityInfo() {
    return null;
  }

  public String getState() {
    return proxyActivity.getState();
  }

  /**
   * Initializes the activity.  This usually means to register itself with the Object Scheduler and to setup
   * an Activity Listener for InterObject Messages.
   *
   */

  public void init(){
    proxyActivity.init();
  }

  /**
   * Starts the Activity
   */

  public void start() {
    proxyActivity.start();
  }

  /**
   * Stops the Activity
   */

  public void stop() {
    proxyActivity.stop();
  }

  /**
   * Destroys the Activity.
   */

  public void destroy() {
    proxyActivity.destroy();
  }


  /**
   * Adds an ActivityListener to listen for Activity permit events.
   *
   * @param listener An ActivityListener.
   */

  public void addActivityListener(ActivityListener listener) {
    proxyActivity.addActivityListener(listener);
  }

  /**
   * Removes an ActivityListener that is no longer needed.  Optional.
   *
   * @param listener An ActivityListener.
   */

  public void removeActivityListener(ActivityListener listener) {
    proxyActivity.removeActivityListener(listener);
  }

  protected void fireStateChanged(String state) {
   proxyActivity.fireStateChanged(state);
  }
}
