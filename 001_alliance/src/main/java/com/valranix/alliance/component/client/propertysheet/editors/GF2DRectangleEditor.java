/*
 * Edits a GF2DRectangle through four text fields laid out in two rows, origin (x, y) and extent
 * (w, h), and acts as its own custom editor panel. The rectangle field and the text fields are two
 * copies of the value. setValue and setAsText push a rectangle into the fields through
 * changeRectangle. Pressing Enter in a field rebuilds the rectangle with that one coordinate
 * changed. getValue and getAsText re-read all four fields first, so text typed without Enter still
 * counts. Every change reaches listeners as an event with null name and values.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GF2DRectangleEditor extends Panel implements PropertyEditor
{
   /**
    * Current value. Every edit replaces it with a new instance rather than changing it, so a
    * rectangle already returned by getValue is not altered by later edits here.
    */
   GF2DRectangle rectangle = null;
   /**
    * Created by the first addPropertyChangeListener call; while it is null, firePropertyChange
    * does nothing.
    */
   PropertyChangeSupport support = null;


   JPanel jPanel3 = new JPanel();
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel jPanel4 = new JPanel();
   JLabel jLabel1 = new JLabel();
   JTextField XField = new JTextField();
   JLabel jLabel2 = new JLabel();
   JTextField YField = new JTextField();
   GridLayout gridLayout1 = new GridLayout();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JLabel jLabel3 = new JLabel();
   JLabel jLabel4 = new JLabel();
   JTextField WField = new JTextField();
   GridBagLayout gridBagLayout2 = new GridBagLayout();
   JTextField HField = new JTextField();
   JLabel jLabel5 = new JLabel();
   JLabel jLabel6 = new JLabel();


   public GF2DRectangleEditor ()
   {
      super ();
      // A layout failure is only printed, so the editor is still constructed, possibly with an
      // incomplete panel.
      try {jbInit ();}
      catch (Exception e) {e.printStackTrace ();}
   }


   private void jbInit () throws Exception
   {
      setLayout  (borderLayout1);
      // A one-column grid whose only child is jPanel4, so the field grid fills the centre of the
      // border layout.
      jPanel3.setLayout (gridLayout1);
      jLabel1.setText    ("y:");
      // This text stays until setValue or setAsText runs changeRectangle. getValue and getAsText
      // parse the fields, so one of those setters must run before either is used.
      XField.setText  ("jTextField1");
      XField.addActionListener (new java.awt.event.ActionListener ()
         {public void actionPerformed (ActionEvent e) {XField_actionPerformed (e);}});
      jLabel2.setText    ("x:");
      YField.setText  ("jTextField2");
      YField.addActionListener (new java.awt.event.ActionListener ()
         {public void actionPerformed (ActionEvent e) {YField_actionPerformed (e);}});
      jPanel4.setLayout (gridBagLayout1);
      jLabel3.setText    ("h:");
      jLabel4.setText    ("w:");
      WField.setText("jTextField1");
      WField.addActionListener (new java.awt.event.ActionListener ()
         {public void actionPerformed (ActionEvent e) {WField_actionPerformed (e);}});
      HField.setText("jTextField2");
      HField.addActionListener (new java.awt.event.ActionListener ()
         {public void actionPerformed (ActionEvent e) {HField_actionPerformed (e);}});
      jLabel5.setText("origin:");
      jLabel6.setText("extent:");
      gridLayout1.setColumns (1);
      add (jPanel3, BorderLayout.CENTER);
      jPanel3.add (jPanel4, null);
      // Column 0 holds the row captions, columns 1 and 3 the x/w and y/h labels, and columns 2 and
      // 4 the fields. Per-column weights 2, 1, 2, 1, 2 split spare width in eighths: each field
      // column gets 2/8 and each label column 1/8.
      jPanel4.add (jLabel2, new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets ( 5, 0, 5,  0), 0, 0));
      jPanel4.add (XField, new GridBagConstraints (2, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets ( 5, 5, 5, 15), 0, 0));
      jPanel4.add (jLabel1, new GridBagConstraints (3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets ( 5, 0, 5,  0), 0, 0));
      jPanel4.add (YField, new GridBagConstraints (4, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets ( 5, 5, 5, 15), 0, 0));
      jPanel4.add (jLabel3, new GridBagConstraints (3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets ( 5, 0, 5,  0), 0, 0));
      jPanel4.add (jLabel4, new GridBagConstraints (1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets ( 5, 0, 5,  0), 0, 0));
      jPanel4.add (WField, new GridBagConstraints (2, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets ( 5, 5, 5, 15), 0, 0));
      jPanel4.add (HField, new GridBagConstraints (4, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets ( 5, 5, 5, 15), 0, 0));
      jPanel4.add (jLabel5, new GridBagConstraints (0, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 10, 5, 0), 0, 0));
      jPanel4.add (jLabel6, new GridBagConstraints (0, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5, 10, 5, 0), 0, 0));
      // The Swing sub-panels take this AWT panel's background so they match the surrounding
      // container.
      Color bg = getBackground();
      jPanel3.setBackground(bg);
      jPanel4.setBackground(bg);
   }

   /**
    * Enter in the x field replaces only x. For example, rectangle (1,2,3,4) and text "5" give
    * (5,2,3,4). Float.parseFloat throws NumberFormatException on non-numeric text before rectangle
    * is touched, and rectangle must already be set.
    */
   void XField_actionPerformed (ActionEvent e) {
      String sval = XField.getText();
      GF2DRectangle newRect = new GF2DRectangle (Float.parseFloat(sval), rectangle.y, rectangle.width, rectangle.height);
      rectangle = newRect;
      firePropertyChange();
   }

   /**
    * Same as the x field but replaces only y, keeping x, width and height.
    */
   void YField_actionPerformed (ActionEvent e)
   {
      String sval = YField.getText();
      GF2DRectangle newRect = new GF2DRectangle (rectangle.x, Float.parseFloat(sval), rectangle.width, rectangle.height);
      rectangle = newRect;
      firePropertyChange();
   }


   /**
    * Replaces only the width, keeping the origin and the height.
    */
   void WField_actionPerformed (ActionEvent e)
   {
      String sval = WField.getText();
      GF2DRectangle newRect = new GF2DRectangle (rectangle.x, rectangle.y, Float.parseFloat(sval), rectangle.height);
      rectangle = newRect;
      firePropertyChange();
   }


   /**
    * Replaces only the height, keeping the origin and the width.
    */
   void HField_actionPerformed (ActionEvent e)
   {
      String sval = HField.getText();
      GF2DRectangle newRect = new GF2DRectangle (rectangle.x, rectangle.y, rectangle.width, Float.parseFloat(sval));
      rectangle = newRect;
      firePropertyChange();
   }


   public void setValue (Object obj) {
      // The cast is unchecked, so a value of another type throws ClassCastException.
      rectangle = (GF2DRectangle) obj;
      // Refresh the text fields and notify listeners
      changeRectangle(rectangle);
   }

   public Dimension getPreferredSize() {
      // Fixed size, enough for the two rows of labels and fields.
      return new Dimension(233,62);
   }

   public void setAsText (String s) throws IllegalArgumentException {
      // Finds the first three commas. For "1,2,3,4": i = 1, j = 3, k = 5, and the pieces are "1",
      // "2", "3" and "4".
      int i = s.indexOf(',');
      int j = s.indexOf(',', i + 1);
      int k = s.indexOf(',', j + 1);
      // With fewer than three commas one index is -1. For example, "1,2,3" gives k = -1.
      if (i < 0 || j < 0 || k < 0) {
         throw new IllegalArgumentException(s);
      } else {
         try {
            float x = Float.parseFloat(s.substring(0, i));
            float y = Float.parseFloat(s.substring(i + 1, j));
            float w = Float.parseFloat(s.substring(j + 1, k));
            // The last piece runs to the end of the string, so "1,2,3,4,5" leaves "4,5" here and
            // parsing fails.
            float h = Float.parseFloat(s.substring(k + 1));

            GF2DRectangle newRect = new GF2DRectangle (x, y, w, h);
            changeRectangle(newRect);
         } catch (Exception ex) {
            throw new IllegalArgumentException(s);
         }
      }
   }

   public String getJavaInitializationString() {
      // Goes through getAsText, so the fields are read back first and the arguments come out as
      // "x,y,w,h".
      return "new com.objectshare.gf.base.geometry.GF2DRectangle(" + getAsText() + ")";
   }

   /**
    * The one path that sets the rectangle and the four fields together. It fires even when the new
    * rectangle equals the old one.
    */
   private void changeRectangle(GF2DRectangle newRect) {
      rectangle = newRect;
      XField.setText(String.valueOf(newRect.x));
      YField.setText(String.valueOf(newRect.y));
      WField.setText(String.valueOf(newRect.width));
      HField.setText(String.valueOf(newRect.height));
      firePropertyChange();
   }

   public Object getValue()
   {
      // The fields are treated as the latest value, so text typed without pressing Enter is picked
      // up here.
      updateRectangle();
      return rectangle;
   }

   protected void updateRectangle()
   {
      // Any non-numeric field makes Float.parseFloat throw NumberFormatException out of getValue
      // or getAsText.
      GF2DRectangle newRect = new GF2DRectangle (
            Float.parseFloat(XField.getText()),
            Float.parseFloat(YField.getText()),
            Float.parseFloat(WField.getText()),
            Float.parseFloat(HField.getText())
      );
      // Only a rectangle not equal to the current one is stored and announced, so repeated
      // getValue calls do not fire repeatedly.
      if (!newRect.equals(rectangle)) {
         rectangle = newRect;
         firePropertyChange();
      }
   }


   /**
    * Not paintable, so the empty paintValue is never needed to draw anything.
    */
   public boolean isPaintable () { return false; }
   public void paintValue (Graphics g, Rectangle rectangle) {}

   public String getAsText () {
      updateRectangle();
      // For example, "1.0,2.0,3.0,4.0", which setAsText splits back into the same four floats.
      return (rectangle.x + "," + rectangle.y + "," + rectangle.width + ","+ rectangle.height);
   }

   public String[] getTags () { return null; }

   public Component getCustomEditor ()
   {
      // The panel itself is the custom editor, so the fields are the editing surface.
      return this;
   }

   public boolean supportsCustomEditor () { return true; }

   public void addPropertyChangeListener (PropertyChangeListener listener) {
      if (support == null) {
         support = new PropertyChangeSupport(this);
      }
      support.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener (PropertyChangeListener listener) {
      if (support != null) {
         support.removePropertyChangeListener(listener);
      }
   }

   public void firePropertyChange () {
      if (support != null) {
         // PropertyChangeSupport delivers an event whenever old or new is null, so every call
         // reaches listeners, and they must call getValue to learn the new rectangle.
         support.firePropertyChange(null, null, null);
      }
   }
}
