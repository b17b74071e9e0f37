/*
 * Carries the Activity source and the state string it entered; ActivityImpl.fireStateChanged
 * builds one for each change.
 */
package com.valranix.alliance.component.activity.event;

import com.valranix.alliance.component.activity.Activity;

import java.util.EventObject;

public class ActivityEvent extends EventObject {

  private final static long serialVersionUID = 6652388046544822876L;

  /**
   * Transient, so a deserialized event has a null state.
   */
  protected transient String state;

  public ActivityEvent( Activity source, String state ) {
    super(source);
    this.state = state;
  }

  public String getState() {
    return state;
  }
}
