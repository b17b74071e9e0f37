/*
 * Acts as the invocation handler behind a java.sql.Connection proxy that can be serialized; it
 * keeps the workspace, data source name and credentials, and holds the live connection only
 * transiently. On a call with no open connection, it looks the data source up through the
 * workspace's storage and database managers and opens a connection, then forwards calls to it. If
 * no connection can be had, equals, getClass, hashCode, isClosed and toString are answered
 * locally, and other calls throw. After each forwarded call the closed state is copied, and a
 * closed connection is dropped and not reopened.
 */
package com.valranix.alliance.service.storage.database;

import com.valranix.alliance.service.workspace.Workspace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ConnectionHandler implements InvocationHandler, Serializable
{

	static final long serialVersionUID = 570469598696980009L;

	// Not serialized; reopened lazily from the data source
	transient Connection connection;

	Workspace workspace;
	String dataSourceName;
	String userName;
	String password;

	boolean isClosed = false;

	public ConnectionHandler(Workspace workspace, String dataSourceName, String userName, String password)
	{
		this.workspace = workspace;
		this.dataSourceName = dataSourceName;
		this.userName = userName;
		this.password = password;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Throwable savedThrowable = null;

		// toString never opens a connection, and a closed handler never reconnects. A lookup
		// failure is saved and thrown only when the method cannot be answered locally.
		if (this.connection == null && !isClosed && !method.getName().equals("toString"))
		{
			// Reconstruct data source object from saved information
			try
			{
				DatabaseManager dbm = workspace.getStorageManager().getDatabaseManager();
				DataSource ds = dbm.getDataSource(dataSourceName);
				if (ds == null)
				{
					throw new IllegalStateException("Missing data source: " + dataSourceName);
				} else
				{
					// Reconstruct database connection from saved information
					connection = ds.getConnection(userName, password);
				}
			} catch (Throwable ex)
			{
				savedThrowable = ex;
			}
		}

		if (this.connection == null)
		{
			if (method.getName().equals("equals"))
			{
				// Without a connection, equality is identity with this proxy.
				if (proxy == args[0])
				{
					return true;
				} else
				{
					return false;
				}
			} else if (method.getName().equals("getClass"))
			{
				return Connection.class;
			} else if (method.getName().equals("hashCode"))
			{
				return this.hashCode();
			} else if (method.getName().equals("isClosed"))
			{
				return this.isClosed;
			} else if (method.getName().equals("toString"))
			{
				return "java.sql.Connection"
						+ (dataSourceName == null ? "" : "[dataSourceName:" + dataSourceName + "]");
			}
			if (this.isClosed)
			{
				throw new SQLException("Database is closed");
			} else if (savedThrowable != null)
			{
				// Use saved exception
				throw savedThrowable;
			} else
			{
				throw new IllegalStateException("Cannot restore connection for data source: " + dataSourceName);
			}
		}

		// For a proxy argument, equality is delegated to that proxy's equals with the real
		// connection, which compares the two underlying connections.
		if (method.getName().equals("equals") && args[0] instanceof Proxy)
		{
			return args[0].equals(connection);
		}

		// Invoke method on connection
		Object result;
		try
		{
			result = method.invoke(connection, args);
		} catch (InvocationTargetException ex)
		{
			// Unwraps the reflection wrapper so callers see the connection's own exception, such
			// as an SQLException.
			throw ex.getTargetException();
		}
		// After close(), the field is cleared, and later calls throw "Database is closed" instead
		// of reopening.
		this.isClosed = connection.isClosed();
		if (this.isClosed)
		{
			this.connection = null;
		}
		return result;
	}

}
