/*
 * Buffers every byte written in memory and sends it to its target, a File or a URL, only when
 * close is called, through AllianceIOUtil.putBytes. The target and append flag are set at
 * construction, and the buffer travels with the object through externalization, so bytes written
 * before serializing are delivered when the restored copy is closed. After close, target and
 * buffer are cleared, so later writes throw and a second close does nothing.
 */
package com.valranix.alliance.util.io;

import com.valranix.alliance.util.AllianceIOUtil;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;

public class DelayedOutputStream extends OutputStream
    implements Externalizable{

    FileWriter w;

    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    /**
     * Either a File or a URL; null means writes are silently discarded, or, after close, that the
     * stream is finished.
     */
    protected Object target;

    private ByteArrayOutputStream out=new ByteArrayOutputStream();

    private boolean append;

    public DelayedOutputStream() {

    }

    public DelayedOutputStream(String name) throws IOException {
        this(name, false);
    }

    public DelayedOutputStream(String name, boolean append) throws IOException {
        this();
        try {
            URL url=new URL(name);

            if ("file".equals(url.getProtocol())) {
                // A file URL becomes a local path: literal plus signs are escaped first so
                // URLDecoder does not turn them into spaces, then slashes become the platform
                // separator.
                String fileName=URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8").replace('/', File.separatorChar);
                target=new File(fileName);
                this.append=append;
            } else {
                // The append flag is ignored for non-file URLs.
                target=url;
            }
        } catch (Exception ex) {
            // Any failure, including a name that is not a URL at all, falls back to treating the
            // name as a plain file path.
            target=new File(name);
            this.append=append;
        }
    }

    public DelayedOutputStream(File file) {
        this(file, false);
    }

    public DelayedOutputStream(File file, boolean append) {
        this();
        target=file;
        this.append=append;
    }

    public DelayedOutputStream(URL url) {
        this();
        target=url;
    }    

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        target=in.readObject();

        // Nothing follows a null target, mirroring writeExternal; append is present only for File
        // targets.
        if (target != null) {
            out=(ByteArrayOutputStream) in.readObject();
            if (target instanceof File) {
                append=in.readBoolean();
            }
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);
        out.writeObject(target);
        if (target != null) {
            out.writeObject(this.out);
            if (target instanceof File) {
                out.writeBoolean(append);
            }
        }
    }


    @Override
    public void write(int b) throws IOException {
        if (out == null) {
            throw new IOException("Stream closed");
        }
        if (target != null) {
            out.write(b);
        }
    }

    @Override
    public void close() throws IOException {
        if (target !=  null) {
            byte [] b=out.toByteArray();
            if (target instanceof File) {
                AllianceIOUtil.putBytes((File) target, new java.io.ByteArrayInputStream(b), append);
            } else {
                AllianceIOUtil.putBytes((URL) target, b);
            }
        }
        // Cleared even when target was already null, so write throws from here on.
        target=null;
        out=null;
    }

    static public void main(String[] args) {
        try {
            DelayedOutputStream ds=new DelayedOutputStream("file:/c:/foo.txt", true);
            ds.write("hello world!\n".getBytes());

            ObjectOutputStream os=new ObjectOutputStream(new FileOutputStream("c:/foo.ser"));
            os.writeObject(ds);
            os.close();

            ObjectInputStream is=new ObjectInputStream(new FileInputStream("c:/foo.ser"));
            DelayedOutputStream ds2=(DelayedOutputStream) is.readObject();
            is.close();

            ds2.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.exit(0);
    }
}
