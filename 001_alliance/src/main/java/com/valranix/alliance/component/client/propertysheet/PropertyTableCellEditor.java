/*
 * Supplies the component that edits a value cell of a property sheet table, choosing a java.beans
 * PropertyEditor for each row and wrapping it in a Swing widget. getTableCellEditorComponent finds
 * the row's AlliancePropertyDescriptor by position and resolves the property's type. It then tries
 * the bean's declared editor class, then the TypeManager, then PropertyEditorManager, and falls
 * back to a read-only text field. The chosen editor and widget are held in pe and
 * cellEditorComponent, which stopCellEditing, cancelCellEditing and getCellEditorValue read. Those
 * calls therefore depend on a prior getTableCellEditorComponent. A listener on the editor writes
 * each new value back to the descriptor, re-fires it to listeners registered here, and ends the
 * edit.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.component.accessor.AccessorImpl;
import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.swing.JScrollTextArea;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class PropertyTableCellEditor
    extends AbstractCellEditor
    implements TableCellEditor {
    /**
     * Created lazily by addPropertyChangeListener; while it is null, firePropertyChange does
     * nothing.
     */
    transient PropertyChangeSupport pcs = null;


    /**
     * Fallback editor for rows with no descriptor, an unresolvable type, a READONLY mapping or any
     * failure. Its widget is a non-editable text field, so stopCellEditing reads no text from it
     * and the value stays unchanged.
     */
    protected class DefaultPropertyEditor
        extends PropertyEditorSupport {

        @Override
        public boolean supportsCustomEditor() {
            return true;
        }

        @Override
        public Component getCustomEditor() {
            JTextField customEditor = new JTextField(getAsText());
            customEditor.setEditable(false);
            return customEditor;
        }
    }

    protected transient PropertyEditorManager pem = new PropertyEditorManager();
    /**
     * Editor for the row being edited; replaced by each call to getTableCellEditorComponent.
     */
    protected transient PropertyEditor pe = null;
    /**
     * Widget whose text stopCellEditing reads; null means no edit is in progress.
     */
    protected transient Component cellEditorComponent = null;
    protected transient AlliancePropertyDescriptor apd = null;
    protected transient TypeManager tm;
    protected transient Workspace workspace;
    protected transient PropertySheetObject propertySheetObject;

    /**
     * If the sheet object is null or the lookups throw, tm and workspace stay null. The
     * TypeManager lookup and workspace injection are then skipped.
     */
    public PropertyTableCellEditor(final PropertySheetObject propertySheetObject) {
        this.propertySheetObject = propertySheetObject;
        if (propertySheetObject != null) {
            try {
                tm = propertySheetObject.getTypeManager();
                workspace = tm.getWorkspace();
            } catch (final Exception ignore) {
            }
        }
    }

    public PropertySheetObject getPropertyObject() {
        return propertySheetObject;
    }

    /**
     * Hook for subclasses to add to the full text editor's toolbar; the base version returns it
     * unchanged.
     */
    protected JToolBar customizePropertyTextEditorToolBar(final JToolBar toolBar) {
        return toolBar;
    }

    /**
     * Opens the multi-line text dialog seeded with the current text; callers treat a null result
     * as a cancelled edit.
     */
    protected String showPropertyTextEditor(final Component parent, final String propertyName, final String propertyText) {
        final JScrollTextArea area = new JScrollTextArea() {
            @Override
            protected JToolBar createDefaultToolBar() {
                JToolBar toolBar = super.createDefaultToolBar();
                // The hook runs only when the base class built a toolbar.
                if (toolBar != null) {
                    toolBar = customizePropertyTextEditorToolBar(toolBar);
                }

                return toolBar;
            }
        };
        area.setToolBarEnabled(true);
        area.getJTextArea().setText(propertyText);
        area.getJTextArea().setLineWrap(true);
        area.setSize(500, 300);
        // Pins the preferred size to the 500x300 just set.
        area.setPreferredSize(area.getSize());
        final String title = new StringBuilder("Edit Property \"").append(propertyName).append("\"").toString();
        final String newText = area.showTextAreaDialog(parent, propertyText, title);

        return newText;
    }

    /**
     * Listeners are notified only while an edit is active. Clearing the field first makes a
     * repeated call do nothing.
     */
    @Override
    public void cancelCellEditing() {
        if (cellEditorComponent != null) {
            cellEditorComponent = null;
            super.cancelCellEditing();
        }
    }

    @Override
    public boolean stopCellEditing() {
        // With no active edit this reports failure without firing editingStopped.
        if (cellEditorComponent == null) {
            return false;
        }

        String newText = null;
        if (cellEditorComponent instanceof JTextComponent) {
            final JTextComponent c = (JTextComponent) cellEditorComponent;
            if (c.isEditable()) {
                newText = c.getText();
            }
        } else if (cellEditorComponent instanceof TextComponent) {
            final TextComponent c = (TextComponent) cellEditorComponent;
            if (c.isEditable()) {
                newText = c.getText();
            }
        } else if (cellEditorComponent instanceof ItemSelectable) {
            final ItemSelectable c = (ItemSelectable) cellEditorComponent;
            final Object[] items = c.getSelectedObjects();
            if ((items != null) && (items.length == 1) && (items[0] instanceof String)) {
                newText = (String) items[0];
            }
        }

        if (newText != null) {
            final String oldText = pe.getAsText();
            // Text equal to the editor's current text skips setAsText, so no change event fires.
            if (!newText.equals(oldText)) {
                // In a plain text field the literal "null" means a null value; typing null clears
                // the property.
                if (cellEditorComponent instanceof JTextField && "null".equals(newText)) {
                    newText = null;
                }
                try {
                    pe.setAsText(newText);
                } catch (final IllegalArgumentException ex) {
                    // Unparsable text returns false with cellEditorComponent still set, so the
                    // edit stays open for correction.
                    return false;
                }
            }
        }

        // The editor's change listener calls stopCellEditing from inside setAsText. That nested
        // call sees the text now equal, skips setting it, and clears this field.
        cellEditorComponent = null;

        return super.stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // Clears the previous row's editor so an early return never leaves it in place.
        pe = null;
        cellEditorComponent = null;

        int rowIndex = 0;
        AlliancePropertyDescriptor foundAPD = null;

        // Rows map to descriptors by iteration position, as in PropertyTableModel, assuming the
        // collection iterates in the same order each time.
        search :
        if (propertySheetObject != null) {
            final Collection<AlliancePropertyDescriptor> apds = propertySheetObject.getAlliancePropertyDescriptors();
            final Iterator<AlliancePropertyDescriptor> itr = apds.iterator();
            while (itr.hasNext()) {
                final AlliancePropertyDescriptor theAPD = itr.next();
                if (rowIndex++ == row) {
                    foundAPD = theAPD;
                    break search;
                }
            }
        }
        // No sheet object, or a row beyond the descriptors: show the table's value read-only.
        if (foundAPD == null) {
            pe = new DefaultPropertyEditor();
            pe.setValue(value);
            cellEditorComponent = pe.getCustomEditor();
            return cellEditorComponent;
        }

        final AlliancePropertyDescriptor apd = foundAPD;
        final String propertyName = apd.getName();
        String propertyTypeName;
        Class propertyType;

        try {
            propertyTypeName = apd.getClassName();
            // A declared Object type is narrowed to the value's runtime class. A proxy uses its
            // first interface, so a proxy implementing Runnable is edited as java.lang.Runnable.
            if (propertyTypeName.equals(Object.class.getName())) {
                final Object propertyValue = apd.getValue();
                // A null value has no runtime type, so it is shown read-only.
                if (propertyValue == null) {
                    pe = new DefaultPropertyEditor();
                    pe.setValue(propertyValue);
                    cellEditorComponent = pe.getCustomEditor();
                    return cellEditorComponent;
                }
                if (propertyValue instanceof Proxy) {
                    propertyType = propertyValue.getClass().getInterfaces()[0];
                } else {
                    propertyType = propertyValue.getClass();
                }

                // Okay, now that we know the real type, update our property type name.
                //
                propertyTypeName = propertyType.getName();
            } else {
                propertyType = AccessorImpl.forName(propertyTypeName);
            }
        } catch (final Throwable ex) {
            MessageHandler.debug(100, ex);
            pe = new DefaultPropertyEditor();
            pe.setValue(apd.getValue());
            cellEditorComponent = pe.getCustomEditor();
            return cellEditorComponent;
        }

        try {
            final Object wrappedObject = propertySheetObject.getWrappedObject();
            Object componentObject = wrappedObject;
            // For an adapter, the wrapped component is introspected, while workspace editors still
            // receive the adapter itself.
            if (wrappedObject instanceof ComponentAdapterImpl) {
                componentObject = ((ComponentAdapterImpl) wrappedObject).getAccessorComponent();
            }

            try {
                Class editorClass = null;
                // First source: an editor class declared in the bean info for a property with the
                // same name.
                final BeanInfo bi = Introspector.getBeanInfo(componentObject.getClass());
                if (bi != null) {
                    final PropertyDescriptor[] props = bi.getPropertyDescriptors();
                    for (int pi = 0; pi < props.length; pi++) {
                        if (props[pi].getName().equals(propertyName)) {
                            editorClass = props[pi].getPropertyEditorClass();
                            break;
                        }
                    }
                }

                if (editorClass != null) {
                    // A declared class that is not a PropertyEditor is ignored, leaving pe null
                    // for the next source.
                    if (PropertyEditor.class.isAssignableFrom(editorClass)) {
                        pe = (PropertyEditor) editorClass.newInstance();
                    }
                }
            } catch (final IntrospectionException ignore) {
            }

            ClassID editorClassID = null;
            boolean gotEditorViaTypeManager = false;

            // Second source: the TypeManager, consulted only when the bean info gave no editor.
            // READONLY is checked first for the class-qualified name, such as
            // "com.x.Button.label", then for the bare name.
            if ((pe == null) && (tm != null)) {
                String fullyQualifiedPropertyName = new StringBuilder(String.valueOf(componentObject.getClass().getName())).append(".").append(propertyName).toString();
                String editorType = tm.getBestPropertyEditorTypeName(propertyTypeName, fullyQualifiedPropertyName);
                if ("READONLY".equals(editorType)) {
                    pe = new DefaultPropertyEditor();
                    pe.setValue(apd.getValue());
                    cellEditorComponent = pe.getCustomEditor();
                    return cellEditorComponent;
                }

                editorType = tm.getBestPropertyEditorTypeName(propertyTypeName, propertyName);
                if ("READONLY".equals(editorType)) {
                    pe = new DefaultPropertyEditor();
                    pe.setValue(apd.getValue());
                    cellEditorComponent = pe.getCustomEditor();
                    return cellEditorComponent;
                }

                // The editor class itself is looked up by the bare property name only.
                editorClassID = tm.getBestPropertyEditorClassID(propertyTypeName, propertyName);
                if (editorClassID != null) {
                    gotEditorViaTypeManager = true;
                }
            }

            // A failure to load, read or cast the editor leaves pe null, so PropertyEditorManager
            // is tried next.
            if (editorClassID != null) {
                try {
                    pe = (PropertyEditor) editorClassID.instantiate();
                } catch (final ClassNotFoundException ex) {
                    if (gotEditorViaTypeManager) {
                        MessageHandler.debug(ex);
                    }
                } catch (final IOException ex) {
                    if (gotEditorViaTypeManager) {
                        MessageHandler.debug(ex);
                    }
                } catch (final ClassCastException ex) {
                    if (gotEditorViaTypeManager) {
                        MessageHandler.debug(ex);
                    }
                }
            }

            if (pe == null) {
                // Third source: the standard registry, searched by the resolved property type.
                pe = PropertyEditorManager.findEditor(propertyType);
            }

            // No editor from any source: read-only view.
            if (pe == null) {
                pe = new DefaultPropertyEditor();
                pe.setValue(apd.getValue());
                cellEditorComponent = pe.getCustomEditor();
                return cellEditorComponent;
            }

            // Workspace-aware editors receive the workspace, then the edited object. Errors from
            // setPropertyObject are reported, and the editor is still used.
            if ((pe instanceof WorkspacePropertyEditor) && (workspace != null)) {
                ((WorkspacePropertyEditor) pe).setWorkspace(workspace);
                try {
                    ((WorkspacePropertyEditor) pe).setPropertyObject(wrappedObject);
                } catch (final IllegalArgumentException ex) {
                    MessageHandler.error(ex);
                } catch (final IllegalStateException ex) {
                    MessageHandler.error(ex);
                }
            }
            // Loads the descriptor's current value only after the editor has been chosen and set
            // up.
            pe.setValue(apd.getValue());
        } catch (final Exception ex) {
            // Any other exception, such as a failing newInstance, also ends in the read-only view.
            pe = new DefaultPropertyEditor();
            pe.setValue(apd.getValue());
            cellEditorComponent = pe.getCustomEditor();
            return cellEditorComponent;
        }

        // Write-back path for every editor kind. An event whose name is null, empty or this
        // property's name is applied. String values are trimmed and "null" becomes null, so " null
        // " clears the property. The descriptor is then updated, listeners here see the change
        // with a null old value, and editing stops.
        pe.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                final String pname = evt.getPropertyName();
                if ((pname == null) || pname.equals("") || pname.equals(propertyName)) {
                    Object newValue = pe.getValue();
                    if (newValue instanceof String) {
                        newValue = ((String) newValue).trim();
                        if ("null".equals(newValue)) {
                            newValue = null;
                        }
                    }
                    apd.setValue(newValue);
                    firePropertyChange(propertyName, null, newValue);
                    stopCellEditing();
                }
            }
        });

        // Combos and buttons are used inline, and a text field is used inline with all of its text
        // selected. Any other custom editor is reached through a label that opens it in a dialog.
        if (pe.supportsCustomEditor()) {
            cellEditorComponent = pe.getCustomEditor();
            if ((cellEditorComponent instanceof JComboBox) || (cellEditorComponent instanceof AbstractButton)) {
                return cellEditorComponent;
            } else if (cellEditorComponent instanceof JTextField) {
                ((JTextField) cellEditorComponent).selectAll();
                return cellEditorComponent;
            } else {
                cellEditorComponent = new JLabel();
                cellEditorComponent.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(final MouseEvent evt) {
                        // Deferred so the dialog opens after the mouse event has been handled.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                final String title = new StringBuilder("Edit Property \"").append(propertyName).append("\"").toString();
                                final JLabel parent = (JLabel) cellEditorComponent;
                                int status;
                                if (pe instanceof CustomPropertyEditor && ((CustomPropertyEditor) pe).supportsCustomEditorDialog()) {
                                    status = ((CustomPropertyEditor) pe).showCustomEditorDialog(parent, title);
                                } else {
                                    // Other editors are wrapped in an OK/Cancel option pane;
                                    // setVisible blocks until the modal dialog closes.
                                    final JOptionPane optionPane = new JOptionPane(pe.getCustomEditor(), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null);
                                    final JDialog dialog = optionPane.createDialog(parent, title);
                                    dialog.setResizable(true);
                                    dialog.pack();
                                    dialog.setVisible(true);
                                    // Closing the dialog leaves no Integer value.
                                    final Object selected = optionPane.getValue();
                                    status = (selected instanceof Integer) ? (Integer) selected : JOptionPane.CLOSED_OPTION;
                                }
                                // OK ends the edit normally and anything else cancels it. Values
                                // the editor already fired were written back by the change
                                // listener either way.
                                if (status == JOptionPane.OK_OPTION) {
                                    stopCellEditing();
                                } else {
                                    cancelCellEditing();
                                }
                            }
                        });
                    }
                });

                // A paintable editor draws its value into an image icon sized to the label each
                // time the label is resized.
                if (pe.isPaintable()) {
                    cellEditorComponent.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentResized(final ComponentEvent evt) {
                            final JLabel label = (JLabel) evt.getSource();
                            final BufferedImage bi = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_ARGB);
                            final Graphics2D g = bi.createGraphics();
                            pe.paintValue(g, new Rectangle(0, 0, label.getWidth(), label.getHeight()));
                            final ImageIcon icon = new ImageIcon(bi);
                            // Releases the graphics context once painting is done.
                            g.dispose();
                            label.setIcon(icon);
                        }
                    });
                } else if (pe.getAsText() != null) {
                    ((JLabel) cellEditorComponent).setText(pe.getAsText());
                }
                return cellEditorComponent;
            }
        }

        // Property value is represented as tags.
        //
        if (pe.getTags() != null) {
            // An editor with tags is edited through a combo listing them. Choosing one calls
            // setAsText, whose change event writes the value back and stops editing.
            final JComboBox combo = new JComboBox();
            final String[] tags = pe.getTags();
            for (int ti = 0; ti < tags.length; ti++) {
                combo.addItem(tags[ti]);
            }

            // Index 0 is selected first because setSelectedItem leaves the selection unchanged for
            // text not in the list; a null text therefore shows the first tag.
            combo.setSelectedIndex(0);
            combo.setSelectedItem(pe.getAsText());

            // Added after the initial selection, so setting up the combo calls no setAsText.
            combo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent evt) {
                    // A change fires DESELECTED for the old item and SELECTED for the new one;
                    // only the new item is applied.
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        final JComboBox combo = (JComboBox) evt.getSource();
                        final String s = (String) combo.getSelectedItem();
                        pe.setAsText(s);
                    }
                }
            });
            cellEditorComponent = combo;
            return cellEditorComponent;
        }

        // Text values get a one-line field plus a checkbox that opens the full text editor.
        // A null value reads as the text "null", as PropertyEditorSupport.getAsText gave it before Java 7.
        if (pe.getAsText() != null || pe.getValue() == null) {
            // Make a panel to contain the text field and the checkbox.
            //
            final JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            // The check box works as a toggle: checking it opens the full text editor and locks
            // the field, and unchecking unlocks it.
            final JCheckBox cb = new JCheckBox();
            final String imgLocation = "toolbarButtonGraphics/general/Edit16.gif";
            // The icon is optional; when the image is not on the classpath the box keeps its
            // default look.
            final URL imageURL = getClass().getClassLoader().getResource(imgLocation);
            if (imageURL != null) {
                cb.setIcon(new ImageIcon(imageURL));
            }
            cb.setToolTipText("Click to edit text with full text editor.");

            final JTextField tf = new JTextField();
            // String.valueOf turns a null text into "null", which stopCellEditing maps back to
            // null.
            final String pe_text = String.valueOf(pe.getAsText());
            tf.setText(pe_text);

            tf.selectAll();

            // Enter pushes the text to the editor; on success its change event ends the edit.
            tf.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    final String newValue = tf.getText();
                    try {
                        pe.setAsText(newValue);
                    } catch (final IllegalArgumentException ex) {
                        // Unparsable text leaves the edit open, as in stopCellEditing.
                    }
                }
            });

            panel.add(tf, BorderLayout.CENTER);
            panel.add(cb, BorderLayout.EAST);

            cb.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent evt) {
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        // The field stays locked while the dialog is open, and the dialog waits
                        // until the click event is finished.
                        tf.setEditable(false);
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                final String pe_text = tf.getText();
                                String newText = showPropertyTextEditor(tf, propertyName, pe_text);
                                if (newText != null) {
                                    if (newText.equals("null")) {
                                        newText = null;
                                    }
                                    tf.setText(newText);
                                    try {
                                        pe.setAsText(newText);
                                    } catch (final IllegalArgumentException ex) {
                                        // Unparsable text leaves the edit open, as in stopCellEditing.
                                    }
                                } else {
                                    // A null result from the dialog cancels the whole edit.
                                    cancelCellEditing();
                                }
                            }
                        });
                    } else {
                        tf.setEditable(true);
                    }
                }
            });

            // stopCellEditing reads this field even though the enclosing panel is what the table
            // shows.
            cellEditorComponent = tf;

            // Text with a line break, such as "a\nb", does not fit a one-line field, so the full
            // editor opens at once.
            if (pe_text.indexOf("\n") >= 0) {
                // Programmatically simulate clicking the checkbox so we first get the popup dialog.
                //
                cb.doClick();
            }

            return panel;
        }

        // Represent property value as generic type name.
        //
        final JTextField textField = new JTextField(new StringBuilder("<").append(pe.getClass().getName()).append(">").toString());
        textField.setEditable(false);
        cellEditorComponent = textField;
        return cellEditorComponent;
    }

    /**
     * Listeners added here receive each value the editor's change listener writes back.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        if (pcs != null) {
            pcs.removePropertyChangeListener(listener);
        }
    }

    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        if (pcs != null) {
            pcs.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    @Override
    public Object getCellEditorValue() {
        // Value of the current editor; null before any cell has been edited.
        return pe == null ? null : pe.getValue();
    }
}
