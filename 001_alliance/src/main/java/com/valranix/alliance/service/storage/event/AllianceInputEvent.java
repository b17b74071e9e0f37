/*
 * An event object that carries only its source and is passed to
 * AllianceInputListener.readObjectCompleted.
 */
package com.valranix.alliance.service.storage.event;

import java.util.EventObject;

public class AllianceInputEvent  extends EventObject {

   static final long serialVersionUID = -5874359382309011561L;

   /** AllianceInputEvent
     */   
   public AllianceInputEvent(Object eventSource) {
      // EventObject's constructor throws IllegalArgumentException when the source is null.
      super(eventSource);
   }
}
