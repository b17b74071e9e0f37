/*
 * Shows an OID that refers to a workflow as the OID's external form including the workflow's name
 * when the referenced object can be fetched. If fetching fails, the external form is shown without
 * the name. Null shows "(null)" and other objects show their class name.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.service.object.OID;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class WorkflowOIDRenderer extends DefaultTableCellRenderer {
	
	public WorkflowOIDRenderer() {
		super();
	}
	
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		String text;

		if(value == null) {
			text = "(null)";
		}	
		else if(value instanceof OID) {
			OID workflowOID = (OID)value;
			String workflowName;
			// Any exception while fetching the object, casting it to Workflow or reading its name
			// falls back to the external form without a name.
			try {
				Workflow workflow = (Workflow) workflowOID.getObject();
				workflowName = workflow.getName();
				text = workflowOID.toExternalForm(workflowName);
			} catch (Exception ex) {
				text = workflowOID.toExternalForm();
			}
		}
		else {
			text = value.getClass().getName();
		}
		
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
	
}
