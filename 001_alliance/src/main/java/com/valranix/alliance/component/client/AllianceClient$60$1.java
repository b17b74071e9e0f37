/*
 * Runnable whose run method calls AllianceClient.showAboutDialog with a null argument when it is
 * run.
 */
package com.valranix.alliance.component.client;

final class AllianceClient$60$1 implements Runnable {
    final AllianceClient$60 owner;

    AllianceClient$60$1(AllianceClient$60 owner) {
        this.owner = owner;
    }

    public void run() {
        AllianceClient.showAboutDialog(null);
    }
}
