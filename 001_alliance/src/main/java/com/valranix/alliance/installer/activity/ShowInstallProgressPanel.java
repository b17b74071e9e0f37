/*
 * Shows a label with the current file and a progress bar while files are installed, and registers
 * a progress listener on the installer that drives both. Updates arriving on other threads are
 * handed to the AWT event thread with invokeAndWait. The progress listener is set back to null
 * when the content panel's hierarchy changes. The page marks the wizard as both first and last and
 * returns without calling installer.pause().
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.AllianceInstaller;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ShowInstallProgressPanel extends ShowWizardPanelActivity {
	static final long serialVersionUID = -5779681824800193078L;

	final static String installProgressHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>Installing {0}.  Please wait...</h2></body></html>";

	@Override
	protected void performActivity() {
		// A negative step direction makes the activity return at once, without building the page
		// or registering a listener.
		if (installer.getStepDirection() < 0) return;

		InstallerContentPanel contentPanel = new InstallerContentPanel();
		String cur_product_name = installer.getProperty("productName", "");
		String[] progressHeaderParams = new String[] {cur_product_name};
		String msg = MessageFormat.format(installProgressHeader, progressHeaderParams);

		JEditorPane headerPane = new JEditorPane();
		headerPane.setOpaque(false);
		headerPane.setEditable(false);
		headerPane.setContentType("text/html");
		headerPane.setText(msg);
		contentPanel.addHeaderComponent(headerPane);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new java.awt.GridBagLayout());
		centerPanel.setOpaque(false);

		final JLabel progressFileLabel = new JLabel();
		centerPanel.add(progressFileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 40, 5, 40), 0, 0));

		final JProgressBar progressBar = new JProgressBar();
		progressBar.setOrientation(JProgressBar.HORIZONTAL);
		progressBar.setMinimum(0);
		// A maximum of 10000 gives steps of one hundredth of a percent: percentComplete 0.4567
		// becomes 4567.
		progressBar.setMaximum(10000);
		progressBar.setValue(0);
		centerPanel.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 40, 10, 40), 0, 0));

		contentPanel.addBodyComponent(centerPanel);

		final JWizardPanel wizPanel = installer.getWizardPanel();
		wizPanel.setMessage(contentPanel);

		installer.setProgressListener(new AllianceInstaller.ProgressListener() {
			public void updateProgress(final String currentFile, final float percentComplete) {
				// invokeAndWait blocks the calling thread until the update has run; the nested
				// call re-enters this method on the event thread and takes the else branch. An
				// exception from the hand-off is dropped and only that one update is lost.
				if (!EventQueue.isDispatchThread()) {
					// Make sure this is run on AWT thread
					try {
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								updateProgress(currentFile, percentComplete);
							}
						});
					} catch (Exception e) {
						; // Ignore exception; we are only updating progress
					}
				} else {
					progressFileLabel.setText(currentFile);
					int progressBarMax = progressBar.getMaximum();
					// percentComplete is a fraction of 1; a value above 1.0, such as 1.2 giving
					// 12000, is capped at 10000.
					int value = (int) (percentComplete * progressBarMax);
					progressBar.setValue(Math.min(progressBarMax, value));
					JWizardPanel wizPanel = installer.getWizardPanel();
					wizPanel.invalidate();
					wizPanel.repaint();
				}
			}
		});
		contentPanel.addHierarchyListener(new java.awt.event.HierarchyListener() {
			final AllianceInstaller installer = ShowInstallProgressPanel.this.installer;

			public void hierarchyChanged(HierarchyEvent e) {
				// Clear out progress listener once the panel's hierarchy changes
				installer.setProgressListener(null);
			}
		});

		wizPanel.setFirst(true);
		wizPanel.setLast(true);
	}
}
