/*
 * Listener interface whose one callback receives an AllianceInputEvent from readObjectCompleted.
 */
package com.valranix.alliance.service.storage.event;

import java.util.EventListener;

public interface AllianceInputListener extends EventListener {   
   void readObjectCompleted(AllianceInputEvent anEvent);   
}
