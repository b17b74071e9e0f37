package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl;

import java.rmi.RemoteException;

import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;

/**
 * Interface  J&nbsp;T&nbsp;e&nbsp;x&nbsp;t&nbsp;C&nbsp;o&nbsp;m&nbsp;p&nbsp;o&nbsp;n&nbsp;e&nbsp;n&nbsp;t&nbsp;Adapter
 * <P>
 * The interface for all ComponentAdapter classes whose underlying GUI 
 * object extends JTextComponent.
 **/

public interface JTextComponentAdapter extends ComponentAdapter {

  /**
   *  Called whenever the user changes the text selection/caret position
   *  of a Swing text component.
   *
   *  @param  ce  The object containing the position data of the caret after it was changed by the user.
   *
   *  @exception  RemoteException  this method may be called remotely.
   **/ 

  public void caretUpdate(CaretEvent ce) throws RemoteException;  

  /**
   *  Called whenever a String is inserted into the Document of a Swing component,
   *  so that the corresponding document on the other side can be updated.
   * 
   *  @param  ade  The object containing the inserted text and other related properties. This
   *               is the AllianceDocumentEvent object.
   *
   *  @exception  RemoteException  this method may be called remotely.
   **/

  public void insertUpdate(DocumentListenerAccessorImpl.AllianceDocumentEvent ade) throws RemoteException;

  /**
   *  Called whenever text is removed from the Document of a Swing component,
   *  so that the corresponding document on the other side can be updated.
   * 
   *  @param  ade  The object containing the removed range and other related properties. This
   *               is the AllianceDocumentEvent object.
   *
   *  @exception  RemoteException  this method may be called remotely.
   **/

  public void removeUpdate(DocumentListenerAccessorImpl.AllianceDocumentEvent ade) throws RemoteException;

  /**
   *  Called whenever attributes are changed in the Document of a Swing component.
   * 
   *  @param  ade  The DocumentEvent describing the attribute change.
   *
   *  @exception  RemoteException  this method may be called remotely.
   **/

  public void changedUpdate(DocumentEvent ade) throws RemoteException;

  /**
   *  Called when an undoable edit happens.
   * 
   *  @param  evt  The event which contains the details about the undoable edit
   *
   *  @exception RemoteException  this method may be called remotely.
   **/

  public void undoableEditHappened(UndoableEditEvent evt) throws RemoteException; 

}
