/*
 * Sends mouse events straight to the glass pane of a DrawingCanvasRootPane whose content pane is a
 * GFDrawingCanvas, and checks what reaches the drawing. The tests cover clicking and dragging a
 * plain shape, selecting a hosted Swing component and moving it by a border handle, and passing
 * hover events to a hosted component in its own coordinates. One further test checks how
 * ListBuilderPanel inserts items.
 */
package com.valranix.alliance.component.client.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.event.GFGOHandleAdapter;
import com.objectshare.gf.go.event.GFGOHandleEvent;
import com.valranix.alliance.component.client.gf.tool.GF2DBorderXlateHandle;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import org.junit.Before;
import org.junit.Test;

/** Mouse events reach a drawing canvas through the root pane's glass pane. */
public class DrawingCanvasRootPaneTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh root pane, canvas and
     * manager.
     */
    DrawingCanvasRootPane root = new DrawingCanvasRootPane();
    GFDrawingCanvas canvas = new GFDrawingCanvas();
    GFDrawingManager mgr = canvas.getManager();

    @Before
    public void layOut() {
        root.setContentPane(canvas);
        // When a display exists, a JFrame adopts the root pane so the glass pane has a window to
        // convert points into. Building a JFrame while headless throws HeadlessException, so it is
        // skipped then.
        if (!GraphicsEnvironment.isHeadless())
            new JFrame() {
                {
                    setRootPane(root);
                }
            };
        // Sizing and laying out the root pane gives the glass and content panes matching bounds,
        // so glass-pane points equal canvas points.
        root.setBounds(0, 0, 400, 300);
        root.doLayout();
    }

    void mouse(int id, int x, int y) {
        Component glass = root.getGlassPane();
        // Press and drag carry the button-1-down mask and release carries none, as real mouse
        // events do.
        int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        glass.dispatchEvent(new MouseEvent(glass, id, 0L, mods, x, y, 1, false, MouseEvent.BUTTON1));
    }

    void drag(int x0, int y0, int x1, int y1) {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    @Test
    public void clickOnAnObjectSelectsItAndDraggingMovesIt() {
        // the glass pane converts the first event it hands the canvas into the window: needs a display
        assumeFalse(GraphicsEnvironment.isHeadless());
        GFRectangleGO rect = new GFRectangleGO(50, 50, 100, 60);
        mgr.add(rect);
        // Press, drag and release at one point act as a click on the shape.
        drag(80, 70, 80, 70);
        assertTrue(rect.isSelected());
        drag(80, 70, 100, 95);
        // Dragging by (20,25) moves the box from (50,50) to (70,75) and keeps its 100 by 60 size.
        assertEquals(new GF2DRectangle(70, 75, 100, 60), rect.displayBox());
    }

    @Test
    public void pressOnAHostedComponentSelectsItsObjectAndItsBorderBarMovesIt() {
        final GFHostGO go = new GFHostGO(new JPanel(), new GF2DRectangle(50, 50, 100, 60));
        go.addHandleListener(new GFGOHandleAdapter() {
            public void goNeedsHandles(GFGOHandleEvent e) {
                // When asked for handles, the listener supplies border translate handles all
                // around the object.
                e.setHandles(GF2DBorderXlateHandle.allBordersOf(go));
            }
        });
        mgr.add(go);
        // the press goes to the component; the glass pane first clicks the object into the selection
        drag(80, 70, 80, 70);
        assertTrue(go.isSelected());
        // the top border bar lies just above the object (y 43..49)
        drag(100, 46, 130, 76);
        assertEquals(new GF2DRectangle(80, 80, 100, 60), go.displayBox());
        assertEquals(80, go.getHostComponent().getX());
    }

    @Test
    public void hoverOverAHostedComponentReachesItAtThePointerPosition() {
        final Point[] seen = new Point[1];
        JPanel panel = new JPanel();
        MouseAdapter listener = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                seen[0] = e.getPoint();
            }
        };
        panel.addMouseListener(listener);
        panel.addMouseMotionListener(listener);
        mgr.add(new GFHostGO(panel, new GF2DRectangle(50, 50, 100, 60)));
        Component glass = root.getGlassPane();
        // Moving at (80,70) over a component placed at (50,50) must arrive at (30,20) in the
        // panel's own coordinates.
        glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_MOVED, 0L, 0, 80, 70, 0, false, MouseEvent.NOBUTTON));
        assertEquals(new Point(30, 20), seen[0]);
    }

    /** ListBuilderPanel (same package): items added before the selected row keep their order. */
    @Test
    public void listBuilderAddsSeveralItemsInTheirOrder() {
        // The anonymous subclass returns fixed items in place of a user's choice.
        ListBuilderPanel p = new ListBuilderPanel() {
            public java.util.List getObjectsToAdd() { return java.util.Arrays.asList("a", "b"); }
        };
        p.setList(java.util.Arrays.asList("x", "y"));
        p.setSelectedIndex(1);
        // With row 1 ("y") selected, "a" and "b" are inserted before "y" in the order given.
        p.addButton_actionPerformed(null);
        assertEquals(java.util.Arrays.asList("x", "a", "b", "y"), p.getList());
    }
}
