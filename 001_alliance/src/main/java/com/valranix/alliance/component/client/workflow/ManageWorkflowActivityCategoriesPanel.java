/*
 * Presents a Swing panel for managing workflow activity categories and the activities filed under
 * each one, through a remote WorkflowManager. The category combo box is filled from the keys of
 * the manager's category-to-activity map. Selecting a category refills the activity list from the
 * same map, sorted by the optional comparator. Each button opens a modal JOptionPane-based dialog
 * whose OK handler calls the manager, refreshes the models and calls setButtons to recompute which
 * buttons are enabled. Callers create the panel, set the parent dialog and then set the manager,
 * which loads the first category; most actions quietly do nothing while no manager is set.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.WorkflowDeveloperClient;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the manager reference, the parent dialog, the comparator and the two list models as shared
 * state. Every handler reads the current category from the combo box's selected item, and nearly
 * every one ends with setButtons so the enabled state follows the selections.
 */
public class ManageWorkflowActivityCategoriesPanel extends JPanel {
  /**
   * Encloses a reference to the Workflow Manager.
   */
  WorkflowManager wm = null;

  /**
   * Encloses a Dialog enveloping this panel, used for parenting dialogs
   * created by this panel.
   */
  Dialog manageDialog = null;
  /**
   * Sorts each category's activity list when non-null. It receives ActivityInfo objects; null
   * keeps the order of the manager's list.
   */
  Comparator listComparator = null;

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Holds category names as Strings; setButtons and the handlers cast the selected item to String.
   */
  protected DefaultComboBoxModel categoryListModel= new DefaultComboBoxModel();
  /**
   * Holds ActivityInfo objects, which the renderer and the remove, delete and modify handlers cast
   * back from the list.
   */
  protected DefaultListModel categoryActivityListDataModel = new DefaultListModel();
  /**
   * Shows each ActivityInfo by its name and uses its description as the row tooltip.
   */
  protected ListCellRenderer categoryActivityListCellRenderer =
    new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {
        // A null value renders as an empty label, and the block below then clears the tooltip with
        // a null description.
        String listValue  = (value == null ? "" :
                             ((ActivityInfo)value).getName());
        // Passes the name String rather than the ActivityInfo, so the default renderer shows the
        // name instead of the object's toString text.
        Component rendererComponent = super.getListCellRendererComponent(list,
                listValue,
                index, isSelected, cellHasFocus);
        // Tooltips can only be set on a JComponent, so other renderer components keep their text
        // without one.
        if(rendererComponent instanceof JComponent) {
          String description = (value==null ? null :
                                ((ActivityInfo)value).getDescription());
          ((JComponent)rendererComponent).setToolTipText(description);
        }
        return rendererComponent;
      }
    };

  JPanel categoryPanel = new JPanel();
  JButton addCategoryButton = new JButton();
  JComboBox categoryComboBox = new JComboBox();
  JButton deleteCategoryButton = new JButton();
  JButton modifyCategoryButton = new JButton();
  JPanel activityPanel = new JPanel();
  JList categoryActivityList = new JList();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton addActivityToCategoryButton = new JButton();
  JButton removeOrDeleteActivityButton = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JButton modifyActivityButton = new JButton();




  /**
   * Default constructor and initialization code.
   */
  public ManageWorkflowActivityCategoriesPanel() {
    // jbInit builds and wires the components first, and myInit then binds the models and renderer
    // to them. At this point no manager is set and the models are empty, so setButtons leaves only
    // the New category button enabled.
    try  {
      jbInit();
      myInit();
    } catch(Exception ex) {
      // Setup failures are reported rather than rethrown, so the constructor always returns,
      // possibly with a partly built panel.
      MessageHandler.error(ex);
    }
  }


  /**
   * Lays out a categories group in row 0, which only stretches sideways, above an activities group
   * in row 1. Row 1 has weighty 1.0 and BOTH fill, so it takes any extra height. Each button's
   * listener forwards to the handler method of the same role.
   */
  void jbInit() throws Exception  {
    this.setLayout(gridBagLayout1);
    addCategoryButton.setToolTipText("Create a new category");
    addCategoryButton.setText("New...");
    addCategoryButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        displayWorkflowCategoryDialog();
      }
    });
    categoryComboBox.setToolTipText("Select a category to modify, delete or display its activities");
    // JComboBox also fires this action when the selection is set from code, such as
    // setSelectedIndex or setSelectedItem. Other methods rely on that to have the activity list
    // reloaded.
    categoryComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        categoryComboBox_actionPerformed(e);
      }
    });
    deleteCategoryButton.setToolTipText("Remove the selected category (but not its activities)");
    deleteCategoryButton.setText("Delete");
    deleteCategoryButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteCategoryButton_actionPerformed(e);
      }
    });
    modifyCategoryButton.setToolTipText("Modify the selected category's attributes");
    modifyCategoryButton.setText("Modify...");
    modifyCategoryButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        modifyCategoryButton_actionPerformed(e);
      }
    });
    categoryActivityList.setToolTipText("A List of activities for the current category");
    // Fires on every selection change, including clearSelection, so the activity buttons always
    // track how many rows are selected.
    categoryActivityList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        activityList_valueChanged(e);
      }
    });
    addActivityToCategoryButton.setToolTipText("Add an activity to the current category");
    addActivityToCategoryButton.setText("Add");
    addActivityToCategoryButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addActivityToCategoryButton_actionPerformed(e);
      }
    });
    removeOrDeleteActivityButton.setToolTipText("Remove an activity from the current category");
    removeOrDeleteActivityButton.setText("Remove");
    removeOrDeleteActivityButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeOrDeleteActivityButton_actionPerformed(e);
      }
    });
    categoryPanel.setLayout(gridBagLayout2);
    activityPanel.setLayout(gridBagLayout3);
    categoryPanel.setBorder  (BorderFactory.createTitledBorder("Categories"));
    activityPanel.setBorder  (BorderFactory.createTitledBorder("Activities"));
    modifyActivityButton.setToolTipText("Modify the selected activity's attributes");
    modifyActivityButton.setText("Modify...");
    modifyActivityButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        modifyActivityButton_actionPerformed(e);
      }
    });
    // In the categories group the combo box spans columns 0 to 2 of row 0, and New, Modify and
    // Delete sit in columns 0, 1 and 2 of row 1.
    categoryPanel.add(modifyCategoryButton,
                      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    this.add(categoryPanel,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(5, 5, 5, 5), 0, 0));
    categoryPanel.add(deleteCategoryButton,
                      new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    categoryPanel.add(categoryComboBox,
                      new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    categoryPanel.add(addCategoryButton,
                      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    this.add(activityPanel,
             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH,
                                    new Insets(5, 5, 5, 5), 0, 0));
    // In the activities group the scroll pane spans columns 0 to 2 of row 0 and grows both ways,
    // and Add, Modify and Remove sit in columns 0, 1 and 2 of row 1.
    activityPanel.add(removeOrDeleteActivityButton,
                      new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    activityPanel.add(addActivityToCategoryButton,
                      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    activityPanel.add(jScrollPane1,
                      new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH,
                                             new Insets(5, 5, 5, 5), 0, 0));
    activityPanel.add(modifyActivityButton,
                      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(categoryActivityList, null);
  }


  void myInit() throws Exception {
    // The models are bound after jbInit, so the handlers and setButtons work on these model
    // objects rather than the defaults the components were created with.
    categoryComboBox.setModel  (categoryListModel);
    categoryActivityList.setModel  (categoryActivityListDataModel);
    categoryActivityList.setCellRenderer  (this.categoryActivityListCellRenderer);
    setButtons();

  }


  /**********
   * Bean Properties
   */

  /**
   * Sets the Dialog enveloping this panel
   */
  public void setManageDialog(Dialog manageDialog) {
    this.manageDialog = manageDialog;
  }

  /**
   * Recomputes the enabled state of the buttons from the category selection and the number of
   * selected activities, querying the manager for whether the category exists and can be deleted.
   * For example, "<all>" disables Add, Modify and Delete; an existing deletable category enables
   * all three; an existing category marked not deletable enables only Add and Modify.
   */
  void setButtons () {
    // Synthetic categories (names starting with '<') allow no addition,
    // modification or deletion.  For the non-synthetic categories, consult
    // the deletable property of the WorkflowActivityCategory.
    addCategoryButton.setEnabled  (true);
    // A selected category is only present once setWorkflowManager has loaded names, so the manager
    // calls inside this branch run with wm set.
    String selectedCategoryName = (String)categoryComboBox.getSelectedItem();
    if(selectedCategoryName != null) {
      // The flags start false, so if a remote call fails the three category-dependent buttons end
      // up disabled.
      boolean addEnabled=false;
      boolean modifyEnabled=false;
      boolean deleteEnabled=false;
      try {
        boolean isSynthetic = selectedCategoryName.startsWith  ("<");
        // The existence check short-circuits, so deletability is only asked about a name the
        // manager knows. An unknown name counts as not deletable and falls into the Add and Modify
        // branch.
        boolean isDeletableCategory=wm.workflowActivityCategoryExists  (selectedCategoryName) && wm.isWorkflowActivityCategoryDeletable  (selectedCategoryName);
        if(isSynthetic) {
          addEnabled=false;
          modifyEnabled=false;
          deleteEnabled=false;
        } else if(!isDeletableCategory) {
          addEnabled=true;
          modifyEnabled=true;
          deleteEnabled=false;
        } else {
          addEnabled=true;
          modifyEnabled = true;
          deleteEnabled=true;
        }
      } catch(RemoteException ex)  {
        MessageHandler.error(ex);
      }
      addActivityToCategoryButton.setEnabled  (addEnabled);
      modifyCategoryButton.setEnabled  (modifyEnabled);
      deleteCategoryButton.setEnabled  (deleteEnabled);
    } else {
      addActivityToCategoryButton.setEnabled  (false);
      modifyCategoryButton.setEnabled  (false);
      deleteCategoryButton.setEnabled  (false);
    }

    // Activity buttons: none selected disables both; exactly one enables Modify; two or more
    // disable Modify. Remove is enabled for one or more rows unless the category is "<all>",
    // compared case-insensitively. For example, two rows selected in "Reports" gives Modify off
    // and Remove on.
    int numberActivitiesSelected = categoryActivityList.getSelectedIndices
    ().length;
    if(numberActivitiesSelected == 0)  {
      modifyActivityButton.setEnabled  (false);
      removeOrDeleteActivityButton.setEnabled  (false);
    } else if(numberActivitiesSelected == 1) {
      modifyActivityButton.setEnabled  (true);
      if(selectedCategoryName.compareToIgnoreCase("<all>") ==0)  {
        removeOrDeleteActivityButton.setEnabled  (false);
      } else {
        removeOrDeleteActivityButton.setEnabled  (true);
        }
    }  else if(numberActivitiesSelected > 1) {
      modifyActivityButton.setEnabled  (false);
      if(selectedCategoryName.compareToIgnoreCase("<all>") ==0)  {
        removeOrDeleteActivityButton.setEnabled  (false);
      } else {
        removeOrDeleteActivityButton.setEnabled  (true);
        }
    }
  }

  /**
   * Fires the bound property change before loading, so listeners see the new manager before the
   * combo box is refilled. A null manager leaves the current models as they are.
   */
  public void setWorkflowManager(WorkflowManager wm) {
    WorkflowManager oldWorkflowManager = this.wm;
    this.wm = wm;
    firePropertyChange("workflowManager", oldWorkflowManager, wm);
    updateCategoryAndList();
  }

  public WorkflowManager getWorkflowManager() {
    return this.wm;
  }

  /**
   * The current list is not re-sorted here; the new comparator takes effect at the next
   * updateActivitiesListModel call.
   */
  public void setListComparator(Comparator listComparator) {
    Comparator oldListComparator = this.listComparator;
    this.listComparator = listComparator;
    firePropertyChange("listComparator", oldListComparator, listComparator);
  }

  public Comparator getListComparator() {
    return this.listComparator;
  }

  private void updateCategoryAndList() {
    if(wm == null) return;
    // Selecting index 0 fires the combo box action, whose handler loads that category's
    // activities. With no categories nothing is selected, and setButtons disables the
    // category-dependent buttons.
    updateCategoriesComboBoxModel();
    if(categoryListModel.getSize() > 0)
      categoryComboBox.setSelectedIndex  (0);
    setButtons();
  }



  /**
   * Displays a Dialog allowing the creation of new categories.
   */
  void displayWorkflowCategoryDialog() {
    // Don't display the dialog if no WorkflowManager has been set.
    if(wm == null)
      return;

    // The panel receives the manager under the key "wm" and, after loadPropertyMap, returns its
    // entries under categoryName, categoryDescription and categoryDeletable.
    final WorkflowActivityCategoryPanel contentPanel =
        new WorkflowActivityCategoryPanel();
    Map propertyMap = new HashMap();
    propertyMap.put("wm", wm);
    contentPanel.setPropertyMap(propertyMap);
    // A JButton component given as a JOptionPane option does not close the dialog by itself. This
    // listener disposes the dialog only after a successful add, so on an error the dialog stays
    // open for correction, while the "Cancel" string option closes it as usual.
    JButton okButton = new JButton("OK");
    // Uses the look-and-feel font of standard option buttons so this OK button matches the Cancel
    // button beside it.
    okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    JOptionPane optionPane = new JOptionPane(contentPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                                             null,
                                             new Object[]  {okButton, "Cancel"}
                                             );
    final JDialog dialog = optionPane.createDialog(manageDialog,
                                                   "Create a New Workflow Activity Category")
        ;
    dialog.setModal(true);
    dialog.setResizable(true);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          contentPanel.loadPropertyMap();
          Map newPropertyMap = contentPanel.getPropertyMap();
          String categoryName = (String)newPropertyMap.get("categoryName");
          String categoryDescription = (String)newPropertyMap.get("categoryDescription");
          Boolean categoryDeletable = (Boolean)newPropertyMap.get("categoryDeletable");
          // After the manager accepts the new category, the combo box is rebuilt and the new name
          // is selected, which fires the action that loads its activity list. The dialog is only
          // disposed after these steps succeed.
          wm.addWorkflowActivityCategory(categoryName, categoryDescription, categoryDeletable);
          updateCategoriesComboBoxModel();
          categoryComboBox.setSelectedItem  (categoryName);
          setButtons();
          dialog.dispose();
        } catch(WorkflowManagerException ex) {
          // Manager errors are shown as error messages. Remote failures show the message of the
          // exception's cause, or of the exception itself when there is no cause, as information.
          MessageHandler.error(dialog, ex.getMessage());
        } catch(RemoteException ex) {
          MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
        }
      }
    });
    // The dialog is modal, so this call returns only once the dialog is disposed or cancelled.
    dialog.setVisible(true);
  }




  /**
   * Updates the list of categories within the categories combo box model.
   */
  void updateCategoriesComboBoxModel() {
    // Rebuilds the combo box from the key set of the manager's map, in that map's iteration order.
    // Clearing the model drops the selection, so callers choose what to select afterwards.
    try {
      if(wm == null)
        return;
      categoryListModel.removeAllElements  ();
      // No interface tag hierarchy is implemented yet, so a placeholder
      // argument is passed.
      Map categoryNameToActivityInfoMap =
          wm.getWorkflowActivityCategoryNameToActivityInfoMap(
              "placeholder - no actual interface tag hierarchy is implemented to support it");
      Iterator itr = categoryNameToActivityInfoMap.keySet().iterator();
      while(itr.hasNext()) {
        String categoryName = (String)itr.next();
        categoryListModel.addElement  (categoryName);
      }
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Deletes a category from the system upon the user's filiation.  This
   * method ONLY removes the category, and does not affect the list of
   * activities.
   *
   * @param e   Encloses information about the event.
   */
  void deleteCategoryButton_actionPerformed(ActionEvent e) {
    // Checks deletability with the manager before asking for confirmation. showConfirmDialog
    // offers Yes, No and Cancel, and only Yes goes on. The manager removes the category first, and
    // the local model then drops the same name rather than being reloaded.
    try {
      if(wm == null) return;
      String categoryName;
      categoryName = (String)categoryComboBox.getSelectedItem();
      if(categoryName == null) return;
      if(!wm.isWorkflowActivityCategoryDeletable  (categoryName)) {
        MessageHandler.error(this,
                             "The Workflow Activity Category '" + categoryName +
                             "' is NOT deletable.");
        return;
      }
      int rvalue = JOptionPane.showConfirmDialog  (this, "Are you sure that you want to remove category '" + categoryName + "' ?");
      if(rvalue !=JOptionPane.YES_OPTION) return;
      wm.removeWorkflowActivityCategory  (categoryName);
      categoryListModel.removeElement  (categoryName);
      // Selecting index 0 fires the combo box action, which reloads the activity list. When no
      // category remains, nothing fires, so the list is cleared here instead.
      if(categoryListModel.getSize() >0) {
        categoryComboBox.setSelectedIndex  (0);
      } else {
        categoryActivityListDataModel.clear  ();
      }
      setButtons();
    } catch(WorkflowManagerException ex) {
      MessageHandler.error(manageDialog, ex.getMessage());
    } catch(RemoteException ex) {
      MessageHandler.information(manageDialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
    }
  }

  /**
   * Displays a dialog allowing the selection any number of activities to
   * be added to the current category.
   */
  void addActivityToCategoryButton_actionPerformed(ActionEvent e) {
    // Lets the user pick one or more activities from a list panel and add them to the category
    // selected in the combo box, captured as final for the listeners. The dialog has three
    // options: New creates an activity without closing the dialog, OK adds the selection, and
    // Cancel closes.
    if(wm == null) return;
    final String categoryName = (String)categoryComboBox.getSelectedItem();
    if(categoryName == null) return;

    final ActivityCategoryListPanel categoryListPanel =
        new ActivityCategoryListPanel(wm,
        // No interface tag hierarchy is implemented yet, so a placeholder
        // argument is passed.
        "placeholder - no actual interface tag hierarchy is implemented to support it",
        ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    JButton newButton = new JButton("New...");
    newButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    JButton okButton = new JButton("OK");
    okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    JOptionPane optionPane =
        new JOptionPane(categoryListPanel,
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.DEFAULT_OPTION,
                        null,
                        new Object[]  {newButton, okButton, "Cancel"}
                        );

    final JDialog dialog = optionPane.createDialog(manageDialog, "Add Workflow Activity to Workflow Activity Category");
    dialog.setModal(true);
    dialog.setResizable(true);
    // Creating an activity works on the list panel's own selected category, not necessarily the
    // combo box's category, and leaves this dialog open.
    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        createWorkflowActivity(categoryListPanel);
      }
    });
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          Object[] selectedItems = categoryListPanel.getSelectedItems();
          // OK with nothing selected just closes the dialog without contacting the manager.
          if(selectedItems == null || selectedItems.length == 0) {
            dialog.dispose();
            return;
          }

          // Cannot add activities to composite categories.
          if(!wm.isValidWorkflowActivityCategoryName(categoryName)) {
            MessageHandler.error(manageDialog, "Cannot add activities to composite categories.");
            return;
          }

          // Adds the activities one at a time. If the manager throws partway, the earlier
          // additions remain, the list is not refreshed and the dialog stays open with the error
          // shown.
          for(int i = 0; i < selectedItems.length; i++) {
            ActivityInfo ai = (ActivityInfo)selectedItems[i];
            wm.addWorkflowActivityToCategory(categoryName, ai);
          }
          // Update the activities list, but only if the category
          // is a valid one (not a composite name like "<all>"):
          if(wm.isValidWorkflowActivityCategoryName(categoryName)) {
            updateActivitiesListModel(categoryName);
          }
          // Selects the first added activity if it appears in the refreshed list, compared with
          // equals, and scrolls it into view; the selection listener then updates the buttons.
          categoryActivityList.setSelectedValue  (selectedItems[0], true);
          setButtons();
          dialog.dispose();
        } catch(WorkflowManagerException ex) {
          MessageHandler.error(manageDialog, ex);
        } catch(RemoteException ex) {
          MessageHandler.error(manageDialog, ex);
        }
      }
    });
    // pack sizes the dialog to the list panel before it is shown.
    dialog.pack();
    dialog.setVisible(true);
  }




  /**
   * Encloses code needed to create a new activity and add it to the
   * category selected in the given list panel.
   */
  void createWorkflowActivity(final ActivityCategoryListPanel categoryListPanel) {
    // Builds the create-activity dialog for the list panel. It needs the ActivityManager and
    // LanguageManager from the manager's workspace, and each missing piece stops it with its own
    // message. The three managers go to the WorkflowActivityPanel under the keys "wm", "am" and
    // "lm".
    if(wm == null) {
      MessageHandler.error(manageDialog, "Cannot acquire the Workflow Manager.");
      return;
    }
    ActivityManager am = null;
    LanguageManager lm = null;
    try {
      am = wm.getWorkspace().getActivityManager();
      if(am == null) {
        MessageHandler.error(manageDialog, "Cannot acquire the Activity Manager.");
        return;
      }
      lm = wm.getWorkspace().getLanguageManager();
      if(lm == null) {
        MessageHandler.error(manageDialog, "Cannot acquire the Language Manager.");
        return;
      }
    } catch(RemoteException ex) {
      MessageHandler.error(manageDialog, ex.toString(), false);
      return;
    }
    // The target category comes from the list panel's selection, so a new activity goes where that
    // panel points, whatever the combo box shows.
    final String categoryName = categoryListPanel.getSelectedCategoryName();
    if(categoryName == null) {
      MessageHandler.error(manageDialog, "Cannot determine the current " +
                           "categogy name");
      return;
    }

    Map propertyMap = new HashMap();
    propertyMap.put("wm", wm);
    propertyMap.put("am", am);
    propertyMap.put("lm", lm);

    final WorkflowActivityPanel contentPanel = new WorkflowActivityPanel
      (ContentPanel.CREATE_MODE, propertyMap);
    JButton okButton = new JButton("OK");
    okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    JOptionPane optionPane = new JOptionPane(contentPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                                             null,
                                             new Object[]  {okButton, "Cancel"}
                                             );
    final JDialog dialog = optionPane.createDialog(manageDialog,
                                                   "Create a New Workflow " +
                                                   "Activity");
    dialog.setModal(true);
    dialog.setResizable(true);
    dialog.pack();
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          contentPanel.loadPropertyMap();
          final Map newPropertyMap = contentPanel.getPropertyMap();
          // These four keys are read from the map after loadPropertyMap; the same map is later
          // passed to the source dialog.
          String name = (String)newPropertyMap.get("name");
          String description = (String)newPropertyMap.get("description");
          String fullClassName = (String)newPropertyMap.get("fullClassName");
          String languageName = (String)newPropertyMap.get("languageName");

        // Creates the activity with the user's name, class, description and language, plus two
        // fixed implementation class names.
        ActivityInfo ai = wm.createWorkflowActivity(name, fullClassName,
                                           description,
                                           "com.valranix.alliance.component.workflow.activity.WorkflowActivityImpl",
                                           "com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity",
                                           languageName);
          // Cannot add activities to composite categories.
          if(wm.isValidWorkflowActivityCategoryName(categoryName)) {
            wm.addWorkflowActivityToCategory(categoryName, ai);
          }
          // Add the new item to the list if appropriate:
          boolean itemAdded = categoryListPanel.addActivity(categoryName, ai);
          // If the list panel refuses the item, the dialog stays open with an error, although the
          // manager has already created the activity by this point.
          if(!itemAdded) {
            MessageHandler.error("Cannot add an activity to the list model.");
            return;
          }
          // Reloads the list panel and then selects and scrolls to the new activity, so the user
          // can add it with OK.
          categoryListPanel.updateCategoryAndList();
          categoryListPanel.setSelectedListValue(ai, true);

          dialog.dispose();

          // Show the source dialog later on the event queue.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WorkflowDeveloperClient.displaySourceDialog(manageDialog,
                    newPropertyMap,
                    0);

            }
          });
        } catch(WorkflowManagerException ex) {
          // Each of the three failures is reported against the parent dialog, and the create
          // dialog stays open.
          MessageHandler.error(manageDialog, ex);
        } catch(ClassNotFoundException ex) {
          MessageHandler.error(manageDialog, ex);
        } catch(RemoteException ex) {
          MessageHandler.error(manageDialog, ex);
        }
      }
    });
    dialog.setVisible(true);
  }






  /**
   * Updates the list of activities for the given category.
   */
  void updateActivitiesListModel(String categoryName) {
    // The list is emptied first, so it ends up empty when the map is null, the category has no
    // entry, or the remote call fails. It uses the same placeholder argument as the combo box
    // refresh.
    try {
      categoryActivityListDataModel.removeAllElements  ();
      // No interface tag hierarchy is implemented yet, so a placeholder
      // argument is passed.
      Map catToActivityInfoMap =
          wm.getWorkflowActivityCategoryNameToActivityInfoMap(
              "placeholder - no actual interface tag hierarchy is implemented to support it");
      if(catToActivityInfoMap == null) return;
      List activityInfos = (List)catToActivityInfoMap.get(categoryName);
      if(activityInfos == null) return;
      // Sorts a Vector copy, leaving the list taken from the map in its own order. For example, a
      // comparator by name turns [Zeta, Alpha] into [Alpha, Zeta] in the list.
      if(listComparator != null) {
        List sortedItems = new Vector(activityInfos);
        Collections.sort(sortedItems,listComparator);
        activityInfos = sortedItems;
      }
      Iterator itr = activityInfos.iterator();
      while(itr.hasNext()) {
        ActivityInfo info = (ActivityInfo)itr.next();
        categoryActivityListDataModel.addElement  (info);
      }
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Display a dialog to retrieve the user's choice of whether to delete
   * or remove the activity.  Remove removes the activity from the
   * current category, while delete deletes it from the system.
   */
  void removeOrDeleteActivityButton_actionPerformed(ActionEvent e) {
    // Decides between removing the selected activities from the category and deleting them from
    // the system. Any exception from either path is caught below and reported.
    try {
      String selectedCategoryName = (String)categoryComboBox.getSelectedItem
      ();
      // The synthetic "<no>" category only allows deletion from the system.
      if(selectedCategoryName.compareToIgnoreCase("<no>") ==0) {
        // The YES_NO confirm offers only Delete here; No or closing the dialog returns without
        // changes.
        int rvalue = JOptionPane.showConfirmDialog  (manageDialog, "Do you wish to Delete the activity from the system?", "Delete Workflow Activity", JOptionPane.YES_NO_OPTION);
        if(rvalue != JOptionPane.YES_OPTION) return;
        deleteActivity();
        return;
      }
      // Supply the choice between removal from the category or from the system:
      Object[] options = {"Remove from Category","Delete from System","CANCEL"};
      int selectedValue = -1;
      // showOptionDialog returns the index of the chosen option, or -1 if the dialog is closed
      // without a choice.
      selectedValue = JOptionPane.showOptionDialog
          (manageDialog,
           "Do you wish to REMOVE the activity from the category or DELETE the activity from the system?",
           "REMOVE Activity versus DELETE Activity Selection",
           JOptionPane.DEFAULT_OPTION,
           JOptionPane.QUESTION_MESSAGE,
           null,
           options,
           options[0]);
      switch(selectedValue) {
      case 0: // Remove from Category
        removeActivityFromCategory();
        break;
      case 1: // Delete from system
        deleteActivity();
        break;
      // Covers CANCEL (index 2) and a closed dialog (-1), both of which leave everything
      // unchanged.
      default:
        return;
      }
    } catch(Exception ex) {
      MessageHandler.error(ex);
    }
  }

  // Removes an activity from the current category only.
  void removeActivityFromCategory() {
    try {
      if(wm == null) return;
      String categoryName;
      categoryName = (String)categoryComboBox.getSelectedItem();
      if(categoryName == null) return;
      Object[] selectedItems = categoryActivityList.getSelectedValues
      ();
      if(selectedItems.length == 0) return;
      String className;
      // If the manager throws partway, the earlier removals stand and the list refresh below is
      // skipped, so the list may still show removed items.
      for(int i = 0; i < selectedItems.length; i++) {
        ActivityInfo ai = (ActivityInfo)selectedItems[i];
        className = ai.getClassName();
        wm.removeWorkflowActivityFromCategory  (categoryName, className);
      }
      // Update the activity list:
      updateActivitiesListModel(categoryName);
      // Now clear the selection, as whatever was selected has been removed.
      categoryActivityList.clearSelection  ();
      setButtons();
      return;
    } catch(WorkflowManagerException ex) {
      MessageHandler.error(this, ex.getMessage());
    } catch(RemoteException ex) {
      MessageHandler.information(this, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
    }
  }

  /**
   * Deletes an activity from the system, upon the supplied user's filiation.
   */
  void deleteActivity() {
    // Deletes each selected activity system-wide by its class name, which removes it from every
    // category that listed it.
    try {
      if(wm == null) return;
      Object[] selectedItems = categoryActivityList.getSelectedValues
      ();
      if(selectedItems.length == 0) return;
      String className;
      for(int i = 0; i < selectedItems.length; i++) {
        ActivityInfo ai = (ActivityInfo)selectedItems[i];
        className = ai.getClassName();
        wm.deleteWorkflowActivity  (className);
      }
      String categoryName = (String)categoryComboBox.getSelectedItem();
      // Update the list of activities, but only if the category is
      // a valid one (not a composite name like "<all>"):
      if(wm.isValidWorkflowActivityCategoryName(categoryName)) {
        updateActivitiesListModel(categoryName);
      }
      // Now clear the selection, as whatever was selected has been deleted,
      // and restore the selected item within the combo box.
      categoryActivityList.clearSelection  ();
      // Reselecting the same name still fires the combo box action, whose handler reloads the list
      // for that category, composite names included, and recomputes the buttons.
      categoryComboBox.setSelectedItem  (categoryName);
      setButtons();
      return;
    } catch(RemoteException ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * Reloads the selected category's activities and recomputes the buttons. This also runs after
   * each programmatic selection made by other methods.
   */
  void categoryComboBox_actionPerformed(ActionEvent e) {
    if(wm == null) return;
    String categoryName = (String)categoryComboBox.getSelectedItem();
    updateActivitiesListModel(categoryName);
    setButtons();
  }

  /**
   * Runs on every list selection change, including those caused by reloading or clearing the list.
   */
  void activityList_valueChanged(ListSelectionEvent e) {
    setButtons();
  }

  /**
   * Modifies the selected category within this panel upon the
   * supplied user's filiation.
   */
  void modifyCategoryButton_actionPerformed(ActionEvent e) {
    // Fetches the category first; a manager or remote failure leaves wac null and the method
    // returns after reporting it.
    if(wm == null) return;
    String categoryName;
    categoryName = (String)categoryComboBox.getSelectedItem();
    if(categoryName == null) return;
    WorkflowActivityCategory wac = null;
    try {
      wac = wm.getWorkflowActivityCategory  (categoryName);
    } catch(WorkflowManagerException ex) {
      MessageHandler.error(manageDialog, ex.getMessage());
    } catch(RemoteException ex) {
      MessageHandler.information(manageDialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
    }
    if(wac == null) return;
    final WorkflowActivityCategoryPanel contentPanel =
        new WorkflowActivityCategoryPanel();
    // MODIFY_MODE plus a map prefilled with the current name, description and deletable flag let
    // the panel show the existing values.
    contentPanel.setMode(ContentPanel.MODIFY_MODE);
    Map propertyMap = new HashMap();
    propertyMap.put("wm", wm);
    propertyMap.put("categoryName", wac.getName());
    propertyMap.put("categoryDescription", wac.getDescription());
    propertyMap.put("categoryDeletable", new Boolean(wac.isDeletable()));

    contentPanel.setPropertyMap(propertyMap);

    JButton okButton = new JButton("OK");
    okButton.setFont(UIManager.getFont("OptionPane.buttonFont"));
    JOptionPane optionPane = new JOptionPane( contentPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                                             null,
                                             new Object[]  {okButton, "Cancel"}
                                             );
    final JDialog dialog = optionPane.createDialog(manageDialog,
                                                   "Editing a Workflow Activity Category")
        ;
    dialog.setModal(true);
    dialog.setResizable(true);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          contentPanel.loadPropertyMap();
          Map newPropertyMap = contentPanel.getPropertyMap();
          String newCategoryName = (String)newPropertyMap.get("categoryName");
          String newCategoryDescription = (String)newPropertyMap.get("categoryDescription");
          Boolean newCategoryDeletable = (Boolean)newPropertyMap.get("categoryDeletable");
          // Passes the old name together with the new values, so the manager can locate the
          // category when it is renamed.
          wm.updateWorkflowActivityCategory  (categoryName, newCategoryName, newCategoryDescription, newCategoryDeletable);
          // The combo box holds only names, so it is rebuilt and the new name selected only on a
          // rename. setButtons then queries the manager again, so a changed deletable flag still
          // updates the Delete button.
          if(!newCategoryName.equals(categoryName)) {
            updateCategoriesComboBoxModel();
            categoryComboBox.setSelectedItem  (newCategoryName);
          }
          setButtons();
          dialog.dispose();
        } catch(WorkflowManagerException ex) {
          MessageHandler.error(dialog, ex.getMessage());
        } catch(RemoteException ex) {
          MessageHandler.information(dialog, (ex.getCause() != null ? ex.getCause() : ex).getMessage());
        }
      }
    });
    dialog.setVisible(true);
  }


  /**
   * Displays a window allowing editing of the currently selected activity.
   */
  void modifyActivityButton_actionPerformed(ActionEvent e) {
    // Opens the edit dialog for the first selected activity. setButtons enables Modify only when
    // exactly one row is selected, but this method itself just takes index 0.
    if(wm == null) {
      MessageHandler.error(manageDialog, "Cannot obtain the Workflow Manager.", false);
      return;
    }
    ActivityManager am = null;
    LanguageManager lm = null;
    try {
      am = wm.getWorkspace().getActivityManager();
      if(am == null) {
        MessageHandler.error(manageDialog, "Cannot obtain the Activity Manager.", false);
        return;
      }
      lm = wm.getWorkspace().getLanguageManager();
      if(lm == null) {
        MessageHandler.error(manageDialog, "Cannot obtain the Language Manager.", false);
        return;
      }
    } catch(RemoteException ex) {
      MessageHandler.error(manageDialog, ex.toString(), false);
      return;
    }

    Object[] selectedItems = categoryActivityList.getSelectedValues
    ();
    if(selectedItems.length == 0) return;
    ActivityInfo ai = (ActivityInfo)selectedItems[0];
    String languageName = null;
    try {
      // The language is worked out from the activity's class name: the LanguageManager maps it to
      // an extension, and the extension to a language name. If either call fails remotely,
      // languageName stays null and the dialog still opens.
      String languageExtension = lm.getLanguageExtension(ai.getClassName());
      languageName = lm.getLanguageName(languageExtension);
    } catch(RemoteException ex) {
      MessageHandler.error(manageDialog, ex.toString(), false);
    }
    Map propertyMap = new HashMap();
    propertyMap.put("am", am);
    propertyMap.put("wm", wm);
    propertyMap.put("lm", lm);
    propertyMap.put("name", ai.getName());
    propertyMap.put("fullClassName", ai.getClassName());
    propertyMap.put("description", ai.getDescription());
    propertyMap.put("languageName", languageName);

    // The activity list is reloaded after displayModifyActivityDialog returns, so it shows any
    // changes to the activity's name or description.
    WorkflowDeveloperClient.displayModifyActivityDialog(manageDialog,
                                                        propertyMap);
    // Update the models now that the properties have been updated.
    String categoryName = (String)categoryComboBox.getSelectedItem();
    if(categoryName != null) {
      updateActivitiesListModel(categoryName);
    }
  }
}
