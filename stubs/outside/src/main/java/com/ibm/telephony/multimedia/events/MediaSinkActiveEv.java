// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a media sink became active.
package com.ibm.telephony.multimedia.events;

public interface MediaSinkActiveEv extends MediaSinkEv {
}
