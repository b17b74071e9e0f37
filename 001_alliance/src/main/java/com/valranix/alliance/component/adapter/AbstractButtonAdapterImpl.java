package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A base class for defining component adapters.
 *
 */

public class AbstractButtonAdapterImpl extends ComponentAdapterImpl implements AbstractButtonAdapter, ButtonModel, ChangeListener, ItemListener {

  final static long serialVersionUID = 1613561897082818432L;

  /**
   * Holds the ChangeListener, ActionListener and ItemListener registrations that the three event
   * methods forward to; they are not stored in the model.
   */
  protected transient EventListenerList listenerList = new EventListenerList();

  public AbstractButtonAdapterImpl() throws RemoteException {
  }

  public void initializeProperties() {
    super.initializeProperties();

    // text, label and model are excluded from view property management. Of these, only text is
    // mapped below.
    ignoreComponentPropertiesForView.add( "text" );
    ignoreComponentPropertiesForView.add( "label" );
    ignoreComponentPropertiesForView.add( "model" );

    // A single ComponentProperty instance is shared by the component and model maps under the key
    // text.
    ComponentProperty cp = new ComponentProperty("text", "text");
    cProperties.put("text", cp);
    mProperties.put("text", cp);


  }


  public void setContext( OID objectViewOID, OID objectReferenceOID )
      throws RemoteException, UnsupportedOperationException {

    super.setContext(objectViewOID, objectReferenceOID);

    // Each accessor is tried in its own block, so a missing class is logged and the remaining
    // accessors are still added.
    try {
      addModelAccessor("com.valranix.alliance.component.accessor.ChangeListenerAccessorImpl");
    }
    catch (ClassNotFoundException ex){
      MessageHandler.error(ex);
    }

    try {
      addModelAccessor("com.valranix.alliance.component.accessor.ActionListenerAccessorImpl");
    }
    catch (ClassNotFoundException ex){
      MessageHandler.error(ex);
    }

    try {
      addModelAccessor("com.valranix.alliance.component.accessor.ItemListenerAccessorImpl");
    }
    catch (ClassNotFoundException ex){
      MessageHandler.error(ex);
    }

  }

  /**
   * Indicates partial commit of a mouse click.  A button is armed between
   * the time a mouse button is pressed and released.
   *
   * @return true if the button is armed, and ready to be pressed
   */
  public boolean isArmed() {
    try {
      // A missing, null or non-Boolean value, or a failing read, surfaces as
      // UnsupportedOperationException. The original exception is not kept. The other is and set
      // methods behave the same way.
      return ( (Boolean) getModelProperty("armed")).booleanValue();
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Indicates that the button has been selected.  Only needed for
   * components with "selected" states like checkboxes.
   *
   * @return true if the button is selected
   */
  public boolean isSelected() {
    try {
      return ( (Boolean) getModelProperty("selected")).booleanValue();
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Indicates if the button can be selected or pressed.
   * Disabled buttons are displayed differently
   * and are usually unresponsive to user actions.
   *
   * @return true if the button is enabled,
   */
  public boolean isEnabled() {
    try {
      return ( (Boolean) getModelProperty("enabled")).booleanValue();
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Indicates that the button is pushed in.
   *
   * @return true if the button is pressed
   */
  public boolean isPressed() {
    try {
      return ( (Boolean) getModelProperty("pressed")).booleanValue();
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Indicates that the mouse is over the button.
   *
   * @return true if the mouse is over the button
   */
  public boolean isRollover() {
    try {
      return ( (Boolean) getModelProperty("rollover")).booleanValue();
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Marks the button as armed or unarmed.
   *
   * @param b if true, arm the button; otherwise disarm it
   */
  public void setArmed(boolean b) {
    try {
      // Any failure is turned into UnsupportedOperationException, so callers of the ButtonModel
      // setters only ever see that exception type.
      setModelProperty("armed", new Boolean(b), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Selects or deselects the button.
   * @param b true selects the button, false deselects the button
   */
  public void setSelected(boolean b) {
    try {
      setModelProperty("selected", new Boolean(b), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Enables or disables the button.
   * @param b true enables the button, otherwise false to disable it
   */
  public void setEnabled(boolean b) {
    try {
      setModelProperty("enabled", new Boolean(b), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }


  /**
   * Sets the button to be pressed (or unpressed). The button is pressed when it is in the "armed"
   * state and the mouse button is released. Setting the
   * button to pressed does not make
   * it's state "armed", however, since the button must be rolled over
   * before it can be armed.
   */
  public void setPressed(boolean b) {
    try {
      setModelProperty("pressed", new Boolean(b), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Sets the button to be rolled over (or not).
   * @param b true if the button is in a rolled-over state
   */
  public void setRollover(boolean b) {
    try {
      setModelProperty("rollover", new Boolean(b), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }


  /**
   * Sets the keyboard mnemonic (shortcut key or accellerator key) for
   * this button.
   * @param key an int specifying the accelerator key
   */
  public void setMnemonic(int key) {
    try {
      setModelProperty("mnemonic", new Integer(key), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }


  /**
   * Gets the keyboard mnemonic for this button.
   * @return an int specifying the accelerator key
   */
  public int getMnemonic() {
    try {
      // Unlike the other accessors, this one logs the failure before throwing.
      return ( (Integer) getModelProperty("mnemonic")).intValue();
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Sets the action command for this button.
   * @param s the action command
   */
  public void setActionCommand(String s) {
    try {
      // new String(s) fails on null, so a null action command surfaces as
      // UnsupportedOperationException and is never stored.
      setModelProperty("actionCommand", new String(s), false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Gets the action command for this button.
   * @return the action command
   */
  public String getActionCommand() {
    try {
      // The cast accepts null, so only a non-String value or a failing read throws here.
      return (String) getModelProperty("actionCommand");
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Sets the <code>ButtonGroup</code> for this button.
   * @param group the <code>ButtonGroup</code> for this button
   */
  public void setGroup(ButtonGroup group) {
    try {
      setModelProperty("group", group, false);
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }


  /**
   * Adds an ActionListener to the button.
   */
  public void addActionListener(ActionListener l) {
    // Registrations stay in this adapter's listenerList and are reached only through the three
    // event methods below.
    listenerList.add(ActionListener.class, l);
  }

  /**
   * Removes an ActionListener from the button.
   */
  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }


  public void addItemListener(ItemListener l) {
    listenerList.add(ItemListener.class, l);
  }

  public void removeItemListener(ItemListener l) {
    listenerList.remove(ItemListener.class, l);
  }


  /**
   * Adds a ChangeListener to the button.
   */
  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }


  /**
   * Removes a ChangeListener from the button.
   */
  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }


  /**
   * Returns an array of Objects that correspond to Objects that were selected,
   * as held by the model's "selectedObjects" property.
   */
  public Object[] getSelectedObjects() {
    try {
      // A value that is not an Object array fails the cast and becomes
      // UnsupportedOperationException.
      return (Object[])getModelProperty("selectedObjects");
    }
    catch (Exception ex) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Invoked when the target of the listener has changed its state.
   *
   * @param ce a ChangeEvent object
   */
  public void stateChanged(ChangeEvent ce) {

    // The (class, listener) pairs are walked from the last, so the most recently added listener is
    // told first. Each call has its own try, so a failing listener is logged and the rest still
    // run.
    Object[] listeners = listenerList.getListenerList();
    /* Process the listeners last to first, notifying
     * those that are interested in this event */
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      try {
        if (listeners[i] == ChangeListener.class) {
          ( (ChangeListener) listeners[i + 1]).stateChanged(ce);
        }
      }
      catch (Exception e) {
        MessageHandler.error(e);
      }
    }
  }


  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {
    MessageHandler.debug("called with actionCommand=" + e.getActionCommand());
    // Uses the same pair walk as stateChanged. Only ActionListener entries are called, and
    // failures are logged per listener.
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      try {
        if (listeners[i] == ActionListener.class) {
          ( (ActionListener) listeners[i + 1]).actionPerformed(e);
        }
      }
      catch (Exception ex) {
        MessageHandler.error(ex);
      }
    }
  }

  /**
   * Invoked when an item has been selected or deselected.
   * The code written for this method performs the operations
   * that need to occur when an item is selected (or deselected).
   */
  public void itemStateChanged(ItemEvent evt) {
    MessageHandler.debug("called");

    // Only ItemListener entries are called; one listener throwing does not stop the others.
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      try {
        if (listeners[i] == ItemListener.class) {
          ( (ItemListener) listeners[i + 1]).itemStateChanged(evt);
        }
      }
      catch (Exception ex) {
        MessageHandler.error(ex);
      }
    }
  }


}
