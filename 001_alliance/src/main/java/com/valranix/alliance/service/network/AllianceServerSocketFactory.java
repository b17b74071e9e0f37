package com.valranix.alliance.service.network;

import com.valranix.alliance.service.security.SecurityUtilities;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RMISocketFactory;

import javax.net.ServerSocketFactory;

/**
 * Customized version of the <code>RMISocketFactory</code> which maps
 * "https" connections to secure sockets.
 * 
 */
public class AllianceServerSocketFactory implements RMIServerSocketFactory, Serializable {

	/**
	 * Fixed so serialized instances stay compatible between peers; changing it breaks their
	 * deserialization.
	 */
	static final long serialVersionUID = 5528015189684084227L;
	String protocol;
	private static RMISocketFactory defaultFactory = null;

	static {
		defaultFactory = RMISocketFactory.getDefaultSocketFactory();
	}

	public AllianceServerSocketFactory(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Creates a server socket on the specified port (port 0 indicates an
	 * anonymous port).
	 * @param port the port number
	 * @return the server socket on the specified port
	 * @exception IOException if an I/O error occurs during server socket creation
	 */
    public ServerSocket createServerSocket(int port) throws IOException {
		// Only the exact string "https" selects the secure factory, and a null protocol throws
		// NullPointerException. Port 0 is passed through unchanged to either factory.
		if (protocol.equals("https")) {
			ServerSocketFactory ssf = SecurityUtilities
					.getSecureServerSocketFactory();
			return ssf.createServerSocket(port);
		} else {
			return defaultFactory.createServerSocket(port);
		}
    }
}
