// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a terminal's part in a call.
package javax.telephony;

public interface TerminalConnection {
    int getState();

    void answer();
}
