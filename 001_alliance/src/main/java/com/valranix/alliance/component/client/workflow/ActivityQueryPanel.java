/*
 * Builds a Swing panel that collects query filters and shows the matching rows in a sortable
 * table. The constructor runs jbInit to lay out the components and register combo listeners, then
 * myInit to fill the combo models from the "lm" LanguageManager in the property map and set up the
 * table. Combo selections are written into queryInputMap as they change, and getQueryInputMap adds
 * the text field just before returning the map. Rows handed to setData are kept in data, sorted by
 * sortIndex and descendingSort, and re-sorted when a header is clicked.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.service.language.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class ActivityQueryPanel extends JPanel {
	
	/**
	 * Filter values keyed "loader", "container", "source", "loaded", "updated" and
	 * "resourceExpression"; the combo handlers and getQueryInputMap share this one instance.
	 */
	Map<String,Object> queryInputMap = new HashMap<String,Object>();
	Map propertyMap = null;

	/**
	 * Rows currently shown, kept so a header click can re-sort them; stays null until setData is
	 * called.
	 */
	String[][] data = null;
	
	boolean descendingSort = true;
	/**
	 * Column the rows are ordered by; it starts at 5, the "Class Name" column, and the header
	 * listener changes it.
	 */
	int sortIndex = 5;

	// Compares table rows (String arrays) by a single column
	class ArrayComparator implements Comparator
	{
		int sortField = 5;
		boolean descendingSort = true;

		public ArrayComparator(){}
		
		public ArrayComparator(int sortField, boolean descendingSort){
			this.sortField = sortField;
			this.descendingSort = descendingSort;
		}
		public int compare(Object o1, Object o2) {

			String[] a1 = (String[])o1;
			String[] a2 = (String[])o2;
			
			int cval = a1[sortField].compareTo(a2[sortField]);
			
			// For cells "a" and "b" compareTo is negative, so with the flag true "a" sorts first,
			// and with it false the sign flips and "b" sorts first.
			return (descendingSort?1:-1) * cval;	
		}
		
	}

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel queryPanel = new JPanel();
	JPanel resultsPanel = new JPanel();
	JComboBox updatedComboBox = new JComboBox();
	JComboBox loadedComboBox = new JComboBox();
	JComboBox sourceComboBox = new JComboBox();
	JComboBox containerComboBox = new JComboBox();
	JComboBox loaderComboBox = new JComboBox();
	JLabel classNameLabel = new JLabel();
	JLabel updatedLabel = new JLabel();
	JLabel loadedLabel = new JLabel();
	JLabel sourceLabel = new JLabel();
	JLabel containerLabel = new JLabel();
	JLabel loaderLabel = new JLabel();
	JTextField resourceExpressionField = new JTextField();
	JLabel workspaceValueLabel = new JLabel();
	JLabel workspaceLabel = new JLabel();
	JLabel serverValueLabel = new JLabel();
	JLabel serverLabel = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable activityTable = new JTable();
	TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	Border border1;
	Border border2;
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	DefaultComboBoxModel loaderModel = new DefaultComboBoxModel();
	DefaultComboBoxModel containerModel = new DefaultComboBoxModel();
	DefaultComboBoxModel sourceModel = new DefaultComboBoxModel();
	DefaultComboBoxModel loadedModel = new DefaultComboBoxModel();
	DefaultComboBoxModel updatedModel = new DefaultComboBoxModel();
	DefaultTableModel tableModel = new DefaultTableModel();
	String[] columnNames = { "Loader", "Container", "S", "L", "U", "Class Name" };
	
	
	/**
	 * Any exception from either init step is caught and printed, so the panel is still
	 * constructed, though myInit may have stopped before filling the combos and table.
	 */
	public ActivityQueryPanel(Map propertyMap) {
		try {
			this.propertyMap = propertyMap;
			jbInit();
			myInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lays out the query panel as two rows, with labels in row 0 and the matching inputs in row 1
	 * across grid columns 0 to 5, and the results panel as a server and workspace header row above
	 * the table.
	 */
	void jbInit() throws Exception {
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(165, 163, 151)), "Query");
		titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(165, 163, 151)), "Results");
		border1 = BorderFactory.createCompoundBorder(titledBorder1, BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		border2 = BorderFactory.createCompoundBorder(titledBorder2, BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		this.setLayout(borderLayout1);
		classNameLabel.setText("Class Name");
		updatedLabel.setText("Updated?");
		loadedLabel.setText("Loaded?");
		sourceLabel.setText("Source?");
		containerLabel.setToolTipText("");
		containerLabel.setText("Container");
		loaderLabel.setText("Loader");
		resourceExpressionField.setText(".*");
		workspaceValueLabel.setText("???");
		workspaceLabel.setText("Workspace:");
		serverValueLabel.setText("???");
		serverLabel.setText("Server:");
		queryPanel.setBorder(border1);
		queryPanel.setLayout(gridBagLayout1);
		resultsPanel.setBorder(border2);
		resultsPanel.setLayout(gridBagLayout2);
		// Listeners are added here, before myInit selects initial items, so the initial selections
		// also reach queryInputMap.
		loaderComboBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				loaderComboBox_actionPerformed(e);
			}
		});
		containerComboBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				containerComboBox_actionPerformed(e);
			}
		});
		sourceComboBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				sourceComboBox_actionPerformed(e);
			}
		});
		loadedComboBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				loadedComboBox_actionPerformed(e);
			}
		});
		updatedComboBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updatedComboBox_actionPerformed(e);
			}
		});
		this.add(queryPanel, BorderLayout.NORTH);
		this.add(resultsPanel, BorderLayout.CENTER);
		queryPanel.add(loaderLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
						5, 5, 5, 5), 0, 0));
		queryPanel.add(sourceComboBox, new GridBagConstraints(2, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		queryPanel.add(updatedComboBox, new GridBagConstraints(4, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		queryPanel.add(containerLabel, new GridBagConstraints(1, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		queryPanel.add(sourceLabel, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		queryPanel.add(loadedLabel, new GridBagConstraints(3, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		queryPanel.add(updatedLabel, new GridBagConstraints(4, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		queryPanel.add(classNameLabel, new GridBagConstraints(5, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		queryPanel.add(loaderComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		queryPanel.add(containerComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0
				, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		queryPanel.add(loadedComboBox, new GridBagConstraints(3, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		queryPanel.add(resourceExpressionField, new GridBagConstraints(5, 1, 5,
				1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		// Weights of 1.0 in both directions let the table's scroll pane take all spare space in
		// the results panel.
		resultsPanel.add(jScrollPane1,
                new GridBagConstraints(0, 1, 5, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));	
		jScrollPane1.getViewport().add(activityTable, null);
		resultsPanel.add(serverLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		resultsPanel.add(serverValueLabel, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		resultsPanel.add(workspaceLabel, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		resultsPanel.add(workspaceValueLabel, new GridBagConstraints(3, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Throws IllegalStateException when the property map or its "lm" entry is null.
	 */
	void myInit() throws Exception {
		if (propertyMap == null) {
			throw new IllegalStateException(
					"A non-null property Map must be specified.");
		}
		LanguageManager lm = (LanguageManager)propertyMap.get("lm");
		if (lm == null) {
			throw new IllegalStateException(
					"A non-null Language Manager must be specified.");
		}
		// "any" is placed ahead of the class loader names so index 0 selects no loader filter.
		List<String> loaderNames = new ArrayList();
		loaderNames.add("any");
		
		Set<String> classLoaderNameSet = lm.getClassLoaderNames();
		loaderNames.addAll(classLoaderNameSet);
		
		for(Iterator itr = loaderNames.iterator();itr.hasNext();){
			String loaderName = (String)itr.next();
			loaderModel.addElement(loaderName);
		}
		loaderComboBox.setModel(loaderModel);
		// JComboBox fires an action event on selection, so this call records "any" under "loader"
		// in queryInputMap; the same holds for the other four combos below.
		loaderComboBox.setSelectedIndex(0);
		
		String[] containers = { "any", "packed", "unpacked" };
		for (int i = 0; i < containers.length; i++) {
			containerModel.addElement(containers[i]);
		}
		containerComboBox.setModel(containerModel);
		containerComboBox.setSelectedIndex(0);

		String[] triStates = { "any", "yes", "no" };
		for (int i = 0; i < triStates.length; i++) {
			sourceModel.addElement(triStates[i]);
			loadedModel.addElement(triStates[i]);
			updatedModel.addElement(triStates[i]);
		}
		sourceComboBox.setModel(sourceModel);
		sourceComboBox.setSelectedIndex(0);

		loadedComboBox.setModel(loadedModel);
		loadedComboBox.setSelectedIndex(0);

		updatedComboBox.setModel(updatedModel);
		updatedComboBox.setSelectedIndex(0);

		// The server and workspace names are read once here and not refreshed later.
		String serverName = lm.getWorkspace().getWorkspaceServer().getWorkspaceServerName();
		serverValueLabel.setText(serverName);
		String workspaceName = lm.getWorkspace().getWorkspaceName();
		workspaceValueLabel.setText(workspaceName);

		tableModel.setColumnIdentifiers(columnNames);
		activityTable.setModel(tableModel);
		activityTable.setPreferredScrollableViewportSize(new Dimension(600, 300));
		// Reordering is disabled so the view column index from columnAtPoint always equals the
		// index into each data row.
		activityTable.getTableHeader().setReorderingAllowed(false);

		// Six columns must already exist, as setColumnWidths addresses indexes 0 to 5.
		setColumnWidths();
		
		// Clicking a header sorts by that column; clicking the same one again reverses the order
		activityTable.getTableHeader().addMouseListener(new MouseAdapter(){
			
			public void mouseClicked(MouseEvent me){
				int selectedColumn = ((JTableHeader) me.getSource()).columnAtPoint(me.getPoint());			
				// Example: with sortIndex 5, clicking column 5 flips the flag, while clicking
				// column 2 sets sortIndex to 2 and the flag back to true.
				if(selectedColumn == sortIndex){
					descendingSort = !descendingSort;
				}else{
					sortIndex = selectedColumn;
					descendingSort = true;
				}
				sortData();
				// setDataVector rebuilds the table columns, which drops their widths, so
				// setColumnWidths has to be called again after it.
				tableModel.setDataVector(data, columnNames);
				setColumnWidths();
			}

		});
	}

	/**
	 * The text field has no listener, so its value is read only here; the combo entries already
	 * hold whatever was last selected.
	 */
	public Map<String,Object> getQueryInputMap(){	
		String resourceExpression = resourceExpressionField.getText();
		queryInputMap.put("resourceExpression", resourceExpression);
		return queryInputMap;
	}
	
	/**
	 * The argument must really be a String[][], or the cast throws ClassCastException; sorting
	 * works on that same array, so the caller's rows are reordered in place.
	 */
	public void setData(Object[][] data){
		this.data = (String[][])data;
		sortData();
		tableModel.setDataVector(data, columnNames);
		setColumnWidths();
	}
	
	private void sortData(){
		if (data == null) {
			return;
		}
		// Arrays.sort is stable for objects, so rows equal in the sort column keep the order left
		// by the previous sort.
		Arrays.sort(data, new ArrayComparator(sortIndex, descendingSort));
	}
	/**
	 * Keeps the three single-letter columns at exactly 25 pixels, caps "Loader" at 80, gives
	 * "Container" at least 160, and prefers 400 for "Class Name".
	 */
	private void setColumnWidths(){
		activityTable.getColumnModel().getColumn(0).setMaxWidth(80);
		activityTable.getColumnModel().getColumn(1).setMinWidth(160);
		activityTable.getColumnModel().getColumn(2).setMinWidth(25);
		activityTable.getColumnModel().getColumn(2).setMaxWidth(25);
		activityTable.getColumnModel().getColumn(3).setMinWidth(25);
		activityTable.getColumnModel().getColumn(3).setMaxWidth(25);
		activityTable.getColumnModel().getColumn(4).setMinWidth(25);
		activityTable.getColumnModel().getColumn(4).setMaxWidth(25);
		activityTable.getColumnModel().getColumn(5).setPreferredWidth(400);		
	}
	
	/**
	 * Each of the five handlers stores the selected item under its own fixed key, overwriting the
	 * previous value.
	 */
	void loaderComboBox_actionPerformed(ActionEvent e) {
		String loader = (String) loaderComboBox.getSelectedItem();
		queryInputMap.put("loader", loader);
	}

	void containerComboBox_actionPerformed(ActionEvent e) {
		String container = (String) containerComboBox.getSelectedItem();
		queryInputMap.put("container", container);
	}

	void sourceComboBox_actionPerformed(ActionEvent e) {
		String source = (String) sourceComboBox.getSelectedItem();
		queryInputMap.put("source", source);
	}

	void loadedComboBox_actionPerformed(ActionEvent e) {
		String loaded = (String) loadedComboBox.getSelectedItem();
		queryInputMap.put("loaded", loaded);
	}

	void updatedComboBox_actionPerformed(ActionEvent e) {
		String updated = (String) updatedComboBox.getSelectedItem();
		queryInputMap.put("updated", updated);
	}
}
