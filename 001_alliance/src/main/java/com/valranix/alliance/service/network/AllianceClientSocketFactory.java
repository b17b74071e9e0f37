package com.valranix.alliance.service.network;

import com.valranix.alliance.service.security.SecurityUtilities;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMISocketFactory;

import javax.net.SocketFactory;

/**
 * Customized version of the <code>RMISocketFactory</code> which maps "https"
 * connections to secure sockets.
 * 
 */
public class AllianceClientSocketFactory implements RMIClientSocketFactory,
		Serializable {
	/**
	 * Fixed so factories serialized with RMI stubs still deserialize on peers that hold this
	 * class; changing it breaks that exchange.
	 */
	static final long serialVersionUID = 525344713963463839L;
	String protocol;
	private static RMISocketFactory defaultFactory = null;

	static {
		// This is the built-in default, not a factory installed with setSocketFactory. Being
		// static, it is not serialized and is fetched again in each JVM that loads the class.
		defaultFactory = RMISocketFactory.getDefaultSocketFactory();
	}

	public AllianceClientSocketFactory(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Creates a client socket connected to the specified host and port. If the
	 * protocol is "https", then this method creates the socket using the
	 * secure <code>SocketFactory</code>. Otherwise, it uses the default
	 * <code>RMISocketFactory</code> to create the client socket.
	 * 
	 * @param host
	 *            the host name of the remote host
	 * @param port
	 *            the port number
	 * @return a socket connected to the specified host and port.
	 * @exception IOException
	 *                if an I/O error occurs during socket creation
	 */
	public Socket createSocket(String host, int port) throws IOException {
		// The match is exact and case-sensitive, so any other protocol gets a plain socket. A null
		// protocol throws NullPointerException.
		if (protocol.equals("https")) {
			SocketFactory sf = SecurityUtilities.getSecureSocketFactory();
			return sf.createSocket(host, port);
		} else {

			return defaultFactory.createSocket(host, port);
		}

	}

}
