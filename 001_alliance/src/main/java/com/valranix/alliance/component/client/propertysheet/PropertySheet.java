package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The floating property sheet window of the client, showing the properties of one component
 * adapter at a time (PropertySheetManager keeps the single instance), and the static helpers that
 * set up any JPropertyTable for a PropertySheetObject.
 */
public class PropertySheet extends JPanel {
    protected final JPropertyTable propertyTable = new JPropertyTable();
    protected final JFrame frame = new JFrame("Properties");

    PropertySheet() {
        super(new BorderLayout());
        add(new JScrollPane(propertyTable), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(this, BorderLayout.CENTER);
        frame.setSize(320, 420);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                PropertySheetManager.propertySheetClosed(PropertySheet.this);
            }
        });
    }

    public Frame getPropertySheetFrame() {
        return frame;
    }

    /**
     * Shows the properties of the adapter's component; edits go to the adapter, which applies
     * them to the component, its view and its model. A null adapter shows an empty sheet.
     */
    void setComponentAdapter(ComponentAdapterImpl ca) {
        // A pending edit still belongs to the object shown so far.
        if (propertyTable.isEditing()) {
            propertyTable.getCellEditor().stopCellEditing();
        }
        setPropertyTable(propertyTable, new ComponentAdapterPropertySheetObject(ca), ca);
        frame.setTitle(ca == null ? "Properties" : "Properties - " + ca.getAccessorComponent().getClass().getName());
    }

    /**
     * Opens the window near the view point (viewX, viewY) of the adapter's canvas, or where it
     * was if the canvas is not showing.
     */
    void showAt(ComponentAdapterImpl ca, int viewX, int viewY) {
        Component canvas = (ca == null || ca.getComponent() == null) ? null : ca.getComponent().getManager().getCanvas();
        if (canvas != null && canvas.isShowing()) {
            Point p = new Point(viewX, viewY);
            SwingUtilities.convertPointToScreen(p, canvas);
            frame.setLocation(p);
        }
        frame.setVisible(true);
        frame.toFront();
    }

    /**
     * Sets the table up for the object: rows from its descriptors, the value column rendered and
     * edited by the type manager's choices. Each committed edit is passed to the listener (may be
     * null) as a PropertyChangeEvent named after the property, from the cell editor.
     */
    public static void setPropertyTable(JPropertyTable table, PropertySheetObject propertySheetObject, PropertyChangeListener listener) {
        PropertyTableCellEditor editor = new PropertyTableCellEditor(propertySheetObject);
        if (listener != null) {
            editor.addPropertyChangeListener(listener);
        }
        setPropertyTable(table, new PropertyTableModel(propertySheetObject),
                new TableCellRenderer[] {null, new PropertyTableCellRenderer(propertySheetObject)},
                new TableCellEditor[] {null, editor});
    }

    /**
     * Installs the model, then per column the renderer and editor given (null keeps the table's
     * default for that column).
     */
    public static void setPropertyTable(JPropertyTable table, PropertyTableModel model, TableCellRenderer[] renderers, TableCellEditor[] editors) {
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        table.setModel(model);
        TableColumnModel columns = table.getColumnModel();
        for (int c = 0; c < columns.getColumnCount(); c++) {
            if (renderers != null && c < renderers.length && renderers[c] != null) {
                columns.getColumn(c).setCellRenderer(renderers[c]);
            }
            if (editors != null && c < editors.length && editors[c] != null) {
                columns.getColumn(c).setCellEditor(editors[c]);
            }
        }
    }
}
