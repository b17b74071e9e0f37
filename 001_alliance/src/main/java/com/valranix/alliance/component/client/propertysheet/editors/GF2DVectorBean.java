/*
 * Wraps a GF2DVector so its end points p1 and p2 appear as bean properties for a property table.
 * It updates a point when it receives a change event named "p1" or "p2". It then notifies its own
 * listeners with an event carrying no name or values. The setters do not notify; only
 * propertyChange does.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** This is a "bean" version of GF2DVector. It is used by
  * the property editor.
  */
public class GF2DVectorBean extends GF2DVector implements PropertyChangeListener {
   /** The support for firing events to listeners */
   private PropertyChangeSupport support;

   /**
    * Builds the bean from an existing vector through the GF2DVector constructor.
    */
   public GF2DVectorBean(GF2DVector vector) {
      super(vector);
   }

   /**
    * Get and set the inherited end points directly. Changes made through these setters reach no
    * listener.
    */
   public GF2DPoint getP1() { return p1; }
   public void setP1(GF2DPoint newP1) { p1 = newP1; }
   public GF2DPoint getP2() { return p2; }
   public void setP2(GF2DPoint newP2) { p2 = newP2; }

   /** Implementation of PropertyChangeListener interface */
   public void propertyChange(PropertyChangeEvent evt) {
      String propName = evt.getPropertyName();
      // Names are matched exactly, and the new value is cast to GF2DPoint, so another type throws
      // ClassCastException.
      if (propName.equals("p1")) {
         setP1((GF2DPoint) evt.getNewValue());
      } else if (propName.equals("p2")) {
         setP2((GF2DPoint) evt.getNewValue());
      } else {
         // An unknown property is reported, and the method returns without notifying listeners.
         MessageHandler.error(new StringBuilder()
            .append ("Unknown property: ")
            .append (propName).toString());
         return;
      }
      if (support != null) {
         // The null name and values mean listeners must read p1 and p2 themselves.
         support.firePropertyChange(null, null, null);
      }
   }

   /** Implementation of support management of property change listeners */
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      // The support is created lazily, so notifications are skipped until a listener is added.
      if (support == null) {
         support = new PropertyChangeSupport(this);
      }
      support.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      if (support != null) {
         support.removePropertyChangeListener(listener);
      }
   }
}
