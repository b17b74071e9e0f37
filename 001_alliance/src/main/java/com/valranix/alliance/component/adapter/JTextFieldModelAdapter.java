package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.ActionListenerAccessorImpl;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JTextField;

/**
 * Class     J&nbsp;T&nbsp;e&nbsp;x&nbsp;t&nbsp;F&nbsp;i&nbsp;e&nbsp;l&nbsp;d&nbsp;Model&nbsp;Adapter
 * Extends:  J&nbsp;T&nbsp;e&nbsp;x&nbsp;t&nbsp;C&nbsp;o&nbsp;m&nbsp;p&nbsp;o&nbsp;n&nbsp;e&nbsp;n&nbsp;t&nbsp;Adapter&nbsp;I&nbsp;m&nbsp;p&nbsp;l
 * <P>
 * Alliance ComponentAdapter for the JTextFieldModel.
 **/

public class JTextFieldModelAdapter extends JTextComponentAdapterImpl implements ActionListener { 

  /**
   *  The serial version unique ID.
   **/

  static final long serialVersionUID = 6776281574229868227L;

  /**
   *  Constructs a ComponentAdapter for a JTextField model.
   *
   *  @exception RemoteException this constructor throws a RemoteException because 
   *             UnicastRemoteObjects throw RemoteExceptions. 
   **/      
 
  public JTextFieldModelAdapter() throws RemoteException {}

  /**
   *  Any GUI property which is valid only because it is inherited from ancestor 
   *  component objects is invalid for the object view.  This adapter adds
   *  these invalid properties to the list ignored by the object view.
   **/

  public void initializeProperties() {
    // Superclass names, including "document", are added first; these scroll-related names come on
    // top of them.
    super.initializeProperties();
    // properties the object view ignores
    ignoreComponentPropertiesForView.add("columnHeader");
    ignoreComponentPropertiesForView.add("rowHeader");
    ignoreComponentPropertiesForView.add("document");
    ignoreComponentPropertiesForView.add("viewport");
    ignoreComponentPropertiesForView.add("horizontalScrollBar");
    ignoreComponentPropertiesForView.add("verticalScrollBar");
  }


  /**
   *  Sets the GF2DGO hosting the instantiated view representation to the 
   *  input GF2DGO and adds an action listener accessor for the hosted component.
   *
   *  @param		aGO  the GF2DGO which represents the object of interest
   *  @exception UnsupportedOperationException as thrown by the superclass
   **/

  public void setComponent(GF2DGO aGO) throws UnsupportedOperationException {
    // The superclass has already added the caret, document and undoable edit accessors and the
    // focus listener.
    super.setComponent(aGO);
    // The action accessor is added only when the graphic object hosts a Swing component.
    if ( aGO instanceof GFHostGO ) {
      Component component = ((GFHostGO)aGO).getHostComponent();
      try {
        // Unlike the superclass accessors, a RemoteException here is reported through
        // MessageHandler rather than ignored.
        ActionListenerAccessorImpl cAccessor = new ActionListenerAccessorImpl(component);
        addComponentAccessor(cAccessor);
      } catch (java.rmi.RemoteException ex) { MessageHandler.error(ex); }
    }
  }


  /**
   *  This method is called by the presentation layer every time the user is creating
   *  this type of object in a GF2DWindow and the drag-connect-and-drop paradigm is used.
   *  The method creates an JTextField for which to use as an Alliance view.
   **/ 

  public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    JTextField component = new JTextField();
    // The initial box is 75 wide and 35 high at the origin.
    GF2DRectangle initialBounds = new GF2DRectangle(0.0F, 0.0F, 75.0F, 35.0F);
    GFHostGO aGO = new GFHostGO(component, initialBounds);
    anEvent.setGraphicObject( aGO );
  }

  /**
   *  This method is called by the presentation layer after a JTextFields has been created.
   **/ 

  public void toolCreatedGO(GFCreationToolEvent anEvent) {
    GFHostGO docGO = (GFHostGO)anEvent.getGraphicObject();
    // Replaces the superclass version without calling it, so the new field is laid out but not
    // given the focus.
    docGO.getHostComponent().getParent().validate();
  }

  /**
   *  Gets called when the user hits <enter> after typing into a JTextField GUI object.
   **/    
    
  public void actionPerformed(ActionEvent e) {
    // Pressing Enter is only logged; the text itself reaches the model through the document
    // accessors.
    MessageHandler.debug("called with actionCommand=" + e.getActionCommand());
  }
}
