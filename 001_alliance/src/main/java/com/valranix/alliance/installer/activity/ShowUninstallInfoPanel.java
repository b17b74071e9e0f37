/*
 * Shows the page that confirms an uninstall: a fixed header and a body naming the product and the
 * directory it will be removed from. Both values are read from installer properties, with empty
 * strings as defaults. The Next button is relabeled Uninstall before installer.pause is called.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.text.MessageFormat;

import javax.swing.JEditorPane;

public class ShowUninstallInfoPanel extends ShowWizardPanelActivity {

    static final long serialVersionUID = -1620727223358434973L;
    static final String installInfoHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Please read the summary information below.</h2></body></html>";
    static final String installInfoMessage = "<html><body style=\"font-family: Arial;font-size: 18pt\"><p>{0} will be uninstalled from the following location:<ul><li>{1}</li></ul></body></html>";

    @Override
    protected void performActivity() {
        InstallerContentPanel contentPanel = new InstallerContentPanel();

        String[] installInfoHeaderParams = new String[0];
        // The header has no placeholders, so formatting it with an empty argument array returns
        // the pattern as is.
        String msg = MessageFormat.format(installInfoHeader, (Object[]) installInfoHeaderParams);

        JEditorPane headerPane = new JEditorPane();
        headerPane.setOpaque(false);
        headerPane.setEditable(false);
        headerPane.setContentType("text/html");
        headerPane.setText(msg);
        contentPanel.addHeaderComponent(headerPane);

        String productName = installer.getProperty("productName", "");
        String installDir = installer.getProperty("installDirectory", "");

        JEditorPane textPane = new JEditorPane();

        // {0} receives the product name and {1} the install directory; for example, product "X"
        // installed in /opt/x yields one bullet holding /opt/x.
        String[] installInfoParams = new String[]{productName, installDir};
        msg = MessageFormat.format(installInfoMessage, (Object[]) installInfoParams);

        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setContentType("text/html");
        textPane.setText(msg);

        contentPanel.addBodyComponent(textPane);

        JWizardPanel wizPanel = installer.getWizardPanel();
        wizPanel.setMessage(contentPanel);
        wizPanel.setButtonText("NEXT", "Uninstall");
        installer.pause();
    }
}
