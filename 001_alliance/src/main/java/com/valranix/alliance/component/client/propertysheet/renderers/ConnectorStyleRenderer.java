package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows connector style codes 0 to 2 as a name plus an icon, both in table cells and in list
 * cells.
 */
public class
ConnectorStyleRenderer extends DefaultTableCellRenderer implements ListCellRenderer
{
	/**
	 * Classpath resource paths, resolved through this class's class loader.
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
	String	policyType = "UNKNOWN";
	Icon	policyIcon = null;

		if (value instanceof Integer) {
		final Integer	policyValue = (Integer)value;

			// If loading an icon throws, the exception is dropped, the name already set is kept
			// and the icon stays null.
			try {
				switch (policyValue) {
				case 0:
					policyType = "Straight";
					policyIcon = new ImageIcon(getClass().getClassLoader().getResource(strightIconResourceName));
					break;
				case 1:
					policyType = "Routed";
					policyIcon = new ImageIcon(getClass().getClassLoader().getResource(routedIconResourceName));
					break;
				case 2:
					policyType = "Curved";
					policyIcon = new ImageIcon(getClass().getClassLoader().getResource(curvedIconResourceName));
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		} else if (value instanceof String) {
			policyType = (String)value;
		}

		// The icon is set after the superclass call, so a null icon clears any icon left on this
		// reused component by the previous cell.
		super.getTableCellRendererComponent(	table, policyType, isSelected, hasFocus, row, column);

		setIcon(policyIcon);

		return this;
	}

	/**
	 * This list version uses upper-case names, while the table version shows "Straight", "Routed"
	 * and "Curved".
	 */
	public Component
	getListCellRendererComponent(
	final JList	list,
	final Object	value,
	final int	index,
	final boolean	isSelected,
	final boolean	cellHasFocus)
	{
		// The component is reused, so colours and font are taken from the list on every call.
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setFont(list.getFont());

	String	policyType = "UNKNOWN";
	Icon	policyIcon = null;

		if (value instanceof Integer) {
		final Integer	policyValue = (Integer)value;

			try {
				switch (policyValue) {
				case 0:
					policyType = "STRAIGHT";
					policyIcon = new ImageIcon(getClass().getClassLoader().getResource(strightIconResourceName));
					break;
				case 1:
					policyType = "ROUTED";
					policyIcon = new ImageIcon(getClass().getClassLoader().getResource(routedIconResourceName));
					break;
				case 2:
					policyType = "CURVED";
					policyIcon = new ImageIcon(getClass().getClassLoader().getResource(curvedIconResourceName));
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		} else if (value instanceof String) {
			policyType = (String)value;
		}

		// Both are set on every call so no name or icon carries over from the previous item.
		setIcon(policyIcon);
		setText(policyType);

		return this;
	}
}
