/*
 * Edits a property holding a list of workspace service IDs, stored as a WorkspaceList or null. One
 * ListBuilderPanel is built lazily and kept in step with the value. getCustomEditor loads the
 * current value into it, and setValue pushes each new value into it before storing.
 * showCustomEditorDialog wraps that panel in a modal OK/Cancel dialog and, on OK, writes the
 * edited list back as the new value. The button listeners report the choice through the shared
 * chooserDialogStatus field.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.CustomPropertyEditor;
import com.valranix.alliance.component.client.swing.ListBuilderPanel;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceList;
import com.valranix.alliance.service.workspace.WorkspaceListVector;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.jini.core.lookup.ServiceID;

public class WorkspaceListEditor
	extends PropertyEditorSupport
	implements CustomPropertyEditor
{
	protected ListBuilderPanel listBuilderPanel = null;
	/**
	 * Result of the last dialog: OK_OPTION (0) after OK, 1 after Cancel or closing, and
	 * DEFAULT_OPTION until the dialog first runs.
	 */
	protected int chooserDialogStatus = JOptionPane.DEFAULT_OPTION;

	public WorkspaceListEditor() {
		// Make sure there is an inital value.
		setValue(null);
	}

	public boolean isPaintable() {
		return false;
	}

	public void paintValue(Graphics g, Rectangle rectangle) {
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		if(listBuilderPanel == null) {
			// The panel is built once and reused, so each call returns the same panel reloaded
			// with the current value, which may be null.
			listBuilderPanel = new ListBuilderPanel() {
				// Opens a workspace chooser and returns the chosen workspace's ID as a one-element
				// list, or an empty list when nothing is chosen. A RemoteException while reading
				// the ID becomes an IllegalStateException carrying only its text.
				public List getObjectsToAdd() {
					WorkspaceEntry workspaceEntry =
							WorkspaceChooser.openWorkspaceEntry(parent, "Select Execution Workspace");

					List workspaceIDList = Collections.EMPTY_LIST;
					if(workspaceEntry != null) {
						try {
							ServiceID workspaceID = workspaceEntry.getWorkspaceID();
							workspaceIDList = Collections.singletonList(workspaceID);
						} catch(RemoteException ex) {
							throw new IllegalStateException(ex.toString());
						}
					}
					return workspaceIDList;
				}
				// Labels an item as "server name : workspace name" from its ServiceID. Any
				// failure, including an item that is not a ServiceID, shows the exception text
				// instead.
				public String getListItemName(Object item) {
					try {
						ServiceID workspaceID = (ServiceID)item;

						// Get the workspace entry
						WorkspaceEntry workspaceEntry =
								WorkspaceServerManager.getWorkspaceEntryByID(workspaceID);
						WorkspaceServer server = workspaceEntry.getWorkspaceServer();
						String serverName = server.getWorkspaceServerName();
						String workspaceName = workspaceEntry.getWorkspaceName();

						return serverName + " : " + workspaceName;

					} catch(Exception ex) {
						return ex.toString();
					}
				}
				public String getListItemToolTip(Object item) {
					return "This a execution workspace 'server name : workspace name' for the workflow.";
				}
			};
		}
		listBuilderPanel.setList((WorkspaceList)getValue());

		return listBuilderPanel;
	}

	public boolean supportsCustomEditorDialog() {
		return true;
	}

	public int showCustomEditorDialog(Component parent, String title) {
		// Closing the dialog without a button counts as cancel.
		chooserDialogStatus = 1;

		final ListBuilderPanel chooser = (ListBuilderPanel)getCustomEditor();

		// Previous list of workspaces
		WorkspaceList workspaceList = (WorkspaceList)getValue();

		// Initialize for new list of workspaces
		if(workspaceList == null) {
			workspaceList = new WorkspaceListVector();
		}
		// Replaces the list loaded by getCustomEditor, so the dialog always edits a non-null list
		// that starts empty when there is no value.
		chooser.setList(workspaceList);


		// Let the user modify the list of selected workspaces.

		JButton okButton = new JButton();
		okButton.setText("OK");

		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");

		// The options for the JOptionPane
		Object[] options = new Object[] {okButton, cancelButton};

		// Create the JOptionPane
		JOptionPane jop = new JOptionPane(chooser, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options);

		// Create a Dialog using the Options pane.
		final JDialog dialog = jop.createDialog(parent, title);

		// Pressing the "OK" button will save the list.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooserDialogStatus = JOptionPane.OK_OPTION;
				dialog.dispose();
			}
		});

		// Pressing the "Cancel" button will discard the list.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooserDialogStatus = 1;
				dialog.dispose();
			}
		});

		// Show the Dialog
		dialog.setModal(true);
		dialog.setResizable(true);
		// Because the dialog is modal, this call returns only after a button listener disposes of
		// it or the user closes it.
		dialog.setVisible(true);

		// Process the input if OK, discard if Cancel.
		if(chooserDialogStatus == JOptionPane.OK_OPTION) {
			List genericGUIVectorList = chooser.getList();
			// An empty result is stored as null, so getAsText then returns an empty string.
			// Otherwise the items are copied into a new WorkspaceListVector.
			if(genericGUIVectorList.isEmpty()) {
				setValue(null);
			} else {
				workspaceList = new WorkspaceListVector();
				workspaceList.addAll(genericGUIVectorList);
				setValue(workspaceList);
			}
		}

		return chooserDialogStatus;
	}

	public String getJavaInitializationString(){
		throw new UnsupportedOperationException();
	}

	public void setAsText(String s) throws IllegalArgumentException {
		throw new UnsupportedOperationException(s);
	}

	/**
	 * Resolves each ID to its workspace name and joins the names with commas. For two IDs whose
	 * workspaces are named A and B, it returns "A,B". An ID whose lookup fails contributes the
	 * exception text in its place.
	 */
	public String getAsText(){
		WorkspaceList workspaceList = (WorkspaceList)getValue();
		if(workspaceList == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();

		Iterator itr = workspaceList.iterator();
		while(itr.hasNext()) {
			ServiceID workspaceID = (ServiceID)itr.next();
			String workspaceName = null;
			try {
				WorkspaceEntry workspaceEntry =
						WorkspaceServerManager.getWorkspaceEntryByID(workspaceID);
				workspaceName = workspaceEntry.getWorkspaceName();
			} catch(Exception ex) {
				workspaceName = ex.toString();
			}

			if(buffer.length() != 0) {
				buffer.append(",");
			}
			buffer.append(workspaceName);
		}
		return buffer.toString();
	}

	public void setValue(Object obj){
		// obj must be a List or null. super.setValue fires a property change after the panel, if
		// built, shows the new list.
		List workspaceList = (List)obj;
		if(listBuilderPanel != null) {
			listBuilderPanel.setList(workspaceList);
		}
		super.setValue(workspaceList);
	}
}
