package com.valranix.alliance.component.client.propertysheet.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  This class implements the PropertyEditor interface and can be used for editing
 *  properties whose value is a java.awt.Point.
 *
 * @see     java.awt.Point
 */
public class PointEditor
    extends Panel
    implements PropertyEditor {
    // ================= [] ATTRIBUTEs ============================;

    protected float x;
    /**
     * Both coordinates are floats but only ever hold truncated int values, so the int comparisons
     * in updatePoint are exact.
     */
    protected float y;

    // ============= [ ] CREATOR/INITIALIZATION Methods ===========;

    PropertyChangeSupport support = null;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField XField = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField YField = new JTextField();

    /**
     * Layout failures are printed and swallowed, which leaves a partly built panel.
     */
    public PointEditor() {

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== [] UI BUILDERs =========================;

    private void jbInit()
            throws Exception {
        this.setLayout(borderLayout1);
        jLabel1.setText("x:");
        // The placeholder texts are not numbers. Until setValue or setAsText has filled both
        // fields, getValue and getAsText throw NumberFormatException.
        XField.setText("jTextField1");
        XField.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        XField_actionPerformed(e);
                    }
                });
        jLabel2.setText("y:");
        YField.setText("jTextField2");
        YField.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        YField_actionPerformed(e);
                    }
                });
        jPanel4.setLayout(gridBagLayout1);
        this.add(jPanel4, BorderLayout.CENTER);
        // The layout is one row, with labels in columns 1 and 3 and fields in columns 2 and 4. The
        // fields stretch horizontally and get twice the labels' share of spare width.
        jPanel4.add(
                jLabel1,
                new GridBagConstraints(
                        1,
                        0,
                        1,
                        1,
                        1.0,
                        0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 0, 5, 0),
                        0,
                        0));
        jPanel4.add(
                XField,
                new GridBagConstraints(
                        2,
                        0,
                        1,
                        1,
                        2.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 15),
                        0,
                        0));
        jPanel4.add(
                jLabel2,
                new GridBagConstraints(
                        3,
                        0,
                        1,
                        1,
                        1.0,
                        0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 0, 5, 0),
                        0,
                        0));
        jPanel4.add(
                YField,
                new GridBagConstraints(
                        4,
                        0,
                        1,
                        1,
                        2.0,
                        0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 15),
                        0,
                        0));
        Color bg = this.getBackground();
        jPanel4.setBackground(bg);
    }

    // ================== [] ACTIONs Methods =======================;

    protected void XField_actionPerformed(ActionEvent e) {

        String sval = XField.getText();
        // Parsing and then casting truncates toward zero: "3.9" becomes 3 and "-3.9" becomes -3.
        // Unparsable text throws NumberFormatException out of the Enter handler.
        float newX = (int)Float.parseFloat(sval);
        x = (int)newX;
        firePropertyChange();
    }

    protected void YField_actionPerformed(ActionEvent e) {

        String sval = YField.getText();
        // Truncation works the same as for x, with one cast fewer before storing, and the stored
        // value is the same.
        float newY = Float.parseFloat(sval);
        y = (int)newY;
        firePropertyChange();
    }

    // =================== [] UTILITY Methods ======================;

    /**
     *  Reads both text fields and broadcasts a property change when the point
     *  differs from the stored one.
     */
    protected void updatePoint() {

        // This fires at most one event, even when both coordinates changed.
        int newX = (int)Float.parseFloat(XField.getText());
        int newY = (int)Float.parseFloat(YField.getText());
        if (newX != x || newY != y) {
            x = newX;
            y = newY;
            firePropertyChange();
        }

    }

    /**
     *  Sets the (overall) value of the property.
     *
     * @param   obj             The value the property should take. This should
     *      be a java.awt.Point object.
     */
    public void setValue(Object obj) {

        // Values that are not a Point fail the cast. Each coordinate fires its own event, so
        // listeners first see an event where only x has been updated, and y follows.
        Point point = (Point)obj;
        changeX( point.x);
        changeY( point.y);

    }

    // =================== [] STATE Methods ========================;

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(200, 30);
    }

    /**  Sets the property value by parsing a given String. */
    public void setAsText(String text)
            throws IllegalArgumentException {

        // The text must have the form "x,y". For example, "10, 20" gives (10,20), because
        // Float.parseFloat ignores surrounding blanks. A null text throws NullPointerException
        // here, outside the try.
        int i = text.indexOf(',');
        if (i < 0) {
            throw new IllegalArgumentException(text);
        }

        // Any parse failure, including a second comma as in "1,2,3", is reported as
        // IllegalArgumentException carrying the original text.
        try {
            float newX = Float.parseFloat(text.substring(0, i));
            float newY = Float.parseFloat(text.substring(i + 1));

            changeX( (int) newX);
            changeY( (int) newY);
            return;

        } catch (Exception ex) {
            throw new IllegalArgumentException(text);
        }

    }

    /**
     *  Returns a Java initialization fragment for the current value.
     *
     * @return  The initialization string.
     */
    public String getJavaInitializationString() {
        return "new java.awt.Point(" + getAsText() + ")";
    }

    /**  Change the X and broadcast the property change event. */
    protected void changeX(int newX) {
        x = newX;
        XField.setText(String.valueOf(newX));
        firePropertyChange();
    }

    /**  Change the Y and broadcast the property change event. */
    protected void changeY(int newY) {
        y = newY;
        YField.setText(String.valueOf(newY));
        firePropertyChange();
    }

    // ============== [] PAINTABLE INTERFACE Methods ==============;

    public boolean isPaintable() {
        return false;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
    }

    // =============== [] CUSTOM INTERFACE Methods ================;

    /**  Returns the current point as the value. */
    public Object getValue() {
        // Reading the value parses both fields again and may fire a change event first.
        updatePoint();
        return new Point( (int) x, (int) y);
    }

    public String getAsText() {
        updatePoint();
        return (String.valueOf( (int) x) + ',' + (int) y);
    }

    /**
     *  Returns an array of tags that can be used in a choice box to edit this
     *  property.
     *
     * @return  Always null; this editor has no tags.
     */
    public String[] getTags() {
        return null;
    }

    /**
     * @return   A java.awt.Component that will allow a human to directly edit the
     *      current property value.
     */
    public Component getCustomEditor() {
        return this;
    }

    /**
     * @return   True, since this panel serves as the custom editor.
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    // =============== [] LISTENER/HANDLER Methods ================;

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        // Support is created even on removal, so it is never null afterwards.
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.removePropertyChangeListener(l);

    }

    // ========= [] EVENT DISPATCHING Methods ====================;

    /** Report that we have been modified to any interested listeners. */
    public void firePropertyChange() {
        // Null old and new values always fire, because PropertyChangeSupport only suppresses equal
        // non-null values. No event is sent before the first listener is added.
        if (support != null) {
            support.firePropertyChange(
                    null,
                    null,
                    null);
        }
    }
}
