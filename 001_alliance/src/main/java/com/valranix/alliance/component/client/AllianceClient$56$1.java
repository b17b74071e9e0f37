/*
 * Runnable whose run method calls AllianceClient.openClientWorkspace, leaving the opening to the
 * static client code.
 */
package com.valranix.alliance.component.client;

final class AllianceClient$56$1 implements Runnable {
    final AllianceClient$56 owner;

    AllianceClient$56$1(AllianceClient$56 owner) {
        this.owner = owner;
    }

    public void run() {
        AllianceClient.openClientWorkspace();
    }
}
