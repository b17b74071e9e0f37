/*
 * Shows a property's name, type and description in a dialog, either as editable text fields or,
 * when read-only, as plain labels. The constructor picks the widget kind, lets jbInit lay out the
 * three grid rows and the buttons, fills the widgets from the descriptor and widens the panel
 * before packing. OK accepts only a non-blank name and stores the trimmed name and description,
 * while Cancel clears the name; both hide and dispose the dialog. Callers read the getters after
 * the dialog closes, where a null name means no name was accepted.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModifyPropertyDialog extends JDialog {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel inputPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton cancelButton = new JButton();
  JButton OKButton = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel nameLabel = new JLabel();
  /**
   * Typed as JComponent so read-only mode can swap in a JLabel; every read and write checks the
   * runtime type and casts.
   */
  JComponent nameField = new JTextField();
  JLabel typeLabel = new JLabel();
  JLabel typeNameLabel = new JLabel();
  /**
   * Stays null until OK accepts a name, and Cancel resets it to null.
   */
  String propertyName = null;
  String propertyDesc = null;
  JLabel descLabel = new JLabel();
  JComponent descField = new JTextField();

  /**
   * Show the dialog to display and edit the Property information
   * 
   * @param dialog
   *            the parent dialog
   * @param apd
   *            the property to display
   * @param readOnly
   *            whether the name and description are shown as labels only
   * @param title
   *            the dialog title
   * @param modal
   *            whether the dialog should be modal or not
   */
  public ModifyPropertyDialog(Dialog dialog, AlliancePropertyDescriptor apd, boolean readOnly, String title,
      boolean modal) {
    super(dialog, title, modal);
    try {
      // The swap must come before jbInit, which adds whichever nameField and descField exist at
      // that moment to the grid; swapping later would leave the text fields on screen.
      if (readOnly) {
        nameField = new JLabel();
        descField = new JLabel();
      }
      jbInit();
      if (nameField instanceof JLabel) {
        ((JLabel) nameField).setText(apd.getName());
      }
      else {
        ((JTextField) nameField).setText(apd.getName());
      }
      typeNameLabel.setText(apd.getClassName());

      // Set the descField's text to the property description or to "" if null
      String desc = (apd.getDescription()==null)? "" : apd.getDescription();
      
      if (descField instanceof JLabel) {
        ((JLabel) descField).setText(desc);
      }
      else {
        ((JTextField) descField).setText(desc);
      }

      // Widens the panel by the font's widest character advance, or five times that if either
      // field is editable: with an advance of 12 pixels that is 60 extra pixels when editing and
      // 12 when read-only, and the height is kept.
      Dimension size = panel1.getPreferredSize();
      int pad = panel1.getFontMetrics(panel1.getFont()).getMaxAdvance();
      if (nameField instanceof JTextField || descField instanceof JTextField) {
        pad *= 5;
      }
      panel1.setPreferredSize(new Dimension(size.width + pad, size.height));
      // pack runs after the new preferred size is set so the dialog takes the widened width.
      pack();
    }
    catch (Exception ex) {
      // Failures are only printed, so the dialog may still be shown partly set up.
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    OKButton.setText("OK");
    OKButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKButton_actionPerformed(e);
      }
    });
    nameField.setToolTipText("This field specifies the name of the property to add.");
    descLabel.setText("Description:");
    getContentPane().add(panel1);
    panel1.add(inputPanel, BorderLayout.CENTER);
    panel1.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(OKButton, null);
    buttonPanel.add(cancelButton, null);
    inputPanel.setLayout(gridBagLayout1);
    nameLabel.setText("Name:");
    typeLabel.setText("Type:");
    // Column 0 holds captions with no stretch, while column 1 has weightx 1.0 and horizontal fill
    // so the values widen with the dialog.
    inputPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    inputPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    inputPanel.add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    inputPanel.add(typeNameLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    inputPanel.add(descLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    inputPanel.add(descField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
  }


  public String getPropertyName() {
    return propertyName;
  }

  public String getPropertyClassName() {
    // The type is not editable here, so this returns the class name taken from the descriptor.
    return typeNameLabel.getText();
  }

  public String getPropertyDesc() {
    return propertyDesc;
  }

  void OKButton_actionPerformed(ActionEvent e) {
    String name = (nameField instanceof JLabel) ? ((JLabel) nameField).getText() : ((JTextField) nameField).getText();
    // A blank name such as "  " trims to empty, shows an error and returns with the dialog still
    // open.
    name = name.trim();
    if (name.length() == 0) {
      JOptionPane.showMessageDialog(this, "Please specify a property name.", "Modify Property Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    propertyName = name;
    
    // Unlike the name, an empty description is accepted.
    propertyDesc = (descField instanceof JLabel) ? ((JLabel) descField).getText() : ((JTextField) descField).getText();
    propertyDesc = propertyDesc.trim();
  
    setVisible(false);
    dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    // propertyDesc is left as it is, so callers must check the name to tell Cancel from OK.
    propertyName = null;
    setVisible(false);
    dispose();
  }
}
