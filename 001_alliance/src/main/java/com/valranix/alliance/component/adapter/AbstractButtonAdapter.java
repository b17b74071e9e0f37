package com.valranix.alliance.component.adapter;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;

import javax.swing.event.ChangeEvent;

/**
 * AbstractButtonAdapter acts as the super class for all the ImageButtonAdapter, ButtonAdapter,
 * CheckBoxAdapter, CheckboxMenuItemAdapter, MenuItemAdapter and RadioButtonAdapter classes.
 * It is to simplify those classes.
 *
 */
public interface AbstractButtonAdapter extends ComponentAdapter {

  /**
   * Invoked when the target of the listener has changed its state.
   *
   * @param e a ChangeEvent object
   */
  public void stateChanged(ChangeEvent e) throws RemoteException;

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) throws RemoteException;

  /**
   * Invoked when an item has been selected or deselected.
   * The code written for this method performs the operations
   * that need to occur when an item is selected (or deselected).
   */
  public void itemStateChanged(ItemEvent e) throws RemoteException;

}
