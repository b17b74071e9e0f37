// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a video format.
package com.ibm.media.telephony;

public class VideoFormatDescriptor extends FormatDescriptor {
}
