/*
 * Shows the installer's first page by formatting the product and company names from the installer
 * properties into an HTML greeting. The greeting becomes the body of a content panel, which is set
 * on the wizard panel before installer.pause is called. Missing properties format as empty
 * strings, and because {0} appears twice the product name shows in both sentences.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.installer.InstallerContentPanel;

import java.text.MessageFormat;

import javax.swing.JEditorPane;

public class ShowInstallWelcomePanel extends ShowWizardPanelActivity {

	static final long serialVersionUID = -3322829092467324371L;
	static final String welcomeInstallMessage = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>" +
			"Welcome to the Installation Wizard for {0}  from {1}." +
			"</h2><p>The Installation Wizard will install {0} on your computer." +
			"<p>To continue, choose Next</body></html>";

	@Override
	protected void performActivity(){
		String productName = installer.getProperty("productName", "");
		String companyName = installer.getProperty("companyName", "");

		String[] welcomeParams = new String[] { productName, companyName };
		String msg = MessageFormat.format(welcomeInstallMessage, (Object[])welcomeParams);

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
