package com.valranix.alliance.component.activity;

import com.valranix.alliance.component.activity.event.ActivityListener;
import com.valranix.alliance.service.object.ManagedImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Implements the Managed Activity interface.
 *
 */

public class ManagedActivityImpl extends ManagedImpl implements ManagedActivity {

  final static long serialVersionUID = -4582892635219802125L;

  /** Delegate the Activity Interface out to this class. */
  protected ActivityImpl proxyActivity = null;

  protected ManagedActivityImpl() {
    super();
    // Passing this makes listeners see the ManagedActivityImpl, not the inner ActivityImpl, as the
    // event source.
    this.proxyActivity = new ActivityImpl(this);
  }

  /**
   * proxyActivity is left null here, so a subclass must assign it before any Activity method is
   * called.
   */
  protected ManagedActivityImpl(boolean x) {
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {

    // proxyActivity is not transient, so it is serialized along with this object. Its own
    // readObject then rebuilds an empty listener list.
    in.defaultReadObject();

  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }


  /**
   * This is not delegated and always returns null.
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
