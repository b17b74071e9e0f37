package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import sun.nio.cs.StreamEncoder;

/**
 * An OutputStreamWriter that is serializable, if passed a serializable
 * OutputStream, Charset, and/or CharsetEncoder.
 *
 * Notice that you have to add "<i>implements Serializable</i>" to the class
 * declaration of the OutputStream class, something like
 * class XXX extends <i>YYY</i> implements Serializable. The more
 * restrictive parameter types let the compiler detect nonserializable
 * arguments instead of failing at run-time.
 *
 * Internal to this class is a _version attribute. This is for future
 * compatibility with later versions of this class. Increment this attribute
 * with each inter-version class change.
 *
 */

public class OutputStreamWriter extends java.io.OutputStreamWriter
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    private StreamEncoder se;
    private OutputStream out;
    private Object charsetObj;

    /**
     * For deserialization. The superclass uses the given stream as its lock, so out starts as that
     * same DelayedOutputStream. se is set only by readExternal.
     */
    public OutputStreamWriter() {
        super(new DelayedOutputStream());
        this.out=(OutputStream) this.lock;
    }

    /**
     * super(out) builds the superclass's own encoder, which this class does not use; all writes go
     * through se.
     */
    public <T extends OutputStream & Serializable> OutputStreamWriter(T out, String charsetName)
        throws UnsupportedEncodingException {
        super(out);

        if (charsetName == null)
            throw new NullPointerException("charsetName");
        this.out=out;
        charsetObj=charsetName;
        se=StreamEncoder.forOutputStreamWriter(out, this, charsetName);
    }


    /**
     * A null charset name leaves charsetObj null, so the same default choice is made again after
     * deserialization.
     */
    public <T extends OutputStream & Serializable> OutputStreamWriter(T out) {
        super(out);
        try {
            se=StreamEncoder.forOutputStreamWriter(out, this, (String) null);
            this.out=out;
            charsetObj=null;
        } catch (UnsupportedEncodingException e) {
            // will never happen
            throw new Error(e);
        }
    }


    public <T extends OutputStream & Serializable, C extends Charset & Serializable> OutputStreamWriter(T out, C cs) {
        super(out);
        if (cs == null)
            throw new NullPointerException("charset");
        se=StreamEncoder.forOutputStreamWriter(out, this, cs);
        this.out=out;
        charsetObj=cs;
    }

    public <T extends OutputStream & Serializable, C extends CharsetEncoder & Serializable> OutputStreamWriter(T out,
                                                                                                               C enc) {
        super(out);
        if (enc == null)
            throw new NullPointerException("charset encoder");
        se=StreamEncoder.forOutputStreamWriter(out, this, enc);
        this.out=out;
        charsetObj=enc;
    }    

    /**
     * Mirrors writeExternal: version (ignored), stream, then the charset object only when the
     * stream is non-null. The encoder is rebuilt from the stored Charset, CharsetEncoder or name.
     * A null stream leaves se unset.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        out=(OutputStream) in.readObject();

        if (out != null) {

            charsetObj=in.readObject();

            if (charsetObj instanceof Charset) {
                se=StreamEncoder.forOutputStreamWriter(out, this, (Charset) charsetObj);
            } else if (charsetObj instanceof CharsetEncoder) {
                se=StreamEncoder.forOutputStreamWriter(out, this, (CharsetEncoder) charsetObj);
            } else {
                se=StreamEncoder.forOutputStreamWriter(out, this, (String) charsetObj);
            }
        }
    }


    /**
     * The stream goes first so a null tells the reader no charset object follows.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        if (se != null)
            se.flushBuffer();
        out.writeInt(_version);

        out.writeObject(this.out);

        if (this.out != null) {
            // not quite all charsets are serializable, so this could also be
            // the name of the charset, or an CharsetEncoder...
            out.writeObject(charsetObj);
        }

    }



    /**
     * Simplest version, replicates the java.io version, save the ability to
     * serialize.
     */

    @Override
    public String getEncoding() {
        return se.getEncoding();
    }

    @Override
    public void write(int c) throws IOException {
        se.write(c);
    }

    @Override
    public void write(char cbuf[], int off, int len) throws IOException {
        se.write(cbuf, off, len);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        se.write(str, off, len);
    }

    @Override
    public void flush() throws IOException {
        se.flush();
    }

    /**
     * Closing the encoder closes the stream. For a DelayedOutputStream, that is when the buffered
     * bytes are written to its target.
     */
    @Override
    public void close() throws IOException {
        se.close();
    }
}
