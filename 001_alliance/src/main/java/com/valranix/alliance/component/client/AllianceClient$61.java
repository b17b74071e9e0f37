/*
 * MRJQuitHandler whose handleQuit queues AllianceClient$61$1, so the client's terminate call runs
 * on the event dispatch thread.
 */
package com.valranix.alliance.component.client;

import com.apple.mrj.MRJQuitHandler;

import javax.swing.SwingUtilities;

final class AllianceClient$61
implements MRJQuitHandler {
    @Override
    public void handleQuit() {
        SwingUtilities.invokeLater(new AllianceClient$61$1(this));
    }
}
