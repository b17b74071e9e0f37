/*
 * Opens one RTP audio session and one RTP video session through the JMF RTPManager, and sends
 * local audio and video capture to every conference participant. Each participant is a "host:port"
 * string: audio uses that port and video uses the port plus two. The constructor only picks the
 * capture locators. startConference creates the managers and adds the first participants.
 * addVcParticipant and removeVcParticipant then start or stop a pair of MediaTransmit objects kept
 * in transmitMap. stopConference stops every pair and disposes both managers, so it needs
 * startConference to have run first.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;
import com.objectshare.base.lang.OSIPlatform;

import java.awt.Container;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.media.MediaLocator;
import javax.media.rtp.InvalidSessionAddressException;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SessionAddress;

class RTPClient implements VidConfProtocol {
	private TextArea eventLog = new TextArea();
	private HashMap transmitMap = new HashMap();
	private String audioUrl = null;
	private String videoUrl = null;
	/**
	 * These stay null until startConference runs. addVcParticipant catches the resulting exception
	 * and returns, but stopConference would throw.
	 */
	private RTPManager rtpManager_audio = null;
	private RTPManager rtpManager_video = null;
	private String mode;
	private String myselfTarget;
	private String multicastTarget;
	private Vector participants;
	
	public RTPClient(String mode,String myselfTarget, String multicastTarget, Vector participants) {
		this.mode = mode;
		this.myselfTarget = myselfTarget;
		this.multicastTarget = multicastTarget;
		this.participants = participants;
		
		videoUrl = System.getProperty("com.valranix.videoUrl");
		if (videoUrl == null) {
			if (System.getProperty("os.name").toLowerCase().startsWith("linux")) {
				videoUrl = "v4l://0";
			} else {
				videoUrl = "vfw://0";
			}
		}
		MessageHandler.debug("Video URL=" + videoUrl);
		
		audioUrl = System.getProperty("com.valranix.audioUrl");
		if (audioUrl == null) {
			if (OSIPlatform.isWindows() ) {
				audioUrl = "dsound://";
			} else {
				audioUrl = "javasound://";
			}
		}
		MessageHandler.debug("Audio URL=" + audioUrl);
	}
	
	/**
	 * Parses recAddr as "address:port" and joins both sessions on that address. Failures from the
	 * host lookup or from initialize are logged and rethrown as RuntimeException. A non-numeric
	 * port throws NumberFormatException. Returns a panel holding the receive panel and the event
	 * log.
	 */
	public Container startConference(String recAddr) {
		
		MessageHandler.debug("recAddr=" + recAddr);
		int i = recAddr.indexOf(':');
		// Without the marker, the substring below throws and the caller gives up the conference.
		if (i == -1) {
			MessageHandler.error("no marker in=" + recAddr);
		}
		String address = recAddr.substring(0,i);
		String sPort = recAddr.substring(i+1, recAddr.length());
		
		int nPort = Integer.parseInt(sPort);
		
		Panel conferencePanel = new Panel();
		Panel panel = new Panel();
		
		conferencePanel.add(panel);
		conferencePanel.add(eventLog);
		
		// Initialize the RTP manager
		rtpManager_audio = RTPManager.newInstance();
		rtpManager_video = RTPManager.newInstance();

		// Create the address
		try {
			InetAddress addrDest = InetAddress.getByName(address);
			SessionAddress localAddr_audio = null;
			SessionAddress localAddr_video = null;
			SessionAddress destAddr_audio;
			SessionAddress destAddr_video;
			if (addrDest.isMulticastAddress()) {
				// use the multicast address
				localAddr_audio = new SessionAddress(addrDest, nPort);
				destAddr_audio = new SessionAddress(addrDest, nPort);
				localAddr_video = new SessionAddress(addrDest, nPort + 2);
				destAddr_video = new SessionAddress(addrDest, nPort + 2);
			} else {
				// use the local hosts IP address as the local address
				localAddr_audio = new SessionAddress(InetAddress.getLocalHost(), nPort);
				destAddr_audio = new SessionAddress(addrDest, nPort);
				localAddr_video = new SessionAddress(InetAddress.getLocalHost(), nPort + 2);
				destAddr_video = new SessionAddress(addrDest, nPort + 2);
			}
			try {
				rtpManager_audio.initialize(localAddr_audio);
				rtpManager_video.initialize(localAddr_video);
				// Targets are added here only in "multicast" mode. In unicast mode they are added
				// per participant by addVcParticipant.
				if (mode.equals("multicast")) {
					rtpManager_audio.addTarget(destAddr_audio);
					rtpManager_video.addTarget(destAddr_video);
				}
			} catch (InvalidSessionAddressException ex) {
				MessageHandler.error(ex);
				throw new RuntimeException(ex);
			} catch (IOException ex) {
				MessageHandler.error(ex);
				throw new RuntimeException(ex);
			}
		} catch (UnknownHostException ex) {
			MessageHandler.error(ex);
			throw new RuntimeException(ex);
		}
		// Each manager gets its own listeners, and both receive listeners place incoming streams
		// into the same panel.
		rtpManager_audio.addSessionListener(new MySessionListener(eventLog));
		rtpManager_audio.addReceiveStreamListener(new MyReceiveStreamListener(eventLog, panel));
		rtpManager_video.addSessionListener(new MySessionListener(eventLog));
		rtpManager_video.addReceiveStreamListener(new MyReceiveStreamListener(eventLog, panel));

		String sendTarget = null;
		if (mode.equals("multicast")) {
			sendTarget = multicastTarget;
			addVcParticipant(sendTarget);
		}
		
		// Every listed participant except this client's own target gets a transmitter pair. A mode
		// other than "multicast" or "unicast" starts no transmitters at all.
		if (mode.equals("unicast")) {
			Iterator iter = participants.iterator();
			while (iter.hasNext()) {
				String s = (String) iter.next();
				if (! s.equals(myselfTarget)) {
					MessageHandler.debug("add via startup=" + s);
					addVcParticipant(s);
				}
			}
		}
		
		return conferencePanel;
	}
	
	/**
	 * Adds the participant as an RTP target on both managers, then starts audio and video
	 * transmitters toward it. A missing ':' marker, a bad port or a failed target add is only
	 * logged, and the method returns without changing transmitMap.
	 */
	public void addVcParticipant(String xmitAddr) {
		MessageHandler.debug("xmitAddr=" + xmitAddr);
		MediaTransmit transAudio = null;
		MediaTransmit transVideo = null;
	
		
		int i = xmitAddr.indexOf(':');
		if (i == -1) {
			MessageHandler.debug("no marker in=" + xmitAddr);
			return;
		}
		String address = xmitAddr.substring(0,i);
		String port = xmitAddr.substring(i + 1, xmitAddr.length());
		
		int nPort = 0;
		try {
			nPort = Integer.parseInt(port);
		} catch (NumberFormatException ex) {
			MessageHandler.debug(ex);
			return;
		}
		
		try {
			InetAddress addrDest = InetAddress.getByName(address);
			rtpManager_audio.addTarget(new SessionAddress(addrDest, nPort));
			rtpManager_video.addTarget(new SessionAddress(addrDest, nPort + 2));
		} catch (Exception ex) {
			MessageHandler.debug(ex);
			return;
		}
		
		// Start transmit
		transAudio = new MediaTransmit(new MediaLocator(audioUrl), address, ""
				+ nPort);
		// start returns null on success. Any other value is treated as an error message and shown
		// in the event log.
		String result = transAudio.start();

		if (result != null) {
			eventLog.append(result);
			MessageHandler.debug("audio result=" + result);
		} else {
			MessageHandler.debug("Good audio xmit started");
		}
		
		// video uses the port two above the audio port
		transVideo = new MediaTransmit(new MediaLocator(videoUrl), address, ""
				+ (nPort + 2));
		result = transVideo.start();
		
		if (result != null) {
			eventLog.append(result);
			MessageHandler.debug("video result=" + result);
		} else {
			MessageHandler.debug("Good video xmit started");
		}
		
		//now add to the map
		Vector vec = new Vector();
		vec.add(transAudio);
		vec.add(transVideo);
		transmitMap.put(xmitAddr, vec);
	}
	
	/**
	 * Stops both transmitters and removes the audio and video targets that were built from the
	 * same "host:port" string. The map entry is removed even when nothing was stored under that
	 * key.
	 */
	public void removeVcParticipant(String xmitAddr) {
		Vector vec = (Vector) transmitMap.get(xmitAddr);
		if (vec != null) {
			Iterator iter = vec.iterator();
			while (iter.hasNext()) {
				MediaTransmit mt = (MediaTransmit) iter.next();
				mt.stop();
			}
			// Entries in transmitMap were parsed and added as targets in addVcParticipant.
			int i = xmitAddr.indexOf(':');
			try {
				InetAddress addrDest = InetAddress.getByName(xmitAddr.substring(0, i));
				int nPort = Integer.parseInt(xmitAddr.substring(i + 1));
				rtpManager_audio.removeTarget(new SessionAddress(addrDest, nPort), "participant removed");
				rtpManager_video.removeTarget(new SessionAddress(addrDest, nPort + 2), "participant removed");
			} catch (Exception ex) {
				MessageHandler.debug(ex);
			}
		} else {
			MessageHandler.debug("null vector when asked to remove=" + xmitAddr);
		}
		transmitMap.remove(xmitAddr);
	}
	
	public void stopConference() {
		// The key set is taken from a copy because removeVcParticipant removes entries from
		// transmitMap while this loop runs.
		Set ks = new HashMap(transmitMap).keySet();
		Iterator iter = ks.iterator();
		while (iter.hasNext()) {
			String s = (String) iter.next();
			this.removeVcParticipant(s);
		}
		
		// Close the RTP sessions
		rtpManager_audio.dispose();
		rtpManager_video.dispose();
	}
}
