package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DataOutputStream extends java.io.DataOutputStream
    implements Externalizable{


    final static long serialVersionUID=6583973198095809025l;

    private int _version=0;

    public DataOutputStream() {
        super(new java.io.ByteArrayOutputStream());
    }

    /**
     * The bound makes the compiler reject streams that cannot be serialized.
     */
    public <T extends OutputStream & Serializable> DataOutputStream(T os) {
        super(os);
    }

    /**
     * A negative written value means no stream follows. Integer.MIN_VALUE stands for zero.
     * Example: 5 bytes without a stream is stored as -5, and 0 as MIN_VALUE, both read back
     * positive. Otherwise a stream object follows.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();

        written=in.readInt();

        if (written < 0) {
            // With no stream stored, out stays the empty in-memory buffer made by the no-arg
            // constructor.
            written=(written == Integer.MIN_VALUE) ? 0 : -written;
        } else {
            out=(OutputStream) in.readObject();
            if (out == null) {
                // Null here means an in-memory buffer was left out, so an empty one takes its
                // place.
                out=new java.io.ByteArrayOutputStream();    // seems reasonable.
            }
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(_version);

        // When we exclude the out (usually DelayedOutputStream object)
        // we encode the written value as negative.

        if (this.out==null) {
            // the value written to 0 is ambiguous, we assume that the
            // stream was flushed (and thus written reflects the number of
            // bytes flushed, or discarded depending on how you look at it).
            // so the use case where this is invoked on a newly created object
            // should never happen. So we'll encode a "0" as MIN_INT.

            out.writeInt(written == 0 ? Integer.MIN_VALUE : -written);
        } else {
            out.writeInt(written);

            // not necessary to serialize a ByteArrayOutputStream.
            if (this.out instanceof java.io.ByteArrayOutputStream) {
                // Bytes held in a ByteArrayOutputStream are not carried over; the reader
                // substitutes an empty one.
                out.writeObject(null);
            } else {
                out.writeObject(this.out);
            }
        }

    }

    /**
     * Round-trips a DataOutputStream over a DelayedOutputStream through Java serialization.
     */
    static public void main(String[] args) {
        try {
            DelayedOutputStream ds = new DelayedOutputStream(new File("c:/foo.txt"));
            DataOutputStream xs = new DataOutputStream(ds);

            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream("c:/foo.ser"));
            os.writeObject(xs);
            os.close();
            ObjectInputStream is = new ObjectInputStream(new FileInputStream("c:/foo.ser"));
            DataOutputStream xs2 = (DataOutputStream) is.readObject();
            is.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.exit(0);
    }
}
