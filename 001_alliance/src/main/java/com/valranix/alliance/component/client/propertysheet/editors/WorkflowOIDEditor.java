/*
 * Edits a workflow OID property through the inherited workflow chooser panel, which also serves as
 * the custom editor component. The value is kept in returnValue. setValue stores it without firing
 * an event. Every getValue, and so getAsText, first takes over the chooser's OID when the chooser
 * result is CHOOSE_Workflow. showCustomEditorDialog runs a WorkflowChooser on this panel and
 * converts its status. Setting the value as text and getting a Java initialization string throw
 * UnsupportedOperationException.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.CustomPropertyEditor;
import com.valranix.alliance.component.client.workflow.WorkflowChooser;
import com.valranix.alliance.component.client.workflow.WorkflowChooserPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

public class WorkflowOIDEditor extends WorkflowChooserPanel implements PropertyEditor, CustomPropertyEditor {

	static final long serialVersionUID = -1429133818701829495L;

	private Object returnValue = null;

	public WorkflowOIDEditor() {
	}

	protected void updateWorkflowOID() {
		// Take over the chosen workflow only when the chooser was accepted.
		if(getResult() == CHOOSE_Workflow) {
			Object newValue = getWorkflowOID();
			if (!newValue.equals(returnValue)) {
				returnValue = newValue;
				// The event carries no name or values; it only tells listeners that the value
				// changed.
				firePropertyChange(null, null, null);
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
		updateWorkflowOID();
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
	 * Shows the chooser over this panel. Status 0 becomes 1; CHOOSE_Workflow pulls in the new OID
	 * and becomes 0; any other status becomes -1.
	 */
	public int showCustomEditorDialog(final Component parent, String title) {
		final WorkflowChooser wc = new WorkflowChooser(parent, title, CHOOSE_Workflow);
		int rstatus = wc.showDialog(this);
		// Map the chooser result onto the editor's dialog result.
		if(rstatus == 0) {
			return 1;
		} else if(rstatus == CHOOSE_Workflow) {
			updateWorkflowOID();
			return 0;
		} else {
			return -1;
		}
	}
}
