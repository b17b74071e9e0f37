package com.valranix.alliance.component.beans.AudioBean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class which is designed to hold most of the Attributes of an AudioFormat object
 * in a manner which is easily serialized.  The built-in AudioFormat class
 * is not itself directly serializable.
 */
public class SerializableAudioFormat implements Serializable{

    /**
     * Fixed so that streams written earlier still deserialize after recompiling. Changing it makes
     * them fail with InvalidClassException.
     */
    static final long serialVersionUID = -8522312253306649412L;

    public String  encodingString;
    public boolean bigEndian;
    public int     channels;
    public int     sampleSize;
    public float   sampleRate;


    public SerializableAudioFormat() {
    }

    /**
     * The parameter order (rate, size, channels, endian) differs from the field order, and callers
     * must follow it.
     */
    public SerializableAudioFormat(String encodingString,
				   float sampleRate,
				   int sampleSize,
				   int channels,
				   boolean bigEndian) {
	this.encodingString = encodingString;
	this.sampleRate     = sampleRate;
	this.sampleSize     = sampleSize;
	this.bigEndian      = bigEndian;
	this.channels       = channels;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
    }
}
