/*
 * Shows one received RTP stream as an AWT panel. The constructor builds a JMF Player on the
 * DataSource and starts it. Once the player reports that it is realized, controllerUpdate adds the
 * video and control components, or only the controls for audio, plus a label with the participant
 * name. teardown stops and releases the player and the source. As a ReceiveStreamListener it only
 * writes debug messages.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.IOException;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.TransitionEvent;
import javax.media.protocol.DataSource;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;

class RTPRecieveStream extends Panel 
implements ReceiveStreamListener,ControllerListener 
{
	/**
	 * The label reads this when the player is realized, so setCname must be called before then to
	 * show anything but "unknown".
	 */
	private String cname = "unknown";
	private Player player;
	private DataSource ds;
	private Label label;
	private TextArea log;
	private String mediaType;
	
	public void setLog(TextArea l) {
		log = l;
	}
	
	private void doLog(String s) {
		if (log != null) {
			log.append(s + "\n");
		}
	}

	public void setCname(String s) {
		cname = s;
	}
	
	public String getCname() {
		return cname;
	}
	
	public RTPRecieveStream(DataSource ds) {
		// A null source leaves an empty panel with player null, so teardown only logs.
		if (ds == null) {
			MessageHandler.debug("null DataSource.  Ignoring this stream.");
			return;
		}
		setLayout(new BorderLayout());
		
		try {
			this.ds = ds;
			player = Manager.createPlayer(ds);
			player.addControllerListener(this);
			// The source is started before the player that reads from it.
			ds.start();
			player.start();
		} catch (NoPlayerException ex) {
			MessageHandler.debug(ex);
			MessageHandler.debug("Could not create player for " + ds);
		} catch (IOException ex) {
			MessageHandler.debug("IO exception creating player for " + ds);
		}
	}

	/**
	 * ControllerListener for the Players.
	 */
	public synchronized void controllerUpdate(ControllerEvent event) {
		// In JMF, RealizeCompleteEvent is a kind of TransitionEvent, so it must be tested before
		// the TransitionEvent branch.
		if (event instanceof RealizeCompleteEvent) {
			Component comp;
			
			// A visual component marks the stream as video: picture on top, controls in the
			// center, name below. Without one the stream is treated as audio: controls on top,
			// name below.
			if ( (comp = player.getVisualComponent()) != null) {
				add(comp, BorderLayout.NORTH);
				if ( (comp = player.getControlPanelComponent() ) != null) {
					add(comp, BorderLayout.CENTER);
				}
				add(label = new Label(getCname()), BorderLayout.SOUTH);
				mediaType = "Video";
			} else {
				if ( (comp = player.getControlPanelComponent() ) != null) {
					add(comp, BorderLayout.NORTH);
				}
				add(label = new Label(getCname()), BorderLayout.SOUTH);
				mediaType = "Audio";
			}
			doLog("new " + mediaType + " from " + getCname());
			// The panel must be laid out again because components were added after it may already
			// be shown.
			validate();
		} else if ( event instanceof TransitionEvent) {
			// transition, start, stop and prefetch events are ignored
		}  else if ( event instanceof StartEvent) {
		} else if ( event instanceof StopEvent) {
		} else if ( event instanceof PrefetchCompleteEvent ) {
		} else {
			MessageHandler.debug("ControllerEvent other event=" + event);
		}
	}
	
	public void update(ReceiveStreamEvent event) {
		if (event == null) {
			MessageHandler.debug("null ReceiveStreamEvent");
			return;
		}
		
		if (event instanceof NewReceiveStreamEvent) {
			MessageHandler.debug("NewReceiveStreamEvent: CNAME=" +
				event.getParticipant().getCNAME());
		} else {
			MessageHandler.debug("ReceiveStreamEvent=" + event);
		}
	}

	public void teardown() {
		// If the player never realized, mediaType is still null and the log line reads "close null
		// from ...".
		doLog("close " + mediaType + " from " + getCname());
		if (label != null) {
			remove(label);
		}
		if (player == null) {
			return;
		}
		player.stop();
		try {
			ds.stop();
		} catch (IOException ex) {
			MessageHandler.debug("ex=" + ex);
		}
		
		
		// The listener is removed before deallocate and close, so events fired during shutdown do
		// not reach controllerUpdate.
		player.removeControllerListener(this);
		player.deallocate();
		player.close();
	}
}
