/*
 * Wraps a single JDBC Connection behind the Connection interface so that the wrapper can be
 * serialized and reopened on demand. createConnection records the driver class, URL parts and
 * credentials, loads the driver, builds a URL and opens the first connection. openConnection then
 * reuses that live connection or, when it is missing or closed, builds the same URL from the
 * stored parts and connects again. Every forwarding Connection method goes through openConnection,
 * so a closed or deserialized wrapper reconnects on its next use; of the Connection methods, only
 * close and isClosed act on the held connection directly.
 */
package com.valranix.alliance.service.storage.database;

import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class DBConnection implements Connection, Serializable {

	static final long serialVersionUID = 2650589493113627765L;
	
	/**
	 * Marked transient, so it is dropped when the wrapper is serialized; after deserialization it
	 * is null and the first forwarded call reopens it through openConnection.
	 */
	transient Connection connection = null;
	
	/**
	 * URL parts and credentials set by createConnection and reused by openConnection on every
	 * reconnect; unlike the connection, they are serialized with the object.
	 */
	String driver = null;
	String connectionProtocol = null;
	String connectionHost = null;
	String connectionPort = null;
	String connectionDatabase = null;
	String connectionUser = null;
	String connectionPassword = null;
	String connectionOptions = null;
	
	/**
	 * Leaves every field null, so createConnection must run before any forwarded call to give
	 * openConnection the URL parts it connects with.
	 */
	public DBConnection() {
		super();
	}
	
	public Connection createConnection(String driver, String connectionProtocol, String connectionHost, String connectionPort, String connectionDatabase, String connectionUser, String connectionPassword, String connectionOptions) throws ClassNotFoundException, SQLException {
		this.driver = driver;
		this.connectionProtocol = connectionProtocol;
		this.connectionHost = connectionHost;
		this.connectionPort = connectionPort;
		this.connectionDatabase = connectionDatabase;
		this.connectionUser = connectionUser;
		this.connectionPassword = connectionPassword;
		this.connectionOptions = connectionOptions;
		
		// Loading the class runs its static initialiser, which is where JDBC drivers register with
		// DriverManager; an unknown name throws ClassNotFoundException before any connection is
		// attempted.
		Class.forName(driver);
		String connectionURL = connectionProtocol + "://" +
		connectionHost + ":" +
		connectionPort + "/" +
		connectionDatabase +
		(connectionOptions == null ? "" : "?" + connectionOptions);
		this.connection = DriverManager.getConnection(connectionURL, connectionUser, connectionPassword);
		// Fails with SQLException rather than handing the caller a null or already closed
		// connection.
		if (connection == null) {
			throw new SQLException("Property Error: the 'connection' property is null");
		} else if (connection.isClosed()) {
			throw new SQLException("Database Error: the connection is closed");
		}
		return connection;
	}

	/**
	 * Returns the held connection while it is open; otherwise reconnects with the parts stored by
	 * createConnection. It does not load the driver class again, so it relies on the driver
	 * already being registered. An empty options string still adds a bare '?', because only null
	 * omits it.
	 */
	public Connection openConnection() throws SQLException {
		
		if (this.connection == null || this.connection.isClosed()) {
			String connectionURL = connectionProtocol + "://" +
			connectionHost + ":" +
			connectionPort + "/" +
			connectionDatabase +
			(connectionOptions == null ? "" : "?" + connectionOptions);
			this.connection = DriverManager.getConnection(connectionURL, connectionUser, connectionPassword);
		}
		
		return this.connection;
	}
	
	
	/**
	 * Like every forwarding method below, obtains the connection through openConnection, so a
	 * closed or not yet restored connection is reopened before the call is passed on; the returned
	 * statement belongs to that underlying connection.
	 */
	public Statement createStatement() throws SQLException {
		return openConnection().createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return openConnection().prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return openConnection().prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return openConnection().nativeSQL(sql);
	}

	/**
	 * Auto-commit and the other session settings apply to the current underlying connection only;
	 * after a reconnect, openConnection returns a new connection with the driver's defaults.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		openConnection().setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return openConnection().getAutoCommit();
	}

	public void commit() throws SQLException {
		openConnection().commit();
	}

	public void rollback() throws SQLException {
		openConnection().rollback();
	}

	/**
	 * Closes only the held connection and keeps the stored parts, so a later forwarded call
	 * reopens it; on a wrapper that is already closed or was never opened it does nothing.
	 */
	public void close() throws SQLException {
		if (this.connection != null && !connection.isClosed()) {
			this.connection.close();
		}
	}

	/**
	 * Reports true when no connection is held and, unlike the forwarding methods, never
	 * reconnects.
	 */
	public boolean isClosed() throws SQLException {
		if (this.connection != null) {
			return this.connection.isClosed();
		}
		return true;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return openConnection().getMetaData();
	}


	public void setReadOnly(boolean readOnly) throws SQLException {
		openConnection().setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return openConnection().isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		openConnection().setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return openConnection().getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		openConnection().setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return openConnection().getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return openConnection().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		openConnection().clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return openConnection().createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return openConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return openConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return openConnection().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		openConnection().setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		openConnection().setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return openConnection().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return openConnection().setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return openConnection().setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		openConnection().rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		openConnection().releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return openConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return openConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return openConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return openConnection().prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return openConnection().prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return openConnection().prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return openConnection().createClob();
	}

	public Blob createBlob() throws SQLException {
		return openConnection().createBlob();
	}

	public NClob createNClob() throws SQLException {
		return openConnection().createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return openConnection().createSQLXML();
	}

	/**
	 * Passes through openConnection like the others, so a closed wrapper is reopened before it is
	 * checked; as JDBC defines, the timeout is in seconds.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return openConnection().isValid(timeout);
	}

	/**
	 * The null map means no per-property failure details are passed on with the wrapped exception.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		try {
			openConnection().setClientInfo(name, value);
		} catch (SQLClientInfoException ex) {
			throw ex;
		} catch (SQLException ex) {
			// the interface only allows SQLClientInfoException here
			throw new SQLClientInfoException(ex.getMessage(), null, ex);
		}
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		try {
			openConnection().setClientInfo(properties);
		} catch (SQLClientInfoException ex) {
			throw ex;
		} catch (SQLException ex) {
			// the interface only allows SQLClientInfoException here
			throw new SQLClientInfoException(ex.getMessage(), null, ex);
		}
	}

	public String getClientInfo(String name) throws SQLException {
		return openConnection().getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return openConnection().getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return openConnection().createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return openConnection().createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		openConnection().setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return openConnection().getSchema();
	}

	/**
	 * Goes through openConnection, so the connection aborted is the one held or, if that was
	 * closed, a newly opened one.
	 */
	public void abort(Executor executor) throws SQLException {
		openConnection().abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		openConnection().setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return openConnection().getNetworkTimeout();
	}

	/**
	 * Delegates to the underlying connection, so the answer concerns the driver's connection
	 * rather than this wrapper class.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return openConnection().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return openConnection().isWrapperFor(iface);
	}


}
