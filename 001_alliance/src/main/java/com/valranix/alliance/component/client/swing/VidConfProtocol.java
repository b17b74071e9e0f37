package com.valranix.alliance.component.client.swing;

import java.awt.Container;

/**Interface to some video conference protocol.
 */
interface VidConfProtocol {
/**
 * Returns the container that callers add to their own panel.
 */
public Container startConference(String target);
public void addVcParticipant(String uri);
public void removeVcParticipant(String uri);
public void stopConference();
}
