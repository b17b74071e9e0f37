// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a media sink, played by a JMF player.
package com.ibm.telephony.multimedia;

import javax.media.Player;

public interface MediaSink extends MediaEndpoint {
    Player getPlayer();
}
