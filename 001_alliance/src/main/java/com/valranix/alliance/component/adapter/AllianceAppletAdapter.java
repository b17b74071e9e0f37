/*
 * Adapts a host graphic object whose host component is an AllianceAppletViewer. When the tool
 * creates the object, the adapter listens to the viewer's "applet" property and reloads model and
 * view properties on each change, since only then can the object loaded in the applet be reached.
 * It also resizes the host object whenever the viewer is resized. clear() removes the property
 * listener and deletes the applet before the superclass clears.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.applet.AllianceAppletViewer;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

public class AllianceAppletAdapter extends UniversalAdapter {

  /**
   * Kept so clear() can remove the same listener it registered; it is null until toolCreatingGO
   * runs.
   */
  protected PropertyChangeListener appletPropertyChangeListener;


  public AllianceAppletAdapter() throws RemoteException {
  }


  public void toolCreatingGO(final GFCreatingGOEvent anEvent) {
    super.toolCreatingGO(anEvent);

    // Listen for the applet property changing.  Only then will we be able to access
    // the actual object loaded IN the applet.

    final GFHostGO hostGO = (GFHostGO)anEvent.getGraphicObject();
    final AllianceAppletViewer viewer = (AllianceAppletViewer)hostGO.getHostComponent();

    appletPropertyChangeListener = new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent evt) {
        AllianceAppletAdapter.this.loadModelProperties();
        AllianceAppletAdapter.this.loadViewProperties();
      }
    };

    viewer.addPropertyChangeListener("applet", appletPropertyChangeListener);

    // Get the size of the host component from the viewer and use it to resize the GO

    final Component component = viewer;

    viewer.addComponentListener(new java.awt.event.ComponentAdapter(){
      public void componentResized(ComponentEvent e){

        Dimension componentSize = component.getPreferredSize();

        GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);

        GF2DRectangle hostGOBox = hostGO.displayBox();

        // Keeps the box's current x and y and takes the viewer's preferred size, converted from
        // view to world units, as the new width and height.
        hostGO.reshape(hostGOBox.x, hostGOBox.y, adjustedComponentSize.width, adjustedComponentSize.height);

      }
    });

  }

  public void clear(){
    GFHostGO hostGO = (GFHostGO)aGO;
    AllianceAppletViewer viewer = (AllianceAppletViewer)hostGO.getHostComponent();
    viewer.removePropertyChangeListener("applet", appletPropertyChangeListener);
    viewer.deleteApplet();
    super.clear();
  }
}
