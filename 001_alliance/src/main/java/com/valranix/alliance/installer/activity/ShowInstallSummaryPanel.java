/*
 * Builds the wizard's closing summary page from the installer's properties and its collected error
 * and inform messages. When the error list is non-empty, the error template is shown with each
 * message as an HTML bullet. Otherwise the success template is shown with any inform messages as
 * notes, and a listener is registered on the wizard panel that, when it fires, calls showWelcome
 * and startClient according to the two footer check boxes. showWelcome first probes the product
 * documentation over HTTP on the local host and falls back to a file URL under the install
 * directory. startClient launches the installed program from its bin folder.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.AllianceInstaller;
import com.valranix.alliance.installer.InstallerContentPanel;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.SystemUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ShowInstallSummaryPanel extends ShowWizardPanelActivity {

 /**
  * Launches the installed program with the -client argument and does not wait for it. The
  * executable is bin/alliance.exe when os.name starts with "Windows" and bin/alliance otherwise,
  * resolved against the installDirectory property. A failure to start is reported through
  * installer.error, not thrown.
  */
 private void startClient() {
  String installDir = installer.getProperty("installDirectory");

  File cmdPath;
  cmdPath = new File(installDir, "bin");

  try {
   ProcessBuilder pb = null;

   String operatingSystemName = System.getProperty("os.name");
   if (operatingSystemName.startsWith("Windows")) { // windows
    pb = new ProcessBuilder(new String[]{cmdPath + File.separator + "alliance.exe", "-client"});
   } else {
    pb = new ProcessBuilder(new String[]{cmdPath + File.separator + "alliance", "-client"});
   }
   pb.start();
  } catch (IOException ex) {
   installer.error("An error occurred while starting the default client.  Please try starting it manualy.");
  }
 }

 /**
  * Opens the server documentation index in the system viewer, returning at once when no
  * installDirectory property is set because the file fallback needs that directory.
  */
 private void showWelcome() {
  String installDir = installer.getProperty("installDirectory");
  if (installDir == null) {
   return;
  }

  String hostName = "localhost";
  InetAddress localHost = null;

  // If the local host lookup fails, localHost stays null, the inner attempt throws as well and is
  // ignored, so hostName keeps "localhost".
  try {
   localHost = InetAddress.getLocalHost();
   hostName = localHost.getHostName();
  } catch (Exception ex) {
   try {
    hostName = localHost.getHostAddress();
   } catch (Exception ex1) {
   }
  }

  int httpPort = AllianceUtility.DEFAULT_SERVER_PORT;

  /* test for existence of welcome file via http */

  String welcomeURLStr = "http://" + hostName + ":" + httpPort + "/doc/server/index.html";
  boolean opened = false;
  // connect() serves as a reachability probe: if nothing answers on DEFAULT_SERVER_PORT it throws,
  // opened stays false, and the file URL below is tried instead.
  try {
   new URL(welcomeURLStr).openConnection().connect();
   opened = SystemUtil.openDocument(welcomeURLStr, "text/html");
  } catch (Exception ex) {
  }

  if (!opened) {
   /* try local file URL */

   welcomeURLStr = "file://" + installDir.replace(File.separatorChar, '/') + "/doc/server/index.html";
   SystemUtil.openDocument(welcomeURLStr, "text/html");
  }
 }

 static final long serialVersionUID = 2668720699648238183L;
 /**
  * These are MessageFormat patterns: {0} is the product name, {1} the install directory and {2}
  * the HTML list built in performActivity, and any single quote added to them would be taken as
  * MessageFormat quoting.
  */
 static final String summaryHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Please read the summary information below.<h2></body></html>";
 static final String summaryInstallOKMessage = "<html><body style=\"font-family: Arial;font-size: 18pt\"><p>{0} successfully installed at<ul><li>{1}</li></ul>{2}Choose Finish to exit the wizard.</body></html>";
 static final String summaryInstallErrorMessage = "<html><body style=\"font-family: Arial;font-size: 18pt\"><p>Problems encountered while installing {0}: {2}Installation may not be complete.  Please review installation in the following location:<ul><li>{1}</li></ul>Choose Finish to exit the wizard.</body></html>";

 @Override
 protected void performActivity() {
  String productName = installer.getProperty("productName", "");
  List<String> errorMessages = installer.getErrorMessages();
  List<String> informMessages = installer.getInformMessages();
  String installDir = installer.getProperty("installDirectory", "");

  InstallerContentPanel contentPanel = new InstallerContentPanel();

  String[] summaryHeaderParams = new String[0];
  // With no placeholders and no arguments, format returns the header pattern unchanged.
  String msg = MessageFormat.format(summaryHeader, (Object[]) summaryHeaderParams);
  JEditorPane headerPane = new JEditorPane();
  headerPane.setOpaque(false);
  headerPane.setEditable(false);
  headerPane.setContentType("text/html");
  headerPane.setText(msg);
  contentPanel.addHeaderComponent(headerPane);

  // The constructor's initial state is overridden by setSelected below, so each box ends up
  // checked exactly when a serverID property is set, whatever the error list holds.
  final JCheckBox startBox = new JCheckBox("Start default client when finished", errorMessages.isEmpty());
  startBox.setOpaque(false);
  startBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
  startBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
  startBox.setSelected(installer.getProperty("serverID") != null);

  final JCheckBox viewBox = new JCheckBox("Review important product information when finished", errorMessages.isEmpty());
  viewBox.setOpaque(false);
  viewBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
  viewBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
  viewBox.setSelected(installer.getProperty("serverID") != null);

  JPanel footerPanel = new JPanel();
  footerPanel.setOpaque(false);
  footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.Y_AXIS));
  footerPanel.add(startBox);
  footerPanel.add(viewBox);
  contentPanel.addFooterComponent(footerPanel);

  JWizardPanel wizPanel = installer.getWizardPanel();
  // The cancel button is relabeled Finish on both the error and the success path.
  wizPanel.setButtonText("CANCEL", "Finish");

  JEditorPane textPane = new JEditorPane();

  // Errors take precedence: if any error message exists, inform messages are not shown and no
  // Finish listener is added, so neither the documentation nor the client is opened.
  if (!errorMessages.isEmpty()) {
   StringBuffer msgBuf = new StringBuffer();
   msgBuf.append("<ul>");
   for (String errorMessage : errorMessages) {
    msgBuf.append("<li>");
    // replaceAll takes a regex, and "\n" matches a newline, so a message "a\nb" renders as a<br>b
    // inside its bullet.
    msgBuf.append(errorMessage.replaceAll("\n", "<br>"));
    msgBuf.append("</li>");
   }

   msgBuf.append("</ul>");
   String[] summaryErrorParams = new String[]{productName, installDir, msgBuf.toString()};

   msg = MessageFormat.format(summaryInstallErrorMessage, (Object[]) summaryErrorParams);
  } else {

   StringBuffer msgBuf = new StringBuffer();

   // With no inform messages, {2} is an empty string and the success text runs straight on to
   // "Choose Finish".
   if (!informMessages.isEmpty()) {
    msgBuf.append("<p>Notes: <ul>");

    for (String informMessage : informMessages) {
     msgBuf.append("<li>");
     msgBuf.append(informMessage.replaceAll("\n", "<br>"));
     msgBuf.append("</li>");
    }

    msgBuf.append("</ul>");
   }

   String[] summaryOKParams = new String[]{productName, installDir, msgBuf.toString()};

   msg = MessageFormat.format(summaryInstallOKMessage, (Object[]) summaryOKParams);

   wizPanel.setFirst(true);

   // The listener reads the check boxes only when the wizard panel fires an action, so the user's
   // last choice counts, and the documentation is opened before the client is started.
   wizPanel.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent evt) {
     if (viewBox.isSelected()) {
      showWelcome();
     }
     if (startBox.isSelected()) {
      startClient();
     }
    }
   });
  }

  textPane.setOpaque(false);
  textPane.setEditable(false);
  textPane.setContentType("text/html");
  textPane.setText(msg);

  JScrollPane textScrollPane = new JScrollPane();
  textScrollPane.setBorder(null);
  textScrollPane.setOpaque(false);
  textScrollPane.getViewport().setOpaque(false);
  textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  textScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
  textScrollPane.getViewport().add(textPane, null);

  contentPanel.addBodyComponent(textScrollPane);

  wizPanel.setMessage(contentPanel);

  // pause is called last, after the finished content panel has been set on the wizard panel.
  installer.pause();
 }
}
