/*
 * For a NewParticipantEvent, the participant's CNAME is logged through MessageHandler.debug. Every
 * other session event is logged under the same debug call using its string form. The constructor
 * keeps no state, so each update stands alone.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.awt.TextArea;

import javax.media.rtp.SessionListener;
import javax.media.rtp.event.NewParticipantEvent;
import javax.media.rtp.event.SessionEvent;

// Logs session events coming from the RTP session manager.
class MySessionListener implements SessionListener
{
    public MySessionListener(TextArea statusarea)
    {
    }

    public void update(SessionEvent event)
    {
        if(event instanceof NewParticipantEvent)
        {
            MessageHandler.debug("NewParticipantEvent: CNAME="
                                + ((NewParticipantEvent) event).getParticipant()
                                    .getCNAME());
        }
        else
        {
            MessageHandler.debug("other NewParticipantEvent="+event);
        }
    }
}
