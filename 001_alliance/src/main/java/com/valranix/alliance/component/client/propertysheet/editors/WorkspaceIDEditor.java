/*
 * Edits a workspace ID property through the inherited workspace chooser panel, built in
 * OPEN_Workspace mode and returned as the custom editor component. setValue stores returnValue
 * without an event. Every getValue first checks whether the chooser result is OPEN_Workspace. If
 * so, it asks the workspace server for the ID of the chosen workspace name, and stores it and
 * fires a change when it differs. showCustomEditorDialog runs a WorkspaceChooser on this panel and
 * converts its status. Setting the value as text and getting a Java initialization string are
 * unsupported.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.CustomPropertyEditor;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.swing.WorkspaceChooserPanel;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;
import java.rmi.RemoteException;

public class WorkspaceIDEditor extends WorkspaceChooserPanel implements PropertyEditor, CustomPropertyEditor {

	static final long serialVersionUID = -1362811576583745498L;

	private Object returnValue = null;

	public WorkspaceIDEditor() {
		super(OPEN_Workspace);
	}

	protected void updateWorkspaceID() {
		// Take over the chosen workspace only when the chooser was accepted.
		if(getResult() == OPEN_Workspace) {
			try {
				// This remote lookup runs on each qualifying getValue. A RemoteException is
				// reported through MessageHandler and leaves returnValue unchanged.
				Object newValue = getWorkspaceServer().getWorkspaceIDByName(getWorkspaceName());
				if (!newValue.equals(returnValue)) {
					returnValue = newValue;
					firePropertyChange(null, null, null);
				}
			} catch(RemoteException ex) {
				MessageHandler.error(ex);
			}
		}
	}

	public void setValue(Object obj){
		returnValue = obj;
	}

	public void setAsText(String s) throws IllegalArgumentException {
		throw new UnsupportedOperationException(s);
	}

	public String getJavaInitializationString(){
		throw new UnsupportedOperationException();
	}

	public synchronized Object getValue() {
		updateWorkspaceID();
		return returnValue;
	}

	public boolean isPaintable() {
		return false;
	}

	public void paintValue(Graphics g, Rectangle rectangle) {
	}

	public String getAsText() {
		Object value = getValue();
		return (value == null) ? "null" : value.toString();
	}

	public String[] getTags() {
		return null;
	}

	public Component getCustomEditor() {
		return this;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public boolean supportsCustomEditorDialog() {
		return true;
	}

	/**
	 * Status 0 becomes 1; OPEN_Workspace refreshes the ID and becomes 0; any other status becomes
	 * -1.
	 */
	public int showCustomEditorDialog(final Component parent, String title) {
		final WorkspaceChooser wc = new WorkspaceChooser(parent, title, OPEN_Workspace);
		int rstatus = wc.showDialog(this);
		// Map the chooser result onto the editor's dialog result.
		if(rstatus == 0) {
			return 1;
		} else if(rstatus == OPEN_Workspace) {
			updateWorkspaceID();
			return 0;
		} else {
			return -1;
		}
	}
}
