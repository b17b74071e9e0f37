package com.valranix.alliance.service.workspace.event;

import java.util.EventListener;

public interface RemoteResourceListener extends EventListener {
  /**
   * Fired when a new resource is removed from a workspace.
   * remoteResourceRemoved
   */
  public void remoteResourceRemoved(RemoteResourceEvent rev);

}
