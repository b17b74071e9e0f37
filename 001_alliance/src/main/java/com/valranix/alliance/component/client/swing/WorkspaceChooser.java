package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.client.AllianceClient;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
* Presents a dialog box for selecting a <code>Workspace</code>
* for use by an application. This class displays a panel containing a
* list of <code>WorkspaceEntry</code>s (represents a
* <code>Workspace</code> such as 'Corporate Library'
* or 'Marketing Files' for instance) through a dialog where the user
* can select a <code>Workspace</code> and return the chosen
* <code>Workspace</code>.
*
* @See com.valranix.alliance.component.client.swing.WorkspaceChooserPanel
* 
*/
public class WorkspaceChooser extends JComponent
{
  /**
   * Result codes from showDialog are 0 for cancel, 1 for select and 2 for create, as
   * openOrCreateWorkspaceEntry reads them.
   */
  private static final long serialVersionUID = 4671223400490932704L;
 
  Component parent = null;
  String title = "Workspace Chooser";
  int type;
  WorkspaceChooserPanel panel = null;

 /**
  * Create WorkspaceChooser with specified title bar text
  *
  * @param parent Parent <code>Component</code> over which to position
  *          <CODE>Workspace</CODE> chooser dialog
  * @param title Text for title bar of workspace chooser dialog
  */
  public WorkspaceChooser (Component parent, String title, int type)
  {
    super();
    this.parent = parent;
    this.title = title;
    this.type = type;
  }

 /**
  * Show a modal dialog for choosing a <CODE>WorkspaceEntry</CODE>
  *
  * @return result value of one of the following: CANCEL, SELECT or CREATE
  */
  public int showDialog()
  {
  	panel = new WorkspaceChooserPanel(type);
  	return showDialog(panel);
  }

 /**
  * Show a modal dialog for choosing a <CODE>WorkspaceEntry</CODE>
  */
  public int showDialog(WorkspaceChooserPanel panel)
  {
    JDialog dialog = null;
    Container windowParent = null;
    // The dialog's owner is the parent itself when it is a Window, otherwise the nearest enclosing
    // Window.
    if (parent instanceof Window)
    {
      windowParent = (Window)parent;
    }
    else
    {
      windowParent = SwingUtilities.getAncestorOfClass(Window.class, parent);
    }
    boolean modal = true;
    if (windowParent instanceof Frame)
    {
      dialog = new JDialog((Frame)windowParent, title, modal);
    }
    else if (windowParent instanceof Dialog)
    {
      dialog = new JDialog((Dialog)windowParent, title, modal);
    }
    else
    {
      // When no Frame or Dialog encloses the parent, the dialog has no owner but is still modal.
      dialog = new JDialog((Frame)null, title, modal);
    }
    // This final copy lets the anonymous listener below refer to the dialog.
    final JDialog dialogRef = dialog;
    // Any action fired by the panel, whether select, create or cancel, hides the dialog and ends
    // the modal wait in setVisible(true). The dialog is hidden here and disposed once the result is read.
    panel.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialogRef.setVisible(false);
      }
    } );
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // With no parent, the dialog is centred on the whole screen.
    Rectangle parentBounds = (parent != null ? parent.getBounds()
                              : new Rectangle(0, 0,
                                              screenSize.width,
                                              screenSize.height));
    Dimension dialogSize = panel.getPreferredSize();
    // The dialog is never sized larger than the parent. For example, a preferred size of 500x400
    // over a 400x300 parent becomes 400x300.
    if (dialogSize.width > parentBounds.width)
    {
      dialogSize.width = parentBounds.width;
    }
    if (dialogSize.height > parentBounds.height)
    {
      dialogSize.height = parentBounds.height;
    }
    // The upper-left corner centres the dialog on the parent. For a parent at (100,50) sized
    // 800x600 and a 400x300 dialog, this gives (300,200).
    int xUL = parentBounds.x + (parentBounds.width - dialogSize.width) / 2;
    int yUL = parentBounds.y + (parentBounds.height - dialogSize.height) / 2;
    dialog.getContentPane().add(panel);
    dialog.addWindowListener( new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
      }
      public void windowClosed(WindowEvent evt)
      {
      }
    } );
    // Pressing Enter triggers the panel's default button.
    dialog.getRootPane().setDefaultButton(panel.getDefaultButton());
    dialog.pack();
    dialog.setSize(dialogSize);
    dialog.setLocation(xUL, yUL);
    // This call blocks until the panel's listener hides the dialog.
    dialog.setVisible(true);
    // The result is read only after the modal dialog has returned.
    int result = panel.getResult();
    dialog.dispose();
    return (result);
  }
  
 /**
  * Get selected <code>WorkspaceServer</code>
  *
  * @return chosen <code>WorkspaceServer</code>
  */
  public WorkspaceServer getWorkspaceServer()
  {
    // This returns null until showDialog() has created a panel.
    return (panel == null ? null : panel.getWorkspaceServer());
  }
  
 /**
  * Get selected <code>Workspace</code> name
  *
  * @return chosen <code>Workspace</code> name
  */
  public String getWorkspaceName()
  {
    return (panel == null ? null : panel.getWorkspaceName());
  }
  
 /**
  * Get result of user action on workspace chooser
  *
  * @return result value of one of the following: CANCEL, SELECT or CREATE
  */
  public int getResult()
  {
    // This returns 0, the cancel code, until a dialog has been shown.
    return (panel == null ? 0 : panel.getResult());
  }
  
  /**
  * Get the type of the workspace
  */
  public String getWorkspaceType() {
  	return (panel == null ? null : panel.getWorkspaceType());
  }
  
  /**
   * Determine whether the user wants the documents to be encrypted 
   * in the <code>Workspace</code>
   * @return true for any encryption otherwise false
   */
  public boolean isSelectedWorkspaceDocumentsEncrypted() {
  	return (panel == null ? false : panel.isSelectedWorkspaceDocumentsEncrypted());
  }
  
  /**
   * Open or create a <code>Workspace</code> of type OPEN_Workspace.
   * 
   * @param parent the parent for workspace viewer dialog
   * @return opened <code>Workspace</code> or null if cancelled
   */
  public static Workspace openWorkspace(Container parent, String title) { 
    return openOrCreateWorkspace(parent, title, WorkspaceChooserPanel.OPEN_Workspace);
  }
  
  /**
   * Open or create a <code>Workspace</code>.
   * 
   * @param parent the parent for workspace viewer dialog
   * @return opened <code>Workspace</code> or null if cancelled or failed
   */
  public static Workspace openOrCreateWorkspace(Container parent, String title, int type) {
    Workspace workspace = null;
    try {
      WorkspaceEntry workspaceEntry = 
        openOrCreateWorkspaceEntry(parent, title, type);
      if (workspaceEntry != null) {
        // leave organization in the hands of WorkspaceServerManager
        workspace = workspaceEntry.getWorkspace();
        // The opened workspace is registered with the manager under its ID.
        WorkspaceServerManager.setWorkspaceByID(workspace);
      }
      return workspace;
    } catch (Exception ex) {
      String msg;
      // A LoginException wrapped as the cause gets a privileges message. Any other failure shows
      // its own message.
      if (ex.getCause() instanceof LoginException ) {
        msg = new StringBuilder("Login failed for the following reason:\n").append(ex.getCause().getMessage()).append("\n")
          .append("You have no user privileges in this workspace.").toString();
      } else {
        msg = ex.getMessage();
      }
	  MessageHandler.information(parent, msg);
      // The user is told of the failure, and the caller sees null, the same as a cancel.
      return null;
    }
  }
  
  
   /**
   * Open <code>WorkspaceEntry</code> from a WorkspaceChooser GUI.
   *
   * @param title title for workspace viewer dialog
   * @return selected <code>WorkspaceEntry</code>
   *          if cancelled, return null
   */
  public static WorkspaceEntry openWorkspaceEntry(Component parent, String title) {
    return openOrCreateWorkspaceEntry(parent, title, WorkspaceChooserPanel.OPEN_Workspace);
  }
  
  /**
   * Open or create <code>WorkspaceEntry</code> from a WorkspaceChooser GUI.
   *
   * @param title title for workspace viewer dialog
   * @return opened or created <code>WorkspaceEntry</code>
   *          if cancelled, return null
   */
  public static WorkspaceEntry openOrCreateWorkspaceEntry(Component parent, String title, int type) {
    WorkspaceEntry workspaceEntry = null;
    try {
      WorkspaceChooser workspaceChooser = new WorkspaceChooser(parent, title, type);
      // This blocks until the user closes the chooser.
      int op = workspaceChooser.showDialog();
      switch (op) {
        case 0: // cancelled
          return null;
        case WorkspaceChooserPanel.OPEN_Workspace: { // select an existing workspace
          WorkspaceServer inputws = workspaceChooser.getWorkspaceServer();
          if (inputws == null) {
            MessageHandler.warning("Cannot get selected WorkspaceServer from WorkspaceChooser");
            return null;
          }
	      // The manager's instance of the server with the same ID is preferred. The panel's
	      // instance is used only when the manager returns none.
	      WorkspaceServer ws = WorkspaceServerManager.getWorkspaceServerByID(inputws.getWorkspaceServerID());
          if (ws == null) {
          	ws = inputws;
          }
          String workspaceName = workspaceChooser.getWorkspaceName();
          workspaceEntry = ws.getWorkspaceEntryByName(workspaceName);
          if (workspaceEntry == null) {
            MessageHandler.warning("Cannot open workspace.");
            return null;
          }
          return workspaceEntry;
        }
        case WorkspaceChooserPanel.CREATE_Workspace: { // create a new workspace
          WorkspaceServer inputws = workspaceChooser.getWorkspaceServer();
          if (inputws == null) {
          	MessageHandler.warning("Cannot get selected WorkspaceServer");
          	return null;
          }
          try {
	          // As on the select path, the server found by the manager is preferred, and the
	          // panel's instance is used only when the manager returns none.
	          WorkspaceServer ws = 
	            WorkspaceServerManager.getWorkspaceServerByID(inputws.getWorkspaceServerID());
	          if (ws != null) {
	            inputws = ws;
	          }
              String workspaceType = workspaceChooser.getWorkspaceType();
              String workspaceName = workspaceChooser.getWorkspaceName();
              boolean encryptDocuments = workspaceChooser.isSelectedWorkspaceDocumentsEncrypted();
              // The profile records the host and the user full name at creation time.
              Map<String, Object> profile = new HashMap<String, Object>();
              profile.put("CREATED_HOST", 
              		      WorkspaceServerManager.getLocalHostName()); 
              profile.put("CREATED_BY", 
                      WorkspaceServerManager.getLocalUserFullName());
              String applicationName = 
                AllianceClient.getProductInfo().getShortProductName();
              workspaceEntry = inputws.createWorkspace(workspaceName, applicationName, workspaceType, 
            		  	 							  	  encryptDocuments, profile);
              if (workspaceEntry == null) {
                MessageHandler.warning("Cannot create workspace.");
                return null;
              }
              return workspaceEntry;
          } catch (Exception e) {
           // At debug level 0 only the message is shown. Higher levels report the whole exception.
           if (MessageHandler.getDebugLevel() == 0 ) {
	          MessageHandler.warning(e.getMessage());
            } else {
              MessageHandler.error(e);                
            }
            return null;
          }
        }
      }
      // Any other result code yields no entry.
      return null;
    } catch (Exception ex) {
      MessageHandler.warning(new StringBuilder("Cannot open workspace for the following reason:\n").append(ex.getMessage()).
          toString());
      return workspaceEntry;
    }
  }
  
}
