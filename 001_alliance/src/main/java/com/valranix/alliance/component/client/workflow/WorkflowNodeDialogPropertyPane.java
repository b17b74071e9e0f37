/*
 * Swing panel for viewing and editing the name/value properties of a workflow node in one of
 * several scopes. A combo box picks the scope. setPropertyTypeComboBox rebuilds that list from
 * whatever the enclosing WorkflowNodeDialogPanel holds, and showAllProperties points one shared
 * WorkflowPropertySheetObject at the chosen scope and refreshes the JPropertyTable built over it.
 * The add, remove, move and double-click actions edit that sheet object by row index, then call
 * propertySheetObjectChanged and repaint so the table rereads it. When the activity scope has a
 * customizer, the customizer takes the table's place and the buttons are disabled. The parent
 * panel is found again on every hierarchy change, so this pane must sit inside a
 * WorkflowNodeDialogPanel before any scope or table code runs.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertyTableCellEditor;
import com.valranix.alliance.component.client.propertysheet.PropertyTableCellRenderer;
import com.valranix.alliance.component.client.propertysheet.PropertyTableModel;
import com.valranix.alliance.component.client.swing.JScrollTextToolBarSupport;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * As a PropertyChangeListener it receives value edits from the value-column editor and writes them
 * back into the sheet object for the selected row.
 */
public class WorkflowNodeDialogPropertyPane extends JPanel implements PropertyChangeListener {
	/**
	 * These scope strings serve both as the combo box items and as the scope handed to
	 * WorkflowPropertySheetObject, so the two must match exactly.
	 */
	public static final String SYSTEM_PROPERTY_TYPE = "System";
	public static final String WORKFLOW_PROPERTY_TYPE = "Workflow";
	public static final String NODE_PROPERTY_TYPE = "Node";
	public static final String INSTANCE_PROPERTY_TYPE = "Instance";
	public static final String INSTANCE_NODE_PROPERTY_TYPE = "Instance Node";
	public static final String INSTANCE_WORKFLOW_PROPERTY_TYPE = "Instance Workflow";
	public static final String CONTEXT_PROPERTY_TYPE = "Context";
	public static final String INTERPRETER_PROPERTY_TYPE = "Interpreter";
	public static final String INTERPRETER_NODE_PROPERTY_TYPE = "Interpreter Node";
	public static final String INTERPRETER_WORKFLOW_PROPERTY_TYPE = "Interpreter Workflow";
	public static final String CONTEXT_NODE_PROPERTY_TYPE = "Context Node";
	public static final String CONTEXT_WORKFLOW_PROPERTY_TYPE = "Context Workflow";
	public static final String LOCAL_NODE_PROPERTY_TYPE = "Local Node";
	/**
	 * Offered only while the parent reports a selected activity index of zero or more;
	 * setPropertyTypeComboBox appends it last and selects it.
	 */
	public static final String ACTIVITY_PROPERTY_TYPE = "Activity";
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel controlPanel = new JPanel();
	JComboBox propertyComboBox = new JComboBox();
	JButton removeButton = new JButton();
	JButton addButton = new JButton();
	JButton moveUpButton = new JButton();
	JButton moveDownButton = new JButton();
	GridLayout gridLayout1 = new GridLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Null until this_hierarchyChanged finds an enclosing WorkflowNodeDialogPanel; scope building,
	 * adding and table setup all dereference it.
	 */
	protected WorkflowNodeDialogPanel parent = null;
	protected JScrollPane propertyTableScrollPane = new JScrollPane();
	protected JPropertyTable propertyTable = new JPropertyTable();
	/**
	 * While true, the next showAllProperties builds a new sheet object, model, renderers and
	 * editors; it is set back to true whenever displayability changes.
	 */
	protected boolean initializeTable = true;
	/**
	 * Shared by every action, the renderers and the value editor; a new instance is created each
	 * time the table is initialized.
	 */
	protected WorkflowPropertySheetObject workflowPropertySheetObject;
	protected PropertySheetSelection propertyTableListener = new PropertySheetSelection();
	protected DefaultComboBoxModel propertyTypeListModel = new DefaultComboBoxModel();
	protected ComboBoxListener propertyComboBoxListener = new ComboBoxListener();
	/**
	 * Non-null exactly while an activity customizer fills the center area instead of the property
	 * table scroll pane.
	 */
	protected WorkflowNodeActivityCustomizer activityCustomizer = null;

	/**
	 * Construct the panel
	 */
	public WorkflowNodeDialogPropertyPane() {
		super();
		try {
			// Either step can throw; the exception is only printed, which can leave the panel
			// partly built.
			jbInit();
			myInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the components and the layout.
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		controlPanel.setLayout(gridBagLayout1);
		propertyComboBox.setToolTipText("Select from a list of property scopes.");
		propertyTable.setToolTipText("Property sheet of name / value property pairs.");
		propertyTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				propertyTable_mouseClicked(e);
			}
		});
		// The same Insets object is set on all four buttons. Each side is capped at 10 pixels: a
		// look-and-feel left margin of 14 becomes 10, while a margin of 2 stays 2.
		Insets buttonInsets = addButton.getMargin();
		buttonInsets.left = Math.min(10, buttonInsets.left);
		buttonInsets.right = Math.min(10, buttonInsets.right);
		addButton.setMargin(buttonInsets);
		addButton.setToolTipText("Adds a Property in the specified scope to the list.");
		addButton.setHorizontalAlignment(SwingConstants.LEFT);
		String imagePath = "com/valranix/alliance/component/client/workflow/images/plussign_16x16.gif";
		// The icon is loaded through the class loader, so the path is relative to the classpath
		// root, not to this package.
		addButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource(imagePath)));
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		removeButton.setMargin(buttonInsets);
		removeButton.setToolTipText("Removes the selected Property from the list.");
		removeButton.setHorizontalAlignment(SwingConstants.LEFT);
		imagePath = "com/valranix/alliance/component/client/workflow/images/minussign_16x16.gif";
		removeButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource(imagePath)));
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButton_actionPerformed(e);
			}
		});
		moveUpButton.setMargin(buttonInsets);
		moveUpButton.setToolTipText("Moves selected property up in the specified scope to the list.");
		moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
		imagePath = "com/valranix/alliance/component/client/workflow/images/up_arrow_16x16.gif";
		moveUpButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource(imagePath)));
		moveUpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUpButton_actionPerformed(e);
			}
		});
		moveDownButton.setMargin(buttonInsets);
		moveDownButton.setToolTipText("Moves selected property down in the specified scope to the list.");
		moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
		imagePath = "com/valranix/alliance/component/client/workflow/images/down_arrow_16x16.gif";
		moveDownButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource(imagePath)));
		moveDownButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDownButton_actionPerformed(e);
			}
		});
		// Hierarchy events keep the parent reference current and mark the table for rebuilding
		// when the panel becomes displayable again.
		addHierarchyListener(new java.awt.event.HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				this_hierarchyChanged(e);
			}
		});

		propertyTableScrollPane.setPreferredSize(new Dimension(250, 250));
		// Only the combo box has weightx 1.0, so it takes all extra width while the buttons in
		// columns 1 to 4 keep their preferred size, in the order up, add, remove, down.
		controlPanel.add(propertyComboBox,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
		controlPanel.add(moveUpButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		controlPanel.add(addButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		controlPanel.add(removeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		controlPanel.add(moveDownButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		propertyTableScrollPane.getViewport().add(propertyTable, null);
		add(controlPanel, BorderLayout.NORTH);
		add(propertyTableScrollPane, BorderLayout.CENTER);
		validate();
	}

	/**
	 * Connects the combo box model and the listeners.
	 * 
	 * @throws Exception
	 */
	private void myInit() throws Exception {
		// Setup combo box
		propertyComboBox.setModel(propertyTypeListModel);
		// setPropertyTypeComboBox removes and re-adds this same listener instance around its
		// rebuild, so it must stay a single shared field.
		propertyComboBox.addActionListener(propertyComboBoxListener);
		ListSelectionModel selectionModel = propertyTable.getSelectionModel();
		selectionModel.addListSelectionListener(propertyTableListener);
	}

	/**
	 * Number of leading rows in the activity scope that are the activity's default properties.
	 * Rows with an index below it are read-only, cannot be moved or removed, and are closed off by
	 * a separator line. At -1 no row index is below it, so nothing is read-only.
	 */
	protected int defaultPropertyCount = -1;

	/**
	 * Opens ModifyPropertyDialog on a double-click in the name column. A changed name or
	 * description replaces the row's descriptor at the same index.
	 */
	void propertyTable_mouseClicked(MouseEvent e) {
		// Column 0 holds the name; double-clicks on the value column go to the normal cell editor.
		if(e.getClickCount() >= 2 && propertyTable.columnAtPoint(e.getPoint()) == 0) {
			int selectedRow = propertyTable.getSelectedRow();
			if(selectedRow >= 0) {
				String propName = (String) propertyTable.getModel().getValueAt(selectedRow, 0);
				AlliancePropertyDescriptor apd = workflowPropertySheetObject.getAlliancePropertyDescriptor(selectedRow, propName);
				// Get the dialog parent
				Component self = (Component) e.getSource();
				Dialog dparent = null;
				try {
					// Finds the nearest enclosing Dialog to own the modal dialog and to center it
					// over.
					dparent = (Dialog) SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Dialog"), self);
				} catch(ClassNotFoundException ex) {
					MessageHandler.error(ex);
				}

				// With defaultPropertyCount 3, rows 0 to 2 open read-only and row 3 opens
				// editable.
				boolean readOnly = selectedRow < defaultPropertyCount;
				ModifyPropertyDialog dialog = new ModifyPropertyDialog(dparent, apd, readOnly, "Modify Property", true);
				// Move and center the dialog
				// What are the dimensions of the outerRect?
				Rectangle outerRect = dparent.getBounds();
				// What are the dimensions of the innerRect, set a width and height.
				Rectangle innerRect = dialog.getBounds();
				// Centers the dialog over its owner: an owner at x 100, width 600 and a dialog of
				// width 300 give x = 100 + (600 - 300) / 2 = 250; y is done the same way.
				dialog.setBounds((int) outerRect.getX() + (outerRect.width - innerRect.width) / 2, (int) outerRect.getY() + (outerRect.height - innerRect.height) / 2, innerRect.width,
						innerRect.height);

				// Show the dialog box
				dialog.setVisible(true);

				// If the name is null then the user cancelled the dialog,
				// do nothing.

				String propertyName = dialog.getPropertyName();
				// The dialog is modal, so these getters run only after it closes; a null name
				// means it was cancelled.
				String propertyDesc = dialog.getPropertyDesc();
				if(propertyName != null) {
					// Only name and description come from the dialog; the class name and value are
					// carried over from the old descriptor.
					AlliancePropertyDescriptor newAPD = new AlliancePropertyDescriptor(propertyName, apd.getClassName(), apd.getValue(), propertyDesc);
					// The sheet object is only rewritten when the descriptors differ, as decided
					// by AlliancePropertyDescriptor.equals.
					if(!apd.equals(newAPD)) {
						try {
							// Removing and then inserting at the same index keeps the row's
							// position: removing row 4 shifts the later rows up, and the new
							// descriptor is then put back at index 4.
							workflowPropertySheetObject.removeProperty(selectedRow, apd.getName());
							workflowPropertySheetObject.addProperty(selectedRow, newAPD);
							propertyTable.getModel().propertySheetObjectChanged();
							propertyTable.repaint();
						} catch(UnsupportedOperationException ex) {
							String msg = "Cannot modify attributes for \"" + propertyName + "\"";
							MessageHandler.information(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves the selected row up by inserting its descriptor one row above and then removing the
	 * original, which the insert pushed down to selectedRow + 1. For row 5: insert at 4, the
	 * original is now at 6, remove at 6. manageButtons keeps this button off for the first
	 * editable row.
	 */
	void moveUpButton_actionPerformed(ActionEvent e) {
		int selectedRow = propertyTable.getSelectedRow();
		if(selectedRow >= 0) {
			PropertyTableModel propertyTableModel = propertyTable.getModel();
			String propertyName = (String) propertyTable.getModel().getValueAt(selectedRow, 0);
			try {
				AlliancePropertyDescriptor apd = workflowPropertySheetObject.getAlliancePropertyDescriptor(selectedRow, propertyName);
				workflowPropertySheetObject.addProperty(selectedRow - 1, apd);
				// Removal is by index and name together, so the index has to account for the row
				// added just before.
				workflowPropertySheetObject.removeProperty(selectedRow + 1, apd.getName());
				propertyTableModel.propertySheetObjectChanged();
				// Keeps the selection on the moved property, which raises a selection event that
				// updates the buttons and the status text.
				propertyTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
				propertyTable.repaint();
			} catch(UnsupportedOperationException ex) {
				// A message carried by the exception is preferred; otherwise a generic one naming
				// the property is shown.
				String msg = ex.getLocalizedMessage();
				if(msg == null) {
					msg = "Cannot move " + propertyName;
				}
				MessageHandler.information(msg);
			}
		}
	}

	void moveDownButton_actionPerformed(ActionEvent e) {
		int selectedRow = propertyTable.getSelectedRow();
		// The last row has nothing below it, so it is excluded here as well as in manageButtons.
		if(selectedRow >= 0 && selectedRow < (propertyTable.getRowCount() - 1)) {
			PropertyTableModel propertyTableModel = propertyTable.getModel();
			String propertyName = (String) propertyTable.getModel().getValueAt(selectedRow, 0);
			try {
				AlliancePropertyDescriptor apd = workflowPropertySheetObject.getAlliancePropertyDescriptor(selectedRow, propertyName);
				// Inserts two rows down so the copy lands after the next row, then removes the
				// original, which the insert left in place. For row 3: insert at 5, remove 3, so
				// the old row 4 becomes 3 and the moved property ends up at 4.
				workflowPropertySheetObject.addProperty(selectedRow + 2, apd);
				workflowPropertySheetObject.removeProperty(selectedRow, apd.getName());
				propertyTableModel.propertySheetObjectChanged();
				propertyTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
				propertyTable.repaint();
			} catch(UnsupportedOperationException ex) {
				String msg = ex.getLocalizedMessage();
				if(msg == null) {
					msg = "Cannot move " + propertyName;
				}
				MessageHandler.information(msg);
			}

		}
	}

	/**
	 * @param e
	 *            The <i>ActionEvent</i> that has triggered this method.
	 */
	void addButton_actionPerformed(ActionEvent e) {
		// Get the dialog parent
		Component self = (Component) e.getSource();
		// Owner of the modal add dialog, also used for centering it.
		Dialog dparent = null;
		try {
			dparent = (Dialog) SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Dialog"), self);
		} catch(ClassNotFoundException ex) {
			MessageHandler.error(ex);
		}
		// Move and center the dialog
		// What are the dimensions of the outerRect?
		Rectangle outerRect = dparent.getBounds();

		// Determine which portions of the property scope are valid
		String selectedType = (String) propertyComboBox.getSelectedItem();
		// The dialog gets the parent panel and the current scope so it can offer what that scope
		// permits.
		AddPropertyDialog dialog = new AddPropertyDialog(dparent, parent, selectedType, "Add Property", true);

		// What are the dimensions of the innerRect, set a width and height.
		Rectangle innerRect = dialog.getBounds();
		// Same centering as the modify dialog: the owner's origin plus half the difference in
		// width and in height.
		dialog.setBounds((int) outerRect.getX() + (outerRect.width - innerRect.width) / 2, (int) outerRect.getY() + (outerRect.height - innerRect.height) / 2, innerRect.width, innerRect.height);

		// Show the dialog box
		dialog.setVisible(true);

		// If the name is null then the user cancelled the dialog,
		// do nothing and return.

		String propertyName = dialog.getPropertyName();
		String propertyClassName = dialog.getPropertyClassName();
		Object propertyValue = dialog.getPropertyValue();
		String propertyDesc = dialog.getPropertyDesc();
		// A null name means the dialog was cancelled; nothing is added.
		if(propertyName == null) {
			return;
		}

		int selectedRow = propertyTable.getSelectedRow();
		try {
			// The new property goes above the selected row, or at the end if nothing is selected.
			// With 5 rows and no selection it lands at index 5; with row 2 selected it takes index
			// 2 and the old row 2 moves to 3.
			int insertAt = selectedRow < 0 ? propertyTable.getRowCount() : selectedRow;
			AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(propertyName, propertyClassName, propertyValue, propertyDesc);
			workflowPropertySheetObject.addProperty(insertAt, apd);
			propertyTable.getModel().propertySheetObjectChanged();
			propertyTable.repaint();
		} catch(UnsupportedOperationException ex) {
			String msg = ex.getLocalizedMessage();
			if(msg == null) {
				msg = "Cannot add \"" + propertyName + '\"';
			}
			MessageHandler.information(msg);
		}
	}

	/**
	 * @param e
	 *            The <i>ActionEvent</i> that has triggered this method.
	 */
	void removeButton_actionPerformed(ActionEvent e) {
		int selectedRow = propertyTable.getSelectedRow();
		if(selectedRow >= 0) {
			PropertyTableModel propertyTableModel = propertyTable.getModel();
			String propertyName = (String) propertyTable.getModel().getValueAt(selectedRow, 0);
			// showConfirmDialog offers Yes, No and Cancel; only Yes continues.
			int rvalue = JOptionPane.showConfirmDialog(this, "Are you sure that you want to remove property \'" + propertyName + "\' ?");
			// No, Cancel and closing the dialog all leave the property in place.
			if(rvalue != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				// Rows after the removed one shift up by one; the selection is not set again here.
				workflowPropertySheetObject.removeProperty(selectedRow, propertyName);
				propertyTableModel.propertySheetObjectChanged();
				propertyTable.repaint();
			} catch(UnsupportedOperationException ex) {
				String msg = ex.getLocalizedMessage();
				if(msg == null) {
					msg = "Cannot remove " + propertyName;
				}
				MessageHandler.information(msg);
			}
		}
	}

	/**
	 * Has an empty body, so calling it leaves the panel unchanged.
	 */
	public void reset() {
	}

	void displayStatusMessage(String message) {
		// Status text is published as the "statusMessage" property. Because the old value is null,
		// every call fires, even when the text repeats the last message.
		firePropertyChange("statusMessage", null, message);
	}

	/**
	 * Fills the property scope combo box and restores the selected scope.
	 * 
	 */
	void setPropertyTypeComboBox() {
		// Remembered so the same scope can be selected again after the list is rebuilt.
		String selectedPropertyType = (String) propertyComboBox.getSelectedItem();
		// Don't display activity properties because there might not be a
		// selected activity
		if(selectedPropertyType != null && selectedPropertyType.equals(ACTIVITY_PROPERTY_TYPE)) {
			selectedPropertyType = null;
		}
		// Detached while the model is cleared and refilled so the scope-change logic does not run
		// on intermediate selections.
		propertyComboBox.removeActionListener(propertyComboBoxListener);
		propertyTypeListModel.removeAllElements();

		// The items follow what the parent holds. For example, a node and an interpreter with no
		// instance give Node, Interpreter, the interpreter and context node/workflow entries and
		// Local Node, plus Workflow if a workflow is present.
		if(parent.getWorkflowNode() != null) {
			propertyTypeListModel.addElement(NODE_PROPERTY_TYPE);
		}
		if(parent.getWorkflow() != null) {
			propertyTypeListModel.addElement(WORKFLOW_PROPERTY_TYPE);
		}
		if(parent.getWorkflowInstance() != null) {
			propertyTypeListModel.addElement(INSTANCE_PROPERTY_TYPE);
			if(parent.getWorkflowNode() != null) {
				propertyTypeListModel.addElement(INSTANCE_NODE_PROPERTY_TYPE);
				propertyTypeListModel.addElement(INSTANCE_WORKFLOW_PROPERTY_TYPE);
			}
		}

		if(parent.getWorkflowInterpreter() != null) {
			propertyTypeListModel.addElement(INTERPRETER_PROPERTY_TYPE);
			// Without a node, the interpreter scope adds only the general Context entry.
			if(parent.getWorkflowNode() == null) {
				propertyTypeListModel.addElement(CONTEXT_PROPERTY_TYPE);
			} else {
				propertyTypeListModel.addElement(INTERPRETER_NODE_PROPERTY_TYPE);
				propertyTypeListModel.addElement(INTERPRETER_WORKFLOW_PROPERTY_TYPE);
				propertyTypeListModel.addElement(CONTEXT_PROPERTY_TYPE);
				propertyTypeListModel.addElement(CONTEXT_NODE_PROPERTY_TYPE);
				propertyTypeListModel.addElement(CONTEXT_WORKFLOW_PROPERTY_TYPE);
				propertyTypeListModel.addElement(LOCAL_NODE_PROPERTY_TYPE);
			}
		}
		// System is always added, so the list is never empty and getSelectedItem below returns a
		// value.
		propertyTypeListModel.addElement(SYSTEM_PROPERTY_TYPE);

		// Re-attached before the selection calls below, so the selection made there reaches
		// ComboBoxListener, which swaps in a customizer or refreshes the table.
		propertyComboBox.addActionListener(propertyComboBoxListener);

		int selectedActivityIdx = parent.getSelectedWorkflowActivityIndex();
		if(selectedActivityIdx >= 0) {
			// The activity scope wins over the remembered one whenever the parent has a selected
			// activity.
			propertyTypeListModel.addElement(ACTIVITY_PROPERTY_TYPE);
			propertyComboBox.setSelectedItem(ACTIVITY_PROPERTY_TYPE);
		} else if(selectedPropertyType != null) {
			propertyComboBox.setSelectedItem(selectedPropertyType);

		} else if(propertyComboBox.getItemCount() > 0) {
			// With no remembered scope, the first item is taken.
			propertyComboBox.setSelectedIndex(0);
		}
		// Refreshes the table for whatever scope is now selected.
		showAllProperties();
	}

	/**
	 * Wraps a column renderer to draw a separator between the read-only default rows and the rest.
	 * With defaultPropertyCount 0, row 0 gets a line on top; with 3, row 2 gets a line below; with
	 * -1 no row matches and the wrapped component is returned unchanged.
	 */
	private class WorkflowPropertyTableCellRenderer implements TableCellRenderer {
		TableCellRenderer renderer;

		public WorkflowPropertyTableCellRenderer(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component renderingComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			JPanel panel = null;

			if(defaultPropertyCount == 0 && row == 0) {
				panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add("Center", renderingComponent);
				panel.add("North", new JSeparator());
				// Left transparent so only the wrapped component paints a background.
				panel.setOpaque(false);

			} else if(row == (defaultPropertyCount - 1)) {
				panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add("Center", renderingComponent);
				panel.add("South", new JSeparator());
				panel.setOpaque(false);

			}

			return (panel != null ? (Component) panel : renderingComponent);
		}
	}

	/**
	 * Value-column editor that adds a toolbar button whose popup menu inserts workflow scope
	 * prefixes into the text being edited.
	 */
	static class WorkflowPropertyTableCellEditor extends PropertyTableCellEditor {
		public WorkflowPropertyTableCellEditor(WorkflowPropertySheetObject propertySheetObject) {
			super(propertySheetObject);
		}

		@Override
		protected JToolBar customizePropertyTextEditorToolBar(JToolBar toolBar) {
			// The shortcut button is added only when the superclass returns a toolbar; it is added
			// to the toolbar passed in, which is also what is returned.
			JToolBar f_toolBar = super.customizePropertyTextEditorToolBar(toolBar);
			if(f_toolBar != null) {
				ActionListener menuListener = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Finds the text component tied to this toolbar; if there is none, the
						// menu click is ignored.
						JTextComponent textComponent = JScrollTextToolBarSupport.getJTextComponent(f_toolBar);
						if(textComponent == null) {
							return;
						}
						JMenuItem item = (JMenuItem) evt.getSource();
						String shortcut = item.getText();
						// The menu item's own label is the text inserted at the caret, replacing
						// any selection, so the labels must stay in the exact prefix syntax.
						textComponent.replaceSelection(shortcut);
						// Returns focus to the text so the user can keep typing after the inserted
						// prefix.
						textComponent.requestFocusInWindow();
					}
				};

				// The items are grouped by separators: context, instance, interpreter, node,
				// servlet, then system and workflow.
				JPopupMenu shortcutMenu = new JPopupMenu();
				JMenuItem item = new JMenuItem("$CONTEXT.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current workflow/subworkflow context");
				shortcutMenu.add(item);
				item = new JMenuItem("$CONTEXT.NODE.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current node in current context");
				shortcutMenu.add(item);
				item = new JMenuItem("$CONTEXT.WORKFLOW.");
				item.addActionListener(menuListener);
				item.setToolTipText("Parent workflow of current context");
				shortcutMenu.add(item);
				shortcutMenu.addSeparator();
				item = new JMenuItem("$INSTANCE.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current workflow instance");
				shortcutMenu.add(item);
				item = new JMenuItem("$INSTANCE.NODE");
				item.addActionListener(menuListener);
				item.setToolTipText("Current node in workflow instance");
				shortcutMenu.add(item);
				item = new JMenuItem("$INSTANCE.WORKFLOW");
				item.addActionListener(menuListener);
				item.setToolTipText("Initial workflow of workflow instance");
				shortcutMenu.add(item);
				shortcutMenu.addSeparator();
				item = new JMenuItem("$INTERPRETER.");
				item.setToolTipText("Current workflow interpreter");
				shortcutMenu.add(item);
				item.addActionListener(menuListener);
				item = new JMenuItem("$INTERPRETER.NODE.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current node in workflow interpreter");
				shortcutMenu.add(item);
				item = new JMenuItem("$INTERPRETER.WORKFLOW.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current workflow of workflow interpreter");
				shortcutMenu.add(item);
				shortcutMenu.addSeparator();
				item = new JMenuItem("$NODE.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current node");
				shortcutMenu.add(item);
				shortcutMenu.addSeparator();
				item = new JMenuItem("$SERVLET.CONFIG.");
				item.addActionListener(menuListener);
				item.setToolTipText("Servlet configuration");
				shortcutMenu.add(item);
				item = new JMenuItem("$SERVLET.CONTEXT.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current servlet context");
				shortcutMenu.add(item);
				item = new JMenuItem("$SERVLET.REQUEST.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current servlet request");
				shortcutMenu.add(item);
				item = new JMenuItem("$SERVLET.RESPONSE.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current servlet response");
				shortcutMenu.add(item);
				shortcutMenu.addSeparator();
				item = new JMenuItem("$SYSTEM.");
				item.addActionListener(menuListener);
				item.setToolTipText("System property of current workspace");
				shortcutMenu.add(item);
				item = new JMenuItem("$WORKFLOW.");
				item.addActionListener(menuListener);
				item.setToolTipText("Current workflow");
				shortcutMenu.add(item);

				JButton shortcutMenuButton;
				// The icon is looked up on the classpath; if it is absent, the button shows a text
				// label instead.
				String imgLocation = "toolbarButtonGraphics/general/Add24.gif";
				URL imageURL = getClass().getClassLoader().getResource(imgLocation);
				if(imageURL != null) {
					shortcutMenuButton = new JButton(new ImageIcon(imageURL));
				} else {
					shortcutMenuButton = new JButton("Insert Workflow Property Scope");
				}
				shortcutMenuButton.setToolTipText("Insert Workflow Property Scope");
				shortcutMenuButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Opens the popup at the top-left corner of the clicked button.
						shortcutMenu.show((JButton) evt.getSource(), 0, 0);
					}
				});

				toolBar.addSeparator();
				toolBar.add(shortcutMenuButton);
			}
			return toolBar;
		}
	}

	// -------------------
	// Private Interface
	// -------------------
	/**
	 * Displays the properties of the selected property scope.
	 * 
	 */
	private void showAllProperties() {
		// The scope always comes from the combo box, on both the first build and later refreshes.
		String propertyScope = (String) propertyComboBox.getSelectedItem();
		if(initializeTable) {
			try {
				// PropertyTableModel not yet created
				workflowPropertySheetObject = new WorkflowPropertySheetObject(propertyScope, parent);
				PropertyTableModel model = new PropertyTableModel(workflowPropertySheetObject);
				TableCellRenderer nameColumnRenderer = new DefaultTableCellRenderer();
				PropertyTableCellRenderer valueColumnRenderer = new PropertyTableCellRenderer(workflowPropertySheetObject);
				// Both columns are wrapped, so the separator line runs across the name cell and
				// the value cell.
				TableCellRenderer renderers[] = new TableCellRenderer[] { new WorkflowPropertyTableCellRenderer(nameColumnRenderer), new WorkflowPropertyTableCellRenderer(valueColumnRenderer) };
				WorkflowPropertyTableCellEditor valueColumnEditor = new WorkflowPropertyTableCellEditor(workflowPropertySheetObject);
				// Value edits come back through propertyChange, which writes them into the sheet
				// object.
				valueColumnEditor.addPropertyChangeListener(this);
				// No editor is supplied for the name column; names change through the double-click
				// dialog instead.
				TableCellEditor editors[] = new TableCellEditor[] { null, valueColumnEditor, };
				PropertySheet.setPropertyTable(propertyTable, model, renderers, editors);
			} catch(Exception ex) {
				MessageHandler.error(ex);
			}
			// Cleared after the attempt whether or not it succeeded; later calls take the refresh
			// branch.
			initializeTable = false;
		} else {
			// On later calls the same sheet object is pointed at the new scope and the current
			// activity index, then the model is told to reread it.
			workflowPropertySheetObject.setPropertyScope(propertyScope);
			workflowPropertySheetObject.setActivityIndex(parent.getSelectedWorkflowActivityIndex());
			propertyTable.getModel().propertySheetObjectChanged();
		}
		// An index of -1 means no activity is selected, so a generic hint naming the scope is
		// posted.
		if(parent.getSelectedWorkflowActivityIndex() == -1) {
			String selectedPropertyType = (String) propertyComboBox.getSelectedItem();
			String message = "Add or Remove an Activity or a " + selectedPropertyType + " Property for the selected Workflow Node.";
			displayStatusMessage(message);
		}
		propertyTable.repaint();
	}

	/**
	 * Refreshes the property scopes and the count of default properties
	 * of the selected activity.
	 * 
	 * @param selectedWorkflowActivityIndex
	 *            Index of the selected workflow activity
	 */
	public void setSelectedWorkflowActivityIndex(int selectedWorkflowActivityIndex) {
		// The combo box is rebuilt first, from the parent's current index, so its selection says
		// whether the activity scope applies. The count is reset only after that rebuild and its
		// table refresh have run.
		setPropertyTypeComboBox();
		defaultPropertyCount = 0;
		String selectedPropertyType = (String) propertyComboBox.getSelectedItem();
		// getSelectedItem is not null here because the rebuild always adds System.
		if(selectedPropertyType.equals(ACTIVITY_PROPERTY_TYPE)) {
			try {
				// If the remote call fails, the count stays 0, so no rows are treated as defaults.
				defaultPropertyCount = parent.getWorkflowNode().getDefaultPropertyCount(selectedWorkflowActivityIndex);
			} catch(java.rmi.RemoteException e) {
				// Ignored
			}
		}
	}

	/**
	 * A listener for the combo box events
	 * 
	 */
	class ComboBoxListener implements ActionListener {
		/**
		 * Constructor for the ComboBoxListener object
		 */
		public ComboBoxListener() {
		}

		/**
		 * Runs on every scope selection. If a customizer is showing, it first puts the table back
		 * and enables the buttons.
		 */
		public void actionPerformed(ActionEvent e) {
			if(activityCustomizer != null) {
				addButton.setEnabled(true);
				removeButton.setEnabled(true);
				moveUpButton.setEnabled(true);
				moveDownButton.setEnabled(true);
				// Swaps the customizer out and the table scroll pane back into the center.
				remove((Component) activityCustomizer);
				add(propertyTableScrollPane, BorderLayout.CENTER);
				activityCustomizer = null;
			}

			String selectedPropertyType = (String) propertyComboBox.getSelectedItem();
			if(!selectedPropertyType.equals(ACTIVITY_PROPERTY_TYPE)) {
				// Leaving the activity scope tells listeners to clear their activity selection and
				// resets the parent's selected index to -1.
				firePropertyChange("clearActivitySelection", false, true);
				parent.setSelectedWorkflowActivityIndex(-1);
			} else {
				int selectedIndex = parent.getSelectedWorkflowActivityIndex();
				if(selectedIndex >= 0) {
					try {
						WorkflowNode node = parent.getWorkflowNode();
						// The activity's customizer is cast to WorkflowNodeActivityCustomizer and
						// used as a Component; a null customizer keeps the table view.
						WorkflowNodeActivityCustomizer customizer = (WorkflowNodeActivityCustomizer) node.getActivity(selectedIndex).getCustomizer();
						if(customizer != null) {
							customizer.setObject(node);
							customizer.setNodeActivityIndex(selectedIndex);
							// All property buttons are disabled while the customizer edits the
							// activity.
							addButton.setEnabled(false);
							removeButton.setEnabled(false);
							moveUpButton.setEnabled(false);
							moveDownButton.setEnabled(false);
							// The customizer replaces the table in the center.
							remove(propertyTableScrollPane);
							add((Component) customizer, BorderLayout.CENTER);
							activityCustomizer = customizer;
						}
					} catch(Exception ex) {
					}
				}
			}
			// With a customizer showing, only a status hint is posted; otherwise the table is
			// refreshed and the buttons are updated.
			if(activityCustomizer != null) {
				String message = "Edit selected workflow activity properties.";
				displayStatusMessage(message);
			} else {
				showAllProperties();
				manageButtons();
			}
		}
	}

	/**
	 * A PropertySheet listener
	 * 
	 */
	class PropertySheetSelection implements ListSelectionListener {
		/**
		 * Shows a description of the selected property
		 */
		public void valueChanged(ListSelectionEvent event) {
			// Ignores the intermediate events of a drag and acts only on the final selection.
			if(event.getValueIsAdjusting()) {
				return;
			}
			// Events from other selection models, or with a negative first index, are ignored.
			if(event.getSource() != propertyTable.getSelectionModel() || event.getFirstIndex() < 0) {
				return;
			}

			String message = null;
			int selectedWorkflowActivityIndex = parent.getSelectedWorkflowActivityIndex();
			int selectedPropertyRow = propertyTable.getSelectedRow();

			// Status text is chosen in this order: the selected property's description, then a
			// click hint naming the property, then the activity's description, then a generic
			// scope hint.
			if(selectedPropertyRow != -1) {
				String propertyName = (String) propertyTable.getModel().getValueAt(selectedPropertyRow, 0);
				AlliancePropertyDescriptor apd = workflowPropertySheetObject.getAlliancePropertyDescriptor(selectedPropertyRow, propertyName);
				if(apd != null) {
					message = apd.getDescription();
				}
				if(message == null || message.trim().length() == 0) {
					// For a property named timeout this reads: Click Property Value for Property
					// Name "timeout" to edit.
					message = MessageFormat.format("Click Property Value for Property Name \"{0}\" to edit.", new Object[] { propertyName });
				}
			}
			else if(selectedWorkflowActivityIndex != -1) {
				message = parent.getSelectedWorkflowActivityDescription();
			} else {
				String selectedPropertyType = (String) propertyComboBox.getSelectedItem();
				message = "Add or Remove an Activity or a " + selectedPropertyType + " Property for the selected Workflow Node.";
			}

			// The buttons are updated on every settled selection change.
			manageButtons();
			displayStatusMessage(message);
		}
	}

	/**
	 * Sets the buttons from the selected row. With no row, only add is on. Default rows turn every
	 * button off. Other rows allow add and remove, and allow moves only in the activity scope.
	 * With 2 defaults and 6 rows there: row 1 turns all off, row 2 disables up, row 5 disables
	 * down.
	 */
	protected void manageButtons() {
		int selectedPropertyRow = propertyTable.getSelectedRow();
		if(selectedPropertyRow < 0) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			addButton.setEnabled(true);
			removeButton.setEnabled(false);
		} else if(selectedPropertyRow < defaultPropertyCount) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		} else {
			boolean activityScope = propertyComboBox.getSelectedItem().equals(ACTIVITY_PROPERTY_TYPE);
			moveDownButton.setEnabled(activityScope && selectedPropertyRow != (propertyTable.getRowCount() - 1));
			moveUpButton.setEnabled(activityScope && selectedPropertyRow != defaultPropertyCount);
			addButton.setEnabled(true);
			removeButton.setEnabled(true);
		}
	}

	/**
	 * Cell editor that edits any value as plain text in a JTextField and starts on a single click.
	 */
	public class TextFieldEditor extends DefaultCellEditor {
		protected JTextField tf;

		public TextFieldEditor() {
			// DefaultCellEditor needs a component to build on; the check box is never shown,
			// because getTableCellEditorComponent returns the text field instead.
			super(new JCheckBox());
			super.setClickCountToStart(1);
			tf = new JTextField();

			tf.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusGained(FocusEvent fe) {
					// Selecting everything on focus lets typing replace the old value at once.
					tf.selectAll();
				}
			});
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			if(value instanceof String) {
				tf.setText((String) value);
			} else {
				// Other values are turned into text by string concatenation: an Integer 5 becomes
				// "5" and null becomes "null".
				tf.setText("" + value);
			}
			return tf;
		}

		@Override
		public Object getCellEditorValue() {
			// Return the text field content as entered
			return tf.getText();
		}
	}

	/**
	 * Keeps the parent reference and the table state in line with where the panel sits in the
	 * component tree.
	 */
	void this_hierarchyChanged(HierarchyEvent e) {
		long changeFlags = e.getChangeFlags();
		if((changeFlags & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
			// A change in displayability makes the next showAllProperties build a new sheet
			// object, model, renderers and editors.
			initializeTable = true;
		}
		// Looked up again on every hierarchy event; the result is null whenever no
		// WorkflowNodeDialogPanel encloses this pane.
		parent = (WorkflowNodeDialogPanel) SwingUtilities.getAncestorOfClass(WorkflowNodeDialogPanel.class, this);
	}

	/**
	 * Handles events from the value editor: the event's property name is used as the property
	 * name, and its new value is stored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getSource();
		String propertyName = evt.getPropertyName();
		Object propertyValue = evt.getNewValue();
		// Update the propertyValue in the propertyObject
		if(source instanceof PropertyTableCellEditor) {
			Object propObject = ((PropertyTableCellEditor) source).getPropertyObject();
			if(propObject instanceof WorkflowPropertySheetObject) {
				// The table's selected row is taken as the row that was edited.
				int selectedRow = propertyTable.getSelectedRow();
				((WorkflowPropertySheetObject) propObject).setProperty(selectedRow, propertyName, propertyValue);
			}
		}
	}
}
