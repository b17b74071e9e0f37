/*
 * Relays measurements from an InstrumentModel into a combo box model across a typed link. setLink
 * is called once with a link OID: it checks the types of the link, its source and its target,
 * registers this activity for property changes on the link and the source, and then records the
 * link type and the resolved target. After that, propertyChange follows renames of the link's type
 * and, while the type is "Measures", appends each new measurement to the target and selects it.
 */
package com.valranix.alliance.component.demo.logic_analyzer;

import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.EventListener;

public class MeasurementActivity extends ManagedObjectImpl implements PropertyChangeListener {

    static final long serialVersionUID = 3995568190177638047L;

    // Internal state:
    OID targetObjectOID;
    /**
     * Copied from the link's type name and kept current from its typeName events; measurements are
     * forwarded only while it equals "Measures".
     */
    String linkType;

    public MeasurementActivity() throws RemoteException { };

    // Activity event handlers:
    public void setLink(OID linkOID) {

        OID linkObjectOID;
        Link link;
        OID sourceRefOID;
        OID sourceObjectOID;
        OID targetRefOID;
        OID resolvedTargetOID;
        PropertyChangeListenerAccessor linkAccessor;
        PropertyChangeListenerAccessor sourceAccessor;

        try {

            // targetObjectOID marks the activity as bound, so a call after a completed binding throws.
            if(targetObjectOID != null) throw new IllegalStateException("Cannot reassign link reference.");

            // Must be a link OID:
            linkObjectOID = linkOID.getResolvedObjectOID();
            try {
                // A failed check throws and ends setLink, while a ClassNotFoundException from the
                // check itself is logged and binding continues.
                if(!linkObjectOID.isObjectInstanceOf("com.valranix.alliance.component.link.Link"))
                    throw new IllegalStateException("Not a typed link reference.");
            } catch (ClassNotFoundException ex) {
                MessageHandler.error(ex);
            }
            link = (Link)linkObjectOID.getObject();

            // Source object must be an InstrumentModel:
            sourceRefOID = link.getSourceObjectOID();
            if(sourceRefOID == null) throw new IllegalStateException("No link source.");
            sourceObjectOID = sourceRefOID.getResolvedObjectOID();
            try {
                if(!sourceObjectOID.isObjectInstanceOf("com.valranix.alliance.component.demo.logic_analyzer.InstrumentModel")) throw new IllegalStateException("Link source must be an InstrumentModel.");
            } catch (ClassNotFoundException ex) {
                MessageHandler.error(ex);
            }

            // Target object must be an AllianceComboBoxModel:
            targetRefOID = link.getTargetObjectOID();
            if(targetRefOID == null) throw new IllegalStateException("No link target.");
            resolvedTargetOID = targetRefOID.getResolvedObjectOID();
            try {
                if(!resolvedTargetOID.isObjectInstanceOf("com.valranix.alliance.component.object.AllianceComboBoxModel")) throw new IllegalStateException("Link source must be a AllianceComboBoxModel.");
            } catch (ClassNotFoundException ex) {
                MessageHandler.error(ex);
            }

            // Register with link object and source to receive property change events:
            linkAccessor = linkObjectOID.getObjectPropertyAccessor();
            // The listener passed is this activity's OID, so both the link's typeName events and
            // the source's measurement events arrive at propertyChange.
            linkAccessor.addListener((EventListener)getOID());

            sourceAccessor = sourceObjectOID.getObjectPropertyAccessor();
            sourceAccessor.addListener((EventListener)getOID());

            // Save link type:
            linkType = link.getTypeName();
            // The target is stored last, so an exception before this point leaves the activity
            // unbound and setLink can be called again. Events that arrive before linkType is set
            // are not forwarded, because the "Measures" check fails on null.
            targetObjectOID = resolvedTargetOID;

        } catch (RemoteException ex) {
            // A RemoteException at any step is logged, and listener registrations already made are
            // not undone.
            MessageHandler.error(ex);
        }

    }

    // Reusable arguments:
    private final String[] addElement_types = { "java.lang.Object" };
    
    public void propertyChange(java.beans.PropertyChangeEvent evt) {

        // A type rename replaces linkType, so retyping the link away from "Measures" stops
        // forwarding and retyping it back resumes forwarding.
        if("typeName".equals(evt.getPropertyName())) { linkType = (String)evt.getNewValue(); }

        else if ("measurement".equals(evt.getPropertyName()) && "Measures".equals(linkType)) {
            // Send to adapter component:
            try {
                // The target is resolved again on each event. addElement is invoked with a
                // one-element argument array matching its single java.lang.Object parameter type,
                // then the same measurement becomes selectedItem so the newest entry is shown
                // selected. Any exception is logged and the event is dropped.
                PropertyChangeListenerAccessor targetAccessor = targetObjectOID.getResolvedObjectPropertyAccessor();
                Object values[] = new Object[1];
                values[0] = evt.getNewValue();
                targetAccessor.invokeObjectMethod("addElement", addElement_types, values);
                targetAccessor.setPropertyByName("selectedItem", evt.getNewValue());
            } catch (Exception ex) { MessageHandler.error(ex); }
        }

    }

}
