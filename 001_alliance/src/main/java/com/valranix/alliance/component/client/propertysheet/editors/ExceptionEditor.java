/*
 * Property editor for an Exception value. The sheet row shows the exception's string form, with
 * its message as a tooltip. The custom editor shows the full stack trace in a read-only, unwrapped
 * text area inside a scroll pane.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExceptionEditor extends PropertyEditorSupport {
  public ExceptionEditor() {
    super();
  }

  @Override
  public void setValue(Object o) {
    // The cast makes any value that is not an Exception fail with ClassCastException, while null
    // passes through.
    Exception newException = (Exception) o;
    super.setValue(newException);
  }

  @Override
  public boolean isPaintable() {
    return true;
  }

  @Override
  public void paintValue(Graphics gfx, Rectangle box) {
    Exception ex = (Exception) getValue();
    // String concatenation turns a null value into the text "null", so only the tooltip call needs
    // the null guard.
    String text = "" + ex;
    JLabel label = new JLabel(text);
    if (ex != null) {
      label.setToolTipText(ex.getMessage());
    }
    label.setSize(box.getSize());
    label.paint(gfx);
  }

  public Component getCustomEditor() {
    Exception ex = (Exception) getValue();
    JTextArea tf = new JTextArea(MessageHandler.getStackTrace(ex));
    tf.setEditable(false);
    tf.setLineWrap(false);
    tf.setWrapStyleWord(false);
    return new JScrollPane(tf);
  }

  @Override
  public boolean supportsCustomEditor() {
    return true;
  }
}
