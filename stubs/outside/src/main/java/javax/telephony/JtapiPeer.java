// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: the peer that hands out providers.
package javax.telephony;

public interface JtapiPeer {
    Provider getProvider(String providerString);
}
