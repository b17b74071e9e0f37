package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.CustomPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a Color where null stands for transparent. It offers a painted swatch, a JColorChooser
 * custom editor, and a modal dialog that adds a transparency slider.
 */
public class ColorEditor
    extends PropertyEditorSupport
    implements CustomPropertyEditor {
  protected JColorChooser colorChooser = null;
  /**
   * Not serialized; paintValue builds it again on first use.
   */
  protected transient JLabel paintLabel = null;

  // 0 = approved, 1 = cancelled, -1 = dialog not shown yet
  protected int chooserDialogStatus = -1;

  public ColorEditor() {
    // Goes through the overridden setValue. colorChooser is still null here, so only the
    // superclass value is set.
    setValue(null);
  } // end of constructor

  public boolean isPaintable() {
    return true;
  }

  public void paintValue(Graphics g, Rectangle rectangle) {
    if (paintLabel == null) {
      paintLabel = new JLabel();
      paintLabel.setOpaque(true);
      paintLabel.setBorder(new LineBorder(Color.black));
    }

    paintLabel.setBounds(0, 0, rectangle.width, rectangle.height);

    Color color = (Color) getValue();

    paintLabel.setBackground(color == null ? Color.white : color);

    if (color == null) {
      paintLabel.setText("Transparent");
      paintLabel.setHorizontalAlignment(SwingConstants.CENTER);
      paintLabel.setVerticalAlignment(SwingConstants.CENTER);
    } else {
      paintLabel.setText("");
    }

    paintLabel.paint(g);
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    if (colorChooser == null) {
      colorChooser = new JColorChooser();
    }

    // The chooser is reused, so it is brought in line with the current value each time it is
    // handed out.
    colorChooser.setColor( (Color) getValue()); // update

    return colorChooser;
  }

  /**
   * Implemented from CustomPropertyEditor. The dialog allows the transparency percentage to be changed via a slider.
   */
  public boolean supportsCustomEditorDialog() {
    return true;
  }

  public int showCustomEditorDialog(Component parent, String title) {
    // Preset to cancelled, so closing the dialog without either button counts as a cancel.
    chooserDialogStatus = 1;

    JColorChooser chooser = (JColorChooser) getCustomEditor();
    Color currentColor = (Color) getValue();

    if (currentColor == null) { // transparent
      // Null becomes fully transparent black, so the slider starts at 100% transparency.
      currentColor = new Color(0, 0, 0, 0);
    }
    chooser.setColor(currentColor);

    // create your own JPanel with embedded JSlider

    JPanel contentPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    contentPanel.setLayout(borderLayout1);

    // Starting position is percent transparency, taken from alpha with integer division: alpha 255
    // gives 0, alpha 128 gives 100 - 12800/255 = 50, alpha 0 gives 100.
    final JSlider slider = new
        JSlider(0, 100, 100 - (100 * currentColor.getAlpha()) / 255);

    Border sliderBorder = BorderFactory.createEtchedBorder(Color.white,
            new Color(165, 163, 151));
    TitledBorder titledSliderBorder = new TitledBorder(sliderBorder,
        "Transparency %");

    slider.setMajorTickSpacing(10);
    slider.setPaintLabels(true);
    slider.setPaintTicks(true);
    slider.setBorder(titledSliderBorder);
    slider.setInverted(true); // when inverted, left is 100, right is 0
    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();

        if (!source.getValueIsAdjusting()) {

          // The slider is a percentage 0-100; the alpha component is 0-255.
          int aval = (100 - source.getValue()) * 255 / 100;

          // Slider 50 gives 50 * 255 / 100 = 127 as the alpha, applied to the chooser's current
          // RGB.
          Color snapColor = chooser.getColor();
          chooser.setColor(new Color(snapColor.getRed(), snapColor.getGreen(),
              snapColor.getBlue(), aval));
        }
      }
    });

    // add the ChangeListener to the ColorChooser
    // so that the slider's transparency is kept when the user changes the color
    final ChangeListener selectionListener = new ChangeListener() {

      public void stateChanged(ChangeEvent e) {
        Color selectedColor = chooser.getColor();

        int aval = (100 - slider.getValue()) * 255 / 100;

        selectedColor = new Color(selectedColor.getRed(), selectedColor.getGreen(),
            selectedColor.getBlue(), aval);
        chooser.setColor(selectedColor);
      }
    };
    chooser.getSelectionModel().addChangeListener(selectionListener);

    contentPanel.add(chooser, BorderLayout.CENTER);
    contentPanel.add(slider, BorderLayout.NORTH);

    // create the ok and cancel buttons that the user can click on
    final JButton okButton = new JButton();
    okButton.setText("OK");

    final JButton cancelButton = new JButton();
    cancelButton.setText("Cancel");

    JOptionPane jop = new JOptionPane(contentPanel,
        JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
        new Object[] {okButton, cancelButton});

    final JDialog dialog = jop.createDialog(parent, title);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chooserDialogStatus = 0;
        dialog.dispose();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chooserDialogStatus = 1;
        dialog.dispose();
      }
    });

    // Modal, so setVisible blocks until a button disposes the dialog; only then is the status read
    // below.
    dialog.setModal(true);
    dialog.setResizable(true);
    dialog.setVisible(true);
    chooser.getSelectionModel().removeChangeListener(selectionListener);

    // if ok selected, then set the revised color within the ColorEditor
    if (chooserDialogStatus == 0) {
      Color newColor = chooser.getColor();
      int rval = newColor.getRed();
      int gval = newColor.getGreen();
      int bval = newColor.getBlue();
      // Alpha is worked out again from the slider rather than read from the chooser colour.
      int aval = (100 - slider.getValue()) * 255 / 100;
      setValue(new Color(rval, gval, bval, aval));
    }

    // 0 means OK was pressed; 1 means the dialog was cancelled or closed.
    return chooserDialogStatus;
  } // end of showCustomEditorDialog()


  /**
   * Gets a string that is used to initialize the resource.
   * <p/>
   * Returning null indicates no initialization string for this resource. The returned string must be a legal bit of
   * Java source code.
   *
   * @return A Java initializer string.
   */
  public String getJavaInitializationString() {
    // The components are written out as r, g, b, a, so this yields e.g. new
    // java.awt.Color(255, 0, 0, 255).
    Color color = (Color) getValue();
    return color == null ? "null" :
        "new java.awt.Color(" + color.getRed() + ", " + color.getGreen() + ", " +
        color.getBlue() + ", " + color.getAlpha() + ")";
  } // end of getJavaInitializationString()

  /**
   * Assigns the resource from some textual/ascii form. the format of the text is rrr, ggg,bbb, aaa where rrr is the
   * red component between 0-255; ggg is the green component between 0-255; bbb is the blue component between 0-255;
   * and aaa is the alpha (transparency) component between 0-255. Missing components default to 0.
   *
   * @param s The string to assign from.
   */
  public void setAsText(String s) throws IllegalArgumentException {
    // Tokens are split on commas and/or spaces, and missing components become 0. So "255, 0, 0" is
    // fully transparent red. A non-numeric token throws NumberFormatException; a component outside
    // 0-255 makes Color throw IllegalArgumentException.
    if (s == null || s.equals("transparent")) {
      setValue(null);
    } else {
      StringTokenizer st = new StringTokenizer(s, ", ");
      int rval = st.hasMoreElements() ? Integer.parseInt(st.nextToken()) : 0;
      int gval = st.hasMoreElements() ? Integer.parseInt(st.nextToken()) : 0;
      int bval = st.hasMoreElements() ? Integer.parseInt(st.nextToken()) : 0;
      int aval = st.hasMoreElements() ? Integer.parseInt(st.nextToken()) : 0;

      Color color = new Color(rval, gval, bval, aval);
      setValue(color);
    }
  } // end of setAsText()

  /**
   * Returns the resource as text.
   *
   * @return The resource in text form.
   */
  public String getAsText() {
    Color color = (Color) getValue();
    if (color == null) {
      return "transparent";
    }

    int rval = color.getRed();
    int gval = color.getGreen();
    int bval = color.getBlue();
    int aval = (color).getAlpha(); // transparency 255=opaque, 0=transparent
    // Any colour with alpha 0 is reported as "transparent", and setAsText turns that back into
    // null, so its RGB is not kept.
    if (aval == 0) { // always completely transparent
      return "transparent";
    }

    // The text is defined as r, g, b, alpha.
    return "" + rval + ", " + gval + ", " + bval + ", " +
        aval;
  } // end of getAsText()

  /**
   * Keeps an already created chooser in step with the value. A non-Color argument fails the cast
   * with ClassCastException.
   */
  public void setValue(Object obj) {
    Color color = (Color) obj;
    if (colorChooser != null) {
      colorChooser.setColor(color);
    }
    super.setValue(color);
  } // end of setValue()
} // end of class ColorEditor
