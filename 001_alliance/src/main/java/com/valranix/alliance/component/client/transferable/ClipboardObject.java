/*
 * Common view of an object placed on the clipboard or dragged: its reference, the reference it
 * came from, its view, a locator, and cleanup.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.ObjectView;

public interface ClipboardObject {
  public OID<? extends ObjectReference> getObjectReferenceOID();
  public OID<? extends ObjectReference> getSourceObjectReferenceOID();
  public OID<? extends ObjectView> getObjectViewOID(); 
  public Object getLocator();
  public void clear();
}
