package com.valranix.alliance.service.network;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.security.AccessController;

import sun.security.action.GetIntegerAction;

/**
 * A <code>NamedSocketFactory</code> extends the
 * <code>RMISocketFactory</code> class. It delegates socket and server socket
 * creation to the <code>RMISocketFactory</code> installed at construction
 * time. In the absence of an installed socket factory, an
 * <code>RMIDirectSocketFactory</code> instance is used.
 * <p>
 * Server sockets requested on port 0 are created on the default port, which
 * is taken from the <code>java.rmi.server.port</code> property unless given
 * explicitly.
 * 
 */
public class NamedSocketFactory extends RMISocketFactory {
    private int defaultPort = 0;
    private RMISocketFactory nextFactory;

    public NamedSocketFactory() {
        // This uses java.rmi.server.port, or 0 when the property is absent or not an integer.
        this(AccessController.doPrivileged(new GetIntegerAction("java.rmi.server.port", 0)).intValue());
    }

    public NamedSocketFactory(int defaultPort) {
        this.defaultPort = defaultPort;
        // The factory is captured once here, so installing this instance later with
        // setSocketFactory does not make it delegate to itself.
        nextFactory = RMISocketFactory.getSocketFactory();
        if (nextFactory == null) {
            nextFactory = new RMIDirectSocketFactory();
        }
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        // For example, with defaultPort 1099 a request for port 0 binds 1099. If defaultPort is
        // also 0, the port stays anonymous.
        return nextFactory.createServerSocket(port == 0 ? defaultPort : port);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return nextFactory.createSocket(host, port);
    }
}
