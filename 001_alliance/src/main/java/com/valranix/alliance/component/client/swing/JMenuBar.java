package com.valranix.alliance.component.client.swing;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * Menu bar whose help menu still works when Swing's builtin help-menu methods throw an Error. In
 * that case the help menu is kept as the last menu, marked by the name HELP.
 */
public class JMenuBar extends javax.swing.JMenuBar {

  @Override
  public void setHelpMenu(JMenu menu) {
    try {
      // Attempt to set the help menu with Java's builtin method
      super.setHelpMenu(menu);
    } catch (Error e) {
      // The old menu is removed first so that addImpl finds no help menu and appends the new one
      // at the end.
      JMenu oldMenu = getHelpMenu();
      if (oldMenu != null)
        remove(oldMenu);
      if (menu != null) {
        menu.setName("HELP");
        add(menu);
      }
    }
  }

  @Override
  public JMenu getHelpMenu() {
    try {
      // Attempt to get the help menu with Java's builtin menu method
      return super.getHelpMenu();
    } catch (Error e) {
      int count = getMenuCount();
      if (count > 0) {
        JMenu menu = getMenu(count - 1);
        if (menu != null && "HELP".equals(menu.getName()))
          return menu;
      }
    }
    return null;
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    // In fallback mode, new menus go just before the help menu. With three menus and help at index
    // 2, an append lands at index 2 and help moves to 3.
    try {
      // Probe whether Java's builtin help menu support is available
      super.getHelpMenu();
    } catch (Error e) {
      // Keep the fallback help menu in the last position
      if (getHelpMenu() != null)
        index = (index == -1) ? getComponentCount() - 1 : Math.min(index, getComponentCount() - 1);
    }
    super.addImpl(comp, constraints, index);
  }

}
