// Stand-in for the IBM multimedia extension of JTAPI (video conference media): an audio format.
package com.ibm.media.telephony;

public class AudioFormatDescriptor extends FormatDescriptor {
}
