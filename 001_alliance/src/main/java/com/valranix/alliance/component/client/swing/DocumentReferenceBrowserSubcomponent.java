package com.valranix.alliance.component.client.swing;

/**
 * This interface specifies the service that must be provided by an embeddable document browser.
 */
public interface DocumentReferenceBrowserSubcomponent extends DocumentReferenceSubcomponent {

	/**
	 *	This method indicates if the control panel is visible or not.
	 *	@return boolean the boolean status of the control panel.
	 */
	public boolean isControlPanelVisible();
	
	/**
	 *  This method sets if a control panel is visible for displaying browser information. 
	 *	@param controlPanelVisible a boolean value that indicates the visibility of the
	 *		browser status panel.
	 */
	public void setControlPanelVisible(boolean controlPanelVisible);
	
	/**
	 *  Returns true if the MIMETypeString is supported by the browser.
	 *	@param MIMETypeString a String that represents the document type to test.
	 *	@return true if the MIMETypeString is supported by the browser;
	 *			otherwise false.
	 */
	public boolean isMIMETypeSupported(String MIMETypeString);
	
	/**
	 *  Sets whether or not a status bar is visible.
	 *	@param statusBarVisible a bolean value that indicates the visibility of the
	 *		browser status panel.
	 */
	public void setStatusBarVisible(boolean statusBarVisible);
	
	/**
	 *  Returns true if the status bar is visible.
	 *	@return boolean the status of the status bar.
	 */
	public boolean isStatusBarVisible();
	
	/**
	 *  Enables hyperlink navigation in the browser if set to false.
	 *	@param editable a Boolean that determines whether or not the
	 *		browser is editable.
	 *		If true, links are not followed, and the browser allows
	 *		you to edit.  If false, you can only navigate hyperlinks.
	 */
	public void setEditable(boolean editable);
	
	/**
	 *  Returns true if the text inside the browser is editable.
	 *	@return boolean the status of the editable attribute of the browser.
	 */
	public boolean isEditable();

}
