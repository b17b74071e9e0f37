/*
 * Drives the property sheet through JPropertyTable. PropertySheet.setPropertyTable fills the table
 * from a BeanPropertySheetObject, with property names in column 0 and values in column 1, and a
 * committed edit in column 1 is written back to the bean. Further tests cover the vector editor's
 * nested table and PropertySheetManager's single frame.
 */
package com.valranix.alliance.component.client.propertysheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.valranix.alliance.component.client.propertysheet.editors.GF2DVectorEditor;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import org.junit.Test;

/** The property sheet edits a bean through its table; the client keeps one sheet window. */
public class PropertySheetTest {
    @Test
    public void editingAValueInTheTableChangesTheBean() {
        GFLineEndProperties lineEnd = new GFLineEndProperties(null);
        JPropertyTable table = new JPropertyTable();
        PropertySheet.setPropertyTable(table, new BeanPropertySheetObject(lineEnd), lineEnd);
        // The loop scans column 0 for the name and has no upper bound, so the property must be
        // listed.
        int row = 0;
        while (!"lineWidth".equals(table.getValueAt(row, 0))) {
            row++;
        }

        assertTrue(table.editCellAt(row, 1));
        // The cell editor is a JPanel whose first child is the text field. postActionEvent acts
        // like pressing Enter, which commits the edit.
        JTextField field = (JTextField) ((JPanel) table.getEditorComponent()).getComponent(0);
        field.setText("2.5");
        field.postActionEvent();

        // The commit parsed "2.5" into the bean's float, ended editing, and the table now shows a
        // Float 2.5.
        assertEquals(2.5f, lineEnd.getLineWidth(), 0f);
        assertFalse(table.isEditing());
        assertEquals(2.5f, table.getValueAt(row, 1));
    }

    @Test
    public void publicFieldsOfABeanAreListed() {
        java.awt.Insets insets = new java.awt.Insets(1, 2, 3, 4);
        JPropertyTable table = new JPropertyTable();
        // java.awt.Insets exposes public fields such as top, and no getters, so this passes only
        // if fields are listed; top holds 1 as an Integer.
        PropertySheet.setPropertyTable(table, new BeanPropertySheetObject(insets), null);

        assertEquals(1, table.getValueAt(row(table, "top"), 1));
    }

    @Test
    public void textThatIsNoNumberIsRejectedAndTheEditStaysOpen() {
        GFLineEndProperties lineEnd = new GFLineEndProperties(null);
        float before = lineEnd.getLineWidth();
        JPropertyTable table = new JPropertyTable();
        PropertySheet.setPropertyTable(table, new BeanPropertySheetObject(lineEnd), lineEnd);
        int row = row(table, "lineWidth");

        assertTrue(table.editCellAt(row, 1));
        JTextField field = (JTextField) ((JPanel) table.getEditorComponent()).getComponent(0);
        field.setText("abc");

        // Text that is not a number makes stopCellEditing return false, which keeps the editor
        // open and leaves the bean's width as it was.
        assertFalse(table.getCellEditor().stopCellEditing());
        assertTrue(table.isEditing());
        assertEquals(before, lineEnd.getLineWidth(), 0f);
    }

    @Test
    public void aPointChangedInTheVectorEditorsTableChangesItsValue() {
        GF2DVectorEditor editor = new GF2DVectorEditor();
        editor.setValue(new GF2DVector(new GF2DPoint(0, 0), new GF2DPoint(1, 1)));
        Object[] changed = new Object[1];
        editor.addPropertyChangeListener(e -> changed[0] = editor.getValue());
        // The custom editor is a JScrollPane whose view is the nested JPropertyTable listing the
        // vector's points.
        JPropertyTable table = (JPropertyTable) ((JScrollPane) editor.getCustomEditor()).getViewport().getView();
        // as the table's cell editor tells of a committed edit of p2
        ((PropertyTableCellEditor) table.getColumnModel().getColumn(1).getCellEditor()).firePropertyChange("p2", null, new GF2DPoint(5, 6));

        // The property change from the table's cell editor has to reach the vector editor, which
        // then holds a vector whose p2 is (5,6).
        assertEquals(new GF2DPoint(5, 6), ((GF2DVector) changed[0]).p2);
    }

    /**
     * Returns the row whose column-0 name matches; it has no upper bound, so the name must be
     * listed.
     */
    private static int row(JPropertyTable table, String name) {
        int row = 0;
        while (!name.equals(table.getValueAt(row, 0))) {
            row++;
        }
        return row;
    }

    /** Needs a display (CI runs the tests under Xvfb). */
    @Test
    public void oneSheetWindowIsReusedUntilTheUserClosesIt() throws Exception {
        // The test is skipped when headless, because the sheet opens a real Frame.
        assumeFalse(GraphicsEnvironment.isHeadless());
        PropertySheet sheet = PropertySheetManager.getPropertySheet(null, 0, 0);
        Frame frame = sheet.getPropertySheetFrame();
        assertTrue(frame.isShowing());
        assertSame(sheet, PropertySheetManager.getPropertySheet(null, 0, 0));

        // The close event is dispatched on the event thread. The empty invokeAndWait then waits
        // until events queued while handling the close have run, and only after that is the
        // manager checked.
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        EventQueue.invokeAndWait(() -> { });
        assertFalse(PropertySheetManager.hasPropertySheet());
    }
}
