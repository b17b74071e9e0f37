package com.valranix.alliance.util;

import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;
import com.ice.tar.TarProgressDisplay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *	
 *  - Create unique files derived from a root that are garunteed to be non-existing<br>
 *  - Generate deep copies of directory structures<br>
 */
public class AllianceIOUtil {
    /**
     * All members are static; no instances are made.
     */
    private AllianceIOUtil() {}

    /**
     *  Gets the response message from the status line of the connection.
     *
     * @param huc The HTTP connection.
     * @return The response message, or null if it cannot be determined.
     */
    public static String getResponseMessage(HttpURLConnection huc) {
        String responseMessage = null;
        if (huc == null) return responseMessage;
        String resp = huc.getHeaderField(0);
        try {
            // The code is taken as three digits plus one space. For "HTTP/1.1 404 Not Found", ind
            // ends at 9 and the message starts at 13, giving "Not Found". A null or too-short
            // status line leaves null.
            int ind = resp.indexOf(' ');
            while (resp.charAt(ind) == ' ') ind++;
            responseMessage = resp.substring(ind + 4).trim();
        } catch (Exception e) {}
        return responseMessage;
    }
    
    /**
     *  Gets the response code from the status line of the connection.
     *
     * @param huc The HTTP connection.
     * @return The response code, or -1 if it cannot be determined.
     */
    public static int getResponseCode(HttpURLConnection huc) {
        int responseCode = -1;
        if (huc == null) return responseCode;
        String resp = huc.getHeaderField(0);
        try {
            // For "HTTP/1.1 404 Not Found" the first space is at 8 and skipping spaces leaves ind
            // at 9. The three characters from there give 404. A null status line or a non-numeric
            // code is caught and leaves -1.
            int ind = resp.indexOf(' ');
            while (resp.charAt(ind) == ' ') ind++;
            responseCode = Integer.parseInt(resp.substring(ind, ind + 3));
        } catch (Exception e) {}
        return responseCode;
    }
    
    
    public static URL resolveLinkURL(URL url) throws MalformedURLException, IOException {
        String urlStr = url.toExternalForm();
        while (urlStr.endsWith(".url")) {
            String linkStr = urlStr;
            InputStream is = new URL(urlStr).openStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line1 = br.readLine();
            if (line1 != null) {
                String line2 = br.readLine();
                while (line2 != null) {
                    if (line1.equals("[InternetShortcut]") && line2.startsWith("URL=")) {
                        urlStr = line2.substring("URL=".length());
                        break;
                    }
                    line1 = line2;
                    line2 = br.readLine();
                }
            }
            br.close();
            if (urlStr.equals(linkStr))
                throw new IOException("No URL in link file: " + linkStr);
        }
        return new URL(urlStr);
    }
    /**
     *  Method that determines whether a file exists at the given path.
     *
     * @param  fullFileName  Full path name of the file to lookup.
     * @return               "true" if it exists.
     */
    public static boolean fileExists(String fullFileName) {
        File afile = new File(fullFileName);
        return afile.exists();
    }
    
    
    
    /**  A static method that transfers some or all of one directory
         to another.
         @param sourceDirectory The source directory.
         @param targetDirectory The target directory.

     */
    public static void copyDirectory(File sourceDirectory, File targetDirectory, Set excludeNames) throws IOException, FileNotFoundException {
        if (!sourceDirectory.exists())
            throw new FileNotFoundException("Configuration error: source directory '" 
                                            + sourceDirectory.toString() + " does not exist.");
        if (!sourceDirectory.isDirectory())
            throw new IllegalArgumentException("Source directory '" + sourceDirectory + "' is not a directory.");

        if (!targetDirectory.exists()) {
            if (! targetDirectory.mkdirs())
                throw new IllegalArgumentException("Cannot create target directory '" + targetDirectory + "'.");
        } else if (!targetDirectory.isDirectory())
            throw new IllegalArgumentException("Target directory '" + targetDirectory + "' is not a directory.");

        File fnodes[] = sourceDirectory.listFiles();
        for (int i = 0; i < fnodes.length; i++) {
            // Exclusion is a substring test on the absolute path, so "CVS" also skips
            // "/src/CVSold". Names are checked only at this level, because subdirectories are
            // copied with a null set.
            if (excludeNames != null) {
                String fileToCopy = fnodes[i].getAbsolutePath();
                boolean excludeThisFile = false;
                for (Iterator itr = excludeNames.iterator(); itr.hasNext();) {
                    String excludeFileName =  (String) itr.next();
                    if (fileToCopy.indexOf(excludeFileName) != -1) {
                        excludeThisFile = true;
                        break;
                    }
                }
                if (excludeThisFile) continue;
            }
            if (fnodes[i].isDirectory()) {
                String newTargetDirName = targetDirectory.getAbsolutePath() + File.separator + fnodes[i].getName();
                File newTargetDir = new File(newTargetDirName);
                // If mkdir leaves the directory missing, the recursive call creates it with mkdirs
                // or throws.
                newTargetDir.mkdir();
                copyDirectory(fnodes[i], newTargetDir, null);
            } else {
                copyFile(fnodes[i], targetDirectory);
            }
        }
    }
    /**
     * A directory target receives a file with the source's name. Any other target is created or
     * overwritten.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException, FileNotFoundException {
        if (targetFile.isDirectory())
            targetFile = new File(targetFile, sourceFile.getName());

        BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFile));
        BufferedOutputStream out = null;
        int c;

        try {
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            while (true) {
                c = in.read();
                if (c < 0) break;
                out.write(c);
            }
        } finally {
            try {
                in.close();
            } finally {
                if (out != null) out.close();
            }
        }
    }

    /**
     *  Method that generates a temporary browser link file using the base
     *  file or domain name of the given URL, and returns it as a "File" object.
     *  Adds a ".url" suffix by default.
     *
     * @param  sourceURL  URL of the server document.
     * @return            "File" object if the link file creation is successful,
     *      "null" if the link file creation fails.
     */
    public static File createLinkFile(URL sourceURL) {
        // Without a java.io.tmpdir property the result is null.
        String tmpdir = System.getProperty ( "java.io.tmpdir" );
        return tmpdir == null ? null : createLinkFile(sourceURL, new File(tmpdir));
    }
    /**
     *  Method that generates a temporary browser link file containing
     *  the URL of the given server, and returns it as a "File" object.  Adds a
     *  ".url" suffix by default.
     *
     * @param  sourceURL  URL of the server document.
     * @param parent  Parent directory pathname.
     * @return            "File" object if the link file creation is successful,
     *      "null" if the link file creation fails.
     */
    public static File createLinkFile(URL sourceURL, File parent) {
        if (sourceURL == null) return null;

        File temporaryFile = null;
        PrintStream ps = null;

        try {
            String sourceFileName = sourceURL.getPath();

            if (sourceFileName.endsWith("/")) {
                sourceFileName = sourceFileName.substring(0, sourceFileName.length() - 1);
            }
            int lastSlash = sourceFileName.lastIndexOf('/');
            if (lastSlash != -1)
                sourceFileName = sourceFileName.substring(lastSlash + 1);
            if (sourceFileName.equals(""))
                sourceFileName = sourceURL.getHost();
            String prefix = sourceFileName;
            int dot = sourceFileName.lastIndexOf('.');
            if (dot != -1)  {
                prefix = sourceFileName.substring(0, dot);
                int prefixLength = prefix.length();
                // createTempFile rejects prefixes shorter than three characters, so a short base
                // name is padded with '0': "a.b" gives "a00". Names without a dot are not padded.
                // A one- or two-character one makes createTempFile throw when the plain name is
                // taken, which ends in a null return.
                if (prefixLength < 3) {
                    for (int i = 0; i < (3 - prefixLength); i++)
                        prefix = prefix + "0";
                }
            }
            if (parent != null) {
                temporaryFile = new File(parent, prefix + ".url");
                // An existing file is never overwritten; a numbered temp name is made instead.
                // With a null parent, createTempFile uses the default temp directory.
                if (temporaryFile.exists())
                    temporaryFile = null;
            }
            if (temporaryFile == null)
                temporaryFile = File.createTempFile(prefix, ".url", parent);
            if (temporaryFile != null) {
                String sourceURLStr = sourceURL.toExternalForm();
                ps = new PrintStream(new FileOutputStream(temporaryFile));
                ps.println("[DEFAULT]");
                ps.print("BASEURL=");
                String ref = sourceURL.getRef();
                if (ref == null ||
                    ref.length() == 0)
                    ps.println(sourceURLStr);
                else
                    ps.println(sourceURLStr.substring(0, sourceURLStr.length() - ref.length() - 1));
                ps.println("[InternetShortcut]");
                ps.print("URL=");
                ps.println(sourceURL.toExternalForm());
                ps.close();
            }
        } catch (Exception ex) {
            // Any failure closes the stream and deletes the partial file, so the caller gets null,
            // never a half-written link file.
            try {
                if (ps != null)
                    ps.close();
            }  catch (Exception e) {}
            try {
                if (temporaryFile != null) {
                    temporaryFile.delete();
                    temporaryFile = null;
                }
            } 
            catch (Exception e) {}
        }
        return temporaryFile;
    }
    /**  A static method that creates a local file
         from a remote file reference.<br>
         A unique, randomized local file name is derived from sourceURL.
         @param sourceURL The URL of the reference location.
         @return File to the local file container, or null.
    */
    public static File createFile(URL sourceURL) {
        String tmpdir = System.getProperty ( "java.io.tmpdir" );
        return tmpdir == null ? null : createFile(sourceURL, new File(tmpdir));
    }
    /**  A static method that creates a local file
         from a remote file reference.

         @param sourceURL The URL of the reference location.
         @param parent Parent directory pathname.

         @return File to the local file container, or null.
    */
    public static File createFile(URL sourceURL, File parent) {
        if (sourceURL == null) return null;

        String sourceFileName = sourceURL.getPath();

        int dotIndex = sourceFileName.lastIndexOf('.');
        String suffix = "";
        if (dotIndex >= 0)
            suffix = sourceFileName.substring(dotIndex);
        File temporaryFile = null;
        InputStream in = null;
        OutputStream out = null;
        boolean readError = false;

        URLConnection connection = null;
        try {
            String originalName = sourceURL.getPath();            
            if (originalName.endsWith("/")) originalName = originalName.substring(0, originalName.length() - 1);
            int lastSlash = originalName.lastIndexOf('/');
            if (lastSlash != -1) originalName = originalName.substring(lastSlash + 1);
            if (originalName.equals("")) originalName = sourceURL.getHost();
            // The original leaf name is used when it is free in parent. A null parent always takes
            // the temp-file branch.
            if (parent != null){
                temporaryFile = new File(parent, originalName);
                // Fall back to a unique temporary file if the name is already taken.
                if (temporaryFile.exists())
                    temporaryFile = null;
            }
            if (temporaryFile == null) {
                String prefix = originalName;
                // A null suffix makes createTempFile use ".tmp" when the name has no dot. The
                // padding matches createTempFile's three-character minimum prefix.
                suffix = null;
                int dot = originalName.lastIndexOf('.');
                if (dot != -1) {
                    prefix = originalName.substring(0, dot);
                    int prefixLength = prefix.length();
                    if (prefixLength < 3) {
                        for (int i = 0; i < (3 - prefixLength); i++)
                            prefix = prefix + "0";
                    }
                    suffix = originalName.substring(dot);
                }
                temporaryFile = File.createTempFile(prefix, suffix, parent);
                if (temporaryFile == null) return null;
            }
            
            connection = sourceURL.openConnection();
            if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).setRequestMethod("GET");
            InputStream is = connection.getInputStream();
            in = new BufferedInputStream(is);
            FileOutputStream fout = new FileOutputStream(temporaryFile);
            out = new BufferedOutputStream(fout);
            int inCount = 0;
            int c;
            while ((c = in.read()) != -1) {
                ++inCount;
                out.write(c);
            }
        } catch (IOException ex) {
            readError = true;
            if (!readError && connection instanceof HttpURLConnection) {
                int resp = getResponseCode((HttpURLConnection)connection);
                readError = (resp != HttpURLConnection.HTTP_OK);
            }
            try {
                in.close();
            }  catch (Exception e) {}
            try {
                out.close();
            }  catch (Exception e) {}            
            try {
                ((HttpURLConnection)connection).disconnect();
            } catch (Exception e) {}
            if (readError) {
                try { 
                    temporaryFile.delete();
                }
                catch (Exception e) {}
                temporaryFile = null;
            }
            return temporaryFile;
        } finally {
            // After a complete read, an HTTP status other than 200, or one that cannot be parsed,
            // deletes the file and returns null. Non-HTTP connections keep what was read.
            if (!readError && connection instanceof HttpURLConnection) {
                int resp = getResponseCode((HttpURLConnection)connection);
                readError = (resp != HttpURLConnection.HTTP_OK);
            }
            try {
                in.close();
            }  catch (Exception e) {}
            try {
                out.close();
            }  catch (Exception e) {}            
            try {
                ((HttpURLConnection)connection).disconnect();
            } catch (Exception e) {}
            if (readError) {
                try { 
                    temporaryFile.delete();
                }
                catch (Exception e) {}
                temporaryFile = null;
            }
            
        }
        return temporaryFile;
    }
    /**
     *  Method that copies the input stream into a new temporary file using the given prefix and suffix.
     *
     * @param in  the input stream.
     * @param prefix  prefix before number
     * @param suffix  suffix file name
     * @return            "File" object if the file creation is successful,
     *      "null" if the file creation fails.
     */
    public static File createFile(InputStream in, String prefix, String suffix) {
        String tmpdir = System.getProperty ( "java.io.tmpdir" );
        return tmpdir == null ? null : createFile(in, prefix, suffix, new File(tmpdir));        
    }
    /**
     *  Method that copies the input stream into a new temporary file using the given prefix and suffix.
     *
     * @param in  the input stream.
     * @param prefix  prefix before number
     * @param suffix  suffix file name
     * @param parent  Parent directory pathname.
     * @return            "File" object if the file creation is successful,
     *      "null" if the file creation fails.
     */
    public static File createFile(InputStream in, String prefix, String suffix, File parent) {

        File temporaryFile = null;
        BufferedOutputStream out = null;
        boolean readError = false;
        try {
            // The caller keeps ownership of in: it is read to the end but not closed.
            // createTempFile's IllegalArgumentException for a prefix under three characters is not
            // caught here and reaches the caller.
            temporaryFile = File.createTempFile(prefix, suffix, parent);
            if (temporaryFile != null){
                out = new BufferedOutputStream(new FileOutputStream(temporaryFile));
                int inCount = 0;
                int c;
                while ((c = in.read()) != -1) {
                    ++inCount;
                    out.write(c);
                }
            } else {
                return null;
            }            
        } catch (IOException ex) {
            readError = true;
            try {
                out.close();
            }  catch (Exception e) {}
            if (readError) {
                try { 
                    temporaryFile.delete();
                }
                catch (Exception e) {}
                temporaryFile = null;
            }
            return temporaryFile;
        } finally {
            try {
                out.close();
            }  catch (Exception e) {}            
            if (readError) {
                try { 
                    temporaryFile.delete();
                }
                catch (Exception e) {}
                temporaryFile = null;
            }
        }
        return temporaryFile;

    }
    /**
     *  Method that copies the reader contents into a new temporary file using the given prefix and suffix.
     *
     * @param reader  the input reader.
     * @param prefix  prefix before number
     * @param suffix  suffix file name
     * @return            "File" object if the file creation is successful,
     *      "null" if the file creation fails.
     */
    public static File createFile(Reader reader, String prefix, String suffix) {
        String tmpdir = System.getProperty ( "java.io.tmpdir" );
        return tmpdir == null ? null : createFile(reader, prefix, suffix, new File(tmpdir));        
    }
    /**
     *  Method that copies the reader contents into a new temporary file using the given prefix and suffix.
     *
     * @param reader  the input reader.
     * @param prefix  prefix before number
     * @param suffix  suffix file name
     * @param parent  Parent directory pathname.
     * @return            "File" object if the file creation is successful,
     *      "null" if the file creation fails.
     */
    public static File createFile(Reader reader, String prefix, String suffix, File parent) {

        File temporaryFile = null;
        BufferedOutputStream out = null;
        boolean readError = false;
        try {
            // The caller keeps ownership of reader: it is read to the end but not closed. Each
            // char is written as its low byte. createTempFile's IllegalArgumentException for a
            // short prefix reaches the caller.
            temporaryFile = File.createTempFile(prefix, suffix, parent);
            if (temporaryFile != null){
                out = new BufferedOutputStream(new FileOutputStream(temporaryFile));
                int inCount = 0;
                int c;
                while ((c = reader.read()) != -1) {
                    ++inCount;
                    out.write(c);
                }
            } else {
                return null;
            }            
        } catch (IOException ex) {
            readError = true;
            try {
                out.close();
            }  catch (Exception e) {}
            if (readError) {
                try { 
                    temporaryFile.delete();
                }
                catch (Exception e) {}
                temporaryFile = null;
            }
            return temporaryFile;
        } finally {
            try {
                out.close();
            }  catch (Exception e) {}            
            if (readError) {
                try { 
                    temporaryFile.delete();
                }
                catch (Exception e) {}
                temporaryFile = null;
            }
        }
        return temporaryFile;

    }
    /**  This utility method reads the complete contents of
         the Reader object and returns the String.  If an error
         occurs a null String is returned.
         @param reader The Reader object.
    */
    public static String getText(Reader reader) {
        try {
            StringBuffer buffer = new StringBuffer();
            int bufferSize = 10000;
            char cb[] = new char[bufferSize];
            int cbLen = 0;
            // Each read asks for at most 9999 characters, one less than the buffer. Any exception
            // yields null rather than partial text, and the reader is not closed.
            for (int charsRead = reader.read(cb, 0, bufferSize-1); 
                 charsRead != -1; 
                 charsRead = reader.read(cb, 0, bufferSize-1) 
                 )
                {
                cbLen += charsRead;
                buffer.append(cb, 0, charsRead);
                }
            return buffer.toString();
        } catch (Exception e) {
        }
        return null;
    }
    /**  A static method that gets byte data from a URL.
         @param url The URL of the bytes reference location.
         @return the contents.
         @throws IOException if reading fails or the server answers with an error code.
    */
    public static byte[] getBytes(URL url) throws IOException {
        URLConnection uc = url.openConnection();
        if (uc instanceof HttpURLConnection) {
            HttpURLConnection huc = (HttpURLConnection)uc;
            // Statuses of 400 and above throw before any body is read. A status line that cannot
            // be parsed yields -1 and is let through.
            int code = getResponseCode(huc);
            if (code >= 400)
                throw new IOException("open HTTP connection failed, code=" + code + ".");
        }
        // getContentLength returns -1 when the server sends no length, which selects the
        // growing-buffer read.
        int len = uc.getContentLength();
        InputStream in = null;
        try {
            in = uc.getInputStream();
            return getBytes(in, len);
        } finally {
            try { 
                in.close(); 
            } catch (Exception e) {}
        }
    }
    /**  A static method that reads all byte data from an InputStream.
         @param in The InputStream with the data in it.
         @return the bytes read.
    */
    public static byte[] getBytes(InputStream in) throws IOException {
        return getBytes(in, -1);
    }
    /**  A static method that gets byte data from an InputStream
         and a buffer length.
         @param in The InputStream with the data in it.
         @param len The exact length of the data, or -1 to read until the end of the stream.
         @return the bytes read.
    */
    public static byte[] getBytes(InputStream in, int len) throws IOException {
        byte[] b = null;
        int n;
        // A known length reads until exactly len bytes arrive. EOF before that is an IOException,
        // and len 0 gives an empty array. Any negative len other than -1 fails when the array is
        // allocated.
        if (len != -1) {
            b = new byte[len];
            while (len > 0) {
                n = in.read(b, b.length - len, len);
                if (n == -1) throw new IOException("unexpected EOF");
                len -= n;
            }
        } else {
            b = new byte[1024];
            int total = 0;            
            // With no known length the buffer starts at 1024 bytes and doubles whenever it fills,
            // so the next read always has room. A 1500-byte stream reads 1024, grows to 2048,
            // reads 476 more, and is then trimmed to 1500.
            while ((len = in.read(b, total, b.length - total)) != -1) {
                total += len;
                if (total >= b.length) {
                    byte[] tmp = new byte[total * 2];
                    System.arraycopy(b, 0, tmp, 0, total);
                    b = tmp;
                }
            }
            if (total != b.length) {
                byte[] tmp = new byte[total];
                System.arraycopy(b, 0, tmp, 0, total);
                b = tmp;
            }
        }
        return b;
    }
    
    public static void putBytes(URL url, byte[] bytes) throws IOException {
        putBytes(url, bytes, 0, bytes.length);        
    }
    
        
    /**
     * Only bytes from start to start + length are sent, and length also fixes the body size.
     */
    public static void putBytes(URL url, byte[] bytes, int start, int length) throws IOException {
        InputStream in = new ByteArrayInputStream(bytes, start, length);
        putBytes(url, in, length);
    }

    public static void putBytes(URL url, InputStream in, int length) throws IOException {
        OutputStream os = null;
        URLConnection connection = null;
        try {
            // For file URLs the path is URL-decoded, so "%20" becomes a space, and the file is
            // written directly. An existing file is truncated first.
            if ("file".equals(url.getProtocol())) {
                String fileName = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
                fileName = fileName.replace('/', File.separatorChar);
                os = new FileOutputStream(fileName);
            } else {
                connection = url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(false);
                // Fixed-length streaming sets Content-Length to length, so the body must be
                // exactly that many bytes. The zero padding below keeps a short stream from
                // breaking the request.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection)connection).setFixedLengthStreamingMode(length);
                    ((HttpURLConnection)connection).setRequestMethod("PUT");
                }
                os = connection.getOutputStream();
            }
            os = new BufferedOutputStream(os);
            int b, i = 0;                
            // Exactly length bytes are written. The read happens before the count test, so a
            // stream longer than length has one extra byte consumed and dropped. With length 5, a
            // 3-byte stream writes 3 bytes here and the loop below adds 2 zeros. An 8-byte stream
            // writes 5 and reads a sixth.
            while (((b = in.read()) != -1) && (i++ < length)) {
                os.write(b);
            }
            //Be nice and make sure the whole thing is filled and any
            // prior content is overwritten (as in the case of a file).
            while (i++ < length)
                os.write(0);
        } finally {
            // Disconnect runs only when closing fails. For file URLs the connection is null, and
            // the failing call is absorbed by the empty catch.
            try {
                os.close();
            } catch (Exception ex2) {
                try {
                    ((HttpURLConnection) connection).disconnect();
                } catch (Exception e) {}
            }
        }
    }
    public static void putBytes(File file, byte[] bytes, boolean append) throws IOException {
        putBytes(file, bytes, 0, bytes.length, append);        
    }
            
    public static void putBytes(File file, byte[] bytes, int start, int length, boolean append) throws IOException {        
        InputStream in = new ByteArrayInputStream(bytes, start, length);
        putBytes(file, in, append);
    }
    /**
     * append true adds to the end of the file, and false truncates it first. in is read to the end
     * but not closed.
     */
    public static void putBytes(File file, InputStream in, boolean append) throws IOException {        
        OutputStream os = null;        
        try {
            os = new BufferedOutputStream(
                    new FileOutputStream(file, append));
            int b;                
            while ((b = in.read()) != -1) {
                os.write(b);
            }            
        } finally {
            try {
                os.close();
            } catch (Exception ex2) {}
        }
    }

    /**
     *  A static method that generates an empty temporary file directory
     *  structure based upon a given prefix<br>
     *  and directory name.
     *
     * @param  prefix  A text prefix used to identify the directory name.
     * @param parentDirectory  Parent Directory.
     * @return            The new directory.

     */
    public static File createTempDir(String prefix, File parentDirectory) 
                                                        throws IllegalArgumentException {
        String directoryName;
        File dir;
        if (prefix == null || "".equals(prefix))
            throw new IllegalArgumentException("No prefix specified.");

        // A null parent means the java.io.tmpdir directory.
        if (parentDirectory == null) {
            String temporaryDirectoryName = System.getProperty("java.io.tmpdir");
            if (temporaryDirectoryName == null)
                throw new IllegalArgumentException("A parent directory cannot be determined.");
            parentDirectory = new File(temporaryDirectoryName);
            parentDirectory.mkdir();
        } else if (! parentDirectory.isDirectory())
            throw new IllegalArgumentException("The specified parent directory is not a directory.");
        // Numbering starts at 1 and takes the first free name: with "work1" present, prefix "work"
        // gives "work2".
        int count = 1;
        directoryName = prefix + count;
        dir = new File(parentDirectory, directoryName);
        while (dir.exists()) {
            ++count;
            directoryName = prefix + count;
            dir = new File(parentDirectory, directoryName);
        }
        dir.mkdir();
        return dir;
    }
    /**
     *  A static method that generates an empty temporary file directory
     *  structure based upon a given prefix<br>
     *  and directory name.
     *
     * @param  prefix  A text prefix used to identify the directory name.
     * @return File   The new directory.

     */
    public static File createTempDir(String prefix) {
        return createTempDir(prefix, null);
    }

    /**
     *  Removes a directory and all its contents.
     *
     * @param dir  The directory to delete
     * @return Whether the directory and all its contents were deleted.
     */
    public static boolean deleteDirectory(File dir) {
        // A plain file or a missing path returns false and deletes nothing. Children go first
        // because File.delete fails on a non-empty directory. The first failure stops the walk and
        // leaves the rest in place.
        if (!dir.isDirectory()) return false;
        File fnodes[] = dir.listFiles();
        for (int i = 0; i < fnodes.length; i++) {
            boolean rstatus;
            if (fnodes[i].isDirectory())
                rstatus = deleteDirectory(fnodes[i]);
            else
                rstatus = fnodes[i].delete();
            if (!rstatus) {
                return rstatus;
            }
        }
        return dir.delete();
    }
    
    /**
     *  Method that deletes a file/directory along with any resulting empty parent
     *  directories.
     *
     * @param root  The file or directory to delete.
     */

    public static void deleteTargetAndResultingEmptyDirectories(File root) throws IllegalStateException {
        // The parent is taken before root is deleted. Each step likewise saves the next parent
        // before deleting. The walk stops at the first ancestor that still has entries.
        File dir = root.getParentFile();
        if (!root.delete())
            throw new IllegalStateException("Canot delete '" + root.getAbsolutePath() + "'.");
        while (dir != null &&
                dir.listFiles().length == 0) {
            File nextDir =  dir.getParentFile();
            if (! dir.delete()) 
                throw new IllegalStateException("Canot delete empty directory '" + dir.getAbsolutePath() + "'.");
            dir = nextDir;
        }
    }
    /**
     *  Method that lists the hierarchical contents of a directory.
     *
     * @param cumulativeList  The cumulative list of strings retrieved.
     * @return Whether the hierarchical contents of a directory 
     * have been successfully retrieved.
     */
    public static boolean listDirectory(File dir, List<String> cumulativeList, String topLevelName)  {
        if (!dir.isDirectory()) return false;
        String pathName = dir.getAbsolutePath();
        // topLevelName is stripped only when the path begins with it. With "/tmp/x", the directory
        // itself becomes "." and "/tmp/x/a.txt" becomes "/a.txt", keeping its leading separator.
        if (topLevelName != null) {
            int prefix = pathName.indexOf(topLevelName);
            if (prefix == 0) {
                pathName = pathName.substring(topLevelName.length());
                if (pathName.length() == 0)
                    pathName = ".";
            }
        }        
        // Each directory is listed before its contents. A failing subdirectory ends the walk with
        // false and a partly filled list.
        cumulativeList.add(pathName);
        File fnodes[] = dir.listFiles();
        for (int i = 0; i < fnodes.length; i++) {
            if (fnodes[i].isDirectory()) {
                if (!listDirectory(fnodes[i], cumulativeList, topLevelName))
                    return false;
            } else {
                pathName = fnodes[i].getAbsolutePath();
                if (topLevelName != null) {
                    int prefix = pathName.indexOf(topLevelName);
                    if (prefix == 0) {
                        pathName = pathName.substring(topLevelName.length());
                        if (pathName.length() == 0)
                            pathName = ".";
                    }
                }
                cumulativeList.add(pathName);
            }
        }
        return true;
    }

    /**
     *  Given a file path name, return the suffix after the first dot
     *
     * @param fullPathName The full file path name
     *
     * @return The suffix, or an empty string if there is no dot.
     */
    public static String getSuffix(String fullPathName) {
        String suffix = "";
        // indexOf takes the first dot: "a.tar.gz" gives "tar.gz". A dot in a directory name counts
        // too, so "/v1.2/readme" gives "2/readme".
        int lastDot = fullPathName.indexOf('.');
        if (lastDot != -1)
            suffix = fullPathName.substring(lastDot + 1);
        return suffix;
    }

    /**
     *  Given a file path name, replace everything after the first dot with a new suffix.
     *
     * @param fullPathName The full file path name
     * @param newSuffix    suffix string.
     *
     * @return The path name with the new suffix, or the unchanged name if there is no dot.
     */
    public static String replaceSuffix(String fullPathName, String newSuffix) {
        String newFullPathName = fullPathName;
        // Everything after the first dot is replaced: "a.tar.gz" with "zip" gives "a.zip".
        int lastDot = fullPathName.indexOf('.');
        if (lastDot != -1)
            newFullPathName = fullPathName.substring(0, lastDot + 1) + newSuffix;
        return newFullPathName;
    }

    /**
     *  Method that strips a full file name of its last suffix.
     *
     * @param fullPathName The full file path name
     *
     * @return The full file name without the last suffix.
     */
    public static String stripSuffix(String fullPathName) {
        String sansSuffix = fullPathName;
        // Only the last dot goes: "a.tar.gz" becomes "a.tar".
        int lastDot = fullPathName.lastIndexOf('.');
        if (lastDot != -1)
            sansSuffix = fullPathName.substring(0, lastDot);
        return sansSuffix;
    }

    /**
     *  Method that determines the leaf file name of a full path name.
     *
     * @param fullPathName The full file path name
     *
     * @return The leaf file name.
     */
    public static String getLeafName(String fullPathName) {
        String leafName = fullPathName;
        char delimiter = '.';
        // '/' takes precedence over '\\', and with neither the dot is the delimiter. The delimiter
        // stays in the result: "/x/y.txt" gives "/y.txt", and "y.txt" gives ".txt".
        if (fullPathName.indexOf('/') != -1)
            delimiter = '/';
        else if (fullPathName.indexOf('\\') != -1)
            delimiter = '\\';
        int lastDelim = fullPathName.lastIndexOf(delimiter);
        if (lastDelim != -1)
            leafName = fullPathName.substring(lastDelim);
        return leafName;
    }

    /**
     *  Method that determines the intermediate path name of a full path name.
     *
     * @param fullPathName The full file path name.
     *
     * @return The path name up to and including the last delimiter.
     */
    public static String getPath(String fullPathName) {
        String pathName = fullPathName;
        String leafName = getLeafName(fullPathName);
        // With leaf "/y.txt" found at index 2 of "/x/y.txt", the result is "/x/", including the
        // leaf's leading delimiter.
        int leafPos = fullPathName.lastIndexOf(leafName);
        if (leafPos != -1)
            pathName = fullPathName.substring(0, leafPos + 1);
        return pathName;
    }
    /**
     * aboutToPack returning false cancels packing with an IOException. packed receives the zip
     * file itself after each entry.
     */
    public interface PackProgressListener {
        public boolean aboutToPack(File file);
        public void packed(File zipFile);
    }
    public static void packZipFile(File zipFile, File parentDir, List<String> fileList) throws IOException {
        packZipFile(zipFile, parentDir, fileList, null);
    }
    public static void packZipFile(File zipFile, File parentDir, List<String> fileList, 
                                PackProgressListener ppl) throws IOException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String fileName: fileList) {
                File entryFile = new File(parentDir, fileName);
                String fn = fileName.replace(File.separatorChar, '/');
                // Names in fileList are relative to parentDir and stored with '/' whatever the
                // platform separator. A trailing '/' marks a directory entry in the zip format, so
                // directories always get one.
                if (entryFile.isDirectory() && !fn.endsWith("/")) fn = fn + "/"; 
                ZipEntry zipEntry = new ZipEntry(fn);
                zos.putNextEntry(zipEntry);
                // Cancelling throws before any data for this entry is copied. The archive is then
                // closed with what was written so far.
                if (ppl != null) {
                    boolean status = ppl.aboutToPack(entryFile);
                    if (!status) throw new IOException("Packing canceled.");
                }
                BufferedInputStream bis = null;
                try {
                    if (!entryFile.isDirectory()) {
                        FileInputStream fis = new FileInputStream(new File(parentDir, fileName));
                        bis = new BufferedInputStream(fis);
                        int buf = -1;
                        while ((buf = bis.read()) != -1) {
                            zos.write(buf);
                            zos.flush();
                        }
                    }
                } finally {
                    try { zos.closeEntry(); } catch (Throwable e) {}
                    try { bis.close(); } catch (Throwable e) {}
                    // packed runs after each entry that got past the listener, even when copying
                    // its data failed.
                    if (ppl != null) ppl.packed(zipFile);
                }
            }
        } finally {
            try {
                zos.close();
            } catch (Throwable e) {}
        }
    }
    /**
     * aboutToUnpack receives the absolute target path, and returning false cancels with an
     * IOException. unpacked receives the extracted file.
     */
    public interface UnpackProgressListener {
        public boolean aboutToUnpack(String fileName);
        public void unpacked(File zipFile);
    }
    public static void unpackZipFile(InputStream in, File destDir) throws IOException {
        unpackZipFile(in, destDir, null);
    }
    public static void unpackZipFile(InputStream in, File destDir, UnpackProgressListener upl) throws IOException 
    {
        // Closing zin in the finally block also closes the caller's stream.
        ZipInputStream zin = new ZipInputStream(in);
        try {
            ZipEntry zentry = null;
            while ((zentry = zin.getNextEntry()) != null) {
                String name = zentry.getName();
                // The target is checked against destDir before the listener is asked or any
                // directory is created.
                File file = resolveEntryFile(destDir, name);
                if (upl != null) {
                    boolean status = upl.aboutToUnpack(file.getAbsolutePath());
                    if (!status) throw new IOException("Unpacking canceled.");
                }
                if (zentry.isDirectory()) {
                    if (file.exists() && !file.isDirectory()) 
                        throw new IOException("Cannot create directory because of existing non-directory file: " + 
                            file.getAbsolutePath());
                    if (!file.exists() && !file.mkdirs()) 
                        throw new IOException("Cannot create directory " + file.getAbsolutePath());
                } else {
                    File dir = file.getParentFile();
                    if (dir.exists() && !dir.isDirectory())
                        throw new IOException("Cannot create directory because of existing non-directory file: " + 
                            dir.getAbsolutePath());
                    if (!dir.exists() && !dir.mkdirs())
                        throw new IOException("Cannot create directory " + dir.getAbsoluteFile());
                    
                    BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                    byte[] buffer = new byte[1024];
                    while (true) {        
                        int len = zin.read(buffer);
                        if (len < 0) break;
                        bout.write(buffer, 0, len);                        
                    }
                    } finally {
                        bout.close();
                    }
                    zin.closeEntry();
                    // unpacked is reported only for file entries, never for directory entries.
                    if (upl != null) upl.unpacked(file);
                }
            }
        } finally {
            try {                
                zin.close();
            } catch (IOException ex) {}        
        }        
    }

    /**
     * Maps an archive entry name under destDir. Throws IOException when the canonical result lies
     * outside destDir, so entries such as "../x" are refused before anything is written.
     */
    private static File resolveEntryFile(File destDir, String name) throws IOException {
        File file = new File(destDir, name);
        String base = destDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling with a common prefix from passing. With base
        // /data/out, the path /data/out2/x does not start with /data/out/ and is rejected. A path
        // equal to the base itself is accepted.
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(basePrefix))
            throw new IOException("Archive entry is outside of the target directory: " + name);
        return file;
    }

    public static void unpackTarFile(InputStream in, boolean compressed,  File destDir) throws IOException {
        unpackTarFile(in, compressed, destDir, null);
    }
    public static void unpackTarFile(InputStream in, boolean compressed,  final File destDir, final UnpackProgressListener upl) 
        throws IOException
    {
        TarArchive tar = null;
        try {
            // compressed means gzip; the tar data is read through a GZIPInputStream.
            if ( compressed) {
                GZIPInputStream gzIn = new GZIPInputStream(in);
                tar = new TarArchive(gzIn);
            } else {
                tar = new TarArchive(in);
            }
            // Report each extracted entry to the listener through the verbose progress messages.
            if (upl != null) {
                tar.setVerbose(true);
                tar.setTarProgressDisplay(new TarProgressDisplay() {
                    public void showTarProgressMessage(String msg) {
                        // Messages starting with "not overwriting " are not reported as unpacked.
                        // Every other verbose message is taken as a path relative to destDir.
                        if (!msg.startsWith("not overwriting ")) {
                            File file = new File(destDir, msg);
                            upl.unpacked(file);
                        }                        
                    }
                });    
            }
            while (true) {        
                TarEntry entry = tar.getNextEntry();
                if (entry == null) break;
                File file = entry.getFile();
                // Cancellation is checked before each entry, so entries already extracted stay on
                // disk.
                boolean cancelled = upl != null && !upl.aboutToUnpack(file.getAbsolutePath());
                if (cancelled) {
                    cancelled = false;
                    throw new IOException("Unpacking canceled.");                    
                }
                // Called only for its check: an entry that would land outside destDir throws
                // before it is extracted.
                resolveEntryFile(destDir, entry.getName());
                tar.extractEntry(destDir, entry);
            }
        } finally {
            try {
                if (tar != null) tar.closeArchive();
            } catch (IOException ex) {}        
        }
    }

    /**
     *  A static method that unpacks a compressed JAR file.
     *
     * @param filePath compressed JAR file path name with 
     * extensions ".jar.pack", ".jar.pack.gz" or ".jar.gz".
     *
     */
    public static File unpackCompressedJARFile(String filePath) {
        // The suffix test ignores case. Only the compression suffix is dropped, so "lib.jar.pack",
        // "lib.jar.pack.gz" and "lib.jar.gz" all give "lib.jar" beside the input. Other names, and
        // IOExceptions in the Pack200 branches, return null.
        if (filePath.toLowerCase().endsWith(".jar.pack")) {

            File unpackf = new File(filePath.substring(0, filePath.length() - ".pack".length()));
            JarOutputStream jout = null;
            BufferedInputStream bin = null;
            try {

                BufferedOutputStream bout =
                    new BufferedOutputStream(
                    new FileOutputStream(unpackf));
                jout = new JarOutputStream(bout);
                bin = new BufferedInputStream(
                    new FileInputStream(filePath));
                Pack200.newUnpacker().unpack(bin, jout);
                // The JAR is closed before it is returned, so the caller sees a complete file.
                jout.close();
                return unpackf;
            } catch (IOException ex) {
            } finally {
                try {
                    bin.close();
                } catch (Exception e) {}
                try {
                    jout.close();
                } catch (Exception e) {}
            }
        } else if (filePath.toLowerCase().endsWith(".jar.pack.gz")) {
            File unpackf = new File(filePath.substring(0, filePath.length() - ".pack.gz".length()));
            JarOutputStream jout = null;
            GZIPInputStream gzin = null;
            try {
                File file = new File(filePath);
                BufferedOutputStream bout =
                    new BufferedOutputStream(
                    new FileOutputStream(unpackf));
                jout = new JarOutputStream(bout);
                gzin = new GZIPInputStream(new FileInputStream(file));
                Pack200.newUnpacker().unpack(gzin, jout);
                // The finally block closes jout before the caller receives the file.
                return unpackf;
            } catch (IOException ex) {
            } finally {
                try {
                    gzin.close();
                } catch (Exception e) {}
                try {
                    jout.close();
                } catch (Exception e) {}
            }

        } else if (filePath.toLowerCase().endsWith(".jar.gz")) {
            File unpackf = new File(filePath.substring(0, filePath.length() - ".gz".length()));
            JarOutputStream jout = null;
            GZIPInputStream gzin = null;
            try {
                File file = new File(filePath);
                BufferedOutputStream bout =
                    new BufferedOutputStream(
                    new FileOutputStream(unpackf));
                jout = new JarOutputStream(bout);

                gzin = new GZIPInputStream(new FileInputStream(file));
                int c;
                // Decompressed bytes go straight to bout, bypassing jout, so the output is the
                // gunzipped JAR as stored.
                while ((c = gzin.read()) != -1) {
                    bout.write(c);
                }
                // bout is closed here, so closing jout later adds nothing to the file.
                bout.close();

            } catch (IOException ex) {
                unpackf = null;

            } finally {
                try {
                    gzin.close();
                } catch (Exception e) {}
                try {
                    jout.close();
                } catch (Exception e) {}
            }
            return unpackf;

        }
        return null;
    }
}
