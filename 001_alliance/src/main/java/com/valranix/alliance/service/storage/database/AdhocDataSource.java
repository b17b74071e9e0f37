package com.valranix.alliance.service.storage.database;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.PrintWriter;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.jini.core.lookup.ServiceID;

/**
 * An implementation of the javax.sql DataSource interface built from a
 * driver class name and a connection URL.
 */
public class AdhocDataSource implements DataSource, Serializable
{

	/**
	 * The DataSource and its settings are serialized, but the log writer is not.
	 */
	static final long serialVersionUID = 5520114166480663521L;

	// URL variable names
	// These variables are substituted when the URL is requested.
	// E.g. $HOST will be substituted with the name of the machine running
	// the workspace service.
	public static final String WORKSPACE_VAR = "$WORKSPACE"; // substitution
																// var: current
																// workspace
	public static final String HOST_VAR = "$HOST"; // substitution var:
													// machine name of
													// workspace server

	// Member variables describing the data source
	// (Some can be substituted if they contain special variable names)
	String driver = null; // e.g. com.microsoft.sqlserver.jdbc.SQLServerDriver,
							// net.ucanaccess.jdbc.UcanaccessDriver

	// Workspace which owns the data source
	ServiceID workspaceID = null;

	// Connection settings; the URL may contain $HOST and $WORKSPACE
	String connectionUser = null;
	String connectionPassword = null;
	String connectionURL = null;

	String description = null;

	/**
	 * 0 means unset, and getLoginTimeout then reports DriverManager's global value.
	 */
	int loginTimeout = 0;
	/**
	 * The log writer is not serialized. After deserialization getLogWriter falls back to
	 * DriverManager's writer.
	 */
	transient PrintWriter logWriter = null;

	public AdhocDataSource(String driver, String connectionProtocol, String connectionHost, 
			String connectionPort, String connectionDatabase, String connectionOptions, String connectionUser, String connectionPassword)  {
		this.driver = driver;
		this.connectionUser = connectionUser;
		this.connectionPassword = connectionPassword;

		this.connectionURL = connectionProtocol + "://" + 
			(connectionHost == null ? HOST_VAR : connectionHost) + ":" + connectionPort + "/" +
				connectionDatabase + (connectionOptions == null ? "" : "?" + connectionOptions);
	}

	public AdhocDataSource(String driver) {
		this.driver = driver;
	}

	public void setWorkspace(Workspace workspace) {
		try {
			// If the ID lookup throws, workspaceID keeps its previous value, and URL variables are
			// then not substituted.
			workspaceID = workspace.getWorkspaceID();
		} catch (RemoteException ex) {
			
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setUser(String connectionUser) {
		this.connectionUser = connectionUser;
	}

	public void setPassword(String connectionPassword) {
		this.connectionPassword = connectionPassword;
	}

	public void setURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	// Replaces the first occurrence of $HOST and of $WORKSPACE in the string
	public static String substituteProps(Workspace ws, String s) throws RemoteException, UnknownHostException {
		// $HOST is replaced before $WORKSPACE, and only the first occurrence of each. A second
		// "$HOST" in the string stays literal.
		int pos = s.indexOf(HOST_VAR);
		if (pos >= 0) {
			String hostname = ws.getWorkspaceServer().getHostName();
			s = s.substring(0, pos) + hostname + s.substring(pos + HOST_VAR.length());
		}

		pos = s.indexOf(WORKSPACE_VAR);
		if (pos >= 0) {
			String wsname = ws.getWorkspaceName();
			s = s.substring(0, pos) + wsname + s.substring(pos + WORKSPACE_VAR.length());
		}
		return s;
	}

	public String getURL() {
		String url = this.connectionURL;

		// Substitute session variables (if necessary)
		if (workspaceID != null) {
			try {
				Workspace ws = WorkspaceServerManager.getWorkspaceByID(workspaceID);
				url = substituteProps(ws, url);
			} catch (Exception ex) {
				// If we cannot connect then return raw url
			}
		}

		return url;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(connectionUser, connectionPassword);
	}

	/**
	 * Gets a connection to the datasource specified in the properties.
	 * 
	 * @return A connection to the datasource
	 */
	public Connection getConnection(String username, String password) throws SQLException {

		// Load the driver of the database server
		try {
			// Loading the class lets drivers that register themselves in a static initializer
			// become known to DriverManager.
			Class.forName(driver);
		} catch (Exception ex) {
			throw new SQLException("Cannot find driver class " + driver, ex);
		}

		// Make connection; without a user name the stored credentials are used
		String actualURL = getURL();
		if (username == null) {
			username = connectionUser;
			password = connectionPassword;
		}
		Connection connection = DriverManager.getConnection(actualURL, username, password);

		if (connection == null)
			throw new java.sql.SQLException("Property Error: the 'connection' property is null");

		if (connection.isClosed())
			throw new java.sql.SQLException("Database Error: the connection is closed");

		return connection;
	}

	// Part of the javax.sql DataSource interface

	public PrintWriter getLogWriter() throws SQLException {
		// An unset writer falls back to DriverManager's global writer.
		return logWriter == null ? DriverManager.getLogWriter() : logWriter;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout == 0 ? DriverManager.getLoginTimeout() : loginTimeout;
	}


	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}


	@Override
	public <T> T unwrap(java.lang.Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper");
	}


	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}


}
