/*
 * Edits a property whose value is a URL specification string through a panel that holds an
 * instruction text, a text field and a file button. The field is the live input: getValue and
 * getAsText first call updateValue, which passes any field text that differs from the stored
 * specifier through changeValue. For a non-empty specifier that does not start with "$",
 * changeValue checks it by opening and closing a stream to it, and only then stores it and
 * notifies listeners. On failure it restores the field, shows an error dialog and throws
 * IllegalArgumentException. The file button only fills the field, so a chosen file is stored on
 * the next read or when Enter is pressed in the field.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *  This class implements the PropertyEditor interface and can be used for editing
 *  properties whose value is a URL specification string.
 */
public class URLEditor
    extends Panel
    implements PropertyEditor {
    // ================= [] ATTRIBUTEs ============================;

    protected String specifier;
    /**
     * Created lazily by addPropertyChangeListener; while it is null, firePropertyChange does
     * nothing.
     */
    protected PropertyChangeSupport support = null;
    /**
     * Cached by getFrame once an ancestor Frame is found; while none is found it stays null and is
     * looked up again on the next call.
     */
    protected Frame frame = null;

    // ============= [ ] CREATOR/INITIALIZATION Methods ===========;

    public URLEditor() {

        // Exceptions while building the panel are printed and swallowed, so construction still
        // completes.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== [] UI BUILDERs =========================;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel4 = new JPanel();
    JTextField SpecField = new JTextField();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JButton ChoseFileButton = new JButton();
    JTextArea jTextArea1 = new JTextArea();

    private void jbInit()
            throws Exception {
        this.setLayout(borderLayout1);
        SpecField.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SpecField_actionPerformed(e);
                    }
                });
        jPanel4.setLayout(gridBagLayout1);
        ChoseFileButton.setText("Chose file ...");
        ChoseFileButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ChoseFileButton_actionPerformed(e);
                    }
                });
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(null);
        jTextArea1.setBackground(jPanel4.getBackground());
        jTextArea1.setText(
                "Enter the World Wide Web location (URL) or specify a local file:");
        jTextArea1.setFont(new Font("Dialog", Font.BOLD, 12));
        this.add(jPanel4, BorderLayout.CENTER);
        // Rows 0-1 hold the instruction text across six columns; row 2 holds the field across
        // columns 0-4 and the button in column 5.
        jPanel4.add(
                SpecField,
                new GridBagConstraints(
                        0,
                        2,
                        5,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 15),
                        0,
                        0));
        jPanel4.add(
                ChoseFileButton,
                new GridBagConstraints(
                        5,
                        2,
                        1,
                        1,
                        0.1,
                        1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));
        jPanel4.add(
                jTextArea1,
                new GridBagConstraints(
                        0,
                        0,
                        6,
                        2,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));
        jPanel4.validate();
        Color bg = this.getBackground();
        jPanel4.setBackground(bg);
    }

    // ================== [] ACTIONs Methods =======================;

    void SpecField_actionPerformed(ActionEvent e) {

        try {
            String sval = SpecField.getText();
            changeValue(sval);
            // The enclosing Dialog, if any, is closed only after the value is accepted; the
            // IllegalArgumentException from a rejected entry is swallowed here, so the dialog
            // stays open.
            Dialog dialog = (Dialog)SwingUtilities.getAncestorOfClass(Class.forName(
                        "java.awt.Dialog"),
                    this);
            if (dialog != null) {
                dialog.dispose();
            }
        } catch (Exception ex) {
        }
    }

    void ChoseFileButton_actionPerformed(ActionEvent e) {

        String dname = null;
        String fname = null;
        try {

            // setVisible blocks until the modal FileDialog closes, and a null file name means the
            // user cancelled.
            FileDialog fd = new FileDialog(getFrame(), "Select File",
                    FileDialog.LOAD);
            fd.setVisible(true);
            dname = fd.getDirectory();
            fname = fd.getFile();
            if (fname == null) {
                return;
            }
            // Directory and name are joined and turned into the file's URL form, e.g. /tmp/a.txt
            // becomes file:/tmp/a.txt; if that fails, the raw path goes into the field instead.
            SpecField.setText(new File(dname + fname).toURL().toExternalForm());
        } catch (MalformedURLException ex) {
            SpecField.setText(dname + fname);
        }
    }

    // ==================== [] SUPPORT Methods ======================;

    public Frame getFrame() {

        try {
            if (frame == null) {
                frame = (Frame)SwingUtilities.getAncestorOfClass(Class.forName(
                        "java.awt.Frame"),
                        this);
            }
        } catch (ClassNotFoundException ex) {
        }

        return frame;
    }

    /** Sets the (overall) value of the property. */
    public void setValue(Object obj) {

        // Values that are not Strings leave the specifier and field unchanged but still notify
        // listeners, and no URL check runs here, unlike setAsText.
        if (obj instanceof String) {
            specifier = (String)obj;
            SpecField.setText(specifier);
        }
        firePropertyChange();
    }

    // =================== [] STATE Methods ========================;

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 90);
    }

    /** Sets the property value by parsing a given String. */
    public void setAsText(String string)
            throws IllegalArgumentException {
        changeValue(string);
    }

    /**
     *  Returns a Java initialization fragment for the current value.
     *
     * @return  The initialization string.
     */
    public String getJavaInitializationString() {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; e.g. C:\x"y becomes "C:\\x\"y".
        return "\"" + getAsText().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Change the Value and broadcast the property change event. */
    protected void changeValue(String URLSpecString) throws IllegalArgumentException {

        Cursor saveCursor = getCursor();

        try {
            // The field takes the new text before validation and goes back to the specifier when
            // validation throws. The specifier changes only after validation passes.
            SpecField.setText(URLSpecString);
            // Empty text skips the check and is stored as it is.
            if (!URLSpecString.equals("")) {
                URL contextURL = null;
                // A '|' is read as ':' only for the check, so C|/dir is tested like C:/dir, while
                // the stored specifier keeps the text as typed.
                String URLspec = URLSpecString.replace('|', ':');

                if (!(URLspec.startsWith("http:") || URLspec.startsWith("file:"))) {
                    // A spec without an http: or file: prefix is parsed against a file: context,
                    // so a bare path is treated as a local file.
                    contextURL = new URL("file:");
                }
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // Specifiers starting with "$" are not checked by opening them
                if (!URLSpecString.startsWith("$")) {
                    URL url = new URL(contextURL, URLspec);
                    // Opening and at once closing the stream shows the resource can be reached;
                    // nothing is read.
                    InputStream is = url.openStream();
                    is.close();
                }
            }
            specifier = URLSpecString;
            firePropertyChange();
        } catch (MalformedURLException exc) {
            // The field goes back to the last accepted specifier before the error shows, and the
            // thrown exception carries no message.
            SpecField.setText(specifier);
            JOptionPane.showMessageDialog( getFrame(), exc.toString(), "Error", JOptionPane.ERROR_MESSAGE, null );
            throw new IllegalArgumentException();
        } catch (IOException exc) {
            SpecField.setText(specifier);
            JOptionPane.showMessageDialog( getFrame(), exc.toString(), "Error", JOptionPane.ERROR_MESSAGE, null );
            throw new IllegalArgumentException();
        } finally {
            // The wait cursor is undone on every path, the rethrow included.
            setCursor(saveCursor);
        }
    }

    // =============== [] CUSTOM INTERFACE Methods ================;

    /** Returns the current specifier as the value. */
    public Object getValue() {
        // Reading the value may run changeValue, so a get can fire a change, show an error dialog
        // or throw IllegalArgumentException when the field holds text that has not been checked
        // yet.
        updateValue();
        return specifier;
    }

    protected void updateValue() {
        String sval = SpecField.getText();
        // Unchanged text is not checked or opened again; while specifier is still null, any field
        // text, even empty, goes through changeValue.
        if (!sval.equals(specifier)) {
            changeValue(sval);
        }
    }

    /**
     * @return   The property value as a human editable string.
     */
    public String getAsText() {
        updateValue();
        return specifier;
    }

    /**
     * @return   Always null; this editor has no tags.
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

    // ================== [] PAINTABLE Methods =====================;

    public boolean isPaintable() {
        return false;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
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
        // Removing before any listener was added does nothing, rather than creating the support
        // object.
        if (support != null) {
            support.removePropertyChangeListener(l);
        }
    }

    // ========= [] EVENT DISPATCHING Methods ====================;

    /** Report that we have been modified to any interested listeners. */
    public void firePropertyChange() {
        if (support != null) {
            // Passing null as the name and both values makes PropertyChangeSupport deliver the
            // event, since it suppresses only equal non-null old and new values.
            support.firePropertyChange(null, null, null);
        }
    }
}
