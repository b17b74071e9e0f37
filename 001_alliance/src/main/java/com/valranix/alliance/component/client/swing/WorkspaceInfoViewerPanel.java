/*
 * Shows a workspace's description and, when the panel is editable, lets the user switch between a
 * rendered browser view and a plain text editor. The constructor builds the layout first, then
 * looks the workspace up by service ID through WorkspaceServerManager, loads its description URL
 * into the browser and labels the buttons. OK toggles the mode, saving the trimmed text to the
 * workspace before leaving the editor. Close notifies the registered ActionListeners, which a
 * hosting dialog can use to hide itself.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.beans.WebBrowserBean.WebBrowser;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.jini.core.lookup.ServiceID;

/**
 * Panel for presenting description pertaining to a <code>Workspace</code> for a user.
 *
 */
public class WorkspaceInfoViewerPanel extends JPanel {

  public final static int CANCEL = 0;
  public final static int OK = 1;
  
  Workspace workspace = null;
  WorkspaceServer workspaceServer = null;
  /**
   * Kept after init so each switch of mode reloads the browser or reads the text from this same
   * URL; when it is null the new component is left empty.
   */
  URL descriptionURL = null;
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JPanel jPanel1 = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  TitledBorder titledBorder2;
  ServiceID workspaceID = null;
  boolean editable = false;
  int result = OK;
  JPanel jPanel2 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Starts as the browser view, and changeEditMode swaps it for a JScrollTextArea and back, so its
   * runtime type marks the current mode. On Mac OS the browser is built with the SwingBrowser
   * class name.
   */
  Component workspaceDescription = System.getProperty("os.name")
      .startsWith("Mac") ? new WebBrowser(
      "com.valranix.alliance.component.beans.WebBrowserBean.SwingBrowser")
      : new WebBrowser();

  /**
   * Construct not editable <code>Workspace</code> info panel
   *
   * @param workspaceID
   *          service id for <code>Workspace</code>
   */
  public WorkspaceInfoViewerPanel(ServiceID workspaceID) {
    this(workspaceID, false);
  }

  /**
   * Construct <code>Workspace</code> info panel
   *
   * @param workspaceID
   *          service id for a <code>Workspace</code>
   */
  public WorkspaceInfoViewerPanel(ServiceID workspaceID, boolean editable) {
    this.editable = editable;
    this.workspaceID = workspaceID;
    try {
      // The UI must exist before workspaceInfoInit, which sets the browser URL and relabels the
      // buttons. Any exception from either call is only printed, which leaves the panel partly set
      // up.
      jbInit();
      workspaceInfoInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Initialize the <code>Workspace</code>
   */
  private void workspaceInfoInit() {
    try {
      // A RemoteException from these remote calls is reported through MessageHandler. It skips the
      // URL loading and manageButtons, so the buttons keep the labels set in jbInit.
      workspace = WorkspaceServerManager.getWorkspaceByID(workspaceID);
      workspaceServer = workspace.getWorkspaceServer();
      descriptionURL = workspace.getWorkspaceDescriptionURL();

      if (descriptionURL != null) {
        ((WebBrowser) workspaceDescription).setUrl(descriptionURL);
      }
      manageButtons();
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Manage button state depending on context
   */
  void manageButtons() {
    // Example: editable=false leaves only a Close button. editable=true shows Edit and Close while
    // viewing, and Save and View and Cancel while editing.
    if (!editable) {
      okButton.setVisible(false);
      cancelButton.setText("Close");
    } else if (workspaceDescription instanceof JScrollTextArea) {
      okButton.setText("Save and View");
      cancelButton.setText("Cancel");
    } else {
      okButton.setText("Edit");
      cancelButton.setText("Close");
    }
  }

  /**
   * Build the UI components
   */
  private void jbInit() throws Exception {
    titledBorder2 = new TitledBorder("");
    this.setLayout(gridBagLayout3);
    jLabel1.setBackground(Color.white);
    jLabel1.setForeground(Color.white);
    jLabel1.setMinimumSize(new Dimension(10, 27));
    jLabel1.setOpaque(true);
    jLabel1.setPreferredSize(new Dimension(400, 27));
    {
      // Load the spiral image
      String spiralIconResourceName = "com/valranix/alliance/component/client/images/htabTopSpiral.gif";
      // The image is resolved from the classpath through the class loader, so the resource path
      // has no leading slash.
      java.net.URL spiralIconURL = getClass().getClassLoader().getResource(
          spiralIconResourceName);
      jLabel1.setIcon(new ImageIcon(spiralIconURL));
    }
    this.setMinimumSize(new Dimension(10, 161));
    this.setPreferredSize(new Dimension(416, 450));
    okButton.setSelected(true);
    okButton.setText(" ");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setSelected(true);
    cancelButton.setText("Close");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    titledBorder2.setTitle("Workspace Description");
    jPanel2.setLayout(gridBagLayout1);
    jScrollPane1.setBorder(titledBorder2);
    jScrollPane1.setPreferredSize(new Dimension(300, 350));
    workspaceDescription.setPreferredSize(new Dimension(300, 350));
    jPanel1.setOpaque(false);
    // The panel has three rows in one column: the banner at row 0, the description at row 1 with
    // weighty 1.0 so it takes any extra height, and the buttons at row 2.
    this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,
            0, 0, 0), 0, 0));
    this.add(jPanel1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0,
            0, 0, 0), 0, 0));
    jPanel1.add(okButton, null);
    jPanel1.add(cancelButton, null);
    this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
            0), 0, 0));
    jPanel2.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
            0), 0, 0));
    // The component is added to the viewport rather than to the scroll pane, so changeEditMode can
    // remove it there and put the other view in its place.
    jScrollPane1.getViewport().add(workspaceDescription, null);
  }

  /**
   * Associates the specified <code>ActionListener</code> with this action
   *
   * @param l
   *          <code>ActionListener</code>
   */
  public void addActionListener(ActionListener l) {
    // Uses JComponent's listenerList, which fireActionEvent walks.
    listenerList.add(ActionListener.class, l);
  }

  /**
   * Removes the specified <code>ActionListener</code> from the receiver.
   *
   * @param l
   *          <code>ActionListener</code>
   */
  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  /**
   * Fire action event to all listeners
   */
  protected void fireActionEvent(ActionEvent evt) {
    Object[] listeners = listenerList.getListenerList();
    String actionCommand = evt.getActionCommand();
    ActionEvent e = null;
    // The list holds class and listener pairs, so the index steps by two from the last pair, and
    // listeners are notified in reverse order of registration.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        // One event, with this panel as source and the button's action command, is built lazily
        // and shared by all listeners.
        if (e == null) {
          e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
              actionCommand);
        }
        ((ActionListener) listeners[i + 1]).actionPerformed(e);
      }
    }
  }

  private void cancelButton_actionPerformed(ActionEvent e) {
    // In the editor this button reads Cancel and only returns to the browser view, dropping any
    // unsaved text. Otherwise it reads Close and notifies the listeners.
    if (workspaceDescription instanceof JScrollTextArea) {
      changeEditMode();
    } else {
      result = OK;
      fireActionEvent(e);
    }
  }

  private void okButton_actionPerformed(ActionEvent e) {
    if (workspaceDescription instanceof JScrollTextArea) {
      // Text is saved only from the editor. In the browser view this button reads Edit and only
      // switches mode.
      try {
        String description = ((JScrollTextArea) workspaceDescription)
            .getJTextArea().getText().trim();
        workspace.setWorkspaceDescription(description);
      } catch (RemoteException ex) {
        MessageHandler.error(ex);
        // Returning here keeps the editor open with the user's text when saving fails.
        return;
      }
    }
    changeEditMode();
  }

  /**
   * Change editable text to non-editable and vice versa, also manage button
   * state
   */
  private void changeEditMode() {
    // Toggling does nothing when the panel is not editable.
    if (editable) {
      // The preferred size is carried over to the new component so swapping views does not change
      // the layout.
      Dimension previousSize = workspaceDescription.getPreferredSize();
      jScrollPane1.getViewport().remove(workspaceDescription);
      if (workspaceDescription instanceof JScrollTextArea) {
        WebBrowser wb = System.getProperty("os.name").startsWith("Mac") ? new WebBrowser(
            "com.valranix.alliance.component.beans.WebBrowserBean.SwingBrowser")
            : new WebBrowser();
        if (descriptionURL != null) {
          wb.setUrl(descriptionURL);
        }
        workspaceDescription = wb;
      } else {
        JScrollTextArea textArea = new JScrollTextArea();
        if (descriptionURL != null) {
          try {
            // The editor is filled with the raw content read from the description URL. On a read
            // error the exception message becomes the text instead.
            String text = AllianceIOUtil.getText(new InputStreamReader(
                descriptionURL.openStream()));
            textArea.getJTextArea().setText(text);
          } catch (IOException ex) {
            textArea.getJTextArea().setText(ex.getMessage());
          }
        }
        workspaceDescription = textArea;
      }
      jScrollPane1.getViewport().add(workspaceDescription, null);
      workspaceDescription.setPreferredSize(previousSize);
      // Relabels the buttons for the mode just entered.
      manageButtons();
    }
  }
}
