/*
 * Extends the JMF Time so it serializes as a single nanosecond long. Equality, hashing and
 * ordering all compare nanosecond counts against any Time.
 */
package com.valranix.alliance.component.beans.VideoBean;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.media.Time;

public class MediaPlayerTime extends Time implements Externalizable, Comparable {

	static final long serialVersionUID = -9218713558983416963L;
	public static final Time TIME_ZERO = new Time(0);

	/**
	 * Externalizable needs a public no-arg constructor; the value starts as unknown time until
	 * readExternal overwrites the nanoseconds.
	 */
	public MediaPlayerTime() {
		super(TIME_UNKNOWN.getNanoseconds());
	}

	public MediaPlayerTime(long nanoseconds) {
		super(nanoseconds);
	}

	public MediaPlayerTime(double seconds) {
		super(seconds);
	}

	public MediaPlayerTime(Time time) {
		super(time.getNanoseconds());
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(nanoseconds);
	}

	public void readExternal(ObjectInput in) throws IOException {
		nanoseconds = in.readLong();
	}

	public boolean equals(Object obj) {
		if ((obj != null) && (obj instanceof Time))
			if (((Time) obj).getNanoseconds() == nanoseconds)
				return true;
			else
				return false;
		else
			return false;
	}

	/**
	 * Equal nanosecond counts give equal hashes, matching equals.
	 */
	public int hashCode() {
		return new Long(nanoseconds).hashCode();
	}

	public int compareTo(Time anotherTime) {
		long secondTime = anotherTime.getNanoseconds();
		// Comparing 5 ns with 7 ns gives -1, and equal counts give 0.
		return (nanoseconds < secondTime) ? -1 : ((nanoseconds == secondTime) ? 0 : 1);
	}

	/* the following function implements Comparable */
	public int compareTo(Object other) {
		// An argument that is not a Time makes the cast throw ClassCastException.
		return compareTo((Time) other);
	}
}
