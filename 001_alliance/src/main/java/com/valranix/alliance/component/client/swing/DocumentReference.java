/*
 * Shows a document at a URL inside a panel, picking a viewer by its MIME type. The viewers are a
 * scaled image, a web browser, a text or RTF pane, a PDF viewer, an audio or media player, or a
 * file icon as a fallback. setUrl and setMIMEString each take a value only once and start a
 * background rendering pass, which runs setRendition under the instance lock and hands the chosen
 * component to the event thread. There it replaces the panel's children and fires a RenditionEvent
 * that also records the current rendition component. A double-click on a rendition opens the
 * document with a local program and, for a changed copy, writes it back to the URL.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.beans.AudioBean.AudioCapturePlayback;
import com.valranix.alliance.component.beans.VideoBean.MediaPlayer;
import com.valranix.alliance.component.beans.WebBrowserBean.WebBrowser;
import com.valranix.alliance.component.beans.pdf.Viewer;
import com.valranix.alliance.component.client.Iconifiable;
import com.valranix.alliance.component.client.swing.event.RenditionEvent;
import com.valranix.alliance.component.client.swing.event.RenditionListener;
import com.valranix.alliance.component.client.transferable.DnDUtil;
import com.valranix.alliance.service.workspace.Callback;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceImageUtil;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

public class DocumentReference
	extends JPanel
	implements PropertyChangeListener, DocumentReferenceSubcomponent, Iconifiable {
	private static final long serialVersionUID = -3529134180722287610L;

	/**
	 * Set once by setUrl. Every rendering pass and the double-click handler read it.
	 */
	protected URL documentURL = null;

	/**
	 * Set once by setMIMEString. Its prefix picks the renderer in setRendition and the icon in
	 * getIconFile.
	 */
	protected String MIMEString = null;

	/**
	 * While true, setRendition shows only the final icon instead of a rich viewer.
	 */
	protected boolean iconified = false;

	/**
	 * The size to restore when the panel is de-iconified. setIconified records the current size
	 * here when it iconifies.
	 */
	protected Dimension normalSize = null;

	/**
	 * Filled from the media player callback. Once it is non-null, every later pass shows only the
	 * final icon.
	 */
	protected String renditionErrorMessage = null;

	/**
	 * A free-form property bag filled by setPropertyByName and returned as is by getProperties.
	 */
	protected Map<String, Object> properties = new HashMap<>();

	// Event support

	protected transient EventListenerList listenerList = new EventListenerList();

	/**
	 * Result of the last readability probe. The icon swap in setDefaultRendition reads it when it
	 * runs on the event thread to choose the plain or the "cannot read" look.
	 */
	protected transient boolean canRead = true;

	/**
	 * The component named by the last RenditionEvent. It is null after a temporary icon.
	 */
	protected JComponent renditionComponent = null;

	/**
	 * Preferred size of the last temporary icon. setRendition compares a requested size against it
	 * to decide whether to fall back to a renderer's default size.
	 */
	transient Dimension defaultRenditionSize = null;

	/**
	 * BorderLayout lets each rendition be added at CENTER and fill the panel.
	 */
	public DocumentReference() {
		setLayout(new BorderLayout());
	}

	/**
	 * Parses the reason phrase out of the status line. Returns null for a null connection or for
	 * any parse failure, such as a missing header or one without a space.
	 */
	public static String getResponseMessage(HttpURLConnection connection) {
		String responseMessage = null;
		if (connection == null) {
			return responseMessage;
		}

		String resp = connection.getHeaderField(0); //we always get a response line - not strictly correct, but we are talking HTTP
		try {
			int ind;
			// The loop stops at the first non-space after the first space. For "HTTP/1.1 404 Not
			// Found" it stops at index 9, so the substring below starts at index 13 and gives "Not
			// Found".
			for (ind = resp.indexOf(' '); resp.charAt(ind) == ' '; ind++) {
			} //skip extra spaces which are allowed

			responseMessage = resp.substring(ind + 4).trim(); // +4 to skip the three digit response code and the following space
		} catch (Exception e) {
		}

		return responseMessage;
	}

	/**
	 * Reads the header, which connects if needed, and returns the three-digit status. Returns -1
	 * for a null connection or any parse failure.
	 */
	public static int getResponseCode(HttpURLConnection connection) {
		int responseCode = -1;
		if (connection == null) {
			return responseCode;
		}

		String resp = connection.getHeaderField(0); //we always get a response line - not strictly correct, but we are talking HTTP

		try {
			int ind;
			for (ind = resp.indexOf(' '); resp.charAt(ind) == ' '; ind++) {
			} //skip extra spaces which are allowed

			// With the same status line, ind is 9 and substring(9, 12) is "404", which gives 404.
			responseCode = Integer.parseInt(resp.substring(ind, ind + 3));
		} catch (Exception e) {
		}

		return responseCode;
	}

	/**
	 * Reflects the last probe only. It starts true before any rendering pass has run.
	 */
	public boolean canReadURL() {
		return canRead;
	}

	/**
	 * Ignores null and ignores any call once a URL is set, so the URL can be assigned only once.
	 */
	public void setUrl(URL newURL) {
		if (newURL == null) {
			return;
		}

		URL oldURL = documentURL;
		if (oldURL != null) {
			return;
		}

		// The URL is rebuilt from its text form. If parsing fails, the given instance is kept.
		try {
			// Recreate the URL from its external form.
			newURL = new URL(newURL.toExternalForm());
		} catch (MalformedURLException mfuex) {
		}

		if (newURL.equals(oldURL)) {
			return;
		}

		// The field is assigned before the rendering pass starts, because that pass reads
		// documentURL.
		documentURL = newURL;
		setRenditionIfReady(getSize());
		firePropertyChange("url", oldURL, newURL);
	}

	public URL getUrl() {
		return documentURL;
	}

	/**
	 * Like setUrl, this accepts only the first non-null value and starts a rendering pass after
	 * it.
	 */
	public void setMIMEString(String newValue) {
		if (newValue == null) {
			return;
		}

		String oldValue = MIMEString;
		if (oldValue != null) {
			return;
		}
		MIMEString = newValue;
		setRenditionIfReady(getSize());
		firePropertyChange("MIMEString", oldValue, newValue);
	}

	public String getMIMEString() {
		return MIMEString;
	}

	public String getRenditionErrorMessage() {
		return renditionErrorMessage;
	}

	/**
	 * Without a URL, the temporary icon is shown synchronously and its size is kept for later size
	 * comparisons. Otherwise the network probe and viewer construction run off the calling thread
	 * at slightly lowered priority.
	 */
	public void setRenditionIfReady(final Dimension renditionSize) {
		if (documentURL == null) {
			defaultRenditionSize = setDefaultRendition(false);
			return;
		}

		Thread t = new Thread("DocumentReference") {
			@Override
			public void run() {
				setRendition(renditionSize);
			}
		};
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	/**
	 * Synchronized so that passes started by repeated setUrl, setMIMEString or setIconified calls
	 * run one at a time on this instance. It is public and can be called with no URL, which is why
	 * each branch checks documentURL again.
	 */
	public synchronized void setRendition(final Dimension renditionSize) {
		if (MIMEString == null) {
			defaultRenditionSize = setDefaultRendition(false);
			return;
		}

		// Reset each pass, so an earlier failure does not stick once the URL becomes readable.
		canRead = true;

		if (documentURL != null) {
			try {
				// For HTTP, only a 200 status counts as readable. Other schemes count as readable
				// if an input stream opens. Any exception marks the URL unreadable and is logged
				// at debug level.
				URLConnection conn = documentURL.openConnection();
				if (conn instanceof HttpURLConnection) {
					try {
						canRead = getResponseCode((HttpURLConnection)conn) == HttpURLConnection.HTTP_OK;
					} finally {
						((HttpURLConnection)conn).disconnect();
					}
				} else {
					try (InputStream in = conn.getInputStream()) {
						canRead = in != null;
					}
				}
			} catch (Exception ex) {
				MessageHandler.debug(10,
						"Cannot read: " + documentURL.toExternalForm() + " for the following reason: " + ex.getMessage());
				canRead = false;
			}
		}

		// We need the default size if the rendition size parameter is
		// inappropriate or if it is sufficiently close to an
		// already-computed size.
		boolean needDefaultSize = (renditionSize == null)
				|| (renditionSize.width <= 0)
				|| (renditionSize.height <= 0)
				|| ((defaultRenditionSize != null)
						&& (Math.abs(renditionSize.width - defaultRenditionSize.width) <= 2)
						&& (Math.abs(renditionSize.height - defaultRenditionSize.height) <= 2));

		// A failed probe, an iconified panel or a recorded media error all lead to the final icon
		// in the else branch below.
		if (canRead && !iconified && (renditionErrorMessage == null)) {
			if (MIMEString.startsWith("image/")) {

				// Renderer for image files.

				if (documentURL == null) {
					defaultRenditionSize = setDefaultRendition(false);
					return;
				}

				// ImagePanel loads the image synchronously. A failed load leaves its preferred
				// size at zero, which sends the pass to the final icon.
				ImagePanel ip = new ImagePanel();
				ip.setMIMEString(MIMEString);
				ip.setUrl(documentURL);

				Dimension preferredSize = ip.getPreferredSize();
				if ((preferredSize.height <= 0) || (preferredSize.width <= 0)) {
					setDefaultRendition(true);
					return;
				}

				// When the requested size is unusable or within 2 pixels of the last icon size,
				// the image's own size is used. With a stored size of 100x80, a request of 101x82
				// counts as close.
				setRendition(ip, needDefaultSize ? preferredSize : renditionSize);
				repaint();
			} else if (MIMEString.startsWith("text/html") || MIMEString.startsWith("text/xml")) {

				// Renderer for HTML and XML files.

				if (documentURL == null) {
					defaultRenditionSize = setDefaultRendition(false);
					return;
				}

				// A browser that does not support this MIME type leads to the final icon. The
				// browser's navigation chrome is shown only when DnDUtil.containsLinks reports
				// links in an HTML document. XML documents never get it.
				WebBrowser wb = new WebBrowser();
				wb.needLightWeight(true);
				if (wb.isMIMETypeSupported(MIMEString)) {
					wb.setEditable(false);

					boolean containsLinks = false;
					if (MIMEString.startsWith("text/html")) {
						containsLinks = DnDUtil.containsLinks(documentURL);
					}

					wb.setControlPanelVisible(containsLinks);
					wb.setStatusBarVisible(containsLinks);

					wb.setMIMEString(MIMEString);
					wb.setUrl(documentURL);

					// The default viewer size for HTML and XML is 350x275.
					setRendition(wb, needDefaultSize ? new Dimension(350, 275) : renditionSize);
				} else {
					setDefaultRendition(true);
				}
			} else if (MIMEString.startsWith("text/plain") || MIMEString.startsWith("text/rtf")) {

				// Renderer for Text and RTF files.

				if (documentURL == null) {
					defaultRenditionSize = setDefaultRendition(false);
					return;
				}

				JScrollEditorPane jsePane = new JScrollEditorPane();
				jsePane.setEditable(false);
				jsePane.setMIMEString(MIMEString);
				jsePane.setUrl(documentURL);

				// The default viewer size for text and RTF is 270x285.
				setRendition(jsePane, needDefaultSize ? new Dimension(270, 285) : renditionSize);
			} else if (MIMEString.startsWith("application/pdf")) {

				// Renderer for PDF files.

				if (documentURL == null) {
					defaultRenditionSize = setDefaultRendition(false);
					return;
				}

				try {
					// The class lock ensures that only one Viewer is built at a time across all
					// DocumentReference instances. Any exception from the viewer is reported and
					// replaced by the final icon.
					synchronized (Viewer.class) { // Serialize Viewer construction.

						// Use a separate Viewer instance for each rendition
						Viewer viewer = new Viewer();
						viewer.setUrl(documentURL);
						setRendition(
								viewer,
								needDefaultSize ? new Dimension(210, 270) : renditionSize);
					}
				} catch (Exception ex) {
					MessageHandler.error(ex);
					setDefaultRendition(true);
				}
			} else if (MIMEString.startsWith("audio/")) {

				// Renderer for audio files.

				AudioCapturePlayback acp = new AudioCapturePlayback();
				acp.setMIMEString(MIMEString);
				// With a URL, only a Play button is offered. Without one, only a Record button is,
				// so the panel can capture new audio. The default size is 60x60.
				Vector<String> buttons = new Vector<>();
				if (documentURL != null) {
					buttons.add("Play");
					acp.setButtonOrder(buttons);
					acp.setUrl(documentURL);
				} else {
					buttons.add("Record");
					acp.setButtonOrder(buttons);
				}
				setRendition(
						acp,
						needDefaultSize ? new Dimension(60, 60) : renditionSize);
			} else if (MIMEString.startsWith("video/")
					|| MIMEString.startsWith("application/x-shockwave-flash")
					|| MIMEString.startsWith("application/futuresplash")) {

				// Renderer for video files.

				if ("SunOS".equals(System.getProperty("os.name")) && MIMEString.startsWith("video/mpeg")) {
					// video/mpeg on SunOS never gets a player and shows the final icon.
					setDefaultRendition(true);
					return;
				}

				MediaPlayer player = new MediaPlayer();
				player.setMIMEString(MIMEString);
				player.setControlPanelVisible(false);
				// The callback is where the player is finally placed in the panel. Any rendition
				// error it reports is stored, and the final icon is shown instead.
				player.setCallback(new Callback() {
					@Override
					public void executeCallback(Object arg) {
						MediaPlayer myPlay1 = (MediaPlayer) arg;
						renditionErrorMessage = myPlay1.getRenditionErrorMessage();
						if (renditionErrorMessage != null) {
							setDefaultRendition(true);
							return;
						}
						boolean forceControlPanelVisible = false;
						Dimension size = renditionSize;
						// If the player reports no usable preferred size, the control panel is
						// forced visible and sized with a width of at least 100. A control panel
						// of 80x25 gives 100x25.
						if (needDefaultSize) {
							size = myPlay1.getPreferredSize();
							if ((size.width <= 0) || (size.height <= 0)) {
								forceControlPanelVisible = true;
								Dimension dim = myPlay1.getControlPanelComponent().getPreferredSize();
								size = new Dimension(Math.max(100, dim.width), dim.height);
							}
						}
						if (forceControlPanelVisible && !myPlay1.isControlPanelVisible()) {
							myPlay1.setControlPanelVisible(true);
						}
						setRendition(myPlay1, size);
					}
				});
				// Without a URL, the player is shown at once at 320x240. With a URL, it is placed
				// only when its callback fires.
				if (documentURL == null) {
					setRendition(player, new Dimension(320, 240));
				} else {
					player.setUrl(documentURL);
				}
			} else {

				// Default renderer.

				boolean temporary = documentURL == null;
				// For an unrecognised type, the icon is final only when a URL exists. Otherwise it
				// is the temporary one.
				setDefaultRendition(!temporary);
			}
		} else {
			// Unreadable, iconified or errored documents end here with the final icon.
			setDefaultRendition(true);
		}

		// The stored icon size is cleared after a full pass. Early returns that show a temporary
		// icon keep their own size instead.
		defaultRenditionSize = null;
	}

	/**
	 * Re-posts itself to the event thread when called elsewhere, so child changes happen only on
	 * the GUI thread. Each call adds another mouse handler and registers this panel as a property
	 * listener on the component, so later property changes are re-fired from this panel.
	 */
	protected void setRendition(final JComponent component, final Dimension renditionSize) {
		// Ensure rendition added on the GUI thread
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(
					new Runnable() {
						@Override
						public void run() {
							setRendition(component, renditionSize);
						}
					});
			return;
		}

		addOpenDocumentHandler(component);
		component.addPropertyChangeListener(this);
		if ((MIMEString != null) && (component != null)) {
			component.setToolTipText(MIMEString);
		}

		// The old children are removed and the size is set before listeners are told. This way
		// listeners see the new size and the new renditionComponent before the component is added.
		removeAll();
		setSize(renditionSize);

		RenditionEvent e = new RenditionEvent(this, component);
		componentRendered(e);
		add(component, BorderLayout.CENTER);
		validate();
	}

	/**
	 * Returns the size at once; the icon is swapped in on the event thread (at once when called
	 * there, so a rendition set next is not replaced by it, else later). A final icon
	 * gets the file name, tooltip and double-click handler. A temporary one uses the unknown icon
	 * and reports a null rendition component.
	 */
	public Dimension setDefaultRendition(final boolean isFinal) {

		// The icon is built on the calling thread. Only the swap below touches this panel's
		// children.
		DocumentIcon docIcon = new DocumentIcon();
		docIcon.setUrl(documentURL);
		docIcon.setVerticalTextPosition(SwingConstants.BOTTOM);
		docIcon.setHorizontalTextPosition(SwingConstants.CENTER);
		docIcon.setHorizontalAlignment(SwingConstants.CENTER);
		ImageIcon icon = new ImageIcon(getIconFile(isFinal));
		docIcon.setIcon(icon);
		docIcon.setDisabledIcon(icon);
		docIcon.setSize(docIcon.getPreferredSize());
		if (isFinal) {
			String iconText = getIconText();
			docIcon.setText(iconText);
			if (MIMEString != null) {
				docIcon.setToolTipText(MIMEString);
			}
		}

		if (isFinal) {
			addOpenDocumentHandler(docIcon);
		}

		// Captured before the swap changes the size. An unreadable final icon keeps this size so
		// the tiled background fills the old area.
		final Dimension renditionSize = getSize();
		Dimension preferredSize;
		if (isFinal && !canRead && !iconified) {
			// Keep the current size for the "cannot read" background
			preferredSize = renditionSize;
		} else {
			// For example, an icon label whose preferred size is 64x80 returns 69x80. setRendition
			// later compares that value against requested sizes.
			preferredSize = docIcon.getPreferredSize();
			// Add a little horizontal padding
			preferredSize.width += 5;
		}

		final Dimension f_preferredSize = preferredSize;
		Runnable swap =
				new Runnable() {
					@Override
					public void run() {
						// The panel becomes non-opaque so the area around the icon shows what is
						// behind it.
						setOpaque(false);

						removeAll();
						setSize(f_preferredSize);
						RenditionEvent e = new RenditionEvent(DocumentReference.this, (isFinal ? DocumentReference.this : null));
						componentRendered(e);
						// canRead is read when the swap runs, which may be after a later probe has
						// changed it. If the background image resource is not found, the plain
						// icon is used.
						if (canRead) {
							add(docIcon, BorderLayout.CENTER);
						} else {
							String cannotReadBackgroundResourceName = "com/valranix/alliance/component/client/images/cannotreadbg.gif";
							URL cannotReadBackgroundURL = getClass().getClassLoader().getResource(cannotReadBackgroundResourceName);
							if (cannotReadBackgroundURL != null) {
								JImagePanel imagePanel = new JImagePanel(new BorderLayout());
								imagePanel.setOpaque(false);
								imagePanel.add(docIcon, BorderLayout.CENTER);
								imagePanel.setBackgroundImageFill(JImagePanel.TILE);
								imagePanel.setBackgroundImageAlignment(SwingConstants.CENTER);
								imagePanel.setBackgroundImage(cannotReadBackgroundURL);
								add(imagePanel, BorderLayout.CENTER);
							} else {
								add(docIcon, BorderLayout.CENTER);
							}
						}
						validate();
					}
				};
		// Running at once on the event thread keeps the order of child changes. A rendition set
		// right after this call then replaces the icon rather than being replaced by it.
		if (EventQueue.isDispatchThread()) swap.run(); else EventQueue.invokeLater(swap);
		return preferredSize;
	}

	/**
	 * Opening needs two clicks and only works on Windows. Any other OS, or a null os.name, gets an
	 * information message.
	 */
	public void addOpenDocumentHandler(JComponent component) {
		component.addMouseListener(
				new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							String osName = System.getProperty("os.name");
							if ((osName == null) || !osName.startsWith("Windows")) {
								MessageHandler.information(
										"Activation is not currently supported on this platform ("
												+ osName
												+ ").");
								return;
							}

							// The open, the wait and the upload run on a separate thread. The wait
							// cursor is restored in the finally block on every path.
							Thread thread = new Thread(
									new Runnable() {
										URLConnection connection;

										@Override
										public void run() {
											Cursor currentCursor = getCursor();
											try {
												setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

												if (documentURL == null) {
													return;
												}

												List<String> cmd = new ArrayList<>();

												// Act like a browser - fork the local executable opendoc.exe
												cmd.add(AllianceUtility.getLocalAllianceFile("bin", "opendoc.exe"));

												// Arg to the executable is either the URL or a local file spec

												String temporaryFileName = null;
												File temporaryFile = null;

												// Only a MIME string exactly equal to "text/html"
												// passes the URL itself. Every other type, including
												// "text/html" with parameters, goes through a local
												// copy that can be edited and sent back.
												long modifiedTime = 0;
												if ("text/html".equals(MIMEString)) {
													// This special case does not support editing.
													temporaryFileName = documentURL.toExternalForm();
												} else {
													// The copy is marked for deletion at exit, and its
													// timestamp is taken now so edits can be detected
													// after the program ends.
													temporaryFile = AllianceIOUtil.createFile(documentURL);
													if (temporaryFile == null) {
														MessageHandler.information("Could not create temporary file for " + documentURL.toExternalForm());
														return;
													}

													temporaryFile.deleteOnExit();
													modifiedTime = temporaryFile.lastModified();

													temporaryFileName = temporaryFile.getAbsolutePath();
												}
												cmd.add(temporaryFileName);

												// The start time lets the code detect a program that
												// hands the file off and returns within one second.
												long startTime = System.currentTimeMillis();
												ProcessBuilder pb = new ProcessBuilder(cmd);
												java.lang.Process proc = pb.start();
												try {
													// An interrupt while waiting is reported, and the
													// code goes on as if the program had ended.
													proc.waitFor();
												} catch (InterruptedException ex) {
													MessageHandler.error(ex);
												}

												if (temporaryFile != null) {
													// Copy the document back to the URL if it has changed

													long stopTime = System.currentTimeMillis();

													// If the process returned quickly, wait until the file can be
													// renamed to "_<original-name>" and continue with the renamed file.
													if (stopTime - startTime < 1000) {
														// The retry loop repeats every 30 seconds with no
														// limit until the rename succeeds. The rename works
														// as a sign that no other process still holds the
														// file.
														File renamedFile = new File(temporaryFile.getParent(), "_" + temporaryFile.getName());
														while (true) {
															try {
																Thread.sleep(30000); // Wait before retrying the rename.
															} catch (InterruptedException ex) {
																// Ignored
															}
															if (temporaryFile.renameTo(renamedFile)) {
																break;
															}
														}
														temporaryFile = renamedFile;
													}

													// The write-back happens only when the file's
													// modification time differs from the one taken
													// before launch.
													long newModifiedTime = temporaryFile.lastModified();
													if (newModifiedTime != modifiedTime) {
														// HTTP URLs are written with PUT. Other schemes use
														// whatever output the connection offers.
														connection = documentURL.openConnection();
														if (connection instanceof HttpURLConnection) {
															((HttpURLConnection) connection).setRequestMethod("PUT");
														}
														connection.setDoOutput(true);

														FileInputStream fin = null;
														OutputStream os = null;
														try {
															int b;
															os = connection.getOutputStream();
															fin = new FileInputStream(temporaryFile);
															// The file is copied one byte per read call into the
															// connection's output stream.
															while ((b = fin.read()) != -1) {
																os.write(b);
															}
															fin.close();
															os.flush();
														} catch (IOException ex) {
															MessageHandler.warning("Cannot modify this file for the following reason: " + ex.getMessage());
														} finally {
															// This check runs even after a write failure. Any
															// status other than 200 is shown, with the server's
															// reason phrase when it has one.
															if (connection instanceof HttpURLConnection) {
																// Report an unsuccessful response.
																if (getResponseCode((HttpURLConnection) connection) != HttpURLConnection.HTTP_OK) {
																	String responseMessage = getResponseMessage((HttpURLConnection) connection);
																	if ((responseMessage == null) || (responseMessage.length() == 0)) {
																		MessageHandler.warning("Cannot modify this file.");
																	} else {
																		MessageHandler.warning("Cannot modify this file for the following reason:\n" + responseMessage);
																	}
																}
															}

															// Each close is wrapped on its own and its
															// exceptions ignored, so a stream that is still null
															// or already closed does not stop the other cleanup
															// steps.
															try {
																fin.close();
															} catch (Exception ex) {
															}
															try {
																os.close();
															} catch (Exception ex) {
															}
															try {
																((HttpURLConnection) connection).disconnect();
															} catch (Exception ex) {
															}
														} // try -- finally
													} // if
													// The copy, or its renamed file, is deleted whether
													// or not it was uploaded.
													temporaryFile.delete();
												} // if
											} catch (IOException ioex) {
												MessageHandler.error(ioex);
											} finally {
												setCursor(currentCursor);
											}
										} // run
									});
							thread.start();
						} // if
					} // mouseClicked
				});
	}

	// Iconifiable
	@Override
	public void setNormalSize(Dimension normalSize) {
		Dimension oldNormalSize = this.normalSize;
		this.normalSize = normalSize;
		// The Object overload of firePropertyChange is not public, so the event is delivered from
		// the rendition component to its listeners for all properties or for "normalSize".
		if (renditionComponent != null && (oldNormalSize == null || !oldNormalSize.equals(normalSize))) {
			// The event's source is the rendition component. Only plain listeners, or proxies
			// registered for "normalSize", get it. The event is sent only when the value changes,
			// or when it is first set from null.
			PropertyChangeEvent evt = new PropertyChangeEvent(renditionComponent, "normalSize", oldNormalSize, normalSize);
			for (PropertyChangeListener l : renditionComponent.getPropertyChangeListeners()) {
				if (!(l instanceof PropertyChangeListenerProxy) || "normalSize".equals(((PropertyChangeListenerProxy) l).getPropertyName())) {
					l.propertyChange(evt);
				}
			}
		}
	}

	@Override
	public Dimension getNormalSize() {
		return normalSize;
	}

	@Override
	public void setIconified(boolean state) {
		// Setting the same state again changes nothing and fires no event.
		if (state == iconified) {
			// Nothing to do.
			return;
		}

		iconified = state;

		// A local copy is taken because showing the temporary icon on the event thread sets the
		// field to null before the event below is fired.
		JComponent renditionComponent = this.renditionComponent;

		if (documentURL != null) {
			if (iconified) {
				// When iconifying, the current size is saved so restoring can render at it.
				setNormalSize(getSize());
			} else {
				// When restoring, a temporary icon fills the gap until the background pass builds
				// the full viewer.
				setDefaultRendition(false);
			}
		}

		if (renditionComponent != null) {
			// This uses JComponent's public boolean overload. Because this panel listens to the
			// component, the event is also re-fired from this panel.
			renditionComponent.firePropertyChange("iconified", !state, state);
		}

		if (documentURL != null) {
			// A new pass runs in both directions. Iconified, it shows the final icon. Restored, it
			// asks for the saved normal size.
			setRenditionIfReady(normalSize);
		}
	}

	@Override
	public boolean isIconified() {
		return iconified;
	}

	/**
	 * Returns null with no URL. Otherwise it returns the last path segment of the URL's file part,
	 * which includes any query.
	 */
	public String getIconText() {
		String text = null;

		if (documentURL != null) {
			String urlFile = documentURL.getFile();
			text = urlFile;

			// Remove a trailing slash.
			if (text.endsWith("/")) {
				// A single trailing slash is dropped, so "/docs/" becomes "/docs" and then "docs".
				text = text.substring(0, urlFile.length() - 1);
			}

			text = text.substring(text.lastIndexOf('/') + 1);

			// An empty name, as for "/" or an empty file part, falls back to the full URL text.
			if (text.length() == 0) {
				text = documentURL.toExternalForm();
			}
		}

		return text;
	}

	public URL getIconFile(boolean isFinal) {
		URL iconURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/icon_unknown.gif");
		// Temporary icons, and final ones with no MIME type, use the unknown-document image.
		if (!isFinal) {
			return iconURL;
		}

		if (MIMEString == null) {
			return iconURL;
		}

		// The first matching MIME prefix picks the image. Any other type gets "icon_ns.gif".
		String iconFile = null;
		if (MIMEString.startsWith("application/msword")) {
			iconFile = "icon_doc.gif";
		} else if (MIMEString.startsWith("application/msexcel")) {
			iconFile = "icon_xls.gif";
		} else if (MIMEString.startsWith("application/powerpoint")) {
			iconFile = "icon_ppt.gif";
		} else if (MIMEString.startsWith("application/project")) {
			iconFile = "icon_mpp.gif";
		} else if (MIMEString.startsWith("application/schedule")) {
			iconFile = "icon_crl.gif";
		} else if (MIMEString.startsWith("application/outlook")) {
			iconFile = "icon_oft.gif";
		} else if (MIMEString.startsWith("application/zip")
				|| MIMEString.startsWith("application/x-gzip")
				|| MIMEString.startsWith("application/x-compress")
				|| MIMEString.startsWith("application/x-tar")) {
			iconFile = "icon_zip.gif";
		} else if (MIMEString.startsWith("application/pdf")) {
			iconFile = "icon_pdf.gif";
		} else {
			iconFile = "icon_ns.gif";
		}

		iconURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/" + iconFile);
		return iconURL;
	}

	/**
	 * This only has an effect when the rendition is a JScrollPane. Otherwise it is ignored.
	 */
	public void setViewPosition(Point position) {
		if ((renditionComponent != null) && (renditionComponent instanceof JScrollPane)) {
			JScrollPane jsePane = (JScrollPane) renditionComponent;
			jsePane.getViewport().setViewPosition(position);
		}
	}

	/**
	 * Returns the origin when there is no scroll pane or viewport to read from.
	 */
	public Point getViewPosition() {
		JScrollPane jsePane = null;
		if ((renditionComponent != null) && (renditionComponent instanceof JScrollPane)) {
			jsePane = (JScrollPane) renditionComponent;
		}
		if ((jsePane == null) || (jsePane.getViewport() == null)) {
			return new Point(0, 0);
		} else {
			return jsePane.getViewport().getViewPosition();
		}
	}

	/**
	 * An inner panel that paints one image stretched to the panel's current size.
	 */
	public class ImagePanel
		extends JPanel
		implements DocumentReferenceSubcomponent {
		private static final long serialVersionUID = -8433070136340406483L;
		URL documentURL;

		URL url;
		String MIMETypeString;
		Image image;
		Dimension imageSize;

		public ImagePanel() {
			setOpaque(false);
			setLayout(new BorderLayout());
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			if (image != null) {
				Dimension currentSize = getSize();
				// The two axes are scaled on their own, so the aspect ratio is not kept. A 200x100
				// image in a 100x100 panel gives xscale 0.5 and yscale 1.0.
				double xscale = (double) currentSize.width / (double) imageSize.width;
				double yscale = (double) currentSize.height / (double) imageSize.height;
				g2.drawImage(image, AffineTransform.getScaleInstance(xscale, yscale), this);
			}
		}

		public String getMIMEString() {
			return MIMETypeString;
		}

		public void setMIMEString(String MIMETypeString) {
			this.MIMETypeString = MIMETypeString;
		}

		/**
		 * Loads the image and sizes the panel to it. The URL is stored, and "url" is fired, only
		 * if every step succeeds.
		 */
		public void setUrl(URL documentURL) {
			try {
				image = AllianceImageUtil.getImage(documentURL);
				ImageIcon icon = new ImageIcon(image);
				// ImageIcon is used here to read the image's width and height.
				imageSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
				setPreferredSize(imageSize);
				setSize(imageSize);
				validate();
				this.documentURL = documentURL;
				firePropertyChange("url", null, documentURL);
			} catch (Throwable t) {
				// Any failure is only logged at debug level. The panel keeps its empty-layout
				// preferred size, which the caller treats as a failed image.
				MessageHandler.debug(100, t, documentURL.toExternalForm());
			}
		}

		public URL getUrl() {
			return documentURL;
		}

	}

	/**
	 * Listeners are held in the Swing EventListenerList under the RenditionListener key.
	 */
	public void addRenditionListener(RenditionListener l) {
		listenerList.add(RenditionListener.class, l);
	}

	public void removeRenditionListener(RenditionListener l) {
		listenerList.remove(RenditionListener.class, l);
	}

	/**
	 * The rendition component is recorded before listeners run, so getRenditionComponent already
	 * returns it inside their callbacks.
	 */
	public void componentRendered(RenditionEvent e) {
		renditionComponent = (JComponent)e.getRenditionComponent();
		Object[] listeners = listenerList.getListenerList();
		// The list stores class and listener pairs. Walking backwards by two notifies the
		// listeners added last first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == RenditionListener.class) {
				((RenditionListener) listeners[i + 1]).componentRendered(e);
			}
		}
	}

	public JComponent getRenditionComponent() {
		return renditionComponent;
	}

	/**
	 * Events from the rendition component are re-fired under the same name and values, with this
	 * panel as the source.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	/**
	 * Any key is accepted, and a later value replaces an earlier one.
	 */
	public void setPropertyByName(String name, Object value) {
		// name of the property can be any string
		properties.put(name, value);
	}

	/**
	 * Returns the backing map itself, so callers' changes show up in this object.
	 */
	public Map getProperties() {
		return properties;
	}
}
