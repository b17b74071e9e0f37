package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.JTextArea;

/**
 * Class     J&nbsp;T&nbsp;e&nbsp;x&nbsp;t&nbsp;A&nbsp;r&nbsp;e&nbsp;a&nbsp;Model&nbsp;Adapter
 * Extends:  J&nbsp;T&nbsp;e&nbsp;x&nbsp;t&nbsp;C&nbsp;o&nbsp;m&nbsp;p&nbsp;o&nbsp;n&nbsp;e&nbsp;n&nbsp;t&nbsp;Adapter&nbsp;I&nbsp;m&nbsp;p&nbsp;l
 * <P>
 * Alliance ComponentAdapter for the JTextAreaModel.
 **/

public class JTextAreaModelAdapter extends JTextComponentAdapterImpl {

  /**
   *  The serial version unique ID.
   **/

  static final long serialVersionUID = -363767236258235983L;

  /**
   *  Constructs a ComponentAdapter for a JTextArea model.
   *
   *  @exception RemoteException this constructor throws a RemoteException because 
   *             UnicastRemoteObjects throw RemoteExceptions. 
   **/      

  public JTextAreaModelAdapter() throws RemoteException {}

  /**
   *  This method is called by the presentation layer every time the user is creating
   *  this type of object in a GF2DWindow and the drag-connect-and-drop paradigm is used.
   *  The method creates an JTextArea for which to use as an Alliance view.
   **/ 

  public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    // Only the component is made here; the initial box is 200 wide and 100 high at the origin.
    JTextArea component = new JTextArea();
    GF2DRectangle initialBounds = new GF2DRectangle(0.0F, 0.0F, 200.0F, 100.0F);
    GFHostGO aGO = new GFHostGO(component, initialBounds);
    anEvent.setGraphicObject( aGO );
  }

  /**
   *  This method is called by the presentation layer after a JTextAreas has been created.
   **/ 

  public void toolCreatedGO(GFCreationToolEvent anEvent) {
    GFHostGO docGO = (GFHostGO)anEvent.getGraphicObject();
    // Replaces the superclass version without calling it, so the new area is laid out but not
    // given the focus.
    docGO.getHostComponent().getParent().validate();
  }

  /**
   *  When a JTextArea that already contains text and does not wrap lines has
   *  been created, resizes it to its preferred size (at most 500 in each
   *  direction) while keeping it centered on its original box.
   *
   *  @param		anEvent  the creation event carrying the created graphic object
   **/

  public void toolGOCreationCompleted ( GFCreationToolEvent anEvent ) {
    // Only acts while this adapter is creating its own component.
    if ( ! isCreatingComponentAdapter ) return;
    GFGO aGO = anEvent.getGraphicObject();
    if ( aGO instanceof GFHostGO ) {
      GFHostGO hostGO = (GFHostGO)aGO;
      JTextArea component = (JTextArea)hostGO.getHostComponent();
      // An empty area or one that wraps lines keeps the box the user drew.
      if ( component.getText().length() == 0 ) return;
      if ( component.getLineWrap() ) return;
      Dimension componentSize = component.getPreferredSize(); 
      GF2DRectangle hostGOBox = hostGO.displayBox();
      // The preferred size is in view pixels, so it is converted to world units before it is
      // compared with the display box.
      GF2DDimension worldComponentSize = hostGO.viewToWorld(componentSize);
      float adjustedWorldHeight = Math.min(worldComponentSize.height, 500);
      float adjustedWorldWidth = Math.min(worldComponentSize.width, 500);
      // Half the growth goes to each side so the center stays put; e.g. width 200 growing to 300
      // gives deltaX 50, moving x left by 50.
      float deltaX = (adjustedWorldWidth - hostGOBox.width)/2f;
      float deltaY = (adjustedWorldHeight - hostGOBox.height)/2f;
      // The int cast truncates toward zero, so the new origin can be off by less than one unit.
      int newX = (int)(hostGOBox.x - deltaX);
      int newY = (int)(hostGOBox.y - deltaY);
      hostGO.reshape(newX, newY, adjustedWorldWidth, adjustedWorldHeight);
    }
  }
}
