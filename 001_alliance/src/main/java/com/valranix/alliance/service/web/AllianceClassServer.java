/*
 * Runs a small HTTP/1.0 server for the workspace server: run accepts connections, and each
 * connection gets a daemon thread that reads one request with readRequest, routes it by path in
 * serve, writes the response and closes the socket. Routing sends requests to RMI stubs,
 * class-loader resources, repository documents (read and PUT), cached servlets or files under the
 * install root. HttpRequest and HttpResponse adapt the raw connection to the servlet API, and
 * BoundedInputStream limits the body to its Content-Length. Two maps are shared across connection
 * threads and locked on themselves: the servlet cache and the temporary files of segmented
 * uploads.
 */
package com.valranix.alliance.service.web;

import com.valranix.alliance.service.language.AllianceClassLoader;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.security.SecurityManagerImpl;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.MarshalledObject;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.jini.core.lookup.ServiceID;

/**
 * The workspace server's own HTTP server. Each connection is served by a thread of its own and
 * closed after one request. It answers:
 * <ul>
 * <li><code>/server/interface/RMI</code> and <code>/workspaces/&lt;ws&gt;/interface/RMI</code>: a
 * serialized <code>MarshalledObject</code> holding the stub of the server or the workspace;
 * <li><code>/server/classes/...</code> and <code>/workspaces/&lt;ws&gt;/classes/...</code>: class
 * files and resources of the server's or the workspace's class loaders (the RMI codebase);
 * <li><code>/workspaces/&lt;ws&gt;/repository/&lt;doc&gt;</code>: a repository document, decrypted
 * if the workspace is encrypted, and only for a session (header <code>SessionID</code>) allowed to
 * read it when it has authorizations;
 * <li>PUT <code>/workspaces/&lt;ws&gt;/repository/&lt;doc&gt;</code>: the body stored as that document
 * (see {@link #receiveDocument}); PUT to any other path is refused;
 * <li><code>/servlet/&lt;class&gt;[/path]</code>: the servlet of that class, made and initialized
 * once, with the init parameters of <code>etc/servlets/&lt;class&gt;.properties</code> if present;
 * <li>any other path: the file under the install root, or a directory listing unless
 * <code>com.valranix.alliance.web.disableDirectoryBrowsing</code> is true.
 * </ul>
 */
public class AllianceClassServer extends Thread
    {
    /**
     * The listening socket; closing it through terminate is what ends the accept loop in run.
     */
    protected final ServerSocket server;

    /**
     * Only chooses the log level of each request line in serve: information when true, debug level
     * 10 otherwise.
     */
    protected final boolean verbose;

    /**
     * Copied onto every request as the scheme ("https" or "http") and the secure flag; it does not
     * make the socket secure by itself.
     */
    protected final boolean isSecure;

    /**
     * The install root, read once here; repository paths, the etc/servlets configuration files and
     * the workspaces directory are all built under it.
     */
    protected final String rootDirPath;

    /**
     * One context shared by all servlets made here; sendFile and sendResource also use it for real
     * paths and MIME types.
     */
    protected final ServletContextImpl servletContext;

    /**
     * Servlets by class name; getServlet locks on this map, and entries are never removed, so each
     * class is made and initialized at most once per server.
     */
    protected final Map<String, Servlet> servlets = new HashMap<String, Servlet>();

    /**
     * Open segmented uploads: the key "remoteAddress sessionNumber canonicalDocumentPath" maps to
     * the temporary file being appended to; only putPart touches it, under a lock on the map.
     */
    private final Map<String, File> putParts = new HashMap<String, File>();

    /**
     * @param server the socket to accept connections on
     * @param verbose whether each request is reported as information rather than debug output
     * @param isSecure whether the socket is an SSL socket (requests then report https)
     * @throws IOException if the socket is already closed
     */
    public AllianceClassServer(ServerSocket server, boolean verbose, boolean isSecure) throws IOException
        {
        // A closed socket would make run return at once, so it is refused here instead.
        if (server.isClosed())
            throw new IOException("The class server socket is closed.");
        this.server = server;
        this.verbose = verbose;
        this.isSecure = isSecure;
        this.rootDirPath = AllianceUtility.getAllianceRootDirectory();
        this.servletContext = new ServletContextImpl("Nouveau Alliance");
        }

    /**
     * Accepts connections until the socket is closed.
     */
    public void run()
        {
        // When terminate closes the socket, a blocked accept throws SocketException, which is
        // ignored, and this condition then ends the loop.
        while (!server.isClosed())
            {
            try
                {
                final Socket socket = server.accept();
                // One thread per connection, named after the accepting thread with "-Connection"
                // added, so a slow client never blocks accept.
                Thread handler = new Thread(getName() + "-Connection")
                    {
                    public void run()
                        {
                        handleConnection(socket);
                        }
                    };
                // Daemon threads, so connections still open do not keep the JVM alive.
                handler.setDaemon(true);
                handler.start();
                }
            catch (SocketException ex)
                {
                // Closed.
                }
            catch (IOException ex)
                {
                // Any other accept failure is logged and the loop goes on accepting.
                MessageHandler.error(ex);
                }
            }
        }

    /**
     * Stops accepting connections.
     */
    public void terminate()
        {
        try
            {
            // Closing the socket unblocks accept in run; a failure to close is ignored.
            server.close();
            }
        catch (IOException ex)
            {
            }
        }

    protected void handleConnection(Socket socket)
        {
        try
            {
            // A client that stalls for 60 seconds while the request or body is read gets a
            // SocketTimeoutException, an IOException, logged at debug level; the socket is then
            // closed.
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // Null means the client closed or sent an empty first line; nothing is written and the
            // socket is just closed.
            HttpRequest request = readRequest(in, socket);
            if (request != null)
                {
                HttpResponse response = new HttpResponse(out, request);
                // Any Throwable from serve is logged with the method and URI; if no byte has gone
                // out yet, the buffered output is dropped and replaced by a 500 page holding the
                // Throwable's string; once committed, the client only sees a cut-off response.
                try
                    {
                    serve(request, response);
                    }
                catch (Throwable t)
                    {
                    MessageHandler.error(t, request.getMethod() + " " + request.getRequestURI());
                    if (!response.isCommitted())
                        {
                        response.resetBuffer();
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(t));
                        }
                    }
                // Reached on success and after a handled failure alike, before the finally block
                // closes the socket.
                response.finish();
                }
            }
        catch (IOException ex)
            {
            MessageHandler.debug(10, "Class server connection: " + ex);
            }
        finally
            {
            try
                {
                // The socket is closed after every request, so each connection carries exactly one
                // request.
                socket.close();
                }
            catch (IOException ex)
                {
                }
            }
        }

    /**
     * Reads the request line and headers; the body stays in the stream. Null for an empty
     * connection.
     */
    protected HttpRequest readRequest(InputStream in, Socket socket) throws IOException
        {
        // Example: "GET /server/classes/a/B.class?x=1 HTTP/1.1" gives method "GET", protocol
        // "HTTP/1.1", query string "x=1" and URI "/server/classes/a/B.class".
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.length() == 0)
            return null;
        String[] parts = requestLine.split(" ");
        // A line without a URI throws; handleConnection logs it at debug level and closes without
        // any response.
        if (parts.length < 2)
            throw new IOException("Bad request line: " + requestLine);
        HttpRequest request = new HttpRequest();
        request.method = parts[0].toUpperCase();
        // A request line with only method and URI is taken as HTTP/1.0.
        request.setProtocol(parts.length > 2 ? parts[2] : "HTTP/1.0");
        String uri = parts[1];
        int q = uri.indexOf('?');
        if (q >= 0)
            {
            request.queryString = uri.substring(q + 1);
            uri = uri.substring(0, q);
            }
        request.requestURI = uri;
        // Headers run to the first empty line or end of stream; a line with no colon, or starting
        // with one, is skipped, and repeated names collect all their values.
        for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in))
            {
            int colon = line.indexOf(':');
            if (colon > 0)
                request.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        String contentType = request.getHeader("Content-Type");
        if (contentType != null)
            request.setContentType(contentType);
        // getIntHeader gives -1 without the header, and Math.max then makes the body empty.
        int contentLength = request.getIntHeader("Content-Length");
        request.setContentLength(contentLength);
        // The body is left unread in the connection stream; this wrapper makes readers stop after
        // Content-Length bytes, such as receiveDocument or a servlet.
        request.setInputStream(new BoundedInputStream(in, Math.max(contentLength, 0)));
        request.setScheme(isSecure ? "https" : "http");
        request.secure = isSecure;
        String host = request.getHeader("Host");
        InetAddress local = socket.getLocalAddress();
        // A Host of "example:8080" gives server name "example"; the port always comes from the
        // socket, not from Host.
        request.setServerName(host == null ? local.getHostName() : host.replaceFirst(":\\d+$", ""));
        request.setServerPort(socket.getLocalPort());
        request.setLocalAddr(local.getHostAddress());
        request.setLocalName(local.getHostName());
        request.setLocalPort(socket.getLocalPort());
        request.setRemoteAddr(socket.getInetAddress().getHostAddress());
        request.setRemoteHost(socket.getInetAddress().getHostName());
        request.setRemotePort(socket.getPort());
        return request;
        }

    /**
     * Reads bytes one at a time and takes each as a char (ISO-8859-1); every CR is dropped and LF
     * ends the line. Null only if the stream ends before any character, so a final line without LF
     * is still returned.
     */
    private static String readLine(InputStream in) throws IOException
        {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            {
            if (c != '\r')
                sb.append((char) c);
            }
        return (c < 0 && sb.length() == 0) ? null : sb.toString();
        }

    protected void serve(HttpRequest request, HttpResponse response) throws Exception
        {
        String method = request.getMethod();
        // The decoded path drives routing; the raw URI is still used below for the PUT check and
        // for the workspace name.
        String path = decodePath(request.getRequestURI());
        if (verbose)
            MessageHandler.information("Class server: " + method + " " + request.getRequestURI());
        else
            MessageHandler.debug(10, "Class server: " + method + " " + request.getRequestURI());
        // Servlet paths are routed before the method check, so every method, POST included,
        // reaches a servlet.
        if (path.startsWith("/servlet/"))
            {
            serveServlet(path.substring("/servlet/".length()), request, response);
            return;
            }
        // PUT stores a document into a workspace repository (the repository branch below), nothing else.
        if (method.equals("PUT") ? !request.getRequestURI().matches("/workspaces/[^/]+/repository/.*")
                : !method.equals("GET") && !method.equals("HEAD"))
            {
            // PUT is allowed only when the raw URI names a repository document, and any other
            // method only if it is GET or HEAD; for example POST /index.html or PUT
            // /server/classes/x gets 405.
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, method + " is not allowed here.");
            return;
            }
        // The stub of the whole server; 503 while no workspace server is running.
        if (path.equals("/server/interface/RMI"))
            {
            WorkspaceServerImpl workspaceServer = WorkspaceServerImpl.getWorkspaceServer();
            if (workspaceServer == null)
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The workspace server is not running.");
            else
                sendServiceObject(workspaceServer, response);
            }
        else if (path.startsWith("/server/classes/"))
            {
            // For "/server/classes/a/B.class" the resource "a/B.class" is looked up in this
            // class's own loader.
            String resourceName = path.substring("/server/classes/".length());
            sendResource(getClass().getClassLoader(), resourceName, response);
            }
        else if (path.startsWith("/workspaces/") && path.indexOf('/', "/workspaces/".length()) > 0)
            {
            // The workspace name is taken from the raw URI, where clients encode it as a form value.
            String rawRest = request.getRequestURI().substring("/workspaces/".length());
            // Example: raw "/workspaces/My+WS/classes/a/B.class" gives workspace "My WS", since
            // form decoding makes '+' a space, and rest "/classes/a/B.class".
            int slash = rawRest.indexOf('/');
            String workspaceName = URLDecoder.decode(rawRest.substring(0, slash), "ISO-8859-1");
            // The rest is decoded by decodePath, where a '+' stays a '+', unlike in the workspace
            // name.
            String rest = decodePath(rawRest.substring(slash));
            if (rest.equals("/interface/RMI"))
                {
                // getWorkspace throws while no server runs, which handleConnection turns into a
                // 500.
                sendServiceObject(getWorkspace(workspaceName), response);
                }
            else if (rest.startsWith("/classes/"))
                {
                String resourceName = rest.substring("/classes/".length());
                ClassLoader loader = getClass().getClassLoader();
                // The workspace language manager's loader that claims this resource name wins;
                // without one, the server's own class loader serves it.
                LanguageManagerImpl lmi = getWorkspace(workspaceName).getLanguageManager();
                AllianceClassLoader acl = lmi.findAllianceClassLoaderForResourceName(resourceName);
                sendResource(acl != null ? acl : loader, resourceName, response);
                }
            else if (rest.startsWith("/repository/"))
                {
                // The leaf may still hold slashes or "..": sendDocument and receiveDocument each
                // check that it stays inside the repository.
                String leafName = rest.substring("/repository/".length());
                if (method.equals("PUT"))
                    receiveDocument(workspaceName, leafName, path, request, response);
                else
                    sendDocument(workspaceName, leafName, path, request, response);
                }
            else
                {
                // Any other path under a workspace is served as a plain file under the install
                // root.
                sendFile(path, request, response);
                }
            }
        else
            {
            sendFile(path, request, response);
            }
        }

    protected WorkspaceImpl getWorkspace(String workspaceName) throws Exception
        {
        WorkspaceServerImpl workspaceServer = WorkspaceServerImpl.getWorkspaceServer();
        // Surfaces to the client as a 500, through the Throwable handler in handleConnection.
        if (workspaceServer == null)
            throw new IllegalStateException("The workspace server is not running.");
        return workspaceServer.getWorkspaceByName(workspaceName);
        }

    protected void sendServiceObject(Object serviceObject, HttpResponse response) throws IOException
        {
        // The whole object is serialized into memory first so its byte count can be sent as
        // Content-Length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        // A MarshalledObject serializes its argument when built; the object generateServiceObject
        // returns is wrapped that way, and the wrapper itself is what the client reads back.
        oos.writeObject(new MarshalledObject<Object>(WorkspaceServerImpl.generateServiceObject(serviceObject)));
        oos.close();
        sendStream(new ByteArrayInputStream(bytes.toByteArray()), "application/x-java-serialized-object", bytes.size(),
                response);
        }

    protected void sendResource(ClassLoader loader, String resourceName, HttpResponse response) throws IOException
        {
        // A jar's META-INF entries (a Jini PREFERRED.LIST among them) belong to that jar, not to this codebase.
        InputStream in = resourceName.length() == 0 || resourceName.startsWith("META-INF/") ? null
                : loader.getResourceAsStream(resourceName);
        // An empty name, a META-INF entry and a missing resource all answer the same 404.
        if (in == null)
            {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, resourceName);
            return;
            }
        // Class files get "application/java-vm"; other types come from the context by name, and a
        // null type becomes application/octet-stream in sendStream. Length -1 leaves
        // Content-Length out.
        String contentType = resourceName.endsWith(".class") ? "application/java-vm" : servletContext.getMimeType("/"
                + resourceName);
        sendStream(in, contentType, -1, response);
        }

    protected void sendDocument(String workspaceName, String leafName, String path, HttpRequest request,
            HttpResponse response) throws Exception
        {
        // The workspace name is used as given in the path of its repository directory.
        File repositoryDir = new File(rootDirPath + File.separator + "workspaces" + File.separator + workspaceName
                + File.separator + "repository");
        File document = new File(repositoryDir, leafName);
        // The canonical document must lie strictly below the canonical repository, so "../x" or
        // the repository itself fail, and it must be a regular file; each failure answers 404
        // before any authorization check.
        if (!document.getCanonicalPath().startsWith(repositoryDir.getCanonicalPath() + File.separator)
                || !document.isFile())
            {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
            return;
            }
        // Authorization is checked only for an existing document, against Read permission.
        if (!isAuthorized(workspaceName, leafName, request, "Read"))
            {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Not authorized to read " + leafName);
            return;
            }
        InputStream in = new FileInputStream(document);
        // The file length is the body length only while the bytes go out unchanged.
        long length = document.length();
        // With a document key the file is read through a decrypting stream; the plain length is
        // then unknown, so -1 leaves Content-Length out and the body ends when the connection
        // closes.
        if (SecurityUtilities.hasDocumentKey("workspaces", workspaceName, rootDirPath))
            {
            InputStream file = in;
            in = SecurityUtilities.getCipherInputStream((FileInputStream) in, "workspaces", workspaceName, rootDirPath,
                    WorkspaceServerImpl.getWorkspaceServerPassword());
            length = -1;
            // No cipher stream: the raw file, kept aside above, is closed here, since sendStream
            // never sees it, and the client gets 500.
            if (in == null)
                {
                file.close();
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Cannot decrypt " + leafName);
                return;
                }
            }
        // The MIME type is chosen by the document's name in the decoded path.
        sendStream(in, servletContext.getMimeType(path), length, response);
        }

    /**
     * A document without an access list is open to all; one with a list to the session, named by the
     * SessionID header, of its owner or of a holder of the permission.
     */
    private boolean isAuthorized(String workspaceName, String leafName, HttpRequest request, String permission)
            throws Exception
        {
        // getWorkspace is outside the try below, so its failure propagates to a 500; a document
        // needing no authorization is allowed without any session.
        SecurityManagerImpl securityManager = getWorkspace(workspaceName).getSecurityManager();
        if (!securityManager.requiresAuthorization(leafName))
            return true;
        // A missing or malformed SessionID header gives null, which the check below turns into a
        // refusal.
        ServiceID sessionID = parseServiceID(request.getHeader("SessionID"));
        try
            {
            return sessionID != null
                    && (securityManager.isOwner(leafName, sessionID) || securityManager.checkPermission(leafName,
                            sessionID, permission));
            }
        catch (Exception ex)
            {
            // Any exception from the owner or permission checks counts as a refusal rather than an
            // error.
            return false;
            }
        }

    /**
     * Stores the body of a PUT to <code>/workspaces/&lt;ws&gt;/repository/&lt;doc&gt;</code> as that
     * document, encrypted if the workspace is. An upload in segments (each with the same
     * <code>put-session</code> header, <code>last-put: true</code> on the last) is joined in order in
     * a temporary file until its last segment. Answers 201 for a new document, 200 for a replaced one,
     * 204 for a segment before the last; 404 for a workspace that does not exist or a name that leaves
     * its repository; 403 for a document with an access list, unless the SessionID header names its
     * owner or a session with Write permission.
     */
    protected void receiveDocument(String workspaceName, String leafName, String path, HttpRequest request,
            HttpResponse response) throws Exception
        {
        // Both directories are canonical, so a workspace name such as ".." or "a/b" fails the
        // parent check below.
        File workspacesDir = new File(rootDirPath, "workspaces").getCanonicalFile();
        File workspaceDir = new File(workspacesDir, workspaceName).getCanonicalFile();
        File repositoryDir = new File(workspaceDir, "repository");
        File document = new File(repositoryDir, leafName).getCanonicalFile();
        // The workspace directory must already exist, and the document's parent must be exactly
        // the repository directory, so only a single-level name is accepted: "doc.txt" passes,
        // "sub/doc.txt" and "../doc.txt" answer 404.
        if (!workspacesDir.equals(workspaceDir.getParentFile()) || !workspaceDir.isDirectory()
                || !repositoryDir.equals(document.getParentFile()))
            {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
            return;
            }
        // Same rule as reading, but with Write permission.
        if (!isAuthorized(workspaceName, leafName, request, "Write"))
            {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Not authorized to write " + leafName);
            return;
            }
        String session = request.getHeader("put-session");
        String key = session == null ? null : request.getRemoteAddr() + " " + Integer.parseInt(session) + " " + document;
        // A single-shot upload gets its own new temporary file; a segment gets the file its
        // session already has, made on the first segment.
        File part = session == null ? File.createTempFile("alliance", ".put") : putPart(key, false);
        // Segments open in append mode, so each adds after the one before; they must therefore
        // arrive in order, and one at a time.
        OutputStream out = new FileOutputStream(part, session != null);
        try
            {
            // Copies at most Content-Length bytes, because the request stream is a
            // BoundedInputStream.
            request.getInputStream().transferTo(out);
            }
        finally
            {
            out.close();
            }
        // Only the literal "false" means more segments follow; any other value, or no last-put
        // header, ends the upload with this segment.
        if (session != null && "false".equals(request.getHeader("last-put")))
            {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
            }
        // Forgets the file, so a later upload with the same key starts a fresh one.
        if (session != null)
            putPart(key, true);
        // The repository directory may not exist yet for a workspace's first document.
        repositoryDir.mkdirs();
        // The status is chosen before the document is written: 200 if a document is being
        // replaced, 201 if new.
        response.setStatus(document.exists() ? HttpServletResponse.SC_OK : HttpServletResponse.SC_CREATED);
        // Encrypted workspace: the plain temporary file is copied through an encrypting stream
        // into the document; otherwise it is moved over the document, replacing any old one.
        if (SecurityUtilities.hasDocumentKey("workspaces", workspaceName, rootDirPath))
            {
            out = SecurityUtilities.getCipherOutputStream(new FileOutputStream(document), "workspaces", workspaceName,
                    rootDirPath, WorkspaceServerImpl.getWorkspaceServerPassword());
            try
                {
                Files.copy(part.toPath(), out);
                }
            finally
                {
                out.close();
                // The temporary file is deleted whether or not the encrypted copy succeeded.
                part.delete();
                }
            }
        else
            {
            Files.move(part.toPath(), document.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

    // The private temporary file of a segmented upload; made on its first segment, forgotten on its last.
    private File putPart(String key, boolean remove) throws IOException
        {
        // The lock makes concurrent segments on separate connections agree on one file per key.
        synchronized (putParts)
            {
            // With remove set, the entry is taken out and returned, and null comes back for an
            // unknown key; no file is made in that case.
            File part = remove ? putParts.remove(key) : putParts.get(key);
            if (part == null && !remove)
                {
                // Made in the JVM's default temporary directory; only the map entry and the last
                // segment's move or copy find it again.
                part = Files.createTempFile("alliance", ".put").toFile();
                putParts.put(key, part);
                }
            return part;
            }
        }

    protected void sendFile(String path, HttpRequest request, HttpResponse response) throws IOException
        {
        // A null real path and a missing file both answer 404.
        String realPath = servletContext.getRealPath(path);
        File file = realPath == null ? null : new File(realPath);
        if (file == null || !file.exists())
            {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
            return;
            }
        if (file.isDirectory())
            {
            // "/docs" is redirected to "/docs/" so that relative links in the listing resolve; the
            // redirect is built from the raw URI, without the query string.
            if (!path.endsWith("/"))
                {
                response.sendRedirect(request.getRequestURI() + "/");
                return;
                }
            // An index.html in the directory is served in place of a listing.
            File index = new File(file, "index.html");
            if (index.isFile())
                {
                sendStream(new FileInputStream(index), "text/html", index.length(), response);
                }
            else if (Boolean.getBoolean("com.valranix.alliance.web.disableDirectoryBrowsing"))
                {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Directory browsing is disabled.");
                }
            else
                {
                sendDirectoryListing(file, path, response);
                }
            return;
            }
        // Last-Modified comes from the file's own time, in HTTP date form.
        response.setDateHeader("Last-Modified", file.lastModified());
        sendStream(new FileInputStream(file), servletContext.getMimeType(path), file.length(), response);
        }

    protected void sendDirectoryListing(File dir, String path, HttpResponse response) throws IOException
        {
        String[] names = dir.list();
        // Names are sorted by String order, so upper-case names come before lower-case ones.
        Arrays.sort(names);
        StringBuilder sb = new StringBuilder();
        String title = escape(path);
        sb.append("<html><head><title>Index of ").append(title).append("</title></head><body>\n<h1>Index of ")
                .append(title).append("</h1>\n<ul>\n");
        // The root gets no "../" entry.
        if (!path.equals("/"))
            sb.append("<li><a href=\"../\">../</a></li>\n");
        for (String name : names)
            {
            String link = name + (new File(dir, name).isDirectory() ? "/" : "");
            // Example: a file "my file&.txt" links to "my%20file%26.txt" and shows "my
            // file&amp;.txt"; a directory's link and text both end in "/".
            sb.append("<li><a href=\"").append(URLEncoder.encode(name, "UTF-8").replace("+", "%20"))
                    .append(link.endsWith("/") ? "/" : "").append("\">").append(escape(link)).append("</a></li>\n");
            }
        sb.append("</ul>\n</body></html>\n");
        // Encoded first, so Content-Length counts bytes and not chars.
        byte[] bytes = sb.toString().getBytes("UTF-8");
        sendStream(new ByteArrayInputStream(bytes), "text/html; charset=UTF-8", bytes.length, response);
        }

    protected void sendStream(InputStream in, String contentType, long length, HttpResponse response)
            throws IOException
        {
        try
            {
            response.setContentType(contentType == null ? "application/octet-stream" : contentType);
            // -1 (unknown) or lengths past Integer.MAX_VALUE leave Content-Length unset.
            if (length >= 0 && length <= Integer.MAX_VALUE)
                response.setContentLength((int) length);
            OutputStream out = response.getOutputStream();
            // Copies in 8 KiB chunks until the input ends.
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n >= 0; n = in.read(buf))
                out.write(buf, 0, n);
            }
        finally
            {
            // The input is always closed here, even after a failure, so callers hand over a
            // freshly opened stream and must not close it themselves.
            in.close();
            }
        }

    protected void serveServlet(String servletPath, HttpRequest request, HttpResponse response) throws Exception
        {
        // Example: "com.x.MyServlet/a/b" gives class "com.x.MyServlet", servlet path
        // "/servlet/com.x.MyServlet" and path info "/a/b"; without a slash the path info is null.
        int slash = servletPath.indexOf('/');
        String className = slash < 0 ? servletPath : servletPath.substring(0, slash);
        request.servletPath = "/servlet/" + className;
        request.pathInfo = slash < 0 ? null : servletPath.substring(slash);
        // An unknown class or one that is not a Servlet gives 404.
        Servlet servlet = getServlet(className);
        if (servlet == null)
            {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No servlet " + className);
            return;
            }
        // The login session of the caller: the SessionID header of the client, else a session
        // cookie, which is made on the first request.
        ServiceID sessionID = parseServiceID(request.getHeader("SessionID"));
        // Only without a usable header are cookies searched; the first SessionID cookie that
        // parses as a UUID wins.
        if (sessionID == null)
            {
            Cookie[] cookies = request.getCookies();
            for (int i = 0; cookies != null && i < cookies.length && sessionID == null; i++)
                {
                if (cookies[i].getName().equals("SessionID"))
                    sessionID = parseServiceID(cookies[i].getValue());
                }
            }
        if (sessionID == null)
            {
            // A new random id, sent back as cookie SessionID with Path "/"; with no max age set,
            // writeHead writes no Max-Age.
            UUID uuid = UUID.randomUUID();
            sessionID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
            Cookie cookie = new Cookie("SessionID", sessionID.toString());
            cookie.setPath("/");
            response.addCookie(cookie);
            }
        // Servlets read the caller's session from the "sessionID" attribute.
        request.setAttribute("sessionID", sessionID);
        // The context class loader is the servlet's own during the call and is restored in
        // finally, even when service throws.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(servlet.getClass().getClassLoader());
        try
            {
            servlet.service(request, response);
            }
        finally
            {
            Thread.currentThread().setContextClassLoader(previous);
            }
        }

    /**
     * The servlet of the class, made and initialized on first use; null if there is no such
     * servlet class.
     */
    protected Servlet getServlet(String className) throws Exception
        {
        // The whole lookup and creation runs under the map's lock, so concurrent first requests
        // make one instance, though a slow init holds up every other servlet lookup.
        synchronized (servlets)
            {
            Servlet servlet = servlets.get(className);
            if (servlet == null)
                {
                Class<?> servletClass;
                try
                    {
                    // Loaded and initialized through this class's own loader, by any name the
                    // client gives.
                    servletClass = Class.forName(className, true, getClass().getClassLoader());
                    }
                catch (ClassNotFoundException ex)
                    {
                    // Nothing is cached for a missing class, so it is looked up again on each
                    // request.
                    return null;
                    }
                if (!Servlet.class.isAssignableFrom(servletClass))
                    return null;
                // Needs an accessible no-argument constructor; otherwise the exception reaches
                // handleConnection as a 500 and nothing is cached.
                servlet = (Servlet) servletClass.getDeclaredConstructor().newInstance();
                Properties initParameters = new Properties();
                // Example: class "com.x.MyServlet" reads etc/servlets/com.x.MyServlet.properties
                // under the install root.
                File configFile = new File(rootDirPath + File.separator + "etc" + File.separator + "servlets",
                        className + ".properties");
                if (configFile.isFile())
                    {
                    InputStream in = new FileInputStream(configFile);
                    try
                        {
                        initParameters.load(in);
                        }
                    finally
                        {
                        in.close();
                        }
                    }
                // The properties are copied into a plain map and become the servlet's init
                // parameters.
                servlet.init(new ServletConfigImpl(className, new HashMap<Object, Object>(initParameters), servletContext));
                // Cached only once init has returned, so a servlet whose init throws is tried
                // again on the next request.
                servlets.put(className, servlet);
                }
            return servlet;
            }
        }

    /**
     * Accepts the standard UUID text form, with blanks around it trimmed; anything else, or null,
     * gives null instead of an exception.
     */
    protected static ServiceID parseServiceID(String s)
        {
        if (s == null)
            return null;
        try
            {
            UUID uuid = UUID.fromString(s.trim());
            return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
            }
        catch (IllegalArgumentException ex)
            {
            return null;
            }
        }

    /**
     * Decodes %xx escapes as UTF-8; a '+' stays a '+'.
     */
    protected static String decodePath(String rawPath) throws UnsupportedEncodingException
        {
        // '+' is escaped first so URLDecoder keeps it: "/a%20b+c" becomes "/a b+c". A bad % escape
        // throws IllegalArgumentException, answered as 500.
        return URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        }

    protected static String escape(String s)
        {
        // '&' is replaced first so the entities added afterwards are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

    // The body of a request: at most its content length of the connection's stream.
    static class BoundedInputStream extends FilterInputStream
        {
        /**
         * Bytes of the body still to be read; it only shrinks.
         */
        private long remaining;

        BoundedInputStream(InputStream in, long length)
            {
            super(in);
            remaining = length;
            }

        public int read() throws IOException
            {
            // Once the body is used up, end of stream is reported even if the connection holds
            // more bytes.
            if (remaining <= 0)
                return -1;
            int b = in.read();
            if (b >= 0)
                remaining--;
            return b;
            }

        public int read(byte[] b, int off, int len) throws IOException
            {
            if (remaining <= 0)
                return -1;
            // The read is capped by what remains: with 10 left and a 8192-byte buffer, at most 10
            // bytes are read.
            int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n > 0)
                remaining -= n;
            return n;
            }

        public int available() throws IOException
            {
            // Never reports more bytes than the body still has.
            return (int) Math.min(in.available(), remaining);
            }

        public boolean markSupported()
            {
            return false;
            }

        /**
         * Closing only uses up the body; the connection stream stays open, and handleConnection
         * closes it with the socket.
         */
        public void close()
            {
            remaining = 0;
            }
        }

    // A request read from the connection
    public static class HttpRequest extends ServletRequestImpl implements HttpServletRequest
        {
        protected String method;

        protected String requestURI;

        protected String queryString;

        protected String servletPath = "";

        protected String pathInfo;

        /**
         * Header names are stored lower-case, so every lookup here is case-insensitive.
         */
        protected final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

        /**
         * Built once, on the first parameter call, by parameters().
         */
        protected Map<String, String[]> parameters;

        void addHeader(String name, String value)
            {
            // Lower-cased so that "Content-Type" and "content-type" share one entry; values keep
            // their arrival order.
            String key = name.toLowerCase();
            List<String> values = headers.get(key);
            if (values == null)
                {
                values = new ArrayList<String>();
                headers.put(key, values);
                }
            values.add(value);
            }

        /**
         * The parameters of the query string and of a form-encoded POST body, read on first use.
         */
        protected synchronized Map<String, String[]> parameters()
            {
            // Synchronized and built once, so later calls share the same map.
            if (parameters == null)
                {
                Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
                // UTF-8 unless a character encoding has been set.
                String encoding = getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding();
                try
                    {
                    parseParameters(queryString, encoding, values);
                    String type = getContentType();
                    // The body counts only for a form-encoded POST, and only while the inherited
                    // stream and reader fields are both null; otherwise just the query string is
                    // parsed.
                    if ("POST".equals(method) && type != null
                            && type.toLowerCase().startsWith("application/x-www-form-urlencoded") && stream == null
                            && reader == null)
                        {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n = input.read(buf); n >= 0; n = input.read(buf))
                            body.write(buf, 0, n);
                        // ISO-8859-1 maps each byte to one char, so the percent escapes survive to
                        // be decoded with the real encoding in parseParameters.
                        parseParameters(body.toString("ISO-8859-1"), encoding, values);
                        }
                    }
                catch (IOException ex)
                    {
                    // A read failure is logged; the parameters gathered before it are kept.
                    MessageHandler.debug(10, "Cannot read request parameters: " + ex);
                    }
                // Frozen into arrays, in first-seen order of names.
                parameters = new LinkedHashMap<String, String[]>();
                for (Map.Entry<String, List<String>> entry : values.entrySet())
                    parameters.put(entry.getKey(), entry.getValue().toArray(new String[0]));
                }
            return parameters;
            }

        private static void parseParameters(String s, String encoding, Map<String, List<String>> values)
                throws UnsupportedEncodingException
            {
            if (s == null || s.length() == 0)
                return;
            // Example: "a=1&b&a=2&" gives a = ["1", "2"] and b = [""]; empty pieces are skipped.
            for (String pair : s.split("&"))
                {
                if (pair.length() == 0)
                    continue;
                int eq = pair.indexOf('=');
                // URLDecoder makes '+' a space here, unlike decodePath for the path.
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
                List<String> list = values.get(name);
                if (list == null)
                    {
                    list = new ArrayList<String>();
                    values.put(name, list);
                    }
                list.add(value);
                }
            }

        public String getParameter(String name)
            {
            String[] values = parameters().get(name);
            // The first value of a repeated name.
            return values == null ? null : values[0];
            }

        public Map getParameterMap()
            {
            // The map is read-only, but its arrays are the ones parameters() holds.
            return Collections.unmodifiableMap(parameters());
            }

        public Enumeration getParameterNames()
            {
            return Collections.enumeration(parameters().keySet());
            }

        public String[] getParameterValues(String name)
            {
            return parameters().get(name);
            }

        public RequestDispatcher getRequestDispatcher(String path)
            {
            throw new UnsupportedOperationException("Method getRequestDispatcher() not yet implemented.");
            }

        public String getAuthType()
            {
            return null;
            }

        public Cookie[] getCookies()
            {
            List<Cookie> cookies = new ArrayList<Cookie>();
            for (Enumeration e = getHeaders("Cookie"); e.hasMoreElements();)
                {
                // Pairs are split on ';' or ','; example "a=1; b=\"x y\"" gives a = "1" and b = "x
                // y", with one pair of surrounding quotes removed.
                for (String pair : ((String) e.nextElement()).split("[;,]"))
                    {
                    int eq = pair.indexOf('=');
                    // A piece without a name before '=' is skipped.
                    if (eq <= 0)
                        continue;
                    String value = pair.substring(eq + 1).trim();
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
                        value = value.substring(1, value.length() - 1);
                    try
                        {
                        cookies.add(new Cookie(pair.substring(0, eq).trim(), value));
                        }
                    catch (IllegalArgumentException ex)
                        {
                        // An attribute such as $Path, not a cookie.
                        }
                    }
                }
            // Null, not an empty array, when there are no cookies; serveServlet allows for that.
            return cookies.isEmpty() ? null : cookies.toArray(new Cookie[cookies.size()]);
            }

        public long getDateHeader(String name)
            {
            // -1 when the header is absent; a value that is not an RFC 1123 date throws
            // IllegalArgumentException.
            String value = getHeader(name);
            if (value == null)
                return -1;
            try
                {
                return Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(value)).toEpochMilli();
                }
            catch (RuntimeException ex)
                {
                throw new IllegalArgumentException(value);
                }
            }

        public String getHeader(String name)
            {
            List<String> values = headers.get(name.toLowerCase());
            // The first value only; getHeaders gives all of them.
            return values == null ? null : values.get(0);
            }

        public Enumeration getHeaders(String name)
            {
            List<String> values = headers.get(name.toLowerCase());
            return Collections.enumeration(values == null ? Collections.<String> emptyList() : values);
            }

        public Enumeration getHeaderNames()
            {
            return Collections.enumeration(headers.keySet());
            }

        public int getIntHeader(String name)
            {
            String value = getHeader(name);
            // -1 when absent; a non-numeric value throws NumberFormatException.
            return value == null ? -1 : Integer.parseInt(value.trim());
            }

        public String getMethod()
            {
            return method;
            }

        public String getPathInfo()
            {
            return pathInfo;
            }

        public String getPathTranslated()
            {
            return null;
            }

        public String getContextPath()
            {
            return "";
            }

        public String getQueryString()
            {
            return queryString;
            }

        public String getRemoteUser()
            {
            return null;
            }

        public boolean isUserInRole(String role)
            {
            return false;
            }

        public java.security.Principal getUserPrincipal()
            {
            return null;
            }

        public String getRequestedSessionId()
            {
            return null;
            }

        public String getRequestURI()
            {
            return requestURI;
            }

        public StringBuffer getRequestURL()
            {
            StringBuffer url = new StringBuffer(getScheme()).append("://").append(getServerName());
            if (getServerPort() > 0)
                url.append(':').append(getServerPort());
            return url.append(requestURI);
            }

        public String getServletPath()
            {
            return servletPath;
            }

        /**
         * There are no HTTP sessions: null when none is to be made, else unsupported.
         */
        public HttpSession getSession(boolean create)
            {
            if (!create)
                return null;
            throw new UnsupportedOperationException("Method getSession() not yet implemented.");
            }

        public HttpSession getSession()
            {
            return getSession(true);
            }

        public boolean isRequestedSessionIdValid()
            {
            return false;
            }

        public boolean isRequestedSessionIdFromCookie()
            {
            return false;
            }

        public boolean isRequestedSessionIdFromURL()
            {
            return false;
            }

        public boolean isRequestedSessionIdFromUrl()
            {
            return false;
            }
        }

    // A response written to the connection as HTTP/1.0, closed after the body
    public static class HttpResponse extends ServletResponseImpl implements HttpServletResponse
        {
        /**
         * A response is 200 OK until setStatus or sendError says otherwise.
         */
        protected int status = SC_OK;

        protected String message = "OK";

        /**
         * Keys keep the case of their first addition; setHeader and containsHeader compare without
         * case.
         */
        protected final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

        protected final List<Cookie> cookies = new ArrayList<Cookie>();

        public HttpResponse(OutputStream output, HttpRequest request)
            {
            // Request and response point to each other, which writeHead and sendRedirect use to
            // reach the request.
            super(output);
            setRequest(request);
            request.setResponse(this);
            }

        protected void writeHead() throws IOException
            {
            // The status line always says HTTP/1.0, whatever protocol the request named.
            StringBuilder head = new StringBuilder("HTTP/1.0 ").append(status).append(' ').append(message).append("\r\n");
            head.append("Date: ").append(formatDate(System.currentTimeMillis())).append("\r\n");
            head.append("Server: ").append("Nouveau Alliance Web Server").append("\r\n");
            String type = getContentType();
            if (type != null)
                head.append("Content-Type: ").append(type).append("\r\n");
            // Content-Length is written only when a length was set; otherwise the body ends at
            // connection close.
            if (contentLength >= 0)
                head.append("Content-Length: ").append(contentLength).append("\r\n");
            for (Map.Entry<String, List<String>> entry : headers.entrySet())
                {
                for (String value : entry.getValue())
                    head.append(entry.getKey()).append(": ").append(value).append("\r\n");
                }
            // Only name, value, Path, Domain, a non-negative Max-Age and Secure are written for
            // each cookie.
            for (Cookie cookie : cookies)
                {
                head.append("Set-Cookie: ").append(cookie.getName()).append('=').append(cookie.getValue());
                if (cookie.getPath() != null)
                    head.append("; Path=").append(cookie.getPath());
                if (cookie.getDomain() != null)
                    head.append("; Domain=").append(cookie.getDomain());
                if (cookie.getMaxAge() >= 0)
                    head.append("; Max-Age=").append(cookie.getMaxAge());
                if (cookie.getSecure())
                    head.append("; Secure");
                head.append("\r\n");
                }
            head.append("Connection: close\r\n\r\n");
            // The head goes out as ISO-8859-1 bytes, ending with "Connection: close" and a blank
            // line.
            output.write(head.toString().getBytes("ISO-8859-1"));
            // For HEAD the head is flushed, and the output is then swapped for a stream that drops
            // everything, so the body writes that follow go nowhere.
            if ("HEAD".equals(((HttpRequest) request).getMethod()))
                {
                output.flush();
                output = OutputStream.nullOutputStream();
                }
            }

        protected static String formatDate(long date)
            {
            // RFC 1123 form, always in UTC (GMT).
            return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(date).atOffset(ZoneOffset.UTC));
            }

        public void addCookie(Cookie cookie)
            {
            cookies.add(cookie);
            }

        public boolean containsHeader(String name)
            {
            // Case-insensitive, unlike the map itself.
            for (String key : headers.keySet())
                {
                if (key.equalsIgnoreCase(name))
                    return true;
                }
            return false;
            }

        public String encodeURL(String url)
            {
            // Returned unchanged: there are no sessions to encode into URLs.
            return url;
            }

        public String encodeRedirectURL(String url)
            {
            return url;
            }

        public String encodeUrl(String url)
            {
            return url;
            }

        public String encodeRedirectUrl(String url)
            {
            return url;
            }

        public void sendError(int sc, String msg) throws IOException
            {
            // Past the commit point an error page can no longer replace the response.
            if (isCommitted())
                throw new IllegalStateException("Response is committed");
            resetBuffer();
            setStatus(sc);
            // A null message falls back to the reason phrase; example sendError(404, "/x<y") gives
            // title "404 Not Found" and text "/x&lt;y".
            String text = escape(msg == null ? message : msg);
            byte[] body = ("<html><head><title>" + sc + " " + escape(message) + "</title></head><body><h1>" + sc + " "
                    + escape(message) + "</h1><p>" + text + "</p></body></html>\n").getBytes("UTF-8");
            setContentType("text/html; charset=UTF-8");
            // Body length is set in bytes, after UTF-8 encoding.
            setContentLength(body.length);
            buffer.write(body, 0, body.length);
            // Flushed at once, so the error page is sent before the handler returns.
            flushBuffer();
            }

        public void sendError(int sc) throws IOException
            {
            sendError(sc, null);
            }

        /**
         * A relative location is made absolute against the request URL.
         */
        public void sendRedirect(String location) throws IOException
            {
            if (isCommitted())
                throw new IllegalStateException("Response is committed");
            if (location.indexOf("://") < 0)
                location = java.net.URI.create(((HttpRequest) request).getRequestURL().toString()).resolve(location)
                        .toString();
            resetBuffer();
            // 302 Found with an empty body.
            setStatus(SC_FOUND);
            setHeader("Location", location);
            setContentLength(0);
            flushBuffer();
            }

        public void setDateHeader(String name, long date)
            {
            setHeader(name, formatDate(date));
            }

        public void addDateHeader(String name, long date)
            {
            addHeader(name, formatDate(date));
            }

        public void setHeader(String name, String value)
            {
            // Ignored once committed, as are addHeader and setStatus.
            if (isCommitted())
                return;
            // Any existing name differing only in case is removed before the new value goes in.
            for (String key : new ArrayList<String>(headers.keySet()))
                {
                if (key.equalsIgnoreCase(name))
                    headers.remove(key);
                }
            addHeader(name, value);
            }

        public void addHeader(String name, String value)
            {
            if (isCommitted())
                return;
            // Content-Type and Content-Length go to their own setters so writeHead prints each
            // once; a non-numeric length throws NumberFormatException.
            if (name.equalsIgnoreCase("Content-Type"))
                {
                setContentType(value);
                return;
                }
            if (name.equalsIgnoreCase("Content-Length"))
                {
                setContentLength(Integer.parseInt(value.trim()));
                return;
                }
            // Looked up by exact case, so "X-A" and "x-a" added separately become two entries, and
            // both are written.
            List<String> values = headers.get(name);
            if (values == null)
                {
                values = new ArrayList<String>();
                headers.put(name, values);
                }
            values.add(value);
            }

        public void setIntHeader(String name, int value)
            {
            setHeader(name, String.valueOf(value));
            }

        public void addIntHeader(String name, int value)
            {
            addHeader(name, String.valueOf(value));
            }

        public void setStatus(int sc)
            {
            setStatus(sc, reasonPhrase(sc));
            }

        public void setStatus(int sc, String sm)
            {
            if (isCommitted())
                return;
            status = sc;
            // A null phrase falls back to the standard one for the code.
            message = sm == null ? reasonPhrase(sc) : sm;
            }

        protected static String reasonPhrase(int sc)
            {
            switch (sc)
                {
                case SC_OK: return "OK";
                case SC_CREATED: return "Created";
                case SC_NO_CONTENT: return "No Content";
                case SC_MOVED_PERMANENTLY: return "Moved Permanently";
                case SC_FOUND: return "Found";
                case SC_NOT_MODIFIED: return "Not Modified";
                case SC_BAD_REQUEST: return "Bad Request";
                case SC_UNAUTHORIZED: return "Unauthorized";
                case SC_FORBIDDEN: return "Forbidden";
                case SC_NOT_FOUND: return "Not Found";
                case SC_METHOD_NOT_ALLOWED: return "Method Not Allowed";
                case SC_INTERNAL_SERVER_ERROR: return "Internal Server Error";
                case SC_NOT_IMPLEMENTED: return "Not Implemented";
                case SC_SERVICE_UNAVAILABLE: return "Service Unavailable";
                // Codes not listed get a phrase by class: 206 gives "OK", 307 "Redirect", 418
                // "Client Error", 503 is listed and 502 gives "Server Error".
                default: return sc < 300 ? "OK" : sc < 400 ? "Redirect" : sc < 500 ? "Client Error" : "Server Error";
                }
            }
        }
    }
