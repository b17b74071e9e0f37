package com.valranix.alliance.servlet;

import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MIMETypeLookup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Servlet utility class.
 *
 */
public class ServletUtil {
    /**
     * Request class that simplifies request parameters.
     * 
     */
    public static class HttpServletRequestWrapper
            extends javax.servlet.http.HttpServletRequestWrapper {
        /** Holds the parameter map. */
        final Map parameterMap;

        /**
         * Creates an instance of this request.
         * 
         * @param request the request to wrap.
         */
        public HttpServletRequestWrapper(final HttpServletRequest request) {
            super(request);

            parameterMap = loadRequestParameterValues(request);
        }

        /**
         * Gets the parameter name and string value pair map.
         * 
         * @return the map.
         */
        public Map getParameters() {
            final Map pmap = new HashMap(parameterMap);
            return ServletUtil.requestParameters(pmap);
        }

        /**
         * Indicates whether a parameter name exists.
         * 
         * @param name the parameter name.
         * 
         * @return true if this parameter exists; false otherwise.
         */
        public boolean hasParameter(final String name) {
            return parameterMap.containsKey(name);
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getParameter(java.lang.String)
         */
        public String getParameter(final String name) {
            final String[] values = (String[]) parameterMap.get(name);
            return (values == null) ? null : values[0];
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getParameterNames()
         */
        public Enumeration getParameterNames() {
            return Collections.enumeration(Collections
                    .unmodifiableSet(parameterMap.keySet()));
        }

        /**
         * Gets all values of a parameter.
         * 
         * @param name the parameter name.
         * 
         * @return the values; empty if the parameter does not exist.
         */
        public Enumeration getParameters(final String name) {
            final String[] values = (String[]) parameterMap.get(name);

            if (values == null) {
                return Collections.enumeration(Collections.EMPTY_LIST);
            }

            return Collections.enumeration(Arrays.asList(values));
        }
    }

    /**
     * Creates an instance of this class.
     */
    private ServletUtil() {
    }

    /**
     * Invokes the given servlet.
     * 
     * @param servletURL the servlet URL.
     * 
     * @exception IOException if the connection fails.
     */
    public static void invokeServlet(final URL servletURL) throws IOException {
        final HttpURLConnection connection =
            (HttpURLConnection) servletURL.openConnection();

        BufferedReader br = null;

        try {
            br =
                new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            int rcode = connection.getResponseCode();
            String rmessage = connection.getResponseMessage();

            if (rcode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(rmessage);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Loads initialization parameters from a servlet configuration.
     * 
     * @param servletConfig the servlet configuration; may be null.
     * 
     * @return a map of initialization parameter names and values.
     */
    public static Map loadInitParameters(final ServletConfig servletConfig) {
        final Map propertyMap = new HashMap();

        if (servletConfig != null) {
            Enumeration names = servletConfig.getInitParameterNames();

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String initParam = servletConfig.getInitParameter(name);

                propertyMap.put(name, initParam);
            }

            return propertyMap;
        } else {
            return propertyMap;
        }
    }

    /**
     * Loads request parameters as a map with associated single string values.
     * 
     * @param request the request object.
     * 
     * @return the map.
     */
    public static Map loadRequestParameters(final HttpServletRequest request) {
        final Map params = loadRequestParameterValues(request);
        // the container's parameter map is immutable, so convert a copy
        return requestParameters(new HashMap(params));
    }

    /**
     * Converts the multiple string values of a request parameters map to single
     * string values. Only the first value of each parameter is kept.
     * 
     * @param frpmap the request parameter map. The string array values in this
     * map will be replaced by single strings.
     * 
     * @return the map <code>frpmap</code>, but the values of each entry are
     * only single strings
     */
    protected static Map requestParameters(final Map frpmap) {
        for (Iterator itr = frpmap.entrySet().iterator(); itr.hasNext();) {
            final Map.Entry entry = (Map.Entry) itr.next();
            final String[] values = (String[]) entry.getValue();
            entry.setValue((values == null) ? null : values[0]);
        }

        return frpmap;
    }

    /**
     * Loads the request parameter values. Handles multi-part form data
     * using Apache file upload classes.
     * 
     * @param request the HTTP servlet request.
     * 
     * @return the map containing string arrays.
     */
    public static Map loadRequestParameterValues(
            final HttpServletRequest request) {
        Map parameterMap;

        if (ServletFileUpload.isMultipartContent(request)) {
            parameterMap = new HashMap();

            try {
                final FileItemFactory factory = new DiskFileItemFactory();
                final ServletFileUpload upload = new ServletFileUpload(factory);
                final List fileItemsList = upload.parseRequest(request);

                for (final Iterator itr = fileItemsList.iterator();
                        itr.hasNext();) {
                    FileItem item = (FileItem) itr.next();
                    String fieldName = item.getFieldName();
                    String value = null;

                    if (item.isFormField()) {
                        value = item.getString();
                    } else {
                        // save file in local cache
                        String fileName = item.getName();

                        if (fileName == null || fileName.equals("")) {
                            value = null;
                        } else {
                            String contentType = item.getContentType();
                            String suffix =
                                MIMETypeLookup
                                    .getDefaultSuffixForMIMEType(contentType);

                            if (suffix == null) {
                                int lastDot = fileName.lastIndexOf('.');
                                suffix = fileName.substring(lastDot + 1);
                            }

                            File tempFile =
                                AllianceIOUtil.createFile(
                                    item.getInputStream(),
                                    "alliance", "." + suffix);

                            tempFile.deleteOnExit();
                            value = tempFile.toURL().toString();
                        }
                    }

                    // fill parameter map with name-values
                    if (parameterMap.containsKey(fieldName)) {
                        String[] oldValues = (String[]) parameterMap
                                .get(fieldName);
                        String[] values =
                            new String[oldValues.length + 1];
                        System.arraycopy(
                            oldValues, 0,
                            values, 0,
                            oldValues.length);
                        values[oldValues.length] = value;
                        parameterMap.put(fieldName, values);
                    } else {
                        parameterMap.put(fieldName, new String[] {value});
                    }
                }

                return parameterMap;
            } catch (Exception ex) {
                throw new IllegalStateException("The multipart request could not be read", ex);
            }
        } else {
            parameterMap = request.getParameterMap();
        }

        return parameterMap;
    }
}
