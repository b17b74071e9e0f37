/*
 * Sets up H.323 video conferencing through JTAPI and returns an AWT panel showing the local
 * capture devices and the video of incoming media. doStart gets a provider and blocks until the
 * provider observer, running on another thread, has listed the devices in the panel and set
 * doneInitTerm. The call observer records the latest terminal connection, answers it in one state
 * and adds each active sink's video to the same panel. makeCall and hold use that shared provider,
 * terminal and connection, so they only work after doStart.
 */
package com.valranix.alliance.component.client.swing;

import com.ibm.media.telephony.AudioFormatDescriptor;
import com.ibm.media.telephony.FormatDescriptor;
import com.ibm.media.telephony.TmCapturer;
import com.ibm.media.telephony.TmRenderer;
import com.ibm.media.telephony.VideoFormatDescriptor;
import com.ibm.telephony.multimedia.MMTerminal;
import com.ibm.telephony.multimedia.MediaEndpoint;
import com.ibm.telephony.multimedia.MediaSink;
import com.ibm.telephony.multimedia.events.MediaSinkActiveEv;
import com.ibm.telephony.multimedia.events.MediaSinkEv;
import com.ibm.telephony.multimedia.events.MediaSourceEv;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import javax.media.Player;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermConnEv;

class J323Client implements VidConfProtocol {
    private Panel	panel;
    private Provider provider;
    private Terminal localTerminal;
    /**
     * Written by the provider observer's thread and polled by doStart, hence volatile.
     */
    private volatile boolean doneInitTerm = false;
    /**
     * Overwritten by every terminal-connection event, so hold and the "Mine" check always use the
     * latest one.
     */
    private TerminalConnection terminalConnection;
    private String mode;
    private int holdMode = 0;

    /**
     * Base spacing for the inner panels, whose insets are half of it: 10 gives 5 pixels on each
     * side.
     */
    private int module = 10;

    public J323Client(String mode) {
	if (mode == null) {
	    MessageHandler.debug("null mode?");
	}
	this.mode = mode;
    }

    /**
     * Example: "host:1720" yields the address "host".
     */
    public Container startConference(String recAddr) {
        // Address is the part before the ':' marker
	int i = recAddr.indexOf(':');
	if (i == -1)  {
	    MessageHandler.debug("no marker in=" + recAddr);
	}
	String address = recAddr.substring(0,i);
	return doStart(address);
    }

    /**
     * The "server" and "peer2peer" modes both place a call; any other mode does nothing.
     */
    public void addVcParticipant(String xmitAddr) {
	if (mode.equals("server")) {
	    makeCall(xmitAddr);
	}
	else if (mode.equals("peer2peer")) {
	    makeCall(xmitAddr);
	}
    }
    public void removeVcParticipant(String xmitAddr) {
    }

    public void stopConference() {
	if (provider != null) {
	    provider.shutdown();
	}
    }

    /**
     * The panel is created before the provider so the observer can add device views to it.
     * Exceptions are logged, and the panel is returned in any case, possibly empty.
     */
    public Container doStart(String recAddr) {
	try {
	    panel = new Panel();
	    JtapiPeer peer = JtapiPeerFactory.getJtapiPeer(null);
	    provider = peer.getProvider("H.323 Endpoint" + ";login=" + recAddr);
	    MessageHandler.debug("JTAPI/H.323 provider=" + provider);
	    JtProviderObs myObs = new JtProviderObs();
	    provider.addObserver(myObs);
	    // Polls every 50 ms until the observer reports the provider in service.
	    while (! doneInitTerm) {
		try {
		    Thread.sleep(50);
		}
		catch (InterruptedException ie) {
		    ie.printStackTrace();
		}
	    }
	}
	catch (Exception ex) {
	    MessageHandler.debug(ex);
	}
	return panel;
    }

    class JtProviderObs implements ProviderObserver {
	/**
	 * Only event ID 111 is handled; all other provider events are ignored.
	 */
	public void providerChangedEvent(ProvEv[] evlist) {
	    for (int i=0; i< evlist.length; i++) {
		ProvEv ev = evlist[i];
		switch (ev.getID()) {
		case 111:  // provider in service
		    handleProvInServiceEv();
		    // handleProvInServiceEv catches its own exceptions, so this flag is set even when
		    // setup fails, and doStart always returns.
		    doneInitTerm = true;
		    break;
		}
	    }
	}
	private void handleProvInServiceEv() {
	    try {
		Terminal[] providerTerminalList = provider.getTerminals();
		if (providerTerminalList.length != 1) {
		    MessageHandler.debug("more than one Terminal?");
		}
		// Uses the first terminal, whatever the count.
		localTerminal = providerTerminalList[0];
		JtCallObs callObs =  new JtCallObs();
		localTerminal.addCallObserver(callObs);
		// Device views and the hold mode apply only to multimedia terminals.
		if (localTerminal instanceof MMTerminal) {
		    ((MMTerminal) localTerminal).setDefaultMediaHoldMode(holdMode);
		    MediaDeviceContainer mediaDeviceContainer =
			new MediaDeviceContainer(J323Client.this, (MMTerminal) localTerminal);
		    panel.add(mediaDeviceContainer,null);
		}
	    }
	    catch (Exception exception) {
		exception.printStackTrace();
	    }
	}
    }

    class JtCallObs implements CallObserver {	
	public void callChangedEvent(CallEv[] evlist) {
	    for (int i=0; i< evlist.length; i++) {
		CallEv ev = evlist[i];
		MessageHandler.debug(" id=" + ev.getID());
		if ( (ev instanceof MediaSourceEv) || (ev instanceof MediaSinkEv) ) {
		    MessageHandler.debug("is Media");
		    Object o = null;
		    if (ev instanceof MediaSourceEv) {
			o = ((MediaSourceEv) ev).getMediaSource();
		    }
		    else if (ev instanceof MediaSinkEv) {
			o = ((MediaSinkEv) ev).getMediaSink();
		    }
		    // Only logs whether the event belongs to the recorded connection; processing goes on
		    // either way.
		    if (((MediaEndpoint) o).getTerminalConnection() ==
			terminalConnection) {
			MessageHandler.debug("Mine");
		    }
		    // Each active sink whose player has a visual component adds it to the shared panel.
		    if (ev instanceof MediaSinkActiveEv) {
			MediaSinkEv myEv = (MediaSinkEv) ev;
			MediaSink mediaSink = myEv.getMediaSink();
			Player player = mediaSink.getPlayer();
			MessageHandler.debug("player=" + player);
			if (player != null) {
			    Component comp = player.getVisualComponent();
			    MessageHandler.debug("comp=" + comp);
			    if (comp != null) {
				MessageHandler.debug("adding comp");
				panel.add(comp);
			    }
			}
		    }
		}
		if (ev instanceof ConnEv) {
		    MessageHandler.debug("Conn event");
		}
		if (ev instanceof TermConnEv) {
		    MessageHandler.debug("TermConn event");
		    TermConnEv myEv = (TermConnEv) ev;
		    terminalConnection = myEv.getTerminalConnection();
		    MessageHandler.debug("terminalConnection=" + terminalConnection);
		    // Answers automatically when the connection's state equals 65.
		    if (terminalConnection.getState() == 65) {
			MessageHandler.debug("Doing answer");
			try {
			    terminalConnection.answer();
			}
			catch (Exception ex) {
			    ex.printStackTrace();
			}
		    }
		}
		switch (ev.getID()) {
		case 101:
		    Call call = ev.getCall();
		    MessageHandler.debug("call=" + call);
		    break;
		}
	    }
	}
    }

    /**
     * Calls the target from the local terminal's first address. hold runs only after a successful
     * connect.
     */
    public void makeCall(String target) {
	try {
	    Call call = provider.createCall();
	    call.connect(localTerminal, localTerminal.getAddresses()[0], target);
	} catch(Exception e) {
	    MessageHandler.debug("CPhone.makeCall(): Couldn't create Call: " +
			       e.getMessage());
	    e.printStackTrace();
	    return;
	}
	// Runs only when the call was created and connected.
	hold();
	MessageHandler.debug("CPhone.makeCall connect(" + target + ")");
    }
    
    /**
     * Does nothing before any terminal connection is known. It puts the connection on hold only
     * when its call-control state equals 98, and only logs a failure.
     */
    public void hold()  {
	if (terminalConnection == null) {
	    return;
	}
	CallControlTerminalConnection cctc = (CallControlTerminalConnection)terminalConnection;
	try {
	    if (cctc.getCallControlState() == 98) {
		MessageHandler.debug("doing hold");
		cctc.hold();
	    }
         } catch (Exception e) {
	     MessageHandler.debug("LConnectionGui.hold(): " + e.getMessage());
         }
    }
    /**
     * Stacks labels and views in one GridBagLayout column by advancing gridy.
     */
    class MediaDeviceContainer extends Panel {

	private int module;

	private Insets standardInsets;

        public MediaDeviceContainer(J323Client ctrl, MMTerminal terminal) {
	    module = J323Client.this.module;
	    standardInsets = new Insets(module/2, module/2, module/2, module/2);
	    setLayout(new GridBagLayout());

	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 0;
	    c.insets=standardInsets;
	    
	    // Starts empty so that a MethodNotSupportedException leaves the loop below with nothing to
	    // show.
	    TmCapturer[] capturers = new TmCapturer[0];
	    try {
		capturers = terminal.getTmCapturers();
	    }
	    catch (MethodNotSupportedException e) {
		e.printStackTrace();
	    }
	    add(new Label("Capture devices"),c);
	    c.gridy++;
	    for (int i=0; i<capturers.length; i++) {
		TmCapturer capturer = capturers[i];
		MessageHandler.debug("capturer="+capturer);
		if (capturer.getSupportedFormats().length == 0) {
		    MessageHandler.debug("no supported formats for this capture device");
		}
		else {
		    // Each capturer is classified by its first supported format, and only video capturers
		    // get a view.
		    FormatDescriptor format = capturer.getSupportedFormats()[0];
		    if (format instanceof AudioFormatDescriptor)
			MessageHandler.debug("Found audio capture device");
		    else if (format instanceof VideoFormatDescriptor) ;
		    else
			MessageHandler.debug("Found non-audio capture device");
		    // Example with one video capturer: the label is in row 0, then gridy moves to 2 and
		    // the view goes in row 2.
		    c.gridy++;
		    
		    if (format instanceof VideoFormatDescriptor) {
			MessageHandler.debug("Found video capture device");
			add(new VideoCapturerView(capturer), c);
			c.gridy++;
		    }
		}
	    }

	    TmRenderer[] renderers = new TmRenderer[0];
	    try {
		renderers = terminal.getTmRenderers();
	    }
	    catch (MethodNotSupportedException e) {
		e.printStackTrace();
	    }
	    add(new Label("Render devices"), c);
	    c.gridy++;
	    for (int i=0; i<renderers.length; i++) {
		TmRenderer renderer = renderers[i];
		// Renderers are only logged by format; no component is added for them.
		FormatDescriptor format = renderer.getSupportedFormats()[0];
		if (format instanceof AudioFormatDescriptor) {
		    MessageHandler.debug("Found audio render device");
		}
		else if (format instanceof VideoFormatDescriptor) {
		    MessageHandler.debug("Found video render device");
		}
		else {
		    MessageHandler.debug("Found non-audio, non-video render device");
		}
		c.gridy++;
	    }
	}
    }

    /**
     * Shows a capturer's name in row 0 and, when it has a monitor player, that player's video in
     * row 1.
     */
    class VideoCapturerView extends Panel {

	private int module;

	private Insets standardInsets;

	public VideoCapturerView(TmCapturer capturer) {

	    module = J323Client.this.module;
	    standardInsets = new Insets(module/2, module/2, module/2, module/2);
	    setLayout(new GridBagLayout());
	    
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 0;
	    c.insets=standardInsets;
	    
	    add(new Label(capturer.getName()),c);
	    
	    Player monitor = capturer.getMonitor();

	    if(monitor == null) {
		MessageHandler.debug("No monitor for IBM H323. Was jmf.package property not set??");
		return;
	    }

	    c.gridx = 0;
	    c.gridy = 1;
	    c.insets=standardInsets;

	    int myState;
	    myState = monitor.getState();
	    // JMF realize is asynchronous, so the state is polled below before the visual component is
	    // requested.
	    if (myState == monitor.Unrealized) {
		monitor.realize();
	    }
	    myState = monitor.getState();
	    MessageHandler.debug("monitor state="+myState);
	    // Waits every 50 ms, with no timeout, until the state is neither Unrealized nor Realizing. This
	    // blocks the thread building the view.
	    while (myState == monitor.Unrealized ||
		   myState == monitor.Realizing) {
		try {
		    Thread.sleep(50);
		}
		catch (InterruptedException ie) {
		    ie.printStackTrace();
		}
		myState = monitor.getState();
		MessageHandler.debug("new monitor state="+myState);
	    }
	    MessageHandler.debug("Monitor is now fully realized");

	    // The visual component is added before playback starts.
	    add(monitor.getVisualComponent(), c);
	    monitor.start();
	}

    
    }

}
