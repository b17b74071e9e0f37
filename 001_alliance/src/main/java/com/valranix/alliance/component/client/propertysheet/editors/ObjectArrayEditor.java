/*
 * Edits an Object array by showing each element as a row of a nested property table, with each row
 * named by its index. Each row gets a descriptor that carries the array's element class name. The
 * editor passes itself to PropertySheet.setPropertyTable and, as a PropertyChangeListener, expects
 * events whose property name is an element index. It writes the new value into the array in place
 * and fires its own change. setWorkspace and setPropertyObject may each be called only once.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.client.propertysheet.FixedAPDMapValuesCollection;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObjectImpl;
import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JScrollPane;

public class ObjectArrayEditor extends PropertyEditorSupport implements WorkspacePropertyEditor, PropertyChangeListener {

    private Workspace workspace = null;
    private Object propObject = null;

    /**
     * setValue keeps the given array itself, so propertyChange writes into the caller's array.
     */
    private Object[] objectArray;
    /**
     * The element class name, such as "java.lang.String" for a String[]. It is passed to every row
     * descriptor.
     */
    private String componentType;

    public void setPropertyObject(Object propObject)
            throws IllegalArgumentException {
        if (this.propObject != null) {
            throw new IllegalArgumentException(
                    "Property object already set.");
        }
        this.propObject = propObject;
    }

    public void setWorkspace(Workspace workspace)
            throws IllegalArgumentException {
        if (this.workspace != null) {
            throw new IllegalArgumentException("Workspace already set.");
        }
        this.workspace = workspace;
    }

    /**
     * The text is built from a list view of the array. {1, "a"} gives "[1, a]", and no array gives
     * "null".
     */
    public String getAsText() {
        return ("" + (objectArray == null ? null : Arrays.asList(objectArray)));
    }

    public String[] getTags() {
        return null;
    }

    /**
     * The table is built once, from the array current at the first call. When no array is set, the
     * loop throws and the exception is reported, so the pane is returned without a bound table.
     */
    public Component getCustomEditor() {
        if (jScrollPane1 == null) {
            try {
                JPropertyTable jTable1 = new JPropertyTable();
                jScrollPane1 = new JScrollPane();
                jScrollPane1.getViewport().add(jTable1, null);

                // The TreeMap sorts names by their numeric index. With 11 elements the order is
                // 0, 1, 2, ..., 10.
                Map propertyName2APDMap = new TreeMap(new Comparator() {
                    public int compare(Object a, Object b) {
                        return Integer.valueOf((String) a).compareTo(Integer.valueOf((String) b));
                    }
                });
                // Rows are named "0", "1", … up to length minus one. These names are the indices
                // that propertyChange later parses.
                Map map = new HashMap();
                for (int i = 0; i < objectArray.length; i++) {
                    String propertyName = String.valueOf(i);
                    AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(propertyName, componentType, objectArray[i]);
                    map.put(propertyName, apd);
                }
                propertyName2APDMap.putAll(map);
                Collection propertyAPDs = new FixedAPDMapValuesCollection(propertyName2APDMap);
                TypeManager tm = null;
                // The type manager is fetched by name. A RemoteException is ignored, and the table
                // is then built with a null type manager.
                try {
                    tm = (TypeManager) workspace.getManager("TypeManager");
                } catch (RemoteException e) {

                }
                PropertySheetObject propertySheetObject =
                        new PropertySheetObjectImpl(propertyAPDs, tm);
                PropertySheet.setPropertyTable(jTable1, propertySheetObject, this);
            } catch (Exception ex) {
                MessageHandler.error(ex);
            }
        }
        return jScrollPane1;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Unlike PropertyEditorSupport.setValue, this fires no change event. A non-null value that is
     * not an Object[] is ignored and leaves both fields unchanged.
     */
    public void setValue(Object obj) {
        if (obj == null) {
            objectArray = null;
            componentType = null;
        } else if (obj instanceof Object[]) {
            objectArray = (Object[]) obj;
            componentType = obj.getClass().getComponentType().getName();
        }
    }

    /**
     * Array values cannot be entered as text, so every call throws.
     */
    public void setAsText(String s)
            throws IllegalArgumentException {
        throw new IllegalArgumentException(s);
    }

    public String getJavaInitializationString() {
        return "java.awt.Object";
    }

    public Object getValue() {
        return objectArray;
    }

    /**
     * The property name must be a decimal index. For example, "3" replaces objectArray[3]. A
     * non-numeric name throws NumberFormatException.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        int index = Integer.parseInt(evt.getPropertyName());
        objectArray[index] = evt.getNewValue();
        firePropertyChange();
    }

    private JScrollPane jScrollPane1;
}
