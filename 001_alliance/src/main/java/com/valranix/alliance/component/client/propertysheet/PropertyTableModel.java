/*
 * Table model with a name column and a value column, built by copying each descriptor's name and
 * value into an array snapshot. propertySheetObjectChanged rebuilds the snapshot and must be
 * called for later descriptor changes to appear. setValueAt writes only into the snapshot. Only
 * the value column is editable.
 */
package com.valranix.alliance.component.client.propertysheet;

import java.util.Collection;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel
    extends AbstractTableModel {
    private final String[] headers = {"Property Name", "Property Value"};
    /**
     * Column classes tell JTable which default renderer and editor to use when none is set for a
     * column.
     */
    private final Class[] columnClasses = {String.class, Collection.class};
    private final PropertySheetObject propertySheetObject;
    private Object[][] data;

    public PropertyTableModel(final PropertySheetObject propertySheetObject) {
        this.propertySheetObject = propertySheetObject;
        propertySheetObjectChanged();
    }

    public void propertySheetObjectChanged() {
        Collection<AlliancePropertyDescriptor> propertyAPDs;
        if (propertySheetObject == null) {
            // A null sheet object gives a table with zero rows.
            propertyAPDs = Collections.emptySet();
        } else {
            propertyAPDs = propertySheetObject.getAlliancePropertyDescriptors();
        }
        // Row order follows the collection's iteration order, which the cell editor and renderer
        // match by position.
        data = new Object[propertyAPDs.size()][2];
        int count = 0;
        for (final AlliancePropertyDescriptor apd : propertyAPDs) {
            data[count][0] = apd.getName();
            data[count][1] = apd.getValue();
            count++;
        }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(final int c) {
        return headers[c];
    }

    @Override
    public Class getColumnClass(final int c) {
        return columnClasses[c];
    }

    @Override
    public boolean isCellEditable(final int r, final int c) {
        // Only column 1, the value, is editable.
        if (c > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValueAt(final int r, final int c) {
        return data[r][c];
    }

    @Override
    public void setValueAt(final Object value, final int r, final int c) {
        data[r][c] = value;
        fireTableCellUpdated(r, c);
    }
}
