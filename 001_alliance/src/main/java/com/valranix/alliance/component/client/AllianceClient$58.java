/*
 * Action listener that queues AllianceClient$58$1 with invokeLater, so the about dialog is shown
 * in a later event-dispatch pass.
 */
package com.valranix.alliance.component.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AllianceClient$58
implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new AllianceClient$58$1(this));
    }
}
