package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.io.Serializable;

/**
 * A BufferedReader that is Externalizable. The reader it wraps must be Serializable so that it
 * can be written along with this reader. Characters already buffered are not written, so a
 * reader is best written before reading from it.
 */
public class BufferedReader extends java.io.BufferedReader
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    private Reader in;

    /**
     * All reads go here, not to the superclass, so that readExternal can replace it. A null br
     * means closed or never connected: reads report end of stream.
     */
    private transient java.io.BufferedReader br;

    /**
     * Used by deserialization; readExternal connects the reader.
     */
    public BufferedReader() {
        super(new java.io.StringReader(""));
    }

    public <T extends Reader & Serializable> BufferedReader(T in) {
        this();
        this.in=in;
        br=new java.io.BufferedReader(in);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        this.in=(Reader) in.readObject();
        br=this.in == null ? null : new java.io.BufferedReader(this.in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        out.writeObject(in);
    }

    @Override
    public int read() throws IOException {
        return br == null ? -1 : br.read();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return br == null ? -1 : br.read(cbuf, off, len);
    }

    @Override
    public String readLine() throws IOException {
        return br == null ? null : br.readLine();
    }

    @Override
    public long skip(long n) throws IOException {
        return br == null ? 0 : br.skip(n);
    }

    @Override
    public boolean ready() throws IOException {
        return br == null ? false : br.ready();
    }

    @Override
    public boolean markSupported() {
        return br != null && br.markSupported();
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        if (br != null)
            br.mark(readAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        if (br == null)
            throw new IOException("Stream closed");
        br.reset();
    }

    @Override
    public void close() throws IOException {
        if (br != null) {
            br.close();
            br=null;
            in=null;
        }
    }
}
