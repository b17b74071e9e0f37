package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.CaretListenerAccessor;
import com.valranix.alliance.component.accessor.CaretListenerAccessorImpl;
import com.valranix.alliance.component.accessor.DocumentListenerAccessor;
import com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl;
import com.valranix.alliance.component.accessor.UndoableEditListenerAccessorImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Class     J&nbsp;T&nbsp;e&nbsp;x&nbsp;t&nbsp;C&nbsp;o&nbsp;m&nbsp;p&nbsp;o&nbsp;n&nbsp;e&nbsp;n&nbsp;t&nbsp;Adapter&nbsp;I&nbsp;m&nbsp;p&nbsp;l
 * Extends:  C&nbsp;o&nbsp;m&nbsp;p&nbsp;o&nbsp;n&nbsp;e&nbsp;n&nbsp;t&nbsp;Adapter&nbsp;I&nbsp;m&nbsp;p&nbsp;l
 * <P>
 * The main class that defines the standard Alliance implementation for
 * a Swing component that ultimately extends JTextComponent.  If you are 
 * implementing an Alliance ComponentAdapter for a specific Swing GUI 
 * subclass component (eg. JTextArea), you probably want to be sure to 
 * inherit from the Alliance implementation for the particular type of 
 * Swing component you are implementing.
 **/

public class JTextComponentAdapterImpl extends ComponentAdapterImpl 
  implements JTextComponentAdapter, CaretListener, UndoableEditListener, FocusListener {
  
  /**
   *  The serializable version ID for clean upgrade of serialization.
   **/

  static final long serialVersionUID = -296628255576560150L;

  public JTextComponentAdapterImpl() throws RemoteException {}

  public void initializeProperties() {
    // Superclass entries are set up first; this adds text-specific ones to them.
    super.initializeProperties();
    // properties the object view ignores
    ignoreComponentPropertiesForView.add("document");
    // The view skips these; text content is kept in step through the document accessors instead.
    ignoreComponentPropertiesForView.add("text");
    ignoreComponentPropertiesForView.add("keymap");
    ignoreComponentPropertiesForView.add("focusAccelerator");
    ignoreComponentPropertiesForView.add("caret");
    ignoreComponentPropertiesForView.add("highlighter");
    // "document" is registered on both the component and the model side, so loading model
    // properties can copy the model's document onto the component.
    ComponentProperty cp = new ComponentProperty("document", "document");
    cProperties.put("document", cp);
    mProperties.put("document", cp);
  }

  /**
   *  Sets the view and object (model) reference OIDs and adds the document
   *  and undoable edit listener accessors for the model.
   *
   *  @param          objectViewOID is an OID that refers to the object view.
   *  @param          objectReferenceOID a reference to the Object object wrapped by this ComponentAdapter
   *  @exception      RemoteException since this is a remote object
   *  @exception      UnsupportedOperationException as thrown by the superclass
   **/

  public void setContext(OID objectViewOID, OID objectReferenceOID) throws RemoteException,
              UnsupportedOperationException {
    // Each accessor is added in its own try, so a missing class for one is reported and the other
    // is still added.
    super.setContext(objectViewOID, objectReferenceOID);
    try {
      addModelAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
    } catch (ClassNotFoundException ex) { MessageHandler.error(ex); }    
    try {
      addModelAccessor("com.valranix.alliance.component.accessor.UndoableEditListenerAccessorImpl");
    } catch (ClassNotFoundException ex) { MessageHandler.error(ex); }    
  }

  /**
   *  Returns the JTextComponent hosted by the given GFHostGO.
   **/

  public JTextComponent getJTextComponent(GFHostGO hostGO) {
    return (JTextComponent)hostGO.getHostComponent();
  }

  /**
   *  Sets the GF2DGO hosting the text component, registers this adapter as its
   *  focus listener and adds the caret, document and undoable edit accessors.
   *
   *  @param		aGO  The GF2DGO on which the library item is presented
   *  @exception      UnsupportedOperationException as thrown by the superclass
   **/

  public void setComponent(GF2DGO aGO) throws UnsupportedOperationException {
    super.setComponent(aGO);
    // Assumes aGO is a GFHostGO hosting a JTextComponent; anything else throws ClassCastException.
    JTextComponent component = getJTextComponent((GFHostGO) aGO);
    // The document and undoable edit accessors are bound to this document instance;
    // synchronizeComponentFromModel rebinds them when the document is replaced.
    Document doc = component.getDocument();
    component.addFocusListener(this);
    try {
      // A RemoteException here only skips that accessor; the remaining ones are still added.
      CaretListenerAccessorImpl caretAccessor = new CaretListenerAccessorImpl(component);
      addComponentAccessor(caretAccessor);
    } catch (RemoteException e) { MessageHandler.error(e); }
    try {
      DocumentListenerAccessorImpl documentAccessor = new DocumentListenerAccessorImpl(doc);
      addComponentAccessor(documentAccessor);
    } catch (RemoteException e) { MessageHandler.error(e); }
    try {
      UndoableEditListenerAccessorImpl undoableEditAccessor = new UndoableEditListenerAccessorImpl(doc);
      addComponentAccessor(undoableEditAccessor);
    } catch (RemoteException e) { MessageHandler.error(e); }
  }

  /**
   *  Sets the component's property by the property's name.  The
   *  "allianceTextSelection" property is handled here by moving the caret to the
   *  selection's dot and mark; all other properties are passed to the superclass.
   *
   *  @param   propertyName  the name of the property whose value is to be changed
   *  @param   propertyValue  the value to which to change the property named
   *                      propertyName.
   *  @return			true if the property was set via component, otherwise false
   **/

  public boolean setComponentProperty(String propertyName, Object propertyValue) {
    if ("allianceTextSelection".equals(propertyName) == false) {
      return super.setComponentProperty(propertyName, propertyValue);
    }
    // A value that is not a TextSelection throws ClassCastException here, outside the try below.
    TextSelection selection = (TextSelection)propertyValue;
    if ( selection == null ) return false;
    int dot      = selection.getDot();
    int mark     = selection.getMark();
    PropertyChangeListenerAccessorImpl cAccessor = 
      (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
    // Without the property change accessor there is no way to call the component's caret methods.
    if ( cAccessor == null ) return false;  // let the object framework know this property wasnt set via component
    try {
      disableComponentAccessors();  // so the caret handler doesnt then fire the property
      String[] paramTypeNames = new String[] { "int" };
      Object[] dotArgs = new Object[] { new Integer(dot) };
      // setCaretPosition puts dot and mark together, then moveCaretPosition extends the selection;
      // e.g. dot 3 and mark 8 select characters 3 to 7 with the caret left at 8.
      cAccessor.invokeObjectMethod("setCaretPosition", paramTypeNames, dotArgs);
      Object[] markArgs = new Object[] { new Integer(mark) };
      cAccessor.invokeObjectMethod("moveCaretPosition", paramTypeNames, markArgs);
    } catch (Exception ex) {
      return false;  // let the object framework know this property wasnt set via component
    } finally {
      // Accessors are re-enabled even when an invocation fails, so later user edits are still
      // propagated.
      enableComponentAccessors();
    }
    return true;  // let the object framework know this property was set via component
  }

  /**
   *  Override default implementation to get focus to new item
   **/

  public void toolCreatedGO(GFCreationToolEvent anEvent) {
    GFHostGO hostGO = (GFHostGO)anEvent.getGraphicObject();
    Component component = hostGO.getHostComponent();
    // Giving the new item the focus triggers focusGained, which switches notification to
    // synchronous.
    component.requestFocusInWindow();
  }

  /**
   *  Switches the model and component document accessors and the object view
   *  to synchronous notification while this component has the focus.
   **/    

  public void focusGained(FocusEvent e) {
    // Each switch is skipped when its accessor or view is absent; focusLost undoes the same steps.
    try {
      DocumentListenerAccessor mAccessor = (DocumentListenerAccessor)
        getExistingModelAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
      if ( mAccessor != null ) mAccessor.setSynchronousNotification(true);
      DocumentListenerAccessor cAccessor = (DocumentListenerAccessor)
        getExistingComponentAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
      if ( cAccessor != null ) cAccessor.setSynchronousNotification(true);
      CaretListenerAccessor caretAccessor = (CaretListenerAccessor)
        getExistingComponentAccessor("com.valranix.alliance.component.accessor.CaretListenerAccessorImpl");
      OID viewOID = getObjectViewOID();
      if ( objectViewOID != null ) {
        ObjectView view = (ObjectView)viewOID.getObject();
        if ( view != null ) view.setSynchronousNotification(true);
      }
    } catch (RemoteException ex) { MessageHandler.error(ex); }
  }

  /**
   *  Switches the model and component document accessors and the object view
   *  back to asynchronous notification when this component loses the focus.
   **/    

  public void focusLost(FocusEvent e) {
    try {
      DocumentListenerAccessor mAccessor = (DocumentListenerAccessor)
        getExistingModelAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
      if ( mAccessor != null ) mAccessor.setSynchronousNotification(false);
      DocumentListenerAccessor cAccessor = (DocumentListenerAccessor)
        getExistingComponentAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
      if ( cAccessor != null ) cAccessor.setSynchronousNotification(false);
      CaretListenerAccessor caretAccessor = (CaretListenerAccessor)
        getExistingComponentAccessor("com.valranix.alliance.component.accessor.CaretListenerAccessorImpl");
      OID viewOID = getObjectViewOID();
      if ( viewOID != null ) {
        ObjectView view = (ObjectView)viewOID.getObject();
        if ( view != null ) view.setSynchronousNotification(false);
      }
    } catch (RemoteException ex) { MessageHandler.error(ex); }
  }

  /**
   *  This is the Adapter's implementation of the CaretListener
   *  interface's caretUpdate(CaretEvent) method event notification.
   *  <P>
   *  On the AWT Event Dispatch thread, a non-empty selection is sent to the
   *  object view as an "allianceTextSelection" property change.
   *
   *  @param  ce  The object containing the position data of the caret after it was changed by the user.
   **/ 
  
  public void caretUpdate(CaretEvent ce) {
    // The work is queued on the AWT Event Dispatch thread rather than done inside the caret
    // notification.
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          int dot      = ce.getDot();
          int mark     = ce.getMark();
          if ( dot == mark ) return; // only update the objectView on actual span of characters
          TextSelection selection = new TextSelection(dot, mark);
          CaretListenerAccessorImpl cAccessor =
          (CaretListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.CaretListenerAccessorImpl");
          PropertyChangeEvent startevt = new PropertyChangeEvent(this, "allianceTextSelection", null, selection);
          startevt.setPropagationId(cAccessor);  // the event should not trip up any of the listeners of our OE
	  sendComponentPropertyChangeToObjectView(startevt);
        }
      }
    );
  }

  /**
   *  The default implementation assumes the model does not adjust the data it is
   *  passed, but some subclasses do for various reasons.  Thus, by forcing a 
   *  synchronization, the view thinks it is displaying the same information the
   *  model is containing.
   **/
  
  private synchronized int synchronizeComponentFromModel() 
    throws RemoteException, IllegalAccessException, IntrospectionException, InvocationTargetException, NoSuchMethodException {
    // Returns how many characters the new document has more than the old; e.g. 10 before and 12
    // after gives 2. Returns 0 when there is no property change accessor.
    int ndiff = 0;
    try {
      // Both sides are disabled so the property load does not raise document events that are sent
      // back.
      disableComponentAccessors();
      disableModelAccessors();
      DocumentListenerAccessorImpl documentAccessor;
      // PRIOR to the change, get the Document object before the model object is synchronized.  After
      // the change, then get the NEW document object
      PropertyChangeListenerAccessorImpl propertyAccessor = 
        (PropertyChangeListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
      if ( propertyAccessor == null ) return ndiff;
      // Read before loading, since loading the model properties can replace the component's
      // document object.
      Document beforeDoc = (Document)propertyAccessor.getPropertyByName("document");
      loadModelProperties(); // loads ALL properties, including component document object
      Document afterDoc = (Document)propertyAccessor.getPropertyByName("document");
      // With no document after loading, the old length is returned.
      if ( afterDoc == null ) return beforeDoc == null ? 0 : beforeDoc.getLength();
      ndiff = afterDoc.getLength() - ( beforeDoc == null ? 0 : beforeDoc.getLength() ); 
      documentAccessor = (DocumentListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
      // These accessors still listen to the old document, so they are moved to the new one.
      if ( documentAccessor != null ) documentAccessor.setObject(afterDoc);
      UndoableEditListenerAccessorImpl undoableEditAccessor = 
        (UndoableEditListenerAccessorImpl)getExistingComponentAccessor("com.valranix.alliance.component.accessor.UndoableEditListenerAccessorImpl");
      if ( undoableEditAccessor != null ) undoableEditAccessor.setObject(afterDoc);
    } finally {
      // Runs on the early returns as well, so both sides are always re-enabled.
      enableComponentAccessors();
      enableModelAccessors();
    }
    return ndiff;
  }

  /**
   *  This is the ComponentAdapter's implementation of the DocumentListener's
   *  insertUpdate method.  Subclasses may override this method to implement 
   *  something specific to a type of event for a given type of component
   *  (eg. JTextArea) and objectReference (model) type (eg. HTMLDocument). 
   * 
   *  @param  ade  The object containing the insertedString and other related properties.
   **/

  public void insertUpdate(DocumentListenerAccessorImpl.AllianceDocumentEvent ade) {
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          DocumentListenerAccessor cAccessor =
            (DocumentListenerAccessor)getExistingComponentAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
          if ( cAccessor == null ) return;
          DocumentListenerAccessor mAccessor =
            (DocumentListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
          if ( mAccessor == null ) return;
          Accessor targetAccessor = null;
          try {            
            // An event from the component's accessor is applied to the model; any other source is
            // a model event and is applied to the component. The side written to is disabled so
            // the applied edit is not echoed back.
            if ( cAccessor.equals(ade.getSource()) ) {
              targetAccessor = mAccessor;
              disableModelAccessors();
            } else {
              targetAccessor = cAccessor;
              disableComponentAccessors();
            }
            String[] paramTypeNames = new String[] { "int", "java.lang.String", AttributeSet.class.getName() };
            // The inserted text carries no attributes.
            Object[] args = new Object[] { new Integer(ade.getOffset()), ade.getText(), null };
            targetAccessor.invokeObjectMethod("insertString", paramTypeNames, args);
          } catch (NullPointerException ex) { 
            MessageHandler.error(ex);
          } catch (RemoteException ex) { 
            MessageHandler.error(ex);
          } catch (NoSuchMethodException ex) { 
            MessageHandler.error(ex);
          } catch (IllegalAccessException ex) { 
            MessageHandler.error(ex);
          } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
          } catch (InvocationTargetException ex) { 
            // make sure the model and view are thinking the same thing
            try {
              // The insert itself threw on the target; when that target is the component, the
              // component is reloaded from the model so both hold the same text.
              if ( targetAccessor == cAccessor ) synchronizeComponentFromModel();
            } catch (InvocationTargetException ex2) {
              MessageHandler.error(ex2);
            } catch (Exception ex2) {
              MessageHandler.error(ex2);
            }
          } finally {
            try {
              // Re-enables only the side disabled above; if the failure came before targetAccessor
              // was set, nothing was disabled and nothing is re-enabled.
              if ( targetAccessor == mAccessor ) enableModelAccessors();
              else if ( targetAccessor == cAccessor ) enableComponentAccessors();
            } catch (RemoteException ex) { MessageHandler.error(ex); }
          }
        }
      }
    );
  }

  /**
   *  This is the ComponentAdapter's implementation of the DocumentListener's
   *  removeUpdate method.  Subclasses may override this method to implement 
   *  something specific to a type of event for a given type of component
   *  (eg. JTextArea) and objectReference (model) type (eg. HTMLDocument). 
   * 
   *  @param  ade  The object containing the removed range and other related properties.
   **/

  public void removeUpdate(DocumentListenerAccessorImpl.AllianceDocumentEvent ade) {
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          DocumentListenerAccessor cAccessor =
            (DocumentListenerAccessor)getExistingComponentAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
          if ( cAccessor == null ) return;
          DocumentListenerAccessor mAccessor =
            (DocumentListenerAccessor)getExistingModelAccessor("com.valranix.alliance.component.accessor.DocumentListenerAccessorImpl");
          if ( mAccessor == null ) return;
          Accessor targetAccessor = null;
          try {            
            if ( cAccessor.equals(ade.getSource()) ) {
              // Same direction rule as insertUpdate: component events go to the model, model
              // events go to the component.
              targetAccessor = mAccessor;
              disableModelAccessors();
            } else {
              targetAccessor = cAccessor;
              disableComponentAccessors();
            }
            String[] paramTypeNames = new String[] { "int", "int" };
            // Removes length characters from offset; e.g. offset 4 and length 3 removes characters
            // 4 to 6.
            Object[] args = new Object[] { new Integer(ade.getOffset()), new Integer(ade.getLength()) };
            targetAccessor.invokeObjectMethod("remove", paramTypeNames, args);
          } catch (RemoteException ex) { 
	    MessageHandler.error(ex);
          } catch (NoSuchMethodException ex) {
	    MessageHandler.error(ex);
          } catch (IllegalAccessException ex) {
	    MessageHandler.error(ex);
          } catch (ClassNotFoundException ex) {
	    MessageHandler.error(ex);
	  } catch (InvocationTargetException ex) { 
            // make sure the model and view are thinking the same thing
            try {
              // When the component rejects the removal, it is reloaded from the model.
              if ( targetAccessor == cAccessor ) synchronizeComponentFromModel();
            } catch (InvocationTargetException ex2) {
              MessageHandler.error(ex2);
            } catch (Exception ex2) {
              MessageHandler.error(ex2);
            }
          } finally {
            try {
              if ( targetAccessor == mAccessor ) enableModelAccessors();
              else if ( targetAccessor == cAccessor ) enableComponentAccessors();
            } catch (RemoteException ex) { MessageHandler.error(ex); }
          }
        }
      }
    );
  }

  /**
   *  This is the ComponentAdapter's implementation of the DocumentListener's
   *  changedUpdate method.  Attribute changes are not propagated; the task
   *  queued on the AWT Event Dispatch thread does nothing.
   *  
   *  @param  de  The DocumentEvent describing the attribute change.
   **/

  public void changedUpdate(DocumentEvent de) {
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
        }
      }
    );
  }

  /**
   *  This adapter's implementation of the UndoableEditListener's
   *  undoableEditHappened method; undoable edits are ignored.
   * 
   *  @param		evt  the undoable edit event
   **/

  public void undoableEditHappened(UndoableEditEvent evt) { }

  /**
   *  Embodies a text selection event, which consists of two values:
   *  dot and mark.
   **/  

  public class TextSelection implements Serializable {

    /**
     *  The serial version unique ID.
     **/

    static final long serialVersionUID = 1804714940409591615L;

    /**
     *  Constructs a new TextSelection representing the user selection of text 
     *  in a Swing component.
     **/

    public TextSelection() {
      // Leaves dot and mark at 0, an empty selection.
      super();
    }

    /**
     *  Constructs a new TextSelection representing the user selection of text 
     *  in a Swing component.
     *
     *  @param dot the caret position of the text selection.
     *  @param mark the mark position of the text selection.
     **/

    public TextSelection(int dot, int mark) {
      // No order is enforced between dot and mark; either may be the larger.
      this.dot = dot;
      this.mark = mark;
    }

    /**
     *  The caret position of the range the user has selected.
     **/  

    protected int dot;

    /**
     *  The mark position of the range the user has selected.
     **/  

    protected int mark;

    /**
     *  Gets the dot instances variable of this object.
     *
     *  @return the caret position of the text selection.
     **/

    public int getDot() {
      return dot;
    }

    /**
     *  Gets the mark instances variable of this object.
     *
     *  @return the mark position of the text selection.
     **/

    public int getMark() {
      return mark;
    }
  }
}
