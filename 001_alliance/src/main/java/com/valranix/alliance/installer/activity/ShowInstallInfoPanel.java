/*
 * Shows a read-only summary of the product name, install directory and required disk space, all
 * read from installer properties and rendered as HTML through MessageFormat. The wizard's NEXT
 * button is relabelled Install before installer.pause() is called.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.text.MessageFormat;

import javax.swing.JEditorPane;

public class ShowInstallInfoPanel extends ShowWizardPanelActivity {
	static final long serialVersionUID = 8907445534720904688L;

	final static String installInfoHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Please read the summary information below.</h2></body></html>";
	final static String installInfoMessage = "<html><body style=\"font-family: Arial;font-size: 18pt\"><p>{0} will be installed in the following location:<ul><li>{1}</li></ul><p>for a total size:<ul><li>{2}</li></ul></body></html>";

	@Override
	protected void performActivity() {
		InstallerContentPanel contentPanel = new InstallerContentPanel();

		// The header has no placeholders or quotes, so formatting with an empty array returns it
		// unchanged.
		String[] installInfoHeaderParams = new String[] {};
		String msg = MessageFormat.format(installInfoHeader, installInfoHeaderParams);

		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		headerPane.setContentType("text/html");
		headerPane.setText(msg);
		contentPanel.addHeaderComponent(headerPane);

		String cur_product_name = installer.getProperty("productName", "");
		// A missing size shows as 0MB; a missing directory leaves its list item blank.
		String cur_install_space = installer.getProperty("diskSpaceRequired", "0MB");
		String cur_install_dir = installer.getProperty("installDirectory", "");

		JEditorPane textPane = new JEditorPane();

		// Array order must follow the placeholders: {0} product, {1} directory, {2} size; the
		// values go into the HTML unescaped.
		String[] installInfoParams = new String[] {cur_product_name, cur_install_dir, cur_install_space};
		msg = MessageFormat.format(installInfoMessage, installInfoParams);

		textPane.setOpaque(false);
		textPane.setEditable(false);
		textPane.setContentType("text/html");
		textPane.setText(msg);
		contentPanel.addBodyComponent(textPane);

		JWizardPanel wizPanel = installer.getWizardPanel();
		wizPanel.setMessage(contentPanel);
		wizPanel.setButtonText("NEXT", "Install");

		installer.pause();
	}
}
