/*
 * Edits a workflow activity category's name, description and deletable flag and trades them with a
 * caller-supplied Map under the keys categoryName, categoryDescription and categoryDeletable.
 * setPropertyMap copies the values present into the widgets, and loadPropertyMap writes the widget
 * values back into that same map, so a map must be set before loading. The mode is only stored and
 * announced as a "mode" property change.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WorkflowActivityCategoryPanel extends JPanel implements ContentPanel {
	
	int mode = CREATE_MODE;
	//Map to store the name/value pairs of the data
	Map propertyMap = null;	
	
	JLabel nameLabel = new JLabel();
	JLabel descriptionLabel = new JLabel();
	JTextField nameField = new JTextField();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JTextField descriptionField = new JTextField();
	JCheckBox deleteCheckBox = new JCheckBox();

	public WorkflowActivityCategoryPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		nameLabel.setText("Name:");
		this.setPreferredSize(new Dimension(400, 100));
		this.setLayout(gridBagLayout1);
		descriptionLabel.setText("Description:");
		// Checked by default, so a map without categoryDeletable leaves the category deletable.
		deleteCheckBox.setSelected(true);
		deleteCheckBox.setText("Category is Deletable");
		this.add(nameLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		this.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		this.add(nameField,        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
		this.add(descriptionField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
		// A gridwidth of 2 lets the checkbox span both columns below the fields.
		this.add(deleteCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10 ), 0, 0));
	}
	/**
	 * setMode
	 *
	 * @param newMode int
	 */
	public void setMode(int newMode) {
		int oldMode = mode;
		mode = newMode;
		// No event is sent when the new mode equals the old one, since firePropertyChange skips
		// equal values.
		firePropertyChange("mode", oldMode, mode);
	}
	/**
	 * getMode
	 *
	 * @return int
	 */
	public int getMode() {
	  	return mode;
	}
	/**
	 * setPropertyMap
	 *
	 * @param propertyMap Map
	 */
	public void setPropertyMap(Map propertyMap) {
		// The map is kept by reference, which is why loadPropertyMap can fill the caller's own
		// map.
		this.propertyMap = propertyMap;
		if(propertyMap != null) {
			String categoryName = (String )propertyMap.get("categoryName");
			// Missing keys leave the widget unchanged: a map holding only categoryName keeps the
			// earlier description and checkbox state, and a value of another type makes the cast
			// throw ClassCastException.
			if(categoryName != null)
				nameField.setText(categoryName);
			String categoryDescription = (String )propertyMap.get("categoryDescription");
			if(categoryDescription != null)
				descriptionField.setText(categoryDescription);
			Boolean categoryDeletable = (Boolean )propertyMap.get("categoryDeletable");
			if(categoryDeletable != null)
				deleteCheckBox.setSelected(categoryDeletable.booleanValue());
		}
	}
	/**
	 * getPropertyMap
	 *
	 * @return Map
	 */
	public Map getPropertyMap() {
	 	return propertyMap;
	}
	/**
	 * loadPropertyMap
	 */
	public void loadPropertyMap() {
	 	//If the property Map is null
	 	if(propertyMap == null) {
	 		// With no map, nothing is written and only an error is reported.
	 		MessageHandler.error("ERROR - The property Map is null.");
	 		return;
	 	}
	 	
		String categoryName = nameField.getText();
		propertyMap.put("categoryName", categoryName);
	
		String categoryDescription = descriptionField.getText();
		propertyMap.put("categoryDescription", categoryDescription);

		Boolean categoryDeletable = new Boolean(deleteCheckBox.isSelected());
		propertyMap.put("categoryDeletable", categoryDeletable);
	}
}
