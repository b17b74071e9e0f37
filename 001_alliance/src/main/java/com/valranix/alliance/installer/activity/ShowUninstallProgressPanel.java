/*
 * Shows the uninstall progress page: a header naming the product, a label for the current file,
 * and a progress bar scaled from 0 to 10000. It registers a progress listener on the installer
 * that moves each update onto the Swing event thread before touching the label and bar. It also
 * registers a hierarchy listener on the content panel that clears the installer's progress
 * listener again. Unlike the other pages it does not call installer.pause, and it marks the wizard
 * panel as both first and last.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.AllianceInstaller;
import com.valranix.alliance.installer.InstallerContentPanel;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ShowUninstallProgressPanel extends ShowWizardPanelActivity {

    static final long serialVersionUID = 7390157722224630960L;
    final String installProgressHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\">Uninstalling {0}.  Please wait...</body></html>";

    @Override
    protected void performActivity() {
        // A negative step direction skips the page entirely, so no progress listener is installed.
        if (installer.getStepDirection() < 0) {
            return;
        }

        InstallerContentPanel contentPanel = new InstallerContentPanel();
        String productName = installer.getProperty("productName", "");

        String[] progressHeaderParams = new String[]{productName};
        String msg = MessageFormat.format(installProgressHeader, (Object[]) progressHeaderParams);

        JEditorPane headerPane = new JEditorPane();
        headerPane.setOpaque(false);
        headerPane.setEditable(false);
        headerPane.setContentType("text/html");
        headerPane.setText(msg);
        contentPanel.addHeaderComponent(headerPane);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridBagLayout());
        centerPanel.setOpaque(false);

        final JLabel progressFileLabel = new JLabel();
        centerPanel.add(progressFileLabel,
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 40, 5, 40), 0, 0));

        final JProgressBar progressBar = new JProgressBar();
        progressBar.setOrientation(JProgressBar.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(10000);
        progressBar.setValue(0);
        centerPanel.add(progressBar,
                        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 40, 10, 40), 0, 0));

        contentPanel.addBodyComponent(centerPanel);

        JWizardPanel wizPanel = installer.getWizardPanel();
        wizPanel.setMessage(contentPanel);

        installer.setProgressListener(
                new AllianceInstaller.ProgressListener() {

                    @Override
                    public void updateProgress(final String currentFile, final float percentComplete) {
                        // Updates can arrive off the event thread; the call then re-enters itself
                        // through invokeAndWait, so the Swing components change only on the event
                        // thread, and the caller blocks until that has happened. Any exception
                        // from invokeAndWait is ignored, and that update is dropped.
                        if (!EventQueue.isDispatchThread()) {
                            try {
                                EventQueue.invokeAndWait(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateProgress(currentFile, percentComplete);
                                    }
                                });
                            } catch (Exception ex) {
                            }
                            return;
                        }

                        progressFileLabel.setText(currentFile);

                        int progressBarMax = progressBar.getMaximum();
                        // percentComplete is treated as a fraction of the bar: 0.25 times 10000
                        // gives 2500, a quarter. The cast truncates, and Math.min caps the value
                        // at the maximum, so 1.2 yields 10000 rather than 12000.
                        int value = (int) (percentComplete * progressBarMax);
                        progressBar.setValue(Math.min(progressBarMax, value));

                        JWizardPanel wizPanel = installer.getWizardPanel();
                        // The whole wizard panel is invalidated and repainted so the new file name
                        // is laid out and drawn.
                        wizPanel.invalidate();
                        wizPanel.repaint();
                    }
                }
        );

        contentPanel.addHierarchyListener(
                new HierarchyListener() {

                    // This anonymous class copies the outer installer field into its own final
                    // field when it is created and uses that copy later.
                    final AllianceInstaller installer;

                    {
                        this.installer = ShowUninstallProgressPanel.this.installer;
                    }

                    @Override
                    public void hierarchyChanged(HierarchyEvent evt) {
                        installer.setProgressListener(null);
                    }
                });

        wizPanel.setFirst(true);
        wizPanel.setLast(true);
    }
}
