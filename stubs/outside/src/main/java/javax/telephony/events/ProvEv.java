// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: an event of a provider.
package javax.telephony.events;

public interface ProvEv {
    int getID();
}
