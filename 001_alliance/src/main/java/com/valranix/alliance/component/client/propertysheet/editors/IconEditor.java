package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.transferable.AllianceGFToolPaletteDTListener;
import com.valranix.alliance.component.client.workflow.IconPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Title:        IconEditor.java 
 * Description:  ImageIcon property editor
 * 
 * The icon for the node here
 * is a URL provided by the specifier.  
 * A specifier that is not a valid URL
 * is treated as a local file path.
 *
 */
public class IconEditor extends Panel implements PropertyEditor, IconPanel {
	/** nominal icon width */
	public static final int ICON_WIDTH = 32;
	/** nominal icon height */
	public static final int ICON_HEIGHT = 32;

	/** parent Frame to use, or null for one not yet found */
	protected Frame frame;
	/** icon value */
	protected ImageIcon icon;
	/** scaled icon value */
	protected ImageIcon scaledIcon;
	/** file specifier for icon */
	protected String specifier;
	/** PropertyChangeSupport object */
	protected PropertyChangeSupport support;
	/** Widget layout */
	BorderLayout borderLayout1 = new BorderLayout();
	/** Widget layout */
	JPanel selectPanel = new JPanel();
	/** Widget layout */
	JTextField SpecField = new JTextField();
	/** Widget layout */
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/** Widget layout */
	JButton ChoseFileButton = new JButton();
	/** Widget layout */
	JTextArea jTextArea1 = new JTextArea();
	/** Widget layout */
	JButton clearButton = new JButton();
	/** Widget layout */
	JLabel iconLabel = new JLabel();

	/**
	 * constructor
	 */
	public IconEditor() {
		// Listener support is created lazily by addPropertyChangeListener; until then
		// firePropertyChange does nothing.
		super();

		frame = null;

		// The icon starts as an empty ImageIcon rather than null, so a first setIcon(null) is not
		// skipped as a no-op and still shows the placeholder.
		icon = new ImageIcon();
		scaledIcon = null;
		support = null;

		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Initialize GUI display
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		SpecField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SpecField_actionPerformed(e);
			}
		});

		selectPanel.setLayout(gridBagLayout1);
		ChoseFileButton.setText("Chose file ...");
		ChoseFileButton.setToolTipText("Select an image file from the file system for the icon.");
		ChoseFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChoseFileButton_actionPerformed(e);
			}
		});

		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jTextArea1.setBackground(selectPanel.getBackground());
		jTextArea1.setText("Enter the World Wide Web location (URL) or specify a local file containing an image:");
		jTextArea1.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		clearButton.setText("Clear");
		clearButton.setToolTipText("Removes the current icon.");
		clearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearButton_actionPerformed(e);
			}
		});
		iconLabel.setText("No Icon");
		// Placeholder shown while there is no icon; if the resource is missing, a blank 32 x 32
		// transparent image keeps the label the same size.
		java.net.URL imageURL = this.getClass().getClassLoader().getResource(
				"com/valranix/alliance/component/client/workflow/images/icon_question-32x32.gif");
		Icon icon;
		if (imageURL != null) {
			icon = new ImageIcon(imageURL);
		} else {
			icon = new ImageIcon(new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB));
		}
		iconLabel.setIcon(icon);

		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		iconLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		iconLabel.setPreferredSize(new java.awt.Dimension(80, 80));
		iconLabel.setSize(new Dimension(80, 80));
		// Row 0 holds the preview in column 0 and the prompt spanning columns 1 and 2; row 1 holds
		// Clear, the specifier field and the file button. Only the field and the prompt take extra
		// width.
		selectPanel
				.add(SpecField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		selectPanel.add(ChoseFileButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		selectPanel.add(clearButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		selectPanel.add(jTextArea1, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		selectPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(selectPanel, BorderLayout.CENTER);

		selectPanel.validate();
		validate();
		repaint();		

		// Drops onto the preview label go to the listener, which gets this editor as its
		// IconPanel; the drop target advertises copy only.
		DropTargetListener dtListener = new AllianceGFToolPaletteDTListener(this);
		new DropTarget(iconLabel, DnDConstants.ACTION_COPY, dtListener, true);
	}

	/**
	 * Load the icon named in the specifier field.
	 */
	void SpecField_actionPerformed(ActionEvent e) {
		// Pressing Enter loads whatever text the field holds; empty text clears the icon.
		String sval = SpecField.getText();
		changeIcon(sval);
	}

	/**
	 * This is here mostly to instill class cast exceptions at
	 * the calling sites instead of in any bean implementation that
	 * tries to cast an ImageIcon from a node.
	 *
	 * @param obj Object
	 */
	public void setValue(Object obj) {
		// Anything other than an ImageIcon or null throws ClassCastException here; null clears the
		// icon.
		ImageIcon newIcon = (ImageIcon) obj;
		setIcon(newIcon);
	}

	/**
	 * Return preferred initial size for customization panel.
	 *
	 * @return Dimension
	 */
	public Dimension getPreferredSize() {
		return new Dimension(600, 140);
	}

	/**
	 * Save URL spec supplied as new icon.
	 *
	 * @param s URL of new icon
	 */
	public void setAsText(String s) throws IllegalArgumentException {
		changeIcon(s);
	}

	/**
	 * Return icon specifier for embedding in generated Java code.
	 *
	 * @return String
	 */
	public String getJavaInitializationString() {
		// Wraps the icon description, which for a URL-loaded icon is the URL's external form, as a
		// quoted string literal; an icon without a description gives an empty ImageIcon and no icon
		// gives null.
		if (icon == null) {
			return "null";
		}
		String desc = icon.getDescription();
		if (desc == null) {
			return "new javax.swing.ImageIcon()";
		}
		String literal = desc.replace("\\", "\\\\").replace("\"", "\\\"");
		return "new javax.swing.ImageIcon(\"" + literal + "\")";
	}

	/**
	 * Get the icon.
	 * 
	 * @return the icon.
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Set the icon.
	 * @param icon the new icon.
	 */
	public void setIcon(ImageIcon icon) {
		// Both checks skip the update and the change event. ImageIcon does not override equals, so
		// only the same instance counts as unchanged; reloading the same URL gives a new instance
		// and fires again.
		if ((icon == null && this.icon == null)) {
			return;
		}
		if (this.icon != null && this.icon.equals(icon)) {
			return;
		}

		// scaleIcon measures against the label's current size, which may still be zero before the
		// first layout; fixing it at 80 x 80 keeps the scale stable.
		iconLabel.setSize(new Dimension(80, 80));
		// The field holds null when cleared; only the local variable is swapped for the
		// placeholder below, so getValue and getAsText still report no icon.
		this.icon = icon;
		String unscaledSize;
		if (icon == null) {
			java.net.URL imageURL = this.getClass().getClassLoader().getResource(
					"com/valranix/alliance/component/client/workflow/images/icon_question-32x32.gif");
			if (imageURL != null) {
				icon = new ImageIcon(imageURL);
			} else {
				icon = new ImageIcon(new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB));
			}

			iconLabel.setIcon(icon);
			iconLabel.setText("No Icon");
			specifier = null;
			SpecField.setText(specifier);
		} else {
			Icon scaledIcon = scaleIcon(icon);
			iconLabel.setIcon(scaledIcon);
			// The caption shows the original size, not the scaled one.
			unscaledSize = icon.getIconWidth() + " x " + icon.getIconHeight();
			iconLabel.setText(unscaledSize);
			// The specifier comes from the icon description, so the field shows the loaded URL
			// rather than the text that was typed.
			specifier = this.icon.getDescription();
			SpecField.setText(specifier);
		}
		selectPanel.validate();
		validate();
		repaint();		

		firePropertyChange();
	}

	/**
	 * Scale an image icon down to fit the icon label above its text.
	 *
	 * @param icon the icon to scale
	 * @return the scaled icon, or the given icon if no scaling is needed
	 */
	public Icon scaleIcon(Icon icon) {
		// Shrinks only, never enlarges: the scale starts at 1 and can only drop, and each side
		// keeps at least 1 pixel. Both sides use the same factor, so the aspect ratio holds.
		// Example: an 80 x 80 label with text height 16 and gap 4 leaves 80 x 60; a 120 x 90 image
		// gets min(60/90, 80/120) = 0.667 and becomes 80 x 60.
		float initialIconWidth  = 0, initialIconHeight = 0;
		Rectangle viewR = new Rectangle(iconLabel.getSize());
		FontMetrics fm = iconLabel.getFontMetrics(iconLabel.getFont());
		int textHeight = fm.getHeight();
		int iconGap = iconLabel.getIconTextGap();

		Icon scaledIcon = icon;
		// Icons that are not ImageIcons are returned unchanged, since only an ImageIcon gives an
		// Image to scale.
		if (icon != null && (icon instanceof ImageIcon)) {
			// if we don't have an icon width to start with, 
			// we will use the actual image width for scaling.
			if (initialIconWidth == 0) {
				initialIconWidth = icon.getIconWidth();
			}
			if (initialIconHeight == 0) {
				initialIconHeight = icon.getIconHeight();
			}
			double viewWidth = viewR.getWidth();
			// Room for the image is the label height less the caption line and the gap between
			// them.
			double viewHeight = viewR.getHeight() - textHeight - iconGap;

			float iconHeight = (initialIconHeight != 0) ? initialIconHeight : icon.getIconHeight();
			float iconWidth = (initialIconWidth != 0) ? initialIconWidth : icon.getIconWidth();
			float scale = 1.0f;
			if (iconHeight > viewHeight) {
				scale = (float) Math.min(scale, viewHeight / iconHeight);
			}
			if (iconWidth > viewWidth) {
				scale = (float) Math.min(scale, viewWidth / iconWidth);
			}
			if (scale != 1.0) {
				Image image = ((ImageIcon) icon).getImage();
				int scaledWidth = Math.max((int) (iconWidth * scale), 1);
				int scaledHeight = Math.max((int) (iconHeight * scale), 1);
				scaledIcon = new ImageIcon(image.getScaledInstance(scaledWidth, scaledHeight, 0));
			}
		}

		return scaledIcon;
	}

	/**
	 * Change the icon image.
	 *
	 * @param URLSpecString String
	 */
	protected void changeIcon(String URLSpecString) {
		// URLSpecString must not be null; empty text clears the icon. A load failure shows an
		// error dialog and leaves the current icon in place.
		Cursor saveCursor = getCursor();

		try {
			ImageIcon newIcon = null;

			if (!URLSpecString.equals("")) {
				// A '|' is read as ':', so file:/C|/img.gif becomes file:/C:/img.gif.
				String URLspec = URLSpecString.replace('|', ':');
				URL url;
				try {
					url = new URL(URLspec);
				} catch (java.net.MalformedURLException ex2) {
					// Text that is not a URL is taken as a file path: images/a.gif becomes
					// file:/images/a.gif and /tmp/a.gif becomes file:/tmp/a.gif.
					url = new URL("file:" + (URLspec.startsWith("/") ? "" : "/") + URLspec);
				}
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// make sure the location can be read before loading the image
				InputStream is = url.openStream();
				is.close();
				// Reaching here means the stream opened, since ImageIcon does not report a failed
				// load by exception.
				newIcon = new ImageIcon(url);
			}
			setIcon(newIcon);			
			// The saved cursor is restored on every path, including both error branches below.
			setCursor(saveCursor);
		} catch (MalformedURLException ex) {
			setCursor(saveCursor);
			// The nearest enclosing Frame is found once and cached; if there is none, frame stays
			// null and the dialog has no owner.
			if (frame == null) {
				Component parent;
				for (parent = getParent(); parent != null; parent = parent.getParent()) {
					if (parent instanceof Frame) {
						break;
					}
				}
				frame = (Frame) parent;
			}
			JOptionPane.showMessageDialog(frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE, null);
		} catch (IOException ex) {
			setCursor(saveCursor);
			if (frame == null) {
				Component parent;
				for (parent = getParent(); parent != null; parent = parent.getParent()) {
					if (parent instanceof Frame) {
						break;
					}
				}
				frame = (Frame) parent;
			}
			JOptionPane.showMessageDialog(frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE, null);
		}
	}

	/**
	 * Return the current icon.
	 */
	public Object getValue() {
		return icon;
	}

	/**
	 * Specify whether target panel can be painted.
	 *
	 * @return boolean
	 */
	public boolean isPaintable() {
		return false;
	}

	/**
	 * Does nothing; the editor is not paintable.
	 */
	public void paintValue(Graphics g, Rectangle rectangle) {
	}

	/**
	 * Get current icon specification.
	 *
	 * @return String
	 */
	public String getAsText() {
		if (icon != null) {
			return icon.getDescription();
		} else {
			return "none";
		}
	}

	/**
	 * getTags
	 */
	public String[] getTags() {
		return null;
	}

	/**
	 * Return reference to integrated property sheet.    
	 *
	 * @return Component
	 */
	public Component getCustomEditor() {
		return this;
	}

	/**
	 * Specify whether property sheet is integrated with editor.    
	 *
	 * @return boolean
	 */
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * Register a listener for value changes.
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertychangelistener) {
		if (support == null) {
			support = new PropertyChangeSupport(this);
		}
		support.addPropertyChangeListener(propertychangelistener);
	}

	/**
	 * Unregister a listener for value changes.
	 */
	public void removePropertyChangeListener(PropertyChangeListener propertychangelistener) {
		if (support != null) {
			support.removePropertyChangeListener(propertychangelistener);
		}
	}

	/**
	 * Propagate change in value to subscribers.
	 */
	public void firePropertyChange() {
		if (support != null) {
			// The event carries no name or values, so listeners must call getValue to learn the
			// new icon; PropertyChangeSupport still delivers it because both values are null.
			support.firePropertyChange(null, null, null);
		}
	}

	/**
	 * Display file selection dialog.
	 */
	void ChoseFileButton_actionPerformed(ActionEvent e) {
		String dname = null;
		String fname = null;
		try {
			if (frame == null) {
				frame = (Frame) SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Frame"), this);
			}
			FileDialog fd = new FileDialog(frame, "Select Image File", FileDialog.LOAD);
			fd.setVisible(true);
			dname = fd.getDirectory();
			fname = fd.getFile();
			// A cancelled dialog returns no file name and leaves the icon as it is.
			if (fname == null) {
				return;
			}
			
			// The chosen path is turned into a file: URL so changeIcon takes the URL branch.
			String newSpecifier = new File(dname + fname).toURL().toExternalForm();
			changeIcon(newSpecifier);
		} catch (ClassNotFoundException ex) {
			// On failure the raw path is left in the field, where Enter retries the load.
			SpecField.setText(dname + fname);
		} catch (MalformedURLException ex) {
			SpecField.setText(dname + fname);
		}
	}

	/**
	 * Remove the current icon.
	 */
	void clearButton_actionPerformed(ActionEvent e) {
		setIcon(null);
	}

}
