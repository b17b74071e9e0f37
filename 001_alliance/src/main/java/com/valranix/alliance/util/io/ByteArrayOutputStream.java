/*
 * Makes a byte-array output stream externalizable, keeping both the buffered bytes and the
 * capacity across serialization. The layout is version, count, array length, then the array only
 * when count is positive, and readExternal mirrors it.
 */
package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    public ByteArrayOutputStream() {
        super();
    }

    public ByteArrayOutputStream(int size) {
        super(size);
    }


    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();
        count=in.readInt();

        int sz=in.readInt();

        buf=new byte[sz];
        // Must match the count > 0 test in writeExternal; with count 0 the array stays all zeros
        // at the saved capacity.
        if (count > 0) {
            in.readFully(buf);
        }
    }


    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);
        out.writeInt(count);
        out.writeInt(buf.length);        
        if (count > 0) {
            out.write(buf);               
        }
    }
}
