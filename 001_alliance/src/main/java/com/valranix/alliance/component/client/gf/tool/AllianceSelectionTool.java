/*
 * Extends the framework's selection tool so that a mouse press either hands off to drag-and-drop
 * or starts a translate or reshape of the current selection. On a press, the selection is captured
 * into selectedGOs with non-2D objects and connector targets removed, and a location constraint is
 * turned on for those objects when button 1 is used. A drag keeps the constraint on unless
 * modifier 3 is held, and release turns it off. Reshape handles register reshapeListener on their
 * owner, so a size change is replayed on the other selected objects.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.util.AllianceMouseUtil;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.tool.GF2DXlateHandle;
import com.objectshare.gf.tool.GFSelectionTool;
import com.objectshare.gf.tool.event.GFToolDelegate;

import java.awt.dnd.DragGestureRecognizer;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AllianceSelectionTool extends GFSelectionTool {
  /**
   * Filtered selection captured on mouse down and read by manageLocationConstraint and
   * reshapeListener; mouse up clears it when the handle's owner is a 2D object.
   */
  protected Set selectedGOs = null;
  /**
   * Null when built with the no-arg constructor, in which case the drag-and-drop hand-off test is
   * skipped on every press.
   */
  protected final DragGestureRecognizer dragGestureRecognizer;

  // Applies the size change of the reshaped GO to the other selected GOs
  protected final GF2DGOLocationListener reshapeListener =
    new GF2DGOLocationAdapter() {
      // Display box taken just before the reshape; goReshaped resets it to null, so a box is never
      // used for two reshapes.
      GF2DRectangle beforeRect;

      public void aboutToReshapeGO(GF2DGOReshapingEvent anEvent) {
        beforeRect = anEvent.getGraphicObject().displayBox();
      }

      // Replays the box delta on each other selected object, but only when width or height
      // changed, so a plain move is not copied. Example: before (10,10,100,50) and after
      // (5,10,105,50) give dw 5, dh 0, dx -5 and dy 0, so another object at (200,0,80,40) becomes
      // (195,0,85,40).
      public void goReshaped(GF2DGOEvent anEvent) {
        GF2DGO toolGO = anEvent.getGraphicObject();
        if (toolGO == null) {
          beforeRect = null;
          return;
        }
        if (beforeRect == null) {
          return;
        }
        GF2DRectangle afterRect = toolGO.displayBox();
        float dw = afterRect.width - beforeRect.width;
        float dh = afterRect.height - beforeRect.height;
        if (dw != 0 || dh != 0) {
          float dx = afterRect.x - beforeRect.x;
          float dy = afterRect.y - beforeRect.y;
          int i = 0;
          for (Iterator itr = selectedGOs.iterator(); itr.hasNext();) {
            i++;
            GF2DGO otherGO = (GF2DGO)itr.next();
            if (otherGO == toolGO) continue;
            GF2DRectangle otherRect = otherGO.displayBox();
            otherGO.reshape(
              otherRect.x + dx,
              otherRect.y + dy,
              otherRect.width + dw,
              otherRect.height + dh
            );
          }
        }
        beforeRect = null;
      }
    };

  public AllianceSelectionTool() {
    this(null);
  }

  public AllianceSelectionTool(DragGestureRecognizer aDragGR) {
    super();
    dragGestureRecognizer = aDragGR;
  }

  protected DragGestureRecognizer getDragGestureRecognizer() {
    return dragGestureRecognizer;
  }

  /**
   * Removal goes through the iterator so the loop can continue; after this only GF2DGO objects
   * without target connectors remain, which the GF2DGO casts in manageLocationConstraint depend
   * on.
   */
  protected void setSelectedGOs(GFDrawingManager mgr) {
    selectedGOs = mgr.getSelectedGOs();
    Iterator itr = selectedGOs.iterator();
    while(itr.hasNext()) {
      GFGO selectedGO = (GFGO)itr.next();
      if (!(selectedGO instanceof GF2DGO)) {
        itr.remove();
        continue;
      }
      Vector targetConnectors =
        selectedGO.getTargetConnectors();
      if ((targetConnectors == null) ||
          (targetConnectors.size() <= 0)
          ) {
          continue;
      }

      // GOs that are connector targets are left out of the selection
      itr.remove();
    }
  }

  /**
   * Does nothing while selectedGOs is null.
   */
  protected void manageLocationConstraint(boolean enabled) {
    if (selectedGOs != null) {
      Iterator itr = selectedGOs.iterator();
      while (itr.hasNext()) {
        GF2DGO selectedGO = (GF2DGO)itr.next();
        if (enabled) {
          ComponentAdapterImpl.enableLocationConstraintForComponent(selectedGO);
        } else {
          ComponentAdapterImpl.disableLocationConstraintForComponent(selectedGO);
        }
      }
    }
  }

  public void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
    // Holding modifier 3 lifts the constraint for this drag step; letting it go restores the
    // constraint on the next drag event.
    manageLocationConstraint(AllianceMouseUtil.isModifier3Down(anEvent) ? false : true);
    super.basicProcessMouseDrag(anEvent);
  }

  /**
   * Detaching the recognizer here, on move and on release undoes the canvas hand-off made by a
   * modified press.
   */
  public void basicProcessMouseExit(GFDrawingMouseEvent anEvent) {
    DragGestureRecognizer dragGestureRecognizer = getDragGestureRecognizer();
    if (dragGestureRecognizer != null) {
      if (dragGestureRecognizer.getComponent() != null) {
        dragGestureRecognizer.setComponent(null);
      }
    }
    super.basicProcessMouseExit(anEvent);
  }

  public void basicProcessMouseMove(GFDrawingMouseEvent anEvent) {
    DragGestureRecognizer dragGestureRecognizer = getDragGestureRecognizer();
    if (dragGestureRecognizer != null) {
      if (dragGestureRecognizer.getComponent() != null) {
        dragGestureRecognizer.setComponent(null);
      }
    }
    super.basicProcessMouseMove(anEvent);
  }

  public void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
    DragGestureRecognizer dragGestureRecognizer = getDragGestureRecognizer();
    if (dragGestureRecognizer != null) {
      if (dragGestureRecognizer.getComponent() != null) {
        dragGestureRecognizer.setComponent(null);
      }
    }

    // Release always turns the constraint off, undoing the enable from a button-1 press.
    manageLocationConstraint(false);

    // For a press on a handle, the reshape listener is removed from its 2D owner and the selection
    // dropped before the owner is reselected.
    GFHandle h = anEvent.getHandle();
    if (h != null) {
      GFGO aGO = h.getOwner();
      if (aGO instanceof GF2DGO) {
        ((GF2DGO)aGO).removeLocationListener(reshapeListener);

        selectedGOs = null;
      }
      selectGO(aGO,anEvent);
    }
    super.basicProcessMouseUp(anEvent);
  }

  protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
    GFHandle h = anEvent.getHandle();
    if (h != null) {
      GFDrawingManager mgr = anEvent.getManager();
      MouseEvent mouseEvent = (MouseEvent)anEvent.getInputEvent();
      if (h instanceof GF2DXlateHandle) {
        DragGestureRecognizer dragGestureRecognizer = getDragGestureRecognizer();
        if (dragGestureRecognizer != null) {
          // Only shift, ctrl, alt and meta are kept; for example, button 1 with ctrl gives a
          // nonzero mask, and any other button also fails the test, so the recognizer is attached
          // to the canvas and this tool handles the press no further.
          int modifiers = mouseEvent.getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK | MouseEvent.META_DOWN_MASK);
          if (!((anEvent.getButton() == MouseEvent.BUTTON1) && (modifiers == 0))) {
            dragGestureRecognizer.setComponent(mgr.getCanvas());
            return;
          }
        }
        setSelectedGOs(mgr); // immediately before the translate delegate
        if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
          manageLocationConstraint(true);
        }
        // Handles come from the filtered set, so only the kept objects get translation delegates.
        GFToolDelegate[] translationHandles = translationHandlesFor(selectedGOs);
        if (translationHandles != null) {
          processMouseDownInDelegates(translationHandles, anEvent);
        }
      } else {
        setSelectedGOs(mgr);
        if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
          manageLocationConstraint(true);
        }
        GFGO go = h.getOwner();
        // Listening on the owner lets goReshaped copy its size change to the rest of the selection
        // until mouse up removes the listener.
        if (go instanceof GF2DGO) {
          ((GF2DGO)go).addLocationListener(reshapeListener);
        }
        processMouseDownInDelegate(h, anEvent);
      }
    } else {
      GFGO go = anEvent.getGraphicObject();
      if (go != null) {
        processMouseDownInGO(go, anEvent);
      }
    }
  }

  /**
   * Unlike basicProcessMouseDown, translation handles here are built from the manager's whole
   * selection before setSelectedGOs filters it; the hand-off test and constraint setup are the
   * same.
   */
  protected void processMouseDownInGO(GFGO aGO, GFDrawingMouseEvent anEvent) {
    selectGO(aGO,anEvent);
    GFToolDelegate[] translationHandles =
      translationHandlesFor(manager.getSelectedGOs());
    if (translationHandles != null) {
      GFDrawingManager mgr = anEvent.getManager();
      MouseEvent mouseEvent = (MouseEvent)anEvent.getInputEvent();
      DragGestureRecognizer dragGestureRecognizer = getDragGestureRecognizer();
      if (dragGestureRecognizer != null) {
        int modifiers = mouseEvent.getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK | MouseEvent.META_DOWN_MASK);
        if (!((anEvent.getButton() == MouseEvent.BUTTON1) && (modifiers == 0))) {
          dragGestureRecognizer.setComponent(mgr.getCanvas());
          return;
        }
      }
      setSelectedGOs(mgr); // immediately before the translate delegate
      if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
        manageLocationConstraint(true);
      }
      processMouseDownInDelegates(translationHandles, anEvent);
    }
  }
}
