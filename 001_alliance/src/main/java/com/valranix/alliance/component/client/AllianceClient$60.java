/*
 * MRJAboutHandler whose handleAbout queues AllianceClient$60$1, so the about dialog appears on the
 * event dispatch thread.
 */
package com.valranix.alliance.component.client;

import com.apple.mrj.MRJAboutHandler;

import javax.swing.SwingUtilities;

final class AllianceClient$60
implements MRJAboutHandler {
    @Override
    public void handleAbout() {
        SwingUtilities.invokeLater(new AllianceClient$60$1(this));
    }
}
