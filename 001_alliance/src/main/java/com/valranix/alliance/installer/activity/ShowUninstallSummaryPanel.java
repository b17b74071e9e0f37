/*
 * Builds the final page of the uninstall wizard: an HTML header above a body that either confirms
 * the product was removed from the install directory or lists each recorded error message as a
 * bullet item. The product name, install directory and error list come from the installer. They
 * are filled into the MessageFormat templates by placeholder index and shown in read-only,
 * transparent editor panes inside an InstallerContentPanel. That panel is then handed to the
 * wizard, marked as first, and the installer is paused.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JEditorPane;

public class ShowUninstallSummaryPanel
extends ShowWizardPanelActivity{
  static final long serialVersionUID = 7077285267714385986L;

  /**
   * The header has no placeholders, so formatting it with an empty argument array leaves the text
   * unchanged.
   */
  static final String summaryHeader = new StringBuffer().append("<html><body style=\"font-family: Arial;")
  .append("font-size: 18pt\">")
  .append("<h2>Please read the summary information below.<h2>")
  .append("</body></html>").toString();

  /**
   * {0} is the product name and {1} is the install directory.
   */
  static final String summaryUninstallOKMessage = new StringBuffer().append("<html><body style=\"font-family: Arial;")
  .append("font-size: 18pt\">")
  .append("<p>The uninstallation wizard has successfully uninstalled {0} from<ul>")
  .append("<li>{1}</li></ul><p>")
  .append("Choose Finish to exit the wizard.")
  .append("</body></html>").toString();

  /**
   * {2} receives a run of pre-built list items, which the template wraps in its own list tags.
   */
  static final String summaryUninstallErrorMessage = new StringBuffer().append("<html><body style=\"font-family: Arial;")
  .append("font-size: 18pt\">")
  .append("<p>The installation wizard encountered the following problem ")
  .append("while uninstalling {0}:<ul>")
  .append("{2}</ul> Uninstallation may not be complete.  Please review ")
  .append("the original installation location:<ul><li>{1}</li></ul>")
  .append("<p>Choose Finish to exit the wizard.")
  .append("</body></html>").toString();

  @Override
  protected void performActivity(){
    String msg;
    InstallerContentPanel contentPanel = new InstallerContentPanel();

    // Add a header
    msg = MessageFormat.format(summaryHeader,new String[] {});
    JEditorPane headerPane = new JEditorPane();
    headerPane.setOpaque(false);
    headerPane.setEditable(false);
    headerPane.setContentType("text/html");
    headerPane.setText(msg);
    contentPanel.addHeaderComponent(headerPane);

    // Get some properties
    String productName = installer.getProperty("productName",""); //$NON-NLS-1$
    // An unset installDirectory or productName becomes an empty string, so its placeholder renders
    // blank.
    String installDir = installer.getProperty("installDirectory",""); //$NON-NLS-1$
    // An empty list selects the success message; any entry selects the error message.
    List<String> errorMessages = installer.getErrorMessages();
    JWizardPanel wizPanel = installer.getWizardPanel();

    JEditorPane textPane = new JEditorPane();

    // Assemble success or failure message and set the first button
    if (!errorMessages.isEmpty()){
      // Each message becomes one list item; for example, messages "a" and "b" give
      // "<li>a</li><li>b</li>", which fills {2}.
      StringBuffer msgBuf = new StringBuffer();
      for (String errorMessage : errorMessages){
        msgBuf.append("<li>"); //$NON-NLS-1$
        msgBuf.append(errorMessage);
        msgBuf.append("</li>"); //$NON-NLS-1$
      }
      // The array order must match the placeholder indexes: name, directory, items.
      String summaryErrorParams[] = new String[]{productName,installDir,
          msgBuf.toString()};
      msg = MessageFormat.format(summaryUninstallErrorMessage,
          summaryErrorParams);
     }
    else{
      String summaryOKParams[] = new String[]{productName,installDir};
      msg = MessageFormat.format(summaryUninstallOKMessage,summaryOKParams);
      wizPanel.setFirst(true);
    }
    textPane.setOpaque(false);
    textPane.setEditable(false);
    textPane.setContentType("text/html");
    textPane.setText(msg);
    textPane.setOpaque(false);
    contentPanel.addBodyComponent(textPane);
    wizPanel.setMessage(contentPanel);
    // The panel is marked as first whichever message was chosen.
    wizPanel.setFirst(true);
    installer.pause();
  }
}
