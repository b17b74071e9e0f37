/*
 * Binds InstrumentModel to a JInstrument toggle button in the graphics framework.
 * initializeProperties registers which properties are carried between model and component.
 * propertyChange turns each new measurement into the button's HTML label and passes every other
 * event to the superclass. The tool callbacks create the button at its preferred size with this
 * adapter as its button model, then revalidate its container once it is placed.
 */
package com.valranix.alliance.component.demo.logic_analyzer;

import com.valranix.alliance.component.adapter.ComponentProperty;
import com.valranix.alliance.component.adapter.JToggleButtonModelAdapter;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class InstrumentModelAdapter extends JToggleButtonModelAdapter {

    static final long serialVersionUID = 466495312153579975L;

    public InstrumentModelAdapter() throws RemoteException { }
    
    public void initializeProperties() {
        super.initializeProperties();
        
        // timeInterval is still registered below for both component and model, but is left out of
        // view updates.
        this.ignoreComponentPropertiesForView.add("timeInterval");

        ComponentProperty cp;
        // The measurement entry is created with the ALLOW_M2C flag, while timeInterval uses the
        // two-argument form and goes into both maps.
        cp = new ComponentProperty("measurement", "measurement", null, ComponentProperty.ALLOW_M2C);
        cProperties.put("measurement", cp);
        cp = new ComponentProperty("timeInterval", "timeInterval");
        cProperties.put("timeInterval", cp);
        mProperties.put("timeInterval", cp);
    }
 
   public void propertyChange(PropertyChangeEvent evt) { 
        // Only measurement events that isModelPropertyChange accepts are handled here; a
        // measurement event failing that check falls through to the superclass like any other
        // property.
        if("measurement".equals(evt.getPropertyName()) && isModelPropertyChange(evt)) {

            final Measurement measurement = (Measurement) evt.getNewValue();

            // Update the view object:
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Swing components are to be changed on the event dispatch thread, so this
                    // runs there via invokeLater. For value 0.25 the text becomes <html><font
                    // face="Arial,Helvetica" color="red">0.25</font></html>; a null measurement
                    // leaves the empty string, which clears the label.
                    String str = "";

                    if(measurement != null) {
                        str = new StringBuilder("<html>")
                                .append("<font face=\"Arial,Helvetica\" color=\"red\">")
                                .append(measurement.value)
                                .append("</font>")
                                .append("</html>")
                                .toString();
                    }
                    setComponentProperty("text", str);
                }
            });

        } else super.propertyChange(evt);
    }

    @Override
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
 
        // The new button takes this adapter as its model and is hosted in a GFHostGO at the origin
        // whose width and height match the button's preferred size.
        JInstrument component = new JInstrument();
        component.setModel(this);
 
        Dimension size = component.getPreferredSize();
        GFHostGO aGO = new GFHostGO(component, new GF2DRectangle(0.0F,0.0F,size.width,size.height));
        anEvent.setGraphicObject( aGO );
    }

    @Override
    public void toolCreatedGO(GFCreationToolEvent anEvent) {
        GFHostGO docGO = (GFHostGO) anEvent.getGraphicObject();
        // Validating the parent after placement makes its layout take the new component into
        // account.
        docGO.getHostComponent().getParent().validate();
    }

    /**
     * Toggle button that shows the off icon normally and the on icon when selected, with its label
     * text centered below the icon.
     */
    public static class JInstrument extends JToggleButton {
        private int timeInterval;
        
        public JInstrument( ) {
            setOpaque(false);
            ImageIcon icon = null;
            URL imageURL = null;
            imageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/demo/logic_analyzer/Logic Analyzer Off.gif");
            icon = new ImageIcon(imageURL);
            setIcon(icon);
            setBorder(null);
            imageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/demo/logic_analyzer/Logic Analyzer On.gif");
            icon = new ImageIcon(imageURL);
            setSelectedIcon(icon);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);

            Dimension preferredSize = getPreferredSize();
            // Pads the icon-based preferred size by 35 wide and 40 high to leave room for the
            // text, e.g. 64x64 becomes 99x104, and fixes that as the preferred size.
            setSize(preferredSize.width + 35, preferredSize.height + 40);
            setPreferredSize(getSize());
        }
        
        /**
         * Bound property: fires a timeInterval change with the old and new int values.
         */
        public void setTimeInterval(int timeInterval) {
            int oldTimeInterval = this.timeInterval;
            this.timeInterval = timeInterval;
            firePropertyChange("timeInterval", oldTimeInterval, timeInterval);
        }
        
        public int getTimeInterval() { return this.timeInterval; }
        
    }
}
