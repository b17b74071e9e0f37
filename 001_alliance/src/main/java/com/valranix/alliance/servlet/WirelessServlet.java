/*
 * Answers each GET with a small XML document chosen by the request's "Cmd" parameter. Servlet init
 * parameters and request parameters are merged into one map, and the command is matched against
 * the first entry of each tag set in PageList; the matching index becomes the page ID. Each page's
 * branch queries the workspace server, a named workspace's security and storage managers, or the
 * document manager, and leaves its result in parallel vectors, a detail string or a login flag. A
 * second pass then writes a root element named by the tag set's second entry, with that result
 * inside it. getUrlText loads URL content up to a character limit while publishing the session ID,
 * and safeXmlText escapes text before it enters the XML.
 */
package com.valranix.alliance.servlet;

import com.valranix.alliance.service.security.SecurityManagerImpl;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.storage.document.DocumentManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.service.workspace.event.WorkspaceUnavailableException;
import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

public class WirelessServlet extends WorkspaceServlet {

    // indexes into a tag set
    final int TAG_CMD_NAME = 0;
    /**
     * Index 1 of every tag set is the root element of the response, so each page's answer is
     * wrapped in its own element, for example "WsListResponse".
     */
    final int TAG_RESP_NAME = 1;
    final int TAG_NAME = 2;
    final int TAG_DISPLAY_NAME = 3;
    final int TAG_OBJ_ID = 4;
    /**
     * Detail tag sets reuse indexes 2 to 4 with other meanings; TAG_DETAIL_TEXT has the same value
     * as TAG_NAME because index 2 names the element that wraps the detail text.
     */
    final int TAG_DETAIL_TEXT = 2;
    final int TAG_DETAIL_PROP_NAME = 3;
    final int TAG_DETAIL_PROP_VALUE = 4;

    //** ERROR PAGE
    final String[] errorTags = {
        "Error",            //! command tag
        "ErrorResponse",    //! response tag
        "ErrorMessage"
    };

    /**
     * doGet reads the session ServiceID from the request attribute of this name, and getUrlText
     * uses the same string as the AllianceProperties key and as the HTTP request header name.
     */
    static final String sessionIdTag="sessionID";

    /** Request parameter name of the command. */
    final String CommandStr = "Cmd";

    //** PASSWORD PAGE (index)
    /** User-name property index.*/
    final int TAG_PW_USER = 4;
    /** Domain property index.*/
    final int TAG_PW_DOMAIN = 5;
    /** Password property index.*/
    final int TAG_PW_PASS = 6;
    /**
     * Indexes 4 to 7 of pwTags are request parameter names read by the login branch, not element
     * names; "Y" in the Anon parameter requests a login without a password.
     */
    final int TAG_PW_ANON = 7;
    /**
     * Entries 0 and 1 are the command and response tags as in the other sets, and entries 2 and 3
     * wrap the OK or Fail result written for the login page.
     */
    String[] pwTags = {
        "LoginRequest",
        "LoginResponse",
        "Login",
        "LoginValid",
        "UserName",
        "Domain",
        "Password",
        "Anon"
    };

    //** SECURITY
    String[] secureTags = {
        "SecurityRequest",
        "SecurityResponse",
        "Security",
        "SecurePort"
    };

    //** DOMAINS
    String[] domainTags = {
        "DomainRequest",
        "DomainResponse",
        "Domain",
        "DomainName"
    };

    /** WorkSpace list. */
    String[] wsTags = {
        "WsList",           //! command tag
        "WsListResponse",   //! response tag
        "Workspace",        //! list item tag
        "WsDisplayName",
        "WsObjectId"
    };

    //** WorkSpace details
    String[] wsDetailTags = {
        "WsDetail",
        "WsDetailResponse",
        "WsDetail" ,
        "WsPropName"   ,
        "WsPropValue"
    };

    String wsDetailText;

    //** DOCUMENT REPOSITORY
    /** Document list. */
    String[] docTags = {
        "Doclist",          //! command tag
        "DoclistResponse",  //! response tag
        "Document",         //! list item tag
        "DocDisplayName",
        "DocObjectId"
    };

    //** Document details
    String[] docDetailTags = {
        "DocDetail",
        "DocDetailResponse",
        "DocDetail",
        "DocPropName"   ,
        "DocPropValue"
    };

    String docDetailText;

    //** Document contents
    String[] docViewTags = {
        "DocView",
        "DocViewResponse",
        "DocView"
    };

    String docViewText;

    /* PAGE IDs */
    final int ERROR_PAGE = 0;
    /**
     * Page IDs are positions in PageList, so a tag set and its ID must keep the same index; ID 1
     * has a null entry, which no command can select.
     */
    final int NS_WS = 2;
    final int NS_DOC = 3;
    final int NS_WS_DETAIL = 4;
    final int NS_DOC_DETAIL = 5;
    final int NS_DOC_VIEW = 6;
    final int NS_PW = 7;
    final int NS_SECURE = 8;
    final int NS_DOMAIN = 9;

    /** Tag sets indexed by page ID. */
    String[][] PageList = {
        errorTags,      //0
        null,           //1
        wsTags,         //2
        docTags,        //3
        wsDetailTags,   //4
        docDetailTags,  //5
        docViewTags,    //6
        pwTags,         //7
        secureTags,     //8
        domainTags,     //9
        };

    /** Lease manager for all login leases */
    static LeaseRenewalManager loginLeaseManager = new
            LeaseRenewalManager();

    /**
     * LeaseRenewalManager calls notify when it cannot keep a login lease renewed; the listener
     * only logs the lease, and no session state is changed.
     */
    LeaseListener loginLeaseListener = new LeaseListener() {

        public void notify(LeaseRenewalEvent e) {
            Lease lease = e.getLease();

            MessageHandler.debug("Servlet lost lease=" + lease);
        }
    };

    /*
     * Executes the command given in the request and writes the result
     * as an XML document.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse
            response) throws ServletException, IOException {
        // The session comes from a request attribute, not from a parameter, so it is null when no
        // attribute of this name was set on the request.
        ServiceID sessionID = (ServiceID)request.getAttribute(sessionIdTag);
        WorkspaceServerImpl workspaceServer;

        try {
            // Any failure while getting the workspace server, including a failed cast to the
            // implementation class, is rethrown as a ServletException.
            workspaceServer = (WorkspaceServerImpl) getWorkspaceServer();
        } catch (Exception ex) {
            throw new ServletException("Error getting workspace server", ex);
        }

        // Init parameters go in first and request parameters are copied over them, so the request
        // wins on a shared name: init Cmd=Doclist with request Cmd=WsList gives WsList.
        Map propertyMap = ServletUtil.loadInitParameters(getServletConfig());
        propertyMap.putAll(ServletUtil.loadRequestParameters(request));

        // A request without Cmd falls back to "WsList", the command of the workspace list page.
        String parCmd = (String)propertyMap.get(CommandStr);
        boolean goodLogin=false;
        String errorMessage = null;
        if (parCmd == null) {
            // default to the workspace list
            parCmd = PageList[NS_WS][TAG_CMD_NAME];
        }

        // The workspace key is the "WsObjectId" parameter and the document key is "DocObjectId"; a
        // workspace's name also serves as its object ID.
        String parWorkspaceId = (String)propertyMap.get(wsTags[TAG_OBJ_ID]);
        String parDocumentId = (String)propertyMap.get(docTags[TAG_OBJ_ID]);

        // These defaults stay when no tag set matches, so an unknown command such as "Foo" answers
        // with the workspace list.
        String[] currentTags = wsTags;
        int currentScreen = NS_WS;

        // find the page whose command name matches the request
        for (int i = 0; i < PageList.length; i++) {
            // The null entry at index 1 has no command name and is skipped.
            String cmdName = (PageList[i] == null) ? null :
                PageList[i][TAG_CMD_NAME];

            // Matching is exact and case-sensitive, and the loop stops at the first match; only
            // index 0 is compared, so "DocDetail" matches the detail page through its command
            // entry.
            if ((cmdName != null) && parCmd.equals(cmdName)) {
                currentScreen = i;
                currentTags = PageList[i];
                break;
            }
        }

        WorkspaceImpl myWorkspace = null;
        DocumentManagerImpl dm = null;
        SecurityManagerImpl xm = null;
        StorageManagerImpl storeMan = null;

        // The workspace and its managers are looked up only when WsObjectId is sent; the login,
        // document, detail, view and domain pages use xm or dm and depend on that parameter.
        if (parWorkspaceId != null) {
            try {
                myWorkspace = workspaceServer.getWorkspaceByName
                    (parWorkspaceId);
            } catch (WorkspaceUnavailableException ex) {
                // An unavailable workspace is answered with a 404 error and no XML body.
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Workspace unavailable: " + parWorkspaceId);
                return;
            }
            try {
                xm = myWorkspace.getSecurityManager();
                storeMan = myWorkspace.getStorageManager();
            } catch (RemoteException ex) {
                MessageHandler.debug("Servlet SecMan: remote excetpion?");
            }
            dm = storeMan.getDocumentManager();
        }

        // Vector of names and objectId's of workspaces or documents.
        Vector DisplayNameVec = null;
        Vector ObjectIdVec = null;
        // Detailed text of a workspace or document
        String DetailText = null;
        Lease lease = null;
        Vector wsNameVec = new Vector();
        Vector wsIdVec = new Vector();
        if (currentScreen == NS_WS) {

            // Each workspace name is added to both vectors because it is the display name and the
            // object ID at once.
            Collection wsNames = workspaceServer.getWorkspaceNames();

            for (Iterator wsItr = wsNames.iterator();
                    wsItr.hasNext();) {
                String workspaceName = (String) wsItr.next();
                wsNameVec.addElement(workspaceName);
                wsIdVec.addElement(workspaceName);
            }

            DisplayNameVec = wsNameVec; //Display Name and Object id are the same
            ObjectIdVec = wsIdVec;

        } else if (currentScreen == NS_WS_DETAIL) {
            String text;
            // The workspace description is read from its URL, up to 10000 characters, and a
            // missing URL gives the text "URL not set".
            URL descriptionURL = myWorkspace.getWorkspaceDescriptionURL();

            if (descriptionURL == null) {
                text = "URL not set";
            } else {
                text = getUrlText(descriptionURL, 10000, sessionID);
            }
            DetailText = safeXmlText(text);
        }//End. It is a Workspace Detail
        else if (currentScreen == NS_PW) {
            // Only deal with logging in.
            goodLogin = false;
            // A session that is already logged in skips the credential parameters and reports OK.
            if (xm.isLoggedIn(sessionID) ) {
                goodLogin = true;
            } else { // We dont need to log in again if we already are logged in
                String username = (String)
                        propertyMap.get(pwTags[TAG_PW_USER]);

                String domain = (String)
                        propertyMap.get(pwTags[TAG_PW_DOMAIN]);
                String password = (String)
                        propertyMap.get(pwTags[TAG_PW_PASS]);
                String anon = (String)
                        propertyMap.get(pwTags[TAG_PW_ANON]);
                // "--default--" is the placeholder the domain page lists first; it is mapped to
                // null so the user ID is built without a domain.
                if ("--default--".equals(domain)) {
                    domain = null;
                }
                // An absent Password parameter gives a null array.
                char[] passwordArray = password == null ? null : password.toCharArray();
                // The Anon parameter must be present: when it is absent the comparison throws, the
                // catch below takes it and the page reports Fail.
                try {
                    UserID userID = null;
                    // Null and empty domains both lead to the one-argument UserID.
                    if ((domain != null) && !domain.equals("")) {
                        userID = new UserID(domain, username);
                    } else {
                        userID = new UserID(username);
                    }

                    // anonymous login has no password
                    if (anon.equals("Y")) {
                        // "Y" drops any given password so the login is anonymous.
                        passwordArray = (char[])null;
                    }

                    // The login state is checked again before login is called.
                    if (xm.isLoggedIn(sessionID)){
                        goodLogin = true;
                    } else {
                        // goodLogin is set once login returns a lease; renewUntil with
                        // Long.MAX_VALUE asks the manager to keep renewing that lease with no end,
                        // and renewal failures go to loginLeaseListener.
                        lease = xm.login(sessionID, userID, passwordArray);
                        goodLogin = true;
                        // keep the login lease alive
                        loginLeaseManager.renewUntil(
                                lease, Long.MAX_VALUE,
                                loginLeaseListener);
                    }
                } //End Catch throw from Login
                catch (Exception ex) {
                    // Any exception from building the ID, logging in or starting renewal only
                    // prints a stack trace, and goodLogin keeps its last value.
                    ex.printStackTrace();
                }
            }
            // This is the same tag set the command already matched, so the page writes the login
            // result.
            currentTags = pwTags;
        }// End. Its a Login Check
        else if (currentScreen == NS_DOC) {
            boolean found_it = true;
            // The list holds one entry per repository file name, in the collection's order.
            Collection fileNames = dm.getDocumentRepositoryFileNames();

            Vector docNameVec = new Vector();
            Vector docIdVec = new Vector();

            for (Iterator urlItr = fileNames.iterator(); urlItr.hasNext();) {
                String myFileName = (String) urlItr.next();
                String myDocName;
                String myUrlStr=null;
                try {
                    myUrlStr = dm.getDocumentRepositoryURL(myFileName);

                    URL myUrl=new URL(myUrlStr);
                    myDocName = myUrl.getFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // MalformedURLException is an IOException, so a bad URL string also lands
                    // here; the ID stays the unparsed string, or null if the lookup itself threw.
                    myDocName = "noUrlName";
                }
                int idx;
                if (-1 != (idx = myDocName.lastIndexOf("/"))) {
                    myDocName = myDocName.substring(idx + 1);
                }
                // A null object ID is written later as an empty ObjectId element.
                docNameVec.addElement(myDocName);
                // the repository URL is the object id
                docIdVec.addElement(myUrlStr);

            }

            if (found_it) {
                DisplayNameVec = docNameVec;
                ObjectIdVec = docIdVec;
            } else {
                currentScreen = ERROR_PAGE;
                currentTags = errorTags;
            }
        }// End. its a Document Repository View
        else if (currentScreen == NS_DOC_DETAIL) {
            String text;
            // Repository documents get one "name=value" line per property, for example
            // "MIME-type=text/plain".
            if (dm.isDocumentInRepository(parDocumentId)) {
                String ru = dm.getDocumentRepositoryURL(parDocumentId);
                text =
                        "Repository-URL=" +
                        ru + "\n" +
                        "MIME-type=" +
                        dm.getDocumentMIMETypeString(ru) +
                        "\n" +
                        "Creation-Date=" +
                        dm.getCreationDate(ru) + "\n" +
                        "Creator=" +
                        dm.getCreator(ru) + "\n" +
                        "Length=" +
                        dm.getDocumentFileLength(ru) + "\n" +
                        "Last-mod=" +
                        dm.getDocumentLastModified(ru) + "\n";
            } else { text = "Document is external.\n";
            }
            // The requested ID is appended in both cases.
            text += "Original-URL=" +
                    parDocumentId + "\n";

            DetailText = safeXmlText(text);
        }// End. It is a Document Detail
        else if (currentScreen == NS_DOC_VIEW) {
            // Display contents of a document if text, up to 5000 characters.
            int j = parDocumentId.lastIndexOf('/');
            // The ID needs a '/' with at least one character after it: "a/b" passes, while "a/"
            // and "ab" return at once with no XML written.
            if (-1 == j || !(parDocumentId.length() - 1 > j)) {

                MessageHandler.debug("bad parDocumentId=" + parDocumentId);
                return;
            }

            // Not being logged in is only logged; the view still goes on.
            if (!xm.isLoggedIn(sessionID)) {
                MessageHandler.debug("Not logged in.");
            }

            String docUrl = parDocumentId;
            // Repository documents are read through their repository URL, and other IDs are used
            // as given.
            if (dm.isDocumentInRepository(parDocumentId)) {
                String ru = dm.getDocumentRepositoryURL(parDocumentId);
                docUrl = ru;
            }

            URL url = null;
            try {
                url = new URL(docUrl);
            } catch (MalformedURLException ex) {
                // On a malformed URL, url stays null.
                MessageHandler.debug("Bad url=" + docUrl);
            }

            // Contents are shown only for repository documents whose MIME type starts with
            // "text/", up to 5000 characters; all others get a message that names the document.
            if (dm.isDocumentInRepository(parDocumentId) &&
                    dm.getDocumentMIMETypeString(parDocumentId).startsWith("text/")) {
                String text=getUrlText(url, 5000, sessionID);
                DetailText = safeXmlText(text);
            } else {
                DetailText = safeXmlText("Cannot show contents." +
                        " Document URL is " + parDocumentId);
            }

        }//End. It is a Document View

        // Write the XML response
        response.setContentType("text/xml");

        // The document starts with the XML declaration, then the root element named by index 1 of
        // the chosen tag set.
        StringBuffer out = new StringBuffer("");
        out.append("<?xml version=\"1.0\"?>\n");
        out.append("<" + currentTags[TAG_RESP_NAME] + ">");

        if (currentScreen == ERROR_PAGE) {
            out.append("<" +
                       currentTags[TAG_NAME] + ">");
            out.append(errorMessage);
            out.append("</" +
                       currentTags[TAG_NAME] + ">");
        } else
        if ((currentScreen == NS_WS) ||
                (currentScreen == NS_DOC)) {
            // Names and IDs are walked in lockstep, and the loop stops at the end of the shorter
            // vector.
            Enumeration nameEnum = DisplayNameVec.elements();
            Enumeration idEnum = ObjectIdVec.elements();

            //** The actual listing of objects
            while (nameEnum.hasMoreElements() && idEnum.hasMoreElements()) {

                // make a list item element
                out.append("<" +
                           currentTags[TAG_NAME] + ">");

                //make a <display name > element
                out.append("<" +
                           currentTags[TAG_DISPLAY_NAME] + ">");

                // A null name or ID leaves its element empty instead of failing.
                String DisplayName = (String)nameEnum.nextElement();
                if (DisplayName != null) {
                    out.append(safeXmlText(DisplayName));
                }

                out.append("</" +
                           currentTags[TAG_DISPLAY_NAME] + ">");


                //make an <object id> element
                out.append("<" +
                           currentTags[TAG_OBJ_ID] + ">");

                String ObjectId = (String)idEnum.nextElement();
                if (ObjectId != null) {
                    out.append(safeXmlText(ObjectId));
                }

                out.append("</" +
                           currentTags[TAG_OBJ_ID] + ">");

                //*close list item tag
                out.append("</" + currentTags[TAG_NAME] + ">");
            }
        } else if ((currentScreen == NS_WS_DETAIL) ||
                (currentScreen == NS_DOC_DETAIL) ||
                (currentScreen == NS_DOC_VIEW)) {

            out.append("<" +
                       currentTags[TAG_NAME] + ">");

            // DetailText was escaped when it was set, so it goes in as it is.
            out.append(DetailText);

            out.append("</" + currentTags[TAG_NAME] + ">");
        } else if (currentScreen == NS_DOMAIN) {

            out.append("<" +
                       currentTags[TAG_NAME] + ">");

            // domain name elements, starting with the default domain
            out.append("<" + currentTags[TAG_DISPLAY_NAME] + ">");
            // The placeholder comes first so the login page can pick it, and login maps it back to
            // no domain.
            out.append("--default--");
            out.append("</" + currentTags[TAG_DISPLAY_NAME] + ">");

            Set domainNames = xm.getDomainNames();

            for (Iterator i = domainNames.iterator(); i.hasNext();) {
                String domain = (String) i.next();
                // The domain "other" is left out, and domain names are written without escaping.
                if (!domain.equals("other")) {
                    out.append("<" + currentTags[TAG_DISPLAY_NAME] + ">");
                    out.append(domain);
                    out.append("</" + currentTags[TAG_DISPLAY_NAME] + ">");
                }
            }

            out.append("</" +
                       currentTags[TAG_NAME] + ">");
        } else if (currentScreen == NS_SECURE) {
            // The port stays 0 when there is no secure class server, and the client gets "0".
            int sPort = 0;

            if (workspaceServer.getSecureClassServer()!= null)
                sPort = workspaceServer.getHttpsPort();

            out.append("<" +
                       currentTags[TAG_NAME] + ">");

            //  secure port element
            out.append("<" +
                       currentTags[TAG_DISPLAY_NAME] + ">");
            out.append(""+sPort);
            out.append("</" +
                       currentTags[TAG_DISPLAY_NAME] + ">");

            out.append("</" +
                       currentTags[TAG_NAME] + ">");
        } else if (currentScreen == NS_PW) {
            out.append("<" +
                       currentTags[TAG_NAME] + ">");

            //  login result element
            out.append("<" +
                       currentTags[TAG_DISPLAY_NAME] + ">");
            // The login page's answer is only "OK" or "Fail".
            out.append(goodLogin ? "OK" : "Fail");
            out.append("</" +
                       currentTags[TAG_DISPLAY_NAME] + ">");

            out.append("</" +
                       currentTags[TAG_NAME] + ">");
        }

        // close the response element
        out.append("</" + currentTags[TAG_RESP_NAME] + ">");

        out.append("\n");

        // The length is taken after the trailing newline so it covers the whole buffer.
        response.setContentLength(out.length());
        try {
            PrintWriter pw = response.getWriter();
            pw.print(out);
            response.flushBuffer();
        } catch (IOException ex) {
            // Write errors are only logged, since the response may already be partly sent.
            MessageHandler.debug("IOException during message write?");
        }

    }

    /**
     * Synchronized and static so that one call's session ID in the shared AllianceProperties entry
     * cannot be replaced by another call's while a URL loads; the method returns text in every
     * case, even on error.
     */
    public synchronized static String getUrlText(URL pUrl, int maxSize, ServiceID sessionId) {
        String result = null;
        try {
            MessageHandler.debug("Trying to use session for url=" + pUrl);
            // make the session ID available while the URL is loaded
            AllianceProperties.put(WirelessServlet.sessionIdTag, sessionId);

            HttpURLConnection conn = (HttpURLConnection) pUrl.openConnection();
            // The session ID is sent as a request header of the same name as well.
            conn.setRequestProperty(WirelessServlet.sessionIdTag, sessionId.toString());
            // getContent returns whatever object the content handler makes for the response, which
            // may be a String, a stream, a reader or another type.
            Object content = conn.getContent();

            if (content instanceof String) {
                result = (String) content;
            } else if ((content instanceof InputStream) || (content instanceof Reader)) {

                //a reader to read the content string from the file
                BufferedReader in;

                if (content instanceof InputStream) {
                    in = new BufferedReader(new InputStreamReader(
                            (InputStream) content));
                } else if (content instanceof BufferedReader) {
                    in = (BufferedReader) content;
                } else {
                    in = new BufferedReader((Reader) content);
                }

                // At most maxSize characters are read one at a time: with maxSize 5000, a
                // 12000-character document gives its first 5000, and an empty one gives "Could not
                // get any data!".
                char[] data = new char[maxSize];
                int index = 0;
                for (; index != maxSize; index++) {
                    int ch = in.read();
                    if (ch == -1) {
                        break;
                    }
                    data[index] = (char) ch;
                }
                if (index == 0) {
                    result = "Could not get any data!";
                } else {
                    result = new String(data, 0, index);
                }
                // The reader is closed on this path only.
                in.close();
            } else {
                // Content of any other type is reported by its class name instead of its data.
                result =
                        "Loaded data of type\n   " +
                        content.getClass().getName();
            }

        } catch (SecurityException ex) {

            // Errors become the result text, not exceptions, so callers put the message into the
            // XML.
            result = "Security Exception reading URL.";
        } catch (IOException ex) {

            result = "IOException reading data from repository URL:" +
                    ex.toString();
            MessageHandler.error(ex);
        } catch (Exception ex) {
            result = "Exception reading data from repository URL:" +
                    ex.toString();
            MessageHandler.error(ex, "error reading URL via servlet");
        }
        // The entry is removed after the try and its catches, so it is cleared after success and
        // after any caught failure alike.
        AllianceProperties.remove(WirelessServlet.sessionIdTag);
        return result;
    }

    /**
     * Escapes a string for use as XML text and turns lone line feeds into
     * CR LF pairs.
     *
     * @param  text  the text to escape, for example "&lt;&lt;".
     * @return the escaped text, for example "&amp;lt;&amp;lt;".
     */
    static public String safeXmlText(String text) {
        // Three times the length is only a starting capacity; the buffer grows when escapes need
        // more, as a text of '&' alone needs five times.
        StringBuffer sb = new StringBuffer(3 * text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                sb.append("&amp;");
            } else if (text.charAt(i) == '<') {
                sb.append("&lt;");
            } else if (text.charAt(i) == '>') {
                sb.append("&gt;");
            } else if (text.charAt(i) == '\'') {
                sb.append("&apos;");
            } else if (text.charAt(i) == '\"') {
                sb.append("&quot;");
            } else if (text.charAt(i) == '\n' && i != 0 && text.charAt(i - 1) != '\r') {
                //Append an CR LF at the end of a windows line
                sb.append("\r\n");
            } else {
                // A line feed at index 0, or one already after a CR, also lands here unchanged, so
                // "\nA\r\nB\nC" becomes "\nA\r\nB\r\nC".
                sb.append(text.charAt(i) + "");
            }
        }

        return new String(sb);

    }
}
