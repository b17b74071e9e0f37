/*
 * Runnable whose run method calls AllianceClient.showAboutDialog with a null argument when it is
 * run.
 */
package com.valranix.alliance.component.client;

final class AllianceClient$58$1 implements Runnable {
    final AllianceClient$58 owner;

    AllianceClient$58$1(AllianceClient$58 owner) {
        this.owner = owner;
    }

    public void run() {
        AllianceClient.showAboutDialog(null);
    }
}
