// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a call.
package javax.telephony;

public interface Call {
}
