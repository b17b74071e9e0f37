package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import sun.nio.cs.StreamDecoder;

/**
 * An InputStreamReader that is serializable, if passed a serializable
 * InputStream, Charset, and/or CharsetDecoder.
 *
 * Notice that you have to add "<i>implements Serializable</i>" to the class
 * declaration of the InputStream class, something like
 * class XXX extends <i>YYY</i> implements Serializable. The more
 * restrictive parameter types let the compiler detect nonserializable
 * arguments instead of failing at run-time.
 *
 * Internal to this class is a _version attribute. This is for future
 * compatibility with later versions of this class. Increment this attribute
 * with each inter-version class change.
 *
 */

public class InputStreamReader extends java.io.InputStreamReader
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    private StreamDecoder sd;
    private Object charsetObj;
    private InputStream in;

    /**
     * Used by deserialization. The empty stream only satisfies the superclass. sd stays null, so
     * reads report end of stream until readExternal sets it.
     */
    public InputStreamReader() {
        super(new ByteArrayInputStream(new byte[0]));  // to avoid NPE
    }

    /**
     * With a null charset name, charsetObj stays null. readExternal then passes null again, so
     * both sides make the same charset choice.
     */
    public <T extends InputStream & Serializable> InputStreamReader(T in) {
        this ();
        try {
            sd=StreamDecoder.forInputStreamReader(in, this, (String) null);
            this.in=in;
        } catch (UnsupportedEncodingException e) {
            // will never happen
            throw new Error(e);
        }
    }


    public <T extends InputStream & Serializable> InputStreamReader(T in, String charsetName)
        throws UnsupportedEncodingException {
        this ();
        if (charsetName == null)
            throw new NullPointerException("charsetName");
        sd=StreamDecoder.forInputStreamReader(in, this, charsetName);
        charsetObj=charsetName;
        this.in=in;
    }

    public <T extends InputStream & Serializable, C extends Charset & Serializable> InputStreamReader(T in, C cs) {
        this();
        if (cs == null)
            throw new NullPointerException("charset");
        sd=StreamDecoder.forInputStreamReader(in, this, cs);
        this.in=in;
        charsetObj=cs;
    }

    public <T extends InputStream & Serializable, C extends CharsetDecoder & Serializable> InputStreamReader(T in,
                                                                                                              C dec) {
        this();
        if (dec == null)
            throw new NullPointerException("charset decoder");
        sd=StreamDecoder.forInputStreamReader(in, this, dec);
        this.in=in;
        charsetObj=dec;
    }    

    /**
     * Order matches writeExternal: version (ignored), stream, then the charset object only when
     * the stream is non-null. The decoder is rebuilt from whichever of Charset, CharsetDecoder or
     * name was stored. A null stream leaves sd null, so the reader acts as at end of stream.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        this.in=(InputStream) in.readObject();

        if (this.in != null) {

            charsetObj=in.readObject();

            if (charsetObj instanceof Charset) {
                sd=StreamDecoder.forInputStreamReader(this.in, this, (Charset) charsetObj);
            } else if (charsetObj instanceof CharsetDecoder) {
                sd=StreamDecoder.forInputStreamReader(this.in, this, (CharsetDecoder) charsetObj);
            } else {
                sd=StreamDecoder.forInputStreamReader(this.in, this, (String) charsetObj);
            }
        }
    }


    /**
     * The stream goes first so readExternal can tell from a null whether a charset object follows.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        out.writeObject(in);

        if (in != null) {
            // not all charsets are serializable, so this could also be
            // the name of the charset, or a CharsetDecoder...
            out.writeObject(charsetObj);
        }

    }


    /**
     * Simplest version, replicates the java.io version, save the ability to
     * serialize.
     */

    @Override
    public String getEncoding() {
        // All reads go through sd, not the superclass decoder. A null sd means closed or never
        // connected.
        return sd == null ? null : sd.getEncoding();
    }

    @Override
    public int read() throws IOException {
        return sd == null ? -1 : sd.read();
    }

    @Override
    public int read(char[] cbuf, int offset, int length) throws IOException {
        return sd == null ? -1 : sd.read(cbuf, offset, length);
    }

    @Override
    public boolean ready() throws IOException {
        return sd == null ? false : sd.ready();
    }

    /**
     * Clears all state, so a closed reader returns -1 and serializes as a null stream.
     */
    @Override
    public void close() throws IOException {
        if (sd != null) {
            sd.close();
            sd=null;
            in=null;
            charsetObj=null;
        }
    }
}
