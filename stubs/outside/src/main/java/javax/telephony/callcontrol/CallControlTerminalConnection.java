// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a terminal connection that can be put on hold.
package javax.telephony.callcontrol;

import javax.telephony.TerminalConnection;

public interface CallControlTerminalConnection extends TerminalConnection {
    int getCallControlState();

    void hold();
}
