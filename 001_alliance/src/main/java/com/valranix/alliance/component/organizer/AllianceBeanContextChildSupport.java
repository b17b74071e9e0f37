/*
 * Extends the bean-context child support so that listener registration goes straight to the
 * inherited property-change and vetoable-change support objects. Serialization uses the default
 * form for this class level only; the superclass handles its own fields.
 */
package com.valranix.alliance.component.organizer;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AllianceBeanContextChildSupport extends BeanContextChildSupport {
	static final long serialVersionUID = -3923773908034802059L;

	public AllianceBeanContextChildSupport() {
		super();
	}

	public AllianceBeanContextChildSupport(BeanContextChild bcc) {
        super(bcc);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
    	out.defaultWriteObject();
    }

    /**
     * Delegates directly to the inherited pcSupport, so a listener registered here is notified of
     * changes fired through the superclass.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
    	pcSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
    	pcSupport.removePropertyChangeListener(pcl);
    }

    public void addVetoableChangeListener(VetoableChangeListener vcl) {
    	vcSupport.addVetoableChangeListener(vcl);
    }

	public void removeVetoableChangeListener(VetoableChangeListener vcl) {
    	vcSupport.removeVetoableChangeListener(vcl);
    }
} // end class AllianceBeanContextChildSupport
