/*
 * Window listener for the client frame. On the first open it detaches itself from the frame,
 * attaches to AllianceClient.glassFrame when one exists, and starts the splash screen if it has
 * not started. On a focus gain from glassFrame it relabels that frame's first menu "Activated" and
 * queues AllianceClient$70$1, which restores "File" two seconds later.
 */
package com.valranix.alliance.component.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

final class AllianceClient$70 extends WindowAdapter {
    private final AllianceClient client;

    AllianceClient$70(AllianceClient client) {
        this.client = client;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        e.getSource();
    }

    @Override
    public void windowOpened(WindowEvent e) {
        // Removing itself here means the open handling runs once for the client frame.
        this.client.getJFrame().removeWindowListener(this);
        if (AllianceClient.glassFrame != null) {
            AllianceClient.glassFrame.addWindowListener(this);
        }
        // A start time of 0 is read as not started yet, so an already running splash screen is not
        // restarted.
        if (this.client.splashScreen.getStartTime() == 0L) {
            this.client.splashScreen.start();
        }
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Focus events from any other window are ignored.
        if (e.getSource() == AllianceClient.glassFrame) {
            // briefly relabel the first menu, then restore it later
            JMenu fileMenu = AllianceClient.glassFrame.getRootPane().getJMenuBar().getMenu(0);
            fileMenu.setText("Activated");
            SwingUtilities.invokeLater(new AllianceClient$70$1(this, fileMenu));
        }
    }
}
