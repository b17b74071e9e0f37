/*
 * Records and plays back sampled audio from a Swing panel of three toggle buttons. Each click goes
 * through setExecutionMode, which selects the matching button and calls playAction, recordAction
 * or pauseAction; those start the Playback or Capture runnable on a new thread, or signal it. Both
 * workers share audioInputStream and the volatile paused and stopped flags, and each waits on its
 * own monitor while paused. Playback reads the held stream or opens url. Capture records in the
 * format built from the bean properties, wraps the bytes as the held stream and calls saveToFile,
 * which writes a temp file and announces it as a remoteFile property change.
 */
package com.valranix.alliance.component.beans.AudioBean;

import com.valranix.alliance.component.client.swing.DocumentReferenceSubcomponent;
import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.util.MessageHandler;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

public class AudioCapturePlayback extends JPanel implements
		DocumentReferenceSubcomponent {

	/**
	 * Maps each button's name ("Play", "Record", "Pause") to the button; setButtonOrder resolves
	 * names through it, so a name must match one set in jbInit.
	 */
	protected HashMap buttonMap = new HashMap();

	/**
	 * Names of the buttons currently laid out, left to right; the capture thread checks it to
	 * decide whether the play button must be added back.
	 */
	protected Vector buttonOrder = new Vector();

	public static final int IDLE = 0;

	public static final int START_PLAYING = 1;

	public static final int STOP_PLAYING = 2;

	public static final int START_RECORDING = 3;

	public static final int STOP_RECORDING = 4;

	public static final int PAUSE_PLAYING = 5;

	public static final int RESUME_PLAYING = 6;

	public static final int PAUSE_RECORDING = 7;

	public static final int RESUME_RECORDING = 8;

	/**
	 * Last mode passed to setExecutionMode; playAction, recordAction and pauseAction branch on it,
	 * so it must be set before they run.
	 */
	protected int executionMode = IDLE;

	/**
	 * Source for playback when no loaded or recorded stream is held; setUrl clears the held stream
	 * so the next play reopens from here.
	 */
	protected URL url = null;

	/**
	 * Only stored and reported through a property change here; playback and saving do not read it.
	 */
	protected String MIMETypeString = null;

	public static final String FORMAT_WAV = "WAV";

	public static final String FORMAT_AU = "AU";

	public static final String FORMAT_AIFF = "AIFF";

	/**
	 * File-type name to AudioFileFormat.Type; mimeMap then maps that Type to the MIME string
	 * passed along with a saved file.
	 */
	protected HashMap formatMap = new HashMap();

	protected HashMap mimeMap = new HashMap();

	protected AudioFileFormat.Type format = AudioFileFormat.Type.WAVE;

	protected String formatString = FORMAT_WAV;

	public static final String ENCODE_PCM_SIGNED = "PCM_SIGNED";

	public static final String ENCODE_PCM_UNSIGNED = "PCM_UNSIGNED";

	public static final String ENCODE_ALAW = "ALAW";

	public static final String ENCODE_ULAW = "ULAW";

	/**
	 * encodingMap and reverseEncodingMap translate both ways between these names and Encoding
	 * objects; setEncoding uses the first, setAudioFormat the second.
	 */
	protected HashMap encodingMap = new HashMap();

	protected HashMap reverseEncodingMap = new HashMap();

	protected String encodingString = ENCODE_PCM_SIGNED;

	protected AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;

	/**
	 * Derived: setEncoding sets it true only for PCM_SIGNED. getAudioFormat does not pass it,
	 * since the encoding already carries signedness.
	 */
	protected boolean signed = true;

	/**
	 * The defaults describe 16-bit stereo at 44100 Hz, big-endian: 4 bytes per frame, so 176400
	 * bytes per second through getAudioFormat.
	 */
	protected float sampleRate = 44100.0f;

	protected int sampleSize = 16;

	protected boolean bigEndian = true;

	protected int channels = 2;

	/**
	 * Line buffer size in bytes requested when the playback line is opened; the line may grant
	 * another size, and the read size is computed from what it grants.
	 */
	protected final int bufferSize = 16384;

	/**
	 * Each runnable is reused: start() makes a fresh thread, and the runnable's own monitor is
	 * what pause waits on and resume notifies.
	 */
	protected Capture capture = new Capture();

	protected Playback playback = new Playback();

	/**
	 * The audio held in memory, shared by both threads and saveToFile: a capture replaces it with
	 * the recorded bytes, and playback opens it from url when null and closes and clears it when
	 * done.
	 */
	protected AudioInputStream audioInputStream = null;

	protected String errStr;

	/**
	 * Written by the Swing side and read by the worker threads between buffers, hence volatile;
	 * paused makes a worker wait on its own monitor, stopped makes playback end after its current
	 * buffer.
	 */
	protected volatile boolean paused = false;

	protected volatile boolean stopped = false;

	JToggleButton playButton = new JToggleButton();

	JToggleButton recordButton = new JToggleButton();

	JToggleButton pauseButton = new JToggleButton();

	Icon playButtonIcon;

	Icon playButtonSelectedIcon;

	Icon recordButtonIcon;

	Icon recordButtonSelectedIcon;

	Icon pauseButtonIcon;

	Icon pauseButtonSelectedIcon;

	public AudioCapturePlayback() {
		try {
			initializeMaps();
			jbInit();
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}

	void initializeMaps() {

		// Initialize format maps
		formatMap.put(FORMAT_WAV, AudioFileFormat.Type.WAVE);
		formatMap.put(FORMAT_AU, AudioFileFormat.Type.AU);
		formatMap.put(FORMAT_AIFF, AudioFileFormat.Type.AIFF);

		// mimeMap is keyed by the Type objects just stored, so a lookup must pass the Type held in
		// the format field, not the name string.
		mimeMap.put(formatMap.get(FORMAT_WAV), "audio/x-wav");
		mimeMap.put(formatMap.get(FORMAT_AU), "audio/basic");
		mimeMap.put(formatMap.get(FORMAT_AIFF), "audio/x-aiff");

		// Initialize audio encoding maps
		encodingMap.put(ENCODE_PCM_SIGNED, AudioFormat.Encoding.PCM_SIGNED);
		encodingMap.put(ENCODE_PCM_UNSIGNED, AudioFormat.Encoding.PCM_UNSIGNED);
		encodingMap.put(ENCODE_ALAW, AudioFormat.Encoding.ALAW);
		encodingMap.put(ENCODE_ULAW, AudioFormat.Encoding.ULAW);

		reverseEncodingMap.put(AudioFormat.Encoding.PCM_SIGNED,
				ENCODE_PCM_SIGNED);
		reverseEncodingMap.put(AudioFormat.Encoding.PCM_UNSIGNED,
				ENCODE_PCM_UNSIGNED);
		reverseEncodingMap.put(AudioFormat.Encoding.ALAW, ENCODE_ALAW);
		reverseEncodingMap.put(AudioFormat.Encoding.ULAW, ENCODE_ULAW);

	}

	/**
	 * Builds the three buttons, wires each listener to setExecutionMode, and lays them out through
	 * setButtonOrder in play, record, pause order.
	 */
	void jbInit() throws Exception {

		this.setLayout(new GridLayout());

		// Load images for button icons

		String playButtonIconResourceName = "com/valranix/alliance/component/client/images/icon_notplaying.gif";
		// Any exception while loading an icon leaves that icon field null and the button without
		// it; only the record icon's failure is reported.
		try {
			playButtonIcon = new ImageIcon(getClass().getClassLoader()
					.getResource(playButtonIconResourceName));
		} catch (Exception ex) {
		}
		String playButtonSelectedIconResourceName = "com/valranix/alliance/component/client/images/icon_playing.gif";
		try {
			playButtonSelectedIcon = new ImageIcon(getClass().getClassLoader()
					.getResource(playButtonSelectedIconResourceName));
		} catch (Exception ex) {
		}
		String recordButtonIconResourceName = "com/valranix/alliance/component/client/images/icon_notrecording.gif";
		try {
			recordButtonIcon = new ImageIcon(getClass().getClassLoader()
					.getResource(recordButtonIconResourceName));
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
		String recordButtonSelectedIconResourceName = "com/valranix/alliance/component/client/images/icon_recording.gif";
		try {
			recordButtonSelectedIcon = new ImageIcon(getClass()
					.getClassLoader().getResource(
							recordButtonSelectedIconResourceName));
		} catch (Exception ex) {
		}
		String pauseButtonIconResourceName = "com/valranix/alliance/component/client/images/icon_notpausing.gif";
		try {
			pauseButtonIcon = new ImageIcon(getClass().getClassLoader()
					.getResource(pauseButtonIconResourceName));
		} catch (Exception ex) {
		}
		String pauseButtonSelectedIconResourceName = "com/valranix/alliance/component/client/images/icon_pausing.gif";
		try {
			pauseButtonSelectedIcon = new ImageIcon(getClass().getClassLoader()
					.getResource(pauseButtonSelectedIconResourceName));
		} catch (Exception ex) {
		}

		playButton.setToolTipText("Play");
		// The listener sees the state after the click has toggled it: selected means start,
		// unselected means stop.
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (playButton.isSelected()) {
					setExecutionMode(START_PLAYING);
				} else {
					setExecutionMode(STOP_PLAYING);
				}
			}
		});
		playButton.setName("Play");
		buttonMap.put("Play", playButton);
		playButton.setIcon(playButtonIcon);

		recordButton.setToolTipText("Record");
		recordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (recordButton.isSelected()) {
					setExecutionMode(START_RECORDING);
				} else {
					setExecutionMode(STOP_RECORDING);
				}
			}
		});
		recordButton.setName("Record");
		buttonMap.put("Record", recordButton);
		recordButton.setIcon(recordButtonIcon);

		pauseButton.setToolTipText("Pause");
		// Pause applies to whichever of play or record is selected, checking play first; if
		// neither is selected, the click changes no mode.
		pauseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (pauseButton.isSelected()) {
					if (playButton.isSelected()) {
						setExecutionMode(PAUSE_PLAYING);
					} else if (recordButton.isSelected()) {
						setExecutionMode(PAUSE_RECORDING);
					}
				} else {
					if (playButton.isSelected()) {
						setExecutionMode(RESUME_PLAYING);
					} else if (recordButton.isSelected()) {
						setExecutionMode(RESUME_RECORDING);
					}
				}
			}
		});
		pauseButton.setName("Pause");
		buttonMap.put("Pause", pauseButton);
		// Stays disabled until playAction or recordAction starts a session, since before that
		// there is nothing to pause.
		pauseButton.setEnabled(false);
		pauseButton.setIcon(pauseButtonIcon);

		// set button order and layout

		Vector newButtonOrder = new Vector();
		newButtonOrder.add(playButton.getName());
		newButtonOrder.add(recordButton.getName());
		newButtonOrder.add(pauseButton.getName());
		// This first call replaces the empty initial order, so it fires a buttonOrder change.
		setButtonOrder(newButtonOrder);
		this.validate();
		this.setVisible(true);

	}

	public JToggleButton getPlayButton() {
		return playButton;
	}

	public JToggleButton getRecordButton() {
		return recordButton;
	}

	public JToggleButton getPauseButton() {
		return pauseButton;
	}

	/**
	 * Field initializers run after the JPanel constructor, so a call made during superclass
	 * construction would see null buttons; the checks let such a call pass.
	 */
	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
		if (playButton != null) {
			playButton.setOpaque(opaque);
		}
		if (recordButton != null) {
			recordButton.setOpaque(opaque);
		}
		if (pauseButton != null) {
			pauseButton.setOpaque(opaque);
		}
	}

	public boolean isOpaque() {
		return super.isOpaque();
	}

	public void setButtonBorder(Border border) {
		if (playButton != null) {
			playButton.setBorder(border);
		}
		if (recordButton != null) {
			recordButton.setBorder(border);
		}
		if (pauseButton != null) {
			pauseButton.setBorder(border);
		}
	}

	/**
	 * The play button's border stands for all three, as setButtonBorder gives each the same one.
	 */
	public Border getButtonBorder() {
		if (playButton != null) {
			return playButton.getBorder();
		}
		return null;
	}

	public void setButtonBorderPainted(boolean painted) {
		if (playButton != null) {
			playButton.setBorderPainted(painted);
		}
		if (recordButton != null) {
			recordButton.setBorderPainted(painted);
		}
		if (pauseButton != null) {
			pauseButton.setBorderPainted(painted);
		}
	}

	public boolean isButtonBorderPainted() {
		if (playButton != null) {
			return playButton.isBorderPainted();
		}
		return false;
	}

	/**
	 * Sets either the icon shown while selected or the normal one; other state of the button is
	 * left as it is.
	 */
	protected void setToggleButtonIcon(JToggleButton button, Icon icon,
			boolean selected) {
		if (selected) {
			button.setSelectedIcon(icon);
		} else {
			button.setIcon(icon);
		}
	}

	/**
	 * The button always takes the new icon, even null, but the field and the property event change
	 * only for a non-null icon, so the getter keeps the last non-null one.
	 */
	public void setPlayButtonIcon(Icon newIcon) {
		Icon oldIcon = playButtonIcon;
		setToggleButtonIcon(playButton, newIcon, false);
		if (newIcon != null) {
			playButtonIcon = newIcon;
			firePropertyChange("playButtonIcon", oldIcon, newIcon);
		}
	}

	public Icon getPlayButtonIcon() {
		return playButtonIcon;
	}

	public void setPlayButtonSelectedIcon(Icon newIcon) {
		Icon oldIcon = playButtonSelectedIcon;
		setToggleButtonIcon(playButton, newIcon, true);
		if (newIcon != null) {
			playButtonSelectedIcon = newIcon;
			firePropertyChange("playButtonSelectedIcon", oldIcon, newIcon);
		}
	}

	public Icon getPlayButtonSelectedIcon() {
		return playButtonSelectedIcon;
	}

	public void setRecordButtonIcon(Icon newIcon) {
		Icon oldIcon = recordButtonIcon;
		setToggleButtonIcon(recordButton, newIcon, false);
		if (newIcon != null) {
			recordButtonIcon = newIcon;
			firePropertyChange("recordButtonIcon", oldIcon, newIcon);
		}
	}

	public Icon getRecordButtonIcon() {
		return recordButtonIcon;
	}

	public void setRecordButtonSelectedIcon(Icon newIcon) {
		Icon oldIcon = recordButtonSelectedIcon;
		setToggleButtonIcon(recordButton, newIcon, true);
		if (newIcon != null) {
			recordButtonSelectedIcon = newIcon;
			firePropertyChange("recordButtonSelectedIcon", oldIcon, newIcon);
		}
	}

	public Icon getRecordButtonSelectedIcon() {
		return recordButtonSelectedIcon;
	}

	public void setPauseButtonIcon(Icon newIcon) {
		Icon oldIcon = pauseButtonIcon;
		setToggleButtonIcon(pauseButton, newIcon, false);
		if (newIcon != null) {
			pauseButtonIcon = newIcon;
			firePropertyChange("pauseButtonIcon", oldIcon, newIcon);
		}
	}

	public Icon getPauseButtonIcon() {
		return pauseButtonIcon;
	}

	public void setPauseButtonSelectedIcon(Icon newIcon) {
		Icon oldIcon = pauseButtonSelectedIcon;
		setToggleButtonIcon(pauseButton, newIcon, true);
		if (newIcon != null) {
			pauseButtonSelectedIcon = newIcon;
			firePropertyChange("pauseButtonSelectedIcon", oldIcon, newIcon);
		}
	}

	public Icon getPauseButtonSelectedIcon() {
		return pauseButtonSelectedIcon;
	}

	/**
	 * Hides and removes all three buttons, then adds back only those named, in list order; unnamed
	 * buttons stay out of the panel. A list equal in content to the old one fires no event, since
	 * firePropertyChange skips equal values.
	 */
	public void setButtonOrder(Vector newOrder) {
		Vector oldOrder = buttonOrder;
		buttonOrder = newOrder;
		playButton.setVisible(false);
		recordButton.setVisible(false);
		pauseButton.setVisible(false);
		removeAll();
		Iterator itr = newOrder.iterator();
		while (itr.hasNext()) {
			// Each entry must be a key of buttonMap: "Play", "Record" or "Pause".
			JToggleButton button = (JToggleButton) buttonMap.get(itr.next());
			add(button);
			button.setVisible(true);
		}
		validate();
		repaint();
		firePropertyChange("buttonOrder", oldOrder, newOrder);
	}

	public Vector getButtonOrder() {
		return buttonOrder;
	}

	/**
	 * The field is written before the switch because the action methods read it. setSelected fires
	 * no action event, so the button listeners are not re-entered. Example: clicking play selects
	 * it, its listener passes START_PLAYING, and playAction disables record, enables pause and
	 * starts the playback thread.
	 */
	public void setExecutionMode(int newExecutionMode) {
		int oldExecutionMode = executionMode;
		executionMode = newExecutionMode;
		switch (executionMode) {
		case IDLE:
			break;
		case START_PLAYING:
			playButton.setSelected(true);
			playAction();
			break;
		case STOP_PLAYING:
			playButton.setSelected(false);
			playAction();
			break;
		case START_RECORDING:
			recordButton.setSelected(true);
			recordAction();
			break;
		case STOP_RECORDING:
			recordButton.setSelected(false);
			recordAction();
			break;
		case PAUSE_PLAYING:
		// Pausing and resuming both go through pauseAction, which tells playing from recording by
		// executionMode.
		case PAUSE_RECORDING:
			pauseButton.setSelected(true);
			pauseAction();
			break;
		case RESUME_PLAYING:
		case RESUME_RECORDING:
			pauseButton.setSelected(false);
			pauseAction();
			break;
		default:
			MessageHandler.error("Unknown execution mode=" + executionMode);
		}
		// The int overload fires only when the value changed; IDLE set twice in a row fires once.
		firePropertyChange("executionMode", oldExecutionMode, newExecutionMode);
	}

	public int getExecutionMode() {
		return executionMode;
	}

	public String getMIMEString() {
		return MIMETypeString;
	}

	public void setMIMEString(String newMIMETypeString) {
		// Null and an unchanged string are ignored, so no event fires for them.
		if (newMIMETypeString == null || newMIMETypeString.equals(MIMETypeString)) {
			return;
		}
		String oldMIMETypeString = MIMETypeString;
		MIMETypeString = newMIMETypeString;
		firePropertyChange("MIMETypeString", oldMIMETypeString,
				newMIMETypeString);
	}

	/**
	 * Null is ignored. Clearing audioInputStream drops any loaded or recorded audio, so the next
	 * playback opens the new URL.
	 */
	public void setUrl(URL newURL) {
		if (newURL == null) {
			return;
		}
		URL oldURL = url;
		url = newURL;
		audioInputStream = null;
		firePropertyChange("url", oldURL, newURL);
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * Copies a stream's format into the bean properties, firing a change for each. The frame rate
	 * is used as the sample rate, which for PCM are the same. An encoding outside the four mapped
	 * gives a null name and a null encoding.
	 */
	public void setAudioFormat(AudioFormat newFormat) {
		AudioFormat.Encoding encoding = newFormat.getEncoding();
		String encodingString = (String) reverseEncodingMap.get(encoding);
		setEncoding(encodingString);
		// setEncoding already set signed by the same test; repeating it fires nothing, as the
		// value is unchanged.
		if (encoding == AudioFormat.Encoding.PCM_SIGNED) {
			setSigned(true);
		} else {
			setSigned(false);
		}
		setSampleRate(newFormat.getFrameRate());
		setSampleSize(newFormat.getSampleSizeInBits());
		setBigEndian(newFormat.isBigEndian());
		setChannels(newFormat.getChannels());
	}

	/**
	 * Frame size is bytes per sample times channels: 16 bits and 2 channels give (16 / 8) * 2 = 4
	 * bytes. The frame rate equals the sample rate, one frame per sample instant.
	 */
	public AudioFormat getAudioFormat() {
		AudioFormat.Encoding encoding = this.encoding;
		float sampleRate = getSampleRate();
		int sampleSize = getSampleSize();
		int channels = getChannels();
		boolean bigEndian = isBigEndian();
		return new AudioFormat(encoding, sampleRate, sampleSize, channels,
				(sampleSize / 8) * channels, sampleRate, bigEndian);
	}

	/**
	 * An unknown name leaves format null, which saveToFile then passes to AudioSystem.write and to
	 * mimeMap.
	 */
	public void setFormat(String newFormatString) {
		String oldFormatString = formatString;
		formatString = newFormatString;
		format = (AudioFileFormat.Type) formatMap.get(newFormatString);
		firePropertyChange("format", oldFormatString, newFormatString);
	}

	public String getFormat() {
		return formatString;
	}

	/**
	 * The name is looked up in encodingMap; an unknown name makes encoding null. signed follows
	 * it: true only for PCM_SIGNED.
	 */
	public void setEncoding(String newEncodingString) {
		String oldEncodingString = encodingString;
		encodingString = newEncodingString;
		encoding = (AudioFormat.Encoding) encodingMap.get(newEncodingString);

		if (encoding == AudioFormat.Encoding.PCM_SIGNED) {
			setSigned(true);
		} else {
			setSigned(false);
		}

		firePropertyChange("encoding", oldEncodingString, newEncodingString);
	}

	public String getEncoding() {
		return encodingString;
	}

	public void setSigned(boolean newSigned) {
		boolean oldSigned = signed;
		signed = newSigned;
		firePropertyChange("signed", oldSigned, newSigned);
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSampleRate(float newSampleRate) {
		float oldSampleRate = sampleRate;
		sampleRate = newSampleRate;
		firePropertyChange("sampleRate", oldSampleRate, newSampleRate);
	}

	public float getSampleRate() {
		return sampleRate;
	}

	public void setSampleSize(int newSampleSize) {
		int oldSampleSize = sampleSize;
		sampleSize = newSampleSize;
		firePropertyChange("sampleSize", oldSampleSize, newSampleSize);
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setBigEndian(boolean newBigEndian) {
		boolean oldBigEndian = bigEndian;
		bigEndian = newBigEndian;
		firePropertyChange("bigEndian", oldBigEndian, newBigEndian);
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setChannels(int newChannels) {
		int oldChannels = channels;
		channels = newChannels;
		firePropertyChange("channels", oldChannels, newChannels);
	}

	public int getChannels() {
		return channels;
	}

	/**
	 * START disables record during playback and starts a new playback thread. STOP sets stopped,
	 * clears paused and notifies the playback monitor so a paused thread wakes, then joins that
	 * thread, so the caller blocks until the thread finishes its current buffer and exits.
	 */
	public void playAction() {
		if (executionMode == START_PLAYING) {
			if (recordButton.isVisible()) {
				recordButton.setEnabled(false);
			}
			if (pauseButton.isVisible()) {
				pauseButton.setEnabled(true);
			}
			playback.start();
		} else if (executionMode == STOP_PLAYING) {
			if (recordButton.isVisible()) {
				recordButton.setEnabled(true);
			}
			if (pauseButton.isVisible()) {
				pauseButton.setEnabled(false);
			}
			// Read once here, since the playback thread sets its thread field to null as it shuts
			// down.
			Thread oldThread = playback.thread;
			stopped = true;
			paused = false;
			if (oldThread != null) {
				synchronized (playback) {
					playback.notify();
				}
				try {
					oldThread.join();
				} catch (InterruptedException ex) {
				}
			}
			// Reset after the join so the next playback does not end after its first buffer; the
			// thread also clears it when it sees it.
			stopped = false;
		}
	}

	/**
	 * START disables play, enables pause, restores the selected record icon and starts capture.
	 * STOP re-enables play and only clears the capture thread reference that the capture loop
	 * checks before each read; it does not wait, and the capture thread then builds the stream and
	 * saves it.
	 */
	public void recordAction() {
		if (executionMode == START_RECORDING) {
			if (playButton.isVisible()) {
				playButton.setEnabled(false);
			}
			if (pauseButton.isVisible()) {
				pauseButton.setEnabled(true);
			}
			setToggleButtonIcon(recordButton, recordButtonSelectedIcon, true);
			capture.start();
		} else if (executionMode == STOP_RECORDING) {

			if (playButton.isVisible()) {
				playButton.setEnabled(true);
			}
			if (pauseButton.isVisible()) {
				pauseButton.setEnabled(false);
			}
			// Until the next START_RECORDING restores recordButtonSelectedIcon, the selected icon
			// is the same as the normal one.
			recordButton.setSelectedIcon(recordButton.getIcon());
			capture.stop();

			paused = false;
		}
	}

	/**
	 * Pause sets paused and disables the active button until resume re-enables it. Resume clears
	 * paused before notifying, because the worker loops while paused is set. notify needs the
	 * monitor, hence synchronized on the same object the worker waits on.
	 */
	public void pauseAction() {
		if (executionMode == PAUSE_PLAYING) {
			playButton.setEnabled(false);
			paused = true;
		} else if (executionMode == PAUSE_RECORDING) {
			recordButton.setEnabled(false);
			paused = true;
		} else if (executionMode == RESUME_PLAYING) {
			paused = false;
			synchronized (playback) {
				playback.notify();
			}
			playButton.setEnabled(true);
		} else if (executionMode == RESUME_RECORDING) {
			paused = false;
			synchronized (capture) {
				capture.notify();
			}
			recordButton.setEnabled(true);
		}

	}

	/**
	 * Rewinds the held stream, writes it in the current file type to a temp file, then hands an
	 * open stream over that file, its MIME type and its length to listeners as a remoteFile
	 * change. The old value is null, so the event fires for any non-null object. The temp file is
	 * removed only when the JVM exits.
	 */
	public void saveToFile() {
		try {
			if (audioInputStream == null) {
				MessageHandler
						.error("No loaded audio to save (null audioInputStream)");
				return;
			}
			// For a stream over recorded bytes, reset returns to the start, so a stream already
			// played or saved is written whole.
			audioInputStream.reset();
			File tempFile = File.createTempFile("Examplecorp", ".tmp");
			AudioSystem.write(audioInputStream, format, tempFile);
			FileInputStream is = new FileInputStream(tempFile);
			RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(is, 
					(String)mimeMap.get(format), tempFile.length());
			firePropertyChange("remoteFile", null,rfo);
			tempFile.deleteOnExit();
			return;
		} catch (IOException ex) {
			MessageHandler.error(ex);
		}
	}

	class Playback implements Runnable {

		SourceDataLine line;

		volatile Thread thread;

		public void start() {
			errStr = null;
			thread = new Thread(this);
			// Default thread names start with "Thread-N"; dropping "Thread" gives, for example,
			// "Audio Playback-3".
			thread.setName("Audio Playback"
					+ thread.getName().substring("Thread".length()));
			thread.start();
		}

		public void stop() {
			thread = null;
		}

		/**
		 * Common exit for every playback path: closes and forgets the held stream, resets the
		 * buttons if play is still selected, and sets IDLE. Because the stream is cleared, a
		 * recorded clip is no longer held after one playback; the next play needs url.
		 */
		private void shutDown() {
			if (thread != null) {
				thread = null;
			}
			if (audioInputStream != null) {
				try {
					audioInputStream.close();
				} catch (IOException ex) {
					MessageHandler.error(ex);
				}
				audioInputStream = null;
			}
			if (playButton.isSelected()) {
				playButton.setSelected(false);
				playButton.setEnabled(true);
				recordButton.setEnabled(true);
				pauseButton.setEnabled(false);
				pauseButton.setSelected(false);
				paused = false;
			}
			setExecutionMode(IDLE);

		}

		public void run() {

			try {
				// Opens from url only when nothing is held; a held stream, such as a fresh
				// recording, is rewound instead.
				if (audioInputStream == null && url != null) {
					audioInputStream = AudioSystem
							.getAudioInputStream(new BufferedInputStream(url
									.openStream()));
				} else if (audioInputStream != null) {
					audioInputStream.reset();
				}
				if (audioInputStream == null) {
					MessageHandler
							.error("run: No loaded audio to play back (audioInputStream == null)");
					shutDown();
					return;
				}
			} catch (Exception e) {
				MessageHandler.error(e);
				shutDown();
				return;
			}

			AudioFormat audioFormat = audioInputStream.getFormat();
			// The properties now describe the stream just opened, so a later recording uses that
			// format.
			setAudioFormat(audioFormat);

			// Get a stream in the line's format for playback
			AudioInputStream playbackInputStream = AudioSystem
					.getAudioInputStream(audioFormat, audioInputStream);
			if (playbackInputStream == null) {
				MessageHandler.error("Unable to convert stream of format "
						+ audioInputStream + " to format " + format);
				shutDown();
				return;
			}

			DataLine.Info info = new DataLine.Info(SourceDataLine.class,
					audioFormat);
			if (!AudioSystem.isLineSupported(info)) {
				MessageHandler
						.error("Line matching " + info + " not supported.");
				shutDown();
				return;
			}

			try {
				line = (SourceDataLine) AudioSystem.getLine(info);
				line.open(audioFormat, bufferSize);
			} catch (LineUnavailableException ex) {
				MessageHandler.error(ex);
				shutDown();
				return;
			}

			if (line == null) {
				MessageHandler.debug("null line");
				shutDown();
				return;
			}

			// If the line grants the requested 16384 bytes: 16384 / 8 = 2048 frames, times 4 bytes
			// per frame for 16-bit stereo, gives 8192-byte reads, half the line buffer.
			int frameSizeInBytes = audioFormat.getFrameSize();
			int bufferLengthInFrames = line.getBufferSize() / 8;
			int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
			byte[] data = new byte[bufferLengthInBytes];
			int numBytesRead = 0;

			line.start();

			// The loop ends at end of stream, on a read or write failure, or on a stop; pause and
			// stop are checked only after a whole buffer has been handed to the line.
			while (thread != null) {
				try {
					if ((numBytesRead = playbackInputStream.read(data)) == -1) {
						break;
					}
					int numBytesRemaining = numBytesRead;
					// line.write may accept fewer bytes than asked, so this loops until the
					// returned counts add up to the bytes read.
					while (numBytesRemaining > 0) {
						numBytesRemaining -= line.write(data, 0,
								numBytesRemaining);
					}
					if (paused) {
						try {
							synchronized (this) {
								// The while guards against waking with paused still set;
								// pauseAction and playAction notify this same object.
								while (paused) {
									wait();
								}
							}
						} catch (InterruptedException ex) {
						}
					}
					// A stop clears the flag and the thread field, which also skips the drain
					// below.
					if (stopped) {
						stopped = false;
						thread = null;
						break;
					}
				} catch (Exception ex) {
					MessageHandler.error(ex);
					shutDown();
					break;
				}
			}
			// Only a stream that reached its end is drained, so its last buffered audio is heard
			// before the line closes; after a stop the line is closed at once.
			if (thread != null) {
				line.drain();
			}
			line.stop();
			line.close();
			line = null;
			shutDown();
		}

	}

	class Capture implements Runnable {

		TargetDataLine line;

		volatile Thread thread;

		public void start() {
			errStr = null;
			thread = new Thread(this);
			thread
					.setName("Audio Capture"
							+ thread.getName().substring("Thread".length()));

			thread.start();
		}

		public void stop() {
			thread = null;
		}

		/**
		 * Used when no line can be opened: doClick toggles the still-selected record button off
		 * and fires its listener, which runs STOP_RECORDING to restore the buttons before IDLE.
		 */
		private void shutDown() {
			stop();
			recordButton.doClick();
			setExecutionMode(IDLE);

		}

		public void run() {
			// Cleared first so that no earlier audio remains to be played or saved if this capture
			// fails.
			audioInputStream = null;

			// define the required attributes for our line,
			// and make sure a compatible line is supported.
			AudioFormat audioFormat = getAudioFormat();

			DataLine.Info info = new DataLine.Info(TargetDataLine.class,
					audioFormat);
			if (!AudioSystem.isLineSupported(info)) {
				MessageHandler
						.error("Line matching " + info + " not supported.");
				shutDown();
				return;
			}

			// get and open the target data line for capture.
			try {

				line = (TargetDataLine) AudioSystem.getLine(info);
				line.open(audioFormat, line.getBufferSize());
			} catch (LineUnavailableException ex) {

				MessageHandler.error(ex);
				shutDown();
				return;
			} catch (SecurityException ex) {

				MessageHandler.error(ex);
				shutDown();
				return;
			} catch (Exception ex) {

				MessageHandler.error(ex);
				shutDown();
				return;
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int numBytesRead;

			// Begin audio capture.
			int frameSizeInBytes = audioFormat.getFrameSize();
			// Sized as in playback: the line buffer divided by 8 gives frames per read, times the
			// frame size gives bytes.
			int bufferLengthInFrames = line.getBufferSize() / 8;
			int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
			byte[] data = new byte[bufferLengthInBytes];

			line.start();

			// Capture until stop() clears the thread or the line ends.
			while (thread != null) {
				// TargetDataLine.read blocks until the buffer fills or the line stops, so a stop
				// takes effect after at most one more buffer.
				if ((numBytesRead = line.read(data, 0, bufferLengthInBytes)) == -1) {
					break;
				}
				out.write(data, 0, numBytesRead);
				// While paused the thread waits on this object; pauseAction notifies it on resume,
				// and the bytes read before the pause are kept.
				if (paused) {
					try {
						synchronized (this) {
							while (paused) {
								wait();
							}
						}
					} catch (InterruptedException ex) {
					}
				}
			}

			// stop and close the line.

			line.stop();
			line.close();
			line = null;

			// stop and close the output stream
			try {
				out.flush();
				out.close();
			} catch (IOException ex) {
				MessageHandler.error(ex);
			}

			// make sure the play button is shown
			if (!buttonOrder.contains(playButton.getName())) {
				Vector newOrder = new Vector();
				newOrder.add(playButton.getName());
				if (buttonOrder.contains(pauseButton.getName())) {
					newOrder.add(pauseButton.getName());
				}
				setButtonOrder(newOrder);
			}
			// Set the audio input stream from what we recorded
			// to be compatible with save
			byte[] audioBytes = out.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(audioBytes);
			// The frame count is total bytes over frame size: 176400 recorded bytes at 4 bytes per
			// frame are 44100 frames, one second at the default rate.
			audioInputStream = new AudioInputStream(bais, audioFormat,
					audioBytes.length / frameSizeInBytes);

			// Write the recorded audio to a file.

			try {
				// saveToFile handles its own IOException; this catch covers other failures and
				// then skips the change to IDLE.
				saveToFile();
			} catch (Exception ex) {
				MessageHandler.error(ex);
				return;
			}
			setExecutionMode(IDLE);
		}

	}

}
