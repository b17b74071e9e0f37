/*
 * Action listener that queues AllianceClient$57$1 with invokeLater, so the new workspace is
 * created in a later event-dispatch pass.
 */
package com.valranix.alliance.component.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AllianceClient$57
implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new AllianceClient$57$1(this));
    }
}
