/*
 * Runnable whose run method calls AllianceClient.newClientWindow, leaving window creation to the
 * static client code.
 */
package com.valranix.alliance.component.client;

final class AllianceClient$55$1 implements Runnable {
    final AllianceClient$55 owner;

    AllianceClient$55$1(AllianceClient$55 owner) {
        this.owner = owner;
    }

    public void run() {
        AllianceClient.newClientWindow();
    }
}
