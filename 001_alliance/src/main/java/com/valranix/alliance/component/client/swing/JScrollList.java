/*
 * Wraps a JList in a scroll pane and lets the pane stand in for it: colour, font, opacity and
 * tooltip setters go to both, getters read the list, and selection and cell-size setters forward
 * to it, firing property changes for some. The viewport reports scrolls to stateChanged, which
 * republishes them as a viewPosition property through a lazily created PropertyChangeSupport. Pane
 * and list are both drop targets for this same listener, and dropped files add their names to the
 * model when it is a MutableComboBoxModel.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JScrollList extends JScrollPane implements ChangeListener, DropTargetListener {

	/**
	 * Field initializers run after the JScrollPane constructor, so overridden setters and getters
	 * that the superclass calls during construction can see jList1 as null; the null checks
	 * throughout cover that window.
	 */
	protected JList jList1 = new JList();
	/**
	 * Created on first use by setViewPosition or listener registration and used only for
	 * viewPosition events; the other events go through the inherited firePropertyChange.
	 */
	protected PropertyChangeSupport pcs;

	public JScrollList() {
		setViewportView(jList1);

// we'll simply delegate certain properties to
// the list since there is no anchor for them
		if (jList1 != null) {
			// Seeds the pane's own colours and font from the list so both agree before any setter
			// runs.
			super.setBackground(jList1.getBackground());
			super.setForeground(jList1.getForeground());
			super.setFont(jList1.getFont());
		}

		// Recorded before the change listener is added because stateChanged compares against it
		// and would fail on null.
		viewPosition = getViewport().getViewPosition();
		getViewport().addChangeListener(this);

// make sure we can drop files onto the panel
		new DropTarget(this,
				DnDConstants.ACTION_COPY_OR_MOVE,
				this,
				true);
		// A second target on the list itself is needed because drops over the list's area reach
		// the list, not the pane; true makes each target active at once.
		new DropTarget(jList1,
				DnDConstants.ACTION_COPY_OR_MOVE,
				this,
				true);
	}

	public JList getJList() {
		return jList1;
	}

	public void setModel(ListModel model) {
		if (jList1 != null)
			jList1.setModel(model);
	}

	public ListModel getModel() {
		return (jList1 != null) ? jList1.getModel() : null;
	}

	public void setSelectedIndices(int s[]) {
		if (jList1 != null)
			jList1.setSelectedIndices(s);
	}

	public int[] setSelectedIndices() {
		return (jList1 != null) ? jList1.getSelectedIndices() : null;
	}

	public void setBackground(Color color) {
		super.setBackground(color);

		if (jList1 != null)
			jList1.setBackground(color);
	}

	public Color getBackground() {
		return (jList1 != null) ? jList1.getBackground() : super.getBackground();
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		if (jList1 != null)
			jList1.setForeground(color);
	}

	public Color getForeground() {
		return (jList1 != null) ? jList1.getForeground() : super.getForeground();
	}

	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		getViewport().setOpaque(isOpaque);
		if (jList1 != null)
			jList1.setOpaque(isOpaque);
	}

	public boolean isOpaque() {
		return (jList1 != null) ? jList1.isOpaque() : super.isOpaque();
	}

	public void setToolTipText(String toolTipText) {
		super.setToolTipText(toolTipText);
		if (jList1 != null)
			jList1.setToolTipText(toolTipText);
	}

	public String getToolTipText() {
		return (jList1 != null) ? jList1.getToolTipText() : super.getToolTipText();
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (jList1 != null)
			jList1.setFont(font);
	}

	public Font getFont() {
		return (jList1 != null) ? jList1.getFont() : super.getFont();
	}

	public void setSelectionMode(int mode) {
		if (jList1 != null) {
			// Old value is read before the change so the event carries it; the int form of
			// firePropertyChange sends nothing when old and new are equal.
			int old = this.getSelectionMode();
			jList1.setSelectionMode(mode);
			firePropertyChange("selectionMode", old, mode);
		}
	}

	public int getSelectionMode() {
		return (jList1 != null) ? jList1.getSelectionMode() : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	public void setSelectedIndex(int index) {
		if (jList1 != null) {
			int old = getSelectedIndex();
			jList1.setSelectedIndex(index);
			firePropertyChange("selectedIndex", old, index);
		}
	}

	public int getSelectedIndex() {
		return (jList1 != null) ? jList1.getSelectedIndex() : -1;
	}

	public void setVisibleRowCount(int visibleRowCount) {
		if (jList1 != null) {
			jList1.setVisibleRowCount(visibleRowCount);
		}
	}

	public Object[] getSelectedValues() {
		return (jList1 != null) ? jList1.getSelectedValues() : new Object[0];
	}

	public int getFixedCellWidth() {
		return (jList1 != null) ? jList1.getFixedCellWidth() : -1;
	}

	public void setFixedCellWidth(int width) {
		if (jList1 != null) {
			int old = jList1.getFixedCellWidth();
			jList1.setFixedCellWidth(width);
			firePropertyChange("fixedCellWidth", old, width);
		}
	}

	public int getFixedCellHeight() {
		return (jList1 != null) ? jList1.getFixedCellHeight() : -1;
	}

	public void setFixedCellHeight(int height) {
		if (jList1 != null) {
			int old = jList1.getFixedCellHeight();
			jList1.setFixedCellHeight(height);
			firePropertyChange("fixedCellHeight", old, height);
		}
	}

	Point viewPosition;

	public void setViewPosition(Point p) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);

		// Fired before the viewport moves, with the last recorded point as old value: a move from
		// (0,0) to (0,40) gives old (0,0), new (0,40), and an equal point sends nothing.
		pcs.firePropertyChange("viewPosition", viewPosition, p);
		getViewport().setViewPosition(p);
		viewPosition = p;
	}

	public Point getViewPosition() {
		return getViewport().getViewPosition();
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(pcl);
		// Registered in both places so the listener gets viewPosition events from pcs and
		// selectionMode, selectedIndex and cell-size events from the inherited support.
		super.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.removePropertyChangeListener(pcl);
		super.removePropertyChangeListener(pcl);
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == getViewport()) {
			Point currPosition = getViewPosition();
			// Scrollbar and other scrolls change the viewport without going through
			// setViewPosition; this copies the new point into viewPosition and fires, while change
			// events that leave the position alone fire nothing.
			if (!viewPosition.equals(currPosition))
				setViewPosition(currPosition);
		}
	}

    /*
    * Drop Target
    */

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// Only file lists are accepted, with whatever action the user chose; any other flavor is
		// refused.
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			dtde.acceptDrag(dtde.getDropAction());
		else
			dtde.rejectDrag();
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		dragEnter(dtde);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// The drop is accepted before reading, since the transfer data may only be read from an
		// accepted drop; failures below still end it with dropComplete(false).
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		Object data = null;

		try {
			data = dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			// A null or non-List payload or a model that cannot take names, like any exception from
			// the transfer, ends the drop as failed with the model untouched.
			if (data == null)
				throw new NullPointerException();
			else if (!(data instanceof java.util.List) || !(getModel() instanceof MutableComboBoxModel))
				throw new UnsupportedOperationException();
		} catch (Throwable t) {
			dtde.getDropTargetContext().dropComplete(false);
			return;
		}

		java.util.List list = (java.util.List) data;
		MutableComboBoxModel model = (MutableComboBoxModel) getModel();
		// Only File entries count and only their names go in, without path, so /tmp/a.txt and
		// /tmp/b add "a.txt" and "b"; duplicates are appended again, and an empty list adds
		// nothing but still succeeds.
		for (int i = 0; i < list.size(); i++) {
		    Object o = list.get(i);
		    if (!(o instanceof File)) continue;
		    File afile = (File)o;
		    model.addElement(afile.getName());
		}


		dtde.getDropTargetContext().dropComplete(true);
	}
}
