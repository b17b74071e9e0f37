package com.valranix.alliance.component.activity;

import com.valranix.alliance.component.activity.event.ActivityEvent;
import com.valranix.alliance.component.activity.event.ActivityListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.event.EventListenerList;

/**
 * Basic implementation of an Activity.
 *
 */

public class ActivityImpl implements Activity, Serializable {

  final static long serialVersionUID = -4582892635219802125L;

  /** If used in a proxy relationship, the proxyFor parameter refers to the host where it is
   * proxying messages to a contained object.
   */
  protected Activity proxyFor = this;

  /** Optional ActivityListeners that are interested in knowing when the Activity state changes */
  protected transient EventListenerList listenerList = new EventListenerList();

  /** The current state of the activity */
  protected String state = "";

  /**
   * Basic constructor that does not proxy for anything.
   */

  protected ActivityImpl() {
  }

  /**
   * Basic constructor two.  Specifies the proxyFor of the Activity.
   *
   * @param proxyFor  What Activity am I proxying for?
   */

  protected ActivityImpl(Activity proxyFor) {
    // proxyFor becomes the source of every fired ActivityEvent, and EventObject does not accept a
    // null source.
    this.proxyFor = proxyFor;
  }

  /**
   * listenerList is transient, so after deserialization it would be null. It is rebuilt empty here
   * so add, remove and fire keep working. Listeners registered before serialization are not
   * restored.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {

    in.defaultReadObject();

    listenerList = new EventListenerList();
  }


  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }


  /**
   * gets the current state of the Activity.  Valid values depend upon the objects
   * defaults.
   *
   * @return A String representing the current state of the Activity.
   */

  public String getState() {
    return this.state;
  }


  /**
   * gets object specific activity information.  For example if there was a floating point
   * accuracy issue, or a particular operator that is not able to work, this is the
   * place to provide that information.
   *
   * @return Specific object information as to how the Activity is operating.
   */

  public String getActivityInfo() {
    // No extra information is kept at this level, so callers must handle null.
    return null;
  }


  /**
   * Initializes the activity.  This usually means to register itself with the Object Scheduler and to setup
   * an Activity Listener for InterObject Messages.
   *
   */

  public void init() {
    // The state is set before firing, so listeners that call getState see the new value. The same
    // order holds in start, stop and destroy.
    this.state = ACTIVITY_INIT;
    fireStateChanged(ACTIVITY_INIT);
  }

  /**
   * Starts the Activity
   */

  public void start() {
    this.state = ACTIVITY_START;
    fireStateChanged(ACTIVITY_START);
  }

  /**
   * Stops the Activity
   */

  public void stop() {
    this.state = ACTIVITY_STOP;
    fireStateChanged(ACTIVITY_STOP);
  }

  /**
   * Destroys the Activity.
   */

  public void destroy() {
    this.state = ACTIVITY_DESTROY;
    fireStateChanged(ACTIVITY_DESTROY);
  }


  /**
   * Adds an ActivityListener to listen for Activity permit events.
   *
   * @param listener An ActivityListener.
   */

  public void addActivityListener(ActivityListener listener) {
    listenerList.add(ActivityListener.class, listener);
  }

  /**
   * Removes an ActivityListener that is no longer needed.  Optional.
   *
   * @param listener An ActivityListener.
   */

  public void removeActivityListener(ActivityListener listener) {
    listenerList.remove(ActivityListener.class, listener);
  }

  /**
   * The event source is proxyFor, not this, so a wrapping class is what listeners see. This method
   * never changes state itself.
   */
  protected void fireStateChanged(String state) {
    Object[] listeners = listenerList.getListenerList();
    ActivityEvent e;

    // If building the event throws IndexOutOfBoundsException, no listener is notified.
    try {
      e = new ActivityEvent(proxyFor, state);
    }
    catch (IndexOutOfBoundsException ex) {
      return;
    }

    // EventListenerList stores (class, listener) pairs, so the loop steps by two from the last
    // pair and the newest listener is notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActivityListener.class) {
        ((ActivityListener)listeners[i + 1]).stateChanged(e);
      }
    }
  }

}
