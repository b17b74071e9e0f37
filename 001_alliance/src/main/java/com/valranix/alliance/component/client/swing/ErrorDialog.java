/*
 * Message dialog titled "Error Message" built on MessageDialog for the given frame and text.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Frame;

public class ErrorDialog extends MessageDialog
{
  public ErrorDialog(Frame frame, String message) {
    super(frame, message, "Error Message", 0, null);
  }
}
