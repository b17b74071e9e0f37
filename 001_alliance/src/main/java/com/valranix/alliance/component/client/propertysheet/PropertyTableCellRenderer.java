/*
 * Renders the value cells of a property sheet table, asking the TypeManager for a renderer suited
 * to each row's property type and otherwise using the default label rendering. Each row's
 * descriptor is found by its position in the descriptor collection, as in the cell editor. A
 * declared Object type is narrowed to the value's runtime class or a proxy's first interface. A
 * new renderer instance is created from the ClassID for every cell painted.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PropertyTableCellRenderer
    extends DefaultTableCellRenderer
    implements TableCellRenderer {

    protected final transient PropertySheetObject propertySheetObject;
    protected final transient TypeManager tm;
    protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    public PropertyTableCellRenderer(final PropertySheetObject propertySheetObject) {
        this.propertySheetObject = propertySheetObject;
        tm = propertySheetObject.getTypeManager();
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Component renderingComponent = null;
        // Rows with no descriptor are looked up as type Object with a null name.
        String propertyTypeName = Object.class.getName();
        String propertyName = null;

        int i = 0;
        AlliancePropertyDescriptor apd = null;
        search :
        if (propertySheetObject != null) {
            final Collection<AlliancePropertyDescriptor> apds = propertySheetObject.getAlliancePropertyDescriptors();
            final Iterator<AlliancePropertyDescriptor> itr = apds.iterator();
            while (itr.hasNext()) {
                final AlliancePropertyDescriptor theAPD = itr.next();
                if (i++ == row) {
                    apd = theAPD;
                    break search;
                }
            }
        }
        if (apd != null) {
            propertyTypeName = apd.getClassName();
            propertyName = apd.getName();
            if (propertyTypeName.equals(Object.class.getName())) {
                final Object propertyValue = apd.getValue();
                if (propertyValue instanceof Proxy) {
                    propertyTypeName = propertyValue.getClass().getInterfaces()[0].getName();
                } else if (propertyValue != null) {
                    propertyTypeName = propertyValue.getClass().getName();
                }
            }
        }

        if (tm != null) {
            ClassID componentClassID = null;
            try {
                // First asks for a renderer specific to this property name, then for the type's
                // general renderer under an empty name.
                componentClassID = tm.getBestPropertyRendererClassID(propertyTypeName, propertyName);
                if (componentClassID == null) {
                    componentClassID = tm.getBestPropertyRendererClassID(propertyTypeName, "");
                }
            } catch (final RemoteException ex) {
                MessageHandler.error(ex);
            }

            if (componentClassID != null) {
                try {
                    final TableCellRenderer renderer = (TableCellRenderer) componentClassID.instantiate();
                    renderingComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                } catch (IOException | ClassNotFoundException | ClassCastException ignore) {
                }
            }
        }
        if (renderingComponent == null) {
            // A null value is drawn as the text "(null)".
            if (value == null) {
                value = "(null)";
            }
            renderingComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return renderingComponent;
    }
}
