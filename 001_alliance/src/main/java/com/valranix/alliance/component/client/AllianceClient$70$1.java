package com.valranix.alliance.component.client;

import javax.swing.JMenu;

final class AllianceClient$70$1 implements Runnable {
    final AllianceClient$70 owner;
    private final JMenu fileMenu;

    AllianceClient$70$1(AllianceClient$70 owner, JMenu fileMenu) {
        this.owner = owner;
        this.fileMenu = fileMenu;
    }

    /**
     * Runs on the dispatch thread, so the two-second sleep holds it before "File" is restored.
     */
    public void run() {
        try {
            Thread.sleep(2000L);
        } catch (Exception e) {
        }
        this.fileMenu.setText("File");
    }
}
