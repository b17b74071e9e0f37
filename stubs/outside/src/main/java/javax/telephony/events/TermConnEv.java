// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: an event of a terminal connection.
package javax.telephony.events;

import javax.telephony.TerminalConnection;

public interface TermConnEv extends CallEv {
    TerminalConnection getTerminalConnection();
}
