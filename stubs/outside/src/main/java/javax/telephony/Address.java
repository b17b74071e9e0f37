// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a terminal's address.
package javax.telephony;

public interface Address {
}
