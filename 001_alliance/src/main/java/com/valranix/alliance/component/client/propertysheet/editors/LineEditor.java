package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.renderers.DashedLine;
import com.valranix.alliance.component.client.propertysheet.renderers.LineRenderer;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;
import java.util.Arrays;

import javax.swing.JComboBox;

/**
 * Dash style editor for lines.
 * See LineRenderer for more info.
 */
public class LineEditor extends PropertyEditorSupport {
	/** combo box for choosing the dashes */
	transient JComboBox jcb;
	/** dash array info */
	float[] value;

	/**
	 * null value dash array
	 */
	public LineEditor() {
		this(null);
	}

	/**
	 * @param ivalue associated value
	 */
	public LineEditor(Object ivalue) {
		super();

		// The constructor accepts only a DashedLine or null; setValue also takes a bare float
		// array.
		if (ivalue == null) {
			value = null;
		} else {
			value = ((DashedLine) ivalue).getValue();
		}

		jcb = new JComboBox<DashedLine>();

		jcb.addItem(new DashedLine(new float[] { 8, 2 }));

		jcb.addItem(new DashedLine(new float[] { 4, 4 }));

		jcb.addItem(new DashedLine(new float[] { 2, 8 }));

		// The fourth choice has no dash array, the same value setValue stores for null.
		jcb.addItem(new DashedLine(null));

		jcb.setSelectedItem(value);

		jcb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Object item = e.getItem();
				int selected = e.getStateChange();
				// Only SELECTED is handled, so switching choices fires once and not again for the
				// deselected item.
				if (selected == ItemEvent.SELECTED) {
					if (item == null) {
						value = null;						
					} else if(item instanceof DashedLine) {
						value = ((DashedLine) item).getValue();
					} else {
						value = (float[]) item;
					}
					firePropertyChange();
				}
			}
		});

		jcb.setRenderer(new LineRenderer());
	}

	/**
	 * @param obj associated value
	 */
	@Override
	public void setValue(Object obj) {
		if (obj == null) {
			value = null;
		} else if(obj instanceof DashedLine) {
			value = ((DashedLine)obj).getValue();
		} else {
			value = (float[]) obj;
		}
		jcb.setSelectedItem(findItem(value));
		firePropertyChange();
	}

	/**
	 * @param dashes dash array to look up
	 * @return the combo box item with the same dash array, or null
	 */
	private DashedLine findItem(float[] dashes) {
		for (int i = 0; i < jcb.getItemCount(); i++) {
			Object item = jcb.getItemAt(i);
			if (item instanceof DashedLine && Arrays.equals(((DashedLine) item).getValue(), dashes)) {
				return (DashedLine) item;
			}
		}
		return null;
	}

	/**
	 * @return value associated value
	 */
	@Override
	public Object getValue() {
		// Returns the raw dash array rather than the DashedLine, and null for the fourth choice.
		return value;
	}

	/**
	 * @return false
	 */
	@Override
	public boolean isPaintable() {
		return false;
	}

	/**
	 * @return true
	 */
	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * @return combo box with dash style choices
	 */
	@Override
	public java.awt.Component getCustomEditor() {
		return jcb;
	}

}
