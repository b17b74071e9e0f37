package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Define a component that encapsulates the rendering of a click-able annotation
 * type visual component. By itself, an annotation type visual component does
 * not need or know anything about the actual annotation type and parameters
 * used. It is job the job of the implementing client software to encapsulate
 * these annotation concepts when required. Also, the underlying
 * {@link JEditableLabel} is re-queried for most properties.
 * 
 */
@SuppressWarnings("serial")
public class AnnotationTypeComponent extends JPanel {
	static final long serialVersionUID = 853518712947538363L;
	/**
	 * label is null while the JPanel constructor runs, because field initializers run after it.
	 * Overridden setters and getters called from there fall back to the panel's own state, which
	 * is why every use checks for null.
	 */
	JEditableLabel label = new JEditableLabel();
	/**
	 * Created on the first listener registration; every fire below is skipped while it is null.
	 */
	PropertyChangeSupport pcs = null;

	/**
	 * Create an instance of {@link AnnotationTypeComponent}.
	 */
	public AnnotationTypeComponent() {
		setLayout(new BorderLayout());

		// The label's text changes are passed on to this component's listeners as
		// "annotationType", with the same old and new values.
		label.addPropertyChangeListener("text",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if (pcs != null) {
							pcs.firePropertyChange("annotationType",
									evt.getOldValue(), evt.getNewValue());
						}
					}
				});
		add(label);

		// Copy the label's properties onto the panel itself
		super.setBackground(label.getBackground());
		super.setForeground(label.getForeground());
		super.setOpaque(label.isOpaque());
		super.setFont(label.getFont());
	}

	// Override the set/isOpaque and get/setEnabled methods
	// so that they act upon the internal label instead of upon
	// the component itself.

	/**
	 * Sets whether this widget draws its label. If <b>true</b>, the label is
	 * opaque - it draws the background color provided by the label; otherwise it
	 * doesn't. You can investigate this value using isOpaque(), just like a
	 * JLabel.
	 * 
	 * @param opaque
	 *            true is opaque
	 */
	@Override
	public void setOpaque(boolean opaque) {
		// Read before the change. isOpaque() answers from the label, so this is the label's
		// previous state.
		boolean oldOpaque = isOpaque();
		super.setOpaque(opaque);

		if (label != null) {
			label.setOpaque(opaque);
		}

		if (pcs != null) {
			pcs.firePropertyChange("opaque", oldOpaque, opaque);
		}
	}

	/**
	 * Returns true if the label is completely opaque. The results are undefined
	 * if the label is only partially opaque.
	 * 
	 * @return true if the label is completely opaque
	 */
	@Override
	public boolean isOpaque() {
		// Once the label exists, its state is reported rather than the panel's.
		return label != null ? label.isOpaque() : super.isOpaque();
	}

	/**
	 * Enables (or disables) this component.
	 * 
	 * @param enabled
	 *            true enables the component, false disables the component
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Both the panel and the label are updated, and isEnabled() then answers from the label.
		// No event is fired here.
		super.setEnabled(enabled);

		if (label != null) {
			label.setEnabled(enabled);
		}
	}

	/**
	 * Is this component able to be changed by input from the user?
	 * 
	 * @return true if the component is enabled
	 */
	@Override
	public boolean isEnabled() {
		return label != null ? label.isEnabled() : super.isEnabled();
	}

	/**
	 * Registers the text to display in a tool tip. The text displays when the
	 * cursor lingers over the component.
	 * 
	 * @param text
	 *            the string to display; if the text is null, the tool tip is
	 *            turned off for this component
	 */
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);

		if (label != null) {
			label.setToolTipText(text);
		}
	}

	/**
	 * Returns the tooltip string that has been set with setToolTipText
	 * 
	 * @return The text of the tool tip.
	 */
	@Override
	public String getToolTipText() {
		return label != null ? label.getToolTipText() : super.getToolTipText();
	}

	// For the rest, just forward them to the label

	/**
	 * Sets the background color of this component.
	 * 
	 * @param color
	 *            the desired background Color
	 */
	@Override
	public void setBackground(Color color) {
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
		Color oldColor = getBackground();
		super.setBackground(color);

		if (label != null) {
			label.setBackground(color);
		}

		if (pcs != null) {
			pcs.firePropertyChange("background", oldColor, color);
		}
	}

	/**
	 * Gets the background color of this component.
	 * 
	 * @return this component's background color; if this component does not
	 *         have a background color, the background color of its parent is
	 *         returned
	 */
	@Override
	public Color getBackground() {
		return label != null ? label.getBackground() : super.getBackground();
	}

	/**
	 * Sets the foreground color of this component.
	 * 
	 * @param color
	 *            the desired foreground color. See java.awt.Color for more
	 *            information about a color. There are convenient constants
	 *            defined in java.awt.color. See Color.BLACK, WHITE, RED, GREEN,
	 *            BLUE, YELLOW, GRAY and others
	 */
	@Override
	public void setForeground(Color color) {
		Color oldColor = getForeground();
		super.setForeground(color);

		if (label != null) {
			label.setForeground(color);
		}

		if (pcs != null) {
			pcs.firePropertyChange("foreground", oldColor, color);
		}
	}

	/**
	 * Gets the foreground color of this component.
	 * 
	 * @return this component's foreground color; if this component does not have
	 *         a foreground color, the foreground color of its parent is
	 *         returned
	 */
	@Override
	public Color getForeground() {
		return label != null ? label.getForeground() : super.getForeground();
	}

	/**
	 * Set the font used for the determining the string and icon position inside
	 * the label
	 * 
	 * @param font
	 *            to use
	 */
	@Override
	public void setFont(Font font) {
		Font oldFont = getFont();
		super.setFont(font);

		if (label != null) {
			label.setFont(font);
		}

		if (pcs != null) {
			pcs.firePropertyChange("font", oldFont, font);
		}
	}

	/**
	 * Get the font used to determine the string and icon position inside the
	 * label
	 * 
	 * @return this component's font; if a font has not been set for this
	 *         component, the font of its parent is returned
	 */
	@Override
	public Font getFont() {
		return label != null ? label.getFont() : super.getFont();
	}

	/**
	 * Set the horizontal alignment of label text and/or icon within its
	 * bounding rectangle
	 * 
	 * @param alignment
	 *            the alignment value
	 */
	public void setHorizontalAlignment(int alignment) {
		// Does nothing while label is null; the value is not kept on the panel.
		if (label != null) {
			int oldAlignment = getHorizontalAlignment();
			label.setHorizontalAlignment(alignment);

			if (pcs != null) {
				pcs.firePropertyChange("horizontalAlignment", oldAlignment,
						alignment);
			}
		}
	}

	/**
	 * Get the horizontal alignment of the label's contents
	 * 
	 * @return horizontal alignment
	 */
	public int getHorizontalAlignment() {
		// RIGHT is returned only before the label exists.
		return label != null ? label.getHorizontalAlignment()
				: SwingConstants.RIGHT;
	}

	/**
	 * Set the vertical alignment of the label's contents along the Y axis.
	 * 
	 * @param alignment
	 *            the alignment value
	 */
	public void setVerticalAlignment(int alignment) {
		if (label != null) {
			int oldAlignment = getVerticalAlignment();
			label.setVerticalAlignment(alignment);

			if (pcs != null) {
				pcs.firePropertyChange("verticalAlignment", oldAlignment,
						alignment);
			}
		}
	}

	/**
	 * Get the vertical alignment of the label's contents
	 * 
	 * @return vertical alignment
	 */
	public int getVerticalAlignment() {
		return label != null ? label.getVerticalAlignment()
				: SwingConstants.RIGHT;
	}

	/**
	 * Set the horizontal position of the label text, relative to its image.
	 * 
	 * @param position
	 *            the horizontal text position value
	 */
	public void setHorizontalTextPosition(int position) {
		if (label != null) {
			int oldPosition = label.getHorizontalTextPosition();
			label.setHorizontalTextPosition(position);

			if (pcs != null) {
				pcs.firePropertyChange("horizontalTextPosition", oldPosition,
						position);
			}
		}
	}

	/**
	 * Get the horizontal text position
	 * 
	 * @return horizontal text position
	 */
	public int getHorizontalTextPosition() {
		return label != null ? label.getHorizontalTextPosition()
				: SwingConstants.CENTER;
	}

	/**
	 * Set the vertical position of the label text, relative to its image.
	 * 
	 * @param position
	 *            The vertical text position value; one of the following
	 *            constants: TOP, CENTER, or BOTTOM
	 */
	public void setVerticalTextPosition(int position) {
		if (label != null) {
			int oldPosition = label.getVerticalTextPosition();
			label.setVerticalTextPosition(position);

			if (pcs != null) {
				pcs.firePropertyChange("verticalTextPosition", oldPosition,
						position);
			}
		}
	}

	/**
	 * Get the vertical text position
	 * 
	 * @return vertical text position
	 */
	public int getVerticalTextPosition() {
		return label != null ? label.getVerticalTextPosition()
				: SwingConstants.CENTER;
	}

	/**
	 * Sets the icon that is used when the component is <b>not</b> in a
	 * disabled state.
	 * 
	 * @param icon
	 *            the icon to use
	 */
	public void setIcon(Icon icon) {
		if (label != null) {
			Icon oldIcon = label.getIcon();
			label.setIcon(icon);

			if (pcs != null) {
				pcs.firePropertyChange("icon", oldIcon, icon);
			}
		}
	}

	/**
	 * Get the icon displayed.
	 * 
	 * @return the icon that is displayed
	 */
	public Icon getIcon() {
		return label != null ? label.getIcon() : null;
	}

	/**
	 * Sets the icon to be used when the component is disabled
	 * 
	 * @param icon
	 *            the icon to use
	 */
	public void setDisabledIcon(Icon icon) {
		if (label != null) {
			Icon oldIcon = label.getDisabledIcon();
			label.setDisabledIcon(icon);

			if (pcs != null) {
				pcs.firePropertyChange("disabledIcon", oldIcon, icon);
			}
		}
	}

	/**
	 * Get the icon to be used when the component is disabled
	 * 
	 * @return the icon displayed when this component is disabled
	 */
	public Icon getDisabledIcon() {
		return label != null ? label.getDisabledIcon() : null;
	}

	// End methods that forward to label

	/**
	 * Sets the annotation type for this widget.
	 * 
	 * @param text
	 *            This annotation type
	 */
	public void setAnnotationType(String text) {
		if (label != null) {
			// Setting the text fires the label's "text" change, which reaches listeners here as
			// "annotationType".
			label.setText(text);
		}
	}

	/**
	 * Returns the underlying label used when displaying this annotation type.
	 * 
	 * @return this widget's underlying label
	 */
	public JEditableLabel getLabel() {
		return label;
	}

	/**
	 * Returns the annotation type for this widget.
	 * 
	 * @return This annotation type
	 */
	public String getAnnotationType() {
		return label != null ? label.getText() : null;
	}

	/**
	 * Add a property change listener for all properties.
	 * 
	 * @param listener
	 *            a PropertyListener
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners are kept in this class's own support rather than the component's, so they
		// receive only the events fired explicitly here. Changes such as enabled or toolTipText
		// are not reported to them.
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Add a property change listener for a specific property.
	 * 
	 * @param propName
	 *            the name of the property to listen to
	 * @param listener
	 *            a PropertyListener
	 */
	@Override
	public void addPropertyChangeListener(String propName,
			PropertyChangeListener listener) {
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		pcs.addPropertyChangeListener(propName, listener);
	}

	/**
	 * Remove a property change listener registered for all properties.
	 * 
	 * @param listener
	 *            a PropertyListener
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Removing before any listener was added does nothing.
		if (pcs == null) {
			return;
		}
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Remove a property change listener for a specific property.
	 * 
	 * @param propName
	 *            the name of the property listened to
	 * @param listener
	 *            a PropertyListener
	 */
	@Override
	public void removePropertyChangeListener(String propName,
			PropertyChangeListener listener) {
		if (pcs == null) {
			return;
		}
		pcs.removePropertyChangeListener(propName, listener);
	}
}
