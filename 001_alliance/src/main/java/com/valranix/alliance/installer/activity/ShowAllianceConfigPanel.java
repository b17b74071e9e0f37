/*
 * Runs one installer wizard step that collects optional server settings and writes them as
 * installer properties. performActivity first shows a short placeholder panel, then queues
 * construction of a four-tab panel (Email, Startup, Internet, Security) on the event thread. Each
 * tab's builder fills its controls from existing installer properties and registers a wizard-panel
 * listener through addActionListener. On any wizard action other than CANCEL, that listener
 * validates its tab and stores or removes properties; on a rejected value it selects the tab,
 * shows a dialog and calls vetoAction. The password fields and their indicator labels are instance
 * state shared between addSecurityPanel and setPasswordIndicators.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.AllianceInstaller;
import com.valranix.alliance.installer.InstallerContentPanel;
import com.valranix.alliance.util.SystemUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Alliance Configuration installer activity -- Show Alliance configuration panel activity.
 *
 */
public class ShowAllianceConfigPanel extends ShowWizardPanelActivity {
	static final long serialVersionUID = -637200336425905745L;
	
	/**
	 * Both headers are MessageFormat patterns whose {0} is replaced with the productName property;
	 * this one is shown only while the tabbed panel is being built.
	 */
	static final String setupPanelHeader = "<html><body  style=\"font-family: Arial;font-size: 18pt\"><h2>Enter optional {0} internet configurations.</h2> Gathering system configuration information...</body></html>";
	static final String configPanelHeader = "<html><body  style=\"font-family: Arial;font-size: 18pt\"><h2>Enter optional {0} internet configurations. Click Next when you are finished.</h2>(You can modify these later by editing \"etc/config.ini\")</body></html>";
	/**
	 * Top insets in pixels: top_off separates ordinary rows, small_top_off is for a row that
	 * continues the row above it (verify password, non-proxy hosts).
	 */
	static final int top_off = 8;
	static final int small_top_off = 2;
	
	/**
	 * Kept as fields, not locals, so that setPasswordIndicators can read both passwords and update
	 * both labels from any document or checkbox event.
	 */
	JPasswordField passwordTextField = new JPasswordField();
	JPasswordField verifyPasswordTextField = new JPasswordField();
	/**
	 * Indicator labels placed to the right of the two password fields; their text and colour are
	 * set only by setPasswordIndicators.
	 */
	JLabel passwordLabel = new JLabel();
	JLabel verifyPasswordLabel = new JLabel();
	/**
	 * Fully transparent colour: a label painted in it stays invisible but keeps its text, so it
	 * still takes the same space in the layout.
	 */
	static Color transparent = new Color(0, 0, 0, 0); // alpha = 0
	
	/**
	 * Listeners this activity has registered on the wizard panel; the first entry is the cleanup
	 * listener added by addActionListener, so they can all be removed together.
	 */
	List<ActionListener> actionListeners = new ArrayList<ActionListener>();
	
	private void addActionListener(ActionListener listener) {
		final JWizardPanel wizPanel = installer.getWizardPanel();
		// On the first registration of a batch, a cleanup listener goes on the wizard panel before
		// the caller's listener; it is also stored in the list, so when it runs it removes itself
		// along with every other entry.
		if (this.actionListeners.isEmpty()) {
			ActionListener activityListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// After this loop and the clear below, no listener from the list is registered
					// and the list is empty, so the next addActionListener call starts a new batch
					// with a new cleanup listener.
					for(ActionListener listener : ShowAllianceConfigPanel.this.actionListeners)
						wizPanel.removeActionListener(listener);
					ShowAllianceConfigPanel.this.actionListeners.clear();
				}
			};
			wizPanel.addActionListener(activityListener);
			this.actionListeners.add(activityListener);
		}
		// The caller's listener is registered on the wizard panel and recorded so the cleanup
		// listener can unregister it.
		wizPanel.addActionListener(listener);
		this.actionListeners.add(listener);
	}

	/**
	 * Set the password indicators to reflect the password field text.
	 * Must be called on the AWT thread.
	 */
	private void setPasswordIndicators() {
		// The raw field text is used here, untrimmed; the check on submit trims first, so leading
		// or trailing spaces count toward the indicator but not toward the 8-character minimum.
		String passwordText = new String(this.passwordTextField.getPassword());
		String verifyPasswordText = new String(this.verifyPasswordTextField.getPassword());
		boolean enabled = this.passwordTextField.isEnabled();
		//have we satisfied the minimum?
		int moreChars = Math.max(0, 8 - passwordText.length());
		// The singular form gets two trailing spaces so the label text keeps roughly the width of
		// the plural form as the count changes.
		this.passwordLabel.setText("<= " + moreChars + ((moreChars == 1)? " more character  ": " more characters"));
		if (moreChars > 0) {
			// The shortfall is shown in red only while the fields are enabled; with the password
			// checkbox cleared, every indicator is painted transparent.
			this.passwordLabel.setForeground((enabled)? Color.red: transparent);
			this.verifyPasswordLabel.setText("<= Not Verified");
			this.verifyPasswordLabel.setForeground(transparent);
		} else {
			// Once the minimum is met the count label is hidden and only the match state is shown;
			// "<= Verified    " is padded to the 15 characters of "<= Not Verified" so the layout
			// does not shift.
			this.passwordLabel.setForeground(transparent);
			//do we match?
			if (passwordText.equals(verifyPasswordText)) {
				// Black for a match, red for a mismatch, in both cases only while enabled.
				this.verifyPasswordLabel.setText("<= Verified    ");
				this.verifyPasswordLabel.setForeground((enabled)? Color.black: transparent);
			} else {
				this.verifyPasswordLabel.setText("<= Not Verified");
				this.verifyPasswordLabel.setForeground((enabled)? Color.red: transparent);
			}
		}
	}

	/**
	 * Create and add security panel to tabbed pane.
	 * Must be called on the AWT thread.
	 */
	protected void addSecurityPanel(final JTabbedPane tabbedPane, String title) {
		// Builds the Security tab and registers its submit listener; the tab is added to
		// tabbedPane last, so the caller's index bookkeeping sees it only after this method
		// returns.
		final JPanel configPanel = new JPanel();
		configPanel.setOpaque(false);
		configPanel.setLayout(new GridBagLayout());

		// The same three choices serve both combos; setSelectedItem with a stored value that is
		// not one of them leaves the current selection unchanged.
		final String[] choices = new String[] {"Never", "Optional", "Always"};
		final JComboBox authenticationCombo = new JComboBox(choices);
		authenticationCombo.setToolTipText("Require user authentication to open workspaces");
		authenticationCombo.setSelectedItem(
				installer.getProperty("allianceServerAuthentication", "Never"));
		JLabel authenticationLabel = new JLabel("User authentication: ");
		authenticationLabel.setLabelFor(authenticationCombo);
		final JComboBox encryptionCombo = new JComboBox(choices);
		encryptionCombo.setToolTipText("Require document encryption for new workspaces");
		encryptionCombo.setSelectedItem(
				installer.getProperty("allianceServerEncryption", "Never"));
		JLabel encryptionLabel = new JLabel("Document Encryption: ");
		encryptionLabel.setLabelFor(encryptionCombo);
		final JCheckBox passwordCheckBox = new JCheckBox();
		passwordCheckBox.setOpaque(false);
		passwordCheckBox.setText("Set Password:");
		passwordCheckBox.setSelected(true);
		passwordCheckBox.setToolTipText("Check to enable this configuration");
		passwordCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		passwordCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		this.passwordTextField.setToolTipText("Enter a server password -- required at least 8 characters");
		// The verify field is filled from serverPassword here but cleared below once the document
		// listener is attached, so it never shows that value.
		this.verifyPasswordTextField.setText(this.installer.getProperty("serverPassword", ""));
		this.verifyPasswordTextField.setToolTipText("Re-enter password for verification");
		//add listeners to indicate password minimum and verification... and password field itself.
		DocumentListener docListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent evt) {
				ShowAllianceConfigPanel.this.setPasswordIndicators();
			}
			public void insertUpdate(DocumentEvent evt) {
				ShowAllianceConfigPanel.this.setPasswordIndicators();
			}
			public void removeUpdate(DocumentEvent evt) {
				ShowAllianceConfigPanel.this.setPasswordIndicators();
			}
		};
		// One listener is shared by both documents, so any insert, remove or attribute change in
		// either field recomputes both indicators.
		this.passwordTextField.getDocument().addDocumentListener(docListener);
		this.verifyPasswordTextField.getDocument().addDocumentListener(docListener);
		// Clearing both fields after the listener is attached sends any removed text through
		// setPasswordIndicators, so the labels reflect empty fields before the stored password is
		// applied.
		this.passwordTextField.setText("");
		this.verifyPasswordTextField.setText("");
		// Toggling the checkbox enables or disables both password fields together and refreshes
		// the indicators, which turn transparent when disabled.
		passwordCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				boolean checked = passwordCheckBox.isSelected();
				ShowAllianceConfigPanel.this.passwordTextField.setEnabled(checked);
				ShowAllianceConfigPanel.this.verifyPasswordTextField.setEnabled(checked);
				ShowAllianceConfigPanel.this.setPasswordIndicators();
			}});		
		//enable password field only if previous password was set
		String password = installer.getProperty("allianceServerPassword", "");
		// The checkbox starts selected; with no stored allianceServerPassword, doClick clears it
		// and runs the listener above, disabling both fields. Otherwise both fields get the stored
		// password, which through the document listener shows "Verified" when it has at least 8
		// characters.
		if (password.length() == 0)
			passwordCheckBox.doClick();
		else {
			this.passwordTextField.setText(password);
			this.verifyPasswordTextField.setText(password);
		}		

		final JCheckBox directoryBrowsingCheckBox = new JCheckBox();
		directoryBrowsingCheckBox.setOpaque(false);
		directoryBrowsingCheckBox.setText("Disable directory browsing");
		String disableDirectoryBrowsing = installer.getProperty("disableDirectoryBrowsing", "false");
		// Only the exact string "true" selects the box; any other stored value, including "TRUE",
		// leaves it cleared.
		directoryBrowsingCheckBox.setSelected("true".equals(disableDirectoryBrowsing));
		directoryBrowsingCheckBox.setToolTipText("Check to enable this configuration");
		directoryBrowsingCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		directoryBrowsingCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());

		{
			// Grid layout: column 0 holds labels and checkboxes, columns 1 to 2 the combos and
			// password fields, column 3 the password indicators; x is the current row.
			int x = 0;
			configPanel.add(authenticationLabel, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			// Only this combo and the verify field carry horizontal weight, so extra width goes to
			// column 1 and the fields stretch.
			configPanel.add(authenticationCombo, new GridBagConstraints(1, x, 2, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(encryptionLabel, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(encryptionCombo, new GridBagConstraints(1, x, 2, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(passwordCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(this.passwordTextField, new GridBagConstraints(1, x, 2, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			configPanel.add(this.passwordLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(small_top_off, 5, 0, 10), 0, 0));
			++x;
			configPanel.add(this.verifyPasswordTextField, new GridBagConstraints(1, x, 2, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(small_top_off, 0, 0, 30), 0, 0));
			configPanel.add(this.verifyPasswordLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(small_top_off, 5, 0, 10), 0, 0));
			++x;
			configPanel.add(directoryBrowsingCheckBox, new GridBagConstraints(0, x, 3, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
		}

		// Submit listener for this tab; it runs on every wizard action except CANCEL.
		addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// On CANCEL nothing is written, so stored properties keep their previous values.
				if ("CANCEL".equals(evt.getActionCommand()))
					return;
				//security configuration
				ShowAllianceConfigPanel.this.installer.setProperty("allianceServerAuthentication", (String)authenticationCombo.getSelectedItem());
				ShowAllianceConfigPanel.this.installer.setProperty("allianceServerEncryption", (String)encryptionCombo.getSelectedItem());
				//password
				if (passwordCheckBox.isSelected()) {
					// The authentication and encryption choices are already stored above, so they
					// stay set even when the password checks below veto the action.
					String password = new String(ShowAllianceConfigPanel.this.passwordTextField.getPassword()).trim();
					String verifyPassword = new String(ShowAllianceConfigPanel.this.verifyPasswordTextField.getPassword()).trim();
					JWizardPanel wizPanel = ShowAllianceConfigPanel.this.installer.getWizardPanel();
					// Minimum of 8 characters after trimming: "  abcdefg " trims to 7 and is
					// rejected.
					if (password.length() < 8) {
						tabbedPane.setSelectedComponent(configPanel);
						JOptionPane.showMessageDialog(wizPanel, "Password requires at least 8 characters", "Password", JOptionPane.ERROR_MESSAGE);
						// vetoAction is called after the dialog is dismissed and the tab is
						// selected, so the user returns to the Security tab to correct the entry.
						wizPanel.vetoAction();
						return;
					}
					// The match check also compares trimmed strings, so differences only in
					// surrounding whitespace pass.
					if (!password.equals(verifyPassword)) {
						tabbedPane.setSelectedComponent(configPanel);
						JOptionPane.showMessageDialog(wizPanel, "Verify password does not match password", "Password", JOptionPane.ERROR_MESSAGE);
						wizPanel.vetoAction();
						return;
					}
					// Only a password that passed both checks is stored.
					ShowAllianceConfigPanel.this.installer.setProperty("allianceServerPassword", password);
				} else {
					// With the checkbox cleared, any previously stored password is removed rather
					// than kept.
					ShowAllianceConfigPanel.this.installer.removeProperty("allianceServerPassword");
				}
				//disable directory browsing
				ShowAllianceConfigPanel.this.installer.setProperty("disableDirectoryBrowsing", ""+directoryBrowsingCheckBox.isSelected());
			}
		});
		
		// The panel is added as the next tab; createConfigPanel relies on each add method adding
		// exactly one tab.
		tabbedPane.addTab(title, configPanel);
	}

	/**
	 * Create and add email panel to tabbed pane.
	 * Must be called on the AWT thread.
	 */
	protected void addEmailPanel(final JTabbedPane tabbedPane, String title) {
		final JPanel configPanel = new JPanel();
		configPanel.setOpaque(false);
		configPanel.setLayout(new GridBagLayout());
		
		// Builds the Email tab: administrator address, update notification, SMTP host and port, a
		// button that sends a test message, and a submit listener that enforces how these fields
		// depend on each other.
		final JCheckBox notifyAdminCheckBox = new JCheckBox();
		notifyAdminCheckBox.setOpaque(false);
		notifyAdminCheckBox.setText("Notify when updates available");
		notifyAdminCheckBox.setSelected(true);
		notifyAdminCheckBox.setToolTipText("Check to notify when updates are available");
		notifyAdminCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		notifyAdminCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		//can disable/enable if necessary
		notifyAdminCheckBox.setEnabled(true);
		//enable notification of admin check only if previous was set
		String notifyAdmin = installer.getProperty("allianceServerNotifyAdmin", "true");
		// A missing property defaults to "true", so the box is checked unless "false" or some
		// other value was stored.
		notifyAdminCheckBox.setSelected("true".equals(notifyAdmin));
		
		JLabel adminEmailLabel = new JLabel();
		adminEmailLabel.setOpaque(false);
		adminEmailLabel.setText("Administrator Email:");
		adminEmailLabel.setToolTipText("Email to notify of updates and report issues");
		final JTextField adminEmailTextField = new JTextField();
		// With no stored address, a default of user name plus "@" plus the local domain is tried;
		// if SystemUtil finds no domain the field gets the null stored value.
		String adminEmail = installer.getProperty("allianceServerAdminEmail");
		if (adminEmail == null) {
			String domainName = SystemUtil.getDomainName();
			if (domainName != null) {
				adminEmail = System.getProperty("user.name") + "@" + domainName;
				adminEmailTextField.setText(adminEmail);
			}
		}
		// This sets the field to the final value of adminEmail whether it came from the stored
		// property or was derived above.
		adminEmailTextField.setText(adminEmail);
		adminEmailTextField.setToolTipText("Email to notify of updates and report issues");
		JLabel smtpHostLabel = new JLabel();
		smtpHostLabel.setOpaque(false);
		smtpHostLabel.setText("Email SMTP Server:");
		smtpHostLabel.setToolTipText("Use the same setting as your email program");
		final JTextField smtpHostTextField = new JTextField();
		// The stored port is read first because the SMTP server lookup below uses it.
		String mailServer = installer.getProperty("smtpHost");
		String storedSmtpPort = installer.getProperty("smtpPort", "25");
		if (mailServer == null) {
			int port = SystemUtil.DEFAULT_SMTP_PORT;
			// A stored port that is not an integer, such as "abc", falls back to
			// SystemUtil.DEFAULT_SMTP_PORT for the lookup, while the port field still shows the
			// stored text.
			try {port = Integer.parseInt(storedSmtpPort);} catch (NumberFormatException ignore) {}
			// The server lookup runs only when no smtpHost is stored; a null result leaves the
			// host field empty.
			mailServer = SystemUtil.findValidMailServer(port);
		}
		smtpHostTextField.setText((mailServer == null)? "": mailServer);
		smtpHostTextField.setToolTipText("Use the same setting as your email program");
		JLabel smtpPortLabel = new JLabel();
		smtpPortLabel.setText("Port:");
		final JTextField smtpPortTextField = new JTextField();
		smtpPortTextField.setText(storedSmtpPort);
		smtpPortTextField.setToolTipText("Use the same setting as your email program");
		JButton testButton = new JButton("Test Email Settings");
		// The test button sends a real message using the current field values without storing any
		// installer property; only the administrator field may be updated, and only after a
		// successful send.
		testButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				String adminEmail = adminEmailTextField.getText().trim();
				String smtpHost = smtpHostTextField.getText().trim();
				String smtpPort = smtpPortTextField.getText().trim();
				JWizardPanel wizPanel = ShowAllianceConfigPanel.this.installer.getWizardPanel();
				// A host is required before any address is derived or a message sent.
				if (smtpHost.length() == 0) {
					JOptionPane.showMessageDialog(wizPanel
							, "Please specify your Email SMTP Server\n(Use the same setting as your email program)"
							, "Test Email Settings", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// With no administrator address, one is built from the user name and the last two
				// dot-separated parts of the SMTP host, then offered for confirmation.
				if (adminEmail.length() == 0) {
					adminEmail = System.getProperty("user.name");
					// Example: host "smtp.mail.example.com" gives dot before "com", dot2 before
					// "example", so the suffix is "example.com"; host "mail.org" has no second
					// dot, so dot2 is -1 and the whole host is used; a host with no dot is used as
					// it is.
					int dot = smtpHost.lastIndexOf('.');
					int dot2 = (dot < 0)? -1: smtpHost.substring(0, dot).lastIndexOf('.');
					adminEmail += "@" + smtpHost.substring(dot2 + 1);
					int answer = JOptionPane.showConfirmDialog(wizPanel
							, "Ok to use Administrator Email: \"" + adminEmail + "\"?", "Test Email Settings"
							, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Only an explicit No stops the test; closing the dialog returns CLOSED_OPTION
					// and the test continues with the derived address.
					if (answer == JOptionPane.NO_OPTION) {
						JOptionPane.showMessageDialog(wizPanel
							, "Please specify your Administrator Email", "Test Email Settings", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				try {
					String productName = ShowAllianceConfigPanel.this.installer.getProperty("productName");
					String subject = productName + " email validation test";
					String message = "This email was sent from "+productName+" installer to validate email settings:\n"
							+ "Administrator Email: " + adminEmail + "\n"
							+ "Email SMTP Server: " + smtpHost;
					// The host and port are set as JVM-wide system properties before sending, so
					// they stay in effect for the rest of the process after the test.
					System.setProperty("mail.smtp.host", smtpHost);
					System.setProperty("mail.smtp.port", smtpPort);
					// The same address is passed twice, so the test message goes to the
					// administrator address from that same address.
					SystemUtil.sendMail(subject, message, null, adminEmail, adminEmail);
					JOptionPane.showMessageDialog(wizPanel, "The email settings are valid. Please check your mailbox to confirm"
							, "Test Email Settings", JOptionPane.INFORMATION_MESSAGE);
					// Only after a successful send is the derived or typed address written back
					// into the field.
					adminEmailTextField.setText(adminEmail);
				} catch(Exception ex) {
					// The error text falls back to the exception class name when there is no
					// message and adds the cause's message, or class name, on a second line.
					String exMsg = ex.getMessage();
					if (exMsg == null)
						exMsg = ex.getClass().getName();
					Throwable ex2 = ex.getCause();
					if (ex2 != null) {
						String exMsg2 = ex2.getMessage();
						if (exMsg2 == null)
							exMsg2 = ex2.getClass().getName();
						exMsg += '\n' + exMsg2;
					}
					JOptionPane.showMessageDialog(wizPanel, "Error validating email settings: "+exMsg, "Test Email Settings", JOptionPane.ERROR_MESSAGE);
				}
			}});		

		{
			// Grid layout: labels in columns 0 to 1, the address and notify checkbox span columns
			// 2 to 4, the host sits in column 2 with the port label and field in columns 3 and 4.
			int x = 0;
			configPanel.add(adminEmailLabel, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(adminEmailTextField, new GridBagConstraints(2, x, 3, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(notifyAdminCheckBox, new GridBagConstraints(2, x, 3, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(small_top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(smtpHostLabel, new GridBagConstraints(0, x, 2, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			// The host field's weight of 10 against the port field's 1 gives the host most of any
			// extra width.
			configPanel.add(smtpHostTextField, new GridBagConstraints(2, x, 1, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 0), 0, 0));
			configPanel.add(smtpPortLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top_off, 20, 0, 10), 0, 0));
			configPanel.add(smtpPortTextField, new GridBagConstraints(4, x, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			// The button spans all five columns with EAST anchoring, which right-aligns it under
			// the fields.
			configPanel.add(testButton, new GridBagConstraints(0, x, 5, 1, 10.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top_off, 0, 0, 30), 0, 0));
		}

		// Submit listener: checks run in a fixed order (derived address, address format, missing
		// address, missing host, notification), and each check that vetoes returns before any
		// later property is written.
		addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if ("CANCEL".equals(evt.getActionCommand()))
					return;
				JWizardPanel wizPanel = ShowAllianceConfigPanel.this.installer.getWizardPanel();
				String adminEmail = adminEmailTextField.getText().trim();
				String smtpHost = smtpHostTextField.getText().trim();
				
				// The derived-address offer is made only when the host is set and the address is
				// empty; a No answer leaves the address empty and the empty-address checks below
				// decide.
				if (adminEmail.length() == 0 && smtpHost.length() > 0) {
					tabbedPane.setSelectedComponent(configPanel);
					String ae = System.getProperty("user.name");
					int dot = smtpHost.lastIndexOf('.');
					int dot2 = (dot < 0)? -1: smtpHost.substring(0, dot).lastIndexOf('.');
					ae += "@" + smtpHost.substring(dot2 + 1);
					int answer = JOptionPane.showConfirmDialog(wizPanel, "Ok to use Administrator Email: \"" + ae + "\"?"
							, "Administrator Email", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// On Yes the derived address is written to both the field and the local
					// variable, so the checks below treat it as typed.
					if (answer == JOptionPane.YES_OPTION)
						adminEmailTextField.setText(adminEmail = ae);
				}
				if (adminEmail.length() > 0) {
					// Only requires an "@" that is not the first character: "a@b" passes, "@host"
					// and "admin" are rejected; nothing else about the address is checked.
					if (adminEmail.lastIndexOf('@') <= 0) {
						tabbedPane.setSelectedComponent(configPanel);
						JOptionPane.showMessageDialog(wizPanel, "Administrator Email is not a valid email address"
								, "Administrator Email", JOptionPane.ERROR_MESSAGE);
						wizPanel.vetoAction();
						return;
					}
					// A valid address is stored before the host checks, so it stays stored even if
					// a later check vetoes.
					ShowAllianceConfigPanel.this.installer.setProperty("allianceServerAdminEmail", adminEmail);
				} else {
					// Empty address: the Email tab is selected first so the dialogs that follow
					// refer to visible fields.
					tabbedPane.setSelectedComponent(configPanel);
					// Notification needs an address, so an empty address with the box checked is
					// always rejected.
					if (notifyAdminCheckBox.isSelected()) {
						JOptionPane.showMessageDialog(wizPanel, "Please specify your Administrator Email"
								, "Administrator Email", JOptionPane.ERROR_MESSAGE);
						wizPanel.vetoAction();
						return;
					}
					// Leaving the address empty needs explicit confirmation; only No vetoes, and
					// closing the dialog counts as accepting.
					int answer = JOptionPane.showConfirmDialog(wizPanel
							, "Nouveau Alliance cannot notify about problems and updates without an email address.\nAre you sure you want to leave this unspecified?"
							, "Administrator Email", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (answer == JOptionPane.NO_OPTION) {
						wizPanel.vetoAction();
						return;
					}
					// The confirmed empty address removes any previously stored one.
					ShowAllianceConfigPanel.this.installer.removeProperty("allianceServerAdminEmail");
				}
				// A non-empty host is stored; the port is stored only when non-empty, so a blank
				// port keeps whatever smtpPort was stored before.
				if (smtpHost.length() > 0) {
					ShowAllianceConfigPanel.this.installer.setProperty("smtpHost", smtpHost);
					String smtpPort = smtpPortTextField.getText().trim();
					if (smtpPort.length() > 0) {
						ShowAllianceConfigPanel.this.installer.setProperty("smtpPort", smtpPort);
					}
				} else {
					// An address without a host is rejected, since the address was given for
					// sending mail.
					tabbedPane.setSelectedComponent(configPanel);
					if (adminEmail.length() > 0) {
						JOptionPane.showMessageDialog(wizPanel
							, "Please specify your Email SMTP Server\n(Use the same setting as your email program)"
							, "Email SMTP Server", JOptionPane.ERROR_MESSAGE);
						wizPanel.vetoAction();
						return;
					}
					// With neither address nor host, an empty host needs confirmation before both
					// host and port are removed.
					int answer = JOptionPane.showConfirmDialog(wizPanel
							, "Valuable email sending functionality will not be available without an Email SMTP Server.\nAre you sure you want to leave this unspecified?"
							, "Email SMTP Server", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (answer == JOptionPane.NO_OPTION) {
						wizPanel.vetoAction();
						return;
					}
					ShowAllianceConfigPanel.this.installer.removeProperty("smtpHost");
					ShowAllianceConfigPanel.this.installer.removeProperty("smtpPort");
				}
				//notification of updates
				if (adminEmail.length() > 0) {
					// The notification setting is handled only when an address exists; with no
					// address, allianceServerNotifyAdmin is left as stored.
					if (notifyAdminCheckBox.isSelected())
						ShowAllianceConfigPanel.this.installer.setProperty("allianceServerNotifyAdmin", "true");
					else {
						// Turning notification off needs confirmation; on Yes the property is
						// removed rather than set to "false".
						int answer = JOptionPane.showConfirmDialog(wizPanel
								, "You have selected not to receive important notices of future updates.\nAre you sure you want to disable this setting?"
								, "Notify when updates available", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (answer == JOptionPane.NO_OPTION) {
							wizPanel.vetoAction();
							return;
						}
						ShowAllianceConfigPanel.this.installer.removeProperty("allianceServerNotifyAdmin");
					}
				}
			}});		
		
		tabbedPane.addTab(title, configPanel);
	}
	
	/**
	 * Create and add startup panel to tabbed pane.
	 * Must be called on the AWT thread.
	 */
	protected void addStartupPanel(final JTabbedPane tabbedPane, String title) {
		final JPanel configPanel = new JPanel();
		configPanel.setOpaque(false);
		configPanel.setLayout(new GridBagLayout());
		
		JLabel serverNameLabel = new JLabel();
		serverNameLabel.setOpaque(false);
		serverNameLabel.setText("Alliance Server Name:");
		final JTextField serverNameTextField = new JTextField();
		// An empty stored server name falls back to the local host name, both here and again on
		// submit.
		String serverName = installer.getProperty("allianceServerName", "");
		if (serverName.equals(""))
			serverName = SystemUtil.getLocalHostName();
		serverNameTextField.setText(serverName);
		serverNameTextField.setToolTipText("Choose a unique name within your work group");
		JLabel serverGroupLabel = new JLabel();
		serverGroupLabel.setOpaque(false);
		serverGroupLabel.setText("Alliance Server Group:");
		serverGroupLabel.setToolTipText("Use the same server group within your work group");
		final JTextField serverGroupTextField = new JTextField();
		// The group defaults to "NouveauAlliance" when no group is stored; submit applies the same
		// default to a blank entry.
		serverGroupTextField.setText(installer.getProperty("allianceServerGroup", "NouveauAlliance"));
		serverGroupTextField.setToolTipText("Use the same server group within your work group");
		JCheckBox autoOpenLastWorkspaceCheckBox = new JCheckBox();
		autoOpenLastWorkspaceCheckBox.setOpaque(false);
		// The comparison ignores case, so a stored "TRUE" or "True" also checks the box.
		autoOpenLastWorkspaceCheckBox.setSelected(installer.getProperty("autoOpenLastWorkspace", "true").equalsIgnoreCase("true"));
		autoOpenLastWorkspaceCheckBox.setText("Automatically re-open last workspace when client starts");
		autoOpenLastWorkspaceCheckBox.setToolTipText("Check to have client automatically re-open last previously opened workspace");
		autoOpenLastWorkspaceCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		autoOpenLastWorkspaceCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		JLabel xdisplayLabel = new JLabel();
		xdisplayLabel.setText("Default X Windows Display:");
		xdisplayLabel.setToolTipText("Default server X Windows display");
		final JTextField xdisplayTextField = new JTextField();
		// The x display defaults to the DISPLAY environment variable when no xserverDisplayName is
		// stored.
		xdisplayTextField.setText(installer.getProperty("xserverDisplayName", System.getenv("DISPLAY")));
		xdisplayLabel.setLabelFor(xdisplayTextField);
		final JCheckBox installAsServiceCheckBox = new JCheckBox();
		installAsServiceCheckBox.setOpaque(false);
		installAsServiceCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		installAsServiceCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		// Checking the service box enables the x display field and clearing it disables the field.
		installAsServiceCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				boolean checked = installAsServiceCheckBox.isSelected();
				xdisplayTextField.setEnabled(checked);
			}});		
		//default to starting the server automatically, except for non-root users on other than Windows and Mac
		String defaultInstallAsService;
		// The platform decides the default for the service box and its wording: Windows and Mac
		// default to starting at login, other systems default to starting with the computer only
		// when the user name is "root".
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			defaultInstallAsService = "true";
			installAsServiceCheckBox.setText("Start Nouveau Alliance server when you log in");
			installAsServiceCheckBox.setToolTipText("Check to install Nouveau Alliance when you log in");
		} else if (osName.startsWith("Mac")) {
			defaultInstallAsService = "true";
			installAsServiceCheckBox.setText("Start Nouveau Alliance server when you log in");
			installAsServiceCheckBox.setToolTipText("Check to install Nouveau Alliance when you log in");
		} else {
			if ("root".equals(System.getProperty("user.name")))
				defaultInstallAsService = "true";
			else
				defaultInstallAsService = "false";
			installAsServiceCheckBox.setText("Start Nouveau Alliance server when your computer starts");
			installAsServiceCheckBox.setToolTipText("Check to install Nouveau Alliance as a service");
		}
		//enable as service as indicated above or if previous was running as service
		String installAsService = installer.getProperty("installAsService", defaultInstallAsService);
		// The box starts cleared; doClick selects it and runs the listener above, enabling the x
		// display field, only when the stored or default value is exactly "true".
		if ("true".equals(installAsService))
			installAsServiceCheckBox.doClick();
		final JCheckBox startServerCheckBox = new JCheckBox();
		startServerCheckBox.setOpaque(false);
		startServerCheckBox.setText("Start Nouveau Alliance server during installation");
		// Starting the server during installation defaults to checked when no startServer property
		// is stored.
		startServerCheckBox.setSelected(installer.getProperty("startServer", "true").equalsIgnoreCase("true"));
		startServerCheckBox.setToolTipText("Check to start Nouveau Alliance Server during installation");
		startServerCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		startServerCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		
		{
			int x = 0;
			configPanel.add(serverNameLabel, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(serverNameTextField, new GridBagConstraints(2, x, 3, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(serverGroupLabel, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(serverGroupTextField, new GridBagConstraints(2, x, 3, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			// The service checkbox row has a larger top inset (16) than the other rows, setting it
			// apart from the name and group rows.
			configPanel.add(installAsServiceCheckBox, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 30, 10, 0), 0, 0));
			// The x display row is added only on systems whose os.name starts with neither
			// "Windows" nor "Mac", the same test the submit listener uses.
			if (!System.getProperty("os.name").startsWith("Windows") && !System.getProperty("os.name").startsWith("Mac")) {
				++x;
				configPanel.add(xdisplayLabel, new GridBagConstraints(0, x, 2, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 56, 0, 10), 0, 0));
				configPanel.add(xdisplayTextField, new GridBagConstraints(2, x, 2, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 30), 0, 0));
			}
			++x;
			configPanel.add(startServerCheckBox, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 10, 0), 0, 0));
			++x;
			configPanel.add(autoOpenLastWorkspaceCheckBox, new GridBagConstraints(0, x, 4, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 10, 0), 0, 0));
		}

		// Submit listener for this tab; it never vetoes, and blank name and group entries are
		// replaced with their defaults before storing.
		addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if ("CANCEL".equals(evt.getActionCommand()))
					return;
				// A blank or whitespace-only name is replaced with the local host name.
				String serverName = serverNameTextField.getText().trim();
				if (serverName.equals(""))
					serverName = SystemUtil.getLocalHostName();
				ShowAllianceConfigPanel.this.installer.setProperty("allianceServerName", serverName);
				String serverGroup = serverGroupTextField.getText().trim();
				if (serverGroup.length() == 0)
					serverGroup = "NouveauAlliance";
				ShowAllianceConfigPanel.this.installer.setProperty("allianceServerGroup", serverGroup);
				// Checkbox states are stored as the strings "true" and "false".
				ShowAllianceConfigPanel.this.installer.setProperty("autoOpenLastWorkspace", ""+autoOpenLastWorkspaceCheckBox.isSelected());
				// The x display text stored just below is not trimmed, unlike the other text
				// fields on this tab.
				ShowAllianceConfigPanel.this.installer.setProperty("installAsService", ""+installAsServiceCheckBox.isSelected());
				// only set x display if not Windows or Mac and installing as a service
				if (!System.getProperty("os.name").startsWith("Windows") && !System.getProperty("os.name").startsWith("Mac") && installAsServiceCheckBox.isSelected())
					ShowAllianceConfigPanel.this.installer.setProperty("xserverDisplayName", xdisplayTextField.getText());
				else
					ShowAllianceConfigPanel.this.installer.removeProperty("xserverDisplayName");
				// Stored on every non-cancel action, like the other checkbox values of this tab.
				ShowAllianceConfigPanel.this.installer.setProperty("startServer", ""+startServerCheckBox.isSelected());
			}});		
		
		tabbedPane.addTab(title, configPanel);
	}
	
	/**
	 * Create and add internet panel to tabbed pane.
	 * Must be called on the AWT thread.
	 */
	protected void addInternetPanel(final JTabbedPane tabbedPane, String title) {
		final JPanel configPanel = new JPanel();
		configPanel.setOpaque(false);
		configPanel.setLayout(new GridBagLayout());
		
		// Builds the Internet tab: web, SSL, FTP and SOCKS proxies, each with a checkbox that
		// enables its fields, stored under httpProxy*, sslProxy*, ftpProxy* and socksProxy*
		// properties.
		final JCheckBox webProxyHostCheckBox = new JCheckBox();
		webProxyHostCheckBox.setOpaque(false);
		webProxyHostCheckBox.setText("Web Proxy Host:");
		// Each proxy checkbox starts selected; the doClick below clears it, which disables its
		// fields, only when no host is stored for that proxy.
		webProxyHostCheckBox.setSelected(true);
		webProxyHostCheckBox.setToolTipText("Check to enable this configuration");
		webProxyHostCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		webProxyHostCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField webProxyHostTextField = new JTextField();
		webProxyHostTextField.setText(installer.getProperty("httpProxyHost", ""));
		webProxyHostTextField.setToolTipText("Use the same setting as your web browser");
		JLabel webProxyPortLabel = new JLabel();
		webProxyPortLabel.setText("Port:");
		final JTextField webProxyPortTextField = new JTextField();
		// Default ports when none are stored: 80 for the web proxy, 1080 for SOCKS and 0 for FTP
		// and SSL.
		webProxyPortTextField.setText(installer.getProperty("httpProxyPort", "80"));
		webProxyPortTextField.setToolTipText("Use the same setting as your web browser");
		JLabel webNonProxyHostsLabel = new JLabel();
		webNonProxyHostsLabel.setText("<=Non-Proxy Hosts");
		final JTextField webNonProxyHostsTextField = new JTextField();
		webNonProxyHostsTextField.setText(installer.getProperty("httpNonProxyHosts", "localhost, 127.0.0.1"));
		webNonProxyHostsTextField.setToolTipText("list of direct hosts separated by '|'");
		// The web checkbox also enables or disables the non-proxy hosts field, which the other
		// proxies do not have.
		webProxyHostCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				boolean checked = webProxyHostCheckBox.isSelected();
				webProxyHostTextField.setEnabled(checked);
				webProxyPortTextField.setEnabled(checked);
				webNonProxyHostsTextField.setEnabled(checked);
			}});		
		//disable only if we are not using
		if (webProxyHostTextField.getText().length() == 0)
			webProxyHostCheckBox.doClick();

		// The SOCKS, FTP and SSL blocks follow the web block's pattern without a non-proxy hosts
		// field.
		final JCheckBox socksProxyHostCheckBox = new JCheckBox();
		socksProxyHostCheckBox.setOpaque(false);
		socksProxyHostCheckBox.setText("Socks Proxy Host:");
		socksProxyHostCheckBox.setSelected(true);
		socksProxyHostCheckBox.setToolTipText("Check to enable this configuration");
		socksProxyHostCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		socksProxyHostCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField socksProxyHostTextField = new JTextField();
		socksProxyHostTextField.setText(installer.getProperty("socksProxyHost", ""));
		socksProxyHostTextField.setToolTipText("Use the same setting as your web browser");
		final JLabel socksProxyPortLabel = new JLabel();
		socksProxyPortLabel.setText("Port:");
		final JTextField socksProxyPortTextField = new JTextField();
		socksProxyPortTextField.setToolTipText("Use the same setting as your web browser");
		socksProxyPortTextField.setText(installer.getProperty("socksProxyPort", "1080"));
		socksProxyHostCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				boolean checked = socksProxyHostCheckBox.isSelected();
				socksProxyHostTextField.setEnabled(checked);
				socksProxyPortTextField.setEnabled(checked);
			}});		
		//disable only if we are not using
		if (socksProxyHostTextField.getText().length() == 0)
			socksProxyHostCheckBox.doClick();

		final JCheckBox ftpProxyHostCheckBox = new JCheckBox();
		ftpProxyHostCheckBox.setOpaque(false);
		ftpProxyHostCheckBox.setText("FTP Proxy Host:");
		ftpProxyHostCheckBox.setSelected(true);
		ftpProxyHostCheckBox.setToolTipText("Check to enable this configuration");
		ftpProxyHostCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		ftpProxyHostCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField ftpProxyHostTextField = new JTextField();
		ftpProxyHostTextField.setText(installer.getProperty("ftpProxyHost", ""));
		ftpProxyHostTextField.setToolTipText("Use the same setting as your web browser");
		final JLabel ftpProxyPortLabel = new JLabel();
		ftpProxyPortLabel.setText("Port:");
		final JTextField ftpProxyPortTextField = new JTextField();
		ftpProxyPortTextField.setToolTipText("Use the same setting as your web browser");
		ftpProxyPortTextField.setText(installer.getProperty("ftpProxyPort", "0"));
		ftpProxyHostCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				boolean checked = ftpProxyHostCheckBox.isSelected();
				ftpProxyHostTextField.setEnabled(checked);
				ftpProxyPortTextField.setEnabled(checked);
			}});		
		//disable only if we are not using
		if (ftpProxyHostTextField.getText().length() == 0)
			ftpProxyHostCheckBox.doClick();

		final JCheckBox sslProxyHostCheckBox = new JCheckBox();
		sslProxyHostCheckBox.setOpaque(false);
		sslProxyHostCheckBox.setText("SSL Proxy Host:");
		sslProxyHostCheckBox.setSelected(true);
		sslProxyHostCheckBox.setToolTipText("Check to enable this configuration");
		sslProxyHostCheckBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
		sslProxyHostCheckBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());
		final JTextField sslProxyHostTextField = new JTextField();
		sslProxyHostTextField.setText(installer.getProperty("sslProxyHost", ""));
		sslProxyHostTextField.setToolTipText("Use the same setting as your web browser");
		final JLabel sslProxyPortLabel = new JLabel();
		sslProxyPortLabel.setText("Port:");
		final JTextField sslProxyPortTextField = new JTextField();
		sslProxyPortTextField.setToolTipText("Use the same setting as your web browser");
		sslProxyPortTextField.setText(installer.getProperty("sslProxyPort", "0"));
		sslProxyHostCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				boolean checked = sslProxyHostCheckBox.isSelected();
				sslProxyHostTextField.setEnabled(checked);
				sslProxyPortTextField.setEnabled(checked);
			}});		
		//disable only if we are not using
		if (sslProxyHostTextField.getText().length() == 0)
			sslProxyHostCheckBox.doClick();

		{
			// Rows are laid out web, non-proxy hosts, SSL, FTP, SOCKS; checkboxes in column 0,
			// hosts in column 2, port labels and fields in columns 3 and 4.
			int x = 0;
			configPanel.add(webProxyHostCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(webProxyHostTextField, new GridBagConstraints(2, x, 1, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 0), 0, 0));
			configPanel.add(webProxyPortLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top_off, 20, 0, 10), 0, 0));
			configPanel.add(webProxyPortTextField, new GridBagConstraints(4, x, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			// The non-proxy hosts field sits under the web host field, with its label to the right
			// pointing back at it.
			configPanel.add(webNonProxyHostsTextField, new GridBagConstraints(2, x, 1, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(small_top_off, 0, 0, 0), 0, 0));
			configPanel.add(webNonProxyHostsLabel, new GridBagConstraints(3, x, 2, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(small_top_off, 20, 0, 10), 0, 0));
			++x;
			configPanel.add(sslProxyHostCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(sslProxyHostTextField, new GridBagConstraints(2, x, 1, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 0), 0, 0));
			configPanel.add(sslProxyPortLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top_off, 20, 0, 10), 0, 0));
			configPanel.add(sslProxyPortTextField, new GridBagConstraints(4, x, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(ftpProxyHostCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(ftpProxyHostTextField, new GridBagConstraints(2, x, 1, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 0), 0, 0));
			configPanel.add(ftpProxyPortLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top_off, 20, 0, 10), 0, 0));
			configPanel.add(ftpProxyPortTextField, new GridBagConstraints(4, x, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
			++x;
			configPanel.add(socksProxyHostCheckBox, new GridBagConstraints(0, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top_off, 30, 0, 10), 0, 0));
			configPanel.add(socksProxyHostTextField, new GridBagConstraints(2, x, 1, 1, 10.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 0), 0, 0));
			configPanel.add(socksProxyPortLabel, new GridBagConstraints(3, x, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top_off, 0, 0, 10), 0, 0));
			configPanel.add(socksProxyPortTextField, new GridBagConstraints(4, x, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top_off, 0, 0, 30), 0, 0));
		}

		// Submit listener for this tab; it never vetoes.
		addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if ("CANCEL".equals(evt.getActionCommand()))
					return;
				// A checked web proxy with an empty host changes nothing, so previously stored web
				// proxy properties remain.
				if (webProxyHostCheckBox.isSelected()) {
					String webProxyHost = webProxyHostTextField.getText().trim();
					// The port and non-proxy hosts are stored only when non-empty; blank entries
					// keep previously stored values.
					if (webProxyHost.length() > 0) {
						ShowAllianceConfigPanel.this.installer.setProperty("httpProxyHost", webProxyHost);
						String webProxyPort = webProxyPortTextField.getText().trim();
						if (webProxyPort.length() > 0) {
							ShowAllianceConfigPanel.this.installer.setProperty("httpProxyPort", webProxyPort);
						}
						String webNonProxyHosts = webNonProxyHostsTextField.getText().trim();
						if (webNonProxyHosts.length() > 0) {
							ShowAllianceConfigPanel.this.installer.setProperty("httpNonProxyHosts", webNonProxyHosts);
						}
					}
				} else {
					// A cleared web checkbox removes the host, port and non-proxy hosts together.
					ShowAllianceConfigPanel.this.installer.removeProperty("httpProxyHost");
					ShowAllianceConfigPanel.this.installer.removeProperty("httpProxyPort");
					ShowAllianceConfigPanel.this.installer.removeProperty("httpNonProxyHosts");
				}
				// The prefixes give property keys such as socksProxyHost and sslProxyPort.
				storeProxy(socksProxyHostCheckBox, socksProxyHostTextField, socksProxyPortTextField, "socks");
				storeProxy(ftpProxyHostCheckBox, ftpProxyHostTextField, ftpProxyPortTextField, "ftp");
				storeProxy(sslProxyHostCheckBox, sslProxyHostTextField, sslProxyPortTextField, "ssl");
			}});		
		
		tabbedPane.addTab(title, configPanel);
	}

	/**
	 * A checked box with a non-empty host stores the host and, when non-empty, the port under
	 * <prefix>ProxyHost and <prefix>ProxyPort; unchecking removes both.
	 */
	private void storeProxy(JCheckBox checkBox, JTextField hostTextField, JTextField portTextField, String prefix) {
		// The host is trimmed, so a host of only spaces counts as empty.
		if (checkBox.isSelected()) {
			String host = hostTextField.getText().trim();
			// A checked box with an empty host writes nothing and removes nothing, so earlier
			// values remain.
			if (host.length() > 0) {
				installer.setProperty(prefix + "ProxyHost", host);
				String port = portTextField.getText().trim();
				if (port.length() > 0) {
					installer.setProperty(prefix + "ProxyPort", port);
				}
			}
		} else {
			// Unchecking removes both properties even if the text fields still hold values.
			installer.removeProperty(prefix + "ProxyHost");
			installer.removeProperty(prefix + "ProxyPort");
		}
	}
	
	/**
	 * @return the wait panel.
	 */
	protected InstallerContentPanel createSetupPanel() {
		// A header-only panel with no controls; it is shown while the tabbed panel is being built.
		InstallerContentPanel contentPanel = new InstallerContentPanel();
		String productName = this.installer.getProperty("productName", "");
		Object[] configPanelHeaderParams = new Object[] {productName};
		// With no productName property the empty string is substituted, so the header reads "Enter
		// optional  internet configurations." with a double space.
		String msg = MessageFormat.format(setupPanelHeader, configPanelHeaderParams);
		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		// The content type must be set before setText so the header string is rendered as HTML
		// rather than shown as source.
		headerPane.setContentType("text/html");
		headerPane.setText(msg);
		contentPanel.addHeaderComponent(headerPane);
		return contentPanel;
	}
	
	/**
	 * @return the configuration panel.
	 * Must be called on the AWT thread.
	 */
	protected InstallerContentPanel createConfigPanel() {
		// Builds the header and the four tabs in order; each add method adds one tab, so index i
		// matches the tab just added.
		InstallerContentPanel contentPanel = new InstallerContentPanel();
		String productName = this.installer.getProperty("productName", "");
		Object[] configPanelHeaderParams = new Object[] {productName};
		String msg = MessageFormat.format(configPanelHeader, configPanelHeaderParams);
		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		headerPane.setContentType("text/html");
		headerPane.setText(msg);
		contentPanel.addHeaderComponent(headerPane);
		// Each add method below also registers its submit listener through addActionListener, so
		// building this panel starts a new listener batch.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setOpaque(false);
		int i = 0;
		// Tab order here sets both mnemonics and listener registration order: Email, Startup,
		// Internet, Security.
		addEmailPanel(tabbedPane, "Email");
		tabbedPane.setToolTipTextAt(i, "Email Configuration");
		// i++ is evaluated after its value is used: index 0 gets key VK_1 and i becomes 1, so the
		// four tabs get keys 1 to 4.
		tabbedPane.setMnemonicAt(i, KeyEvent.VK_1 + i++);
		addStartupPanel(tabbedPane, "Startup");
		tabbedPane.setToolTipTextAt(i, "Startup Configuration");
		tabbedPane.setMnemonicAt(i, KeyEvent.VK_1 + i++);
		addInternetPanel(tabbedPane, "Internet");
		tabbedPane.setToolTipTextAt(i, "Internet Configuration");
		tabbedPane.setMnemonicAt(i, KeyEvent.VK_1 + i++);
		addSecurityPanel(tabbedPane, "Security");
		tabbedPane.setToolTipTextAt(i, "Server Configuration");
		// The last tab uses i without incrementing: index 3 gets VK_4.
		tabbedPane.setMnemonicAt(i, KeyEvent.VK_1 + i);
		// The tabbed pane goes in the body below the header.
		contentPanel.addBodyComponent(tabbedPane);
		return contentPanel;
	}
	
	/**
	 * <p/>Invoked to perform the action represented by this object.
	 */
	@Override
	protected void performActivity() {
		// The placeholder panel is shown at once, before the config panel's controls are built.
		final JWizardPanel wizPanel = this.installer.getWizardPanel();
		InstallerContentPanel setupPanel = this.createSetupPanel();
		wizPanel.setMessage(setupPanel);
		// The wizard's first and last flags are saved here, forced to true while the placeholder
		// shows, and restored once the config panel is in place.
		final boolean isFirst = wizPanel.isFirst();
		final boolean isLast = wizPanel.isLast();
		wizPanel.setFirst(true);
		wizPanel.setLast(true);
		// Building the config panel is queued on the event thread, as createConfigPanel and the
		// tab builders require.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				// Panel construction reads installer properties and may call SystemUtil lookups
				// for the domain, the mail server and the host name.
				InstallerContentPanel configPanel = createConfigPanel();
				wizPanel.setMessage(configPanel);
				wizPanel.setFirst(isFirst);
				wizPanel.setLast(isLast);
			}});
		// pause is called after the build is queued, so it runs on this thread before or while the
		// config panel is created.
		this.installer.pause();
	}
}
