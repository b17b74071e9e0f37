/*
 * Builds the wizard page for optional server settings: server name, server group and administrator
 * email, each a text field switched on or off by its own checkbox, plus two security policy combos
 * and three startup checkboxes. Every control starts from an installer property, with fallbacks
 * where none is set: the local host name for the server name and user.name@domain for the email. A
 * listener added to the wizard panel copies the choices back into installer properties on the
 * first non-cancel action and then unregisters itself. The page is handed to the wizard panel
 * before installer.pause() is called.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.AllianceInstaller;
import com.valranix.alliance.installer.InstallerContentPanel;
import com.valranix.alliance.util.SystemUtil;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * performActivity creates new controls and listeners on every call, so nothing from an earlier
 * visit to this page is reused.
 */
public class ShowAlliancePreferencesPanel extends AllianceInstallerActivityImpl {
	static final long serialVersionUID = -637200336425905745L;

	/**
	 * MessageFormat replaces {0} with the product name; the text holds no apostrophes, which
	 * MessageFormat would treat as quote marks and drop.
	 */
	final static String configPanelHeader = "<html><body  style=\"font-family: Arial;font-size: 18pt\"><h2>Enter optional {0} configurations." +
			" Click Next when you are finished.</h2>(You can modify these later by editing \"etc/config.ini\")</body></html>";

	@Override
	protected void performActivity() {
		InstallerContentPanel contentPanel = new InstallerContentPanel();

		// An absent productName gives an empty string, so the header shows a blank where the name
		// goes rather than the word null.
		String cur_product_name = installer.getProperty("productName", "");
		String[] configPanelHeaderParams = new String[] {cur_product_name};
		String msg = MessageFormat.format(configPanelHeader, configPanelHeaderParams);

		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		headerPane.setContentType("text/html");
		headerPane.setText(msg);
		contentPanel.addHeaderComponent(headerPane);

		JPanel configPanel = new JPanel();
		configPanel.setOpaque(false);
		configPanel.setLayout(new java.awt.GridBagLayout());

		final JCheckBox serverNameCheckBox = new JCheckBox();
		serverNameCheckBox.setOpaque(false);
		serverNameCheckBox.setText("Alliance Server Name:");
		serverNameCheckBox.setSelected(true);
		serverNameCheckBox.setToolTipText("Check to enable this configuration");
		serverNameCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		serverNameCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField serverNameTextField = new JTextField();
		String serverName = installer.getProperty("allianceServerName", "");
		// An absent property and an empty one are treated alike here, and both lead to the
		// host-name lookup.
		if (serverName.equals("")) {
			// No server name configured; default to the local host name
			try {
				// getLocalHost can fail, for example with UnknownHostException when the local name
				// does not resolve; the Throwable catch below absorbs that and leaves serverName
				// empty.
				InetAddress inetAddress = InetAddress.getLocalHost();
				try {
					// If getHostName throws SecurityException, the textual IP address is used
					// instead.
					serverName = inetAddress.getHostName();
				} catch (SecurityException ex) {
					serverName = inetAddress.getHostAddress();
				}
			} catch (Throwable ex) {
				; // OK
			}
			// Last resort: after a failed lookup serverName is still empty and becomes localhost.
			if (serverName == null || serverName.equals("")) serverName = "localhost";
		}
		serverNameTextField.setText(serverName);
		serverNameTextField.setToolTipText("Choose a unique name within your work group");
		// The field starts enabled because the checkbox starts selected, so the listener only has
		// to follow later toggles.
		serverNameCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean checked = serverNameCheckBox.isSelected();
				serverNameTextField.setEnabled(checked);
			}
		});

		final JCheckBox serverGroupCheckBox = new JCheckBox();
		serverGroupCheckBox.setOpaque(false);
		serverGroupCheckBox.setText("Alliance Server Group:");
		serverGroupCheckBox.setSelected(true);
		serverGroupCheckBox.setToolTipText("Check to enable this configuration");
		serverGroupCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		serverGroupCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField serverGroupTextField = new JTextField();
		serverGroupTextField.setText(installer.getProperty("allianceServerGroup", "NouveauAlliance"));
		serverGroupTextField.setToolTipText("Use the same server group within your work group");
		serverGroupCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean checked = serverGroupCheckBox.isSelected();
				serverGroupTextField.setEnabled(checked);
			}
		});

		final JCheckBox adminEmailCheckBox = new JCheckBox();
		adminEmailCheckBox.setOpaque(false);
		adminEmailCheckBox.setText("Administrator Email:");
		adminEmailCheckBox.setSelected(true);
		adminEmailCheckBox.setToolTipText("Check to enable this configuration");
		adminEmailCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		adminEmailCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField adminEmailTextField = new JTextField();
		// Only a null result triggers the guess below; an empty string skips it, is shown as empty
		// and later unchecks the box.
		String adminEmail = installer.getProperty("allianceServerAdminEmail");
		if (adminEmail == null) {
			// No value found in properties; try to guess one
			String domainName = SystemUtil.getDomainName();
			if (domainName != null) {
				// The guess has the form <user.name>@<domain>; when SystemUtil.getDomainName
				// returns null, adminEmail stays null and setText(null) below leaves the field
				// empty.
				adminEmail = System.getProperty("user.name") + "@" + domainName;
				adminEmailTextField.setText(adminEmail);
			}
		}
		adminEmailTextField.setText(adminEmail);
		adminEmailTextField.setToolTipText("Enter email for server to notify to report issues.");
		adminEmailCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean checked = adminEmailCheckBox.isSelected();
				adminEmailTextField.setEnabled(checked);
			}
		});
		// With no email, doClick unchecks the box and fires its listener, which disables the empty
		// field; this has to follow addActionListener above, or the field would stay enabled while
		// its box is unchecked.
		if (adminEmailTextField.getText().length() == 0) adminEmailCheckBox.doClick();

		final JPanel securityPanel = new JPanel();
		TitledBorder titledBorder = new TitledBorder("Security Features (Professional/Department Editions)");
		securityPanel.setBorder(titledBorder);
		securityPanel.setOpaque(false);

		// Stored authentication and encryption values must match these strings exactly:
		// setSelectedItem on a non-editable combo ignores anything not in the list, so a value
		// such as lowercase never leaves the first entry, Never, selected.
		String[] choices = {"Never", "Optional", "Always"};

		final JComboBox authenticationCombo = new JComboBox(choices);
		authenticationCombo.setToolTipText("Require user authentication to open workspaces");
		authenticationCombo.setSelectedItem(installer.getProperty("allianceServerAuthentication", "Never"));
		JLabel authenticationLabel = new JLabel("User authentication: ");
		authenticationLabel.setLabelFor(authenticationCombo);
		securityPanel.add(authenticationLabel);
		securityPanel.add(authenticationCombo);

		final JComboBox encryptionCombo = new JComboBox(choices);
		encryptionCombo.setToolTipText("Require document encryption for new workspaces");
		encryptionCombo.setSelectedItem(installer.getProperty("allianceServerEncryption", "Never"));
		JLabel encryptionLabel = new JLabel("Document Encryption: ");
		encryptionLabel.setLabelFor(encryptionCombo);
		securityPanel.add(encryptionLabel);
		securityPanel.add(encryptionCombo);

		final JCheckBox autoOpenLastWorkspaceCheckBox = new JCheckBox();
		autoOpenLastWorkspaceCheckBox.setOpaque(false);
		autoOpenLastWorkspaceCheckBox.setText("Client Automatically Re-Opens Last Workspace");
		// Only true, in any letter case, checks the box; other strings such as yes or 1 leave it
		// unchecked, and an absent property defaults to checked. The two checkboxes below follow
		// the same rule.
		autoOpenLastWorkspaceCheckBox.setSelected(installer.getProperty("autoOpenLastWorkspace", "true").equalsIgnoreCase("true"));
		autoOpenLastWorkspaceCheckBox.setToolTipText("Check to have client automatically re-open last previously opened workspace");
		autoOpenLastWorkspaceCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		autoOpenLastWorkspaceCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());

		final JCheckBox installAsServiceCheckBox = new JCheckBox();
		installAsServiceCheckBox.setOpaque(false);
		installAsServiceCheckBox.setText("Automatically start Nouveau Alliance when system starts");
		installAsServiceCheckBox.setSelected(installer.getProperty("installAsService", "true").equalsIgnoreCase("true"));
		installAsServiceCheckBox.setToolTipText("Check to install Nouveau Allinace as a service");
		installAsServiceCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		installAsServiceCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());

		final JCheckBox startServerCheckBox = new JCheckBox();
		startServerCheckBox.setOpaque(false);
		startServerCheckBox.setText("Start Nouveau Alliance after installation");
		startServerCheckBox.setSelected(installer.getProperty("startServer", "true").equalsIgnoreCase("true"));
		startServerCheckBox.setToolTipText("Check to install Nouveau Allinace as a service");
		startServerCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		startServerCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		
		// top_off is the top inset of the three text rows; x is the grid row, advanced after each
		// row so the seven rows stack from 0 to 6.
		int top_off = 8;
		int x = 0;

		// Checkboxes sit in column 0 and fields start at column 2 spanning three columns, so
		// column 1 stays empty; only this first field has weightx 1.0, and GridBagLayout gives the
		// spare width to the columns it spans, which the two fields below share.
		configPanel.add(serverNameCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
		configPanel.add(serverNameTextField, new GridBagConstraints(2, x, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
		x++;

		configPanel.add(serverGroupCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
		configPanel.add(serverGroupTextField, new GridBagConstraints(2, x, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
		x++;

		configPanel.add(adminEmailCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
		configPanel.add(adminEmailTextField, new GridBagConstraints(2, x, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
		x++;

		// The security box and the checkbox rows below span columns 0 to 3 with 10-pixel gaps
		// above and below, setting them apart from the tighter text rows.
		configPanel.add(securityPanel, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 30, 10, 0), 0, 0));
		x++;

		configPanel.add(installAsServiceCheckBox, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 30, 10, 0), 0, 0));
		x++;

		configPanel.add(startServerCheckBox, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 30, 10, 0), 0, 0));
		x++;

		// Last row, at x = 6, so x is not advanced again.
		configPanel.add(autoOpenLastWorkspaceCheckBox, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 30, 10, 0), 0, 0));

		contentPanel.addBodyComponent(configPanel);

		final JWizardPanel wizPanel = installer.getWizardPanel();
		// A CANCEL action returns before the listener removes itself, so it stays registered for
		// the next action; any other command removes it first, so values are written once and
		// actions on later pages do not write this page's controls again.
		wizPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ("CANCEL".equals(e.getActionCommand())) return;
				wizPanel.removeActionListener(this);
				// Checked with text saves the trimmed value; checked but blank leaves the property
				// as it was; unchecked removes it. A server name of spaces only trims to empty and
				// saves nothing.
				if (serverNameCheckBox.isSelected()) {
					String serverName = serverNameTextField.getText().trim();
					if (serverName.length() > 0) installer.setProperty("allianceServerName", serverName);
				} else {
					installer.removeProperty("allianceServerName");
				}
				if (serverGroupCheckBox.isSelected()) {
					String serverGroup = serverGroupTextField.getText().trim();
					if (serverGroup.length() > 0) installer.setProperty("allianceServerGroup", serverGroup);
				} else {
					installer.removeProperty("allianceServerGroup");
				}
				if (adminEmailCheckBox.isSelected()) {
					String adminEmail = adminEmailTextField.getText().trim();
					if (adminEmail.length() > 0) installer.setProperty("allianceServerAdminEmail", adminEmail);
				} else {
					installer.removeProperty("allianceServerAdminEmail");
				}
				// Booleans are stored as true or false, which the equalsIgnoreCase checks above
				// read back the same way on a later visit.
				installer.setProperty("autoOpenLastWorkspace", "" + autoOpenLastWorkspaceCheckBox.isSelected());
				installer.setProperty("installAsService", "" + installAsServiceCheckBox.isSelected());
				installer.setProperty("startServer", "" + startServerCheckBox.isSelected());
				// The combos hold only the three choice strings, so the cast to String holds.
				installer.setProperty("allianceServerAuthentication", (String) authenticationCombo.getSelectedItem());
				installer.setProperty("allianceServerEncryption", (String) encryptionCombo.getSelectedItem());
			}
		});

		wizPanel.setMessage(contentPanel);

		// pause is reached only after the page is shown and its save listener is registered.
		installer.pause();
	}
}
