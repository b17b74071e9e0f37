package com.valranix.alliance.component.activity;

import com.valranix.alliance.component.activity.event.ActivityListener;
import com.valranix.alliance.service.object.ManagedObjectImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class ManagedActivityObjectImpl extends ManagedObjectImpl implements ManagedActivityObject {

  final static long serialVersionUID = -4582892635219802125L;

  /** Delegate the Activity Interface out to this class. */
  protected ActivityImpl proxyActivity = null;

  protected ManagedActivityObjectImpl() throws RemoteException {
    super();
    // this is passed so that fired events name the ManagedActivityObjectImpl, not the delegate, as
    // their source.
    this.proxyActivity = new ActivityImpl(this);
  }

  /**
   * Leaves proxyActivity null; every Activity method here needs a subclass to assign it first.
   */
  protected ManagedActivityObjectImpl(boolean x) throws RemoteException {
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {

    // The delegate is restored with this object, and its listener list comes back empty through
    // ActivityImpl.readObject.
    in.defaultReadObject();

  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }


  /**
   * Always returns null; the delegate is not consulted.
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

  protected void fireStateChanged(String action) {
   proxyActivity.fireStateChanged(action);
  }
}
