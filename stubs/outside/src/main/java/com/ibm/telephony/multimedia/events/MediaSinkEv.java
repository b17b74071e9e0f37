// Stand-in for the IBM multimedia extension of JTAPI (video conference media): an event of a media sink.
package com.ibm.telephony.multimedia.events;

import com.ibm.telephony.multimedia.MediaSink;

import javax.telephony.events.CallEv;

public interface MediaSinkEv extends CallEv {
    MediaSink getMediaSink();
}
