/*
 * Declares the remote operations for a workspace's data sources: registering adhoc ones from a
 * driver plus a URL or URL parts, looking them up by name or regex, listing configured and adhoc
 * names, and removing adhoc ones.
 */
package com.valranix.alliance.service.storage.database;

import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Map;

import javax.sql.DataSource;

public interface DatabaseManager extends WorkspaceManager {

    /**
     * Both add methods return the generated name under which the source is stored, for later
     * lookup or removal.
     */
    String addAdhocDataSource(String driver, String connectionURL, String connectionUser, String connectionPassword) throws RemoteException;
    /**
     * Unlike DBConnection.createConnection, the options argument comes before user and password
     * here.
     */
    String addAdhocDataSource(String driver, String connectionProtocol, String connectionHost, String connectionPort, String connectionDatabase, String connectionOptions, String connectionUser, String connectionPassword) throws RemoteException;
    DataSource getDataSource(String dataSourceName) throws RemoteException;
    Map<String,DataSource> findDataSources(String regex) throws RemoteException;
    String[] getConfiguredDataSourceNames() throws RemoteException;
    String[] getAdhocDataSourceNames() throws RemoteException;
    DataSource removeAdhocDataSource(String dataSourceName) throws RemoteException;

}
