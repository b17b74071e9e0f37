/*
 * The constructor wires everything together: it installs the check-box renderer, listens for
 * clicks, binds space to a toggle action, and listens to its own check model. Clicks and key
 * presses both go through toggle, which flips one index in the check model. The renderer reads
 * that model for each row, and each change repaints the list.
 */
package com.valranix.alliance.component.client.propertysheet.renderers.event;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Turns a JList into a check-box list: each row shows a check box, a click on a row or the space
 * bar toggles the rows selected in the list. The checked rows are kept apart from the list's own
 * selection, in getSelectionModel(), by row index.
 */
public class CheckListManager extends MouseAdapter implements ListSelectionListener {
    /**
     * This is separate from list.getSelectionModel(): the list's selection marks the highlighted
     * rows, this model marks the checked ones, and the two change independently.
     */
    protected final ListSelectionModel selectionModel = new DefaultListSelectionModel();
    protected final JList list;

    public CheckListManager(JList list) {
        this.list = list;
        list.setCellRenderer(new CheckListCellRenderer());
        list.addMouseListener(this);
        // Space toggles every highlighted row. For example, with rows 1 and 3 highlighted and only
        // 3 checked, one press leaves 1 checked and 3 unchecked.
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheck");
        list.getActionMap().put("toggleCheck", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                int[] rows = CheckListManager.this.list.getSelectedIndices();
                for (int i = 0; i < rows.length; i++) {
                    toggle(rows[i]);
                }
            }
        });
        // Any change to the checks, from a click, the space bar or a caller of getSelectionModel,
        // repaints the whole list so the boxes follow.
        selectionModel.addListSelectionListener(this);
    }

    public ListSelectionModel getSelectionModel() {
        return selectionModel;
    }

    protected void toggle(int index) {
        if (index < 0) {
            return;
        }
        if (selectionModel.isSelectedIndex(index)) {
            selectionModel.removeSelectionInterval(index, index);
        } else {
            selectionModel.addSelectionInterval(index, index);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        int index = list.locationToIndex(evt.getPoint());
        // Clicks below the last row are not on any row.
        if (index >= 0 && list.getCellBounds(index, index).contains(evt.getPoint())) {
            toggle(index);
        }
    }

    public void valueChanged(ListSelectionEvent evt) {
        list.repaint();
    }

    /**
     * One check box is reused to paint every row. It takes its text from String.valueOf, its tick
     * from the check model and its colours from the list's highlight.
     */
    protected class CheckListCellRenderer extends JCheckBox implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setText(String.valueOf(value));
            setSelected(selectionModel.isSelectedIndex(index));
            setComponentOrientation(list.getComponentOrientation());
            setFont(list.getFont());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setEnabled(list.isEnabled());
            setBorder(UIManager.getBorder(cellHasFocus ? "List.focusCellHighlightBorder" : "List.cellNoFocusBorder"));
            setBorderPainted(true);
            return this;
        }
    }
}
