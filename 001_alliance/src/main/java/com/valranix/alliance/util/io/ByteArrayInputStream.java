/*
 * Adds Externalizable support to a byte-array input stream, so it can be serialized with its read
 * position intact. writeExternal emits the version, the array length, the array bytes, then count,
 * mark and pos, and readExternal must consume them in exactly that order.
 */
package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ByteArrayInputStream extends java.io.ByteArrayInputStream
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    public ByteArrayInputStream() {
        this(new byte[0]);
    }

    public ByteArrayInputStream(byte[] buf) {
        super(buf);
    }

    public ByteArrayInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // Skips the version int; its value is not checked.
        in.readInt();

        int bufsize=in.readInt();

        buf=new byte[bufsize];

        in.readFully(buf);

        count=in.readInt();
        mark=in.readInt();
        pos=in.readInt();
    }


    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        out.writeInt(buf.length);

        // The whole array is written, not just count bytes, so mark and pos stay valid after
        // restore.
        out.write(buf);

        out.writeInt(count);
        out.writeInt(mark);
        out.writeInt(pos);        


    }
}
