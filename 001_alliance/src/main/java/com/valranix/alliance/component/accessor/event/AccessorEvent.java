package com.valranix.alliance.component.accessor.event;

import java.util.EventObject;

/**
 * An AccessorEvent triggers InterObject method calls in order to allow event propagation
 * between objects.
 *
 */

public class AccessorEvent extends EventObject {

  private final static long serialVersionUID = 1L;
  private final String methodName;
  private final EventObject evt;

  /**
   * Constructor.  The original EventObject is closely coupled in order to allow for a
   * high level of type safety.
   *
   * @param source  The source of the Event.
   * @param methodName A name to associate with the Event which allows for simple sorting of Accessor Event types.
   * @param evt The original EventObject if any.
   */

  public AccessorEvent(Object source, String methodName, EventObject evt) {
    // EventObject rejects a null source with IllegalArgumentException, so every AccessorEvent
    // needs a source.
    super(source);
    this.methodName = methodName;
    // The original event is optional and is stored without a null check, so getEvent may return
    // null.
    this.evt = evt;
  }

  /**
   * Gets the methodName of the AccessorEvent.
   *
   * @return The methodName.
   */

  public String getMethodName() {
    return methodName;
  }

  /**
   * Gets the EventObject that is associated with the AccessorEvent.
   *
   * @return The EventObject.
   */

  public EventObject getEvent() {
    return evt;
  }

}
