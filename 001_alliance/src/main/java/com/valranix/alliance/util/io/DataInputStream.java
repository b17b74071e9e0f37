package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * A DataInputStream that is Externalizable. The stream it reads from must be Serializable so
 * that it can be written along with this one.
 */
public class DataInputStream extends java.io.DataInputStream
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    /**
     * Used by deserialization; readExternal replaces the empty stream.
     */
    public DataInputStream() {
        super(new ByteArrayInputStream(new byte[0]));
    }

    public <T extends InputStream & Serializable> DataInputStream(T in) {
        super(in);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        this.in=(InputStream) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        out.writeObject(in);
    }
}
