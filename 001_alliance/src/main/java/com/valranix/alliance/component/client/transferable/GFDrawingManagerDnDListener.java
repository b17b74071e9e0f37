/*
 * Makes a GF drawing canvas both a drag source and a drop target. A drag gesture moves the
 * manager's selection into a transferable, stores the world-space drag origin and a graphics
 * context in static fields, and starts the drag with an image where the platform supports one.
 * Without that support, dragOver draws the selected objects itself. dragDropEnd releases the
 * shared state and clears the transferable. On the target side, each drag event and the drop are
 * accepted only for actions allowed by both the source and this listener. drop then picks a flavor
 * and hands the data to the GF drawing utilities.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public class GFDrawingManagerDnDListener implements DropTargetListener,
    DragSourceListener, DragGestureListener {

  /**
   * Bit mask of DnDConstants actions this canvas accepts as a drop target.
   */
  protected int acceptableActions;

  public GFDrawingManagerDnDListener(int acceptableActions) {
    this.acceptableActions = acceptableActions;
  }

  public void dragEnter(DragSourceDragEvent dsde) {
    DnDUtil.setCursorForDragSourceEvent(dsde);
  }

  /**
   * These static fields are shared by every instance, so they hold the state of the most recent
   * drag started from any canvas, set in dragGestureRecognized and reset in dragDropEnd.
   */
  private static GF2DPoint dragOrigin = null;
  private static GFGraphics gfGraphics = null;
  private static Graphics awtGraphics = null;

  public void dragOver(DragSourceDragEvent dsde) {
    DnDUtil.setCursorForDragSourceEvent(dsde);
    // Without drag-image support the selection is drawn here. The pointer's screen position
    // becomes canvas coordinates, then world coordinates, and its offset from the drag origin
    // shifts each selected object's display. For example, an origin of (10,10) and a pointer at
    // (15,12) move every center by (5,2).
    if( !DragSource.isDragImageSupported() ) {
      DragSourceContext source = (DragSourceContext)dsde.getSource();
      GFDrawingCanvas parent = (GFDrawingCanvas)source.getComponent();
      Point point = new Point(dsde.getLocation());
      SwingUtilities.convertPointFromScreen(point, parent);
      // note that point's coordinates are now relative to parent's view.
      if(parent.getBounds().contains(point) ) {
        GFDrawingManager mgr = parent.getManager();
        GF2DPoint gfPoint = mgr.viewToWorld(point);
        float translateX = gfPoint.x - dragOrigin.x;
        float translateY = gfPoint.y - dragOrigin.y;
        parent.repaint();
        Iterator itr = mgr.getSelectedGOs().iterator();
        while(itr.hasNext()) {
          GF2DGO aGO = (GF2DGO)itr.next();
          GF2DPoint centerPoint = aGO.displayCenter().add(translateX, translateY);
          aGO.displayCenteredAt(gfGraphics, centerPoint);
        }
      }
    }
  }

  public void dropActionChanged(DragSourceDragEvent dsde) {
    DnDUtil.setCursorForDragSourceEvent(dsde);
  }

  public void dragExit(DragSourceEvent dse) {
    dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
  }

  /**
   * Ends the drag on the source side: it disposes the graphics obtained in dragGestureRecognized
   * and clears the transferable, which runs each clipboard object's cleanup and schedules removal
   * of its temporary files.
   */
  public void dragDropEnd(DragSourceDropEvent dsde) {
    dragOrigin = null;
    if(awtGraphics != null) {
      awtGraphics.dispose();
      awtGraphics = null;
    }
    gfGraphics = null;
    AllianceTransferable dndTransferable = (AllianceTransferable)dsde.getDragSourceContext().getTransferable();
    dndTransferable.clear();
    DnDUtil.setCursorForDragSourceEvent(dsde);
  }

  public void dragGestureRecognized(DragGestureEvent dge) {
    GFDrawingCanvas parent = (GFDrawingCanvas)dge.getComponent();
    GFDrawingManager mgr = parent.getManager();
    dragOrigin = mgr.viewToWorld(dge.getDragOrigin());
    // A graphics context left over from an earlier drag that never reached dragDropEnd is disposed
    // before being replaced.
    if(awtGraphics != null) {
      awtGraphics.dispose();
    }
    awtGraphics = parent.getGraphics();
    gfGraphics = new GFGraphics(awtGraphics, mgr.getWorldViewTransform());
    Transferable dndTransferable = GFDrawingManagerDnDUtil.transferSelectionForDrag(mgr, dragOrigin);
    if( DragSource.isDragImageSupported() ) {
      GF2DRectangle gfRect = new GF2DRectangle();
      Image image = GFDrawingManagerDnDUtil.getClipboardImage(mgr, gfRect);
      // The image offset is the selection rectangle's corner relative to the drag origin,
      // converted to view coordinates, so the image keeps its place under the pointer.
      Point point = mgr.worldToView(gfRect.x - dragOrigin.x, gfRect.y - dragOrigin.y);
      dge.startDrag(DragSource.DefaultCopyNoDrop, image, point, dndTransferable, this);
    } else {
      dge.startDrag(DragSource.DefaultCopyNoDrop, dndTransferable, this);
    }
  }

  /**
   * Both masks must contain the requested action's bit. With acceptableActions of ACTION_COPY (1)
   * and a requested ACTION_MOVE (2), 1 & 2 is 0, so the drag is rejected.
   */
  private boolean isDndActionSupported(int availActions, int requestedAction) {
    boolean sourceOK = ((acceptableActions & requestedAction) > 0);
    boolean targetOK = ((availActions & requestedAction) > 0);
    if(sourceOK && targetOK) {
      return true;
    } else {
      return false;
    }
  }

  public void dragEnter(DropTargetDragEvent e) {
    int action = e.getDropAction();
    if( !isDndActionSupported(e.getSourceActions(), action) ) {
      e.rejectDrag();
    } else {
      e.acceptDrag(action);
    }
  }

  public void dragOver(DropTargetDragEvent e) {
    int action = e.getDropAction();
    if( !isDndActionSupported(e.getSourceActions(), action) ) {
      e.rejectDrag();
    } else {
      e.acceptDrag(action);
    }
  }

  public void dropActionChanged(DropTargetDragEvent e) {
    int action = e.getDropAction();
    if( !isDndActionSupported(e.getSourceActions(), action) ) {
      e.rejectDrag();
    } else {
      e.acceptDrag(action);
    }
  }

  public void dragExit(DropTargetEvent e) {
  }

  /**
   * A flavor is chosen in this order: the Alliance clipboard list, then an Alliance tool,
   * otherwise a filtered list of the offered flavors from which the user is prompted to choose. A
   * null choice fails the drop.
   */
  public void drop(DropTargetDropEvent e) {
    int action = e.getDropAction();
    if( !isDndActionSupported(e.getSourceActions(), action) ) {
      e.dropComplete(false);
      return;
    }
    e.acceptDrop(action);
    DataFlavor transferDataFlavor = null;
    GFDrawingCanvas parent = (GFDrawingCanvas)e.getDropTargetContext().getComponent();
    GFDrawingManager mgr = parent.getManager();
    Point point = e.getLocation();

    try {
      Transferable transferable = e.getTransferable();
      DataFlavor[] flavors = transferable.getTransferDataFlavors();

      // Make sure we support the drop
      String text = null;
      DataFlavor[] textFlavors = null;
      if(transferable.isDataFlavorSupported(AllianceTransferable.allianceClipboardListFlavor)) {
        for(int i = 0; i < flavors.length; i++) {
          // The offered flavor is kept rather than the constant, so its parameters, such as
          // sourceOID, reach processTransferable.
          if(flavors[i].isMimeTypeEqual(AllianceTransferable.allianceClipboardListFlavor)) {
            transferDataFlavor = flavors[i];
            break;
          }
        }
      } else if(transferable.isDataFlavorSupported(AllianceTool.allianceToolFlavor)) {
        for(int i = 0; i < flavors.length; i++) {
          if(flavors[i].isMimeTypeEqual(AllianceTool.allianceToolFlavor)) {
            transferDataFlavor = flavors[i];
            break;
          }
        }
      } else {
        ArrayList list = new ArrayList();
          boolean firstTextPlain = true;

        // Strip out any flavors that browsers use for embedded HTML
        // Also, don't allow multiple text/plain objects
        for(DataFlavor flavor : flavors) {
          String mimeType = flavor.getMimeType();
          if(mimeType != null) {
            if(    mimeType.indexOf("_moz_") < 0
                && mimeType.indexOf("-moz-") < 0
                && !flavor.isMimeTypeEqual("text/unicode") )
            {
              if( firstTextPlain && flavor.isMimeTypeEqual("text/plain") ) {
                firstTextPlain = false;

                // Use the flavors derived from the text, if any, in place of text/plain
                Reader reader = flavor.getReaderForText(transferable);
                text = AllianceIOUtil.getText(reader);

                reader.close();

                textFlavors = DnDUtil.getDataFlavorsForText(text, flavors);
                if(textFlavors != null ) {
                  for(DataFlavor textFlavor : textFlavors) {
                    list.add(textFlavor);
                  }
                } else {
                  list.add(flavor);
                }

              } else {
                list.add(flavor);
              }
            }
          }
        }
        flavors = (DataFlavor[])list.toArray(new DataFlavor[list.size()]);
        transferDataFlavor = GFDrawingManagerDnDUtil.promptForDataFlavor(transferable, flavors, mgr, point);
      }

      if(transferDataFlavor == null) {
        e.dropComplete(false);
        return;
      }

      // Produce results according to the DataFlavor
      // Get the type of object being transferred
      boolean rstatus = false;
      // Chosen text flavors use the text already read instead of reading the transferable again.
      // The MIME type passed on has no parameters, so text/plain;charset=unicode becomes
      // text/plain.
      if( transferDataFlavor.isMimeTypeEqual("text/plain")
          || (textFlavors != null && transferDataFlavor.equals(textFlavors[0]))
          || (textFlavors != null && transferDataFlavor.equals(textFlavors[1])) ) {
        String mimeType = transferDataFlavor.getPrimaryType() + "/" + transferDataFlavor.getSubType();
        rstatus = GFDrawingManagerDnDUtil.processText(text, mimeType, mgr, point);
        e.dropComplete(rstatus);
      } else {
        rstatus = GFDrawingManagerDnDUtil.processTransferable(transferable, transferDataFlavor, action, mgr, point);
        e.dropComplete(rstatus);
      }
    } catch(Throwable t) {
      MessageHandler.error(t);
      e.dropComplete(false);
    }
  } // drop
} // GFDrawingManagerDnDListener
