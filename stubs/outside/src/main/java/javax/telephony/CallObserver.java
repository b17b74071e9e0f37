// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: observer of a terminal's calls.
package javax.telephony;

import javax.telephony.events.CallEv;

public interface CallObserver {
    void callChangedEvent(CallEv[] events);
}
