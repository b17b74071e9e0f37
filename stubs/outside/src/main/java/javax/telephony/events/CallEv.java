// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: an event of a call.
package javax.telephony.events;

import javax.telephony.Call;

public interface CallEv {
    int getID();

    Call getCall();
}
