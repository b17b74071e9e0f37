// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: a telephony provider.
package javax.telephony;

public interface Provider {
    /** Observers learn at once that the provider is in service. */
    void addObserver(ProviderObserver observer);

    Terminal[] getTerminals();

    Call createCall();

    void shutdown();
}
