/*
 * Holds the settings of a video conference client: a conference mode, a server target and a
 * multicast target, each stored as a host:port string, plus a participant list. Every setter
 * reports its change to PropertyChangeListeners, and the PropertyChangeSupport is created lazily
 * on first use. Participants are transient, so serialization and clone() both bring back an empty
 * list, while the other fields are copied.
 */
package com.valranix.alliance.component.object;

import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.MarshalledObject;
import java.util.Vector;

/**
 * <p>Title: VideoConferenceModel.java</p>
 * <p>Description: The model for a VideoConference client</p>
 *
 *
 */
public class VideoConferenceModel implements Serializable, Cloneable {
    static final long serialVersionUID = 7470788663012274613L;

    protected PropertyChangeSupport pcs = null;


    public static final String UNICAST = "unicast";
    public static final String MULTICAST = "multicast";
    public static final String PEER2PEER = "peer2peer";
    public static final String SERVER = "server";
    /**
     * Starts as UNICAST and only ever holds one of the four constants above, because
     * setConferenceMode rejects any other value.
     */
    protected String mode ;
    protected transient Vector participants;
    protected String serverTarget;
    protected String multicastTarget;

    public VideoConferenceModel() {
        super();
        mode = UNICAST;
        participants = new Vector();
        try {
            InetAddress ia = InetAddress.getLocalHost();
            // Defaults to this host's own address with port 1720. If the lookup fails, the
            // loopback address is used instead.
            serverTarget = ia.getHostAddress() + ":1720";
        } catch (Exception ex) {
            serverTarget="127.0.0.1:1720";
            MessageHandler.debug(ex);
        }

        // create a random multicast port!
        int port = (int) (Math.random() * 5000.0);
        // Math.random gives a port from 0 to 4999, so mcPort is an even number from 16024 to
        // 26022. For example, a port of 100 gives 200 + 1024 + 15000 = 16224.
        int mcPort = (port * 2) + 1024 + 15000;
        multicastTarget = "224.123.111.101:" + mcPort;
    }

    // /////////////
    // Serializable
    // /////////////

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // participants is transient and arrives as null, so an empty Vector is put in its place
        // before the object is used.
        participants=new Vector();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public void setParticipants(Vector participants) {
    	Vector oldParticipants = this.participants;
    	oldParticipants=null;
    	// The old value passed is always null, so listeners are notified on every call, even when
    	// the same Vector is set again. The event fires before the field is assigned.
    	firePropertyChange("participants",oldParticipants,participants);
        this.participants = participants;
    }

    public Vector getParticipants(){
        return participants;
    }

    public void setConferenceMode(String mode) {
    	// A null mode throws NullPointerException here. An unknown mode is only logged, and the
    	// current mode stays as it was.
    	if (mode.equals(UNICAST)||
    		mode.equals(SERVER) ||
    		mode.equals(MULTICAST)||
    		mode.equals(PEER2PEER))
    	{
    		firePropertyChange("mode",this.mode,mode);
    		this.mode=mode;
    	}
    	else
    		MessageHandler.debug("bad mode value reject="+mode);
    }

    public String getConferenceMode(){
        return mode;
    }

    public void setServerTarget(String serverTarget){
    	firePropertyChange("serverTarget",this.serverTarget,serverTarget);
        this.serverTarget=serverTarget;
    }
    public String getServerTarget(){
        return serverTarget;
    }

    public void setMulticastTarget(String multicastTarget){
    	firePropertyChange("multicastTarget",this.multicastTarget,multicastTarget);
        this.multicastTarget=multicastTarget;
    }
    public String getMulticastTarget(){
        return this.multicastTarget;
    }

	public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }



    /**
     * Deep copy made by serializing this model, without its listeners.
     */
    public Object clone() throws CloneNotSupportedException {
        PropertyChangeSupport savepcs = pcs;
        MarshalledObject mo;
        // pcs is cleared so that listeners are not written into the MarshalledObject. The finally
        // block puts it back whether the copy succeeds or fails.
        pcs=null;
        try {
             mo = new MarshalledObject(this);
            // Serializing and then reading back produces an independent deep copy, with
            // participants empty (see readObject).
            return mo.get();
        } catch (Exception ex) {
            throw new CloneNotSupportedException(ex.getMessage());
        } finally {
            pcs=savepcs;
        }
    }



} // end class VideoConferenceModel
