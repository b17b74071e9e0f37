/*
 * Checks that CheckListManager keeps its own selection model of checked rows for a JList. A click
 * toggles the clicked row's check, while the list's own selection stays empty at index -1.
 */
package com.valranix.alliance.component.client.propertysheet.renderers.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import javax.swing.JList;
import org.junit.Test;

public class CheckListManagerTest {
    @Test
    public void clickingARowTogglesItsCheckApartFromTheListSelection() {
        JList list = new JList(new String[] {"Database", "Process"});
        CheckListManager checks = new CheckListManager(list);
        // The list needs a size before getCellBounds returns row geometry. The click lands 2
        // pixels inside row 1.
        list.setSize(200, 100);
        Rectangle row = list.getCellBounds(1, 1);
        MouseEvent click = new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 2, row.y + 2, 1, false);

        list.dispatchEvent(click);
        assertTrue(checks.getSelectionModel().isSelectedIndex(1));
        assertFalse(checks.getSelectionModel().isSelectedIndex(0));
        assertEquals(-1, list.getSelectedIndex());

        // The same click on row 1 a second time clears its check.
        list.dispatchEvent(click);
        assertFalse(checks.getSelectionModel().isSelectedIndex(1));
    }
}
