/*
 * Asks where to install: a text field is prefilled with the absolute form of the installDirectory
 * property, and a Browse button opens a directory chooser that can fill the field. A one-shot
 * listener on the wizard panel writes the trimmed field text, with forward slashes, back to
 * installDirectory on the first non-cancel action, and the activity then calls installer.pause().
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Prompts the user for an installation location
public class ShowInstallLocationPanel extends ShowWizardPanelActivity {
	static final long serialVersionUID = 4389280608864160825L;

	final static String installLocationHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Click Next to install {0} to this directory, or click Browse to select a different directory.</h2></body></html>";

	@Override
	protected void performActivity() {
		InstallerContentPanel contentPanel = new InstallerContentPanel();

		String cur_product_name = installer.getProperty("productName", "");
		String[] locationHeaderParams = new String[] {cur_product_name};
		String msg = MessageFormat.format(installLocationHeader, locationHeaderParams);

		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		headerPane.setContentType("text/html");
		headerPane.setText(msg);
		contentPanel.addHeaderComponent(headerPane);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new java.awt.GridBagLayout());
		centerPanel.setOpaque(false);

		// A missing property falls back to the working directory; getAbsolutePath keeps the dot,
		// so running from /opt/setup shows /opt/setup/.
		String installDir = installer.getProperty("installDirectory", ".");
		File installDirFile = new File(installDir);
		installDir = installDirFile.getAbsolutePath();

		final JWizardPanel wizPanel = installer.getWizardPanel();

		final JTextField installDirTextField = new JTextField(installDir);
		installDirTextField.setOpaque(true);
		centerPanel.add(installDirTextField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 40, 5, 40), 0, 0));

		JButton installDirButton = new JButton("Browse...");
		installDirButton.setOpaque(false);
		// The chooser always opens at this path captured when the page was built, not at whatever
		// the field holds when Browse is clicked.
		final String f_installDir = installDir;
		installDirButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String locationDirectory = installer.getProperty("locationDirectory");
				JFileChooser chooser = new JFileChooser(locationDirectory);
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				File installDirFile = new File(f_installDir);
				chooser.setCurrentDirectory(installDirFile);
				int returnVal = chooser.showOpenDialog(wizPanel);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String newDirName = chooser.getSelectedFile().getAbsolutePath();
					// The subdirectory is appended only to a directory that already exists; a new
					// name typed into the chooser is used as given.
					if (chooser.getSelectedFile().exists()) {
						String locationSubdirectory = installer.getProperty("locationSubdirectory");
						// The endsWith test avoids appending twice: with locationSubdirectory app,
						// choosing /opt gives /opt/app and choosing /opt/app stays as is. It
						// compares plain text, so /opt/myapp also counts as ending in app.
						if (locationSubdirectory != null && !newDirName.endsWith(locationSubdirectory)) newDirName += File.separator + locationSubdirectory;
					}
					installDirTextField.setText(newDirName);
				}
			}
		});
		centerPanel.add(installDirButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 10, 40), 0, 0));

		contentPanel.addBodyComponent(centerPanel);

		wizPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ("CANCEL".equals(e.getActionCommand())) return;
				// CANCEL returns before removal so the listener survives; any other action removes
				// it and saves once.
				wizPanel.removeActionListener(this);
				String newDir = installDirTextField.getText().trim();
				// Blank text leaves installDirectory unchanged; otherwise backslashes become
				// forward slashes, so C:\Apps\Tool is stored as C:/Apps/Tool.
				if (newDir.length() > 0) {
					newDir = newDir.replace('\\', '/');
					installer.setProperty("installDirectory", newDir);
				}
			}
		});

		wizPanel.setMessage(contentPanel);

		installer.pause();
	}
}
