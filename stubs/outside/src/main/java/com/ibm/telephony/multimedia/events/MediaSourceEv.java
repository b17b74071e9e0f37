// Stand-in for the IBM multimedia extension of JTAPI (video conference media): an event of a media source.
package com.ibm.telephony.multimedia.events;

import javax.telephony.events.CallEv;

public interface MediaSourceEv extends CallEv {
    Object getMediaSource();
}
