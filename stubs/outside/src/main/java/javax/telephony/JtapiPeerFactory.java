// Stand-in for JTAPI (Java Telephony API): hands out a local peer whose providers have one terminal without
// media devices and place no real calls; there is no telephone network here.
package javax.telephony;

import com.ibm.media.telephony.TmCapturer;
import com.ibm.media.telephony.TmRenderer;
import com.ibm.telephony.multimedia.MMTerminal;

import java.util.ArrayList;
import java.util.List;

import javax.telephony.events.ProvEv;

public class JtapiPeerFactory {
    /** Event id of "provider in service". */
    static final int PROV_IN_SERVICE = 111;
    /** Event id of "provider shut down". */
    static final int PROV_SHUTDOWN = 113;

    /**
     * peerName is ignored and every getProvider call builds a new local provider, unlike JTAPI,
     * which loads the named peer class and throws JtapiPeerUnavailableException if it is missing.
     */
    public static JtapiPeer getJtapiPeer(String peerName) {
        return providerString -> new LocalProvider();
    }

    static class LocalProvider implements Provider {
        private final List<ProviderObserver> observers = new ArrayList<>();
        private final Terminal[] terminals = {new LocalTerminal()};

        public synchronized void addObserver(ProviderObserver observer) {
            observers.add(observer);
            observer.providerChangedEvent(new ProvEv[] {() -> PROV_IN_SERVICE});
        }

        public Terminal[] getTerminals() {
            return terminals;
        }

        public Call createCall() {
            // Connecting always throws here, while a JTAPI provider places the call.
            return (origterm, origaddr, dialedDigits) -> {
                throw new MethodNotSupportedException("no telephone network to call " + dialedDigits);
            };
        }

        public synchronized void shutdown() {
            for (ProviderObserver observer : observers)
                observer.providerChangedEvent(new ProvEv[] {() -> PROV_SHUTDOWN});
            observers.clear();
        }
    }

    static class LocalTerminal implements MMTerminal {
        final List<CallObserver> callObservers = new ArrayList<>();
        int mediaHoldMode;
        private final Address[] addresses = {new Address() {
        }};

        public void addCallObserver(CallObserver observer) {
            callObservers.add(observer);
        }

        public Address[] getAddresses() {
            return addresses;
        }

        public void setDefaultMediaHoldMode(int mode) {
            mediaHoldMode = mode;
        }

        public TmCapturer[] getTmCapturers() {
            return new TmCapturer[0];
        }

        public TmRenderer[] getTmRenderers() {
            return new TmRenderer[0];
        }
    }
}
