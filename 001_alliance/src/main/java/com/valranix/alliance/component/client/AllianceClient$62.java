/*
 * Accept loop for a server socket: each accepted connection waits on AllianceClient.clientReady
 * until its first element is true, then is handled by AllianceClient$62$1 on a new named thread.
 * The loop never exits, and exceptions from accept or the wait are swallowed before the next
 * accept.
 */
package com.valranix.alliance.component.client;

import java.net.ServerSocket;
import java.net.Socket;

final class AllianceClient$62
implements Runnable {
    private final ServerSocket serverSocket;

    AllianceClient$62(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket sock = this.serverSocket.accept();
                // hold incoming requests until the client has finished starting up
                synchronized (AllianceClient.clientReady) {
                    if (!AllianceClient.clientReady[0]) {
                        AllianceClient.clientReady.wait();
                    }
                }
                Thread t = new Thread(new AllianceClient$62$1(this, sock));
                // Default thread names look like "Thread-7", so cutting the "Thread" prefix keeps
                // "-7" and gives "AllianceClient Handle Request-7".
                t.setName("AllianceClient Handle Request" + t.getName().substring("Thread".length()));
                t.start();
            } catch (Exception e) {}
        }
    }
}
