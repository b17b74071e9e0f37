package com.valranix.alliance.component.client.propertysheet;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The name/value table of a property sheet. Its model is always a PropertyTableModel: an empty one
 * until PropertySheet.setPropertyTable installs the model, renderers and editors of an object.
 */
public class JPropertyTable extends JTable {
    public JPropertyTable() {
        super();
    }

    @Override
    protected TableModel createDefaultDataModel() {
        return new PropertyTableModel(null);
    }

    @Override
    public PropertyTableModel getModel() {
        return (PropertyTableModel) super.getModel();
    }
}
