package com.valranix.alliance.component.beans.VideoBean;

import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.service.workspace.Callback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Swing media bean: plays a URL through a JMF player and shows the player's picture with its
 * control panel below. While a JmfRecorder captures, the capture monitor takes the picture's
 * place, and the finished recording is handed on as the "remoteFile" property.
 */
public class MediaPlayer extends JPanel implements ControllerListener {
	private Player player;
	private String MIMEString;
	private Callback callback;
	private String renditionErrorMessage;
	private boolean controlPanelVisible = true;
	private boolean monitor;
	/** The shown views: 0 the player's picture, 1 its control panel, 3 the capture monitor. */
	private Component[] visuals = new Component[4];

	public MediaPlayer() {
		setLayout(new BorderLayout());
	}

	public void setMIMEString(String MIMEString) {
		this.MIMEString = MIMEString;
	}

	/** Called back with this player once the media is ready to show, or has failed. */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Why the media could not be shown; null when it can. */
	public String getRenditionErrorMessage() {
		return renditionErrorMessage;
	}

	/** Opens the media; the callback follows when the player is realized or has failed. */
	public void setUrl(URL url) {
		if (player != null)
			player.close();
		player = null;
		renditionErrorMessage = null;
		try {
			player = Manager.createPlayer(url);
			player.addControllerListener(this);
			player.realize();
		} catch (Exception e) {
			renditionErrorMessage = "Cannot play " + url + " (" + MIMEString + "): " + e.getMessage();
			callBack();
		}
	}

	public void controllerUpdate(ControllerEvent event) {
		if (event instanceof RealizeCompleteEvent)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					resetGUI(true);
					callBack();
				}
			});
		else if (event instanceof ControllerErrorEvent) {
			renditionErrorMessage = ((ControllerErrorEvent) event).getMessage();
			callBack();
		} else if (event instanceof EndOfMediaEvent)
			player.setMediaTime(MediaPlayerTime.TIME_ZERO);
	}

	private void callBack() {
		if (callback != null)
			try {
				callback.executeCallback(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public boolean isControlPanelVisible() {
		return controlPanelVisible;
	}

	public void setControlPanelVisible(boolean visible) {
		controlPanelVisible = visible;
		layoutVisuals();
	}

	/** The player's control panel; null before the media is realized. */
	public Component getControlPanelComponent() {
		return player == null ? null : player.getControlPanelComponent();
	}

	/** Puts a view in its place (3: the capture monitor, shown instead of the picture). */
	public void setVisual(int index, Component component) {
		visuals[index] = component;
		layoutVisuals();
	}

	/** Clears all views; with the player, its picture and control panel come back. */
	public void resetGUI(boolean withPlayer) {
		visuals = new Component[4];
		if (withPlayer && player != null && player.getState() >= Player.Realized) {
			visuals[0] = player.getVisualComponent();
			visuals[1] = player.getControlPanelComponent();
		}
		layoutVisuals();
	}

	/** While capturing, playback stops and the control panel is hidden. */
	public void setMonitor(boolean monitor) {
		this.monitor = monitor;
		if (monitor && player != null)
			player.stop();
		layoutVisuals();
	}

	/** Hands a stored recording on to the listeners of the "remoteFile" property. */
	public void setRemoteFile(RemoteFileObjectImpl remoteFile) {
		firePropertyChange("remoteFile", null, remoteFile);
	}

	private void layoutVisuals() {
		removeAll();
		Component picture = visuals[3] != null ? visuals[3] : visuals[0];
		if (picture != null)
			add(picture, BorderLayout.CENTER);
		if (visuals[1] != null && controlPanelVisible && !monitor)
			add(visuals[1], BorderLayout.SOUTH);
		revalidate();
		repaint();
	}
}
