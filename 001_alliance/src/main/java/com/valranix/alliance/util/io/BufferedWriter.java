package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.Writer;

/**
 * A BufferedWriter that is Externalizable. The writer it wraps must be Serializable so that it
 * can be written along with this writer; buffered characters are flushed to it first.
 */
public class BufferedWriter extends java.io.BufferedWriter
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    private Writer out;

    /**
     * All writes go here, not to the superclass, so that readExternal can replace it. A null bw
     * means closed or never connected.
     */
    private transient java.io.BufferedWriter bw;

    /**
     * Used by deserialization; readExternal connects the writer.
     */
    public BufferedWriter() {
        super(new java.io.StringWriter());
    }

    public <T extends Writer & Serializable> BufferedWriter(T out) {
        this();
        this.out=out;
        bw=new java.io.BufferedWriter(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        out=(Writer) in.readObject();
        bw=out == null ? null : new java.io.BufferedWriter(out);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        if (bw != null)
            bw.flush();
        out.writeObject(this.out);
    }

    private java.io.BufferedWriter ensureOpen() throws IOException {
        if (bw == null)
            throw new IOException("Stream closed");
        return bw;
    }

    @Override
    public void write(int c) throws IOException {
        ensureOpen().write(c);
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        ensureOpen().write(cbuf, off, len);
    }

    @Override
    public void write(String s, int off, int len) throws IOException {
        ensureOpen().write(s, off, len);
    }

    @Override
    public void newLine() throws IOException {
        ensureOpen().newLine();
    }

    @Override
    public void flush() throws IOException {
        ensureOpen().flush();
    }

    @Override
    public void close() throws IOException {
        if (bw != null) {
            bw.close();
            bw=null;
            out=null;
        }
    }
}
