// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a capture device.
package com.ibm.media.telephony;

import javax.media.Player;

public interface TmCapturer {
    String getName();

    FormatDescriptor[] getSupportedFormats();

    /** A player showing what the device captures, or null. */
    Player getMonitor();
}
