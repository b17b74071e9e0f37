/*
 * Pairs a byte array with flat copies of a SerializableAudioFormat's fields, so that both can be
 * written with default serialization. setAudioFormat copies the fields in, and getAudioFormat
 * rebuilds a fresh format object from them.
 */
package com.valranix.alliance.component.beans.AudioBean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Internal class.  Its not exactly for use by beanbox creators.
 * Since the built-in audio classes can't be directly serialized, this
 * serializable class holds the audio bytes together with the attributes
 * of their format.
 */
public class SoundBytes implements Serializable{

    static final long serialVersionUID = 1898977597726422883L;

    protected byte[] audioBytes;
    protected String encodingString;
    protected float   sampleRate;
    protected int     sampleSize;
    protected boolean bigEndian;
    protected int     channels;
    protected boolean signed;

    /**
     * Starts with an empty array rather than null, so callers of getAudioBytes get a zero-length
     * buffer before any bytes are set.
     */
    SoundBytes() {
	audioBytes = new byte[0];
    }

    SoundBytes(byte[] newBytes, SerializableAudioFormat format) {
	// The array is kept by reference and not copied, so later writes by the caller show up here
	// and in what gets serialized.
	audioBytes = newBytes;
	setAudioFormat(format);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
    }

    public void setAudioBytes(byte[] newBytes) {
	this.audioBytes = newBytes;
    }

    public byte[] getAudioBytes() {
	return audioBytes;
    }

    /**
     * The format must be non-null, since a null argument throws NullPointerException on the first
     * field read.
     */
    public void setAudioFormat(SerializableAudioFormat format) {
	this.encodingString = format.encodingString;
	this.sampleRate     = format.sampleRate;
	this.sampleSize     = format.sampleSize;
	this.bigEndian      = format.bigEndian;
	this.channels       = format.channels;
    }

    public SerializableAudioFormat getAudioFormat() {
	SerializableAudioFormat currentFormat;
	currentFormat = new SerializableAudioFormat(encodingString,
		sampleRate,
		sampleSize,
		channels,
		bigEndian);
	return currentFormat;
    }
}
