/*
 * Immutable, serializable pair of a millisecond timestamp and a reading value, equal by both
 * fields.
 */
package com.valranix.alliance.component.demo.logic_analyzer;

import java.io.Serializable;

public class Measurement implements Serializable {
    
    static final long serialVersionUID = 1724247414008114662L;
    
    public final long time;
    public final double value;

    /** Creates a new instance of Measurement */
    public Measurement(long time, double value) {
        this.time = time;
        this.value = value;
    }
    /**
     * Formats as time, colon, value, e.g. 1000: 0.5.
     */
    public String toString() { return String.valueOf(time) + ": " + String.valueOf(value); }

    
    public boolean equals(Object obj) {
        
        if( obj != null && obj instanceof Measurement) {
            Measurement m = (Measurement) obj;
            if(time == m.time && value == m.value) return true;
        }
        return false;
    }
    
    public int hashCode() {
        // Combines the two field hashes with XOR, so measurements that are equal get equal hashes.
        return new Double(value).hashCode() ^ new Long(time).hashCode();
    }
    
}
