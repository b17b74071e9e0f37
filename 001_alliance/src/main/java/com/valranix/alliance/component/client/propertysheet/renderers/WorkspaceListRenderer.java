/*
 * Renders a table cell holding a workspace list as a comma-separated string of workspace names,
 * looking each service ID up through the workspace server manager. A null value shows as "(null)",
 * and any other type shows its class name. An exception during the lookup replaces the whole cell
 * text with that exception's string form.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceList;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.jini.core.lookup.ServiceID;

public class WorkspaceListRenderer extends DefaultTableCellRenderer {

   /* (non-Javadoc)
    * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
    */
   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column) {

      String text = null;

      if (value == null) {
         text = "(null)";
      }
      else if (value instanceof WorkspaceList) {
         WorkspaceList workspaceList = (WorkspaceList)value;
         StringBuffer buffer = new StringBuffer();
         // The flag puts a comma only between names, so IDs for workspaces a, b and c yield
         // "a,b,c" with no leading or trailing separator.
         boolean gotOne = false;

         // Iterate through the list of workspaces
         try {
            for (Iterator itr = workspaceList.iterator(); itr.hasNext(); ) {
               ServiceID workspaceID = (ServiceID)itr.next();

               // Get the workspace name and append it to the string buffer
               WorkspaceEntry workspaceEntry = WorkspaceServerManager.getWorkspaceEntryByID(workspaceID);
               // If the lookup returns null, the NullPointerException thrown here is caught below
               // and becomes the cell text.
               String workspaceName = workspaceEntry.getWorkspaceName();

               if (gotOne) {
                  buffer.append(",");
               }
               else {
                  gotOne = true;
               }

               buffer.append(workspaceName);
            }

            text = buffer.toString();
         }
         catch (Exception ex) {
            text = ex.toString();
         }
      }
      else {
         text = value.getClass().getName();
      }

      // The computed text replaces the original value, so the superclass draws a plain string
      // while keeping its selection and focus styling.
      return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
   }
}
