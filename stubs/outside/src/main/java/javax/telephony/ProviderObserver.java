// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: observer of a provider's state.
package javax.telephony;

import javax.telephony.events.ProvEv;

public interface ProviderObserver {
    void providerChangedEvent(ProvEv[] events);
}
