/*
 * Keeps the data sources of one workspace in two maps: adhoc ones registered at run time and
 * serialized with the manager, and configured ones parsed from etc/datasource.config under the
 * workspace directory. Reading configured sources goes through loadDataSourceConfiguration first,
 * which rereads the file only when the workspace name or the file's modification time has changed
 * and drops the configured map when the file is absent. Each configured entry names a DataSource
 * or JDBC Driver class plus properties that are applied through matching setters found by
 * reflection.
 */
package com.valranix.alliance.service.storage.database;

import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceClassUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Driver;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import javax.sql.DataSource;

public class DatabaseManagerImpl extends WorkspaceManagerImpl implements DatabaseManager {

    static final long serialVersionUID = -2467449823705767910L;

    public static final String DATASOURCE_CONFIG_FILE = "datasource.config";

    /**
     * Adhoc sources keyed by generated name; created on the first add and, being non-transient,
     * serialized with the manager.
     */
    protected Map<String, DataSource> adhocDataSources = null;
    /**
     * Configured sources, rebuilt by loadDataSourceConfiguration; transient, so after
     * deserialization it stays null until the next load.
     */
    protected transient Map<String, DataSource> configDataSources = null;

    //
    //  the following are specifically to track if datasource configuration needs refreshing
    //
    protected transient String configWorkspaceName = null;
    /**
     * Modification time of the config file at the last successful load; zero means none is
     * recorded, so the next load parses the file.
     */
    protected transient long configDataSourcesFileModTime = 0;

    public DatabaseManagerImpl(WorkspaceImpl workspace) throws RemoteException {
        super(workspace);
    }

    /**
     * Default serialization only; the transient configuration fields come back null and zero,
     * which makes the next loadDataSourceConfiguration reread the file.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Names the source DataSource_ plus the current time in milliseconds; while that name is taken
     * it tries _1, _2 and so on, each with a fresh timestamp. For example, a second add within
     * millisecond 1700 finds DataSource_1700 taken and stores under DataSource_1700_1.
     */
    public String addAdhocDataSource(DataSource dataSource) {


        String dataSourceName = "DataSource_" + System.currentTimeMillis();
        if (adhocDataSources == null) {
            adhocDataSources = new HashMap<>();
        }
        for (int i = 1; adhocDataSources.containsKey(dataSourceName); i++) {
            dataSourceName = "DataSource_" + System.currentTimeMillis() + "_" + i;
        }
        adhocDataSources.put(dataSourceName, dataSource);

        return dataSourceName;
    }

    /**
     * Builds an AdhocDataSource from a full URL and binds it to this manager's workspace before
     * registering it under a generated name.
     */
    public String addAdhocDataSource(String driver, String connectionURL, String connectionUser, String connectionPassword) {
        AdhocDataSource dataSource = new AdhocDataSource(driver);
        dataSource.setURL(connectionURL);
        dataSource.setUser(connectionUser);
        dataSource.setPassword(connectionPassword);
        dataSource.setWorkspace(getWorkspace());
        return addAdhocDataSource(dataSource);
    }

    /**
     * Same as above, but the AdhocDataSource is built from separate URL parts.
     */
    public String addAdhocDataSource(String driver, String connectionProtocol, String connectionHost, String connectionPort, String connectionDatabase, String connectionOptions, String connectionUser, String connectionPassword) {

        AdhocDataSource dataSource = new AdhocDataSource(driver, connectionProtocol, connectionHost, connectionPort, connectionDatabase, connectionOptions, connectionUser, connectionPassword);
        dataSource.setWorkspace(getWorkspace());
        return addAdhocDataSource(dataSource);
    }

    /**
     * Adhoc sources are checked first and without touching the config file, so an adhoc name
     * shadows a configured one. Only on a miss is the configuration loaded; a parse error becomes
     * an IllegalStateException with the ParseException as its cause, since this method declares no
     * checked exceptions. Returns null when neither map holds the name.
     */
    public DataSource getDataSource(String dataSourceName) {

        if (adhocDataSources != null && adhocDataSources.containsKey(dataSourceName)) {
            return adhocDataSources.get(dataSourceName);
        }

        try {
            loadDataSourceConfiguration();
        } catch (ParseException ex) {
            IllegalStateException ex2 = new IllegalStateException("Error loading datasource configuration.");
            ex2.initCause(ex);
            throw ex2;
        }

        if (configDataSources != null && configDataSources.containsKey(dataSourceName)) {
            return configDataSources.get(dataSourceName);
        }
        return null;
    }

    /**
     * Returns a new map, so callers can change it without affecting the manager. Names must match
     * the whole regex, as String.matches requires; for example sales.* picks sales and sales_eu
     * but not old_sales. Configured entries are copied after adhoc ones, so a name found in both
     * maps holds the configured source, the reverse of getDataSource.
     */
    public Map<String, DataSource> findDataSources(String regex) {
        try {
            loadDataSourceConfiguration();
        } catch (ParseException ex) {
            IllegalStateException ex2 = new IllegalStateException("Error loading datasource configuration.");
            ex2.initCause(ex);
            throw ex2;
        }
        Map<String, DataSource> dataSources = new HashMap<String, DataSource>();
        if (adhocDataSources != null) {
            Iterator<Entry<String, DataSource>> iter = adhocDataSources.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, DataSource> entry = iter.next();
                if (entry.getKey().matches(regex)) {
                    dataSources.put(entry.getKey(), entry.getValue());
                }
            }
        }

        if (configDataSources != null) {
            Iterator<Entry<String, DataSource>> iter = configDataSources.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, DataSource> entry = iter.next();
                if (entry.getKey().matches(regex)) {
                    dataSources.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return dataSources;
    }

    /**
     * Returns a fresh empty array for a null map, so callers never receive null.
     */
    private String[] getDataSourceNames(Map<String, DataSource> dataSourceMap) {
        String[] emptyStringArray = new String[0];
        if (dataSourceMap == null) {
            return emptyStringArray;
        }
        return dataSourceMap.keySet().toArray(emptyStringArray);
    }

    /**
     * Reloads the configuration first so the names reflect the current file; an absent file yields
     * an empty array.
     */
    public String[] getConfiguredDataSourceNames() {
        try {
            loadDataSourceConfiguration();
        } catch (ParseException ex) {
            IllegalStateException ex2 = new IllegalStateException("Error loading datasource configuration.");
            ex2.initCause(ex);
            throw ex2;
        }
        return getDataSourceNames(configDataSources);
    }

    /**
     * Does not read the config file; if no adhoc source was ever added, the result is empty.
     */
    public String[] getAdhocDataSourceNames() {
        return getDataSourceNames(adhocDataSources);
    }

    /**
     * Returns the removed source, or null when the name is unknown or no adhoc source was ever
     * added; configured sources cannot be removed here.
     */
    public DataSource removeAdhocDataSource(String dataSourceName) {
        return adhocDataSources == null ? null : adhocDataSources.remove(dataSourceName);
    }

    /**
     * Load the configured datasources
     *
     * @throws ParseException
     */
    void loadDataSourceConfiguration() throws ParseException {

        File configDataSourcesFile;
        try {
            // A change of workspace name resets the stored time, so the new workspace's file is
            // parsed even if its timestamp equals the old file's.
            if (!getWorkspace().getWorkspaceName().equals(configWorkspaceName)) {
                configWorkspaceName = getWorkspace().getWorkspaceName();
                configDataSourcesFileModTime = 0;
            }
            // A RemoteException while locating the workspace directory is reported as a
            // ParseException at offset 0.
            configDataSourcesFile = new File(getWorkspace().getStorageManager().getWorkspaceDirectoryName() + File.separator + "etc" + File.separator + DATASOURCE_CONFIG_FILE);
        } catch (RemoteException ex) {
            throw new ParseException("Cannot locate datasource configuration file.", 0);
        }

        // A missing file clears the configured sources and the stored time, so their names
        // disappear and a file created later is read on the next call. An unchanged modification
        // time skips parsing and keeps the current map.
        if (!configDataSourcesFile.isFile()) {
            configDataSourcesFileModTime = 0;
            configDataSources = null;
            return;
        } else if (configDataSourcesFile.lastModified() == configDataSourcesFileModTime) {
            return;
        }

        // Parsed into a local map that replaces the field only after the whole file succeeds; on
        // any ParseException the previous sources and stored time remain, so the next call tries
        // the file again.
        Map<String, DataSource> configDataSources = new HashMap<String, DataSource>();

        BufferedReader breader = null;
        int lineNumber = 0;
        try {
            FileReader freader = new FileReader(configDataSourcesFile);
            breader = new BufferedReader(freader);

            String aline = null;

            // dataSourceName is null between entries and set once an opening brace is found;
            // braceLevel counts braces outside double quotes; bodyBuffer collects the body lines.
            String dataSourceName = null;
            String pendingURL = null;
            StringBuffer nameBuffer = new StringBuffer();
            StringBuffer bodyBuffer = new StringBuffer();
            boolean inBody = false;
            boolean inDQuote = false;
            int braceLevel = 0;

            while ((aline = breader.readLine()) != null) {
                lineNumber++;

                aline = aline.trim();

                // check for comment
                int poundSign = aline.indexOf('#');
                // Everything from the first # on is dropped, including a # inside quotes.
                if (poundSign != -1) {
                    aline = aline.substring(0, poundSign);
                    aline = aline.trim();
                }

                // blank?
                if (aline.length() == 0) {
                    continue;
                }

                // if we are at top level
                if (dataSourceName == null) {
                    int openBrace = aline.indexOf("{");
                    if (openBrace != -1) {
                        // A name may span several lines before its brace; nameBuffer joins them
                        // with no separator, so a line sales followed by db { gives the name
                        // salesdb.
                        nameBuffer.append(aline.substring(0, openBrace));
                        dataSourceName = nameBuffer.toString().trim();
                        inBody = true;
                        // A name already defined earlier in the same file fails the parse,
                        // reported at the line of its opening brace.
                        if (configDataSources.containsKey(dataSourceName)) {
                            throw new ParseException("Duplicate datasource entry for " + dataSourceName, lineNumber);
                        }
                        // Counts only the one opening brace of the name line; other braces on that
                        // line are not counted.
                        braceLevel++;
                    } else {
                        nameBuffer.append(aline);
                    }
                } else if (inBody) {
                    // Looks for the brace that brings the level back to zero; braces inside double
                    // quotes are skipped, and each quote character flips that state.
                    for (int i = 0; i < aline.length(); i++) {
                        char c = aline.charAt(i);
                        if (c == '\"') {
                            if (inDQuote) {
                                inDQuote = false;
                            } else {
                                inDQuote = true;
                            }
                        } else if (!inDQuote && c == '{') {
                            braceLevel++;
                        } else if (!inDQuote && c == '}') {
                            braceLevel--;
                            if (braceLevel == 0) {
                                break;
                            }
                        }
                    }
                    // The body is complete: the first semicolon-separated token is the class name
                    // and each later token is a key=value property.
                    if (braceLevel == 0) {
                        // we have a complete datasource definition here
                        StringTokenizer semicolonTokenizer = new StringTokenizer(bodyBuffer.toString(), ";");
                        String dataSourceClassName = null;
                        if (semicolonTokenizer.hasMoreTokens()) {
                            dataSourceClassName = semicolonTokenizer.nextToken().trim();
                            Class cls = null;
                            try {
                                // Any failure to load the class is reported as a ParseException
                                // naming the class and the entry.
                                cls = AllianceClassUtil.forName(dataSourceClassName);
                            } catch (Exception ex) {
                                throw new ParseException("Cannot locate datasource class " + dataSourceClassName + " for datasource '" + dataSourceName + "'.", lineNumber);
                            }

                            DataSource dataSource = null;

                            // A DataSource class is created through its no-argument constructor; a
                            // JDBC Driver class is wrapped in an AdhocDataSource bound to the
                            // workspace; any other class is rejected.
                            if (DataSource.class.isAssignableFrom(cls)) {
                                try {
                                    dataSource = (DataSource)cls.newInstance();
                                } catch (Exception ex) {
                                    throw new ParseException("Cannot create instance of datasource class " + dataSourceClassName + " for datasource '" + dataSourceName + "'.", lineNumber);
                                }
                            } else if (Driver.class.isAssignableFrom(cls)) {
                                dataSource = new AdhocDataSource(dataSourceClassName);
                                ((AdhocDataSource)dataSource).setWorkspace(getWorkspace());
                            } else {
                                throw new ParseException("Class not DataSource or Driver for datasource '" + dataSourceName + "'.", lineNumber);
                            }

                            // Maps each public one-argument setX method by lowercased X, so keys
                            // match setters regardless of case: url, URL and Url all find setURL.
                            // If several such methods share a name, the one listed last by
                            // getMethods is kept.
                            Method[] methods = dataSource.getClass().getMethods();
                            Map<String, Method> setterMethodMap = new HashMap<>();
                            for (int i = 0; i < methods.length; i++) {
                                String name = methods[i].getName();
                                if (name.startsWith("set") && methods[i].getParameterTypes().length == 1) {
                                    setterMethodMap.put(name.substring(3).toLowerCase(), methods[i]);
                                }
                            }

                            while (semicolonTokenizer.hasMoreTokens()) {
                                String namePairToken = semicolonTokenizer.nextToken();
                                boolean gotEqual = false;

                                StringBuffer propertyNameBuffer = new StringBuffer();
                                StringBuffer propertyValueBuffer = new StringBuffer();
                                // Splits at the first =, and later = signs stay in the value, so
                                // url=a=b gives key url and value a=b; a token with no = gets an
                                // empty value.
                                for (int i = 0; i < namePairToken.length(); i++) {
                                    char c = namePairToken.charAt(i);
                                    if (gotEqual) {
                                        propertyValueBuffer.append(c);
                                    } else {
                                        if (c == '=') {
                                            gotEqual = true;
                                        } else {
                                            propertyNameBuffer.append(c);
                                        }
                                    }
                                }
                                String key = propertyNameBuffer.toString().trim();
                                String value = propertyValueBuffer.toString().trim();

                                // Workspace property substitution is applied here only for sources
                                // that are not AdhocDataSource; values for an AdhocDataSource are
                                // passed as written.
                                if (!(dataSource instanceof AdhocDataSource)) {
                                    value = AdhocDataSource.substituteProps(getWorkspace(), value);
                                }

                                Method setter = setterMethodMap.get(key.toLowerCase());
                                if (setter == null) {
                                    if (dataSource instanceof AdhocDataSource && pendingURL != null) {
                                        pendingURL = pendingURL + ";" + key + "=" + value;
                                        ((AdhocDataSource)dataSource).setURL(pendingURL);
                                        continue;
                                    } else {
                                        throw new ParseException("Property '" + key + "' unknown for datasource '" + dataSourceName + "'.", lineNumber);
                                    }
                                }
                                // Any known property other than url ends the chaining, so only
                                // tokens directly after url can extend it.
                                pendingURL = (key.equalsIgnoreCase("url") ? value : null);

                                // The value is converted through the parameter type's public
                                // constructor taking one String, which suits types such as String,
                                // Integer or Boolean; a type without one, or a setter that throws,
                                // ends the parse with ParseException.
                                Class paramType = setter.getParameterTypes()[0];
                                try {
                                    Object obj = paramType.getConstructor(String.class).newInstance(value);
                                    setter.invoke(dataSource, obj);
                                } catch (Exception ex) {
                                    throw new ParseException("Cannot set value for property " + key + " for datasource '" + dataSourceName + "'.", lineNumber);
                                }
                            }
                            configDataSources.put(dataSourceName, dataSource);

                            // Resets all parser state so the next non-blank line starts a new
                            // entry name.
                            dataSourceName = null;
                            pendingURL = null;
                            nameBuffer = new StringBuffer();
                            bodyBuffer = new StringBuffer();
                            inBody = false;
                            inDQuote = false;
                            braceLevel = 0;
                        } else {
                            // something is not right here
                            throw new ParseException("Missing datasource class name for datasource '" + dataSourceName + "'.", lineNumber);
                        }
                    } else {
                        // Joins body lines with a leading space so tokens on adjacent lines stay
                        // apart; semicolons, not line breaks, separate properties.
                        bodyBuffer.append(" " + aline);
                    }
                }

            }
        } catch (IOException ex) {
            // I/O errors carry the number of lines read so far as the error offset.
            throw new ParseException(ex.toString(), lineNumber);
        } finally {
            try {
                if (breader != null) {
                    breader.close();
                }
            } catch (Exception ex2) {
                // A failure while closing the reader also surfaces as ParseException.
                throw new ParseException(ex2.toString(), lineNumber);
            }
        }

        // Publishes the new map and records the file's current modification time, so later calls
        // skip the file until it changes.
        this.configDataSources = configDataSources;
        configDataSourcesFileModTime = configDataSourcesFile.lastModified();
    }
}
