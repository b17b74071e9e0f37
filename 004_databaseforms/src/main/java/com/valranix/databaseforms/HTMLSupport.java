/*
 * Holds the program-wide connection settings in static fields and gives instances the form and
 * database operations. Form names and field rows come from running the Swing HTML parser with a
 * ParserCallback in one of its two modes. Each row is a seven-element list, and getNewFormField
 * builds a default row in the same layout. The metadata methods open a fresh connection per
 * uncached call and cache the product name and the type list per instance. dropTable and
 * createTable each open their own connection to run DDL.
 */
package com.valranix.databaseforms;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLSupport {

    /**
     * These are defaults. Before any window is created, Application1.main replaces the connection
     * URL and may replace the other settings.
     */
    public static String databaseDriver = "org.apache.derby.jdbc.ClientDriver";
    public static String databaseConnectionURL = "jdbc:derby://dbhost.example:1527/LunchSurvey/defaultDB;create=false";
    public static String databaseUser = "APP";
    public static String databasePassword = "APP";

    Connection databaseConnection;
    /**
     * Null until the first successful lookup, then returned unchanged for this instance's life.
     */
    String databaseName = null;
    Vector databaseTypes = null;

    public class FormField {
        public String columnName;
        public String typeName;
        public Integer size;
        public Boolean nullible;
        public Boolean primaryKey;
        public String other;
        public String elementType;

        /**
         * The TreeMap orders the keys alphabetically: columnName, elementType, nullible, other,
         * primaryKey, size, typeName. Null field values are stored as they are.
         */
        public Map<String, Object> getPropertyMap() {
            Map<String, Object> propertyMap = new TreeMap<String, Object>();
            propertyMap.put("columnName",columnName);
            propertyMap.put("typeName",typeName);
            propertyMap.put("size",size);
            propertyMap.put("nullible",nullible);
            propertyMap.put("primaryKey",primaryKey);
            propertyMap.put("other",other);
            propertyMap.put("elementType",elementType);
            return propertyMap;
        } 
    }
    

    public HTMLSupport() {
    }

    /**
     * The third argument tells the parser to ignore any charset declaration in the text. The
     * result holds the name of each FORM start tag in document order, with null for a form that
     * has no name attribute.
     */
    public List<String> getFormNames(String HTMLText) throws IOException {
        StringReader r = new StringReader(HTMLText);
        HTMLEditorKit.Parser parse = new HTMLParse().getParser();
        ParserCallback callback = new ParserCallback(ParserCallback.PARSE_FOR_FORM_NAMES);
        parse.parse(r, callback, true);
        return callback.getFormNames();
    }

    /**
     * The slots follow ParserCallback's row layout: name, type, size, nullable, primary key,
     * other, element type. The type is the first name in the sorted type list, "unknown" for an
     * empty list, and "error" when the lookup throws.
     */
    public Object[] getNewFormField() {
        Object[] field = new Object[7];
        field[0] = "unknown";
        try {
            Vector<String> types = getDatabaseTypes();
            if (types.size() != 0)
                field[1] = types.get(0);
            else
                field[1] = "unknown";
        }
        catch (Exception ex) {
            field[1] = "error";
        }
        field[2] = new Integer(0);
        field[3] = Boolean.FALSE;
        field[4] = Boolean.FALSE;
        field[5] = "";
        field[6] = "";
        return field;
    }

    /**
     * Only fields inside forms whose name attribute equals formName are collected, so an unknown
     * name gives an empty list.
     */
    public List<List> parseHTMLFile(String HTMLText, String formName) throws IOException {
        StringReader r = new StringReader(HTMLText);
        HTMLEditorKit.Parser parse = new HTMLParse().getParser();
        ParserCallback callback = new ParserCallback(ParserCallback.PARSE_FOR_TAGS, formName);
        parse.parse(r, callback, true);
        return callback.getFormFields();
    }

    public String getDatabaseName() throws ClassNotFoundException, SQLException {
    	if (databaseName != null)
    		return databaseName;
    	
        // Loading the driver class lets DriverManager find it for the URL below.
        Class.forName(databaseDriver);
        Connection con = DriverManager.getConnection(databaseConnectionURL,databaseUser,databasePassword);
        DatabaseMetaData dbmd = con.getMetaData();  
        databaseName = dbmd.getDatabaseProductName();
        con.close();
        
        return databaseName;
    }

    /**
     * Any result is cached, including an empty list, so the database is queried at most once per
     * instance.
     */
    public Vector<String> getDatabaseTypes() throws ClassNotFoundException, SQLException {
        if (databaseTypes != null)
            return databaseTypes;

        Vector<String> types = new Vector<String>();

        Class.forName(databaseDriver);
        Connection con = DriverManager.getConnection(databaseConnectionURL,databaseUser,databasePassword);
        DatabaseMetaData dbmd = con.getMetaData();  
        ResultSet rs = dbmd.getTypeInfo(); 
        while(rs.next()){ 
            String tableType = rs.getString("TYPE_NAME"); 
            types.add(tableType);
        }
        rs.close();
        con.close();
        
        // Natural String order is case-sensitive, so upper-case names sort before lower-case ones;
        // getNewFormField takes the first of this order.
        Collections.sort(types);
        databaseTypes = types;
        
        return databaseTypes;
    }

    public void dropTable(String tableName) throws ClassNotFoundException, SQLException {
        Class.forName(databaseDriver);
        Connection con = DriverManager.getConnection(databaseConnectionURL,databaseUser,databasePassword);
        // Derby gets a plain DROP TABLE, other databases DROP TABLE IF EXISTS
        String databaseName = getDatabaseName();
        // For Derby, any SQLException from the plain DROP is swallowed. Other databases get IF
        // EXISTS, and their errors propagate.
        if (databaseName.contains("Derby")) {
        	try {
	            con.createStatement().execute("DROP TABLE "+tableName);
        	} catch (SQLException ex) {
                // Ignore failure, e.g. when the table does not exist
        	}
        } else {
            con.createStatement().execute("DROP TABLE IF EXISTS "+tableName);
        }
        con.close();
    }
    
    /**
     * The statement text runs as given, and the finally block closes the connection whether or not
     * it fails.
     */
    public void createTable(String statementString) throws ClassNotFoundException, SQLException {
        Class.forName(databaseDriver);
        Connection con = DriverManager.getConnection(databaseConnectionURL,databaseUser,databasePassword);
        try {
            con.createStatement().execute(statementString);
        } finally {
            con.close();
        }
    }

}
