/*
 * Shows the opening page of the uninstall wizard: a read-only HTML pane naming the product and
 * company, after which the installer is paused.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.installer.InstallerContentPanel;

import java.text.MessageFormat;

import javax.swing.JEditorPane;

public class ShowUninstallWelcomePanel
extends ShowWizardPanelActivity{
  static final long serialVersionUID = -2473482787094508543L;

  /**
   * {0} is the productName property and appears twice; {1} is companyName. Either property, when
   * unset, renders as empty text.
   */
  static final String welcomeUninstallMessage = new StringBuffer()
  .append("<html><body style=\"font-family: Arial;")
  .append("font-size: 18pt\">")
  .append("<h2>Welcome to the Uninstallation Wizard for {0}  from {1}.</h2>")
  .append("<p>The uninstallation wizard will uninstall {0} from your computer.")
  .append("<p>To continue, choose Next")
  .append("</body></html>").toString();

  @Override
  protected void performActivity(){
    String productName = installer.getProperty("productName","");
    String companyName = installer.getProperty("companyName","");
    // The array order follows the placeholder indexes, product first.
    String welcomeParams[] = new String[]{productName,companyName};
    String msg = MessageFormat.format(welcomeUninstallMessage,welcomeParams);

    JEditorPane textPane = new JEditorPane();
    textPane.setOpaque(false);
    textPane.setEditable(false);
    textPane.setContentType("text/html");
    textPane.setText(msg);
    InstallerContentPanel contentPanel = new InstallerContentPanel();
    contentPanel.addBodyComponent(textPane);

    installer.getWizardPanel().setMessage(contentPanel);
    installer.pause();
  }
}
