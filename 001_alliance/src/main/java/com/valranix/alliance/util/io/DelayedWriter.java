/*
 * Character writer whose bytes go to a DelayedOutputStream, so nothing reaches the file or URL
 * until that stream is closed; each constructor forwards its target and append flag to the
 * matching stream constructor.
 */
package com.valranix.alliance.util.io;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DelayedWriter extends OutputStreamWriter {

    public DelayedWriter(String name) throws IOException {
        super(new DelayedOutputStream(name));
    }

    public DelayedWriter(String name, boolean append) throws IOException {
        super(new DelayedOutputStream(name, append));
    }

    public DelayedWriter(File file) {
        super(new DelayedOutputStream(file));
    }

    public DelayedWriter(File file, boolean append) {
        super(new DelayedOutputStream(file, append));
    }    

    public DelayedWriter(URL url) {
        super(new DelayedOutputStream(url));
    }    
}
