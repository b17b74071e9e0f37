/*
 * The glass pane placed over the content pane catches every mouse event and decides, event by
 * event, whether it goes to the drawing canvas, only to its drawing manager, or into a Swing
 * component hosted inside a graphic object. processMouseEvent and processMouseMotionEvent both
 * hand the event to sendMouseEventToContentPane, which finds the content pane, checks the
 * manager's tool chain for a selection tool, hit-tests the point, updates the focus flags and
 * dispatches a converted copy to the chosen component, adding exit and enter events when the
 * target changes. The focus flags, focusComponent and currentComponent persist between events, so
 * the decision made on a press also governs the drags and the release that follow it. The root
 * pane constructor installs and shows this glass pane unless a system property turns it off, and
 * when os.name starts with "Mac" it also shows and hides the pane as the window is activated and
 * deactivated.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.AllianceMouseUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFSelectionTool;
import com.objectshare.gf.tool.GFTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Root pane whose glass pane routes mouse events to the drawing canvas or to hosted components.
 */
 
public class DrawingCanvasRootPane extends JRootPane {	
        /**
         * This class captures mousing events and allows the root
         * of a selection to capture drag events.
         */
        public static class DrawingCanvasGlassPane extends JPanel {
                /**
                 * An empty adapter, shared by every glass pane because it holds no state; it is
                 * registered only so that the pane receives mouse and motion events, and the real
                 * work happens in the overridden process methods.
                 */
                protected static final MouseInputAdapter mouseInputAdapter;
                
                static {
                        mouseInputAdapter =
                                new MouseInputAdapter() {
                                };
                }
                
                ///
                /// Instance variables
                ///
                
                transient boolean releaseFocus = false;
                /**
                 * Set on a press that belongs to the canvas itself; while true, hit testing is
                 * skipped and events go to the content pane until the flags are cleared after the
                 * release.
                 */
                transient boolean inCanvasFocus = false;
                /**
                 * Set on a press that belongs to a hosted component; while true and releaseFocus
                 * is false, events keep going to focusComponent even if the pointer leaves it.
                 */
                transient boolean inComponentFocus = false;
                /**
                 * The component captured on the first event of a component-focus sequence; it
                 * stays null outside such a sequence.
                 */
                transient Component focusComponent = null;
                /**
                 * The component that received the last dispatched event, compared against each new
                 * target so that matching exit and enter events can be sent.
                 */
                transient Component currentComponent = null;

                ///
                /// Constructor
                ///
                
                public DrawingCanvasGlassPane() {
                        // No layout manager and no double buffering; the pane only routes events
                        // and is made non-opaque by the root pane.
                        super(null, false);

                }

                /**
                 * Comparing against isVisible() keeps the shared adapter from being registered
                 * twice; listeners change only on a real hidden-to-shown or shown-to-hidden
                 * transition, and a hidden pane stops routing events.
                 */
                public void setVisible(boolean value) {
                        // Listeners are only attached while the glass pane is visible
                        if (value != isVisible()) {
                                if (value) {
                                        // Add listeners
                                        addMouseListener(mouseInputAdapter);
                                        addMouseMotionListener(mouseInputAdapter);
                                }
                                else {
                                        removeMouseListener(mouseInputAdapter);
                                        removeMouseMotionListener(mouseInputAdapter);
                                }
                        }
                        super.setVisible(value);
                }

                /**
                 * Changes the event in place: it is shifted by the offset between the two
                 * coordinate spaces and given the new source. For example, a point (50,40) on the
                 * source that maps to (40,35) on dest is translated by (-10,-5). Callers that keep
                 * using the event must restore it themselves.
                 */
                public void convertMouseEvent(MouseEvent e, Component dest) {
                        Point sourcePoint = e.getPoint();
                        Component source = (Component) e.getSource();
                        Point destPoint = SwingUtilities.convertPoint(source, sourcePoint, dest);
                        e.translatePoint(destPoint.x-sourcePoint.x, destPoint.y-sourcePoint.y);
                        e.setSource(dest);
                }

                protected void sendMouseEventToContentPane(MouseEvent e) {
                        Container parent = this.getParent();
                        Component contentPane;
                        // Routing happens only while this pane is the glass pane of its parent
                        // root pane; otherwise the event is left unconsumed and falls through to
                        // normal processing.
                        if (parent != null && parent instanceof JRootPane && this == ((JRootPane)parent).getGlassPane()) {
                                contentPane = ((JRootPane)parent).getContentPane();
                        } else {
                                return;
                        }
                        if (contentPane == null) {
                                return;
                        }
                        // A disabled content pane gets nothing routed, and the event stays
                        // unconsumed.
                        if (! contentPane.isEnabled()) {
                                return;
                        }
                        // On leaving the pane, every focus flag is reset, and the component that
                        // last had events is sent the exit, converted to its own coordinates, so
                        // it can drop any hover state; afterwards no component is current.
                        if (e.getID() == MouseEvent.MOUSE_EXITED) {
                            releaseFocus = false;
                            inCanvasFocus = false;
                            inComponentFocus = false;
                            focusComponent = null;
                            if (currentComponent != null) {
                                convertMouseEvent(e, currentComponent);
                                currentComponent.dispatchEvent(e);
                                currentComponent = null;
                            }
                            e.consume();
                            return;
                        }
                        
                        // If the drawing manager's tool doesn't have a selection tool inline,
                        // pass the event straight to the content pane
                        
                        GFDrawingManager mgr = null;
                        // Only a GFDrawingCanvas content pane has a manager; for any other content
                        // pane mgr stays null and every event passes straight through below.
                        if (contentPane instanceof GFDrawingCanvas) {
                        	mgr = ((GFDrawingCanvas) contentPane).getManager();
                        }
                        boolean isSelectionTool = false;
                        if (mgr != null) {
                            // Walks the sub-tool chain from the top tool. A selection tool counts
                            // only when the top tool has no delegates or lists it as a delegate.
                            // For example, if the top tool has delegates and the selection tool
                            // two links down is not one of them, the walk stops with the flag
                            // still false.
                            GFTool topTool = mgr.getTool();
                            GFTool t = topTool;
                            while (t != null) {
                            	if (t instanceof GFSelectionTool) {
                            		if (topTool.hasDelegates() && (! topTool.hasDelegate(t))) {
                            			break;
                            		}
                            		else {
                                		isSelectionTool = true;
                                		break;
                            		}
                            	}
                            	t = t.getSubTool();
                            }
                        }
                        
                        // Without an active selection tool, the event goes unchanged to the
                        // content pane under its cursor, and the focus state is neither read nor
                        // changed.
                        if (! isSelectionTool) {
                        	setCursor(contentPane.getCursor());
                        	convertMouseEvent(e, contentPane);
                        	contentPane.dispatchEvent(e);
                        	e.consume();
                        	return;
                        }
                        
                        // Clear the focus state once the button has been released.
                        if (releaseFocus && e.getID() != MouseEvent.MOUSE_PRESSED) {
                            // The first non-press event after a focus sequence's release clears
                            // the state; a press arriving directly after the release keeps the
                            // earlier flags for that one event.
                            releaseFocus = false;
                            inCanvasFocus = false;
                            inComponentFocus = false;
                            focusComponent = null;
                        }
                        
                        GFGO targetGO = null;
                        // The hit test runs only outside canvas focus, and a hosted object is
                        // found only when no selection handle lies under the point, so handles
                        // take priority over hosted components.
                        if (! inCanvasFocus) {
                                // For the drawing canvas, check for handle and objects.
                                GF2DPoint worldPoint = mgr.viewToWorld(e.getPoint());
                                if (mgr.handleContaining(worldPoint) == null) {
                                        targetGO = mgr.graphicObjectContaining(worldPoint);
                                }
                        }
                        
                         // Focus flags are set only on a press, so drags and the release reuse the
                         // routing chosen at the press.
                         boolean mousePressed = (e.getID() == MouseEvent.MOUSE_PRESSED);
                        boolean isSelecting = false;
                        // Over a hosted object, routing is decided from the selection size either
                        // on a press or while a focus sequence is running; plain moves go to the
                        // manager only, for hover effects.
                        if (targetGO != null && targetGO instanceof GFHostGO) {
                                // We have an HCC
                                if (mousePressed || inCanvasFocus || inComponentFocus) {
                                        // There are three possible situations:
                                        // 1. No selection
                                        // 2. Selection with 1 object
                                        // 3. Selection with multiple objects
                                        
                                        switch (mgr.getSelectedGOs().size()) {
                                        // Two or more selected: pressing a selected object or
                                        // pressing with a modifier gives canvas focus, so the
                                        // manager can move the group or extend the selection; a
                                        // plain press or popup trigger on an unselected object
                                        // goes to the component.
                                        default:
                                                // Multiple selection
                                                if (targetGO.isSelected()) {
                                                        if (mousePressed) {
                                                                inCanvasFocus = true;
                                                        }
                                                }
                                                else if (e.isPopupTrigger() ||
                                                        ((! AllianceMouseUtil.isModifier1Down(e)) && (! AllianceMouseUtil.isModifier2Down(e)))) {
                                                        // Unselecting
                                                        if (mousePressed) {
                                                                inComponentFocus = true;
                                                        }
                                                        isSelecting = true;
                                                }
                                                else {
                                                        if (mousePressed) {
                                                                inCanvasFocus = true;
                                                        }
                                                }
                                                break;
                                        // One selected: pressing the selected object or an
                                        // unselected one without modifiers gives component focus;
                                        // a modified press on an unselected object gives canvas
                                        // focus so the manager can extend the selection.
                                        case 1:
                                                // Single selection
                                                if (targetGO.isSelected()) {
                                                        if (mousePressed) {
                                                                inComponentFocus = true;
                                                        }
                                                        isSelecting = true;
                                                }
                                                else if (e.isPopupTrigger() ||
                                                        ((! AllianceMouseUtil.isModifier1Down(e)) && (! AllianceMouseUtil.isModifier2Down(e)))) {
                                                        if (mousePressed) {
                                                                inComponentFocus = true;
                                                        }
                                                        // Unselecting
                                                        isSelecting = true;
                                                        break;
                                                }
                                                else {
                                                        if (mousePressed) {
                                                                inCanvasFocus = true;
                                                        }
                                                }
                                                break;
                                        // Nothing selected: the hosted component takes the press
                                        // and any following events.
                                        case 0:
                                                // No selection
                                                if (mousePressed) {
                                                        inComponentFocus = true;
                                                }
                                                isSelecting = true;
                                        }
                                        
                                        // Before a component handles a press on an unselected
                                        // object, a synthetic press and release at the same point,
                                        // with click count one, go to the manager so that object
                                        // becomes selected first.
                                        if (mousePressed && isSelecting && (! targetGO.isSelected())) {
                                                // Make sure the proper component is selected
                                                Point targetPoint = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), contentPane);
                                                MouseEvent new_e = new MouseEvent(contentPane, MouseEvent.MOUSE_PRESSED, e.getWhen(),
                                                        e.getModifiers()|e.getModifiersEx(), targetPoint.x, targetPoint.y, 1, false, e.getButton());
                                                mgr.processMouseEvent(new_e);
                                                new_e = new MouseEvent(contentPane, MouseEvent.MOUSE_RELEASED, e.getWhen(),
                                                        e.getModifiers()|e.getModifiersEx(), targetPoint.x, targetPoint.y, 1, false, e.getButton());
                                                mgr.processMouseEvent(new_e);
                                        }
                                }
                                else  {
                                        // Pass along to canvas for hover highlighting, etc.
                                        Object saveSource = e.getSource();
                                        // The manager must see content-pane coordinates, but the
                                        // same event is dispatched again below, so its point and
                                        // source are put back afterwards; translating by savePoint
                                        // minus the current point undoes the earlier shift
                                        // exactly.
                                        Point savePoint = e.getPoint();
                                        convertMouseEvent(e, contentPane);
                                        mgr.processMouseEvent(e);
                                        e.translatePoint(savePoint.x - e.getX(), savePoint.y - e.getY());
                                        e.setSource(saveSource);
                                }
                                
                        }
                        else  {
                                // Not over HCC or focus state
                                if (mousePressed) {
                                        // A press over empty canvas, a handle or a non-hosted
                                        // object gives the canvas focus for the rest of the
                                        // gesture.
                                        inCanvasFocus = true;
                                }
                        }
                        
                        // Route to component
                        if (inCanvasFocus) {
                                // Canvas focus also asks for keyboard focus for the content pane.
                                contentPane.requestFocusInWindow();
                        }
                        Component targetComponent = contentPane;
                        // The host component is refined to the deepest child under the point: an
                        // enabled child that has mouse listeners is used if it is a Container, and
                        // otherwise its parent is used.
                        if (! inCanvasFocus && (targetGO != null) && (targetGO instanceof GFHostGO)) {
                                // We have a component to dispatch
                                targetComponent = ((GFHostGO) targetGO).getHostComponent();
                        
                                        // See if we have any children
                                        Point pt = SwingUtilities.convertPoint(this, e.getPoint(), targetComponent);
                                        Component deepestComponent = SwingUtilities.getDeepestComponentAt(targetComponent, pt.x, pt.y);
                                        if (deepestComponent != null) {
                                                EventListener[] listeners = deepestComponent.getListeners(MouseListener.class);
                                                if (listeners.length > 0 && deepestComponent.isEnabled()) {
                                                        if (deepestComponent instanceof Container) {
                                                                targetComponent = deepestComponent;
                                                        } else {
                                                                targetComponent = deepestComponent.getParent();
                                                        }
                                                }
                                                else {
                                                        targetComponent = deepestComponent.getParent();
                                                }
                                        }
                        }
                        
                        // During component focus the first target is kept for every following
                        // event until the release, so a drag that leaves the component still
                        // reaches it.
                        if (inComponentFocus && ! releaseFocus) {
                                if (focusComponent == null) {
                                        focusComponent = targetComponent;
                                }
                                currentComponent = focusComponent;
                        }
                        else if (currentComponent != targetComponent) {
                                // When the target changes, the old component is sent an exit and
                                // the new one an enter, both with click count zero and the same
                                // time and modifiers as the current event.
                                Point targetPoint = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), currentComponent);
                                if (currentComponent != null) {
                                        MouseEvent exit_e = new MouseEvent(currentComponent, MouseEvent.MOUSE_EXITED, e.getWhen(),
                                                        e.getModifiers()|e.getModifiersEx(), targetPoint.x, targetPoint.y, 0, false, e.getButton());
                                        currentComponent.dispatchEvent(exit_e);
                                }
                                currentComponent = targetComponent;
                                targetPoint = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), currentComponent);
                                MouseEvent enter_e = new MouseEvent(currentComponent, MouseEvent.MOUSE_ENTERED, e.getWhen(),
                                                        e.getModifiers()|e.getModifiersEx(), targetPoint.x, targetPoint.y, 0, false, e.getButton());
                                currentComponent.dispatchEvent(enter_e);
                        }
                        // When selecting, the cursor comes from the first non-null cursor walking
                        // up from the current component toward the content pane; otherwise, or if
                        // none is found, the content pane's cursor is used.
                        Cursor cursor = null;
                        if (isSelecting) {
                                Component c = currentComponent;
                                while (c != contentPane) {
                                    cursor = c.getCursor();
                                    if (cursor != null) {
                                        break;
                                    }
                                    c = c.getParent();
                                }
                        }
                        if (cursor == null) {
                            cursor = contentPane.getCursor();
                        }
                        setCursor(cursor);
                        // Every event that reaches here is consumed after dispatch, so the process
                        // methods do not pass it on to the superclass.
                        convertMouseEvent(e, currentComponent);
                        currentComponent.dispatchEvent(e);
                        e.consume();
                        // A release that ends a focus sequence only marks releaseFocus; the flags
                        // themselves are cleared on the next non-press event.
                        if ((inCanvasFocus || inComponentFocus) && (e.getID() == MouseEvent.MOUSE_RELEASED)) {
                                releaseFocus = true;
                        }
                }
                
                // These methods are called from the <code>processMouseEvent</code>
                // and <code>processMouseMotionEvent</code> methods.  This is
                // where the real event dispatching occurs.  The event
                // is retargeted to the content pane.
                protected void processMouseEvent(MouseEvent e) {
                        // Consumed events stop here; unconsumed ones, such as those arriving while
                        // the pane is not a root pane's glass pane or the content pane is
                        // disabled, get normal processing.
                        sendMouseEventToContentPane(e);
                        if (e.isConsumed()) {
                                return;
                        } else {
                                super.processMouseEvent(e);
                        }
                }
                protected void processMouseMotionEvent(MouseEvent e) {
                        sendMouseEventToContentPane(e);
                        if (e.isConsumed()) {
                                return;
                        } else {
                                super.processMouseMotionEvent(e);
                        }
                }
                
        } // End DrawingCanvasGlassPane
               
    
	/**
	 *  Constructor
	 */
	public DrawingCanvasRootPane() {
                // The glass pane can be disabled through a system property.
                boolean disableGlassPane = Boolean.getBoolean("com.valranix.alliance.component.client.swing.DrawingCanvasRootPane.disableGlassPane");
                // Boolean.getBoolean is true only when the system property exists and equals
                // "true", ignoring case; otherwise the routing glass pane is installed.
                if (disableGlassPane) {
                		MessageHandler.debug(100, "Canvas Glass Pane is Disabled");
                } else {
                		MessageHandler.debug(100, "Canvas Glass Pane is Enabled");
                        DrawingCanvasGlassPane glassPane = new DrawingCanvasGlassPane();
                        setGlassPane(glassPane);
                        // In this branch the argument is always true, so the pane is shown and
                        // starts receiving events; a non-opaque pane lets the canvas show through.
                        glassPane.setVisible(! disableGlassPane);
                        glassPane.setOpaque(false);
                }
                
                // On Mac OS, show and hide the glass pane as the window is activated and deactivated
                String osName = System.getProperty("os.name");
                // The listener below is installed only when os.name starts with "Mac".
                if (osName.startsWith("Mac")) {
                        manageGlassPane();
                }
	}
	
	protected void manageGlassPane() {
                // The root pane may not be in a window yet, so a hierarchy listener waits for a
                // Window ancestor and then removes itself, which means the window listener is
                // added only once. Activation shows the glass pane, registering its adapter again,
                // and deactivation hides it.
                this.addHierarchyListener(new HierarchyListener() {
                        public void hierarchyChanged(HierarchyEvent evt) {
                                DrawingCanvasRootPane pane = DrawingCanvasRootPane.this;
                                Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, pane);
                                if (w != null) {
                                	MessageHandler.debug("Have window: istalling window listener");
                                        pane.removeHierarchyListener(this);
                                        w.addWindowListener(new WindowAdapter() {
                                                public void windowActivated(WindowEvent e) {
                                                        Component glassPane = DrawingCanvasRootPane.this.getGlassPane();
                                                        if (glassPane != null) {
                                                                // Add back glass pane listener
                                                            	MessageHandler.debug("Showing glass pane on activation");
                                                                glassPane.setVisible(true);
                                                        }
                                                }
                                                public void windowDeactivated(WindowEvent e) {
                                                        Component glassPane = DrawingCanvasRootPane.this.getGlassPane();
                                                        if (glassPane != null) {
                                                        	MessageHandler.debug("Hiding glass pane on deactivation");
                                                                glassPane.setVisible(false);
                                                        }
                                                }
                                        });
                                }
                        }
                });
        }

}
