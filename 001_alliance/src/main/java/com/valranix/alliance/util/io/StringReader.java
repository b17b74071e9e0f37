package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A StringReader that is Externalizable. The characters not yet read are written, so a restored
 * reader goes on where the written one stood; the mark is not kept.
 */
public class StringReader extends java.io.StringReader
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    /**
     * The reader all reads go to; replaced by readExternal.
     */
    private java.io.StringReader sr;

    private String str;
    private int next=0;

    /**
     * Used by deserialization.
     */
    public StringReader() {
        this("");
    }

    public StringReader(String s) {
        super(s);
        str=s;
        sr=new java.io.StringReader(s);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        str=(String) in.readObject();
        next=0;
        sr=str == null ? null : new java.io.StringReader(str);
    }

    /**
     * Writes the characters not yet read, or null once closed.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        out.writeObject(str == null ? null : str.substring(next));
    }

    private java.io.StringReader ensureOpen() throws IOException {
        if (sr == null)
            throw new IOException("Stream closed");
        return sr;
    }

    @Override
    public int read() throws IOException {
        int c=ensureOpen().read();
        if (c >= 0)
            next++;
        return c;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int n=ensureOpen().read(cbuf, off, len);
        if (n > 0)
            next+=n;
        return n;
    }

    @Override
    public long skip(long ns) throws IOException {
        long n=ensureOpen().skip(ns);
        next+=n;
        return n;
    }

    @Override
    public boolean ready() throws IOException {
        return ensureOpen().ready();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void close() {
        sr=null;
        str=null;
    }
}
