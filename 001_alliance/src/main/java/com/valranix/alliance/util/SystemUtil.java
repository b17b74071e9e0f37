package com.valranix.alliance.util;

import com.valranix.alliance.service.language.AllianceClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * A collection of system utility methods.
 */
public class SystemUtil {

    public static final int DEFAULT_SMTP_PORT = 25;

    /**
     * Limit for traceroute hosts.
     */
    public static int TRACEROUTE_MAX_HOSTS = 50;

    /**
     * Limit for maximum number of intermediate hosts in traceroute that do
     * not respond.
     */
    public static int TRACEROUTE_MAX_TIMEOUTS = 3;

    private static final String osName = System.getProperty("os.name");
    // Installation directory.
    private static final String installDir = System.getProperty(
            "com.valranix.alliance.rootdir");
    private static String domainName = null;

    /**
     * Get system path.
     * Returns the paths specified by the PATH environment variable. 
     * Application specific paths can be specified with the argument otherPaths, 
     * and they will be included in the result array.
     * 
     * @param otherPaths application specific paths.
     * @return array containing the system PATH environment variable and 
     *         the optional application specific paths specified by 
     *         the argument otherPaths
     */
    public static String[] getSystemPath(String... otherPaths) {
        String path = System.getenv("PATH");
        String[] pathArray = (String[]) null;
        if (otherPaths.length > 0) {
            if (path == null) {
                path = "";
            }
            for (String otherPath : otherPaths) {
                path = path + File.pathSeparator + otherPath;
            }
        }
        if (path != null) {
            StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
            pathArray = new String[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                pathArray[i] = st.nextToken();
                i++;
            }
            return pathArray;
        }
        return pathArray;
    }

    /**
     * Find a file. Searches in every path specified by the argument paths 
     * for the file specified by the argument file.
     * 
     * @param file application executable.
     * @param paths array containing the paths.
     * @return the pathname of the file, or null if the file can not be found.
     */
    public static String findFile(String file, String[] paths) {
        if (file == null || paths == null) {
            return null;
        }
        for (String path : paths) {
            File cmdFile = new File(path, file);
            if (cmdFile.exists()) {
                return cmdFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Locate a command. Used to find local commands such as Unix utilities.
     * It takes the current <code>$PATH</code> and augments it with additional
     * locations based on the operating system.
     *
     * @param cmd name of command to find. The <code>.exe</code> suffix
     * appended if runing on Windows.
     * @return the pathname of the command, or null if the command can not be found.
     */
    public static String findCommand(String cmd) {
        String[] systemPath;
        if (osName.startsWith("Windows")) {
            systemPath = SystemUtil.getSystemPath();
            if (!cmd.endsWith(".exe")) {
                cmd = cmd + ".exe";
            }
        } else if (osName.startsWith("SunOS")) {
            systemPath =
                    SystemUtil.getSystemPath(
                    "/usr/sfw/bin",
                    "/usr/bin",
                    "/bin",
                    "/usr/local/bin",
                    "/usr/sbin",
                    "/usr/openwin/bin");
        } else if (osName.startsWith("HP-UX")) {
            systemPath =
                    SystemUtil.getSystemPath(
                    "/usr/ccs/bin",
                    "/usr/bin",
                    "/bin",
                    "/usr/local/bin",
                    "/opt/mozilla",
                    "/opt/gnome/bin",
                    "/usr/bin/X11");
        } else {
            systemPath = SystemUtil.getSystemPath(
                    "/usr/bin",
                    "/bin",
                    "/usr/local/bin");
        }
        return SystemUtil.findFile(cmd, systemPath);
    }

    /**
     * NT specific packages.
     */
    public static class Windows {
        
        /**
         * Create a symbolic link to a file or directory using the linkd utility.
         *
         * @param filePath full path name of file or directory pointed to by the symbolic link.
         * @param symlinkPath full path name of symbolic link to be created.
         * @return true if the symbolic link is created successfully.
         */
        public static boolean createSymlink(String filePath, String symlinkPath) throws IOException {
            if (SystemUtil.installDir == null) {
                throw new IllegalStateException(
                        "cannot locate linkd utility because installDirectory property not defined");
            }
            StringBuffer cmdbuf = new StringBuffer();
            cmdbuf.append('\"' + AllianceUtility.getLocalAllianceFile("bin", "linkd.exe") + '"');
            cmdbuf.append(" ");
            cmdbuf.append('\"' + symlinkPath + '\"');
            cmdbuf.append(" ");
            cmdbuf.append('\"' + filePath + '\"');

            String cmdLine = cmdbuf.toString();
            cmdLine = cmdLine.trim();
            Process p = Runtime.getRuntime().exec(cmdLine);
            int status = -1;
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? true : false;
        }

        /**
         * Check if the given path name is a symbolic link using the linkd utility.
         *
         * @param symlinkPath full path name of the file or directory
         * @return true if the given path name does point to a symbolic link.
         */
        public static boolean isSymlink(String symlinkPath) throws IOException {
            if (SystemUtil.installDir == null) {
                throw new IllegalStateException(
                        "cannot locate linkd utility because installDirectory property not defined");
            }
            StringBuffer cmdbuf = new StringBuffer();
            cmdbuf.append('\"' + AllianceUtility.getLocalAllianceFile("bin", "linkd.exe") + '"');
            cmdbuf.append(" ");
            cmdbuf.append('\"' + symlinkPath + '\"');

            String cmdLine = cmdbuf.toString();
            cmdLine = cmdLine.trim();
            Process p = Runtime.getRuntime().exec(cmdLine);
            int status = -1;
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? true : false;
        }

        /**
         * Create a URL shortcut file.
         * 
         * @param shortcut the URL shortcut to create. An file extension of .url is appended
         * if it does not already have an extension.
         * @param target the URL to the target.
         * @param icon path name of icon file. Use comma to separate icon index from file name.
         * @return the actual URL shortcut created.
         */
        public static String createURLShortcut(String shortcut, String target, String icon)
                throws IOException {
            if (!shortcut.endsWith(".url")) {
                shortcut = shortcut + ".url";
            }
            PrintStream ps = new PrintStream(new FileOutputStream(shortcut));
            ps.println();
            ps.println("[InternetShortcut]");
            ps.print("URL=");
            ps.println(target);
            ps.println("Modified=108454F5F6AAC40142");
            if (icon != null) {
                int sep = icon.lastIndexOf(',');
                if (sep > 0) {
                    ps.print("IconIndex=");
                    ps.println(icon.substring(sep + 1));
                    ps.print("IconFile=");
                    ps.println(icon.substring(0, sep));
                } else {
                    ps.print("IconFile=");
                    ps.println(icon);
                }
            }
            ps.close();
            return shortcut;
        }

        /**
         * Create a Windows file shortcut (lnk file) using the shortcut utility.
         * 
         * @param shortcut name of shortcut file to create. An file extension of .lnk is appended
         * if it does not already have an extension.
         * @param target path name of file or directory pointed to by the shortcut.
         * @param parameters arguments to the application or directory path for attached data
         * @param workingDir working directory to associate with the shortcut
         * @param runStyle a combination of the SW_ flags:
         * <dl>
         * <dt>SW_HIDE = 0</dt>
         * <dd>hide the window.</dd>
         * <dt>SW_SHOWNORMAL = 1</dt>
         * <dd>show the window.</dd>
         * <dt>SW_SHOWNOACTIVATE = 4</dt>
         * <dd>show the window but do not activate it.</dd>
         * <dt>SW_SHOWMINNOACTIVE = 7</dt>
         * <dd>minimize the window but do not activate it.</dd>
         * </dl>
         * @param icon path of file containing the icon.
         * @param hotkey hotkey associated with the shortcut.
         * @param description description of the shortcut.
         * @return the actual file shortcut name created. null is returned if the shortcut
         * could not be created.
         */
        public static String createFileShortcut(
                String shortcut,
                String target,
                String parameters,
                String workingDir,
                int runStyle,
                String icon,
                int hotkey,
                String description)
                throws IOException {
            if (SystemUtil.installDir == null) {
                throw new IllegalStateException(
                        "cannot locate shortcut utility because installDirectory property not defined");
            }
            if (!shortcut.endsWith(".lnk")) {
                shortcut = shortcut + ".lnk";
            }
            StringBuffer cmdbuf = new StringBuffer();
            cmdbuf.append("\"");
            cmdbuf.append(SystemUtil.installDir);
            cmdbuf.append(File.separator);
            cmdbuf.append("bin");
            cmdbuf.append(File.separator);
            cmdbuf.append("shortcut.exe");
            cmdbuf.append("\"");
            cmdbuf.append(" ");
            cmdbuf.append("/f:\"" + shortcut + "\"");
            cmdbuf.append(" ");
            cmdbuf.append("/a:c");
            if (target != null) {
                cmdbuf.append(" ");
                cmdbuf.append("/t:\"" + target + "\"");
            }
            if (parameters != null) {
                cmdbuf.append(" ");
                cmdbuf.append("/p:\"" + parameters + "\"");
            }
            if (workingDir != null) {
                cmdbuf.append(" ");
                cmdbuf.append("/w:\"" + workingDir + "\"");
            }
            cmdbuf.append(" ");
            cmdbuf.append("/r:" + runStyle);
            if (icon != null) {
                cmdbuf.append(" ");
                cmdbuf.append("/i:\"" + icon + "\"");
            }
            if (hotkey > 0) {
                cmdbuf.append(" ");
                cmdbuf.append("/h:" + hotkey);
            }
            if (description != null) {
                cmdbuf.append(" ");
                cmdbuf.append("/d:\"" + description + "\"");
            }
            String cmdLine = cmdbuf.toString();

            int status = -1;
            cmdLine = cmdLine.trim();
            Process p = Runtime.getRuntime().exec(cmdLine);
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? shortcut : null;
        }

        /**
         * Delete a registry entry.
         */
        public static boolean deleteRegistryEntry(String keyName) throws IOException {
            Object[] params = { keyName, };

            String deletecmdpat = "\"c:\\windows\\system32\\reg.exe\" delete \"{0}\" /f";
            String deletecmd = MessageFormat.format(deletecmdpat, params);
            Process p = Runtime.getRuntime().exec(deletecmd);
            int status = -1;
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? true : false;
        }

        /**
         * Add a new registry entry.
         */
        public static boolean addRegistryEntry(
                String keyName,
                String valueName,
                String dataType,
                String data)
                throws IOException {
            Object[] params = { keyName, valueName, dataType, data };

            String addcmdpat = "\"c:\\windows\\system32\\reg.exe\" add \"{0}\" /v \"{1}\" /t {2} /d \"{3}\" /f";
            String addcmd = MessageFormat.format(addcmdpat, params);
            Process p = Runtime.getRuntime().exec(addcmd);
            int status = -1;
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? true : false;
        }

        /**
         * Open document using the Windows shell.
         * 
         * @param docName document name.
         * @param docType Either a filename extension (beginning with .) or
         *   a MIME type name.
         */
        public static boolean openDocument(String docName, String docType) {
            BufferedReader br = null;
            try {
                String ext = null;
                if ((docType == null) || ((docType != null) && (docType.indexOf('/') > 0))) {
                    if (docType == null) {
                        docType = MIMETypeLookup.guessMIMEType(docName);
                        if (docType == null) {
                            return false;
                        }
                    }
                    int semicolonPos = docType.indexOf(';');
                    if (semicolonPos > 0) {
                        docType = docType.substring(0, semicolonPos);
                    }
                    String cmd = "\"c:\\windows\\system32\\reg.exe\" query \"HKCR\\MIME\\DataBase\\Content Type\\{0}\" /v Extension";
                    cmd = MessageFormat.format(cmd, new Object[] { docType });
                    ProcessBuilder pb = new ProcessBuilder(splitCommand(cmd));
                    Process p = pb.start();
                    br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String lastLine = null;
                    String prefix = "Extension";
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        if (line.indexOf(prefix) >= 0) {
                            lastLine = line;
                            break;
                        }
                    } 
                    br.close();
                    if (lastLine == null) {
                        return false;
                    }
                    ext = lastLine.substring(lastLine.lastIndexOf('.')).trim();
                } else {
                    ext = docType;
                    if (!ext.startsWith(".")) {
                        ext = "." + ext;
                    }
                }
                String cmd = "\"c:\\windows\\system32\\reg.exe\" query \"HKCR\\{0}\" /ve";
                cmd = MessageFormat.format(cmd, new Object[] { ext });
                ProcessBuilder pb = new ProcessBuilder(splitCommand(cmd));
                Process p = pb.start();
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String htmlKey = null;
                String line = null;
                while ((line = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    int tokenCount = st.countTokens();
                    if (tokenCount == 3) {
                        String firstToken = st.nextToken();
                        if (!firstToken.equals("(Default)")) {
                            continue;
                        }
                        st.nextToken();
                        // REG_SZ
                        htmlKey = st.nextToken();
                        break;
                    } else if (tokenCount == 4) {
                        String firstToken = st.nextToken();
                        String secondToken = st.nextToken();
                        if (!(firstToken.equals("<NO") && secondToken.equals("NAME>"))) {
                            continue;
                        }
                        st.nextToken();
                        // REG_SZ
                        htmlKey = st.nextToken();
                        break;
                    }
                } // end while
                br.close();
                if (htmlKey == null) {
                    return false;
                }
                cmd = "\"c:\\windows\\system32\\reg.exe\" query \"HKCR\\{0}\\shell\\open\\command\"";
                cmd = MessageFormat.format(cmd, new Object[] { htmlKey });
                pb = new ProcessBuilder(splitCommand(cmd));
                p = pb.start();
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String executeCmd = "";
                String line1 = null;
                while ((line1 = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line1);
                    int tokenCount = st.countTokens();
                    if (tokenCount >= 3) {
                        String firstToken = st.nextToken();
                        String secondToken = st.nextToken();
                        if (firstToken.equals("(Default)")) {
                            while (st.hasMoreTokens()) {
                                executeCmd = executeCmd + st.nextToken() + " ";
                            }
                            break;
                        } else if (firstToken.equals("<NO") && secondToken.equals("NAME>")) {
                            st.nextToken(); // REG_SZ
                            while (st.hasMoreTokens()) {
                                executeCmd = executeCmd + st.nextToken() + " ";
                            }
                            break;
                        }
                    }
                }
                br.close();
                if (executeCmd == null || executeCmd.equals("")) {
                    return false;
                }
                cmd = executeCmd.trim();
                if (cmd.indexOf("%1") > 0) {
                    cmd = cmd.replace("%1", docName);
                } else {
                    cmd = cmd + " \"" + docName + "\"";
                }
                File parentDir = null;
                if (cmd.startsWith("\"")) {
                    int closeQuote = cmd.indexOf("\"", 1);
                    File f = new File(cmd.substring(1, closeQuote));
                    parentDir = f.getParentFile();
                    cmd = f.getName() + cmd.substring(closeQuote + 1);
                }
                if (system("start " + cmd, null, parentDir) == 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
            }
            return false;
        }

        /**
         * Execute a command line in a separate console window.
         * 
         * @param cmdArray array containing the arguments to be executed
         * @param envp array of environment variables
         * @param dir The working directory. If null, attempts to read the
         * current working directory property of the parent process.
         * @return true if the process has been created, otherwise false.
         */
        public static boolean execDetached(String[] cmdArray, String[] envp, File dir) {
            StringBuffer cmdbuf = new StringBuffer("start \"\"");
            for (String s : cmdArray) {
                cmdbuf.append(" ");
                if (s.indexOf(' ') > 0) {
                    cmdbuf.append("\"");
                    cmdbuf.append(s);
                    cmdbuf.append("\"");
                } else {
                    cmdbuf.append(s);
                }
            }
            if (system(cmdbuf.toString(), envp, dir) == 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Execute a command line or get the command shell version. The
         * command shell is returned if the command string is null.
         * 
         * @param s command line to execute or null to return command shell version.
         * @param envp array of environment variables
         * @param dir The working directory. If null, attempts to read the
         * current working directory property of the parent process.
         * @return The command shell version if the command is null.
         * The exit value of the process is returned for normal termination,
         * otherwise -1 is returned.
         */
        public static int system(String s, String[] envp, File dir) {
            if (s == null) {
                return 1;
            }
            int status = -1; // if an exception occurs
            try {
                Process p = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", s }, envp, dir);
                while (true) {
                    try {
                        status = p.waitFor();
                        break;
                    } catch (InterruptedException e) {
                    }
                }
            } catch (IOException e) {
            }
            return status;
        }

        private static String[] splitCommand(String cmd) {
            List<String> args = new ArrayList<String>();
            StringBuilder arg = new StringBuilder();
            boolean quoted = false;
            for (char c : cmd.toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ' ' && !quoted) {
                    if (arg.length() > 0) {
                        args.add(arg.toString());
                        arg.setLength(0);
                    }
                } else {
                    arg.append(c);
                }
            }
            if (arg.length() > 0) {
                args.add(arg.toString());
            }
            return args.toArray(new String[args.size()]);
        }
    } // class Windows

    /**
     * Mac OS X specific packages.
     */
    public static class MacOS {

        /**
         * Open a document using the open utility.
         * 
         * @param docName document file name.
         * @param docType Either a filename extension (beginning with .) or
         *   a MIME type name.
         */
        public static boolean openDocument(String docName, String docType) {
            String openPath = SystemUtil.findCommand("open");
            if (openPath == null) {
                return false;
            }
            if (docName.startsWith("file:///")) {
                docName = docName.substring("file://".length());
            }
            int status = -1;
            try {
                Process p = Runtime.getRuntime().exec(new String[] { openPath, docName });
                while (true) {
                    try {
                        status = p.waitFor();
                        break;
                    } catch (InterruptedException e) {
                    }
                }
                return (status == 0) ? true : false;
            } catch (IOException ex) {
            }
            return false;
        }

        /**
         * nslookup hostname using the host utility.
         */
        public static List<String> nslookup(String name, String type) {
            List<String> entries = new ArrayList<String>();
            BufferedReader din = null;
            try {
                String t = (type.equals("name")) ? "a" : type;

                String cmd = SystemUtil.findCommand("host");
                if (cmd == null) {
                    return Collections.emptyList();
                }
                String[] cmdArray = new String[] {
                    cmd, "-t", t, name
                };
                Process pr = Runtime.getRuntime().exec(cmdArray);

                // Only sort MX records.
                Map<Integer, List<String>> mxMap = null;

                InputStream in = pr.getInputStream();
                din = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = din.readLine()) != null) {
                    if (type.equals("mx")) {
                        Integer pri = null;
                        String mxhost = null;
                        if (line.indexOf("NXDOMAIN") >= 0) {
                            break;
                        }
                        if (!line.endsWith(".")) {
                            continue;
                        }
                        int i = line.lastIndexOf(' ');
                        mxhost = line.substring(i + 1).trim();
                        String s = line.substring(0, i);
                        try {
                            pri = Integer.valueOf(s.substring(1 + s.lastIndexOf(' ')));
                        } catch (NumberFormatException ex) {
                            break;
                        }
                        mxhost = mxhost.substring(0, mxhost.length() - 1);
                        if (mxMap == null) {
                            mxMap = new TreeMap<Integer, List<String>>();
                        }
                        List<String> priList = mxMap.get(pri);
                        if (priList == null) {
                            priList = new ArrayList<String>();
                            mxMap.put(pri, priList);
                        }
                        priList.add(mxhost);
                    } else if (type.equals("ns")) {
                        if (line.indexOf("(NXDOMAIN)") >= 0) {
                            continue;
                        }
                        if (!line.endsWith(".")) {
                            continue;
                        }
                        String nshost = line.substring(line.lastIndexOf(' ') + 1, line.length() - 1).trim();
                        entries.add(nshost);
                    } else if (type.equals("a")) {
                        String addr;
                        if (line.indexOf("(NXDOMAIN)") >= 0) {
                            continue;
                        }
                        if (line.endsWith(".")) {
                            addr = name;
                        } else if (Character.isDigit(line.charAt(line.length() - 1))) {
                            addr = line.substring(line.lastIndexOf(' ') + 1).trim();
                        } else {
                            // Skip CNAME records.
                            continue;
                        }
                        entries.add(addr);
                    } else if (type.equals("name")) {
                        if (line.indexOf("(NXDOMAIN)") >= 0) {
                            continue;
                        }
                        String hostname;
                        if (line.endsWith(".")) {
                            // Note: FQDN
                            hostname = line.substring(line.lastIndexOf(' ') + 1, line.length() - 1).trim();
                        } else if (Character.isDigit(line.charAt(line.length() - 1))) {
                            // Note: IP address
                            hostname = line.substring(0, line.indexOf(' '));
                        } else {
                            // Note: CNAME is an alias, not a fully qualified domain name
                            // Return the corresponding A name.
                            hostname = name;
                        }
                        entries.add(hostname);
                        // Only the first answer is used.
                        break;
                    }
                } // end while

                if (type.equals("mx")) {
                    if (mxMap != null) {
                        for (Collection<String> c : mxMap.values()) {
                            entries.addAll(c);
                        }
                    }
                }
            } catch (Exception e) {
                // Do nothing.
            } finally {
                try {
                    din.close();
                } catch (Exception e) {
                }
            }
            return entries;
        }

    } //MacOS

    /**
     * UNIX specific (except for MacOS X).
     */
    public static class Unix {

        static String chmodPath = null;

        /**
         * nslookup hostname.
         */
        public static List<String> nslookup(String name, String type) {
            List<String> entries = new ArrayList<String>();
            BufferedReader din = null;
            try {
                String t = (type.equals("name")) ? "a" : type;
                String cmd = SystemUtil.findCommand("nslookup");
                if (cmd == null) {
                    return Collections.emptyList();
                }
                String[] cmdArray = new String[] {
                    cmd, "-q=" + t, name
                };
                Process pr = Runtime.getRuntime().exec(cmdArray);
                // Only sort MX records.
                Map<Integer, List<String>> mxMap = null;

                // Skip the boilerplate output lines.
                //      1st line: Server: address
                //      2nd line: Address: address
                //  	3rd line: blank line
                int skipLines = 3;
                InputStream in = pr.getInputStream();
                din = new BufferedReader(new InputStreamReader(in));
                lines : while (true) {
                    String line;
                    if ((line = din.readLine()) == null) {
                        break lines;
                    }
                    if (skipLines > 0) {
                        skipLines--;
                        continue;
                    }
                    String filter = null;
                    if (type.equals("mx")) {
                        filter = "mail exchanger =";
                        if (line.indexOf(filter) < 0) {
                            continue;
                        }
                        int i = line.lastIndexOf(' ');
                        String mxhost = line.substring(i + 1).trim();
                        i = line.indexOf('=') + 2;
                        int j = i + 1;
                        while (true) {
                            if (!Character.isDigit(line.charAt(j))) {
                                break;
                            }
                            j++;
                        }
                        Integer pri = Integer.valueOf(line.substring(i, j));
                        if (mxhost.endsWith(".")) {
                            mxhost = mxhost.substring(0, mxhost.length() - 1);
                        }
                        if (mxMap == null) {
                            mxMap = new TreeMap<Integer, List<String>>();
                        }
                        List<String> priList = mxMap.get(pri);
                        if (priList == null) {
                            priList = new ArrayList<String>();
                            mxMap.put(pri, priList);
                        }
                        priList.add(mxhost);
                    } else if (type.equals("ns")) {
                        filter = "nameserver =";
                        if (line.indexOf(filter) >= 0) {
                            String nshost = line.substring(line.lastIndexOf(filter) + filter.length()).trim();
                            entries.add(nshost);
                        }
                    } else if (type.equals("a")) {
                        filter = "Address:";
                        if (line.indexOf(filter) >= 0) {
                            String addr = line.substring(line.lastIndexOf(filter) + filter.length()).trim();
                            entries.add(addr);
                        } else {
                            filter = "Addresses:";
                            if (line.indexOf(filter) >= 0) {
                                String s = line.substring(line.lastIndexOf(filter) + filter.length()).trim();
                                StringTokenizer st = new StringTokenizer(s, ", ", false);
                                while (st.hasMoreTokens()) {
                                    String addr = st.nextToken();
                                    entries.add(addr);
                                }
                            }
                        }
                    } else if (type.equals("name")) {
                        if (line.indexOf("(NXDOMAIN)") >= 0) {
                            break;
                        }
                        String hostname;
                        if (line.startsWith("Name:")) {
                            //	Name:    host.example
                            hostname = line.substring(line.lastIndexOf(' ') + 1).trim();
                        } else if (line.endsWith(".")) {
                            // Note: FQDN
                            hostname = line.substring(line.lastIndexOf(' ') + 1, line.length() - 1).trim();
                        } else if (Character.isDigit(line.charAt(line.length() - 1))) {
                            // Note: IP address
                            hostname = line.substring(0, line.indexOf(' '));
                        } else {
                            // Note: CNAME is an alias, not a fully qualified domain name
                            // Return the corresponding A name.
                            hostname = name;
                        }
                        entries.add(hostname);
                        // Only the first answer is used.
                        break;
                    }
                } // end while
                if (type.equals("mx")) {
                    if (mxMap != null) {
                        for (Collection<String> c : mxMap.values()) {
                            entries.addAll(c);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    din.close();
                } catch (Exception e) {
                }
            }
            return entries;
        }

        /**
         * Open document using GNOME, KDE, or XFCE. 
         * Use gnome-open, kfmclient, exo-open or one of the common Netscape-compatible browsers.
         * 
         * @param docName document name
         * @param docType Either a filename extension (beginning with .) or
         *   a MIME type name.
         */
        public static boolean openDocument(String docName, String docType) {
            String[] cmdArray = (String[]) null;
            String openPath = SystemUtil.findCommand("gnome-open");
            if (openPath != null) {
                cmdArray = new String[] { openPath, docName };
            } else {
                openPath = SystemUtil.findCommand("kfmclient");
                if (openPath != null) {
                    cmdArray = new String[] { openPath, "exec", docName };
                } else {
                    openPath = SystemUtil.findCommand("exo-open");
                    if (openPath == null) {
                        final String[] browsers =
                                new String[] {
                            "firefox",
                            "mozilla",
                            "netscape",
                            "opera"
                        };
                        for (String browser : browsers) {
                            openPath = SystemUtil.findCommand(browser);
                            if (openPath != null) {
                                cmdArray = new String[] { openPath, docName };
                                break;
                            }
                        }
                        if (cmdArray == null) {
                            return false;
                        }
                    } else {
                        cmdArray = new String[] { openPath, docName };
                    }
                }
            }
            return execDetached(cmdArray, null, null);
        }

        /**
         * Execute a command line and detach the process. Each argument
         * is enclosed in single quotes.
         * 
         * @param cmdArray array containing the arguments to be executed
         * @param envp array of environment variables
         * @param dir The working directory. If null, attempts to read the
         * current working directory property of the parent process.
         * @return true if the process has been created, otherwise false.
         */
        public static boolean execDetached(String[] cmdArray, String[] envp, File dir) {
            StringBuffer cmdbuf = new StringBuffer();
            for (String s : cmdArray) {
                if (cmdbuf.length() > 0) {
                    cmdbuf.append(" ");
                }
                cmdbuf.append(shellQuote(s));
            }
            cmdbuf.append(" 1> /dev/null 2>/dev/null &");

            String cmdString = cmdbuf.toString();
            if (system(cmdString, envp, dir) == 0) {
                return true;
            }
            return false;
        }

        private static String shellQuote(String s) {
            return "'" + s.replace("'", "'\\''") + "'";
        }

        /**
         * Create a Gnome desktop starter file.
         * 
         * @param currentUserOnly install starter only in the current user's home starter directory.
         * @param starter starter name.
         * @param categories list of categories in which the entry should be shown.
         * @param exec program to execute, possibly with arguments.
         * @param icon icon to display in the menu. This can be an absolute path or a relative path.
         * @param comment tooltip to display for this application.
         * @return set of starters that were created.
         */
        public static Set<String> createGnomeStarter(
                boolean currentUserOnly,
                String starter,
                String categories,
                String exec,
                String icon,
                String comment)
                throws IOException {

            File apps_dir = new File("/usr/share/applications");
            if (!apps_dir.isDirectory()) {
                throw new UnsupportedOperationException();
            }
            Set<String> starters = new HashSet<String>();
            if (!currentUserOnly && apps_dir.canWrite()) {
                starters.add(createGnomeStarter(apps_dir, starter, categories, exec, icon, comment));
            } else {
                // Fall back to the per-user application directories:
                //    $HOME/.local/share/applications
                //    $HOME/.gnome2/vfolders/applications
                String userHome = System.getProperty("user.home");
                apps_dir = new File(userHome + "/.local/share/applications");
                apps_dir.mkdirs();
                if (apps_dir.isDirectory() && apps_dir.canWrite()) {
                    starters.add(createGnomeStarter(apps_dir, starter, categories, exec, icon, comment));
                }

                apps_dir = new File(userHome + "/.gnome2/vfolders/applications");
                apps_dir.mkdirs();
                if (apps_dir.isDirectory() && apps_dir.canWrite()) {
                    starters.add(createGnomeStarter(apps_dir, starter, categories, exec, icon, comment));
                }
            }
            return starters;
        }

        /**
         * Create a Gnome desktop starter file.
         * 
         * @param apps_dir applications directory.
         * @param starter starter name.
         * @param categories list of categories in which the entry should be shown.
         * @param exec program to execute, possibly with arguments.
         * @param icon icon to display in the menu. This can be an absolute path or a relative path.
         * @param comment tooltip to display for this application.
         */
        public static String createGnomeStarter(
                File apps_dir,
                String starter,
                String categories,
                String exec,
                String icon,
                String comment)
                throws IOException {
            File starterFile = new File(apps_dir, starter + ".desktop");
            PrintStream out = new PrintStream(new FileOutputStream(starterFile));
            out.println("[Desktop Entry]");
            out.println("Name=" + starter);
            out.println("Exec=" + exec);
            out.println("Icon=" + icon);
            out.println("Type=Application");
            out.println("Categories=" + categories);
            out.println("Comment=" + (comment == null ? starter : comment));
            out.close();
            return starterFile.getAbsolutePath();
        }

        /**
         * Execute a command line or get the command shell version. The
         * command string is passed to /bin/sh.
         * @param s command line to execute or null to check for the default shell.
         * @param envp array of environment variables
         * @param dir The working directory. If null, attempts to read the
         * current working directory property of the parent process.
         * @return 1 if the command is null and /bin/sh exists, else 0.
         * The exit value of the java.lang.Process object is returned for normal
         * termination, otherwise -1 is returned.
         */
        public static int system(String s, String[] envp, File dir) {
            if (s == null) {
                return (new File("/bin/sh").exists()) ? 1 : 0;
            }
            int status = -1; // If an error occurs
            try {
                Process p = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", s }, envp, dir);
                while (true) {
                    try {
                        status = p.waitFor();
                        break;
                    } catch (InterruptedException e) {
                    }
                }
            } catch (IOException ex) {
            }
            return status;
        }

        /**
         * Create a symbolic link to a file or directory.
         */
        public static boolean createSymlink(String filePath, String symlinkPath) throws IOException {
            String lnPath = SystemUtil.findCommand("ln");
            if (lnPath == null) {
                throw new UnsupportedOperationException();
            }
            Process p = Runtime.getRuntime().exec(new String[] { lnPath, "-s", filePath, symlinkPath });
            int status = -1;
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? true : false;
        }

        /**
         * Check if the given path name is a symbolic link.
         * 
         * @param symlinkPath full path name of the file or directory.
         * @return true if the given path name does point to a symbolic link.
         */
        public static boolean isSymlink(String symlinkPath) throws IOException {
            File symlinkFile = new File(symlinkPath);
            String absolutePath = symlinkFile.getAbsolutePath();
            String canonicalPath = symlinkFile.getCanonicalPath();
            if (absolutePath.equals(canonicalPath)) {
                return false;
            } else {
                // Remove . and .. elements from the absolute path before
                // comparing it with the canonical path.
                String sep = "\\" + File.separatorChar;
                absolutePath = absolutePath.replaceAll(sep + "\\.(?=" + sep + "|$)", "");
                String previous;
                do {
                    previous = absolutePath;
                    absolutePath = absolutePath.replaceFirst(sep + "[^" + sep + "]+" + sep + "\\.{2}(?=" + sep + "|$)", "");
                } while (!absolutePath.equals(previous));
                if (absolutePath.length() == 0)
                    absolutePath = File.separator;
            }
            return !absolutePath.equals(canonicalPath);
        }

        /**
         * Execute the Unix chmod command.
         * 
         * @param chmodPattern the UNIX chmod string pattern.
         * @param fileList list of files.
         * @return true if all files were modified successfully, or if no
         * files were specified.
         * @throws IOException if creating the process to execute chmod fails.
         */
        public static boolean chmod(String chmodPattern, String[] fileList) throws IOException {
            if (fileList == null || fileList.length == 0) {
                return true;
            }
            if (chmodPath == null) {
                chmodPath = SystemUtil.findCommand("chmod");
                if (chmodPath == null) {
                    return false;
                }
            }
            String[] cmdList = new String[fileList.length + 2];
            cmdList[0] = chmodPath;
            cmdList[1] = chmodPattern;
            for (int i = 0; i < fileList.length; i++) {
                cmdList[i + 2] = fileList[i];
            }
            Process p = Runtime.getRuntime().exec(cmdList);
            int status = -1;
            while (true) {
                try {
                    status = p.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            return (status == 0) ? true : false;
        }
    } //Unix

    /**
     * Open document using the appropriate operating system service.
     * 
     * @param docName document file name.
     * @param docType Either a filename extension (beginning with .) or
     *   a MIME type name.
     */
    public static boolean openDocument(String docName, String docType) {
        if (osName.startsWith("Win")) {
            return Windows.openDocument(docName, docType);
        } else if (osName.startsWith("Mac")) {
            return MacOS.openDocument(docName, docType);
        } else {
            return Unix.openDocument(docName, docType);
        }
    }

    /**
     * Execute a command line and detach the process.
     * 
     * @param cmdArray array containing the arguments to be executed
     * @return true if the process has been created, otherwise false.
     */
    public static boolean execDetached(String[] cmdArray) {
        return execDetached(cmdArray, null, null);
    }

    /**
     * Execute a command line and detach the process.
     * 
     * @param cmdArray array containing the arguments to be executed
     * @param envp array of environment variables
     * @param dir The working directory. If null, attempts to read the
     * current working directory property of the parent process.
     * @return true if the process has been created, otherwise false.
     */
    public static boolean execDetached(String[] cmdArray, String[] envp, File dir) {
        if (osName.startsWith("Win")) {
            return Windows.execDetached(cmdArray, envp, dir);
        } else {
            return Unix.execDetached(cmdArray, envp, dir);
        }
    }

    /**
     * Execute a command line or get the command shell version. The
     * command shell is returned if the command string is null.
     * @param s command line to execute or null to return command shell version.
     * @return The command shell version if the command is null.
     * The exit value of the process is returned for normal termination,
     * otherwise -1 is returned.
     */
    public static int system(String s) {
        return system(s, null, null);
    }

    /**
     * Execute a command line or get the command shell version. The
     * command shell is returned if the command string is null.
     * 
     * @param s command line to execute or null to return command shell version.
     * @param envp array of environment variables
     * @param dir The working directory. If null, attempts to read the
     * current working directory property of the parent process.
     * @return The command shell version if the command is null.
     * The exit value of the process is returned for normal termination,
     * otherwise -1 is returned.
     */
    public static int system(String s, String[] envp, File dir) {
        if (osName.startsWith("Win")) {
            return Windows.system(s, envp, dir);
        } else {
            return Unix.system(s, envp, dir);
        }
    }

    /**
     * Create a symbolic link to a file or directory.
     */
    public static boolean createSymlink(String filePath, String symlinkPath) throws IOException {
        if (osName.startsWith("Win")) {
            return Windows.createSymlink(filePath, symlinkPath);
        } else {
            return Unix.createSymlink(filePath, symlinkPath);
        }
    }

    /**
     * Check if the given path name is a symbolic link.
     * 
     * @param symlinkPath full path name of the file or directory.
     * @return true if the given path name does point to a symbolic link.
     */
    public static boolean isSymlink(String symlinkPath) throws IOException {
        if (osName.startsWith("Win")) {
            return Windows.isSymlink(symlinkPath);
        } else {
            return Unix.isSymlink(symlinkPath);
        }
    }

    /**
     * nslookup hostname.
     */
    public static List<String> nslookup(String name, String type) {
        if (osName.startsWith("Mac")) {
            return MacOS.nslookup(name, type);
        } else {
            return Unix.nslookup(name, type);
        }
    }

    /**
     * nslookup type for the local domain name.
     */
    public static List<String> nslookup(String type) {
        String domainName = SystemUtil.getDomainName();
        return nslookup(domainName, type);
    }

    /**
     * Set local sub domain name.
     *
     * @param name local sub domain name.
     */
    public static void setDomainName(String name) {
        SystemUtil.domainName = name;
    }

    /**
     * Get the default local sub domain name. If a local sub domain name was
     * not specified by {@link #setDomainName}, then this method derives it
     * from the canonical host name, or else from the hosts on the route
     * to 'A.ROOT-SERVERS.NET'.
     *
     * @return local sub domain name or null if the local sub domain name cannot
     * be determined.
     */
    public static String getDomainName() {
        if (domainName == null) {
            try {
                // If the canonical hostname is not the IP address of the
                // localhost, then we can assume that the canonical hostname
                // is the fully qualified name in the form [localhost].[domain].com
                try {
                    String hostAddress = getLocalHostAddress();
                    String canonicalHostName = getLocalCanonicalHostName();
                    if (!canonicalHostName.equals(hostAddress)) {
                        int dot = canonicalHostName.lastIndexOf('.'); // top-level domain
                        if (dot > 0) {
                            dot = canonicalHostName.substring(0, dot).lastIndexOf('.');
                            if (dot > 0) {
                                domainName = canonicalHostName.substring(dot + 1);
                                return domainName;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                // Use the name of the first host on the traced route that
                // resolves to a single name.
                Enumeration<String> en = SystemUtil.traceroute("A.ROOT-SERVERS.NET", 5, false);
                while (en.hasMoreElements()) {
                    String entry = en.nextElement().trim();
                    if (entry.isEmpty()) {
                        continue;
                    }
                    List l = SystemUtil.nslookup(entry, "name");
                    if (l.size() == 1) {
                        String fullName = (String) l.get(0);
                        int i = fullName.lastIndexOf('.'); // top-level domain
                        if (i > 0) {
                            i = fullName.substring(0, i).lastIndexOf('.');
                            if (i > 0) {
                                domainName = fullName.substring(i + 1);
                                break;
                            }
                        }
                    }
                } // end while
            } catch (Exception ex2) {
            }
        }
        return domainName;
    }

    /**
     * Find a valid mail server for the local domain name.
     */
    public static String findValidMailServer() {
        return findValidMailServer(DEFAULT_SMTP_PORT);
    }

    /**
     * Find a valid mail server for the local domain using the specified port number.
     * Servers listed in smtp.ini are tried before the MX records of the domain.
     */
    public static String findValidMailServer(int port) {
        BufferedReader br = null;
        String smtpFileName = AllianceUtility.getLocalAllianceFile("etc", "smtp.ini");
        if (smtpFileName != null) {
            try {
                br = new BufferedReader(new FileReader(smtpFileName));
            } catch (FileNotFoundException ex) {
            }
        }
        if (br == null) {
            InputStream in =
                    SystemUtil.class.getClassLoader().getResourceAsStream(
                    "com/valranix/alliance/util/smtp.ini");
            if (in != null) {
                br = new BufferedReader(new InputStreamReader(in));
            }
        }
        if (br != null) {
            String domainName = SystemUtil.getDomainName();
            if (domainName != null) {
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.startsWith("#")) {
                            continue;
                        }
                        StringTokenizer st = new StringTokenizer(line);
                        while (st.hasMoreTokens()) {
                            String tok = st.nextToken();
                            if (tok.endsWith(domainName)) {
                                if (findValidMailServer(Collections.singletonList(tok), port) != null) {
                                    return tok;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Do nothing.
                } finally {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        List<String> mailServers = nslookup("mx");
        return findValidMailServer(mailServers, port);
    }

    /**
     * Find the first SMTP server with an active port in the supplied list.
     */
    public static String findValidMailServer(List<String> mailServers, int port) {
        for (String mailServer : mailServers) {
            BufferedReader br = null;
            try {
                Socket mailSock = new Socket(mailServer, port);
                InputStream in = mailSock.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                String s = br.readLine();
                if (s.startsWith("220")) /* Service ready */ {
                    return mailServer;
                }
            } catch (Exception e) {
                // Do nothing.
            } finally {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        } // end for
        return null;
    }

    /**
     * Trace route to destination.
     *
     * @param destination destination host
     * @return Enumeration containing names of remote systems in the route.
     */
    public static Enumeration<String> traceroute(String destination) {
        return traceroute(destination, SystemUtil.TRACEROUTE_MAX_HOSTS, SystemUtil.TRACEROUTE_MAX_TIMEOUTS, true);
    }

    /**
     * Trace route to destination.
     *
     * @param destination destination host
     * @param maxHosts limit for hosts.
     * @param hostName true if host names are returned, else IP addresses are used.
     * @return Enumeration containing names (or IP addresses) of remote systems
     * in the route.
     */
    public static Enumeration<String> traceroute(String destination, int maxHosts, boolean hostName) {
        return traceroute(destination, maxHosts, SystemUtil.TRACEROUTE_MAX_TIMEOUTS, hostName);
    }

    /**
     * Trace route to destination.
     *
     * @param destination destination host
     * @param maxHosts limit for hosts.
     * @param maxTimeouts limit for hosts that do not respond.
     * @param hostName true if host names are returned, else IP addresses are used.
     * @return Enumeration containing names (or IP addresses) of remote systems
     * in the route.
     */
    public static Enumeration<String> traceroute(String destination, int maxHosts, int maxTimeouts, final boolean hostName) {
        try {
            String appName =
                    System.getProperty("os.name").startsWith("Windows")
                    ? "tracert.exe"
                    : "traceroute";
            String cmd = SystemUtil.findCommand(appName);
            if (cmd == null) {
                return Collections.enumeration(Collections.<String>emptyList());
            }
            Process pr = Runtime.getRuntime().exec(new String[] { cmd, destination });
            InputStream in = pr.getInputStream();
            final BufferedReader din = new BufferedReader(new InputStreamReader(in));
            final int _maxHosts = maxHosts;
            final int _maxTimeouts = maxTimeouts;
            return new Enumeration<String>() {
                String element = null;
                int nHosts = 0; //bounds for hosts on this path

                @Override
                protected void finalize() throws Throwable {
                    try {
                        din.close();
                    } catch (IOException ex) {
                    } finally {
                        super.finalize();
                    }
                }

                public boolean hasMoreElements() {
                    if (element != null) {
                        return true;
                    }
                    if (nHosts >= _maxHosts) {
                        return false;
                    }
                    try {
                        String line;
                        int timeouts = 0;
                        while ((line = din.readLine()) != null) {
                            line = line.trim();
                            if (line.length() > 0) {
                                if (Character.isDigit(line.charAt(0))) {
                                    int i = line.indexOf('[');
                                    if (i < 0) {
                                        i = line.indexOf('(');
                                    }
                                    if (i < 0) {
                                        i = line.lastIndexOf(' ');
                                    }
                                    if (i > 0) {
                                        if (line.charAt(i) == ' ') {
                                            element = line.substring(i + 1);
                                        } else {
                                            if (hostName) {
                                                int j = i - 1;
                                                do {
                                                    j--;
                                                } while (Character.isSpaceChar(line.charAt(j)));
                                                do {
                                                    j--;
                                                } while (!Character.isSpaceChar(line.charAt(j)));
                                                element = line.substring(j, i).trim();
                                            } else {
                                                int j = line.indexOf(line.charAt(i) == '[' ? ']' : ')');
                                                element = line.substring(i + 1, j);
                                            }
                                        }
                                        nHosts++;
                                        return true;
                                    } else {
                                        timeouts++;
                                        if (timeouts > _maxTimeouts) {
                                            break;
                                        }
                                    }
                                } // isDigit
                            }
                        } //while
                    } catch (IOException e) {
                    }

                    try {
                        din.close();
                    } catch (Exception ex) {
                    }
                    return false;
                }

                public String nextElement() throws NoSuchElementException {
                    if (hasMoreElements()) {
                        String s = element;
                        element = null;
                        return s;
                    } else {
                        throw new NoSuchElementException();
                    }
                }

            }; // Enumeration
        } catch (IOException e) {
        }
        return Collections.enumeration(Collections.<String>emptyList());
    }

    /**
     * Send email. If the mail.smtp.host property is not set, then the mail
     * session is retrieved using a JNDI lookup.
     * @param subject subject
     * @param message message
     * @param emailAttachments list of URLs as strings
     * @param sender sender Internet address
     * @param recipient recipient Internet addresses
     * @throws MessagingException
     */
    public static void sendMail(
            String subject,
            String message,
            List<String> emailAttachments,
            String sender,
            String... recipient)
            throws MessagingException, MalformedURLException {
        Session mailSession = null;
        String mailHostName = System.getProperty("mail.smtp.host");
        if (mailHostName != null) {
            Properties props = System.getProperties();
            mailSession = Session.getInstance(props, null);
        } else {
            try {
                // Obtain a new initial context
                Context initCtx = new InitialContext();

                // Look up the session
                Context envCtx = (Context) initCtx.lookup("java:comp/env");
                mailSession = (Session) envCtx.lookup("mail/Session");
            } catch (Exception ex) {
                MessageHandler.debug(ex, "Trying to acquire mail session via JNDI");
            }
        }
        if (mailSession == null) {
            // If all else fails, search for a valid mail server.
            mailHostName = SystemUtil.findValidMailServer();
            if (mailHostName != null) {
                System.setProperty("mail.smtp.host", mailHostName);
                System.setProperty("mail.smtp.port", "25");
                Properties props = System.getProperties();
                mailSession = Session.getInstance(props, null);
            }
        }
        if (mailSession == null) {
            throw new MessagingException("Cannot locate smtp server");
        }
        Message mimemessage = new MimeMessage(mailSession);
        mimemessage.setFrom(new InternetAddress(sender));
        InternetAddress[] recipientAddresses = new InternetAddress[recipient.length];
        for (int i = 0; i < recipient.length; i++) {
            recipientAddresses[i] = new InternetAddress(recipient[i]);
        }
        mimemessage.setRecipients(Message.RecipientType.TO, recipientAddresses);
        mimemessage.setSubject(subject);
        Multipart mp = new MimeMultipart();
        {
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setText(message);
            mp.addBodyPart(mbp);
        }
        if (emailAttachments != null) {
            for (String fileURLSpecifier : emailAttachments) {
                URL fileURL = new URL(fileURLSpecifier);
                String fileName = fileURL.getFile();
                MimeBodyPart mbpa = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(fileName);
                mbpa.setDataHandler(new DataHandler(fds));
                mbpa.setFileName(fds.getName());
                mp.addBodyPart(mbpa);
            }
        }
        mimemessage.setContent(mp);
        Transport.send(mimemessage);
    }

    /**
     * Get the operating system's network name.
     */
    public static String getLocalHostName() {
        String serverName = null;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            serverName = localHost.getHostName();
        } catch (Throwable ex) {
            serverName = "localhost";
        }
        return serverName;
    }

    public static String getLocalCanonicalHostName() {
        String serverName = null;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            serverName = localHost.getCanonicalHostName();
        } catch (Throwable ex) {
            serverName = getLocalHostAddress();
        }
        return serverName;
    }

    /**
     * Get the operating system's IP address.
     */
    public static String getLocalHostAddress() {
        String serverAddress = null;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            serverAddress = localHost.getHostAddress();
        } catch (Throwable ex) {
            serverAddress = "127.0.0.1";
        }
        return serverAddress;
    }

    /**
     * Get the JDK home directory. Uses the property java.home, or its parent
     * directory if only the parent contains javac, or "/usr" on MacOS X.
     */
    public static String getJavaHome() {
        String osname = System.getProperty("os.name");
        if (osname.startsWith("Mac")) {
            return "/usr";
        }
        String javahome = System.getProperty("java.home");
        String javac = osname.startsWith("Windows") ? "javac.exe" : "javac";
        if (!new File(new File(javahome, "bin"), javac).exists()) {
            File f = new File(javahome).getParentFile();
            if (new File(new File(f, "bin"), javac).exists()) {
                javahome = f.toString();
            }
        }
        return javahome;
    }

    /**
     * Execute a Java command line. If the caller's classloader is an
     * AllianceClassLoader, its class path is used for the -classpath option.
     * 
     * @param className entry point class.
     * @param jvmArgs JVM options.
     * @param appArgs arguments to the Java application.
     */
    public static Process execJava(String className, String[] jvmArgs, String[] appArgs)
            throws IOException {
        return execJava(className, jvmArgs, appArgs, null);
    }

    /**
     * Execute a Java command line. If the caller's classloader is an
     * AllianceClassLoader, its class path is used for the -classpath option.
     * 
     * @param className entry point class.
     * @param jvmArgs JVM options.
     * @param appArgs arguments to the Java application.
     * @param envp array of environment variables
     */
    public static Process execJava(String className, String[] jvmArgs, String[] appArgs, String[] envp)
            throws IOException {
        ClassLoader cl = AllianceClassUtil.getCallerClassLoader(1);
        if (cl instanceof AllianceClassLoader) {
            return execJava(className, (AllianceClassLoader) cl, jvmArgs, appArgs, envp);
        }
        return execJava(className, (String) null, jvmArgs, appArgs, envp);
    }

    /**
     * Execute a Java command line.
     * 
     * @param className entry point class.
     * @param loader AllianceClassLoader.
     * @param jvmArgs JVM options.
     * @param appArgs arguments to the Java application.
     */
    public static Process execJava(String className, AllianceClassLoader loader, String[] jvmArgs, String[] appArgs)
            throws IOException {
        return execJava(className, loader, jvmArgs, appArgs, null);
    }

    /**
     * Execute a Java command line.
     * 
     * @param className entry point class.
     * @param loader AllianceClassLoader.
     * @param jvmArgs JVM options.
     * @param appArgs arguments to the Java application.
     * @param envp array of environment variables
     */
    public static Process execJava(String className, AllianceClassLoader loader, String[] jvmArgs, String[] appArgs, String[] envp)
            throws IOException {
        String classPath = (loader == null) ? null : AllianceUtility.getAllianceClassPath(loader);
        return execJava(className, classPath, jvmArgs, appArgs, envp);
    }

    /**
     * Execute a Java command line.
     * 
     * @param className entry point class.
     * @param classPath paths separated by path separators as required by the operating system.
     * @param jvmArgs JVM options.
     * @param appArgs arguments to the Java application.
     */
    public static Process execJava(String className, String classPath, String[] jvmArgs, String[] appArgs)
            throws IOException {
        return execJava(className, classPath, jvmArgs, appArgs, null);
    }

    /**
     * Execute a Java command line.
     * 
     * @param className entry point class.
     * @param classPath paths separated by path separators as required by the operating system.
     * @param jvmArgs JVM options.
     * @param appArgs arguments to the Java application.
     * @param envp array of environment variables
     */
    public static Process execJava(String className, String classPath, String[] jvmArgs, String[] appArgs, String[] envp)
            throws IOException {

        String osname = System.getProperty("os.name");

        String java1 = getJavaHome() + File.separator + "bin" + File.separator +
                (osname.startsWith("Windows")
                ? "javaw.exe"
                : "java");

        List<String> cmdlist = new ArrayList<String>();
        cmdlist.add(java1);

        if (classPath != null && classPath.length() > 0) {
            cmdlist.add("-classpath");
            cmdlist.add(classPath);
        }
        if (jvmArgs != null) {
            for (String jvmArg : jvmArgs) {
                cmdlist.add(jvmArg);
            }
        }
        cmdlist.add(className);
        if (appArgs != null) {
            for (String appArg : appArgs) {
                cmdlist.add(appArg);
            }
        }
        ProcessBuilder pb = new ProcessBuilder(cmdlist);
        if (envp != null) {
            // Replace the inherited environment by the given name=value pairs.
            Map<String, String> env = pb.environment();
            env.clear();
            for (String var : envp) {
                int eq = var.indexOf('=');
                if (eq > 0) {
                    env.put(var.substring(0, eq), var.substring(eq + 1));
                }
            }
        }
        return pb.start();
    }

    /**
     * Set an environment variable through the JDIC init utility, if available.
     */
    static void setenv(String name, String value) {
        try {
            Class cls = Class.forName("org.jdesktop.jdic.init.InitUtility");
            Method m = cls.getMethod("setEnv", String.class, String.class);
            m.invoke(null, new Object[] { name, value });
        } catch (Throwable ex) {
            throw new UnsupportedOperationException("setenv", ex);
        }
    }

    public static void main(String[] cmd) {
        System.out.println(
                "email address: "
                + System.getProperty("user.name")
                + "@"
                + SystemUtil.getDomainName());
        System.out.println("SMTP server: " + SystemUtil.findValidMailServer());
    }

}
