package com.valranix.alliance.component.client.swing;

import java.beans.PropertyEditor;

/**
 * This interface specifies a component that is editable.
 */
public interface Editable {
	/**
	 *	This method indicates if the component is armed for edit entry.  For example,
	 *  a two-stage click must be completed before edit entry.
	 *	@return boolean the edit armed status of the component.
	 */
	public boolean isArmed();
	
	/**
	 *	This method sets whether the edit entry control is armed
	 *  @param armed a boolean.
	 */
	public void setArmed(boolean armed); 
		
	/**
	 *  Sets whether the component is editable and whether the browser can navigate.
	 *	@param editable a Boolean that determines whether or not the
	 *		text component is editable.
	 */

	public void setEditable(boolean editable); 
	
	/**
	 *  Returns true if the text object is editable.  False otherwise.
	 *	@return boolean the status of the editable attribute of the represented text object.
	 */
	public boolean isEditable();
	
	/**
	 * Set the property editor for editing this control
	 * 
	 * For implementations of Editable that don't use and don't own an editor
	 * then no implmentation is necessary. For controls with edit fields, this
	 * will need to construct an inline editor as an edit preview and then, if successful,
	 * the property editor will be used to assist in completing the actual editing
	 * and assignment to the underlying property. If the inline editing is not successful,
	 * then this property editor will be used in a modal dialog, and then, if successful,
	 * that value will be assigned to the underlying property.
	 * 
	 * @param propertyEditor the property editor to use
	 */
	public void setPropertyEditor(PropertyEditor propertyEditor);
	
}
