package com.valranix.alliance.component.accessor.event;

import java.util.EventListener;

/**
 * Listens to AccessorEvent instances and determines how to translate the events into
 * InterObject method calls.
 *
 */

public interface AccessorListener extends EventListener {

  /**
   *  Called when an Accessor has fired an event.  The actual Event listener needs to determine
   * what type of event was received and what actions to take.
   *
   * @param evt The AccessorEvent that was fired.
   */

  void accessorFired(AccessorEvent evt);
}
