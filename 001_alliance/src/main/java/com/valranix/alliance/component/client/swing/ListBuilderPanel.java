/*
 * A Swing panel that shows a single-selection JList backed by a DefaultListModel, with six buttons
 * to add, remove and reorder its items. Each button handler changes theListDataModel, reselects
 * through setSelectedIndex (which also fires a "selectedIndex" property change) and then calls
 * setPanelButtons, which enables the buttons on the event queue according to where the selection
 * sits. Only the add button is enabled until the panel sits inside a Dialog; that ancestor is
 * tracked in parent by a hierarchy listener. Subclasses supply new items through getObjectsToAdd
 * and set each item's display text and tooltip through getListItemName and getListItemToolTip,
 * which the cell renderer calls. setList and getList copy the contents in and out.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Editable ordered list panel; subclasses override the three hooks at the bottom to supply items
 * and their labels.
 */
public class ListBuilderPanel extends JPanel {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList theList = new JList();

  JButton moveToTopButton = new JButton();
  JButton moveUpButton = new JButton();
  JButton removeButton = new JButton();
  JButton addButton = new JButton();
  JButton moveDownButton = new JButton();
  JButton moveToBottomButton = new JButton();

  protected JList focusList = null;
  protected boolean isReset = true;
  /**
   * Nearest Dialog ancestor, refreshed on every hierarchy change; setPanelButtons treats null as
   * not being in a dialog and disables everything except add.
   */
  protected Container parent = null;

/**
 * Holds the raw item objects shown by theList and changed by every handler; the renderer turns
 * them into text.
 */
protected DefaultListModel theListDataModel = new DefaultListModel();

/**
 * jbInit builds the layout and myInit then attaches the model and renderer; an exception from
 * either is passed to MessageHandler.error and the rest of the setup is skipped.
 */
public ListBuilderPanel() {
  try {
    jbInit();
    myInit();
  }
  catch (Exception ex) {
    MessageHandler.error(ex);
  }
}

  /**
   * Grid layout: the scroll pane takes column 0 across six rows and absorbs all extra space
   * (weights 1.0), while the buttons fill column 1 from row 0 to 5 as top, up, add, remove, down,
   * bottom. Icons are loaded from the classpath through the class loader.
   */
  void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        moveToTopButton.setToolTipText(
          "Moves the selected Item to the top of the list.");
        moveToTopButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveToTopButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
        		"com/valranix/alliance/component/client/workflow/images/up_to_end_16x16.gif")));
        moveToTopButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            moveToTopButton_actionPerformed(e);
          }
        });
        moveToBottomButton.setToolTipText("Moves the selected Item to the bottom of the list.");
        moveToBottomButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveToBottomButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
                "com/valranix/alliance/component/client/workflow/images/down_to_end_16x16.gif")));
        moveToBottomButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            moveToBottomButton_actionPerformed(e);
          }
        });
        moveUpButton.setToolTipText("Moves the selected Item up one position in the list.");
        moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveUpButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
                "com/valranix/alliance/component/client/workflow/images/up_arrow_16x16.gif")));
        moveUpButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            moveUpButton_actionPerformed(e);
          }
        });
        removeButton.setToolTipText("Removes the selected Item from the list.");
        removeButton.setHorizontalAlignment(SwingConstants.LEFT);
        removeButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
                "com/valranix/alliance/component/client/workflow/images/minussign_16x16.gif")));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            removeButton_actionPerformed(e);
          }
        });
        moveDownButton.setToolTipText("Moves the selected Item down one position in the list.");
        moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveDownButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
                "com/valranix/alliance/component/client/workflow/images/down_arrow_16x16.gif")));
        moveDownButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            moveDownButton_actionPerformed(e);
          }
        });
        addButton.setToolTipText("Adds an Item to the end of the list.");
        addButton.setHorizontalAlignment(SwingConstants.LEFT);
        addButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
                "com/valranix/alliance/component/client/workflow/images/plussign_16x16.gif")));
        addButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            addButton_actionPerformed(e);
          }
        });
        // A click may change the selection, so button states are recomputed; selection changed by
        // keyboard does not pass through this listener.
        theList.addMouseListener(new MouseInputAdapter() {
          public void mouseClicked(MouseEvent e) {
            theList_mouseClicked(e);
          }
        });
        // Keeps parent current as the panel is added to or removed from a window hierarchy.
        this.addHierarchyListener(new java.awt.event.HierarchyListener() {
          public void hierarchyChanged(HierarchyEvent e) {
            this_hierarchyChanged(e);
          }
        });
        theList.setToolTipText("List of Objects.");
        // Single selection makes getSelectedIndex identify the one item that the move and remove
        // buttons act on.
        theList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.add(jScrollPane1,
                 new GridBagConstraints(0, 0, 1, 6, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(moveToTopButton,
                 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(moveToBottomButton,
                 new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(moveUpButton,
                 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(removeButton,
                 new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(moveDownButton,
                 new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        jScrollPane1.getViewport().add(theList, null);
        this.add(addButton,
                 new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
  }

  /**
   * The renderer field is set by its initializer before the constructor body runs, so it is ready
   * here; at construction parent is still null, so the first button pass enables only add.
   */
  void myInit() throws Exception {
    theList.setModel(theListDataModel);

    theList.setCellRenderer(theListCellRenderer);

    setPanelButtons();
  }

  /**
   * Empties the model and sets isReset; button states are not recomputed here.
   */
  public void reset() {
    isReset = true;
    theListDataModel.clear();
  }



  void theList_mouseClicked(MouseEvent e) {
    setPanelButtons();
  }

  /**
   * Removing and reinserting at 0 shifts the items above down by one: [a, b, c] with c selected
   * becomes [c, a, b] with index 0 selected.
   */
  void moveToTopButton_actionPerformed(ActionEvent e) {
    int oldIdx = theList.getSelectedIndex();
    if (oldIdx < 0) {
      return;
    }
    int newIdx = 0;
    if (newIdx == oldIdx) {
      return;
    }
    try {
      Object obj = theListDataModel.getElementAt(oldIdx);
      theListDataModel.removeElementAt(oldIdx);
      theListDataModel.insertElementAt(obj, newIdx);
      setSelectedIndex(newIdx);
      setPanelButtons();
    }
    catch (ClassCastException ex) {
			MessageHandler.error(ex);
    }
    catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
    }
  }

  /**
   * Swaps the selected item with the one above it, so [a, b, c] with b selected becomes [b, a, c]
   * with index 0 selected; index 0 or no selection does nothing.
   */
  void moveUpButton_actionPerformed(ActionEvent e) {
    int oldIdx = theList.getSelectedIndex();
    if (oldIdx < 0 || oldIdx == 0) {
      return;
    }
    int newIdx = oldIdx - 1;
    try {
      Object aboveItem = theListDataModel.getElementAt(newIdx);
      Object selectedItem = theListDataModel.getElementAt(oldIdx);
      theListDataModel.setElementAt(selectedItem, newIdx);
      theListDataModel.setElementAt(aboveItem, oldIdx);
      setSelectedIndex(newIdx);
      setPanelButtons();
    }
    catch (ClassCastException ex) {
			MessageHandler.error(ex);
    }
    catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
    }
  }

  /**
   * Items go in at consecutive indices starting at the insert point, keeping their order. Adding [a,
   * b] to [x, y] with y selected gives [x, a, b, y].
   */
  void addButton_actionPerformed(ActionEvent e) {
    // A null result means nothing to add; the default hook returns an empty list, so the loop
    // below does not run.
    List addedList = getObjectsToAdd();
    if (addedList != null) {

      int listSize = theList.getModel().getSize();
      int selectedIndex = theList.getSelectedIndex();
      // if no list items are selected, append at end
      int insertIndex = (selectedIndex == -1) ? listSize : selectedIndex;

      int numberOfAddedItems = addedList.size();
      for (int i = 0; i < numberOfAddedItems; i++) {
        // Adding i to the start index keeps the added items in their original order; the selection
        // is not changed and setPanelButtons is not called afterwards.
        theListDataModel.add(insertIndex + i, addedList.get(i));
      }

    }
  }

  void removeButton_actionPerformed(ActionEvent e) {
    try {
      int[] selectedIndices = theList.getSelectedIndices();
      int[] adjustedIndices = new int[selectedIndices.length];
      for (int i = 0; i < selectedIndices.length; i++) {
        adjustedIndices[i] = selectedIndices[i] + 1;
      }


      // Each removal shifts later items down one place, so each index is reduced by the number
      // already removed: selected indices [1, 3] remove index 1 and then index 2. currentIdx ends
      // at the last removed position.
      int currentIdx = -1;
      int adjustBy = 0;
      for (int i = 0; i < selectedIndices.length; i++) {
        currentIdx = selectedIndices[i] - adjustBy;
        theListDataModel.removeElementAt(currentIdx);
        adjustBy++;
      }
      int listSize = theListDataModel.size();
      // Skips reselecting when the list is now empty or nothing was selected, since no index would
      // be valid.
      if (listSize != 0 && currentIdx >= 0) {
        // If the removed item was the last in the list, select the new last item.
        // Otherwise, the item at the same index will get selected.
        if (currentIdx >= listSize - 1) {
          // For example, removing c from [a, b, c] leaves size 2 and currentIdx 2, so index 1 (b)
          // is selected.
          setSelectedIndex(listSize - 1);
          currentIdx = listSize - 1;
          theList_mouseClicked(null);
        }
        else {
          setSelectedIndex(currentIdx);
          theList_mouseClicked(null);
        }
      }
      else {
        currentIdx = -2;
      }

      setPanelButtons();
    }
    catch (ClassCastException ex) {
			MessageHandler.error(ex);
    }
    catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
    }
  }

  /**
   * Swaps the selected item with the one below it; it returns when the item is already last,
   * because newIdx would equal the size.
   */
  void moveDownButton_actionPerformed(ActionEvent e) {
    int oldIdx = theList.getSelectedIndex();
    if (oldIdx < 0) {
      return;
    }
    int newIdx = oldIdx + 1;
    if (newIdx == theListDataModel.size()) {
      return;
    }
    try {
      Object belowItem = theListDataModel.getElementAt(newIdx);
      Object selectedItem = theListDataModel.getElementAt(oldIdx);
      theListDataModel.setElementAt(selectedItem, newIdx);
      theListDataModel.setElementAt(belowItem, oldIdx);
      setSelectedIndex(newIdx);
      setPanelButtons();
    }
    catch (ClassCastException ex) {
			MessageHandler.error(ex);
    }
    catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
    }
  }

  /**
   * newIdx is the old size minus one, which equals the size after the removal, so the insert
   * appends: [a, b, c] with a selected becomes [b, c, a] with index 2 selected.
   */
  void moveToBottomButton_actionPerformed(ActionEvent e) {
    int oldIdx = theList.getSelectedIndex();
    if (oldIdx < 0) {
      return;
    }
    int newIdx = theListDataModel.size() - 1;
    if (newIdx == oldIdx) {
      return;
    }
    try {
      Object obj = theListDataModel.getElementAt(oldIdx);
      theListDataModel.removeElementAt(oldIdx);
      theListDataModel.insertElementAt(obj, newIdx);
      setSelectedIndex(newIdx);
      setPanelButtons();
    }
    catch (ClassCastException ex) {
			MessageHandler.error(ex);
    }
    catch (IndexOutOfBoundsException ex) {
			MessageHandler.error(ex);
    }
  }

  /**
   * Run later on the event queue, so the selection and size it reads reflect the event being
   * handled, such as a click JList has just processed. With three items and index 2 selected, top,
   * up, remove and add are enabled; a single item at index 0 enables only remove and add.
   */
  void setPanelButtons() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (parent == null) {
          moveToTopButton.setEnabled(false);
          moveUpButton.setEnabled(false);
          moveDownButton.setEnabled(false);
          moveToBottomButton.setEnabled(false);
          removeButton.setEnabled(false);
          addButton.setEnabled(true);
          return;
        }
        int selectedIndex = theList.getSelectedIndex();
        int numItems = theList.getModel().getSize();
        if (selectedIndex == -1) {
          moveToTopButton.setEnabled(false);
          moveUpButton.setEnabled(false);
          moveDownButton.setEnabled(false);
          moveToBottomButton.setEnabled(false);
          removeButton.setEnabled(false);
          addButton.setEnabled(true);
        }
        else if (selectedIndex == 0) {
          moveToTopButton.setEnabled(false);
          moveUpButton.setEnabled(false);
          if (numItems == 1) {
            moveDownButton.setEnabled(false);
            moveToBottomButton.setEnabled(false);
          } else {
            moveDownButton.setEnabled(true);
            moveToBottomButton.setEnabled(true);
          }
          removeButton.setEnabled(true);
          addButton.setEnabled(true);
        }
        else if (selectedIndex == numItems - 1) {
          moveToTopButton.setEnabled(true);
          moveUpButton.setEnabled(true);
          moveDownButton.setEnabled(false);
          moveToBottomButton.setEnabled(false);
          removeButton.setEnabled(true);
          addButton.setEnabled(true);
        }
        else {
          moveToTopButton.setEnabled(true);
          moveUpButton.setEnabled(true);
          moveDownButton.setEnabled(true);
          moveToBottomButton.setEnabled(true);
          removeButton.setEnabled(true);
          addButton.setEnabled(true);
        }
      }
    });
  }


  /**
   * getAncestorOfClass gives null when no Dialog encloses the panel; button states are not
   * recomputed here and change on the next action or click.
   */
  void this_hierarchyChanged(HierarchyEvent e) {
    parent = SwingUtilities.getAncestorOfClass(Dialog.class, this);
  }


  /**
   * Replaces the contents with the list's elements in iteration order; a null list just empties
   * the panel, and no selection is made.
   */
  public void setList(List list) {
    theListDataModel.clear();
    if (list != null) {
      for (Iterator itr = list.iterator(); itr.hasNext(); ) {
        Object element = itr.next();
        theListDataModel.addElement(element);
      }
    }
  }

  /**
   * Returns a new Vector snapshot, so changes to it do not reach the model.
   */
  public List getList() {
    Object[] elements = theListDataModel.toArray();
    List result = new Vector(elements.length);
    for (int i = 0; i < elements.length; i++) {
      result.add(elements[i]);
    }
    return result;
  }

  public Object getSelection() {
    return theList.getSelectedValue();
  }

  /**
   * Clears first, then selects and scrolls the row into view; the old value is passed as null, so
   * listeners get a "selectedIndex" event on every call, even when the index is unchanged.
   */
  public void setSelectedIndex(int index) {
    theList.clearSelection();
    theList.setSelectedIndex(index);
    theList.ensureIndexIsVisible(index);
    firePropertyChange(
      "selectedIndex", null, new Integer(index));
  }

  /**
   * Returns -1 when nothing is selected or when theList is null.
   */
  public int getSelectedIndex() {
    return (theList == null) ? -1 : theList.getSelectedIndex();
  }

  //--- fields for extending class methods
  protected ListCellRenderer theListCellRenderer = new DefaultListCellRenderer() {
    // The item is replaced by the string from getListItemName before the default renderer draws
    // it, so subclasses change what is shown without changing the stored object; each cell also
    // gets its own tooltip from getListItemToolTip.
    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {

      String listValue = getListItemName(value);
      Component rendererComponent = super.getListCellRendererComponent(
          list, listValue, index, isSelected, cellHasFocus);
      if (rendererComponent instanceof JComponent) {
        String toolTipString = getListItemToolTip(value);
        ((JComponent)rendererComponent).setToolTipText(toolTipString);
      }

      return rendererComponent;
    }
  };


  /**
   * Default hook with nothing to add, so the add button leaves the list unchanged unless a
   * subclass overrides it.
   */
  public java.util.List getObjectsToAdd() { return Collections.EMPTY_LIST; }
  /**
   * Both hooks dereference the item, so a null element in the model would throw a
   * NullPointerException while rendering.
   */
  public String getListItemName(Object item) { return item.toString(); }
  public String getListItemToolTip(Object item) { return item.getClass().getName(); }

}
