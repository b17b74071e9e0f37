// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a terminal with media devices.
package com.ibm.telephony.multimedia;

import com.ibm.media.telephony.TmCapturer;
import com.ibm.media.telephony.TmRenderer;

import javax.telephony.MethodNotSupportedException;
import javax.telephony.Terminal;

public interface MMTerminal extends Terminal {
    void setDefaultMediaHoldMode(int mode);

    TmCapturer[] getTmCapturers() throws MethodNotSupportedException;

    TmRenderer[] getTmRenderers() throws MethodNotSupportedException;
}
