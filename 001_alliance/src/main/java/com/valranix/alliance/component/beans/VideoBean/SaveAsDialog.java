package com.valranix.alliance.component.beans.VideoBean;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;

import com.sun.media.MimeManager;

import jmapps.ui.JMDialog;
import jmapps.util.JMAppsCfg;

/**
 * Asks for the file type a capture is saved as. Unlike JMF's own save dialog it does not write
 * the file: it builds a processor for the chosen type that the caller takes (after doWaitFor)
 * and connects to its own data sink.
 */
public class SaveAsDialog extends JMDialog implements ControllerListener {
	private JMAppsCfg cfg;
	private Processor processor;
	private ContentDescriptor[] types = new ContentDescriptor[0];
	private Choice choice = new Choice();
	private String contentType;
	private boolean doCancel = true;
	private boolean done;

	public SaveAsDialog(Frame frame, DataSource dataSource, JMAppsCfg cfg) {
		super(frame, "Save As", true);
		this.cfg = cfg;
		try {
			processor = Manager.createProcessor(dataSource);
			processor.addControllerListener(this);
			processor.configure();
			waitFor(Processor.Configured);
			if (processor.getState() >= Processor.Configured)
				types = processor.getSupportedContentDescriptors();
			else
				processor.close();
		} catch (Exception e) {
			if (processor != null)
				processor.close();
			processor = null;
		}
		String last = cfg == null ? null : cfg.getLastSaveFileContentType();
		for (int i = 0; i < types.length; i++) {
			choice.add(types[i].getContentType());
			if (types[i].getContentType().equals(last))
				choice.select(i);
		}
		setLayout(new BorderLayout(6, 6));
		add(new Label(types.length > 0 ? "Save the capture as:" : "No file type can hold this capture."), BorderLayout.NORTH);
		add(choice, BorderLayout.CENTER);
		add(createButtonPanel(new String[] {ACTION_SAVE, ACTION_CANCEL}), BorderLayout.SOUTH);
		pack();
	}

	private synchronized void waitFor(int state) throws InterruptedException {
		while (processor.getState() < state && !done)
			wait();
	}

	public synchronized void controllerUpdate(ControllerEvent event) {
		if (event instanceof ControllerErrorEvent)
			done = true;
		notifyAll();
	}

	public void actionPerformed(ActionEvent event) {
		if (ACTION_SAVE.equals(event.getActionCommand()) && choice.getItemCount() > 0) {
			contentType = choice.getSelectedItem();
			doCancel = false;
			processor.setContentDescriptor(new FileTypeDescriptor(contentType));
			// each track gets a format the file type takes; tracks it takes none of are left out
			TrackControl[] tracks = processor.getTrackControls();
			for (int i = 0; i < tracks.length; i++) {
				Format[] formats = tracks[i].getSupportedFormats();
				if (formats.length == 0)
					tracks[i].setEnabled(false);
				else if (!tracks[i].getFormat().matches(formats[0]))
					tracks[i].setFormat(formats[0]);
			}
			processor.realize();
		} else if (processor != null) {
			processor.close();
		}
		setAction(event.getActionCommand());
		dispose();
	}

	public void windowClosing(WindowEvent event) {
		doCancel = true;
		if (processor != null)
			processor.close();
		super.windowClosing(event);
	}

	public boolean getDoCancel() {
		return doCancel;
	}

	/** The chosen type in JMF's form, e.g. "video.x_msvideo". */
	public String getContentType() {
		return contentType;
	}

	/** The file name extension of the chosen type, e.g. "avi". */
	public String getContentTypeExt() {
		String ext = MimeManager.getDefaultExtension(contentType.replace('.', '/').replace('_', '-'));
		return ext != null ? ext : contentType.substring(contentType.lastIndexOf('.') + 1);
	}

	/** Waits until the processor for the chosen type is realized or has failed. */
	public void doWaitFor() {
		try {
			waitFor(Processor.Realized);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The realized processor; null when it could not be built. */
	public Processor getProcessor() {
		return processor != null && processor.getState() >= Processor.Realized ? processor : null;
	}

	/** Remembers the chosen type for the next capture. */
	public void savePrefs() {
		cfg.setLastSaveFileContentType(contentType);
		cfg.save();
	}
}
