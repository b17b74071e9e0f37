/*
 * Wraps a capture PushBufferStream. Every stream method delegates to the wrapped stream, and read
 * additionally turns video buffers into an Image and repaints the view. It does this only while
 * the monitor is enabled, and no more often than the preview interval allows. The transfer handler
 * is wrapped so that the consumer is told this wrapper has data, which makes its reads pass
 * through read here.
 */
package com.valranix.alliance.component.beans.VideoBean;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.control.MonitorControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;
import javax.media.util.BufferToImage;
import javax.swing.JComponent;

/**
 * A capture stream that lets its buffers pass unchanged and, while the monitor is enabled, shows
 * the video frames in its control component. JmfRecorder asks the processor for a control of
 * this class by name.
 */
public class MonitorStream implements PushBufferStream, MonitorControl {
	private PushBufferStream stream;
	private BufferToImage converter;
	private boolean enabled;
	private long interval, last;
	private Image frame;
	/**
	 * Paints the latest frame stretched to the component's current size, and stays blank while no
	 * frame is held.
	 */
	private JComponent view = new JComponent() {
		protected void paintComponent(Graphics g) {
			if (frame != null)
				g.drawImage(frame, 0, 0, getWidth(), getHeight(), this);
		}
	};

	public MonitorStream(PushBufferStream stream) {
		this.stream = stream;
		Format f = stream.getFormat();
		// A non-video format leaves converter null, so read then only passes buffers through and
		// never shows a frame.
		if (f instanceof VideoFormat) {
			converter = new BufferToImage((VideoFormat) f);
			Dimension size = ((VideoFormat) f).getSize();
			if (size != null)
				view.setPreferredSize(size);
		}
	}

	public void read(Buffer buffer) throws IOException {
		stream.read(buffer);
		long now = System.currentTimeMillis();
		// last starts at 0, so the first enabled frame is always shown. Discarded buffers are
		// skipped. With an interval of 66, frames read 10 ms apart are shown only about every
		// seventh time.
		if (enabled && converter != null && !buffer.isDiscard() && now - last >= interval) {
			last = now;
			frame = converter.createImage(buffer);
			view.repaint();
		}
	}

	public void setTransferHandler(final BufferTransferHandler handler) {
		// The consumer's handler receives this wrapper rather than the inner stream, so its read
		// calls go through the monitoring read above. A null handler is passed on as null.
		stream.setTransferHandler(handler == null ? null : new BufferTransferHandler() {
			public void transferData(PushBufferStream s) {
				handler.transferData(MonitorStream.this);
			}
		});
	}

	public Format getFormat() {
		return stream.getFormat();
	}

	public ContentDescriptor getContentDescriptor() {
		return stream.getContentDescriptor();
	}

	public long getContentLength() {
		return stream.getContentLength();
	}

	public boolean endOfStream() {
		return stream.endOfStream();
	}

	public Object[] getControls() {
		return new Object[] {this};
	}

	public Object getControl(String type) {
		try {
			// Answers with this object for any class or interface name it is an instance of, such
			// as "javax.media.control.MonitorControl". Unknown names give null.
			return Class.forName(type).isInstance(this) ? this : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public boolean setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling drops the held frame and repaints, so the view goes blank at once.
		if (!enabled) {
			frame = null;
			view.repaint();
		}
		return enabled;
	}

	/** Shows at most this many frames a second. */
	public float setPreviewFrameRate(float rate) {
		// For example, 15 gives 1000/15 truncated to 66 ms between frames. A rate of 0 or below
		// gives interval 0, so every frame is shown. The rate is returned exactly as given.
		interval = rate > 0 ? (long) (1000 / rate) : 0;
		return rate;
	}

	public Component getControlComponent() {
		return view;
	}
}
