// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: an event of a call's connection.
package javax.telephony.events;

public interface ConnEv extends CallEv {
}
