package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.net.InetAddress;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.SessionAddress;

/**
 * Sends the media of a locator (a capture device or a file) over RTP to one host: a processor
 * turns each track into an RTP format, and each resulting stream goes out in its own RTP session,
 * the n-th on port + 2n.
 */
public class MediaTransmit {
	protected final MediaLocator locator;
	protected final String ipAddress;
	protected final int portBase;
	protected Processor processor = null;
	protected RTPManager[] rtpManagers = null;

	public MediaTransmit(MediaLocator locator, String ipAddress, String port) {
		this.locator = locator;
		this.ipAddress = ipAddress;
		this.portBase = Integer.parseInt(port);
	}

	/**
	 * Starts sending; returns null when it does, else a message saying what failed (and nothing
	 * is left running).
	 */
	public synchronized String start() {
		String error;
		try {
			error = createProcessor();
			if (error == null) {
				error = createTransmitter();
			}
		} catch (Exception ex) {
			MessageHandler.debug(ex);
			error = "Cannot transmit " + locator + " to " + ipAddress + ":" + portBase + ": " + ex;
		}
		if (error != null) {
			stop();
			return error;
		}
		processor.start();
		return null;
	}

	public synchronized void stop() {
		if (processor != null) {
			processor.stop();
			processor.close();
			processor = null;
		}
		if (rtpManagers != null) {
			for (int i = 0; i < rtpManagers.length; i++) {
				if (rtpManagers[i] != null) {
					rtpManagers[i].removeTargets("Session ended.");
					rtpManagers[i].dispose();
				}
			}
			rtpManagers = null;
		}
	}

	protected String createProcessor() throws Exception {
		processor = Manager.createProcessor(locator);
		if (!waitForState(Processor.Configured)) {
			return "Couldn't configure processor for " + locator;
		}
		processor.setContentDescriptor(new ContentDescriptor(ContentDescriptor.RAW_RTP));
		TrackControl[] tracks = processor.getTrackControls();
		boolean anyTrack = false;
		for (int i = 0; i < tracks.length; i++) {
			Format[] formats = tracks[i].isEnabled() ? tracks[i].getSupportedFormats() : new Format[0];
			// The processor lists only the formats it can send over RTP for this track.
			if (formats.length > 0) {
				tracks[i].setFormat(formats[0]);
				anyTrack = true;
			} else {
				tracks[i].setEnabled(false);
			}
		}
		if (!anyTrack) {
			return "No track of " + locator + " can be sent over RTP";
		}
		if (!waitForState(Processor.Realized)) {
			return "Couldn't realize processor for " + locator;
		}
		return null;
	}

	protected String createTransmitter() throws Exception {
		DataSource output = processor.getDataOutput();
		int count = ((PushBufferDataSource) output).getStreams().length;
		InetAddress target = InetAddress.getByName(ipAddress);
		rtpManagers = new RTPManager[count];
		for (int i = 0; i < count; i++) {
			int port = portBase + 2 * i;
			rtpManagers[i] = RTPManager.newInstance();
			// A multicast group is joined on its own port; a unicast target is sent to from any
			// free local port, which leaves the conference's receive ports alone.
			rtpManagers[i].initialize(target.isMulticastAddress() ? new SessionAddress(target, port) : new SessionAddress());
			rtpManagers[i].addTarget(new SessionAddress(target, port));
			SendStream sendStream = rtpManagers[i].createSendStream(output, i);
			sendStream.start();
		}
		return null;
	}

	/**
	 * Moves the processor towards the state and waits until it gets there or fails.
	 */
	protected boolean waitForState(int state) throws InterruptedException {
		final Object lock = new Object();
		final boolean[] closed = {false};
		ControllerListener listener = new ControllerListener() {
			public void controllerUpdate(ControllerEvent evt) {
				synchronized (lock) {
					// Errors (device unavailable, ...) close the processor.
					closed[0] |= evt instanceof ControllerClosedEvent;
					lock.notifyAll();
				}
			}
		};
		processor.addControllerListener(listener);
		try {
			synchronized (lock) {
				if (state == Processor.Configured) {
					processor.configure();
				} else {
					processor.realize();
				}
				while (processor.getState() < state && !closed[0]) {
					lock.wait(1000);
				}
			}
		} finally {
			processor.removeControllerListener(listener);
		}
		return processor.getState() >= state;
	}
}
