/*
 * Maintains one RTPRecieveStream component per mapped RTP stream inside the given user panel, with
 * playerMap linking each stream's SSRC to its component. On a mapped stream, the component is
 * built from the stream's DataSource, labelled with the participant CNAME, logged to the status
 * area and added to the panel. On a Bye for a known SSRC, the component is removed, torn down and
 * dropped from the map. Streams are created only on StreamMappedEvent, never on
 * NewReceiveStreamEvent.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Panel;
import java.awt.TextArea;
import java.util.HashMap;

import javax.media.protocol.DataSource;
import javax.media.rtp.Participant;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.event.ActiveReceiveStreamEvent;
import javax.media.rtp.event.ByeEvent;
import javax.media.rtp.event.InactiveReceiveStreamEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.StreamMappedEvent;

// Listens to receive stream events from the session manager and adds or
// removes a stream panel per sender, keyed by its SSRC.
@SuppressWarnings({"rawtypes", "unchecked"})
class MyReceiveStreamListener implements ReceiveStreamListener
{
    private TextArea statusarea;
    private Panel userpanel;
    // Maps a Long SSRC to its RTPRecieveStream. Entries are written only for StreamMappedEvents
    // that carry a ReceiveStream, and removed only on a matching Bye.
    private HashMap playerMap = new HashMap();

    public MyReceiveStreamListener(TextArea statusarea, Panel userpanel)
    {
        this.statusarea = statusarea;
        this.userpanel = userpanel;
    }

    public void update(ReceiveStreamEvent event)
    {
        // No component is built here; creation waits for StreamMappedEvent.
        if(event instanceof NewReceiveStreamEvent)
        {
            // do nothing
        }

        else if(event instanceof StreamMappedEvent)
        {
            String id;

            Participant part = event.getParticipant();
            if(part != null)
            {
                id = part.getCNAME();
                MessageHandler.debug("StreamMappedEvent CNAME="+id);
            }
            else
            {
                // Without a participant the component is labelled with the literal "Unknown".
                id = "Unknown";
                MessageHandler.debug("StreamMappedEvent:  See other event for participant?");
            }

            ReceiveStream rs = event.getReceiveStream();
            if(rs != null)
            {
                DataSource ds = rs.getDataSource();

                RTPRecieveStream user = new RTPRecieveStream(ds);
                user.setCname(id);
                user.setLog(statusarea);
                userpanel.add(user);
                // The panel is handed to ConferencePanel.entireValidate right after the add, so
                // the new component is laid out together with the rest.
                ConferencePanel.entireValidate(userpanel);

                long ssrc = rs.getSSRC();
                // A second mapping with the same SSRC replaces the map entry. The earlier
                // component stays in the panel but can no longer be found by a Bye.
                playerMap.put(new Long(ssrc), user);
            }
            else
            {
                MessageHandler.debug("no ReceiveStream for StreamMappedEvent");
            }
        }
        else if(event instanceof ByeEvent)
        {
            String id;
            Participant part = event.getParticipant();
            if(part != null)
            {
                id = part.getCNAME();
            }
            else
            {
                id = "Unknown";
            }

            MessageHandler.debug("Bye id = "+id);

            ReceiveStream rs = event.getReceiveStream();
            if(rs != null)
            {
                long ssrc = rs.getSSRC();
                Long ssrcObj = new Long(ssrc);
                // When the SSRC was never mapped, or its stream arrived null, the lookup yields
                // null and the Bye changes nothing.
                RTPRecieveStream user = (RTPRecieveStream)playerMap.get(new Long(
                    ssrc));
                if(user != null)
                {
                    // The component leaves the panel and the panel is re-laid out before the
                    // stream is torn down; only then is the map entry dropped.
                    userpanel.remove(user);
                    ConferencePanel.entireValidate(userpanel);
                    user.teardown();
                    playerMap.remove(ssrcObj);
                }
            }
        }
        else if((event instanceof ActiveReceiveStreamEvent)
                || (event instanceof InactiveReceiveStreamEvent))
        {
            // do nothing
        }
        else
        {
            // Any event type not handled above is only logged, through its string form.
            MessageHandler.debug("other ReceiveStreamEvent="+event);
        }
    }
}
