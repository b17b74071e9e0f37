/*
 * Action listener that queues AllianceClient$56$1 with invokeLater, so the workspace is opened in
 * a later event-dispatch pass.
 */
package com.valranix.alliance.component.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AllianceClient$56
implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new AllianceClient$56$1(this));
    }
}
