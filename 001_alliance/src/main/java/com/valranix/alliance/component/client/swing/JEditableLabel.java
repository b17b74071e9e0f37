package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.client.swing.plaf.BasicLabelUI;

import java.beans.PropertyEditor;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label whose text can be edited as a property value through the
 * Editable interface.
 */
public class JEditableLabel extends JLabel implements Editable
{
	/**
	 * The serial version identifier for this class.
	 */
	static final long serialVersionUID = 1239954383910104201L;

	///////////////////////////////////////////////////////////////////////////////
	// Instance Variables
	///////////////////////////////////////////////////////////////////////////////

	/** Support for editing the label's text as a property value. */
	private final EditableSupport editableSupport =
		new EditableSupport(this) {
			/** Set the property value. */
			protected void setPropertyValue(Object value) {
				// A null value clears the text. Any other value is shown through its toString.
				JEditableLabel.this.setText(value == null ? null : value.toString());
			}

			/** Get the property value. */
			protected Object getPropertyValue() {
				return JEditableLabel.this.getText();
			}

			/** Get the type of the value the property is capable of expressing. */
			protected Class getPropertyType() {
				// Return the type of the object value or String
				Object propertyValue = getPropertyValue();
				// The type follows the current text, so a null text still reports String.
				return (propertyValue == null) ? String.class : propertyValue.getClass();
			}
		};
	private boolean wordWrap = false;

	/** Create a new label with the specified text, icon and alignment. */
	public JEditableLabel(String text, Icon icon, int horizontalAlignment) {
		// Remember the text.
		setText(text);

		// Remember the icon.
		setIcon(icon);

		// Remember the alignment.
		setHorizontalAlignment(horizontalAlignment);

		// Use the custom BasicLabelUI.
		setUI(new BasicLabelUI());

		// Text label should be positioned on the left.
		setAlignmentX(LEFT_ALIGNMENT);
	}

	/** Create a new label with the given text and alignment. */
	public JEditableLabel(String text, int horizontalAlignment) {
		// Each convenience constructor delegates here so the custom UI and left alignment are
		// always set.
		this(text, null, horizontalAlignment);
	}

	/** Create a new label with the given text, leading aligned. */
	public JEditableLabel(String text) {
		this(text, null, LEADING);
	}

	/** Create a new label with the icon and alignment. */
	public JEditableLabel(Icon image, int horizontalAlignment) {
	  this(null, image, horizontalAlignment);
	}

	/** Create a new label with the icon, center aligned. */
	public JEditableLabel(Icon image) {
		this(null, image, CENTER);
	}

	/** Create an empty label, leading aligned. */
	public JEditableLabel() {
		// An empty label starts with empty text, not null.
		this("", null, LEADING);
	}

	/** Set whether label text word wraps or not. */
	public void setWordWrap(boolean wordWrap) {
		// The old value is taken before assignment. A boolean property change fires only when the
		// old and new values differ.
		boolean oldWordWrap = this.wordWrap;
		this.wordWrap = wordWrap;

		// Notify property listeners that the property has changed.
		firePropertyChange("wordWrap", oldWordWrap, wordWrap);
	}

	/** Return whether label text is word wrapped or not. */
	public boolean getWordWrap() {
		return wordWrap;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Implementation of the Editable interface.
	///////////////////////////////////////////////////////////////////////////////

	/** Set whether this component is editable. */
	public void setEditable(boolean editable) {
		// The old state is read from the support before it changes, so listeners see the true
		// transition.
		boolean oldEditable = editableSupport.isEditable();
		editableSupport.setEditable(editable);
		firePropertyChange("editable", oldEditable, editable);
	}

	/** Return whether this component is editable. */
	public boolean isEditable() {
		return editableSupport.isEditable();
	}

	/** Mark this property component as armed or not. */
	public void setArmed(boolean armed) {
		// Unlike editable, a change to armed fires no property change event.
		editableSupport.setArmed(armed);
	}

	/** Check whether this property component is armed. */
	public boolean isArmed() {
		return editableSupport.isArmed();
	}

	/** Set a property editor for this component to manage display or editing. */
	public void setPropertyEditor(PropertyEditor propertyEditor) {
		// The editor is held by the support object; this label keeps no reference of its own.
		editableSupport.setPropertyEditor(propertyEditor);
	}
}
