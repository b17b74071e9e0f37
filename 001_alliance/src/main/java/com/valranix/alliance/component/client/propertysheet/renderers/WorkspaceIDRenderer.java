/*
 * Shows a Jini ServiceID as the name of the workspace it identifies, looked up through
 * WorkspaceServerManager. If the lookup or the name read throws, the ID's own string form is shown
 * instead; null shows "(null)" and any other object shows its class name.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.jini.core.lookup.ServiceID;

public class WorkspaceIDRenderer extends DefaultTableCellRenderer {
	
  /**
   * A fixed serialVersionUID keeps the serialized form's identifier stable across recompiles of
   * this class.
   */
  static final long serialVersionUID = 7172485603625343384L;
  
	public WorkspaceIDRenderer() {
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
		else if(value instanceof ServiceID) {
			ServiceID workspaceID = (ServiceID)value;
			String workflowName;
			// The lookup runs each time the cell is rendered. If it returns null, the call to
			// getWorkspaceName throws NullPointerException, and the catch shows the raw ID.
			try {
				WorkspaceEntry workspaceEntry = WorkspaceServerManager.getWorkspaceEntryByID(workspaceID);
				workflowName = workspaceEntry.getWorkspaceName();
				text = workflowName;
			} catch (Exception ex) {
				text = workspaceID.toString();
			}
		}
		else {
			text = value.getClass().getName();
		}
		
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
	
}
