package com.valranix.alliance.component.client.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import net.jini.core.lookup.ServiceID;

/**
 * Presents a dialog box for displaying <code>Workspace</code> info.
 * <code>Workspace</code> info consists of presenting description information
 * pertaining to a <code>Workspace</code> for a user.
 *
 */
public class WorkspaceInfoViewer extends JComponent {
  JFrame parent = null;
  String title = "Workspace Info";
  ServiceID workspaceID;
  boolean editable;

  /**
   * Create <code>WorkspaceInfoViewer</code> with specified title bar text
   *
   * @param parent
   *          <code>JFrame</code> parent for dialog
   * @param title
   *          Text for title bar of workspace viewer dialog
   * @param workspaceServiceID
   *          <code>ServiceID</code> for a <code>Workspace</code>
   * @param editable
   *          either permit editing or only displaying existing data
   */
  public WorkspaceInfoViewer(JFrame parent, String title, ServiceID workspaceServiceID, boolean editable) {
    super();
    this.parent = parent;
    this.title = title;
    this.workspaceID = workspaceServiceID;
    this.editable = editable;
  }

  /**
   * Show a modal dialog displaying the <CODE>Workspace</CODE> info
   */
  public void showDialog() {
    // The dialog is modal and owned by the parent, so setVisible(true) below blocks until the
    // panel fires an action.
    final JDialog dialog = new JDialog(parent, title, true);
    final WorkspaceInfoViewerPanel panel = new WorkspaceInfoViewerPanel(
        workspaceID, editable);
    // Any panel action both hides and disposes the dialog. Each showDialog call builds a new
    // dialog and a new panel.
    panel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    dialog.getContentPane().add(panel);
    // The size comes from the panel's preferred size, 416x450 as set in its jbInit.
    dialog.setSize(panel.getPreferredSize());
    dialog.pack();
    dialog.setVisible(true);
  }
}
