/*
 * A Swing pane with one button that joins or leaves a video conference through VideoConference,
 * exposing participants, mode and target addresses as bound bean properties. Joining adds this
 * node's own address to the participant list, starts the conference with a target chosen by mode
 * and embeds the returned panel; leaving reverses those steps. In unicast mode, later participant
 * list changes are diffed and forwarded to the running conference. Mode and participants must be
 * set before the first button press.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class VideoConferenceComponent extends JClippedPane {

    /**
     * Participant address strings; the vector object is mutated in place by addParticipant and
     * removeParticipant and handed to VideoConference when a conference starts.
     */
    private Vector participants;

    private String mode;
    private String serverTarget;
    private String multicastTarget;
    private static String
        startButtonLabel = "Start/Join Conference",
        endButtonLabel = "Leave Conference";
    private Button joinButton;

    private java.beans.PropertyChangeSupport pcs = null;


    private int startPort;
    public final static int H323_PORT = 1720;


    private Panel conferencePanel = null;
    private VideoConference vidConf = null;
    private ConferencePanel entirePanel;
    /**
     * This node's address as host-address:port, rebuilt by resetPort; if the local address lookup
     * throws, it keeps its previous value, null at first.
     */
    private String myselfTarget = null;


    public VideoConferenceComponent() {
	// the join/leave button
	joinButton = new Button(startButtonLabel);

	entirePanel = new ConferencePanel();
	entirePanel.add(joinButton);
	
	getContentPane().add(entirePanel);
	// With no layout manager the entire panel is not sized automatically, so doMyLayout sets its
	// size whenever this component is resized, moved or shown.
	getContentPane().setLayout(null);

	// Mode is still null here, so construction always picks a random port.
	resetPort();
	
	joinButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	        handleButtonPush(e);
	    } // actionPerformed()
	});

	addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent ce) {
		doMyLayout();
	    }
	    public void componentMoved(ComponentEvent ce) {
		doMyLayout();
	    }
	    public void componentShown(ComponentEvent ce) {
		doMyLayout();
	    }
	});
    }



    public void doMyLayout() {

        entirePanel.setSize(this.getSize());
	clipToAncestor(SwingUtilities.getWindowAncestor(this));
	
    }


 
    /**
     * Chooses startPort from the mode: 1720 for server and peer2peer, 0 for multicast, otherwise
     * an even port from 16024 to 26022, e.g. random 0.5 gives 2*2500+16024 = 21024. It then builds
     * myselfTarget from the local host address and that port.
     */
    private void resetPort() {

        if (mode!=null && (
            mode.equals("server")
            || mode.equals("peer2peer")
        )) {
            startPort = H323_PORT;
        } else if (mode!=null && (
            mode.equals("multicast")
        )) {
            startPort = 0;
        } else {
            startPort = 2*(int)(Math.random()*5000d)+1024+15000;
        }

	//get the IP address of our node, establish the myselfTarget
	String ourAddress = null;
	try {
	    InetAddress localhost = InetAddress.getLocalHost();
	    ourAddress = localhost.getHostAddress();
	    myselfTarget = ourAddress+":"+startPort;
	} catch (Exception ex) {
	    MessageHandler.debug(ex);
	}
    }



    /**
     * A null vidConf means no conference, so the push joins; otherwise it leaves. The
     * startConference target is myselfTarget for unicast and peer2peer, multicastTarget for
     * multicast and serverTarget for server.
     */
    private void handleButtonPush(ActionEvent e) {
	MessageHandler.debug("mode="+mode+" participants="+participants);
	if (vidConf==null) {
	    String target = null;
	    if (mode.equals("unicast")) {
	    	target = myselfTarget;
	    } else if (mode.equals("multicast")) {
	    	target = multicastTarget;
	    } else if (mode.equals("server")) {
		target = serverTarget;
	    } else if (mode.equals("peer2peer")) {
		target = myselfTarget;
	    }
	    // Adding our own address first means the vector handed to VideoConference already contains
	    // it; the failure path below removes it again.
	    addParticipant(myselfTarget);
	    vidConf = new VideoConference(
	        mode,
	        myselfTarget,
	        multicastTarget,
	        participants
	    );
	    try {
		conferencePanel = (Panel)vidConf.startConference(target);
	    } catch (RuntimeException ex) {
		// The stack has reported the failure; nothing was joined.
		vidConf = null;
		removeParticipant(myselfTarget);
		return;
	    }
	    entirePanel.add(conferencePanel);
	    // Later list changes are only forwarded in unicast mode, so peer2peer adds every other
	    // listed address here.
	    if (mode.equals("peer2peer")) {
		Iterator iter = participants.iterator();
		while (iter.hasNext()) {
		    String s = (String)iter.next();
		    if (!myselfTarget.equals(s)) {
			vidConf.addVcParticipant(s);
		    }
		}
	    }
	    if (mode.equals("server")) {
		vidConf.addVcParticipant(target);
	    }
	    joinButton.setLabel(endButtonLabel);
	} else {
	    // Leaving drops our address from the list, stops the stack and removes its panel; clearing
	    // vidConf makes the next push join again.
	    removeParticipant(myselfTarget);
	    vidConf.stopConference();
	    entirePanel.remove(conferencePanel);
	    vidConf = null;
	    joinButton.setLabel(startButtonLabel);
	}
	entirePanel.validate();
    }



    /**
     * Diffs the old vector against the new one before storing it, so a running unicast conference
     * gets add and remove calls for changed addresses, then notifies listeners of the participants
     * property.
     */
    public void setParticipants(Vector participants) {
        Vector oldParticipants = this.participants;

	MessageHandler.debug(
	    "mode="+mode+" and participants="+participants
	);
	findParticipantChanges(oldParticipants, participants);		    
	// the same vector is often passed back in, so drop the old value to force the event
	oldParticipants = null;

        this.participants = participants;
        if (pcs != null) {
            pcs.firePropertyChange("participants", oldParticipants, participants);        
        }
    }


    public Vector getParticipants() {
        return this.participants;
    }


    /**
     * Acts only in unicast mode once a previous vector exists; every other case returns at once.
     * Addresses are compared with equals by nested scans, myselfTarget is skipped, and calls reach
     * the stack only while vidConf is set. Example: old [A, B], new [B, C] sends
     * addVcParticipant(C) and removeVcParticipant(A).
     */
    private void findParticipantChanges(
	Vector oldParticipants,
	Vector newParticipants
    ) {
	if (
	    mode!=null
	    && oldParticipants!=null
	    && (
		mode.equals("unicast")
	    )
	) {
	
	    // New participants
	    Iterator iter = newParticipants.iterator();
	    while (iter.hasNext()) {
		String s = (String)iter.next();
		if (
		    myselfTarget!=null
		    && myselfTarget.equals(s)
		) continue;
		boolean thisIsInOld = false;
		Iterator iter2 = oldParticipants.iterator();
		while (iter2.hasNext()) {
		    String p = (String)iter2.next();
		    if (p.equals(s)) thisIsInOld=true;
		}
		if (!thisIsInOld) {
		    if (s.equals(myselfTarget) || !(
			mode.equals("unicast")
		    )) {
			continue;
		    } else {
			if (vidConf!=null) {
			    MessageHandler.debug(
				"adding via delta="+s
			    );
			    vidConf.addVcParticipant(s);
			}
		    }
		}
	    }
	    
	    // Removed participants
	    iter = oldParticipants.iterator();
	    while (iter.hasNext()) {
		String s = (String)iter.next();
		if (
		    myselfTarget!=null
		    && myselfTarget.equals(s)
		) continue;
		boolean thisIsInNew = false;
		Iterator iter2 = newParticipants.iterator();
		while (iter2.hasNext()) {
		    String p = (String)iter2.next();
		    if (p.equals(s)) thisIsInNew=true;
		}
		if (!thisIsInNew) {
		    if (vidConf!=null) {
			MessageHandler.debug(
			    "removing="+s
			);
			vidConf.removeVcParticipant(s);
		    }
		}
	    }

        } else {
	    return;
	}
    }


    /**
     * Appends to the existing vector in place, so setParticipants gets the same object as old and
     * new and the diff finds no change; the call still fires the property event.
     */
    public void addParticipant(String p) {
	getParticipants().addElement(p);
	setParticipants(getParticipants());
    }


    /**
     * Removes only the first element equal to m, then republishes the vector as addParticipant
     * does; when nothing matches it just logs.
     */
    public void removeParticipant(String m) {
        Vector dlm = getParticipants();
        Enumeration en = dlm.elements();
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if (obj.equals(m)) {
                dlm.removeElement(m);
                setParticipants(getParticipants());
                return;
            }
        }
        MessageHandler.debug("did not find participant");
	return;
    }
    

    public void setConferenceMode(String mode) {
	MessageHandler.debug("mode="+mode);
	String oldMode = this.mode;
        this.mode = mode;

	// A mode change during a conference tears it down as the leave button does, so vidConf is null
	// again when the port is reset below.
	if (vidConf!=null && !mode.equals(oldMode)) {
	    removeParticipant(myselfTarget);
	    vidConf.stopConference();
	    entirePanel.remove(conferencePanel);
	    entirePanel.validate();
	    vidConf = null;
	    joinButton.setLabel(startButtonLabel);
	}

	// Outside a conference, every call picks a new port and rebuilds myselfTarget.
	if (vidConf==null) {
	    resetPort();
	}
	
        if (pcs != null) {
            pcs.firePropertyChange("mode", oldMode, mode);        
        }
    }


    public String getConferenceMode() {
        return this.mode;
    }


    public void setServerTarget(String serverTarget) {
	MessageHandler.debug(
	    "setting serverTarget="+serverTarget
	);
	String oldServerTarget = this.serverTarget;
        this.serverTarget = serverTarget;
        if (pcs != null) {
            pcs.firePropertyChange(
	    	"serverTarget", oldServerTarget, serverTarget
	    );        
        }
    }


    public String getServerTarget() {
        return this.serverTarget;
    }


    public void setMulticastTarget(String multicastTarget) {
	MessageHandler.debug(
	    "setting multicastTarget="+multicastTarget
	);
	String oldMulticastTarget = this.multicastTarget;
        this.multicastTarget = multicastTarget;
        if (pcs != null) {
            pcs.firePropertyChange(
                "multicastTarget", oldMulticastTarget, multicastTarget
            );
        }
    }


    public String getMulticastTarget() {
        return this.multicastTarget;
    }


    public String getMyselfTarget() {
	return myselfTarget;
    }


    /**
     * Both registration forms create the PropertyChangeSupport on first use; the remove forms do
     * nothing until one exists.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
	pcs.addPropertyChangeListener(listener);
    }
    

    public void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
	pcs.addPropertyChangeListener(propName, listener);
    }
        
        	
        public void removePropertyChangeListener(PropertyChangeListener listener) {
	    if (pcs == null) return;
        pcs.removePropertyChangeListener(listener);	
        }
        
	
        public void removePropertyChangeListener(String propName, PropertyChangeListener listener) {
	    if (pcs == null) return;
	pcs.removePropertyChangeListener(propName, listener);	
    }

}
