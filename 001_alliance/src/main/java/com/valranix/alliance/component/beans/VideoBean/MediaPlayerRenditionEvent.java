/*
 * Carries only its source object and adds nothing beyond EventObject for rendition notifications.
 */
package com.valranix.alliance.component.beans.VideoBean;

import java.util.EventObject;

public class MediaPlayerRenditionEvent extends EventObject {

  /**
     * Constructs a <code>MediaPlayerRenditionEvent</code> object.
     */
  public MediaPlayerRenditionEvent(Object source) {
    super(source);
  }
}
