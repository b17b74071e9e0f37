/*
 * Picks one protocol client from the mode string and forwards each conference call to it
 * unchanged: unicast and multicast build an RTPClient with the addresses and participant list,
 * while peer2peer and server build a J323Client with only the mode.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Container;
import java.util.Vector;

/**Access to some video conference protocol stack.
 */
class VideoConference {

    private VidConfProtocol vcs;

    public VideoConference(
	String mode,
	String myselfTarget,
	String multicastTarget,
	Vector participants
    ) {
	// Any other mode is reported through MessageHandler.error and leaves vcs null.
	if (mode.equals("unicast") || mode.equals("multicast")) {
	    vcs = new RTPClient(
		mode,
		myselfTarget,
		multicastTarget,
		participants
	    );
	} else if (
	    mode.equals("peer2peer")
	    || mode.equals("server")
	) {
	    vcs = new J323Client(mode);
	} else MessageHandler.error("bad mode");
    }

    
    public Container startConference(String target) {
	return vcs.startConference(target);
    }


    public void addVcParticipant(String target) {
	MessageHandler.debug("xmitAddr="+target);
	vcs.addVcParticipant(target);
    }


    public void removeVcParticipant(String target) {
	vcs.removeVcParticipant(target);
    }

    public void stopConference() {
	vcs.stopConference();
    }

}
