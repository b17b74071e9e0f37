/*
 * Shows the license agreement page: a header naming the product, the license text in a white
 * scrollable pane, and a footer asking the user to agree or disagree. The wizard's Next and Cancel
 * buttons are relabeled Agree and Disagree before installer.pause is called.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.awt.Color;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class ShowLicensePanel extends ShowWizardPanelActivity {

	static final long serialVersionUID = 8644147912504160657L;
	static final String installLicenseHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Please review the following {0} license agreement.</h2></body></html>";
	static final String installLicenseFooter = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Click Agree to accept this license or Disagree to cancel the installation</h2></body></html>";

	@Override
	protected void performActivity(){

		String licenseText = installer.getProperty("licenseText");
		// Without a licenseText property this step returns before building anything or calling
		// pause, so no license page appears.
		if( licenseText == null){
			return;
		}
		// The license is rendered as plain text unless licenseContentType names another type, for
		// example text/html.
		String licenseContentType =
				installer.getProperty("licenseContentType", "text/plain");

		String productName = installer.getProperty("productName", "");
		InstallerContentPanel contentPanel = new InstallerContentPanel();

		String[] licenseHeaderParams = new String[] { productName };
		String msg = MessageFormat.format(installLicenseHeader, (Object[])licenseHeaderParams );

		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		headerPane.setContentType("text/html");
		headerPane.setText( msg );
		contentPanel.addHeaderComponent(headerPane);

		JEditorPane licensePane = new JEditorPane();
		// Unlike the other panes, this one is opaque with a white background, so the license text
		// is set apart from the transparent panel around it.
		licensePane.setOpaque(true);
		licensePane.setBackground(Color.WHITE);
		licensePane.setEditable(false);
		licensePane.setContentType( licenseContentType );
		licensePane.setText(licenseText);
		// Moving the caret to 0 after setText keeps the scroll pane at the top of the license
		// instead of wherever the caret was left.
		licensePane.setCaretPosition(0);

		JScrollPane licenseScrollPane = new JScrollPane(
				licensePane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		licenseScrollPane.setOpaque(false);
		licenseScrollPane.getViewport().setOpaque(false);
		contentPanel.addBodyComponent(licenseScrollPane);

		JEditorPane footerPane = new JEditorPane();
		footerPane.setOpaque(false);
		footerPane.setEditable(false);
		footerPane.setContentType("text/html");
		footerPane.setText(installLicenseFooter);
		contentPanel.addFooterComponent(footerPane);

		JWizardPanel wizPanel = installer.getWizardPanel();
		wizPanel.setMessage(contentPanel);
		wizPanel.setButtonText("NEXT", "Agree");
		wizPanel.setButtonText("CANCEL", "Disagree");
		installer.pause();
	}
}
