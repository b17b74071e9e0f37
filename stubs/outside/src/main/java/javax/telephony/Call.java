// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a call.
package javax.telephony;

public interface Call {
    /** Places this call from the terminal's address to the dialed party. */
    void connect(Terminal origterm, Address origaddr, String dialedDigits) throws MethodNotSupportedException;
}
