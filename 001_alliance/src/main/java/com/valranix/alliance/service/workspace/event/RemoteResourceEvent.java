package com.valranix.alliance.service.workspace.event;

import java.util.EventObject;

public class RemoteResourceEvent extends EventObject {

  /**
   * constructor
   * @param source the service invoked
   * @param resource the resource installed
   */
  public RemoteResourceEvent(Object source, Object resource) {
    super(source);
    this.resource = resource;
  }
  /**
   * get the remote resource associated with the event
   */
  public Object getResource() {
    return resource;
  }

  Object resource;

}
