/*
 * Runnable that passes one accepted socket to AllianceClient.handleRequest on its own thread; any
 * Throwable raised during handling is caught and dropped.
 */
package com.valranix.alliance.component.client;

import java.net.Socket;

final class AllianceClient$62$1 implements Runnable {
    final AllianceClient$62 owner;
    private final Socket sock;

    AllianceClient$62$1(AllianceClient$62 owner, Socket sock) {
        this.owner = owner;
        this.sock = sock;
    }

    public void run() {
        try {
            AllianceClient.handleRequest(this.sock);
        } catch (Throwable e) {}
    }
}
