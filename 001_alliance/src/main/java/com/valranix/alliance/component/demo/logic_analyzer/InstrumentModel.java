/*
 * Toggle-button model that, while selected, makes a random reading on a fixed interval and
 * publishes it as a "measurement" property change. An item listener maps each selection change
 * onto setGenerating, which lazily builds a single Swing timer and starts or stops it. The
 * interval is a bound "timeInterval" property that is applied to the live timer too.
 */
package com.valranix.alliance.component.demo.logic_analyzer;

import com.valranix.alliance.component.object.AllianceToggleButtonModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Timer;

public class InstrumentModel extends AllianceToggleButtonModel implements java.lang.Cloneable {
    
    static final long serialVersionUID = 119495466427952824L;

    protected java.beans.PropertyChangeSupport pcs = null;

    /**
     * Milliseconds between readings; stays positive because setTimeInterval rejects zero and
     * negative values.
     */
    protected int timeIntervalMillis = 1000;
    protected Measurement measurement = null;
    /**
     * Transient, so after deserialization it is null and setGenerating builds a new one on the
     * next selection change.
     */
    transient Timer timer = null;


    /** Creates a new instance of InstrumentModel */
    public InstrumentModel() { 

        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                setGenerating(isSelected());
            }
        });

    }
    
    public Measurement getMeasurement() { return measurement; }
    
    public void setTimeInterval(int interval) {
        // A zero or negative interval is ignored without an event, e.g. setTimeInterval(0) leaves
        // the value at 1000.
        if(interval <= 0) return;
        Integer oldInterval = new Integer(timeIntervalMillis);
        timeIntervalMillis  = interval;
        if(timer != null) { timer.setDelay(timeIntervalMillis); }
        firePropertyChange("timeInterval", oldInterval, new Integer(interval));
    }
    
    public int getTimeInterval() { return timeIntervalMillis; }


    protected void setGenerating(boolean generating) {
        if(timer == null) {
            // Timer(0, ...) also sets the initial delay to 0, and setDelay below changes only the
            // repeat delay, so starting gives a first reading at once, then one every
            // timeIntervalMillis.
            timer = new Timer(0, new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    long time  = System.currentTimeMillis();
                    double value   = Math.random();
                    Measurement oldMeasurement = measurement;
                    // Each tick replaces the held reading with a new time and a random value in
                    // [0, 1), then fires the change with the old and new readings.
                    measurement = new Measurement(time, value);
                    firePropertyChange("measurement", oldMeasurement, measurement);
                }
            });
            timer.setRepeats(true);
            timer.setDelay(timeIntervalMillis);
        }
        
        if(generating) timer.start();
        else timer.stop();
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Deserialization does not run the constructor, so the listener tying selection to
        // generation is registered here again.
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                setGenerating(isSelected());
            }
        });
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public Object clone() throws CloneNotSupportedException { return super.clone(); }

}
