/*
 * Runnable whose run method calls AllianceClient.newClientWorkspace, leaving workspace creation to
 * the static client code.
 */
package com.valranix.alliance.component.client;

final class AllianceClient$57$1 implements Runnable {
    final AllianceClient$57 owner;

    AllianceClient$57$1(AllianceClient$57 owner) {
        this.owner = owner;
    }

    public void run() {
        AllianceClient.newClientWorkspace();
    }
}
