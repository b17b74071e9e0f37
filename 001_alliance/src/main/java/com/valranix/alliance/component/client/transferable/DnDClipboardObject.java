/*
 * Clipboard entry for a drag that refers to existing objects without creating any. Its reference
 * and source reference are therefore the same OID, and clear only forgets the fields.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.service.object.OID;

public class DnDClipboardObject implements ClipboardObject {
    
  OID objectViewOID = null;
  OID objectReferenceOID = null;
  Object locator = null;
    
  public DnDClipboardObject(OID objectReferenceOID) {
    this.objectReferenceOID = objectReferenceOID;
  }
    
  public DnDClipboardObject(OID objectReferenceOID, OID objectViewOID, Object locator) {
    this(objectReferenceOID);
    this.objectViewOID = objectViewOID;
    this.locator = locator;
  }
  
  public OID getObjectReferenceOID() {
    return objectReferenceOID;
  }

  public OID getSourceObjectReferenceOID() {
    return objectReferenceOID;
  }
  
  public OID getObjectViewOID() {
    return objectViewOID;
  }
  
  public Object getLocator() {
    return locator;
  }
  
  public void clear() {
    objectReferenceOID = null;
    objectViewOID = null;
    locator = null;
  }
}
