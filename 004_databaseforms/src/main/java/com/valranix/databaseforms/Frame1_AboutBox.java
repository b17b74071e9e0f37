/*
 * Shows a small dialog owned by Frame1 with three labels (name, version and description) in a
 * one-column grid above an OK button. Pressing OK or closing the window disposes the dialog.
 */
package com.valranix.databaseforms;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Help/About box of Frame1: the program's name and what it does, and an OK button that closes it.
 */
public class Frame1_AboutBox extends JDialog implements ActionListener {
  JPanel panel1 = new JPanel();
  JPanel insetsPanel1 = new JPanel();
  JPanel insetsPanel2 = new JPanel();
  JButton button1 = new JButton();
  JLabel label1 = new JLabel();
  JLabel label2 = new JLabel();
  JLabel label3 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  GridLayout gridLayout1 = new GridLayout();
  String product = "Form To SQL";
  String version = "Version 1.0";
  String comments = "Turns the fields of an HTML form into a database table.";

  public Frame1_AboutBox(Frame1 parent) {
    // Frame1 becomes the owner window. A failure while building is only printed, so the dialog can
    // still appear part-built.
    super(parent);
    try {
      // Closing the window frees it the same way OK does.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      jbInit();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    this.setTitle("About");
    panel1.setLayout(borderLayout1);
    insetsPanel1.setLayout(gridLayout1);
    insetsPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Three rows by one column, one row per label, filled in the order the labels are added.
    gridLayout1.setRows(3);
    gridLayout1.setColumns(1);
    label1.setText(product);
    label2.setText(version);
    label3.setText(comments);
    button1.setText("OK");
    // The dialog is its own listener, and actionPerformed tells buttons apart by their source.
    button1.addActionListener(this);
    insetsPanel1.add(label1, null);
    insetsPanel1.add(label2, null);
    insetsPanel1.add(label3, null);
    insetsPanel2.add(button1, null);
    panel1.add(insetsPanel1, BorderLayout.CENTER);
    panel1.add(insetsPanel2, BorderLayout.SOUTH);
    getContentPane().add(panel1, null);
    setResizable(true);
  }
  /**
   * Closes the box when OK is pressed.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    // Only button1 closes the dialog.
    if (actionEvent.getSource() == button1) {
      dispose();
    }
  }
}
