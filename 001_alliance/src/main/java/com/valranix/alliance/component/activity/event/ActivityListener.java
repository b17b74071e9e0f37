package com.valranix.alliance.component.activity.event;

import java.util.EventListener;

/**
 * An ActivityListener listens to State changes in the Activity.  This allows for a simple event based
 * Scheduler.
 *
 */

public interface ActivityListener extends EventListener {

  /**
   * Called on every lifecycle call, even when the state does not change.
   */
  public void stateChanged(ActivityEvent evt);
}
