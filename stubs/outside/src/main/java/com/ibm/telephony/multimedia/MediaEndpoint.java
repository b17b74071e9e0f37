// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a media source or sink of a call.
package com.ibm.telephony.multimedia;

import javax.telephony.TerminalConnection;

public interface MediaEndpoint {
    TerminalConnection getTerminalConnection();
}
