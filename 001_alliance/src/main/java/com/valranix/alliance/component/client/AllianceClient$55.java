/*
 * Action listener that queues AllianceClient$55$1 with invokeLater, so the new client window opens
 * in a later event-dispatch pass.
 */
package com.valranix.alliance.component.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AllianceClient$55
implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new AllianceClient$55$1(this));
    }
}
