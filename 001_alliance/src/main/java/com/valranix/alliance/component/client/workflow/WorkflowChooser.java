package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.WorkspaceServer;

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
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////////////////
/**
* WorkflowChooser 
* This class provides a mechanism launching the WorkflowChooserPanel class
* user interface in a JDialog.
*/
public class WorkflowChooser extends JComponent {
  protected Component parent = null;
  protected String title = "Workflow Chooser";
  protected WorkflowChooserPanel wcp = null;
  /**
   * Passed unchanged to each WorkflowChooserPanel that showDialog() creates.
   */
  int type;
  ////////////////////////////////////////////////////////////////////////////
  /**
  * WorkflowChooser 
  * @param parent <code>Component</code> The parent component
  */
  public WorkflowChooser(Component parent, String title, int type) {
    super();

    this.parent = parent;
    this.title = title;
    this.type = type;
  }
  ////////////////////////////////////////////////////////////////////////////
  /**
  * showDialog 
  */
  public int showDialog() {

    // Each call builds a new panel that replaces the earlier one, so the getters report only the
    // latest dialog.
    wcp = new WorkflowChooserPanel(type);
    return showDialog(wcp);
  }

  public int showDialog(WorkflowChooserPanel wcp) {
    JDialog d = null;
    Container windowParent = null;

    //
    // Make the dialog window.
    //
    if (parent instanceof Window) {
      windowParent = (Window) parent;
    }
    else {
      // A non-window parent is owned through its nearest enclosing window. A null parent, or one
      // not in any window, gives an ownerless dialog.
      windowParent = SwingUtilities.getAncestorOfClass(Window.class, parent);
    }

    if (windowParent instanceof Frame) {
      d = new JDialog((Frame) windowParent, title, true);
    }
    else if (windowParent instanceof Dialog) {
      d = new JDialog((Dialog) windowParent, title, true);
    }
    else {
      // The cast to Frame selects the JDialog(Frame, String, boolean) constructor.
      d = new JDialog((Frame) null, title, true);
    }

    //
    // Install the user interface in the dialog window
    //		
    this.wcp = wcp;
    final JDialog dialog = d;
    // Any action from the panel ends the dialog. Because the dialog is modal, that lets
    // setVisible(true) below return.
    wcp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    //
    // Determine the dialog's location on the screen.
    // 
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // For a parent that is not a window, getBounds is relative to its container, not to the
    // screen.
    Rectangle parentBounds = (parent != null) ? parent.getBounds() : new Rectangle(0, 0, screenSize.width, screenSize.height);
    if (parent != null && !(parent instanceof Window) && parent.isShowing()) {
      parentBounds.setLocation(parent.getLocationOnScreen());
    }

    Dimension dialogSize = wcp.getPreferredSize();
    // The size is clamped to the parent so the centring offsets below never go negative.
    if (dialogSize.width > parentBounds.width) {
      dialogSize.width = parentBounds.width;
    }
    if (dialogSize.height > parentBounds.height) {
      dialogSize.height = parentBounds.height;
    }

    // Centres the dialog on the parent. With a parent at x 100 and width 800 and a dialog width of
    // 400, xUL is 100 + 200 = 300.
    int xUL = parentBounds.x + (parentBounds.width - dialogSize.width) / 2;
    int yUL = parentBounds.y + (parentBounds.height - dialogSize.height) / 2;

    //
    // Initialize the dialog and show it.
    //    		
    d.getContentPane().add(wcp);
    final WorkflowChooserPanel chooserPanel = wcp;
    d.addWindowListener(new WindowAdapter() {
      // Reached when the action listener above disposes the dialog.
      public void windowClosed(WindowEvent evt) {
        chooserPanel.dispose();
      }

      // Reached from the window's close box, which only hides the dialog, so the dialog is
      // disposed here and windowClosed follows.
      public void windowClosing(WindowEvent evt) {
        dialog.dispose();
      }
    });
    d.getRootPane().setDefaultButton(wcp.getDefaultButton());
    d.setSize(dialogSize);
    d.setLocation(xUL, yUL);
    // pack() resizes the dialog to its content's preferred size, replacing setSize. The clamped
    // size only shapes xUL and yUL.
    d.pack();
    // Blocks until the dialog is hidden, so the result read next is final.
    d.setVisible(true);
    return wcp.getResult();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getWorkflowOID 
  * @return <code>OID</code> The object id of the selected workflow.
  * The method returns null if none was selected.
  */
  public OID getWorkflowOID() {
    // Null before any showDialog call. Afterwards this delegates to the last panel, even if the
    // dialog was cancelled.
    return (wcp == null) ? null : wcp.getWorkflowOID();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getWorkflowName 
  * @return <code>String</code> The name of the selected workflow.
  * The method returns null if none was selected.
  */
  public String getWorkflowName() {
    return (wcp == null) ? null : wcp.getWorkflowName();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getWorkspaceServer 
  * @return <code>WorkspaceServer</code> The proxy for the server from the
  *	selected workflow. The method returns null if none was selected.
  */
  public WorkspaceServer getWorkspaceServer() {
    return (wcp == null) ? null : wcp.getWorkspaceServer();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getWorkspaceName 
  * @return <code>String</code> The name under which the workflow is running.
  * The method returns null if none was selected.
  */
  public String getWorkspaceName() {
    return (wcp == null) ? null : wcp.getWorkspaceName();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getSelectedFiles 
  * @return <code>File[]</code> The files selected in the chooser panel.
  * The method returns null if no dialog was shown.
  */
  public File[] getSelectedFiles() {
    return (wcp == null) ? null : wcp.getSelectedFiles();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getRunProperties 
  * @return <code>String</code> The properties of the running workflow.
  * The method returns null if none was selected.
  */
  public String getRunProperties() {
    return (wcp == null) ? null : wcp.getRunProperties();
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
  * getResult 
  * @return <code>int</code> The result of the chooser panel, or 0 if no
  * dialog was shown.
  */
  public int getResult() {
    return (wcp == null) ? 0 : wcp.getResult();
  }
  ////////////////////////////////////////////////////////////////////////////
}
