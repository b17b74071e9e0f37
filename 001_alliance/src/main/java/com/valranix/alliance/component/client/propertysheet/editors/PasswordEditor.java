package com.valranix.alliance.component.client.propertysheet.editors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JPasswordField;

/**
 * Edits a String password in a password field, so the text is never shown; the table takes the
 * field's text when the edit ends.
 */
public class PasswordEditor extends PropertyEditorSupport
{
	public PasswordEditor()
	{
	}

	@Override
	public boolean supportsCustomEditor()
	{
		return true;
	}

	/**
	 * A new field holding the current password each time.
	 */
	@Override
	public Component getCustomEditor()
	{
		Object value = getValue();
		return new JPasswordField(value == null ? "" : value.toString());
	}

	/**
	 * Also for a null password, which PropertyEditorSupport would refuse.
	 */
	@Override
	public void setAsText(String s)
	{
		setValue(s);
	}
}
