/*
 * Runnable whose run method calls AllianceClient.terminate to end the client when it is run.
 */
package com.valranix.alliance.component.client;

final class AllianceClient$61$1 implements Runnable {
    final AllianceClient$61 owner;

    AllianceClient$61$1(AllianceClient$61 owner) {
        this.owner = owner;
    }

    public void run() {
        AllianceClient.terminate();
    }
}
