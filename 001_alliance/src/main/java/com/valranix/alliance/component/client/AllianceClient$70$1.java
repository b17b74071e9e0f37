/*
 * Runnable that starts a one-shot two-second Swing Timer which sets the given menu's text back to
 * "File"; AllianceClient$70 queues it after relabeling that menu.
 */
package com.valranix.alliance.component.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.Timer;

final class AllianceClient$70$1 implements Runnable {
    final AllianceClient$70 owner;
    private final JMenu fileMenu;

    AllianceClient$70$1(AllianceClient$70 owner, JMenu fileMenu) {
        this.owner = owner;
        this.fileMenu = fileMenu;
    }

    /**
     * Runs on the dispatch thread and schedules "File" to be restored after two seconds.
     */
    public void run() {
        // A Swing Timer calls its listener on the event dispatch thread, so setText runs there.
        Timer timer = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AllianceClient$70$1.this.fileMenu.setText("File");
            }
        });
        // Without this the timer would fire every two seconds and keep resetting the text.
        timer.setRepeats(false);
        timer.start();
    }
}
