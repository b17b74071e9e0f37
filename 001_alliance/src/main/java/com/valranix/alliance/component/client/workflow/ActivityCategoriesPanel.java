package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.propertysheet.renderers.event.CheckListManager;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.service.workflow.WorkflowManager;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * 
 * ActivityCategoriesPanel
 * A class that displays Workflow activity categories as checkbox items.
 * 
 */

public class ActivityCategoriesPanel extends JPanel {
	private static final long serialVersionUID = 5229971312140407526L;
	WorkflowManager wm = null;
	List model = new Vector();
	Set selectedCategories = new HashSet();
    JScrollPane jScrollPane1 = new JScrollPane();
    BorderLayout borderLayout1 = new BorderLayout();
    JList itemList = new JList();
    DefaultListModel categoryListModel = new DefaultListModel();
	CheckListManager checkListManager = null;
    /**
     * A null set leaves selectedCategories empty, so no categories are checked.
     */
    public ActivityCategoriesPanel(Set selectedCategories, WorkflowManager wm) {
        try {
            if (selectedCategories != null) {
                this.selectedCategories = selectedCategories;
            }
            this.wm = wm;
            jbInit();
            myInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * jbInit
     * Build the user interface.
     * @throws Exception
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(itemList, null);
    }

    /**
     * myInit
     * Initialize the panel
     * @throws Exception
     */
    private void myInit() throws Exception {
    		checkListManager = new CheckListManager(itemList);
    		itemList.setModel(categoryListModel);
            if (wm != null) {
                // Copied into a Vector so that setModel can sort it and addAndSelectCategory can
                // add to it without changing the manager's list.
                List categories = new Vector(wm.getWorkflowActivityCategories());
                this.setModel(categories);
            }
            // Grab the selection model and set the selected categories
            ListSelectionModel selModel = checkListManager.getSelectionModel();
				Iterator itr = selectedCategories.iterator();
				while (itr.hasNext())  {
					WorkflowActivityCategory selectedCategory = (WorkflowActivityCategory)itr.next();
					// Row indices match model indices because updateList copies the sorted model
					// into the list in order.
					if (model.contains(selectedCategory))  {
						int index = model.indexOf(selectedCategory);
						selModel.addSelectionInterval(index, index);
					}
				}
    }
    /**
     * Get the current selection list from the checkbox control.
     * @return Set
     */
    public Set getSelectedItems() {
    	Set selectedSet = new HashSet();
    	// Reads checks by index from the CheckListManager's selection model, so model order and
    	// list rows must stay in step.
    	for (int i = 0; i < model.size(); i++) {
			if (checkListManager.getSelectionModel().isSelectedIndex(i)) {
				selectedSet.add(model.get(i));
			}
    	}
    	return selectedSet;
    }
    /**
     * Add a category to the model and check it in the list.
     * @param newCategory
     */
	public void addAndSelectCategory(WorkflowActivityCategory newCategory) {
		Set previouslySelected = getSelectedItems();
		model.add(newCategory);
		// The index is looked up after sorting and updateList, so it matches the displayed row.
		Collections.sort(model);
		updateList();
		// Select the new category
		int index = model.indexOf(newCategory);
        // Grab the selection model and set the newly added category
		ListSelectionModel selModel = checkListManager.getSelectionModel();
		// Move the existing checks to the rows their categories now occupy
		selModel.clearSelection();
		for (int i = 0; i < model.size(); i++) {
			if (previouslySelected.contains(model.get(i))) {
				selModel.addSelectionInterval(i, i);
			}
		}
		selModel.addSelectionInterval(index, index);
	}
	
    /**
     * @return Returns the model.
     */
    public List getModel() {
        return model;
    }
    /**
     * @param model The model to set.
     */
    public void setModel(List model) {
        List oldModel = this.model;
        this.model = model;
        // Sorts the caller's list in place, so its elements must be mutually Comparable. A null
        // list throws here, before updateList's null check.
        Collections.sort(this.model);
        firePropertyChange("model", oldModel, this.model);
        updateList();
    }
    /**
     * Update the contents of the category list(s) from the model.
     */
    public void updateList() {
        if (model == null) {
            return;
        }
        // Rebuilt from scratch each time; the check state is kept by index and is not remapped.
        categoryListModel.removeAllElements();
        Iterator itr = model.iterator();
        while (itr.hasNext()) {
            WorkflowActivityCategory category = (WorkflowActivityCategory)itr.next();
            categoryListModel.addElement(category);
        }
    }
}
