// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a terminal (endpoint device).
package javax.telephony;

public interface Terminal {
    void addCallObserver(CallObserver observer);

    Address[] getAddresses();
}
