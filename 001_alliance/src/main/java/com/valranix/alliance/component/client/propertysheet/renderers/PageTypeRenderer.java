/*
 * Maps the class name of a page's stationery to a short label (Blank, Ruled, Legal, Graph or
 * Steno) for a property-sheet cell. The table is built once in the constructor and keyed by binary
 * class names, where '$' marks a nested class. The value is matched by its string form, and
 * anything unmatched shows UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PageTypeRenderer extends DefaultTableCellRenderer {
	
	/**
	 * A fixed serialVersionUID keeps the serialized form's identifier stable across recompiles of
	 * this class.
	 */
	static final long serialVersionUID = 5271687898233426796L;
	
	/**
	 * Keys are nested class names in the form Class.getName returns, such as Outer$Inner, and
	 * values are the labels shown.
	 */
	Map pageTypes;
	
	public PageTypeRenderer() {
		super();
		pageTypes = new TreeMap();	
		pageTypes.put("com.valranix.alliance.component.adapter.PageAdapterImpl$BlankPaperStationery", "Blank");
		pageTypes.put("com.valranix.alliance.component.adapter.PageAdapterImpl$RuledPaperStationery", "Ruled");
		pageTypes.put("com.valranix.alliance.component.adapter.PageAdapterImpl$LegalPaperStationery", "Legal");
		pageTypes.put("com.valranix.alliance.component.adapter.PageAdapterImpl$GraphPaperStationery", "Graph");
		pageTypes.put("com.valranix.alliance.component.adapter.PageAdapterImpl$StenoPaperStationery", "Steno");
	}
	/**
	 * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		// A null value becomes "null", which is not a listed class and so shows UNKNOWN.
		String valueString = String.valueOf(value);
		String pageType;
		
		// Matching is exact and case-sensitive, so the value's string form must equal one of the
		// keys character for character.
		if(pageTypes.containsKey(valueString)) {
			pageType = (String) pageTypes.get(valueString);
		}
		else {
			pageType = "UNKNOWN";
		}	
		
		return super.getTableCellRendererComponent(table, pageType , isSelected, hasFocus, row, column);
	}
		
}
