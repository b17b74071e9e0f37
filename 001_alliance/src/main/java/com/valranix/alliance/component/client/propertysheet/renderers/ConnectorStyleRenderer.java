/*
 * Shows an integer connector style (0 straight, 1 routed, 2 curved) as a label with a small icon,
 * both in table cells and in list cells such as a combo-box drop-down. Each call loads the
 * matching image through the class loader by resource path. Unknown integers, strings and other
 * values get no icon. The table path uses capitalised labels and the base renderer's colours,
 * while the list path takes colours and font from the list and uses upper-case labels.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

public class
ConnectorStyleRenderer extends DefaultTableCellRenderer implements ListCellRenderer
{
	/**
	 * Class-path resource paths of the three 16x8 images, resolved through this class's loader on
	 * every render.
	 */
	static final String	strightIconResourceName = "com/valranix/alliance/component/client/propertysheet/renderers/images/straight_connector16x8.gif";
	static final String	routedIconResourceName = "com/valranix/alliance/component/client/propertysheet/renderers/images/routed_connector16x8.gif";
	static final String	curvedIconResourceName = "com/valranix/alliance/component/client/propertysheet/renderers/images/curved_connector16x8.gif";

	@Override
	public Component
	getTableCellRendererComponent(
	final JTable	table,
	final Object	value,
	final boolean	isSelected,
	final boolean	hasFocus,
	final int	row,
	final int	column)
	{
	String	styleType = "UNKNOWN";
	Icon	styleIcon = null;

		if (value instanceof Integer) {
		final Integer	styleValue = (Integer)value;

			// A missing image makes getResource return null, and the ImageIcon constructor then
			// throws. The empty catch keeps the label already chosen and leaves the icon null.
			try {
				switch (styleValue) {
				case 0:
					styleType = "Straight";
					styleIcon = new ImageIcon(getClass().getClassLoader().getResource(strightIconResourceName));
					break;
				case 1:
					styleType = "Routed";
					styleIcon = new ImageIcon(getClass().getClassLoader().getResource(routedIconResourceName));
					break;
				case 2:
					styleType = "Curved";
					styleIcon = new ImageIcon(getClass().getClassLoader().getResource(curvedIconResourceName));
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		} else if (value instanceof String) {
			styleType = (String)value;
		}

		// The base call sets the text and selection colours but not the icon. The icon is set on
		// every call, null included, because one renderer instance paints many cells and would
		// otherwise keep the previous cell's icon.
		super.getTableCellRendererComponent(	table, styleType, isSelected, hasFocus, row, column);

		setIcon(styleIcon);

		return this;
	}

	public Component
	getListCellRendererComponent(
	final JList	list,
	final Object	value,
	final int	index,
	final boolean	isSelected,
	final boolean	cellHasFocus)
	{
		// No base list renderer is called here, so selection colours and font must be applied by
		// hand; the table renderer's own label is reused as the list cell.
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setFont(list.getFont());

	// The same decoding as the table path, but with upper-case labels, so a list shows "ROUTED"
	// where the table shows "Routed".
	String	styleType = "UNKNOWN";
	Icon	styleIcon = null;

		if (value instanceof Integer) {
		final Integer	styleValue = (Integer)value;

			try {
				switch (styleValue) {
				case 0:
					styleType = "STRAIGHT";
					styleIcon = new ImageIcon(getClass().getClassLoader().getResource(strightIconResourceName));
					break;
				case 1:
					styleType = "ROUTED";
					styleIcon = new ImageIcon(getClass().getClassLoader().getResource(routedIconResourceName));
					break;
				case 2:
					styleType = "CURVED";
					styleIcon = new ImageIcon(getClass().getClassLoader().getResource(curvedIconResourceName));
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		} else if (value instanceof String) {
			styleType = (String)value;
		}

		// Icon and text are both set on each call, so the reused label never shows the previous
		// item's state.
		setIcon(styleIcon);
		setText(styleType);

		return this;
	}
}
