package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityInfoNameComparator;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ActivityCategoryListPanel
 * Panel element consisting of a collection of selectable lists.  The first is
 * a JCombobox that selects the 'category' of activities.  The second is a 
 * list of activity ActivityInfo objects that can be selected.
 *  
 */
public class ActivityCategoryListPanel extends JPanel {
    WorkflowManager wm = null;
    String activityInterfaceType = "placeholder - no actual interface tag hierarchy is implemented to support it";
    Map model = null;
    int listSelectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    Object[] selectedItems = new Object[0];
    Comparator listComparator = null;
    JComboBox categoryComboBox = new JComboBox();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList itemList = new JList();
    protected DefaultListModel itemListDataModel = new DefaultListModel();
    protected DefaultComboBoxModel categoryListModel = new DefaultComboBoxModel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel categoryLabel = new JLabel();
    JLabel activityLabel = new JLabel();
    /**
     * Construct the panel and load its model from the workflow manager.
     */
    public ActivityCategoryListPanel(
        WorkflowManager wm, 
        String activityInterfaceType, 
        int listSelectionMode) {
        try {
            // jbInit runs before the fields are set. myInit reads wm and listSelectionMode, so
            // both must be assigned before it runs.
            jbInit();
            this.wm = wm;
            this.activityInterfaceType = activityInterfaceType; 
            this.listSelectionMode = listSelectionMode;
            myInit();
        } catch(Exception ex) {
            // Any exception, including one from loading the map, goes to MessageHandler, and the
            // panel is still returned, possibly with no model.
            MessageHandler.error(ex);
        }            
    }
    /**
     * Construct the user interface.
     * @throws Exception
     */
    void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        categoryComboBox.setToolTipText("Select a category to list.");
        itemList.setToolTipText("Select one or more item(s).");
        categoryLabel.setText("Category:");
        activityLabel.setText("Activity:");
        this.add(categoryComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(jScrollPane1, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(categoryLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(activityLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jScrollPane1.getViewport().add(itemList, null);
    }
    /**
     * Init the panel.
     * @throws Exception
     */
    void myInit() throws Exception {
        categoryComboBox.setModel(categoryListModel);
        // Registered before setModel so that the index-0 selection made in updateCategoryAndList
        // fills the activity list.
        categoryComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                categoryComboBox_actionPerformed(e);
            }
        });
        
        itemList.setModel(itemListDataModel); 
        itemList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                itemList_valueChanged(e);
            }
        });
        itemList.setSelectionMode(listSelectionMode);
        // Sort the listed activities by name.
        listComparator = ActivityInfoNameComparator.getInstance();
        Map categoryNamesToActivityInfoMap = 
            wm.getWorkflowActivityCategoryNameToActivityInfoMap(activityInterfaceType);
        this.setModel(categoryNamesToActivityInfoMap);
        
        itemList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Every list element must be an ActivityInfo. The name is shown and the
				// description becomes the row tooltip.
				String listValue = ((ActivityInfo)value).getName();
				Component rendererComponent = super.getListCellRendererComponent(list, listValue, index, isSelected, cellHasFocus);
				if (rendererComponent instanceof JComponent) {
					String description = ((ActivityInfo)value).getDescription();
					((JComponent)rendererComponent).setToolTipText(description);
				}
				return rendererComponent;
			}
        });
    }
    /**
     * Get the currently selected category name
     * @return String - the category name
     */
    public String getSelectedCategoryName() {
        // The combo holds only the map's keys, so the selection is a String or null.
        return (String)categoryComboBox.getSelectedItem();
    }
    /**
     * Set a new model collection for the panel.
     * @param model Map
     */
    private void setModel(Map model) {
        Map oldModel = this.model;
        this.model = model;
        this.firePropertyChange("model", oldModel, this.model);
        this.updateCategoryAndList();
    }
    /**
     * Get the current panel model
     * @return Map
     */
    public Map getModel() {
        return model;
    }
    /**
     * Refresh the model data from the manager
     */
    public void refreshModel() {
        try {
            Map categoryNamesToActivityInfoMap = 
                wm.getWorkflowActivityCategoryNameToActivityInfoMap(activityInterfaceType);
            this.setModel(categoryNamesToActivityInfoMap);
        } catch(Exception ex) {
            MessageHandler.error(ex);
        }
    }
    /**
     * Get the current selected list items
     * @return Object[] of current selected items
     */
    public Object[] getSelectedItems() {
        return selectedItems;
    }
    /**
     * Set the selected element on the list control
     * @param anObject
     * @param shouldScroll
     */
    public void setSelectedListValue(Object anObject, boolean shouldScroll) {
        if (itemList != null) {
            itemList.setSelectedValue(anObject, shouldScroll);
        }
    }
    /**
     * Update all elements of the panel
     */
    public void updateCategoryAndList() {
        if (model == null) {
            return;
        }
        categoryListModel.removeAllElements();
        // Category order follows the map's own key iteration order.
        Iterator itr = model.keySet().iterator();
        while (itr.hasNext()) {
            String categoryName = (String)itr.next();
            categoryListModel.addElement(categoryName);
        }
        // JComboBox.setSelectedIndex fires an action event even when the same item stays selected,
        // which rebuilds the activity list. An empty map clears the activity list.
        if (categoryListModel.getSize() > 0) {
            // reset combobox selection to force update
            categoryComboBox.setSelectedIndex(0);
        } else {
            itemListDataModel.clear();
        }
    }
    /**
     * Update the contents of the activity list for the selected category.
     */
    public void updateList() {
        // The null event is never read by the handler.
        categoryComboBox_actionPerformed(null);
    }
    /**
     * Add a new activity to the category specified.
     * @param categoryName
     * @param ai
     * @return true if the activity was added,  false if not.
     */
    public boolean addActivity(String categoryName, ActivityInfo ai) {
        if (model == null) {
            MessageHandler.error("Cannot obtain a model for this operation.");
            return false;
        }
        // Only existing categories accept activities. A key mapped to null gets a new Vector. The
        // list is not refreshed here; callers use updateList.
        if (!model.containsKey(categoryName)) {
            MessageHandler.error("The category '"+categoryName+"' does not exist.");
            return false;
        }
        List activityInfos = (List)model.get(categoryName);
        if (activityInfos == null) {
            activityInfos = new Vector();
            model.put(categoryName, activityInfos);
        }
        activityInfos.add(ai);
        return true;
    }
    /**
     * Set the list selection mode
     * @param selectionMode - one of the ListSelectionModel type integer
     * values.
     */
    public void setListSelectionMode(int selectionMode) {
        // Only the live list changes; the listSelectionMode field is read only during
        // construction.
        if (itemList != null) {
            itemList.setSelectionMode(selectionMode);
        }
    }
    /**
     * Get the current list selection mode.
     * @return int representing the current selection mode value
     */
    public int getListSelectionMode() {
        // The default is returned only when itemList is null.
        int rmode =ListSelectionModel.MULTIPLE_INTERVAL_SELECTION; 
        if (itemList != null) {
            rmode = itemList.getSelectionMode();
        }
        return rmode;
    }
    /**
     * List value changed
     * @param e
     */
    void itemList_valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored, so selectedItems is updated once per
        // finished gesture.
        if (e.getValueIsAdjusting()) {
            return;
        }
        // getSelectedItems returns this snapshot, not a live query. It starts as an empty array.
        selectedItems = itemList.getSelectedValues();
    }
    /**
     * Category selection changed
     * @param e
     */
    void categoryComboBox_actionPerformed(ActionEvent e) {
        // Cleared first, so an unselected, unknown or null-valued category leaves the list empty.
        this.itemListDataModel.clear();
        String categoryName = (String)categoryComboBox.getSelectedItem();
        if (categoryName == null) {
            return;
        }
        // This local shadows the itemList field.
        List itemList = (List)model.get(categoryName);
        if (itemList == null) {
            return;
        }
        if (listComparator != null) {
            // Sorting a copy leaves the order of the list stored in the model unchanged.
            List sortedList = new Vector(itemList);
            Collections.sort(sortedList, listComparator);
            itemList = sortedList;
        }
        Iterator itr = itemList.iterator();
        while (itr.hasNext()) {
            Object element = itr.next();
            // Null entries in a category are skipped rather than shown as empty rows.
            if (element != null) {
                itemListDataModel.addElement(element);
            }
        }
    }
	/**
	 * Add a list selection listener to the panel.
	 * @param listener
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		// Outside listeners also receive adjusting events, unlike the internal handler, which
		// skips them.
		this.itemList.addListSelectionListener(listener);
	}
	/**
	 * Remove a list selection listener from the panel.
	 * @param listener
	 */
	public void removeListSelectionListener(ListSelectionListener listener) {
		this.itemList.removeListSelectionListener(listener);
	}
}
